/*
 * Reads one code through ZXing's DecoratedBarcodeView and returns its text to the caller under
 * EXTRA_CODE with RESULT_OK. The camera preview runs only while the activity is resumed.
 */
package com.obteria.tvfellow.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R

/**
 * The QR scanner of the login, on ZXing: the first code it reads goes back to the caller.
 */
class LoginActivityZxing : AppCompatActivity() {

    companion object {
        /**
         * LoginActivity reads the scanned text under this key.
         */
        const val EXTRA_CODE = "code"
    }

    private lateinit var scannerView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        MobileApplication.graph.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_zxing_activity)
        scannerView = findViewById(R.id.loginScanner)
        // decodeSingle delivers only the first result, and the activity finishes right after it.
        scannerView.decodeSingle { result ->
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CODE, result.text))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        scannerView.resume()
    }

    override fun onPause() {
        super.onPause()
        scannerView.pause()
    }
}
