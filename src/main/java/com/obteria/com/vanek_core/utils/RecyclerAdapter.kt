/*
 * Extends FlexibleAdapter with six optional callback slots and a view holder that routes each
 * item's key and focus events to them. Listeners passed to addListener are sorted into slots by
 * the interfaces they implement. ExtendedFlexibleViewHolder reads those slots, so its focus
 * handling is wired only if a focus or list-focus-lost slot is already set when the holder is
 * created. Key events go first to the key listener; a centre-button press and release then
 * produces a delayed item-click callback.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

open class RecyclerAdapter<T : IFlexible<*>> : FlexibleAdapter<T> {
    private val TAG = this::class.java.simpleName
    val context: Context?

    constructor(items: List<T>?, context: Context?) : super(items) {
        this.context = context
    }

    constructor(items: List<T>?, listeners: Any?, context: Context?)
            : super(items, listeners, true) {
        this.context = context
    }

    interface OnKeyListener {
        fun onKeyPressed(position: Int, v: View?, keyCode: Int, event: KeyEvent?): Boolean
    }

    interface OnFocusChangeListener {
        fun onFocusChangeListener(position: Int)
    }

    interface OnListFocusLostListener {
        fun onListFocusLost()
    }

    interface OnItemViewDidAppearListener {
        fun onItemViewDidAppear(position: Int)
    }

    interface OnItemViewClickListener {
        fun onItemViewClickListener(v: View?, item: Any?, position: Int)
    }

    interface OnViewDetachedFromWindowListener {
        fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder)
    }

    open class ExtendedFlexibleViewHolder @JvmOverloads constructor(view: View?, adapter: RecyclerAdapter<*>, stickyHeader: Boolean = false) : FlexibleViewHolder(view, adapter, stickyHeader) {
        private val TAG = this::class.java.simpleName

        /**
         * Optional background switcher. It is called only from the focus listener, which is not
         * installed when neither focus slot is set.
         */
        var fbm: FocusBackgroundManager? = null
        /**
         * Each holder gets its own key listener, which also remembers the view that received the
         * last centre-button press.
         */
        val keyListenerImpl = KeyListenerImplementation()
        protected var adapter: RecyclerAdapter<*>? = adapter
        protected var focusableView : View? = null

        init {
            // The focus target is the item view itself, or else its first focusable direct child.
            // Deeper descendants are not searched, and with no match focusableView stays null and
            // no key or focus listener is attached.
            if (view?.isFocusable == true) {
                focusableView = view

            } else {
                // Find the child that can be focused
                val child = view as ViewGroup
                val childCount = child.childCount
                for (i in 0 until childCount) {
                    val temp = child.getChildAt(i)
                    if (temp.isFocusable) {
                        focusableView = temp
                        break
                    }
                }
            }

            // Key and focus events are handled on the focusable view
            focusableView?.setOnKeyListener(keyListenerImpl)

            // This is checked once, when the holder is created, so slots filled later by
            // addListener add no focus handling to existing holders.
            if (adapter.focusChangeListener != null || adapter.listFocusLostListener != null) {
                focusableView?.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus && flexibleAdapterPosition > -1) {
                        fbm?.setFocusedBackground()
                        adapter.focusChangeListener?.onFocusChangeListener(flexibleAdapterPosition)

                    } else {
                        fbm?.setBackground()

                        // if this list is the one losing focus, check if any of its children has it
                        // if none of them has it, the whole list lost focus
                        var hasFocus = false
                        // Only children currently attached to the RecyclerView are scanned. A null
                        // recyclerView gives zero children, so the list counts as having lost
                        // focus.
                        val childCount = adapter.recyclerView?.childCount ?: 0
                        for (i in 0 until childCount) {
                            val v = adapter.recyclerView?.getChildAt(i)
                            if (v?.hasFocus() == true) {
                                hasFocus = true
                                break
                            }
                        }

                        if (!hasFocus && adapter.listFocusLostListener != null) {
                            adapter.listFocusLostListener?.onListFocusLost()
                        }
                    }
                }
            }
        }

        /**
         * Order matters because StateListDrawable uses the first state set that matches. An
         * unfocused view matches the transparent entry, and a focused one falls through to
         * focusColor.
         */
        protected open fun getStateListDrawable(focusColor: Int): StateListDrawable {
            val state_list = StateListDrawable()
            state_list.addState(intArrayOf(-android.R.attr.state_focused), ColorDrawable(Color.TRANSPARENT))
            state_list.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(focusColor))
            return state_list
        }

        interface FocusBackgroundManager {
            fun setFocusedBackground()
            fun setBackground()
        }

        inner class KeyListenerImplementation : View.OnKeyListener {
            var onKeyDownView: View? = null

            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                Timber.e("onKey, keyCode = $keyCode")

                // A key listener that returns true consumes the event and skips the click handling
                // below.
                if (adapter!!.keyListener?.onKeyPressed(flexibleAdapterPosition, v, keyCode, event) == true)
                    return true

                if (adapter!!.itemViewClickListener != null) {
                    // A click needs a DPAD_CENTER down followed by an up on a view with the same
                    // id. The down event only records the view.
                    if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        onKeyDownView = v

                    } else if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_CENTER && v?.id == onKeyDownView?.id) {
                        // Report the click 100 ms after the key is released on the same view
                        Single.fromCallable {
                                Timber.e("Delay timer, fromCallable")
                            }
                            .subscribeOn(Schedulers.io())
                            .delay(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .doOnSuccess {
                                // This runs on the main thread because the delay is scheduled
                                // there. The position is read at that moment, not at key release,
                                // and the item is fetched from the base holder's adapter at that
                                // position.
                                adapter?.itemViewClickListener?.onItemViewClickListener(v, mAdapter!!.getItem(flexibleAdapterPosition), flexibleAdapterPosition)
                            }.subscribe()
                    }
                }
                // Returning false lets the view's default key handling continue, even after a
                // click was scheduled.
                return false
            }
        }
    }

    /**
     * addListener fills these slots and the holders read them. Each slot holds at most one
     * listener.
     */
    var keyListener: OnKeyListener? = null
    var focusChangeListener: OnFocusChangeListener? = null
    var listFocusLostListener: OnListFocusLostListener? = null
    var itemViewDidAppearListener: OnItemViewDidAppearListener? = null
    var itemViewClickListener: OnItemViewClickListener? = null
    var onViewDetachedFromWindowListener: OnViewDetachedFromWindowListener? = null


    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        onViewDetachedFromWindowListener?.onViewDetachedFromWindow(holder)
    }

    override fun addListener(listener: Any?): FlexibleAdapter<T> {
        super.addListener(listener)

        // One object that implements several interfaces fills every matching slot, and a new
        // listener replaces any earlier one in the same slot.
        if (listener is OnKeyListener)
            keyListener = listener

        if (listener is OnFocusChangeListener)
            focusChangeListener = listener

        if (listener is OnItemViewDidAppearListener)
            itemViewDidAppearListener = listener

        if (listener is OnItemViewClickListener)
            itemViewClickListener = listener

        if (listener is OnListFocusLostListener)
            listFocusLostListener = listener

        if (listener is OnViewDetachedFromWindowListener)
            onViewDetachedFromWindowListener = listener

        return this
    }

    override fun removeListener(listener: Any?): FlexibleAdapter<T> {
        super.removeListener(listener)

        // Slots are cleared by interface, not by identity, so removing any OnKeyListener clears
        // keyListener even if a different object was stored there.
        if (listener is OnKeyListener)
            keyListener = null

        if (listener is OnFocusChangeListener)
            focusChangeListener = null

        if (listener is OnItemViewDidAppearListener)
            itemViewDidAppearListener = null

        if (listener is OnItemViewClickListener)
            itemViewClickListener = null

        if (listener is OnListFocusLostListener)
            listFocusLostListener = null

        if (listener is OnViewDetachedFromWindowListener)
            onViewDetachedFromWindowListener = null

        return this
    }
}
