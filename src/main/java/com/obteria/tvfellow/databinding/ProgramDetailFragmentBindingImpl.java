/*
 * Turns the view model's three LiveData values into text on the detail screen, recomputing only
 * the groups whose inputs changed. Once a rebind has registered a LiveData in its slot, changes to
 * it reach onFieldChange, which sets that slot's dirty bit. Setting the view model sets another
 * bit, and invalidateAll sets a last one that covers everything. executeBindings takes a snapshot
 * of the bits and clears them, re-registers and reads each dirty LiveData, writes the texts, and
 * then runs both included bindings. Invalidation, the pending-work check and the lifecycle owner
 * are all passed on to the included bindings.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.obteria.com.vanek_core.model.program.ProgramEntry;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel;
import com.obteria.tvfellow.BR;
import com.obteria.tvfellow.R;

/**
 * Binds ProgramDetailViewModel to the programme detail: name, subname, start and end, short
 * info and description from viewmodel.epg and viewmodel.programInfoShort, and the channel's name
 * in the included logo widget. The logo url, the actions and everything else the fragment sets.
 */
public class ProgramDetailFragmentBindingImpl extends ProgramDetailFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both includes sit in the content column (binding_1); their bindings take slots 7 and 8.
        sIncludes = new ViewDataBinding.IncludedLayouts(20);
        // The size 20 must equal the slot count passed to mapBindings, and the names, slot numbers
        // and layout ids are matched by position across the three arrays.
        sIncludes.setIncludes(1,
            new String[] {"channel_logo_or_text_widget", "program_context_view"},
            new int[] {7, 8},
            new int[] {R.layout.channel_logo_or_text_widget, R.layout.program_context_view});
        // Views found by id take slots 9 to 19, after the tagged views in slots 0 to 6 and the two
        // includes.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 9);
        sViewsWithIds.put(R.id.mainCollapsingToolbar, 10);
        sViewsWithIds.put(R.id.programImageView, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.fskInfo, 13);
        sViewsWithIds.put(R.id.view, 14);
        sViewsWithIds.put(R.id.channelNoPermissionsText, 15);
        sViewsWithIds.put(R.id.view3, 16);
        sViewsWithIds.put(R.id.programDescriptionHeader, 17);
        sViewsWithIds.put(R.id.view4, 18);
        sViewsWithIds.put(R.id.detailContainer, 19);
    }

    public ProgramDetailFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ProgramDetailFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed LiveData fields: 0 epg, 1 programInfoShort, 2 channelDisplayName.
        super(bindingComponent, root, 3
            , (com.google.android.material.appbar.AppBarLayout) bindings[9]
            , (android.widget.TextView) bindings[15]
            , (com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding) bindings[7]
            , (com.obteria.tvfellow.databinding.ProgramContextViewBinding) bindings[8]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[13]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[10]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageSwitcher) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[12]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[18]
            );
        // Clears the mapping tags of the tagged views, including the content column in slot 1,
        // which has no field of its own.
        this.coordinatorRootLayout.setTag(null);
        ((android.widget.LinearLayout) bindings[1]).setTag(null);
        this.programInfoShort.setTag(null);
        this.programName.setTag(null);
        this.programShortDescription.setTag(null);
        this.programSubname.setTag(null);
        this.textViewStartTime.setTag(null);
        setRootTag(root);
        // The first pass therefore fills every text and registers all three LiveData.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every update mask, and both included bindings are invalidated
                // too so the next pass refreshes them.
                mDirtyFlags = 0x10L;
        }
        channelTextOrLogo.invalidateAll();
        contextActionView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts, because executeBindings here also runs
        // theirs.
        if (channelTextOrLogo.hasPendingBindings()) {
            return true;
        }
        if (contextActionView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            // The cast throws ClassCastException if the value is not a ProgramDetailViewModel.
            setViewmodel((ProgramDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewmodel(@Nullable ProgramDetailViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x8 is part of all three masks 0x19, 0x1a and 0x1c, so a new view model makes every
            // LiveData be re-registered and read again.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included bindings get the same owner so any LiveData they observe follows this
        // screen's lifecycle.
        channelTextOrLogo.setLifecycleOwner(lifecycleOwner);
        contextActionView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // fieldId 0 means the LiveData's value changed; each field marks its own flag.
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized(this) {
            // For example, a programInfoShort change arrives with localFieldId 1, sets 0x2, and
            // only the two 0x1a blocks run on the next pass.
            mDirtyFlags |= 1L << localFieldId;
        }
        // Returning true asks the caller to schedule a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change arriving during this pass sets a new bit
        // and gets a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProgramDetailViewModel viewmodel = mViewmodel;
        java.lang.String epgName = null;
        java.lang.String epgSubname = null;
        java.lang.String epgTime = null;
        java.lang.String epgDescription = null;
        java.lang.String programInfoShortValue = null;
        java.lang.String channelDisplayNameValue = null;

        if ((dirtyFlags & 0x19L) != 0) {
            MutableLiveData<ProgramEntry.Epg> viewmodelEpg = viewmodel != null ? viewmodel.getEpg() : null;
            // Switches slot 0 to observe the current LiveData; null stops the old observation, for
            // example after the view model is set to null.
            updateLiveDataRegistration(0, viewmodelEpg);
            ProgramEntry.Epg epg = viewmodelEpg != null ? viewmodelEpg.getValue() : null;
            // With no epg value all four texts stay null, so the writes below clear the previous
            // programme's text.
            if (epg != null) {
                epgName = epg.getName();
                epgSubname = epg.getSubname();
                // read epg.getStartDateFormatted(textViewStartTime, true) + " - " + epg.endTimeFormatted
                epgTime = epg.getStartDateFormatted(this.textViewStartTime, true) + " - " + epg.getEndTimeFormatted();
                // read epg.details.description ?? epg.shortDescription
                ProgramEntry.Epg.Details details = epg.getDetails();
                // Only a null description falls back; an empty description is shown as it is.
                epgDescription = details != null && details.getDescription() != null ? details.getDescription() : epg.getShortDescription();
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            MutableLiveData<java.lang.String> viewmodelProgramInfoShort = viewmodel != null ? viewmodel.getProgramInfoShort() : null;
            updateLiveDataRegistration(1, viewmodelProgramInfoShort);
            // A null LiveData and a null value both give null text.
            programInfoShortValue = viewmodelProgramInfoShort != null ? viewmodelProgramInfoShort.getValue() : null;
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            MutableLiveData<java.lang.String> viewmodelChannelDisplayName = viewmodel != null ? viewmodel.getChannelDisplayName() : null;
            updateLiveDataRegistration(2, viewmodelChannelDisplayName);
            channelDisplayNameValue = viewmodelChannelDisplayName != null ? viewmodelChannelDisplayName.getValue() : null;
        }

        // Uses the same mask as the read block, because the locals are only computed when that
        // block ran and would otherwise wrongly clear the texts.
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.programName, epgName);
            TextViewBindingAdapter.setText(this.programSubname, epgSubname);
            TextViewBindingAdapter.setText(this.textViewStartTime, epgTime);
            TextViewBindingAdapter.setText(this.programShortDescription, epgDescription);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.programInfoShort, programInfoShortValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Given to the widget binding as a variable; executeBindingsOn below applies it in
            // this same pass.
            this.channelTextOrLogo.setChanneltext(channelDisplayNameValue);
        }
        // Runs after the variable is set so the widget shows the new channel name without waiting
        // for another pass.
        executeBindingsOn(channelTextOrLogo);
        executeBindingsOn(contextActionView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.epg
        flag 1 (0x2L): viewmodel.programInfoShort
        flag 2 (0x4L): viewmodel.channelDisplayName
        flag 3 (0x8L): viewmodel
        flag 4 (0x10L): null
    flag mapping end*/
}
