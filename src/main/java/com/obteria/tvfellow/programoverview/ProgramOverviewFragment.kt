/*
 * Lists every channel with one programme each for the chosen time slot. The fragment-scoped
 * ProgramViewModel receives the slot from the tabs and a refresh from the swipe gesture. Its
 * epgEntries resource drives the spinner, the error text and the rows, which are rebuilt under a
 * single header on each success. Taps are routed by the clicked view: channel name to
 * ChannelProgramPagerFragment, context button or long press to showProgramContextActions, the rest
 * of the row to showProgramDetails. The radio options item is decided from mainViewModel's rights
 * each time the menu is built.
 */
package com.obteria.tvfellow.programoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.program.ProgramTime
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
 * The channels tab: every TV channel with its programme now, next, at prime time or late (the
 * tabs, ProgramViewModel's ProgramTime choices), pull to refresh. A row opens the programme's
 * detail, its channel name the channel's programmes day by day, its context button (or a long
 * press) the programme's actions. Radio is an options item where the rights allow it.
 */
class ProgramOverviewFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    /**
     * Menu id of the radio item, used both when the item is created and when a selection is
     * matched.
     */
    private val RADIO_ITEM_ID = 18231

    /** The tabs in their order, with their titles. */
    private val programTimes = listOf(
        ProgramTime.NOW to R.string.program_time_now,
        ProgramTime.LATER to R.string.program_time_next,
        ProgramTime.PRIME_TIME to R.string.program_time_prime,
        ProgramTime.LATE_TIME to R.string.program_time_late
    )

    private lateinit var programViewModel: ProgramViewModel
    private lateinit var sharedProgramViewModel: SharedProgramViewModel
    private lateinit var playerViewModel: PlayerViewModel
    private var listAdapter: ListAdapter<ProgramEntryView>? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the options menu callbacks, and with them the radio item, are not called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.program_overview_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        title = getString(R.string.menu_channels)
        initSupportActionBar(toolbar)
        view.setBackgroundColor(ColorManager.windowBackground(true))

        // Scoped to this fragment. The shared and player view models belong to the activity, so
        // other screens see the same data.
        programViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramViewModel::class.java)
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)

        val tabs = view.findViewById<TabLayout>(R.id.programTimeTabs)
        tabs.setBackgroundColor(ColorManager.primary(true))
        tabs.setTabTextColors(ColorManager.primaryText(true), ColorManager.accent(true))
        tabs.setSelectedTabIndicatorColor(ColorManager.accent(true))
        // Tabs follow the order of programTimes. The one whose time equals the subject's current
        // value is selected while it is being added.
        programTimes.forEach { (time, titleRes) ->
            tabs.addTab(tabs.newTab().setText(titleRes).setTag(time), time == programViewModel.currentProgramSubject.value)
        }
        // Added after the tabs, so the initial selection does not push the current time back into
        // the subject.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                (tab.tag as? ProgramTime)?.let { programViewModel.currentProgramSubject.onNext(it) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        errorText = view.findViewById(R.id.errorTextMsg)
        errorText.setTextColor(ColorManager.windowBackgroundText())
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // The spinner stops only when the epgEntries observer below sees SUCCESS or ERROR.
        swipeRefreshLayout.setOnRefreshListener { programViewModel.refreshProgram() }

        listAdapter = ListAdapter(null, context)
        val recyclerView = view.findViewById<RecyclerView>(R.id.programListRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = listAdapter
        listAdapter?.addListener(this)

        programViewModel.epgEntries.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                Resource.Status.LOADING -> swipeRefreshLayout.isRefreshing = true
                Resource.Status.SUCCESS -> {
                    swipeRefreshLayout.isRefreshing = false
                    errorText.visibility = View.GONE
                    // One header, titled by the chosen time, over one row per channel.
                    val header = HeaderItem("H1", programViewModel.headerTitle, R.layout.header_title_item)
                    // Each pair becomes a row with its channel shown, its time without a date and
                    // its context button. All rows share the one header object.
                    val rows = resource.data.orEmpty().map { (channel, entry) ->
                        ProgramEntryView(entry, channel, header, true, false, true)
                    }
                    // The whole list is cleared and re-added on every success.
                    listAdapter?.clear()
                    listAdapter?.addItems(0, rows)
                    // Headers are switched on only once; later successes find them already shown.
                    if (listAdapter?.areHeadersShown() == false) {
                        listAdapter?.setDisplayHeadersAtStartUp(true)?.showAllHeaders()
                    }
                }
                Resource.Status.ERROR -> {
                    swipeRefreshLayout.isRefreshing = false
                    errorText.visibility = View.VISIBLE
                    // Message order: the service error first, then the resource's own message,
                    // then the generic text.
                    errorText.text = resource.serviceError?.message ?: resource.msg ?: getString(R.string.unknown_error)
                }
                // A null resource or status changes nothing.
                null -> {}
            }
        }

        // The radio item depends on the rights, which may arrive after the menu was built.
        mainViewModel.rightsData.observe(viewLifecycleOwner) { activity?.invalidateOptionsMenu() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // With no rights loaded yet, the menu has no radio item.
        if (mainViewModel.rightsData.value?.radio == true) {
            menu.add(Menu.NONE, RADIO_ITEM_ID, Menu.NONE, getString(R.string.menu_radio))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == RADIO_ITEM_ID) {
            replaceCurrentFragment(RadioProgramFragment(), true, null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = listAdapter?.getItem(position) as? ProgramEntryView ?: return false
        when {
            // Checked in this order. The channel name and context button views reach here through
            // ProgramEntryView's holder. A plain tap on a row without programme information does
            // nothing.
            view?.id == R.id.program_overview_channel ->
                replaceCurrentFragment(ChannelProgramPagerFragment.newInstance(item.channel), true, null)
            view?.id == R.id.program_overview_context_button -> showContextActions(item)
            item.entry != null -> showProgramDetails(sharedProgramViewModel, item.channel, item.entry, this)
        }
        return false
    }

    override fun onItemLongClick(position: Int) {
        (listAdapter?.getItem(position) as? ProgramEntryView)?.let { showContextActions(it) }
    }

    private fun showContextActions(item: ProgramEntryView) {
        // Rows without programme information offer no actions.
        val entry = item.entry ?: return
        // The dialog chooses its actions from what runs on the channel now. When no device type is
        // known, MobileOtt is assumed. The recording callbacks go to this screen's view model.
        showProgramContextActions(
            item.channel, entry, playerViewModel.getProgramNow(item.channel),
            mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, sharedProgramViewModel,
            programViewModel::addRecording, programViewModel::addSeriesRecording, programViewModel::deleteRecording
        )
    }
}
