/*
 * Shows the user's recordings next to the player and starts playback of one on tap. It loads the
 * recordings through PlayerRecordingViewModel and keeps the last successful list in recordings.
 * The list is rebuilt through showRecordings() whenever the recordings, the stream content or the
 * output device type change. Each row is built from a recording, its channel, the device type and
 * the current stream content.
 */
package com.obteria.tvfellow.recording

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerRecordingViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.utils.BaseFragment

import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The recordings list beside the player: every recording with its channel, the one playing
 * marked; a tap plays one.
 */
class PlayerRecordingListFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    private lateinit var playerRecordingViewModel: PlayerRecordingViewModel
    private var listAdapter: ListAdapter<PlayerRecordingEntryView>? = null
    // null until the first answer, so the empty text waits for it
    private var recordings: List<Pair<Recording, ChannelData>>? = null

    private lateinit var emptyText: TextView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.player_recording_list_fragment, container, false)
        emptyText = view.findViewById(R.id.playerRecordingListEmptyText)
        emptyText.setTextColor(ColorManager.windowBackgroundText(true))
        progress = view.findViewById(R.id.playerRecordingListProgress)
        // Unlike the radio list, the click listener is given to the adapter's constructor here.
        listAdapter = ListAdapter(null, this, context)
        view.findViewById<RecyclerView>(R.id.playerRecordingList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerRecordingViewModel = ViewModelProvider(this, viewModelFactory).get(PlayerRecordingViewModel::class.java)

        playerRecordingViewModel.recordings.observe(viewLifecycleOwner) { res ->
            progress.visibility = if (res.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
            // Only a success changes the list; an error keeps the rows from before, and before any
            // success the empty text stays hidden.
            if (res.status == Resource.Status.SUCCESS) {
                // A success with no data counts as an empty list, so the empty text appears.
                recordings = res.data ?: listOf()
                showRecordings()
            }
        }
        // A change of what plays moves the mark; so does a change of the output device.
        playerRecordingViewModel.streamContent.observe(viewLifecycleOwner) { showRecordings() }
        mainViewModel.emissionDeviceType.observe(viewLifecycleOwner) { showRecordings() }
        // The load is started only after the three observers are registered.
        playerRecordingViewModel.loadRecordings()
    }

    private fun showRecordings() {
        // Reads the current values directly, so every trigger rebuilds all rows with the same
        // inputs; without a known device type MobileOtt is used.
        val deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt
        val content = playerRecordingViewModel.streamContent.value
        // updateDataSet replaces the whole data set with the new rows.
        listAdapter?.updateDataSet(recordings.orEmpty().map { PlayerRecordingEntryView(it.first, it.second, deviceType, content, null) })
        // While recordings is null (no answer yet) the comparison is false, so the empty text
        // stays hidden.
        emptyText.visibility = if (recordings?.isEmpty() == true) View.VISIBLE else View.GONE
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        (listAdapter?.getItem(position) as? PlayerRecordingEntryView)?.entry?.let { requestRecordingStream(it) }
        // Returning true lets the adapter activate the tapped row under its selection mode.
        return true
    }
}
