/*
 * Bundles one widget with its grid placement, settings and colors, so rendering code gets
 * everything for that widget in one value.
 */
package com.obteria.com.vanek_core.ui.widgets

import com.obteria.com.vanek_core.model.WidgetColors
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.provider.WidgetSettings

data class WidgetViewData(
    val widget: Widget,
    val widgetLayoutSpec: WidgetLayoutSpec,
    val widgetSettings: WidgetSettings,
    val colors: WidgetColors
)
