/*
 * Shows the login form for a connection, asks for Bluetooth access to pick a device name, and
 * leaves the screen once login succeeds. On creation it starts either the Bluetooth-connect
 * permission request or the Bluetooth-enable request. Both results lead to
 * setDeviceNameFromBluetooth, which pushes a name into the deviceName subject, and from there into
 * ConnectViewModel. The fragment watches the view model's login resource to show progress, show an
 * error dialog, or launch LaunchActivity. Repeated taps on the toolbar count down to turn on the
 * beta menu, which makes the domain field visible.
 */
package com.obteria.tvfellow.connect

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jaredrummler.android.device.DeviceName
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.ServiceError
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ConnectFragmentBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.ui_extension.ErrorDialog
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import retrofit2.HttpException
import timber.log.Timber

class ConnectFragment : Fragment() {
    private var bluetoothAdapter: BluetoothAdapter? = null
    val TAG: String = javaClass.name
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var connectViewModel: ConnectViewModel
    private lateinit var binding: ConnectFragmentBinding
    private var userDialog: AlertDialog? = null
    /**
     * Fixed view id given to the custom title TextView added to the toolbar in onViewCreated.
     */
    private val TILE_TEXT_VIEW_ID: Int = 5321
    /**
     * Toolbar taps left before the beta menu is turned on. With the start value of 5, the sixth
     * tap enables it: the taps at counts 5, 4 and 3 stay silent, and the taps at 2 and 1 show a
     * countdown message.
     */
    private var betaCounter: Int = 5

