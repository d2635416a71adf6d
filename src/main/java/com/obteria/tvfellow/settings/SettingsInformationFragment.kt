/*
 * Shows an information screen with the device name, username, contract id, domain, build details
 * and player SDK version, and lets repeated taps switch a beta menu flag kept in PrefManager. At
 * creation it either asks for the Bluetooth connect permission or asks the user to enable
 * Bluetooth. Either result reaches setDeviceNameFromBluetooth, which pushes a name into the
 * deviceName subject that the view subscribes to. onCreateView creates a player instance only to
 * read its SDK version, pointing it at a native library path built by getUserNativeLibPath;
 * onDestroyView and onDestroy stop and destroy that instance. The username and build-date click
 * handlers share betaCounter, so taps on either spend the same countdown.
 */
package com.obteria.tvfellow.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil

import com.jaredrummler.android.device.DeviceName
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.SettingsInformationFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.BaseInterface
import com.visualon.OSMPPlayer.VOOSMPInitParam
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import timber.log.Timber

class SettingsInformationFragment : BaseFragment() {

    private lateinit var binding: SettingsInformationFragmentBinding
    val TAG: String = javaClass.name

    /**
     * When true, onCreateView returns the test layout before binding is assigned, so none of the
     * render methods run.
     */
    private var showFontTest = false

    private var bluetoothAdapter: BluetoothAdapter? = null
    private var voPlayerInstance: VOCommonPlayerImpl? = null
    /**
     * Tap countdown shared by both beta toggles. Starting at 5, the taps at 5 and 4 are silent,
     * the taps at 3, 2 and 1 show the remaining count, and the sixth tap (counter 0) flips the
     * preference. Nothing here resets it, so once it reaches 0 a single tap on the other view
     * flips the flag back.
     */
    private var betaCounter = 5

