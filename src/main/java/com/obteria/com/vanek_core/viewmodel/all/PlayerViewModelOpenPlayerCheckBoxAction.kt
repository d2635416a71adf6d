/*
 * Callback that switches the SD fallback setting on in two places: it sends YES to the settings
 * repository and also writes YES into the locally stored provider params.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application

import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.utils.PrefManager

import io.reactivex.rxkotlin.addTo

import timber.log.Timber

internal class PlayerViewModelOpenPlayerCheckBoxAction(
    private val  model: PlayerViewModel,
    private val  app: Application
) : () -> Unit {
    override operator fun invoke() {
        // The subscription is added to the model's compositeDisposable, so disposing it cancels a
        // pending request.
        model.settingsRepository.setSDFallback(SettingsService.SDFallbackProxy(SDFallbackValue.YES.name))
            .subscribe { response, error ->
                response?.let {
                    // A successful reply is only logged; its content is not read.
                    Timber.e("Set SD Fallback to YES")
                }
                error?.let {
                    Timber.e(it)
                }
            }.addTo(model.compositeDisposable)

        // Does not wait for the request above, and is skipped when providerParams is null.
        PrefManager.getInstance(app).providerParams?.sdFallbackValue = SDFallbackValue.YES
    }
}
