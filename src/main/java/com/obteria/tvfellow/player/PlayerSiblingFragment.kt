package com.obteria.tvfellow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerSiblingViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.recording.PlayerRecordingListFragment
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The panel below the player (portrait) or in the drawer beside it (landscape): tabs for what is
 * on the channels now (CurrentProgramFragment), the playing channel's programmes
 * (ProgramsOfChannelFragment) and the recordings (PlayerRecordingListFragment).
 */
class PlayerSiblingFragment : BaseFragment() {

    private lateinit var siblingViewModel: PlayerSiblingViewModel
    private var tabs: List<Button> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.player_sibling_fragment, container, false)
        view.setBackgroundColor(ColorManager.windowBackground())
        tabs = listOf(R.id.sibling_tab_channels, R.id.sibling_tab_programs, R.id.sibling_tab_recordings).map { view.findViewById<Button>(it) }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { siblingViewModel.selectedTab.value = index } }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        siblingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerSiblingViewModel::class.java)
        siblingViewModel.selectedTab.observe(viewLifecycleOwner, Observer { showTab(it) })
        // Until a tab is chosen, a recording opens on the recordings, anything else on the channels.
        if (siblingViewModel.selectedTab.value == null) {
            siblingViewModel.selectedTab.value = if (streamingManager.streamContentSubject.value is StreamingContentTypeRecording) 2 else 0
        }
    }

    private fun showTab(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == index) ColorManager.accent() else ColorManager.windowBackgroundText()) }
        val tag = "sibling_tab_$index"
        if (childFragmentManager.findFragmentByTag(tag) != null) return
        val fragment: Fragment = when (index) {
            1 -> ProgramsOfChannelFragment()
            2 -> PlayerRecordingListFragment()
            else -> CurrentProgramFragment()
        }
        childFragmentManager.beginTransaction().replace(R.id.sibling_content, fragment, tag).commit()
    }
}
