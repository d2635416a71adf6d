/*
 * Holds the player screen's state: it takes each new streaming content, fills LiveData and Rx
 * subjects with its program, channel, thumbnail and live flag, then runs a parental check followed
 * by an adult check before starting playback and resetting the seekbar. Helpers in the companion
 * take the view model as a parameter and either read one stream off an IPlayer or post a value to
 * LiveData. Content state is read from streamingManager.streamContentSubject, and the active
 * player is pushed back into streamingManager.iPlayerSubject. Subscriptions go into
 * compositeDisposable, while the watch-time timer and resume timer are held in their own
 * disposables so they can be replaced.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerError
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.Pair
import org.joda.time.DateTime
import retrofit2.Response
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        /**
         * Returns one pair per channel, in channel order, with the first program whose channel
         * equals the channel's systemName, or null when none matches.
         */
        private fun zapperPairs(channelData: List<ChannelData>, programs: List<ProgramEntry>): List<Pair<ChannelData, ProgramEntry?>> {
            return channelData.map { channel ->
                Pair(channel, programs.find { program -> program.channel == channel.systemName })
            }
        }

        /**
         * A granted level of -1 lets everything through. Otherwise the rating (0 if there is no
         * content or rating) is compared with the granted level (18 if unset); for example, rating
         * 16 with level 12 fails, and rating 16 with no level passes.
         */
        private fun parentalControlCheck(viewModel: PlayerViewModel, emitter: CompletableEmitter) {
            val parentalControlLock = viewModel.parentalControlManager.temporaryGrantedFskLevel.value

            if (parentalControlLock != null && parentalControlLock == -1) {
                emitter.onComplete()
                return
            }

            val parentRating = viewModel.streamingManager.streamContentSubject.value?.parentalRating
                    ?: 0
            val activeParentalValue = viewModel.parentalControlManager.temporaryGrantedFskLevel.value
                    ?: 18

            if (parentRating > activeParentalValue) {
                emitter.onError(Throwable("PARENTAL_LOCKED_ERROR"))
            } else {
                emitter.onComplete()
            }
        }

        /**
         * With no current content there is nothing to block, so it completes. Adult content fails
         * only until it has been proofed.
         */
        private fun adultControlCheck(viewModel: PlayerViewModel, emitter: CompletableEmitter) {
            val streamingContent = viewModel.streamingManager.streamContentSubject.value
            if (streamingContent == null) {
                emitter.onComplete()
                return
            }

            if (streamingContent.isAdult && !streamingContent.isAlreadyProofed) {
                emitter.onError(Throwable("ADULT_LOCKED_ERROR"))
            } else {
                emitter.onComplete()
            }
        }

        /**
         * Receives either the response or the throwable from the watch-time request and only logs
         * the outcome.
         */
        private fun updatePvrWatchTimeDone(response: Response<*>?, throwable: Throwable?) {
            if (response != null) {
                Timber.d("updateWatchTime done!")
            }

            if (throwable != null) {
                Timber.e(throwable, "updateWatchTime failed")
            }
        }

        /**
         * A lock of -1 means no restriction. Otherwise, content rated above the lock posts the
         * parental error and stops the player.
         */
        private fun parentControlConsumer(viewModel: PlayerViewModel, parentalControlLock: Int?) {
            if (parentalControlLock != null && parentalControlLock == -1) {
                return
            }

            val parentRating = viewModel.contentType.value?.parentalRating
                    ?: 0

            if (parentRating > parentalControlLock!!) {
                Timber.e("throw PARENTAL_CONTROL_ERROR")
                viewModel.error.postValue(Throwable("PARENTAL_LOCKED_ERROR"))
                viewModel.player.stop()
            }

        }

        /**
         * Handles one new content item. It stops the old timers, updates instant-restart length
         * and UI state, then runs the parental and adult checks in that order. Playback and the
         * seekbar change only if both checks pass.
         */
        private fun streamContentConsumer(viewModel: PlayerViewModel, streamContent: StreamingContentType) {

            // The custom player's timer is stopped only when that player is active and this
            // content reloads the playlist.
            if (viewModel.player == viewModel.customPlayer && !streamContent.withOutLoadingPlaylist) {
                viewModel.customPlayer?.stopTimer()
            }

            viewModel.resumeTimerDisposable?.dispose()

            if (streamContent is StreamingContentTypeTv) {
                // The restart length is taken once, as the longer of the program and fallback EPG
                // durations; for example, 3600 and 3900 give 3900. Auto-started updates keep the
                // stored value, while any other TV content without instant restart clears it to 0.
                if (streamContent.instantRestart && viewModel.instantRestartProgramDuration == 0) {
                    viewModel.instantRestartProgramDuration = Math.max(streamContent.program?.duration
                            ?: 0, streamContent.program?.fallbackEPG?.duration ?: 0)
                } else if (!streamContent.isAutoStarted) {
                    viewModel.instantRestartProgramDuration = 0
                }
            }

            viewModel.contentType.postValue(streamContent)

            // Auto-started updates do not change the live flag that observers see.
            if (!streamContent.isAutoStarted) {
                Timber.e("streamContentConsumer, content = $streamContent")
                viewModel.isLiveStreaming.onNext(streamContent.isLiveStreaming)
            }

            viewModel.zapperContent.onNext(streamContent)

            when (streamContent) {
                is StreamingContentTypeTv -> {
                    viewModel.program.postValue(streamContent.program)
                    viewModel.channel.postValue(streamContent.channel)

                    // The thumbnail is set only when the playlist is loaded and the stream was not
                    // switched during playback. A program without an image posts an empty string
                    // instead of a URL.
                    if (!streamContent.withOutLoadingPlaylist && !viewModel.switchedStreamDuringPlayback) {
                        viewModel.thumbnailPreview.postValue(streamContent.program?.image?.let { PrefManager.getInstance(viewModel.context).epgImageUrl + it } ?: "")
                    }

                    Timber.e("streamContentConsumer, type = tv")
                }

                is StreamingContentTypeRadio -> {
                    viewModel.program.postValue(streamContent.program)
                    viewModel.channel.postValue(streamContent.channel)

                    if (!streamContent.withOutLoadingPlaylist && !viewModel.switchedStreamDuringPlayback) {
                        viewModel.thumbnailPreview.postValue(streamContent.program?.image?.let { PrefManager.getInstance(viewModel.context).epgImageUrl + it } ?: "")
                    }

                    Timber.e("streamContentConsumer, type = radio")

                }

                is StreamingContentTypeRecording -> {
                    if (!streamContent.withOutLoadingPlaylist && !viewModel.switchedStreamDuringPlayback) {
                        viewModel.thumbnailPreview.postValue(PrefManager.getInstance(viewModel.context).epgImageUrl + streamContent.recording.image)
                    }

                    // Recordings always allow restart. TV and radio get this from
                    // checkIfRestartIsAllowed after the checks.
                    viewModel.isRestartAllowed.postValue(true)

                    Timber.e("streamContentConsumer, content: name = ${streamContent.recording.name}, type = recording")
                }

            }

            // andThen runs the adult check only after the parental check completes, so the first
            // failure goes to the error branch.
            viewModel.parentalControlCompletable.andThen(viewModel.adultControlCompletable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        viewModel.checkIfLiveIsAllowed(streamContent)
                        viewModel.checkIfRestartIsAllowed(streamContent)

                        Timber.e("checkStreamingRightsCompletable, streamContent.shouldBeStarted = ${streamContent.shouldBeStarted}")

                        // Off content never starts playback, even when it is flagged to start.
                        if (streamContent.shouldBeStarted && streamContent !is StreamingContentTypeOff) {
                            viewModel.iPlayer.value?.startPlayback(streamContent)
                        }

                        if (!viewModel.switchedStreamDuringPlayback) {

                            val startDateForSeekbar = streamContent.startDateForSeekbar
                            val endDateForSeekbar = streamContent.endDateForSeekbar

                            // Live content puts the seekbar position at the current time; other
                            // content starts at the seekbar's start date.
                            val streamingSeekbar = StreamingSeekbar(startDateForSeekbar, endDateForSeekbar,
                                    if (streamContent.isLiveStreaming) DateTime.now() else streamContent.startDateForSeekbar,
                                    streamContent.startDateForSeekbar)
                            viewModel.player.streamingSeekbar.onNext(streamingSeekbar)
                        }

                        viewModel.openPlayer()
                        // The switch flag is cleared on both success and error, so it affects only
                        // the one content item that follows the switch.
                        viewModel.switchedStreamDuringPlayback = false

                        Timber.e("checkStreamingRightsCompletable")
                    }, { throwable ->
                        Timber.e("righterror postvalue ${throwable.localizedMessage}")
                        viewModel.player.stop()
                        viewModel.error.postValue(throwable)
                        viewModel.switchedStreamDuringPlayback = false
                    }).addTo(viewModel.compositeDisposable)
        }

        /**
         * Each *Source helper returns one stream of the given IPlayer. The matching post helper
         * writes values into LiveData with postValue, which can be called from a background
         * thread.
         */
        private fun hideThumbnailSource(it: IPlayer) = it.hideThumbnail

        private fun postHideThumbnail(viewModel: PlayerViewModel, hideThumbnail: Boolean?) {
            viewModel.hideThumbnail.postValue(hideThumbnail)
        }

        private fun remoteDeviceNameSource(it: IPlayer) = it.remoteDeviceName

        private fun postRemoteDeviceName(viewModel: PlayerViewModel, deviceName: String?) {
            viewModel.remoteConnectedDeviceName.postValue(deviceName)
        }

        private fun isPlayingSource(it: IPlayer) = it.isPlaying()

        /**
         * The previous watch-time timer is always disposed first. A new one starts only while a
         * recording is playing, so pausing or switching content stops the updates.
         */
        private fun onPlayingChanged(viewModel: PlayerViewModel, isPlaying: Boolean) {

            viewModel.pvrWatchTimeTimerDisposable?.dispose()

            if (viewModel.streamingManager.streamContentSubject.value is StreamingContentTypeRecording) {
                if (isPlaying) {
                    viewModel.pvrWatchTimeTimerDisposable = viewModel.startPvrWatchTimeTimer()
                }
            }

            viewModel.requestPlayerAssetSelection()
        }

        /**
         * Chromecast and STB players mark remote mode and the custom player clears it. Any other
         * player type leaves the previous remote-mode value unchanged.
         */
        private fun onPlayerChanged(viewModel: PlayerViewModel, player: IPlayer) {

            viewModel.streamingManager.iPlayerSubject.onNext(player)

            when (player) {
                is ChromeCastPlayer -> {
                    Timber.e("ChromeCastPlayer")
                    viewModel.isInRemoteMode.postValue(true)
                }

                is StbPlayer -> {
                    Timber.e("StbPlayer")
                    viewModel.isInRemoteMode.postValue(true)
                }

                is CustomPlayer -> {
                    Timber.e("CustomPlayer")
                    viewModel.isInRemoteMode.postValue(false)
                }
            }
        }

        private fun playerCompletableSource(it: IPlayer) = it.playerCompletable

        /**
         * A null completable does nothing. Success is ignored, and only errors are forwarded to
         * the error LiveData.
         */
        private fun openPlayerCompletable(viewModel: PlayerViewModel, it: Completable?) {
            it?.subscribeOn(Schedulers.io())
                    ?.subscribe({
                    }, { throwable ->
                        Timber.e("openPlayer, completable error = ${throwable.localizedMessage}")
                        viewModel.error.postValue(throwable)
                    })
                    ?.addTo(viewModel.compositeDisposable)
        }

        private fun errorSource(it: IPlayer) = it.error

        /**
         * Only the throwable inside the PlayerError reaches observers.
         */
        private fun postPlayerError(viewModel: PlayerViewModel, it: PlayerError) {
            viewModel.error.postValue(it.t)
        }

        private fun bufferingSource(it: IPlayer) = it.isBufferingObservable()

        private fun postBuffering(viewModel: PlayerViewModel, isBuffering: Boolean?) {
            viewModel.isBuffering.postValue(isBuffering)
            Timber.e("handleSeekbarProgress, isBufferingObservable = $isBuffering")
        }

        private fun isPlayingSwitchSource(it: IPlayer): Observable<Boolean> {
            Timber.e("iPlayer.switchMap, isPlaying = ${it.isPlaying()}")
            return it.isPlaying()
        }

        private fun postIsPlaying(viewModel: PlayerViewModel, isPlaying: Boolean?) {
            Timber.e("iPlayer.switchMap.subscribe, isPlaying = $isPlaying")
            viewModel.isPlaying.postValue(isPlaying)
        }

        private fun playCompletedSource(it: IPlayer) = it.playCompletedEvent

    }

    /**
     * A value of 0 means no instant-restart duration has been stored yet for the current program.
     */
    private var instantRestartProgramDuration = 0

    private lateinit var parentalControlManager: ParentalControlManager
    internal lateinit var streamingManager: StreamingManager
    private var pvrWatchTimeTimerDisposable: Disposable? = null
    private lateinit var recordingRepository: RecordingRepository

    /**
     * The context comes from the Application, which lives as long as the process, not from an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private val context: Context = getApplication<Application>()
    private var resumeTimerDisposable: Disposable? = null
    /**
     * Set while a stream is switched during playback. It suppresses the thumbnail and seekbar
     * reset for the next content item and is cleared after that item's rights check.
     */
    internal var switchedStreamDuringPlayback = false
    lateinit var isLiveStreaming: BehaviorSubject<Boolean>
        private set
    private lateinit var zapperContent: BehaviorSubject<StreamingContentType>
    private lateinit var iPlayer: BehaviorSubject<IPlayer>
    private var customPlayer: CustomPlayer? = null
    lateinit var program: MutableLiveData<ProgramEntry.Epg>
        private set
    lateinit var channel: MutableLiveData<ChannelData>
        private set
    private lateinit var isInRemoteMode: MutableLiveData<Boolean>
    private lateinit var isBuffering: MutableLiveData<Boolean>
    private lateinit var isPlaying: MutableLiveData<Boolean>
    private lateinit var error: MutableLiveData<Throwable>
    private lateinit var contentType: MutableLiveData<StreamingContentType>
    private lateinit var thumbnailPreview: MutableLiveData<String>
    private lateinit var hideThumbnail: MutableLiveData<Boolean>
    private lateinit var remoteConnectedDeviceName: MutableLiveData<String>
    private lateinit var isRestartAllowed: MutableLiveData<Boolean>
    internal lateinit var compositeDisposable: CompositeDisposable
    private lateinit var disposable: CompositeDisposable
    private lateinit var parentalControlCompletable: Completable
    private lateinit var adultControlCompletable: Completable

    /**
     * The first tick fires after 15 seconds and then every 15 seconds on a new thread. Each tick
     * reports the watch position, and errors are only logged.
     */
    private fun startPvrWatchTimeTimer():Disposable = Observable.interval(15, 15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe({
                    updatePvrWatchTime()
                }, Timber::e)

    /**
     * Only recordings report watch time. The position in milliseconds is cut to whole seconds, so
     * 7500 ms becomes 7, which is reported, while anything up to 5 seconds is skipped.
     */
    private fun updatePvrWatchTime() {
        val recordingType = streamingManager.streamContentSubject.value as? StreamingContentTypeRecording
        recordingType?.let { type ->
            val watchedSeconds = (player.position / 1000).toInt()

            if (watchedSeconds > 5) {
                Timber.e("============> updatePvrWatchTime to watchedSeconds = $watchedSeconds")

                // The request runs on the io scheduler and its result is only logged. The
                // subscription is kept in compositeDisposable so it is disposed along with the
                // view model's other subscriptions.
                recordingRepository.updateWatchTime(type.recording.jobId, watchedSeconds)
                        .subscribeOn(Schedulers.io())
                        .subscribe(::updatePvrWatchTimeDone)
                        .addTo(compositeDisposable)
            }
        }
    }


}
