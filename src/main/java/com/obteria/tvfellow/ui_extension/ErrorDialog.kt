/*
 * Turns either a server-reported ServiceError or a caught Throwable into a ColoredAlertDialog with
 * a title, a message and an OK button that dismisses it. get() only builds and returns that
 * separate dialog; showing it is left to the caller.
 */
package com.obteria.tvfellow.ui_extension

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obteria.com.vanek_core.model.ServiceError
import com.obteria.tvfellow.R
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

class ErrorDialog(
  context: Context,
  private val serviceError: ServiceError?,
  private val throwable: Throwable?,
) : AlertDialog(context) {

  fun get(): ColoredAlertDialog {
    val dialog = ColoredAlertDialog(context)
    // A ServiceError takes precedence over the throwable whenever both are passed; its own title
    // and message are used, and if the message is missing the error code is shown instead.
    if (serviceError != null) {
      dialog.setCancelable(true)
          .setTitle(
              serviceError.title ?: (context.resources?.getString(R.string.error) ?: "Error")
          )
          .setMessage(
              serviceError.message ?: "Error: ${serviceError.code}"
          )
          .setPositiveButton(R.string.ok) { di, _ ->
            di.dismiss()
          }
    } else {
      // Known failures map to string resources: HTTP 401 and 500, socket timeouts and unknown
      // hosts. Any other throwable shows its localized message, and a null result from either path
      // falls back to the generic unknown-error text.
      val errorMessage = when (throwable) {
        is HttpException -> when (throwable.code()) {
          401 -> context.getString(R.string.login_delete_connection_confirm)
          500 -> context.getString(R.string.error_bad_server_response)
          else -> context.getString(R.string.unknown_error)
        }
        is SocketTimeoutException -> context.getString(R.string.error_time_out)
        is UnknownHostException -> context.getString(R.string.streaming_error_server)
        else -> throwable?.localizedMessage
      } ?: context.getString(R.string.unknown_error)
      dialog.setTitle(context.getString(R.string.error))
          .setMessage(errorMessage)
          .setPositiveButton(R.string.ok) { di, _ ->
            di.dismiss()
          }
    }
    return dialog
  }
}
