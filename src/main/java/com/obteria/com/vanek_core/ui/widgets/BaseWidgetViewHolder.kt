package com.obteria.com.vanek_core.ui.widgets

import android.view.View
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.WidgetColors
import com.obteria.com.vanek_core.utils.RecyclerAdapter
import com.obteria.com.vanek_core.utils.toPx
import io.reactivex.subjects.BehaviorSubject

/**
 * Holder of a start screen widget. selectorRoot is the frame drawn around widgetRoot while the
 * widget has focus; its padding is the selection border.
 */
open class BaseWidgetViewHolder(
    val selectorRoot: View,
    val widgetRoot: View,
    widgetViewData: WidgetViewData,
    view: View?,
    adapter: RecyclerAdapter<*>
) : RecyclerAdapter.ExtendedFlexibleViewHolder(view, adapter) {

    val widgetColors: WidgetColors = widgetViewData.colors

    /**
     * Gap between two widgets, in px.
     */
    val itemSpacing: Int = ITEM_SPACING_DP.toPx

    init {
        // The frame shows through the selected state, which the layout's selector drawable draws.
        fbm = object : FocusBackgroundManager {
            override fun setFocusedBackground() {
                selectorRoot.isSelected = true
            }

            override fun setBackground() {
                selectorRoot.isSelected = false
            }
        }
    }

    /**
     * Applies the selection border of the widget settings. Subclasses call this first and then
     * subscribe to data.
     */
    open fun bindData(widgetViewData: WidgetViewData, position: Int, data: BehaviorSubject<Resource<*>>) {
        val border = widgetViewData.widgetSettings._selectionBorderThickness.toPx
        selectorRoot.setPadding(border, border, border, border)
    }

    companion object {
        private const val ITEM_SPACING_DP = 8
    }
}
