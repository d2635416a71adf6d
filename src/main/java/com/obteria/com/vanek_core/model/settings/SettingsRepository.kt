package com.obteria.com.vanek_core.model.settings

import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit2.Response
import timber.log.Timber

/**
 * User settings kept by the server, plus the session's streaming and power-save choices. The
 * parental control settings and FSK levels are cached in subjects that every later load updates.
 */
class SettingsRepository(private val apiService: SettingsService) {

    private val parentalControl = BehaviorSubject.create<Resource<ParentalControlObject>>()
    private val fskLevels = BehaviorSubject.create<List<FskLevel>>()

    /**
     * Quality the user chose for streaming over a mobile network.
     */
    val mobileNetworkBitrate: BehaviorSubject<StreamingSettingQuality> = BehaviorSubject.create()

    /**
     * Minutes of inactivity before power-save mode, -1 for off.
     */
    val powersafemodeTime: BehaviorSubject<Int> = BehaviorSubject.create()

    val prePostFix: Single<PrePostFix>
        get() = apiService.getPrePostFix()

    /**
     * Without forceNetwork this is the cached subject, loaded first when it holds no successful
     * value; it emits again on every later load. With forceNetwork a new load starts at once and
     * the returned Observable emits only its result, which also goes to the subject. A failed
     * load is emitted as an error Resource.
     */
    fun getParentalControl(forceNetwork: Boolean = false): Observable<Resource<ParentalControlObject>> {
        if (!forceNetwork && parentalControl.value?.status == Resource.Status.SUCCESS) {
            return parentalControl
        }
        val request = apiService.getParentalControl()
            .map { Resource.success(it) }
            .onErrorReturn { Resource.error(it) }
            .doOnSuccess { parentalControl.onNext(it) }
            .subscribeOn(Schedulers.io())
            .cache()
        request.subscribe()
        return if (forceNetwork) request.toObservable() else parentalControl
    }

    /**
     * Same caching as getParentalControl. A failed load is only logged, so the forced Observable
     * then completes without a value.
     */
    fun getFskLevels(forceNetwork: Boolean = false): Observable<List<FskLevel>> {
        if (!forceNetwork && fskLevels.hasValue()) {
            return fskLevels
        }
        val request = apiService.getFSKLevels()
            .doOnSuccess { fskLevels.onNext(it) }
            .doOnError { Timber.e(it) }
            .toObservable()
            .onErrorResumeNext(Observable.empty())
            .subscribeOn(Schedulers.io())
            .cache()
        request.subscribe()
        return if (forceNetwork) request else fskLevels
    }

    fun setFskLevel(fskLevel: FskLevel): Single<Response<Void>> =
        apiService.setFskLevel(SettingsService.FskLevelIdProxy(fskLevel.id))

    /**
     * A null PIN is left out of the request and stays as it is.
     */
    fun setNewPINs(pin: String?, parentalPin: String?, adultPin: String?): Single<Response<Void>> =
        apiService.setParentControlPINs(PinObject(pin, parentalPin, adultPin))

    fun setPrePostFix(prePostProxyObject: SettingsService.PrePostProxyObject): Single<Response<Void>> =
        apiService.setPrePostFix(prePostProxyObject)

    fun setSDFallback(sdFallbackProxy: SettingsService.SDFallbackProxy): Single<Response<Void>> =
        apiService.setSDFallback(sdFallbackProxy)

    /**
     * Away from a mobile network there is no bitrate limit, so the choice falls back to HIGH. It
     * emits only when the value changes, so a subscriber that calls this on every emission does
     * not loop.
     */
    fun clearMobileNetworkBitrate() {
        if (mobileNetworkBitrate.value != StreamingSettingQuality.HIGH) {
            mobileNetworkBitrate.onNext(StreamingSettingQuality.HIGH)
        }
    }

    fun updatePowersafemodeTime(minutes: Int) {
        powersafemodeTime.onNext(minutes)
    }
}
