/*
 * Hosts the mobile video player screen: it inflates the player layout, hands its surface view to
 * an activity-scoped PlayerViewModel, and binds a control-widget layer and an error overlay to
 * that view model. onCreateView builds the views and the swipe detector, and onViewCreated starts
 * the player on the surface and registers the LiveData observers that drive thumbnails, seek bar
 * styling, the keep-screen-on flag, error text and the cast button tint. On orientation changes
 * the widget layer is inflated again, so initWidgetControls must run after each inflation to
 * restore listeners and colors. onStop suspends or stops playback, and onDestroyView disposes the
 * custom-setup subscription.
 */
package com.obteria.tvfellow.player

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.PlayerBinding
import com.obteria.tvfellow.databinding.PlayerControlWidgetsBinding
import com.obteria.tvfellow.databinding.PlayerErrorOverlayBinding
import com.obteria.tvfellow.utils.GlideApp
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import timber.log.Timber

/**
 * Fragment shown inside the player activity, holding the surface view and the overlays drawn on
 * top of it.
 */
class PlayerFragmentMobile : Fragment() {

    /**
     * Created in onCreateView and left nullable, so every access goes through safe calls.
     */
    var binding: PlayerBinding? = null
    /**
     * Replaced with a new inflation on each orientation change, so listeners attached to an older
     * instance are dropped with its views.
     */
    private var widgetBinding: PlayerControlWidgetsBinding? = null
    private var errorOverlayBinding: PlayerErrorOverlayBinding? = null

    /**
     * Filled by the dependency graph in onCreate, which must run before any ViewModelProvider call
     * that uses this factory.
     */
    @Inject lateinit var playerViewModelFactory: MobileViewModelFactory
    /**
     * Assigned in onViewCreated, and touching it earlier throws; onResume and onStop run after
     * that point.
     */
    lateinit var playerViewModel: PlayerViewModel
    @Inject lateinit var streamingManager: StreamingManager
    private lateinit var remoteViewModel: RemoteViewModel
    private var mainViewModel: MainViewModel? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * Kept so that onDestroyView can dispose the customPlayerSetupDelegate subscription made in
     * onViewCreated.
     */
    private var playerSetupDelegateDisposable: Disposable? = null

