/*
 * Draws a divider under each item view of a RecyclerView, spanning the list width minus a
 * horizontal padding on each side. One constructor takes the theme's listDivider drawable with no
 * padding. The other takes a given drawable with a 16dp padding. Both draw passes compute the same
 * bounds, so the divider is painted under the items and again over them.
 */
package com.obteria.tvfellow.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.utils.Util

class SettingsItemDecoration : RecyclerView.ItemDecoration {
    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }

    /**
     * Must be non-null by the time drawing starts, since both draw passes dereference it with !!.
     */
    private var divider: Drawable? = null
    private var padding: Int = 0

    constructor(context: Context) {
        // recycle runs only after the drawable is read, because a recycled TypedArray may no
        // longer be used.
        context.obtainStyledAttributes(ATTRS).apply {
            divider = getDrawable(0)
            recycle()
        }
    }
    constructor(context: Context?, drawable: Drawable) {
        this.divider = drawable
        run {
            val metrics = DisplayMetrics()
            // With a null context or no display the metrics are not filled in before being
            // converted.
            context?.display?.getRealMetrics(metrics)
            padding = Util.dpToPixel(16, metrics)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        // Loops only over attached children, which are the rows currently laid out, not every
        // adapter item.
        for (i in 0..<childCount) {
            val child = parent.getChildAt(i)
            val childViewHolderPosition = parent.getChildAdapterPosition(child)
            parent.adapter!!.getItemViewType(childViewHolderPosition)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Example: a child whose bottom is 300 with a bottom margin of 4 and a 2px divider is
            // drawn from y=304 to y=306.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider!!.intrinsicHeight
            divider!!.setBounds(padding, top, parent.width - padding, bottom)
            divider!!.draw(c)
        }
    }

    /**
     * Repeats the onDraw bounds, so the same divider is also painted on top of the item views.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val childCount = parent.childCount
        for (i in 0..<childCount) {
            val child = parent.getChildAt(i)
            val childViewHolderPosition = parent.getChildAdapterPosition(child)
            parent.adapter!!.getItemViewType(childViewHolderPosition)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider!!.intrinsicHeight
            divider!!.setBounds(padding, top, parent.width - padding, bottom)
            divider!!.draw(c)
        }
    }
}
