package com.obteria.com.vanek_core.model

/**
 * A search hit, program entry or recording; the sorter puts mixed hits into one order.
 */
interface IContentType {
    fun getSorter(): Int
}