    private var isSurfaceCreated = false
    /**
     * Surface taken from the svMain view of the layout and passed to setupPlayer and
     * setupCustomPlayer.
     */
    private var voSurfaceView: voSurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to come first because the next line reads the lateinit factory.
        MobileApplication.graph.inject(this)
        mainViewModel = ViewModelProvider(requireActivity(), playerViewModelFactory).get(MainViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        isSurfaceCreated = false
        binding = DataBindingUtil.inflate(inflater, R.layout.player, container, false)

        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the widgets are added straight into widgetContainer instead of
        // being returned detached.
        widgetBinding = DataBindingUtil.inflate(inflater, R.layout.player_control_widgets, binding?.widgetContainer, true)
        errorOverlayBinding = binding?.playerErrorOverlay

        // Receives events from the touch listener set on playerRootView in initWidgetControls; of
        // all the callbacks, only swipe down acts.
        gestureDetector = GestureDetector(context, object : GestureListener() {
            override fun onSingleClick() {
            }

            override fun onDoubleClick() {

            }

            override fun onSwipeDown() {

                // On API 26 and above in portrait, a downward swipe behaves like pressing back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity?.onBackPressed()
                    }
                }
            }

            override fun onSwipeUp() {
            }

            override fun onSwipeLeft() {

            }

            override fun onSwipeRight() {

            }
        })

        voSurfaceView = binding?.svMain

        binding?.equalizer?.apply {
            setBarColor(ColorManager.accent())
            setAnimationDuration(5000)
        }

        widgetBinding?.apply {
            bufferIndicator.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)

            seekBar.setBackgroundTintList(ColorStateList.valueOf(ColorManager.accentText()))
            seekBar.setProgressTintList(ColorStateList.valueOf(ColorManager.accent()))
            // Secondary progress (buffered range) uses the accent color at alpha 200 of 255, about
            // 78% opaque, so it reads lighter than played progress.
            seekBar.setSecondaryProgressTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(ColorManager.accent(), 200)))
            seekBar.setThumbTintList(ColorStateList.valueOf(ColorManager.accent()))

            liveTimeMarker.setBackgroundColor(ColorManager.accent())
            liveTimeText.setTextColor(ColorManager.accent())
        }

        // Overlay close stops streaming first, then leaves the screen and finishes the activity.
        errorOverlayBinding?.let { binding ->
            binding.closeButton?.setOnClickListener {
                activity?.let {
                    streamingManager.stopStreaming()
                    it.onBackPressed()
                    it.finish()
                }
            }
        }

        errorOverlayBinding?.errorText?.setTextColor(Color.WHITE)


        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope means the same view model instances are shared with the host activity and
        // any sibling fragment using this factory.
        playerViewModel = ViewModelProvider(requireActivity(), playerViewModelFactory).get(PlayerViewModel::class.java)
        remoteViewModel = ViewModelProvider(requireActivity(), playerViewModelFactory).get(RemoteViewModel::class.java)

        binding?.viewmodel = playerViewModel
        widgetBinding?.viewmodel = playerViewModel
        errorOverlayBinding?.viewmodel = playerViewModel
        // The overlay gets the same marker string that the error observer compares against below.
        errorOverlayBinding?.setParetalControlError("PARENTAL_LOCKED_ERROR")

        // Setting the view lifecycle as owner makes the data-bound views follow LiveData only
        // while this view exists.
        binding?.lifecycleOwner = viewLifecycleOwner
        widgetBinding?.lifecycleOwner = viewLifecycleOwner
        errorOverlayBinding?.lifecycleOwner = viewLifecycleOwner

        playerViewModel.apply {

            // The player is attached before the observers are added; the !! throws if the layout
            // has no svMain view.
            setupPlayer(voSurfaceView!!)

            // Runs after widgetBinding has its view model, and also registers a channel observer
            // on the view lifecycle.
            initWidgetControls()

            isUserSeeking.observe(viewLifecycleOwner, Observer { isSeeking ->
                val drawableId = if (isSeeking) R.drawable.thumb_image_seeking else R.drawable.thumb_image

                val drawable  = ContextCompat.getDrawable(requireContext(), drawableId)

                widgetBinding?.seekBar?.thumb = drawable
            })

            channel.observe(viewLifecycleOwner, Observer {
                playerViewModel.findChannelSorter(it)
            })

            // The emitted value is ignored; any emission hides the preview.
            hideThumbnail.observe(viewLifecycleOwner, Observer {
                binding?.previewThumbnail?.visibility = View.INVISIBLE
            })

            // Builds a fallback request that draws plain black, and a main request for the URL
            // that uses the fallback as its error request; both share one listener.
            thumbnailPreview.observe(viewLifecycleOwner, Observer { url ->
                // Shows the thumbnail view once any of the requests below has loaded
                val listener = object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on with its own failure handling, which is
                        // what starts the black fallback request.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Whether the URL image or the black fallback loads, the preview becomes
                        // visible; false lets Glide still set the drawable on the view.
                        binding?.previewThumbnail?.visibility = View.VISIBLE
                        return false
                    }
                }

                GlideApp.with(requireContext())
                    .load(ColorDrawable(Color.BLACK))
                    .fitCenter()
                    .listener(listener).also { request ->
                        binding?.previewThumbnail?.let {
                            // An empty URL skips the network request and shows the black fallback
                            // directly.
                            if (url.isNotEmpty()) {
                                GlideApp.with(requireContext())
                                    .load(url)
                                    .error(request)
                                    .centerInside()
                                    .centerInside()
                                    .listener(listener)
                                    .into(it)
                            } else {
                                request.into(it)
                            }
                        }
                    }
            })

            // The seek bar thumb is hidden only when widgets are not visible, the screen is
            // portrait and remote mode is exactly false. Example: INVISIBLE in portrait while
            // local gives alpha 0; the same in landscape, or with remote mode still null, keeps
            // 255.
            widgetVisibility.observe(viewLifecycleOwner, Observer {
                Timber.e( "playerViewModel.widgetVisibility.observe, vis = $it")
                var alpha = 255

                if (it != View.VISIBLE && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && isInRemoteMode.value == false){
                    alpha = 0
                }

                // mutate gives this thumb its own drawable state, so the alpha change does not
                // spread to other users of the same drawable.
                widgetBinding?.seekBar?.thumb?.mutate()?.alpha = alpha
            })

            // The screen stays awake while playing or paused; every other player state lets it
            // sleep again.
            playerState.observe(viewLifecycleOwner, Observer { state ->

                when (state) {
                    VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING,
                    VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED -> {
                        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                    else -> {
                        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            })

            // The message falls back from message to localizedMessage to the generic unknown-error
            // string; a null error, as posted in onStop, ends on that generic string.
            error.observe(viewLifecycleOwner, Observer { error ->
                var msg = error?.message
                if (msg == null) {
                    msg = error?.localizedMessage
                    if (msg == null) {
                        msg = getString(R.string.error_unknown)
                    }
                }

                // Both lock errors turn the retry button into an unlock button; only the parental
                // case fills in the content's parental rating.
                if (msg == "PARENTAL_LOCKED_ERROR"){
                    val parentalRating = streamingManager.streamContentSubject.value?.parentalRating
                    errorOverlayBinding?.errorText?.text = String.format(getString(R.string.parental_locked_content),parentalRating)
                    errorOverlayBinding?.retryButton?.text=getString(R.string.parentalcontrol_unlock)
                } else if (msg == "ADULT_LOCKED_ERROR"){
                    errorOverlayBinding?.errorText?.text = getString(R.string.adult_locked_content)
                    errorOverlayBinding?.retryButton?.text=getString(R.string.parentalcontrol_unlock)
                } else {
                    Timber.e("error = ${error?.localizedMessage}")
                    // The message is mapped to a string resource by name. Example: a
                    // localizedMessage of "timeout" looks up a string named player_timeout, and if
                    // none exists (id 0) the raw message is shown.
                    val errorMsg = "player_" + error?.localizedMessage
                    val resId = resources.getIdentifier(errorMsg, "string", activity?.packageName)
                    val errorLabel = if (resId == 0) {
                        error?.localizedMessage ?: getString(R.string.error_unknown)

                    } else {
                        getString(resId)
                    }
                    errorOverlayBinding?.errorText?.text = errorLabel
                    errorOverlayBinding?.retryButton?.text=getString(R.string.try_again)
                }
            })

            // Going back to local mode attaches the player to the surface again; true or null
            // leaves it alone.
            isInRemoteMode.observe(viewLifecycleOwner, Observer { remote ->
                if (remote == false) {
                    playerViewModel.setupPlayer(voSurfaceView!!)
                }

                val currentChromecastDevice = remoteViewModel.connectedDevice.value?.type

                // The cast button counts as active only when the connected device type equals the
                // STB or Chromecast type.
                val remoteEnabled = currentChromecastDevice == RemoteDevice.DeviceType.STB.type ||
                        currentChromecastDevice == RemoteDevice.DeviceType.Chromecast.type

                widgetBinding?.castButton?.drawable?.apply {
                    // SRC_IN recolors the whole icon in the chosen color while keeping its shape
                    // from the original alpha.
                    setColorFilter(PorterDuffColorFilter(if (remoteEnabled) ColorManager.accent(true) else Color.WHITE, PorterDuff.Mode.SRC_IN))
                }
            })

            // postValue delivers the orientation on the main thread later rather than setting it
            // at once.
            isPortrait.postValue(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        }

        Util.copyfile(context, "voVidDec.dat", "voVidDec.dat")
        Util.copyfile(activity, "cap.xml", "cap.xml")

        binding?.playerErrorOverlay?.retryButton?.apply {
            setBackgroundColor(ColorManager.accent())
            setTextColor(ColorManager.accentText())
        }

        // When radio animation is on, the equalizer is shown over a black background and animated;
        // otherwise it is hidden and its bars stopped.
        playerViewModel.isRadioAnimationEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            binding?.equalizer?.apply {
                if (enabled) {
                    // The label is needed because inside apply the receiver is the equalizer view,
                    // not the fragment.
                    this@PlayerFragmentMobile.binding?.equalizer?.setBackgroundColor(Color.BLACK)

                    visibility = View.VISIBLE
                    animateBars()
                } else {
                    visibility = View.INVISIBLE
                    stopBars()
                }
            }
        })

        // Each emission rebuilds the custom player on the current surface; the subscription lives
        // until onDestroyView.
        playerSetupDelegateDisposable = playerViewModel.customPlayerSetupDelegate.subscribe {
            playerViewModel.setupCustomPlayer(voSurfaceView)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Stops local playback and drops remote connections as a pair; used by onStop and the widget
     * close button.
     */
    fun stopPlayer() {
        playerViewModel.stopPlayer()
        remoteViewModel.clearConnections()
    }

    override fun onDestroy() {
        super.onDestroy()

        Timber.e("onDestroy")
        // Clears the flag here too, so the window is not left awake once the fragment is gone.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()

        Timber.e("onResume")
        playerViewModel?.onResumePlayer()
    }

    override fun onPause() {
        super.onPause()

        Timber.e("onPause")
    }

    override fun onStop() {
        super.onStop()

        Timber.e("onStop")
        // Only this activity type supplies shouldSuspendPlayback; under any other host, onStop
        // does nothing further.
        val playerActivity = activity as? PlayerActivityKotlinPiPTest
        playerActivity?.let {
            val suspendPlayback = it.shouldSuspendPlayback
            // The error is cleared before either branch, which resets the overlay text through the
            // error observer.
            playerViewModel.error.postValue(null)

            // When the activity asks for suspension, playback is suspended; otherwise it is
            // stopped only in local mode, so remote or not yet known mode keeps running.
            if (suspendPlayback) {
                playerViewModel.suspendPlayer(false)
            } else {
                val isRemote = playerViewModel?.isInRemoteMode?.value
                if (isRemote == false) {
                    stopPlayer()
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.e("onDestroyView")
        // Disposing here keeps the subscription from calling setupCustomPlayer after the view and
        // its surface are gone.
        playerSetupDelegateDisposable?.dispose()
        playerSetupDelegateDisposable = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Called only when the activity handles orientation changes itself instead of being
        // recreated. Both orientations rebuild the widget layer the same way: clear the container,
        // inflate again, reapply controls and bindings; an undefined orientation leaves the
        // widgets as they are.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val inflater = LayoutInflater.from(context)
                binding?.widgetContainer?.removeAllViews()
                widgetBinding = DataBindingUtil.inflate(inflater, R.layout.player_control_widgets,
                    binding?.widgetContainer
                    , true)

                // Must follow the new inflation, since the fresh widgets have no listeners or
                // colors of their own yet.
                initWidgetControls()

                widgetBinding?.viewmodel = playerViewModel
                // The view lifecycle is the lifecycle owner here, as in onViewCreated.
                widgetBinding?.lifecycleOwner = viewLifecycleOwner


            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                val inflater = LayoutInflater.from(context)
                binding?.widgetContainer?.removeAllViews()
                widgetBinding = DataBindingUtil.inflate(inflater, R.layout.player_control_widgets,
                    binding?.widgetContainer
                    , true)

                initWidgetControls()

                widgetBinding?.viewmodel = playerViewModel
                widgetBinding?.lifecycleOwner = viewLifecycleOwner
            }
        }
    }

    /**
     * Turns raw detector callbacks into named tap and swipe callbacks that the fragment implements
     * in onCreateView.
     */
    private abstract inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Distances are compared in pixels and fling velocity in pixels per second.
         */
        private val SWIPE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100
        private val SCROLL_THRESHOLD = 20

        /**
         * Returning false here does not stop detection, because the touch listener hands every
         * event to the detector anyway.
         */
        override fun onDown(e: MotionEvent): Boolean = false

        /**
         * Returns false, so a single tap is not reported as consumed.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onSingleClick()
            super.onSingleTapUp(e)
            return false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleClick()
            super.onDoubleTap(e)
            return true
        }

        abstract fun onSingleClick()
        abstract fun onDoubleClick()

        /**
         * The axis with the larger movement decides the direction, and both distance and speed on
         * that axis must exceed 100. Example: dx 150, dy 40, vx 300 gives a right swipe; dx 50, dy
         * -200, vy -500 gives an up swipe; dx 80 gives nothing. Always returns true.
         */
        override fun  onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown()
                        } else {
                            onSwipeUp()
                        }
                    }
                }
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()
            }
            return true
        }

        abstract fun onSwipeDown()

        abstract fun onSwipeUp()

        abstract fun onSwipeLeft()

        abstract fun onSwipeRight()

    }


    /**
     * Attaches listeners, colors and the channel observer to whatever widgetBinding currently
     * holds; safe calls make it a no-op when there are no widgets.
     */
    private fun initWidgetControls() {
        Timber.e( "============> initWidgetControls")
        widgetBinding?.let { widgets ->

            widgets.playerRootView.setOnTouchListener { _, event ->
                gestureDetector?.onTouchEvent(event)
                false
            }

            widgets.bufferIndicator.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)

            widgets.seekBar.setBackgroundTintList(ColorStateList.valueOf(ColorManager.accentText()))
            widgets.seekBar.setProgressTintList(ColorStateList.valueOf(ColorManager.accent()))
            widgets.seekBar.setSecondaryProgressTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(ColorManager.accent(), 200)))
            widgets.seekBar.setThumbTintList(ColorStateList.valueOf(ColorManager.accent()))

            widgets.liveTimeMarker.setBackgroundColor(ColorManager.accent())
            widgets.liveTimeText.setTextColor(ColorManager.accent())

            // Marks the widgets hidden before leaving, so the thumb-alpha rule sees the new
            // visibility.
            widgets.minimizeButton?.setOnClickListener {
                playerViewModel.widgetVisibility.postValue(View.INVISIBLE)
                activity?.onBackPressed()
            }

            widgets.toolbarButton?.setOnClickListener {
                (activity as? PlayerActivityKotlinPiPTest)?.showDrawerLayout()
            }

            // Switches between sensor landscape and fixed portrait based on the current
            // orientation, which then goes through onConfigurationChanged.
            widgets.fullscreenButton.setOnClickListener {
                activity?.let { activity ->

                    if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }

            // Shows the device picker through the remote view model, then leaves the player
            // screen.
            widgets.castButton.setOnClickListener {
                Timber.e("castButton.setOnClickListener")
                remoteViewModel.showDevicesFragment()
                activity?.onBackPressed()
            }

            // The !! throws if the fragment is no longer attached to an activity.
            widgets.showProfileAssetsButton.setOnClickListener {
                (AssetSelectionFragment())
                    .show(activity?.supportFragmentManager!!, "streamingProfileAssets")
            }

            // Order: stop streaming, stop the player and clear remote connections, then go back
            // and finish the activity.
            widgets.closeButton.setOnClickListener {
                streamingManager.stopStreaming()
                stopPlayer()
                activity?.onBackPressed()
                activity?.finish()
            }

            playerViewModel.channel.observe(viewLifecycleOwner, Observer {

                it?.let { channel ->
                    widgets.channelLogo?.let {
                        // The logo URL is the stored logo base URL followed by the channel's logo
                        // path.
                        val logoUrl = PrefManager
                            .getInstance(requireContext())
                            .logoImageUrl + channel.getChannelLogo(true)

                        GlideApp.with(it).load(logoUrl).into(it)
                    }
                    // The seek bar is disabled for TV content that has no time shift and no
                    // pause-seek in either direction; otherwise it needs forward or backward
                    // winding. Example: TV, no time shift, no pause-seek gives disabled; non-TV
                    // with forward winding gives enabled.
                    val assetsPickerEnabled = !(playerViewModel.isTv() && !playerViewModel.hasTimeShift()
                            && !playerViewModel.isPauseSeekReverseAvailable() && !playerViewModel.isPauseSeekForwardAvailable())
                            && (playerViewModel.hasForwardWinding() || playerViewModel.hasBackwardWinding())

                    widgets.seekBar.isEnabled = assetsPickerEnabled
                }

            })

        }
    }
}
