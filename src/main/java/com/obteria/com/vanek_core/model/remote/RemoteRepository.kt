package com.obteria.com.vanek_core.model.remote

import com.obteria.com.vanek_core.infrastructure.ActionsService
import com.obteria.com.vanek_core.infrastructure.RemoteService
import com.obteria.com.vanek_core.model.RemoteToken
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Devices of the contract, pairing by QR token, and remote keys for a set-top box.
 */
class RemoteRepository(
    private val apiService: RemoteService,
    private val actionsService: ActionsService
) {

    /**
     * Commands for the screen, such as opening the device list.
     */
    sealed class UiCommand {
        object ShowDevicesFragment : UiCommand()
    }

    fun getRemoteDevices(): Single<List<RemoteDevice>> = apiService.getRemoteDevices()

    fun getRemoteToken(): Single<RemoteToken> = apiService.getRemoteToken()

    /**
     * Long-polls the token for up to TOKEN_CALLBACK_TIMEOUT_SECONDS: 200 once a device paired with
     * it, 204 while none has. The answer carries no device, so the body is always null.
     */
    fun getTokenSuccessCallback(tokenId: String): Single<Response<RemoteDevice>> =
        apiService.tokenSuccessCallback(tokenId, TOKEN_CALLBACK_TIMEOUT_SECONDS).map { response ->
            if (response.isSuccessful) {
                Response.success<RemoteDevice>(null, response.raw())
            } else {
                Response.error<RemoteDevice>(response.errorBody()!!, response.raw())
            }
        }

    fun deleteDevice(serial: String): Single<Response<Void>> =
        apiService.deleteDevice(RemoteService.RemoteSerialProxy(serial))

    fun sendKey(keyCode: Int, serial: String): Single<Response<Void>> =
        actionsService.sendkey(keyCode, serial)

    /**
     * Image of the app's QR code, as raw bytes.
     */
    fun loadAppQrCode(): Single<Response<ResponseBody>> = apiService.getAppQrCode()

    /**
     * File names of the store badges in the server's qr image cache.
     */
    fun getAppStoreImage(): String = APP_STORE_IMAGE

    fun getPlayStoreImage(): String = PLAY_STORE_IMAGE

    companion object {
        private const val TOKEN_CALLBACK_TIMEOUT_SECONDS = 15
        private const val APP_STORE_IMAGE = "appstore.png"
        private const val PLAY_STORE_IMAGE = "playstore.png"
    }
}
