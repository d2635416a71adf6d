/*
 * Registers with Glide a loader for String image URLs that adds HTTP Basic authorization when the
 * URL starts with the domain stored in PrefManager. The factory is prepended, so Glide tries it
 * before its built-in String loaders. handles() decides per URL, and URLs it declines fall through
 * to those loaders. The loader opens no connection itself: it hands the URL and headers to the
 * GlideUrl-to-InputStream loader taken from the registry.
 */
package com.obteria.tvfellow.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.module.AppGlideModule
import com.obteria.com.vanek_core.utils.PrefManager
import java.io.InputStream
import okhttp3.Credentials

/**
 * Glide's module (Glide's annotation processor makes GlideApp from it): images are loaded with the
 * stored credentials.
 */
@GlideModule
class GlideAuthModule2 : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The application context is passed on, so the factory and its loaders hold no Activity.
        registry.prepend(String::class.java, InputStream::class.java, AuthUrlLoader.Factory(context.applicationContext))
    }

    /**
     * URLs on the stored domain get the stored login's Basic Authorization, as the network layer's
     * requests and ComposeUtils' images do; other URLs go without it.
     */
    private class AuthUrlLoader(private val context: Context, urlLoader: ModelLoader<GlideUrl, InputStream>) :
        BaseGlideUrlLoader<String>(urlLoader) {

        override fun handles(model: String): Boolean {
            val domain = PrefManager.getInstance(context).domain
            // An empty stored domain declines every URL; otherwise it is a plain prefix match, so
            // a URL with a different scheme or host spelling gets no credentials.
            return domain.isNotEmpty() && model.startsWith(domain)
        }

        override fun getUrl(model: String, width: Int, height: Int, options: Options): String = model

        /**
         * PrefManager is read on each load, so a changed login applies to the next image; with no
         * stored login the request goes out with Glide's default headers.
         */
        override fun getHeaders(model: String, width: Int, height: Int, options: Options): Headers? =
            PrefManager.getInstance(context).userForDirectLogin?.let { user ->
                LazyHeaders.Builder().addHeader("Authorization", Credentials.basic(user.username, user.password)).build()
            } ?: Headers.DEFAULT

        class Factory(private val context: Context) : ModelLoaderFactory<String, InputStream> {
            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> =
                AuthUrlLoader(context, multiFactory.build(GlideUrl::class.java, InputStream::class.java))

            override fun teardown() {}
        }
    }
}