    /**
     * Starts empty, so the device name field stays blank until a Bluetooth result arrives.
     * BehaviorSubject replays its latest value, so a name emitted before renderDeviceName
     * subscribes still reaches the view.
     */
    private val deviceName: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is started. Only RESULT_OK counts as success; any other result falls
     * back to the model name.
     */
    private val requestBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            setDeviceNameFromBluetooth(result.resultCode == Activity.RESULT_OK)
        }

    /**
     * Permission result for Android 12 and later. A denial gives false and falls back to the model
     * name, as with the enable request.
     */
    private val requestBluetoothConnectPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isBluetoothConnectGranted: Boolean ->
            setDeviceNameFromBluetooth(isBluetoothConnectGranted)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From Android 12 (S), reading the adapter name needs the BLUETOOTH_CONNECT runtime
        // permission, so that permission is requested. Older versions instead ask the user to turn
        // Bluetooth on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothConnectPermission.launch(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(enableBtIntent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new player is created each time the view is built. It is only used by
        // renderPlayerVersion, and disposePlayerInstance releases it.
        voPlayerInstance = VOCommonPlayerImpl()
        val engine = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER
        val initParam = VOOSMPInitParam()
        initParam.context = context
        // The engine needs the directory or APK entry holding its native libraries, which
        // getUserNativeLibPath works out.
        initParam.libraryPath = getUserNativeLibPath(requireContext())
        voPlayerInstance!!.init(engine, initParam)
        if (showFontTest) {
            return inflater.inflate(R.layout.test_layout, container, false)
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.settings_information_fragment, container, false)

        // These calls need binding to be assigned first. renderDeviceId and renderBuildDate also
        // attach the beta tap handlers.
        renderDeviceName()
        renderDeviceId()
        renderContractId()
        renderDomain()
        renderBuildDate()
        renderPlayerVersion()

        binding.playerVersionLabel.setTextColor(ColorManager.windowBackgroundText())
        binding.playerVersionValue.setTextColor(ColorManager.windowBackgroundText())
        binding.buildDateLabel.setTextColor(ColorManager.windowBackgroundText())
        binding.buildDateText.setTextColor(ColorManager.windowBackgroundText())
        binding.labelContractId.setTextColor(ColorManager.windowBackgroundText())
        binding.labelDomain.setTextColor(ColorManager.windowBackgroundText())
        binding.labelUsername.setTextColor(ColorManager.windowBackgroundText())
        binding.textViewContractId.setTextColor(ColorManager.windowBackgroundText())
        binding.textViewUsername.setTextColor(ColorManager.windowBackgroundText())
        binding.textviewDomain.setTextColor(ColorManager.windowBackgroundText())
        binding.textViewDeviceName.setTextColor(ColorManager.windowBackgroundText())
        binding.labelDeviceName.setTextColor(ColorManager.windowBackgroundText())

        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))

        val statusOverlay = binding.statusOverlay
        statusOverlay.progressBar.indeterminateDrawable.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
        statusOverlay.retryButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        statusOverlay.retryButton.setTextColor(ColorManager.accentText())
        statusOverlay.deleteConnectionButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        statusOverlay.deleteConnectionButton.setTextColor(ColorManager.accentText())
        statusOverlay.errorText.setTextColor(ColorManager.windowBackgroundText())

        return binding.root
    }

    private fun renderDeviceName() {
        // Each value the subject emits, including the value replayed when this subscribes,
        // replaces the device name text.
        deviceName
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { text: String? -> binding.textViewDeviceName.text = text }
    }

    private fun renderPlayerVersion() {
        // When the instance is null the text reads "unknown". The result is shown inside
        // parentheses after a fixed version prefix, for example "3.37.0 (unknown)".
        val version = voPlayerInstance?.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK) ?: "unknown"
        binding.playerVersionValue.text = "3.37.0 ($version)"
    }

    private fun renderContractId() {
        val isBetaMenuEnabled = PrefManager.getInstance(requireContext()).isBetaMenuEnabled
        // The contract id row appears only when the beta menu is enabled and the stored id is
        // non-empty. Otherwise both the label and the value are hidden.
        if (isBetaMenuEnabled) {
            val contractId = PrefManager.getInstance(requireContext()).contractId
            if (contractId.isEmpty()) {
                binding.textViewContractId.visibility = View.GONE
                binding.labelContractId.visibility = View.GONE
            } else {
                binding.textViewContractId.text = contractId
            }
        } else {
            binding.textViewContractId.visibility = View.GONE
            binding.labelContractId.visibility = View.GONE
        }
    }

    private fun renderDeviceId() {
        // If no direct-login user is stored, the safe call yields null and the field shows no
        // text.
        binding.textViewUsername.text = PrefManager.getInstance(requireContext()).userForDirectLogin?.username

        // One Toast is created up front and reused; each tap only replaces its text before showing
        // it again.
        val toast: Toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
        binding.textViewUsername.setOnClickListener {
            // This is the disabling path. While the beta menu is on, taps count betaCounter down
            // and the final tap turns the menu off. If the menu is already off, the counter is
            // left unchanged.
            val text =
                if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
                    if (betaCounter > 0) {
                        val text =
                            if (betaCounter < 4) {
                                getString(R.string.settings_beta_menu_disable_clicks, betaCounter)
                            } else {
                                ""
                            }
                        betaCounter--
                        text
                    } else {
                        val text = getString(R.string.settings_beta_menu_disabled)
                        PrefManager.getInstance(requireContext()).setBetaMenu(false)
                        text
                    }
                } else {
                    getString(R.string.settings_beta_menu_already_disabled)
                }
            // The first two taps produce an empty string and show no toast.
            if (text.isNotEmpty()) {
                toast.setText(text)
                toast.show()
            }
        }
    }

    private fun renderDomain() {
        // The domain row is shown only while the beta menu is enabled.
        if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
            binding.textviewDomain.text = PrefManager.getInstance(requireContext()).domain
        } else {
            binding.textviewDomain.visibility = View.GONE
            binding.labelDomain.visibility = View.GONE
        }
    }

    private fun renderBuildDate() {
        val pm: PackageManager? = activity?.packageManager
        // If the fragment has no activity, pm is null and version name and code stay null.
        val packageInfo: PackageInfo? = pm?.getPackageInfo(activity?.packageName ?: "", 0)
        val buildVersion: String? = packageInfo?.versionName
        val buildCode: Int? = packageInfo?.versionCode
        val timestamp = 1672299555724L
        // Formats a fixed timestamp with the default locale and time zone. The hour pattern is hh,
        // which gives a 12-hour clock.
        val buildDate: String = SimpleDateFormat("dd.MM.yyyy, hh:mm").format(Date(timestamp)).toString()
        // With the beta menu on, the text reads "<versionName> | <versionCode> | <date> |
        // Release". With it off, it reads "<versionName> | Release".
        val buildDetails =
            if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) " | $buildCode | $buildDate" else ""
        val buildVariant = "Release"
        binding.buildDateText.text = "$buildVersion$buildDetails | $buildVariant"

        val toast: Toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
        binding.buildDateText.setOnClickListener {
            // Mirrors the username handler in the enabling direction and uses the same
            // betaCounter. When the menu is already enabled, a tap only shows a message and does
            // not touch the counter.
            val text =
                if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
                    getString(R.string.settings_beta_menu_already_enabled)
                } else {
                    if (betaCounter > 0) {
                        val text =
                            if (betaCounter < 4) {
                                getString(R.string.settings_beta_menu_enable_clicks, betaCounter)
                            } else {
                                ""
                            }
                        betaCounter--
                        text
                    } else {
                        val text = getString(R.string.settings_beta_menu_enabled)
                        PrefManager.getInstance(requireContext()).setBetaMenu(true)
                        text
                    }
                }
            if (text.isNotEmpty()) {
                toast.setText(text)
                toast.show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Finds the toolbar through the inflated view. onActivityCreated later sets its title and
        // passes binding.toolbar to initSupportActionBar again.
        val toolbar: Toolbar? = this.view?.findViewById(R.id.toolbar)
        initSupportActionBar(toolbar)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.toolbar.title = getString(R.string.information)
        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // disposePlayerInstance sets the field to null, so the later call from onDestroy does
        // nothing.
        disposePlayerInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposePlayerInstance()
    }

    private fun disposePlayerInstance() {
        if (voPlayerInstance != null) {
            voPlayerInstance!!.stop()
        }
        if (voPlayerInstance != null) {
            voPlayerInstance!!.destroy()
        }
        voPlayerInstance = null
    }

    @SuppressLint("MissingPermission")
    private fun setDeviceNameFromBluetooth(isResultOK: Boolean) {
        val name =
            if (isResultOK) {
                bluetoothAdapter = (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                if (bluetoothAdapter?.name.isNullOrEmpty()) DeviceName.getDeviceName() else bluetoothAdapter?.name
            } else DeviceName.getDeviceName()
        deviceName.onNext(name ?: "Unknown Device")
    }

    /**
     * Picks the first usable candidate in order: dataDir plus "/lib", then nativeLibraryDir, then
     * an entry inside the APK when libraries are not extracted. A slash is always appended. For
     * example, a package whose dataDir is /data/user/0/p gives "/data/user/0/p/lib/" when that
     * directory exists and can be listed.
     */
    fun getUserNativeLibPath(context: Context): String {
        val packageName = context.packageName
        var libsPath = "/data/data/$packageName/lib/"
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            val datadir = packageInfo.applicationInfo.dataDir
            libsPath = "$datadir/lib"
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Cannot find the default directory assigned to the package.")
        }
        val assign = File(libsPath)
        // listFiles returns null when the path is not a directory or cannot be read, so either
        // case moves to nativeLibraryDir.
        if (!assign.exists() || assign.listFiles() == null) {
            try {
                val pm = context.packageManager
                val pckInfo = pm.getPackageInfo(packageName, 0)
                libsPath = pckInfo.applicationInfo.nativeLibraryDir
            } catch (e: PackageManager.NameNotFoundException) {
                Timber.e("Cannot find the native JNI libraries.")
            }
        }
        // When libraries are not extracted, they stay inside the APK. The path then points into
        // the archive, with "!" separating the APK file from the entry inside it. The ABI split
        // APK is used when there is one, otherwise the base APK.
        if (!isExtractNativeLibs(context)) {
            val apkPath = getSplitUserPath(context) ?: context.applicationInfo.sourceDir
            libsPath = "$apkPath!/lib/${getCpuABI()}"

        }
        // Added once to whichever path was chosen, so an APK entry becomes, for example,
        // "base.apk!/lib/arm64-v8a/".
        libsPath = "$libsPath/"
        Timber.e("getUserNativeLibPath: $libsPath")
        return libsPath
    }

    private fun getCpuABI(): String {
        var ABIs = ""
        // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the primary one. Before
        // Lollipop, the single CPU_ABI value is used.
        ABIs = ABIs + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Build.SUPPORTED_ABIS[0] else Build.CPU_ABI
        return ABIs
    }

    private fun isExtractNativeLibs(context: Context?): Boolean {
        // FLAG_EXTRACT_NATIVE_LIBS is only read from Android M onward. Below M, or with a null
        // context, the method returns true and the APK entry path is skipped.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val ai = context.applicationInfo
            return ai.flags and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS != 0
        }
        Timber.e("context is null")
        return true
    }

    /**
     * Looks through the installed split APKs for the one whose path
     * contains the device's primary ABI.
     *
     * @param context Context
     * @return Path to that split APK, or null if there is none
     */
    private fun getSplitUserPath(context: Context?): String? {
        if (context == null) {
            Timber.e("context is null")
            return null
        }
        val info = context.applicationInfo
        // Before Lollipop, no split directories are searched and the result is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (info.splitSourceDirs == null) {
                Timber.e("info.splitSourceDirs is null")
                return null
            }

            // Hyphens become underscores, for example "arm64-v8a" becomes "arm64_v8a", to match
            // how ABI split APK names spell the ABI.
            val cpuAbi = getCpuABI().replace("-", "_")
            // Returns the first split path containing the ABI. If none matches, the result is null
            // and the caller falls back to the base APK sourceDir.
            for (path in info.splitSourceDirs) {
                if (path.contains(cpuAbi)) {
                    return path
                }
            }
        }
        return null
    }
}
