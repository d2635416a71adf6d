/*
 * Hosts the remote control screen, which follows the activity-scoped RemoteViewModel's
 * remoteControlDevice stream, keeps the latest device and shows its name or serial as the title. A
 * fixed row of power, back and volume keys sits below a tab bar whose three tabs swap in a child
 * page fragment. Those pages build their buttons through keyButton, so every key, fixed or paged,
 * ends in sendKey and the view model with whatever device is current.
 */
package com.obteria.tvfellow.remote.remotecontrol

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel.KEYMAP
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * The remote control of a set-top box: the box the device list published as remoteControlDevice
 * gets the keys of three pages (digits, stream, swipe) and of the row below them (power, back,
 * volume).
 */
class RemoteControlFragment : BaseFragment() {

    private lateinit var remoteViewModel: RemoteViewModel
    /**
     * Holds the latest device from remoteControlDevice. It is null until the first emission, and
     * sendKey passes it on unchanged.
     */
    private var device: RemoteDevice? = null
    /**
     * Holds the device subscription. It is cleared in onDestroyView, so each new view subscribes
     * afresh.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.remote_control_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()

        // Activity scope gives this screen the same view model instance as other activity-scoped
        // users, such as TurnOffOption.
        remoteViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(RemoteViewModel::class.java)
        remoteViewModel.remoteControlDevice.subscribe {
            device = it
            title = it.name ?: it.serial
        }.addTo(compositeDisposable)

        view.findViewById<LinearLayout>(R.id.remote_control_keys).apply {
            // Each key gets weighted() params, so the five keys share the row width equally.
            addView(keyButton(context, getString(R.string.remote_key_power), KEYMAP.Power), weighted())
            addView(keyButton(context, getString(R.string.remote_key_back), KEYMAP.Back), weighted())
            addView(keyButton(context, "-", KEYMAP.VolumeDown), weighted())
            addView(keyButton(context, getString(R.string.remote_key_mute), KEYMAP.Mute), weighted())
            addView(keyButton(context, "+", KEYMAP.VolumeUp), weighted())
        }

        val tabs = view.findViewById<TabLayout>(R.id.remote_control_tabs)
        tabs.setBackgroundColor(ColorManager.primary())
        tabs.setTabTextColors(ColorManager.primaryText(), ColorManager.accent())
        tabs.setSelectedTabIndicatorColor(ColorManager.accent())
        listOf(R.string.remote_page_digits, R.string.remote_page_stream, R.string.remote_page_swipe).forEach {
            // Tabs are added unselected (false) before the listener exists, so the first page is
            // chosen explicitly below and not as a side effect of adding a tab.
            tabs.addTab(tabs.newTab().setText(it), false)
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The tab position goes straight to showPage: 0 for digits, 1 for stream, 2 for swipe.
            override fun onTabSelected(tab: TabLayout.Tab) = showPage(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // the digits first; a recreated screen keeps the page its fragment manager restored
        if (savedInstanceState == null) {
            tabs.getTabAt(0)?.select()
        }
    }

    private fun showPage(position: Int) {
        // Any position other than 1 or 2 falls back to the digits page.
        val page: Fragment = when (position) {
            1 -> StreamRemoteControlFragment()
            2 -> SwipeRemoteControlFragment()
            else -> DigitsRemoteControlFragment()
        }
        // replace removes the previous page, so only one child page sits in the container at a
        // time. A new fragment instance is created on every selection.
        childFragmentManager.beginTransaction().replace(R.id.remote_control_page, page).commit()
    }

    /**
     * Sends the key to the controlled box.
     */
    fun sendKey(key: KEYMAP) {
        remoteViewModel.sendKey(key, device)
    }

    /**
     * A key of the remote control, in the accent colours of the device menu's buttons.
     */
    fun keyButton(context: Context, label: String, key: KEYMAP): AppCompatButton =
        AppCompatButton(context).apply {
            text = label
            setSupportAllCaps(false)
            setTextColor(ColorManager.accentText())
            setBackgroundColor(ColorManager.accent())
            setTextAppearance(R.style.Headline)
            // Each button captures its key, but the click goes through sendKey, so the device is
            // read when the key is tapped, not when the button was built.
            setOnClickListener { sendKey(key) }
        }

    /**
     * Zero width with weight 1 makes the row keys equally wide. The 56 dp height and 4 dp margins
     * are converted to pixels for the current density.
     */
    private fun weighted() = LinearLayout.LayoutParams(0, Util.dpToPixel(56, activity), 1f).apply {
        val margin = Util.dpToPixel(4, activity)
        setMargins(margin, margin, margin, margin)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscription but keeps the CompositeDisposable usable, so the
        // subscription made in the next onViewCreated is still tracked.
        compositeDisposable.clear()
    }
}
