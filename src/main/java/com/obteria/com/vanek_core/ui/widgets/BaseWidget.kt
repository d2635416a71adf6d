package com.obteria.com.vanek_core.ui.widgets

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.menu.Widget
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.subjects.BehaviorSubject

/**
 * A start screen widget as an item of a FlexibleAdapter. data carries the widget's content,
 * pushed by whoever loads it; it starts as loading and replays its latest value to each holder
 * that binds.
 */
abstract class BaseWidget<VH : BaseWidgetViewHolder>(private val widgetViewData: WidgetViewData) :
    AbstractFlexibleItem<FlexibleViewHolder>() {

    val data: BehaviorSubject<Resource<*>> = BehaviorSubject.createDefault(Resource.loading<Any>())

    /**
     * The provider's description of this widget.
     */
    val baseWidget: Widget? get() = widgetViewData.widget

    /**
     * Widgets built from equal view data are the same item.
     */
    override fun equals(other: Any?): Boolean =
        other is BaseWidget<*> && widgetViewData == other.widgetViewData

    override fun hashCode(): Int = widgetViewData.hashCode()
}
