package com.obteria.com.vanek_core.viewmodel.all

import android.content.Context

import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.StreamType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.toDateTime

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.Date

import javax.inject.Inject
import javax.inject.Singleton

import org.joda.time.DateTime

import timber.log.Timber

/**
 * Starts, gates, follows and stops every stream. A start* call builds a StreamingContentType whose
 * loadStream asks the server for the URL only when a player subscribes, and puts it on
 * requestedStreamContent; the parental gate passes it on to streamContentSubject, which every
 * player and player view model follows.
 */
@Singleton
class StreamingManager @Inject constructor(
    internal val apiService: StreamingService,
    private val channelService: ChannelService,
    private val channelDataRepository: ChannelDataRepository,
    private val programRepository: ProgramRepository,
    private val recordingRepository: RecordingRepository,
    private val rightsRepository: RightsRepository,
    private val settingsRepository: SettingsRepository,
    private val utilRepository: UtilRepository,
    private val uiManager: UIManager,
    private val parentalControlManager: ParentalControlManager,
    private val app: Context
) {
    internal val compositeDisposable = CompositeDisposable()

    // Sent as the "infinite" query of replay URLs; the players inject the next EPG entry into a
    // running infinite playlist (StreamCompletedEvent.INJECT_NEXT_EPG_EVENT).
    internal var infinitePlaylist: Boolean? = true

    val streamContentSubject: BehaviorSubject<StreamingContentType> = BehaviorSubject.create()
    val requestedStreamContent: Subject<StreamingContentType> = PublishSubject.create<StreamingContentType>().toSerialized()

    var serverDateTime: DateTime = DateTime.now()
    var isStreamingPaused = false
    val streamingPaused: Subject<Boolean> = PublishSubject.create()
    val threeBarsQualitySubject: Subject<StreamingSettingQuality> = BehaviorSubject.create()
    // The active player (phone, Chromecast or set-top box), shared by every PlayerViewModel.
    val iPlayerSubject: BehaviorSubject<IPlayer> = BehaviorSubject.create()

    private var updatePvrWatchtimeCallback: () -> Unit = {}

    init {
        // Only the newest request counts: a new one drops a PIN dialog still waiting for its
        // answer. checkContent answers with the proofed content, or asks through
        // uiManager.pinDialog and waits for the answer there.
        requestedStreamContent
            .switchMap { parentalControlManager.checkContent(it) }
            .filter { it.proofedContent != null }
            .subscribe({
                // The watch time of a recording is saved before another content replaces it.
                if (streamContentSubject.value is StreamingContentTypeRecording) updatePvrWatchtimeCallback()
                streamContentSubject.onNext(it.proofedContent!!)
            }, Timber::e)
            .addTo(compositeDisposable)

        streamingPaused.subscribe { isStreamingPaused = it }.addTo(compositeDisposable)

        updateServerDateTime()
    }

    fun setUpdatePvrWatchtimeCallback(callback: () -> Unit) {
        updatePvrWatchtimeCallback = callback
    }

    fun isRadio(): Boolean = streamContentSubject.value is StreamingContentTypeRadio

    /**
     * Live TV, or radio for a channel that is not a TV channel. Without a program the one running
     * now is looked up.
     */
    fun startChannelAction(channel: ChannelData, program: ProgramEntry.Epg? = null, autoStarted: Boolean = false,
                           retryButtonClicked: Boolean = false, lastPosition: Int? = null) {
        Timber.d("startChannelAction ${channel.id}, retry = $retryButtonClicked")
        (program?.let { Single.just(listOf(it)) } ?: programNow(channel))
            .flatMap { now -> now.firstOrNull()?.let { p -> loadNextProgram(channel, p).map { next -> Pair(now, next) } } ?: Single.just(Pair(now, now)) }
            .subscribeOn(Schedulers.io())
            .subscribe({ (now, next) ->
                val p = now.firstOrNull()
                requestedStreamContent.onNext(
                    if (channel.isTV)
                        StreamingContentTypeTv(channel, p, true, apiService.getStreamingUrlLive(channel.id), next.firstOrNull(),
                            autoStarted, lastPosition ?: 0)
                    else
                        StreamingContentTypeRadio(channel, p, true, apiService.getRadioStreamingUrl(channel.id), next.firstOrNull(),
                            autoStarted, lastPosition ?: 0)
                )
            }, Timber::e)
            .addTo(compositeDisposable)
    }

    /**
     * "Watch TV": the provider's start-up channel, else the first TV channel.
     */
    fun startChannelActionWithSpecificChannel() {
        val channels = channelDataRepository.tvChannels.value ?: return
        val startUpChannelId = PrefManager.getInstance(app).providerParams?.common?.startUpChannelId
        (channels.firstOrNull { it.id == startUpChannelId } ?: channels.firstOrNull())?.let { startChannelAction(it) }
    }

    fun startProgramAction(channel: ChannelData, entry: ProgramEntry) = startProgramAction(channel, entry.epg)

    /**
     * Replay of a past programme, or instant restart of the one running now; lastPosition is in
     * seconds from the programme start.
     */
    fun startProgramAction(ch: ChannelData, program: ProgramEntry.Epg, lastPosition: Int = 0, retryButtonClicked: Boolean = false,
                           additionalAction: () -> Unit = {}, isAlreadyProofed: Boolean = false) {
        Timber.d("startProgramAction ${ch.id}/${program.id}, retry = $retryButtonClicked")
        val now = Date()
        val instantRestart = !program.startDate.after(now) && program.endDate.after(now)
        val loadNextProgram = programRepository.nextProgramEntry(ch.id, program.id).subscribeOn(Schedulers.io())
        val progress = lastPosition
        if (!instantRestart) {
            // Fetched once before subscribing, so the success and error paths use the same URL.
            val streamingUrl = apiService.getStreamingUrl(ch.id, program.id.toString(), infinitePlaylist)
            // Exactly one of nextEntry and t is non-null, so each subscription emits once. On
            // failure the stream is still sent, with no next program.
            loadNextProgram.subscribe { nextEntry, t ->
                Timber.e(program.id.toString())

                nextEntry?.apply {
                    requestedStreamContent.onNext(
                        StreamingContentTypeTv(ch, program, false, streamingUrl, this, autoStarted = false, progress = progress,
                            isAlreadyProofed = isAlreadyProofed)
                    )
                }
                t?.let {
                    requestedStreamContent.onNext(
                        StreamingContentTypeTv(ch, program, false, streamingUrl, null, false, progress, isAlreadyProofed = isAlreadyProofed)
                    )
                }
            }.addTo(compositeDisposable)
            // Runs right after subscribing, usually before loadNextProgram has delivered.
            additionalAction()
        } else {
            // Like the other branch, this one calls additionalAction and passes isAlreadyProofed.
            val instantRestartUrl = apiService.getRequestUrlInstantRestart(ch.id, program.id.toString())
            loadNextProgram.subscribe { nextEntry, t ->
                Timber.e("load instant-restart stream ----------------> progress = $progress, program: startDate = ${program.startDate.toDateTime()}, endDate = ${program.endDate.toDateTime()}")
                nextEntry?.apply {
                    requestedStreamContent.onNext(
                        StreamingContentTypeTv(ch, program, false, instantRestartUrl, this, false, progress, isAlreadyProofed = isAlreadyProofed,
                            instantRestart = true)
                    )
                }
                // A failed next-program load still starts instant restart, with null as the next
                // entry.
                t?.let {
                    requestedStreamContent.onNext(
                        StreamingContentTypeTv(ch, program, false, instantRestartUrl, null, false, progress, isAlreadyProofed = isAlreadyProofed,
                            instantRestart = true)
                    )
                }
            }.addTo(compositeDisposable)
            additionalAction()
        }
    }

    /**
     * A seek left the running programme: the allowed programme is started progressSec into it,
     * as instant restart or replay. The dates, when given, bound the stream's time-shift window
     * (xStreamStart / xStreamEnd).
     */
    fun startProgramActionWhileSeeking(allowedProgram: PlayerViewModel.AllowedProgram, progressSec: Int, autoStarted: Boolean,
                                       timeShiftDate: DateTime? = null, maxTimeShiftDate: DateTime? = null) {
        val ch = allowedProgram.channel ?: return
        val program = allowedProgram.program ?: return
        val instantRestart = allowedProgram.programType == PlayerViewModel.ProgramType.INSTANT_RESTART
        val url = if (instantRestart) apiService.getRequestUrlInstantRestart(ch.id, program.id.toString())
                  else apiService.getStreamingUrl(ch.id, program.id.toString(), infinitePlaylist)
        loadNextProgram(ch, program)
            .subscribeOn(Schedulers.io())
            .subscribe({ next ->
                requestedStreamContent.onNext(
                    StreamingContentTypeTv(ch, program, false, url, next.firstOrNull(), autoStarted, progressSec,
                        xStreamStart = timeShiftDate, xStreamEnd = maxTimeShiftDate, instantRestart = instantRestart)
                )
            }, Timber::e)
            .addTo(compositeDisposable)
    }

    /**
     * At the end of a programme: with injectNextEpg the running stream goes on and only the next
     * EPG entry is handed on (no new playlist); otherwise the next programme is started.
     */
    fun startNextProgramAction(live: Boolean, instantRestart: Boolean, injectNextEpg: Boolean) {
        val current = streamContentSubject.value as? StreamingContentTypeTv ?: return
        val next = current.nextProgram ?: return
        if (injectNextEpg) {
            loadNextProgram(current.channel, next)
                .subscribeOn(Schedulers.io())
                .subscribe({ afterNext ->
                    requestedStreamContent.onNext(
                        StreamingContentTypeTv(current.channel, next, live, current.loadStream, afterNext.firstOrNull(), true, 0,
                            withOutLoadingPlaylist = true, isAlreadyProofed = current.isAlreadyProofed, instantRestart = instantRestart)
                    )
                }, Timber::e)
                .addTo(compositeDisposable)
        } else if (live) {
            startChannelAction(current.channel, next, autoStarted = true)
        } else {
            startProgramAction(current.channel, next)
        }
    }

    /**
     * The server answered "Fallback": the same programme on the channel's SD sub-channel, at the
     * same place.
     */
    fun startFallbackProgramAction(content: StreamingContentTypeTv) {
        val subChannel = content.channel.subChannel ?: return
        val fallbackProgram = content.program?.fallbackEPG
        if (content.live || fallbackProgram == null)
            startChannelAction(subChannel, fallbackProgram, autoStarted = true)
        else
            startProgramAction(subChannel, fallbackProgram, content.progress, isAlreadyProofed = content.isAlreadyProofed)
    }

    fun startRecordingAction(recording: Recording, fromLastPosition: Boolean) =
        startRecordingWithPosition(recording, if (fromLastPosition) recording.watchedSeconds else 0)

    fun startRecordingWithPosition(recording: Recording, positionSec: Int) {
        // The next episode of a series recording follows it; other recordings have none.
        (recordingRepository.getNextRecordingForStreaming(recording)?.map { listOf(it) } ?: Single.just(emptyList()))
            .onErrorReturnItem(emptyList())
            .subscribeOn(Schedulers.io())
            .subscribe({ next ->
                requestedStreamContent.onNext(
                    StreamingContentTypeRecording(recording, positionSec, apiService.getRecordingStreamingUrl(recording.jobId), next.firstOrNull())
                )
            }, Timber::e)
            .addTo(compositeDisposable)
    }

    fun startStreaming() {
        isStreamingPaused = false
        updateServerDateTime()
    }

    /**
     * Ends the stream on the server and locally.
     */
    fun stopStreaming() {
        sendStreamOff()
        requestedStreamContent.onNext(StreamingContentTypeOff(null, false, 0))
    }

    /**
     * Ends the stream on the server only, for example when a set-top box takes over.
     */
    fun sendStreamOff() {
        apiService.stopStreaming()
            .subscribeOn(Schedulers.io())
            .subscribe({ Timber.d("streaming off: ${it.code()}") }, Timber::e)
            .addTo(compositeDisposable)
    }

    fun sendErrorLog(logMessage: UtilService.LogMessageProxyObject) = utilRepository.sendStreamingErrorLog(logMessage)

    /**
     * Takes over what a remote device (Chromecast, set-top box) reports as playing. The content is
     * shown, not started here (shouldBeStarted = false), and needs no PIN: the device plays it.
     */
    fun updateContent(content: MediaStatusContentType) {
        val current = streamContentSubject.value
        when (content) {
            is ContentTypeTv -> {
                val channel = findChannel(channelDataRepository.tvChannels.value, content.channelId) ?: return
                if (current is StreamingContentTypeTv && current.channel.id == channel.id && current.program?.id == content.programId) {
                    current.shouldBeStarted = false
                    streamContentSubject.onNext(current)
                    return
                }
                // Without an event id the box plays the channel's current programme.
                (content.programId?.let { programRepository.getProgramEntry(channel.id, it).map { p -> listOf(p) } } ?: programNow(channel))
                    .subscribeOn(Schedulers.io())
                    .subscribe({ programs ->
                        val program = programs.firstOrNull()
                        streamContentSubject.onNext(
                            StreamingContentTypeTv(channel, program, content.type == StreamType.Live || content.type == StreamType.None, null, null,
                                progress = 0, shouldBeStarted = false, instantRestart = content.type == StreamType.InstantRestart)
                        )
                    }, Timber::e)
                    .addTo(compositeDisposable)
            }
            is ContentTypeRadio -> findChannel(channelDataRepository.radioChannels.value, content.channelId)?.let {
                streamContentSubject.onNext(StreamingContentTypeRadio(it, null, true, null, null, shouldBeStarted = false))
            }
            is ContentTypePVR -> recordingRepository.loadRecordingFromJobId(content.jobId)
                .subscribeOn(Schedulers.io())
                .subscribe({ streamContentSubject.onNext(StreamingContentTypeRecording(it, 0, null, null, shouldBeStarted = false)) }, Timber::e)
                .addTo(compositeDisposable)
            is ContentTypeOff -> streamContentSubject.onNext(StreamingContentTypeOff(null, false, 0))
        }
    }

    private fun findChannel(channels: List<ChannelData>?, id: Int): ChannelData? =
        channels?.firstOrNull { it.id == id } ?: channels?.firstOrNull { it.subChannel?.id == id }?.subChannel

    // Empty when nothing runs now or the lookup fails; live content then has no programme.
    private fun programNow(channel: ChannelData): Single<List<ProgramEntry.Epg>> =
        (if (channel.isTV) programRepository.programNowAsSingle() else programRepository.programNowRadioAsSingle())
            .map { entries -> entries.filter { it.channel == channel.systemName }.map { it.epg } }
            .onErrorReturnItem(emptyList())

    private fun loadNextProgram(channel: ChannelData, program: ProgramEntry.Epg): Single<List<ProgramEntry.Epg>> =
        programRepository.nextProgramEntry(channel.id, program.id).map { listOf(it) }.onErrorReturnItem(emptyList())

    private fun updateServerDateTime() {
        apiService.getServerDateTime()
            .subscribeOn(Schedulers.io())
            .subscribe({ response -> response.body()?.let { serverDateTime = DateTime.parse(it) } }, Timber::e)
            .addTo(compositeDisposable)
    }

    /**
     * What a remote device reports as playing; value equality lets the players drop repeats.
     */
    sealed class MediaStatusContentType
    data class ContentTypeTv(val channelId: Int, val programId: ULong?, val type: StreamType?, val extra: Any? = null) : MediaStatusContentType()
    data class ContentTypeRadio(val channelId: Int) : MediaStatusContentType()
    data class ContentTypePVR(val jobId: Int) : MediaStatusContentType()
    class ContentTypeOff : MediaStatusContentType() {
        override fun equals(other: Any?): Boolean = other is ContentTypeOff
        override fun hashCode(): Int = javaClass.hashCode()
    }
}
