/*
 * Builds a form for a manual recording job and sends it to the server. The channel spinner is
 * filled from RecordingViewModel.observableChannelList, keeping only channels flagged pvr, and the
 * start date and time are edited through platform picker dialogs that write into one Calendar.
 * save() checks the form, disables the button and sends the job, then observes the returned
 * LiveData. On success the form leaves the back stack and the scheduled list replaces it; on error
 * the button comes back.
 */
package com.obteria.tvfellow.recording

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment

import org.joda.time.DateTime

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A manual recording: channel, title, start, duration.
 *
 * Opened from the recorder's overview. The channels are those the recorder may record on; the
 * start defaults to now, the duration to an hour. Once the server has the job the scheduled
 * recordings are shown, where it is listed.
 */
class ManualRecordingFragment : BaseFragment() {

    /**
     * Created in onViewCreated, so it is only used after that point.
     */
    private lateinit var recordingViewModel: RecordingViewModel

    /**
     * The start of the recording; it starts out as the moment the fragment is created and the
     * pickers change only its date or its time.
     */
    private val start: Calendar = Calendar.getInstance()
    /**
     * Follows the spinner's entries index for index, which is how save() turns the selected
     * position back into a channel.
     */
    private var channels: List<ChannelData> = listOf()

    private lateinit var channelSpinner: Spinner
    private lateinit var titleEdit: EditText
    private lateinit var dateButton: Button
    private lateinit var timeButton: Button
    private lateinit var durationEdit: EditText
    private lateinit var saveButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dependencies are injected here, before any view is built.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.manual_recording_fragment, container, false)
        view.setBackgroundColor(ColorManager.windowBackground(true))
        channelSpinner = view.findViewById(R.id.manualRecordingChannel)
        titleEdit = view.findViewById(R.id.manualRecordingTitle)
        dateButton = view.findViewById(R.id.manualRecordingDate)
        timeButton = view.findViewById(R.id.manualRecordingTime)
        durationEdit = view.findViewById(R.id.manualRecordingDuration)
        saveButton = view.findViewById(R.id.manualRecordingSave)
        view.findViewById<TextView>(R.id.manualRecordingChannelLabel).setTextColor(ColorManager.windowBackgroundText())
        listOf(titleEdit, durationEdit).forEach {
            it.setTextColor(ColorManager.windowBackgroundText())
            it.setHintTextColor(ColorManager.windowBackgroundText(true))
        }
        listOf(dateButton, timeButton, saveButton).forEach {
            it.setBackgroundColor(ColorManager.accent())
            it.setTextColor(ColorManager.accentText())
        }
        // With nothing typed, the duration shows 60 minutes.
        durationEdit.setText(DEFAULT_DURATION_MINUTES.toString())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        title = getString(R.string.manual_recording)
        initSupportActionBar(toolbar)
        showBackArrowInToolbar()

        recordingViewModel = ViewModelProvider(this, viewModelFactory).get(RecordingViewModel::class.java)

        recordingViewModel.observableChannelList.observe(viewLifecycleOwner) { list ->
            channels = list.filter { it.pvr }
            channelSpinner.adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                channels.map { it.displayName ?: it.systemName ?: it.id.toString() }
            )
        }

        // Shows the initial start, the creation time, on both buttons.
        showStart()
        dateButton.setOnClickListener {
            DatePickerDialog(requireContext(), { _, year, month, day ->
                start.set(year, month, day)
                showStart()
            }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show()
        }
        timeButton.setOnClickListener {
            TimePickerDialog(requireContext(), { _, hour, minute ->
                start.set(Calendar.HOUR_OF_DAY, hour)
                start.set(Calendar.MINUTE, minute)
                showStart()
            }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true).show()
        }
        saveButton.setOnClickListener { save() }
    }

    private fun showStart() {
        // The date and time formats are fixed, day.month.year and 24-hour hours:minutes, whatever
        // the device's locale.
        dateButton.text = SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(start.time)
        timeButton.text = SimpleDateFormat("HH:mm", Locale.GERMANY).format(start.time)
    }

    private fun save() {
        // getOrNull returns null when the list is empty or nothing is selected, which the check
        // below rejects.
        val channel = channels.getOrNull(channelSpinner.selectedItemPosition)
        val title = titleEdit.text.toString().trim()
        // Text that is empty or not a whole number becomes 0 and is rejected below; "90", for
        // example, passes and later becomes 5400 seconds.
        val minutes = durationEdit.text.toString().toIntOrNull() ?: 0
        if (channel == null || title.isEmpty() || minutes <= 0) {
            Toast.makeText(requireContext(), R.string.manual_recording_incomplete, Toast.LENGTH_SHORT).show()
            return
        }
        // Disabled while the request is pending so a second tap cannot send the job twice; only
        // the ERROR branch turns it back on.
        saveButton.isEnabled = false
        // The server takes the duration in seconds.
        recordingViewModel.addManualRecording(channel.id, title, DateTime(start.timeInMillis), minutes * 60)
            .observe(viewLifecycleOwner) { res ->
                when (res.status) {
                    Resource.Status.SUCCESS -> {
                        Toast.makeText(requireContext(), getString(R.string.pvr_add_recording_success, title), Toast.LENGTH_SHORT).show()
                        // The form is popped first so that the scheduled list takes its place and
                        // Back does not lead back to the form.
                        parentFragmentManager.popBackStack()
                        replaceCurrentFragment(RecordingListFragment.newInstance(RecordingListFragment.Companion.TYPE.SCHEDULE), true, null)
                    }
                    Resource.Status.ERROR -> {
                        saveButton.isEnabled = true
                        onError(res.throwable)
                    }
                    // Nothing is shown while loading apart from the disabled button.
                    Resource.Status.LOADING -> {
                    }
                }
            }
    }

    companion object {
        /**
         * The duration in minutes that the form shows when it opens.
         */
        private const val DEFAULT_DURATION_MINUTES = 60
    }
}
