/*
 * Concrete binding that forwards its two variables into the included status overlay binding.
 * setFragment marks bit 0x2, setResource marks 0x4 and invalidateAll marks 0x8. executeBindings
 * clears the flags under the lock and passes each value to the overlay when its own bit or the
 * full-rebind bit is set, then runs the overlay's bindings. The setters register no observer, so
 * the overlay gets a changed Resource only when setResource is called again.
 */
package com.obteria.tvfellow.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.model.Resource;
import com.obteria.tvfellow.BR;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.player.CurrentProgramFragment;

/**
 * The channel list beside the player with its status overlay, which gets the fragment and the
 * list's resource.
 */
public class CurrentProgramFragmentBindingImpl extends CurrentProgramFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are four slots: the root FrameLayout in 0, the overlay include in 1, the swipe
        // layout in 2 and the list in 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"status_overlay"},
            new int[] {1},
            new int[] {R.layout.status_overlay});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipe_refresh_layout, 2);
        sViewsWithIds.put(R.id.program_list_recycler_view, 3);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public CurrentProgramFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private CurrentProgramFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.obteria.tvfellow.databinding.StatusOverlayBinding) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.statusOverlay);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 falls inside both masks, 0xa and 0xc, so a full invalidation pushes both
                // values. At construction both are still null.
                mDirtyFlags = 0x8L;
        }
        statusOverlay.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Also true while the nested overlay has pending work of its own.
        return statusOverlay.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.fragment == variableId) {
            setFragment((CurrentProgramFragment) variable);
        }
        else if (BR.resource == variableId) {
            setResource((Resource) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFragment(@Nullable CurrentProgramFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }

    @Override
    public void setResource(@Nullable Resource Resource) {
        this.mResource = Resource;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.resource);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner down, so the nested binding shares this binding's lifecycle.
        statusOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CurrentProgramFragment fragment = mFragment;
        Resource resource = mResource;

        // For example, after only setFragment the flags are 0x2. 0x2 & 0xa is nonzero and 0x2 &
        // 0xc is zero, so only the fragment is pushed.
        if ((dirtyFlags & 0xaL) != 0L) {
            this.statusOverlay.setFragment(fragment);
        }
        if ((dirtyFlags & 0xcL) != 0L) {
            this.statusOverlay.setResource(resource);
        }
        // Runs the overlay's own bindings now, so its views reflect the values just forwarded.
        executeBindingsOn(statusOverlay);
    }
}
