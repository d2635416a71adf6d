/*
 * Builds a settings screen as a flat list of grouped rows and routes taps on those rows to
 * sub-screens, PIN dialogs, a replay activation dialog, cache clearing, an imprint link or a
 * license screen. Rows are lazy SettingItem objects held in lazy SettingGroup objects. Their
 * value, isActive and badgeValue fields are set from PrefManager in onCreateView and from
 * SettingsViewModel and MessagesViewModel LiveData in onActivityCreated. Each LiveData change
 * pushes onto itemsChangedEvent, which is debounced and then calls setupItemsAndView to flatten
 * the active groups into viewItems and reload the adapter. Clicks look up viewItems by position
 * and dispatch on the row's tagID, while switch rows report back through onSwitchChanged, which
 * writes preferences.
 */
package com.obteria.tvfellow.settings

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvavio.licensefragment.model.License
import com.melvavio.licensefragment.model.LicenseType
import com.melvavio.licensefragment.support.v4.ScrollViewLicenseFragment
import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.rights.ReplayActivation
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.channellist.SettingsChannelOrderFragment
import com.obteria.tvfellow.databinding.ReplayActivationBinding
import com.obteria.tvfellow.databinding.SettingsFragmentBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.messages.MessagesFragment
import com.obteria.tvfellow.ui_extension.ChangePinCodeDialog
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.obteria.tvfellow.utils.BaseFragment

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Acts as the click listener for the list adapter and as the SettingsListener handed to every
 * switch row, so both taps and switch changes come back here.
 */
class SettingsFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener, SettingsListener {

    // --- Data Classes
    data class SettingItem(
        val name: String,
        val tagID: Int,
        val type:SettingViewType,
        var value: Any? = null,
        val listener: SettingsListener? = null,
        var isEnabled: Boolean = true,
        var isActive: Boolean = true,
        var badgeValue: Int = 0
    )

    /**
     * A group is skipped entirely by setupItemsAndView while isActive is false, and so are its
     * header and footer.
     */
    data class SettingGroup(
        val items: List<SettingItem>,
        val header:String? = null,
        val footer:String? = null,
        var isActive: Boolean = true
    )

    /**
     * MORE, SWITCH and ACTION only tag the kind of row. Any behaviour for each kind lives in the
     * list code, not here.
     */
    enum class SettingViewType {
        MORE, SWITCH, ACTION
    }

    // --- Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before ViewModelProvider uses viewModelFactory in onActivityCreated.
        MobileApplication.graph.inject(this)

        // This list order is the on-screen order of the groups. Building it here first creates the
        // lazy groups and items, and their getString calls need the attached context that onCreate
        // already has.
        groups = mutableListOf(infoGroup,safetyGroup,channelGroup, streamingGroup,
                                replayActivationGroup, imprintGroup, cacheGroup, betaGroup)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        // With showFontTest set, a test layout is returned instead, and none of the binding setup
        // below runs.
        if(showFontTest) {
            return inflater.inflate(R.layout.test_layout, container, false)
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.settings_fragment, container, false)

        val statusOverlay = binding.statusOverlay
        statusOverlay.progressBar.indeterminateDrawable.setColorFilter(ColorManager.accent(),PorterDuff.Mode.SRC_IN)
        statusOverlay.retryButton.setSupportBackgroundTintList(ColorStateList.valueOf(ColorManager.accent()))
        statusOverlay.retryButton.setTextColor(ColorManager.accentText())
        statusOverlay.deleteConnectionButton.setSupportBackgroundTintList(ColorStateList.valueOf(ColorManager.accent()))
        statusOverlay.deleteConnectionButton.setTextColor(ColorManager.accentText())
        statusOverlay.errorText.setTextColor(ColorManager.windowBackgroundText())


        // Pull-to-refresh only asks the view model to reload. The spinner is switched off again at
        // the end of setupItemsAndView.
        binding.swipeRefreshLayout.setOnRefreshListener {
            settingsViewModel.loadSettings()
        }

