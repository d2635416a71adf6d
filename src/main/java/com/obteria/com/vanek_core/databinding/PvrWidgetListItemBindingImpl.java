/*
 * Implements the plain list-item binding with a three-bit dirty mask: 0x1 for programEntry, 0x2
 * for timeWithDate and 0x4 for a full refresh. Setters store the value, set their bit, notify
 * listeners and request a rebind. executeBindings later takes and clears the mask under the lock,
 * then rewrites only the text views whose inputs changed. The title depends on programEntry alone;
 * the time depends on both variables.
 */
package com.obteria.com.vanek_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

public class PvrWidgetListItemBindingImpl extends PvrWidgetListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * All ones until the constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PvrWidgetListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private PvrWidgetListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[1] is the title and bindings[2] the time, in the order mapBindings gave them
        // from their tags.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        ((android.view.View) bindings[0]).setTag(null);
        ((android.view.View) bindings[1]).setTag(null);
        ((android.view.View) bindings[2]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        if (com.obteria.com.vanek_core.BR.programEntry == variableId) {
            setProgramEntry((com.obteria.com.vanek_core.model.program.ProgramEntry.Epg) variable);
        }
        else if (com.obteria.com.vanek_core.BR.timeWithDate == variableId) {
            // Unboxes the variable, so passing null for timeWithDate throws a
            // NullPointerException.
            setTimeWithDate((boolean) variable);
        }
        else {
            // Returns false for ids this layout has no variable for, such as status.
            variableSet = false;
        }
        return variableSet;
    }

    public void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg ProgramEntry) {
        this.mProgramEntry = ProgramEntry;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.programEntry);
        super.requestRebind();
    }

    public void setTimeWithDate(boolean TimeWithDate) {
        this.mTimeWithDate = TimeWithDate;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.timeWithDate);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never mark anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Cleared before the views are written, so a setter that runs meanwhile schedules
            // another pass.
            mDirtyFlags = 0;
        }
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry = mProgramEntry;
        boolean timeWithDate = mTimeWithDate;
        // Example: after invalidateAll the mask is 0x4; 0x4 & 0x5 and 0x4 & 0x7 are both nonzero,
        // so both views are written.
        if ((dirtyFlags & 0x5L) != 0) {
            // A null entry sets the title to null, which the TextView shows as empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, programEntry != null ? programEntry.getName() : null);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // the start time, with its date when timeWithDate
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.time, programEntry == null ? null
                : timeWithDate ? programEntry.getStartDateFormatted() : programEntry.getStartTimeFormatted());
        }
    }

    /* flag mapping
        flag 0 (0x1L): programEntry
        flag 1 (0x2L): timeWithDate
        flag 2 (0x4L): null
    flag mapping end*/
}
