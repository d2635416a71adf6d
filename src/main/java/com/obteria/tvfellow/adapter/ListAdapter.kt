package com.obteria.tvfellow.adapter

import android.content.Context
import com.obteria.com.vanek_core.utils.RecyclerAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The app's list adapter. T names the rows a screen puts in; headers and footers of other item
 * types stand between them, so the adapter itself holds any flexible item.
 */
class ListAdapter<T : IFlexible<*>> : RecyclerAdapter<IFlexible<*>> {

    constructor(items: List<T>?, context: Context?) : super(items, context)

    constructor(items: List<T>?, listeners: Any?, context: Context?) : super(items, listeners, context)
}
