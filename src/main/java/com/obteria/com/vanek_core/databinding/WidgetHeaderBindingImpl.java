/*
 * Concrete widget_header binding that owns one included binding for the channel logo or text.
 * setChannel, called directly or via setVariable, stores the channel, sets a dirty bit and
 * schedules a rebind. executeBindings then hands the channel's display name to the nested binding
 * and runs its pending work in the same pass. Invalidation, pending checks and the lifecycle owner
 * are passed on to the nested binding as well.
 */
package com.obteria.com.vanek_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

public class WidgetHeaderBindingImpl extends WidgetHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Two slots. The include lives inside slot 0, the FrameLayout root, and fills slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0,
            new String[] {"channel_logo_or_text_widget"},
            new int[] {1},
            new int[] {R.layout.channel_logo_or_text_widget});
        sViewsWithIds = null;
    }
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WidgetHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private WidgetHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding) bindings[1]
            , (android.widget.FrameLayout) bindings[0]
            );
        ((android.view.View) bindings[0]).setTag(null);
        // The nested binding sends its rebind requests up to this binding.
        setContainedBinding(this.headerChannelLogo);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 marks a full refresh and falls within the 0x3 test, so the first pass sets
                // the text even when no channel was given.
                mDirtyFlags = 0x2L;
        }
        headerChannelLogo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerChannelLogo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the channel id is accepted; any other id returns false.
        if (com.obteria.com.vanek_core.BR.channel == variableId) {
            setChannel((com.obteria.com.vanek_core.model.channel.ChannelData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.channel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerChannelLogo.setLifecycleOwner(lifecycleOwner);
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
        com.obteria.com.vanek_core.model.channel.ChannelData channel = mChannel;
        // Example: after setChannel, 0x1 & 0x3 = 0x1 and the display name is passed on. When the
        // channel is null, the text is set to null.
        if ((dirtyFlags & 0x3L) != 0) {
            this.headerChannelLogo.setChanneltext(channel != null ? channel.getDisplayName() : null);
        }
        // Runs after the text was set, so the nested binding shows it in this pass.
        executeBindingsOn(headerChannelLogo);
    }

    /* flag mapping
        flag 0 (0x1L): channel
        flag 1 (0x2L): null
    flag mapping end*/
}
