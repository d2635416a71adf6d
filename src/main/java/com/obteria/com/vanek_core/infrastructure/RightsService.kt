/*
 * Reads the user's permissions and turns replay activation on or off by posting a ReplayActivated
 * JSON body.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.rights.Rights
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface RightsService {
    /**
     * The no-cache header makes any HTTP cache revalidate with the server, so stale permissions
     * are not reused.
     */
    @GET("permissions")
    @Headers("Cache-Control: no-cache")
    fun getPermissions(): Single<Rights>

    @POST("permissions/replay-activation")
    fun changeReplayActivation(
            @Body activated: ReplayActivated
    ): Single<Response<Void>>

    data class ReplayActivated(val activated: Boolean)
}
