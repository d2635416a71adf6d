/*
 * Provides one swipeable row of a sectioned FlexibleAdapter list that shows a recording of a
 * channel in the player. The item keeps the recording, its channel, the device type and the
 * content now streaming, and uses them for equality, hashing and text filtering on the channel's
 * display name. The adapter calls createViewHolder, which binds the layout and applies theme
 * colours once. It then calls bindViewHolder, which decides whether this recording is the one
 * playing and passes that to ViewHolder.bindData. bindData fills in the texts, dims rows that
 * can't be watched and loads an image through a fallback chain.
 */
package com.obteria.tvfellow.recording

import android.graphics.PorterDuff
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.databinding.PlayerRecordingEntryViewBinding
import com.obteria.tvfellow.utils.GlideApp
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder
import timber.log.Timber

class PlayerRecordingEntryView(
    var entry: Recording?,
    var channel: ChannelData?,
    var deviceType: DeviceType,
    val content: StreamingContentType?,
    private var header: HeaderItem?
) :
    AbstractFlexibleItem<PlayerRecordingEntryView.ViewHolder>(), IFilterable<String>,
    ISectionable<PlayerRecordingEntryView.ViewHolder, HeaderItem> {

    private val TAG = this.javaClass.name

    init {
        val deviceType = DeviceType.MobileOtt
        // isSwipeable is overridden to return true anyway, so the row stays swipeable whatever
        // flag is set here.
        setSwipeable(true)
    }

    override fun getHeader(): HeaderItem? {
        return header
    }

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }

    override fun isSwipeable(): Boolean {
        return true
    }

    /**
     * Items match only when channel ids, recording names and start dates are equal. Because of the
     * trailing == true, a null start date on this entry makes the result false, even when the
     * other entry's start date is also null.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PlayerRecordingEntryView) {
            val inItem = other
            return inItem.channel?.id == channel?.id &&
                    entry?.name.equals(inItem.entry?.name) &&
                    entry?.startDate?.equals(inItem.entry?.startDate) == true
        }
        return false
    }

    /**
     * With both entry and channel set, name, channel id and start date hashes are combined by XOR.
     * Otherwise the channel's system name is hashed, or the entry's name and start date. With
     * neither set, the result is 0.
     */
    override fun hashCode(): Int {
        return if (entry != null && channel != null) {
            entry?.name.hashCode()
                .xor(channel?.id.hashCode())
                .xor(entry?.startDate.hashCode())
        } else if (channel != null) {
            channel?.systemName.hashCode()
        } else if (null != entry) {
            entry!!.name.hashCode().xor(entry?.startDate.hashCode())
        } else {
            0
        }
    }

    /**
     * The filter for the client side filtering.
     *
     * @param constraint The query to test.
     * @return true for filtered items.
     */
    override fun filter(constraint: String?): Boolean {
        // A null or empty constraint, or a missing or empty display name, filters nothing out.
        // Otherwise the match ignores case and looks for a substring, so "sport" matches
        // "Eurosport".
        return if (null != constraint && constraint.isNotEmpty() && null != this.channel?.displayName && this.channel?.displayName!!.isNotEmpty()) {
            this.channel?.displayName?.contains(constraint, true) == true
        } else {
            false
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder {
        // bind returns null if the view's layout isn't a data-binding layout, and the !! then
        // throws.
        val binding = DataBindingUtil.bind<PlayerRecordingEntryViewBinding>(view)
        return ViewHolder(binding!!, view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        viewHolder: ViewHolder?,
        position: Int,
        payloads: List<Any?>
    ) {
        var currentlyPlaying = false

        // A row counts as playing only while a recording is streaming. The recording's channel
        // must be this channel or its sub-channel, and both its name and its jobId must equal this
        // entry's.
        if (content is StreamingContentTypeRecording) {
            currentlyPlaying =
                (channel?.id == content.recording.chId || channel?.subChannel?.id == content.recording.chId) &&
                        entry?.name == (content.recording).name &&
                        content.recording.jobId == entry?.jobId
        }
        viewHolder?.bindData(channel, entry, deviceType, currentlyPlaying, position)
    }

    override fun getLayoutRes(): Int {
        return R.layout.player_recording_entry_view
    }

    /**
     * Only the secondary constructor sets itemBinding. A holder made through the primary
     * constructor would throw when bindData reads it.
     */
    class ViewHolder(val view: View, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter) {

            private lateinit var itemBinding: PlayerRecordingEntryViewBinding

        constructor(binding: PlayerRecordingEntryViewBinding, view: View, adapter: FlexibleAdapter<*>):
        this(view, adapter){
            itemBinding = binding
            // SRC_IN repaints the indicator's opaque pixels in the window text colour and keeps
            // its shape.
            itemBinding.currentPlayingChannelIndicator.setColorFilter(
                ColorManager.windowBackgroundText(true),
                PorterDuff.Mode.SRC_IN
            )
            itemBinding.programOverviewTextName.setTextColor(ColorManager.windowBackgroundText(true))
            itemBinding.programOverviewTextStartTime.setTextColor(ColorManager.windowBackgroundText(true))
        }

        fun bindData(
            channel: ChannelData?,
            program: Recording?,
            deviceType: DeviceType,
            currentlyPlaying: Boolean,
            position: Int
        ) {
            // The channel (main, sub or parent) the recording belongs to
            val subChannel: ChannelData? = if (program?.chId == channel?.id) {
                // If program and channel are both null, the first comparison is null == null, so
                // this branch is taken and the result is still null.
                channel
            } else if (program?.chId == channel?.subChannel?.id) {
                channel?.subChannel
            } else if (program?.chId == channel?.parentChannel?.id) {
                channel?.parentChannel
            } else {
                null
            }
            // A null program is never startable. Otherwise Util decides with the resolved channel,
            // which may be null when no id matched.
            val canBeStarted: Boolean =
                (if (null != program)
                    Util.isWatchingAllowed(subChannel, program, deviceType) else false)

            Timber.e(
                "=====> channel = ${channel?.systemName}, recording: ${program?.name}" + "  canBeStarted: $canBeStarted"
            )
            itemBinding.programOverviewTextName.text = program?.name ?: ""
            // Series text is used only when subname is null. An empty subname is shown as it is.
            itemBinding.programOverviewTextStartTime.text = program?.subname ?: program?.getSeriesText(view.context)
            itemBinding.currentPlayingChannelIndicator.visibility = (if (currentlyPlaying) View.VISIBLE else View.INVISIBLE)
            // Rows that can't be started stay visible but are faded to 30 % opacity.
            itemBinding.root.alpha = if (canBeStarted) 1f else 0.3f
            itemBinding.root.context?.let {
                // This is empty when the recording has no image or an empty one. Otherwise it is
                // the EPG image prefix followed by the image path.
                val baseUrl = program?.image?.takeIf { image -> image.isNotEmpty() }?.let { image -> "${PrefManager.getInstance(it).epgImageUrl}$image" } ?: ""
                // The logo variant is picked for the window background colour and appended to the
                // logo URL prefix.
                var channelLogoUrl = "${PrefManager.getInstance(itemView.context).logoImageUrl}${
                    channel?.getChannelLogo(
                        ColorManager.windowBackground(true)
                    )
                }"

                val imgPlaceHolder = it.resources.getDrawable(R.drawable.noimage)
                // The no-image placeholder is the last fallback in every branch below.
                val errorBuilder =
                    GlideApp.with(it).load(imgPlaceHolder)
                        .fitCenter()

                // The recording image is tried first with centerCrop, then the channel logo with
                // centerInside, then the placeholder. Padding is reset in each branch because
                // recycled views keep the padding from their previous binding.
                var glide = if (baseUrl.isNotEmpty()) {
                    itemBinding.imageView.setPadding(0, 0, 0, 0)
                    GlideApp.with(it).load(baseUrl)
                        .error(
                            GlideApp.with(it).load(channelLogoUrl)
                                .error(errorBuilder).centerInside()
                        ).centerCrop()
                } else if (channelLogoUrl.isNotEmpty()) {
                    // Logos get horizontal 30 and vertical 10 pixel insets and are fit-centred, so
                    // they aren't cropped.
                    itemBinding.imageView.setPadding(30, 10, 30, 10)
                    GlideApp.with(it).load(channelLogoUrl)
                        .error(
                            errorBuilder
                        ).fitCenter()
                } else {
                    itemBinding.imageView.setPadding(0, 0, 0, 0)
                    errorBuilder
                }

                // The load request starts here and replaces whatever image the recycled view
                // showed before.
                glide.into(itemBinding.imageView)
            }
        }
    }
}
