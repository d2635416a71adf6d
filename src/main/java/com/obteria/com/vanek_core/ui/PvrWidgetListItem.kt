package com.obteria.com.vanek_core.ui

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.BR
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.ui.widgets.WidgetLayoutSpec
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One recording in the list of a PVR widget. A widget two columns wide uses the wide row, which
 * also shows the date of the recording.
 */
class PvrWidgetListItem(
    val widgetLayoutSpec: WidgetLayoutSpec,
    val widget: Widget,
    val recording: Recording
) : AbstractFlexibleItem<PvrWidgetListItem.ViewHolder>() {

    private val isWide = widgetLayoutSpec.columnSize > 1

    override fun getLayoutRes(): Int =
        if (isWide) R.layout.pvr_widget_list_item_2_2 else R.layout.pvr_widget_list_item

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        holder.bind(recording, isWide)
    }

    override fun equals(other: Any?): Boolean =
        other is PvrWidgetListItem && other.recording.jobId == recording.jobId && other.widget === widget

    override fun hashCode(): Int = recording.jobId

    /**
     * Shared by both PVR list items. The layouts take the recording as programEntry; timeWithDate
     * adds its date to the time.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        private val binding: ViewDataBinding? = DataBindingUtil.bind(view)

        fun bind(recording: Recording, timeWithDate: Boolean) {
            binding?.apply {
                setVariable(BR.programEntry, recording)
                setVariable(BR.timeWithDate, timeWithDate)
                executePendingBindings()
            }
        }
    }
}
