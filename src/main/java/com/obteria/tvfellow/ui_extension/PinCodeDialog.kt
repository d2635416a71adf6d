package com.obteria.tvfellow.ui_extension

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

private fun showTheKeyboardNow(view: View) {
  // If the view is not focused, no keyboard is requested.
  if (view.isFocused) {
    // Show the keyboard in a later message-loop pass.
    view.post {
      val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
  }
}

fun View.focusAndShowKeyboard() {
  requestFocus()
  // The keyboard is requested only once the window has focus. Otherwise a one-shot listener waits
  // for the first focus gain and then removes itself.
  if (hasWindowFocus()) {
    showTheKeyboardNow(this)
  } else {
    viewTreeObserver.addOnWindowFocusChangeListener(
      object : ViewTreeObserver.OnWindowFocusChangeListener {
        override fun onWindowFocusChanged(hasFocus: Boolean) {
          if (hasFocus) {
            showTheKeyboardNow(this@focusAndShowKeyboard)
            viewTreeObserver.removeOnWindowFocusChangeListener(this)
          }
        }
      })
  }
}
