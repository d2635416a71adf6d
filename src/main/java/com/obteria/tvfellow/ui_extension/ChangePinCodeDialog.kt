/*
 * Runs a three-step PIN change inside a dialog that back presses and outside touches cannot close:
 * the user types the current PIN, then a new PIN, then repeats it. newInstance stores the PIN
 * type, onCreateDialog builds the views, and onActivityCreated attaches to an activity-scoped
 * ParentalControlViewModel whose loaded data supplies the current PIN and the texts for that type.
 * setupDialog builds one single-character field per PIN character, and filling the last field
 * calls checkPinCode, which moves through the steps using newPinInputGranted and newPin as its
 * state. Failed-attempt counts from the view model update the error text or close the dialog once
 * the limit is reached.
 */
package com.obteria.tvfellow.ui_extension

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.dialog.ColoredAlertDialog

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import timber.log.Timber

class ChangePinCodeDialog : DialogFragment() {

    private var titleText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var errorText: TextView? = null
    private var firstMessage: TextView? = null
    private var pinContainer: LinearLayout? = null

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Holds the PIN fields in on-screen order. The watchers and key listeners move focus by index
     * into this list, so it must be rebuilt together with pinContainer's children.
     */
    private val list = mutableListOf<AppCompatEditText>()
    /**
     * Empty until the first new-PIN entry is accepted. Once it is non-empty, the next complete
     * entry is the repeat, which must match it.
     */
    private var newPin: String = ""
    /**
     * Set only when a SUCCESS load arrives for the chosen type. checkPinCode tests isInitialized,
     * so anything typed into the placeholder fields before loading is simply cleared.
     */
    private lateinit var oldPin: String
    private lateinit var parentalControlViewModel: ParentalControlViewModel
    /**
     * Becomes true once the current PIN has matched, which switches checkPinCode from verifying
     * the old PIN to collecting the new one.
     */
    private var newPinInputGranted: Boolean = false
    private lateinit var type: ParentalControlViewModel.PIN_TYPE
    private lateinit var repeatNewPinText: String
    private lateinit var enterNewPinText: String
    private var builder: ColoredAlertDialog? = null
    private lateinit var pinInputErrorText: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        Timber.e("onCreate")
        // The dialog must be created through newInstance; otherwise arguments is null and this
        // cast to a non-null type throws.
        type = arguments?.getSerializable(PIN_TYPE_KEY) as ParentalControlViewModel.PIN_TYPE
        pinInputErrorText =
            getString(R.string.pinunlock_remaining_retries_message_wrongentries_blockedminutes)
    }

    private val compositeDisposable = CompositeDisposable()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.e("onActivityCreated")


        // Scoped to the activity, so the dialog shares the view model instance and its loaded data
        // with the screen that opened it.
        parentalControlViewModel =
            ViewModelProvider(requireActivity(), viewModelFactory).get(ParentalControlViewModel::class.java)

        parentalControlViewModel.parentalControlObject.observe(this, Observer {
            when (it.status) {
                Resource.Status.LOADING -> {
                    setViewToLoadingState(true)
                }
                Resource.Status.SUCCESS -> {
                    var title = ""
                    var description = ""
                    // Each type picks its own caption, prompt texts and stored PIN. The prompt
                    // strings are kept in fields because checkPinCode shows them in later steps.
                    when (type) {
                        ParentalControlViewModel.PIN_TYPE.PIN -> {
                            title = getString(R.string.pinbox_pin_caption)
                            description = getString(R.string.current_pin_description)
                            oldPin = it.data?.pin.toString()
                            enterNewPinText = getString(R.string.new_pin)
                            repeatNewPinText = getString(R.string.repeat_new_pin)
                        }
                        ParentalControlViewModel.PIN_TYPE.ADULT_PIN -> {
                            title = getString(R.string.pinbox_adultpin_caption)
                            description = getString(R.string.current_epin_description)
                            oldPin = it.data?.adultPin.toString()
                            enterNewPinText = getString(R.string.new_epin)
                            repeatNewPinText = getString(R.string.repeat_new_epin)
                        }
                        ParentalControlViewModel.PIN_TYPE.PARENTAL_PIN -> {
                            title = getString(R.string.pinbox_parentalpin_caption)
                            description = getString(R.string.current_parentalpin_description)
                            oldPin = it.data?.parentalPin.toString()
                            enterNewPinText = getString(R.string.new_parentalpin)
                            repeatNewPinText = getString(R.string.repeat_new_parentalpin)
                        }
                    }
                    setViewToLoadingState(false)

                    titleText?.text = title
                    firstMessage?.text = description

                    // Rebuilds the fields so their count equals the length of the stored PIN; for
                    // example, a six-character PIN gives six fields. This also fixes the length of
                    // the new PIN.
                    setupDialog(oldPin)

                }
                else -> {
                }
            }
        })

        // Example: 2 failed attempts with maxTries 3 fills the message with 2, then 1 remaining
        // try, then the blocked minutes. At 3 attempts the lock message is requested and the
        // dialog closes. A count of 0, as after setBackPinAttempts, leaves the text unchanged.
        parentalControlViewModel.pinFailedDataObject.observe(this, Observer {
            Timber.e("attempts = ${it.failedAttempts} >= maxTries = ${it.maxTries}")
            if (it.failedAttempts >= it.maxTries) {
                parentalControlViewModel.showPinBoxLockedMessage()
                dismiss()
            } else if (it.failedAttempts > 0) {
                errorText?.text =
                    String.format(
                        pinInputErrorText,
                        it.failedAttempts,
                        it.maxTries - it.failedAttempts,
                        it.blockedMinutes
                    )
            }

        })
        // Four placeholder fields until the current PIN has been loaded
        setupDialog("1234")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)


        Timber.e("onCreateDialog")
        // Back presses and outside touches no longer close the dialog; only the Cancel button or a
        // dismiss call in code does.
        this.isCancelable = false

        builder = ColoredAlertDialog(activity)
        // Inflated without a parent because the alert dialog supplies the container through
        // setView.
        val dialogView: View? = activity?.getLayoutInflater()?.inflate(R.layout.pin_code_view, null)

        titleText = dialogView?.findViewById(R.id.titleText)
        progressBar = dialogView?.findViewById(R.id.progress)
        errorText = dialogView?.findViewById(R.id.errorText)
        firstMessage = dialogView?.findViewById(R.id.firstMessageText)
        pinContainer = dialogView?.findViewById(R.id.pinContainer)


        titleText?.setTextColor(ColorManager.cellBackgroundText(true))
        errorText?.setTextColor(ColorManager.cellBackgroundText(true))
        firstMessage?.setTextColor(ColorManager.cellBackgroundText(true))
        pinContainer?.setBackgroundColor(Color.TRANSPARENT)
        progressBar?.progressTintList =
            ColorStateList.valueOf(ColorManager.cellBackgroundText(true))


        builder
            ?.setView(dialogView)
            ?.setNegativeButton(
                getString(R.string.cancel)
            ) { dialog, _ -> dialog.dismiss() }


        return builder!!.create()
    }


    override fun onResume() {
        super.onResume()
        // SRC_IN keeps the shape of the window background and replaces its colors with the cell
        // background color.
        dialog?.window?.decorView?.background?.colorFilter =
            PorterDuffColorFilter(ColorManager.cellBackground(true), PorterDuff.Mode.SRC_IN)
    }

    private fun setupDialog(pinText: String) {
        Timber.e("setupDialog, with pin length = ${pinText.length}")
        // Clearing both the list and the container first lets this run again, as when the
        // placeholder fields are replaced after loading.
        list.clear()
        pinContainer?.removeAllViews()
        pinText.forEachIndexed { index, _ ->
            val pinEditText =
                (LayoutInflater.from(context).inflate(R.layout.pin_edit_text, null, false) as AppCompatEditText)
                    .apply {
                        id = View.generateViewId()
                        // One character per field, so the watcher below can treat a length of 1 as
                        // meaning the field is filled.
                        filters = arrayOf<InputFilter>(
                            InputFilter.LengthFilter(1)
                        )
                        transformationMethod = PasswordTransformationMethod.getInstance()
                        isFocusable = true

                        this.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
                        this.setTextColor(ColorManager.accent())
                        addTextChangedListener(object :
                            TextWatcher {
                            override fun afterTextChanged(s: Editable?) {

                                // Filling a field moves focus to the next one, and filling the
                                // last one submits. Clearing a field gives length 0 and triggers
                                // neither, so the clears inside checkPinCode do not re-enter it.
                                // Submission depends only on the last field, so earlier fields may
                                // still be empty.
                                if (s.toString().length == 1 && index + 1 in list.indices) {
                                    list[index + 1].requestFocus()
                                }
                                if (s.toString().length == 1 && index == list.lastIndex) {
                                    checkPinCode()
                                }
                            }

                            override fun beforeTextChanged(
                                s: CharSequence?, start: Int, count: Int, after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?, start: Int, before: Int, count: Int
                            ) {
                            }
                        })
                        setOnKeyListener(object : View.OnKeyListener {
                            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                                // Acting only on ACTION_UP handles each delete press once: it
                                // empties this field, steps focus back one field and consumes the
                                // event. Other keys pass through.
                                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event!!.action == KeyEvent.ACTION_UP)) {
                                    if (index in list.indices) {
                                        list[index].setText("")
                                    }
                                    if (index - 1 in list.indices) {
                                        list[index - 1].requestFocus()
                                    }
                                    return true
                                }
                                return false
                            }
                        })
                    }
            // index equals the current list size here, so this appends in display order.
            list.add(index, pinEditText)
            // The 480-pixel row is split evenly; for example, 4 fields are 120 px wide each, with
            // a 10 px margin on both sides. -2 is WRAP_CONTENT for the height.
            val pinLayoutParams = ConstraintLayout.LayoutParams(480 / pinText.length, -2).apply {
                leftMargin = 10
                rightMargin = 10
            }
            pinContainer?.addView(pinEditText, pinLayoutParams)
        }

        // Left and right focus links chain the fields together. The first and last fields point at
        // themselves, so D-pad focus cannot leave the row sideways.
        list.forEachIndexed { index, editText ->

            editText.nextFocusLeftId =
                if (index == 0) {
                    editText.id
                } else {
                    list[index - 1].id
                }
            editText.nextFocusRightId =
                if (index == list.lastIndex) {
                    editText.id
                } else {
                    list[index + 1].id
                }
        }
        // Each rebuild starts input at the first field.
        list[0].focusAndShowKeyboard()
    }

    /**
     * INVISIBLE rather than GONE keeps the layout size stable while loading. The title and error
     * text are left as they are.
     */
    private fun setViewToLoadingState(isLoading: Boolean) {
        val contentVisibility: Int
        val progressVisibility: Int
        if (isLoading) {
            contentVisibility = View.INVISIBLE
            progressVisibility = View.VISIBLE
        } else {
            progressVisibility = View.INVISIBLE
            contentVisibility = View.VISIBLE
        }
        pinContainer?.visibility = contentVisibility
        firstMessage?.visibility = contentVisibility
        progressBar?.visibility = progressVisibility
    }

    private fun checkPinCode() {
        // Concatenates the fields in order. An empty field adds nothing, so the result can be
        // shorter than the number of fields.
        var pinCode = ""
        list.forEach { editText ->
            pinCode += editText.text
        }
        if (newPinInputGranted) {
            if (newPin.isEmpty()) {
                // A partial entry is rejected without a message, so the new PIN always has one
                // character per field.
                if (pinCode.length < list.size) {
                    list.forEach { editText ->
                        editText.text?.clear()
                    }
                    list[0].requestFocus()
                    return
                }
                newPin = pinCode
                list.forEach { editText ->
                    editText.text?.clear()
                }
                list[0].requestFocus()
                firstMessage?.text = repeatNewPinText
            } else {
                // On a mismatch newPin is kept, so the user retries only the repeat rather than
                // entering the new PIN again.
                if (pinCode != newPin) {
                    list.forEach { editText ->
                        editText.text?.clear()
                    }
                    list[0].requestFocus()
                    errorText?.setText(getString(R.string.wrong_pin))
                    errorText?.visibility = View.VISIBLE
                } else {
                    // Hiding the fields stops further input while the change request runs. The
                    // dialog closes on the first value the returned LiveData emits, whatever its
                    // status.
                    list.forEach { editText ->
                        editText.visibility = View.INVISIBLE
                    }
                    firstMessage?.text = ""
                    parentalControlViewModel.changePin(newPin, type).observe(this,
                        Observer {
                            this.dismiss()
                        }
                    )
                }
            }
        } else {
            if (!::oldPin.isInitialized) {
                list.forEach { editText ->
                    editText.text?.clear()
                }
                list[0].requestFocus()
                return
            }
            // A wrong PIN raises the failed count, which comes back through pinFailedDataObject to
            // update or close the dialog. A correct PIN resets the count through
            // setBackPinAttempts.
            if (oldPin == pinCode) {
                newPinInputGranted = true
                list.forEach { editText ->
                    editText.text?.clear()
                }
                list[0].requestFocus()
                parentalControlViewModel.setBackPinAttempts()
                firstMessage?.text = enterNewPinText
                errorText?.visibility = View.INVISIBLE
            } else {
                errorText?.visibility = View.VISIBLE
                list.forEach { editText ->
                    editText.text?.clear()
                }
                list[0].requestFocus()
                parentalControlViewModel.increaseParentalPinAttempts()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        parentalControlViewModel.pinFailedAttempts.removeObservers(this)
        parentalControlViewModel.parentalControlObject.removeObservers(this)
        Timber.e("onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("onDestroy")
        compositeDisposable.clear()
    }


    companion object {
        private val PIN_TYPE_KEY = "pin_type_key"
        /**
         * Stores the PIN type as a Serializable argument, so it is kept when the fragment is
         * re-created and is read back in onCreate.
         */
        fun newInstance(type: ParentalControlViewModel.PIN_TYPE): ChangePinCodeDialog {
            val args = Bundle().apply {
                putSerializable(PIN_TYPE_KEY, type)
            }
            val fragment = ChangePinCodeDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
