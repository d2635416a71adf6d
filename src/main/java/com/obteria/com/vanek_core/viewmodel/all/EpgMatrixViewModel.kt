/*
 * Builds a per-channel, per-day TV guide grid and publishes it to the UI, and runs an image
 * carousel for the selected entry. Construction reads guide params, tries to fetch channels
 * synchronously, and subscribes to recording mappings that are written onto every entry already in
 * the grid. startLoading makes sure channels are known, then calls loadMatrixForChannel for a
 * window of up to seven channels. Each load puts a placeholder for the day, then fills or removes
 * it when the request ends, and posts the whole shared map through matrix. setImage and
 * loadDetailsForSelectedItem share imageCarouselDisposable and currImagePos to cycle the selected
 * entry's images.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry.Epg
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.provider.TvGuideParams
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.utils.PrefManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import retrofit2.HttpException
import timber.log.Timber

class EpgMatrixViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val providerRepository: ProviderRepository
) : AndroidViewModel(application) {

    var currImagePos: Int = 0
    var tvGuideParams: TvGuideParams? = null

    val compositeDisposable = CompositeDisposable()
    /**
     * Keys are zero-padded year, month, day, so the TreeMap orders each channel's days
     * chronologically.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd")

    /**
     * Channel id to date key to entries. An empty list means the day was requested, or that it
     * failed with a 400 and is kept so it is not asked for again.
     */
    private val programMatrix = ConcurrentHashMap<Int, TreeMap<String, List<Epg>>>()

    /**
     * The same map instance is posted every time, so observers read the live map rather than a
     * snapshot.
     */
    var matrix: MutableLiveData<Resource<ConcurrentHashMap<Int, TreeMap<String, List<Epg>>>>> =
        MutableLiveData()

    private var imageCarouselDisposable: CompositeDisposable =
        CompositeDisposable()
    /**
     * Maximum number of channel rows loaded per startLoading call.
     */
    final val EPG_ROW_COUNT: Int = 7

    final val filterConstraint = MutableLiveData<String>()

    var channelList: BehaviorSubject<List<ChannelData>> = BehaviorSubject.create()

    var image: MutableLiveData<String> = MutableLiveData()
    var channels: List<ChannelData> = emptyList()
        private set

    init {
        // If no params arrive, tvGuideParams stays null and the carousel falls back to 5000 ms.
        providerRepository.getProviderParams().subscribe { params, _ ->
            params?.let {
                tvGuideParams = it.tvGuide
            }
        }
        try {

            // Blocks the constructing thread for up to two seconds. On timeout or error, channels
            // stays empty and startLoading fetches them asynchronously instead.
            val tvChannels =
                channelDataRepository.tvChannels.timeout(2, TimeUnit.SECONDS).blockingFirst()

            channelList.onNext(tvChannels)
            channels = tvChannels
        } catch (e: Exception) {
            Timber.e("catch this execption")
            Timber.e(e.localizedMessage)
        }



        // Every emission overwrites recordingMapping on each loaded entry, then reposts the grid
        // so the UI redraws.
        recordingRepository
            .recordingMappingSubject
            .subscribe { recordingMapping ->
                programMatrix.forEach { dateList ->
                    dateList.value.forEach { dateEntry ->
                        dateEntry.value.forEach { epg: Epg ->
                            epg.recordingMapping = recordingMapping
                        }

                    }
                }
                matrix.postValue(Resource.success(data = programMatrix))
            }.addTo(compositeDisposable)
    }

    fun startLoading(atIndex: Int = 0) {
        if (channels.isEmpty()) {
            channelDataRepository
                .getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe({ channels ->
                    channelList.onNext(channels)
                    this.channels = channels
                    // The window is clamped to the list end. For example, with 20 channels and
                    // atIndex 14, this gives subList(14, 20), which is six channels.
                    channels
                        .subList(
                            atIndex,
                            if (EPG_ROW_COUNT + atIndex > channels.size) channels.size else EPG_ROW_COUNT + atIndex
                        )
                        .forEach {
                            loadMatrixForChannel(
                                channelId = it.id,
                                date = Date()
                            )
                        }
                }, { t -> Timber.e(t) })
                .addTo(compositeDisposable)

            return
        } else {
            // Same window as above, using the already cached channel list.
            channels
                .subList(
                    atIndex,
                    if (EPG_ROW_COUNT + atIndex > channels.size) channels.size else EPG_ROW_COUNT + atIndex
                )
                .forEach {
                    loadMatrixForChannel(
                        channelId = it.id,
                        date = Date()
                    )
                }
        }

    }

    fun loadMatrixForChannel(channelId: Int, date: Date) {
        val currDate = dateFormat.format(date)
        // Returns early once the day has a key, including the empty placeholder, so repeated
        // scrolls do not duplicate requests.
        if (programMatrix.containsKey(channelId) && programMatrix[channelId]?.containsKey(
                currDate
            )!!
        ) return
        // A channel flagged by an earlier 400 response is not requested again once it has a map
        // entry.
        if (programMatrix.containsKey(channelId) && channels.find { it.id == channelId }?.noEpgAvailable == true) return

        if (!programMatrix.containsKey(channelId)) {
            programMatrix[channelId] = TreeMap()
        }
        // The placeholder is set before the request, so a second call for the same day stops at
        // the check above.
        programMatrix[channelId]?.put(currDate, emptyList())
        programRepository.getProgramRangeForChannel(channelId = channelId, date = date)
            .subscribe({
                if (it != null) {
                    // The false branch recreates the channel's map if it was removed while the
                    // request was pending, for example by onCleared.
                    when (programMatrix.containsKey(channelId)) {
                        true -> {
                            programMatrix[channelId]?.put(currDate, it)
                        }
                        false -> {
                            programMatrix[channelId] = TreeMap()
                            programMatrix[channelId]?.put(currDate, it)
                        }
                    }
                }
                matrix.postValue(Resource.success(data = programMatrix))

            }, {
                // A 400 keeps the placeholder and flags the channel, so the day is not retried.
                // Any other error removes the placeholder, so a later call retries it.
                when {
                    it is HttpException && it.code() == 400 -> {
                        // the channel has no EPG data
                        channels.find { channel -> channel.id == channelId }?.noEpgAvailable = true
                    }
                    else -> programMatrix[channelId]?.remove(currDate)
                }

                // The error resource still carries the current grid, so the UI can keep showing
                // what loaded.
                matrix.postValue(Resource.error(throwable = it, data = programMatrix))
            }).addTo(compositeDisposable)
    }

    fun onChannelFilterTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Only the text is forwarded. A null sequence posts null to filterConstraint.
        filterConstraint.postValue(s?.toString())

    }

    fun setImage(entry: Epg, channelId: Int) {
        // Stops the carousel of the previous selection before showing the new entry.
        clearImageCarouselDisposable()
        // An empty image name posts nothing, so the previous image stays on screen.
        if (entry.image.isNotEmpty())
            image.postValue(
                PrefManager.getInstance(getApplication<Application>().applicationContext).epgImageUrl + entry.image
            )

        loadDetailsForSelectedItem(entry, channelId)
    }

    private fun loadDetailsForSelectedItem(entry: Epg, channelId: Int) {
        Timber.e("loadDetailsForSelectedItem")
        programRepository
            .getProgramEntryDetails(channelId = channelId, eventId = entry.id)
            .subscribe({
                // Logic for Image carousel
                val size = it?.imageList?.size ?: 0
                // The carousel runs only for two or more images.
                if (size > 1) {
                    // Ticks start at index 1. With three images, the order is 1, 2, 0, 1, and so
                    // on.
                    currImagePos = 1
                    var img = it?.imageList
                    Timber.e("imageRefreshInterval = ${tvGuideParams?.imageRefreshInterval}")
                    // The interval is in milliseconds, used both as the first delay and as the
                    // period.
                    var imageRefreshInterval = tvGuideParams?.imageRefreshInterval?.toLong() ?: 5000L
                    // Cleared again because a details response for an earlier selection may have
                    // started its own carousel.
                    clearImageCarouselDisposable()
                    imageCarouselDisposable += Observable.interval(
                        imageRefreshInterval, imageRefreshInterval, TimeUnit.MILLISECONDS
                    )
                        .subscribeOn(Schedulers.io())
                        .subscribe { _ ->
                            var s = img?.get(currImagePos++)
                            image.postValue(
                                PrefManager.getInstance(getApplication<Application>().applicationContext).epgImageUrl + s
                            )
                            // The check runs after the increment. With lastIndex 2, showing index
                            // 2 leaves currImagePos at 3, so it wraps to 0.
                            if (currImagePos > (img?.lastIndex ?: 0)) {
                                currImagePos = 0
                            }

                        }

                }

            }, {
                Timber.e(it)
            }).addTo(compositeDisposable)
    }

    fun addRecording(channel: ChannelData, entry: Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, entry)
    }

    fun deleteRecording(epgEntry: Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(epgEntry)
    }

    fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: Epg) {
        // Asks single-or-series only when the entry belongs to a series and the channel supports
        // series recording. Otherwise it records just this entry.
        if (epgEntry.series != null && channel.seriesPvr) {
            recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
        } else {
            addRecording(channel, epgEntry)
        }

    }

    fun clearImageCarouselDisposable() {
        imageCarouselDisposable.clear()

    }

    /**
     * Disposing both sets stops pending guide and detail requests and the carousel timer.
     */
    override fun onCleared() {
        super.onCleared()
        programMatrix.clear()
        compositeDisposable.clear()
        clearImageCarouselDisposable()
    }
}
