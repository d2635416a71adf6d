/*
 * Shows one of three recording lists chosen by the TYPE argument: single recordings (or the
 * episodes of one series job), series recordings, or scheduled recordings. The fragment must run
 * in this order: onCreate reads the arguments, onCreateView builds the binding and the two view
 * models, and onViewCreated sets up the grid and calls loadData. loadData observes the matching
 * RecordingViewModel LiveData and rebuilds the adapter on each SUCCESS result. Clicks either open
 * a nested SINGLE list for a series or hand a recording to the activity-scoped
 * SharedRecordingViewModel before the detail screen opens; other clicks open a context dialog.
 */
package com.obteria.tvfellow.recording

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingSeries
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
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment

import eu.davidea.flexibleadapter.FlexibleAdapter

import javax.inject.Inject

import timber.log.Timber

class RecordingListFragment : BaseFragment(),
    FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    /**
     * Set once in onCreate from the arguments; every when over it in this fragment covers all
     * three values.
     */
    private lateinit var recordingType: TYPE
    private lateinit var binding: RecordingOverviewFragmentBinding
    private lateinit var recordingViewModel: RecordingViewModel
    private lateinit var sharedRecordingViewModel: SharedRecordingViewModel

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private var listAdapter: ListAdapter<RecordingEntryView>? = null
    /**
     * Starts as loading; the SERIES and SCHEDULE observers overwrite only its status with each
     * result they receive.
     */
    private var observableResource: Resource<HashMap<ChannelData, ProgramEntry>> =
        Resource.loading()
    /**
     * Holds -1 when no series job was passed; some checks use > -1 and others use > 0, so a job id
     * of 0 takes different paths in different places.
     */
    private var recordingJobId = -1

    /**
     * Keyed by "H" plus the season number, so each season keeps one HeaderItem across reloads and
     * all its episodes link to that same header.
     */
    private val headerMap = mutableMapOf<String, HeaderItem>()
    /**
     * Passed only when a series entry was opened; the season delete on a header uses it and does
     * nothing while it is null.
     */
    private var recordingSeries :  RecordingSeries? = null
    // Newest season first, then newest episode first
    private var seriesEpisodeComparator: Comparator<RecordingEntryView> =
        compareByDescending<RecordingEntryView> { it.entry?.series?.relay }
            .thenByDescending { it.entry?.series?.number }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // A missing argument falls back to 0, which is SINGLE; TYPE.from throws if the stored
        // value matches no TYPE.
        recordingType = TYPE.from(arguments?.getInt(RECORDING_TYPE_KEY) ?: 0)
        recordingJobId = arguments?.getInt(RECORDING_SERIES_JOB_ID) ?: -1
        // The safe cast leaves the field null when no series was put into the bundle.
        recordingSeries = arguments?.getSerializable(RECORDING_SERIES_OBJECT) as? RecordingSeries
        setHasOptionsMenu( true  )
    }

    /**
     * The same id is given to menu.add and matched in onOptionsItemSelected, so both places must
     * keep it in step.
     */
    private val DELETE_SERIES_ITEM_ID = 18221

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The delete-series action appears only for an episode list of a series job, which means a
        // job id was passed and the type is SINGLE.
        if ( (recordingJobId > -1 ) ){
            if (recordingType == TYPE.SINGLE) {
                deleteSeriesToolbarItem = menu.add(Menu.NONE, DELETE_SERIES_ITEM_ID, Menu.NONE, requireContext().getString(R.string.pvr_delete_series_button) )
                deleteSeriesToolbarItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                val deleteIcon = resources.getDrawable(R.drawable.delete_24dp)
                // SRC_IN tints the whole icon with the primary text color so it stands out on the
                // toolbar.
                deleteIcon.colorFilter = PorterDuffColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN)
                deleteSeriesToolbarItem?.setIcon(deleteIcon)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            DELETE_SERIES_ITEM_ID -> {
                // A series with a recording count of 0 or null counts as having no recordings
                // left, which changes both the confirm action and the message.
                val isRecordingsRemaining = (recordingViewModel.recordingSeries.value?.count ?: 0) > 0
                // If episodes remain, a confirmed delete reloads the series job to refresh the
                // list; if none remain, the screen is left with a back press.
                val onConfirm : ()->Unit = if (isRecordingsRemaining) {
                    { recordingViewModel.loadSeriesJob( recordingJobId ) }
                } else {
                    { activity?.onBackPressed() }
                }
                val message = if ( isRecordingsRemaining ) getString(R.string.remove_all_episodes_v2, title)
                else getString(R.string.remove_seriesrecordingjob_job_only,title)
                // The fragment title, set earlier from the series name, goes into both the message
                // and the delete call.
                recordingViewModel.deleteSeriesRecording( message,recordingJobId, title, onConfirm, isRecordingsRemaining)
            }
        }
        // The parent result is returned even after the delete item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps a reference to the added menu item; it is assigned only when the delete action is
     * created.
     */
    private var deleteSeriesToolbarItem : MenuItem? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.recording_overview_fragment,
                container,
                false
            )
        // The root gets the window background with the argument true, while the progress container
        // below uses the call without an argument.
        binding.root.setBackgroundColor( ColorManager.windowBackground( true ))
        listAdapter = com.obteria.tvfellow.adapter.ListAdapter(
            null,
            this,
            context
        )
        binding.setFragment(this)
        // Using the view lifecycle lets LiveData bound in the layout stop updating once the view
        // is destroyed.
        binding.setLifecycleOwner(viewLifecycleOwner)

        val toolbarTitle = when (recordingType) {
            TYPE.SINGLE -> {
                resources.getString(R.string.menu_recordings)
            }
            TYPE.SERIES -> {
                resources.getString(R.string.menu_series_recordings)
            }
            TYPE.SCHEDULE -> {
                resources.getString(R.string.menu_scheduled_recordings)
            }
        }
        binding.toolbar.title = toolbarTitle
        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()
        // This view model is scoped to the fragment, so every list screen gets its own instance.
        recordingViewModel =
            ViewModelProvider(
                this,
                viewModelFactory
            ).get(RecordingViewModel::class.java)
        // Scoped to the activity, so a recording posted here can be read by
        // RecordingDetailFragment once it replaces this fragment.
        sharedRecordingViewModel =
            ViewModelProvider(
                requireActivity(),
                viewModelFactory
            ).get(SharedRecordingViewModel::class.java)

        // A pull to refresh runs loadData again; each SUCCESS observer stops the spinner.
        binding.swipeRefreshLayout.setOnRefreshListener { loadData() }

        // Colors the loading, error and retry views from ColorManager, so they match the app
        // theme.
        binding.statusOverlay.apply {
            progressContainer.setBackgroundColor(ColorManager.windowBackground())
            (progressBar.indeterminateDrawable).colorFilter =
                PorterDuffColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
            retryButton.supportBackgroundTintList =
                ColorStateList.valueOf(ColorManager.accent())
            retryButton.setTextColor(ColorManager.accentText())
            deleteConnectionButton.supportBackgroundTintList =
                ColorStateList.valueOf(ColorManager.accent())
            deleteConnectionButton.setTextColor(ColorManager.accentText())
            errorText.setTextColor(ColorManager.windowBackgroundText())
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isTablet= resources.getBoolean(R.bool.isTablet)
        // Columns: landscape tablet 3, landscape phone 2, portrait tablet 2, portrait phone 1.
        val spanCount = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTablet) {
                3
            } else {
                2
            }

        } else {
            if (isTablet) {
                2
            } else {
                1
            }
        }
        // This adapter replaces the one made in onCreateView; it is the instance attached to the
        // RecyclerView and given this fragment as listener.
        listAdapter = com.obteria.tvfellow.adapter.ListAdapter(null, context)
        val layoutManager = GridLayoutManager(context, spanCount)
        // Headers span the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                // A season header has the header_title_item view type and takes all spanCount
                // columns (3 on a landscape tablet); every other item takes one cell.
                return if (listAdapter?.getItemViewType(pos) == R.layout.header_title_item ) {
                    spanCount
                } else 1
            }
        }

        binding.listRecyclerView.apply {
            setLayoutManager(layoutManager)
            adapter = listAdapter
        }

        listAdapter?.setSwipeEnabled(true)
        listAdapter?.addListener( this )

        // PREVENT_WHEN_EMPTY delays restoring the scroll position until the adapter has items, so
        // a list that fills in later is not restored while still empty.
        binding.listRecyclerView.adapter?.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        loadData()
    }

    private fun loadData() {
        // The empty text is hidden before each load and shown again only when a successful result
        // has an empty list.
        binding.emptyViewText.visibility = View.INVISIBLE
        when (recordingType) {
            TYPE.SINGLE -> {
                // Only SUCCESS changes the list; for other statuses the old items stay, and
                // binding.resource is still updated with each result.
                recordingViewModel.singleRecordings.observe(viewLifecycleOwner) { listResource ->
                    binding.resource = listResource
                    when (listResource.status) {
                        Resource.Status.SUCCESS -> {
                            binding.swipeRefreshLayout.isRefreshing = false
                            listAdapter?.clear()
                            // With a series job the list is grouped by season; otherwise it is a
                            // flat list with no headers.
                            if( recordingJobId > -1 ) {
                                val episodes  = mutableListOf<RecordingEntryView>()
                                // The fragment title becomes the name of the first episode's
                                // recording.
                                listResource.data?.getOrNull(0)?.first?.name?.let { title = it }
                                listResource.data?.forEach {
                                    // Episodes with a season are grouped under a shared season header
                                    if (( it.first.series?.relay?:0 ) >0) {
                                        var headerItem = headerMap.get( "H" + it.first.series!!.relay )
                                        if(headerItem== null ) {
                                            headerItem = HeaderItem(
                                                "H" + it.first.series!!.relay,
                                                "${resources.getString(R.string.season)} ${it.first.series!!.relay}",
                                                R.layout.header_title_item,
                                                false,
                                                0,
                                                true
                                            )
                                            headerMap.put( "H" + it.first.series!!.relay, headerItem)
                                        }
                                        // The tag keeps the season number as an Int, which the
                                        // header's delete button reads back in onItemClick.
                                        headerItem!!.tag = it.first.series!!.relay
                                        episodes.add(
                                            RecordingEntryView(
                                                it.first,
                                                it.second,
                                                headerItem
                                            )
                                        )
                                    } else {
                                        episodes.add(
                                            RecordingEntryView(
                                                it.first,
                                                it.second,
                                                null
                                            )
                                        )
                                    }
                                }
                                // sortedWith returns a new sorted list, and that list is what gets
                                // added at position 0.
                                episodes.sortedWith(seriesEpisodeComparator).apply {
                                    listAdapter?.addItems(0, this)
                                    listAdapter?.setUnlinkAllItemsOnRemoveHeaders(true)
                                    // Headers are shown from the start and stay sticky at the top
                                    // while their season scrolls.
                                    listAdapter?.setDisplayHeadersAtStartUp( true )?.setStickyHeaders(true)?.setDisplayHeadersAtStartUp(true)?.showAllHeaders()
                                }

                            } else {
                                val listEntries =
                                    listResource.data?.map {
                                        RecordingEntryView(
                                            it.first,
                                            it.second,
                                            null
                                        )
                                    }
                                if (listEntries != null) {
                                    listAdapter?.addItems(0, listEntries)
                                }
                            }
                            // The empty text shows only when the data is present and empty; a null
                            // list leaves it hidden.
                            if( listResource.data?.isEmpty() == true ) {
                                showEmptyViewText()
                            }
                        }
                        else -> {
                        }
                    }
                }
                // With a job id the series job is loaded and its name becomes the title; without
                // one all single recordings are loaded.
                if( recordingJobId > 0) {
                    recordingViewModel.recordingSeries.observe( viewLifecycleOwner ) { child -> child?.name?.let { title = it } }
                    recordingViewModel.loadSeriesJob(recordingJobId)
                } else {
                    recordingViewModel.loadRecordings()
                }

            }
            TYPE.SERIES -> {
                // The title follows the loaded series name only when a job id was passed; a null
                // name gives an empty title.
                recordingViewModel.recordingSeries.observe( viewLifecycleOwner ) { child ->
                    if( recordingJobId > -1 && child!=null) {
                        title = child.name?:""
                    }
                }


                recordingViewModel.seriesRecordings.observe(viewLifecycleOwner) { listResource ->
                    Timber.e("recordingViewModel.seriesRecordings.observed")
                    observableResource.status = listResource.status
                    when (listResource.status) {
                        Resource.Status.SUCCESS -> {
                            binding.swipeRefreshLayout.isRefreshing = false
                            listAdapter?.clear()
                            val listEntries =
                                listResource.data?.map { SeriesRecordingEntryView( it,null) }
                            if (listEntries != null) {
                                listAdapter?.addItems(0, listEntries)
                            }
                            if( listResource.data?.isEmpty() == true ) {
                                showEmptyViewText()
                            }
                        }
                        else -> {
                        }
                    }
                }

                // The observers are registered before the load starts, so the result of this load
                // reaches them.
                recordingViewModel.loadSeriesRecordings()

            }
            TYPE.SCHEDULE -> {
                recordingViewModel.scheduledRecordings.observe(viewLifecycleOwner) { listResource ->
                    observableResource.status = listResource.status
                    when (listResource.status) {
                        Resource.Status.SUCCESS -> {
                            binding.swipeRefreshLayout.isRefreshing = false
                            listAdapter?.clear()
                            val listEntries =
                                listResource.data?.map {
                                    RecordingEntryView(
                                        it.first,
                                        it.second,
                                        null
                                    )
                                }
                            if (listEntries != null) {
                                listAdapter?.addItems(0, listEntries)
                            }

                            if( listResource.data?.isEmpty() == true ) {
                                showEmptyViewText()
                            }
                        }
                        else -> {
                        }
                    }
                }
                // Same flow as SERIES, but each pair becomes a RecordingEntryView with no header.
                recordingViewModel.loadRecordingScheduled()
            }
        }
    }

    /**
     * Retry from the error overlay repeats the same load as a pull to refresh.
     */
    override fun onTryAgainClicked(view: View) {
        super.onTryAgainClicked(view)
        loadData()
    }

    override fun onItemClick(view: View?, position: Int): Boolean {

        val clickedItem = listAdapter?.getItem( position )
        when  {
            clickedItem is SeriesRecordingEntryView -> {
                val series = clickedItem.entry
                // Opens the episode list of the tapped series, passing its job id (-1 if the
                // series is null) and the series itself for season deletion.
                replaceCurrentFragment(
                    RecordingListFragment.newInstance(
                        RecordingListFragment.Companion.TYPE.SINGLE,
                        series?.jobId ?: -1,
                        series
                    ), true, null
                )
            }
            clickedItem is RecordingEntryView -> {
                // A tap on the row's context button opens the action dialog; a tap elsewhere on
                // the row opens the details.
                if( view !=null && view.id == R.id.program_overview_context_button) {
                    if (clickedItem.entry != null) {
                        showBottomContextMenu(clickedItem.channel, clickedItem.entry as Recording)
                    }
                } else  {
                    if (clickedItem.entry != null) {
                        // postValue delivers the pair on the main thread later; because the view
                        // model is activity-scoped, the detail fragment created next can still
                        // observe it.
                        sharedRecordingViewModel.sharedRecording.postValue(
                            Pair(
                                clickedItem.entry!!, clickedItem.channel
                            )
                        )
                    }
                    // The detail screen opens even when entry is null and nothing was posted.
                    replaceCurrentFragment( RecordingDetailFragment(), true, null)
                }
            }
            clickedItem is HeaderItem -> {
                // Only the header's delete button acts; other taps on a header do nothing.
                if (view?.id == R.id.headerDeleteButton ) {
                    val serieRelay = clickedItem.tag as? Int
                    if (serieRelay != null) {
                        recordingSeries?.apply {
                            // Deletes the whole season from the series and reloads the list when
                            // finished.
                            recordingViewModel.deleteSeries(this, serieRelay){ loadData() }

                        }


                    }
                }
            }
        }
        // Every click is reported as handled, whatever the item type.
        return true
    }

    override fun onItemLongClick(position: Int) {
        val clickedItem = listAdapter?.getItem( position )
        when  {
            clickedItem is RecordingEntryView -> {
                // Requires a non-null entry; the !! throws if a long-pressed entry has none.
                showBottomContextMenu( clickedItem.channel, clickedItem.entry!! )
            }
        }
    }

    private fun showBottomContextMenu(channelData: ChannelData?, rec: Recording) {
        // When no device type is known yet, the dialog falls back to MobileOtt.
        val dialog = ProgramContextActionDialog(
            requireContext(),
            channelData,
            null,
             null,
            rec,
            mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt
        )
        dialog.setOnclickListener(object : ProgramContextActionDialog.ClickListener {
            override fun deleteClicked(view: View) {
                // The dialog closes right after the delete is requested, before its result is
                // known.
                recordingViewModel.deleteRecording(rec)
                dialog.dismiss()
            }

            // Watching the channel, recording and series recording have no action in this list.
            override fun watchChannelClicked(view: View) {
            }

            override fun detailsClicked(view: View) {
                // Same handoff as a row tap: post to the shared view model, then open the detail
                // screen.
                sharedRecordingViewModel.sharedRecording.postValue(Pair(rec, channelData))
                replaceCurrentFragment(RecordingDetailFragment(), true,null)
                dialog.dismiss()
            }

            override fun recordClicked(view: View) {
            }

            override fun seriesRecordClicked(view: View) {
            }


            override fun watchClicked(view: View) {
                // Starts playback from the beginning; resumeClicked below asks for the resume
                // stream instead.
                requestRecordingStream(rec)
                dialog.dismiss()
            }

            override fun resumeClicked(view: View) {
                requestResumeRecordingStream(rec)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun showEmptyViewText() {
        val text = getString(
            when (recordingType) {
                TYPE.SINGLE -> {
                    // A SINGLE list that belongs to a series job says there are no episodes; a
                    // plain list says there are no recordings.
                    if( recordingJobId > 0 ) R.string.no_episodes else R.string.no_recordings
                }
                TYPE.SERIES -> {
                    R.string.no_seasons
                }
                TYPE.SCHEDULE -> {
                    R.string.no_recordings
                }
            }
        )
        binding.emptyViewText.apply {
            setTextColor(ColorManager.windowBackgroundText())
            this.text = text
            visibility = View.VISIBLE
        }

    }

    companion object {
        enum class TYPE(val value: Int) {
            SINGLE(0),
            SERIES(1),
            SCHEDULE(2);
            companion object {
                /**
                 * The lookup is linear over the three values; first throws NoSuchElementException
                 * for an unknown int.
                 */
                fun from(findVal: Int): TYPE = TYPE.values().first { it.value == findVal }
            }
        }
        private const val RECORDING_TYPE_KEY = "recording_type_key"
        private const val RECORDING_SERIES_JOB_ID ="recording_series_job_id"
        private const val RECORDING_SERIES_OBJECT ="recording_series_object"
        /**
         * jobId defaults to -1, the value that means no series job; a null series is not put into
         * the bundle, so onCreate reads it back as null.
         */
        fun newInstance( type: TYPE, jobId: Int = -1, recordingSeries: RecordingSeries? = null  ): RecordingListFragment {
            return RecordingListFragment().apply {
                arguments = Bundle().apply {
                    putInt(RECORDING_TYPE_KEY, type.value)
                    putInt( RECORDING_SERIES_JOB_ID, jobId )
                    if (recordingSeries!= null) putSerializable( RECORDING_SERIES_OBJECT, recordingSeries )
                }
            }
        }
    }
}
