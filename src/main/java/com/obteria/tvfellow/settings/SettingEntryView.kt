/*
 * Wraps one settings row as a FlexibleAdapter item: getLayoutRes picks a layout from viewType and
 * the entry's type, createViewHolder maps that layout back to a matching holder, and
 * bindViewHolder fills the holder with the entry's name, value, badge and enabled state. Only ITEM
 * rows read the entry. HEADER, FOOTER and SPACE rows all share the header layout and show the text
 * argument. Switch rows write user toggles back into the entry and report them through its
 * listener.
 */
package com.obteria.tvfellow.settings

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * entry is expected for ITEM rows, while text is read only for the other view types.
 */
class SettingEntryView (val viewType: EntryViewType, val entry: SettingsFragment.SettingItem?, val text: String?) : AbstractFlexibleItem<FlexibleViewHolder>() {
    companion object {
        enum class EntryViewType {
            ITEM,
            HEADER,
            FOOTER,
            SPACE,
        }
    }

    open class ItemBaseViewHolder(view: View?, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        var root = view?.findViewById<View>(R.id.settingEntryRoot)
        var name = view?.findViewById<View>(R.id.settingEntryName) as TextView

        /**
         * Uses a safe cast, so the badge is null in layouts without a badge view, and every badge
         * update below is skipped for those rows.
         */
        var badge = view?.findViewById<View>(R.id.badge) as? TextView
    }
    class ViewHolderTextValue(view: View?, adapter: FlexibleAdapter<*>) :
        ItemBaseViewHolder(view, adapter) {
        var textViewValue = view?.findViewById<TextView>(R.id.textValue)
    }
    class ViewHolderSwitch(view: View?, adapter: FlexibleAdapter<*>) :
        ItemBaseViewHolder(view, adapter) {
        var switchButton = view?.findViewById<SwitchCompat>(R.id.switchButton)
    }
    class ViewHolderHeader(view: View?, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter) {
        var root = view?.findViewById<View>(R.id.settingEntryRoot)
        var name = view?.findViewById<View>(R.id.settingEntryName) as TextView
    }

    /**
     * Items with no entry compare equal only to themselves, so every header, footer or space row
     * counts as distinct.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is SettingEntryView) {
            if (entry == null) {
                return false
            }
            return entry == other.entry
        }
        return false
    }

    /**
     * Matches equals: rows with the same entry share its hash, and entry-less rows fall back to
     * identity hashing.
     */
    override fun hashCode(): Int = entry?.hashCode() ?: super.hashCode()

    override fun getLayoutRes(): Int {
        // An ITEM with a null entry has a null type here, so it gets the plain text-value layout.
        if (viewType == EntryViewType.ITEM) {
            return when (entry?.type) {
                SettingsFragment.SettingViewType.SWITCH -> {
                    R.layout.setting_entry_switch
                }
                else -> {
                    R.layout.setting_entry_item
                }
            }
        }

        // Every non-ITEM type lands here, which is what lets bindViewHolder cast those rows to
        // ViewHolderHeader.
        return R.layout.setting_header_item
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): FlexibleViewHolder {
        // Depends on getLayoutRes returning one of these three layouts, so the holder class always
        // matches the inflated view.
        return when(layoutRes) {
            R.layout.setting_entry_item -> ViewHolderTextValue(view, adapter)
            R.layout.setting_entry_switch -> ViewHolderSwitch(view, adapter)
            R.layout.setting_header_item -> ViewHolderHeader(view, adapter)
            else -> ViewHolderTextValue(view, adapter)
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: FlexibleViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (viewType == EntryViewType.ITEM) {
            ((holder as? ItemBaseViewHolder)?.also {
                it.root?.setBackgroundColor(ColorManager.cellBackground())
                it.name.setTextColor(ColorManager.cellBackgroundText())
                it.name.text = entry?.name
                // Sets the adapter item's own enabled flag as well as the view's, and it defaults
                // to false when there is no entry.
                this.isEnabled = entry?.isEnabled ?: false
                it.root?.isEnabled = entry?.isEnabled ?: false
                // Disabled rows are dimmed to half opacity rather than hidden. The same rule is
                // applied to the value text below.
                it.name.alpha = if (this.isEnabled) 1.0f else 0.5f
                entry?.let { entry ->
                    val badgeValue = entry.badgeValue
                    it.badge?.text = badgeValue.toString()
                    // Only a positive count shows the badge. INVISIBLE keeps its space, so the row
                    // layout does not shift when the count drops to zero.
                    if (badgeValue > 0){
                        it.badge?.visibility = View.VISIBLE
                    } else {
                        it.badge?.visibility = View.INVISIBLE
                    }
                }
            })

            if (holder is ViewHolderTextValue) {
                holder.textViewValue?.let {
                    // Non-String values, for example a Boolean, give a null text, which clears any
                    // value left over from a recycled row.
                    it.text = entry?.value as? String
                }
                holder.textViewValue?.setTextColor(ColorManager.cellBackgroundText())
                holder.textViewValue?.alpha = if (this.isEnabled) 1.0f else 0.5f
            }
            else if (holder is ViewHolderSwitch) {
                holder.switchButton?.let {
                    // Setting isChecked fires the current listener, so the old listener, possibly
                    // one bound to another entry on a recycled holder, is removed first.
                    it.setOnCheckedChangeListener(null)
                    it.isChecked = entry?.value as? Boolean ?: false
                    it.setOnCheckedChangeListener { _, isChecked ->
                        entry?.let {
                            // The entry is updated before the callback, so a later rebind shows
                            // the user's choice and not the stale value.
                            entry.value = isChecked
                            entry.listener?.onSwitchChanged(entry.tagID, isChecked)
                        }
                    }

                    // ColorStateList picks the first spec that matches. Checked comes first, and
                    // the negated spec covers every unchecked state.
                    var states = arrayOf(
                        intArrayOf(android.R.attr.state_checked), // checked
                        intArrayOf(-android.R.attr.state_checked) // unchecked
                    )

                    val trackColors = intArrayOf(
                        ColorManager.accent(),
                        ColorManager.windowBackground()
                    )
                    val thumbColors = intArrayOf(
                        ColorManager.accent(),
                        ColorManager.primaryText()
                    )
                    val trackTint = ColorStateList(states, trackColors)
                    val thumbTint = ColorStateList(states, thumbColors)

                    it.trackTintList = trackTint
                    it.thumbTintList = thumbTint
                }
            }
        }
        else {
            with(holder as ViewHolderHeader) {
                this.name.setTextColor(ColorManager.windowBackgroundText())
                // Space and footer rows usually have no text and get an empty label.
                this.name.text = text ?: ""
            }
        }
    }
}
