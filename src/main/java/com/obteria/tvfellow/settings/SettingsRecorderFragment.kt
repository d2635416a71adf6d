/*
 * Shows two NumberPickers for the recording pre and post buffer, with range and value taken from
 * the fragment-scoped SettingsViewModel's prePostFix LiveData. The done button asks the view model
 * whether the picked values differ. If they do, it stores them, and the prePostFixSaving observer
 * closes the screen on success or shows a snackbar on failure. Unchanged values close the screen
 * at once.
 */
package com.obteria.tvfellow.settings

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The recorder's pre and post buffer: minutes a recording starts earlier and ends later, each
 * within the range the server gives (settings/recording). The done button saves changed values
 * and closes the screen once the server has accepted them.
 */
class SettingsRecorderFragment : BaseFragment() {

    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var prefixPicker: NumberPicker
    /**
     * Both pickers are bound in onCreateView and filled later by the prePostFix observer. Until it
     * emits, they keep whatever the layout gave them.
     */
    private lateinit var postfixPicker: NumberPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        settingsViewModel = ViewModelProvider(this, viewModelFactory)[SettingsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_recorder_fragment, container, false)
        view.setBackgroundColor(ColorManager.windowBackground(true))
        view.findViewById<TextView>(R.id.prefixLabel).setTextColor(ColorManager.windowBackgroundText())
        view.findViewById<TextView>(R.id.postfixLabel).setTextColor(ColorManager.windowBackgroundText())
        prefixPicker = view.findViewById(R.id.prefixPicker)
        postfixPicker = view.findViewById(R.id.postfixPicker)

        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        val doneIcon = ContextCompat.getDrawable(requireContext(), R.drawable.done__24dp)
        // getDrawable may return null, in which case nothing is tinted and the fab gets no image.
        doneIcon?.setColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN)
        fab.setImageDrawable(doneIcon)
        fab.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        fab.setColorFilter(ColorManager.accentText())
        fab.setOnClickListener {
            // Unchanged values need no request, so the screen simply closes. Changed values are
            // saved, and closing waits for the saving result observed in onViewCreated.
            if (settingsViewModel.checkChangedPrePostfixValues(prefixPicker.value, postfixPicker.value)) {
                settingsViewModel.storeCommonSettings(prefixPicker.value, postfixPicker.value)
            } else {
                activity?.onBackPressed()
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.menu_general)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()

        settingsViewModel.prePostFix.observe(viewLifecycleOwner) { prePostFix ->
            prePostFix ?: return@observe
            // Bounds are set before values because NumberPicker clamps a value to its current
            // range. For example, with a max still at 0, a prefix of 5 would become 0.
            prefixPicker.minValue = prePostFix.prefixLower
            prefixPicker.maxValue = prePostFix.prefixUpper
            prefixPicker.value = prePostFix.prefix
            postfixPicker.minValue = prePostFix.postfixLower
            postfixPicker.maxValue = prePostFix.postfixUpper
            postfixPicker.value = prePostFix.postfix
        }
        settingsViewModel.prePostFixSaving.observe(viewLifecycleOwner) { response ->
            if (response.status == Resource.Status.SUCCESS && response.data?.isSuccessful == true) {
                activity?.onBackPressed()
            } else {
                Snackbar.make(view, getString(R.string.saving_failed), Snackbar.LENGTH_SHORT).show()
            }
        }
    }
}
