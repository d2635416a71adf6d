/*
 * Offers the SD fallback choice as two radio buttons and checks the one equal to the value stored
 * in the provider parameters. A click only hands the value to the activity-scoped
 * SettingsViewModel's setSDFallback. The checked button then shows the RadioGroup's own state, not
 * a server answer.
 */
package com.obteria.tvfellow.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment

/**
 * Whether a channel without HD plays in SD at once (yes) or asks first (ask). The choice is sent
 * to the server; the stored provider parameters follow once it is accepted.
 */
class SettingsSDFallbackFragment : BaseFragment() {

    private lateinit var settingsViewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // Activity scope: the request must not be disposed when this screen closes right after a tap.
        settingsViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[SettingsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_choice_fragment, container, false)
        view.setBackgroundColor(ColorManager.windowBackground(true))
        val group = view.findViewById<RadioGroup>(R.id.settingsChoiceGroup)
        // With no provider parameters, or a stored value matching neither option, no button is
        // checked.
        val current = PrefManager.getInstance(requireContext()).providerParams?.sdFallbackValue
        listOf(
            SDFallbackValue.YES to R.string.yes,
            SDFallbackValue.ASK to R.string.setting_sd_fallback_value_ask
        ).forEach { (value, caption) ->
            val button = RadioButton(requireContext())
            // Generated ids let check select the button once it has been added.
            button.id = View.generateViewId()
            button.text = getString(caption)
            button.setTextColor(ColorManager.windowBackgroundText())
            // Every click sends its value, even when it is already the current one. Nothing is
            // written to PrefManager here.
            button.setOnClickListener { settingsViewModel.setSDFallback(value) }
            group.addView(button)
            // The check reflects the preferences as read at view creation, not any later change.
            if (value == current) {
                group.check(button.id)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.setting_sd_fallback_displayname)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()
    }
}
