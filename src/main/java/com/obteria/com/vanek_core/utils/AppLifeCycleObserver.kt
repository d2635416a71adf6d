/*
 * Publishes the app's foreground or background state to an injected BehaviorSubject once
 * registered with a lifecycle. It sends true after ON_STOP and false after ON_START, so new
 * subscribers get the latest state at once.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppLifeCycleObserver @Inject constructor(context: Context) : LifecycleObserver {
    /**
     * This field is injected after construction, and both callbacks need it set before the first
     * lifecycle event arrives.
     */
    @Inject
    lateinit var appLifeCycleSubject: BehaviorSubject<Boolean>

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        Log.e("AppLifeCycle", "onEnterForeground")
        appLifeCycleSubject.onNext(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        Log.e("AppLifeCycle", "onEnterBackground")
        appLifeCycleSubject.onNext(true)
    }
}
