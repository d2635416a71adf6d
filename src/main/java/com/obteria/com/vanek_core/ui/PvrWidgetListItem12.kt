/*
 * A FlexibleAdapter item for one recording in the 1x2 PVR widget. It reuses PvrWidgetListItem's
 * ViewHolder, so both item kinds set the same data-binding variables through one bind call.
 */
package com.obteria.com.vanek_core.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.recording.Recording
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * Compact row of a PVR widget two rows high (layout 1x2), without the date.
 */
class PvrWidgetListItem12(val recording: Recording) : AbstractFlexibleItem<PvrWidgetListItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.pvr_widget_list_item_1_2

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): PvrWidgetListItem.ViewHolder = PvrWidgetListItem.ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: PvrWidgetListItem.ViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Passing false keeps the layout's timeWithDate variable off for every row of this kind.
        holder.bind(recording, false)
    }

    /**
     * Equality goes by jobId alone and, unlike PvrWidgetListItem, ignores the widget, so the same
     * recording counts as one item to the adapter.
     */
    override fun equals(other: Any?): Boolean =
        other is PvrWidgetListItem12 && other.recording.jobId == recording.jobId

    /**
     * Hashing on jobId keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = recording.jobId
}
