/*
 * Concrete binding for a programme row that turns programEntry into three texts: the name, the
 * start and end time range, and the duration. setProgramEntry marks bit 0x1 and schedules a pass.
 * executeBindings takes and clears the flags under the lock, and when bit 0x1 or the
 * full-invalidate bit 0x4 is set, it recomputes all three texts together. The channel variable is
 * only stored.
 */
package com.obteria.tvfellow.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obteria.com.vanek_core.model.channel.ChannelData;
import com.obteria.com.vanek_core.model.program.ProgramEntry;
import com.obteria.tvfellow.BR;
import com.obteria.tvfellow.R;

/**
 * A programme row beside the player: the programme's name, its start and end time and its
 * duration from programEntry. The image and the playing indicator the row sets itself.
 */
public class PlayerProgramRowViewBindingImpl extends PlayerProgramRowViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the image and the indicator are id-mapped; slots 1 to 3 (name, time and duration)
        // are bound views found by tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.programOverviewImageBackground, 4);
        sViewsWithIds.put(R.id.currentPlayingChannelIndicator, 5);
    }

    public PlayerProgramRowViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private PlayerProgramRowViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing here is observed, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        ((android.view.View) bindings[0]).setTag(null);
        this.duration.setTag(null);
        this.programOverviewTextName.setTag(null);
        this.time.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x4 is set; 0x4 & 0x5 is nonzero, so a full invalidate reruns the text
                // step.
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
        // Unknown ids return false, so the caller sees that the variable was not accepted.
        boolean variableSet = true;
        if (BR.programEntry == variableId) {
            setProgramEntry((ProgramEntry.Epg) variable);
        }
        else if (BR.channel == variableId) {
            setChannel((ChannelData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setProgramEntry(@Nullable ProgramEntry.Epg ProgramEntry) {
        this.mProgramEntry = ProgramEntry;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.programEntry);
        super.requestRebind();
    }

    /**
     * Neither touches mDirtyFlags nor requests a rebind, so a new channel alone triggers no pass;
     * the 0x2 bit in the flag mapping is never set by this class.
     */
    public void setChannel(@Nullable ChannelData Channel) {
        // No expression of this layout reads the channel.
        this.mChannel = Channel;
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
        ProgramEntry.Epg programEntry = mProgramEntry;
        java.lang.String name = null;
        java.lang.String time = null;
        java.lang.String duration = null;

        // The mask 0x5 covers programEntry (0x1) and a full invalidate (0x4).
        if ((dirtyFlags & 0x5L) != 0) {
            // A null entry leaves all three strings null, and null is then passed to all three
            // views.
            if (programEntry != null) {
                name = programEntry.getName();
                // Joins the two formatted times with " - "; for example, "20:15" and "21:00" give
                // "20:15 - 21:00".
                time = programEntry.getStartTimeFormatted() + " - " + programEntry.getEndTimeFormatted();
                duration = programEntry.getDurationFormatted(false, false);
            }
            // TextViewBindingAdapter.setText skips the view update when the text is unchanged, so
            // repeated passes with the same entry do not reset the views.
            TextViewBindingAdapter.setText(this.programOverviewTextName, name);
            TextViewBindingAdapter.setText(this.time, time);
            TextViewBindingAdapter.setText(this.duration, duration);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): programEntry
        flag 1 (0x2L): channel
        flag 2 (0x4L): null
    flag mapping end*/
}
