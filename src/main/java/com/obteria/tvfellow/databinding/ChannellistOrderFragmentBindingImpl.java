/*
 * Concrete binding that maps the inflated views into numbered slots and turns the observable
 * boolean into the status overlay's visibility. The constructor collects the views through
 * mapBindings, registers the included overlay binding and requests a first full bind.
 * setShowProgressOverlay and onFieldChange set dirty bit 0x1, and invalidateAll sets 0x2.
 * executeBindings takes and clears both bits under the lock, reads the boolean again and sets
 * VISIBLE or GONE. The nested overlay binding is invalidated, executed and given the lifecycle
 * owner together with this one.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Shows the status overlay while showProgressOverlay is set.
 */
public class ChannellistOrderFragmentBindingImpl extends ChannellistOrderFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are five slots: the root in 0, the included overlay on slot 1, and the three id'd
        // views in 2 to 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"status_overlay"},
            new int[] {1},
            new int[] {R.layout.status_overlay});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.channellistRecyclerView, 3);
        sViewsWithIds.put(R.id.fab, 4);
    }

    public ChannellistOrderFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills a 5-entry array by these indices. The
        // private constructor casts the entries in the same order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ChannellistOrderFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields. Only showProgressOverlay is watched, at
        // local id 0.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4]
            , (com.obteria.tvfellow.databinding.StatusOverlayBinding) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        // Clears the root view's tag before setRootTag stores this binding on it.
        this.coordinatorRootLayout.setTag(null);
        setContainedBinding(this.statusOverlay);
        setRootTag(root);
        // Starts with a full bind. With no value set, showProgressOverlay is null, get() is
        // skipped, the boolean stays false, and the overlay starts GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 instead of OR-ing it asks for a full rebind. The 0x3 mask in
                // executeBindings treats it the same as a value change.
                mDirtyFlags = 0x2L;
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
        if (statusOverlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.obteria.tvfellow.BR.showProgressOverlay == variableId) {
            setShowProgressOverlay((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setShowProgressOverlay(@Nullable androidx.databinding.ObservableBoolean ShowProgressOverlay) {
        // Moves the change listener to this observable at local field 0, so the old observable's
        // changes no longer reach this binding.
        updateRegistration(0, ShowProgressOverlay);
        this.mShowProgressOverlay = ShowProgressOverlay;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.showProgressOverlay);
        // Schedules executeBindings instead of running it now, so several changes in a row are
        // handled in one pass.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        statusOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is showProgressOverlay; fieldId 0 (BR._all) means its value changed.
        switch (localFieldId) {
            case 0 :
                if (fieldId == com.obteria.tvfellow.BR._all) {
                    synchronized(this) {
                            mDirtyFlags |= 0x1L;
                    }
                    // Returning true tells the base class to schedule a rebind.
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean showProgressOverlay = mShowProgressOverlay;
        boolean showProgressOverlayGet = false;
        int showProgressOverlayViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0x3L) != 0) {
                // read showProgressOverlay
                updateRegistration(0, showProgressOverlay);
                if (showProgressOverlay != null) {
                    // read showProgressOverlay.get()
                    showProgressOverlayGet = showProgressOverlay.get();
                }
                // read showProgressOverlay.get() ? View.VISIBLE : View.GONE
                showProgressOverlayViewVISIBLEViewGONE = showProgressOverlayGet ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // For example, showProgressOverlay.set(true) leads through onFieldChange to bit 0x1,
            // and this pass makes the overlay VISIBLE. set(false) makes it GONE.
            this.statusOverlay.getRoot().setVisibility(showProgressOverlayViewVISIBLEViewGONE);
        }
        // Runs the included overlay's pending bindings in this same pass.
        executeBindingsOn(statusOverlay);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showProgressOverlay
        flag 1 (0x2L): null
    flag mapping end*/
}
