/*
 * A row of the remote device list. It binds a RemoteDevice's name, kind and output tick, and reads
 * the tick from the shared connectedDevice BehaviorSubject at bind time. Rows are equal when their
 * serials match. The ViewHolder only looks up views and forwards its options button's clicks, and
 * bindViewHolder sets all texts, colours and visibility on each bind.
 */
package com.obteria.tvfellow.remote

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.subjects.BehaviorSubject

/**
 * A row of the device list: the device's name and kind (this phone is named so), a tick while it
 * is the output, and the button of its options menu.
 */
class RemoteDeviceEntryView(
    val device: RemoteDevice?,
    private val connectedDevice: BehaviorSubject<RemoteDevice>
) : AbstractFlexibleItem<RemoteDeviceEntryView.ViewHolder>() {

    /**
     * True while this device is the output (the connected device, matched by serial).
     */
    val selected: Boolean
        get() = device != null && connectedDevice.value?.serial == device.serial

    /**
     * Rows with the same serial are equal, and so are two rows without a device.
     */
    override fun equals(other: Any?): Boolean =
        other is RemoteDeviceEntryView && other.device?.serial == device?.serial

    /**
     * Hashes the serial alone, matching equals, or 0 when there is none.
     */
    override fun hashCode(): Int = device?.serial?.hashCode() ?: 0

    override fun getLayoutRes(): Int = R.layout.remote_device_entry_view

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder = ViewHolder(view, adapter)

    /**
     * The tick reflects connectedDevice only as of this bind, so a change of output shows once the
     * row is bound again.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        val context = holder.itemView.context
        holder.itemView.setBackgroundColor(ColorManager.cellBackground())
        // A device without a name is shown by its serial.
        holder.name.text = device?.name ?: device?.serial
        holder.type.text = context.getString(
            when {
                device?.currentDevice == true -> R.string.remote_device_this_device
                device?.isSTB == true -> R.string.remote_device_type_stb
                device?.isChromecast == true -> R.string.remote_device_type_chromecast
                else -> R.string.remote_device_type_mobile
            }
        )
        holder.name.setTextColor(ColorManager.cellBackgroundText())
        holder.type.setTextColor(ColorManager.cellBackgroundText())
        holder.selectedIcon.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
        // INVISIBLE rather than GONE keeps the icon's space, so the row's layout stays the same
        // whichever device is the output.
        holder.selectedIcon.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        holder.contextButton.setColorFilter(ColorManager.cellBackgroundText(), PorterDuff.Mode.SRC_IN)
    }

    /**
     * A tap on the options button reaches the adapter's click listener with the button as view.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        /**
         * The views are public because the item, not the holder, binds them.
         */
        val name: TextView = view.findViewById(R.id.remote_device_name)
        val type: TextView = view.findViewById(R.id.remote_device_type)
        val selectedIcon: ImageView = view.findViewById(R.id.remote_device_selected)
        val contextButton: ImageView = view.findViewById(R.id.context_button)

        init {
            contextButton.setOnClickListener(this)
        }
    }
}
