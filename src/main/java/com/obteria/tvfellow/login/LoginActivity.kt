/*
 * Logs in from a scanned QR code. The scan button starts LoginActivityZxing through an
 * activity-result launcher when the camera permission is granted, and asks for the permission
 * otherwise. The returned text is parsed into an ObteriaToken and passed with a domain to
 * ConnectViewModel.login, whose LiveData decides what follows. On success the task is cleared and
 * LaunchActivity starts again, which restores the new session. On failure an ErrorDialog shows and
 * this screen stays, so the user can scan again.
 */
package com.obteria.tvfellow.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.utils.CameraHelper
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.ui_extension.ErrorDialog
import javax.inject.Inject

/**
 * The QR login: a scanned code carries the login token as JSON ({token, vendor, device}), which
 * logs in at the stored domain (the flavor's by default). "Connect manually" opens the contract id
 * and PIN form.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Filled by MobileApplication.graph.inject in onCreate, which runs before the view model is
     * created from it.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var connectViewModel: ConnectViewModel

    /**
     * Registered as a property so the launcher exists before the activity starts. A cancelled
     * scan, a result without EXTRA_CODE or a result code other than RESULT_OK does nothing.
     */
    private val scanner = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra(LoginActivityZxing.EXTRA_CODE)?.takeIf { result.resultCode == Activity.RESULT_OK }
            ?.let { loginWithCode(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MobileApplication.graph.inject(this)
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppThemeNormalDark)
        // LaunchActivity sets up ColorManager only on a successful launch, so this screen sets it
        // up when opened by other paths, such as having no stored login.
        if (!ColorManager.isInitialized()) ColorManager.init(this, false)
        setContentView(R.layout.login_activity)
        connectViewModel = ViewModelProvider(this, viewModelFactory).get(ConnectViewModel::class.java)

        findViewById<View>(R.id.loginScanButton).setOnClickListener {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                scanner.launch(Intent(this, LoginActivityZxing::class.java))
            } else {
                // No scan starts from this branch; the button has to be tapped again for the
                // scanner to open.
                CameraHelper.requestCameraPermission(this, findViewById(R.id.loginRootLayout))
            }
        }
        findViewById<View>(R.id.loginManuallyButton).setOnClickListener {
            startActivity(Intent(this, ConnectActivity::class.java).putExtra("coming_from_login_acitivity", true))
        }
    }

    private fun loginWithCode(code: String) {
        // Text that does not parse as an ObteriaToken shows a toast and stops here, before any
        // request is made.
        val token = runCatching { jacksonObjectMapper().readValue<ObteriaToken>(code) }.getOrNull() ?: run {
            Toast.makeText(this, R.string.login_invalid_qr_code, Toast.LENGTH_LONG).show()
            return
        }
        // The stored domain wins; an empty one falls back to the flavor's domain, and to an empty
        // string without a flavor.
        val domain = PrefManager.getInstance(this).domain.ifEmpty { VanekCore.default?.buildFlavor?.domain ?: "" }
        connectViewModel.login(token, domain).observe(this) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // Clearing the task removes this screen and the launch screen from the back
                    // stack, so Back cannot return to the login.
                    startActivity(Intent(this, LaunchActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                // The dialog only reports the error; the activity stays open for another attempt.
                Resource.Status.ERROR -> ErrorDialog(this, resource.serviceError, resource.throwable).get().show()
                else -> {}
            }
        }
    }
}
