/*
 * Lists each radio station with the programme running on it now, and lets the user play a station
 * or open that programme's recording actions. onViewCreated wires the views, obtains the view
 * models and observes ProgramViewModel.radioEntries. It then asks for the first load; a pull to
 * refresh asks again with false. Each Resource state drives the refresh spinner and the error
 * text, and a success replaces all rows under one shared header. Taps come back through
 * onItemClick and onItemLongClick, and both look the row up in listAdapter by position.
 */
package com.obteria.tvfellow.programoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The radio stations with their current programme (ProgramViewModel.getRadioProgram), pull to
 * refresh. A row plays its station, its context button (or a long press) opens the programme's
 * actions.
 */
class RadioProgramFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    private lateinit var programViewModel: ProgramViewModel
    private lateinit var sharedProgramViewModel: SharedProgramViewModel
    private lateinit var playerViewModel: PlayerViewModel
    private var listAdapter: ListAdapter<ProgramEntryView>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.radio_program_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.menu_radio)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()
        view.setBackgroundColor(ColorManager.windowBackground(true))

        // ProgramViewModel is scoped to this fragment, while SharedProgramViewModel and
        // PlayerViewModel come from the activity, so other screens of the same activity see the
        // same instances.
        programViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramViewModel::class.java)
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)

        val errorText = view.findViewById<TextView>(R.id.errorTextMsg)
        errorText.setTextColor(ColorManager.windowBackgroundText())
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // A pull to refresh calls getRadioProgram(false), whereas the first load in this method
        // uses the default argument.
        swipeRefreshLayout.setOnRefreshListener { programViewModel.getRadioProgram(false) }

        // The adapter starts with no items; rows arrive only through the radioEntries observer.
        listAdapter = ListAdapter(null, context)
        val recyclerView = view.findViewById<RecyclerView>(R.id.programListRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = listAdapter
        // The fragment implements both listener interfaces, so this one registration delivers taps
        // and long presses alike.
        listAdapter?.addListener(this)

        programViewModel.radioEntries.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                // Only the spinner changes while loading, so the previous rows and any error text
                // stay until an answer arrives.
                Resource.Status.LOADING -> swipeRefreshLayout.isRefreshing = true
                Resource.Status.SUCCESS -> {
                    swipeRefreshLayout.isRefreshing = false
                    errorText.visibility = View.GONE
                    // One header object is made per success and given to every row, so all
                    // stations fall into a single section.
                    val header = HeaderItem("R1", getString(R.string.now_on), R.layout.header_title_item)
                    // Each station with the programme running on it now.
                    val rows = resource.data.orEmpty().map { (channel, nowNext, _) ->
                        ProgramEntryView(nowNext.first, channel, header, true, false, true)
                    }
                    // Clearing first and then inserting at index 0 replaces the whole list rather
                    // than merging it, so stations missing from the new answer disappear.
                    listAdapter?.clear()
                    listAdapter?.addItems(0, rows)
                    // Headers are switched on only the first time; on later successes
                    // areHeadersShown() is already true and this is skipped.
                    if (listAdapter?.areHeadersShown() == false) {
                        listAdapter?.setDisplayHeadersAtStartUp(true)?.showAllHeaders()
                    }
                }
                Resource.Status.ERROR -> {
                    swipeRefreshLayout.isRefreshing = false
                    errorText.visibility = View.VISIBLE
                    // The message falls back in order: service error message, then the resource's
                    // own msg, then the generic unknown-error text.
                    errorText.text = resource.serviceError?.message ?: resource.msg ?: getString(R.string.unknown_error)
                }
                // A null status leaves the screen as it is.
                null -> {}
            }
        }
        // The first load is requested only after the observer is in place.
        programViewModel.getRadioProgram()
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // A position that holds no ProgramEntryView, such as the header, is ignored.
        val item = listAdapter?.getItem(position) as? ProgramEntryView ?: return false
        // The row's context button reports its own id as the view, which tells a button tap apart
        // from a tap on the rest of the row.
        if (view?.id == R.id.program_overview_context_button) {
            showContextActions(item)
        } else {
            requestChannelStream(item.channel)
        }
        // Returning false tells FlexibleAdapter not to activate the row under its selection mode.
        return false
    }

    override fun onItemLongClick(position: Int) {
        (listAdapter?.getItem(position) as? ProgramEntryView)?.let { showContextActions(it) }
    }

    private fun showContextActions(item: ProgramEntryView) {
        // A row without a programme entry opens no menu.
        val entry = item.entry ?: return
        // Without a known output device the menu assumes MobileOtt. The three recording actions
        // are passed as references to this fragment's ProgramViewModel, so their results land
        // there.
        showProgramContextActions(
            item.channel, entry, entry.epg,
            mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, sharedProgramViewModel,
            programViewModel::addRecording, programViewModel::addSeriesRecording, programViewModel::deleteRecording
        )
    }
}
