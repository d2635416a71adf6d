/*
 * Fills the WidgetPicture11Binding fields from a six-slot array built by mapBindings and keeps the
 * two included layouts in step with this binding. The static tables tell mapBindings where each
 * view goes: slots 0 and 1 hold the tagged root views, slots 2 and 3 are found by id, and slots 4
 * and 5 hold the included layouts. Invalidation, the pending check, the lifecycle owner and
 * execution are each passed on to both includes, so callers deal only with this object.
 * mDirtyFlags, guarded by this, is its only state of its own.
 */
package com.obteria.com.vanek_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

public class WidgetPicture11BindingImpl extends WidgetPicture11Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size of 6 matches the array length. The includes sit inside the view at slot 1 and
        // take slots 4 and 5 in array order: widget_footer first, then widget_bottom_text_view.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1,
            new String[] {"widget_footer", "widget_bottom_text_view"},
            new int[] {4, 5},
            new int[] {R.layout.widget_footer, R.layout.widget_bottom_text_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 2);
        sViewsWithIds.put(R.id.image_loading_progressbar, 3);
    }
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WidgetPicture11BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private WidgetPicture11BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the layout, not the parameter order: the bottom text binding comes from
        // slot 5 and the footer from slot 4, so the tables and these casts must change together.
        super(bindingComponent, root, 0
            , (android.widget.ImageSwitcher) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding) bindings[5]
            , (com.obteria.com.vanek_core.databinding.WidgetFooterBinding) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        ((android.view.View) bindings[0]).setTag(null);
        ((android.view.View) bindings[1]).setTag(null);
        // Makes this binding the container of each include, so any rebind an include requests runs
        // through this one. It has to happen before invalidateAll below, which invalidates the
        // includes.
        setContainedBinding(this.widgetFooterLayout);
        setContainedBinding(this.widgetBottomTextView);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        widgetFooterLayout.invalidateAll();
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
        if (widgetFooterLayout.hasPendingBindings()) {
            return true;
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
        super.setLifecycleOwner(lifecycleOwner);
        widgetFooterLayout.setLifecycleOwner(lifecycleOwner);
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
        executeBindingsOn(widgetFooterLayout);
        executeBindingsOn(widgetBottomTextView);
    }

    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
