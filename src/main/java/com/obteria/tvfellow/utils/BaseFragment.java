/*
 * Shared base for the app's screen fragments: injection and the activity-scoped MainViewModel, the
 * toolbar used as the support action bar, navigation inside R.id.fragment_container, error
 * dialogs, and playback requests passed to the injected StreamingManager. onCreate must run before
 * anything that uses viewModelFactory, streamingManager or mainViewModel, since it fills them. The
 * title is kept in a field, so setTitle works before a toolbar exists and initSupportActionBar can
 * apply it later. Every action-bar call goes through getActionBar, which is null when the host is
 * not an AppCompatActivity, so those calls then do nothing.
 */
package com.obteria.tvfellow.utils;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.obteria.com.vanek_core.model.channel.ChannelData;
import com.obteria.com.vanek_core.model.program.ProgramEntry;
import com.obteria.com.vanek_core.model.recording.Recording;
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel;
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager;
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory;
import com.obteria.tvfellow.ColorManager;
import com.obteria.tvfellow.MobileApplication;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.ui_extension.ErrorDialog;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Base of the app's screens: the toolbar as the action bar with the screen's title, navigation
 * within R.id.fragment_container, and "watch" requests handed to the StreamingManager, whose
 * content opens the player.
 */
public class BaseFragment extends Fragment implements BaseInterface {

    /**
     * Filled by the graph injection in onCreate and null until then.
     */
    @Inject
    public MobileViewModelFactory viewModelFactory;

    @Inject
    public StreamingManager streamingManager;

    /**
     * Scoped to the activity, so all fragments of one activity share the same MainViewModel
     * instance.
     */
    protected MainViewModel mainViewModel;

    /**
     * Empty means no title has been set; initSupportActionBar then leaves the toolbar's own title
     * in place.
     */
    private String title = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the ViewModelProvider line, which reads viewModelFactory.
        MobileApplication.getGraph().inject(this);
        mainViewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(MainViewModel.class);
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void initSupportActionBar(@Nullable Toolbar toolbar) {
        initSupportActionBar(toolbar, true);
    }

    /**
     * Makes the toolbar the activity's action bar in the provider's colours, keeping the title it
     * has unless the screen set one; with showTitle false the toolbar shows no title (a detail
     * screen shows it in its own header).
     */
    public void initSupportActionBar(@Nullable Toolbar toolbar, boolean showTitle) {
        // Without a toolbar or an AppCompatActivity host, nothing is styled or set.
        if (toolbar == null || !(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        toolbar.setBackgroundColor(ColorManager.Companion.primary(false));
        toolbar.setTitleTextColor(ColorManager.Companion.primaryText(false));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(showTitle);
            if (!title.isEmpty()) {
                actionBar.setTitle(title);
            }
        }
    }

    public void showBackArrowInToolbar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // getView() is null before the view is created and after it is destroyed, so the toolbar
        // lookup is skipped then.
        Toolbar toolbar = getView() == null ? null : getView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(ColorManager.Companion.primaryText(false), PorterDuff.Mode.SRC_IN);
            }
            // The toolbar's navigation icon hands off to the activity's own back handling.
            toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        }
    }

    @Nullable
    private ActionBar getActionBar() {
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    public void replaceCurrentFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        replaceCurrentFragment(fragment, addToBackStack, null);
    }

    /**
     * The tag names both the fragment and its back-stack entry; with addToBackStack false, back
     * cannot return to the replaced screen.
     */
    public void replaceCurrentFragment(@NonNull Fragment fragment, boolean addToBackStack, @Nullable String tag) {
        androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Shows the fragment over the current screen; back removes it again.
     */
    public void addFragment(@NonNull Fragment fragment) {
        getParentFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returns true when the screen handled back itself.
     */
    public boolean onBackPressed() {
        // Subclasses override this to consume back; the base never does.
        return false;
    }

    @Override
    public void onTryAgainClicked(@NonNull View view) {
        Timber.d("onTryAgainClicked");
    }

    public void onError(@Nullable Throwable throwable) {
        // A detached fragment has no context for a dialog, so errors that arrive after it is
        // removed are dropped.
        if (isAdded()) {
            new ErrorDialog(requireContext(), null, throwable).get().show();
        }
    }

    public void requestProgramStream(@Nullable ChannelData channel, @NonNull ProgramEntry entry) {
        // A null channel makes the request do nothing, with no error shown.
        if (channel != null) {
            streamingManager.startProgramAction(channel, entry);
        }
    }

    public void requestChannelStream(@Nullable ChannelData channel) {
        requestChannelStream(channel, null);
    }

    public void requestChannelStream(@Nullable ChannelData channel, @Nullable ProgramEntry.Epg program) {
        if (channel != null) {
            streamingManager.startChannelAction(channel, program, false, false, null);
        }
    }

    public void requestRecordingStream(@NonNull Recording recording) {
        // The boolean selects resume: false here, true in requestResumeRecordingStream.
        streamingManager.startRecordingAction(recording, false);
    }

    public void requestResumeRecordingStream(@NonNull Recording recording) {
        streamingManager.startRecordingAction(recording, true);
    }

    public void logout() {
        mainViewModel.logout();
    }
}
