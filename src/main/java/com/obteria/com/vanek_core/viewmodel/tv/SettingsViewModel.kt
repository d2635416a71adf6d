/*
 * Builds and drives a TV settings menu as a tree of settings items exposed to Compose through
 * snapshot state. Each load method copies a colour set from PrefManager, appends containers and
 * value items to rootItem, and then calls setCurrentItem so the root's children become the visible
 * list. The load methods only append, so clearSettingItems has to run first or entries from an
 * earlier load stay in the tree. Navigation moves currentItem down with setCurrentItem and up with
 * returnToParent. Focus is kept as savedFocus flags on items and mirrored into focusedItem.
 * performAction writes a chosen value through the repositories and marks it selected among its
 * siblings with selectItem.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.rights.ReplayActivation
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.utils.PrefManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

/**
 * Holds the menu tree, the visible list and its focus for one settings screen; the repositories
 * provide and store the values behind the items.
 */
class SettingsViewModel @Inject constructor(
    application: Application,
    private val settingsRepository: SettingsRepository,
    private val rightsRepository: RightsRepository
) : AndroidViewModel(application) {
    /**
     * Used only for the error log in loadActivationSettings.
     */
    private val TAG: String = javaClass.name
    /**
     * The colours stay Transparent until a load method copies them from PrefManager. They are
     * plain vars, not Compose state, so a change made after composition is not observed by itself.
     */
    var listForeColor = Color.Transparent
    var listSelectedBackColor = Color.Transparent
    var contentBackColor = Color.Transparent
    var descriptionForeColor = Color.Transparent
    var descriptionBackColor = Color.Transparent
    /**
     * Fixed row height shared by all items.
     */
    val itemHeight = 45.dp
    /**
     * Top of the menu tree. Load methods add their containers here, and clearSettingItems swaps it
     * for a fresh empty container.
     */
    val rootItem = mutableStateOf(SubitemContainerSettingsItem())
    /**
     * The item in currentItems whose savedFocus is true, or a blank SettingsItem after clearing.
     */
    val focusedItem = mutableStateOf(SettingsItem())
    /**
     * Container whose children are currently listed. returnToParent moves it up through parent.
     */
    val currentItem = mutableStateOf<ContainerSettingsItem>(SubitemContainerSettingsItem())
    /**
     * Observable copy of currentItem's subitems, rebuilt by clear-then-addAll whenever the shown
     * container changes.
     */
    val currentItems = mutableStateListOf<SettingsItem>()
    /**
     * -1 means no prefix or postfix has been loaded yet. Each save request carries both values, so
     * performAction sends nothing until both are known.
     */
    var currentPrefix = -1
    var currentPostFix = -1
    /**
     * Collects every async subscription so that onCleared can dispose of them together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The colours are applied at once, but the prefix, postfix and SD-fallback containers are
     * built only when prePostFix emits, and the root list appears only then. An error is logged
     * and leaves the list empty.
     */
    fun loadGeneralSettings() {
        val commonSettingsV2 = PrefManager.getInstance(getApplication<Application>().applicationContext).extendedColors.commonSettingsV2
        listForeColor = Color(commonSettingsV2._listForeColor)
        listSelectedBackColor = Color(commonSettingsV2._listSelectedBackColor)
        contentBackColor = Color(commonSettingsV2._contentBackColor)
        descriptionForeColor = Color(commonSettingsV2._descriptionForeColor)
        descriptionBackColor = Color(commonSettingsV2._descriptionBackColor)

        // Work runs on the io scheduler and results come back on the main thread, so the tree and
        // the Compose state are changed from the main thread.
        settingsRepository.prePostFix
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ prePostFix ->
                val prefix = SelectableContainerSettingsItem()
                prefix.text = getApplication<Application>().resources.getString(R.string.setting_prefix_displayname)
                prefix.descriptionTitle = getApplication<Application>().resources.getString(R.string.setting_prefix_displayname)
                prefix.description = getApplication<Application>().resources.getString(R.string.setting_prefix_description)
                prefix.savedFocus.value = true

                (prePostFix.prefixLower).let {
                    // Builds one item per whole minute in the inclusive range. For example,
                    // prefixLower 0 and prefixUpper 3 give "0 min" to "3 min", four items. If
                    // lower is greater than upper the container has no children. Only the item
                    // equal to the current prefix is selected and focused, so a prefix outside the
                    // range leaves none selected.
                    var i = it
                    while (i <= prePostFix.prefixUpper) {
                        val item = SelectableValueActionSettingsItem()
                        item.text = "$i min"
                        item.descriptionTitle = getApplication<Application>().resources.getString(R.string.setting_prefix_displayname)
                        item.description = getApplication<Application>().resources.getString(R.string.setting_prefix_description)
                        item.value = i
                        item.actionType = SETTINGS_ACTION_TYPE.SET_PREFIX_OFFSET
                        if (i == prePostFix.prefix) {
                            item.selected.value = true
                            item.savedFocus.value = true
                        }
                        prefix.addSubitem(item)
                        i++
                    }
                }
                rootItem.value.addSubitem(prefix)
                // Kept so that a later postfix change can send the unchanged prefix along with it.
                currentPrefix = prePostFix.prefix

                val postfix = SelectableContainerSettingsItem()
                postfix.text = getApplication<Application>().resources.getString(R.string.setting_suffix_displayname)
                postfix.descriptionTitle = getApplication<Application>().resources.getString(R.string.setting_suffix_displayname)
                postfix.description = getApplication<Application>().resources.getString(R.string.setting_suffix_description)
                (prePostFix.postfixLower).let {
                    var i = it
                    // Same inclusive range rule as the prefix loop, applied to the postfix bounds
                    // and the current postfix.
                    while (i <= prePostFix.postfixUpper) {
                        val item = SelectableValueActionSettingsItem()
                        item.text = "$i min"
                        item.descriptionTitle = getApplication<Application>().resources.getString(R.string.setting_suffix_displayname)
                        item.description = getApplication<Application>().resources.getString(R.string.setting_suffix_description)
                        item.value = i
                        item.actionType = SETTINGS_ACTION_TYPE.SET_POSTFIX_OFFSET
                        if (i == prePostFix.postfix) {
                            item.selected.value = true
                            item.savedFocus.value = true
                        }
                        postfix.addSubitem(item)
                        i++
                    }
                }
                rootItem.value.addSubitem(postfix)
                // Both current values are now known, so performAction will accept offset changes
                // from here on.
                currentPostFix = prePostFix.postfix

                // The SD-fallback container is added only when providerParams exists,
                // sdFallbackActive is true and a stored fallback value is present. Otherwise the
                // root has just prefix and postfix.
                val providerParams = PrefManager.getInstance(getApplication<Application>().applicationContext).providerParams
                if (providerParams?.sdFallbackActive == true) {
                    val fallbackValue = PrefManager.getInstance(getApplication<Application>().applicationContext).providerParams?.sdFallbackValue
                    if (fallbackValue != null) {
                        val fallback = SelectableContainerSettingsItem()
                        fallback.text = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_displayname)
                        fallback.descriptionTitle = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_displayname)
                        fallback.description = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_description)

                        val yesItem = SelectableValueActionSettingsItem()
                        yesItem.text = getApplication<Application>().resources.getString(R.string.yes)
                        yesItem.descriptionTitle = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_displayname)
                        yesItem.description = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_description)
                        // The item stores the enum's numeric value. performAction turns it back
                        // into an SDFallbackValue with SDFallbackValue.from.
                        yesItem.value = SDFallbackValue.YES.value
                        yesItem.actionType = SETTINGS_ACTION_TYPE.SET_SDFALLBACK
                        // If the stored value is neither YES nor ASK, neither child is selected or
                        // focused.
                        if (fallbackValue == SDFallbackValue.YES) {
                            yesItem.selected.value = true
                            yesItem.savedFocus.value = true
                        }
                        fallback.addSubitem(yesItem)

                        val askItem = SelectableValueActionSettingsItem()
                        askItem.text = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_value_ask)
                        askItem.descriptionTitle = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_displayname)
                        askItem.description = getApplication<Application>().resources.getString(R.string.setting_sd_fallback_description)
                        askItem.value = SDFallbackValue.ASK.value
                        askItem.actionType = SETTINGS_ACTION_TYPE.SET_SDFALLBACK
                        if (fallbackValue == SDFallbackValue.ASK) {
                            askItem.selected.value = true
                            askItem.savedFocus.value = true
                        }
                        fallback.addSubitem(askItem)
                        rootItem.value.addSubitem(fallback)
                    }
                }

                // Called inside the callback, so the root list stays empty until the response
                // arrives.
                setCurrentItem(rootItem.value)
            }, {
                Timber.e("getPrePostfix error = ${it.localizedMessage}")
            }).addTo(compositeDisposable)
    }

    /**
     * Uses the security colour set. The PIN and parental-control entries are always added. The
     * adult-PIN entry is added only when the parental-control request answers within two seconds
     * with data whose hideAdultPin is false.
     */
    fun loadSecuritySettings() {
        val securitySettingsV2 = PrefManager.getInstance(getApplication<Application>().applicationContext).extendedColors.securitySettingsV2
        listForeColor = Color(securitySettingsV2._listForeColor)
        listSelectedBackColor = Color(securitySettingsV2._listSelectedBackColor)
        contentBackColor = Color(securitySettingsV2._contentBackColor)
        descriptionForeColor = Color(securitySettingsV2._descriptionForeColor)
        descriptionBackColor = Color(securitySettingsV2._descriptionBackColor)

        val pin = NavigationActionSettingsItem()
        pin.text = getApplication<Application>().getString(R.string.setting_default_pin_displayname)
        pin.descriptionTitle = getApplication<Application>().getString(R.string.setting_default_pin_displayname)
        pin.description = getApplication<Application>().getString(R.string.setting_default_pin_description)
        pin.savedFocus.value = true
        pin.actionType = SETTINGS_ACTION_TYPE.CHANGE_PIN
        rootItem.value.addSubitem(pin)

        val fsk = NavigationActionSettingsItem()
        fsk.text = getApplication<Application>().getString(R.string.setting_default_fskpin_displayname)
        fsk.descriptionTitle = getApplication<Application>().getString(R.string.setting_default_fskpin_displayname)
        fsk.description = getApplication<Application>().getString(R.string.setting_default_fskpin_description)
        fsk.actionType = SETTINGS_ACTION_TYPE.CHANGE_PARENTAL_CONTROL_PIN
        rootItem.value.addSubitem(fsk)

        // blockingFirst waits on the calling thread for up to two seconds. A timeout or error is
        // caught and logged, and the menu is then shown without the adult entry.
        try {
            val fskSettings = settingsRepository
                .getParentalControl()
                .timeout(2, TimeUnit.SECONDS)
                .blockingFirst()
            if (fskSettings != null) {
                val fskSettingsObject = fskSettings.data
                if (fskSettingsObject != null) {
                    if (!fskSettingsObject.hideAdultPin) {
                        val adult = NavigationActionSettingsItem()
                        adult.text = getApplication<Application>().getString(R.string.setting_default_adultpin_displayname)
                        adult.descriptionTitle = getApplication<Application>().getString(R.string.setting_default_adultpin_displayname)
                        adult.description = getApplication<Application>().getString(R.string.setting_default_adultpin_description)
                        adult.actionType = SETTINGS_ACTION_TYPE.CHANGE_ADULT_PIN
                        rootItem.value.addSubitem(adult)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        // Runs synchronously here, because the blocking request has already finished or failed.
        setCurrentItem(rootItem.value)
    }

    /**
     * Adds the replay on/off container unless replayActivation is UNUSED. The root list is set
     * once the rights emission arrives, and an error is only logged.
     */
    fun loadActivationSettings() {
        val commonSettingsV2 = PrefManager.getInstance(getApplication<Application>().applicationContext).extendedColors.commonSettingsV2
        listForeColor = Color(commonSettingsV2._listForeColor)
        listSelectedBackColor = Color(commonSettingsV2._listSelectedBackColor)
        contentBackColor = Color(commonSettingsV2._contentBackColor)
        descriptionForeColor = Color(commonSettingsV2._descriptionForeColor)
        descriptionBackColor = Color(commonSettingsV2._descriptionBackColor)

        rightsRepository.loadRights(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val replayActivation = it.replayActivation
                // For UNUSED nothing is added, and setCurrentItem below shows an empty root.
                if (replayActivation != ReplayActivation.UNUSED) {
                    val activation = SelectableContainerSettingsItem()
                    activation.text = getApplication<Application>().getString(R.string.replay_activation_caption)
                    activation.descriptionTitle = ""
                    activation.description = getApplication<Application>().getString(R.string.setting_replay_activated_description)
                    activation.savedFocus.value = true
                    rootItem.value.addSubitem(activation)

                    val activate = SelectableValueActionSettingsItem()
                    activate.text = getApplication<Application>().getString(R.string.on)
                    // Values 1 and 0 are carried along, but performAction tells on from off by
                    // actionType, not by value.
                    activate.value = 1
                    activate.descriptionTitle = ""
                    activate.description = getApplication<Application>().getString(R.string.setting_replay_activated_description)
                    activate.actionType = SETTINGS_ACTION_TYPE.ACTIVATE_REPLAY
                    activation.addSubitem(activate)

                    val deactivate = SelectableValueActionSettingsItem()
                    deactivate.text = getApplication<Application>().getString(R.string.off)
                    deactivate.value = 0
                    deactivate.descriptionTitle = ""
                    deactivate.description = getApplication<Application>().getString(R.string.setting_replay_activated_description)
                    deactivate.actionType = SETTINGS_ACTION_TYPE.DEACTIVATE_REPLAY
                    activation.addSubitem(deactivate)

                    // ACTIVATED selects "on" and DEACTIVATED selects "off". Any other state
                    // selects neither but still focuses "on". The change time is added as subtext
                    // only when it is known.
                    when (replayActivation) {
                        ReplayActivation.ACTIVATED -> {
                            activate.selected.value = true
                            activate.savedFocus.value = true
                            val replayActivationChanged = it.replayActivationChanged
                            if (replayActivationChanged != null) {
                                // SimpleDateFormat uses the device's default locale and time zone.
                                // The same date and time strings fill the container and both
                                // children.
                                val date = SimpleDateFormat("dd.MM.yyyy").format(replayActivationChanged)
                                val time = SimpleDateFormat("HH:mm").format(replayActivationChanged)
                                activation.subtext = getApplication<Application>().getString(R.string.setting_replay_activation_activated_at, date, time)
                                activate.subtext = getApplication<Application>().getString(R.string.setting_replay_activation_activated_at, date, time)
                                deactivate.subtext = getApplication<Application>().getString(R.string.setting_replay_activation_activated_at, date, time)
                            }
                        }
                        ReplayActivation.DEACTIVATED -> {
                            deactivate.selected.value = true
                            deactivate.savedFocus.value = true
                            val replayActivationChanged = it.replayActivationChanged
                            if (replayActivationChanged != null) {
                                val date = SimpleDateFormat("dd.MM.yyyy").format(replayActivationChanged)
                                val time = SimpleDateFormat("HH:mm").format(replayActivationChanged)
                                activation.subtext = getApplication<Application>().getString(R.string.setting_replay_activation_deactivated_at, date, time)
                                activate.subtext = getApplication<Application>().getString(R.string.setting_replay_activation_deactivated_at, date, time)
                                deactivate.subtext = getApplication<Application>().getString(R.string.setting_replay_activation_deactivated_at, date, time)
                            }
                        }
                        else -> {
                            activate.savedFocus.value = true
                        }
                    }
                }
                // Runs for every successful emission, including the UNUSED case.
                setCurrentItem(rootItem.value)
            }, {
                // getLocalizedMessage may be null, so a fixed text is logged instead.
                Log.e(TAG, it.localizedMessage ?: "Unknown Error")
            }).addTo(compositeDisposable)
    }

    /**
     * Builds one container with four fixed timeout choices measured in minutes: -1 for off, then
     * 5, 60 and 240. The current choice is read synchronously from settingsRepository.
     */
    fun loadPowersafemodeSettings() {
        val commonSettingsV2 = PrefManager.getInstance(getApplication<Application>().applicationContext).extendedColors.commonSettingsV2
        listForeColor = Color(commonSettingsV2._listForeColor)
        listSelectedBackColor = Color(commonSettingsV2._listSelectedBackColor)
        contentBackColor = Color(commonSettingsV2._contentBackColor)
        descriptionForeColor = Color(commonSettingsV2._descriptionForeColor)
        descriptionBackColor = Color(commonSettingsV2._descriptionBackColor)

        val powersafemodeContainer = SelectableContainerSettingsItem()
        powersafemodeContainer.text = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_displayname)
        powersafemodeContainer.descriptionTitle = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_displayname)
        powersafemodeContainer.description = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_description)

        var selectedItem: SelectableValueActionSettingsItem? = null
        val off = SelectableValueActionSettingsItem()
        off.text = getApplication<Application>().getString(R.string.off)
        off.descriptionTitle = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_displayname)
        off.description = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_description)
        off.value = -1
        off.actionType = SETTINGS_ACTION_TYPE.SET_POWERSAFEMODE
        powersafemodeContainer.addSubitem(off)

        val timeout5 = SelectableValueActionSettingsItem()
        timeout5.text = "5 min"
        timeout5.descriptionTitle = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_displayname)
        timeout5.description = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_description)
        timeout5.value = 5
        timeout5.actionType = SETTINGS_ACTION_TYPE.SET_POWERSAFEMODE
        powersafemodeContainer.addSubitem(timeout5)

        val timeout60 = SelectableValueActionSettingsItem()
        timeout60.text = "1 h"
        timeout60.descriptionTitle = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_displayname)
        timeout60.description = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_description)
        timeout60.value = 60
        timeout60.actionType = SETTINGS_ACTION_TYPE.SET_POWERSAFEMODE
        powersafemodeContainer.addSubitem(timeout60)

        val timeout240 = SelectableValueActionSettingsItem()
        timeout240.text = "4 h"
        timeout240.descriptionTitle = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_displayname)
        timeout240.description = getApplication<Application>().getString(R.string.setting_powersafemode_timeout_description)
        timeout240.value = 240
        timeout240.actionType = SETTINGS_ACTION_TYPE.SET_POWERSAFEMODE
        powersafemodeContainer.addSubitem(timeout240)

        // Only an exact match selects and focuses a child. A stored value such as 30 matches none,
        // and the container opens with nothing selected.
        selectedItem = when (settingsRepository.powersafemodeTime.value) {
            -1 -> off
            5 -> timeout5
            60 -> timeout60
            240 -> timeout240
            else -> null
        }
        selectedItem?.let {
            it.selected.value = true
            it.savedFocus.value = true
        }

        rootItem.value.addSubitem(powersafemodeContainer)
        // The root is not a selectable container, so setCurrentItem focuses its first child, which
        // is the timeout container.
        setCurrentItem(rootItem.value)
    }

    /**
     * Resets to an empty tree, an empty list and a blank focused item. Call it before loading
     * another section, because the load methods add to rootItem rather than replace it.
     */
    fun clearSettingItems() {
        rootItem.value = SubitemContainerSettingsItem()
        currentItem.value = rootItem.value
        currentItems.clear()
        currentItems.addAll(rootItem.value.subitems)
        focusedItem.value = SettingsItem()
    }

    /**
     * The !! throws if currentItem has no parent. This does not go through setCurrentItem, so the
     * parent's savedFocus flags are kept and focus returns to the entry that was focused before
     * moving down.
     */
    fun returnToParent() {
        currentItems.clear()
        currentItems.addAll(currentItem.value.parent!!.subitems)
        currentItem.value = currentItem.value.parent!!
        updateFocusedItem()
    }

    /**
     * currentItems is filled before currentItem is set, and updateFocusedItem then reads the new
     * list. If a selectable container has no selected child, no flag is set and focusedItem keeps
     * its old value.
     */
    fun setCurrentItem(settingsItem: ContainerSettingsItem) {
        currentItems.clear()

        // In a selectable container, focus goes to the selected child. If several are selected,
        // updateFocusedItem picks the last one.
        if (settingsItem is SelectableContainerSettingsItem) {
            for (i in settingsItem.subitems) {
                i.savedFocus.value = false
                if (i is SelectableValueActionSettingsItem && i.selected.value == true) {
                    i.savedFocus.value = true
                }
            }
        }
        else {
            // In any other container, focus goes to the first child. first() is reached only
            // inside the loop, so an empty container does not throw.
            for (i in settingsItem.subitems) {
                i.savedFocus.value = false
                if (i == settingsItem.subitems.first())
                    i.savedFocus.value = true
            }
        }

        currentItems.addAll(settingsItem.subitems)
        currentItem.value = settingsItem
        updateFocusedItem()
    }

    /**
     * Moves focus to the list position given. For example, index 2 in a four-item list flags only
     * the third item. An index outside 0 until size clears every flag, and focusedItem then keeps
     * its old value.
     */
    fun changeCurrentItemsSavedFocus(index: Int) {
        for (i in 0 until currentItems.size) {
            currentItems[i].savedFocus.value = false
            if (i == index)
                currentItems[i].savedFocus.value = true
        }
        updateFocusedItem()
    }

    /**
     * Dispatches on actionType. Offset and SD-fallback changes update the selection only after the
     * server accepts them. Replay and power-save changes update it as soon as the repository call
     * returns.
     */
    fun performAction(settingsItem: ValueActionSettingsItem) {
        when (settingsItem.actionType) {
            // Sends the new prefix with the current postfix. For example, with currentPrefix 5 and
            // currentPostFix 10, choosing 3 sends (3, 10), and currentPrefix becomes 3 only on
            // success. A failure is logged and leaves the selection as it was.
            SETTINGS_ACTION_TYPE.SET_PREFIX_OFFSET ->
                if (currentPrefix != -1 && currentPostFix != -1) {
                    settingsRepository.setPrePostFix(
                        SettingsService.PrePostProxyObject(
                            settingsItem.value,
                            currentPostFix
                        )
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // A value item that is not selectable is still sent, but the local
                            // prefix and selection are not updated.
                            if (settingsItem is SelectableValueActionSettingsItem) {
                                currentPrefix = settingsItem.value
                                selectItem(settingsItem)
                            }
                        }, { throwable ->
                            Timber.e(throwable.toString())
                        })
                        .addTo(compositeDisposable)
                }
            // Mirror of the prefix case: the current prefix is sent unchanged with the new postfix
            // value.
            SETTINGS_ACTION_TYPE.SET_POSTFIX_OFFSET ->
                if (currentPrefix != -1 && currentPostFix != -1) {
                    settingsRepository.setPrePostFix(
                        SettingsService.PrePostProxyObject(
                            currentPrefix,
                            settingsItem.value
                        )
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (settingsItem is SelectableValueActionSettingsItem) {
                                currentPostFix = settingsItem.value
                                selectItem(settingsItem)
                            }
                         }, { throwable ->
                            Timber.e(throwable.toString())
                         }).addTo(compositeDisposable)
            }
            SETTINGS_ACTION_TYPE.ACTIVATE_REPLAY -> {
                if (settingsItem is SelectableValueActionSettingsItem) {
                    // The selection changes right after the repository call, without waiting for
                    // any result from it.
                    rightsRepository.setReplayActivation(true)
                    selectItem(settingsItem)
                }
            }
            SETTINGS_ACTION_TYPE.DEACTIVATE_REPLAY -> {
                if (settingsItem is SelectableValueActionSettingsItem) {
                    rightsRepository.setReplayActivation(false)
                    selectItem(settingsItem)
                }
            }
            SETTINGS_ACTION_TYPE.SET_POWERSAFEMODE -> {
                if (settingsItem is SelectableValueActionSettingsItem) {
                    // The chosen minutes go to the repository, with -1 for off, and the radio
                    // selection moves right away.
                    settingsRepository.updatePowersafemodeTime(settingsItem.value)
                    selectItem(settingsItem)
                }
            }
            SETTINGS_ACTION_TYPE.SET_SDFALLBACK -> {
                if (settingsItem is SelectableValueActionSettingsItem) {
                    // setSDFallback is waited on for up to two seconds on the calling thread. The
                    // enum's toString() is lowercased for the request.
                    try {
                        val fallbackValue = SDFallbackValue.from(settingsItem.value)
                        val response = settingsRepository.setSDFallback(
                            SettingsService.SDFallbackProxy(fallbackValue.toString().lowercase())
                        ).timeout(2, TimeUnit.SECONDS)
                            .blockingGet()
                        // Both the selection and the stored provider value change only on a
                        // successful response. A timeout, a failed conversion in from, or any
                        // other exception is logged, and both stay as they were.
                        if (response.isSuccessful) {
                            selectItem(settingsItem)
                            PrefManager.getInstance(getApplication<Application>().applicationContext).providerParams?.sdFallbackValue = fallbackValue
                        }
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }
                }
            }
            else -> {
                // Any other action type is logged and ignored.
                Timber.e("${settingsItem.actionType} not supported")
            }
        }
    }

    /**
     * Gives radio-button behaviour: every selectable sibling under the same parent is deselected,
     * and then this item is selected. An item with no parent is just marked selected. savedFocus
     * is not touched.
     */
    fun selectItem(settingsItem: SelectableValueActionSettingsItem) {
        if (settingsItem.parent != null) {
            for (i in settingsItem.parent!!.subitems) {
                if (i is SelectableValueActionSettingsItem) {
                    i.selected.value = false
                }
            }
        }
        settingsItem.selected.value = true
    }

    /**
     * Sets a placeholder so that no real item appears focused. restoreFocusedItem recomputes focus
     * from the savedFocus flags.
     */
    fun clearFocusedItem() {
        focusedItem.value = SettingsItem()
    }

    fun restoreFocusedItem() {
        updateFocusedItem()
    }

    /**
     * Scans the whole list, so the last item with savedFocus wins. If no item is flagged,
     * focusedItem is left unchanged.
     */
    private fun updateFocusedItem() {
        for (i in currentItems) {
            if (i.savedFocus.value == true) {
                focusedItem.value = i
            }
        }
    }

    /**
     * clear() disposes every pending subscription, so no callback changes this view model's state
     * after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
