/*
 * Declares provider configuration endpoints as a Retrofit interface: contract infos, parameters,
 * colors, menus and widget groups. Contract infos and parameters take an optional per-call
 * Cache-Control value, while colors and widget groups always send no-cache. Menus and widget
 * groups each have a GET that takes no body and a POST that sends SupportedTypes in the body.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.menu.MenuItem
import com.obteria.com.vanek_core.model.menu.SupportedTypes
import com.obteria.com.vanek_core.model.menu.WidgetBundle
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ProviderService {

    /**
     * A null cacheControl leaves the header out, so the default call follows the normal cache
     * rules.
     */
    @GET("provider/contract-infos")
    fun getContractInfos(
        @Header("Cache-Control")
        cacheControl: String? = null
    ): Single<ContractInfos>

    @GET("provider/parameters")
    fun getProviderParams(
        @Header("Cache-Control")
        cacheControl: String? = null
    ): Single<ProviderParams>

    /**
     * Application-Id is added only when appHeaderId is non-null, and it is sent alongside the
     * fixed no-cache header.
     */
    @GET("provider/colors")
    @Headers("Cache-Control: no-cache")
    fun getProviderColors(
        @Header("Application-Id")
        appHeaderId: String? = null
    ): Single<ProviderColors>

    @GET("provider/colors/extended")
    @Headers("Cache-Control: no-cache")
    fun getExtendedColors(): Single<ExtendedColors>

    @GET("provider/menus")
    fun getMenus(): Single<List<MenuItem>>

    @POST("provider/menus")
    fun getSupportedMenus(
        @Body supportedTypes: SupportedTypes
    ): Single<List<MenuItem>>

    @GET("provider/widget-groups-test/{id}")
    @Headers("Cache-Control: no-cache")
    fun getWidgetGroup(
        @Path("id") id: Int
    ): Single<List<WidgetBundle>>

    /**
     * Overloads the GET above on the same path; the SupportedTypes body is what makes this one a
     * POST.
     */
    @POST("provider/widget-groups-test/{id}")
    @Headers("Cache-Control: no-cache")
    fun getWidgetGroup(
        @Path("id") id: Int,
        @Body supportedTypes: SupportedTypes
    ): Single<List<WidgetBundle>>
}
