/*
 * Holds a widget's grid position and span as a row and column index and size.
 */
package com.obteria.com.vanek_core.ui.widgets

data class WidgetLayoutSpec(
    val rowIndex: Int,
    val rowSize: Int,
    val columnIndex: Int,
    val columnSize: Int
)
