/*
 * Binds one recording and its channel into a list row in the recorder's screens, grouped under an
 * optional header. The item holds the data and compares rows by recording job and channel, and its
 * ViewHolder colours the views once. bind() fills every field on each bind, including blanks for
 * missing data, so recycled holders carry nothing over. The context button's clicks go through
 * FlexibleViewHolder to the adapter's item click listener.
 */
package com.obteria.tvfellow.recording

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A recording (done or scheduled) in the recorder's lists: image, name, start and duration,
 * channel, and the context button that opens its actions.
 */
class RecordingEntryView(
    var entry: Recording?,
    var channel: ChannelData?,
    private var header: HeaderItem?
) : AbstractFlexibleItem<FlexibleViewHolder>(), ISectionable<FlexibleViewHolder, HeaderItem> {

    override fun getHeader(): HeaderItem? = header

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    override fun equals(other: Any?): Boolean {
        // Rows are equal when both jobId and channel id match; two rows without entry and channel
        // are equal too.
        return other is RecordingEntryView && other.entry?.jobId == entry?.jobId && other.channel?.id == channel?.id
    }

    /**
     * Matches equals: job 7 on channel 3 gives 7 × 31 + 3 = 220, and missing values count as 0.
     */
    override fun hashCode(): Int = (entry?.jobId ?: 0) * 31 + (channel?.id ?: 0)

    override fun getLayoutRes(): Int = R.layout.recording_entry_view

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): FlexibleViewHolder = ViewHolder(view, adapter)

    /**
     * Payloads are ignored, so every bind redraws the whole row.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: FlexibleViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        (holder as ViewHolder).bind(entry, channel)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        private val image: ImageView = view.findViewById(R.id.recording_entry_image)
        private val name: TextView = view.findViewById(R.id.recording_entry_name)
        private val info: TextView = view.findViewById(R.id.recording_entry_info)
        private val channelName: TextView = view.findViewById(R.id.recording_entry_channel)
        private val contextButton: TextView = view.findViewById(R.id.program_overview_context_button)

        init {
            // Colours are set once when the holder is created, not on every bind.
            view.setBackgroundColor(ColorManager.cellBackground())
            listOf(name, info, channelName, contextButton).forEach { it.setTextColor(ColorManager.cellBackgroundText()) }
            // The button's click reaches the list's item click listener with the button as view.
            contextButton.setOnClickListener(this)
        }

        /**
         * Every view is assigned on each call, with "" or the placeholder image for missing data,
         * because holders are reused for other rows.
         */
        fun bind(recording: Recording?, channel: ChannelData?) {
            val context = itemView.context
            name.text = recording?.name ?: ""
            // "dd.MM.yyyy, HH:mm · 1h 30m", then the season/episode text of a series' episode
            info.text = recording?.let { rec ->
                listOfNotNull(
                    rec.getStartDateFormatted(null),
                    rec.getDurationFormatted(false),
                    rec.getSeriesText(context, false)?.takeIf { it.isNotEmpty() }
                ).joinToString(" · ")
            } ?: ""
            // The name from the channel data wins over the channel name stored in the recording.
            channelName.text = channel?.displayName ?: recording?.chName ?: ""
            // An empty image path is treated like a missing one.
            val imageUrl = recording?.image?.takeIf { it.isNotEmpty() }
            if (imageUrl != null) {
                // The image address is the EPG image base from preferences plus the recording's
                // relative path; a failed load shows the placeholder.
                Glide.with(context).load(PrefManager.getInstance(context).epgImageUrl + imageUrl)
                    .error(R.drawable.noimage).centerCrop().into(image)
            } else {
                // Clearing cancels any load still running for this reused ImageView, so an older
                // row's picture cannot arrive after the placeholder.
                Glide.with(context).clear(image)
                image.setImageResource(R.drawable.noimage)
            }
        }
    }
}
