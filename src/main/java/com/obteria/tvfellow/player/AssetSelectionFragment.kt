/*
 * Shows a dialog where the user picks the video, audio and subtitle tracks of the stream being
 * played. onCreateDialog inflates the layout and keeps the progress bar and three container
 * groups. onActivityCreated then gets the activity-scoped PlayerViewModel, observes its
 * playerAssets resource and asks it to load the tracks. On success, each render method rebuilds
 * its group as a caption plus a RadioGroup, and each checked change is sent to the view model at
 * once. OK then commits the selection and Cancel clears it.
 */
package com.obteria.tvfellow.player

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import java.text.MessageFormat
import javax.inject.Inject
import timber.log.Timber

class AssetSelectionFragment() :
    DialogFragment() {

    private val TAG = this.javaClass.simpleName

    /**
     * Filled by the injection in onCreate, which must run before onActivityCreated builds the view
     * model from it.
     */
    @Inject
    lateinit var playerViewModelFactory: MobileViewModelFactory

    /**
     * Scoped to the activity, so this dialog works on the same PlayerViewModel instance as its
     * host activity.
     */
    lateinit var playerViewModel: PlayerViewModel

    /**
     * These view references stay null until onCreateDialog assigns them; while null, the safe
     * calls below skip the work without error.
     */
    private var progressBar: ProgressBar? = null
    private var videoProfilesGroup: LinearLayout? = null
    private var audioProfilesGroup: LinearLayout? = null
    private var subtitleProfilesGroup: LinearLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MobileApplication.graph.inject(this)
    }



    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)


        // requireActivity throws if the fragment is detached. The system bars are hidden again
        // only when the host is PlayerActivityKotlinPiPTest.
        val activity = requireActivity()
        if(activity is PlayerActivityKotlinPiPTest){
            activity.hideSystemBars()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        playerViewModel = ViewModelProvider(requireActivity(), playerViewModelFactory).get(PlayerViewModel::class.java)

        // The observer is registered before the request below, so the LOADING state that the
        // request emits is seen. Data is a Triple of video, audio and subtitle lists.
        playerViewModel.playerAssets.observe(this) {
            when(it.status){
                Resource.Status.SUCCESS -> {
                    renderVideoSelectionView(it.data?.first)
                    renderAudioSelectionView(it.data?.second)
                    renderSubtitleSelectionView(it.data?.third)

                    setViewToLoadingState(false)
                }
                Resource.Status.ERROR -> {
                    // An error is only logged and the views keep their last state, so a spinner
                    // shown by LOADING stays visible.
                    Timber.e(it.throwable)
                }
                Resource.Status.LOADING -> {
                    setViewToLoadingState(true)
                }
            }
        }

        playerViewModel.requestPlayerAssetSelection()
    }


    private fun renderAudioSelectionView(audios: List<Audio>?) {

        // Clearing first means each SUCCESS emission replaces the previous controls instead of
        // adding to them.
        audioProfilesGroup?.removeAllViews()

        val captionView = TextView(context)
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            captionView.setTextAppearance(context, R.style.Headline)
        }
        else{
            captionView.setTextAppearance(R.style.Headline)
        }

        // The first matching state row wins: selected buttons are tinted with the accent color,
        // all others with the primary text color.
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected))
        val colors = intArrayOf(
                ColorManager.accent(),
                ColorManager.primaryText()
        )



        captionView.text = getString(R.string.streaming_setting_audio_caption)
        var radioGroup = RadioGroup(context)
        var selectedButton: RadioButton? = null


        // A track flagged isSelectedIndex wins over the playing one. For example, with three
        // tracks, none flagged and the second playing, the second button starts checked.
        val hasCustomSelection = audios?.firstOrNull { it.isSelectedIndex } != null


        audios?.forEachIndexed { index, profile ->
            val button = RadioButton(context)
            button.buttonTintList = ColorStateList(states, colors)
            button.id = index

            if (hasCustomSelection && profile.isSelectedIndex) {
                selectedButton = button
            } else if (!hasCustomSelection && profile.isPlayingIndex) {
                selectedButton = button
            }

            // An empty language gives "Tonspur" plus the id, e.g. "Tonspur 2"; otherwise the
            // language is upper-cased, e.g. "de" becomes "DE".
            val displayText =
                if (profile.language.isEmpty()) MessageFormat.format(
                    "Tonspur {0}",
                    profile.id
                ) else profile.language.uppercase()

            button.text = displayText

            // Adding each button at its list index keeps each child's position equal to its list
            // index, which the listener relies on.
            radioGroup.addView(button, index)

        }


        radioGroup.setOnCheckedChangeListener { rg, checkedId ->

            val button = rg.findViewById<View>(checkedId) as RadioButton
            val index = radioGroup.indexOfChild(button)

            // Audio sends the list position, while video and subtitle send the track id.
            playerViewModel.selectAudio(index)

        }

        // Checking after the listener is attached fires it, so the preselected track is also
        // reported to the view model.
        selectedButton?.isChecked = true

        // The caption goes at position 0 and the radio group at position 1.
        audioProfilesGroup?.addView(captionView, 0)
        audioProfilesGroup?.addView(radioGroup, 1)
    }

    private fun renderVideoSelectionView(videos: List<Video>?) {

        videoProfilesGroup?.removeAllViews()

        val captionView = TextView(context)

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            captionView.setTextAppearance(context, R.style.Headline)
        }
        else{
            captionView.setTextAppearance(R.style.Headline)
        }

        captionView.text = getString(R.string.streaming_setting_video_caption)

        val videoRadioGroup = RadioGroup(context)

        var selectedButton: RadioButton? = null



        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected))
        val colors = intArrayOf(
                ColorManager.accent(),
                ColorManager.primaryText()
        )

        videos?.forEachIndexed { index, profile ->

            val button = RadioButton(context)
            button.buttonTintList = ColorStateList(states, colors)

            // Unlike audio, there is no fallback to the playing profile: a button starts checked
            // only when its profile has isSelectedIndex.
            if (profile.isSelectedIndex) {
                selectedButton = button
            }

            if(profile.isAutoProfile()){

                if(profile.isSelectedIndex) {

                    val selectedPlayingProfile = videos.firstOrNull { it.isPlayingIndex }

                    // A selected auto profile also shows the profile that is playing, e.g.
                    // "Auto(720p)". If no profile is playing, the template prints "null" inside
                    // the parentheses.
                    button.text = "${profile.description}(${selectedPlayingProfile?.description})"
                }
                else{
                    button.text = profile.description
                }
            }
            else{
                button.text = profile.description
            }

            videoRadioGroup.addView(button, index)

        }

        videoRadioGroup.setOnCheckedChangeListener { rg, checkedId ->

            val button = rg.findViewById<View>(checkedId) as RadioButton
            // The checked id is not used as an index here; the button's position in the group maps
            // back to the video list.
            val index = videoRadioGroup.indexOfChild(button)

            // The id is -1 only when the list itself is null.
            val videoId = videos?.get(index)?.id ?: -1

            playerViewModel.selectVideo(videoId)

        }

        selectedButton?.isChecked = true

        videoProfilesGroup?.addView(captionView, 0)
        videoProfilesGroup?.addView(videoRadioGroup, 1)
    }



    private fun renderSubtitleSelectionView(subtitles: List<Subtitle>?) {


        subtitleProfilesGroup?.removeAllViews()

        // An empty list leaves the group with no caption at all. A null list still gets a caption
        // above an empty radio group.
        if (subtitles != null && subtitles.isEmpty()) {
            return
        }

        val captionView = TextView(context)
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            captionView.setTextAppearance(context, R.style.Headline)
        }
        else{
            captionView.setTextAppearance(R.style.Headline)
        }

        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected))
        val colors = intArrayOf(
                ColorManager.accent(),
                ColorManager.primaryText()
        )

        captionView.text = getString(R.string.streaming_setting_subtitle)

        var radioGroup = RadioGroup(context)

        var selectedButton: RadioButton? = null

        val hasCustomSelection = subtitles?.firstOrNull { it.isSelectedIndex } != null

        subtitles?.forEachIndexed { index, profile ->

            val button = RadioButton(context)
            button.buttonTintList = ColorStateList(states, colors)
            button.id = index

            if (profile.isSelectedIndex){
                selectedButton = button
            }

            // The label is whatever Subtitle's toString returns.
            button.text = profile.toString()

            radioGroup.addView(button, index)

        }


        radioGroup.setOnCheckedChangeListener { rg, checkedId ->

            val button = rg.findViewById<View>(checkedId) as RadioButton
            val index = radioGroup.indexOfChild(button)

            // The position maps back to the subtitle's id, which is what selectSubtitle receives.
            val subtitleId = subtitles?.get(index)?.id ?:-1

            playerViewModel.selectSubtitle(subtitleId)

        }

        selectedButton?.isChecked = true

        subtitleProfilesGroup?.addView(captionView, 0)
        subtitleProfilesGroup?.addView(radioGroup, 1)

    }

    private fun setViewToLoadingState(isLoading: Boolean) {


        // INVISIBLE keeps the groups' space in the layout, so swapping them with the progress bar
        // does not collapse the dialog.
        val groupVisibility = if(isLoading) View.INVISIBLE else View.VISIBLE
        val progressVisibility = if(isLoading) View.VISIBLE else View.INVISIBLE

        videoProfilesGroup?.visibility = groupVisibility
        audioProfilesGroup?.visibility = groupVisibility
        subtitleProfilesGroup?.visibility = groupVisibility
        progressBar?.visibility = progressVisibility
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder: ColoredAlertDialog = ColoredAlertDialog(activity)

        // Get the layout inflater
        val inflater = activity?.layoutInflater

        val view_quality_select_frag = inflater?.inflate(R.layout.asset_selection_dialog_fragment, null)


        // These references are kept for the render methods and for setViewToLoadingState, which
        // update the dialog after results arrive.
        progressBar = view_quality_select_frag?.findViewById(R.id.progressbar)


        videoProfilesGroup = view_quality_select_frag?.findViewById(R.id.videoProfiles)
        audioProfilesGroup = view_quality_select_frag?.findViewById(R.id.audioProfiles)
        subtitleProfilesGroup = view_quality_select_frag?.findViewById(R.id.subtitleProfiles)


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view_quality_select_frag)
                // Add action buttons
                .setPositiveButton(getString(R.string.ok)) { dialog, id ->
                    playerViewModel.commitAssetSelection()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, id ->

                    playerViewModel.clearAssetSelection()
                }
        // Radio changes have already reached the view model as they were made. The buttons only
        // decide whether commitAssetSelection or clearAssetSelection follows.
        return builder.create()
    }
}
