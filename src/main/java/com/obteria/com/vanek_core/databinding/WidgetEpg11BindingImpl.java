/*
 * Concrete binding for widget_epg_1_1 that owns three included bindings and passes its lifecycle
 * owner, invalidation and pending checks on to each of them. setProgramEntry and setChannel,
 * called directly or via setVariable, store the value, OR in a dirty bit, notify property
 * observers and schedule a rebind. executeBindings takes and clears those bits and gives the
 * header the channel when the channel or full-refresh bit is set. It then runs each included
 * binding's pending work in the same pass.
 */
package com.obteria.com.vanek_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

public class WidgetEpg11BindingImpl extends WidgetEpg11Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots. The includes sit inside slot 1, the ConstraintLayout, and fill slots 5, 6
        // and 7 in footer, bottom text, header order.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1,
            new String[] {"widget_footer", "widget_bottom_text_view", "widget_header"},
            new int[] {5, 6, 7},
            new int[] {R.layout.widget_footer, R.layout.widget_bottom_text_view, R.layout.widget_header});
        // Views located by id rather than by binding tag: the image switcher lands in slot 2, the
        // no-data text in 3 and the progress bar in 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 2);
        sViewsWithIds.put(R.id.no_data_text, 3);
        sViewsWithIds.put(R.id.image_loading_progressbar, 4);
    }
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WidgetEpg11BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the LinearLayout root. The private constructor casts each slot to the field
        // type it expects, so these slot numbers must match the include and id tables above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private WidgetEpg11BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageSwitcher) bindings[2]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (com.obteria.com.vanek_core.databinding.WidgetBottomTextViewBinding) bindings[6]
            , (com.obteria.com.vanek_core.databinding.WidgetFooterBinding) bindings[5]
            , (com.obteria.com.vanek_core.databinding.WidgetHeaderBinding) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        ((android.view.View) bindings[0]).setTag(null);
        ((android.view.View) bindings[1]).setTag(null);
        // Makes each included binding pass its rebind requests up to this one, so all of them are
        // updated in one pass.
        setContainedBinding(this.widgetFooterLayout);
        setContainedBinding(this.widgetBottomTextView);
        setContainedBinding(this.widgetHeaderLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 2 is set. Since executeBindings tests 0x6, the header still receives
                // the channel, possibly null, on the first pass.
                mDirtyFlags = 0x4L;
        }
        widgetFooterLayout.invalidateAll();
        widgetBottomTextView.invalidateAll();
        widgetHeaderLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Any included binding with pending work makes the whole tree count as pending.
        if (widgetFooterLayout.hasPendingBindings()) {
            return true;
        }
        if (widgetBottomTextView.hasPendingBindings()) {
            return true;
        }
        if (widgetHeaderLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // An id other than programEntry or channel changes nothing and yields false.
        if (com.obteria.com.vanek_core.BR.programEntry == variableId) {
            // The cast throws if a non-null value is not an Epg entry; null passes through.
            setProgramEntry((com.obteria.com.vanek_core.model.program.ProgramEntry.Epg) variable);
        }
        else if (com.obteria.com.vanek_core.BR.channel == variableId) {
            setChannel((com.obteria.com.vanek_core.model.channel.ChannelData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setProgramEntry(@Nullable com.obteria.com.vanek_core.model.program.ProgramEntry.Epg ProgramEntry) {
        this.mProgramEntry = ProgramEntry;
        synchronized(this) {
            // Bits are ORed, so several setter calls before one frame lead to a single pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.programEntry);
        super.requestRebind();
    }

    public void setChannel(@Nullable com.obteria.com.vanek_core.model.channel.ChannelData Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            // Bit 0x2 is the one that makes executeBindings forward the channel to the header.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.channel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        widgetFooterLayout.setLifecycleOwner(lifecycleOwner);
        widgetBottomTextView.setLifecycleOwner(lifecycleOwner);
        widgetHeaderLayout.setLifecycleOwner(lifecycleOwner);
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
        com.obteria.com.vanek_core.model.program.ProgramEntry.Epg programEntry = mProgramEntry;
        com.obteria.com.vanek_core.model.channel.ChannelData channel = mChannel;
        // Example: after setChannel and setProgramEntry the flags are 0x3, and 0x3 & 0x6 is 0x2,
        // so the header is updated. After setProgramEntry alone, 0x1 & 0x6 is 0 and the header is
        // not updated.
        if ((dirtyFlags & 0x6L) != 0) {
            this.widgetHeaderLayout.setChannel(channel);
        }
        // These calls come after the header was handed the channel, so the header's own new dirty
        // bit is acted on in this pass instead of a later frame.
        executeBindingsOn(widgetFooterLayout);
        executeBindingsOn(widgetBottomTextView);
        executeBindingsOn(widgetHeaderLayout);
    }

    /* flag mapping
        flag 0 (0x1L): programEntry
        flag 1 (0x2L): channel
        flag 2 (0x4L): null
    flag mapping end*/
}
