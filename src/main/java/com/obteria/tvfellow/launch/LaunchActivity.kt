package com.obteria.tvfellow.launch

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.ui_extension.ErrorDialog
import javax.inject.Inject

/**
 * The app's start. With a stored login the session is restored and the provider's data loaded
 * before MainActivity opens; without one, or when loading fails (after its error is shown), the
 * login screen opens: the QR login where the flavor has a scanner, else the manual one.
 */
class LaunchActivity : AppCompatActivity() {

    companion object {
        val TAG: String = LaunchActivity::class.java.simpleName
    }

    @Inject
    lateinit var launchViewModel: LaunchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        MobileApplication.graph.inject(this)
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppThemeNormalDark)
        setContentView(ProgressBar(this))

        if (PrefManager.getInstance(this).userForDirectLogin == null) {
            openLogin()
            return
        }
        launchViewModel.loadLaunchData().observe(this) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    ColorManager.init(this, true)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                Resource.Status.ERROR -> {
                    val dialog = ErrorDialog(this, resource.serviceError, resource.throwable).get()
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok) { _, _ -> openLogin() }
                        .create()
                    dialog.show()
                }
                else -> {}
            }
        }
    }

    private fun openLogin() {
        val hasQrScanner = VanekCore.default?.buildFlavor?.hasQrScanner == true
        startActivity(Intent(this, if (hasQrScanner) LoginActivity::class.java else ConnectActivity::class.java))
        finish()
    }
}
