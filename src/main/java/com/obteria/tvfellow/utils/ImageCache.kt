package com.obteria.tvfellow.utils

/**
 * Where an image name is looked up: one of the provider's image caches, or the app's own
 * resources (LOCAL).
 */
enum class ImageCache {
    EPG, VOD, LOGO, LOCAL, QR
}
