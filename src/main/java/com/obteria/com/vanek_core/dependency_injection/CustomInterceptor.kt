/*
 * Rewrites outgoing requests so they target the server set through setInterceptor. On the way it
 * adds the base path plus locale, cellular and basic-auth headers. Until setInterceptor has parsed
 * a URL, requests pass through unchanged to the URL Retrofit built. The URL parts are written and
 * read under the instance lock, so one request never mixes parts of two configurations. Each
 * response's status code, and any certificate path failure found in a thrown exception, is
 * published on the two subjects for other code to observe.
 */
package com.obteria.com.vanek_core.dependency_injection

import android.content.res.Resources
import com.obteria.com.vanek_core.BuildConfig
import io.reactivex.subjects.PublishSubject
import java.security.cert.CertPathValidatorException
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

@Singleton
class CustomInterceptor private constructor() : Interceptor {

    private val LOGGING_ENABLED = true

    /**
     * Name of a request header whose integer value sets that request's read timeout in seconds.
     */
    private val READ_TIMEOUT = "READ_TIMEOUT"

    private var mScheme: String? = null
    private var mHost: String? = null
    private var mPort = 80
    private var mEncodedPath: String? = null
    private val DOMAIN_POSTFIX = "/dri/v2"
    private var credentials: String? = null
    /**
     * Sent as the Cellular-Connection header; stays "false" until setCellularConnectionHeader is
     * called.
     */
    private var cellularConnectionHeader = "false"

    /**
     * Computed once, on the first rewritten request, so later system locale changes are not picked
     * up. Flavors without "android" send "*"; otherwise language "en" and country "US" give
     * "en-US".
     */
    private val localeHeader: String by lazy {
        when {
            !BuildConfig.flavor.contains("android") -> {
                "*"
            }
            else -> {
                val systemLocale: Locale = Resources.getSystem().configuration.locale
                return@lazy "${systemLocale.language}-${systemLocale.country}"
            }
        }
    }

    /**
     * Emits the code of every response, errors included, that comes back through this interceptor.
     */
    val globalHTTPStatusCode = PublishSubject.create<Int>()

    /**
     * Only CertPathValidatorException instances are emitted here; other failures are just
     * rethrown.
     */
    val globalErrorInterceptorSubject = PublishSubject.create<Exception>()

    @Synchronized
    fun setInterceptor(url: String) {
        val builtURL = HttpUrl.parse(url + DOMAIN_POSTFIX)
        if (builtURL != null) {
            mScheme = builtURL.scheme()
            mHost = builtURL.host()
            mPort = builtURL.port()
            mEncodedPath = builtURL.encodedPath()
        }
    }

    fun setAuthentication(username: String, password: String) {
        // Produces "Basic " followed by base64 of "username:password"; it is attached to every
        // rewritten request from then on.
        credentials = Credentials.basic(username, password)
    }

    fun setCellularConnectionHeader(value: Boolean) {
        cellularConnectionHeader = value.toString()
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        var originalRequest: Request = chain.request()
        var readTimeout: Int? = null

        var scheme: String? = null
        var host: String? = null
        var port = 80
        var encodedPath: String? = null
        // Copies all four fields under the lock setInterceptor uses, giving this request one
        // consistent snapshot.
        synchronized(this) {
            scheme = mScheme
            host = mHost
            port = mPort
            encodedPath = mEncodedPath
        }

        if (scheme != null && host != null) {

            // Prefix the configured base path unless the request already carries an API version path
            var path = originalRequest.url().encodedPath()
            // With a configured path "/dri/v2", a request for "/channels" becomes
            // "/dri/v2/channels". Paths such as "/dri/v2/channels" or "/dri/v1/x" are kept as they
            // are.
            if (originalRequest.url().encodedPath().contains(encodedPath.toString())) {
                path = originalRequest.url().encodedPath()
            } else if (originalRequest.url().encodedPath().contains("/dri/v")){
                path = originalRequest.url().encodedPath()
            } else
            {
                path = "${encodedPath}${originalRequest.url().encodedPath()}"
            }

            val newUrl = originalRequest.url()
                    .newBuilder()
                    .scheme(scheme)
                    .host(host)
                    .port(port)
                    .encodedPath(path)
                    .build()

            // The header is read only when the URL is rewritten; a missing or non-numeric value
            // gives null, and the client default timeout applies.
            readTimeout = originalRequest.header(READ_TIMEOUT)?.toIntOrNull()

            // addHeader appends, so a header of the same name already on the request is sent
            // alongside these.
            val requestBuilder = originalRequest.newBuilder().url(newUrl.url())
                    .tag(null)
                    .addHeader("Accept-Language", localeHeader)
                    .addHeader("Cellular-Connection", cellularConnectionHeader)

            // The local copy makes the null check and the header use see the same value.
            val credentials = this.credentials
            if (credentials != null) {
                requestBuilder.addHeader("Authorization", credentials)
            }

            originalRequest = requestBuilder.build()
        }

        var response: Response? = null

        try {
            if (readTimeout != null) {
                // Overrides the client's read timeout for this call only; without the header the
                // plain proceed below runs.
                response = chain.withReadTimeout(readTimeout, TimeUnit.SECONDS).proceed(originalRequest)
            }

            if (response == null) {
                response = chain.proceed(originalRequest)
            }

        } catch (e: Exception) {

            // Walks the whole cause chain, so a handshake exception wrapping a certificate
            // exception that wraps the validator exception still matches. The exception is
            // rethrown afterwards so the caller still sees the failure.
            val certError = generateSequence<Throwable>(e) { it.cause }.firstOrNull { it is CertPathValidatorException }
            when (certError) {
                is CertPathValidatorException -> {
                    globalErrorInterceptorSubject.onNext(certError)
                }
            }

            throw e
        }

        if (response != null) {
            // The lock serializes onNext, because subjects must not receive overlapping calls and
            // intercept can run on several threads at once.
            synchronized(globalHTTPStatusCode) {
                globalHTTPStatusCode.onNext(response!!.code())
            }
        }

        return response!!
    }

    companion object {
        private var sInterceptor: CustomInterceptor? = null

        /**
         * Creates the single instance on first call; the private constructor makes this the only
         * way to obtain one from outside the class.
         */
        fun get(): CustomInterceptor {
            if (sInterceptor == null) {
                sInterceptor = CustomInterceptor()
            }
            return sInterceptor!!
        }
    }

}
