/*
 * Shows the detail screen for one recording: image, texts, age-rating label and a bar of context
 * actions. The activity-scoped shared view model supplies a pair: its first value is handed with
 * the second to the fragment's own ProgramDetailViewModel, and the second is kept as the channel.
 * LiveData observers registered in onActivityCreated then fill and re-style the views. The
 * fragment also receives the action bar's clicks and turns watch, resume and delete into stream
 * requests or a view-model call.
 */
package com.obteria.tvfellow.recording

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.RecordingDetailFragmentBinding
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.GlideApp

import javax.inject.Inject

class RecordingDetailFragment : BaseFragment(), ProgramContextActionDialog.ClickListener {
    private val TAG = javaClass.name

    /**
     * Injected in onCreate; it must be set before onActivityCreated builds the view models with
     * it.
     */
    @Inject
    lateinit var viewModelFactory : MobileViewModelFactory

    private lateinit var programDetailViewModel : ProgramDetailViewModel
    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel

    /**
     * Set by the recording observer and read by the collapsed toolbar title, the image loading and
     * the watch and resume clicks; null until the first recording arrives.
     */
    private var recording : Recording? = null
    /**
     * Taken from the second value of the shared pair and used to build the channel logo URL when
     * the recording observer loads images.
     */
    private var channel : ChannelData? = null

    private lateinit var binding: RecordingDetailFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding =
                DataBindingUtil.inflate<RecordingDetailFragmentBinding>(
                        inflater,
                        R.layout.recording_detail_fragment,
                        container,
                        false
                )

        // Routes the action bar's button clicks to this fragment's ClickListener overrides below.
        binding.contextActionView.setClickListener(this)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolbar: Toolbar? = view?.findViewById(R.id.toolbar)
        toolbar?.setTitle(getString(R.string.details))
        super.initSupportActionBar(toolbar, false)

