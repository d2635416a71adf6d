/*
 * Finds the information screen's thirteen views by id and its included status overlay as a nested
 * binding, and casts them into the base fields. All binding work is handed to the overlay. With no
 * variables of its own, the screen's dirty flag only marks that a pass is due. Invalidation,
 * pending checks, the lifecycle owner and the pass itself reach the overlay through the overrides
 * below.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * The information screen; no bound values, the fragment fills the views.
 */
public class SettingsInformationFragmentBindingImpl extends SettingsInformationFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Fifteen slots: 0 is the root, 1 is the overlay binding, and 2 to 14 are the views listed
        // below.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        // The status_overlay include inside the root (slot 0) is bound with layout status_overlay
        // and stored in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"status_overlay"},
            new int[] {1},
            new int[] {R.layout.status_overlay});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots run from 2 to 14 as listed: toolbar first, then each label before its value.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.labelDeviceName, 3);
        sViewsWithIds.put(R.id.textViewDeviceName, 4);
        sViewsWithIds.put(R.id.labelUsername, 5);
        sViewsWithIds.put(R.id.textViewUsername, 6);
        sViewsWithIds.put(R.id.labelContractId, 7);
        sViewsWithIds.put(R.id.textViewContractId, 8);
        sViewsWithIds.put(R.id.labelDomain, 9);
        sViewsWithIds.put(R.id.textviewDomain, 10);
        sViewsWithIds.put(R.id.buildDateLabel, 11);
        sViewsWithIds.put(R.id.buildDateText, 12);
        sViewsWithIds.put(R.id.playerVersionLabel, 13);
        sViewsWithIds.put(R.id.playerVersionValue, 14);
    }

    public SettingsInformationFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private SettingsInformationFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read out of order to fit the base constructor's alphabetical parameters. For
        // example, buildDateLabel (slot 11) comes first and toolbar (slot 2) comes last.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (com.obteria.tvfellow.databinding.StatusOverlayBinding) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.coordinatorRootLayout.setTag(null);
        // Makes this binding the overlay's container, so the overlay's rebind requests are
        // scheduled through this screen's binding.
        setContainedBinding(this.statusOverlay);
        setRootTag(root);
        // Runs after the overlay is contained, so the invalidation it spreads to the overlay is
        // scheduled through this binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Both this flag and the overlay's are set, so the next pass refreshes the overlay as
        // well.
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
        // An overlay change still waiting counts as pending for this screen.
        if (statusOverlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The screen declares no variables, so every id is refused.
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The overlay gets the same owner, so it observes with the screen's own owner.
        statusOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing of the screen's own is observed, so no field change marks it dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the overlay's pending bindings within this screen's pass.
        executeBindingsOn(statusOverlay);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
