/*
 * Backs a TV program detail screen: setData posts a channel and an optional EPG entry to LiveData,
 * then fetches the entry's details on the io scheduler. When the details hold more than one image,
 * a carousel cycles through them at the period last pushed to imageRefreshInterval. Each setData
 * call first disposes the previous details request and carousel, so only the latest entry drives
 * the screen. Later recording-mapping updates are copied onto the current entry and replayed
 * through setData. The recording methods forward user choices to the recording repository.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry.Epg
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ProgramDetailScreenViewModel(
	val app: Application,
	private val streamingManager: StreamingManager,
	private val programRepository: ProgramRepository,
	private val channelDataRepository: ChannelDataRepository,
	private val recordingRepository: RecordingRepository
) : AndroidViewModel(app) {

	/**
	 * Holds every subscription made here, including the three nullable ones below, so onCleared
	 * can end them together.
	 */
	private val compositeDisposable = CompositeDisposable()

	sealed class Command {
		class CloseFragment : Command()
	}

	// dispose before getting a new epg
	private var imageCarouselDisposable : Disposable? = null
	private var imageRefreshDisposable : Disposable? = null
	private var detailsDisposable : Disposable? = null

	var channel = MutableLiveData<ChannelData>()
	val epg = MutableLiveData<Epg>()
	val descriptionText = MutableLiveData<String>()
	val channelLogo = MutableLiveData<String>()
	val channelProgramPair = MutableLiveData<Pair<ChannelData, Epg?>>()
	val channelProgramDetailsPair = MutableLiveData<Pair<ChannelData, Epg>>()
	val channelSorter = MutableLiveData<String>()
	val uiCommand = SingleLiveEvent<Command>()
	/**
	 * Carousel period in milliseconds; each emitted value restarts the carousel timer with that
	 * period. As a BehaviorSubject it gives its latest value to a new carousel, so the period may
	 * be set before the details load.
	 */
	val imageRefreshInterval : BehaviorSubject<Long> = BehaviorSubject.create()

	var image = MutableLiveData<String>()
	var images = MutableLiveData<List<String>>()
	/**
	 * Set to 1 when a carousel starts, so the first tick shows the second image of the list.
	 */
	var currImagePos : Int = 0

	fun setData(channel : ChannelData, entry: Epg?) {
		Timber.e("setData with ProgramEntry")

		// dispose of a previous EPG image carousel
		imageCarouselDisposable?.dispose()
		imageRefreshDisposable?.dispose()
		detailsDisposable?.dispose()

		this.channel.postValue(channel)
		// With no entry, only the image is cleared and no details request is made, so the
		// description and image list keep their earlier values.
		if (entry == null) {
			image.postValue(null)
		} else {
			if (entry.image.isNotEmpty()) {
				image.postValue(entry.image)
			} else {
				image.postValue(null)
			}
			getDetails(channel,entry)
		}

		epg.postValue(entry)
		channelProgramPair.postValue(Pair(channel,entry))
		channelLogo.postValue(channel.logo)
	}

	private fun getDetails(channel: ChannelData, entry: Epg) {
		Timber.e("getDetails")

		// dispose of other disposable
		imageCarouselDisposable?.dispose()

		val id = entry.id
		detailsDisposable = programRepository.getProgramEntryDetails(channel.id, id)
			.subscribeOn(Schedulers.io())
			.subscribe({ details ->
				entry.details = details

				// send the epg to the observer
				epg.postValue(entry)
				channelProgramDetailsPair.postValue(Pair(channel, entry))
				// Falls back to the entry's short description when the details have none.
				descriptionText.postValue(details.description ?: entry.shortDescription)
				images.postValue(entry.details?.imageList)

				// Start a new subscription to the image refresh
				val howManyImages = entry.details?.imageList?.size ?: 0
				// A single image needs no rotation, so the carousel starts only for two or more.
				if (howManyImages > 1) {
					// setup image carousel cycle
					currImagePos = 1
					val imageList = entry.details?.imageList
					imageRefreshDisposable = imageRefreshInterval
						.subscribe {
							Timber.e("imageRefreshInterval = $it")
							imageCarouselDisposable?.dispose()
							imageCarouselDisposable = Observable
								.interval(it, TimeUnit.MILLISECONDS)
								.subscribeOn(Schedulers.computation())
								.subscribe({ tick ->
									val nextImage = imageList?.get(currImagePos)
									if (nextImage != null && nextImage.isNotEmpty()) {
										image.postValue(nextImage)
									} else {
										image.postValue(null)
									}

									// Wraps to 0 after the last index: with three images, the
									// ticks show indexes 1, 2, 0, 1 and so on.
									currImagePos++
									if (currImagePos > ((imageList?.lastIndex) ?: 0)) {
										currImagePos = 0
									}
								}, {
									Timber.e(it.localizedMessage ?: "Unkmown Error")
								})
								.addTo(compositeDisposable)
						}
						.addTo(compositeDisposable)
				}

			}, { t ->
				epg.postValue(entry)
				Timber.e(t.localizedMessage)
			})
			.addTo(compositeDisposable)
	}

	init {
		// skip(1) drops the first emission, so only later mapping changes act here. Each one is
		// stored on the current entry, and the screen is rebuilt through setData, which also
		// restarts the details request.
		recordingRepository.recordingMappingSubject
			.skip(1)
			.subscribe {
				Timber.e("recordingMappingSubject, subscription kicked in!")
				if (epg.value != null) {
					epg.value?.recordingMapping = it
					if (channel.value != null && epg.value != null) {
						setData(channel.value!!, epg.value)
					}
				} else {
					image.postValue(null)
				}
			}.addTo(compositeDisposable)
	}

	fun addSeriesRecording(channel: ChannelData, entry: Epg?) {
		// The entry must be non-null; a null throws at the !! assertion.
		recordingRepository.pushMessageBoxSeriesEpisode(channel, entry!!)
	}

	fun addRecording(channel: ChannelData, epgEntry: Epg) {
		recordingRepository.pushMessageBoxAddRecording(channel, epgEntry)
	}


	fun deleteRecording(recording: Recording) {
		recordingRepository.pushMessageBoxDeleteRecording(recording)
	}

	fun deleteRecording(programEntry: Epg) {
		recordingRepository.pushMessageBoxDeleteRecording(programEntry)
	}


	fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: Epg) {
		// Records at once when the entry has no series or the channel lacks series recording.
		// Otherwise the repository asks whether to record one episode or the series.
		if (epgEntry.series == null || !channel.seriesPvr) {
			addRecording(channel, epgEntry)
		} else {
			recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
		}
	}

	override fun onCleared() {
		super.onCleared()
		// Disposes every added subscription, including any running carousel timer and details
		// request.
		compositeDisposable.clear()
	}

}
