package com.obteria.tvfellow.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's module (Glide's annotation processor makes GlideApp from it): images are loaded with the
 * stored credentials.
 */
@GlideModule
class GlideAuthModule2 : AppGlideModule()
