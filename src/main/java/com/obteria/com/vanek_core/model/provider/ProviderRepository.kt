/*
 * Fetches provider colours, contracts, params, menus and widget groups, and keeps params, menus
 * and widget groups cached in memory. Menu and widget-group requests send two flags:
 * supportsOpenChannel, taken from the last fetched params, and supportsOpenActivationSettings,
 * which checkRights clears when replay activation is unused.
 */
package com.obteria.com.vanek_core.model.provider

import com.obteria.com.vanek_core.infrastructure.ProviderService
import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.menu.MenuItem
import com.obteria.com.vanek_core.model.menu.SupportedTypes
import com.obteria.com.vanek_core.model.menu.WidgetBundle
import com.obteria.com.vanek_core.model.rights.ReplayActivation
import com.obteria.com.vanek_core.model.rights.Rights
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class ProviderRepository @Inject constructor(private val apiService: ProviderService,
                                             private val rightsService: RightsService) {
    private var cachedParams: ProviderParams? = null
    private var cachedMenu: List<MenuItem>? = null
    /**
     * Stays false until getProviderParams succeeds, so menu or widget requests made before that
     * send false.
     */
    private var supportsOpenChannel: Boolean = false
    /**
     * Set only on a successful fetch; after a failure it stays null and the next checkRights call
     * retries.
     */
    private var rights: Rights? = null
    var supportsOpenActivationSettings = true
    private var cachedWidgetGroups = mutableMapOf<Int, List<WidgetBundle>>()

    fun getProviderColors(appHeaderId: String): Single<ProviderColors> {
        return apiService.getProviderColors(appHeaderId)
    }

    fun getExtendedColors(): Single<ExtendedColors> = apiService.getExtendedColors()

    fun getContractInfos(forceNetwork: Boolean = false): Single<ContractInfos> = apiService.getContractInfos(
        cacheControl = if (forceNetwork) "no-cache" else null
    )

    fun getProviderMenus(): Single<List<MenuItem>> {
        val cached = cachedMenu
        return if (null == cached) {
            //Check again if replay tv is enabled
            checkRights()
            // checkRights runs when this method is called, not on subscribe, so the caller may
            // wait up to two seconds; once the menu is cached, it is never refreshed.
            apiService.getSupportedMenus(SupportedTypes(supportsOpenChannel, supportsOpenActivationSettings))
                    .doOnSuccess { cachedMenu = it }
        } else {
            Single.just(cached)
        }
    }

    fun getWidgetGroup(id: Int, forceNetwork: Boolean = false): Single<List<WidgetBundle>> {
        // forceNetwork skips the cache, and a successful fetch replaces the stored entry for that
        // id.
        return if (cachedWidgetGroups.containsKey(id) && !forceNetwork) {
            Single.just(cachedWidgetGroups[id])
        } else {
            //Check again if replay tv is enabled
            checkRights()
            apiService.getWidgetGroup(id, SupportedTypes(supportsOpenChannel, supportsOpenActivationSettings))
                    .doOnSuccess { cachedWidgetGroups[id] = it }
        }
    }

    fun getProviderParams(forceNetwork: Boolean = false): Single<ProviderParams> {
        val cached = cachedParams
        return if (null != cached && !forceNetwork) {
            Single.just(cached)
        } else {
            // Sends no-cache whether it is reached through forceNetwork or through an empty cache.
            apiService.getProviderParams("no-cache").doOnSuccess {
                cachedParams = it
                supportsOpenChannel = it.supportsOpenChannel
            }
        }
    }

    fun checkRights() {
        if (rights == null) {
            try {
                // A timeout or error is logged and swallowed, so requests still go out with the
                // current flags.
                rights = rightsService.getPermissions().timeout(2, TimeUnit.SECONDS).blockingGet()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        rights?.let {
            // Only clears the flag; nothing in this method sets it back to true.
            if (it.replayActivation == ReplayActivation.UNUSED) {
                supportsOpenActivationSettings = false
            }
        }
    }

    /**
     * Only widget groups are dropped; params and menu stay cached.
     */
    fun forceWidgetGroupsReload() {
        cachedWidgetGroups.clear()
    }

}
