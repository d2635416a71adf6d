/*
 * Builds a three-column grid of twelve key buttons, with the digits in dial-pad order and channel
 * down and up on either side of the 0. Each button comes from the parent RemoteControlFragment's
 * keyButton, so a tap goes through the parent's sendKey to the device the parent holds at that
 * moment.
 */
package com.obteria.tvfellow.remote.remotecontrol

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel.KEYMAP
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The remote control's digit keys, as on a phone's dial pad, with the channel keys beside the 0.
 */
class DigitsRemoteControlFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast throws unless this fragment is a child of RemoteControlFragment, which is how
        // showPage places it.
        val remote = parentFragment as RemoteControlFragment
        val context = inflater.context
        // List order is grid order: with three columns, entries fill row by row, so P-, 0 and P+
        // form the fourth row.
        val keys = listOf(
            "1" to KEYMAP.Digit1, "2" to KEYMAP.Digit2, "3" to KEYMAP.Digit3,
            "4" to KEYMAP.Digit4, "5" to KEYMAP.Digit5, "6" to KEYMAP.Digit6,
            "7" to KEYMAP.Digit7, "8" to KEYMAP.Digit8, "9" to KEYMAP.Digit9,
            "P-" to KEYMAP.ChannelDown, "0" to KEYMAP.Digit0, "P+" to KEYMAP.ChannelUp
        )
        return GridLayout(context).apply {
            columnCount = 3
            val margin = Util.dpToPixel(4, activity)
            keys.forEach { (label, key) ->
                addView(remote.keyButton(context, label, key), GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)
                ).apply {
                    // Zero width and height with weight 1 in both specs split the grid evenly into
                    // three equal columns and four equal rows, each cell with a 4 dp margin.
                    width = 0
                    height = 0
                    setMargins(margin, margin, margin, margin)
                })
            }
        }
    }
}