        // The toolbar fades from opaque primary colour through alpha 200, 150 and 100 to fully
        // transparent, so it stays readable over the header image while the image shows through
        // lower down.
        binding.toolbar.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                ColorManager.primary(true),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 200),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 150),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 100),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 0))
        )

        binding.mainCollapsingToolbar.setContentScrimColor(ColorManager.primary(true))

        showBackArrowInToolbar()
        // The icon is wrapped and mutated before tinting, so the tint applies to this toolbar's
        // copy and not to a drawable state shared with other users of the same resource.
        toolbar?.navigationIcon?.let {
            val wrappedDrawable = DrawableCompat.wrap(it)
            DrawableCompat.setTint(wrappedDrawable.mutate(), ColorManager.primaryText())
            toolbar.navigationIcon = wrappedDrawable
        }

        // Shows the recording name as title only when the app bar is fully collapsed. isShow
        // starts true so the first expanded offset blanks the title, after which repeated offsets
        // skip setTitle until the bar collapses again.
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isShow = true
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = binding.appBarLayout.getTotalScrollRange()
                }
                // verticalOffset runs from 0 down to minus the total scroll range, so with a range
                // of 400 an offset of -400 sums to 0 and means fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    setTitle(recording?.name ?: " ")
                    isShow = true
                } else if (isShow) {
                    setTitle(" ")
                    isShow = false
                }
            }
        })

        // Scoped to the activity, so this fragment reads the same instance that other fragments of
        // the activity put the selected recording into.
        sharedRecordingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedRecordingViewModel::class.java)

        programDetailViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java)

        // A null pair skips setData, but the logo URL and the action visibility are still rebuilt
        // with null values.
        sharedRecordingViewModel.sharedRecording.observe(viewLifecycleOwner,  {

            it?.let {
                programDetailViewModel.setData(it.first, it.second)
                channel = it.second
            }

            binding.channelTextOrLogo.setLogosrc(
                    PrefManager.getInstance(requireContext()).logoImageUrl + it?.second?.getChannelLogo(ColorManager.windowBackground(true))
            )

            // The device type falls back to MobileOtt while mainViewModel has not yet emitted one.
            val actionVisibility = ContextActionVisibility(
                    it?.first,
                    it?.second,
                    mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                    false,
                    false,
                    false,
                    false,
                    requireContext())
            binding.contextActionView.setActionVisibility(actionVisibility)
            binding.channelNoPermissionsText.visibility = actionVisibility.channelNoPermissionsTextVisibility()
        })

        // Rebuilds the same action visibility whenever the device type changes, but only once the
        // shared view model already holds a pair.
        mainViewModel.emissionDeviceType.observe(viewLifecycleOwner, {
            sharedRecordingViewModel.sharedRecording.value?.let {
                val actionVisibility = ContextActionVisibility(
                        it.first,
                        it.second,
                        mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt,
                        false,
                        false,
                        false,
                        false,
                        requireContext(),
                )
                binding.contextActionView.setActionVisibility(actionVisibility)
                binding.channelNoPermissionsText.visibility = actionVisibility.channelNoPermissionsTextVisibility()
            }
        })

        programDetailViewModel.uiCommand.observe(viewLifecycleOwner, {
            when (it) {
                is ProgramDetailViewModel.Command.CloseFragment -> activity?.onBackPressed()
            }
        })

        programDetailViewModel.mediatorLiveDataRecording.observe(viewLifecycleOwner, { pair ->
            if (pair?.first != null && pair.second != null) {
                // Precedence is adult flag first, then the second value's parental rating, then
                // the first value's rating. A null rating becomes -1 and counts as absent, so with
                // no adult flag and a second-value rating of 12 the label is the short
                // parental-rating text with "12".
                var fskText : CharSequence = if (pair.first?.adult == true) {
                    getString(R.string.adult_locked_content)
                } else if ((pair.second?.parentalRating ?: -1) > 0) {
                    getString(R.string.parental_rating_short, pair.second?.parentalRating.toString())
                } else if ((pair.first?.parentalRating ?: -1) > 0) {
                    getString(R.string.parental_rating_short, pair.first?.parentalRating.toString())
                } else {
                    getString(R.string.not_parental_rating_short)
                }

                if (fskText.isNotEmpty()) {
                    binding.fskInfo.visibility = View.VISIBLE
                    binding.fskInfo.text = fskText
                } else {
                    binding.fskInfo.visibility = View.GONE
                }

                // After the text is set, the label's final visibility depends only on whether the
                // stored recording has a schedule: hidden with one, visible without.
                binding.fskInfo.visibility = if (recording?.schedule != null) View.GONE else View.VISIBLE
            }
        })

        // Gives the layout's data-binding expressions the view model and a lifecycle owner, so
        // bound LiveData values refresh the views.
        binding.viewmodel = programDetailViewModel
        binding.lifecycleOwner = viewLifecycleOwner

        programDetailViewModel.recording.observe(viewLifecycleOwner,  {
            recording = it
            // Recordings with a schedule hide the short info line, the start time and the
            // separator view3.
            val visibility = if (it?.schedule == null) View.VISIBLE else View.GONE
            binding.programInfoShort.visibility = visibility
            binding.textViewStartTime.visibility = visibility
            binding.view3.visibility = visibility
            // Only a visible age label is changed here, so a label hidden elsewhere is never
            // turned back on by this observer.
            if (binding.fskInfo.visibility == View.VISIBLE) {
                binding.fskInfo.visibility = visibility
            }

            // Builds "category, duration - series". With category "News", a formatted duration D
            // and series text S the result is "News, D - S". An empty category or an empty or null
            // series text drops its part together with its separator. postValue delivers the value
            // to observers later on the main thread.
            programDetailViewModel.programInfoShort.postValue(
                    (if (!it.details?.category.isNullOrEmpty()) {
                           it.details?.category + ", "
                    } else {
                        ""
                    }) +
                    it.getDurationFormatted(false) +
                    (it.getSeriesText(requireContext(), false)?.takeIf { seriesText -> seriesText.isNotEmpty() }?.let { seriesText -> " - $seriesText" } ?: "")
            )

            // The header is hidden only when both the short description and the details
            // description are null or empty. The short-description view below copies its
            // visibility.
            binding.programDescriptionHeader.visibility =
                    if (recording?.shortDescription.isNullOrEmpty() && recording?.details?.description.isNullOrEmpty())
                        View.GONE
                    else
                        View.VISIBLE

            binding.programShortDescription.visibility = binding.programDescriptionHeader.visibility

            // Returning false from both callbacks leaves Glide's own handling in place, so a
            // failure still moves on to any error request and a success still sets the drawable.
            val failedListener = object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    return false
                }
            }

            // Empty when the recording has no image name; otherwise the name is appended to the
            // configured EPG image base URL.
            val replaceImageUrl = recording?.image?.takeIf { it.isNotEmpty() }?.let { PrefManager.getInstance(requireContext()).epgImageUrl + it } ?: ""
            var replaceLogoUrl = PrefManager.getInstance(requireContext()).logoImageUrl + channel?.getChannelLogo(ColorManager.windowBackgroundText(true))
            val errorDrawable : Drawable? = context?.resources?.getDrawable(R.drawable.noimage)
            val errorBuilder = GlideApp.with(requireContext()).load(errorDrawable).fitCenter().listener(failedListener)

            // Three-step fallback: the program image cropped to fill, on failure the channel logo
            // centred inside, and on failure of that the noimage drawable fitted to the view.
            if (replaceImageUrl.isNotEmpty()) {
                // Padding is reset because this observer can run again after the logo branch has
                // padded the same view.
                binding.programImageView.setPadding(0, 0, 0, 0)

                val requestBuilder = GlideApp.with(requireContext()).load(replaceImageUrl)

                requestBuilder.error(
                        GlideApp.with(requireContext())
                                .load(replaceLogoUrl)
                                .error(errorBuilder).centerInside()
                ).centerCrop()
                        .into(binding.programImageView)
            } else if (replaceLogoUrl.isNotEmpty()) {

                // The logo alone is inset by a fifth of the screen width at the sides. For a width
                // of 1080 that is 216 pixels at the sides and 72 at top and bottom.
                val deviceSize = Util.getScreenWidth(context)
                if (deviceSize != null) {
                    val padding = deviceSize / 5
                    // vertical padding is a third of the horizontal one
                    val factor = padding / 3
                    binding.programImageView.setPadding(padding, factor, padding, factor)
                }

                // Unlike the program-image branch, a failed logo here collapses the image view
                // instead of showing the noimage drawable.
                val requestBuilder = Glide.with(requireContext()).load(replaceLogoUrl).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        // A height of 0 removes the image area from the layout. Returning true
                        // marks the failure as handled, so Glide sets no error drawable on the
                        // target.
                        val params = binding.programImageView.layoutParams
                        params.height = 0
                        binding.programImageView.layoutParams = params
                        return true
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }

                })

                requestBuilder.into(binding.programImageView)
            } else {
                // Zero padding again, for the same reason as in the first branch, before showing
                // the noimage drawable.
                binding.programImageView.setPadding(0, 0, 0, 0)
                errorBuilder.into(binding.programImageView)
            }
        })

        // Applies the app's colour theme to separators, background and texts. These colours are
        // set once here and are not refreshed by any observer.
        binding.view.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view3.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view4.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground())
        binding.programImageView.setBackgroundColor(ColorManager.windowBackgroundText(true))
        binding.programName.setTextColor(ColorManager.windowBackgroundText())
        binding.programSubname.setTextColor(ColorManager.windowBackgroundText())
        binding.programDescriptionHeader.setTextColor(ColorManager.windowBackgroundText())
        binding.programShortDescription.setTextColor(ColorManager.windowBackgroundText())
        binding.fskInfo.setTextColor(ColorManager.windowBackgroundText())
        binding.textViewStartTime.setTextColor(ColorManager.windowBackgroundText())
        binding.programInfoShort.setTextColor(ColorManager.windowBackgroundText())

        val iconContainer = binding.contextActionView.linearRootContainer

        // Only AppCompatButton children get the accent colours; other children of the action
        // container are left as they are.
        for (i in 0 until iconContainer.childCount) {
            val button = iconContainer.getChildAt(i)
            if (button is AppCompatButton) {
                button.setBackgroundColor(ColorManager.accent())
                button.setTextColor(ColorManager.accentText())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.programImageView.setOnClickListener(null)
    }

    override fun watchClicked(view: View) {
        // Does nothing until the recording observer has stored a recording.
        recording?.let { requestRecordingStream(it) }
    }

    override fun resumeClicked(view: View) {
        // Like watch, this is ignored while no recording has been received yet.
        recording?.let { requestResumeRecordingStream(it) }
    }

    override fun detailsClicked(view: View) {
        // No details possible. We are in details
    }

    override fun deleteClicked(view: View) {
        // Deletion runs in the view model; a CloseFragment command it emits is handled by the
        // uiCommand observer, which goes back.
        programDetailViewModel.deleteRecording()
    }

    override fun watchChannelClicked(view: View) {
        // Not offered for recordings
    }

    override fun recordClicked(view: View) {
        // Not offered for recordings
    }

    override fun seriesRecordClicked(view: View) {
        // Not offered for recordings
    }
}
