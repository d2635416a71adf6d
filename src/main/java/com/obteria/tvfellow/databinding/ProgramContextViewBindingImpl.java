/*
 * Applies the two variables to the seven buttons, doing only the work whose dirty bits are set.
 * Each setter stores its value, sets its bit under the object's lock, notifies property observers
 * and requests a rebind. executeBindings then takes a snapshot of the bits, clears them, and
 * updates visibility, listeners or both. All slots come from layout tags because no view is
 * registered by id, and the constructor clears those tags once they are mapped. No fields are
 * observed, so work comes only from setting a variable or invalidating.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.utils.ContextActionVisibility;
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog;

/**
 * Each button's visibility comes from actionVisibility's matching *Visibility() method (all hidden
 * while it is null); a click calls the matching ClickListener method with the button.
 */
public class ProgramContextViewBindingImpl extends ProgramContextViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // Flags: 0x1 new clickListener, 0x2 new actionVisibility, 0x4 invalidate all.
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ProgramContextViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots, holding the root container and the seven buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ProgramContextViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot to button: 1 watch, 2 resume, 3 watch channel, 4 record, 5 series record, 6
        // details, 7 delete. The base constructor takes them in another order, so moving a button
        // means checking both lists.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            );
        this.linearRootContainer.setTag(null);
        this.textViewDelete.setTag(null);
        this.textViewDetails.setTag(null);
        this.textViewRecord.setTag(null);
        this.textViewResume.setTag(null);
        this.textViewSeriesRecord.setTag(null);
        this.textViewWatch.setTag(null);
        this.textViewWatchChannel.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with the invalidate bit, so the first pass runs both
        // update blocks.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because the invalidate bit alone already selects both
                // blocks.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the two known ids return true; any other id leaves both variables untouched and
        // returns false.
        boolean variableSet = true;
        if (com.obteria.tvfellow.BR.clickListener == variableId) {
            setClickListener((ProgramContextActionDialog.ClickListener) variable);
        }
        else if (com.obteria.tvfellow.BR.actionVisibility == variableId) {
            setActionVisibility((ContextActionVisibility) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setClickListener(@Nullable ProgramContextActionDialog.ClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.clickListener);
        // Schedules the update instead of running it, so several setter calls made before the pass
        // share one pass.
        super.requestRebind();
    }

    public void setActionVisibility(@Nullable ContextActionVisibility ActionVisibility) {
        this.mActionVisibility = ActionVisibility;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.actionVisibility);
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
            // Reading and clearing under the lock means a setter that races with this pass sets a
            // fresh bit and gets its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Kept in a final local so each lambda below holds the listener current at this pass; a
        // later setClickListener only takes effect when the next pass installs new lambdas.
        final ProgramContextActionDialog.ClickListener clickListener = mClickListener;
        ContextActionVisibility actionVisibility = mActionVisibility;

        // 0x6 is the actionVisibility bit plus the invalidate bit. For example, after only
        // setClickListener the bits are 0x1 and this block is skipped.
        if ((dirtyFlags & 0x6L) != 0) {
            this.textViewWatch.setVisibility(actionVisibility != null ? actionVisibility.watchButtonVisibility() : View.GONE);
            this.textViewResume.setVisibility(actionVisibility != null ? actionVisibility.resumeButtonVisibility() : View.GONE);
            this.textViewWatchChannel.setVisibility(actionVisibility != null ? actionVisibility.watchChannelButtonVisibility() : View.GONE);
            this.textViewRecord.setVisibility(actionVisibility != null ? actionVisibility.recordButtonVisibility() : View.GONE);
            this.textViewSeriesRecord.setVisibility(actionVisibility != null ? actionVisibility.recordingSeriesButtonVisibility() : View.GONE);
            this.textViewDetails.setVisibility(actionVisibility != null ? actionVisibility.detailsButtonVisibility() : View.GONE);
            this.textViewDelete.setVisibility(actionVisibility != null ? actionVisibility.deleteButtonVisibility() : View.GONE);
        }
        // 0x5 is the clickListener bit plus the invalidate bit; a null listener removes every
        // handler, so the buttons do nothing when clicked.
        if ((dirtyFlags & 0x5L) != 0) {
            this.textViewWatch.setOnClickListener(clickListener == null ? null : v -> clickListener.watchClicked(v));
            this.textViewResume.setOnClickListener(clickListener == null ? null : v -> clickListener.resumeClicked(v));
            this.textViewWatchChannel.setOnClickListener(clickListener == null ? null : v -> clickListener.watchChannelClicked(v));
            this.textViewRecord.setOnClickListener(clickListener == null ? null : v -> clickListener.recordClicked(v));
            this.textViewSeriesRecord.setOnClickListener(clickListener == null ? null : v -> clickListener.seriesRecordClicked(v));
            this.textViewDetails.setOnClickListener(clickListener == null ? null : v -> clickListener.detailsClicked(v));
            this.textViewDelete.setOnClickListener(clickListener == null ? null : v -> clickListener.deleteClicked(v));
        }
    }
}
