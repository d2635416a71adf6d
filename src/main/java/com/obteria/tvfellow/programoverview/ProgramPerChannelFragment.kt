/*
 * Loads and lists one day of one channel's programmes. The channel and a day offset from today
 * come in the arguments, and the offset becomes that day's midnight through
 * ChannelProgramPagerFragment.dayFromToday. The programOfChannel observer is registered before the
 * load starts. It fills the list, shows the empty or error text, and scrolls to the running
 * programme. Details and context actions go through navigator, the enclosing pager fragment, so
 * navigation replaces the pager rather than this page.
 */
package com.obteria.tvfellow.programoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.tv.ProgramPerChannelViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * One day of a channel's programmes (a page of ChannelProgramPagerFragment), on its own
 * ProgramPerChannelViewModel. A row opens the programme's detail, its context button (or a long
 * press) the programme's actions; today's list starts at the programme running now.
 */
class ProgramPerChannelFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    companion object {
        private const val CHANNEL_KEY = "channel"
        private const val DAY_OFFSET_KEY = "dayOffset"

        /**
         * dayOffset is relative to today: 0 is today, -1 yesterday, 7 a week ahead.
         */
        fun newInstance(channel: ChannelData, dayOffset: Int) = ProgramPerChannelFragment().apply {
            arguments = Bundle().apply {
                putSerializable(CHANNEL_KEY, channel)
                putInt(DAY_OFFSET_KEY, dayOffset)
            }
        }
    }

    /**
     * Set from the arguments in onViewCreated. The click handlers read it and can only fire once
     * the view exists.
     */
    private lateinit var channel: ChannelData
    private lateinit var programPerChannelViewModel: ProgramPerChannelViewModel
    private lateinit var sharedProgramViewModel: SharedProgramViewModel
    private lateinit var playerViewModel: PlayerViewModel
    private var listAdapter: ListAdapter<ProgramEntryView>? = null

    /** The pager's fragment, which owns the fragment container's navigation. */
    private val navigator: BaseFragment get() = parentFragment as? BaseFragment ?: this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.program_per_channel_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        channel = requireArguments().getSerializable(CHANNEL_KEY) as ChannelData
        val dayOffset = requireArguments().getInt(DAY_OFFSET_KEY)

        // One view model per page, so the days in the pager each load and keep their own list.
        programPerChannelViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramPerChannelViewModel::class.java)
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)

        val emptyText = view.findViewById<TextView>(R.id.emptyViewText)
        emptyText.setTextColor(ColorManager.windowBackgroundText())
        listAdapter = ListAdapter(null, context)
        val recyclerView = view.findViewById<RecyclerView>(R.id.programListRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = listAdapter
        listAdapter?.addListener(this)

        programPerChannelViewModel.programOfChannel.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> {
                    val programs = resource.data.orEmpty()
                    // Each programme is wrapped with the channel's system name, or an empty name
                    // when it is missing. Rows get no header and hide the channel name, since the
                    // whole page is one channel.
                    listAdapter?.updateDataSet(programs.map {
                        ProgramEntryView(ProgramEntry(channel.systemName ?: "", it), channel, null, false, false, true)
                    })
                    // An empty day shows the no-programmes text instead of a blank list.
                    emptyText.visibility = if (programs.isEmpty()) View.VISIBLE else View.GONE
                    emptyText.text = getString(R.string.no_programs_for_day)
                    // Scrolls only when a running programme sits below the top. Index -1, meaning
                    // none is running, and index 0 need no scroll; index 4 brings the fifth row
                    // into view.
                    val running = programs.indexOfFirst { it.isActualProgram }
                    if (running > 0) recyclerView.scrollToPosition(running)
                }
                Resource.Status.ERROR -> {
                    emptyText.visibility = View.VISIBLE
                    // Same fallback order as the overview: service error, then resource message,
                    // then the generic text. The previous list stays.
                    emptyText.text = resource.serviceError?.message ?: resource.msg ?: getString(R.string.unknown_error)
                }
                else -> {}
            }
        }
        // Example: an offset of -2 loads from midnight two days before today.
        programPerChannelViewModel.loadDateForChannel(channel.id, ChannelProgramPagerFragment.dayFromToday(dayOffset))
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = listAdapter?.getItem(position) as? ProgramEntryView ?: return false
        // Rows without an entry are ignored, though every row built here carries one.
        val entry = item.entry ?: return false
        // There is no channel-name branch, because the channel name is hidden on these rows.
        if (view?.id == R.id.program_overview_context_button) {
            showContextActions(entry)
        } else {
            showProgramDetails(sharedProgramViewModel, channel, entry, navigator)
        }
        return false
    }

    override fun onItemLongClick(position: Int) {
        (listAdapter?.getItem(position) as? ProgramEntryView)?.entry?.let { showContextActions(it) }
    }

    private fun showContextActions(entry: ProgramEntry) {
        // navigator is passed so that details open from the pager's fragment, not from inside this
        // page. When no device type is known, MobileOtt is assumed.
        showProgramContextActions(
            channel, entry, playerViewModel.getProgramNow(channel),
            mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, sharedProgramViewModel,
            programPerChannelViewModel::addRecording, programPerChannelViewModel::addSeriesRecording,
            programPerChannelViewModel::deleteRecording, navigator
        )
    }
}
