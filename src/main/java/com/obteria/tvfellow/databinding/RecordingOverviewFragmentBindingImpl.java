/*
 * Binds the recorder list layout, whose only bound part is the included status overlay. Setting
 * fragment or resource marks a flag. executeBindings then passes the changed values to the
 * overlay's binding and runs the overlay's own pass. The list, toolbar, empty text, refresh layout
 * and button are only looked up by id, and nothing here writes to them. No LiveData is observed,
 * so bound values change only through the two setters or invalidateAll.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.obteria.com.vanek_core.model.Resource;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.utils.BaseInterface;

/**
 * Hands fragment and resource on to the included status overlay, which shows loading and errors.
 */
public class RecordingOverviewFragmentBindingImpl extends RecordingOverviewFragmentBinding {

    /**
     * 7 binding slots: the root is 0, the overlay is 1, and the views mapped by id are 2 to 6.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The overlay is included directly under the root (binding 0) and becomes binding 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0,
            new String[] {"status_overlay"},
            new int[] {1},
            new int[] {R.layout.status_overlay});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 3);
        sViewsWithIds.put(R.id.listRecyclerView, 4);
        sViewsWithIds.put(R.id.emptyViewText, 5);
        sViewsWithIds.put(R.id.fab, 6);
    }

    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    // Flags: 0x1 new fragment, 0x2 new resource, 0x4 invalidate all.
    private long mDirtyFlags = 0xffffffffffffffffL;

    public RecordingOverviewFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RecordingOverviewFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: fragment and resource are plain values, not observed, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.obteria.tvfellow.databinding.StatusOverlayBinding) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone selects both forwards in executeBindings, since 0x4 & 0x5 and 0x4 &
                // 0x6 are both non-zero.
                mDirtyFlags = 0x4L;
        }
        // The overlay keeps separate flags and is invalidated on its own.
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
        return statusOverlay.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Two variables are recognised, and any other id returns false.
        if (com.obteria.tvfellow.BR.fragment == variableId) {
            setFragment((BaseInterface) variable);
        }
        else if (com.obteria.tvfellow.BR.resource == variableId) {
            setResource((Resource<?>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable BaseInterface Fragment) {
        this.mFragment = Fragment;
        // Flags are set under the same lock that executeBindings uses to take them.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.fragment);
        super.requestRebind();
    }

    public void setResource(@Nullable Resource<?> Resource) {
        this.mResource = Resource;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.resource);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the overlay binds with the same lifecycle owner.
        statusOverlay.setLifecycleOwner(lifecycleOwner);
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
        // 0x5 is new fragment or invalidate all. Example: after only setResource the flags are
        // 0x2, so 0x2 & 0x5 = 0 skips the fragment and 0x2 & 0x6 = 0x2 forwards the resource.
        if ((dirtyFlags & 0x5L) != 0) {
            // The overlay's setter marks its own flag, and executeBindingsOn below then runs the
            // overlay's pass.
            this.statusOverlay.setFragment(mFragment);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.statusOverlay.setResource(mResource);
        }
        // The overlay's pass runs last, after it has received this pass's values.
        executeBindingsOn(statusOverlay);
    }
}
