/*
 * Gates playback behind parental and adult PINs and enforces a limit on failed PIN entries.
 * loadParentalControlSettings reads the settings once and restores the persisted failure count
 * into pinFailedAttempts. The init subscriber watches that count, saves it to PrefManager and arms
 * timers that clear it after a reset window or after a lock period. checkContent publishes the
 * content and either asks uiManager for a PIN dialog, shows a lock message or passes the content
 * straight through. The settings must be loaded before checkContent runs, because the attempt
 * limit is read with !! and is null until then.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.content.Context

import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.PrefManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.io.Serializable
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import org.joda.time.DateTime

import timber.log.Timber

/**
 * One instance holds all PIN state, so the counters, stored end times and pending timers are
 * shared by every caller.
 */
@Singleton
class ParentalControlManager
@Inject constructor(private val app: Context,
                    private val settingsRepository: SettingsRepository,
                    private val uiManager: UIManager) {
    val TAG = javaClass.simpleName

    // Filled from the settings; only the emptiness of parentalPin and adultPin changes behaviour
    // here, since an empty value turns the matching check off.
    private var pin: String? = null
    private var parentalPin: String? = null
    private var adultPin: String? = null
    // Receives a value only when the settings carry a non-null maxUnlockTries; isPinInputLocked
    // treats a missing value as 0.
    var maxPinUnlockTries: BehaviorSubject<Int> = BehaviorSubject.create()
    var isParentalControlActive: Boolean = false
    // Configured rating limit, -1 until loaded; it is pushed back into temporaryGrantedFskLevel
    // when settings load and after a long stay in the background.
    private var fskLevel: Int = -1
    // Null until loadParentalControlSettings runs; checkContent dereferences it with !!.
    private var MAX_FAILED_PARENTAL_PIN_ATTEMPTS: Int? = null
    // Both durations are in minutes and stay -1 until settings load; the millisecond getters below
    // convert them.
    private var pinLockedDurInMin: Int = -1
    private var pinResetDurInMin: Int = -1
    private var prefManager = PrefManager.getInstance(app)
    // -1 marks "not yet restored from prefs", and the init subscriber ignores that value, so
    // nothing is persisted before loading.
    var pinFailedAttempts = BehaviorSubject.createDefault(-1)
    // Handle for the single pending reset-window timer; replacing it disposes the old one first.
    private var resetPinDisposable: Disposable? = null
    private var pinLockedDisposable: Disposable? = null
    private val compositeDisposable = CompositeDisposable()
    // Holds the last content given to checkContent.
    var content: BehaviorSubject<StreamingContentType> = BehaviorSubject.create()
    // True when the app goes to the background, false when it returns.
    val inBackground = PublishSubject.create<Boolean>()
    private var backgroundSince: DateTime? = null
    // Highest rating playable without the parental PIN. The default is -1, not null, so the `?: 0`
    // fallbacks do not apply: a rating of 0 still needs the PIN until settings load.
    var temporaryGrantedFskLevel: BehaviorSubject<Int> = BehaviorSubject.createDefault(-1)

    init {
        // Repeated counts are dropped, and bursts within 200 ms collapse to the latest value.
        // throttleLatest moves later items onto the computation scheduler.
        pinFailedAttempts.distinctUntilChanged()
                .throttleLatest(200, TimeUnit.MILLISECONDS)
            .subscribe(
                { x ->
                    if(x != -1) {
                        Timber.e("pinFailedAttempts = $x")
                        // Persisted so loadParentalControlSettings can restore the count after a
                        // restart.
                        prefManager.parentalControlPinAttemptsFailed = x

                        // A stored date is the end of the reset window opened by the first
                        // failure.
                        prefManager.parentControlPinFailedReset?.let { pinFailedDate ->
                            Timber.e("pinFailedDate != null, $pinFailedDate")
                            // Between the first failure and the limit, a passed window zeroes the
                            // count. Otherwise the timer is rearmed for the rest: a window ending
                            // at 10:05 checked at 10:03 waits 120000 ms.
                            if (x > 0 && x < MAX_FAILED_PARENTAL_PIN_ATTEMPTS!!) {
                                if (DateTime.now() > pinFailedDate) {
                                    Timber.e("pinFailedDate != null, prefManager.setParentalControlPinFailed(null), pinFailedAttempts.onNext(0)")
                                    prefManager.parentControlPinFailedReset = null
                                    pinFailedAttempts.onNext(0)
                                } else
                                    resetPinFailedAttempts(pinFailedDate.minus(DateTime.now().millis).millis)
                            }
                        } ?: run {
                            // Only the first failure opens a window; with pinResetDurInMin 5 it
                            // ends 300000 ms from now.
                            if (x == 1) {
                                prefManager.parentControlPinFailedReset =
                                        (DateTime.now().plus(pinResetDurMillis))
                                resetPinFailedAttempts(pinResetDurMillis)
                            }
                        }

                        // Reaching the limit locks input. A stored lock end still in the future is
                        // honoured for its remaining time; a stale or missing one starts a new
                        // lock period.
                        if (x == MAX_FAILED_PARENTAL_PIN_ATTEMPTS) {
                            prefManager.parentControlPinLockedReset?.let { pinLockedDate ->
                                if (pinLockedDate > DateTime.now()) {
                                    resetPinLocked(pinLockedDate.minus(DateTime.now().millis).millis)
                                } else
                                    lockPin()
                            } ?: lockPin()
                        }
                    }
                }
            ).addTo(compositeDisposable)

            // Time spent in the background is measured from the true event to the next false
            // event.
            inBackground.subscribeOn(Schedulers.computation())
                .subscribe {
                        if (it)
                            backgroundSince = DateTime.now()
                        else {
                            // With backgroundSince null the elapsed time is 0. The threshold is
                            // the lock duration: with pinLockedDurInMin 3, four minutes away
                            // exceeds 180000 ms and revokes any temporary grant back to fskLevel.
                            if (DateTime.now().minus(backgroundSince?.millis ?: DateTime.now().millis).millis > pinLockDurMillis) {
                                Timber.e("we change temporaryGrantedFskLevel to $temporaryGrantedFskLevel because app was in background for specified time!!!")
                                temporaryGrantedFskLevel.onNext(fskLevel)
                            }
                            backgroundSince = null
                        }
                }.addTo(compositeDisposable)
    }

    // With no maxPinUnlockTries emitted the limit is 0, so a count of 0 already reads as locked,
    // while the initial -1 does not.
    fun isPinInputLocked(): Boolean {
        return (pinFailedAttempts.value ?: 0) >= (maxPinUnlockTries.value ?: 0)
    }

    // Minutes times 60000 is computed as Int, then widened: 15 gives 900000. The unloaded -1 gives
    // -60000.
    private val pinLockDurMillis
        get() = (pinLockedDurInMin * 60000).toLong()

    private val pinResetDurMillis
        get() = (pinResetDurInMin * 60000).toLong()

    // Starts a fresh lock period when no lock end time is stored yet
    private fun lockPin() {
        // The end time is persisted so the lock survives a restart; resetPinLocked clears it when
        // the period ends.
        prefManager.parentControlPinLockedReset =
                (DateTime.now().plus(pinLockDurMillis))
        resetPinLocked(pinLockDurMillis)
    }

    // Only the first emission is used, on the io scheduler. Errors are only logged and leave the
    // previous state in place.
    fun loadParentalControlSettings() {
        Timber.e("loadParentalControlSettings")
        settingsRepository.getParentalControl(true)
            .take(1)
            .subscribeOn(Schedulers.io())
                .subscribe({ resource ->
                    resource.data?.let { parentalControlObject ->
                        isParentalControlActive = parentalControlObject.active
                        fskLevel = parentalControlObject.fsk
                        pin = parentalControlObject.pin
                        parentalPin = parentalControlObject.parentalPin
                        adultPin = parentalControlObject.adultPin
                        Timber.e("we change temporaryGrantedFskLevel because parental control was changed!!!")
                        temporaryGrantedFskLevel.onNext(parentalControlObject.fsk)

                        Timber.e("parental control object subscribed, pin set = ${!pin.isNullOrEmpty()}, parentalPin set = ${!parentalPin.isNullOrEmpty()}, adultPin set = ${!adultPin.isNullOrEmpty()}")
                        MAX_FAILED_PARENTAL_PIN_ATTEMPTS = parentalControlObject.maxUnlockTries
                        parentalControlObject.maxUnlockTries?.let { maxPinUnlockTries.onNext(it) }

                        // Both durations must be present in the settings, or the !! throws inside
                        // the subscriber.
                        pinLockedDurInMin = parentalControlObject.pinLockedDur!!
                        pinResetDurInMin = parentalControlObject.pinResetDur!!
                        Timber.e("MAX_FAILED_PARENTAL_PIN_ATTEMPTS = $MAX_FAILED_PARENTAL_PIN_ATTEMPTS, pinLockedDurInMin = $pinLockedDurInMin, pinResetDurInMin = $pinResetDurInMin")

                        val pinFailedDate = prefManager.parentControlPinFailedReset
                        val pinLockedDate = prefManager.parentControlPinLockedReset

                        Timber.e("settingsRepository.getParentalControl(), pinFailedDate = $pinFailedDate")
                        Timber.e("settingsRepository.getParentalControl(), pinLockedDate = $pinLockedDate")

                        // The count restarts at 0 when there is no lock and the reset window has
                        // passed, or when a stored lock has ended; otherwise the persisted count
                        // is reused. Emitting it lets the init subscriber rearm any running timer.
                        val initFailedAttempts =
                                if ((pinLockedDate == null && pinFailedDate != null && DateTime.now() > pinFailedDate)
                                    || (pinLockedDate != null && DateTime.now() > pinLockedDate)
                                ) 0 else prefManager.parentalControlPinAttemptsFailed
                        Timber.e("pinFailedAttempts.onNext( initFailedAttempts = $initFailedAttempts )")
                        pinFailedAttempts.onNext(initFailedAttempts)
                    }

                    resource.throwable?.let {
                        Timber.e(it.localizedMessage)
                    }
                }).addTo(compositeDisposable)
    }

    fun showLockedPinMessage() {
        Timber.e("showLockedPinMessage")
        // The remaining milliseconds are split into minute and second fields.
        val time = prefManager.parentControlPinLockedReset?.let { pinLockedDate ->
                pinLockedDate.millis - DateTime.now().millis
        }

        // Integer division gives whole minutes and the remainder gives seconds: 95000 ms yields
        // "1" and "35". With no stored lock end, both are null.
        val minutes = time?.let { (it / 60000).toString() }
        val seconds = time?.let { (it / 1000 % 60).toString().padStart(2, '0') }
        // The m:ss form is used only below one minute, for example 42000 ms shows "0:42";
        // otherwise only the minutes are shown, so 95000 ms shows "1".
        val minutesAndSeconds = if(minutes == "0") {
            "$minutes:$seconds"
        } else {
            minutes
        }

        // The body names the lock duration and the attempt limit; the extra line shows the
        // remaining time.
        uiManager.messageBoxSubject.onNext(
            MessageBoxModel(app.getString(R.string.messagebox_title_security),
                app.getString(R.string.pinunlock_disabled_message_long_minutes).format(
                    pinLockedDurInMin.toString(),
                    MAX_FAILED_PARENTAL_PIN_ATTEMPTS.toString()

                ),
                MessageBoxModel.Companion.Orientation.VERTICAL, listOf(
                    MessageBoxModel.ActionData(
                        action = null,
                        text = app.getString(R.string.ok),
                        closeAfterExecution = true
                    )
                ),
                true, app.getString(R.string.pinunlock_next_possible_input_long_minutes).format(
                    minutesAndSeconds
                )
            )
        )
    }
        // Disposing the old timer keeps one pending reset. When it fires, the stored window end is
        // cleared and the count drops to 0.
        private fun resetPinFailedAttempts(timeToWait: Long) {
            Timber.e("resetPinFailedAttempts, timeToWait = $timeToWait")
            resetPinDisposable?.dispose()
            resetPinDisposable = Single.timer(timeToWait, TimeUnit.MILLISECONDS)
                    .subscribe {
                        Timber.e("resetPinFailedAttempts, timerDisposable, pinFailedAttempts.onNext(0)")
                        prefManager.parentControlPinFailedReset = null
                        pinFailedAttempts.onNext(0)
                    }
        }

        // A lock cancels any pending reset-window timer too, so only the lock timer can clear the
        // count. When it fires, both stored end times are cleared.
        private fun resetPinLocked(timeToWait: Long) {
            resetPinDisposable?.dispose()
            pinLockedDisposable?.dispose()
            pinLockedDisposable =
                Single.timer(timeToWait, TimeUnit.MILLISECONDS)
                    .subscribe {
                        Timber.e("resetPinLocked, pinLockedDisposable, pinFailedAttempts.onNext(0)")
                        prefManager.parentControlPinFailedReset = null
                        pinFailedAttempts.onNext(0)
                        prefManager.parentControlPinLockedReset = null
                    }
        }

        // Labels which PIN a dialog asks for; checkContent itself only sends Parental and Adult.
        enum class PinDialogType: Serializable {
            Parental,
            Adult,
            MenuPinProtection,
            ParentalMenuPinProtection
        }

    // The parental check comes first and is skipped for auto-started, do-not-disturb or already
    // proofed content. When a dialog is involved, the result is the first item the caller receives
    // from uiManager.pinDialog.
    fun checkContent(content: StreamingContentType): Observable<PinDialogTransferObject> {
        Timber.e("checkContent")
        this.content.onNext(content)
        return if(isParentalPinNeeded(content) && !content.isAutoStarted && !content.doNotDisturbUserFlow && !content.isAlreadyProofed) {
            Timber.e("isParentalPinNeed = ${isParentalPinNeeded(content)}")
            // Below the attempt limit the parental dialog is requested; at or above it only the
            // lock message is shown.
            if((pinFailedAttempts.value ?: 0) < MAX_FAILED_PARENTAL_PIN_ATTEMPTS!!) {
                Timber.e("pinFailedAttempts = ${pinFailedAttempts.value}")
                uiManager.pinDialog.onNext(
                    PinDialogTransferObject(
                        content,
                        null,
                        PinDialogType.Parental
                    )
                )
            } else {
                Timber.e("showLockedPinMessage()")
                showLockedPinMessage()
            }
            uiManager.pinDialog.take(1)
        } else
        if(isAdultPinNeeded(content) && !content.isAlreadyProofed) {
            // Under do-not-disturb no dialog appears: the content comes back at once in the second
            // slot, marked as not proofed.
            if(content.doNotDisturbUserFlow) {
                content.isAlreadyProofed = false
                Observable.just(
                    PinDialogTransferObject(
                        null,
                        content,
                        null
                    )
                )
            } else {
                if ((pinFailedAttempts.value ?: 0) < MAX_FAILED_PARENTAL_PIN_ATTEMPTS!!) {
                    uiManager.pinDialog.onNext(
                        PinDialogTransferObject(
                            content,
                            null,
                            PinDialogType.Adult
                        )
                    )
                } else {
                    showLockedPinMessage()
                }
                uiManager.pinDialog.take(1)
            }
        } else {
            Timber.e("checkContent, isParentalPinNeeded(content) = ${isParentalPinNeeded(content)} && !content.isAutoStarted = ${!content.isAutoStarted} && !content.doNotDisturbUserFlow = ${!content.doNotDisturbUserFlow} && !content.isAlreadyProofed = ${!content.isAlreadyProofed}")
            // Content that needs no PIN, or was already proofed, is marked proofed and returned
            // directly.
            content.isAlreadyProofed = true
            Observable.just(PinDialogTransferObject(null, content, null))
        }
    }

    // This check depends only on a non-empty adultPin and the channel's adult flag, not on
    // isParentalControlActive. A recording without a channel counts as not adult.
    private fun isAdultPinNeeded(content: StreamingContentType): Boolean {
        return when {
            adultPin.isNullOrEmpty() -> false
            content is StreamingContentTypeTv -> {
                content.channel.adult
            }
            content is StreamingContentTypeRecording -> {
                content.recording.channel?.adult == true
            }
            else -> false
        }
    }

    // The PIN is needed only when parental control is active, a parental PIN exists and the rating
    // is above the temporary grant.
    private fun isParentalPinNeeded(content: StreamingContentType): Boolean {
        return if(!isParentalControlActive) {
            false
        } else
        when {
            parentalPin.isNullOrEmpty() -> false

            content is StreamingContentTypeTv -> {
                Timber.e("checkContent, ${content.program?.name}, parentalRating = ${content.program?.parentalRating}, fskLevel = $fskLevel, temporaryGrantedFskLevel = ${temporaryGrantedFskLevel.value}")
                var pRat = content.program?.parentalRating ?: -1
                // A program rating of -1 means unrated, so the channel rating applies
                if (pRat == -1) pRat = content.channel.parentalRating ?: -1
                Timber.e("isParentalPinNeeded, return = pRat = $pRat > temporaryGrantedFskLevel = ${temporaryGrantedFskLevel.value ?: 0} == ${pRat > (temporaryGrantedFskLevel.value
                    ?: 0)} ")
                // For example, a rating of 16 against a grant of 12 needs the PIN; against 16 it
                // does not. Unrated content on an unrated channel stays -1 and never exceeds a
                // grant of -1 or more.
                pRat > (temporaryGrantedFskLevel.value ?: 0)
            }

            content is StreamingContentTypeRecording -> {
                // Recordings use the same fallback from their own rating to their channel's
                // rating.
                var pRat = content.recording.parentalRating ?: -1
                if (pRat == -1) pRat = content.recording.channel?.parentalRating ?: -1
                pRat > (temporaryGrantedFskLevel.value ?: 0)
            }

            content is StreamingContentTypeRadio -> {
                false
            }

            content is StreamingContentTypeOff -> {
                false
            }

            else -> false
        }
    }

    // The grant is only ever raised: with a grant of 12, a call with 6 is ignored and a call with
    // 18 sets 18.
    fun setTemporaryParentalRating(parentalRating: Int) {
        Timber.e("setTemporaryParentalRating")
        if(parentalRating > (temporaryGrantedFskLevel.value ?: 0))
            temporaryGrantedFskLevel.onNext(parentalRating)
    }
}
