/*
 * Concrete binding for the player layout. The constructor maps the views, links the included error
 * overlay as a child binding and tags the root. From then on, invalidation, pending checks, the
 * lifecycle owner and binding passes are all forwarded to that child as well. Setting viewmodel
 * only marks bit 0x2 and schedules a rebind, because executeBindings reads no variable and just
 * runs the overlay's pass.
 */
package com.obteria.tvfellow.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.tvfellow.BR;
import com.obteria.tvfellow.R;

/**
 * The player's surface, preview thumbnail, radio equalizer, the container the controls are
 * inflated into, and the included error overlay. No value is bound here.
 */
public class PlayerBindingImpl extends PlayerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The include sits in the root (index 0) and fills slot 1; the six slots cover the root,
        // the include and the four id-mapped views.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
            new String[] {"player_error_overlay"},
            new int[] {1},
            new int[] {R.layout.player_error_overlay});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sv_main, 2);
        sViewsWithIds.put(R.id.preview_thumbnail, 3);
        sViewsWithIds.put(R.id.equalizer, 4);
        sViewsWithIds.put(R.id.widget_container, 5);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x4, the
     * whole-layout bit; 0x2 is viewmodel and 0x1 is local field 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PlayerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private PlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.obteria.tvfellow.player.EqualizerView) bindings[4]
            , (com.obteria.tvfellow.databinding.PlayerErrorOverlayBinding) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (com.visualon.OSMPUtils.voSurfaceView) bindings[2]
            , (android.widget.FrameLayout) bindings[5]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the overlay to this binding so its rebind requests are handled by this binding's
        // pass.
        setContainedBinding(this.playerErrorOverlay);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Invalidates the overlay too, so a full rebind also refreshes the overlay's views.
        playerErrorOverlay.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checks its own flags first; if they are clear, pending work in the overlay still counts.
        return playerErrorOverlay.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewmodel == variableId) {
            setViewmodel((PlayerViewModel) variable);
            return true;
        }
        return false;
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
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the overlay can observe its LiveData; without an owner that
        // observation does not take place.
        playerErrorOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-object change (BR._all) of local field 0 counts; it sets 0x1, and returning
        // true asks the base class to rebind.
        if (localFieldId == 0 && fieldId == BR._all) {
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
        // Runs the overlay's pending pass inline, so its views update in the same pass as this
        // binding.
        executeBindingsOn(playerErrorOverlay);
    }
}
