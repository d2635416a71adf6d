package com.obteria.tvfellow

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import backendstub.BackendStub
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.utils.NavMenuItem
import java.io.File
import java.io.FileOutputStream
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity

/**
 * Runs the app in Robolectric as Android would: the launcher activity from the manifest first,
 * then each activity the app starts, with the backend stand-in as the login domain.
 */
class AppDriver(val backend: BackendStub = BackendStub.start(0)) : ExternalResource() {

    val app: MobileApplication = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val answeredRequests = mutableSetOf<Any>()

    init {
        PrefManager.getInstance(app).setDomain(backend.domain())
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            .nativeLibraryDir = File("target/native").absolutePath
    }

    /** The activity in front. */
    val top: Activity get() = controllers.last { !it.get().isFinishing }.get()

    fun start() {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Lets the main looper and the backend calls run, then opens the activities started meanwhile. */
    fun settle(rounds: Int = 20): Activity {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            declinePermissionRequests()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) launch(next) else Thread.sleep(50)
        }
        return top
    }

    /** A person declines the system's permission prompts (Bluetooth's, asked for the device name). */
    private fun declinePermissionRequests() = controllers.map { it.get() }.forEach { activity ->
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null && answeredRequests.add(request)) activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
    }

    /** The app's own activities are run; a system one (e.g. Bluetooth's enable request) is not here. */
    private fun launch(intent: Intent) {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.let { android.content.ComponentName(it.packageName, it.name) } ?: return
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        controllers += Robolectric.buildActivity(type, intent.setComponent(component)).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Turns the device ("+land", "+port"): the activity in front gets the new configuration as
     * Android gives it, handled by the activity where its manifest says so, else recreated.
     */
    fun rotate(qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        controllers.last { !it.get().isFinishing }.configurationChange()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view and every view under it. */
    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** From the launcher's QR login to the contract id and PIN form, the domain field opened through the beta menu. */
    fun openManualLogin(): List<EditText> {
        start()
        settle()
        top.findViewById<View>(R.id.loginManuallyButton).performClick()
        val connect = settle()
        val toolbar = connect.findViewById<Toolbar>(R.id.toolbar)
        repeat(8) { toolbar.performClick(); settle(1) }
        return views(connect.window.decorView).filterIsInstance<EditText>()
    }

    /** Logs in on the manual form with the stand-in's domain; the activity in front afterwards. */
    fun login(contractId: String = "100001", pin: String = "1234"): Activity {
        val (user, password, domain) = openManualLogin()
        user.setText(contractId)
        password.setText(pin)
        domain.setText(backend.domain())
        settle(2)
        button("Log in").performClick()
        return settle(80)
    }

    /** Selects the main screen's bottom tab; the activity in front afterwards. */
    fun openTab(tab: NavMenuItem.NavMenuType, rounds: Int = 20): Activity {
        top.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab.itemId
        return settle(rounds)
    }

    /** The button showing [text] under [root], by default the window of the activity in front. */
    fun button(text: String, root: View = top.window.decorView): Button =
        views(root).filterIsInstance<Button>().first { it.text.toString() == text }

    /** The texts a person sees on the activity in front: labels, buttons, and hints of empty fields. */
    fun visibleTexts(activity: Activity = top): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView) {
                val text = if (view is EditText && view.text.isNullOrEmpty()) view.hint else view.text
                if (!text.isNullOrBlank()) texts += text.toString()
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    fun screenshot(file: File, activity: Activity = top) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Ends the app's activities, as the end of its process would; what it stored stays. */
    fun close() {
        controllers.reversed().forEach { c -> listOf({ c.pause() }, { c.stop() }, { c.destroy() }).forEach { runCatching(it) } }
        controllers.clear()
    }

    /** Ends the app and the backend; the stored data goes too, as PrefManager outlives a test's app. */
    fun stop() {
        close()
        PrefManager.getInstance(app).clearAllData()
        backend.stop()
    }

    /** As a test's rule, the app and the backend end after each test. */
    override fun after() = stop()
}

/**
 * Android starts the activity of `startActivityIfNeeded` (MainActivity's player) when it is not in
 * front already; Robolectric drops the call. With `@Config(shadows = [StartIfNeeded::class])` it is
 * started as `startActivityForResult`, so [AppDriver.settle] launches it.
 */
@Implements(Activity::class)
class StartIfNeeded : ShadowActivity() {
    @Implementation
    protected fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        realActivity.startActivityForResult(intent, requestCode, options)
        return true
    }
}
