/*
 * Builds a vertical, centred column of four full-width key buttons through the parent
 * RemoteControlFragment's keyButton. Each tap is therefore sent through the parent to its current
 * device.
 */
package com.obteria.tvfellow.remote.remotecontrol

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel.KEYMAP
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The remote control's stream keys: rewind, play/pause, fast forward and stop.
 */
class StreamRemoteControlFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This needs to be hosted as a child of RemoteControlFragment; any other parent makes the
        // cast throw.
        val remote = parentFragment as RemoteControlFragment
        val context = inflater.context
        val keys = listOf(
            R.string.remote_key_rewind to KEYMAP.Rewind,
            R.string.remote_key_play_pause to KEYMAP.PlayPause,
            R.string.remote_key_fast_forward to KEYMAP.FastForward,
            R.string.remote_key_stop to KEYMAP.Stop
        )
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val margin = Util.dpToPixel(8, activity)
            // Labels here are string resources resolved with getString. Each button is 56 dp tall
            // with an 8 dp margin on every side.
            keys.forEach { (label, key) ->
                addView(remote.keyButton(context, getString(label), key), LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Util.dpToPixel(56, activity)
                ).apply { setMargins(margin, margin, margin, margin) })
            }
        }
    }
}
