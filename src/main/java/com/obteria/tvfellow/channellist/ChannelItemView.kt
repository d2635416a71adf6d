/*
 * Wraps one ChannelData as a draggable FlexibleAdapter row. The item marks itself draggable when
 * created, and its ViewHolder makes the handle image the place a drag starts from. bindViewHolder
 * applies ColorManager colors and fills in a 1-based position and a name. Equality and hash look
 * only at the channel id, so two items wrapping the same id compare equal even if their other data
 * differs.
 */
package com.obteria.tvfellow.channellist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A channel of the channel-order list: its place in the list, its name and a handle to drag it by.
 */
class ChannelItemView(val channelData: ChannelData?) : AbstractFlexibleItem<ChannelItemView.ViewHolder>() {

    init {
        isDraggable = true
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val root: View = view.findViewById(R.id.channelItemRoot)
        val positionText: TextView = view.findViewById(R.id.channelItemPosition)
        val name: TextView = view.findViewById(R.id.channelItemName)
        val handle: ImageView = view.findViewById(R.id.channelItemHandle)

        init {
            // Dragging starts from this view. It works together with isDraggable, which the item
            // sets in its own init.
            setDragHandleView(handle)
        }
    }

    /**
     * Two items whose channelData is null both have a null id, so they compare equal to each
     * other.
     */
    override fun equals(other: Any?): Boolean = other is ChannelItemView && other.channelData?.id == channelData?.id

    /**
     * A null channelData or id gives 0, which keeps the hash consistent with equals treating those
     * items as one.
     */
    override fun hashCode(): Int = channelData?.id ?: 0

    override fun getLayoutRes(): Int = R.layout.channel_item_view

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Colors are set again on every bind, because a recycled holder may still carry another
        // row's state.
        holder.root.setBackgroundColor(ColorManager.cellBackground())
        holder.positionText.setTextColor(ColorManager.cellBackgroundText())
        holder.name.setTextColor(ColorManager.cellBackgroundText())
        holder.handle.setColorFilter(ColorManager.cellBackgroundText())
        // The adapter position is 0-based, so position 0 shows "1". The number is fixed at bind
        // time and changes only when the row is bound again.
        holder.positionText.text = (position + 1).toString()
        // Falls back to systemName when displayName is null. If both are null, the text is set to
        // null and the row shows no name.
        holder.name.text = channelData?.displayName ?: channelData?.systemName
    }
}
