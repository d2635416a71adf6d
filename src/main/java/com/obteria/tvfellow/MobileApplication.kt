package com.obteria.tvfellow

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.dependency_injection.DaggerWrapper
import com.obteria.com.vanek_core.dependency_injection.NetworkModule
import com.obteria.com.vanek_core.utils.AppLifeCycleObserver
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.tvfellow.dependencyinjection.ApplicationComponent
import com.obteria.tvfellow.dependencyinjection.DaggerApplicationComponent
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryOptions.BeforeSendCallback
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import javax.inject.Inject

class MobileApplication : MultiDexApplication() {

    companion object {
        lateinit var instance: MobileApplication

        lateinit var appContext: Context

        /**
         * This needs onCreate to have set instance first, or it throws
         * UninitializedPropertyAccessException.
         */
        fun hasNetwork(): Boolean {
            return instance.checkIfHasNetwork();
        }

        /**
         * This runs once, when the companion object is first loaded. An Exception or link error
         * from loading is only logged.
         */
        init {
            /* This block should be called at the time of App getting launched */

            try {
                Log.e("MOBILE_APPLICATION", "System.loadLibrary(\"ViewRightVideoMarkClient\")!");
                System.loadLibrary("ViewRightVideoMarkClient");
            } catch (e: UnsatisfiedLinkError) {
                Log.e("MOBILE_APPLICATION", "System.loadLibrary(\"ViewRightVideoMarkClient\") failed with " + e.localizedMessage);
            } catch (e: Exception) {
                Log.e("MOBILE_APPLICATION", "System.loadLibrary(\"ViewRightVideoMarkClient\") failed with " + e.localizedMessage);
            }
        }

        /* Init the graph since it lives while the Application lives or the singleton is released */
        @JvmStatic
        lateinit var graph: ApplicationComponent
    }

    fun checkIfHasNetwork(): Boolean {
        val connectivityManager = instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, which is reported as
        // offline.
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onCreate() {
        super.onCreate()

        SentryAndroid.init(
                this
        ) { options : SentryAndroidOptions ->
            options.beforeSend = BeforeSendCallback { event: SentryEvent, _: Hint ->
                if (event.isCrashed) {
                    event // Return the SentryEvent to send it
                } else {
                    null // Return null to skip sending it
                }
            }
        }
        // These are set before the setup calls below, so anything those calls trigger can already
        // use appContext and instance.
        appContext = this.applicationContext
        instance = this
        VanekCore.initialize(MobileBuildFlavor(appContext))

        DaggerWrapper.initDaggerWrapper(this)

        /**
         * We need to create the graph on creating of the [MobileApplication] singleton because we
         * need the [Context] to create it.
         */
        graph = DaggerApplicationComponent.builder()
                .applicationModule(ApplicationModule(this))
                .networkModule(NetworkModule(this))
                .build()

        // This fills appLifeCycleObserver, so it must run before the observer is registered below.
        graph.inject(this)

        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifeCycleObserver)
    }

    @Inject
    lateinit var appLifeCycleObserver: AppLifeCycleObserver

}
