/*
 * Builds WidgetPvrSpace11Binding from a ten-slot array. The tagged root views sit in slots 0 and
 * 1, seven views are located by id in slots 2 to 8, and the included bottom text layout takes slot
 * 9. The included binding receives every call this one forwards, so invalidating, the pending
 * check, the lifecycle owner and execution reach it through this object. None of the progress bars
 * or text views is written here: executeBindings only clears mDirtyFlags, kept under the lock on
 * this, and runs the include.
 */
package com.obteria.com.vanek_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

public class WidgetPvrSpace11BindingImpl extends WidgetPvrSpace11Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 10 matches the array length. The include sits inside the view at slot 1 and fills the
        // last slot, 9.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1,
            new String[] {"widget_bottom_text_view"},
            new int[] {9},
            new int[] {R.layout.widget_bottom_text_view});
        sViewsWithIds = new SparseIntArray();
        // Slot order follows the layout: the free bar is slot 2, the scheduled bar slot 3 and the
        // used bar slot 4.
        sViewsWithIds.put(R.id.pvr_progress_free, 2);
        sViewsWithIds.put(R.id.pvr_prorgess_planed, 3);
        sViewsWithIds.put(R.id.pvr_progress_used, 4);
        sViewsWithIds.put(R.id.free_label, 5);
        sViewsWithIds.put(R.id.free_value, 6);
        sViewsWithIds.put(R.id.scheduled_label, 7);
        sViewsWithIds.put(R.id.scheduled_value, 8);
    }
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WidgetPvrSpace11BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private WidgetPvrSpace11BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts do not run in slot order: pvrProgressUsed comes from slot 4 while
        // pvrProrgessPlaned comes from slot 3, so any change to the id table must be matched here.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[0]
            , (com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        ((android.view.View) bindings[0]).setTag(null);
        ((android.view.View) bindings[1]).setTag(null);
        // Registered before invalidateAll so that the include's rebind request there runs through
        // this binding.
        setContainedBinding(this.widgetBottomTextView);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        widgetBottomTextView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (widgetBottomTextView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The include gets the same owner, so any LiveData it observes follows the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        widgetBottomTextView.setLifecycleOwner(lifecycleOwner);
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
        executeBindingsOn(widgetBottomTextView);
    }

    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
