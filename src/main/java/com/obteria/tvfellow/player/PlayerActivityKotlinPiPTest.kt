/*
 * An activity that hosts a video player fragment above two sibling fragments. It switches the
 * layout between a full-screen landscape player and a portrait player with a 16:9 band at the top.
 * It enters picture-in-picture when the back button is pressed or the user leaves while playback
 * is running. While the activity is started and not in picture-in-picture, it turns message box
 * and PIN requests from UIManager into dialogs. The flags shouldSuspendPlayback and navToMain pass
 * state from the back and leave handlers to onPictureInPictureModeChanged and onResume.
 */
package com.obteria.tvfellow.player

import android.app.PictureInPictureParams
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.PinDialogTransferObject
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.PlayerActivityBinding
import com.obteria.tvfellow.ui_extension.ContextActionMenu
import com.obteria.tvfellow.ui_extension.ContextMenuActionButton
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.obteria.tvfellow.utils.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import timber.log.Timber

class PlayerActivityKotlinPiPTest : BaseActivity() {

    companion object {
        val STREAMCONTENTSUBJECT_KEY = "StreamContentSubjectKey"
    }

    @Inject
    lateinit var playerViewModelFactory: MobileViewModelFactory
    @Inject
    lateinit var streamManager: StreamingManager
    @Inject
    lateinit var mInterceptor: CustomInterceptor
    @Inject
    lateinit var parentalControlManager: ParentalControlManager
    @Inject
    lateinit var uiManager: UIManager


    /**
     * Fragment tags let onCreate find fragments the fragment manager restored on recreation, so
     * they are reused instead of added a second time.
     */
    private val PLAYER_FRAG_TAG = "PLAYER_FRAG_TAG"
    private val PORTRAIT_SIBLING_FRAG_TAG = "PORTRAIT_SIBLING_FRAG_TAG"
    private val LANDSCAPE_SIBLING_FRAG_TAG = "LANDSCAPE_SIBLING_FRAG_TAG"
    lateinit var playerViewModel: PlayerViewModel
    var playerFragment: PlayerFragmentMobile? = null
    var siblingFragmentPortrait: PlayerSiblingFragment? = null
    var siblingFragmentLandscape: PlayerSiblingFragment? = null
    var playerActivityBinding: PlayerActivityBinding? = null
    private val compositeDisposable = CompositeDisposable()
    var messageBoxDisposable: Disposable? = null
    var pinDialogDisposable: Disposable? = null
    /**
     * Starts true; the back and leave handlers clear it before entering picture-in-picture, and
     * onResume calls playPlayer only while it is true, then sets it true again.
     */
    var shouldSuspendPlayback = true
    /**
     * Set only by onBackPressed on the picture-in-picture path, so that entering
     * picture-in-picture also brings MainActivity to the front.
     */
    var navToMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first, because the lateinit fields are read a few lines below
        // (interceptor, view model factory).
        MobileApplication.graph.inject(this)

        // ColorManager is set up once here, before windowBackground() is read for the second view.
        if (!ColorManager.isInitialized()) {
            ColorManager.init(this, false)
        }
        mInterceptor.setInterceptor(PrefManager.getInstance(this).domain)

        Timber.e("onCreate")
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        window.setFormat(PixelFormat.UNKNOWN)

        // The binding must exist before showLandscapePlayer or showPortraitPlayer runs, since both
        // clone and apply constraints on its root view.
        playerActivityBinding = DataBindingUtil.setContentView(this, R.layout.player_activity)

        playerActivityBinding?.secondView?.setBackgroundColor(ColorManager.windowBackground())
        playerViewModel = ViewModelProvider(this, playerViewModelFactory).get(PlayerViewModel::class.java)
        // This subscription stays in compositeDisposable until onDestroy, so a close event
        // finishes the activity even while it is stopped.
        playerViewModel.closePlayerEvent.subscribe({
            finish()
        }, {
            Timber.e(it.localizedMessage)
        }).addTo(compositeDisposable)

