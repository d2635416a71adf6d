/*
 * Drives a screen header clock: a one-second interval running on the io scheduler posts the
 * current time and a long date string into LiveData, while the header colors and logo are read
 * once from PrefManager at construction. The interval subscription lives in a CompositeDisposable
 * that onCleared clears, which stops the ticks.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.DefaultScreenHeaderColors
import com.obteria.com.vanek_core.utils.PrefManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class HeaderViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    val colors: DefaultScreenHeaderColors =
        PrefManager.getInstance(application.applicationContext).extendedColors.defaultScreenHeader
    /**
     * Falls back when providerParams or startScreen is null.
     */
    val logo =
        PrefManager.getInstance(application.applicationContext).providerParams?.startScreen?.logo ?: ""

    val timeString = MutableLiveData<String>("")
    val dateString = MutableLiveData<String>("")

    private val compositeDisposable = CompositeDisposable()
    /**
     * An initial delay of zero fills the header on the first tick instead of leaving it blank for
     * a second.
     */
    private val timer: Observable<Long> =
        Observable.interval(0L, 1L, TimeUnit.SECONDS)

    init {
        timer
            .subscribeOn(Schedulers.io())
            .subscribe({
                val date = Date()
                // A new formatter is built on each tick with the default locale; "HH:mm" gives
                // 24-hour time such as 14:05.
                timeString.postValue(SimpleDateFormat("HH:mm").format(date))
                // Full weekday name, two-digit day, full month name and four-digit year.
                dateString.postValue(SimpleDateFormat("EEEE, dd. MMMM yyyy").format(date))
            }, {
                // After an error the interval ends and the strings keep their last values.
                Timber.e(it)
            }).addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

}
