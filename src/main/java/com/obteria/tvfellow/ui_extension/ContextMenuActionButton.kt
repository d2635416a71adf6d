/*
 * Describes one menu button: its label, its optional action and whether it closes the menu.
 */
package com.obteria.tvfellow.ui_extension

data class ContextMenuActionButton (
    val data: (() -> Any?)?,
    val text: String,
    val closeAfterExecution: Boolean = true)
