/*
 * A FlexibleAdapter list item that draws one channel row in the player's program list: the
 * channel's name and logo, its number, the current EPG program's name and time, a "playing"
 * marker, and dimming when the channel can't be watched. Each item holds a program entry, a
 * channel, a device type and whatever content is streaming now. bindViewHolder works out whether
 * this row is the one playing and hands everything to ViewHolder.bindData, which fills the data
 * binding. The holder must be built through its binding constructor so that itemBinding is set
 * before bindData runs.
 */
package com.obteria.tvfellow.player

import android.graphics.PorterDuff
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.PlayerProgramEntryViewBinding
import com.obteria.tvfellow.isLight
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class PlayerProgramEntryView(
    var entry: ProgramEntry?,
    var channel: ChannelData?,
    var deviceType: DeviceType = DeviceType.MobileOtt,
    private val currentContent: StreamingContentType?
) : AbstractFlexibleItem<PlayerProgramEntryView.ViewHolder>() {

    var isCurrentlyPlaying = false

    override fun equals(other: Any?): Boolean {
        // Equal to another PlayerProgramEntryView of the same channel (so an HD/SD pair that
        // shares an id stays two rows) or a ChannelData whose id matches this item's channel id.
        return (other is PlayerProgramEntryView && channel == other.channel) ||
            (other is ChannelData && channel?.id == other.id)
    }

    /**
     * Built from the channel alone, to match the item-to-item branch of equals; a null channel
     * gives 0.
     */
    override fun hashCode(): Int = channel?.hashCode() ?: 0

    override fun getLayoutRes(): Int {
        return R.layout.player_program_entry_view
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {
        // Both !! assume the adapter passes a view inflated from a data-binding layout; otherwise
        // this throws.
        val bind = DataBindingUtil.bind<PlayerProgramEntryViewBinding>(view!!)
        return ViewHolder(bind!!, view, adapter as FlexibleAdapter<*>)
    }

    /**
     * For TV, a row is selected when the playing channel, or its parent, has this row's internalId
     * and the playing id equals this channel's id or its subChannel's id. For example, if the
     * playing id 7 equals this row's subChannel id, the row is marked. Radio compares only ids.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        // The playing channel matches this item directly or via its parent / sub channel
        val itemSelected = when(currentContent){
            is StreamingContentTypeTv -> {
                (currentContent.channel.parentChannel != null && currentContent.channel.parentChannel!!.internalId == channel?.internalId && ((currentContent.channel.id == channel?.id || currentContent.channel.id == channel?.subChannel?.id))) || (currentContent.channel.internalId == channel?.internalId && ((currentContent.channel.id == channel?.id || currentContent.channel.id == channel?.subChannel?.id)))
            }
            is StreamingContentTypeRadio -> {
                (currentContent.channel.id == channel?.id)
            }
            else -> {
                // Null or any other content type marks no row as playing.
                false
            }

        }
        // isTv is true only for TV content, and it switches the dimming rule in bindData.
        holder?.bindData(channel, entry, deviceType, itemSelected, currentContent is StreamingContentTypeTv, position)
    }

    /**
     * The primary constructor leaves itemBinding unset; createViewHolder uses the secondary one.
     */
    class ViewHolder(view: View?, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter) {

        constructor(bind: PlayerProgramEntryViewBinding, view: View?, adapter: FlexibleAdapter<*>) : this(view, adapter) {
            itemBinding = bind
            // The indicator and text colors are the same for every row, so they are set once per
            // holder instead of on each bind.
            itemBinding.currentPlayingChannelIndicator.setColorFilter(
                ColorManager.windowBackgroundText(true),
                PorterDuff.Mode.SRC_IN
            )
            itemBinding.programOverviewTextChannelSorter.setTextColor(
                ColorManager.windowBackgroundText(
                    true
                )
            )
            itemBinding.programOverviewTextName.setTextColor(
                ColorManager.windowBackgroundText(
                    true
                )
            )
            itemBinding.programOverviewTextStartTime.setTextColor(
                ColorManager.windowBackgroundText(true)
            )
        }

        /**
         * If bindData is called on a holder built with the primary constructor, this throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var itemBinding: PlayerProgramEntryViewBinding


        fun bindData(
            channel: ChannelData?,
            programEntry: ProgramEntry?,
            deviceType: DeviceType,
            isCurrentlyPlaying: Boolean,
            isTv: Boolean,
            position: Int
        ) {
            itemBinding.channelTextOrLogo.setChanneltext(channel?.displayName)
            // The logo variant asks for true when the window background isn't light. An empty logo
            // path stays empty, so the base URL alone is never passed.
            itemBinding.channelTextOrLogo.setLogosrc(
                if (channel?.getChannelLogo(
                        !ColorManager.windowBackground(
                            true
                        ).isLight()
                    ) == "") ""
                else
                    (PrefManager.getInstance(itemView.context).logoImageUrl + channel?.getChannelLogo(
                        !ColorManager.windowBackground(
                            true
                        ).isLight()
                    ))
            )

            // Without a channel number, the row shows its 1-based position padded to three digits,
            // e.g. position 4 gives "005". padStart never truncates, so position 999 gives "1000".
            itemBinding.programOverviewTextChannelSorter.text = channel?.number ?: (position + 1).toString().padStart(3, '0')
            itemBinding.programOverviewTextName.text = programEntry?.epg?.name ?: ""
            // With no EPG data, this line is left empty.
            itemBinding.programOverviewTextStartTime.text = programEntry?.epg?.let {
                "${it.startTimeFormatted} - ${it.getDurationFormatted(false)}"
            } ?: ""
            // INVISIBLE keeps the marker's space, so the row layout doesn't shift.
            itemBinding.currentPlayingChannelIndicator.visibility = if (isCurrentlyPlaying) View.VISIBLE else View.INVISIBLE
            if (isTv) {
                // Watch rights are checked against the parent channel and the parent program when
                // they exist.
                val channelToCheck = if (channel?.parentChannel == null) channel else channel.parentChannel
                val programEntryToCheck = if (programEntry?.epg?.parentProgram == null) programEntry?.epg else programEntry.epg?.parentProgram
                // Rows that can't be watched live are dimmed to 30% opacity.
                itemBinding.root.alpha = if (Util.isWatchingLiveAllowed(channelToCheck, programEntryToCheck, deviceType, itemView.context)) 1f else 0.3f
            }else{
                // For radio and other content, the row is dimmed unless the channel is streaming;
                // a null channel is dimmed too.
                itemBinding.root.alpha = if (channel?.streaming ?: false) 1f else 0.3f
            }
            // Applies the binding changes now, so a recycled row doesn't show stale values until
            // the next frame.
            itemBinding.executePendingBindings()
        }
    }
}