    /**
     * Holds the latest device name and starts as "". A subscriber first gets "" or whatever name
     * was already emitted, then each later name.
     */
    private var deviceName: BehaviorSubject<String> = BehaviorSubject.createDefault<String>("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden when the screen opens, so the form is not covered at
        // once.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        MobileApplication.graph.inject(this@ConnectFragment)
        // From Android 12 (API 31) reading the adapter name needs the runtime BLUETOOTH_CONNECT
        // permission. Older versions instead ask the user to turn Bluetooth on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothConnectPermission.launch("android.permission.BLUETOOTH_CONNECT")
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(enableBtIntent)
        }
    }

    /*
        Request to enable Bluetooth and setting Device name after result
     */
    private var requestBluetooth: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            setDeviceNameFromBluetooth(result.resultCode == Activity.RESULT_OK)
        }
    /**
     * Registered as a property initializer, so it exists before onCreate launches it, as the
     * Activity Result API requires. A denied permission still yields a name through the fallback.
     */
    private val requestBluetoothConnectPermission: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            setDeviceNameFromBluetooth(isGranted)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.e("onCreateView")
        binding = ConnectFragmentBinding.inflate(inflater, container, false)
        // The form's background and text colors come from ColorManager, not from the layout.
        binding.connectRootLayout.setBackgroundColor(ColorManager.windowBackground(true))
        binding.connectEditTextUser.setTextColor(ColorManager.windowBackgroundText())
        binding.connectEditTextDomain.setTextColor(ColorManager.windowBackgroundText())
        binding.connectEditTextPassword.setTextColor(ColorManager.windowBackgroundText())
        binding.connectButtonLogin.setTextColor(ColorManager.accentText())
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.e("onViewCreated")
        val toolbar: Toolbar? = view.findViewById(R.id.toolbar)
        // The toolbar title is only the source text for the custom TextView below; the action
        // bar's own title is turned off further down.
        toolbar?.title = resources?.getString(R.string.login_connection_caption)
        activity?.apply {
            val tvTitle = TextView(context)
            tvTitle.id = TILE_TEXT_VIEW_ID
            // The one-argument setTextAppearance exists only from API 23, so older versions use
            // the form that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                tvTitle.setTextAppearance(context, R.style.Title1)
            } else {
                tvTitle.setTextAppearance(R.style.Title1)
            }
            tvTitle.setTextColor(ColorManager.primaryText())
            tvTitle.isSingleLine = true
            tvTitle.ellipsize = TextUtils.TruncateAt.END
            tvTitle.text = toolbar?.title
            toolbar?.addView(tvTitle)
            styleToolbar(toolbar)
            (activity as AppCompatActivity).setSupportActionBar(toolbar)

            (activity as AppCompatActivity).supportActionBar?.apply {
                setDisplayShowTitleEnabled(false)
            }
        }

        arguments?.apply {
            // Up navigation appears only when newInstance was called with true. The icon is tinted
            // here because it only exists once home-as-up is enabled, after styleToolbar has
            // already run.
            if (getBoolean(isComingFromLoginKey)) {
                (activity as? AppCompatActivity)?.supportActionBar?.also {
                    it.setDisplayHomeAsUpEnabled(true)
                    it.setDisplayShowHomeEnabled(true)
                    toolbar?.navigationIcon?.colorFilter = PorterDuffColorFilter(
                        ColorManager.primaryText(),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }

    /**
     * Paints the toolbar and its container with the primary color. A CollapsingToolbarLayout also
     * gets its scrim and its AppBarLayout parent painted, so the color stays the same while it
     * collapses.
     */
    private fun styleToolbar(toolbar: Toolbar?) {
        // ColorManager Related
        when (val toolbarParent = toolbar?.parent) {
            is CollapsingToolbarLayout -> {
                toolbarParent.setContentScrimColor(ColorManager.primary())
                toolbarParent.setBackgroundColor(ColorManager.primary())
                (toolbarParent.parent as? AppBarLayout)?.setBackgroundColor(ColorManager.primary())
            }

            is AppBarLayout -> {
                toolbarParent.setBackgroundColor(ColorManager.primary())
            }
        }
        toolbar?.navigationIcon?.let { drawableIcon ->
            val wrappedDrawable = DrawableCompat.wrap(drawableIcon)
            // Tinting a mutated wrapper keeps the tint from reaching other users of the same
            // drawable resource.
            DrawableCompat.setTint(wrappedDrawable.mutate(), ColorManager.primaryText())
            toolbar.navigationIcon = wrappedDrawable
        }
        toolbar?.setBackgroundColor(ColorManager.primary())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button restarts LoginActivity in a cleared task. The method returns true
        // for every item, so it consumes all menu selections.
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(requireContext(), LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivityForResult(intent, 1001)
            }
        }
        return true
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.e("onActivityCreated")
        // The view model is scoped to this fragment and built by the injected factory, so
        // injection in onCreate must come first.
        connectViewModel = ViewModelProvider(this@ConnectFragment, viewModelFactory)
            .get(ConnectViewModel::class.java)

        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewmodel = connectViewModel
        // Gives the view model whatever name is known now, which may still be "" if the Bluetooth
        // result has not arrived. The subscription at the end of this method sends later names.
        connectViewModel.deviceName = deviceName.value ?: ""
        // LOADING, ERROR and SUCCESS each map to a render method; a null resource or any other
        // status does nothing.
        connectViewModel.loginLive.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                Resource.Status.LOADING -> {
                    renderLoadingState()
                }
                Resource.Status.ERROR -> {
                    renderErrorState(resource.throwable, resource.serviceError)
                }
                Resource.Status.SUCCESS -> {
                    renderDataState()
                }
                else -> {}
            }
        }
        connectViewModel.isLoginEnabled.observe(viewLifecycleOwner, {
            // The disabled look uses alpha 100 of 255 on the accent color, so the button appears
            // faded but keeps its hue.
            val loginButtonColor = if (it) ColorManager.accent() else
                ColorUtils.setAlphaComponent(ColorManager.accent(), 100)
            binding.connectButtonLogin.setBackgroundColor(loginButtonColor)
        })

        // One Toast is reused for every tap, so fast taps replace the message rather than queue a
        // new toast for each.
        val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
        binding.toolbar.setOnClickListener {
            val textToShow: String
            val isBetaMenuEnabled = PrefManager.getInstance(requireContext()).isBetaMenuEnabled
            // Once the preference is set, a tap only shows the domain field again and resets the
            // counter to 0.
            if (isBetaMenuEnabled) {
                textToShow = getString(R.string.settings_beta_menu_already_enabled)
                connectViewModel.isDomainVisible.postValue(true)
                betaCounter = 0
            } else {
                if (betaCounter > 0) {
                    // Counts 5, 4 and 3 give an empty text, which the isNotEmpty check below
                    // suppresses. Counts 2 and 1 show the number of taps remaining.
                    if (betaCounter < 3) {
                        textToShow = getString(R.string.settings_beta_menu_enable_clicks, betaCounter)
                    } else {
                        textToShow = ""
                    }
                    betaCounter--

                } else {
                    // Reached when the counter hits 0. The choice is saved in PrefManager, so it
                    // outlasts this fragment.
                    textToShow = getString(R.string.settings_beta_menu_enabled)
                    PrefManager.getInstance(requireContext()).setBetaMenu(true)
                    connectViewModel.isDomainVisible.postValue(true)
                }
            }
            if (textToShow.isNotEmpty()) {
                toast.setText(textToShow)
                toast.show()
            }
        }

        connectViewModel.isDomainVisible.observe(viewLifecycleOwner, {

            if (it == false) {
                if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
                    if ("mnettvplus" == "tvfellow") {
                        connectViewModel.isDomainVisible.postValue(true)
                    }
                }
            }
        })
        val colorManager = ColorManager
        val accentColor = colorManager.accent()

        // Each field gets the accent color and its own leading icon.
        styleTextInput(binding.connectEditTextUser, R.drawable.person_outline_24dp, accentColor)
        styleTextInput(binding.connectEditTextPassword, R.drawable.lock_outline_24dp, accentColor)
        styleTextInput(binding.connectEditTextDomain, R.drawable.public_24dp, accentColor)

        binding.progressBar.indeterminateDrawable
            .setColorFilter(colorManager.windowBackgroundText(), PorterDuff.Mode.SRC_IN)

        // ColorManager settings
        binding.toolbar.setBackgroundColor(colorManager.primary())
        binding.connectButtonLogin.setBackgroundColor(colorManager.accent())
        binding.connectButtonLogin.setTextColor(colorManager.accentText())
        // ColorStateList uses the first state set that matches: checked uses the accent color, and
        // any unchecked state uses the window text color.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked), // checked
            intArrayOf(-android.R.attr.state_checked)  // unchecked
        )

        val colors = intArrayOf(
            colorManager.accent(),
            colorManager.windowBackgroundText()
        )

        val myList = ColorStateList(states, colors)
        binding.connectCheckBoxSave.buttonTintList = myList
        binding.connectCheckBoxSave.setTextColor(colorManager.windowBackgroundText())

        // A BehaviorSubject replays its current value on subscribe, so this runs at once with the
        // latest name and again for each later onNext.
        deviceName.subscribe({
            connectViewModel.deviceName = it
        }, {
            Timber.e(it)
        })
    }

    /**
     * Applies one color to the underline tint, the text, the hint and the leading icon. The icon
     * is drawn at its intrinsic size at the start of the field.
     */
    private fun styleTextInput(editText: EditText, icon: Int, color: Int) {
        editText.backgroundTintList = ColorStateList.valueOf(color)
        editText.setTextColor(color)
        editText.setHintTextColor(color)
        val drawable = ContextCompat.getDrawable(editText.context, icon)
        drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun renderLoadingState() {
        Log.e(TAG, "renderLoadingState")
        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button while loading prevents a second login request until
        // renderErrorState enables it again.
        binding.connectButtonLogin.isEnabled = false
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard so the progress bar and form are visible during the request.
        imm.hideSoftInputFromWindow(binding.connectRootLayout.windowToken, 0)
    }

    private fun renderDataState() {
        Log.e(TAG, "renderDataState")
        binding.progressBar.visibility = View.INVISIBLE
        val launchActivityIntent = Intent(context, LaunchActivity::class.java)
        // Clearing the task removes this login screen from the back stack, so Back from
        // LaunchActivity does not return here.
        launchActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity?.startActivity(launchActivityIntent)
        activity?.finish()
    }

    /**
     * Re-enables login and hides progress first, so the user can try again. An HTTP 401 shows a
     * dialog that cannot be cancelled; its OK button logs the user out through Util.userLogout
     * toward LaunchActivity. Every other error goes to ErrorDialog.
     */
    private fun renderErrorState(throwable: Throwable?, serviceError: ServiceError?) {
        Log.e(TAG, "renderErrorState")
        binding.connectButtonLogin.isEnabled = true
        binding.progressBar.visibility = View.INVISIBLE
        when (throwable) {
            is HttpException -> {
                when (throwable.code()) {
                    401 -> {
                        ColoredAlertDialog(requireContext())
                            .setTitle(R.string.error)
                            .setCancelable(false)
                            .setMessage(R.string.login_delete_connection_confirm)
                            .setPositiveButton(R.string.ok)
                            { _, _ ->
                                Util.userLogout(requireActivity(), LaunchActivity::class.java)
                            }
                            .create()
                            .show()
                    }
                    else -> {
                        // ErrorDialog needs requireContext, which throws when the fragment is
                        // detached, so the dialog is skipped unless the fragment is added.
                        if (isAdded) {
                            ErrorDialog(requireContext(), serviceError, throwable).get()?.show()
                        }
                    }
                }
            }
            else -> {
                if (isAdded) {
                    ErrorDialog(requireContext(), serviceError, throwable).get()?.show()
                }
            }
        }
    }

    /**
     * Picks the device name in order: the Bluetooth adapter name when access was granted and the
     * name is non-empty, otherwise DeviceName.getDeviceName(), and finally "Unknown Device" if
     * that is null. For example, a denied permission skips the adapter and goes straight to
     * DeviceName.
     */
    private fun setDeviceNameFromBluetooth(isResultOK: Boolean) {
        val name = if (isResultOK) {
            val bluetoothManager =
                requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // The adapter is kept in the field. If the device has no adapter, its name reads as
            // null and the fallback below is used.
            bluetoothAdapter = bluetoothManager.adapter
            if (bluetoothAdapter?.name.isNullOrEmpty()) {
                DeviceName.getDeviceName()
            } else {
                bluetoothAdapter?.name
            }
        } else {
            DeviceName.getDeviceName()
        }
        deviceName.onNext(name ?: "Unknown Device")
    }

    companion object {
        private const val isComingFromLoginKey = "is_coming_from_login_key"

        /**
         * The flag stored here is read in onViewCreated to decide whether to show up navigation.
         */
        fun newInstance(isComingFromLogin: Boolean): ConnectFragment {
            val bundle = Bundle()
            bundle.putBoolean(isComingFromLoginKey, isComingFromLogin)
            val fragment = ConnectFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
