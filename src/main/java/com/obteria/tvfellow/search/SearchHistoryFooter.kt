/*
 * Describes a single footer row for a FlexibleAdapter list, inflated from search_history_footer
 * and coloured with the accent colour each time it is bound.
 */
package com.obteria.tvfellow.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The footer below the search history; a click on it deletes the whole history.
 */
class SearchHistoryFooter : AbstractFlexibleItem<SearchHistoryFooter.ViewHolder>() {

    /**
     * Every footer equals every other, and the hash is based on the class to match, so the adapter
     * treats any two footer instances as the same item.
     */
    override fun equals(other: Any?): Boolean = other is SearchHistoryFooter

    override fun hashCode(): Int = javaClass.hashCode()

    override fun getLayoutRes(): Int = R.layout.search_history_footer

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder = ViewHolder(view, adapter)

    /**
     * This assumes the layout's root view is a TextView. Setting the colour on every bind keeps it
     * in step with the current ColorManager accent.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        (holder.itemView as TextView).setTextColor(ColorManager.accent())
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
}
