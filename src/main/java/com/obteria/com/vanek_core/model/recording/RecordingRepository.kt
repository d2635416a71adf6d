/*
 * Mediates between the recording API and the UI for personal video recordings: it loads recording
 * lists, details, space and widget data, adds event, series and manual recordings, and deletes
 * single jobs, series jobs and series schedules. A per-channel mapping of recorded event ids and
 * series ids is cached in recordingMappingSubject. It is fetched at construction, refetched after
 * event and series additions and after dialog-driven deletes, and read synchronously to decide
 * whether a program counts as a single or series recording. User decisions go through
 * MessageBoxModel objects pushed on the UIManager's messageBoxSubject. Where a confirmation is
 * needed, the network call runs only when the user taps the matching button, and success boxes
 * chain further work onto their OK buttons. Before recording, device rights choose between the
 * channel itself, its SD sub-channel with the fallback EPG, or an error box.
 */
package com.obteria.com.vanek_core.model.recording

import android.app.Application
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.toSingle
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime
import retrofit2.Response
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton, so all callers that receive it through injection share one mapping cache
 * and one disposable container.
 */
@Singleton
class RecordingRepository @Inject constructor(
        private val app: Application,
        private val apiService: RecordingsService,
        private val channelsService: ChannelService,
        private val uiManager: UIManager,
        private val channelDataRepository: ChannelDataRepository,
        private val rightsRepository: RightsRepository,
        private val settingsRepository: SettingsRepository) {

    /**
     * Collects the subscriptions this repository starts for fire-and-forget work (mapping fetches,
     * additions, deletes, SD fallback settings) so they are held in one place.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Latest recording mapping per channel. As a BehaviorSubject, readers can take .value
     * synchronously and late subscribers get the last list. It has no value, and .value is null,
     * until the first fetch succeeds; until then lookups such as getRecordingType return None.
     */
    val recordingMappingSubject = BehaviorSubject.create<List<RecordingMapping>>()
    /**
     * Emits (jobId, watchedSeconds) pairs from updateWatchTime. As a PublishSubject it replays
     * nothing, so only observers subscribed at the moment of the call see a given update.
     */
    val updateRecordingWatchedSeconds = PublishSubject.create<Pair<Int, Int>>()

    /**
     * Subscribing here fires doOnSubscribe once at construction, which schedules the first mapping
     * fetch. The callback sits on a derived observable, so later subscribers to
     * recordingMappingSubject itself do not trigger further fetches.
     */
    init {
        recordingMappingSubject.doOnSubscribe {
            Timber.e("recordingMappingSubject.doOnSubscribe in init")
            fetchRecordingMapping()
        }.subscribe().addTo(compositeDisposable)
    }



    /**
     * Inserts one eventId-to-jobId pair into the cached mapping without a server round trip.
     * toMutableList copies only the list, while the RecordingMapping objects are shared, so a put
     * into an existing channel entry changes the object the subject already holds before onNext
     * republishes the list. Nothing happens when no mapping has been received yet.
     */
    private fun updateRecordingMappingLocally(channel: ChannelData, eventId: ULong, jobId: Int) {
        Timber.e("updateRecordingMappingLocally")
        val mappingList = recordingMappingSubject.value?.toMutableList()
        mappingList?.let {
            // Channels are matched by systemName, and only the first matching entry is updated.
            val mappingOfChannel = it.firstOrNull { entry -> entry.chName == channel.systemName }
            if (mappingOfChannel != null) {
                mappingOfChannel.eventIds?.put(eventId, jobId)
                Timber.e("mappingOfChannel add eventId ob recording")
            } else {
                Timber.e("add new entry to recordingMappingSubject")
                // A channel without an entry gets a new mapping whose event map is keyed by the
                // event id's decimal string and which has no series mapping.
                it.add(RecordingMapping(chName = channel.systemName, _eventIds = mutableMapOf(eventId.toString() to jobId), seriesIdsMapping = null))
            }
            Timber.e("recordingMappingSubject.onNext(mappingList)")
            recordingMappingSubject.onNext(it)
        }
    }

    /**
     * Fetches by job id. Unlike the list loaders, it attaches no channel or mapping data.
     */
    fun loadRecordingFromJobId(jobId: Int): Single<Recording> {
        return apiService.getRecording(jobId)
    }

    fun getDetailsForRecording(jobId: Int): Single<ProgramEntry.Epg.Details> {
        return apiService.getRecordingDetails(jobId)
    }

    /**
     * jobId -1 (the default) loads every recorded content item; any other value loads the episodes
     * of that series job, optionally filtered by season. toSingle wraps the channel and mapping
     * subjects themselves in a Single, so zip never waits for them to emit. The assign functions
     * read their current .value when the API response arrives and get null if nothing is cached
     * yet.
     */
    fun loadRecordingList(jobId: Int = -1, season: Int? = null): Single<List<Recording>> {
        return when (jobId) {
            -1 -> Single.zip(
                    apiService.getRecordings(RecordingsService.ContentType.CONTENT.content),
                    channelDataRepository.tvChannels.toSingle(),
                    recordingMappingSubject.toSingle(),
                    ::assignChannelsAndMappingsForAll
            )
            else -> Single.zip(
                    apiService.getRecordingsOfSeries(jobId, season),
                    channelDataRepository.tvChannels.toSingle(),
                    recordingMappingSubject.toSingle(),
                    ::assignChannelsAndMappingsForSeries
            )
        }
    }


    /**
     * Attaches to each recording, in place, its channel and the current mapping list, and returns
     * the same list instance. A recording's chName may name either a top-level channel or a
     * channel's sub-channel. The loop visits every channel and the last match wins. For example, a
     * chName equal to a sub-channel's systemName yields that sub-channel object, not its parent.
     * Recordings with no match get channel set to null.
     */
    private fun assignChannelsAndMappingsForAll(recordings: List<Recording>, channels: BehaviorSubject<List<ChannelData>>, recordingMapping: BehaviorSubject<List<RecordingMapping>>): List<Recording> {
        recordings.forEach { recording ->
            var channel: ChannelData? = null
            channels.value?.forEach {
                //either the recording is the channel itself or a sub-channel
                if (it.systemName == recording.chName) { channel = it } else if (it.subChannel?.systemName == recording.chName) { channel = it.subChannel }
            }

            // Every recording receives the reference held by the subject at this moment; a later
            // onNext with a new list does not change what is stored here.
            recording.recordingMapping = recordingMapping.value
            recording.channel = channel

        }
        return recordings
    }


    /**
     * Uses the same channel matching as for all recordings and also flags each item as part of a
     * series recording. That flag later selects the episode-style delete text and enables
     * getNextRecordingForStreaming.
     */
    private fun assignChannelsAndMappingsForSeries(recordings: List<Recording>, channels: BehaviorSubject<List<ChannelData>>, recordingMapping: BehaviorSubject<List<RecordingMapping>>): List<Recording> {
        recordings.forEach { recording ->
            var channel: ChannelData? = null
            channels.value?.forEach {
                //either the recording is the channel itself or a sub-channel
                if (it.systemName == recording.chName) { channel = it } else if (it.subChannel?.systemName == recording.chName) { channel = it.subChannel }
            }
            recording.isPartOfSeriesRecording = true
            recording.recordingMapping = recordingMapping.value
            recording.channel = channel
        }
        return recordings
    }

    /**
     * Passes -1 as the job id and forwards splitSeason. The result gets no channel or mapping
     * attached.
     */
    fun loadRecordingSeriesList(splitSeason: Boolean = true): Single<List<RecordingSeries>> {
        return apiService.getRecordingsSeries(-1, splitSeason = splitSeason)
    }


    /**
     * Loads jobs of the SCHEDULE content type and enriches them with channel and mapping in the
     * same way as the content list.
     */
    fun loadRecordingScheduled(): Single<List<Recording>> {
        return Single.zip(
                apiService.getRecordings(RecordingsService.ContentType.SCHEDULE.content),
                channelDataRepository.tvChannels.toSingle(),
                recordingMappingSubject.toSingle(),
                ::assignChannelsAndMappingsForScheduled
        )
    }

    /**
     * Same enrichment as assignChannelsAndMappingsForAll, without setting the series flag.
     */
    private fun assignChannelsAndMappingsForScheduled(recordings: List<Recording>, channels: BehaviorSubject<List<ChannelData>>, recordingMapping: BehaviorSubject<List<RecordingMapping>>): List<Recording> {
        recordings.forEach { recording ->
            var channel: ChannelData? = null
            channels.value?.forEach {
                //either the recording is the channel itself or a sub-channel
                if (it.systemName == recording.chName) { channel = it } else if (it.subChannel?.systemName == recording.chName) { channel = it.subChannel }
            }

            recording.recordingMapping = recordingMapping.value
            recording.channel = channel

        }
        return recordings
    }

    /**
     * Waits delay milliseconds (500 by default) on the computation scheduler, then requests the
     * mapping on the io scheduler and publishes it on recordingMappingSubject. Each call starts an
     * independent request, so overlapping calls may emit in either order, and readers see
     * whichever response arrives last. Failures are only logged, and the previous mapping stays
     * cached.
     */
    fun fetchRecordingMapping(delay: Long = 500L) {
        Timber.e("getRecordingMapping")
        Single
                .timer(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe({
                    apiService.getRecordingsMapping()
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                recordingMappingSubject.onNext(it)
                            }, {
                                Timber.e("fetchRecordingMapping= ${it.localizedMessage}")
                            }).addTo(compositeDisposable)
                }, {
                    Timber.e(it.localizedMessage)
                })

    }

    /**
     * Pass-through: the storage space figures come straight from the service.
     */
    fun loadRecordingSpace(): Single<RecordingSpace> {
        return apiService.getRecordingSpace()
    }

    /**
     * Fires the delete immediately, without confirmation; the confirmation dialogs call this after
     * the user agrees. successMessageBox is shown only for an HTTP success response.
     */
    fun deleteRecording(jobId: Int, successMessageBox: MessageBoxModel) {
        Timber.e("deleteRecording for jobId = $jobId")
        executeCallAndShowConfirmMessagebox(apiService.deleteRecording(jobId), successMessageBox)
    }


    /**
     * Subscribes the given call on the io scheduler, so no request is made until this runs. A
     * successful Response (2xx) pushes model, if any, to the UI. A non-2xx response or a thrown
     * error is only logged and shows no box, so any follow-up attached to the model's buttons,
     * such as the mapping refresh or callbacks, does not happen.
     */
    private fun executeCallAndShowConfirmMessagebox(apiServiceCall: Single<Response<Void>>, model: MessageBoxModel?) {
        apiServiceCall
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            if (it.isSuccessful) model?.let { uiManager.messageBoxSubject.onNext(it) }
                            else Timber.e("deleteRecording failed! code = ${it.code()}")
                        },
                        {
                            Timber.e(it.localizedMessage ?: "deleteRecording failed!")
                        }).addTo(compositeDisposable)
    }

    /**
     * Records one EPG event on channel. The request is wrapped in addRecordingAction so it can run
     * either right away or later from the Yes button of a warning box; the lambda returns its
     * Disposable.
     */
    fun addEventRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        val addRecordingAction: () -> Disposable = {
            apiService.addRecording(RecordingsService.EventRecordingProxy(channel.id, epgEntry.id.toString()))
                    .doOnSuccess { fetchRecordingMapping() }
                    .subscribe({
                        // On success, shows an info box naming the program, with an empty name
                        // when it has none. The doOnSuccess above has already scheduled a mapping
                        // refresh, so the new job becomes visible to getRecordingType.
                        uiManager.messageBoxSubject.onNext(MessageBoxModel(
                                title = app.getString(R.string.messagebox_title_recording),
                                message = app.getString(R.string.pvr_add_recording_success, epgEntry.name ?: ""),
                                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                buttons = listOf(MessageBoxModel.ActionData(null, app.getString(R.string.ok)))))
                    }, { error ->
                        val serviceError = Resource.error<Any>(error).serviceError

                        // Prefers the service's own error message, extracted through
                        // Resource.error, and falls back to the throwable's localized message.
                        uiManager.messageBoxSubject.onNext(MessageBoxModel(
                                title = app.getString(R.string.messagebox_title_recording),
                                message = serviceError?.message ?: error.localizedMessage,
                                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                buttons = listOf(MessageBoxModel.ActionData(null, app.getString(R.string.ok)))))
                    }).addTo(compositeDisposable)
        }
        // When the device type is not yet known, the timeshift check assumes MobileOtt.
        val type = rightsRepository.deviceType.value?: DeviceType.MobileOtt
        // Computes the earliest point from which the program can still be captured: now minus the
        // channel's timeshift duration (fallback included) when timeshift viewing is allowed for
        // this program and device, otherwise now.
        val startTime = if (Util.isWatchingTimeShiftAllowed(channel,epgEntry,type,app.applicationContext))
            DateTime.now().minusSeconds(channel.timehiftDurationIncludingFallback) else DateTime.now()
        // If that earliest point lies after the program start, the beginning cannot be recorded,
        // so the user is asked first. Example: at 20:30 with 3600 s of timeshift the earliest
        // point is 19:30; a program starting at 19:00 triggers the question showing 19:30, while
        // one starting at 20:00 is recorded directly. Without timeshift, any program that has
        // already started triggers the question.
        if (startTime.isAfter(epgEntry.startDate.toDateTime())) {
            // The time shown to the user uses a day.month.year, hour:minute pattern in the German
            // locale.
            val sdf = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.GERMANY)
            val formattedDate = sdf.format(startTime.toDate())
            uiManager.messageBoxSubject.onNext(MessageBoxModel(
                    title = app.getString(R.string.messagebox_title_recording),
                    message = String.format(app.getString(R.string.recording_not_allowed_from_start), formattedDate),
                    orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                    buttons = listOf(
                            MessageBoxModel.ActionData(addRecordingAction, app.getString(R.string.yes)),
                            MessageBoxModel.ActionData(null, app.getString(R.string.cancel)))))
        } else
            addRecordingAction()
    }


    /**
     * Creates a series job on channel. eventId, not program.id, is sent to the service; program
     * only supplies the name for the success text. On success the mapping is refetched through
     * doOnSuccess before the info box is pushed.
     */
    fun addSeriesRecording(channel: ChannelData, program: ProgramEntry.Epg, eventId: ULong) {
        apiService.addRecordingsSeries(RecordingsService.SeriesRecordingProxy(channel.id, eventId.toString()))
                .doOnSuccess { fetchRecordingMapping() }
                .subscribeOn(Schedulers.io()).subscribe({ response ->
                    val updatedRecordings = mutableListOf<RecordingMapping>()
                    updatedRecordings.addAll(0, recordingMappingSubject.value.orEmpty())
                    uiManager.messageBoxSubject.onNext(MessageBoxModel(
                            title = app.getString(R.string.messagebox_title_recording),
                            message = app.getString(R.string.add_seriesjob_success_v2, program.name ?: ""),
                            orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                            buttons = listOf(MessageBoxModel.ActionData(null, app.getString(R.string.ok)))))
                }, { error ->
                    var serviceError = Resource.error<Any>(error).serviceError?.message ?: app.getString(R.string.messagebox_title_recording)
                    // On failure, shows the service's message or, when there is none, the
                    // recording title string as the message.
                    uiManager.messageBoxSubject.onNext(MessageBoxModel(
                            title = app.getString(R.string.messagebox_title_recording),
                            message = serviceError,
                            orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                            buttons = listOf(MessageBoxModel.ActionData(null, app.getString(R.string.ok)))))
                }).addTo(compositeDisposable)
    }

    /**
     * Publishes the watch progress locally at call time, before and independent of the returned
     * request, so observers update even if the caller never subscribes or the request fails.
     */
    fun updateWatchTime(jobId: Int, watchedSeconds: Int): Single<Response<Void>> {
        updateRecordingWatchedSeconds.onNext(Pair(jobId, watchedSeconds))
        return apiService.addRecordingWatchtime(jobId, RecordingsService.WatchedSeconds(watchedSeconds))
    }

    /**
     * Returns the service's job id response. Unlike the other add paths it neither refreshes the
     * mapping nor shows a box, so callers who need an up-to-date mapping must call
     * fetchRecordingMapping themselves.
     */
    fun addManualRecording(manualRecordingProxy: RecordingsService.ManualRecordingProxy): Single<RecordingsService.RecordingJobId> {
        return apiService.addRecordingManual(manualRecordingProxy)
    }

    /**
     * Classifies a program from the cached mapping alone, with no network call. Mappings are
     * filtered by the channel's systemName. Within a matching mapping, a series entry for the
     * program's series id takes precedence over single event ids. It yields Series when the
     * program starts after the mapping's timestamp, or when that series entry's own event ids
     * include the program id; otherwise the mapping is skipped without checking single jobs.
     * Example: an episode starting after timestamp T is Series, while one starting before T counts
     * as Series only if its id is listed.
     */
    fun getRecordingType(channel: ChannelData, programEntry: ProgramEntry.Epg): ProgramEntry.Epg.RecordingType {
        recordingMappingSubject.value?.let {
            it.forEach { mapping ->
                if (mapping.chName?.equals(channel.systemName) == true) {
                    mapping.seriesIdsMapping?.let { seriesIds ->
                        if (seriesIds.containsKey(programEntry.series?.id)) {
                            //check if that episode is one of the jobs
                            if (programEntry.startDate.after(mapping.timestamp))
                                return ProgramEntry.Epg.RecordingType.Series
                            // => check if recording is in the past =>  it will be before the seriesIds timestamp and then only subsequent episodes of the series will be picked up
                            else if (mapping.seriesIdsMapping?.get(programEntry.series?.id)?.eventIds?.containsKey(programEntry.id) == true)
                                return ProgramEntry.Epg.RecordingType.Series
                            // a matching series skips the single job check for this mapping
                            return@forEach
                        }
                        //now check if this entry has been scheduled with a global single scheduled job
                    }
                    // Reached only when the mapping has no series entry for this program's series
                    // id: a program id listed among the channel's event ids is a single recording.
                    mapping.eventIds?.let {
                        if (it.containsKey(programEntry.id))
                            return ProgramEntry.Epg.RecordingType.Single
                    }

                }
            }
        }

        // Also returned when no mapping is cached yet.
        return ProgramEntry.Epg.RecordingType.None
    }

    /**
     * Overload that classifies the EPG part of a program entry.
     */
    fun getRecordingType(channel: ChannelData, programEntry: ProgramEntry): ProgramEntry.Epg.RecordingType {
        return getRecordingType(channel, programEntry.epg)
    }

    /**
     * Offers a series recording through a chooser of starting episodes, after the same rights gate
     * as pushMessageBoxAddRecording. channelToRecord and programToRecord are vars captured by the
     * action lambda, so the ONLY_SD branch reassigns them to the sub-channel and its fallback EPG
     * before action runs. The episode request and every button callback then target the SD pair.
     */
    fun pushMessageBoxSeriesEpisode(channel: ChannelData, entry: ProgramEntry.Epg) {
        var channelToRecord = channel
        var programToRecord = entry

        // Loads the past, current and future episodes around the program, builds one button per
        // possible starting episode, and pushes a vertical box. Each button calls
        // addSeriesRecording with that episode's own id. A failed load is only logged, and no box
        // appears.
        val action: () -> Disposable = {
            getEpisodesFromEpg(channelToRecord.id,
                    programToRecord.id)
                    .subscribe(
                            { episodesProxy ->
                                val actionDataList: MutableList<MessageBoxModel.ActionData> = mutableListOf()
                                // Only the first future episode is offered, under the
                                // future-episodes-only label.
                                episodesProxy.futureProgramEpisodes?.let {
                                    it.getOrNull(0)?.let { futureProgram ->
                                        with(futureProgram) {
                                            val callback = { addSeriesRecording(channelToRecord, programToRecord, id) }
                                            actionDataList.add(
                                                    MessageBoxModel.ActionData(callback, app.getString(R.string.only_future_episodes))
                                            )
                                        }
                                    }
                                }

                                // current episode
                                episodesProxy.currentEpisode?.let {
                                    with(it) {
                                        val callback = { addSeriesRecording(channelToRecord, programToRecord, id) }
                                        actionDataList.add(
                                                MessageBoxModel.ActionData(callback, app.getString(R.string.from_current_episode))
                                        )
                                    }
                                }

                                // past episodes
                                episodesProxy.pastProgramEpisodes?.let {
                                    // Past episodes are offered only when the target channel has
                                    // recordTs set, with one button each. When series.relay is
                                    // positive, the label uses the season-episode text with relay,
                                    // number and start; otherwise it uses the episode text with
                                    // number (0 if missing) and start.
                                    if (!it.isNullOrEmpty() && channelToRecord.recordTs) {
                                        actionDataList.addAll(it.map {
                                            with(it) {
                                                val callback = { addSeriesRecording(channelToRecord, programToRecord, id) }
                                                if ((series?.relay ?: 0) > 0) {
                                                    MessageBoxModel.ActionData(callback, app.getString(R.string.pvr_from_season_episode,
                                                            series?.relay?.toString(),
                                                            series?.number?.toString(),
                                                            startDateFormatted))
                                                } else {
                                                    MessageBoxModel.ActionData(callback, app.getString(R.string.from_episode) + " " + (series?.number
                                                            ?: 0) + ", " + startDateFormatted)
                                                }
                                            }
                                        })
                                    }
                                }
                                // Cancel is always added last, so the box has at least one button
                                // even when the proxy lists no episodes.
                                actionDataList.add(
                                        MessageBoxModel.ActionData(null, app.getString(R.string.cancel), true)
                                )
                                uiManager.messageBoxSubject.onNext(MessageBoxModel(
                                        title = app.getString(R.string.messagebox_title_recording),
                                        message = app.getString(R.string.record_episodes),
                                        orientation = MessageBoxModel.Companion.Orientation.VERTICAL,
                                        buttons = actionDataList
                                ))
                            },
                            { error ->
                                Timber.e(error.localizedMessage
                                        ?: "unknown error")
                            }
                    ).addTo(compositeDisposable)
        }

        // When the device type is unknown, the rights check is skipped and the chooser loads for
        // the original channel directly.
        val type = rightsRepository.deviceType.value
        if (type == null) {
            action()
            return
        }
        // ONLY_SD switches to the sub-channel and its fallback EPG, NOT_ALLOWED shows an error
        // box, and any other right proceeds with the original pair.
        val rights = Util.getProgramSeriesRecordingRights(channel,entry,type,app.applicationContext)
        when (rights) {
            Right.ONLY_SD -> {
                val subChannel = channel.subChannel
                val fallbackEPG = entry.fallbackEPG
                // If either SD counterpart is missing, the method returns without any feedback to
                // the user.
                subChannel ?: return
                fallbackEPG ?: return
                channelToRecord = subChannel
                programToRecord = fallbackEPG
                // When askForSDFallback is false the chooser opens at once; otherwise a Yes/No box
                // asks first, and only Yes runs action.
                if (!PrefManager.getInstance(app).askForSDFallback()) {
                    action()
                }
                else {
                    // Checkbox action: stores the SD fallback choice YES through the settings
                    // service and in the locally cached provider params. The request's outcome is
                    // only logged.
                    val checkBoxOption = {
                        settingsRepository.setSDFallback(SettingsService.SDFallbackProxy(SDFallbackValue.YES.name)).subscribe { response, error ->
                            if (response != null) Timber.e("Set SD Fallback to YES")
                            if (error != null) Timber.e(error)
                        }.addTo(compositeDisposable)
                        PrefManager.getInstance(app).providerParams?.sdFallbackValue = SDFallbackValue.YES
                    }
                    // The text names the original channel and its sub-channel, read from channel,
                    // which is not reassigned.
                    val model = MessageBoxModel(
                            title = app.getString(R.string.messagebox_title_recording),
                            message = app.getString(R.string.recording_fallback, channel.displayName, channel.subChannel?.displayName),
                            orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                            buttons = listOf(
                                    MessageBoxModel.ActionData({ action() }, app.getString(R.string.yes), true),
                                    MessageBoxModel.ActionData(null, app.getString(R.string.no), true)),
                            checkBoxOption = MessageBoxModel.CheckBoxOption(checkBoxOption, app.getString(R.string.messagebox_hint), false, app.getString(R.string.yes))
                    )
                    uiManager.messageBoxSubject.onNext(model)
                }
            }
            Right.NOT_ALLOWED -> {
                // The right forbids recording this program on this device, so only an error box
                // with an OK button is shown.
                val model = MessageBoxModel(
                        title = app.getString(R.string.error),
                        message = app.getString(R.string.replay_messagebox_program_not_available_withintime),
                        orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                        buttons = listOf(MessageBoxModel.ActionData(null, app.getString(R.string.ok), true)))
                uiManager.messageBoxSubject.onNext(model)
                return

            }
            else -> action()
        }


    }

    /**
     * Rights gate for single event recordings. It mirrors pushMessageBoxSeriesEpisode but ends in
     * addEventRecording. When the device type is unknown, the recording goes to the original
     * channel, and addEventRecording then assumes MobileOtt for its own timeshift check.
     */
    fun pushMessageBoxAddRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        val type = rightsRepository.deviceType.value
        if (type == null) {
            addEventRecording(channel,epgEntry)
            return
        }
        val right = Util.getProgramRecordingRights(channel,epgEntry,type,app.applicationContext)
        when (right) {
            // ONLY_SD records the fallback EPG on the sub-channel, directly when askForSDFallback
            // is false and otherwise after the user taps Yes. A missing sub-channel or fallback
            // EPG ends the call silently.
            Right.ONLY_SD -> {
                val subChannel = channel.subChannel
                val fallbackEPG = epgEntry.fallbackEPG
                subChannel ?: return
                fallbackEPG ?: return
                if (!PrefManager.getInstance(app).askForSDFallback()) {
                    addEventRecording(subChannel, fallbackEPG)
                }
                else {
                    // Same checkbox action as in the series path: it persists SD fallback YES both
                    // remotely and locally.
                    val checkBoxOption = {
                        settingsRepository.setSDFallback(SettingsService.SDFallbackProxy(SDFallbackValue.YES.name)).subscribe { response, error ->
                            if (response != null) Timber.e("Set SD Fallback to YES")
                            if (error != null) Timber.e(error)
                        }.addTo(compositeDisposable)
                        PrefManager.getInstance(app).providerParams?.sdFallbackValue = SDFallbackValue.YES
                    }
                    val model = MessageBoxModel(
                            title = app.getString(R.string.messagebox_title_recording),
                            message = app.getString(R.string.recording_fallback, channel.displayName, channel.subChannel?.displayName),
                            orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                            buttons = listOf(
                                    MessageBoxModel.ActionData({
                                        addEventRecording(subChannel, fallbackEPG)
                                    }, app.getString(R.string.yes), true),
                                    MessageBoxModel.ActionData(null, app.getString(R.string.no), true)),
                            checkBoxOption = MessageBoxModel.CheckBoxOption(checkBoxOption, app.getString(R.string.messagebox_hint), false, app.getString(R.string.yes))
                    )
                    uiManager.messageBoxSubject.onNext(model)
                }
            }
            Right.NOT_ALLOWED -> {
                val model = MessageBoxModel(
                        title = app.getString(R.string.error),
                        message = app.getString(R.string.replay_messagebox_program_not_available_withintime),
                        orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                        buttons = listOf(MessageBoxModel.ActionData(null, app.getString(R.string.ok), true)))
                uiManager.messageBoxSubject.onNext(model)
                return

            }
            else -> addEventRecording(channel,epgEntry)
        }
    }

    /**
     * Two-step delete of a whole series job or, when season is given, of only that season. The
     * request is built now but subscribed only when the user taps Yes. On HTTP success a
     * confirmation box appears whose OK refreshes the mapping and then runs action. Cancel, a
     * failed response or an error leave the mapping untouched and action uninvoked.
     */
    fun pushMessageBoxDeleteSeries(series: RecordingSeries, season: Int? = null, action: (() -> Any?)?) {
        val message = app.getString(R.string.pvr_delete_season_messagebox, series.name)
        val apiServiceCall = if (season == null) {
            apiService.deleteRecordingsOfSeries(series.jobId)
        } else {
            apiService.deleteRecordingsOfSeries(series.jobId, season)
        }
        // Built before asking, so the Yes handler can pass it straight to
        // executeCallAndShowConfirmMessagebox.
        val model = MessageBoxModel(
                title = app.getString(R.string.messagebox_title_recording),
                message = app.getString(R.string.pvr_delete_season_confirm_messagebox, series.name),
                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({
                    fetchRecordingMapping()
                    action?.invoke()
                }, app.getString(R.string.ok), true, true)))
        val messageBoxModel = MessageBoxModel(title = app.getString(R.string.messagebox_title_recording),
                message = message, orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({ executeCallAndShowConfirmMessagebox(apiServiceCall, model) }, app.getString(R.string.yes), true),
                        MessageBoxModel.ActionData(null, app.getString(R.string.cancel), true)))
        uiManager.messageBoxSubject.onNext(messageBoxModel)
    }

    /**
     * Chooses the delete flow for an EPG entry from its recordingType. When the entry was recorded
     * from the sub-channel, the channel name, series id, title, relay and subname are taken from
     * the sub-channel and the fallback EPG, which are the pair the SD paths record on.
     */
    fun pushMessageBoxDeleteRecording(programEntry: ProgramEntry.Epg, function: (() -> Any?)? = null) {
        val isRecordedFromSubChannel = programEntry.isRecordingFromSubChannel
        val systemName = if (isRecordedFromSubChannel) programEntry.channel?.subChannel?.systemName else programEntry.channel?.systemName
        val seriesId = if (isRecordedFromSubChannel) programEntry.fallbackEPG?.series?.id else programEntry.series?.id
        val title = if (isRecordedFromSubChannel) programEntry.fallbackEPG?.name else programEntry.name
        val season = if (isRecordedFromSubChannel) programEntry.fallbackEPG?.series?.relay else programEntry.series?.relay
        val subtitle = if (isRecordedFromSubChannel) programEntry.fallbackEPG?.subname else programEntry.subname
        when (programEntry.recordingType) {
            ProgramEntry.Epg.RecordingType.Single -> {
                val message = app.getString(R.string.pvr_delete, programEntry.name)
                // A single recording needs a mapped job id; without one the method returns and no
                // box appears.
                val jobId = programEntry.mappingJobId ?: return
                if (isRecordedFromSubChannel) {
                    pushMessageBoxDeleteRecording(message,
                            jobId,
                            programEntry.fallbackEPG?.name ?: "",
                            function)
                } else {
                    pushMessageBoxDeleteRecording(message,
                            jobId,
                            programEntry.name ?: "",
                            function)
                }
            }
            ProgramEntry.Epg.RecordingType.Series -> {
                // Picks the episode text. With a positive relay and a non-empty subtitle it names
                // subname, relay, number and name. With a positive relay and no subtitle it names
                // number, relay and name, in that order. Otherwise it names only the program.
                val message = when {
                    (season ?: 0) > 0 -> when {
                        !subtitle.isNullOrEmpty() -> {
                            app.getString(R.string.remove_single_episode_v2,
                                    programEntry.subname, programEntry.series?.relay?.toString() ?: "", programEntry.series?.number?.toString() ?: "", programEntry.name)
                        }
                        else -> app.getString(R.string.remove_single_episode_no_subname_v2,
                                programEntry.series?.number?.toString() ?: "", programEntry.series?.relay?.toString() ?: "", programEntry.name)
                    }

                    else -> app.getString(R.string.remove_single_episode_title_only_v2, programEntry.name)
                }

                // Fallback when there is no episode job: removes the whole series schedule,
                // identified by channel system name and series id, which default to an empty name
                // and 0 when missing.
                val isActiveSeriesScheduleAction: () -> Unit = {
                    val scheduleMessage = app.getString(R.string.remove_seriesrecordingjob_v2, programEntry.name, " ")
                    val schedule = RecordingsService.RecordingSeriesSchedule(
                            channel = systemName ?: "",
                            seriesId = seriesId ?: 0)
                    pushMessageBoxDeleteSeriesScheduleRecording(scheduleMessage, apiService.deleteRecordingSeriesSchedule(schedule),
                            title ?: "", function)
                }

                // A mapped job id other than -1 deletes only that episode job; -1 or a missing id
                // removes the series schedule instead.
                programEntry.mappingJobId?.let {
                    if (it != -1) {
                        val seriesTitle = if (isRecordedFromSubChannel) programEntry.fallbackEPG?.name
                                ?: "" else title ?: ""
                        pushMessageBoxDeleteRecording(message,
                                it,
                                seriesTitle,
                                function)
                    } else isActiveSeriesScheduleAction()
                } ?: isActiveSeriesScheduleAction()
            }
            else -> {
                // Any other type, including None, is handled as removal of the series schedule.
                val message = app.getString(R.string.remove_seriesrecordingjob_v2, programEntry.name, " ")
                val schedule = RecordingsService.RecordingSeriesSchedule(
                        channel = systemName ?: "",
                        seriesId = seriesId ?: 0)
                pushMessageBoxDeleteSeriesScheduleRecording(message, apiService.deleteRecordingSeriesSchedule(schedule), title
                        ?: "", function)
            }
        }
    }

    /**
     * Delete flow for an item from the recordings list. A recording with a schedule is deleted as
     * a series job: by job id when it has no series data, otherwise as a schedule identified by
     * channel name and series id. A recording without a schedule is deleted by job id, with
     * episode-style text when isPartOfSeriesRecording is set and plain text otherwise.
     */
    fun pushMessageBoxDeleteRecording(recording: Recording, function: (() -> Any?)? = null) {
        if (recording.schedule != null) {
            val message = app.getString(R.string.remove_seriesrecordingjob_v2, recording.name, " ")
            val apiServiceCall = if (recording.series == null) {
                apiService.deleteRecordingSeriesJob(recording.jobId)
            } else {
                val schedule = RecordingsService.RecordingSeriesSchedule(
                        channel = recording.chName ?: "",
                        seriesId = recording.series?.id ?: 0)
                apiService.deleteRecordingSeriesSchedule(schedule)
            }
            pushMessageBoxDeleteSeriesScheduleRecording(message, apiServiceCall, recording.name
                    ?: "", function)
        } else {
            if (recording.isPartOfSeriesRecording) {
                // Uses the same three text variants as for EPG entries, chosen by series.relay and
                // subname.
                val message = when {
                    (recording.series?.relay ?: 0) > 0 -> when {
                        !recording.subname.isNullOrEmpty() -> {
                            app.getString(R.string.remove_single_episode_v2,
                                    recording.subname, recording.series?.relay?.toString() ?: "", recording.series?.number?.toString() ?: "", recording.name)
                        }
                        else -> app.getString(R.string.remove_single_episode_no_subname_v2,
                                recording.series?.number?.toString() ?: "", recording.series?.relay?.toString() ?: "", recording.name)
                    }

                    else -> app.getString(R.string.remove_single_episode_title_only_v2, recording.name)
                }
                pushMessageBoxDeleteRecording(message, recording.jobId, recording.name
                        ?: "", function)
            } else {
                val message = app.getString(R.string.pvr_delete, recording.name)
                pushMessageBoxDeleteRecording(message, recording.jobId, recording.name
                        ?: "", function)
            }
        }
    }

    /**
     * Shared two-step delete of a single job: a Yes/Cancel box shows message, and Yes calls
     * deleteRecording, which shows the success box only on HTTP success. That box's OK refreshes
     * the mapping and then invokes function, so the callback runs only after a successful delete
     * that the user has acknowledged.
     */
    private fun pushMessageBoxDeleteRecording(message: String, jobId: Int, name: String, function: (() -> Any?)?) {
        val model = MessageBoxModel(
                title = app.getString(R.string.messagebox_title_recording),
                message = app.getString(R.string.pvr_delete_success, name),
                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({
                    fetchRecordingMapping()
                    function?.invoke()
                }, app.getString(R.string.ok), true, true)))
        val messageBoxModel = MessageBoxModel(title = app.getString(R.string.messagebox_title_recording),
                message = message, orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({ deleteRecording(jobId,model) }, app.getString(R.string.yes), true),
                        MessageBoxModel.ActionData(null, app.getString(R.string.cancel), true)))
        uiManager.messageBoxSubject.onNext(messageBoxModel)
    }

    /**
     * The event id is sent as its decimal string, as with the other requests in this class that
     * carry ULong ids.
     */
    fun getEpisodesFromEpg(channelId: Int, eventId: ULong): Single<ProgramEntry.EpisodesProxy> {
        return channelsService.getChannelEpgEntryEpisodes(channelId, eventId.toString())
    }

    /**
     * Same two-step pattern as the single-job delete, but for an already prepared call. The
     * request is subscribed only when Yes is tapped, and OK on the success box refreshes the
     * mapping and then runs function.
     */
    private fun pushMessageBoxDeleteSeriesScheduleRecording(message: String, apiServiceCall: Single<Response<Void>>, name: String, function: (() -> Any?)? = null) {
        val model = MessageBoxModel(
                title = app.getString(R.string.messagebox_title_recording),
                message = app.getString(R.string.remove_seriesrecordingjob_success_v2, name),
                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({
                    fetchRecordingMapping()
                    function?.invoke()
                }, app.getString(R.string.ok), true, true)))
        val messageBoxModel = MessageBoxModel(title = app.getString(R.string.messagebox_title_recording),
                message = message, orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({ executeCallAndShowConfirmMessagebox(apiServiceCall, model) }, app.getString(R.string.yes), true),
                        MessageBoxModel.ActionData(null, app.getString(R.string.cancel), true)))
        uiManager.messageBoxSubject.onNext(messageBoxModel)
    }

    /**
     * Deletes either all episodes of the series job or only the job itself. Unlike the other
     * delete flows, action runs in doOnSuccess as soon as a successful response arrives, before
     * the success box appears and whether or not OK is tapped. The OK button only refreshes the
     * mapping. A failed response runs neither.
     */
    fun pushMessageBoxDeleteSeriesRecording(message: String, jobId: Int, name: String, action: () -> Any?, deleteAllEpisodes: Boolean) {
        val apiServiceCall = if (deleteAllEpisodes)
            apiService.deleteRecordingsOfSeries(jobId).doOnSuccess { if (it.isSuccessful) action.invoke() }
        else
            apiService.deleteRecordingSeriesJob(jobId).doOnSuccess { if (it.isSuccessful) action.invoke() }
        val model = MessageBoxModel(
                title = app.getString(R.string.messagebox_title_recording),
                message = if (deleteAllEpisodes) app.getString(R.string.remove_all_episodes_success_v2, name)
                else app.getString(R.string.pvr_delete_success, name),
                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({
                    fetchRecordingMapping()
                }, app.getString(R.string.ok), true, true)))
        val messageBoxModel = MessageBoxModel(title = app.getString(R.string.messagebox_title_recording),
                message = message, orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                buttons = listOf(MessageBoxModel.ActionData({ executeCallAndShowConfirmMessagebox(apiServiceCall, model) }, app.getString(R.string.yes), true),
                        MessageBoxModel.ActionData(null, app.getString(R.string.cancel), true)))
        uiManager.messageBoxSubject.onNext(messageBoxModel)
    }

    /**
     * Returns null for recordings not flagged as part of a series recording. Otherwise it loads
     * the parent series' recordings, passing -1 as the season, and looks for the following
     * episode.
     */
    fun getNextRecordingForStreaming(recording: Recording): Single<Recording>? {
        return if (recording.isPartOfSeriesRecording)
            apiService.getRecordingsOfSeries(recording.parentId, -1).map {
                it.findNextRecording(recording)
            }
        else null
    }

    /**
     * The next episode has the same relay and number plus one. For example, relay 2, number 5
     * finds the first item with relay 2, number 6. If the current recording has no series, both
     * sides compare as null, and the first item without relay and number values matches.
     */
    private fun List<Recording>.findNextRecording(recording: Recording): Recording? {
        return this.firstOrNull {
            it.series?.relay == recording.series?.relay && it.series?.number == recording.series?.number?.plus(1)
        }
    }

    /**
     * Asks whether to record a series program once or as a series, after the series rights gate.
     * Single goes to addEventRecording; Series goes to pushMessageBoxSeriesEpisode, which checks
     * rights again for the same pair.
     */
    fun pushRecordSingleOrSeriesQuestion(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        val pushMessageBoxSingleOrSeries:()-> Unit = {
            val model = MessageBoxModel(
                    title = app.getString(R.string.messagebox_title_recording),
                    message = String.format(app.getString(R.string.program_part_of_series_v2), epgEntry.name),
                    orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                    buttons = listOf(
                            MessageBoxModel.ActionData({ addEventRecording(channel, epgEntry) }, app.getString(R.string.single), true),
                            MessageBoxModel.ActionData({ pushMessageBoxSeriesEpisode(channel, epgEntry) }, app.getString(R.string.series), true),
                            MessageBoxModel.ActionData(null, app.getString(R.string.cancel), true)))
            uiManager.messageBoxSubject.onNext(model)
        }

        // The SD path recurses with the sub-channel and its fallback EPG, so the rights check and
        // the question are repeated for that pair. Nothing happens if either is missing.
        val pushMessageBoxAskSDFallback:() -> Unit = {
            val subChannel = channel.subChannel
            val fallbackEPG = epgEntry.fallbackEPG
            if (subChannel != null && fallbackEPG != null) {
                pushRecordSingleOrSeriesQuestion(subChannel, fallbackEPG)
            }
        }

        // When the device type is unknown, the rights check is skipped and the question is shown
        // for the original pair.
        val type = rightsRepository.deviceType.value
        if (type == null) {
            pushMessageBoxSingleOrSeries()
            return
        }
        val rights = Util.getProgramSeriesRecordingRights(channel,epgEntry,type,app.applicationContext)
        // Unlike the other gates, the question is shown only for ALLOWED; any value other than
        // ALLOWED, ONLY_SD and NOT_ALLOWED does nothing.
        when(rights) {
            Right.ONLY_SD -> {
                // When askForSDFallback is false, the flow switches to the SD pair immediately.
                if (!PrefManager.getInstance(app).askForSDFallback()) {
                    pushMessageBoxAskSDFallback.invoke()
                }
                else {
                    val checkBoxOption = {
                        settingsRepository.setSDFallback(SettingsService.SDFallbackProxy(SDFallbackValue.YES.name)).subscribe { response, error ->
                            if (response != null) Timber.e("Set SD Fallback to YES")
                            if (error != null) Timber.e(error)
                        }.addTo(compositeDisposable)
                        PrefManager.getInstance(app).providerParams?.sdFallbackValue = SDFallbackValue.YES
                    }
                    // Yes performs the same switch to the SD pair, and the checkbox persists the
                    // SD fallback choice remotely and locally.
                    val model = MessageBoxModel(
                            title = app.getString(R.string.messagebox_title_recording),
                            message = app.getString(R.string.recording_fallback, channel.displayName, channel.subChannel?.displayName),
                            orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                            buttons = listOf(
                                    MessageBoxModel.ActionData(pushMessageBoxAskSDFallback, app.getString(R.string.yes), true),
                                    MessageBoxModel.ActionData(null, app.getString(R.string.no), true)),
                            checkBoxOption = MessageBoxModel.CheckBoxOption(checkBoxOption, app.getString(R.string.messagebox_hint), false, app.getString(R.string.yes))
                    )
                    uiManager.messageBoxSubject.onNext(model)
                }
            }
            Right.NOT_ALLOWED -> {
                val model = MessageBoxModel(
                        title = app.getString(R.string.error),
                        message = app.getString(R.string.replay_messagebox_program_not_available_withintime),
                        orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                        buttons = listOf(MessageBoxModel.ActionData(null, app.getString(R.string.ok), true)))
                uiManager.messageBoxSubject.onNext(model)
                return

            }
            Right.ALLOWED -> pushMessageBoxSingleOrSeries.invoke()
            else -> {}
        }


    }

    /**
     * Pass-through: type is forwarded to the service unchanged, and no channel or mapping is
     * attached.
     */
    fun loadRecordingsForWidget(type: Int):Single<List<Recording>> {
        return apiService.getRecordingsForWidgetData(type)
    }

}
