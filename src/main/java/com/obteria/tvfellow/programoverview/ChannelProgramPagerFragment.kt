package com.obteria.tvfellow.programoverview

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment
import java.util.Calendar
import java.util.Date

/**
 * One channel's programmes, day by day: a pager of ProgramPerChannelFragment pages from a week
 * back to a week ahead, starting on today (or on the day shown last, kept in
 * SharedProgramViewModel.programPagerTime).
 */
class ChannelProgramPagerFragment : BaseFragment() {

    companion object {
        private const val CHANNEL_KEY = "channel"
        private const val DAYS_BACK = 7
        private const val DAYS_AHEAD = 7

        fun newInstance(channel: ChannelData) = ChannelProgramPagerFragment().apply {
            arguments = Bundle().apply { putSerializable(CHANNEL_KEY, channel) }
        }

        /** Midnight of the day [offset] days from today. */
        fun dayFromToday(offset: Int): Date = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.DAY_OF_YEAR, offset)
        }.time
    }

    private lateinit var sharedProgramViewModel: SharedProgramViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.channel_program_pager_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channel = requireArguments().getSerializable(CHANNEL_KEY) as ChannelData
        title = channel.displayName ?: ""
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()
        view.setBackgroundColor(ColorManager.windowBackground(true))
        sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)

        val dayText = view.findViewById<TextView>(R.id.dayText)
        dayText.setTextColor(ColorManager.windowBackgroundText())
        val pager = view.findViewById<ViewPager2>(R.id.dayPager)
        // The pages are child fragments that follow this screen's view, which goes and comes back
        // with the back stack.
        pager.adapter = object : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {
            override fun getItemCount(): Int = DAYS_BACK + DAYS_AHEAD + 1

            override fun createFragment(position: Int): Fragment =
                ProgramPerChannelFragment.newInstance(channel, position - DAYS_BACK)
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val day = dayFromToday(position - DAYS_BACK)
                dayText.text = dayLabel(day)
                sharedProgramViewModel.programPagerTime.value = day
            }
        })
        // Back on the day shown last, if it is still in the pager's range.
        val lastDay = sharedProgramViewModel.programPagerTime.value
        val lastOffset = lastDay?.let(::dayOffset)
        pager.setCurrentItem(DAYS_BACK + (lastOffset?.coerceIn(-DAYS_BACK, DAYS_AHEAD) ?: 0), false)

        view.findViewById<Button>(R.id.previousDayButton).setOnClickListener { pager.currentItem = pager.currentItem - 1 }
        view.findViewById<Button>(R.id.nextDayButton).setOnClickListener { pager.currentItem = pager.currentItem + 1 }
    }

    /** Days from today to [day], counted from midnight; the hour's margin absorbs a daylight saving change. */
    private fun dayOffset(day: Date): Int = Math.floor((day.time - dayFromToday(0).time + DateUtils.HOUR_IN_MILLIS).toDouble() / DateUtils.DAY_IN_MILLIS).toInt()

    private fun dayLabel(day: Date): String = when (dayOffset(day)) {
        -1 -> getString(R.string.yesterday)
        0 -> getString(R.string.today)
        1 -> getString(R.string.tomorrow)
        else -> DateUtils.formatDateTime(context, day.time, DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE)
    }
}
