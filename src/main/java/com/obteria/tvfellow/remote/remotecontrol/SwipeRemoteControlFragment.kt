/*
 * Turns touches on a full-size text pad into remote keys. The view's touch listener feeds every
 * event to a GestureDetector. A single tap sends OK and a fling sends one arrow key, both through
 * the parent RemoteControlFragment's sendKey.
 */
package com.obteria.tvfellow.remote.remotecontrol

import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel.KEYMAP
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment
import kotlin.math.abs

/**
 * The remote control's swipe pad: a swipe sends the arrow key of its main direction, a tap OK.
 */
class SwipeRemoteControlFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val remote = parentFragment as RemoteControlFragment
        val detector = GestureDetector(inflater.context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down claims the gesture. Otherwise the touch listener would return
            // false for ACTION_DOWN, later events would not arrive, and no tap or fling would be
            // seen.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                remote.sendKey(KEYMAP.Ok)
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                remote.sendKey(
                    if (abs(velocityX) > abs(velocityY)) {
                        if (velocityX > 0) KEYMAP.Right else KEYMAP.Left
                    } else {
                        if (velocityY > 0) KEYMAP.Down else KEYMAP.Up
                    }
                )
                return true
            }
        })
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.remote_swipe_hint)
            setTextColor(ColorManager.cellBackgroundText())
            setBackgroundColor(ColorManager.cellBackground())
            setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        }
    }
}
