/*
 * Requests the camera permission for an activity. When Android says a rationale should be shown, a
 * snackbar first explains the need and makes the request only once the user taps OK. The result
 * comes back to the activity's permission-result callback under request code 2.
 */
package com.obteria.com.vanek_core.utils

import android.Manifest
import android.app.Activity
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat

import com.google.android.material.snackbar.Snackbar

class CameraHelper {

    companion object {
        private val RC_HANDLE_GMS = 9001
        private val RC_HANDLE_CAMERA_PERM = 2

        fun requestCameraPermission(activity: Activity, coordinatorLayout: View) {
            Log.w("LoginActivity", "Camera permission is not granted. Requesting permission")

            val permissions = arrayOf(Manifest.permission.CAMERA)

            // This is false on a first request or after the user chose not to be asked again, so
            // in those cases the system dialog is requested directly with no explanation.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, permissions, RC_HANDLE_CAMERA_PERM)
                return
            }

            val listener = View.OnClickListener {
                ActivityCompat.requestPermissions(activity, permissions,
                        RC_HANDLE_CAMERA_PERM)
            }

            // LENGTH_INDEFINITE keeps the bar on screen until OK is tapped, which then makes the
            // same request as the direct path.
            Snackbar.make(coordinatorLayout, "Access to the camera is needed for detection",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", listener)
                    .show()
        }


    }
}
