/*
 * Runs the main screen of the phone app. It picks a light or dark theme from ColorManager's
 * primary color and builds the bottom navigation from the user's rights. It also turns events from
 * the shared view models and UIManager into dialogs, fragments and player launches. onCreate wires
 * the injected managers, the four view models and the observers that live for the whole activity.
 * onStart and onStop own the message-box and PIN-dialog subscriptions, and onResume attaches the
 * Cast listeners and the app-lifecycle subscription. The connected device's type decides where
 * volume keys go, how the devices icon is tinted and which player gets set up, and Cast session
 * callbacks pass the active session on to PlayerViewModel.
 */
package com.obteria.tvfellow

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.PinDialogTransferObject
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.remote.RemoteDevicesFragment
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import com.obteria.tvfellow.ui_extension.ContextActionMenu
import com.obteria.tvfellow.ui_extension.ContextMenuActionButton
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.obteria.tvfellow.utils.BaseActivity
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.NavMenuItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

class MainActivity : BaseActivity() {

    /**
     * Subscribed in onResume with the consumer field. Each true value is passed to
     * parentalControlManager.inBackground unless the activity is in picture-in-picture, and false
     * values are ignored there.
     */
    @Inject
    lateinit var appLifeCycleSubject: BehaviorSubject<Boolean>

    val TAG = javaClass.simpleName
    private lateinit var bottomNavView: BottomNavigationView

    private val PLAYER_TAG = "player_tag"
    private val DEVICE_FRAG_TAG = "device_frag_tag"

    /**
     * Disposed and re-created on every onResume, so only one lifecycle subscription is live at a
     * time. It is not disposed in onPause, only in onDestroy.
     */
    private var lifecycleListenerDisposable: Disposable? = null
    /**
     * Lives from onCreate to onDestroy, so a request to open the player is acted on even while the
     * activity is stopped.
     */
    private var showPlayerDisposable: Disposable? = null

    private var mainRootFrameLayout: FrameLayout? = null
    private var mainRootConstraintLayout: ConstraintLayout? = null

    private lateinit var remoteViewModel: RemoteViewModel
    private lateinit var playerViewModel: PlayerViewModel
    @Inject lateinit var viewModelFactory: MobileViewModelFactory
    @Inject lateinit var mInterceptor: CustomInterceptor
    @Inject lateinit var uiManager: UIManager
    @Inject lateinit var streamingManager: StreamingManager
    @Inject lateinit var parentalControlManager: ParentalControlManager
    private lateinit var mainViewModel: MainViewModel
    private lateinit var messagesViewModel: MessagesViewModel
    private var menu: Menu? = null
    private var enableVOLOG: Boolean = false

    /**
     * Bundle key for the bottom navigation's selected item id. It is written in
     * onSaveInstanceState and read back when rights data arrives after a restore.
     */
    private val selectedItemKey = "selectedItem"

    //for casting
    private var mCastStateListener: CastStateListener? = null
    /**
     * Stays null unless PrefManager holds a chromeCastAppId when onResume runs, which is why every
     * use of it is null-safe.
     */
    private var mCastContext: CastContext? = null
    private val mSessionManagerListener = SessionManagerListenerImpl()
    /**
     * Set from onSessionStarted and onSessionResumed, or taken from the session manager in
     * onResume when still null. onSessionEnded clears it only when the ending session is this one.
     */
    var castSession: CastSession? = null

    //for pip
    private val pipPlayerActivityRequestCode = 155

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, so every @Inject field is set before super.onCreate and the rest
        // of this method read them.
        MobileApplication.graph.inject(this)
        super.onCreate(savedInstanceState)

