/*
 * Runs a search screen in which typed text, history taps and clears all go through the search view
 * model's query LiveData, and the query observer either copies the query into the edit field or
 * starts the search. One adapter shows either the search history (while the field is empty or
 * gains focus) or the results grouped under a count header, and each new emission clears it first.
 * Item clicks open program details through the activity-scoped shared view model, open a context
 * dialog for recording and playback, or act on history entries. The view models are created in
 * onActivityCreated, and the listeners set up in onCreateView read them when they fire.
 */
package com.obteria.tvfellow.search

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.SearchFragmentBinding
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.programoverview.ProgramEntryView
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import javax.inject.Inject
import timber.log.Timber
import android.content.res.ColorStateList

/**
 * Registers itself as the adapter's click and long-click listener, so every list tap goes to
 * onItemClick or onItemLongClick below.
 */
class SearchFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {
    /**
     * Builds the fragment-scoped SearchViewModel.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Builds the view models scoped to the activity (shared program data and the player).
     */
    @Inject
    lateinit var programViewModelFactory: MobileViewModelFactory

    private lateinit var binding: SearchFragmentBinding

    /**
     * Holds both the history list and the search results; it stays null until onActivityCreated
     * creates it.
     */
    var listAdapter: ListAdapter<AbstractFlexibleItem<*>>? = null

    lateinit var searchViewModel: SearchViewModel
    private lateinit var playerViewModel: PlayerViewModel
    lateinit var sharedProgramViewModel: SharedProgramViewModel

    /**
     * Rebuilt from scratch on every successful history emission, so it never holds entries from an
     * earlier load.
     */
    private val searchHistoryItems = ArrayList<SearchHistoryItemView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection fills both factories, which onActivityCreated reads, so it must run before the
        // view models are created.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.search_fragment, container, false)

