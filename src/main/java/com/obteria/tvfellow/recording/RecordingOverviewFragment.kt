/*
 * Shows the recording overview as a sectioned grid with four sections: storage use, scheduled
 * recordings, series recordings and single recordings. When the view model reports success, the
 * fragment builds a short preview list for each section header into recordingMap. It then pushes
 * that map into a BehaviorSubject, whose subscriber is debounced and runs on the main thread. The
 * subscriber clears the adapter and adds the sections back in a fixed order. Taps and long presses
 * open detail or list fragments, or a context dialog, and the activity-scoped shared view model
 * carries the chosen recording to the detail screen.
 */
package com.obteria.tvfellow.recording

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.RecordingOverviewFragmentBinding
import com.obteria.tvfellow.recording.RecordingListFragment.Companion.TYPE
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class RecordingOverviewFragment : BaseFragment(),
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener {

    /**
     * Nullable and reassigned in onViewCreated, so the subscriber and span lookup read this field
     * when they run and use whichever adapter is current then.
     */
    private var listAdapter: ListAdapter<ISectionable<FlexibleViewHolder, HeaderItem>>? = null

    private var mLayoutManager: GridLayoutManager? = null
    /**
     * Number of entries shown per section before the "more" list. It stays 2 unless the grid has
     * more than 2 columns, which only happens on a tablet in landscape (3).
     */
    private var previewItemCount = 2
    /**
     * Keyed by the four header instances, which stay the same for the fragment's lifetime. Each
     * success overwrites the four entries in place, and onItemClick checks them to decide whether
     * a header leads anywhere.
     */
    private val recordingMap = mutableMapOf<HeaderItem, List<ISectionable<FlexibleViewHolder, HeaderItem>>>()
    /**
     * A BehaviorSubject replays its latest map to a new subscriber, so resubscribing after the
     * view is recreated rebuilds the list from the last data without a reload.
     */
    private val listPresenterSubject = BehaviorSubject.create<Map<HeaderItem, List<ISectionable<FlexibleViewHolder, HeaderItem>>>>()
    private var listPresenterDisposable: Disposable? = null
    private lateinit var binding: RecordingOverviewFragmentBinding

    /**
     * Starts as loading so the status overlay shows progress before the first result arrives.
     */
    private var observableResource: Resource<List<Pair<ChannelData, ProgramEntry>>> = Resource.loading()

    /**
     * These ids are what onItemClick matches on to turn a tapped header into a
     * RecordingListFragment type.
     */
    private val recordingHeaderId = "recordingHeaderId"
    private val recordingSeriesHeaderId = "recordingSeriesHeaderId"
    private val recordingScheduleHeaderId = "recordingScheduleHeaderId"
    private val recordingSpaceHeaderId = "recordingSpaceHeaderId"

    /**
     * Titles start empty and are filled in on each successful load. Only the storage header below
     * is created as not expandable.
     */
    private val recordingHeader = HeaderItem(recordingHeaderId, "", R.layout.header_title_item, isExpandable = true)
    private val seriesRecordingHeader = HeaderItem(recordingSeriesHeaderId, "", R.layout.header_title_item, isExpandable = true)
    private val recordingScheduledHeader = HeaderItem(recordingScheduleHeaderId, "", R.layout.header_title_item, isExpandable = true)
    private val recordingSpacedHeader = HeaderItem(recordingSpaceHeaderId, "", R.layout.header_title_item, isExpandable = false)

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var recordingViewModel: RecordingViewModel
    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onViewCreated, which needs viewModelFactory to create both
        // view models.
        MobileApplication.graph.inject(this)
        Timber.e("onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.e("onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.recording_overview_fragment, container, false) as RecordingOverviewFragmentBinding
        binding.root.setBackgroundColor(ColorManager.windowBackground(true))

        // Temporary adapter: onViewCreated replaces it with one that is registered as the click
        // listener instead.
        listAdapter = ListAdapter(null, this, context)

        binding.fragment = this
        binding.lifecycleOwner = viewLifecycleOwner

        binding.statusOverlay.progressContainer.setBackgroundColor(ColorManager.windowBackground())
        binding.statusOverlay.progressBar.indeterminateDrawable.setColorFilter(PorterDuffColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN))
        binding.statusOverlay.retryButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.statusOverlay.retryButton.setTextColor(ColorManager.accentText())
        binding.statusOverlay.deleteConnectionButton.supportBackgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.statusOverlay.deleteConnectionButton.setTextColor(ColorManager.accentText())
        binding.statusOverlay.errorText.setTextColor(ColorManager.windowBackgroundText())

        // Drops any earlier subscription so that recreating the view never leaves two subscribers
        // rebuilding the same list.
        listPresenterDisposable?.dispose()
        // The 100 ms debounce collapses bursts into one rebuild: two maps emitted 50 ms apart lead
        // to a single rebuild, using the second map.
        listPresenterDisposable = listPresenterSubject
                .subscribeOn(Schedulers.io())
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { map ->
                            Timber.e("listPresenterSubject.subscribeOn")
                            // The elvis binds before the comparison, so a null adapter counts as 0
                            // items and nothing is cleared.
                            if (listAdapter?.itemCount ?: 0 > 0) {
                                listAdapter?.clear()
                            }
                            // Sections are added in this order: storage, scheduled, series,
                            // single. An empty list adds just the header; otherwise each entry is
                            // pointed at the header and inserted at its index. The storage list
                            // always holds one entry, so it always takes the second branch.
                            map[recordingSpacedHeader]?.apply {
                                if (this.isEmpty()) {
                                    listAdapter?.addSection(recordingSpacedHeader)
                                } else {
                                    forEachIndexed { index, recordingEntryView ->
                                        recordingEntryView.header = recordingSpacedHeader
                                        listAdapter?.addItemToSection(recordingEntryView, recordingSpacedHeader, index)
                                    }
                                }
                            }
                            map[recordingScheduledHeader]?.apply {
                                if (this.isEmpty()) {
                                    listAdapter?.addSection(recordingScheduledHeader)
                                } else {
                                    forEachIndexed { index, recordingEntryView ->
                                        recordingEntryView.header = recordingScheduledHeader
                                        listAdapter?.addItemToSection(recordingEntryView, recordingScheduledHeader, index)
                                    }
                                }
                            }
                            map[seriesRecordingHeader]?.apply {
                                if (this.isEmpty()) {
                                    listAdapter?.addSection(seriesRecordingHeader)
                                } else {
                                    forEachIndexed { index, recordingEntryView ->
                                        recordingEntryView.header = seriesRecordingHeader
                                        listAdapter?.addItemToSection(recordingEntryView, seriesRecordingHeader, index)
                                    }
                                }
                            }
                            map[recordingHeader]?.apply {
                                if (this.isEmpty()) {
                                    listAdapter?.addSection(recordingHeader)
                                } else {
                                    forEachIndexed { index, recordingEntryView ->
                                        recordingEntryView.header = recordingHeader
                                        listAdapter?.addItemToSection(recordingEntryView, recordingHeader, index)
                                    }
                                }
                            }
                            // Header and sticky settings are applied after the items are in, and
                            // then every header is shown.
                            listAdapter
                                    ?.setUnlinkAllItemsOnRemoveHeaders(true)
                                    ?.setDisplayHeadersAtStartUp(true)
                                    ?.setStickyHeaders(true)
                                    ?.setDisplayHeadersAtStartUp(true)
                                    ?.showAllHeaders()

                            // Stops the pull-to-refresh spinner and marks the bound resource as
                            // success with a placeholder payload, which ends the loading state set
                            // by startLoading.
                            binding.swipeRefreshLayout.isRefreshing = false
                            binding.resource = Resource.success(Any())
                        },
                        { err ->
                            Timber.e("listpresentersubject failed = ${err.localizedMessage}")
                        }
                )


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.e("onViewCreated")

        // The toolbar may be absent from the layout, so it is looked up as nullable and only
        // titled if found.
        val toolbar: Toolbar? = view.findViewById(R.id.toolbar)
        toolbar?.title = resources.getString(R.string.menu_recorder)
        initSupportActionBar(toolbar)

        // Scoped to the activity so the detail fragment reads the same sharedRecording. The
        // recording view model below is scoped to this fragment.
        sharedRecordingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedRecordingViewModel::class.java)
        recordingViewModel = ViewModelProvider(this, viewModelFactory).get(RecordingViewModel::class.java)

        // A pull-to-refresh always reloads, even when data is already cached.
        binding.swipeRefreshLayout.setOnRefreshListener { startLoading(true) }

        // A manual recording is added from the overview; the lists share the layout without it.
        binding.fab.visibility = View.VISIBLE
        binding.fab.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.fab.setOnClickListener { replaceCurrentFragment(ManualRecordingFragment(), true, null) }

        binding.resource = observableResource

        // Number of grid columns depends on device type and orientation
        val isTablet = resources.getBoolean(R.bool.isTablet)
        // Phone portrait gives 1 column, phone landscape 2, tablet portrait 2 and tablet landscape
        // 3.
        val itemCount = when {
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> if (isTablet) 3 else 2
            !isTablet -> {
                1
            }
            else -> 2
        }
        if (itemCount > 2) {
            previewItemCount = itemCount
        }

        // Replaces the adapter from onCreateView. The subscriber created there picks up this one
        // because it reads the field.
        listAdapter = ListAdapter(null, context)
        mLayoutManager = GridLayoutManager(context, itemCount)
        mLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Headers span the full row, entries take one column
            override fun getSpanSize(position: Int): Int {
                // Header rows are recognised by their view type, which equals the header layout
                // id, and fill all itemCount columns. For example, with 3 columns a header spans 3
                // and each entry spans 1.
                if (listAdapter != null && listAdapter!!.getItemViewType(position) == R.layout.header_title_item)
                    return itemCount
                return 1
            }
        }
        binding.listRecyclerView.layoutManager = mLayoutManager
        binding.listRecyclerView.adapter = listAdapter
        listAdapter?.setSwipeEnabled(true)

        listAdapter?.addListener(this)

        // Scroll position is restored only once the adapter has items, so restoration waits for
        // the debounced rebuild instead of applying to the empty list.
        binding.listRecyclerView.adapter?.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        // Every status updates the overlay through binding.resource, but only SUCCESS rebuilds the
        // map. Loading and error leave the list as it was.
        recordingViewModel.recordingOverviewObject.observe(viewLifecycleOwner) { res ->
            binding.resource = res
            when (res.status) {
                Resource.Status.SUCCESS -> {
                    // The title counts every recording in the section, while only the first
                    // previewItemCount are shown. With 12 recordings and a preview count of 2, the
                    // title reads "(12)" and two entries appear.
                    recordingHeader.title = "${getString(R.string.menu_recordings)} (${res.data?.singleRecordings?.size ?: 0})"
                    // Tags are 0 for single, 1 for series, 2 for scheduled and 3 for storage,
                    // independent of display order.
                    recordingHeader.tag = 0
                    // The more button appears whenever the section has at least one recording,
                    // even when every recording already fits in the preview.
                    recordingHeader.showMoreButton = res.data?.singleRecordings?.size ?: 0 > 0
                    val recList = res.data?.singleRecordings?.take(previewItemCount)?.map {
                        RecordingEntryView(it.first, it.second, recordingHeader)
                    } ?: listOf()
                    recordingMap[recordingHeader] = recList

                    recordingScheduledHeader.title = "${getString(R.string.menu_scheduled_recordings)} (${res.data?.scheduledRecordings?.size ?: 0})"
                    recordingScheduledHeader.tag = 2
                    recordingScheduledHeader.showMoreButton = res.data?.scheduledRecordings?.size ?: 0 > 0
                    val recScheduledList = res.data?.scheduledRecordings?.take(previewItemCount)?.map {
                        RecordingEntryView(it.first, it.second, recordingScheduledHeader)
                    } ?: listOf()
                    recordingMap[recordingScheduledHeader] = recScheduledList

                    seriesRecordingHeader.title = "${getString(R.string.menu_series_recordings)} (${res.data?.seriesRecordings?.size ?: 0})"
                    seriesRecordingHeader.tag = 1
                    seriesRecordingHeader.showMoreButton = res.data?.seriesRecordings?.size ?: 0 > 0
                    val recSeriesList = res.data?.seriesRecordings?.take(previewItemCount)?.map {
                        // Series entries wrap the whole element rather than splitting it into
                        // channel and entry like the other two sections.
                        SeriesRecordingEntryView(it, seriesRecordingHeader)
                    } ?: listOf()
                    recordingMap[seriesRecordingHeader] = recSeriesList

                    recordingSpacedHeader.title = getString(R.string.my_pvr_consumption)
                    recordingSpacedHeader.tag = 3
                    // Always exactly one storage entry, even when the space data is null.
                    recordingMap[recordingSpacedHeader] = listOf(RecordingSpaceEntryView(res.data?.space, recordingSpacedHeader))

                    // Pushes the same mutable map instance each time; the debounced subscriber
                    // reads its contents when it runs.
                    listPresenterSubject.onNext(recordingMap)
                }
                else -> {
                }
            }
        }
        // Not forced: if the view model already holds a value, the observer above redelivers it
        // and no new request is made.
        startLoading(false)
    }

    /**
     * Clears the list and shows loading first, then asks the view model for data only when forced
     * or when nothing has been loaded yet.
     */
    private fun startLoading(force: Boolean) {
        listAdapter?.clear()
        binding.resource = Resource.loading<Any>()

        if (!force && recordingViewModel.recordingOverviewObject.value != null) {
            return
        }

        recordingViewModel.loadRecordingOverview()
    }

    override fun onTryAgainClicked(view: View) {
        super.onTryAgainClicked(view)
        // Retrying always forces a new request.
        startLoading(true)
    }

    /**
     * Always reports the click as handled. Entries and headers lead to different screens, and any
     * other item type does nothing.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = listAdapter?.getItem(position)
        when (item) {
            is SeriesRecordingEntryView -> {
                // A series entry opens the list in SINGLE mode for that series job, passing -1
                // when the entry or its jobId is null.
                replaceCurrentFragment(RecordingListFragment.newInstance(TYPE.SINGLE, item.entry?.jobId
                        ?: -1, item.entry), true, null)
            }
            is RecordingEntryView -> {
                // The context button inside an entry row reaches this handler with its own view
                // id, which is how a menu tap is told apart from a tap on the row.
                if (view?.id == R.id.program_overview_context_button) {
                    item.entry?.also {
                        showBottomContextMenu(item.channel, it)
                    }
                } else {
                    item.entry?.also {
                        // postValue delivers asynchronously, so the detail fragment receives the
                        // pair once the main thread dispatches it. If the entry is null nothing is
                        // posted, but navigation still happens.
                        sharedRecordingViewModel.sharedRecording.postValue(Pair(it, item.channel))
                    }
                    replaceCurrentFragment(RecordingDetailFragment(), true, null)
                }
            }
            is HeaderItem -> {
                // A header leads to its full list only when its preview holds entries. The storage
                // header and empty sections map to -1 and stay put.
                val type = when (item.id) {
                    recordingHeaderId -> {
                        if (recordingMap[recordingHeader]?.isNotEmpty() == true)
                            TYPE.SINGLE.value
                        else
                            -1
                    }
                    recordingSeriesHeaderId -> {
                        if (recordingMap[seriesRecordingHeader]?.isNotEmpty() == true)
                            TYPE.SERIES.value
                        else
                            -1
                    }
                    recordingScheduleHeaderId -> {
                        if (recordingMap[recordingScheduledHeader]?.isNotEmpty() == true)
                            TYPE.SCHEDULE.value
                        else
                            -1
                    }
                    else -> -1
                }
                if (type != -1) {
                    replaceCurrentFragment(RecordingListFragment.newInstance(TYPE.from(type)), true, null)
                }
            }
        }
        return true
    }

    /**
     * Long press opens the context menu only for single or scheduled entries; series entries and
     * headers ignore it.
     */
    override fun onItemLongClick(position: Int) {
        when (val item = listAdapter?.getItem(position)) {
            is RecordingEntryView -> {
                showBottomContextMenu(item.channel, item.entry)
            }
        }
    }

    private fun showBottomContextMenu(channel: ChannelData?, rec: Recording?) {
        // rec must be non-null because of the `!!`. The device type falls back to MobileOtt when
        // the main view model has no value.
        val dialog = ProgramContextActionDialog(
            requireContext(),
            channel,
            null,
            null,
            rec!!,
            mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt
        )
        dialog.setOnclickListener(object : ProgramContextActionDialog.ClickListener {
            // Recording, series recording and channel watching do nothing from this menu, and
            // these handlers leave the dialog open.
            override fun recordClicked(view: View) {
            }

            override fun seriesRecordClicked(view: View) {
            }

            override fun detailsClicked(view: View) {
                // Does the same as a plain tap on the entry: share the recording, open the detail
                // screen, then close the dialog.
                sharedRecordingViewModel.sharedRecording.postValue(Pair(rec, channel))
                replaceCurrentFragment(RecordingDetailFragment(), true, null)
                dialog.dismiss()
            }

            override fun watchClicked(view: View) {
                requestRecordingStream(rec)
                dialog.dismiss()
            }

            override fun watchChannelClicked(view: View) {

            }

            override fun resumeClicked(view: View) {
                requestResumeRecordingStream(rec)
                dialog.dismiss()
            }

            override fun deleteClicked(view: View) {
                // The deletion goes through the fragment-scoped view model, and the dialog closes
                // right after the request without waiting for the result.
                recordingViewModel.deleteRecording(rec)
                dialog.dismiss()
            }
        })
        dialog.show()
    }
}