        // Lay out the player for the current orientation
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapePlayer()
        } else {
            showPortraitPlayer()
        }

        // On a fresh start all three lookups return null; after recreation the restored fragments
        // are reused.
        playerFragment = (supportFragmentManager.findFragmentByTag(PLAYER_FRAG_TAG) as? PlayerFragmentMobile)
        siblingFragmentPortrait = (supportFragmentManager.findFragmentByTag(PORTRAIT_SIBLING_FRAG_TAG) as? PlayerSiblingFragment)
        siblingFragmentLandscape = (supportFragmentManager.findFragmentByTag(LANDSCAPE_SIBLING_FRAG_TAG) as? PlayerSiblingFragment)

        if (siblingFragmentPortrait == null) {
            siblingFragmentPortrait = PlayerSiblingFragment()
            // The portrait sibling goes into player_sibling_view and the landscape sibling into
            // second_view; the layout methods show or hide those containers rather than moving
            // fragments.
            supportFragmentManager.beginTransaction().replace(R.id.player_sibling_view, siblingFragmentPortrait!!, PORTRAIT_SIBLING_FRAG_TAG).commit()
        }

        if (siblingFragmentLandscape == null) {
            siblingFragmentLandscape = PlayerSiblingFragment()
            supportFragmentManager.beginTransaction().replace(R.id.second_view, siblingFragmentLandscape!!, LANDSCAPE_SIBLING_FRAG_TAG).commit()
        }

        if (playerFragment == null) {
            playerFragment = PlayerFragmentMobile()
        }

        // The isAdded check keeps a fragment that is already attached from being added to
        // player_view a second time.
        playerFragment?.let { player ->
            if (!player.isAdded) {
                supportFragmentManager.beginTransaction().add(R.id.player_view, player, PLAYER_FRAG_TAG).commit()
            }
        }
    }

    fun hideSystemBars() {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // With this behaviour, swiping from the edge shows the bars for a short time, then they
        // hide again.
        windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun showSystemBars() {
        val windowInsetsController =
                WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Picture-in-picture is used only when shouldEnterPIPMode reports active playback; otherwise
     * back simply closes the player.
     */
    override fun onBackPressed() {
        Timber.e("onBackPressed")
        shouldSuspendPlayback = false
        if (shouldEnterPIPMode()) {
            navToMain = true
            enterPIPMode()
        } else {
            finish()
        }
    }

    private fun navToMainActivityTask() {
        val intent = Intent(this, MainActivity::class.java)
        // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
        // starting a new instance on top.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    /**
     * Both flags are reset here, so each return to the foreground starts from the default state.
     */
    override fun onResume() {
        Timber.e("onResume")
        super.onResume()
        playerViewModel.isPlayerActivityOpened.postValue(true)
        if (shouldSuspendPlayback) {
            playerViewModel.playPlayer()
        }
        navToMain = false
        shouldSuspendPlayback = true
    }

    override fun onStart() {
        super.onStart()

        // Any earlier subscription is disposed first, so exactly one message box listener is
        // active per started period; onStop disposes it again.
        messageBoxDisposable?.dispose()
        messageBoxDisposable = uiManager.messageBoxSubject.subscribe {
            // Messages that arrive while in picture-in-picture are dropped, not queued.
            if (isInPictureInPictureMode) {
                return@subscribe
            }
            if (it != null) {
                if (it.useAlertDialog) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(it.title).setMessage(it.message)
                    // Each button is put in the builder slot for its characteristic; a second
                    // button with the same characteristic overwrites the first in that slot.
                    it.buttons.forEach { data ->
                        val listener = DialogInterface.OnClickListener { dialogInterface, _ ->
                            data.action?.invoke()
                            if (data.closeAfterExecution) {
                                dialogInterface.dismiss()
                            }
                        }
                        when (data.buttonCharacteristic) {
                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEUTRAL -> builder.setNeutralButton(data.text, listener)

                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.NEGATIV -> builder.setNegativeButton(data.text, listener)

                            MessageBoxModel.ActionData.Companion.ButtonCharacteristic.POSITIV -> builder.setPositiveButton(data.text, listener)

                        }
                    }
                    builder.create().show()
                } else {
                    // If useAlertDialog is false, the buttons are shown in a ContextActionMenu
                    // instead, laid out vertically when the model's orientation is VERTICAL.
                    ContextActionMenu().show(this, it.title, it.message, it.buttons.map { ContextMenuActionButton(it.action, it.text, it.closeAfterExecution) }, it.orientation == MessageBoxModel.Companion.Orientation.VERTICAL, it.checkBoxOption)
                }
            }
        }

        pinDialogDisposable?.dispose()
        // Emissions are handled on the main thread because they create and show a dialog fragment.
        pinDialogDisposable = uiManager.pinDialog.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe {
            if (isInPictureInPictureMode) {
                return@subscribe
            }
            // The triple holds the object that needs a PIN, the action object and the dialog type.
            val (tmpPinObject, tmpActionObject, pinDialogType) = it
            // After a correct PIN, the code re-emits with the proofed object in the second slot
            // and null in the first. That re-emission fails this check, so the dialog does not
            // open again for the same request.
            if (tmpPinObject != null) {
                val dialog = PinCodeDialog.newInstance(pinDialogType!!)
                // take(1) handles only the first result of each dialog; a false result just ends
                // the subscription.
                val disposable = dialog.resultSubject.take(1).subscribe { result ->
                    if (result) {
                        // Only Parental requests raise the temporary parental rating; other types
                        // only mark the object as proofed.
                        if (pinDialogType == ParentalControlManager.PinDialogType.Parental) {
                            parentalControlManager.setTemporaryParentalRating(tmpPinObject.parentalRating)
                        }
                        tmpPinObject.isAlreadyProofed = true
                        uiManager.pinDialog.onNext(PinDialogTransferObject(null, tmpPinObject, pinDialogType))
                    }
                }
                disposable.addTo(compositeDisposable)
                dialog.show(supportFragmentManager, "pinDialog")
            }
        }.addTo(compositeDisposable)
    }

    override fun onPause() {
        super.onPause()
        Timber.e("onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.e("onStop")
        // Marks the player as closed and stops relaying dialogs while the activity is not visible.
        playerViewModel.isPlayerActivityOpened.postValue(false)
        messageBoxDisposable?.dispose()
        pinDialogDisposable?.dispose()
        if (!shouldSuspendPlayback) {
            playerViewModel.isPlayerActivityOpened.postValue(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the close-event subscription and any PIN result subscriptions still
        // pending.
        compositeDisposable.clear()
        Timber.e("onDestroy")
    }

    /**
     * Called when the user leaves, for example with the home button. navToMain is not set on this
     * path, so MainActivity is not brought forward.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Timber.e("onUserLeaveHint")
        if (shouldEnterPIPMode()) {
            shouldSuspendPlayback = false
            enterPIPMode()
        }
    }

    /**
     * Draws edge to edge and hides the system bars. The player is pinned to all four parent edges
     * with a 16:9 ratio, the navigation view is shown and the portrait sibling container is
     * hidden.
     */
    private fun showLandscapePlayer() {
        window?.let {
            WindowCompat.setDecorFitsSystemWindows(it, false)
        }

        hideSystemBars()

        // Let the player view fill the screen
        val playerDrawerConstraintSet = ConstraintSet()
        playerDrawerConstraintSet.clone(playerActivityBinding?.rootActivityPlayer)
        playerDrawerConstraintSet.setDimensionRatio(R.id.player_view, "16:9")
        // Reconstruct the view's constraints
        playerDrawerConstraintSet.connect(R.id.player_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        playerDrawerConstraintSet.connect(R.id.player_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        playerDrawerConstraintSet.connect(R.id.player_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        playerDrawerConstraintSet.connect(R.id.player_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        playerDrawerConstraintSet.applyTo(playerActivityBinding?.rootActivityPlayer)

        playerActivityBinding?.navigationview?.visibility = View.VISIBLE

        playerActivityBinding?.playerSiblingView?.visibility = View.GONE
    }

    /**
     * The window fits inside the system bars and the bars are shown again. The player is pinned to
     * the top, start and end, and the portrait sibling container is shown.
     */
    private fun showPortraitPlayer() {
        window?.let {
            WindowCompat.setDecorFitsSystemWindows(it, true)
        }
        showSystemBars()

        // Adjust the player view
        val playerDrawerConstraintSet = ConstraintSet()
        playerDrawerConstraintSet.clone(playerActivityBinding?.rootActivityPlayer)
        // The "H," prefix makes height follow width; for example, a 1080 px wide view gets 1080 ×
        // 9 / 16 = 607.5 px of height.
        playerDrawerConstraintSet.setDimensionRatio(R.id.player_view, "H, 16:9")
        // Reconstruct the view's constraints
        playerDrawerConstraintSet.connect(R.id.player_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        playerDrawerConstraintSet.connect(R.id.player_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        playerDrawerConstraintSet.connect(R.id.player_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        // Clearing the bottom constraint left by the landscape layout keeps the player at the top
        // instead of centring it vertically.
        playerDrawerConstraintSet.clear(R.id.player_view, ConstraintSet.BOTTOM)
        playerDrawerConstraintSet.applyTo(playerActivityBinding?.rootActivityPlayer)

        playerActivityBinding?.playerSiblingView?.visibility = View.VISIBLE
        playerActivityBinding?.navigationview?.visibility = View.GONE
    }

    /**
     * The same orientation switch as in onCreate runs here, and the widget fade-out timer restarts
     * so the controls adapt to the new layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.e("onConfigurationChanged, landscape = " + (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE))
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapePlayer()
        } else {
            showPortraitPlayer()
        }
        playerViewModel.restartWidgetFadeOut()
    }

    /**
     * Opens the drawer from the start edge.
     */
    fun showDrawerLayout() {
        playerActivityBinding?.drawerLayout?.openDrawer(GravityCompat.START)
    }


    /**
     * Below API 26 this is always false. Otherwise it reads the isPlaying value of the player
     * fragment's view model; a missing fragment or a null value counts as not playing.
     */
    private fun shouldEnterPIPMode(): Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = ((supportFragmentManager.findFragmentByTag(PLAYER_FRAG_TAG) as? PlayerFragmentMobile)?.playerViewModel?.isPlaying?.value
                    ?: false)
        }
        return result
    }

    private fun enterPIPMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val pipBuilder = PictureInPictureParams.Builder()
            // The 16:9 picture-in-picture window matches the ratio used for the player view in
            // both layouts.
            pipBuilder.setAspectRatio(Rational(16, 9))
            enterPictureInPictureMode(pipBuilder.build())
        }
    }

    /**
     * On entry, the flag is set true again so the next onResume resumes playback, and the widgets
     * are hidden while the player is marked minimized. On exit, both are reversed.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        Timber.e("onPictureInPictureModeChanged, isInPictureInPictureMode = $isInPictureInPictureMode")
        if (isInPictureInPictureMode) {
            shouldSuspendPlayback = true
            Timber.e("playerViewModel.widgetVisibility.postValue(View.INVISIBLE)")
            playerViewModel.widgetVisibility.postValue(View.INVISIBLE)
            playerViewModel.isPlayerMinimized.postValue(true)

            // Only the back-button path brings MainActivity forward behind the floating player;
            // the flag is cleared so this happens once.
            if (navToMain) {
                navToMainActivityTask()
                navToMain = false
            }
        } else {
            Timber.e("playerViewModel.widgetVisibility.postValue(View.VISIBLE)")
            playerViewModel.isPlayerMinimized.postValue(false)
            playerViewModel.widgetVisibility.postValue(View.VISIBLE)
        }
    }
}
