/*
 * Builds one radio button per streaming quality at view creation and checks the one equal to the
 * quality read from PrefManager. A click writes that quality to the preferences and then passes it
 * to the fragment-scoped SettingsViewModel. The screen has no save button; each click takes effect
 * on its own.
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
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The streaming quality over a mobile network: low, standard or best. The choice is stored in the
 * preferences and handed to the player through the settings stream at once.
 */
class SettingsMobileNetworkQualityFragment : BaseFragment() {

    private lateinit var settingsViewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // Scoped to this fragment, so the view model lives only as long as this screen.
        settingsViewModel = ViewModelProvider(this, viewModelFactory)[SettingsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_choice_fragment, container, false)
        view.setBackgroundColor(ColorManager.windowBackground(true))
        val group = view.findViewById<RadioGroup>(R.id.settingsChoiceGroup)
        // The quality is read once per view creation. If it matches none of the three qualities,
        // no button is checked.
        val current = PrefManager.getInstance(requireContext()).mobileNetworkQuality
        listOf(
            StreamingSettingQuality.LOW to R.string.setting_streaming_quality_low,
            StreamingSettingQuality.MEDIUM to R.string.setting_streaming_quality_standard,
            StreamingSettingQuality.HIGH to R.string.setting_streaming_quality_best
        ).forEach { (quality, caption) ->
            val button = RadioButton(requireContext())
            // Generated ids keep the buttons made in code distinct, so RadioGroup.check can target
            // a single one.
            button.id = View.generateViewId()
            button.text = getString(caption)
            button.setTextColor(ColorManager.windowBackgroundText())
            // Every click stores and announces its quality, even when it is already the current
            // one.
            button.setOnClickListener {
                PrefManager.getInstance(requireContext()).setMobileNetworkQuality(quality)
                settingsViewModel.changeMobileNetworkQuality(quality)
            }
            group.addView(button)
            // The check comes after addView because RadioGroup.check looks the button up by id
            // among the group's children.
            if (quality == current) {
                group.check(button.id)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.setting_streaming_quality_caption)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()
    }
}
