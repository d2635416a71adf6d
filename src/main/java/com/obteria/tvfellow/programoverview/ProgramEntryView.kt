/*
 * A FlexibleAdapter item for one channel's programme row, used by the channel overview and the
 * per-day lists. Constructor flags choose whether the channel name, a date before the time and the
 * context button appear. The item keeps its header for section display, defines equality by
 * channel and programme so the adapter can match rows, and filters by channel or programme name.
 * Binding refills every view from the entry each time, while the holder sets its fixed colours and
 * click routing once.
 */
package com.obteria.tvfellow.programoverview

import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A programme row: the channel's name, the programme's name and time, how far it has run, and the
 * context button. Clicks on the channel name and on the context button reach the adapter's item
 * click listener with that view, so screens tell them apart by the view's id. A channel without
 * programme information has no entry.
 */
class ProgramEntryView(
    val entry: ProgramEntry?,
    val channel: ChannelData,
    private var header: HeaderItem?,
    private val showChannel: Boolean = true,
    private val withDate: Boolean = false,
    private val showContextButton: Boolean = true
) : AbstractFlexibleItem<ProgramEntryView.ViewHolder>(),
    ISectionable<ProgramEntryView.ViewHolder, HeaderItem>, IFilterable<String> {

    override fun getHeader(): HeaderItem? = header

    /**
     * The adapter sets the header through this. It is the only field that changes after
     * construction.
     */
    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    /**
     * Two rows match when channel id, programme id and start date all agree. Two rows without an
     * entry match on the channel alone.
     */
    override fun equals(other: Any?): Boolean =
        other is ProgramEntryView && other.channel.id == channel.id &&
                other.entry?.epg?.id == entry?.epg?.id && other.entry?.epg?.startDate == entry?.epg?.startDate

    /**
     * Built only from fields that equals compares, so equal rows always share a hash. Leaving out
     * the programme id keeps the two consistent.
     */
    override fun hashCode(): Int = channel.id xor (entry?.epg?.startDate?.hashCode() ?: 0)

    /**
     * A null or empty query matches no row. Otherwise a case-insensitive substring of the channel
     * name or of the programme name matches, so "news" matches "Evening News".
     */
    override fun filter(constraint: String?): Boolean =
        !constraint.isNullOrEmpty() && (channel.displayName?.contains(constraint, true) == true ||
                entry?.epg?.name?.contains(constraint, true) == true)

    override fun getLayoutRes(): Int = R.layout.program_entry_view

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
        val epg = entry?.epg
        holder.channelText.visibility = if (showChannel) View.VISIBLE else View.GONE
        holder.channelText.text = channel.displayName
        holder.nameText.text = epg?.name ?: holder.itemView.context.getString(R.string.no_program_information)
        // The start is shown with its date when withDate is set, otherwise as a time, followed by
        // " - " and the end. A row without a programme gets empty text.
        holder.timeText.text = epg?.let {
            (if (withDate) it.getStartDateFormatted(holder.timeText, true) else it.startTimeFormatted) +
                    " - " + it.getEndTimeFormatted()
        } ?: ""
        // Only a programme that is running now shows its progress.
        holder.progress.visibility = if (epg?.isActualProgram == true) View.VISIBLE else View.GONE
        // Set even when the bar is hidden, so a recycled holder never keeps another row's value.
        // No programme gives 0.
        holder.progress.progress = epg?.currentDurationInPercent() ?: 0
        // Hidden without a programme, because there is nothing to act on.
        holder.contextButton.visibility = if (showContextButton && epg != null) View.VISIBLE else View.GONE
        // Any recording type other than None draws the name in the recording colour.
        holder.nameText.setTextColor(
            if (epg?.recordingType != null && epg.recordingType != ProgramEntry.Epg.RecordingType.None)
                ColorManager.pvrColor() else ColorManager.windowBackgroundText()
        )
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val channelText: TextView = view.findViewById(R.id.program_overview_channel)
        val nameText: TextView = view.findViewById(R.id.program_overview_name)
        val timeText: TextView = view.findViewById(R.id.program_overview_time)
        val progress: ProgressBar = view.findViewById(R.id.program_overview_progress)
        val contextButton: ImageButton = view.findViewById(R.id.program_overview_context_button)

        /**
         * Colours and listeners are set once per holder because they do not depend on the bound
         * item. The holder itself is the click listener and forwards clicks on these two views to
         * the adapter.
         */
        init {
            channelText.setTextColor(ColorManager.windowBackgroundText())
            timeText.setTextColor(ColorManager.windowBackgroundText())
            contextButton.setColorFilter(ColorManager.windowBackgroundText())
            channelText.setOnClickListener(this)
            contextButton.setOnClickListener(this)
        }
    }
}
