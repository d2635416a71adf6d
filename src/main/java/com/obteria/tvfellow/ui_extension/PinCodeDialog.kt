/*
 * Asks the user for a PIN, one single-character masked box per PIN digit, and reports success
 * through resultSubject. The dialog type from the arguments chooses where the expected PIN comes
 * from: the content stream of ParentalControlViewModel for Parental and Adult, or its
 * parentalControlObject LiveData for ParentalMenuPinProtection. A four-box row is built at once,
 * then rebuilt by setupDialog when the real PIN arrives. Filling the last box calls checkPinCode,
 * which on a match emits true, resets the attempt count and dismisses, and otherwise clears the
 * boxes and records a failed attempt. Failure counts come back through pinFailedDataObject, which
 * updates the error text or closes the dialog once the limit is reached.
 */
package com.obteria.tvfellow.ui_extension

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.settings.ParentalControlObject
import com.obteria.com.vanek_core.model.settings.PinType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.dialog.ColoredAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

import timber.log.Timber

/**
 * Acts only if the view still holds focus. Posting the call lets the keyboard request run after
 * the current layout and focus work has finished.
 */
private fun showTheKeyboardNow(view: View) {
  if (view.isFocused) {
    // Show the keyboard in a later message-loop pass.
    view.post {
      val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
  }
}

/**
 * Requests focus first. If the window has no focus yet, a keyboard request would be ignored, so it
 * waits for the first focus gain, shows the keyboard then and removes its listener so it fires
 * only once.
 */
fun View.focusAndShowKeyboard() {
  requestFocus()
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

/**
 * Non-cancelable dialog fragment. Create it through newInstance so the PIN type is carried in its
 * arguments.
 */
class PinCodeDialog : DialogFragment() {
    private var builder: ColoredAlertDialog? = null
    private var captionText: TextView? = null
    private var errorText: TextView? = null
    private var firstMessage: TextView? = null
    private var pinContainer: LinearLayout? = null
    private var progressBar: ProgressBar? = null

    /**
     * Input boxes in display order; index i holds the i-th PIN character. setupDialog rebuilds it,
     * and the watchers and key listeners read it by index.
     */
    private val list = arrayListOf<AppCompatEditText>()
    /**
     * A BehaviorSubject keeps its last value, so a subscriber that arrives after a correct entry
     * still receives it. Only true is emitted here, and only on a matching PIN.
     */
    val resultSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private lateinit var pinDialogType: ParentalControlManager.PinDialogType
    /**
     * Set only once a PIN has been loaded; checkPinCode tests isInitialized before comparing
     * against it.
     */
    private lateinit var pin: String
    private lateinit var pinInputErrorText: String

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var parentalControlViewModel: ParentalControlViewModel

    companion object {
        private const val DIALOG_TYPE_KEY = "pin_code_dialog_type"

        /**
         * Stores the type in the arguments Bundle, so the fragment gets it back when the system
         * recreates it. onCreate reads it and falls back to MenuPinProtection if it is missing.
         */
        fun newInstance(type: ParentalControlManager.PinDialogType): PinCodeDialog {
            return PinCodeDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(DIALOG_TYPE_KEY, type)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must happen here, before onCreateDialog uses viewModelFactory.
        MobileApplication.graph.inject(this)

        Timber.e("onCreate")

        // get pin dialog type, falling back to menu pin protection if it doesn't exist
        pinDialogType = arguments?.getSerializable(DIALOG_TYPE_KEY) as? ParentalControlManager.PinDialogType
                ?: ParentalControlManager.PinDialogType.MenuPinProtection

        // Format string filled in by the pinFailedDataObject observer with the attempts made, the
        // attempts left and the minutes of blocking.
        pinInputErrorText = getString(R

                .string.pinunlock_remaining_retries_message_wrongentries_blockedminutes)
    }

    override fun onResume() {
        super.onResume()

        Timber.e("onResume")

        // SRC_IN replaces the window background's colour with the cell background colour while
        // keeping its shape.
        dialog?.window?.decorView?.background?.colorFilter = PorterDuffColorFilter(ColorManager.cellBackground(
                true), PorterDuff.Mode.SRC_IN)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        Timber.e("onCreateDialog")

        // The back key and touches outside the dialog do not close it; only the Cancel button, a
        // correct PIN or the lock-out path do.
        isCancelable = false

        builder = ColoredAlertDialog(activity)
        val dialogView = activity?.layoutInflater?.inflate(R.layout.pin_code_view, null)
        dialogView?.background = ColorDrawable(ColorManager.cellBackground(true))

        captionText = dialogView?.findViewById(R.id.titleText)
        progressBar = dialogView?.findViewById(R.id.progress)
        errorText = dialogView?.findViewById(R.id.errorText)
        firstMessage = dialogView?.findViewById(R.id.firstMessageText)
        pinContainer = dialogView?.findViewById(R.id.pinContainer)

        captionText?.setTextColor(ColorManager.cellBackgroundText(true))
        errorText?.setTextColor(ColorManager.cellBackgroundText(true))
        firstMessage?.setTextColor(ColorManager.cellBackgroundText(true))
        pinContainer?.setBackgroundColor(Color.TRANSPARENT)

        progressBar?.progressTintList = ColorStateList.valueOf(ColorManager.cellBackgroundText(true))


        // Cancel dismisses the dialog without emitting anything on resultSubject.
        builder
                ?.setView(dialogView)
                ?.setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ -> dialogInterface.dismiss() }

        // Scoping the view model to the activity returns the instance the host activity already
        // holds for the same class.
        parentalControlViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[ParentalControlViewModel::class.java]

        // Parental and Adult read the PIN from the content being played. The stream is subscribed
        // here and loading is requested afterwards, at the end of this branch.
        if (pinDialogType == ParentalControlManager.PinDialogType.Parental || pinDialogType == ParentalControlManager.PinDialogType.Adult) {
            parentalControlViewModel
                    .contentTypeWithParentalControl
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                when (it.status) {
                                    Resource.Status.LOADING -> {
                                        setViewToLoadingState(true)
                                    }
                                    Resource.Status.SUCCESS -> {

                                        if (pinDialogType == ParentalControlManager.PinDialogType.Parental) {
                                            // Forced cast. A SUCCESS with null data throws here,
                                            // while the Adult branch uses a safe cast instead.
                                            val pair = it.data!! as Pair<StreamingContentType, ParentalControlObject?>
                                            var parentalRating = ""

                                            val content = pair.first
                                            if (content is StreamingContentTypeTv) {
                                                parentalRating = content.program?.parentalRating.toString()
                                            } else if (content is StreamingContentTypeRecording) {
                                                parentalRating = content.recording.parentalRating.toString()
                                            }

                                            val parentalControlObject = pair.second

                                            captionText?.text = context?.getString(R.string.pinbox_parentalpin_caption)
                                            firstMessage?.text = context?.getString(R.string.pinbox_parentalpin_msg)?.format(parentalRating, parentalControlObject?.fsk?.toString())

                                            // Without a parental PIN the boxes are not rebuilt and
                                            // pin stays unset, so checkPinCode just clears
                                            // whatever is typed.
                                            parentalControlObject?.parentalPin?.let {
                                                pin = it
                                                setupDialog(it)
                                            }
                                        } else if (pinDialogType == ParentalControlManager.PinDialogType.Adult) {
                                            captionText?.text = context?.getString(R.string.pinbox_adultpin_caption)
                                            firstMessage?.text = context?.getString(R.string.pinbox_adultpin_msg)

                                            val pair = it.data as? Pair<StreamingContentType, ParentalControlObject?>
                                            pair?.second?.adultPin?.let {
                                                pin = it
                                                setupDialog(it)
                                            }
                                        }

                                        // Runs even when no PIN was found, so the input and
                                        // message are shown again either way.
                                        setViewToLoadingState(false)
                                    }
                                    else -> {
                                    }
                                }
                            },
                            { Timber.e(it.localizedMessage) }
                    )
                    .addTo(compositeDisposable)

            // Triggers the load whose results reach the subscription above.
            parentalControlViewModel.loadContentWithParentalControl()
        } else if (pinDialogType == ParentalControlManager.PinDialogType.ParentalMenuPinProtection) {
            // Observing with this fragment as lifecycle owner ties the observer to the fragment's
            // lifecycle, so it needs no manual removal.
            parentalControlViewModel.parentalControlObject.observe(this, Observer {
                when (it.status) {
                    Resource.Status.LOADING -> {
                        setViewToLoadingState(true)
                    }
                    Resource.Status.SUCCESS -> {
                        firstMessage?.text = context?.getString(R.string.parentalcontrol_unlock)

                        val obj = it.data as? ParentalControlObject
                        obj?.let {
                            // The menu protection type code selects which of the three PINs is
                            // expected, along with the caption and description that go with it.
                            val type = it.menuPINProtection?.type
                            if (type != null) {
                                when (type.code) {
                                    PinType.Pin.code -> {
                                        pin = it.pin!!
                                        captionText?.text = getString(R.string.pinbox_pin_caption)
                                        firstMessage?.text = context?.getString(R.string.current_pin_description)
                                    }
                                    PinType.Adult.code -> {
                                        captionText?.text = getString(R.string.pinbox_adultpin_caption)
                                        pin = it.adultPin!!
                                        firstMessage?.text = context?.getString(R.string.current_epin_description)
                                    }
                                    PinType.Parental.code -> {
                                        captionText?.text = getString(R.string.pinbox_parentalpin_caption)
                                        pin = it.parentalPin!!
                                        firstMessage?.text = context?.getString(R.string.current_parentalpin_description)
                                    }
                                }
                            } else {
                                // With no protection type set, the adult PIN is expected.
                                pin = it.adultPin!!
                                firstMessage?.text = context?.getString(R.string.current_epin_description)
                            }

                            // Rebuilds the row with one box per character of the loaded PIN; a
                            // six-digit PIN gives six boxes.
                            setupDialog(pin)
                        }

                        setViewToLoadingState(false)
                    }
                    Resource.Status.ERROR -> Timber.e(it.throwable?.localizedMessage)
                    else -> {
                    }
                }
            })
        }


        // The triple is destructured into attempts made, maximum tries and minutes of blocking.
        parentalControlViewModel.pinFailedDataObject.observe(this, Observer { (attempts, maxTries, blockedMinutes) ->
            Timber.e("attempts = $attempts >= maxTries = $maxTries")
            // At the limit the view model shows the locked message and this dialog closes. Zero
            // attempts changes nothing, so a fresh or reset count leaves the error text untouched.
            // For example, 2 attempts of 3 with 5 minutes formats as 2, 1, 5.
            if (attempts >= maxTries) {
                // show pin locked message
                parentalControlViewModel.showPinBoxLockedMessage()
                dismiss()
            } else if (attempts > 0) {
                errorText?.text = String.format(pinInputErrorText, attempts, maxTries - attempts, blockedMinutes)
            }
        })

        // Only the length of this string is used, giving four boxes straight away; the load
        // handlers above replace them with a row sized to the real PIN.
        setupDialog("1234", true)

        return builder!!.create()
    }

    /**
     * Rebuilds the input row from scratch, so repeated calls never pile up boxes. The characters
     * of pinText are never read, only their count.
     */
    private fun setupDialog(pinText: String, isFirstTry: Boolean = false) {
        Timber.e("setupDialog")

        list.clear()
        pinContainer?.removeAllViews()

        pinText.forEachIndexed { i, _ ->
            val input = LayoutInflater.from(context).inflate(R.layout.pin_edit_text, null, false) as AppCompatEditText
            input.id = View.generateViewId()
            // Each box holds at most one character, so a box's text length is exactly 0 or 1 and
            // the watcher below can move on as soon as it reaches 1.
            input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            input.transformationMethod = PasswordTransformationMethod.getInstance()
            input.isFocusable = true
            input.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
            input.setTextColor(ColorManager.accent())

            input.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    @Suppress("NAME_SHADOWING")
                    val input = s.toString()

                    // A full box moves focus to the next one. In the last box, getOrNull returns
                    // null and the whole code is checked instead.
                    if (input.length == 1) {
                        val next = list.getOrNull(i + 1)
                        next?.requestFocus()

                        if (i == list.lastIndex) {
                            checkPinCode()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            // Delete on key-up clears the current box and steps focus back; in the first box
            // getOrNull(-1) is null, so focus stays put. Returning true consumes the event.
            input.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_UP) {
                    list.getOrNull(i)?.setText("")

                    list.getOrNull(i - 1)?.requestFocus()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }

            // Boxes are added in index order, so add(i) appends and keeps list index and PIN
            // position equal.
            list.add(i, input)

            // The 480 px are split evenly, so four boxes are 120 px wide each and six are 80 px,
            // plus 10 px of margin on each side.
            val params = ConstraintLayout.LayoutParams(480 / pinText.length, ViewGroup.LayoutParams.WRAP_CONTENT)

            params.leftMargin = 10
            params.rightMargin = 10

            pinContainer?.addView(input, params)
        }

        // D-pad left and right move along the row, and the first and last boxes point at
        // themselves so focus cannot leave it sideways.
        list.forEachIndexed { i, item ->
            item.nextFocusLeftId = if (i == 0) item.id else list[i - 1].id
            item.nextFocusRightId = if (i == list.lastIndex) item.id else list[i + 1].id
        }

        // Throws if pinText is empty, because list would then have no element 0.
        list[0].focusAndShowKeyboard()
    }

    /**
     * Uses INVISIBLE rather than GONE, so the dialog keeps its size while the progress bar takes
     * the place of the input.
     */
    private fun setViewToLoadingState(isLoading: Boolean) {
        val witchView = if (isLoading) View.INVISIBLE else View.VISIBLE
        val witchProgress = if (isLoading) View.VISIBLE else View.INVISIBLE
        pinContainer?.visibility = witchView
        firstMessage?.visibility = witchView
        progressBar?.visibility = witchProgress
    }

    /**
     * Called from the last box's watcher once it holds a character. Box texts are joined in order
     * and compared with pin as a string.
     */
    private fun checkPinCode() {
        var code = ""
        list.forEach { code += it.text }

        // If no PIN has loaded yet, the entry is thrown away and typing starts again at the first
        // box, without counting as a failed attempt.
        if (!::pin.isInitialized) {
            list.forEach {
                it.text?.clear()
            }
            list[0].requestFocus()
            return
        }

        if (pin == code) {
            resultSubject.onNext(true)
            // A correct entry asks the view model to reset the failed-attempt count.
            parentalControlViewModel.setBackPinAttempts()

            val imm =
                    requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            // The keyboard is hidden through the input container's window token before the dialog
            // goes away.
            imm?.hideSoftInputFromWindow(pinContainer?.windowToken, 0)

            dismiss()
        } else {
            errorText?.visibility = View.VISIBLE

            list.forEach {
                it.text?.clear()
            }

            list[0].requestFocus()

            // The view model records the failed attempt; the error text itself is updated by the
            // pinFailedDataObject observer.
            parentalControlViewModel.increaseParentalPinAttempts()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends the Rx subscription made in onCreateDialog; clear() still lets the container accept
        // new disposables later.
        compositeDisposable.clear()
    }
}
