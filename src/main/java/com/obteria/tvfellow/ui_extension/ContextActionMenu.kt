package com.obteria.tvfellow.ui_extension

import android.content.Context
import com.obteria.tvfellow.MobileApplication

/**
 * The message box of the app's screens: a BaseContextMenu of plain buttons. The base reads its
 * injected members but never injects itself, so this does before the view is made.
 */
class ContextActionMenu : BaseContextMenu<ContextMenuActionButton>() {

    override fun onAttach(context: Context) {
        MobileApplication.graph.inject(this)
        super.onAttach(context)
    }
}
