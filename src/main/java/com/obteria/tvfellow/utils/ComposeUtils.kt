/*
 * Builds image URLs from base URLs stored in preferences and shows the images in Compose, either
 * as a Coil painter or inside a wrapped Android ImageView. The painter and the name-based
 * CustomImage both get their URL from getImageUrl. Both then add basic-auth credentials when
 * preferences hold a direct-login user. The bitmap and drawable overloads skip the network and set
 * their image directly, with an optional tint. Every function here is a composable and must run
 * during composition.
 */
package com.obteria.tvfellow.utils

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import coil.ImageLoader
import coil.compose.ImagePainter
import coil.compose.rememberImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.encodeUrl
import kotlinx.coroutines.launch
import okhttp3.Credentials

/**
 * Null or empty names give a painter with no data; any other name gets a request with hardware
 * bitmaps and disk caching enabled.
 */
@Composable
fun rememberCustomImagePainter(imageName: String?, imageCache: ImageCache, imageWidth: Int = -1, imageHeight: Int = -1): ImagePainter
{
    if(imageName.isNullOrEmpty())
    {
        return rememberImagePainter(data = null)
    }

    val imageUrl = getImageUrl(imageName, imageCache, imageWidth, imageHeight)

    return rememberImagePainter(ImageRequest.Builder(LocalContext.current)
        .data(imageUrl)
        .apply {
            allowHardware(true)
            diskCachePolicy(CachePolicy.ENABLED)

            // add authorization header
            PrefManager.getInstance(LocalContext.current).userForDirectLogin?.let { user ->
                addHeader(
                    "Authorization",
                    Credentials.basic(user.username, user.password)
                )
            }
        }
        .build())
}

@Composable
fun CustomImage(imageName: String?, imageCache: ImageCache, imageWidth: Int = -1, imageHeight: Int = -1, modifier: Modifier, imageScale: ImageView.ScaleType? = null)
{
    // Only an empty Box is drawn, so the modifier's size and placement still take effect.
    if(imageName.isNullOrEmpty()) return Box(modifier = modifier)

    val imageUrl = getImageUrl(imageName, imageCache, imageWidth, imageHeight)

    val mCoroutineScope = rememberCoroutineScope()

    // The factory runs only once for this view, so the request is built with the first imageUrl.
    // Without a direct-login user, the image is loaded without an authorization header.
    AndroidView(factory = { context ->
        val imageView = ImageView(context)

        // add authorization header if necessary
        PrefManager.getInstance(context).userForDirectLogin.let { user ->
            val request = ImageRequest.Builder(context)
                .data(imageUrl)
                .apply {
                    user?.let { u ->
                        addHeader(
                            "Authorization",
                            Credentials.basic(u.username, u.password)
                        )
                    }
                }
                .crossfade(true)
                .target(imageView)
                .build()
            // Each new view builds its own ImageLoader rather than sharing one.
            val imageLoader = ImageLoader.Builder(context).build()

            // The scope belongs to this composition, so a load still running is cancelled when the
            // composable leaves. The request's target puts the result into imageView.
            mCoroutineScope.launch {
                imageLoader.execute(request)
            }
        }
        imageScale?.let { imageView.scaleType = it }
        return@AndroidView imageView
    }, modifier = modifier
    )
}

/**
 * Bitmap, scale type and tint are set only in the factory, so later changes to these arguments
 * don't reach the view.
 */
@Composable
fun CustomImage(imageBitmap: Bitmap, modifier: Modifier, imageScale: ImageView.ScaleType? = ImageView.ScaleType.FIT_CENTER, colorFilterColor: Int? = null, colorFilterMode: PorterDuff.Mode? = null)
{
    AndroidView(factory = { context ->
        ImageView(context).apply {
            setImageBitmap(imageBitmap)
            scaleType = imageScale
            // The tint is applied only when both color and mode are non-null; either one alone is
            // ignored.
            colorFilterColor?.let { colorFilterMode?.let { mode -> setColorFilter(it, mode) } }
        }
    }, modifier = modifier
    )
}

/**
 * Behaves like the bitmap overload, but loads a drawable resource instead.
 */
@Composable
fun CustomImage(@DrawableRes resourceId: Int, modifier: Modifier, imageScale: ImageView.ScaleType? = ImageView.ScaleType.FIT_CENTER, colorFilterColor: Int? = null, colorFilterMode: PorterDuff.Mode? = null)
{
    AndroidView(factory = { context ->
        ImageView(context).apply {
            setImageResource(resourceId)
            scaleType = imageScale
            colorFilterColor?.let { colorFilterMode?.let { mode -> setColorFilter(it, mode) } }
        }
    }, modifier = modifier
    )
}

/**
 * Any negative size is left out, while zero is kept. For example, width 200 with height 100 gives
 * "?width=200&height=100", and height 100 alone gives "?height=100".
 */
@Composable
fun getImageUrl(imageName: String, imageCache: ImageCache, imageWidth: Int = -1, imageHeight: Int = -1): String
{
    val ps = PrefManager.getInstance(LocalContext.current)

    // add image height and width parameters if necessary
    var hwString = ""
    if(imageWidth > -1)
    {
        hwString += "?width=$imageWidth"
    }
    if(imageHeight > -1)
    {
        hwString += if(hwString.isNotEmpty()) "&" else "?"
        hwString += "height=$imageHeight"
    }

    // get correct base url
    val baseUrl = when(imageCache)
    {
        ImageCache.EPG -> ps.epgImageUrl
        ImageCache.VOD -> ps.vodImageUrl
        ImageCache.LOGO -> ps.logoImageUrl
        ImageCache.LOCAL -> ps.localImageUrl
        ImageCache.QR -> ps.qrImageUrl
    }

    // construct final url
    var imageUrl = baseUrl
    // The encoded name is added with no separator, so any slash must already end the stored base
    // URL.
    imageUrl += imageName.encodeUrl()
    imageUrl += hwString
    return imageUrl
}