        Resource.setContext(this)
        ColorManager.init(this)
        // A primary color whose luminance is above 0.5 gets the light theme: white (1.0) picks
        // AppThemeNormalLight and black (0.0) picks AppThemeNormalDark. The theme must be set
        // before setContentView so the layout inflates with it.
        if (ColorUtils.calculateLuminance(ColorManager.primary()) > 0.5) {
            setTheme(R.style.AppThemeNormalLight)
        } else {
            setTheme(R.style.AppThemeNormalDark)
        }
        // ColorManager is set up a second time only after the theme is chosen and before the
        // layout is inflated and colored below.
        ColorManager.init(this, true)
        setContentView(R.layout.activity_main)
        findViewById<ConstraintLayout?>(R.id.mainRootConstraintLayout)?.setBackgroundColor(ColorManager.windowBackground())
        // Window.statusBarColor exists only from API 21, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ColorManager.primary()
        }

        // Process-wide RxJava handler for errors that no subscriber can receive. Without it RxJava
        // would pass them to the thread's uncaught-exception handler. An UndeliverableException is
        // unwrapped to its cause and only logged.
        RxJavaPlugins.setErrorHandler { e ->
            var error = e
            if (error is UndeliverableException) {
                error = error.cause!!
            }
            Log.e(LaunchActivity.TAG, "RxJavaPlugin:Global Error Handler: = " + error?.localizedMessage)

        }

        if (enableVOLOG) {
            verifyStoragePermissions(this)
        }

        //setup network interceptor
        PrefManager.getInstance(this).userForDirectLogin.let {
            mInterceptor.setInterceptor(PrefManager.getInstance(this).domain)
        }
        // The session exists from here on (the login screen already built StreamingManager);
        // without these settings no PIN is ever asked and no failed try is counted.
        parentalControlManager.loadParentalControlSettings()

        // All four view models come from the injected factory and are scoped to this activity, so
        // they outlive configuration changes of this screen.
        remoteViewModel = ViewModelProvider(this, viewModelFactory)
            .get(RemoteViewModel::class.java)

        playerViewModel = ViewModelProvider(this, viewModelFactory)
            .get(PlayerViewModel::class.java)

        mainViewModel = ViewModelProvider(this, viewModelFactory)
            .get(MainViewModel::class.java)

        messagesViewModel = ViewModelProvider(this, viewModelFactory)
            .get(MessagesViewModel::class.java)

        // The replay-activation dialog cannot be cancelled, so its positive button is the only way
        // out. The switch's state at that moment is passed to setReplayActivation.
        mainViewModel.eventBusMainActivity.observe(this, androidx.lifecycle.Observer {
            if (it is MainViewModel.Command.ReplayActivation) {
                val dlg = ColoredAlertDialog(this)
                dlg.setTitle(R.string.replay_activation_caption)
                val view = layoutInflater.inflate(R.layout.replay_activation, null, false)
                dlg.setView(view)
                val sw = view.findViewById<Switch>(R.id.replayActivationSwitch)
                dlg.setCancelable(false)
                dlg.setPositiveButton(R.string.replay_button_confirm, { _, _ ->
                    mainViewModel.setReplayActivation(sw.isChecked)
                })
                val alert = dlg.create()
                alert.show()
            }
        })

        // Only the ShowDevicesFragment command is handled here; every other UI command is ignored
        // by this activity.
        remoteViewModel.currentUiCommand.observe(this, androidx.lifecycle.Observer {
            when (it) {
                is RemoteRepository.UiCommand.ShowDevicesFragment -> showDevicesFragment()
                else -> {}
            }
        })

        // Each change of the cellular-connection flag updates the header that the shared
        // interceptor adds to requests.
        mainViewModel.cellularStreaming.observe(this, androidx.lifecycle.Observer { hasMobileNetworkConnection ->
            mInterceptor.setCellularConnectionHeader(hasMobileNetworkConnection)
        })

        // The subscription is held in compositeDisposable until onDestroy. An STB builds its
        // player at once, while a Chromecast device waits for onSessionStarted or
        // onSessionResumed. A Mobile device is only handled when it is the current device and the
        // player is in remote mode.
        remoteViewModel.connectedDevice.subscribe({
            when {
                it.type == RemoteDevice.DeviceType.STB.type -> playerViewModel.setupStbPlayer(it)
                it.type == RemoteDevice.DeviceType.Chromecast.type -> Timber.e("Waiting for SessionManagerListener, which calls 'setupChromeCastPlayer'")
                it.type == RemoteDevice.DeviceType.Mobile.type -> if (it?.currentDevice == true) {
                    // Without the player on screen, the phone's player is set up without a surface.
                    if (playerViewModel.isInRemoteMode.value == true) {
                        // When something observes customPlayerSetupDelegate, that observer is
                        // asked to do the setup. Only when none is listening is the custom player
                        // set up with a null surface.
                        if (playerViewModel.customPlayerSetupDelegate.hasObservers()) playerViewModel.customPlayerSetupDelegate.onNext(true)
                        else playerViewModel.setupCustomPlayer(null)
                    }
                }
            }

            Timber.e("connectedDevice changed to: type = ${it.deviceTypeName}, name = ${it.name}")
            // Rebuilds the options menu so the devices icon is re-tinted for the new device type.
            invalidateOptionsMenu()
        }).addTo(compositeDisposable)

        playerViewModel.isPlayerActivityOpened.observe(this, androidx.lifecycle.Observer {
            Timber.e("isPlayerActivtyOpened = $it")
        })

        showPlayerDisposable?.dispose()
        // Each emission launches the player activity; the emitted content type is only logged.
        showPlayerDisposable = playerViewModel.showMobilePlayer.subscribe {
            Timber.e("showMobilePlayer, contentType = $it")
            showPlayer()
        }

        mainRootFrameLayout = findViewById(R.id.mainRootFrameLayout)
        mainRootConstraintLayout = findViewById(R.id.mainRootConstraintLayout)

        bottomNavView = findViewById(R.id.bottom_navigation)

        // Every rights emission rebuilds the navigation items. savedInstanceState is the one
        // captured by onCreate, so within one activity instance every emission either selects the
        // first item or only re-checks the saved item.
        mainViewModel.rightsData.observe(this, androidx.lifecycle.Observer {
            val menuItems = setMenuStructure(it)
            initBottomNavigation(bottomNavView, menuItems)
            if (savedInstanceState == null) {
                // Selecting the id triggers navigation to that item. The first entry is always
                // EPG, because setMenuStructure adds it unconditionally.
                bottomNavView.selectedItemId = menuItems[0].type.itemId
            } else {
                // On restore the saved item is only marked checked, not selected, so no navigation
                // runs and the restored fragments stay. A missing key reads as 0, and findItem
                // then usually finds nothing, so nothing is checked.
                savedInstanceState.getInt(selectedItemKey).let {
                    bottomNavView.menu.findItem(it)?.isChecked = true
                }
            }
        })

        // Badge on the settings item shows the number of unconfirmed messages
        messagesViewModel.messages.observe(this, androidx.lifecycle.Observer { messages ->
            val badge = bottomNavView.getOrCreateBadge(NavMenuItem.NavMenuType.SETTINGS.itemId)
            // Only messages whose confirmed is exactly false are counted, so null does not count.
            // For confirmed values false, null, true and false the badge shows 2.
            var count = 0
            messages.forEach { message ->
                if (message.confirmed == false) {
                    count++
                }
            }
            // At zero the badge is hidden and its colors made transparent. Otherwise it shows the
            // count in white on red.
            if (count > 0) {
                badge.backgroundColor = Color.RED
                badge.badgeTextColor = Color.WHITE
                badge.number = count
                badge.isVisible = true
            } else {
                badge.backgroundColor = Color.TRANSPARENT
                badge.badgeTextColor = Color.TRANSPARENT
                badge.clearNumber()
                badge.isVisible = false
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores whichever item is selected now; onCreate's rights observer reads it back.
        outState.putInt(selectedItemKey, bottomNavView.selectedItemId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // The devices item is hidden while the device list or the remote control is on screen.
        // Otherwise it is shown and tinted by the connected device's type.
        menuInflater.inflate(R.menu.menu_main, menu)
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        val isDeviceFragment = fragment is RemoteDevicesFragment
        val isRemoteControlFragment = fragment is RemoteControlFragment
        if (!isDeviceFragment && !isRemoteControlFragment) {
            var connectedDeviceType: Int? = null
            var variableDeviceAccentedColor = false
            // With no connected device, or a type not listed below, variableDeviceAccentedColor
            // stays false.
            remoteViewModel.connectedDevice.value?.let {
                connectedDeviceType = it.type
            }
            connectedDeviceType?.let {
                when (it) {
                    RemoteDevice.DeviceType.STB.type -> {
                        variableDeviceAccentedColor = true
                    }
                    RemoteDevice.DeviceType.Chromecast.type -> {
                        variableDeviceAccentedColor = true
                    }
                    RemoteDevice.DeviceType.Mobile.type -> {
                        variableDeviceAccentedColor = false
                    }
                }
            }
            val deviceIcon = getDrawable(R.drawable.devices_24dp)
            // An STB or Chromecast tints the icon with the accent color; a Mobile device or no
            // device uses the primary text color.
            deviceIcon?.colorFilter = PorterDuffColorFilter(if (variableDeviceAccentedColor) { ColorManager.accent(true) } else { ColorManager.primaryText(true) }, PorterDuff.Mode.SRC_IN)
            menu.findItem(R.id.remoteDevicesItem)?.isVisible = true
            menu.findItem(R.id.remoteDevicesItem)?.icon = deviceIcon
        } else {
            menu.findItem(R.id.remoteDevicesItem)?.isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the device list. The super result is still returned, so this item is not reported
        // as consumed here.
        if (item.itemId == R.id.remoteDevicesItem) {
            showDevicesFragment()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Coming to the foreground clears the background flag that parental control reads.
        parentalControlManager.inBackground.onNext(false)

        if (isCastApiAvailable(this)) {
            // The old state listener is removed before a new one may replace it, so repeated
            // resumes do not stack listeners.
            mCastStateListener?.let { mCastContext?.removeCastStateListener(it) }
            // The CastContext is fetched only when an app id is stored, and this state listener
            // only logs the new state.
            if (PrefManager.getInstance(this)?.chromeCastAppId != null) {
                mCastStateListener = CastStateListener {
                    Timber.e("newState = $it")
                }
                mCastContext = CastContext.getSharedInstance(applicationContext)
            }

            mCastStateListener?.let { mCastContext?.addCastStateListener(it) }
            mCastContext?.sessionManager?.addSessionManagerListener(
                mSessionManagerListener, CastSession::class.java
            )
            // Picks up a session that was already running when none has been recorded yet.
            if (castSession == null) {
                castSession = CastContext.getSharedInstance(applicationContext).sessionManager.currentCastSession
            }
        }

        // BehaviorSubject hands its latest value to the new subscriber at once. Errors from the
        // subject are only logged.
        lifecycleListenerDisposable?.dispose()
        lifecycleListenerDisposable = appLifeCycleSubject.subscribe(consumer, io.reactivex.functions.Consumer {
            Timber.e("lifeCycleListener throws exception!!")
        })
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Every non-null long-press event is published. Being a BehaviorSubject, it gives a late
     * subscriber the most recent event.
     */
    val onKeyLongPressSubject: BehaviorSubject<KeyEvent> = BehaviorSubject.create()

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        event?.let{
            onKeyLongPressSubject.onNext(event)
        }

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // While the remote control fragment is shown, long presses on the volume keys are consumed
        // so the system does not act on them.
        return if (fragment is RemoteControlFragment) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> true
                else -> super.onKeyLongPress(keyCode, event)
            }
        } else {
            super.onKeyLongPress(keyCode, event)
        }
    }

    /**
     * ret starts true, so a volume key sent to the STB counts as handled and the phone's own
     * volume stays unchanged. Every other key, or any key with no STB connected, goes to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var ret = true

        val connectedDevice = remoteViewModel.connectedDevice.value

        // Volume keys are forwarded to a connected set-top box
        if (connectedDevice?.isSTB == true) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP ->
                    remoteViewModel.sendKey(RemoteViewModel.KEYMAP.VolumeUp)

                KeyEvent.KEYCODE_VOLUME_DOWN ->
                    remoteViewModel.sendKey(RemoteViewModel.KEYMAP.VolumeDown)

                else ->
                    ret = super.onKeyDown(keyCode, event)
            }
        } else {
            ret = super.onKeyDown(keyCode, event)
        }

        return ret
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Timber.e("onActivityResult")
        // The player activity's result is only logged.
        when (requestCode) {
            pipPlayerActivityRequestCode -> {
                Timber.e("activty result for requestCode 100, resultCode = $resultCode")
            }
        }
    }

    private fun showPlayer() {
        Timber.e("showPlayer!!!")
        val intent = Intent(this, PlayerActivityKotlinPiPTest::class.java)
        // SINGLE_TOP reuses a player instance already on top of its task instead of stacking a
        // second one. The request code lets onDestroy close that activity with finishActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        Timber.e("startActivityIfNeeded")
        startActivityIfNeeded(intent, pipPlayerActivityRequestCode)
    }

    /**
     * Both subscriptions live from onStart to onStop and are recreated on every start.
     */
    var messageBoxDisposable: Disposable? = null
    var pinDialogDisposable: Disposable? = null
    /**
     * Holds the connectedDevice subscription, the PIN-dialog subscriptions and each PIN result
     * subscription, and is cleared only in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onStart() {
        super.onStart()

        messageBoxDisposable?.dispose()
        // A null model is ignored. Otherwise useAlertDialog chooses between a standard AlertDialog
        // and the app's ContextActionMenu.
        messageBoxDisposable = uiManager.messageBoxSubject.subscribe {
            it?.let { model ->
                if (model.useAlertDialog) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(model.title).setMessage(model.message)

                    // An AlertDialog has one neutral, one negative and one positive slot. If two
                    // buttons share a characteristic, the later one replaces the earlier, and any
                    // other characteristic is dropped.
                    for (data in model.buttons) {
                        val listener = DialogInterface.OnClickListener { di, _ ->
                            data.action?.invoke()
                            if (data.closeAfterExecution) {
                                di.dismiss()
                            }
                        }

                        // The listener runs the button's action first and then dismisses only if
                        // closeAfterExecution is set.
                        when (data.buttonCharacteristic) {
                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEUTRAL ->
                                builder.setNeutralButton(data.text, listener)
                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEGATIV ->
                                builder.setNegativeButton(data.text, listener)
                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.POSITIV ->
                                builder.setPositiveButton(data.text, listener)
                            else -> {
                            }
                        }
                    }

                    val alert = builder.create()
                    alert.show()

                } else {
                    // The menu version keeps action, text and close flag but ignores
                    // buttonCharacteristic, and shows the buttons stacked when the orientation is
                    // VERTICAL.
                    var buttonsList: List<ContextMenuActionButton> = model.buttons.map {
                        ContextMenuActionButton(
                            it.action,
                            it.text,
                            it.closeAfterExecution
                        )
                    }

                    ContextActionMenu().show(
                        this,
                        model.title,
                        model.message,
                        buttonsList,
                        model.orientation == MessageBoxModel.Companion.Orientation.VERTICAL,
                        model.checkBoxOption
                    )
                }
            }
        }

        pinDialogDisposable?.dispose()
        // Only requests with non-null callerData open a dialog. The result is sent back on the
        // same subject with a null first field, so this subscriber skips its own reply.
        pinDialogDisposable = uiManager.pinDialog
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { pinDialogTransferObject ->
                val (callerData, _, pinCodeDialogType) = pinDialogTransferObject
                if (callerData != null) {
                    // A request that carries callerData must also carry a dialog type, or the
                    // non-null assertion throws.
                    val pinCodeDialog = PinCodeDialog.newInstance(pinCodeDialogType!!)
                    // take(1) keeps only the first result. With true and type Parental, the
                    // temporary rating is set to the caller's rating, the caller is marked proofed
                    // and the request is re-emitted. With any other type only the proofed flag and
                    // the re-emit happen, and with false nothing happens.
                    pinCodeDialog.resultSubject.take(1).subscribe {
                        when (it) {
                            true -> {
                                if(pinCodeDialogType == ParentalControlManager.PinDialogType.Parental) {
                                    parentalControlManager.setTemporaryParentalRating(callerData.parentalRating)
                                }
                                callerData.isAlreadyProofed = true
                                uiManager.pinDialog.onNext(PinDialogTransferObject(null, callerData, pinCodeDialogType))
                            }
                            else -> {}
                        }
                    }.addTo(compositeDisposable)
                    pinCodeDialog.show(supportFragmentManager, "pinDialog")
                }
            }.addTo(compositeDisposable)
    }

    override fun onStop() {
        super.onStop()
        Timber.e("onStop")
        // The PIN subscription is also in compositeDisposable; disposing it here as well is
        // harmless, and clear in onDestroy skips it.
        messageBoxDisposable?.dispose()
        pinDialogDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("onDestroy, isFinishing = ${isFinishing}")
        // Only when the activity really finishes, not on a configuration change, is the player
        // closed. The player activity started with the request code is then finished, and the
        // minimized and visibility state is reset.
        if (isFinishing) {
            playerViewModel.closePlayer()
            finishActivity(pipPlayerActivityRequestCode)
            playerViewModel.isPlayerMinimized.postValue(false)
            playerViewModel.widgetVisibility.postValue(View.VISIBLE)
        }

        // clear disposes every held subscription but keeps the container usable.
        compositeDisposable.clear()
        showPlayerDisposable?.dispose()
        lifecycleListenerDisposable?.dispose()
        mCastStateListener?.let { mCastContext?.removeCastStateListener(it) }
        mCastContext?.sessionManager?.removeSessionManagerListener(
            mSessionManagerListener, CastSession::class.java
        )
    }

    private fun isAppInPIPMode(): Boolean {
        var ret: Boolean

        // isInPictureInPictureMode exists only from API 26, so older devices always report false.
        ret = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.isInPictureInPictureMode
        } else {
            false
        }
        Timber.e("isAppInPIPMode = $ret")
        return ret
    }

    fun verifyStoragePermissions(activity: Activity) {

        val permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
        }
    }

    /**
     * A true value goes on to parental control only outside picture-in-picture. A player shown in
     * picture-in-picture is therefore not treated as the app going to the background.
     */
    private var consumer: io.reactivex.functions.Consumer<Boolean> = io.reactivex.functions.Consumer{
        if (it == true) {
            if (!isAppInPIPMode()) {
                Timber.e("isGoingToBackground")
                parentalControlManager.inBackground.onNext(it)
            }
        }
    }

    override fun onBackPressed() {
        // With an empty back stack the default behavior finishes the activity. Otherwise a
        // BaseFragment gets the first chance, and only when it returns false is the top entry
        // popped.
        if (supportFragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (fragment is BaseFragment) {
                if (!fragment.onBackPressed()) {
                    supportFragmentManager.popBackStack();
                }
            } else {
                supportFragmentManager.popBackStack();
            }
        }
    }

    /**
     * The previously selected item's icon is reset to the primary text color before the selection
     * changes.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val menu = bottomNavView.menu
        val oldItemId = bottomNavView.selectedItemId
        val oldMenuItem = menu.findItem(oldItemId)
        oldMenuItem.icon.setColorFilter(
            ColorManager.primaryText(),
            PorterDuff.Mode.SRC_IN
        )

        val newItemId = item.itemId

        // Reselecting the current item pops the back stack to its root
        if (newItemId == bottomNavView.selectedItemId && supportFragmentManager.findFragmentById(R.id.fragment_container) != null) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                return true
            }
            return false
        } else {
            return super.onNavigationItemSelected(item)
        }
    }

    /**
     * An offset of 0 moves the bar down by its full height, out of view.
     */
    fun hideBottomNavigationView() {
        translateBottomNavigationView(0.0f)
    }

    /**
     * An offset of 1 gives a translation of 0, its normal position.
     */
    fun showBottomNavigationView() {
        translateBottomNavigationView(1.0f)
    }

    private fun translateBottomNavigationView(verticalDragOffset: Float) {
        val translationPixel: Int
        if (bottomNavView.height > 0) {
            translationPixel = bottomNavView.height
            // translationY is (1 - offset) * height. For a 168 px bar, an offset of 0.0 gives 168,
            // 0.5 gives 84 and 1.0 gives 0.
            bottomNavView.translationY = (1 - verticalDragOffset) * translationPixel
        } else {
            // Not laid out yet, fall back to the default navigation bar height
            val metrics = resources.displayMetrics
            // Used before the first layout, when height is still 0, so hiding works even then.
            val dp = 56
            translationPixel = Util.dpToPixel(
                dp,
                metrics
            )
            bottomNavView.translationY = (1 - verticalDragOffset) * translationPixel
        }
    }

    /**
     * EPG always comes first and SETTINGS always last. The middle items appear only when their
     * right is exactly true, so null counts as false. tvGuide true, search null and pvr true give
     * EPG, MATRIX, PVR, SETTINGS.
     */
    private fun setMenuStructure(rights: Rights): ArrayList<NavMenuItem> {
        var navBarItems: ArrayList<NavMenuItem> = ArrayList()

        navBarItems.add(
            NavMenuItem(
                NavMenuItem.NavMenuType.EPG,
                this.getString(R.string.menu_channels),
                R.drawable.ic_tv_black_24dp
            )
        )
        if (rights.tvGuide == true) {
            navBarItems.add(
                NavMenuItem(
                    NavMenuItem.NavMenuType.MATRIX,
                    this.getString(R.string.menu_tv_guide),
                    R.drawable.list_24dp
                )
            )
        }
        if (rights.search == true) {
            navBarItems.add(
                NavMenuItem(
                    NavMenuItem.NavMenuType.SEARCH,
                    this.getString(R.string.menu_search),
                    R.drawable.search_24dp
                )
            )
        }
        if (rights.pvr == true) {
            navBarItems.add(
                NavMenuItem(
                    NavMenuItem.NavMenuType.PVR,
                    this.getString(R.string.menu_recorder),
                    R.drawable.videocam_24dp
                )
            )
        }
        navBarItems.add(
            NavMenuItem(
                NavMenuItem.NavMenuType.SETTINGS,
                this.getString(R.string.menu_settings),
                R.drawable.ic_settings_black_24dp
            )
        )

        return navBarItems
    }

    fun showDevicesFragment() {
        Timber.e("showDevicesFragment")
        // The view model's trigger for showing the device list is reset before the fragment is
        // shown.
        remoteViewModel.resetShowDevFragmentInjector()

        val tag = RemoteDevicesFragment::class.java.name

        // If an entry with this tag is on the back stack, everything above it is popped and the
        // list is on top again, so repeated calls never stack copies.
        val backStackPopped = supportFragmentManager.popBackStackImmediate(tag, 0)

        // Only when no such entry exists is a new list fragment put into the container and pushed
        // under the tag.
        if (!backStackPopped) {
            val fragment = RemoteDevicesFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.addToBackStack(tag)
            ft.replace(R.id.fragment_container, fragment)
            ft.commit()
        }
    }

    /**
     * Orientation changes are only logged; no layout is rebuilt here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_UNDEFINED -> Timber.e("onConfigurationChanged = ORIENTATION_UNDEFINED")
            Configuration.ORIENTATION_PORTRAIT -> Timber.e("onConfigurationChanged = ORIENTATION_PORTRAIT")
            Configuration.ORIENTATION_LANDSCAPE -> Timber.e("onConfigurationChanged = ORIENTATION_LANDSCAPE")
        }
    }

    ////////////////////////////
    //   START CHROMECAST     //
    ////////////////////////////

    private inner class SessionManagerListenerImpl : SessionManagerListener<CastSession> {
        override fun onSessionResumeFailed(session: CastSession, error: Int) {
            Timber.e("onSessionResumeFailed")
            logCastStatusCodes(error)
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
            Timber.e("onSessionSuspended")
        }

        override fun onSessionStarting(session: CastSession) {
            Timber.e("onSessionStarting")
        }

        /**
         * The new session is recorded and handed to PlayerViewModel to build the Cast player. The
         * menu is then rebuilt so the devices icon takes the accent tint.
         */
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            Timber.e("onSessionStarted")

            val options =
                LaunchOptions.Builder().setLocale(Locale.GERMAN).build()
            options.setLanguage("de-DE")

            castSession = session
            playerViewModel.setupChromeCastPlayer(castSession)
            invalidateOptionsMenu()
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {
            Timber.e("onSessionStartFailed, errorCode = $error")
            logCastStatusCodes(error)
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
            Timber.e("onSessionResuming")
        }

        /**
         * A resumed session gets the same treatment as a newly started one.
         */
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            Timber.e("onSessionResumed")

            castSession = session
            playerViewModel?.setupChromeCastPlayer(castSession)
            invalidateOptionsMenu()
        }

        override fun onSessionEnding(session: CastSession) {
            Timber.e("onSessionEnding")
        }

        /**
         * The player is asked through customPlayerSetupDelegate to set up the local player again.
         * The status code is logged via logCastStatusCodes, which also resets the connected
         * device.
         */
        override fun onSessionEnded(session: CastSession, error: Int) {
            Timber.e("onSessionEnded, error = $error")
            logCastStatusCodes(error)
            if (session == castSession) {
                castSession = null
            }
            playerViewModel.customPlayerSetupDelegate.onNext(true)
            invalidateOptionsMenu()
        }
    }

    /**
     * Turns a Cast status code into the name shown in the log: 2005 logs APPLICATION_NOT_RUNNING,
     * and any code not listed logs ERROR_UNKNOWN.
     */
    private fun logCastStatusCodes(statusCode: Int) {
        var logItem = ""
        when (statusCode) {
            -1 -> {
                logItem = "SUCCESS_CACHE"
            }
            0 -> {
                logItem = "SUCCESS"
            }
            6 -> {
                logItem = "RESOLUTION_REQUIRED"
            }
            7 -> {
                logItem = "NETWORK_ERROR"
            }
            8 -> {
                logItem = "INTERNAL_ERROR"
            }
            10 -> {
                logItem = "DEVELOPER_ERROR"
            }
            13 -> {
                logItem = "ERROR"
            }
            14 -> {
                logItem = "INTERRUPTED"
            }
            15 -> {
                logItem = "TIMEOUT"
            }
            17 -> {
                logItem = "API_NOT_CONNECTED"
            }
            2000 -> {
                logItem = "AUTHENTICATION_FAILED"
            }
            2001 -> {
                logItem = "INVALID_REQUEST"
            }
            2002 -> {
                logItem = "CANCELED"
            }
            2003 -> {
                logItem = "NOT_ALLOWED"
            }
            2004 -> {
                logItem = "APPLICATION_NOT_FOUND"
            }
            2005 -> {
                logItem = "APPLICATION_NOT_RUNNING"
            }
            2006 -> {
                logItem = "MESSAGE_TOO_LARGE"
            }
            2007 -> {
                logItem = "MESSAGE_SEND_BUFFER_TOO_FULL"
            }
            2016 -> {
                logItem = "DEVICE_CONNECTION_SUSPENDED"
            }
            2100 -> {
                logItem = "FAILED"
            }
            2103 -> {
                logItem = "REPLACED"
            }
            2200 -> {
                logItem = "ERROR_SERVICE_CREATION_FAILED"
            }
            2201 -> {
                logItem = "ERROR_SERVICE_DISCONNECTED"
            }
            2202 -> {
                logItem = "ERROR_STOPPING_SERVICE_FAILED"
            }
            4 -> {
                logItem = "SIGN_IN_REQUIRED"
            }
            5 -> {
                logItem = "INVALID_ACCOUNT"
            }
            else -> {
                logItem = "ERROR_UNKNOWN"
            }
        }
        Timber.e("CastSession error code = $statusCode, msg = $logItem")

        // Runs for every code, so even a session that ends with 0 (SUCCESS) makes the current
        // device the connected device again.
        remoteViewModel.setCurrentDeviceAsConnectedDeviceAfterError()
    }

    ////////////////////////////
    //    END CHROMECAST      //
    ////////////////////////////

    companion object {
        /**
         * Request code and permission list that verifyStoragePermissions passes to
         * requestPermissions.
         */
        private const val REQUEST_EXTERNAL_STORAGE = 1
        private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    }
}
