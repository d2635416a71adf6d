package com.obteria.tvfellow.dialog

/**
 * Shows the attributions of the libraries the app uses.
 */
class ColoredAttributionPresenter
