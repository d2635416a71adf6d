/*
 * Shows the details of one TV program on a channel: a header image, its title, an age-rating
 * label, people grouped by category, and a row of context actions (watch, record, series record,
 * delete). The program and channel pair comes in through an activity-scoped SharedProgramViewModel
 * and is handed to a fragment-scoped ProgramDetailViewModel. Several LiveData observers then
 * rebuild the action visibility whenever the pair, the emission device type, the merged EPG data
 * or a recording changes. The pair is also written to the instance state and posted again when the
 * fragment is re-created. onCreate must inject the factory before onActivityCreated builds the
 * view models, and every later callback uses the binding made in onCreateView.
 */
package com.obteria.tvfellow.programoverview

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ProgramDetailFragmentBinding
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment

import javax.inject.Inject

/**
 * Implements ProgramContextActionDialog.ClickListener, so the context action view in the layout
 * forwards its button taps to the overrides at the end of the class.
 */
class ProgramDetailFragment : BaseFragment(), ProgramContextActionDialog.ClickListener {
    private val TAG = this.javaClass.name
    /**
     * Stays null until the sharedData observer first runs; the record handlers skip their call
     * while this or programEntry is null.
     */
    private var channel: ChannelData? = null
    private var programEntry: ProgramEntry? = null
    @Inject
    lateinit var programViewModelFactory: MobileViewModelFactory
    private lateinit var sharedProgramViewModel: SharedProgramViewModel
    private lateinit var programDetailViewModel: ProgramDetailViewModel
    private lateinit var playerViewModel: PlayerViewModel
    /**
     * The key under which onSaveInstanceState stores the pair and onActivityCreated reads it back;
     * both must use the same string.
     */
    private val sharedDataKey = "sharedData"
    private lateinit var binding: ProgramDetailFragmentBinding

