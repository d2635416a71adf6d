/*
 * Drives the parental control screen from the activity-scoped ParentalControlViewModel. onCreate
 * asks it to load all settings. The view then observes the FSK levels, the settings object (which
 * can hide the adult PIN button), and the results of setting a level and of turning control off.
 * showLevels rebuilds the radio list from scratch on each emission, and after a failed level
 * change it rebuilds from the last known levels.
 */
package com.obteria.tvfellow.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.ChangePinCodeDialog
import com.obteria.tvfellow.utils.BaseFragment

/**
 * Parental control, opened after the PIN dialog: the age limit in force (or none) and changes of
 * the parental and adult PIN. A chosen limit is sent at once; the list follows the server's answer.
 */
class SettingsParentalControlFragment : BaseFragment() {

    private lateinit var parentalControlViewModel: ParentalControlViewModel
    /**
     * Set in onCreateView. showLevels and addButton fill this group, so they can only run once a
     * view exists.
     */
    private lateinit var group: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // Activity scope, shared with the PIN dialogs.
        parentalControlViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[ParentalControlViewModel::class.java]
        // Loading happens once per fragment instance, not once per view; a recreated view gets the
        // last values from the LiveData it observes.
        parentalControlViewModel.loadAllParentalControlSettings()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_parental_control_fragment, container, false)
        view.setBackgroundColor(ColorManager.windowBackground(true))
        view.findViewById<TextView>(R.id.fskLevelLabel).setTextColor(ColorManager.windowBackgroundText())
        group = view.findViewById(R.id.settingsChoiceGroup)
        // Both PIN buttons open the same dialog class under the same tag, differing only in the
        // PIN type passed to newInstance.
        view.findViewById<View>(R.id.changeParentalPinButton).setOnClickListener {
            ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.PARENTAL_PIN)
                .show(requireActivity().supportFragmentManager, "pinDialog")
        }
        view.findViewById<View>(R.id.changeAdultPinButton).setOnClickListener {
            ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.ADULT_PIN)
                .show(requireActivity().supportFragmentManager, "pinDialog")
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.menu_parentalcontrol)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()

        parentalControlViewModel.fskLevels.observe(viewLifecycleOwner) { levels -> showLevels(levels) }
        parentalControlViewModel.parentalControlObject.observe(viewLifecycleOwner) { resource ->
            val hideAdultPin = resource.data?.hideAdultPin ?: false
            view.findViewById<View>(R.id.changeAdultPinButton).visibility = if (hideAdultPin) View.GONE else View.VISIBLE
        }
        // Only a non-success status matters here; the second part of the pair is ignored.
        parentalControlViewModel.fskLevelFeedback.observe(viewLifecycleOwner) { (result, _) ->
            if (result.status != Resource.Status.SUCCESS) {
                Snackbar.make(view, getString(R.string.saving_failed), Snackbar.LENGTH_SHORT).show()
                // Rebuilding from the last known levels undoes the check the user just made,
                // because the group checks a button locally before the server answers.
                parentalControlViewModel.fskLevels.value?.let { showLevels(it) }
            }
        }
        parentalControlViewModel.parentControlTurnedOffSuccessfully.observe(viewLifecycleOwner) { result ->
            if (result.status == Resource.Status.SUCCESS) {
                // Turning control off succeeded, so all settings are reloaded rather than changed
                // locally.
                parentalControlViewModel.loadAllParentalControlSettings()
            } else {
                Snackbar.make(view, getString(R.string.saving_failed), Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * One button per level and one for no limit (checked when no level is selected).
     */
    private fun showLevels(levels: List<FskLevel>) {
        group.removeAllViews()
        // Only the first level flagged as selected is used, and any later flagged ones show
        // unchecked. For example, levels 6, 12 and 16 with none selected leave only the off button
        // checked.
        val selected = levels.firstOrNull { it.selected }
        addButton(getString(R.string.setting_parental_control_off), selected == null) {
            parentalControlViewModel.deactivateParentalControl()
        }
        levels.forEach { level ->
            addButton(level.name ?: level.id.toString(), level == selected) {
                parentalControlViewModel.setFskLevel(level)
            }
        }
    }

    private fun addButton(caption: String, checked: Boolean, onClick: () -> Unit) {
        // Ids come from generateViewId, so check can address buttons created on each rebuild.
        val button = RadioButton(requireContext())
        button.id = View.generateViewId()
        button.text = caption
        button.setTextColor(ColorManager.windowBackgroundText())
        // The action runs on clicks, not on checked-change events, so checking a button in code
        // sends nothing.
        button.setOnClickListener { onClick() }
        group.addView(button)
        if (checked) {
            group.check(button.id)
        }
    }
}
