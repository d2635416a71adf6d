/*
 * Backs a TV channel list. It combines the current streaming content with the channel list to
 * publish the channels together with the index of the playing channel. On request, getProgram
 * pairs each channel with its current program. Provider parameters supply panel mask strings and a
 * close timeout. switchChannel reads the stream content once and then does one of three things: it
 * asks through a message box before leaving a recording, starts a different channel, or, for the
 * playing channel, either restarts it or emits CLOSE, depending on the current program's start
 * date. switchChannel looks up positions in the channels list, so that list must already hold
 * data.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class ChannelListViewModel(
        private val app: Application,
        private val repository: ChannelDataRepository,
        private val programRepository: ProgramRepository,
        val streamingManager: StreamingManager,
        private val providerRepository: ProviderRepository,
        private val uiManager: UIManager
) : AndroidViewModel(app) {

    private val TAG = this.javaClass.name
    private val compositeDisposable = CompositeDisposable()

    /**
     * The list of TV channels and the index of the playing channel. The index is 0 when no TV
     * channel is playing and -1 when the playing channel is not in the list.
     */
    val channels = MutableLiveData<Resource<Pair<List<ChannelData>, Int>>>()
    /**
     * Each channel paired with its first program whose channel equals the channel's systemName (or
     * null), plus the position to focus.
     */
    val channelWithPrograms = MutableLiveData<Resource<Pair<List<Pair<ChannelData, ProgramEntry?>>, Int>>>()
    val currentPlayingPosition = MutableLiveData<Int>()

    /**
     * The previous handle is disposed on each getProgram call, so only one combination stays
     * subscribed.
     */
    var channelWithProgramsDisposable: Disposable? = null
    /**
     * Likewise disposed on each switchChannel call before a new read starts.
     */
    var switchChannelDisposable: Disposable? = null

    /**
     * Carries CLOSE from switchChannel when the selected channel is already playing and its
     * current program has a different start date.
     */
    val actionLiveData = SingleLiveEvent<Actions>()

    enum class Actions {
        CLOSE
    }

    val panelAlphaMask = MutableLiveData<String>()
    val focusAlphaMask = MutableLiveData<String>()
    val directNumberInputAlphaMask = MutableLiveData<String>()
    val zapperCloseTimeout = MutableLiveData<Int>()

    init {
        Log.e(TAG, "init channellsitviewmodel")
        // combineLatest emits only after both sources have emitted, then again each time either
        // one changes.
        Observable.combineLatest(
                streamingManager.streamContentSubject,
                repository.tvChannels,
                BiFunction<StreamingContentType, List<ChannelData>, Pair<StreamingContentType, List<ChannelData>>> { t1, t2 ->
                    Pair(t1, t2)
                }
        )
                .subscribeOn(Schedulers.io())
                .subscribe {

                    val streamingContent = it.first
                    val availableChannels = it.second
                    val currentlyPlayingChannel = (streamingContent as? StreamingContentTypeTv)?.channel

                    // Example: channels [A, B, C] with B playing as TV gives 1; radio or a
                    // recording playing gives 0.
                    val currentPlayingPosition = when {
                        (streamingContent !is StreamingContentTypeTv || currentlyPlayingChannel == null || availableChannels == null) -> 0
                        else -> it.second.indexOf(currentlyPlayingChannel)
                    }
                    channels.postValue(Resource.success(Pair(availableChannels, currentPlayingPosition)))

                }
                .addTo(compositeDisposable)


        //ALPHAMASKS
        providerRepository.getProviderParams()
                .subscribe { params, e ->
                    params?.let {
                        // With panel params present, the direct-number-input mask is still set to
                        // an empty string, and the timeout is forwarded as given.
                        params.panel?.also {
                            panelAlphaMask.postValue(it.panelMask.toString())
                            focusAlphaMask.postValue(it.panelFocusMask.toString())
                            directNumberInputAlphaMask.postValue("")
                            zapperCloseTimeout.postValue(it.zapperCloseTimeout)

                        } ?: run {
                            // The reset does not touch zapperCloseTimeout, so it keeps any earlier
                            // value or stays unset.
                            resetAlphaMasks()
                        }
                    }
                    // Errors are only logged, so the mask LiveData keep their previous values.
                    e?.let { Timber.e(it) }
                }
                .addTo(compositeDisposable)
    }

    private fun resetAlphaMasks() {
        panelAlphaMask.postValue("")
        focusAlphaMask.postValue("")
        directNumberInputAlphaMask.postValue("")
    }

    fun getProgram() {

        Timber.e("getProgram")
        // Loading is posted before the old subscription is dropped, so the UI can show progress
        // right away.
        channelWithPrograms.postValue(Resource.loading())

        channelWithProgramsDisposable?.dispose()

        // The disposable is also added to compositeDisposable, so onCleared disposes it as well.
        channelWithProgramsDisposable = Observable.combineLatest(
                programRepository.programNow(),
                repository.tvChannels,
                streamingManager.streamContentSubject,
                Function3<List<ProgramEntry>, List<ChannelData>, StreamingContentType, Triple<List<ProgramEntry>, List<ChannelData>, StreamingContentType?>> { t1, t2, t3 -> Triple(t1, t2, t3) })
                .subscribeOn(Schedulers.io())
                .subscribe({

                    // Example: programs for systemNames "a" and "b" with channels [A(a), C(c)]
                    // give [(A, program a), (C, null)].
                    val fullList = mutableListOf<Pair<ChannelData, ProgramEntry?>>().apply {
                        it.second.forEach { channelData ->
                            add(Pair(channelData, it.first.firstOrNull { it.channel == channelData.systemName }))
                        }
                    }

                    // Any non-TV stream content focuses position 0.
                    val focusedPosition = when (val currentTV = (it.third as? StreamingContentTypeTv)) {
                        null -> 0
                        else -> {
                            // position of the playing channel (or its parent) counted over the non-matching channels before it
                            var position = 0
                            // Only non-matching channels increment the counter, so one match
                            // yields its index, and with duplicates the last match wins. For [A,
                            // B, C] with B playing: A makes the counter 1, then B sets position to
                            // 1. If a child of C plays, its parent C gives 2. With no match,
                            // position stays 0.
                            var nonMatching = 0
                            it.second.forEach { channelData ->
                                val playingChannel = currentTV.channel.parentChannel ?: currentTV.channel
                                if (playingChannel == channelData) position = nonMatching else nonMatching++
                            }
                            position
                        }
                    }
                    Timber.e("getProgram, postVAlue Success")
                    channelWithPrograms.postValue(Resource.success(Pair(fullList, focusedPosition)))
                }, {
                    channelWithPrograms.postValue(Resource.error(it))
                })
                ?.addTo(compositeDisposable)
    }

    fun switchChannel(position: Int) {

        // Disposes any earlier switch read that has not yet completed.
        switchChannelDisposable?.dispose()

        // take(1) reads a single stream-content emission and then completes.
        switchChannelDisposable = streamingManager.streamContentSubject
                .take(1)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The channel comes from the list held by channels, so position must be a
                    // valid index there; before the list is loaded this is null.
                    val channelToStart = channels.value?.data?.first?.get(position)
                    val channelData = (it as? StreamingContentTypeTv)?.channel
                    // The title is chosen from the subject's current value by content type, and is
                    // empty for any other type.
                    val strTitle = when (streamingManager.streamContentSubject.value) {
                        is StreamingContentTypeTv -> app.getString(R.string.messagebox_title_tv)
                        is StreamingContentTypeRadio -> app.getString(R.string.messagebox_title_radio)
                        is StreamingContentTypeRecording -> app.getString(R.string.messagebox_title_recording)
                        else -> ""
                    }

                    when (it) {
                        is StreamingContentTypeRecording -> {
                            // During a recording nothing starts at once: "yes" starts the selected
                            // channel, and "no" carries no action.
                            uiManager.messageBoxSubject.onNext(MessageBoxModel(strTitle, app.getString(R.string.pvr_mode_active) + " " + app.getString(R.string.cancel_and_go_to_live),
                                    MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                    listOf(
                                            MessageBoxModel.ActionData({ channelToStart?.let { streamingManager.startChannelAction(it) } }, app.getString(R.string.yes)),
                                            MessageBoxModel.ActionData(null, app.getString(R.string.no)))))
                        }
                        else -> {

                            val programPlaying = (it as? StreamingContentTypeTv)?.program

                            // A different channel id, or no TV channel playing while a channel is
                            // selected, starts the selected channel directly.
                            if (channelData?.id != channelToStart?.id) {
                                channelToStart?.also { streamingManager.startChannelAction(it) }
                            } else if (channelData?.id == channelToStart?.id) {

                                // Same channel: the current program list is fetched once and
                                // compared with what is playing.
                                programRepository.programNowAsSingle()
                                        .subscribe { list, e ->
                                            list?.also {
                                                // If the selected channel's current EPG start date
                                                // equals the playing program's start date, the
                                                // channel is started again; otherwise CLOSE is
                                                // posted.
                                                if (it.firstOrNull { entry -> entry.channel == channelToStart?.systemName }?.epg?.startDate == programPlaying?.startDate) {
                                                    channelToStart?.also { streamingManager.startChannelAction(it) }
                                                } else {
                                                    actionLiveData.postValue(Actions.CLOSE)
                                                }
                                            }
                                            // A failed fetch is only logged; neither start nor
                                            // CLOSE happens.
                                            e?.let { Timber.e(it) }
                                        }
                                        .addTo(compositeDisposable)
                            }

                        }

                    }

                })
                .addTo(compositeDisposable)

    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes every added subscription, including the getProgram, switch and inner
        // program-list subscriptions.
        compositeDisposable.clear()
        switchChannelDisposable?.dispose()
    }

}
