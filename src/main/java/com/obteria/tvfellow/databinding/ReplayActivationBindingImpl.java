/*
 * Turns a Rights value into the replay row's display. Each pass, executeBindings reads the
 * activation state once and writes the state text and the switch's checked state together.
 * setRights and invalidateAll only set flag bits and request a rebind; the views change when the
 * pass runs. Nothing inside Rights is observed, so changes to the same object show only after
 * setRights or invalidateAll is called again.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Binds rights: the state text with its change date, and the switch checked while replay is ACTIVATED.
 */
public class ReplayActivationBindingImpl extends ReplayActivationBinding {

    /**
     * There are no includes and no views mapped only by id: the three slots are root, text and
     * switch.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public ReplayActivationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ReplayActivationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, so onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.Switch) bindings[2]
            );
        // Each of the three views was found by its binding tag, and that tag is cleared once the
        // view sits in a field.
        this.replayActivationSwitch.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 & 0x3 is non-zero, so invalidating alone refreshes both views.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.obteria.tvfellow.BR.rights == variableId) {
            setRights((com.obteria.com.vanek_core.model.rights.Rights) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setRights(@Nullable com.obteria.com.vanek_core.model.rights.Rights Rights) {
        // The value is read only in executeBindings. If it is set twice before a pass, the last
        // value is bound.
        this.mRights = Rights;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.rights);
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
        com.obteria.com.vanek_core.model.rights.Rights rights = mRights;
        // Defaults used when rights is null: an unchecked switch and null text.
        boolean rightsReplayActivationActivated = false;
        java.lang.String rightsStateText = null;
        // 0x3 covers a new rights value or invalidate all. Example: after setRights the flags are
        // 0x1, and 0x1 & 0x3 = 0x1 runs the block.
        if ((dirtyFlags & 0x3L) != 0) {
                if (rights != null) {
                    // read rights.replayActivation == ReplayActivation.ACTIVATED
                    rightsReplayActivationActivated = rights.getReplayActivation() == com.obteria.com.vanek_core.model.rights.ReplayActivation.ACTIVATED;
                    // read getString(rights.replayActivationStringRes) + rights.replayActivationChangeDateText
                    rightsStateText = getRoot().getContext().getString(rights.getReplayActivationStringRes()) + rights.getReplayActivationChangeDateText();
                }
        }
        // Both views update together under the same mask, even if only one of their values
        // changed.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, rightsStateText);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.replayActivationSwitch, rightsReplayActivationActivated);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): rights
        flag 1 (0x2L): null
    flag mapping end*/
}
