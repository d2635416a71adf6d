/*
 * Drives a player-control layout from a PlayerViewModel: it keeps typed references to the layout's
 * views and to four included seek-button bindings, observes the view model's LiveData, and turns
 * their values into visibility, text, drawable, seek-bar and listener settings. setViewmodel and
 * the LiveData change handlers reached through onFieldChange only set bits in mDirtyFlags, after
 * which a rebind is requested. executeBindings then takes and clears those bits and reads only the
 * LiveData they cover, re-registering each observer as it goes. It computes derived visibilities
 * through extra branch bits, so that an operand of a conditional is read only when its branch is
 * taken, and writes only to the affected views. It ends by running the included bindings.
 */
package com.obteria.tvfellow.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.obteria.com.vanek_core.model.channel.ChannelData;
import com.obteria.com.vanek_core.model.streaming.StreamingContentType;
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording;
import com.obteria.com.vanek_core.ui.UiUtil;
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.R;

public class PlayerControlWidgetsBindingLandImpl extends PlayerControlWidgetsBinding  {

    /**
     * Tells mapBindings that the root layout (binding index 0) includes the same seek-button
     * layout four times, filling binding slots 18 to 21 with child bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 22 is the number of binding slots, the same count the public constructor passes to
        // mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(22);
        // Slot order matters: the private constructor casts bindings[18] to replayButton60, [19]
        // to replayButton15, [20] to forwardButton15 and [21] to forwardButton60.
        sIncludes.setIncludes(0,
            new String[] {"replay_forward_image_button", "replay_forward_image_button", "replay_forward_image_button", "replay_forward_image_button"},
            new int[] {18, 19, 20, 21},
            new int[] {R.layout.replay_forward_image_button, R.layout.replay_forward_image_button,
                R.layout.replay_forward_image_button, R.layout.replay_forward_image_button});
        // Null means no extra views are collected by id alone; the bindings array holds only the
        // tagged views and the includes.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.view.View mboundView1;
    // variables
    private PlayerControlWidgetsBindingLandImpl.OnStartTrackingTouchImpl mViewmodelOnStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch;
    /**
     * These listener adapters are created lazily once in executeBindings and then reused; later
     * passes only swap the view model each one forwards to.
     */
    private PlayerControlWidgetsBindingLandImpl.OnClickListenerImpl mViewmodelOnPlayerViewClickedAndroidViewViewOnClickListener;
    private PlayerControlWidgetsBindingLandImpl.OnClickListenerImpl1 mViewmodelTogglePlayPauseAndroidViewViewOnClickListener;
    private PlayerControlWidgetsBindingLandImpl.OnStopTrackingTouchImpl mViewmodelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch;
    private PlayerControlWidgetsBindingLandImpl.OnProgressChangedImpl mViewmodelOnProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged;
    private PlayerControlWidgetsBindingLandImpl.OnLongClickListenerImpl mViewmodelOnPlayerViewLongClickedAndroidViewViewOnLongClickListener;
    // status bit heads
    private long mDirtyFlags = -1L;
    // end status bit heads

    public PlayerControlWidgetsBindingLandImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 22-slot array with the tagged views and
        // the child bindings described by sIncludes; the private constructor then picks typed
        // references out of it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    /**
     * The 24 passed to the base class is the number of observable slots, matching local field ids
     * 0 to 23 in onFieldChange.
     */
    private PlayerControlWidgetsBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class's constructor order; one argument is passed as null, so
        // the matching base-class field holds null with this layout.
        super(bindingComponent, root, 24
            , (android.widget.ProgressBar) bindings[17]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageButton) bindings[13]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[20]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[21]
            , (android.widget.ImageButton) bindings[12]
            , (android.view.View) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , null
            , (android.widget.ImageButton) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[19]
            , (com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) bindings[18]
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageButton) bindings[8]
            );
        // mapBindings found these views through their layout tags; clearing the tags afterwards
        // leaves each view's tag free for other use.
        this.bufferIndicator.setTag(null);
        this.castButton.setTag(null);
        this.channelLogo.setTag(null);
        this.channelName.setTag(null);
        this.channelSorter.setTag(null);
        this.closeButton.setTag(null);
        // The four included bindings are not tagged views, so instead of clearing a tag,
        // setContainedBinding links each one to this binding as its container.
        setContainedBinding(this.forwardButton15);
        setContainedBinding(this.forwardButton60);
        this.fullscreenButton.setTag(null);
        this.liveTimeMarker.setTag(null);
        this.liveTimeText.setTag(null);
        // bindings[1] has no field in the base class, so it is kept here; it receives
        // controlsVisibility like the other controls.
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.playPauseToggle.setTag(null);
        this.playerRootView.setTag(null);
        setContainedBinding(this.replayButton15);
        setContainedBinding(this.replayButton60);
        this.seekBar.setTag(null);
        this.showProfileAssetsButton.setTag(null);
        this.textViewTimeDuration.setTag(null);
        this.textViewTimeProgress.setTag(null);
        this.textViewTimeStart.setTag(null);
        this.toolbarButton.setTag(null);
        // Tags the root view with this binding so the binding can be looked up again from the
        // view.
        setRootTag(root);
        // Forces the first full bind; without it the views would keep their layout defaults until
        // a variable or a LiveData changed.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with the full-refresh bit 0x4000000. Every view write in
     * executeBindings is guarded by a mask that contains this bit, so the next pass recomputes and
     * rewrites every view. The four included bindings are invalidated as well, before the rebind
     * request.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4000000L;
        }
        replayButton60.invalidateAll();
        replayButton15.invalidateAll();
        forwardButton15.invalidateAll();
        forwardButton60.invalidateAll();
        requestRebind();
    }

    /**
     * True if this binding holds any dirty bit or if any included binding still has pending work;
     * the checks on the included bindings run outside the lock.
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
     * Routes a variable by its numeric id: 17 goes to setLogosrc and 38 goes to setViewmodel. Any
     * other id changes nothing and returns false. A null value for a known id is still stored and
     * returns true.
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
    public void setLogosrc(@Nullable java.lang.String Logosrc) {
        this.mLogosrc = Logosrc;
    }

    /**
     * Sets bit 0x2000000, which every view-model-dependent mask in executeBindings contains. A new
     * view model, or null, therefore makes the next pass re-read all LiveData and move each
     * observer slot to the new objects. The property notification uses the same id 38 that
     * setVariable matches.
     */
    @Override
    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        // Taken under the lock that executeBindings uses to snapshot and clear the flags, so a bit
        // set while a pass runs survives into the next pass.
        synchronized(this) {
            mDirtyFlags |= 0x2000000L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    /**
     * Passes the owner on to the four included bindings, so their LiveData observation follows the
     * same lifecycle as this binding's.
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
     * The local slot id is the one given to updateLiveDataRegistration and names the LiveData that
     * changed; each handler below sets bit 1 << slot. An unknown slot returns false, so no rebind
     * is asked for. Slots 5, 10, 17 and 20 are the included bindings, not LiveData of the view
     * model.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelTextViewTimeProgress((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelWidgetSeekingForwardVisibility60((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewmodelWidgetSeekingForwardVisibility15((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewmodelPosSeekProgress((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
            case 4 :
                return onChangeViewmodelChannelSorter((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeForwardButton15((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 6 :
                return onChangeViewmodelContentType((androidx.lifecycle.MutableLiveData<com.obteria.com.vanek_core.model.streaming.StreamingContentType>) object, fieldId);
            case 7 :
                return onChangeViewmodelChannel((androidx.lifecycle.MutableLiveData<com.obteria.com.vanek_core.model.channel.ChannelData>) object, fieldId);
            case 8 :
                return onChangeViewmodelMaxSeekProgress((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
            case 9 :
                return onChangeViewmodelWidgetSeekingBackwardVisibility60((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeForwardButton60((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 11 :
                return onChangeViewmodelWidgetSeekingBackwardVisibility15((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 12 :
                return onChangeViewmodelIsBuffering((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 13 :
                return onChangeViewmodelError((androidx.lifecycle.MutableLiveData<java.lang.Throwable>) object, fieldId);
            case 14 :
                return onChangeViewmodelTextViewTimeDuration((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 15 :
                return onChangeViewmodelIsInRemoteMode((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 16 :
                return onChangeViewmodelIsPlayerMinimized((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 17 :
                return onChangeReplayButton60((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 18 :
                return onChangeViewmodelTextViewTimeStart((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 19 :
                return onChangeViewmodelLiveMarkerIsVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 20 :
                return onChangeReplayButton15((com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding) object, fieldId);
            case 21 :
                return onChangeViewmodelWidgetVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 22 :
                return onChangeViewmodelPlayPauseVisibility((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 23 :
                return onChangeViewmodelIsPlaying((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole value changed. Slot 0 sets bit 0x1, which is part of mask
     * 0x6000001, so the next pass re-reads textViewTimeProgress and resets only that text.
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
     * Slot 1 sets bit 0x2, re-reading widgetSeekingForwardVisibility60 and passing it to
     * forwardButton60's visibility modifier under mask 0x6000002.
     */
    private boolean onChangeViewmodelWidgetSeekingForwardVisibility60(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingForwardVisibility60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 sets bit 0x4, which refreshes forwardButton15's visibility modifier through mask
     * 0x6000004.
     */
    private boolean onChangeViewmodelWidgetSeekingForwardVisibility15(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingForwardVisibility15, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 sets bit 0x8; the next pass reads posSeekProgress and hands it to
     * UiUtil.setSeekProgress for the seek bar.
     */
    private boolean onChangeViewmodelPosSeekProgress(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewmodelPosSeekProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 sets bit 0x10, which refreshes only the channelSorter text; that view's visibility
     * comes from the content-type logic.
     */
    private boolean onChangeViewmodelChannelSorter(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelChannelSorter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 is the included forwardButton15 binding. Its bit 0x20 appears in no update mask of
     * executeBindings, which in any case ends by running every included binding.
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
     * Slot 6 sets bit 0x40. It is part of mask 0x6208040, so the recording test and the visibility
     * of the channel logo, name and sorter are recomputed.
     */
    private boolean onChangeViewmodelContentType(androidx.lifecycle.MutableLiveData<com.obteria.com.vanek_core.model.streaming.StreamingContentType> ViewmodelContentType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 sets bit 0x80; only the channel's display name is re-read, for the channelName text.
     */
    private boolean onChangeViewmodelChannel(androidx.lifecycle.MutableLiveData<com.obteria.com.vanek_core.model.channel.ChannelData> ViewmodelChannel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8 sets bit 0x100; the new maximum moves both the live-time marker's horizontal bias and
     * the seek bar's maximum.
     */
    private boolean onChangeViewmodelMaxSeekProgress(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewmodelMaxSeekProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9 sets bit 0x200, refreshing replayButton60's visibility modifier.
     */
    private boolean onChangeViewmodelWidgetSeekingBackwardVisibility60(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingBackwardVisibility60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10 is the included forwardButton60 binding; its bit 0x400 drives no view write in this
     * class.
     */
    private boolean onChangeForwardButton60(com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding ForwardButton60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 11 sets bit 0x800, refreshing replayButton15's visibility modifier.
     */
    private boolean onChangeViewmodelWidgetSeekingBackwardVisibility15(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetSeekingBackwardVisibility15, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 12 sets bit 0x1000. Both bufferIndicator (mask 0x6001000) and playPauseToggle (mask
     * 0x6401000) depend on it.
     */
    private boolean onChangeViewmodelIsBuffering(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsBuffering, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 13 sets bit 0x2000; error is the first operand of the error-or-minimized test that
     * hides playerRootView.
     */
    private boolean onChangeViewmodelError(androidx.lifecycle.MutableLiveData<java.lang.Throwable> ViewmodelError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 14 sets bit 0x4000, refreshing the textViewTimeDuration text.
     */
    private boolean onChangeViewmodelTextViewTimeDuration(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTextViewTimeDuration, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 15 sets bit 0x8000. It lies in masks 0x6208000, 0x6288000 and 0x6208040, so remote mode
     * touches the controls, the profile button, the live marker and the channel info.
     */
    private boolean onChangeViewmodelIsInRemoteMode(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsInRemoteMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 16 sets bit 0x10000. It is in mask 0x6012000, so error is read again first, and
     * isPlayerMinimized is read only when error is null.
     */
    private boolean onChangeViewmodelIsPlayerMinimized(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsPlayerMinimized, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 17 is the included replayButton60 binding; bit 0x20000 drives no view write here.
     */
    private boolean onChangeReplayButton60(com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding ReplayButton60, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 18 sets bit 0x40000, refreshing the textViewTimeStart text.
     */
    private boolean onChangeViewmodelTextViewTimeStart(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTextViewTimeStart, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 19 sets bit 0x80000. Mask 0x6288000 contains it, so the remote-mode block runs and
     * chooses between the remote and local live-marker formulas.
     */
    private boolean onChangeViewmodelLiveMarkerIsVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelLiveMarkerIsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 20 is the included replayButton15 binding; bit 0x100000 drives no view write here.
     */
    private boolean onChangeReplayButton15(com.obteria.tvfellow.databinding.ReplayForwardImageButtonBinding ReplayButton15, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 21 sets bit 0x200000. widgetVisibility feeds controlsVisibility, the profile button and
     * the local live-marker case, so it appears in masks 0x6208000, 0x6288000 and 0x6208040.
     */
    private boolean onChangeViewmodelWidgetVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelWidgetVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 22 sets bit 0x400000. It lies in mask 0x6401000 because the toggle's visibility is
     * isBuffering ? INVISIBLE : playPauseVisibility.
     */
    private boolean onChangeViewmodelPlayPauseVisibility(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelPlayPauseVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 23 sets bit 0x800000, which re-picks the play or pause drawable for playPauseToggle.
     */
    private boolean onChangeViewmodelIsPlaying(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsPlaying, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each step is guarded by a mask that joins the slot bits it depends on with 0x2000000 (view
     * model replaced) and 0x4000000 (full refresh). A pass after a single LiveData change
     * therefore reads and writes only what is derived from that LiveData. All reads and
     * computations finish before the first view write.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swapping the flags out under the lock means notifications that arrive during this pass
        // set fresh bits for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass works with a single view-model reference.
        PlayerViewModel viewmodel = mViewmodel;
        // With a null view model every value below keeps its default: null text, 0 (View.VISIBLE)
        // for visibilities, 0f for floats, false for flags and null for listeners.
        java.lang.String viewmodelTextViewTimeProgressGet = null;
        java.lang.String viewmodelTextViewTimeDurationGet = null;
        java.lang.String viewmodelTextViewTimeStartGet = null;
        java.lang.String viewmodelChannelSorterGet = null;
        java.lang.String viewmodelChannelDisplayName = null;
        java.lang.Integer viewmodelWidgetSeekingForwardVisibility60Get = null;
        java.lang.Integer viewmodelWidgetSeekingForwardVisibility15Get = null;
        java.lang.Integer viewmodelWidgetSeekingBackwardVisibility60Get = null;
        java.lang.Integer viewmodelWidgetSeekingBackwardVisibility15Get = null;
        float viewmodelPosSeekProgressGet = 0f;
        float viewmodelMaxSeekProgressGet = 0f;
        boolean viewmodelContentTypeIsRecording = false;
        boolean viewmodelIsBufferingGet = false;
        int bufferIndicatorVisibility = 0;
        boolean viewmodelErrorNotNull = false;
        MutableLiveData<java.lang.Boolean> viewmodelIsInRemoteMode = null;
        java.lang.Boolean viewmodelIsInRemoteModeValue = null;
        boolean viewmodelIsInRemoteModeGet = false;
        Drawable playPauseToggleBackground = null;
        PlayerControlWidgetsBindingLandImpl.OnStartTrackingTouchImpl viewmodelOnStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch = null;
        PlayerControlWidgetsBindingLandImpl.OnClickListenerImpl viewmodelOnPlayerViewClickedAndroidViewViewOnClickListener = null;
        PlayerControlWidgetsBindingLandImpl.OnStopTrackingTouchImpl viewmodelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch = null;
        PlayerControlWidgetsBindingLandImpl.OnProgressChangedImpl viewmodelOnProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged = null;
        PlayerControlWidgetsBindingLandImpl.OnLongClickListenerImpl viewmodelOnPlayerViewLongClickedAndroidViewViewOnLongClickListener = null;
        PlayerControlWidgetsBindingLandImpl.OnClickListenerImpl1 viewmodelTogglePlayPauseAndroidViewViewOnClickListener = null;
        // Starts as the isPlayerMinimized value and is later forced to true when an error is
        // present, giving error-or-minimized.
        boolean viewmodelIsPlayerMinimizedOrError = false;
        int playPauseToggleVisibility = 0;
        int playerRootViewVisibility = 0;
        boolean viewmodelLiveMarkerIsVisibleGet = false;
        // Stays 0, which is View.VISIBLE, unless the marker is hidden in remote mode.
        int remoteLiveMarkerVisibility = 0;
        MutableLiveData<java.lang.Integer> viewmodelWidgetVisibility = null;
        java.lang.Integer viewmodelWidgetVisibilityValue = null;
        int viewmodelWidgetVisibilityGet = 0;
        int controlsVisibility = 0;
        int showProfileAssetsButtonVisibility = 0;
        int channelInfoVisibility = 0;
        int localLiveMarkerVisibility = 0;
        int liveMarkerVisibility = 0;

        // bits above 0x4000000L record which branch of a conditional expression still has to be evaluated
        if ((dirtyFlags & 0x6edfbdfL) != 0) {


            // The enclosing mask 0x6edfbdf is the two view-model bits plus every LiveData slot bit
            // except 5, 10, 17 and 20, the included bindings. The listeners depend on the view
            // model alone, so this block needs only 0x6000000.
            if ((dirtyFlags & 0x6000000L) != 0) {

                // With a null view model the listener locals stay null, and the views below have
                // their listeners removed.
                if (viewmodel != null) {
                    // read viewmodel.onStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch
                    viewmodelOnStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch = ((mViewmodelOnStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch == null) ? (mViewmodelOnStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch = new PlayerControlWidgetsBindingLandImpl.OnStartTrackingTouchImpl()) : mViewmodelOnStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch).setValue(viewmodel);
                    // read viewmodel::onPlayerViewClicked
                    viewmodelOnPlayerViewClickedAndroidViewViewOnClickListener = ((mViewmodelOnPlayerViewClickedAndroidViewViewOnClickListener == null) ? (mViewmodelOnPlayerViewClickedAndroidViewViewOnClickListener = new PlayerControlWidgetsBindingLandImpl.OnClickListenerImpl()) : mViewmodelOnPlayerViewClickedAndroidViewViewOnClickListener).setValue(viewmodel);
                    // read viewmodel.onStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch
                    viewmodelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch = ((mViewmodelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch == null) ? (mViewmodelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch = new PlayerControlWidgetsBindingLandImpl.OnStopTrackingTouchImpl()) : mViewmodelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch).setValue(viewmodel);
                    // read viewmodel.onProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged
                    viewmodelOnProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged = ((mViewmodelOnProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged == null) ? (mViewmodelOnProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged = new PlayerControlWidgetsBindingLandImpl.OnProgressChangedImpl()) : mViewmodelOnProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged).setValue(viewmodel);
                    // read viewmodel::onPlayerViewLongClicked
                    viewmodelOnPlayerViewLongClickedAndroidViewViewOnLongClickListener = ((mViewmodelOnPlayerViewLongClickedAndroidViewViewOnLongClickListener == null) ? (mViewmodelOnPlayerViewLongClickedAndroidViewViewOnLongClickListener = new PlayerControlWidgetsBindingLandImpl.OnLongClickListenerImpl()) : mViewmodelOnPlayerViewLongClickedAndroidViewViewOnLongClickListener).setValue(viewmodel);
                    // read viewmodel::togglePlayPause
                    viewmodelTogglePlayPauseAndroidViewViewOnClickListener = ((mViewmodelTogglePlayPauseAndroidViewViewOnClickListener == null) ? (mViewmodelTogglePlayPauseAndroidViewViewOnClickListener = new PlayerControlWidgetsBindingLandImpl.OnClickListenerImpl1()) : mViewmodelTogglePlayPauseAndroidViewViewOnClickListener).setValue(viewmodel);
                }
            }
            // Each LiveData block follows the same steps. It fetches the LiveData and hands it to
            // updateLiveDataRegistration under its fixed slot, which drops the observer on the
            // object previously in that slot and observes the new one, or none when null. It then
            // reads the current value.
            if ((dirtyFlags & 0x6000001L) != 0) {
                MutableLiveData<java.lang.String> viewmodelTextViewTimeProgress = null;
                if (viewmodel != null) {
                    // read viewmodel.textViewTimeProgress
                    viewmodelTextViewTimeProgress = viewmodel.getTextViewTimeProgress();
                }
                updateLiveDataRegistration(0, viewmodelTextViewTimeProgress);
                if (viewmodelTextViewTimeProgress != null) {
                    // read viewmodel.textViewTimeProgress.get()
                    viewmodelTextViewTimeProgressGet = viewmodelTextViewTimeProgress.getValue();
                }
            }
            // Slot 1 follows the same pattern; a null LiveData or a null value leaves the Integer
            // null, and it goes to forwardButton60 as null.
            if ((dirtyFlags & 0x6000002L) != 0) {
                MutableLiveData<java.lang.Integer> viewmodelWidgetSeekingForwardVisibility60 = null;
                if (viewmodel != null) {
                    // read viewmodel.widgetSeekingForwardVisibility60
                    viewmodelWidgetSeekingForwardVisibility60 = viewmodel.getWidgetSeekingForwardVisibility60();
                }
                updateLiveDataRegistration(1, viewmodelWidgetSeekingForwardVisibility60);
                if (viewmodelWidgetSeekingForwardVisibility60 != null) {
                    // read viewmodel.widgetSeekingForwardVisibility60.get()
                    viewmodelWidgetSeekingForwardVisibility60Get = viewmodelWidgetSeekingForwardVisibility60.getValue();
                }
            }
            // The Integer for forwardButton15 is not unboxed, so null reaches
            // setVisibilityModifier as is.
            if ((dirtyFlags & 0x6000004L) != 0) {
                MutableLiveData<java.lang.Integer> viewmodelWidgetSeekingForwardVisibility15 = null;
                if (viewmodel != null) {
                    // read viewmodel.widgetSeekingForwardVisibility15
                    viewmodelWidgetSeekingForwardVisibility15 = viewmodel.getWidgetSeekingForwardVisibility15();
                }
                updateLiveDataRegistration(2, viewmodelWidgetSeekingForwardVisibility15);
                if (viewmodelWidgetSeekingForwardVisibility15 != null) {
                    // read viewmodel.widgetSeekingForwardVisibility15.get()
                    viewmodelWidgetSeekingForwardVisibility15Get = viewmodelWidgetSeekingForwardVisibility15.getValue();
                }
            }
            // Unlike the text fields, this float goes through safeUnbox, so a missing LiveData or
            // a null value gives a progress of 0f.
            if ((dirtyFlags & 0x6000008L) != 0) {
                MutableLiveData<java.lang.Float> viewmodelPosSeekProgress = null;
                if (viewmodel != null) {
                    // read viewmodel.posSeekProgress
                    viewmodelPosSeekProgress = viewmodel.getPosSeekProgress();
                }
                updateLiveDataRegistration(3, viewmodelPosSeekProgress);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.posSeekProgress.get())
                viewmodelPosSeekProgressGet = ViewDataBinding.safeUnbox(viewmodelPosSeekProgress != null ? viewmodelPosSeekProgress.getValue() : null);
            }
            // The sorter text is set here, but whether the sorter shows is decided by the
            // content-type and remote-mode logic.
            if ((dirtyFlags & 0x6000010L) != 0) {
                MutableLiveData<java.lang.String> viewmodelChannelSorter = null;
                if (viewmodel != null) {
                    // read viewmodel.channelSorter
                    viewmodelChannelSorter = viewmodel.getChannelSorter();
                }
                updateLiveDataRegistration(4, viewmodelChannelSorter);
                if (viewmodelChannelSorter != null) {
                    // read viewmodel.channelSorter.get()
                    viewmodelChannelSorterGet = viewmodelChannelSorter.getValue();
                }
            }
            // Mask 0x6208040 adds slots 15 and 21 to slot 6 because channelInfoVisibility also
            // depends on controlsVisibility. The recording test runs again so the branch bit that
            // the later steps read is set.
            if ((dirtyFlags & 0x6208040L) != 0) {
                MutableLiveData<StreamingContentType> viewmodelContentType = null;
                StreamingContentType viewmodelContentTypeGet = null;
                if (viewmodel != null) {
                    // read viewmodel.contentType
                    viewmodelContentType = viewmodel.getContentType();
                }
                updateLiveDataRegistration(6, viewmodelContentType);
                if (viewmodelContentType != null) {
                    // read viewmodel.contentType.get()
                    viewmodelContentTypeGet = viewmodelContentType.getValue();
                }
                // read viewmodel.contentType.get() instanceof StreamingContentTypeRecording
                viewmodelContentTypeIsRecording = viewmodelContentTypeGet instanceof StreamingContentTypeRecording;
                // 0x4000000000 marks the recording branch, where the channel info is INVISIBLE.
                // 0x2000000000 marks the other branch, where controlsVisibility must be ready.
                // That bit is part of mask 0x2006208000 and of the second-stage mask
                // 0x882000000000.
                if((dirtyFlags & 0x6208040L) != 0) {
                    if(viewmodelContentTypeIsRecording) {
                            dirtyFlags |= 0x4000000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000000L;
                    }
                }
            }
            // Only the ChannelData's display name is used; a null channel leaves the channelName
            // text null.
            if ((dirtyFlags & 0x6000080L) != 0) {
                MutableLiveData<ChannelData> viewmodelChannel = null;
                ChannelData viewmodelChannelGet = null;
                if (viewmodel != null) {
                    // read viewmodel.channel
                    viewmodelChannel = viewmodel.getChannel();
                }
                updateLiveDataRegistration(7, viewmodelChannel);
                if (viewmodelChannel != null) {
                    // read viewmodel.channel.get()
                    viewmodelChannelGet = viewmodelChannel.getValue();
                }
                if (viewmodelChannelGet != null) {
                    // read viewmodel.channel.get().getDisplayName()
                    viewmodelChannelDisplayName = viewmodelChannelGet.getDisplayName();
                }
            }
            // A missing LiveData or a null value unboxes to 0f, and that one value feeds both the
            // marker bias and the seek-bar maximum.
            if ((dirtyFlags & 0x6000100L) != 0) {
                MutableLiveData<java.lang.Float> viewmodelMaxSeekProgress = null;
                if (viewmodel != null) {
                    // read viewmodel.maxSeekProgress
                    viewmodelMaxSeekProgress = viewmodel.getMaxSeekProgress();
                }
                updateLiveDataRegistration(8, viewmodelMaxSeekProgress);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.maxSeekProgress.get())
                viewmodelMaxSeekProgressGet = ViewDataBinding.safeUnbox(viewmodelMaxSeekProgress != null ? viewmodelMaxSeekProgress.getValue() : null);
            }
            // Slot 9 feeds replayButton60's modifier; like the forward buttons, the Integer is
            // passed on without unboxing.
            if ((dirtyFlags & 0x6000200L) != 0) {
                MutableLiveData<java.lang.Integer> viewmodelWidgetSeekingBackwardVisibility60 = null;
                if (viewmodel != null) {
                    // read viewmodel.widgetSeekingBackwardVisibility60
                    viewmodelWidgetSeekingBackwardVisibility60 = viewmodel.getWidgetSeekingBackwardVisibility60();
                }
                updateLiveDataRegistration(9, viewmodelWidgetSeekingBackwardVisibility60);
                if (viewmodelWidgetSeekingBackwardVisibility60 != null) {
                    // read viewmodel.widgetSeekingBackwardVisibility60.get()
                    viewmodelWidgetSeekingBackwardVisibility60Get = viewmodelWidgetSeekingBackwardVisibility60.getValue();
                }
            }
            // Slot 11 feeds replayButton15's modifier in the same way.
            if ((dirtyFlags & 0x6000800L) != 0) {
                MutableLiveData<java.lang.Integer> viewmodelWidgetSeekingBackwardVisibility15 = null;
                if (viewmodel != null) {
                    // read viewmodel.widgetSeekingBackwardVisibility15
                    viewmodelWidgetSeekingBackwardVisibility15 = viewmodel.getWidgetSeekingBackwardVisibility15();
                }
                updateLiveDataRegistration(11, viewmodelWidgetSeekingBackwardVisibility15);
                if (viewmodelWidgetSeekingBackwardVisibility15 != null) {
                    // read viewmodel.widgetSeekingBackwardVisibility15.get()
                    viewmodelWidgetSeekingBackwardVisibility15Get = viewmodelWidgetSeekingBackwardVisibility15.getValue();
                }
            }
            // Mask 0x6401000 includes slot 22 because the toggle's visibility needs isBuffering
            // even when only playPauseVisibility changed.
            if ((dirtyFlags & 0x6401000L) != 0) {
                MutableLiveData<java.lang.Boolean> viewmodelIsBuffering = null;
                if (viewmodel != null) {
                    // read viewmodel.isBuffering
                    viewmodelIsBuffering = viewmodel.isBuffering();
                }
                updateLiveDataRegistration(12, viewmodelIsBuffering);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.isBuffering.get())
                viewmodelIsBufferingGet = ViewDataBinding.safeUnbox(viewmodelIsBuffering != null ? viewmodelIsBuffering.getValue() : null);
                if((dirtyFlags & 0x6001000L) != 0) {
                    if(viewmodelIsBufferingGet) {
                            dirtyFlags |= 0x1000000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000000L;
                    }
                }
                // 0x80000000000 (not buffering) is what later causes playPauseVisibility to be
                // read. When buffering, 0x100000000000 is set instead, and playPauseVisibility is
                // neither read nor re-registered in this pass, since the toggle is INVISIBLE
                // anyway.
                if((dirtyFlags & 0x6401000L) != 0) {
                    if(viewmodelIsBufferingGet) {
                            dirtyFlags |= 0x100000000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000000L;
                    }
                }
                // INVISIBLE rather than GONE, so the hidden indicator keeps its space in the
                // layout.
                if ((dirtyFlags & 0x6001000L) != 0) {
                    // read viewmodel.isBuffering.get() ? View.VISIBLE : View.INVISIBLE
                    bufferIndicatorVisibility = viewmodelIsBufferingGet ? View.VISIBLE : View.INVISIBLE;
                }
            }
            // Mask 0x6012000 includes slot 16, so a change to isPlayerMinimized also re-reads
            // error, the first operand of the or.
            if ((dirtyFlags & 0x6012000L) != 0) {
                MutableLiveData<java.lang.Throwable> viewmodelError = null;
                if (viewmodel != null) {
                    // read viewmodel.error
                    viewmodelError = viewmodel.getError();
                }
                updateLiveDataRegistration(13, viewmodelError);
                // read viewmodel.error.get() != null
                viewmodelErrorNotNull = (viewmodelError != null ? viewmodelError.getValue() : null) != null;
                // Only whether an error exists matters, not its content. 0x800000000000 (no error)
                // asks for the isPlayerMinimized read; with an error that read is skipped, as in a
                // short-circuit or.
                if((dirtyFlags & 0x6012000L) != 0) {
                    if(viewmodelErrorNotNull) {
                            dirtyFlags |= 0x1000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000000000L;
                    }
                }
            }
            // Slot 14 supplies the duration text, passed on as is, null included.
            if ((dirtyFlags & 0x6004000L) != 0) {
                MutableLiveData<java.lang.String> viewmodelTextViewTimeDuration = null;
                if (viewmodel != null) {
                    // read viewmodel.textViewTimeDuration
                    viewmodelTextViewTimeDuration = viewmodel.getTextViewTimeDuration();
                }
                updateLiveDataRegistration(14, viewmodelTextViewTimeDuration);
                if (viewmodelTextViewTimeDuration != null) {
                    // read viewmodel.textViewTimeDuration.get()
                    viewmodelTextViewTimeDurationGet = viewmodelTextViewTimeDuration.getValue();
                }
            }
            // Mask 0x6288000 covers every result that depends on remote mode. The LiveData and its
            // raw value are kept in method-level locals so the second-stage re-read can fall back
            // to them.
            if ((dirtyFlags & 0x6288000L) != 0) {

                if (viewmodel != null) {
                    // read viewmodel.isInRemoteMode
                    viewmodelIsInRemoteMode = viewmodel.isInRemoteMode();
                }
                updateLiveDataRegistration(15, viewmodelIsInRemoteMode);
                if (viewmodelIsInRemoteMode != null) {
                    // read viewmodel.isInRemoteMode.get()
                    viewmodelIsInRemoteModeValue = viewmodelIsInRemoteMode.getValue();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.isInRemoteMode.get())
                viewmodelIsInRemoteModeGet = ViewDataBinding.safeUnbox(viewmodelIsInRemoteModeValue);
                // Mask 0x2006208000 adds the not-recording bit. In remote mode (0x10000000000) the
                // controls are VISIBLE outright; otherwise 0x8000000000 asks for widgetVisibility.
                if((dirtyFlags & 0x2006208000L) != 0) {
                    if(viewmodelIsInRemoteModeGet) {
                            dirtyFlags |= 0x10000000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000000L;
                    }
                }
                // For the live marker, 0x40000000000 (remote) and 0x20000000000 (local) both
                // require liveMarkerIsVisible, and they choose which formula applies.
                if((dirtyFlags & 0x6288000L) != 0) {
                    if(viewmodelIsInRemoteModeGet) {
                            dirtyFlags |= 0x40000000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000000L;
                    }
                }
                // For the profile button, remote mode means GONE (0x400000000000); otherwise
                // 0x200000000000 asks for widgetVisibility.
                if((dirtyFlags & 0x6208000L) != 0) {
                    if(viewmodelIsInRemoteModeGet) {
                            dirtyFlags |= 0x400000000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000000L;
                    }
                }
            }
            // Slot 18 supplies the start-time text, passed on unchanged.
            if ((dirtyFlags & 0x6040000L) != 0) {
                MutableLiveData<java.lang.String> viewmodelTextViewTimeStart = null;
                if (viewmodel != null) {
                    // read viewmodel.textViewTimeStart
                    viewmodelTextViewTimeStart = viewmodel.getTextViewTimeStart();
                }
                updateLiveDataRegistration(18, viewmodelTextViewTimeStart);
                if (viewmodelTextViewTimeStart != null) {
                    // read viewmodel.textViewTimeStart.get()
                    viewmodelTextViewTimeStartGet = viewmodelTextViewTimeStart.getValue();
                }
            }
            // A null isPlaying unboxes to false, which shows the play-arrow drawable.
            if ((dirtyFlags & 0x6800000L) != 0) {
                MutableLiveData<java.lang.Boolean> viewmodelIsPlaying = null;
                if (viewmodel != null) {
                    // read viewmodel.isPlaying
                    viewmodelIsPlaying = viewmodel.isPlaying();
                }
                updateLiveDataRegistration(23, viewmodelIsPlaying);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.isPlaying.get())
                boolean viewmodelIsPlayingGet = ViewDataBinding.safeUnbox(viewmodelIsPlaying != null ? viewmodelIsPlaying.getValue() : null);
                if((dirtyFlags & 0x6800000L) != 0) {
                    if(viewmodelIsPlayingGet) {
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000L;
                    }
                }
                // read viewmodel.isPlaying.get() ? @drawable/ic_pause_black_24dp : @drawable/ic_play_arrow_black_24dp
                playPauseToggleBackground = ((viewmodelIsPlayingGet) ? (AppCompatResources.getDrawable(playPauseToggle.getContext(), R.drawable.ic_pause_black_24dp)) : (AppCompatResources.getDrawable(playPauseToggle.getContext(), R.drawable.ic_play_arrow_black_24dp)));
            }
        }
        // The second stage runs only when a first-stage branch bit asks for an operand the first
        // stage did not read. 0x882000000000 is the union of 0x2000000000 (not recording),
        // 0x80000000000 (not buffering) and 0x800000000000 (no error).
        if ((dirtyFlags & 0x882000000000L) != 0) {

            // Example: with dirty 0x40 and a non-recording type, the remote-mode block above was
            // skipped, yet the channel info needs controlsVisibility. This block re-reads
            // isInRemoteMode and sets the same remote branch bits, so in local mode 0x8000000000
            // then pulls in widgetVisibility.
            if ((dirtyFlags & 0x2000000000L) != 0) {
                MutableLiveData<java.lang.Boolean> viewmodelIsInRemoteModeData = viewmodel != null ? viewmodel.isInRemoteMode() : viewmodelIsInRemoteMode;
                // Registering slot 15 again with the LiveData already held there leaves the
                // existing observer in place.
                updateLiveDataRegistration(15, viewmodelIsInRemoteModeData);
                viewmodelIsInRemoteModeGet = ViewDataBinding.safeUnbox(viewmodelIsInRemoteModeData != null ? viewmodelIsInRemoteModeData.getValue() : viewmodelIsInRemoteModeValue);
                if((dirtyFlags & 0x2006208000L) != 0) {
                    if(viewmodelIsInRemoteModeGet) {
                            dirtyFlags |= 0x10000000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000000L;
                    }
                }
                if((dirtyFlags & 0x6288000L) != 0) {
                    if(viewmodelIsInRemoteModeGet) {
                            dirtyFlags |= 0x40000000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000000L;
                    }
                }
                if((dirtyFlags & 0x6208000L) != 0) {
                    if(viewmodelIsInRemoteModeGet) {
                            dirtyFlags |= 0x400000000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000000L;
                    }
                }
            }
            // Reached only when there is no error; a null LiveData or a null value counts as not
            // minimized.
            if ((dirtyFlags & 0x800000000000L) != 0) {
                MutableLiveData<java.lang.Boolean> viewmodelIsPlayerMinimized = null;
                if (viewmodel != null) {
                    // read viewmodel.isPlayerMinimized
                    viewmodelIsPlayerMinimized = viewmodel.isPlayerMinimized();
                }
                updateLiveDataRegistration(16, viewmodelIsPlayerMinimized);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.isPlayerMinimized.get())
                viewmodelIsPlayerMinimizedOrError = ViewDataBinding.safeUnbox(viewmodelIsPlayerMinimized != null ? viewmodelIsPlayerMinimized.getValue() : null);
            }
            // Reached only when not buffering; the value is used as is, and null becomes 0, which
            // is View.VISIBLE.
            if ((dirtyFlags & 0x80000000000L) != 0) {
                MutableLiveData<java.lang.Integer> viewmodelPlayPauseVisibility = null;
                if (viewmodel != null) {
                    // read viewmodel.playPauseVisibility
                    viewmodelPlayPauseVisibility = viewmodel.getPlayPauseVisibility();
                }
                updateLiveDataRegistration(22, viewmodelPlayPauseVisibility);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.playPauseVisibility.get())
                playPauseToggleVisibility = ViewDataBinding.safeUnbox(viewmodelPlayPauseVisibility != null ? viewmodelPlayPauseVisibility.getValue() : null);
            }
        }
        // Completes isBuffering ? INVISIBLE : playPauseVisibility, keeping the value read above
        // unless buffering.
        if ((dirtyFlags & 0x6401000L) != 0) {
            // read viewmodel.isBuffering.get() ? View.INVISIBLE : viewmodel.playPauseVisibility.get()
            if (viewmodelIsBufferingGet) {
                playPauseToggleVisibility = View.INVISIBLE;
            }
        }
        else {
            // Outside this mask the value is never applied, because the toggle's visibility is
            // written under the same mask.
            playPauseToggleVisibility = 0;
        }
        // Completes error != null || isPlayerMinimized. The minimized value read earlier stands
        // unless an error is present.
        if ((dirtyFlags & 0x6012000L) != 0) {
            // read viewmodel.error.get() != null || viewmodel.isPlayerMinimized.get()
            if (viewmodelErrorNotNull) {
                viewmodelIsPlayerMinimizedOrError = true;
            }
            if((dirtyFlags & 0x6012000L) != 0) {
                if(viewmodelIsPlayerMinimizedOrError) {
                        dirtyFlags |= 0x400000000L;
                }
                else {
                        dirtyFlags |= 0x200000000L;
                }
            }
            // Example: error null and minimized true give GONE; any error gives GONE without
            // reading minimized; otherwise VISIBLE. GONE gives up the root view's layout space.
            playerRootViewVisibility = viewmodelIsPlayerMinimizedOrError ? View.GONE : View.VISIBLE;
        }
        // The third stage reads the live-marker and widgetVisibility operands. 0x268000000000
        // joins the remote and local marker bits (0x40000000000, 0x20000000000) with the two bits
        // that need widgetVisibility (0x200000000000, 0x8000000000).
        if ((dirtyFlags & 0x268000000000L) != 0) {

            // Both the remote and the local formula use liveMarkerIsVisible, so either bit
            // triggers this read.
            if ((dirtyFlags & 0x60000000000L) != 0) {
                MutableLiveData<java.lang.Boolean> viewmodelLiveMarkerIsVisible = null;
                if (viewmodel != null) {
                    // read viewmodel.liveMarkerIsVisible
                    viewmodelLiveMarkerIsVisible = viewmodel.getLiveMarkerIsVisible();
                }
                updateLiveDataRegistration(19, viewmodelLiveMarkerIsVisible);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.liveMarkerIsVisible.get())
                viewmodelLiveMarkerIsVisibleGet = ViewDataBinding.safeUnbox(viewmodelLiveMarkerIsVisible != null ? viewmodelLiveMarkerIsVisible.getValue() : null);
                if((dirtyFlags & 0x40000000000L) != 0) {
                    if(viewmodelLiveMarkerIsVisibleGet) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                // In local mode a visible marker (0x100000000) also needs widgetVisibility; a
                // hidden one (0x80000000) is simply INVISIBLE.
                if((dirtyFlags & 0x20000000000L) != 0) {
                    if(viewmodelLiveMarkerIsVisibleGet) {
                            dirtyFlags |= 0x100000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000L;
                    }
                }
                // In remote mode the marker shows whenever liveMarkerIsVisible is true, regardless
                // of widgetVisibility.
                if ((dirtyFlags & 0x40000000000L) != 0 && !viewmodelLiveMarkerIsVisibleGet) {
                    remoteLiveMarkerVisibility = View.INVISIBLE;
                }
            }
            // Read when the controls (0x8000000000) or the profile button (0x200000000000) use
            // widgetVisibility. The raw Integer is kept so the local marker case can reuse it.
            if ((dirtyFlags & 0x208000000000L) != 0) {

                if (viewmodel != null) {
                    // read viewmodel.widgetVisibility
                    viewmodelWidgetVisibility = viewmodel.getWidgetVisibility();
                }
                updateLiveDataRegistration(21, viewmodelWidgetVisibility);
                if (viewmodelWidgetVisibility != null) {
                    // read viewmodel.widgetVisibility.get()
                    viewmodelWidgetVisibilityValue = viewmodelWidgetVisibility.getValue();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.widgetVisibility.get())
                viewmodelWidgetVisibilityGet = ViewDataBinding.safeUnbox(viewmodelWidgetVisibilityValue);
            }
        }
        // Example: remote mode on gives VISIBLE; off with widgetVisibility equal to View.GONE
        // gives GONE for every control written below.
        if ((dirtyFlags & 0x2006208000L) != 0) {
            // read viewmodel.isInRemoteMode.get() ? View.VISIBLE : viewmodel.widgetVisibility.get()
            controlsVisibility = viewmodelIsInRemoteModeGet ? View.VISIBLE : viewmodelWidgetVisibilityGet;
        }
        // Remote mode hides the profile button entirely, the opposite of the other controls, which
        // it forces visible.
        if ((dirtyFlags & 0x6208000L) != 0) {
            // read viewmodel.isInRemoteMode.get() ? View.GONE : viewmodel.widgetVisibility.get()
            showProfileAssetsButtonVisibility = viewmodelIsInRemoteModeGet ? View.GONE : viewmodelWidgetVisibilityGet;
        }
        // Recording content hides the channel logo, name and sorter with INVISIBLE; otherwise they
        // follow controlsVisibility, so remote mode shows them.
        if ((dirtyFlags & 0x6208040L) != 0) {
            // read viewmodel.contentType.get() instanceof StreamingContentTypeRecording ? View.INVISIBLE : controlsVisibility
            channelInfoVisibility = viewmodelContentTypeIsRecording ? View.INVISIBLE : controlsVisibility;
        }
        // Covers the case where widgetVisibility was not read above. Example: only
        // liveMarkerIsVisible changed (dirty 0x80000), in local mode with the marker visible.
        // 0x100000000 is set but neither 0x8000000000 nor 0x200000000000, so widgetVisibility is
        // fetched and re-registered here.
        if ((dirtyFlags & 0x100000000L) != 0) {
            MutableLiveData<java.lang.Integer> viewmodelWidgetVisibilityData = viewmodel != null ? viewmodel.getWidgetVisibility() : viewmodelWidgetVisibility;
            updateLiveDataRegistration(21, viewmodelWidgetVisibilityData);
            if (viewmodelWidgetVisibilityData != null) {
                viewmodelWidgetVisibilityValue = viewmodelWidgetVisibilityData.getValue();
            }
        }
        // In local mode a visible marker takes widgetVisibility (null becomes 0, View.VISIBLE) and
        // a hidden one is INVISIBLE.
        if ((dirtyFlags & 0x20000000000L) != 0) {
            // read viewmodel.liveMarkerIsVisible.get() ? viewmodel.widgetVisibility.get() : View.INVISIBLE
            localLiveMarkerVisibility = viewmodelLiveMarkerIsVisibleGet ? ViewDataBinding.safeUnbox(viewmodelWidgetVisibilityValue) : View.INVISIBLE;
        }
        // The negated test picks the local value when not in remote mode. Example: remote mode on
        // with the marker hidden gives INVISIBLE.
        if ((dirtyFlags & 0x6288000L) != 0) {
            // read viewmodel.isInRemoteMode.get() ? remoteLiveMarkerVisibility : localLiveMarkerVisibility
            liveMarkerVisibility = !viewmodelIsInRemoteModeGet ? localLiveMarkerVisibility : remoteLiveMarkerVisibility;
        }
        // View writes start here, each under the same mask that produced its value, so views
        // untouched by the dirty bits keep their state.
        if ((dirtyFlags & 0x6001000L) != 0) {
            this.bufferIndicator.setVisibility(bufferIndicatorVisibility);
        }
        // One controlsVisibility value drives nine widgets, including the view from bindings[1];
        // only the profile button uses its own value.
        if ((dirtyFlags & 0x6208000L) != 0) {
            this.castButton.setVisibility(controlsVisibility);
            this.closeButton.setVisibility(controlsVisibility);
            this.fullscreenButton.setVisibility(controlsVisibility);
            this.mboundView1.setVisibility(controlsVisibility);
            this.seekBar.setVisibility(controlsVisibility);
            this.showProfileAssetsButton.setVisibility(showProfileAssetsButtonVisibility);
            this.textViewTimeDuration.setVisibility(controlsVisibility);
            this.textViewTimeProgress.setVisibility(controlsVisibility);
            this.textViewTimeStart.setVisibility(controlsVisibility);
            this.toolbarButton.setVisibility(controlsVisibility);
        }
        // The three channel-info views always share one visibility.
        if ((dirtyFlags & 0x6208040L) != 0) {
            this.channelLogo.setVisibility(channelInfoVisibility);
            this.channelName.setVisibility(channelInfoVisibility);
            this.channelSorter.setVisibility(channelInfoVisibility);
        }
        // The display name, possibly null, is set through TextViewBindingAdapter.
        if ((dirtyFlags & 0x6000080L) != 0) {
            TextViewBindingAdapter.setText(this.channelName, viewmodelChannelDisplayName);
        }
        // The sorter text comes straight from its LiveData value.
        if ((dirtyFlags & 0x6000010L) != 0) {
            TextViewBindingAdapter.setText(this.channelSorter, viewmodelChannelSorterGet);
        }
        // These constants are written only on a full refresh (bit 0x4000000). The included buttons
        // get fixed seek amounts of +15, +60, -15 and -60, and the seek bar gets
        // UiUtil.setMaxToSeekbar with 1. setViewmodel alone does not repeat this.
        if ((dirtyFlags & 0x4000000L) != 0) {
            this.forwardButton15.setSeekValue(15);
            this.forwardButton60.setSeekValue(60);
            this.replayButton15.setSeekValue(-15);
            this.replayButton60.setSeekValue(-60);
            UiUtil.setMaxToSeekbar(this.seekBar, 1);
        }
        // Runs on the view-model or full-refresh bits. The included bindings receive the same view
        // model, and with a null one every listener set here becomes null.
        if ((dirtyFlags & 0x6000000L) != 0) {
            this.forwardButton15.setViewmodel(viewmodel);
            this.forwardButton60.setViewmodel(viewmodel);
            this.playPauseToggle.setOnClickListener(viewmodelTogglePlayPauseAndroidViewViewOnClickListener);
            this.playerRootView.setOnLongClickListener(viewmodelOnPlayerViewLongClickedAndroidViewViewOnLongClickListener);
            this.playerRootView.setOnClickListener(viewmodelOnPlayerViewClickedAndroidViewViewOnClickListener);
            this.replayButton15.setViewmodel(viewmodel);
            this.replayButton60.setViewmodel(viewmodel);
            // The final null means no inverse-binding listener, so seek-bar changes reach the view
            // model only through the three callbacks.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, viewmodelOnStartTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStartTrackingTouch, viewmodelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch, viewmodelOnProgressChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged, null);
        }
        // Passes forwardButton15 its forward-15 visibility, possibly null.
        if ((dirtyFlags & 0x6000004L) != 0) {
            this.forwardButton15.setVisibilityModifier(viewmodelWidgetSeekingForwardVisibility15Get);
        }
        // Passes forwardButton60 its forward-60 visibility.
        if ((dirtyFlags & 0x6000002L) != 0) {
            this.forwardButton60.setVisibilityModifier(viewmodelWidgetSeekingForwardVisibility60Get);
        }
        // One value sets both the marker's position and the seek bar's maximum, keeping them in
        // step.
        if ((dirtyFlags & 0x6000100L) != 0) {
            UiUtil.setConstraintHorizontalBias(this.liveTimeMarker, viewmodelMaxSeekProgressGet);
            UiUtil.setMaxSeekProgress(this.seekBar, viewmodelMaxSeekProgressGet);
        }
        // The marker and its text always share one visibility.
        if ((dirtyFlags & 0x6288000L) != 0) {
            this.liveTimeMarker.setVisibility(liveMarkerVisibility);
            this.liveTimeText.setVisibility(liveMarkerVisibility);
        }
        // The isPlaying drawable is applied as the button's background.
        if ((dirtyFlags & 0x6800000L) != 0) {
            ViewBindingAdapter.setBackground(this.playPauseToggle, playPauseToggleBackground);
        }
        // Either INVISIBLE while buffering or the view model's playPauseVisibility.
        if ((dirtyFlags & 0x6401000L) != 0) {
            this.playPauseToggle.setVisibility(playPauseToggleVisibility);
        }
        // Hides the whole player root on an error or when minimized.
        if ((dirtyFlags & 0x6012000L) != 0) {
            this.playerRootView.setVisibility(playerRootViewVisibility);
        }
        // Passes replayButton15 its backward-15 visibility.
        if ((dirtyFlags & 0x6000800L) != 0) {
            this.replayButton15.setVisibilityModifier(viewmodelWidgetSeekingBackwardVisibility15Get);
        }
        // Passes replayButton60 its backward-60 visibility.
        if ((dirtyFlags & 0x6000200L) != 0) {
            this.replayButton60.setVisibilityModifier(viewmodelWidgetSeekingBackwardVisibility60Get);
        }
        // Progress is 0f when the LiveData or its value is missing.
        if ((dirtyFlags & 0x6000008L) != 0) {
            UiUtil.setSeekProgress(this.seekBar, viewmodelPosSeekProgressGet);
        }
        // Sets the duration text, possibly null.
        if ((dirtyFlags & 0x6004000L) != 0) {
            TextViewBindingAdapter.setText(this.textViewTimeDuration, viewmodelTextViewTimeDurationGet);
        }
        // Sets the progress-time text, possibly null.
        if ((dirtyFlags & 0x6000001L) != 0) {
            TextViewBindingAdapter.setText(this.textViewTimeProgress, viewmodelTextViewTimeProgressGet);
        }
        // Sets the start-time text, possibly null.
        if ((dirtyFlags & 0x6040000L) != 0) {
            TextViewBindingAdapter.setText(this.textViewTimeStart, viewmodelTextViewTimeStartGet);
        }
        // The included bindings run last, after their view model and seek amounts were set above,
        // so they bind with this pass's values.
        executeBindingsOn(this.replayButton60);
        executeBindingsOn(this.replayButton15);
        executeBindingsOn(this.forwardButton15);
        executeBindingsOn(this.forwardButton60);
    }
    // Listener Stub Implementations
    public static class OnStartTrackingTouchImpl implements androidx.databinding.adapters.SeekBarBindingAdapter.OnStartTrackingTouch{
        /**
         * Holds the view model that calls are forwarded to. The binding keeps this object in a
         * field and changes only this reference between passes, so a seek bar already holding the
         * listener follows a new view model.
         */
        private com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value;
        /**
         * Returns null for a null view model, which makes executeBindings install no listener;
         * otherwise returns this same object.
         */
        public OnStartTrackingTouchImpl setValue(com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onStartTrackingTouch(android.widget.SeekBar arg0) { 
            this.value.onStartTrackingTouch(arg0);
        }
    }
    /**
     * Attached to playerRootView; forwards each click to onPlayerViewClicked.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value;
        public OnClickListenerImpl setValue(com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value) {
            this.value = value;
            // Same null-for-null rule as the other adapters, so a null view model leaves
            // playerRootView without a click listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.value.onPlayerViewClicked(arg0);
        }
    }
    /**
     * Attached to playPauseToggle; forwards each click to togglePlayPause.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value;
        public OnClickListenerImpl1 setValue(com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.value.togglePlayPause(arg0);
        }
    }
    /**
     * Forwards the end of a seek-bar touch to onStopTrackingTouch.
     */
    public static class OnStopTrackingTouchImpl implements androidx.databinding.adapters.SeekBarBindingAdapter.OnStopTrackingTouch{
        private com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value;
        public OnStopTrackingTouchImpl setValue(com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onStopTrackingTouch(android.widget.SeekBar arg0) { 
            this.value.onStopTrackingTouch(arg0);
        }
    }
    /**
     * Forwards the new progress and the from-user flag unchanged to onProgressChanged.
     */
    public static class OnProgressChangedImpl implements androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged{
        private com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value;
        public OnProgressChangedImpl setValue(com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onProgressChanged(android.widget.SeekBar arg0, int arg1, boolean arg2) { 
            this.value.onProgressChanged(arg0, arg1, arg2);
        }
    }
    /**
     * Returns the view model's boolean unchanged; for a long-click listener, true means the event
     * was consumed.
     */
    public static class OnLongClickListenerImpl implements android.view.View.OnLongClickListener{
        private com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value;
        public OnLongClickListenerImpl setValue(com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onLongClick(android.view.View arg0) { 
            return this.value.onPlayerViewLongClicked(arg0);
        }
    }
}
