package com.obteria.tvfellow

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import timber.log.Timber

/**
 * Casting needs Google Play services on the device. Where they are missing or unusable the cast
 * framework is left alone.
 */
fun isCastApiAvailable(context: Context): Boolean {
    return try {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    } catch (e: Exception) {
        Timber.e(e)
        false
    }
}