        binding.editTextSearch.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Each edit posts twice: first with true from onTextChanged, then with false
                    // here. Both posts happen on the main thread before dispatch, so the later
                    // value replaces the earlier one and observers normally receive the false
                    // flag.
                    searchViewModel.searchQuery.postValue(s.toString() to false)
                    // An empty field shows the history instead of results and hides the clear
                    // button.
                    if (s.toString().isEmpty()) {
                        showSearchHints()
                        binding.searchClearButton.visibility = View.GONE
                    } else binding.searchClearButton.visibility = View.VISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    searchViewModel.searchQuery.postValue(s.toString() to true)
                }
            }
        )

        // Gaining focus reloads the history, even if results are showing.
        binding.editTextSearch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showSearchHints()
            }
        }

        binding.searchClearButton.setOnClickListener {
            // Setting empty text fires the watcher above, which then reloads the history and hides
            // this button.
            binding.editTextSearch.setText("", TextView.BufferType.EDITABLE)
            binding.errorTextMsg.visibility = View.INVISIBLE
        }
        // Matches the button to any text already in the field, for example text restored with the
        // view state.
        binding.searchClearButton.visibility = if (binding.editTextSearch.text.toString().isEmpty()) View.GONE else View.VISIBLE
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = this.resources.getString(R.string.menu_search)

        this.initSupportActionBar(toolbar)

        binding.programListRecyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A layout pass reports (0, 0): only a real scroll hides the keyboard.
                    if (dx == 0 && dy == 0) return

                    Util.hideKeyBoard(activity)
                }
            }
        )

        // Activity scope means any fragment in the same activity gets this same instance, which is
        // how ProgramDetailFragment can be handed the selected program.
        sharedProgramViewModel = ViewModelProvider(requireActivity(), programViewModelFactory).get(SharedProgramViewModel::class.java)

        searchViewModel = ViewModelProvider(this, viewModelFactory).get(SearchViewModel::class.java)
        playerViewModel = ViewModelProvider(requireActivity(), programViewModelFactory).get(PlayerViewModel::class.java)

        val isTablet = resources.getBoolean(R.bool.isTablet)

        // Columns: landscape tablet 3, landscape phone 2, portrait tablet 2, portrait phone 1.
        val spanCount = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTablet) 3 else 2
        } else {
            if (isTablet) 2 else 1
        }

        listAdapter = ListAdapter(null, context)

        val layoutManager = GridLayoutManager(context, spanCount)
        // Header rows take the whole width. With 3 columns, a header uses all 3 spans and each
        // program card uses 1.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                if (listAdapter?.getItemViewType(pos) == R.layout.header_title_item) {
                    return spanCount
                }

                if (listAdapter?.getItemViewType(pos) == R.layout.setting_header_item) {
                    return spanCount
                }

                return 1
            }
        }

        // The listener returns false, so the RecyclerView still handles the touch and scrolls
        // normally.
        binding.programListRecyclerView.setOnTouchListener(hideKeyBoard)
        binding.programListRecyclerView.layoutManager = layoutManager
        binding.programListRecyclerView.adapter = listAdapter

        listAdapter?.addListener(this)

        // Only SUCCESS changes the list. History entries go in at position 0, and the "delete all"
        // footer is added only when at least one entry exists.
        searchViewModel.searchHistory.observe(viewLifecycleOwner, Observer { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> {
                    listAdapter?.clear()
                    searchHistoryItems.clear()

                    resource.data?.let { array ->
                        for (data in array) {
                            searchHistoryItems.add(
                                SearchHistoryItemView(
                                    SearchService.HistoryItem(data)
                                )
                            )
                        }
                    }

                    listAdapter?.addItems(0, searchHistoryItems.toList())
                    listAdapter?.addListener(this)

                    if (searchHistoryItems.size > 0) {
                        val historyFooter = SearchHistoryFooter()
                        listAdapter?.addScrollableFooter(historyFooter)
                    }
                }
                else -> {}
            }
        })

        // Keeps the field and the query in step. Example: tapping history entry "news" posts
        // ("news", false). The field still holds "", so setText runs, which fires the watcher and
        // posts again. In the next round the field equals "news", so the search runs. A null or
        // empty query never searches.
        searchViewModel.searchQuery.observe(viewLifecycleOwner, Observer { pair ->

            if (binding.editTextSearch.text.toString() != (pair?.first ?: "")) {
                binding.editTextSearch.setText(pair?.first, TextView.BufferType.EDITABLE)
            } else if (pair?.first != null && pair.first?.isNotEmpty() == true) {
                searchViewModel.search(pair.first, pair.second)
            }
        })

        searchViewModel.epgEntries.observe(viewLifecycleOwner, Observer { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> {
                    // Assumes a SUCCESS resource always carries data.
                    successfulDataCallback(resource.data!!)
                }
                Resource.Status.ERROR -> {
                    onError(resource)
                }
                Resource.Status.LOADING -> {
                    Timber.e("Resource.Status.LOADING")
                }
                null -> {
                    Timber.e("searchViewModel.epgEntries.observe = error null")
                }
            }
        })

        // Colours come from ColorManager at runtime rather than from the layout.
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))
        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.editTextSearch.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.editTextSearch.setTextColor(ColorManager.primaryText())
        binding.editTextSearch.setHintTextColor(ColorManager.primaryText())
        binding.editTextSearch.setHighlightColor(ColorManager.accent())
        binding.errorTextMsg.setTextColor(ColorManager.windowBackgroundText())

        // initial call
        searchViewModel.getSearchHistory()
    }

    /**
     * A service error is shown as text only while a query is typed. Otherwise the throwable goes
     * to the onError overload that takes it.
     */
    private fun onError(errorResource: Resource<*>) {
        if (errorResource.serviceError != null && binding.editTextSearch.text.toString().length > 0) {
            // Uses the service message, or "Error: " followed by the code when there is no
            // message.
            val errorMsg = errorResource.serviceError?.message ?: "Error: " + errorResource.serviceError?.code
            listAdapter?.clear()
            binding.errorTextMsg.visibility = View.VISIBLE
            binding.errorTextMsg.text = errorMsg
        } else {
            onError(errorResource.throwable)
        }
    }

    private fun successfulDataCallback(data: List<Pair<ChannelData, ProgramEntry>>) {
        binding.errorTextMsg.visibility = View.INVISIBLE
        // Clearing first removes the history or the previous results before the new results are
        // added.
        listAdapter?.clear()

        // Made from "H" plus one more than the number of header items still in the adapter after
        // the clear.
        val headerTag = "H" + (listAdapter?.getItemCountOfTypes(R.layout.header_title_item)?.plus(1))

        // The header title shows the number of results, for example "3" for three pairs.
        val header = HeaderItem(headerTag, getString(R.string.x_results, data.size.toString()), R.layout.header_title_item)

        val programEntryViews = ArrayList<ProgramEntryView>()

        for (pair in data) {
            // Each pair is channel then program, and the constructor takes them in reverse; every
            // view is linked to the same header.
            programEntryViews.add(ProgramEntryView(pair.second, pair.first, header, true, true, true))
        }

        listAdapter?.addItems(0, programEntryViews.toList())
        listAdapter?.addListener(this)
        // Headers are shown at once and stay pinned while the list scrolls.
        listAdapter?.setUnlinkAllItemsOnRemoveHeaders(true)
            ?.setDisplayHeadersAtStartUp(true)
            ?.setStickyHeaders(true)
            ?.setDisplayHeadersAtStartUp(true)
            ?.showAllHeaders()
    }

    /**
     *  implements FlexibleAdapter.OnItemLongClickListener
     */
    override fun onItemLongClick(position: Int) {
        // The is-check fails for a null item, so a missing position does nothing.
        listAdapter?.getItem(position).let { flexibleItem ->
            if (flexibleItem is ProgramEntryView) {
                showBottomContextMenu(flexibleItem.channel, flexibleItem.entry)
            }
        }
    }

    /**
     *  implements FlexibleAdapter.OnItemClickListener
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        // Program items open the context dialog from the context button, or details from anywhere
        // else. History items are deleted from their delete button, or run as a query from
        // anywhere else. The footer clears the whole history.
        listAdapter?.getItem(position).let { flexibleItem ->
            if (flexibleItem is ProgramEntryView) {
                if (view?.id == R.id.program_overview_context_button) {
                    showBottomContextMenu(flexibleItem.channel, flexibleItem.entry)
                } else {
                    sharedProgramViewModel.sharedData.postValue(Pair(flexibleItem.entry, flexibleItem.channel))
                    // The shared data is posted before the fragment is replaced, so the detail
                    // screen can read it from the shared view model.
                    replaceCurrentFragment(ProgramDetailFragment(), true, null)
                }

            } else if (flexibleItem is SearchHistoryItemView) {
                if (view?.id == R.id.deleteButton) {
                    searchViewModel.deleteItemFromSearchHistory(flexibleItem.historyItem?.value ?: "")
                } else {
                    Util.hideKeyBoard(activity)
                    // Posting the entry's value goes through the query observer, which fills the
                    // field and then runs the search.
                    searchViewModel.searchQuery.postValue(flexibleItem.historyItem?.value!! to false)
                }

            } else if (flexibleItem is SearchHistoryFooter) {
                searchViewModel.deleteSearchHistory()
            }
        }
        // Returning false leaves the click unconsumed for the adapter.
        return false
    }

    /**
     * Returning false lets the touch continue to the view after the keyboard is hidden.
     */
    private val hideKeyBoard = View.OnTouchListener { _, _ ->

        Util.hideKeyBoard(activity)
        false
    }

    /**
     * Showing hints means reloading the history; the history observer then replaces whatever the
     * list showed.
     */
    private fun showSearchHints() {
        searchViewModel.getSearchHistory()
    }

    private fun showBottomContextMenu(channelData: ChannelData?, programEntry: ProgramEntry?) {
        val context = requireContext()

        // Prefers the program the player reports as current on that channel, and otherwise uses
        // the tapped entry's own EPG data.
        var programNow = playerViewModel.getProgramNow(channelData)
        if (programNow == null) {
            programNow = programEntry?.epg
        }

        // Uses MobileOtt when the main view model has not emitted a device type.
        val deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt
        val dialog = ProgramContextActionDialog(context, channelData, programEntry, programNow, deviceType = deviceType)

        dialog.setOnclickListener(
            object : ProgramContextActionDialog.ClickListener {
                override fun recordClicked(v: View) {

                    // Recording needs both a channel and EPG data; the dialog closes either way.
                    programEntry?.epg?.let { epg ->
                        if (channelData != null) {
                            searchViewModel.addRecording(channelData, epg)
                        }
                    }

                    dialog.dismiss()
                }

                override fun seriesRecordClicked(v: View) {

                    // Same rule as a single recording: nothing is scheduled without both a channel
                    // and EPG data.
                    programEntry?.epg?.let { epg ->
                        if (channelData != null) {
                            searchViewModel.addSeriesRecording(channelData, epg)
                        }
                    }

                    dialog.dismiss()
                }

                override fun watchClicked(v: View) {
                    requestProgramStream(channelData, programEntry!!)
                    dialog.dismiss()
                }

                override fun resumeClicked(v: View) {
                }

                override fun watchChannelClicked(v: View) {
                    // Starts the channel's stream rather than the chosen program's.
                    requestChannelStream(channelData)
                    dialog.dismiss()
                }

                override fun detailsClicked(v: View) {
                    // Follows the same path as tapping the item: post to the shared view model,
                    // then replace this fragment.
                    sharedProgramViewModel.sharedData.postValue(Pair(programEntry, channelData))
                    replaceCurrentFragment(ProgramDetailFragment(), true, null)
                    dialog.dismiss()
                }

                override fun deleteClicked(v: View) {
                    // Deleting a recording needs the entry's EPG data; otherwise the dialog just
                    // closes.
                    if (programEntry != null && programEntry.epg != null) {
                        searchViewModel.deleteRecording(programEntry.epg)
                    }
                    dialog.dismiss()
                }
            }
        )
        dialog.show()
    }
}
