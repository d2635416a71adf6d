/*
 * Defines a header row for FlexibleAdapter lists with a title, an optional "show all" button, an
 * optional delete button and a background color. Identity is the id alone: equals and hashCode
 * both use only it. Sorting and filtering use other fields: ordering reads the tag, and the filter
 * matches on the title. HeaderViewHolder applies colors and wires clicks once, at creation.
 * bindViewHolder then refreshes the text and button visibility on full binds.
 */
package com.obteria.tvfellow.adapter

import android.graphics.Rect
import android.util.Log
import android.view.TouchDelegate
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Calendar
import java.util.Locale

class HeaderItem : AbstractHeaderItem<HeaderItem.HeaderViewHolder>, Comparable<Any>, IFilterable<String> {

    /**
     * The only field that equals and hashCode consult.
     */
    var id: String?
    var title: String? = null
    private var layoutResource: Int = R.layout.player_list_header_item
    var showMoreButton: Boolean = false
    var showDeleteButton: Boolean = false
    /**
     * The secondary constructor defaults this to -1, which HeaderViewHolder treats as "use the
     * window background color".
     */
    var backgroundColor: Int = 0
    var subtitle: String? = null
    var tag: Any? = null

    @Suppress("unused")
    constructor(id: String?) {
        this.id = id
        this.isDraggable = false
        this.isSwipeable = false
        this.isSelectable = false
        this.isHidden = true
    }

    constructor(
        id: String,
        title: String,
        layoutResource: Int,
        isExpandable: Boolean = false,
        backgroundColor: Int = -1,
        showDeleteButton: Boolean = false
    ) : this(id) {
        this.title = title
        this.layoutResource = layoutResource
        // The expandable flag is stored as showMoreButton and controls that button's visibility.
        this.showMoreButton = isExpandable
        this.showDeleteButton = showDeleteButton
        this.backgroundColor = backgroundColor
    }

    override fun equals(inObject: Any?): Boolean {
        // Two headers with the same id are equal even if their titles differ, which is consistent
        // with hashCode below.
        return if (inObject is HeaderItem) {
            this.id == inObject.id
        } else false
    }

    override fun compareTo(other: Any): Int {
        // The other item's tag is compared against this one's, which reverses the order. Example:
        // this tag 3 and other tag 5 gives 5.compareTo(3) = 1, so this header sorts after the
        // other, meaning descending order. Calendar tags are compared the same way. Non-headers
        // and other tag types give 0.
        var result = 0
        if (other is HeaderItem) {
            val otherTag = other.tag
            result = if (otherTag is Calendar) {
                val calendar = otherTag as Calendar
                calendar.compareTo(tag as Calendar?)
            } else if (otherTag is Int) {
                // A missing or non-integer own tag counts as 0
                otherTag.compareTo(tag as? Int ?: 0)
            } else {
                0
            }
        }
        return result
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    override fun getLayoutRes(): Int {
        return layoutResource
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): HeaderViewHolder {
        return HeaderViewHolder(view, adapter, backgroundColor)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: HeaderViewHolder?,
        position: Int,
        payloads: List<Any?>?
    ) {
        // When payloads are present the views are only logged and left untouched; a full rebind
        // happens only when there are none.
        if((payloads?.size ?: 0) > 0) {
            Log.i(this.javaClass.simpleName, "HeaderItem $id Payload $payloads")
        }

        else {
            // The button label is reset from the string resource on each full bind, so recycled
            // holders show the same text.
            holder?.itemView?.context?.getString(R.string.show_all)?.let {
                holder?.showMoreButton?.text = it
            }
            holder?.mTitle?.text = title
            if (showMoreButton) {
                holder?.showMoreButton?.visibility = View.VISIBLE
            } else {
                holder?.showMoreButton?.visibility = View.GONE
            }
            if (showDeleteButton) {
                holder?.deleteButton?.visibility = View.VISIBLE
            } else {
                holder?.deleteButton?.visibility = View.GONE
            }
        }
    }

    override fun filter(constraint: String?): Boolean {
        // The title is lowercased with the default locale and trimmed of characters up to space
        // before the substring check; the constraint is used as given. Example: " Drama " with
        // "dram" matches. A null title never matches.
        return title?.lowercase(Locale.getDefault())?.trim { it <= ' ' }?.contains(constraint.toString()) ?: false
    }

    override fun toString(): String {
        return "HeaderItem[id=$id, title=$title]"
    }

    class HeaderViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        backgroundColor: Int
    ) :
        FlexibleViewHolder(
            view,
            adapter,
            true
        ) {
        var mRootLayout: RelativeLayout? = view?.findViewById(R.id.header_root_layout)
        var mTitle: TextView? = view?.findViewById(R.id.header_title)
        var showMoreButton: TextView? = view?.findViewById(R.id.headerShowMoreButton)
        var deleteButton: TextView? = view?.findViewById(R.id.headerDeleteButton)


        init {
            // -1 selects the theme's window background; any other value is used as the color
            // itself.
            mRootLayout?.setBackgroundColor(if (backgroundColor == -1) ColorManager.windowBackground() else backgroundColor)
            mTitle?.setTextColor(ColorManager.windowBackgroundText())
            showMoreButton?.setTextColor(ColorManager.windowBackgroundText())
            deleteButton?.setTextColor(ColorManager.windowBackgroundText())

            // Enlarge the touch area of the delete button
            val delegateArea = 10
            val parent = deleteButton?.parent
            if(parent is View)
                // The work is posted so the hit rectangle is read after layout. getHitRect gives
                // coordinates in the parent, which is why the delegate is installed on the parent.
                // It replaces any touch delegate already there.
                parent.post {
                    val rect = Rect()
                    deleteButton?.getHitRect(rect)
                    // Widens the rectangle by 10 raw pixels on each side.
                    rect.top -= delegateArea
                    rect.bottom += delegateArea
                    rect.left -= delegateArea
                    rect.right += delegateArea
                    parent.touchDelegate = TouchDelegate(rect, deleteButton)
                }
            // The holder itself handles clicks on the delete button and the title.
            deleteButton?.setOnClickListener(this)
            mTitle?.setOnClickListener(this)
        }
    }
}
