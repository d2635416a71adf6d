/*
 * Wraps one nullable SearchService.HistoryItem as a FlexibleAdapter row whose text shows the
 * item's value. Its ViewHolder colours the text and the delete icon once, when created, and
 * registers itself as the delete button's click listener. The adapter's click handling therefore
 * receives the button as the clicked view.
 */
package com.obteria.tvfellow.search

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * One earlier search query. A click on the row or on its delete button reaches the adapter's item
 * click listener with that view.
 */
class SearchHistoryItemView(val historyItem: SearchService.HistoryItem?) :
    AbstractFlexibleItem<SearchHistoryItemView.ViewHolder>() {

    /**
     * Two rows are equal when their history items are equal, including two null items. The hash
     * agrees with this and uses 0 for null.
     */
    override fun equals(other: Any?): Boolean =
        other is SearchHistoryItemView && other.historyItem == historyItem

    override fun hashCode(): Int = historyItem?.hashCode() ?: 0

    override fun getLayoutRes(): Int = R.layout.search_history_item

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
        // A null history item leaves the text empty.
        holder.text.text = historyItem?.value
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val text: TextView = view.findViewById(R.id.searchHistoryText)
        private val deleteButton: ImageButton = view.findViewById(R.id.deleteButton)

        init {
            text.setTextColor(ColorManager.windowBackgroundText())
            deleteButton.setColorFilter(ColorManager.windowBackgroundText())
            // The holder itself is the listener; FlexibleViewHolder handles row clicks the same
            // way.
            deleteButton.setOnClickListener(this)
        }
    }
}