        // These values are read again from preferences each time the view is created, so a change
        // made on a sub-screen shows up when the user returns.
        betaGroup.isActive = PrefManager.getInstance(requireContext()).isBetaMenuEnabled
        useMobileNetworkItem.value = PrefManager.getInstance(requireContext()).isMobileNetworkEnabled
        // The quality row can only be used while mobile network streaming is on. onSwitchChanged
        // keeps this in step when the switch is flipped.
        mobileNetworkBitrate.isEnabled = PrefManager.getInstance(requireContext()).isMobileNetworkEnabled
        videoAnalyticsItem.value = PrefManager.getInstance(requireContext()).showVideoAnalytics()

        pipModeItem.value = PrefManager.getInstance(requireContext()).isPictureInPictureModeEnabled

        val qualityValue = PrefManager.getInstance(requireContext()).mobileNetworkQuality

        // The when is used as an expression over the StreamingSettingQuality enum, so a new
        // quality value needs a branch here before this compiles.
        mobileNetworkBitrate.value = when(qualityValue){
            StreamingSettingQuality.LOW -> getString(R.string.setting_streaming_quality_low)
            StreamingSettingQuality.MEDIUM -> getString(R.string.setting_streaming_quality_standard)
            StreamingSettingQuality.HIGH -> getString(R.string.setting_streaming_quality_best)
        }

        val sdFallbackParam = PrefManager.getInstance(requireContext()).providerParams
        // If providerParams is null, the SD fallback row stays hidden.
        sdFallbackItem.isActive = sdFallbackParam?.sdFallbackActive ?: false

