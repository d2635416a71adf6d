/*
 * Draws a channel-by-time guide. The fragment owns the window (windowStart, windowLength) and the
 * row count, and RowAdapter redraws each channel row from them on every bind. A bind calls
 * programsInWindow, which asks EpgMatrixViewModel for the window's days once per channel and day
 * and reads whatever matrix data has arrived. When the matrix LiveData or the Rx channel list
 * changes, or moveWindow shifts the start, all rows are rebound. Programme cells send clicks and
 * long presses to the shared programme helpers, using the view models set up in onViewCreated.
 */
package com.obteria.tvfellow.epgmatrix

import android.os.Bundle
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.programoverview.showProgramContextActions
import com.obteria.tvfellow.programoverview.showProgramDetails
import com.obteria.tvfellow.utils.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The TV guide tab: the channels as rows, their programmes placed by time across a window of the
 * provider's length (tvGuide.timeWindow, else PrefManager's), earlier and later move the window by
 * its length; the provider's row count sets how many rows fill the screen. A programme opens its
 * detail; a long press shows its images above the guide (EpgMatrixViewModel's carousel) and its
 * actions (record, series record, delete, watch, watch channel, details).
 */
class EpgMatrixFragment : BaseFragment() {

    private val HALF_HOUR = 30 * DateUtils.MINUTE_IN_MILLIS

    private lateinit var epgMatrixViewModel: EpgMatrixViewModel
    private lateinit var sharedProgramViewModel: SharedProgramViewModel
    private lateinit var playerViewModel: PlayerViewModel
    private var channelsDisposable: Disposable? = null
    private lateinit var timeWindowText: TextView
    /**
     * Lives as long as the fragment, so it and its channel list outlast a destroyed view and are
     * attached again to the next one.
     */
    private val rowAdapter = RowAdapter()

    /** The window's start in epoch millis and its length in millis. */
    private var windowStart = 0L
    /**
     * Two hours, used only until onViewCreated reads the provider's or stored value.
     */
    private var windowLength = 7200 * DateUtils.SECOND_IN_MILLIS
    /**
     * Rows per screen height. onViewCreated keeps it at 1 or more before onCreateViewHolder
     * divides by it.
     */
    private var rowCount = 7

    /** The days (channel id to "yyyy.MM.dd") asked for once already, so a failed day is not asked again on each bind. */
    private val requestedDays = HashSet<Pair<Int, String>>()
    private val dayFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.epg_matrix_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.menu_tv_guide)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        view.setBackgroundColor(ColorManager.windowBackground(true))

        epgMatrixViewModel = ViewModelProvider(this, viewModelFactory).get(EpgMatrixViewModel::class.java)
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)

        val prefManager = PrefManager.getInstance(requireContext())
        // The seconds come from tvGuideParams, else the stored preference, else 7200. For example,
        // 3600 becomes 3,600,000 ms.
        windowLength = (epgMatrixViewModel.tvGuideParams?.timeWindow ?: prefManager.getTvGuideTimeWindow() ?: 7200) * DateUtils.SECOND_IN_MILLIS
        rowCount = (epgMatrixViewModel.tvGuideParams?.rowCount ?: prefManager.getTvGuideRowCount() ?: 7).coerceAtLeast(1)
        // Zero only the first time the view is created; a recreated view keeps the moved window.
        if (windowStart == 0L) {
            // The window starts on the half hour before now.
            val now = System.currentTimeMillis()
            // For example, now = 3,700,000 leaves a remainder of 100,000, so the window starts at
            // 3,600,000.
            windowStart = now - now % HALF_HOUR
        }

        timeWindowText = view.findViewById(R.id.timeWindowText)
        timeWindowText.setTextColor(ColorManager.windowBackgroundText())
        view.findViewById<Button>(R.id.earlierButton).setOnClickListener { moveWindow(-windowLength) }
        view.findViewById<Button>(R.id.laterButton).setOnClickListener { moveWindow(windowLength) }

        val recyclerView = view.findViewById<RecyclerView>(R.id.matrixRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = rowAdapter

        val selectedImage = view.findViewById<ImageView>(R.id.selectedImage)
        // The image view becomes visible on the first URL and stays so for this view. A failed
        // load shows the noimage drawable.
        epgMatrixViewModel.image.observe(viewLifecycleOwner) { url ->
            selectedImage.visibility = View.VISIBLE
            Glide.with(selectedImage).load(url).error(R.drawable.noimage).into(selectedImage)
        }
        // New matrix data rebinds every row, and each bind re-reads the matrix value.
        epgMatrixViewModel.matrix.observe(viewLifecycleOwner) { rowAdapter.notifyDataSetChanged() }
        // The Rx channel list is delivered on the main thread before it replaces the adapter's
        // list and redraws it.
        channelsDisposable = epgMatrixViewModel.channelList
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { channels ->
                rowAdapter.channels = channels
                rowAdapter.notifyDataSetChanged()
            }
        showWindow()
        epgMatrixViewModel.startLoading()
    }

    override fun onDestroyView() {
        // Detaching the long-lived rowAdapter from the outgoing RecyclerView lets the next view's
        // RecyclerView take it.
        view?.findViewById<RecyclerView>(R.id.matrixRecyclerView)?.adapter = null
        super.onDestroyView()
        channelsDisposable?.dispose()
    }

    private fun moveWindow(by: Long) {
        windowStart += by
        showWindow()
        // Rebinding every row makes programsInWindow read the new range and request any day not
        // asked for yet.
        rowAdapter.notifyDataSetChanged()
    }

    private fun showWindow() {
        // A window starting today shows times only; any other day adds the weekday and date.
        val flags = DateUtils.FORMAT_SHOW_TIME or
                (if (DateUtils.isToday(windowStart)) 0 else DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE)
        timeWindowText.text = DateUtils.formatDateRange(context, windowStart, windowStart + windowLength, flags)
    }

    /** The channel's programmes that overlap the window, loading the window's days where needed. */
    private fun programsInWindow(channel: ChannelData): List<ProgramEntry.Epg> {
        val windowEnd = windowStart + windowLength
        // The days to load are those of the window's start and its last millisecond. windowEnd - 1
        // keeps a window ending exactly at midnight from asking for the next day, while a 23:00 to
        // 01:00 window asks for two days.
        listOf(Date(windowStart), Date(windowEnd - 1)).forEach { day ->
            if (requestedDays.add(channel.id to dayFormat.format(day))) {
                epgMatrixViewModel.loadMatrixForChannel(channel.id, day)
            }
        }
        // Empty until the matrix holds an entry for this channel; all of its lists are merged.
        val days = epgMatrixViewModel.matrix.value?.data?.get(channel.id)?.values ?: return emptyList()
        // Overlap is strict, so a programme ending exactly at windowStart is left out. One entry
        // is kept per start time, and the result is sorted by start, which the cursor walk in
        // onBindViewHolder relies on.
        return days.flatten()
            .filter { it.startDate.time < windowEnd && it.endDate.time > windowStart }
            .distinctBy { it.startDate }
            .sortedBy { it.startDate }
    }

    private fun showContextActions(channel: ChannelData, epg: ProgramEntry.Epg) {
        // The image request comes first, so the carousel shows this programme while its actions
        // are open.
        epgMatrixViewModel.setImage(epg, channel.id)
        // A missing system name becomes an empty string, and an unknown emission device type falls
        // back to MobileOtt.
        showProgramContextActions(
            channel, ProgramEntry(channel.systemName ?: "", epg), playerViewModel.getProgramNow(channel),
            mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt, sharedProgramViewModel,
            epgMatrixViewModel::addRecording, epgMatrixViewModel::addSingleOrSeriesRecording,
            epgMatrixViewModel::deleteRecording
        )
    }

    private inner class RowAdapter : RecyclerView.Adapter<RowAdapter.RowHolder>() {
        /**
         * Replaced by the channel subscription in onViewCreated; until then it is empty and no
         * rows show.
         */
        var channels: List<ChannelData> = emptyList()

        inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
            val channelName: TextView = view.findViewById(R.id.matrixChannelName)
            val timeline: LinearLayout = view.findViewById(R.id.matrixTimeline)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.epg_matrix_row, parent, false)
            // The provider's row count of rows fills the guide's height, once it is known.
            if (parent.height > 0) view.layoutParams.height = parent.height / rowCount
            return RowHolder(view)
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val channel = channels[position]
            holder.channelName.text = channel.displayName
            holder.channelName.setTextColor(ColorManager.windowBackgroundText())
            // Holders are reused, so the previous channel's cells are removed first.
            holder.timeline.removeAllViews()
            // Each programme takes the share of the row that its part of the window takes; gaps
            // without programmes stay empty.
            var cursor = windowStart
            val windowEnd = windowStart + windowLength
            programsInWindow(channel).forEach { epg ->
                val start = maxOf(epg.startDate.time, windowStart)
                val end = minOf(epg.endDate.time, windowEnd)
                if (start > cursor) holder.timeline.addView(View(holder.itemView.context), cell(start - cursor))
                holder.timeline.addView(programCell(channel, epg), cell(end - maxOf(start, cursor)))
                // The cursor never moves back, so a programme lying wholly behind it gets weight 0
                // instead of drawing over time already filled.
                cursor = maxOf(cursor, end)
            }
            if (cursor < windowEnd) holder.timeline.addView(View(holder.itemView.context), cell(windowEnd - cursor))
        }

        override fun getItemCount(): Int = channels.size

        private fun cell(millis: Long) =
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, millis.coerceAtLeast(0).toFloat()).apply {
                setMargins(1, 1, 1, 1)
            }

        private fun programCell(channel: ChannelData, epg: ProgramEntry.Epg): TextView =
            TextView(requireContext()).apply {
                text = "${epg.startTimeFormatted} ${epg.name ?: ""}"
                maxLines = 2
                gravity = Gravity.CENTER_VERTICAL
                setPadding(8, 0, 8, 0)
                val recorded = epg.recordingType != ProgramEntry.Epg.RecordingType.None
                setBackgroundColor(if (recorded) ColorManager.pvrColor() else ColorManager.cellBackground())
                setTextColor(if (recorded) ColorManager.pvrColorText() else ColorManager.cellBackgroundText())
                setOnClickListener {
                    showProgramDetails(sharedProgramViewModel, channel, ProgramEntry(channel.systemName ?: "", epg), this@EpgMatrixFragment)
                }
                setOnLongClickListener {
                    showContextActions(channel, epg)
                    // Returning true consumes the long press, so the click does not fire as well.
                    true
                }
            }
    }
}
