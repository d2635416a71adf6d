/*
 * Loads the channel lists from ChannelService, adjusts them by the PVR right from
 * RightsRepository, and keeps the result in three in-memory lists and three BehaviorSubjects.
 * fetchTvChannels is the full load: it zips rights with the channel list, clears PVR flags when
 * the right is off, assigns internalId to repeated channel ids, then publishes and caches every
 * list. getTvChannels and getRadioChannels_2 answer from the cache when it is non-empty and
 * otherwise load and overwrite all three caches. Saving a channel order sends ids through
 * ActionsService and, on success, empties a cache and forces a reload. Nothing is requested until
 * a returned Single is subscribed.
 */
package com.obteria.com.vanek_core.model.channel

import android.app.Application

import com.obteria.com.vanek_core.infrastructure.ActionsService
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.rights.RightsRepository

import eu.davidea.flexibleadapter.utils.Log

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

/**
 * A single shared instance, so the caches and subjects below are seen by every class that injects
 * it.
 */
@Singleton
class ChannelDataRepository @Inject constructor(
        private val apiService: ChannelService,
        private val actionsService: ActionsService,
        private val application: Application,
        private val rightsRepository: RightsRepository) {
    val TAG: String = this.javaClass.name

    /**
     * An empty list counts as "not loaded", so a type with no channels is fetched again on every
     * getTvChannels or getRadioChannels_2 call.
     */
    private var cachedChannels: List<ChannelData> = emptyList()
    private var cachedChannelsTv: List<ChannelData> = emptyList()
    private var cachedChannelsRadio: List<ChannelData> = emptyList()

    /**
     * These hold no value until the first successful load, and then replay the latest list to each
     * new subscriber; only the doOnSuccess blocks push into them.
     */
    val allChannels: BehaviorSubject<List<ChannelData>> = BehaviorSubject.create()
    val tvChannels: BehaviorSubject<List<ChannelData>> = BehaviorSubject.create()
    val radioChannels: BehaviorSubject<List<ChannelData>> = BehaviorSubject.create()

    /**
     * Returns only a success marker; the lists themselves reach callers through the subjects. With
     * forceNetwork "no-cache" is passed as the cache control value, otherwise null.
     */
    fun fetchTvChannels(forceNetwork : Boolean = false) = run {
        var cacheControl: String? = null
        if(forceNetwork){
            cacheControl = "no-cache"
        }

        // zip runs both requests together and calls the combiner only after both succeed; if
        // either fails the whole Single fails and nothing is published or cached.
        Single.zip(rightsRepository.loadRights(),
                apiService.getChannelsCached(cacheControl),
                BiFunction<Rights, ChannelData.ChannelList, ChannelData.ChannelList> { rights, channelList ->
                    //Rights are not needed for channel retrieval except for PVR

                    if(rights.pvr == false) {
                        //disable pvr stuff
                        channelList.allChannels.forEach {
                            // The flags live on each ChannelData, so each of the three lists is
                            // cleared on its own.
                            it.pvr = false
                            it.seriesPvr = false
                            it.recordTs = false
                        }
                        channelList.tvChannels.forEach {
                            it.pvr = false
                            it.seriesPvr = false
                            it.recordTs = false
                        }
                        channelList.radioChannels.forEach {
                            it.pvr = false
                            it.seriesPvr = false
                            it.recordTs = false
                        }
                    }

                    //for channels listed more than once, the first entry keeps its id and the last one gets the id of its sub channel
                    val distinctTvChannels = ArrayList(channelList.tvChannels.distinctBy { it.id })
                    // Comparing a distinct-by-id copy with the full list is only a duplicate
                    // check; the copies are not used afterwards.
                    val distinctRadioChannels = ArrayList(channelList.allChannels.distinctBy { it.id })


                    // When the sizes match this block is skipped and internalId is left as
                    // delivered. Example: ids [5, 7, 5]: 7 gets internalId 7, the first 5 keeps 5,
                    // and the last 5, when the loop reaches it, gets its own subChannel id, or
                    // null without a subChannel, and is marked isSDThoughIsSownAsHD. With three or
                    // more copies, the middle ones get no internalId.
                    if (distinctTvChannels.size != channelList.tvChannels.size) {
                        channelList.tvChannels.forEach { channel ->
                            if (channelList.tvChannels.count { it.id == channel.id } > 1) {
                                channelList.tvChannels.firstOrNull { it.id == channel.id }?.internalId = channel.id
                                channelList.tvChannels.lastOrNull { it.id == channel.id }?.let {
                                    it.internalId = channel.subChannel?.id
                                    it.isSDThoughIsSownAsHD = true
                                }
                            } else {
                                //default
                                channel.internalId = channel.id
                            }
                        }
                    }

                    // Same duplicate handling for allChannels, but without setting
                    // isSDThoughIsSownAsHD; radioChannels gets no internalId treatment.
                    if (distinctRadioChannels.size != channelList.allChannels.size) {
                        channelList.allChannels.forEach { channel ->
                            if (channelList.allChannels.count { it.id == channel.id } > 1) {
                                channelList.allChannels.firstOrNull { it.id == channel.id }?.internalId = channel.id
                                channelList.allChannels.lastOrNull { it.id == channel.id }?.let {
                                    it.internalId = channel.subChannel?.id
                                }
                            } else {
                                //default
                                channel.internalId = channel.id
                            }
                        }
                    }
                    // The combiner changes the received objects in place and passes the same
                    // ChannelList on.
                    channelList
                })
                .doOnSuccess {
                    // The subjects emit before the cache fields are updated, so an observer that
                    // reacts synchronously and reads the cache still sees the previous lists.
                    allChannels.onNext(it.allChannels)
                    tvChannels.onNext(it.tvChannels)
                    radioChannels.onNext(it.radioChannels)
                    cachedChannels = it.allChannels
                    cachedChannelsTv = it.tvChannels
                    cachedChannelsRadio = it.radioChannels
                }
                .map { Resource.success(Any()) }
    }

    /**
     * Fire-and-forget load: the subscription is not kept, and failures are only logged.
     */
    fun executeChannelFetching(forceNetwork : Boolean = false){
        fetchTvChannels(forceNetwork)
                .subscribe { _, e ->
                    if (e != null) {
                        Log.e(TAG, "executeChannelFetching, ${e.localizedMessage}")
                    }
                }
    }

    /**
     * A cache hit ignores cacheControl. This path applies the PVR right but not the internalId
     * handling of fetchTvChannels.
     */
    fun getTvChannels(cacheControl: String? = null): Single<List<ChannelData>> {
        if (cachedChannelsTv.isEmpty()) {
            //getting channels for type tv and the available rights (especially PVR) in parallel, only showing channels when rights are available
            return Single.zip(rightsRepository.loadRights(),
                    apiService.getChannelsCached(cacheControl,"tv"),
                    BiFunction<Rights, ChannelData.ChannelList, ChannelData.ChannelList> { rights, channelList ->
                        if(rights.pvr == false) {
                            //disable pvr stuff
                            channelList.allChannels.forEach {
                                it.pvr = false
                                it.seriesPvr = false
                                it.recordTs = false
                            }
                            channelList.tvChannels.forEach {
                                it.pvr = false
                                it.seriesPvr = false
                                it.recordTs = false
                            }
                            channelList.radioChannels.forEach {
                                it.pvr = false
                                it.seriesPvr = false
                                it.recordTs = false
                            }
                        }
                        channelList
                    })
                    .doOnSuccess {
                        allChannels.onNext(it.allChannels)
                        tvChannels.onNext(it.tvChannels)
                        radioChannels.onNext(it.radioChannels)
                        cachedChannels = it.allChannels
                        cachedChannelsTv = it.tvChannels
                        cachedChannelsRadio = it.radioChannels
                    }
                    .map { it.tvChannels }
        } else {
            return Single.just(cachedChannelsTv)
        }
    }

    fun getRadioChannels_2(): Single<List<ChannelData>> {
        if (cachedChannelsRadio.isEmpty()) {
            // No rights lookup here, so PVR flags stay as the server sent them.
            return apiService.getChannels("radio")
                    .doOnSuccess {
                        allChannels.onNext(it.allChannels)
                        tvChannels.onNext(it.tvChannels)
                        radioChannels.onNext(it.radioChannels)
                        cachedChannels = it.allChannels
                        cachedChannelsTv = it.tvChannels
                        cachedChannelsRadio = it.radioChannels
                    }.map { it.radioChannels }
        } else {
            return Single.just(cachedChannelsRadio)
        }
    }

    /**
     * Only when both caches are filled is the result built locally, otherwise the "all" request is
     * made, whose result updates neither the caches nor the subjects.
     */
    fun getChannelListObservable(): Single<List<ChannelData>> {
        if (!cachedChannelsTv.isEmpty() && !cachedChannelsRadio.isEmpty()) {

            // The cache fields are read when a subscriber arrives, not when this method is called;
            // reduce joins the two emitted lists, e.g. tv [A, B] and radio [C] give [A, B, C].
            return Single.fromObservable (ObservableSource<List<ChannelData>> { observer ->
                Observable.concat(Observable.just(cachedChannelsTv),
                        Observable.just(cachedChannelsRadio))
                        .reduce { tv, radio -> tv + radio }
                        .toObservable()
                        .subscribe(observer)
            })
        }

            return apiService.getChannels("all")
                    .doOnError {
                        Log.e(TAG, it.localizedMessage ?: "Unknown Error")
                    }
                    .doOnSubscribe {
                        Log.e(TAG, "subscrice new way")
                    }
                    .doOnSuccess {
                    }.map { it -> it.allChannels }
    }

    /**
     * Looks only in the all-channels cache and takes the first entry with that id; a miss goes to
     * the network each time.
     */
    fun getChannelForId(id: Int): Observable<ChannelData> {
        val channel = cachedChannels.filter { id == it.id }.firstOrNull()
        return if (channel != null) {
            Observable.just(channel)
        } else {
            apiService.getChannel(id)
                    .doOnError { Log.e(TAG, it.localizedMessage ?: "Unknown Error") }
        }
    }

    /**
     * Ids are sent in list order; an entry flagged isSDThoughIsSownAsHD is sent as its subChannel
     * id, so id 5 with subChannel 50 is sent as 50, and as 5 if there is no subChannel.
     */
    fun saveChannelOrder(channels: List<ChannelData>): Single<Response<Void>> {
        val ids = channels.map {
            if(it.isSDThoughIsSownAsHD) {
                it.subChannel?.id ?: it.id
            } else {
                it.id
            }
        }
        return actionsService.channelsorting("tv",ids.toTypedArray()).doOnSuccess{
            // Emptying the TV cache makes the next getTvChannels call a cache miss.
            cachedChannelsTv = ArrayList()
            removeChannelCache()
        }
    }

    fun saveChannelOrderRadio(channels: List<ChannelData>): Single<Response<Void>> {
        val ids = channels.map {
            if(it.isSDThoughIsSownAsHD) {
                it.subChannel?.id ?: it.id
            } else {
                it.id
            }
        }
        return actionsService.channelsorting("radio",ids.toTypedArray()).doOnSuccess{
            cachedChannelsRadio = ArrayList()
            removeChannelCache()
        }
    }

    /**
     * Does not touch the caches, so cached lists keep the old order until a reload.
     */
    fun resetChannelSorting(): Single<Response<Void>> {
        return actionsService.resetChannelSorting()
    }

    fun removeChannelCache() {
        // Reloads every list bypassing the HTTP cache; both handlers are empty, so a failed reload
        // is dropped silently.
        fetchTvChannels(true).subscribe({},{})
        getTvChannels()
        getRadioChannels_2()
    }

}