        val sdFallbackValue = PrefManager.getInstance(requireContext()).providerParams?.sdFallbackValue
        // Values other than ASK and YES, including a null providerParams, go to the else branch.
        sdFallbackItem.value = when(sdFallbackValue){
            SDFallbackValue.ASK ->  getString(R.string.setting_sd_fallback_value_ask)
            SDFallbackValue.YES ->  getString(R.string.yes)
            else ->  ""
        }

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // LOGOUT_ITEM_ID is added directly as the menu item id, and onOptionsItemSelected matches
        // against the same constant.
        val logoutItem = menu.add(Menu.NONE, LOGOUT_ITEM_ID, Menu.NONE, getString(R.string.setting_logout_caption))
        logoutItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.exit_to_app_24dp)
        icon?.colorFilter = PorterDuffColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN)
        logoutItem?.setIcon(icon)

        // This uses binding, so it relies on onCreateView having inflated the settings layout.
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))
        binding.toolbar.setBackgroundColor(ColorManager.primary())

        binding.statusOverlay.progressBar.indeterminateDrawable.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            LOGOUT_ITEM_ID -> {
                // The yes answer is wired to the negative button and no to the positive one. Only
                // yes dismisses the dialog and then calls logout() followed by Util.userLogout
                // with LaunchActivity.
                ColoredAlertDialog(requireContext())
                        .setMessage(R.string.setting_logout_question)
                        .setNegativeButton(R.string.yes) { dialog, _ ->
                            dialog.dismiss()
                            logout()
                            Util.userLogout(requireActivity(), LaunchActivity::class.java)


                        }
                        .setPositiveButton(R.string.no) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
            }
        }

        // Always hands the item on to the superclass, including after a logout tap.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.toolbar.title = getString(R.string.menu_settings)
        this.initSupportActionBar(binding.toolbar)

        // Several observers can fire together. For example, rights, FSK levels and the parental
        // object arriving within 500 ms cause only one rebuild. The BehaviorSubject also replays
        // its last value to this new subscriber.
        itemsChangedEvent
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setupItemsAndView()
                }, { error ->
                    Log.e(TAG, error.localizedMessage ?: "Unknown Error")
                })
                .addTo(compositeDisposable)

        // Scoped to this fragment, so the settings data is reloaded for each new fragment
        // instance.
        settingsViewModel = ViewModelProvider(this, viewModelFactory).get(SettingsViewModel::class.java)

        // Scoped to the activity, so the message list is shared with other screens of the same
        // activity.
        messagesViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MessagesViewModel::class.java)

        messagesViewModel.messages.observe(viewLifecycleOwner) { messages ->
            val unseenCount = messages.count { it.confirmed == false }
            messagesItem.badgeValue = unseenCount
            itemsChangedEvent.onNext(true)
        }

        settingsViewModel.replayActivationData.observe(viewLifecycleOwner) { rights ->
            this@SettingsFragment.rights = rights

            // The radio channel order row shows only when rights.radio is true. A null rights or
            // null radio hides it.
            channelRadioSortingItem.isActive = this@SettingsFragment.rights?.radio == true

            val rightsCaptionStringRes = rights?.replayActivationStringRes!!
            // The caption comes from a string resource id carried by the Rights object.
            replayActivationItem.value = resources.getString(rightsCaptionStringRes)
            // The whole replay group is hidden when replay activation is UNUSED.
            replayActivationGroup.isActive = rights.replayActivation != ReplayActivation.UNUSED

            itemsChangedEvent.onNext(true)
        }

        settingsViewModel.fskLevelList.observe(viewLifecycleOwner) { fskLevelList ->
            val currentLevel = fskLevelList.firstOrNull { it?.selected == true }
            parentalControlItem.value = currentLevel?.name
            itemsChangedEvent.onNext(true)
        }

        settingsViewModel.parentalControlObject.observe(viewLifecycleOwner) { pco ->
            safetyGroup.isActive = pco.data != null

            val parentalControlObject = pco.data
            parentalControlObject?.let { controlObject ->
                changeAdultPin.isActive = !controlObject.hideAdultPin
            }
            itemsChangedEvent.onNext(true)
        }

        // The spinner is set by hand here because this first load does not come from a swipe.
        settingsViewModel.loadSettings()
        binding.swipeRefreshLayout.isRefreshing = true

        // The adapter is created with no items and is filled later by setupItemsAndView.
        this.listAdapter = ListAdapter(null, context)
        listAdapter!!.addListener(this)

        with(binding.settingsList) {
            // Adds a 2-unit offset between rows, also drawn under the last row, through
            // FlexibleItemDecoration.
            addItemDecoration(FlexibleItemDecoration(this.context).withBottomEdge(true).withDrawOver(true).withOffset(2))
            adapter = listAdapter
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here ends the itemsChangedEvent subscription and any open PIN dialog result
        // subscriptions. CompositeDisposable.clear keeps the container usable, so
        // onActivityCreated can add to it again after the view is recreated.
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()

        compositeDisposable.clear()
    }

    // --- Internal Methods

    private fun setupItemsAndView(){

        // The list is always rebuilt from scratch. viewItems must end up in the same order as the
        // adapter contents, because onItemClick looks entries up by adapter position.
        listAdapter?.clear()
        viewItems.clear()

        groups?.forEach { group: SettingGroup ->
            if(group.isActive) {

                // Each active group starts with a SPACE entry, followed by an optional HEADER, its
                // active items and an optional FOOTER.
                viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.SPACE, null, null))

                group.header?.let { viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.HEADER, null, it)) }

                group.items.forEach { item: SettingItem ->
                    if (item.isActive) {
                        viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.ITEM, item, null))
                    }
                }

                group.footer?.let { viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.FOOTER, null, it)) }

            }
        }

        // A trailing SPACE closes the list. For example, if only infoGroup were active, the list
        // would be SPACE, info, recorder, messages, SPACE, which is 5 entries.
        viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.SPACE, null, null))

        // A copy is handed over, so later clear() calls on viewItems do not touch the adapter's
        // list.
        listAdapter?.addItems(0,viewItems.toList())
        binding.swipeRefreshLayout.isRefreshing = false
    }

    // --- FlexibleAdapter.OnItemClickListener

    override fun onItemClick(view: View?, position: Int): Boolean {
        // The position is used directly as an index into viewItems, which setupItemsAndView keeps
        // in adapter order.
        val entry = viewItems[position]
        // Only ITEM entries react to taps. SPACE, HEADER and FOOTER fall into the empty else
        // branch.
        when(entry.viewType){
            SettingEntryView.Companion.EntryViewType.ITEM -> {
                when(entry.entry?.tagID){
                    INFO_ITEM_TAG -> replaceCurrentFragment(SettingsInformationFragment(),true)
                    PARENTAL_CONTROL_ITEM_TAG -> {
                        val pinDialog = PinCodeDialog.newInstance(ParentalControlManager.PinDialogType.ParentalMenuPinProtection)

                        // take(1) handles only the first result. The parental screen opens only
                        // when the PIN check reports success.
                        pinDialog.resultSubject
                                .take(1)
                                .subscribe { success ->
                                    if (success) {
                                        replaceCurrentFragment(SettingsParentalControlFragment(), true)
                                    }
                                }
                                .addTo(compositeDisposable)

                        // Dialogs are shown on the activity's fragment manager under the tag
                        // "pinDialog".
                        pinDialog.show(activity!!.supportFragmentManager, "pinDialog")
                    }
                    CHANGE_PARENTAL_PIN_TAG -> {

                        // The three change-PIN rows differ only in the PIN_TYPE passed to
                        // ChangePinCodeDialog.
                        val pinEditDialog = ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.PARENTAL_PIN)
                        pinEditDialog.show(activity!!.supportFragmentManager, "pinDialog")
                    }
                    CHANGE_PIN_TAG -> {
                        val pinEditDialog = ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.PIN)
                        pinEditDialog.show(activity!!.supportFragmentManager, "pinDialog")
                    }
                    CHANGE_ADULT_PIN_TAG -> {
                        val pinEditDialog = ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.ADULT_PIN)
                        pinEditDialog.show(activity!!.supportFragmentManager, "pinDialog")
                    }
                    RECORDER_ITEM_TAG -> replaceCurrentFragment(SettingsRecorderFragment(), true)
                    MESSAGING_ITEM_TAG -> replaceCurrentFragment(MessagesFragment(), true)
                    // Tapping a switch row toggles the SwitchCompat inside the tapped row view
                    // instead of changing the setting here.
                    STREAMING_ITEM_TAG -> view?.findViewById<SwitchCompat>(R.id.switchButton)?.toggle()
                    MOBILE_STREAM_QUALITY_TAG -> replaceCurrentFragment(SettingsMobileNetworkQualityFragment(), true)
                    SDFALLBACK_ITEM_TAG -> replaceCurrentFragment(SettingsSDFallbackFragment(), true)
                    CHANNEL_ORDER_TV_ITEM_TAG -> {
                        replaceCurrentFragment(SettingsChannelOrderFragment.newInstance(SettingsChannelOrderFragment.TV_SORTING), true)
                    }
                    CHANNEL_ORDER_RADIO_ITEM_TAG -> {
                        replaceCurrentFragment(SettingsChannelOrderFragment.newInstance(SettingsChannelOrderFragment.RADIO_SORTING), true)
                    }
                    REPLAY_ACTIVATION_ITEM_TAG -> {
                        // The dialog layout is bound to the current rights, so the switch starts
                        // from the state held in this.rights.
                        val activationBinding = DataBindingUtil.inflate<ReplayActivationBinding>(layoutInflater, R.layout.replay_activation, null, false)
                        activationBinding.rights = this.rights
                        activationBinding.lifecycleOwner = this.viewLifecycleOwner

                        val switch = activationBinding.replayActivationSwitch
                        // Checked uses the accent color and unchecked uses the primary text color.
                        // The order of states matches the order of colors.
                        val states = arrayOf(intArrayOf(android.R.attr.state_checked),           // checked
                                            intArrayOf(-android.R.attr.state_checked)          // unchecked
                        )

                        val colors = intArrayOf(ColorManager.accent(), ColorManager.primaryText())

                        val colorStateList = ColorStateList(states, colors)

                        // On M and later the track and thumb get the tint list. Older releases
                        // only get the accent highlight color.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            switch.trackTintList = colorStateList
                            switch.thumbTintList = colorStateList
                        } else {
                            switch.highlightColor = ColorManager.accent()
                        }

                        val dialog = ColoredAlertDialog(requireContext())
                                .setTitle(R.string.replay_activation_caption)
                                .setView(activationBinding.root)
                                .setCancelable(false)
                                .setPositiveButton(R.string.replay_button_confirm) { _, _ ->
                                    settingsViewModel.setReplayActivation(activationBinding.replayActivationSwitch.isChecked)
                                }
                                .setNegativeButton(R.string.cancel) { dialogInside, _ -> dialogInside.dismiss() }
                                .create()

                        dialog.show()
                        // Confirm is disabled until the switch is moved. getButton only returns a
                        // button after show().
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false


                        activationBinding.replayActivationSwitch.setOnCheckedChangeListener { _, checked ->
                            if (!checked) {

                                // Switching off asks for confirmation. OK keeps the switch off,
                                // while Cancel sets the switch back on, which runs this listener
                                // again with checked true.
                                val replayDeactivationDialog = ColoredAlertDialog(requireContext())
                                        .setMessage(R.string.replay_deactivation_confirm)
                                        .setPositiveButton(R.string.ok) { innerDialog, _ ->
                                            innerDialog.dismiss()
                                        }
                                        .setNegativeButton(R.string.cancel) { dialogInside, _ ->

                                            activationBinding.replayActivationSwitch.isChecked = true
                                            dialogInside.dismiss()
                                        }
                                        .create()

                                replayDeactivationDialog.show()
                            }

                            // When the switch is turned on, Confirm is enabled only if replay is
                            // not already ACTIVATED. For example, if replay is ACTIVATED and the
                            // user turns the switch off and back on, Confirm ends up disabled.
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = if (checked) {
                                rights?.replayActivation != ReplayActivation.ACTIVATED
                            } else {
                                rights?.replayActivation ?: null == ReplayActivation.ACTIVATED
                            }
                        }


                    }
                    CACHE_CLEAR_ITEM_TAG -> {
                        // Util.clearCache returns a boolean, and that boolean picks which message
                        // the Snackbar shows.
                        val resultMessage = if(Util.clearCache(context)){
                            getString(R.string.settings_clear_cache_success_message)
                        } else{
                            getString(R.string.settings_clear_cache_failed_message)
                        }

                        Snackbar.make(binding.coordinatorRootLayout, resultMessage, Snackbar.LENGTH_SHORT).show()
                    }
                    IMPRINT_ITEM_TAG -> {
                        // Nothing happens unless the core, the build flavor and an imprint URL are
                        // all present. The URL is opened with an ACTION_VIEW intent.
                        VanekCore.default?.buildFlavor?.imprintUrl?.let { url ->

                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                    }
                    LICENSE_ITEM_TAG -> {
                        // These extra license entries are passed to the license fragment alongside
                        // the integer list given to addLicense.
                        val customLicenses: ArrayList<License> = arrayListOf()

                        customLicenses.add(License(context, "Firebase Core", LicenseType.APACHE_LICENSE_20, "2014", "Google, Inc."))
                        customLicenses.add(License(context, "Firebase Messaging", LicenseType.APACHE_LICENSE_20, "2014", "Google, Inc."))
                        customLicenses.add(License(context, "Dagger 2", LicenseType.APACHE_LICENSE_20, "", "Google, Inc."))
                        customLicenses.add(License(context, "Crashlytics", R.raw.crashlytics_license, "", ""))
                        customLicenses.add(License(context, "Glide", R.raw.glide_license, "2014", "Google, Inc."))
                        customLicenses.add(License(context, "Zxing", LicenseType.APACHE_LICENSE_20, "2014", "Jordan Doe"))
                        customLicenses.add(License(context, "Play Services Vision", LicenseType.APACHE_LICENSE_20, "", "Google, Inc."))
                        customLicenses.add(License(context, "Play Services Cast Framework", LicenseType.APACHE_LICENSE_20, "", "Google"))
                        customLicenses.add(License(context, "Leakcanary", LicenseType.APACHE_LICENSE_20, "", "Square, Inc."))
                        customLicenses.add(License(context, "Jackson JSON", R.raw.jackson_json_license, "", "FasterXML"))
                        customLicenses.add(License(context, "Attribution Presenter", LicenseType.APACHE_LICENSE_20, "2017", "Casey Roe"))
                        customLicenses.add(License(context, "RxJava", LicenseType.APACHE_LICENSE_20, "2016-present", "RxJava Contributors"))
                        customLicenses.add(License(context, "Reactive Network", LicenseType.APACHE_LICENSE_20, "2016", "Morgan Poe"))
                        customLicenses.add(License(context, "Android Device Names", LicenseType.APACHE_LICENSE_20, "2015", "Riley Moe"))
                        customLicenses.add(License(context, "Joda Time", LicenseType.APACHE_LICENSE_20, "", ""))
                        customLicenses.add(License(context, "FlexibleAdapter & Extensions", LicenseType.APACHE_LICENSE_20, "2015-2018", "Taylor Loe, Example Solutions Sprl"))
                        customLicenses.add(License(context, "FastScroller", LicenseType.APACHE_LICENSE_20, "2016-2017", "exampleDev, Taylor Loe & sampleDev"))
                        customLicenses.add(License(context, "FABToolbar for Android", LicenseType.MIT_LICENSE, "2015", "Jamie Coe"))

                        val fragment = ScrollViewLicenseFragment.newInstance()
                        fragment.addLicense(arrayListOf(131072, 262144, 0))
                        fragment.addCustomLicense(customLicenses)
                        // The license screen is added through addFragment, not through
                        // replaceCurrentFragment like the other sub-screens.
                        addFragment(fragment)

                    }
                    // Like the streaming row, this only toggles the row's switch.
                    VIDEO_ANALYTICS_ITEM_TAG -> view?.findViewById<SwitchCompat>(R.id.switchButton)?.toggle()
                    ENABLE_PIP_MODE_ITEM_TAG ->  view?.findViewById<SwitchCompat>(R.id.switchButton)?.toggle()
                }
            }
            else -> {

            }
        }
        return true
    }

    override fun onSwitchChanged(tagID: Int, value: Boolean) {
        // Only the three switch rows reach this method, and each one writes its value to
        // PrefManager.
        when(tagID) {
            STREAMING_ITEM_TAG -> {
                PrefManager.getInstance(requireContext()).setMobileNetworkIsEnabled(value)
                // The quality row follows the mobile network switch. A new entry wrapping the same
                // mobileNetworkBitrate item is passed to updateItem so the changed isEnabled is
                // shown without a full rebuild.
                mobileNetworkBitrate.isEnabled = value

                val itemToUpdate = SettingEntryView(SettingEntryView.Companion.EntryViewType.ITEM, mobileNetworkBitrate, getString(R.string.setting_streaming_quality_caption))
                listAdapter?.updateItem(itemToUpdate)
            }
            VIDEO_ANALYTICS_ITEM_TAG -> {
                PrefManager.getInstance(requireContext()).setShowVideoAnalytics(value)
            }
            ENABLE_PIP_MODE_ITEM_TAG -> {
                PrefManager.getInstance(requireContext()).setPictureInPictureMode(value)
            }
        }
    }

    // --- Properties / Members

    val TAG = javaClass.name

    /**
     * Set only on the settings_fragment path of onCreateView. onCreateOptionsMenu,
     * onActivityCreated and setupItemsAndView all read it.
     */
    private lateinit var binding: SettingsFragmentBinding

    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var messagesViewModel: MessagesViewModel

    /**
     * Null until onActivityCreated runs. setupItemsAndView and onSwitchChanged use safe calls on
     * it.
     */
    var listAdapter: ListAdapter<SettingEntryView>? = null

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Holds the latest rights from replayActivationData. The replay dialog binds to it and reads
     * replayActivation from it.
     */
    private var rights: Rights? = null

    /**
     * Never set to true in this class, so the settings layout is always used here.
     */
    private var showFontTest = false

    //--- Data source

    private var groups:List<SettingGroup>? = null
    /**
     * Holds the flattened rows that were last given to the adapter, and onItemClick indexes into
     * it.
     */
    private val viewItems:MutableList<SettingEntryView> = mutableListOf()
    /**
     * Any true pushed here asks for a list rebuild. The Boolean value itself is ignored.
     */
    private val itemsChangedEvent: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Collects the rebuild subscription and PIN dialog result subscriptions so onDestroyView and
     * onDestroy can end them.
     */
    private val compositeDisposable = CompositeDisposable()

    // --- ids
    private val LOGOUT_ITEM_ID = 11334

    /**
     * Each row's tagID must be unique, because onItemClick and onSwitchChanged dispatch only on
     * these values.
     */
    private val INFO_ITEM_TAG = 901

    private val CHANNEL_ORDER_TV_ITEM_TAG = 911
    private val CHANNEL_ORDER_RADIO_ITEM_TAG = 912

    private val STREAMING_ITEM_TAG = 921
    private val MOBILE_STREAM_QUALITY_TAG = 922

    private val CACHE_CLEAR_ITEM_TAG = 931

    private val LICENSE_ITEM_TAG = 941

    private val IMPRINT_ITEM_TAG = 981

    private val REPLAY_ACTIVATION_ITEM_TAG = 951
    private val VIDEO_ANALYTICS_ITEM_TAG = 961
    private val ENABLE_PIP_MODE_ITEM_TAG = 971

    private val PARENTAL_CONTROL_ITEM_TAG = 991
    private val CHANGE_PARENTAL_PIN_TAG = 992
    private val CHANGE_PIN_TAG = 993
    private val CHANGE_ADULT_PIN_TAG = 994

    private val RECORDER_ITEM_TAG = 955
    private val MESSAGING_ITEM_TAG = 956

    private val SDFALLBACK_ITEM_TAG = 957

    private val infoItem by lazy {
        SettingItem(getString(R.string.information), INFO_ITEM_TAG, SettingViewType.MORE)
    }

    private val recorderItem by lazy {
        SettingItem(getString(R.string.menu_general), RECORDER_ITEM_TAG, SettingViewType.MORE)
    }

    private val messagesItem by lazy {
        SettingItem(getString(R.string.menu_messaging), MESSAGING_ITEM_TAG, SettingViewType.MORE)
    }

    private val parentalControlItem by lazy {
        SettingItem(getString(R.string.menu_parentalcontrol), PARENTAL_CONTROL_ITEM_TAG, SettingViewType.MORE)
    }

    private val changeParentalPinItem by lazy {
        SettingItem(getString(R.string.change_parentalpin), CHANGE_PARENTAL_PIN_TAG, SettingViewType.MORE)
    }

    private val changePinItem by lazy {
        SettingItem(getString(R.string.change_pin), CHANGE_PIN_TAG, SettingViewType.MORE)
    }

    private val changeAdultPin by lazy {
        SettingItem(getString(R.string.change_epin), CHANGE_ADULT_PIN_TAG, SettingViewType.MORE)
    }

    private val channelSortingItem by lazy {
        SettingItem(getString(R.string.menu_tv_channel_order), CHANNEL_ORDER_TV_ITEM_TAG, SettingViewType.MORE)
    }

    private val channelRadioSortingItem by lazy {
        SettingItem(getString(R.string.menu_radio_channel_order), CHANNEL_ORDER_RADIO_ITEM_TAG, SettingViewType.MORE)
    }

    private val useMobileNetworkItem by lazy {
        // Switch rows start with value false and this fragment as listener. onCreateView then
        // replaces the value with the stored preference.
        SettingItem(getString(R.string.setting_use_mobile_network), STREAMING_ITEM_TAG, SettingViewType.SWITCH, false, this)
    }

    private val mobileNetworkBitrate by lazy {
        SettingItem(getString(R.string.setting_streaming_quality_caption), MOBILE_STREAM_QUALITY_TAG, SettingViewType.MORE)
    }

    private val pipModeItem by lazy {
        SettingItem(getString(R.string.setting_pip), ENABLE_PIP_MODE_ITEM_TAG, SettingViewType.SWITCH, false, this)
    }

    private val replayActivationItem by lazy {
        // An ACTION row whose value is set to the replay caption once rights arrive.
        SettingItem(getString(R.string.replay_activation_caption), REPLAY_ACTIVATION_ITEM_TAG, SettingViewType.ACTION)
    }

    private val sdFallbackItem by lazy {
        SettingItem(getString(R.string.setting_sd_fallback_displayname), SDFALLBACK_ITEM_TAG, SettingViewType.MORE)
    }

    private val imprintItem by lazy {
        SettingItem(getString(R.string.setting_imprint), IMPRINT_ITEM_TAG, SettingViewType.MORE)
    }

    private val licenseItem by lazy {
        SettingItem(getString(R.string.licences), LICENSE_ITEM_TAG, SettingViewType.MORE)
    }

    private val clearImageCacheItem by lazy {
        SettingItem(getString(R.string.clear_shared_cache), CACHE_CLEAR_ITEM_TAG, SettingViewType.ACTION)
    }

    private val videoAnalyticsItem by lazy {
        SettingItem(getString(R.string.settings_video_analyse_item), VIDEO_ANALYTICS_ITEM_TAG, SettingViewType.SWITCH, false, this)
    }

    private val infoGroup by lazy {
        // This group has no header, so only the SPACE entry separates it from the top of the list.
        SettingGroup( listOf(infoItem, recorderItem, messagesItem))
    }

    private val safetyGroup by lazy {
        // Security rows appear in this order. The group is hidden until parentalControlObject
        // brings data.
        SettingGroup(listOf(parentalControlItem,changePinItem, changeParentalPinItem, changeAdultPin),
                    getString(R.string.menu_setting_security))
    }

    private val channelGroup by lazy {
        SettingGroup(listOf(channelSortingItem, channelRadioSortingItem), getString(R.string.setting_channel_caption))
    }

    private val streamingGroup by lazy {
        // Item order here is switch, quality, SD fallback, and onSwitchChanged refreshes the
        // quality row when the switch flips.
        SettingGroup(mutableListOf<SettingItem>().apply { add(useMobileNetworkItem)
                                                        add(mobileNetworkBitrate)
                                                        add(sdFallbackItem) }, getString(R.string.setting_streaming_caption))
    }

    private val replayActivationGroup by lazy {
        // Hidden when rights report UNUSED replay activation.
        SettingGroup(listOf(replayActivationItem))
    }

    private val imprintGroup by lazy {
        SettingGroup(listOf(imprintItem, licenseItem))
    }

    private val cacheGroup by lazy {
        SettingGroup(listOf(clearImageCacheItem),
                    getString(R.string.setting_cache_caption))
    }

    private val betaGroup by lazy {
        // Shown only when the beta menu preference is enabled. That check happens in onCreateView.
        SettingGroup( mutableListOf<SettingItem>().apply {  add(videoAnalyticsItem) }, getString(R.string.settings_beta_menu_header))
    }
}
