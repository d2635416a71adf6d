package com.obteria.com.vanek_core.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.BR;
import com.obteria.com.vanek_core.utils.ImageBindingAdapter;

/**
 * logosrc loads through ImageBindingAdapter.setLogoUrl (app:logoUrl), which shows the channel text
 * instead when the url is empty or fails; channeltext is that text; scaleTypeValue, when set, is
 * the logo's scale type.
 */
public class ChannelLogoOrTextWidgetBindingImpl extends ChannelLogoOrTextWidgetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // Flags: 0x1 new logosrc, 0x2 new channeltext, 0x4 new scaleTypeValue, 0x8 invalidate all.
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ChannelLogoOrTextWidgetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ChannelLogoOrTextWidgetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.programOverviewImageChannel.setTag(null);
        this.programOverviewLogoLayout.setTag(null);
        this.programOverviewTextChannel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        if (BR.logosrc == variableId) {
            setLogosrc((String) variable);
        }
        else if (BR.channeltext == variableId) {
            setChanneltext((String) variable);
        }
        else if (BR.scaleTypeValue == variableId) {
            setScaleTypeValue((ImageView.ScaleType) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setLogosrc(@Nullable String Logosrc) {
        this.mLogosrc = Logosrc;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.logosrc);
        super.requestRebind();
    }

    public void setChanneltext(@Nullable String Channeltext) {
        this.mChanneltext = Channeltext;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.channeltext);
        super.requestRebind();
    }

    public void setScaleTypeValue(@Nullable ImageView.ScaleType ScaleTypeValue) {
        this.mScaleTypeValue = ScaleTypeValue;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.scaleTypeValue);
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
        String logosrc = mLogosrc;
        String channeltext = mChanneltext;
        ImageView.ScaleType scaleTypeValue = mScaleTypeValue;

        if ((dirtyFlags & 0xcL) != 0 && scaleTypeValue != null) {
            this.programOverviewImageChannel.setScaleType(scaleTypeValue);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.programOverviewTextChannel, channeltext);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            ImageBindingAdapter.setLogoUrl(this.programOverviewImageChannel, logosrc, 0, 0);
        }
    }
}
