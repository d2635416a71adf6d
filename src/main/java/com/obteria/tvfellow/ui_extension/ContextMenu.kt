package com.obteria.tvfellow.ui_extension

/**
 * A context menu of actions.
 */
class ContextMenu : BaseContextMenu<ContextMenuActionButton>()
