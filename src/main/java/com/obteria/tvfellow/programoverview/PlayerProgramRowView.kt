/*
 * A FlexibleAdapter list item that shows one program of one channel in the player's program list,
 * with swiping and section headers. Each bind subscribes the holder to the shared streaming
 * subject. Every TV emission works out whether this row is the one now playing, then rebinds the
 * holder. The rebind dims the row, shows the playing indicator and loads an image with fallbacks.
 * The holder keeps the subscription so the next bind can dispose it before subscribing again.
 */
package com.obteria.tvfellow.programoverview

import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.databinding.PlayerProgramRowViewBinding
import com.obteria.tvfellow.utils.GlideApp

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import java.util.Date

/**
 * Entry and channel may be null. deviceType feeds the timeshift check. Because the subject is a
 * BehaviorSubject, a newly bound row receives the latest streaming content right away.
 */
class PlayerProgramRowView(

    var entry: ProgramEntry?,

    var channel: ChannelData?,

    var deviceType: DeviceType = DeviceType.MobileOtt,

    private var header: HeaderItem?,

    val streamContentSubject: BehaviorSubject<StreamingContentType>

) : AbstractFlexibleItem<PlayerProgramRowView.ViewHolder>(),
    IFilterable<String>, ISectionable<PlayerProgramRowView.ViewHolder, HeaderItem> {

    private val TAG = javaClass.name

    init {
        // isSwipeable is also overridden to return true.
        setSwipeable(true)
    }

    /**
     * Section header used by the adapter to group rows; it may be null.
     */
    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    override fun getHeader(): HeaderItem? = header

    /**
     * Equality rests on channel id, program name and start date. Two rows whose channels are both
     * null pass the channel check.
     */
    override fun equals(other: Any?): Boolean {

        if (other !is PlayerProgramRowView) {
            return false
        }

        if (this.channel?.id != other.channel?.id) {
            return false
        }

        if (this.entry?.epg?.name != other.entry?.epg?.name) {
            return false
        }

        // Two entries with no start date count as equal here.
        if (this.entry?.epg?.startDate != other.entry?.epg?.startDate) {
            return false
        }

        return true
    }

    /**
     * Hashing uses epg id, channel systemName and start date, and each null part contributes 0.
     * With only a channel it hashes the systemName. With only an entry it hashes epg id xor start
     * date. With both but no epg it returns 0.
     */
    override fun hashCode(): Int {

        if (entry == null || channel == null) {

            if (channel != null) {
                return channel?.systemName?.hashCode() ?: 0
            }

            if (entry != null) {
                return (entry?.epg?.id?.hashCode() ?: 0) xor (entry?.epg?.startDate?.hashCode() ?: 0 )
            }

            return 0
        }

        if (entry?.epg == null) {
            return 0
        }

        // Example: epg id hash 5, systemName hash 3 and start date hash 0 give 5 xor 3 xor 0 = 6.
        return (entry?.epg?.id?.hashCode() ?: 0) xor
                (channel?.systemName?.hashCode() ?: 0) xor
                (entry?.epg?.startDate?.hashCode() ?: 0 )
    }

    /**
     * Matches the constraint case-insensitively anywhere in the channel display name, so "sport"
     * matches "Eurosport 1". A null or empty constraint, or a missing display name, returns false.
     */
    override fun filter(constraint: String?): Boolean {
        if (!constraint.isNullOrEmpty()) {
            val displayName = channel?.displayName
            if (!displayName.isNullOrEmpty()) {
                return channel?.displayName?.contains(constraint, true) ?: false
            }
        }

        return false
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder {

        // The !! throws if the inflated layout is not a data-binding layout matching
        // PlayerProgramRowViewBinding.
        val binding = DataBindingUtil.bind<PlayerProgramRowViewBinding>(view)!!

        return ViewHolder(
            binding,
            view = view,
            adapter = adapter
        )
    }

    /**
     * Only the secondary constructor sets itemBinding. A holder built through the primary
     * constructor alone would fail in bindData.
     */
    class ViewHolder(
        view: View,
        val adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(view, adapter) {

        private lateinit var itemBinding: PlayerProgramRowViewBinding

        /**
         * Subscription to the streaming subject for the item currently bound to this holder.
         */
        var streamDisposable: Disposable? = null

        constructor(
            binding: PlayerProgramRowViewBinding,
            view: View,
            adapter: FlexibleAdapter<*>
        ): this(
            view = view,
            adapter = adapter
        ) {

            this.itemBinding = binding

            // Colours are applied once when the holder is created, not on each bind.
            this.itemBinding.programOverviewImageBackground.background = ColorDrawable(
                ColorManager.cellBackground()
            )

            this.itemBinding.programOverviewTextName.setTextColor(ColorManager.windowBackgroundText())
            this.itemBinding.time.setTextColor(ColorManager.windowBackgroundText())
            this.itemBinding.duration.setTextColor(ColorManager.windowBackgroundText())

            // SRC_IN tints the indicator icon with the text colour.
            this.itemBinding.currentPlayingChannelIndicator.setColorFilter(
                ColorManager.windowBackgroundText(),
                PorterDuff.Mode.SRC_IN
            )
        }

        fun bindData(programEntry: ProgramEntry.Epg?, channel: ChannelData?, deviceType: DeviceType, isPlaying: Boolean) {
            // Example: with timeshift allowed, a program starting tomorrow gets 0.3 and one that
            // started an hour ago gets 1.0. A null start date counts as started.
            itemBinding.root.alpha =
                if (
                    // dimmed unless timeshift is allowed and the program has already started
                    Util.isWatchingTimeShiftAllowed(channel, programEntry, deviceType, itemView.context) &&
                    programEntry?.startDate?.after(Date()) != true
                )
                    1.0f
                else
                    0.3f

            itemBinding.programEntry = programEntry
            itemBinding.channel = channel

            itemBinding.currentPlayingChannelIndicator.visibility = if (isPlaying) View.VISIBLE else View.GONE

            // The program URL is only loaded when the program image is non-empty.
            val programEntryImageUrl = PrefManager.getInstance(itemBinding.root.context).epgImageUrl + programEntry?.image
            val channelImageUrl = PrefManager.getInstance(itemView.context).logoImageUrl + channel?.getChannelLogo(com.obteria.tvfellow.ColorManager.windowBackground())

            // placeholder used when no other image can be loaded
            val error = itemBinding.root.context.resources.getDrawable(R.drawable.noimage)
            // Last fallback in every branch below.
            val errorRequest = GlideApp.with(itemBinding.root.context).load(error).fitCenter()

            // set program entry image
            if (!programEntry?.image.isNullOrEmpty()) {

                // Program images fill the frame, so padding is cleared after a recycled logo row.
                itemBinding.programOverviewImageBackground.setPadding(0,0,0,0)
                // Loading goes program image, then channel logo, then the placeholder.
                val request = GlideApp.with(itemBinding.root.context).load(programEntryImageUrl).error(
                    GlideApp.with(itemBinding.root.context).load(channelImageUrl).error(errorRequest).centerInside() // fall back to channel logo, then placeholder
                )
                request.centerCrop().into(itemBinding.programOverviewImageBackground)
            }
            // set channel image
            else if (!channel?.getChannelLogo(com.obteria.tvfellow.ColorManager.windowBackground()).isNullOrEmpty()) {
                // Padding is in pixels and keeps a logo inset inside the frame.
                itemBinding.programOverviewImageBackground.setPadding(30,10,30,10)
                val request = GlideApp.with(itemBinding.root.context).load(channelImageUrl).error(errorRequest).fitCenter()
                request.into(itemBinding.programOverviewImageBackground)
            }
            // set no image
            else {
                itemBinding.programOverviewImageBackground.setPadding(0,0,0,0)
                errorRequest.into(itemBinding.programOverviewImageBackground)
            }
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {

        // Disposing first stops a recycled holder from still reacting on behalf of the item it
        // showed before.
        holder?.streamDisposable?.dispose()
        // The lambda captures this item, so each emission rebinds the holder with this row's entry
        // and channel.
        holder?.streamDisposable = streamContentSubject.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {

            when(it) {

                is StreamingContentTypeTv -> {

                    var isPlaying = false
                    val receivedMainChannelId = it.channel.id

                    // Example: if a sub-channel whose parent is this row's channel is playing, the
                    // parent check makes isPlaying true. The start-date check then keeps it true
                    // only for the program with the same start.
                    isPlaying = receivedMainChannelId == this.channel?.id

                    if (!isPlaying) {
                        isPlaying = it.channel.parentChannel?.id == this.channel?.id
                    }

                    if (isPlaying) {
                        isPlaying = it.program?.startDate == entry?.epg?.startDate
                    }

                    // Only TV emissions bind the holder. Until one arrives, and for other content
                    // types, the holder keeps whatever it showed before.
                    holder?.bindData(entry?.epg, channel, deviceType, isPlaying)
                }
                else -> {}
            }
        }
    }

    override fun onViewDetached(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int
    ) {
        // Only delegates; the stream subscription is left to the next bindViewHolder.
        super.onViewDetached(adapter, holder, position)
    }

    /**
     * This layout must be a data-binding layout for the bind in createViewHolder.
     */
    override fun getLayoutRes(): Int = R.layout.player_program_row_view

    override fun isSwipeable(): Boolean = true

}
