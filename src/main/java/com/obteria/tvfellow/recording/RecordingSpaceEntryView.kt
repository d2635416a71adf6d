/*
 * Shows the recorder's storage as one non-selectable list row under a header. The item compares
 * rows by the RecordingSpace value. Its ViewHolder sets the colours once, and bind() turns the
 * used and scheduled percentages into the two layers of one progress bar, then fills the used,
 * scheduled and free texts.
 */
package com.obteria.tvfellow.recording

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The recorder's space: a bar of the used share, then used, scheduled and free time. Without
 * space data the texts stay empty.
 */
class RecordingSpaceEntryView(
    val space: RecordingSpace?,
    private var header: HeaderItem
) : AbstractFlexibleItem<FlexibleViewHolder>(), ISectionable<FlexibleViewHolder, HeaderItem> {

    /**
     * The header here is not nullable, unlike in the recording rows.
     */
    override fun getHeader(): HeaderItem = header

    override fun setHeader(header: HeaderItem) {
        this.header = header
    }

    /**
     * Equality uses RecordingSpace's own equals, and two rows without space data are equal.
     */
    override fun equals(other: Any?): Boolean = other is RecordingSpaceEntryView && other.space == space

    override fun hashCode(): Int = space?.hashCode() ?: 0

    /**
     * The space row cannot be selected in the adapter.
     */
    override fun isSelectable(): Boolean = false

    override fun getLayoutRes(): Int = R.layout.recording_space_entry_view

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
        (holder as ViewHolder).bind(space)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        private val progress: ProgressBar = view.findViewById(R.id.recording_space_progress)
        private val used: TextView = view.findViewById(R.id.recording_space_used)
        private val scheduled: TextView = view.findViewById(R.id.recording_space_scheduled)
        private val free: TextView = view.findViewById(R.id.recording_space_free)

        init {
            view.setBackgroundColor(ColorManager.cellBackground())
            listOf(used, scheduled, free).forEach { it.setTextColor(ColorManager.cellBackgroundText()) }
            // Recorded space uses the PVR colour, and the scheduled part above it uses the accent
            // colour.
            progress.progressTintList = ColorStateList.valueOf(ColorManager.pvrColor())
            progress.secondaryProgressTintList = ColorStateList.valueOf(ColorManager.accent())
        }

        fun bind(space: RecordingSpace?) {
            val context = itemView.context
            // The bar shows the recorded share, its secondary part recorded plus scheduled.
            progress.progress = space?.usedSpaceInPercent ?: 0
            // With 40 % used and 25 % scheduled, the primary bar ends at 40 and the secondary at
            // 65, so only the 40 to 65 stretch shows the accent colour; without data both are 0.
            progress.secondaryProgress = (space?.usedSpaceInPercent ?: 0) + (space?.scheduledSpaceInPercent ?: 0)
            // The format string gets two values, the recorded space text and the total space text.
            used.text = space?.let { context.getString(R.string.recording_space_used, it.contentSpaceText, it.getTotalSpaceText()) } ?: ""
            // The ": " separator is added here, not by the format string.
            scheduled.text = space?.let { context.getString(R.string.pvr_space_scheduled, ": " + it.scheduledSpaceText) } ?: ""
            // The free text is built by concatenation, the "free" label then ": " and the value.
            free.text = space?.let { context.getString(R.string.free) + ": " + it.freeSpaceText } ?: ""
        }
    }
}
