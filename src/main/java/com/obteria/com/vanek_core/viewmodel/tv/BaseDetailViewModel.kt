/*
 * Loads the provider parameters once, when the view model is created, and publishes them as a
 * LiveData resource and as three mask strings for the detail screen's header, stil and details
 * areas. The masks go into BehaviorSubjects, so a subscriber that attaches later still gets the
 * latest value. The one subscription is kept in a CompositeDisposable and released in onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.provider.ProviderRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class BaseDetailViewModel(
        application: Application,
        private val providerRepository: ProviderRepository
) : AndroidViewModel(application) {

    private val TAG = this.javaClass.simpleName
    /**
     * Holds the provider-params subscription so that onCleared can dispose it.
     */
    private val compositeDisposable = CompositeDisposable()

    val providerParams: MutableLiveData<Resource<ProviderParams>> = MutableLiveData()
    /**
     * Created with no initial value, so subscribers receive nothing until the params request
     * succeeds.
     */
    val headerAlphaMask: BehaviorSubject<String> = BehaviorSubject.create()
    val stilAlphaMask: BehaviorSubject<String> = BehaviorSubject.create()
    val detailsAlphaMask: BehaviorSubject<String> = BehaviorSubject.create()


    init {
        Log.e(TAG, "INIT")
        providerRepository.getProviderParams()
                .subscribe { params, e ->
                    params?.let {
                        Log.e(TAG, "providerRepository.getProviderParams().subscribe, ${params.detailScreen}")
                        // postValue is used because it can be called from any thread, and the
                        // callback's thread is not fixed here.
                        providerParams.postValue(Resource.success(params))

                        // If detailScreen is absent, the header, stil and details masks are reset to empty
                        // strings instead of keeping an earlier value.
                        params.detailScreen?.also { detailScreenParams ->
                            Log.e(TAG, "detailScreenParams are not null!")
                            headerAlphaMask.onNext(detailScreenParams.alphaMaskHeader.toString())
                            stilAlphaMask.onNext(detailScreenParams.alphaMaskStil.toString())
                            detailsAlphaMask.onNext(detailScreenParams.alphaMaskText.toString())
                        } ?: run { clearAlphaMasks() }
                    }
                    // On failure only the error resource is posted; the mask subjects get no
                    // value.
                    e?.let { providerParams.postValue(Resource.error(it)) }
                }
                .addTo(compositeDisposable)
    }

    private fun clearAlphaMasks() {
        headerAlphaMask.onNext("")
        stilAlphaMask.onNext("")
        detailsAlphaMask.onNext("")
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops a late result from posting into LiveData or the subjects after the
        // view model is gone.
        compositeDisposable.clear()
    }

}
