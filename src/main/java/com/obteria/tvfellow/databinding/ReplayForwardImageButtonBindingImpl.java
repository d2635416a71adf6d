/*
 * Binds one image button to a PlayerViewModel. Each pass installs a click listener that carries
 * the current seek value, flips and labels the button by the sign of that value, and sets its
 * visibility. Each setter sets its own flag bit and requests a rebind. executeBindings refreshes
 * only the groups whose masks share a bit with the flags it takes. One OnClickListenerImpl is
 * created on first use and then refilled with the latest viewmodel and seek value.
 */
package com.obteria.tvfellow.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.BR;

/**
 * One seek button of the player controls: seekValue seconds back (negative) or forward
 * (positive). The replay icon is mirrored for forward. A null visibilityModifier shows the
 * button.
 */
public class ReplayForwardImageButtonBindingImpl extends ReplayForwardImageButtonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.widget.ImageButton mboundView0;
    @Nullable
    private OnClickListenerImpl mSeekButtonClickedImpl;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ReplayForwardImageButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ReplayForwardImageButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A single slot holds the button as root, and there are no observed fields.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.ImageButton) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 matches all three masks, 0xb, 0x9 and 0xc, so it refreshes everything.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.seekValue == variableId) {
            setSeekValue((Integer) variable);
        }
        else if (BR.viewmodel == variableId) {
            setViewmodel((PlayerViewModel) variable);
        }
        else if (BR.visibilityModifier == variableId) {
            setVisibilityModifier((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSeekValue(@Nullable Integer SeekValue) {
        this.mSeekValue = SeekValue;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.seekValue);
        super.requestRebind();
    }

    @Override
    public void setViewmodel(@Nullable PlayerViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    public void setVisibilityModifier(@Nullable Integer VisibilityModifier) {
        this.mVisibilityModifier = VisibilityModifier;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.visibilityModifier);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A null seekValue unboxes to 0. That leaves the icon unmirrored, labels it "0" and passes
        // 0 to the click.
        int seekValue = ViewDataBinding.safeUnbox(mSeekValue);
        PlayerViewModel viewmodel = mViewmodel;
        Integer visibilityModifier = mVisibilityModifier;

        // 0xb is seekValue, viewmodel or invalidate all, because the listener captures both.
        // Example: after only setVisibilityModifier the flags are 0x4, and 0x4 & 0xb = 0, so the
        // listener is left alone.
        if ((dirtyFlags & 0xbL) != 0L) {
            // @{() -> viewmodel.seekButtonClicked(view, seekValue)}
            OnClickListenerImpl listener = null;
            if (viewmodel != null) {
                if (mSeekButtonClickedImpl == null) {
                    mSeekButtonClickedImpl = new OnClickListenerImpl();
                }
                // setValue returns null only for a null viewmodel, and here the viewmodel is
                // non-null, so the reused listener itself is returned.
                listener = mSeekButtonClickedImpl.setValue(viewmodel, seekValue);
            }
            // Without a viewmodel the listener stays null, so the button gets no click handler.
            this.mboundView0.setOnClickListener(listener);
        }
        // 0x9 is seekValue or invalidate all. Example: seekValue 10 gives scaleX -1 and
        // description "+10", while -10 gives scaleX 1 and "-10".
        if ((dirtyFlags & 0x9L) != 0L) {
            // @{seekValue > 0 ? -1f : 1f} mirrors the replay icon for forward.
            this.mboundView0.setScaleX(seekValue > 0 ? -1f : 1f);
            this.mboundView0.setContentDescription(seekValue > 0 ? "+" + seekValue : String.valueOf(seekValue));
        }
        // 0xc is visibilityModifier or invalidate all. A non-null value is passed to setVisibility
        // unchanged.
        if ((dirtyFlags & 0xcL) != 0L) {
            this.mboundView0.setVisibility(visibilityModifier != null ? visibilityModifier : View.VISIBLE);
        }
    }

    /**
     * Holds the viewmodel and seek value from the last bind, and onClick forwards both along with
     * the clicked view.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private PlayerViewModel value;
        private int seekValue;
        public OnClickListenerImpl setValue(PlayerViewModel value, int seekValue) {
            this.value = value;
            this.seekValue = seekValue;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            // Uses the values from the last setValue. This binding installs the listener only
            // after a setValue with a non-null viewmodel.
            this.value.seekButtonClicked(view, seekValue);
        }
    }
}
