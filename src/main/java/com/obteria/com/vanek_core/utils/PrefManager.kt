/*
 * Stores the app's settings, login data and provider data in the default SharedPreferences. All
 * writes go through one shared editor and are committed with apply. Credentials, provider colors
 * and contract infos are saved as Jackson JSON strings and read back with a mapper that has the
 * Kotlin module registered. An empty string means the value is absent, and the getters turn it
 * into null. The image URLs are built from the stored domain, so setDomain must run first.
 * extendedColors and providerParams live only in memory, and the private constructor is reached
 * only through the companion.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality

import org.joda.time.DateTime

class PrefManager private constructor(context: Context) {
    /**
     * Nullable. Each read falls back to its hard-coded default when this is null, except
     * isLegacyMode.
     */
    private var sharedPrefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * One editor is created once and reused by every setter. Each put is followed by apply, which
     * also commits any other pending puts on the same editor.
     */
    private var editor: SharedPreferences.Editor? = sharedPrefs?.edit()

    private val IS_FIRST_TIME_LAUNCH = "is_first_time_launch"
    private val CONTRACT_ID = "contract_id"
    private val DOMAIN = "domain"
    private val EPG_TYPE = "epg_type"
    private val USERNAME_FOR_DIRECT_LOGIN = "username_for_direct_login"
    private val PROVIDER_COLORS = "provider_colors"
    private val PROVIDER_COLORS_INIT_DONE = "provider_colors_init_done"
    private val LEGACY_MODE = "legacy_mode"
    private val MOBILE_NETWORK_ENABLED = "mobile_network_enabled"
    private val MOBILE_NETWORK_QUALITY = "mobile_network_quality"
    private val REPLAY_ACTIVATION = "replay_activation"
    private val IS_BETA_MENU_ENABLED = "is_beta_menu_enabled"
    private val SHOW_VIDEO_ANALYTICS = "show_video_analytics"
    private val IS_PIP_MODE_ENABLED = "enable_pic_in_pic_mode"
    private val EXTENDED_COLORS = "extended_colors"
    private val BACKGROUND_IMAGE_PATH = "background_image_path"
    private val CHROMECAST_APP_ID = "chromecast_app_id"
    private val TV_GUIDE_TIMEWINDOW = "tv_guide_time_window"
    private val TV_GUIDE_ROWCOUNT = "tv_guide_row_count"
    private val CONTRACT_INFOS = "contract_infos"
    private val PROVIDER_PARAMS = "provider_params"
    private val RC_HAS_NUMBER_KEYS = "rc_has_number_keys"
    private val TIME_STAMP_PARENTAL_CONTROL_PIN_FAILED = "time_stamp_parental_control_pin_failed"
    private val TIME_STAMP_PARENTAL_CONTROL_PIN_LOCKED = "time_stamp_parental_control_pin_locked"
    private val PARENTAL_CONTROL_PIN_FAILED_COUNTER = "parental_control_pin_failed_counter"
    private val POWERSAFEMODE_TIME = "powersafemode_time"

    /**
     * Passes the constructor reference as the factory, so callers get instances through
     * SingletonHolder with a Context instead of calling the constructor.
     */
    companion object : SingletonHolder<PrefManager, Context>(::PrefManager)

    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        editor?.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)?.apply()
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstTimeLaunch(false)
     * is called.
     */
    val isFirstTimeLaunch: Boolean
        get() = sharedPrefs?.getBoolean(IS_FIRST_TIME_LAUNCH, true) ?: true

    fun setContractId(contractId: String) {
        editor?.putString(CONTRACT_ID, contractId)?.apply()
    }

    val contractId: String
        get() = sharedPrefs?.getString(CONTRACT_ID, "") ?: ""

    fun setDomain(domain: String) {
        editor?.putString(DOMAIN, domain)?.apply()
    }

    val domain: String
        get() = sharedPrefs?.getString(DOMAIN, "") ?: ""

    fun setEpgType(type: String) {
        editor?.putString(EPG_TYPE, type)?.apply()
    }

    val epgType: String
        get() = sharedPrefs?.getString(EPG_TYPE, "") ?: ""

    /**
     * Passing null stores an empty string, and userForDirectLogin reads that back as null. This is
     * how saved credentials are cleared.
     */
    fun setUserCredentialForDirectLogin(userCredentials: UserCredentials?) {
        val userJson = when (userCredentials) {
            null -> ""
            else -> ObjectMapper().writeValueAsString(userCredentials)
        }
        editor?.putString(USERNAME_FOR_DIRECT_LOGIN, userJson)?.apply()
    }

    val userForDirectLogin: UserCredentials? get() {
        val user = sharedPrefs?.getString(USERNAME_FOR_DIRECT_LOGIN, "") ?: ""
        return when {
            // The read uses a mapper with KotlinModule so Jackson can build the Kotlin class
            // through its constructor. Malformed stored JSON makes readValue throw instead of
            // returning null.
            user.isNotEmpty() -> ObjectMapper().registerModule(KotlinModule())
                .readValue(user, UserCredentials::class.java)
            else -> null
        }
    }

    /**
     * Becomes true only when setProviderColors runs. Only clearAllData resets it.
     */
    val isProviderColorInitialised: Boolean
        get() = sharedPrefs?.getBoolean(PROVIDER_COLORS_INIT_DONE, false) ?: false

    fun setProviderColors(colors: ProviderColors) {
        val colorsJson = ObjectMapper().writeValueAsString(colors)
        // Writes the JSON before the init flag. Each line is its own apply, so the flag is
        // committed after the colors.
        editor?.putString(PROVIDER_COLORS, colorsJson)?.apply()
        editor?.putBoolean(PROVIDER_COLORS_INIT_DONE, true)?.apply()
    }

    val providerColors: ProviderColors? get() {
        val colors = sharedPrefs?.getString(PROVIDER_COLORS, "") ?: ""
        return when {
            colors.isNotEmpty() -> ObjectMapper().registerModule(KotlinModule())
                .readValue(colors, ProviderColors::class.java)
            else -> null
        }
    }

    /**
     * Held in memory only and never persisted, so it is lost when the process restarts.
     */
    // Throws if read before it is set.
    lateinit var extendedColors: ExtendedColors

    val logoImageUrl: String
        get() = "${domain}/dri/v2/images/logo/files/"

    val epgImageUrl: String
        get() = "${domain}/dri/v2/images/epg/files/"

    val vodImageUrl: String
        get() = "${domain}/dri/v2/images/vod/files/"

    val localImageUrl: String
        get() = "${domain}/dri/v2/images/local/files/"

    val qrImageUrl: String
        get() = "${domain}/dri/v2/images/qr/files/"

    fun setMobileNetworkIsEnabled(value: Boolean) {
        editor?.putBoolean(MOBILE_NETWORK_ENABLED, value)?.apply()
    }

    val isMobileNetworkEnabled: Boolean get() {
        return sharedPrefs?.getBoolean(MOBILE_NETWORK_ENABLED, false) ?: false
    }

    fun setMobileNetworkQuality(streamingSettingQuality: StreamingSettingQuality) {
        editor?.putInt(MOBILE_NETWORK_QUALITY, streamingSettingQuality.value)?.apply()
    }

    /**
     * Reads the stored int back into an enum. For example, 2 gives LOW. A missing key uses the
     * default 1 and gives MEDIUM, and any number other than 0, 1 or 2 also gives MEDIUM.
     */
    val mobileNetworkQuality: StreamingSettingQuality get() {
        return when (sharedPrefs?.getInt(MOBILE_NETWORK_QUALITY, 1)) {
            0 -> StreamingSettingQuality.HIGH
            1 -> StreamingSettingQuality.MEDIUM
            2 -> StreamingSettingQuality.LOW
            else -> StreamingSettingQuality.MEDIUM
        }
    }

    val isBetaMenuEnabled: Boolean get() = sharedPrefs?.getBoolean(IS_BETA_MENU_ENABLED, false) ?: false

    fun setBetaMenu(enable: Boolean) {
        editor?.putBoolean(IS_BETA_MENU_ENABLED, enable)?.apply()
    }

    fun showVideoAnalytics(): Boolean = sharedPrefs?.getBoolean(SHOW_VIDEO_ANALYTICS, false) ?: false

    fun setShowVideoAnalytics(enable: Boolean) {
        editor?.putBoolean(SHOW_VIDEO_ANALYTICS, enable)?.apply()
    }

    val isPictureInPictureModeEnabled: Boolean get() {
        return sharedPrefs?.getBoolean(IS_PIP_MODE_ENABLED, false) ?: false
    }

    fun setPictureInPictureMode(value: Boolean) {
        editor?.putBoolean(IS_PIP_MODE_ENABLED, value)?.apply()
    }

    fun setLegacyMode(isLegacyMode: Boolean) {
        editor?.putBoolean(LEGACY_MODE, isLegacyMode)?.apply()
    }

    fun isLegacyMode(): Boolean {
        return sharedPrefs?.getBoolean(LEGACY_MODE, false)!!
    }

    fun setBackgroundImagePath(path: String) {
        editor?.putString(BACKGROUND_IMAGE_PATH, path)?.apply()
    }

    fun getBackgroundImagePath(): String {
        return sharedPrefs?.getString(BACKGROUND_IMAGE_PATH, "") ?: ""
    }

    fun setChromecastAppId(chromecastAppId: String) {
        editor?.putString(CHROMECAST_APP_ID, chromecastAppId)?.apply()
    }

    /**
     * Defaults to null rather than an empty string, so callers can tell whether an id was ever
     * set.
     */
    val chromeCastAppId: String? get() {
        return sharedPrefs?.getString(CHROMECAST_APP_ID, null)
    }

    /**
     * A null argument is ignored and the previously stored count is kept. The time-window setter
     * below works the same way.
     */
    fun setTvGuideRowCount(rowCount: Int?) {
        if (rowCount != null) {
            editor?.putInt(TV_GUIDE_ROWCOUNT, rowCount)?.apply()
        }
    }

    /**
     * Returns 7 when no count was stored. Returns null only when sharedPrefs is null.
     */
    fun getTvGuideRowCount(): Int? {
        return sharedPrefs?.getInt(TV_GUIDE_ROWCOUNT, 7)
    }

    fun setTvGuideTimeWindow(timeWindow: Int?) {
        if (timeWindow != null) {
            editor?.putInt(TV_GUIDE_TIMEWINDOW, timeWindow)?.apply()
        }
    }

    /**
     * Returns 7200 when no value was stored. Returns null only when sharedPrefs is null.
     */
    fun getTvGuideTimeWindow(): Int? {
        return sharedPrefs?.getInt(TV_GUIDE_TIMEWINDOW, 7200)
    }

    fun setContractInfos(contractInfos: ContractInfos) {
        val jsonString = ObjectMapper().writeValueAsString(contractInfos)
        editor?.putString(CONTRACT_INFOS, jsonString)?.apply()
    }

    /**
     * Declares the Jackson exception for Java callers. Invalid stored JSON propagates out of the
     * getter.
     */
    @get:Throws(JsonProcessingException::class)
    val contractInfos: ContractInfos? get() {
        val contractInfos = sharedPrefs?.getString(CONTRACT_INFOS, "") ?: ""
        return when {
            contractInfos.isNotEmpty() ->
                ObjectMapper().registerModule(KotlinModule()).readValue(contractInfos, ContractInfos::class.java)
            else -> null
        }
    }

    /**
     * Memory only and null until assigned. It is not cleared by clearAllData.
     */
    var providerParams: ProviderParams? = null

    // Avoid crash when provider params are null
    fun askForSDFallback() = providerParams?.sdFallbackValue == SDFallbackValue.ASK

    /**
     * A null date stores an empty string, which the getter reads as null. A non-null date is
     * stored as DateTime.toString() text, which DateTime.parse reads back.
     */
    fun setParentalControlPinFailedReset(date: DateTime?) {
        editor?.run { putString(TIME_STAMP_PARENTAL_CONTROL_PIN_FAILED, date?.toString() ?: "")?.apply() }
    }

    /**
     * The setter delegates to setParentalControlPinFailedReset, so the property and the function
     * write the same key.
     */
    var parentControlPinFailedReset: DateTime?
        set(value) = setParentalControlPinFailedReset(value)
        get() {
        val s = sharedPrefs?.getString(TIME_STAMP_PARENTAL_CONTROL_PIN_FAILED, "")
        return when {
            // Both the null check and the empty check are needed, because getString has a nullable
            // result here. Stored text that DateTime.parse cannot read makes it throw.
            null != s && s.isNotEmpty() -> DateTime.parse(s)
            else -> null
        }
    }

    /**
     * Mirrors the failed-reset pair above, under its own key.
     */
    fun setParentalControlPinLockedReset(date: DateTime?) {
        editor?.run { putString(TIME_STAMP_PARENTAL_CONTROL_PIN_LOCKED, date?.toString() ?: "")?.apply() }
    }

    var parentControlPinLockedReset: DateTime?
        set(value) = setParentalControlPinLockedReset(value)
        get() {
        val s = sharedPrefs?.getString(TIME_STAMP_PARENTAL_CONTROL_PIN_LOCKED, "")
        return when {
            // As above, empty or missing text gives null, and unparsable text throws.
            null != s && s.isNotEmpty() -> DateTime.parse(s)
            else -> null
        }
    }

    /**
     * Defaults to 0 when nothing was stored.
     */
    var parentalControlPinAttemptsFailed: Int
        set(counter) {
        editor?.run { putInt(PARENTAL_CONTROL_PIN_FAILED_COUNTER, counter)?.apply() }
    }
        get() {
        return sharedPrefs?.getInt(PARENTAL_CONTROL_PIN_FAILED_COUNTER, 0) ?: 0
    }

    fun clearAllData() {
        // Removes every key in the default preferences, including keys written elsewhere, and
        // commits asynchronously. extendedColors and providerParams are in memory only, so they
        // keep their values.
        editor?.clear()?.apply()
    }

    /**
     * Can only set the flag to true. It returns to false only through clearAllData.
     */
    fun setRChasNumberKeys() {
        editor?.run { putBoolean(RC_HAS_NUMBER_KEYS, true)?.apply() }
    }

    fun getRChasNumberKeys(): Boolean {
        return sharedPrefs?.getBoolean(RC_HAS_NUMBER_KEYS, false) ?: false
    }

    var powersafemodeTime: Int
        set(powersafemodeTime) {
        editor?.putInt(POWERSAFEMODE_TIME, powersafemodeTime)?.apply()
    }
        get() {
        // Returns 240 when no value was stored or sharedPrefs is null.
        return sharedPrefs?.getInt(POWERSAFEMODE_TIME, 240) ?: 240
    }
}
