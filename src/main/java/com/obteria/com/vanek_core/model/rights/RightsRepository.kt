/*
 * Serves user rights from the network. It keeps the last successful result in memory, so later
 * loads skip the request unless forced.
 */
package com.obteria.com.vanek_core.model.rights

import android.app.Application

import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.infrastructure.UtilService

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

@Singleton
class RightsRepository @Inject constructor(
    private val apiService: RightsService,
    private val utilService: UtilService,
    private val application: Application
) {
    private var cachedRights: Rights? = null
    val TAG = this.javaClass.name
    val deviceType = BehaviorSubject.create<DeviceType>()

    fun loadEmissionDeviceType(): Single<EmissionDeviceType> =
        utilService.getEmissionDeviceType()

    /**
     * The cache is written only on success, so failures are retried on the next call. Calls made
     * before the first response arrives each hit the network.
     */
    fun loadRights(forceNetwork: Boolean = false): Single<Rights> =
        cachedRights?.takeUnless { forceNetwork }?.let {
            Single.just(it)
        }
            ?: apiService.getPermissions().doOnSuccess {
                cachedRights = it
            }

    fun setReplayActivation(activated: Boolean): Single<Response<Void>> =
        apiService.changeReplayActivation(RightsService.ReplayActivated(activated))

}
