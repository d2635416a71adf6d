/*
 * Keeps the connect screen's views and a ConnectViewModel in sync in both directions. Five
 * LiveData values (contract id, pin, domain, domain visibility, login enabled) are observed under
 * local field ids 0 to 4. A change sets one bit in mDirtyFlags and reports a rebind;
 * executeBindings then reads the bits, re-reads only the affected values and pushes them into the
 * views. Text typed into the three fields flows back through InverseBindingListeners into the same
 * LiveData, while the login button and save checkbox forward to the view model through small
 * reusable listener objects.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel;
import com.obteria.tvfellow.R;

public class ConnectFragmentBindingImpl extends ConnectFragmentBinding  {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry no binding expression are found by resource id and placed in slots 6 to
        // 8 of the bindings array, after the root and the five bound views in slots 0 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
    }
    /**
     * Created on the first bind that has a non-null view model and then reused; later rebinds only
     * change which view model it calls.
     */
    private OnClickListenerImpl mViewmodelOnClickLoginAndroidViewViewOnClickListener;
    /**
     * Cached the same way for the save checkbox, so rebinding never allocates a second listener.
     */
    private OnCheckedChangeListenerImpl mViewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener connectEditTextDomainandroidTextAttrChanged = new InverseBindingListener() {
        // Two-way path for the domain field: the text watcher installed in executeBindings fires
        // this, and it copies the current text into viewmodel.domain. It reads mViewmodel at event
        // time, and if the view model or its LiveData is null the edit is not stored anywhere.
        @Override
        public void onChange() {
            // write the edited text back to viewmodel.domain
            java.lang.String text = TextViewBindingAdapter.getTextString(connectEditTextDomain);
            ConnectViewModel viewmodel = mViewmodel;
            if (viewmodel != null) {
                MutableLiveData<java.lang.String> viewmodelDomain = viewmodel.getDomain();
                if (viewmodelDomain != null) {
                    viewmodelDomain.setValue(text);
                }
            }
        }
    };
    /**
     * Same two-way path for the password field, which is backed by viewmodel.pin.
     */
    private InverseBindingListener connectEditTextPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to viewmodel.pin
            java.lang.String text = TextViewBindingAdapter.getTextString(connectEditTextPassword);
            ConnectViewModel viewmodel = mViewmodel;
            if (viewmodel != null) {
                MutableLiveData<java.lang.String> viewmodelPin = viewmodel.getPin();
                if (viewmodelPin != null) {
                    viewmodelPin.setValue(text);
                }
            }
        }
    };
    /**
     * Same path for the user field, which is backed by viewmodel.contractId.
     */
    private InverseBindingListener connectEditTextUserandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back to viewmodel.contractId
            java.lang.String text = TextViewBindingAdapter.getTextString(connectEditTextUser);
            ConnectViewModel viewmodel = mViewmodel;
            if (viewmodel != null) {
                MutableLiveData<java.lang.String> viewmodelContractId = viewmodel.getContractId();
                if (viewmodelContractId != null) {
                    viewmodelContractId.setValue(text);
                }
            }
        }
    };

    public ConnectFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout holds 9 views in total, indexed as described for sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ConnectFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observed local fields and matches cases 0 to 4 in onFieldChange;
        // each cast must match the slot that mapBindings filled for that view.
        super(bindingComponent, root, 5
            , (com.google.android.material.appbar.AppBarLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            );
        // Removes the layout tags that mapBindings used to locate the bound views.
        this.connectButtonLogin.setTag(null);
        this.connectCheckBoxSave.setTag(null);
        this.connectEditTextDomain.setTag(null);
        this.connectEditTextPassword.setTag(null);
        this.connectEditTextUser.setTag(null);
        this.connectRootLayout.setTag(null);
        // Lets this binding be looked up again from its root view.
        setRootTag(root);
        // Schedules the first full bind; without it the views would stay empty until some value
        // changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x40 alone is enough because every mask tested in
                // executeBindings includes it; for example 0x40 & 0x61 is non-zero, so the user
                // field is refreshed. It is also the only bit that installs the text watchers.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a rebind was requested but executeBindings has not yet taken
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only this variable id is handled; any other id returns false, which tells the caller
            // the variable was not set here.
            if (38 == variableId) {
                setViewmodel((com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x20 is part of every mask except the watcher block 0x40. A new view model therefore
            // re-reads all five LiveData values and retargets both listeners, but leaves the text
            // watchers installed earlier in place.
            mDirtyFlags |= 0x20L;
        }
        // Uses the same id that setVariable matched.
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings.
        // Unknown ids return false and mark nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelContractId((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelPin((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodelDomain((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewmodelIsDomainVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewmodelIsLoginEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelContractId(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelContractId, int fieldId) {
        // Only a fieldId of 0 sets the bit and returns true, which reports that a rebind is
        // needed; any other id leaves the flags untouched. The four handlers below follow the same
        // rule, each owning one bit from 0x2 to 0x10.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPin(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelPin, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelDomain(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelDomain, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsDomainVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsDomainVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelIsLoginEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelIsLoginEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change that arrives while the
            // views are being updated then sets fresh bits and gets its own pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelContractIdGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelContractId = null;
        int ViewmodelIsDomainVisibleViewVISIBLEViewINVISIBLE = 0;
        boolean viewmodelIsDomainVisibleGetValue = false;
        java.lang.String viewmodelPinGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelPin = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsDomainVisible = null;
        // The view model is read once per pass; a setViewmodel during the pass sets 0x20 again and
        // is handled on the next pass.
        com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel viewmodel = mViewmodel;
        boolean viewmodelIsLoginEnabledGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelIsLoginEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelDomain = null;
        java.lang.String viewmodelDomainGetValue = null;
        OnClickListenerImpl viewmodelOnClickLoginAndroidViewViewOnClickListener = null;
        OnCheckedChangeListenerImpl viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener = null;

        // 0x7f covers bits 0 to 6. Values are read from the view model only when one of them is
        // set.
        if ((dirtyFlags & 0x7fL) != 0) {


            // The listeners depend only on which view model is bound (0x20) or on a full
            // invalidate (0x40).
            if ((dirtyFlags & 0x60L) != 0) {

                    // read viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // read viewmodel
                com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel viewmodelJavaLangObjectNullViewmodel = null;

                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                // With a null view model both listener locals stay null, so the button and the
                // checkbox are given null listeners further down.
                if (viewmodelJavaLangObjectNull) {
                    viewmodelJavaLangObjectNullViewmodel = viewmodel;
                    {
                            // read viewmodel::onClickLogin
                            OnClickListenerImpl viewmodelOnClickLoginAndroidViewViewOnClickListener_1 = mViewmodelOnClickLoginAndroidViewViewOnClickListener;
                            if (viewmodelOnClickLoginAndroidViewViewOnClickListener_1 == null) {
                                // Created once and stored in the field, so later passes reuse the
                                // same object.
                                viewmodelOnClickLoginAndroidViewViewOnClickListener_1 = new OnClickListenerImpl();
                                mViewmodelOnClickLoginAndroidViewViewOnClickListener = viewmodelOnClickLoginAndroidViewViewOnClickListener_1;
                            }
                            // setValue retargets the cached listener and returns it. It returns
                            // null only for a null view model, and this branch already excludes
                            // that case.
                            viewmodelOnClickLoginAndroidViewViewOnClickListener = viewmodelOnClickLoginAndroidViewViewOnClickListener_1.setValue(viewmodelJavaLangObjectNullViewmodel);
                        // read viewmodel::onSaveChecked
                        OnCheckedChangeListenerImpl viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener_1 = mViewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener;
                        if (viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener_1 == null) {
                            viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener_1 = new OnCheckedChangeListenerImpl();
                            mViewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener = viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener_1;
                        }
                        viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener = viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener_1.setValue(viewmodelJavaLangObjectNullViewmodel);
                    }
                }
            }
            // Mask 0x61 means a contract id change, a new view model or a full invalidate.
            if ((dirtyFlags & 0x61L) != 0) {


                    // read viewmodel.contractId
                    viewmodelContractId = null;
                    if ((viewmodel) != null) {
                        // read viewmodel.contractId
                        viewmodelContractId = viewmodel.getContractId();
                    }
                    // Binds slot 0 to this LiveData so its changes reach
                    // onChangeViewmodelContractId. The new value replaces whatever was registered
                    // in that slot, so switching view models stops observing the old one's
                    // LiveData.
                    updateLiveDataRegistration(0, viewmodelContractId);


                    // The value stays null when the view model or its LiveData is missing, and the
                    // user field is then given null text.
                    if (viewmodelContractId != null) {
                        // read viewmodel.contractId.getValue()
                        viewmodelContractIdGetValue = viewmodelContractId.getValue();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {


                    // read viewmodel.pin
                    viewmodelPin = null;
                    if ((viewmodel) != null) {
                        // read viewmodel.pin
                        viewmodelPin = viewmodel.getPin();
                    }
                    // Slot 1, handled by onChangeViewmodelPin.
                    updateLiveDataRegistration(1, viewmodelPin);


                    if (viewmodelPin != null) {
                        // read viewmodel.pin.getValue()
                        viewmodelPinGetValue = viewmodelPin.getValue();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {


                    // read viewmodel.domain
                    viewmodelDomain = null;
                    if ((viewmodel) != null) {
                        // read viewmodel.domain
                        viewmodelDomain = viewmodel.getDomain();
                    }
                    // Slot 2, handled by onChangeViewmodelDomain.
                    updateLiveDataRegistration(2, viewmodelDomain);


                    if (viewmodelDomain != null) {
                        // read viewmodel.domain.getValue()
                        viewmodelDomainGetValue = viewmodelDomain.getValue();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {


                    // read viewmodel.isDomainVisible
                    viewmodelIsDomainVisible = null;
                    if ((viewmodel) != null) {
                        // read viewmodel.isDomainVisible
                        viewmodelIsDomainVisible = viewmodel.isDomainVisible();
                    }
                    // Slot 3. safeUnbox turns a missing LiveData or a null value into false, so
                    // the domain field is set INVISIBLE, which keeps its space in the layout.
                    updateLiveDataRegistration(3, viewmodelIsDomainVisible);


                    // read ViewmodelIsDomainVisible.getValue()
                    viewmodelIsDomainVisibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsDomainVisible != null ? viewmodelIsDomainVisible.getValue() : null);
                if((dirtyFlags & 0x68L) != 0) {
                    if(viewmodelIsDomainVisibleGetValue) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                    // read ViewmodelIsDomainVisible ? View.VISIBLE : View.INVISIBLE
                    ViewmodelIsDomainVisibleViewVISIBLEViewINVISIBLE = viewmodelIsDomainVisibleGetValue ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
            }
            if ((dirtyFlags & 0x70L) != 0) {


                    // read viewmodel.isLoginEnabled
                    viewmodelIsLoginEnabled = null;
                    if ((viewmodel) != null) {
                        // read viewmodel.isLoginEnabled
                        viewmodelIsLoginEnabled = viewmodel.isLoginEnabled();
                    }
                    // Slot 4. As with visibility, a missing value unboxes to false, so the login
                    // button stays disabled until the view model supplies true.
                    updateLiveDataRegistration(4, viewmodelIsLoginEnabled);


                    // read ViewmodelIsLoginEnabled.getValue()
                    viewmodelIsLoginEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsLoginEnabled != null ? viewmodelIsLoginEnabled.getValue() : null);
            }
        }
        // Views are written only for groups whose bits were set. A lone pin change (0x2) touches
        // just the password field: 0x2 & 0x62 is non-zero, while 0x2 & 0x61 and 0x2 & 0x64 are
        // zero.
        if ((dirtyFlags & 0x70L) != 0) {
            this.connectButtonLogin.setEnabled(viewmodelIsLoginEnabledGetValue);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            this.connectButtonLogin.setOnClickListener(viewmodelOnClickLoginAndroidViewViewOnClickListener);
            // No inverse listener is passed, so the checkbox state is not written back into any
            // LiveData; the view model learns of it only through onSaveChecked.
            CompoundButtonBindingAdapter.setListeners(this.connectCheckBoxSave, viewmodelOnSaveCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.connectEditTextDomain, viewmodelDomainGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            this.connectEditTextDomain.setVisibility(ViewmodelIsDomainVisibleViewVISIBLEViewINVISIBLE);
        }
        // Only a full invalidate installs the watchers. They read mViewmodel when they fire, so
        // they keep working after setViewmodel without being installed again.
        if ((dirtyFlags & 0x40L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.connectEditTextDomain, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, connectEditTextDomainandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.connectEditTextPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, connectEditTextPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.connectEditTextUser, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, connectEditTextUserandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // The pin LiveData feeds the password field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.connectEditTextPassword, viewmodelPinGetValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // The contract id LiveData feeds the user field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.connectEditTextUser, viewmodelContractIdGetValue);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The view model that clicks are forwarded to; executeBindings sets it before the listener
         * is attached to the button.
         */
        private com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel value;
        public OnClickListenerImpl setValue(com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel value) {
            this.value = value;
            // Returning null for a null view model means the button gets no listener rather than
            // one that would call into null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickLogin(arg0); 
        }
    }
    /**
     * Follows the same pattern for the save checkbox: it forwards the button and its new checked
     * state to onSaveChecked, and its setValue likewise returns null for a null view model.
     */
    public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel value;
        public OnCheckedChangeListenerImpl setValue(com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
            this.value.onSaveChecked(arg0, arg1); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): viewmodel.contractId
        flag 1 (0x2L): viewmodel.pin
        flag 2 (0x4L): viewmodel.domain
        flag 3 (0x8L): viewmodel.isDomainVisible
        flag 4 (0x10L): viewmodel.isLoginEnabled
        flag 5 (0x20L): viewmodel
        flag 6 (0x40L): null
        flag 7 (0x80L): viewmodel.isDomainVisible ? View.VISIBLE : View.INVISIBLE
        flag 8 (0x100L): viewmodel.isDomainVisible ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
