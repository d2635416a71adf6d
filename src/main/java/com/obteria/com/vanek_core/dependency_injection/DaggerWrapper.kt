package com.obteria.com.vanek_core.dependency_injection

import android.app.Application

/**
 * Holds the application for the core library's parts that are built outside the app's Dagger
 * graph.
 */
object DaggerWrapper {
    lateinit var application: Application
        private set

    fun initDaggerWrapper(application: Application) {
        this.application = application
    }
}