    /**
     * Passes the position the view model currently holds to ImageCarouselFragment.newInstance and
     * hands the new fragment to the BaseFragment helper replaceCurrentFragment.
     */
    private val imageClickListener = View.OnClickListener {
        val currImagePos = programDetailViewModel.currImagePos
        replaceCurrentFragment(
            ImageCarouselFragment.newInstance(
                currImagePos
            ),
            true,
            null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onActivityCreated reads programViewModelFactory; an
        // unset lateinit property would throw there.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the returned root is attached by the fragment framework,
        // not by this call.
        binding =
            DataBindingUtil.inflate(inflater, R.layout.program_detail_fragment, container, false)
        binding.contextActionView.setClickListener(this)
        binding.programImageView.setOnClickListener(imageClickListener)
        binding.programImageView.setBackgroundColor(ColorManager.cellBackground())

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = getString(R.string.details)
        initSupportActionBar(toolbar, false)

        // The gradient runs from opaque primary at the top through alpha 200, 150 and 100 down to
        // 0, so the toolbar stays readable at the top while the header image shows through further
        // down.
        binding.toolbar.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                ColorManager.primary(true),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 200),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 150),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 100),
                ColorUtils.setAlphaComponent(ColorManager.primary(true), 0)
            )
        )
        binding.mainCollapsingToolbar.setContentScrimColor(ColorManager.primary(true))
        showBackArrowInToolbar()
        toolbar?.let {
            // The icon is wrapped and mutated before tinting, so the tint applies to this
            // toolbar's copy rather than to a drawable state shared with other users of the same
            // resource.
            it.navigationIcon?.let { icon ->
                val drawable = DrawableCompat.wrap(icon)
                DrawableCompat.setTint(drawable.mutate(), ColorManager.primaryText())
                it.navigationIcon = drawable
            }
        }

        // Show the program name as title only while the app bar is fully collapsed
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            // Cached on the first callback; -1 means the range has not been read yet.
            var scrollRange = -1
            // Tracks whether a title is showing, so the blank title is set only once per
            // collapse-to-expand change and not on every scroll step.
            var isShow = true
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = binding.appBarLayout.totalScrollRange
                }
                // verticalOffset is 0 when fully expanded and -totalScrollRange when fully
                // collapsed; for example, a range of 600 and an offset of -600 sum to 0 and show
                // the name, while an offset of -300 clears it.
                if (scrollRange + verticalOffset == 0) {
                    setTitle(programEntry?.epg?.name ?: " ")
                    isShow = true
                } else if (isShow) {
                    setTitle(" ")
                    isShow = false
                }
            }
        })

        sharedProgramViewModel =
            ViewModelProvider(requireActivity(), programViewModelFactory).get(
                SharedProgramViewModel::class.java
            )
        programDetailViewModel =
            ViewModelProvider(this, programViewModelFactory).get(ProgramDetailViewModel::class.java)
        playerViewModel = ViewModelProvider(requireActivity(), programViewModelFactory).get(PlayerViewModel::class.java)


        // The cast checks only that the value is a Pair; it yields null when nothing was saved,
        // for example on the first creation.
        val sharedData = savedInstanceState?.getSerializable(sharedDataKey) as? Pair<ProgramEntry, ChannelData>
        sharedData?.let {
            sharedProgramViewModel.sharedData.postValue(it)
        }

        // For each pair, this feeds the detail view model, which expects both the channel and its
        // epg to be present. It keeps the channel and program for the click handlers, sets the
        // channel logo and recomputes which actions are visible.
        sharedProgramViewModel.sharedData.observe(viewLifecycleOwner){ p ->
            programDetailViewModel.setData(p?.second!!, p.first?.epg!!)
            channel = p.second
            programEntry = p.first

            // The logo URL is the configured base URL followed by the channel's logo path for the
            // current window background colour.
            binding.channelTextOrLogo.logosrc = PrefManager.getInstance(requireContext()).logoImageUrl + p.second?.getChannelLogo(ColorManager.windowBackground())

            // Prefers what the player view model reports as airing now on the channel, and falls
            // back to this program's own epg.
            var programNow: ProgramEntry.Epg? = playerViewModel.getProgramNow(p.second) ?: p.first?.epg

            // The device type falls back to MobileOtt while the main view model has not yet
            // reported one.
            val cav = ContextActionVisibility(
                p.first,
                programNow,
                p.second!!,
                mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, context = requireContext()
            )
            binding.contextActionView.setActionVisibility(cav)
            binding.channelNoPermissionsText.visibility = cav.channelNoPermissionsTextVisibility()

        }

        // Recomputes the action visibility for the current pair whenever the device type changes;
        // nothing happens while no pair has arrived.
        mainViewModel.emissionDeviceType.observe(viewLifecycleOwner) {
            sharedProgramViewModel.sharedData.value?.let { p ->
                var programNow: ProgramEntry.Epg? = playerViewModel.getProgramNow(p.second) ?: p.first?.epg

                val cav = ContextActionVisibility(
                    p.first,
                    programNow,
                    p.second!!,
                    mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, context = requireContext()
                )

                binding.contextActionView.setActionVisibility(cav)
                binding.channelNoPermissionsText.visibility = cav.channelNoPermissionsTextVisibility()
            }
        }



        // Both halves of the merged channel and epg pair must be present; partial emissions are
        // ignored.
        programDetailViewModel.mediatorLiveDataEpg.observe(viewLifecycleOwner){
            if(it?.first == null || it.second == null) return@observe

            // Builds a ProgramEntry from the channel's systemName and the emitted epg, so the
            // visibility rules see the view model's current data.
            val programEntry =  ProgramEntry(channel = it.first?.systemName!!, epg = it.second!!)

            val epg = playerViewModel.getProgramNow(it.first)
            val cav = ContextActionVisibility(
                programEntry,
                epg ?: programEntry.epg,
                it.first!!,
                mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, context = requireContext()
            )
            binding.contextActionView.setActionVisibility(cav)

            binding.channelNoPermissionsText.visibility = cav.channelNoPermissionsTextVisibility()

            // Label priority: an adult channel comes first, then the program's rating, then the
            // channel's rating, then the unrated text. For example, a program rating of null and a
            // channel rating of 12 gives -1 > 0 as false and 12 > 0 as true, so the label shows
            // 12. A rating of 0 counts as unrated.
            val fsk = if(it.first?.adult == true) {
                getString(R.string.adult_locked_content)
            } else if(it.second?.parentalRating?:-1 > 0) {
                getString(R.string.parental_rating_short, it.second?.parentalRating.toString())
            } else if(it.first?.parentalRating?:-1 > 0) {
                getString(R.string.parental_rating_short, it.first?.parentalRating.toString())
            } else {
                getString(R.string.not_parental_rating_short)
            }

            // The label is hidden only when the chosen string resource resolves to empty text.
            if(fsk.isNotEmpty()) {
                binding.fskInfo.visibility = View.VISIBLE
                binding.fskInfo.text = fsk
            } else {
                binding.fskInfo.visibility = View.GONE
            }

        }

        // When a recording pair is emitted, its second half is cast to Recording and the actions
        // are computed from the recording and the channel instead of from a program entry.
        programDetailViewModel.mediatorLiveDataRecording.observe(viewLifecycleOwner){
            if(it?.first == null || it.second == null) return@observe

            val cav = ContextActionVisibility(
                it.second as Recording,
                it.first,
                mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, context = requireContext()
            )
            binding.contextActionView.setActionVisibility(cav)

            binding.channelNoPermissionsText.visibility = cav.channelNoPermissionsTextVisibility()
        }
        // Setting the view model and lifecycle owner lets the layout's binding expressions observe
        // the view model's LiveData.
        binding.viewmodel = programDetailViewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // The switcher stays invisible until Glide delivers the first image; the factory makes
        // full-size, centre-cropped ImageViews.
        binding.programImageView.setFactory(getFactory(binding.view.context, ImageView.ScaleType.CENTER_CROP))
        binding.programImageView.visibility = View.INVISIBLE
        binding.programImageView.inAnimation = AnimationUtils.loadAnimation(
            binding.view.context,
            R.anim.slide_in_right
        )
        binding.programImageView.outAnimation = AnimationUtils.loadAnimation(
            binding.view.context,
            R.anim.slide_out_left
        )
        // The first image appears without the slide animation; only later images slide in and out.
        binding.programImageView.setAnimateFirstView(false)

        binding.programName.setTextColor(ColorManager.windowBackgroundText())
        binding.programSubname.setTextColor(ColorManager.windowBackgroundText())
        binding.programDescriptionHeader.setTextColor(ColorManager.windowBackgroundText())
        binding.programShortDescription.setTextColor(ColorManager.windowBackgroundText())
        binding.programInfoShort.setTextColor(ColorManager.windowBackgroundText())
        binding.fskInfo.setTextColor(ColorManager.windowBackgroundText())

        binding.textViewStartTime.setTextColor(ColorManager.windowBackgroundText())

        programDetailViewModel.image.observe(viewLifecycleOwner){ image ->
            var imageUrl = image

            // Without a program image, the channel logo is shown instead
            if(imageUrl.isNullOrEmpty()) {
                // A ViewSwitcher accepts at most two children and setFactory adds two new ones, so
                // the old views must be removed first. The logo gets centre-inside scaling and no
                // carousel click.
                binding.programImageView.removeAllViews()
                binding.programImageView.setFactory(getFactory(
                    binding.view.context,
                    ImageView.ScaleType.CENTER_INSIDE
                ))
                binding.programImageView.setOnClickListener(null)

                // Luminance below 0.5 means a dark cell background, and that boolean picks the
                // channel logo variant.
                imageUrl = PrefManager.getInstance(requireContext()).logoImageUrl + channel?.getChannelLogo(
                    ColorUtils.calculateLuminance(ColorManager.cellBackground()) < 0.5
                )
            }

            if (imageUrl.isNullOrEmpty()) {
                return@observe
            }

            // When the image is ready, setImageDrawable switches to the other child with the slide
            // animations, and the switcher is made visible.
            Glide.with(requireContext())
                .load(imageUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady( drawable: Drawable, transition: Transition<in Drawable>?) {
                        binding.programImageView.setImageDrawable(drawable)
                        binding.programImageView.visibility = View.VISIBLE
                    }
                })
        }

        // Clears the container on every epg emission so the category blocks are not added twice.
        programDetailViewModel.epg.observe(viewLifecycleOwner){epg ->
            binding.detailContainer.removeAllViews()
            epg?.details?.personsByCategory?.forEach {
                // Each name gets a trailing newline, so ["A", "B"] becomes "A\nB\n"; an empty list
                // leaves the text empty and the block is skipped.
                var bodyText = ""

                it.second.forEach { bt ->
                    bodyText+= bt + "\n"
                }

                if(bodyText.isNotEmpty()){
                    // Inflated with a null parent, so the block's root layout params from XML are
                    // dropped and addView applies the container's defaults.
                    val view = activity?.layoutInflater?.inflate(R.layout.head_body_text_block, null)
                    val viewTop = view?.findViewById<View>(R.id.view2)
                    val headerText = view?.findViewById<TextView>(R.id.headerText)
                    val bodyTextView = view?.findViewById<TextView>(R.id.bodyText)

                    headerText?.setTextColor(ColorManager.windowBackgroundText())
                    bodyTextView?.setTextColor(ColorManager.windowBackgroundText())

                    // The first element of each category pair is a string resource id.
                    headerText?.text = getString(it.first)
                    bodyTextView?.text = bodyText
                    viewTop?.setBackgroundColor(ColorManager.windowBackgroundText())

                    binding.detailContainer.addView(view)
                }
            }
        }

        binding.view.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view3.setBackgroundColor(ColorManager.windowBackgroundText())
        binding.view4.setBackgroundColor(ColorManager.windowBackgroundText())

        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))

        // Restyles only the direct children of the action container that are AppCompatButton;
        // other children keep their own colours.
        val linearRootContainer = binding.contextActionView.linearRootContainer
        for (i in 0 until linearRootContainer.childCount) {
            val child = linearRootContainer.getChildAt(i)
            if(child is AppCompatButton) {
                child.setBackgroundColor(ColorManager.accent())
                child.setTextColor(ColorManager.accentText())
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The pair is written as a Serializable, matching the cast used when it is read back in
        // onActivityCreated.
        outState.putSerializable(sharedDataKey, sharedProgramViewModel.sharedData.value)
    }

    /**
     * Returns a factory that the ViewSwitcher calls for each child; each ImageView fills its
     * parent using the given scale type.
     */
    private fun getFactory(context: Context, scaleType: ImageView.ScaleType): ViewSwitcher.ViewFactory {
        return ViewSwitcher.ViewFactory {
            val imageView = ImageView(context)
            imageView.scaleType = scaleType
            imageView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            imageView
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.programImageView.setOnClickListener(null)
    }
    /**
     * Adds a recording only when both the channel and its epg are known; otherwise the tap does
     * nothing.
     */
    override fun recordClicked(view: View) {
        channel?.let { ch -> programEntry?.epg?.let {epg->
            this.programDetailViewModel.addRecording(ch, epg)
            }
        }
    }

    override fun watchClicked(view: View) {
        // Requests the stream for this program through the BaseFragment helper and relies on the
        // sharedData observer having already set both fields.
        requestProgramStream(channel!!, programEntry!!)
    }

    override fun watchChannelClicked(view: View) {
        requestChannelStream(channel!!)
    }

    override fun seriesRecordClicked(view: View) {
        channel?.let { ch -> programEntry?.epg?.let {epg->
            this.programDetailViewModel.addSeriesRecording(ch, epg)
            }
        }
    }

    override fun deleteClicked(view: View) {
        // Takes no arguments, so which recording is removed is decided inside
        // ProgramDetailViewModel.
        programDetailViewModel.deleteRecording()
    }

    override fun resumeClicked(view: View) {
    }

    override fun detailsClicked(view: View) {
    }


}
