/*
 * Implements the channel logo-or-text binding by recording in a bit mask which variables changed,
 * then writing only the affected views when the framework runs executeBindings. Each setter stores
 * its value, sets its bit, notifies listeners and requests a rebind. invalidateAll sets a separate
 * bit that makes every view update. The mask is read and cleared under the object's lock, so a
 * setter called during a pass marks work for the next pass and is not lost.
 */
package com.obteria.com.vanek_core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.R;

public class ChannelLogoOrTextWidgetBindingImpl extends ChannelLogoOrTextWidgetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows the mask to the single full-refresh bit.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ChannelLogoOrTextWidgetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the three views by their binding tags into an array whose index order the
        // private constructor relies on.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ChannelLogoOrTextWidgetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the frame, 1 the image and 2 the text; the 0 passed first means no observable
        // fields are watched.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        ((android.view.View) bindings[0]).setTag(null);
        ((android.view.View) bindings[1]).setTag(null);
        ((android.view.View) bindings[2]).setTag(null);
        // Clearing the binding tags and storing this binding on the root lets bind() find it
        // later; invalidateAll then forces the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit, and every branch mask in executeBindings includes
                // it, so all three views get written.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the initial all-ones value and bits from
            // setters whose pass has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (com.obteria.com.vanek_core.BR.channeltext == variableId) {
            setChanneltext((java.lang.String) variable);
        }
        else if (com.obteria.com.vanek_core.BR.logosrc == variableId) {
            setLogosrc((java.lang.String) variable);
        }
        else if (com.obteria.com.vanek_core.BR.scaleTypeValue == variableId) {
            setScaleTypeValue((android.widget.ImageView.ScaleType) variable);
        }
        else {
            // Ids with no variable in this layout end up here, and the false result tells the
            // caller that nothing was set.
            variableSet = false;
        }
        return variableSet;
    }

    public void setChanneltext(@Nullable java.lang.String Channeltext) {
        this.mChanneltext = Channeltext;
        synchronized(this) {
            // 0x1 marks the channel text as changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.channeltext);
        super.requestRebind();
    }

    public void setLogosrc(@Nullable java.lang.String Logosrc) {
        this.mLogosrc = Logosrc;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.logosrc);
        super.requestRebind();
    }

    public void setScaleTypeValue(@Nullable android.widget.ImageView.ScaleType ScaleTypeValue) {
        this.mScaleTypeValue = ScaleTypeValue;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.obteria.com.vanek_core.BR.scaleTypeValue);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there are no field changes to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The mask is cleared before the views are written, so changes made during the pass
            // start a fresh one.
            mDirtyFlags = 0;
        }
        java.lang.String channeltext = mChanneltext;
        java.lang.String logosrc = mLogosrc;
        android.widget.ImageView.ScaleType scaleTypeValue = mScaleTypeValue;
        // Example: after only setChanneltext, dirtyFlags is 0x1, so 0x1 & 0x9 is nonzero here,
        // while 0xa and 0xc give zero and the image is left untouched.
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programOverviewTextChannel, channeltext);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // an empty source hides the logo and shows the channel text
            com.obteria.com.vanek_core.utils.ImageBindingAdapter.setLogoUrl(this.programOverviewImageChannel, logosrc, 0, 0);
        }
        // When scaleTypeValue is null, the image keeps the scale type it had before.
        if ((dirtyFlags & 0xcL) != 0) {
            // ImageView.setScaleType rejects null
            if (scaleTypeValue != null) {
                this.programOverviewImageChannel.setScaleType(scaleTypeValue);
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): channeltext
        flag 1 (0x2L): logosrc
        flag 2 (0x4L): scaleTypeValue
        flag 3 (0x8L): null
    flag mapping end*/
}
