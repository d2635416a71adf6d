/*
 * Concrete binding for the program entry row. It has no variables, so its only work is keeping the
 * included channel widget in step. Invalidation, pending checks, the lifecycle owner and binding
 * passes are each forwarded to that child, and its own pass clears the flags before running the
 * child's.
 */
package com.obteria.tvfellow.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * A row of the channel list beside the player; PlayerProgramEntryView fills its views itself.
 */
public class PlayerProgramEntryViewBindingImpl extends PlayerProgramEntryViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The include sits in the root (index 0) and fills slot 1; slots 2 to 5 come from the ids
        // below, for six slots in all.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
            new String[] {"channel_logo_or_text_widget"},
            new int[] {1},
            new int[] {com.obteria.com.vanek_core.R.layout.channel_logo_or_text_widget});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.current_playing_channel_indicator, 2);
        sViewsWithIds.put(R.id.program_overview_text_channel_sorter, 3);
        sViewsWithIds.put(R.id.program_overview_text_name, 4);
        sViewsWithIds.put(R.id.program_overview_text_start_time, 5);
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x2; 0x1 is local
     * field 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PlayerProgramEntryViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private PlayerProgramEntryViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        ((android.view.View) bindings[0]).setTag(null);
        // Makes the child send its rebind requests through this binding, so one pass updates both.
        setContainedBinding(this.channelTextOrLogo);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Also marks the child dirty; without this, a full invalidate would leave the child's
        // views as they were.
        channelTextOrLogo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child keeps this binding pending even when its own flags are 0.
        return channelTextOrLogo.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner down so LiveData in the child's expressions can be observed.
        channelTextOrLogo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Uses the app module's BR._all; a match sets 0x1, and returning true triggers a rebind.
        if (localFieldId == 0 && fieldId == com.obteria.tvfellow.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the child's pass synchronously inside this one.
        executeBindingsOn(channelTextOrLogo);
    }
}
