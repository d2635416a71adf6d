/*
 * Builds one recording's detail screen. Replacing the viewmodel, a change in either LiveData, or
 * invalidateAll only sets bits in mDirtyFlags and requests a rebind. executeBindings later takes
 * those bits, refreshes each group whose mask they hit, and writes name, subname, start time,
 * description and short program info. The two included layouts get the same invalidation,
 * lifecycle owner and binding pass, so they stay in step with this binding.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.obteria.com.vanek_core.model.recording.Recording;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel;
import com.obteria.tvfellow.R;

/**
 * Shows viewmodel.recording (name, subname, start with date, description, or else the short
 * description) and viewmodel.programInfoShort; both LiveData are observed.
 */
public class RecordingDetailFragmentBindingImpl extends RecordingDetailFragmentBinding {

    /**
     * Layout for mapBindings: 19 binding slots in all, and the two included bindings land in slots
     * 2 and 7.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 9 to 18. These views are only looked up for the fields; no expression
     * writes to them.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both includes sit in the bound content column (binding 1).
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(1,
            new String[] {"channel_logo_or_text_widget", "program_context_view"},
            new int[] {2, 7},
            new int[] {R.layout.channel_logo_or_text_widget, R.layout.program_context_view});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 9);
        sViewsWithIds.put(R.id.mainCollapsingToolbar, 10);
        sViewsWithIds.put(R.id.programImageView, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.view3, 13);
        sViewsWithIds.put(R.id.fskInfo, 14);
        sViewsWithIds.put(R.id.view, 15);
        sViewsWithIds.put(R.id.channelNoPermissionsText, 16);
        sViewsWithIds.put(R.id.view4, 17);
        sViewsWithIds.put(R.id.programDescriptionHeader, 18);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView1;

    // Flags: 0x1 recording changed, 0x2 programInfoShort changed, 0x4 new viewmodel, 0x8
    // invalidate all.
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the inflated tree once and fills the 19 slots. The private constructor
     * then casts those slots into the typed fields.
     */
    public RecordingDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private RecordingDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 reserves the two observer slots that executeBindings registers the LiveData in.
        super(bindingComponent, root, 2
            , (com.google.android.material.appbar.AppBarLayout) bindings[9]
            , (android.widget.TextView) bindings[16]
            , (com.obteria.com.vanek_core.databinding.ChannelLogoOrTextWidgetBinding) bindings[2]
            , (com.obteria.tvfellow.databinding.ProgramContextViewBinding) bindings[7]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.TextView) bindings[14]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[12]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[17]
            );
        // mapBindings found the bound views by their layout tags, and those tags are cleared once
        // the views sit in fields.
        this.coordinatorRootLayout.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.programInfoShort.setTag(null);
        this.programName.setTag(null);
        this.programShortDescription.setTag(null);
        this.programSubname.setTag(null);
        this.textViewStartTime.setTag(null);
        // setRootTag links the root view to this binding. invalidateAll then schedules the first
        // full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of ORing them. 0x8 alone already selects both groups
                // in executeBindings, so earlier bits add nothing.
                mDirtyFlags = 0x8L;
        }
        // Included bindings keep their own flags, so each one must be invalidated on its own for a
        // full redraw.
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
        // Pending work in either include also counts, because executeBindings runs their passes
        // inside this one.
        return channelTextOrLogo.hasPendingBindings() || contextActionView.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only viewmodel is recognised, and any other id returns false. A value of the wrong type
        // fails with ClassCastException.
        boolean variableSet = true;
        if (com.obteria.tvfellow.BR.viewmodel == variableId) {
            setViewmodel((ProgramDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewmodel(@Nullable ProgramDetailViewModel Viewmodel) {
        // Stores the viewmodel and then marks 0x4. The next pass reads this viewmodel and
        // re-registers both LiveData observers against it.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.obteria.tvfellow.BR.viewmodel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        channelTextOrLogo.setLifecycleOwner(lifecycleOwner);
        contextActionView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is viewmodel.recording, 1 is viewmodel.programInfoShort.
        if (fieldId != 0) {
            return false;
        }
        // Each case only marks its group dirty and reports true. The texts change on the next
        // executeBindings, not here.
        switch (localFieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 1 :
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock. A change that arrives during the pass sets fresh bits
        // and gets its own pass, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProgramDetailViewModel viewmodel = mViewmodel;

        // 0xd is recording changed, new viewmodel or invalidate all. Example: if only
        // programInfoShort changed, the flags are 0x2, so 0x2 & 0xd = 0 skips this block and 0x2 &
        // 0xe = 0x2 runs the next one.
        if ((dirtyFlags & 0xdL) != 0) {
            MutableLiveData<Recording> viewmodelRecording = viewmodel != null ? viewmodel.getRecording() : null;
            // Points observer slot 0 at the current viewmodel's recording LiveData. With a null
            // viewmodel the observer is unregistered, and all four texts below become null.
            updateLiveDataRegistration(0, viewmodelRecording);
            Recording recording = viewmodelRecording != null ? viewmodelRecording.getValue() : null;
            String description = null;
            // Falls back to the short description when details are missing or their description is
            // null or empty. Example: details with "" show the short description.
            if (recording != null) {
                description = recording.getDetails() != null ? recording.getDetails().getDescription() : null;
                if (description == null || description.isEmpty()) {
                    description = recording.getShortDescription();
                }
            }
            TextViewBindingAdapter.setText(this.programName, recording != null ? recording.getName() : null);
            TextViewBindingAdapter.setText(this.programSubname, recording != null ? recording.getSubname() : null);
            TextViewBindingAdapter.setText(this.textViewStartTime, recording != null ? recording.getStartDateFormatted(this.textViewStartTime, true) : null);
            TextViewBindingAdapter.setText(this.programShortDescription, description);
        }
        // 0xe is programInfoShort changed, new viewmodel or invalidate all.
        if ((dirtyFlags & 0xeL) != 0) {
            MutableLiveData<String> viewmodelProgramInfoShort = viewmodel != null ? viewmodel.getProgramInfoShort() : null;
            // Slot 1 follows the current programInfoShort LiveData the same way slot 0 follows
            // recording.
            updateLiveDataRegistration(1, viewmodelProgramInfoShort);
            TextViewBindingAdapter.setText(this.programInfoShort, viewmodelProgramInfoShort != null ? viewmodelProgramInfoShort.getValue() : null);
        }
        executeBindingsOn(channelTextOrLogo);
        executeBindingsOn(contextActionView);
    }
}
