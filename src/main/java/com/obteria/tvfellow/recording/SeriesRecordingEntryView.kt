/*
 * Binds a series recording job into a list row, grouped under an optional header. Rows are
 * compared by the job's jobId. The ViewHolder colours its texts once, and bind() sets the name, a
 * line with the recording count and the last date, and the poster. Every bind sets every view,
 * with blanks and the placeholder image for missing data.
 */
package com.obteria.tvfellow.recording

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obteria.com.vanek_core.model.recording.RecordingSeries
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
 * A series recording job in the recorder's lists: poster, name, its number of recordings and the
 * date of the last one. A tap opens its episodes.
 */
class SeriesRecordingEntryView(
    var entry: RecordingSeries?,
    private var header: HeaderItem?
) : AbstractFlexibleItem<FlexibleViewHolder>(), ISectionable<FlexibleViewHolder, HeaderItem> {

    override fun getHeader(): HeaderItem? = header

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    /**
     * Only jobId decides equality, so a renamed series with the same job counts as the same row;
     * two rows without entries are equal.
     */
    override fun equals(other: Any?): Boolean = other is SeriesRecordingEntryView && other.entry?.jobId == entry?.jobId

    /**
     * The hash is the jobId itself, 0 without an entry, matching equals.
     */
    override fun hashCode(): Int = entry?.jobId ?: 0

    override fun getLayoutRes(): Int = R.layout.series_recording_entry_view

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): FlexibleViewHolder = ViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: FlexibleViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        (holder as ViewHolder).bind(entry)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        private val image: ImageView = view.findViewById(R.id.series_recording_entry_image)
        private val name: TextView = view.findViewById(R.id.series_recording_entry_name)
        private val info: TextView = view.findViewById(R.id.series_recording_entry_info)

        init {
            view.setBackgroundColor(ColorManager.cellBackground())
            name.setTextColor(ColorManager.cellBackgroundText())
            info.setTextColor(ColorManager.cellBackgroundText())
        }

        fun bind(series: RecordingSeries?) {
            val context = itemView.context
            name.text = series?.name ?: ""
            info.text = series?.let {
                // Empty parts are filtered out before joining, so a series without a date text
                // shows only its count and no trailing " · ".
                listOf(context.getString(R.string.series_recording_count, it.count), it.getDateFormatted(false))
                    .filter { part -> part.isNotEmpty() }.joinToString(" · ")
            } ?: ""
            // The image is loaded as in the recording rows: the base address from preferences plus
            // the relative path, the placeholder when loading fails, and clear() before the
            // placeholder when there is no path.
            val imageUrl = series?.image?.takeIf { it.isNotEmpty() }
            if (imageUrl != null) {
                Glide.with(context).load(PrefManager.getInstance(context).epgImageUrl + imageUrl)
                    .error(R.drawable.noimage).centerCrop().into(image)
            } else {
                Glide.with(context).clear(image)
                image.setImageResource(R.drawable.noimage)
            }
        }
    }
}
