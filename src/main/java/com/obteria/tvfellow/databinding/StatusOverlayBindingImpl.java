/*
 * Turns the overlay's three values into view visibility, error text and the Retry click target.
 * Setters and observed changes set bits in mDirtyFlags and request a rebind. executeBindings takes
 * and clears the bits under the object's lock, then recomputes every view from the current values.
 * Resource and showProgressOverlay are observed in slots 0 and 1, while the fragment is read only
 * when a pass runs.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.model.Resource;
import com.obteria.tvfellow.utils.BaseInterface;

/**
 * Binds the overlay to the screen's resource: loading shows the progress bar, an error shows its
 * message and Retry (which calls the screen's onTryAgainClicked), success hides the overlay. A
 * screen without a resource may drive the progress bar with showProgressOverlay instead.
 */
public class StatusOverlayBindingImpl extends StatusOverlayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    /**
     * Created on first need and reused; setValue only changes which fragment it calls.
     */
    private OnClickListenerImpl mFragmentOnTryAgainClicked;

    // Flags: 0x1 resource's status or throwable changed, 0x2 showProgressOverlay changed, 0x4 new
    // resource, 0x8 new fragment, 0x10 new showProgressOverlay, 0x20 invalidate all.
    private long mDirtyFlags = 0xffffffffffffffffL;

    public StatusOverlayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private StatusOverlayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed slots: 0 for the resource, 1 for showProgressOverlay.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[1]
            , (android.widget.FrameLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            );
        this.deleteConnectionButton.setTag(null);
        this.errorText.setTag(null);
        this.progressBar.setTag(null);
        this.progressContainer.setTag(null);
        this.retryButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 alone is enough, since executeBindings treats any of the six bits as a full
                // refresh.
                mDirtyFlags = 0x20L;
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
        // Starts true and drops to false only for an id that matches none of the three variables.
        boolean variableSet = true;
        if (com.obteria.tvfellow.BR.resource == variableId) {
            setResource((Resource<?>) variable);
        }
        else if (com.obteria.tvfellow.BR.fragment == variableId) {
            setFragment((BaseInterface) variable);
        }
        else if (com.obteria.tvfellow.BR.showProgressOverlay == variableId) {
            setShowProgressOverlay((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setResource(@Nullable Resource<?> Resource) {
        // Moves observer slot 0 from the old resource to the new one, or clears it on null, so
        // later notices come from this resource only.
        updateRegistration(0, Resource);
        this.mResource = Resource;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.resource);
        super.requestRebind();
    }

    public void setFragment(@Nullable BaseInterface Fragment) {
        // Not observed: a fragment change is seen only when this setter is called again.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.fragment);
        super.requestRebind();
    }

    public void setShowProgressOverlay(@Nullable ObservableBoolean ShowProgressOverlay) {
        updateRegistration(1, ShowProgressOverlay);
        this.mShowProgressOverlay = ShowProgressOverlay;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.showProgressOverlay);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Resource notifies its status and throwable (core BR ids); any change re-reads it.
        switch (localFieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                // Returning true tells the base class a rebind is needed.
                return true;
            case 1 :
                synchronized(this) {
                    // Slot 1 is showProgressOverlay; a change of its boolean sets 0x2.
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are taken and cleared in one step, so a change arriving during the pass sets
            // new bits and schedules another pass.
            mDirtyFlags = 0;
        }
        Resource<?> resource = mResource;
        BaseInterface fragment = mFragment;
        ObservableBoolean showProgressOverlay = mShowProgressOverlay;
        // 0x3f covers all six bits, so the pass returns early only when none was set.
        if ((dirtyFlags & 0x3fL) == 0) {
            return;
        }
        Resource.Status status = resource != null ? resource.getStatus() : null;
        // Example: a null resource with showProgressOverlay true gives loading true and error
        // false. The container and progress bar then show, while the error text and Retry stay
        // hidden.
        boolean loading = status == Resource.Status.LOADING
                || (showProgressOverlay != null && showProgressOverlay.get());
        boolean error = status == Resource.Status.ERROR;

        // Example: status ERROR while showProgressOverlay is true shows the container and error
        // text but hides the progress bar, since an error takes precedence over loading.
        this.progressContainer.setVisibility(loading || error ? View.VISIBLE : View.GONE);
        this.progressBar.setVisibility(loading && !error ? View.VISIBLE : View.GONE);
        this.errorText.setVisibility(error ? View.VISIBLE : View.GONE);
        // getMsg is reached only when error is true, which needs a non-null resource.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorText, error ? resource.getMsg() : null);
        this.retryButton.setVisibility(error && fragment != null ? View.VISIBLE : View.GONE);
        // No screen hands the overlay a way to delete the connection, so that button stays hidden.
        this.deleteConnectionButton.setVisibility(View.GONE);
        // 0x28 is the new-fragment bit plus the invalidate-all bit, so the click listener is
        // rebuilt only then, not on each resource change.
        if ((dirtyFlags & 0x28L) != 0) {
            OnClickListenerImpl listener = null;
            if (fragment != null) {
                if (mFragmentOnTryAgainClicked == null) {
                    mFragmentOnTryAgainClicked = new OnClickListenerImpl();
                }
                // fragment is non-null here, so setValue returns the listener. listener stays
                // null, and the click is removed, only when there is no fragment.
                listener = mFragmentOnTryAgainClicked.setValue(fragment);
            }
            this.retryButton.setOnClickListener(listener);
        }
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private BaseInterface value;
        /**
         * Returns null for a null value, letting the caller clear a button's listener in one step.
         */
        public OnClickListenerImpl setValue(BaseInterface value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onTryAgainClicked(arg0);
        }
    }
}
