/*
 * Lists the playing channel's programmes for today as text rows and turns a tap into a stream
 * request. The channel comes from the activity's PlayerViewModel. Each new channel clears
 * ProgramPerChannelViewModel and loads today. Each successful result replaces both the programs
 * list and the adapter's rows, so a row's position indexes programs. A tap compares the
 * programme's start and end with the current time to choose live, replay or nothing.
 */
package com.obteria.tvfellow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.tv.ProgramPerChannelViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.utils.BaseFragment
import java.util.Date

/**
 * Today's programmes of the playing channel beside the player. A past programme is watched as
 * replay, the running one live; a future one is not playable yet.
 */
class ProgramsOfChannelFragment : BaseFragment() {

    private lateinit var playerViewModel: PlayerViewModel
    private lateinit var programViewModel: ProgramPerChannelViewModel
    /**
     * Kept in the same order as the adapter's rows, so a clicked position indexes it directly. It
     * is replaced only on a successful load.
     */
    private var programs: List<ProgramEntry.Epg> = emptyList()
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs in onCreate, so it is done before any of the view callbacks below run.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        adapter = object : ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1) {
            // The root of simple_list_item_1 is a TextView, so every row gets the recolour; the
            // as? cast skips any other view.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).apply {
                    (this as? android.widget.TextView)?.setTextColor(ColorManager.windowBackgroundText())
                }
        }
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> onProgramClicked(programs[position]) }
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)
        programViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(ProgramPerChannelViewModel::class.java)

        // The view model caches by day only, so a new channel starts from an empty cache.
        playerViewModel.channel.observe(viewLifecycleOwner, Observer { channel ->
            channel ?: return@Observer
            programViewModel.clearData()
            programViewModel.loadDateForChannel(channel.id, Date())
        })
        programViewModel.programOfChannel.observe(viewLifecycleOwner, Observer { resource ->
            if (resource?.status == Resource.Status.SUCCESS) {
                // Loading and error results never reach this point, so the last list stays on
                // screen. A null data list empties it.
                programs = resource.data.orEmpty()
                adapter?.clear()
                adapter?.addAll(programs.map { "${it.startTimeFormatted}  ${it.name.orEmpty()}" })
            }
        })
    }

    private fun onProgramClicked(program: ProgramEntry.Epg) {
        val channel = playerViewModel.channel.value ?: return
        val now = Date()
        when {
            // Worked case, with the time now 20:30: a programme from 21:00 to 22:00 is ignored.
            // One from 20:15 to 21:00 is running and goes live. One from 19:00 to 20:30 has ended,
            // because its end is not after now, and goes to replay. A programme starting exactly
            // now counts as running.
            program.startDate.after(now) -> return
            program.endDate.after(now) -> requestChannelStream(channel, program)
            else -> streamingManager.startProgramAction(channel, program)
        }
    }
}
