/*
 * Wraps a result with a LOADING, SUCCESS or ERROR status, built through the companion factories.
 * The error factories check for an HttpException, parse its JSON error body into ServiceError with
 * Jackson, and pick a message. setContext must be called first for the localized server-error
 * message to be available. Only throwable and status notify data binding when they change.
 */
package com.obteria.com.vanek_core.model

import android.content.Context
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.obteria.com.vanek_core.BR
import com.obteria.com.vanek_core.R
import okhttp3.MediaType
import retrofit2.HttpException
import java.io.IOException

//Wraps a response from the server together with its status
open class Resource<T>(

    status_: Status, data_: T?, msg: String?, throwable_: Throwable?,
    serviceError: ServiceError?
) : BaseObservable() {

    companion object {

        /**
         * Shared by every Resource and null until setContext runs. While it is null, failures
         * without an HTTP response take the throwable's own message.
         */
        private var context: Context? = null
        /**
         * A body is parsed as ServiceError only when its content type equals this value.
         */
        private val JSON = MediaType.parse("application/json")

        fun setContext(con: Context) {
            context = con
        }

        fun <T : Any> success(data: T): Resource<T> {
            return Resource(
                Status.SUCCESS,
                data,
                null,
                null,
                null
            )
        }

        /**
         * Example: an HttpException with a JSON body yields a ServiceError and throwable.message.
         * A plain IOException has no response, so once a context is set it gets the
         * streaming_error_server string.
         */
        fun <T> error(throwable: Throwable?): Resource<T> {
            val httpException = throwable as? HttpException
            // string() reads the body stream, so the text is kept here and the content-type check
            // afterwards does not read it again.
            val errorBody = httpException?.response()?.errorBody()?.string().orEmpty()
            val serviceError: ServiceError? = if (errorBody.isNotEmpty()) {
                if (httpException?.response()?.errorBody()?.contentType() == JSON) {
                    // A body that does not map to ServiceError makes readValue throw, and that
                    // exception leaves this method.
                    jacksonObjectMapper().readValue(errorBody, ServiceError::class.java)
                } else {
                    null
                }
            } else {
                null
            }
            var message: String? = null
            // When the context is null, the else-if still uses the throwable's message. A null
            // throwable leaves message null.
            if (httpException?.response() == null && context != null) {
                message = context?.getString(R.string.streaming_error_server)
            } else if (throwable != null) {
                message = throwable.message
            }
            return Resource(
                Status.ERROR,
                null,
                message,
                throwable,
                serviceError
            )
        }

        fun <T> loading(): Resource<T> {
            return Resource(
                Status.LOADING,
                null,
                null,
                null,
                null
            )
        }

        /**
         * Same steps as the one-argument error, but the supplied data is returned together with
         * the error.
         */
        @Throws(IOException::class)
        fun <T> error(throwable: Throwable?, data: T): Resource<T> {
            val httpException = throwable as? HttpException
            val errorBody = httpException?.response()?.errorBody()?.string().orEmpty()
            val serviceError: ServiceError? = if (errorBody.isNotEmpty()) {
                if (httpException?.response()?.errorBody()?.contentType() == JSON) {
                    jacksonObjectMapper().readValue(errorBody, ServiceError::class.java)
                } else {
                    null
                }
            } else {
                null
            }
            var message: String? = null
            if (httpException?.response() == null && context != null) {
                message = context?.getString(R.string.streaming_error_server)
            } else if (throwable != null) {
                message = throwable.message
            }
            return Resource(
                Status.ERROR,
                data,
                message,
                throwable,
                serviceError
            )
        }
    }

    /**
     * The setter notifies bindings so that views observing the error update.
     */
    @Bindable
    var throwable: Throwable? = throwable_
        set(value) {
            field = value
            notifyPropertyChanged(BR.throwable)
        }
    @Bindable
    var status: Status = status_
        set(value) {
            field = value
            notifyPropertyChanged(BR.status)
        }
    /**
     * data, msg and serviceError change without notifying bindings.
     */
    var data: T? = data_
    var msg: String? = msg
    var serviceError: ServiceError? = serviceError

    /**
     * SUCCESS comes only from success, ERROR from either error overload, and LOADING from loading.
     */
    enum class Status {
        SUCCESS, ERROR, LOADING
    }

}
