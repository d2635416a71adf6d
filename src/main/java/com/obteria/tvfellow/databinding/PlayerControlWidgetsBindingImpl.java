/*
 * Binds a PlayerViewModel's LiveData to the player control widgets: time texts, seek bar,
 * play/pause toggle, buffer indicator, overlay buttons and four included replay/forward button
 * bindings. Each observed source reports changes through onFieldChange, which sets one bit of
 * mDirtyFlags; setViewmodel sets a further bit and invalidateAll a bit that every update mask
 * includes. executeBindings later snapshots and clears those bits, re-reads and re-registers only
 * the LiveData whose own or dependent bits are set, and derives visibilities from combinations
 * such as remote mode, buffering and error. It then writes only the affected views and runs the
 * four child bindings last. Click, long-click and seek-bar listeners are small reusable objects
 * that forward events to the view model.
 */
package com.obteria.tvfellow.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.obteria.com.vanek_core.ui.UiUtil;
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.R;

/**
 * Each observed source has a local field id equal to its bit position in mDirtyFlags; bit 23 marks
 * a new view model and bit 24 a full invalidation, while bits from 25 up are set only inside one
 * executeBindings pass to record which branch a derived condition took.
 */
public class PlayerControlWidgetsBindingImpl extends PlayerControlWidgetsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Holds entries for 19 binding slots, the same count that mapBindings receives in the
        // public constructor.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(19);
        // Declares that the root, slot 0, includes the same button layout four times in slots 15
        // to 18, so mapBindings creates a child binding for each of those slots instead of storing
        // a plain view.
        sIncludes.setIncludes(0, 
            new String[] {"replay_forward_image_button", "replay_forward_image_button", "replay_forward_image_button", "replay_forward_image_button"},
            new int[] {15, 16, 17, 18},
            new int[] {com.obteria.tvfellow.R.layout.replay_forward_image_button, com.obteria.tvfellow.R.layout.replay_forward_image_button,
                com.obteria.tvfellow.R.layout.replay_forward_image_button, com.obteria.tvfellow.R.layout.replay_forward_image_button});
        // With no id table, mapBindings fills the slots only from tagged views and the includes
        // declared above.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.view.View boundView1;
    // listeners
    @Nullable
    private OnClickListenerImpl playerClickListenerImpl;
    @Nullable
    private OnLongClickListenerImpl playerLongClickListenerImpl;
    @Nullable
    private OnProgressChangedImpl progressChangedListenerImpl;
    @Nullable
    private OnStartTrackingTouchImpl startTrackingImpl;
    @Nullable
    private OnStopTrackingTouchImpl stopTrackingImpl;
    @Nullable
    private OnClickListenerImpl1 togglePlayPauseImpl;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Maps the inflated root into the 19 slots using the include table, then hands the array to
     * the private constructor, which casts each slot to its view or binding type.
     */
    public PlayerControlWidgetsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private PlayerControlWidgetsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 22 matches the local observable field ids 0 to 21 that onFieldChange dispatches; the
        // following casts pick slots from the mapped array, and their order has to match the base
        // constructor's parameter order, with null filling the slots that receive no view.
        super(bindingComponent, root, 22
            , (android.widget.ProgressBar) bindings[14]
            , (android.widget.ImageButton) bindings[12]
            , null
            , null
            , null
            , (android.widget.ImageButton) bindings[10]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[17]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[18]
            , (android.widget.ImageButton) bindings[9]
            , (android.view.View) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[16]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[15]
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , null
            );
        // Clearing each tag removes the marker that mapBindings used to locate the view.
        this.bufferIndicator.setTag(null);
        this.castButton.setTag(null);
        this.closeButton.setTag(null);
        // Links the included binding to this one as its container; the same is done for all four
        // children.
        setContainedBinding(this.forwardButton15);
        setContainedBinding(this.forwardButton60);
        this.fullscreenButton.setTag(null);
        this.liveTimeMarker.setTag(null);
        this.liveTimeText.setTag(null);
        // Slot 1 is the only view kept as a private field here instead of being passed to the base
        // class; its visibility follows the other overlay controls.
        this.boundView1 = (android.view.View) bindings[1];
        this.boundView1.setTag(null);
        this.minimizeButton.setTag(null);
        this.playPauseToggle.setTag(null);
        this.playerRootView.setTag(null);
        setContainedBinding(this.replayButton15);
        setContainedBinding(this.replayButton60);
        this.seekBar.setTag(null);
        this.showProfileAssetsButton.setTag(null);
        this.textViewTimeDuration.setTag(null);
        this.textViewTimeProgress.setTag(null);
        this.textViewTimeStart.setTag(null);
        // Tags the root with this binding so the binding can later be looked up from the view.
        setRootTag(root);
        // Replaces the initial all-ones dirty value with the full-invalidation bit and requests
        // the first bind; without it no view would be filled until some source changed.
        invalidateAll();
    }

    /**
     * Overwrites rather than ORs the dirty bits with bit 24, which every update mask in
     * executeBindings contains, so the next pass recomputes and rewrites every view; the four
     * children are invalidated as well before one rebind is requested.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000000L;
        }
        replayButton60.invalidateAll();
        replayButton15.invalidateAll();
        forwardButton15.invalidateAll();
        forwardButton60.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work when this binding has any dirty bit or any of the four included
     * bindings has pending bindings; the lock covers only the read of the local bits.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (replayButton60.hasPendingBindings()) {
            return true;
        }
        if (replayButton15.hasPendingBindings()) {
            return true;
        }
        if (forwardButton15.hasPendingBindings()) {
            return true;
        }
        if (forwardButton60.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Routes variable id 17 to setLogosrc and id 38 to setViewmodel; any other id changes nothing
     * and returns false so the caller knows this layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (17 == variableId) {
            setLogosrc((java.lang.String) variable);
        }
        else if (38 == variableId) {
            setViewmodel((com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLogosrc(@Nullable String Logosrc) {
        this.mLogosrc = Logosrc;
    }
    /**
     * Sets bit 23 (0x800000), which every view-model mask in executeBindings includes, so the next
     * pass fetches each LiveData from the new view model, re-registers the observers and rebuilds
     * the listeners; notifyPropertyChanged uses id 38, the same id setVariable accepts.
     */
    @Override
    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x800000L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    /**
     * Passes the same owner to the four included bindings so their LiveData observation follows
     * the same lifecycle as this binding's own.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        replayButton60.setLifecycleOwner(lifecycleOwner);
        replayButton15.setLifecycleOwner(lifecycleOwner);
        forwardButton15.setLifecycleOwner(lifecycleOwner);
        forwardButton60.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Dispatches by local field id, where each id names one source and the dirty bit at the same
     * position, for example id 4, the seek position, maps to bit 0x10; the casts rely on each id
     * always naming the same source type.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelTextViewTimeProgress((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelWidgetLiveTextVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewmodelWidgetSeekingForwardVisibility60((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewmodelWidgetSeekingForwardVisibility15((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeViewmodelPosSeekProgress((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
            case 5 :
                return onChangeForwardButton15((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 6 :
                return onChangeViewmodelMaxSeekProgress((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
            case 7 :
                return onChangeViewmodelWidgetSeekingBackwardVisibility60((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 8 :
                return onChangeForwardButton60((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 9 :
                return onChangeViewmodelWidgetSeekingBackwardVisibility15((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeViewmodelIsBuffering((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeViewmodelError((androidx.lifecycle.MutableLiveData<java.lang.Throwable>) object, fieldId);
            case 12 :
                return onChangeViewmodelTextViewTimeDuration((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeViewmodelIsInRemoteMode((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 14 :
                return onChangeViewmodelIsPlayerMinimized((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 15 :
                return onChangeReplayButton60((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 16 :
                return onChangeViewmodelTextViewTimeStart((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 17 :
                return onChangeViewmodelLiveMarkerIsVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 18 :
                return onChangeReplayButton15((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 19 :
                return onChangeViewmodelWidgetVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 20 :
                return onChangeViewmodelPlayPauseVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 21 :
                return onChangeViewmodelIsPlaying((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Bit 0x1, which drives only the progress text; fieldId 0 means the LiveData value itself
     * changed and true asks the base class to rebind, while any other fieldId returns false and
     * schedules nothing.
     */
    private boolean onChangeViewmodelTextViewTimeProgress(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTextViewTimeProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2: causes remote mode to be re-read and the live-time text visibility to be rewritten.
     */
    private boolean onChangeViewmodelWidgetLiveTextVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetLiveTextVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4: feeds only forwardButton60's visibility modifier.
     */
    private boolean onChangeViewmodelWidgetSeekingForwardVisibility60(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingForwardVisibility60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8: feeds only forwardButton15's visibility modifier.
     */
    private boolean onChangeViewmodelWidgetSeekingForwardVisibility15(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingForwardVisibility15, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10: only the seek bar's position is rewritten.
     */
    private boolean onChangeViewmodelPosSeekProgress(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewmodelPosSeekProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 belongs to an included child; no update mask in executeBindings tests it, so the
     * pass it triggers writes no local view and only the children run their own bindings.
     */
    private boolean onChangeForwardButton15(com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding ForwardButton15, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40: the new value is passed both to the seek bar maximum and to the live marker's
     * horizontal bias.
     */
    private boolean onChangeViewmodelMaxSeekProgress(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewmodelMaxSeekProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80: feeds only replayButton60's visibility modifier.
     */
    private boolean onChangeViewmodelWidgetSeekingBackwardVisibility60(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingBackwardVisibility60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100, another child bit that no local update mask tests.
     */
    private boolean onChangeForwardButton60(com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding ForwardButton60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200: feeds only replayButton15's visibility modifier.
     */
    private boolean onChangeViewmodelWidgetSeekingBackwardVisibility15(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingBackwardVisibility15, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400: recomputes both the buffer indicator and the play/pause toggle visibility.
     */
    private boolean onChangeViewmodelIsBuffering(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsBuffering, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800: re-evaluates whether the player root is hidden, together with the minimized flag.
     */
    private boolean onChangeViewmodelError(androidx.lifecycle.MutableLiveData<java.lang.Throwable> ViewmodelError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x1000: only the duration text is rewritten.
     */
    private boolean onChangeViewmodelTextViewTimeDuration(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTextViewTimeDuration, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000: recomputes every visibility that depends on remote mode, namely the overlay
     * controls, the minimize button, the profile-assets button and the live text.
     */
    private boolean onChangeViewmodelIsInRemoteMode(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsInRemoteMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4000: the error is re-read as well, because either an error or minimizing hides the
     * player root.
     */
    private boolean onChangeViewmodelIsPlayerMinimized(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsPlayerMinimized, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8000 belongs to an included child and is not tested by any local mask.
     */
    private boolean onChangeReplayButton60(com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding ReplayButton60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10000: only the start-time text is rewritten.
     */
    private boolean onChangeViewmodelTextViewTimeStart(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTextViewTimeStart, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20000: switches the live marker between VISIBLE and INVISIBLE.
     */
    private boolean onChangeViewmodelLiveMarkerIsVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelLiveMarkerIsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40000 belongs to an included child and is not tested by any local mask.
     */
    private boolean onChangeReplayButton15(com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding ReplayButton15, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80000: re-reads remote mode and recomputes the overlay controls and the profile-assets
     * button.
     */
    private boolean onChangeViewmodelWidgetVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100000: re-reads buffering and recomputes the toggle's visibility.
     */
    private boolean onChangeViewmodelPlayPauseVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelPlayPauseVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200000: swaps the toggle between its play and pause icons.
     */
    private boolean onChangeViewmodelIsPlaying(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsPlaying, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases: first every value whose own bit, bit 23 or bit 24 is set, recording
     * condition outcomes as high bits; then the values needed only on the not-remote,
     * not-buffering or no-error branch. Views are then written under the same masks, and the
     * children run last.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change arriving during this pass sets fresh
        // bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so every step of this pass works with the same view model reference.
        PlayerViewModel viewmodel = mViewmodel;
        // Bits 13, 19, 23 and 24 cover remote mode, widget visibility, the view model and full
        // invalidation; when any is set, bit 43 (API 26 and up) or bit 44 (below 26) records which
        // API branch applies.
        long remoteModeFlags = dirtyFlags & 0x1882000L;
        if (remoteModeFlags != 0L) {
            dirtyFlags |= Build.VERSION.SDK_INT < 26 ? 0x100000000000L : 0x80000000000L;
        }
        float maxSeekProgressValue = 0f;
        boolean isBufferingValue;
        boolean hasError;
        int bufferIndicatorVisibility;
        float posSeekProgressValue;
        OnClickListenerImpl1 togglePlayPauseListener;
        Integer seekingBackwardVisibility60Value;
        String textViewTimeStartValue;
        String textViewTimeProgressValue;
        OnProgressChangedImpl progressChangedListener;
        Integer seekingForwardVisibility15Value;
        OnClickListenerImpl playerClickListener;
        OnLongClickListenerImpl playerLongClickListener;
        OnStartTrackingTouchImpl startTrackingListener;
        OnStopTrackingTouchImpl stopTrackingListener;
        boolean isInRemoteModeValue;
        Drawable playPauseDrawable;
        Integer seekingBackwardVisibility15Value;
        String textViewTimeDurationValue;
        int liveTimeMarkerVisibility;
        Integer seekingForwardVisibility60Value;

        // Holds bit 24, bit 23 and every LiveData bit but not the child bits 5, 8, 15 and 18, so a
        // change reported only by a child takes the default branch below.
        if ((dirtyFlags & 0x1bb7edfL) != 0L) {
            if ((dirtyFlags & 0x1800001L) != 0L) {
                MutableLiveData<String> viewmodelTextViewTimeProgress = null;
                if (viewmodel != null) {
                    viewmodelTextViewTimeProgress = viewmodel.getTextViewTimeProgress();
                }
                // Points local field 0 at the current LiveData, or at nothing when the view model
                // is null, so later changes come back through onFieldChange and the previous
                // source stops being observed.
                updateLiveDataRegistration(0, viewmodelTextViewTimeProgress);
                textViewTimeProgressValue = viewmodelTextViewTimeProgress != null ? viewmodelTextViewTimeProgress.getValue() : null;
            }
            else {
                textViewTimeProgressValue = null;
            }
            // Listener objects are created on first use and reused, with setValue rebinding them
            // to the current view model; they are rebuilt only when the view model itself changed,
            // and a null view model leaves every listener null so the views lose their handlers.
            if ((dirtyFlags & 0x1800000L) != 0L && viewmodel != null) {
                if (startTrackingImpl == null) {
                    startTrackingImpl = new OnStartTrackingTouchImpl();
                }
                startTrackingListener = startTrackingImpl.setValue(viewmodel);
                if (playerClickListenerImpl == null) {
                    playerClickListenerImpl = new OnClickListenerImpl();
                }
                playerClickListener = playerClickListenerImpl.setValue(viewmodel);
                if (stopTrackingImpl == null) {
                    stopTrackingImpl = new OnStopTrackingTouchImpl();
                }
                stopTrackingListener = stopTrackingImpl.setValue(viewmodel);
                if (progressChangedListenerImpl == null) {
                    progressChangedListenerImpl = new OnProgressChangedImpl();
                }
                progressChangedListener = progressChangedListenerImpl.setValue(viewmodel);
                if (playerLongClickListenerImpl == null) {
                    playerLongClickListenerImpl = new OnLongClickListenerImpl();
                }
                playerLongClickListener = playerLongClickListenerImpl.setValue(viewmodel);
                if (togglePlayPauseImpl == null) {
                    togglePlayPauseImpl = new OnClickListenerImpl1();
                }
                togglePlayPauseListener = togglePlayPauseImpl.setValue(viewmodel);
            }
            else {
                stopTrackingListener = null;
                playerClickListener = null;
                startTrackingListener = null;
                togglePlayPauseListener = null;
                progressChangedListener = null;
                playerLongClickListener = null;
            }
            if ((dirtyFlags & 0x1800004L) != 0L) {
                MutableLiveData<Integer> viewmodelWidgetSeekingForwardVisibility60 = null;
                if (viewmodel != null) {
                    viewmodelWidgetSeekingForwardVisibility60 = viewmodel.getWidgetSeekingForwardVisibility60();
                }
                updateLiveDataRegistration(2, viewmodelWidgetSeekingForwardVisibility60);
                seekingForwardVisibility60Value = viewmodelWidgetSeekingForwardVisibility60 != null ? viewmodelWidgetSeekingForwardVisibility60.getValue() : null;
            }
            else {
                seekingForwardVisibility60Value = null;
            }
            if ((dirtyFlags & 0x1800008L) != 0L) {
                MutableLiveData<Integer> viewmodelWidgetSeekingForwardVisibility15 = null;
                if (viewmodel != null) {
                    viewmodelWidgetSeekingForwardVisibility15 = viewmodel.getWidgetSeekingForwardVisibility15();
                }
                updateLiveDataRegistration(3, viewmodelWidgetSeekingForwardVisibility15);
                seekingForwardVisibility15Value = viewmodelWidgetSeekingForwardVisibility15 != null ? viewmodelWidgetSeekingForwardVisibility15.getValue() : null;
            }
            else {
                seekingForwardVisibility15Value = null;
            }
            if ((dirtyFlags & 0x1800010L) != 0L) {
                MutableLiveData<Float> viewmodelPosSeekProgress = null;
                if (viewmodel != null) {
                    viewmodelPosSeekProgress = viewmodel.getPosSeekProgress();
                }
                updateLiveDataRegistration(4, viewmodelPosSeekProgress);
                // safeUnbox turns a null Float into 0f, so a missing position is passed on as 0.
                posSeekProgressValue = ViewDataBinding.safeUnbox(viewmodelPosSeekProgress != null ? viewmodelPosSeekProgress.getValue() : null);
            }
            else {
                posSeekProgressValue = 0f;
            }
            if ((dirtyFlags & 0x1800040L) != 0L) {
                MutableLiveData<Float> viewmodelMaxSeekProgress = null;
                if (viewmodel != null) {
                    viewmodelMaxSeekProgress = viewmodel.getMaxSeekProgress();
                }
                updateLiveDataRegistration(6, viewmodelMaxSeekProgress);
                // Keeps its 0f initial value when this branch is skipped; it is applied only under
                // the same mask, so that default never reaches a view.
                maxSeekProgressValue = ViewDataBinding.safeUnbox(viewmodelMaxSeekProgress != null ? viewmodelMaxSeekProgress.getValue() : null);
            }
            if ((dirtyFlags & 0x1800080L) != 0L) {
                MutableLiveData<Integer> viewmodelWidgetSeekingBackwardVisibility60 = null;
                if (viewmodel != null) {
                    viewmodelWidgetSeekingBackwardVisibility60 = viewmodel.getWidgetSeekingBackwardVisibility60();
                }
                updateLiveDataRegistration(7, viewmodelWidgetSeekingBackwardVisibility60);
                seekingBackwardVisibility60Value = viewmodelWidgetSeekingBackwardVisibility60 != null ? viewmodelWidgetSeekingBackwardVisibility60.getValue() : null;
            }
            else {
                seekingBackwardVisibility60Value = null;
            }
            if ((dirtyFlags & 0x1800200L) != 0L) {
                MutableLiveData<Integer> viewmodelWidgetSeekingBackwardVisibility15 = null;
                if (viewmodel != null) {
                    viewmodelWidgetSeekingBackwardVisibility15 = viewmodel.getWidgetSeekingBackwardVisibility15();
                }
                updateLiveDataRegistration(9, viewmodelWidgetSeekingBackwardVisibility15);
                seekingBackwardVisibility15Value = viewmodelWidgetSeekingBackwardVisibility15 != null ? viewmodelWidgetSeekingBackwardVisibility15.getValue() : null;
            }
            else {
                seekingBackwardVisibility15Value = null;
            }
            // The mask adds bit 20, play/pause visibility, to the buffering sources because the
            // toggle's visibility combines both, so buffering is re-read whenever either changes.
            if ((dirtyFlags & 0x1900400L) != 0L) {
                MutableLiveData<Boolean> viewmodelIsBuffering = null;
                if (viewmodel != null) {
                    viewmodelIsBuffering = viewmodel.isBuffering();
                }
                updateLiveDataRegistration(10, viewmodelIsBuffering);
                isBufferingValue = ViewDataBinding.safeUnbox(viewmodelIsBuffering != null ? viewmodelIsBuffering.getValue() : null);
                if ((dirtyFlags & 0x1800400L) != 0L) {
                    dirtyFlags |= isBufferingValue ? 0x100000000L : 0x80000000L;
                }
                if ((dirtyFlags & 0x1900400L) != 0L) {
                    // Bit 37, not buffering, gates reading play/pause visibility in the second
                    // phase; while buffering that value cannot reach the toggle.
                    dirtyFlags |= isBufferingValue ? 0x4000000000L : 0x2000000000L;
                }
                // the buffer indicator is only shown while buffering
                if ((dirtyFlags & 0x1800400L) != 0L && !isBufferingValue) {
                    bufferIndicatorVisibility = View.INVISIBLE;
                }
                else {
                    // When only bit 20 is dirty this branch yields VISIBLE, but the indicator is
                    // written only under mask 0x1800400, so that value is never applied in that
                    // case.
                    bufferIndicatorVisibility = View.VISIBLE;
                }
            }
            else {
                isBufferingValue = false;
                bufferIndicatorVisibility = 0;
            }
            // The error is re-read also when the minimized state, bit 14, changes, since the
            // root's visibility combines the two.
            long errorFlags = dirtyFlags & 0x1804800L;
            if (errorFlags != 0L) {
                MutableLiveData<Throwable> viewmodelError = null;
                if (viewmodel != null) {
                    viewmodelError = viewmodel.getError();
                }
                updateLiveDataRegistration(11, viewmodelError);
                // Any non-null Throwable counts as an error; the value itself is not used further.
                hasError = (viewmodelError != null ? viewmodelError.getValue() : null) != null;
                // Bit 41, no error, gates reading the minimized flag later; with an error that
                // flag does not matter because the root is hidden anyway.
                dirtyFlags |= hasError ? 0x40000000000L : 0x20000000000L;
            }
            else {
                hasError = false;
            }
            if ((dirtyFlags & 0x1801000L) != 0L) {
                MutableLiveData<String> viewmodelTextViewTimeDuration = null;
                if (viewmodel != null) {
                    viewmodelTextViewTimeDuration = viewmodel.getTextViewTimeDuration();
                }
                updateLiveDataRegistration(12, viewmodelTextViewTimeDuration);
                textViewTimeDurationValue = viewmodelTextViewTimeDuration != null ? viewmodelTextViewTimeDuration.getValue() : null;
            }
            else {
                textViewTimeDurationValue = null;
            }
            // Remote mode is re-read when live-text visibility, bit 1, or widget visibility, bit
            // 19, changes, because the live text, overlay controls and profile-assets button each
            // combine it with one of those.
            if ((dirtyFlags & 0x1882002L) != 0L) {
                MutableLiveData<Boolean> viewmodelIsInRemoteMode = null;
                if (viewmodel != null) {
                    viewmodelIsInRemoteMode = viewmodel.isInRemoteMode();
                }
                updateLiveDataRegistration(13, viewmodelIsInRemoteMode);
                isInRemoteModeValue = ViewDataBinding.safeUnbox(viewmodelIsInRemoteMode != null ? viewmodelIsInRemoteMode.getValue() : null);
                if ((dirtyFlags & 0x1802002L) != 0L) {
                    // Bit 33, not remote, gates reading the live-text visibility in the second
                    // phase.
                    dirtyFlags |= isInRemoteModeValue ? 0x400000000L : 0x200000000L;
                }
                if ((dirtyFlags & 0x80001882000L) != 0L) {
                    // Bits 35 and 39, both set only when not in remote mode, gate reading widget
                    // visibility, which affects no view while in remote mode.
                    dirtyFlags |= isInRemoteModeValue ? 0x1000000000L : 0x800000000L;
                }
                if ((dirtyFlags & 0x1882000L) != 0L) {
                    dirtyFlags |= isInRemoteModeValue ? 0x10000000000L : 0x8000000000L;
                }
            }
            else {
                isInRemoteModeValue = false;
            }
            if ((dirtyFlags & 0x1810000L) != 0L) {
                MutableLiveData<String> viewmodelTextViewTimeStart = null;
                if (viewmodel != null) {
                    viewmodelTextViewTimeStart = viewmodel.getTextViewTimeStart();
                }
                updateLiveDataRegistration(16, viewmodelTextViewTimeStart);
                textViewTimeStartValue = viewmodelTextViewTimeStart != null ? viewmodelTextViewTimeStart.getValue() : null;
            }
            else {
                textViewTimeStartValue = null;
            }
            if ((dirtyFlags & 0x1820000L) != 0L) {
                MutableLiveData<Boolean> viewmodelLiveMarkerIsVisible = null;
                if (viewmodel != null) {
                    viewmodelLiveMarkerIsVisible = viewmodel.getLiveMarkerIsVisible();
                }
                updateLiveDataRegistration(17, viewmodelLiveMarkerIsVisible);
                boolean liveMarkerIsVisibleValue = ViewDataBinding.safeUnbox(viewmodelLiveMarkerIsVisible != null ? viewmodelLiveMarkerIsVisible.getValue() : null);
                dirtyFlags |= liveMarkerIsVisibleValue ? 0x4000000L : 0x2000000L;
                // Example: true gives VISIBLE; false or null gives INVISIBLE, which keeps the
                // marker's layout space.
                liveTimeMarkerVisibility = liveMarkerIsVisibleValue ? View.VISIBLE : View.INVISIBLE;
            }
            else {
                liveTimeMarkerVisibility = 0;
            }
            if ((dirtyFlags & 0x1a00000L) != 0L) {
                MutableLiveData<Boolean> viewmodelIsPlaying = null;
                if (viewmodel != null) {
                    viewmodelIsPlaying = viewmodel.isPlaying();
                }
                updateLiveDataRegistration(21, viewmodelIsPlaying);
                boolean isPlayingValue = ViewDataBinding.safeUnbox(viewmodelIsPlaying != null ? viewmodelIsPlaying.getValue() : null);
                dirtyFlags |= isPlayingValue ? 0x10000000L : 0x8000000L;
                // The toggle's own context is used to resolve the drawable; playing shows the
                // pause icon, anything else, including null, shows the play icon.
                Context context = playPauseToggle.getContext();
                int drawableRes = isPlayingValue ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp;
                playPauseDrawable = AppCompatResources.getDrawable(context, drawableRes);
            }
            else {
                playPauseDrawable = null;
            }
        }
        else {
            // Nothing relevant is dirty: each local takes a default, and none reaches a view
            // because every write mask below is also clear.
            isInRemoteModeValue = false;
            liveTimeMarkerVisibility = 0;
            bufferIndicatorVisibility = 0;
            playerLongClickListener = null;
            progressChangedListener = null;
            seekingForwardVisibility60Value = null;
            maxSeekProgressValue = 0f;
            stopTrackingListener = null;
            playerClickListener = null;
            seekingForwardVisibility15Value = null;
            startTrackingListener = null;
            togglePlayPauseListener = null;
            textViewTimeStartValue = null;
            textViewTimeProgressValue = null;
            textViewTimeDurationValue = null;
            isBufferingValue = false;
            seekingBackwardVisibility60Value = null;
            hasError = false;
            seekingBackwardVisibility15Value = null;
            playPauseDrawable = null;
            posSeekProgressValue = 0f;
        }

        boolean isPlayerMinimizedValue;
        int widgetVisibilityValue;
        int playPauseVisibilityValue;
        int liveTextVisibility;
        // Bits 33, 35, 37, 39 and 41 were set above only on the not-remote, not-buffering and
        // no-error branches, so each source here is fetched and registered only when its value can
        // reach a view; while buffering, for instance, bit 38 is set instead of 37 and play/pause
        // visibility is skipped.
        if ((dirtyFlags & 0x2aa00000000L) != 0L) {
            if ((dirtyFlags & 0x200000000L) != 0L) {
                MutableLiveData<Integer> viewmodelWidgetLiveTextVisibility = null;
                if (viewmodel != null) {
                    viewmodelWidgetLiveTextVisibility = viewmodel.getWidgetLiveTextVisibility();
                }
                updateLiveDataRegistration(1, viewmodelWidgetLiveTextVisibility);
                // A null Integer unboxes to 0, which equals View.VISIBLE.
                liveTextVisibility = ViewDataBinding.safeUnbox(viewmodelWidgetLiveTextVisibility != null ? viewmodelWidgetLiveTextVisibility.getValue() : null);
            }
            else {
                liveTextVisibility = 0;
            }
            if ((dirtyFlags & 0x20000000000L) != 0L) {
                MutableLiveData<Boolean> viewmodelIsPlayerMinimized = null;
                if (viewmodel != null) {
                    viewmodelIsPlayerMinimized = viewmodel.isPlayerMinimized();
                }
                updateLiveDataRegistration(14, viewmodelIsPlayerMinimized);
                // Read only when there is no error; a null flag counts as not minimized.
                isPlayerMinimizedValue = ViewDataBinding.safeUnbox(viewmodelIsPlayerMinimized != null ? viewmodelIsPlayerMinimized.getValue() : null);
            }
            else {
                isPlayerMinimizedValue = false;
            }
            if ((dirtyFlags & 0x8800000000L) != 0L) {
                MutableLiveData<Integer> viewmodelWidgetVisibility = null;
                if (viewmodel != null) {
                    viewmodelWidgetVisibility = viewmodel.getWidgetVisibility();
                }
                updateLiveDataRegistration(19, viewmodelWidgetVisibility);
                widgetVisibilityValue = ViewDataBinding.safeUnbox(viewmodelWidgetVisibility != null ? viewmodelWidgetVisibility.getValue() : null);
            }
            else {
                widgetVisibilityValue = 0;
            }
            if ((dirtyFlags & 0x2000000000L) != 0L) {
                MutableLiveData<Integer> viewmodelPlayPauseVisibility = null;
                if (viewmodel != null) {
                    viewmodelPlayPauseVisibility = viewmodel.getPlayPauseVisibility();
                }
                updateLiveDataRegistration(20, viewmodelPlayPauseVisibility);
                playPauseVisibilityValue = ViewDataBinding.safeUnbox(viewmodelPlayPauseVisibility != null ? viewmodelPlayPauseVisibility.getValue() : null);
            }
            else {
                playPauseVisibilityValue = 0;
            }
        }
        else {
            liveTextVisibility = 0;
            playPauseVisibilityValue = 0;
            isPlayerMinimizedValue = false;
            widgetVisibilityValue = 0;
        }
        // in remote mode the live text is always visible
        if ((dirtyFlags & 0x1802002L) == 0L || isInRemoteModeValue) {
            liveTextVisibility = View.VISIBLE;
        }
        int minimizeButtonVisibility;
        int controlsVisibility;
        // Example: in remote mode the overlay controls are VISIBLE whatever widget visibility
        // says; outside it they take the view model's widget visibility, such as GONE.
        if ((dirtyFlags & 0x80001882000L) != 0L) {
            controlsVisibility = isInRemoteModeValue ? View.VISIBLE : widgetVisibilityValue;
            if ((dirtyFlags & 0x1882000L) != 0L) {
                // Below API 26 the minimize button is always GONE; from 26 on it matches the other
                // overlay controls.
                minimizeButtonVisibility = Build.VERSION.SDK_INT < 26 ? View.GONE : controlsVisibility;
            }
            else {
                minimizeButtonVisibility = 0;
            }
        }
        else {
            minimizeButtonVisibility = 0;
            controlsVisibility = 0;
        }
        // Buffering forces the toggle INVISIBLE; otherwise it takes the view model's play/pause
        // visibility, so not buffering with GONE gives GONE.
        int playPauseToggleVisibility = (dirtyFlags & 0x1900400L) != 0L ? (isBufferingValue ? View.INVISIBLE : playPauseVisibilityValue) : 0;
        // The profile-assets button follows the opposite rule to the controls: GONE in remote
        // mode, widget visibility otherwise.
        int profileAssetsVisibility = (dirtyFlags & 0x1882000L) != 0L ? (isInRemoteModeValue ? View.GONE : widgetVisibilityValue) : 0;
        // Example: any error forces the minimized value to true and the root to GONE; no error and
        // not minimized gives VISIBLE.
        long playerRootFlags = dirtyFlags & 0x1804800L;
        int playerRootVisibility;
        if (playerRootFlags != 0L) {
            // an error hides the player just like minimizing it
            if (hasError) {
                isPlayerMinimizedValue = true;
            }
            dirtyFlags |= isPlayerMinimizedValue ? 0x40000000L : 0x20000000L;
            playerRootVisibility = isPlayerMinimizedValue ? View.GONE : View.VISIBLE;
        }
        else {
            playerRootVisibility = 0;
        }

        // Each write below is guarded by the same mask as its computation, so views whose sources
        // did not change keep their current state.
        if ((dirtyFlags & 0x1800400L) != 0L) {
            this.bufferIndicator.setVisibility(bufferIndicatorVisibility);
        }
        // These nine views share the remote-mode rules computed above and are rewritten whenever
        // remote mode, widget visibility, the view model or everything changes.
        if ((dirtyFlags & 0x1882000L) != 0L) {
            this.castButton.setVisibility(controlsVisibility);
            this.closeButton.setVisibility(controlsVisibility);
            this.fullscreenButton.setVisibility(controlsVisibility);
            this.boundView1.setVisibility(controlsVisibility);
            this.minimizeButton.setVisibility(minimizeButtonVisibility);
            this.showProfileAssetsButton.setVisibility(profileAssetsVisibility);
            this.textViewTimeDuration.setVisibility(controlsVisibility);
            this.textViewTimeProgress.setVisibility(controlsVisibility);
            this.textViewTimeStart.setVisibility(controlsVisibility);
        }
        // Bit 24 is set only by invalidateAll, so the fixed seek values +15, +60, -15 and -60 and
        // the seek bar argument 1 are pushed only on a full invalidation.
        if ((dirtyFlags & 0x1000000L) != 0L) {
            this.forwardButton15.setSeekValue(15);
            this.forwardButton60.setSeekValue(60);
            this.replayButton15.setSeekValue(-15);
            this.replayButton60.setSeekValue(-60);
            UiUtil.setMaxToSeekbar(this.seekBar, 1);
        }
        // Runs only when the view model itself changed or on a full invalidation: the children
        // receive the new view model and the views the listeners built above, null when there is
        // no view model; the seek bar's fourth callback slot stays null.
        if ((dirtyFlags & 0x1800000L) != 0L) {
            this.forwardButton15.setViewmodel(viewmodel);
            this.forwardButton60.setViewmodel(viewmodel);
            this.playPauseToggle.setOnClickListener(togglePlayPauseListener);
            this.playerRootView.setOnLongClickListener(playerLongClickListener);
            this.playerRootView.setOnClickListener(playerClickListener);
            this.replayButton15.setViewmodel(viewmodel);
            this.replayButton60.setViewmodel(viewmodel);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, startTrackingListener, stopTrackingListener, progressChangedListener, null);
        }
        if ((dirtyFlags & 0x1800008L) != 0L) {
            this.forwardButton15.setVisibilityModifier(seekingForwardVisibility15Value);
        }
        if ((dirtyFlags & 0x1800004L) != 0L) {
            this.forwardButton60.setVisibilityModifier(seekingForwardVisibility60Value);
        }
        if ((dirtyFlags & 0x1820000L) != 0L) {
            this.liveTimeMarker.setVisibility(liveTimeMarkerVisibility);
        }
        if ((dirtyFlags & 0x1800040L) != 0L) {
            // The same maximum value is passed to both the live marker and the seek bar.
            UiUtil.setConstraintHorizontalBias(this.liveTimeMarker, maxSeekProgressValue);
            UiUtil.setMaxSeekProgress(this.seekBar, maxSeekProgressValue);
        }
        if ((dirtyFlags & 0x1802002L) != 0L) {
            this.liveTimeText.setVisibility(liveTextVisibility);
        }
        if ((dirtyFlags & 0x1a00000L) != 0L) {
            // The chosen icon is applied as the toggle's background.
            ViewBindingAdapter.setBackground(this.playPauseToggle, playPauseDrawable);
        }
        if ((dirtyFlags & 0x1900400L) != 0L) {
            this.playPauseToggle.setVisibility(playPauseToggleVisibility);
        }
        if ((dirtyFlags & 0x1804800L) != 0L) {
            this.playerRootView.setVisibility(playerRootVisibility);
        }
        if ((dirtyFlags & 0x1800200L) != 0L) {
            this.replayButton15.setVisibilityModifier(seekingBackwardVisibility15Value);
        }
        if ((dirtyFlags & 0x1800080L) != 0L) {
            this.replayButton60.setVisibilityModifier(seekingBackwardVisibility60Value);
        }
        if ((dirtyFlags & 0x1800010L) != 0L) {
            UiUtil.setSeekProgress(this.seekBar, posSeekProgressValue);
        }
        if ((dirtyFlags & 0x1801000L) != 0L) {
            TextViewBindingAdapter.setText(this.textViewTimeDuration, textViewTimeDurationValue);
        }
        if ((dirtyFlags & 0x1800001L) != 0L) {
            TextViewBindingAdapter.setText(this.textViewTimeProgress, textViewTimeProgressValue);
        }
        if ((dirtyFlags & 0x1810000L) != 0L) {
            TextViewBindingAdapter.setText(this.textViewTimeStart, textViewTimeStartValue);
        }
        // Children run after their view model and visibility modifiers were set above, so they
        // bind with this pass's values.
        executeBindingsOn(replayButton60);
        executeBindingsOn(replayButton15);
        executeBindingsOn(forwardButton15);
        executeBindingsOn(forwardButton60);
    }

    /**
     * Play/pause click handler: forwards the clicked view to togglePlayPause on the stored view
     * model.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private PlayerViewModel value;
        /**
         * Returns null for a null view model so the binding installs no listener rather than one
         * whose onClick would dereference null; otherwise returns itself for reuse.
         */
        public OnClickListenerImpl1 setValue(PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.value.togglePlayPause(view);
        }
    }
    /**
     * Long-click handler on the player root; its return value comes straight from the view model
     * and tells Android whether the long click was consumed.
     */
    public static class OnLongClickListenerImpl implements View.OnLongClickListener {
        private PlayerViewModel value;
        /**
         * Same null rule as the play/pause handler: no view model, no listener.
         */
        public OnLongClickListenerImpl setValue(PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onLongClick(View view) {
            return this.value.onPlayerViewLongClicked(view);
        }
    }
    /**
     * Forwards every progress change to the view model, including programmatic ones that Android
     * reports with fromUser false.
     */
    public static class OnProgressChangedImpl implements SeekBarBindingAdapter.OnProgressChanged {
        private PlayerViewModel value;
        public OnProgressChangedImpl setValue(PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.value.onProgressChanged(seekBar, progress, fromUser);
        }
    }
    /**
     * Forwards the end of a drag on the seek bar to the view model.
     */
    public static class OnStopTrackingTouchImpl implements SeekBarBindingAdapter.OnStopTrackingTouch {
        private PlayerViewModel value;
        public OnStopTrackingTouchImpl setValue(PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            this.value.onStopTrackingTouch(seekBar);
        }
    }
    /**
     * Click handler on the player root, forwarding the view to onPlayerViewClicked.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private PlayerViewModel value;
        public OnClickListenerImpl setValue(PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.value.onPlayerViewClicked(view);
        }
    }
    /**
     * Forwards the start of a drag on the seek bar to the view model.
     */
    public static class OnStartTrackingTouchImpl implements SeekBarBindingAdapter.OnStartTrackingTouch {
        private PlayerViewModel value;
        public OnStartTrackingTouchImpl setValue(PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            this.value.onStartTrackingTouch(seekBar);
        }
    }
}
