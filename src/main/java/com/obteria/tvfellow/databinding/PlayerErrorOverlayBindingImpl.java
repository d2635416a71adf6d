/*
 * Concrete binding for the error overlay: it derives the root's visibility from the view model's
 * error LiveData and the retry button's listener from the view model. Dirty bits are 0x1 for the
 * observed LiveData, 0x2 for viewmodel, 0x4 for paretalControlError and 0x8 for a full invalidate.
 * executeBindings takes the bits and clears them under the lock, then recomputes only the parts
 * whose bits are set, and changes to the LiveData come back through onFieldChange as local field
 * 0.
 */
package com.obteria.tvfellow.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.BR;
import com.obteria.tvfellow.R;

/**
 * The player's error overlay: shown while viewmodel.error holds an error; its button retries
 * (or, for a parental or adult lock, asks for the PIN through the view model's retry).
 */
public class PlayerErrorOverlayBindingImpl extends PlayerErrorOverlayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only these two are id-mapped; slot 1, the retry button, is found by its binding tag, and
        // slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.error_text, 2);
        sViewsWithIds.put(R.id.close_button, 3);
    }
    @NonNull
    private final android.view.View mboundView0;
    /**
     * Created on the first pass that has a view model and reused after that; setValue swaps its
     * target instead of allocating a new listener.
     */
    @Nullable
    private OnClickListenerImpl mViewmodelRetryOnErrorClickedImpl;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PlayerErrorOverlayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private PlayerErrorOverlayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[1]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        this.retryButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies inside both masks used by executeBindings (0xb and 0xa), so a full
                // invalidate recomputes both the visibility and the listener.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            setViewmodel((PlayerViewModel) variable);
        }
        else if (BR.paretalControlError == variableId) {
            setParetalControlError((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable PlayerViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    public void setParetalControlError(@Nullable String ParetalControlError) {
        this.mParetalControlError = ParetalControlError;
        synchronized(this) {
            // No mask in executeBindings includes 0x4 (0x4 & 0xb and 0x4 & 0xa are both 0), so
            // this value is stored but the pass it schedules changes no view.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.paretalControlError);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Fires when the registered error LiveData changes; bit 0x1 reruns only the
                // visibility step, because 0x1 & 0xa is 0.
                if (fieldId == BR._all) {
                    synchronized(this) {
                            mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one locked step means a bit set by a concurrent setter lands
            // either in this pass or in the next, and is never lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PlayerViewModel viewmodel = mViewmodel;
        int rootVisibility = 0;
        OnClickListenerImpl retryListener = null;

        if ((dirtyFlags & 0xbL) != 0L) {
            // @{viewmodel.error != null ? View.VISIBLE : View.GONE}
            MutableLiveData<Throwable> viewmodelError = null;
            if (viewmodel != null) {
                viewmodelError = viewmodel.getError();
            }
            // Points local field 0 at the current view model's LiveData, dropping the old observer
            // when the view model changed or became null; observing it needs a lifecycle owner.
            updateLiveDataRegistration(0, viewmodelError);
            Throwable error = viewmodelError != null ? viewmodelError.getValue() : null;
            // For example, a value holding an exception gives VISIBLE, while a missing view model,
            // a missing LiveData or a null value gives GONE.
            rootVisibility = error != null ? View.VISIBLE : View.GONE;
        }
        // With a null view model, retryListener stays null, so the button's listener is cleared
        // below.
        if ((dirtyFlags & 0xaL) != 0L && viewmodel != null) {
            if (mViewmodelRetryOnErrorClickedImpl == null) {
                mViewmodelRetryOnErrorClickedImpl = new OnClickListenerImpl();
            }
            retryListener = mViewmodelRetryOnErrorClickedImpl.setValue(viewmodel);
        }

        if ((dirtyFlags & 0xbL) != 0L) {
            this.mboundView0.setVisibility(rootVisibility);
        }
        if ((dirtyFlags & 0xaL) != 0L) {
            this.retryButton.setOnClickListener(retryListener);
        }
    }

    /**
     * One listener per binding, aimed at the view model last passed to setValue; onClick forwards
     * the clicked view to retryOnErrorClicked.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private PlayerViewModel value;
        public OnClickListenerImpl setValue(PlayerViewModel value) {
            this.value = value;
            // Returns null for a null view model, so the caller installs no listener rather than
            // one holding null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            this.value.retryOnErrorClicked(view);
        }
    }
}
