package com.obteria.tvfellow.programoverview

import android.view.View
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment

/**
 * Opens the context actions of a programme, as SearchFragment does for its results: record,
 * series record and delete go to the screen's view model, watch and watch channel to the player,
 * details to ProgramDetailFragment (through [navigator], the fragment that owns the screen). The
 * actions shown follow what is running on the channel now, [programNow].
 */
internal fun BaseFragment.showProgramContextActions(
    channel: ChannelData,
    entry: ProgramEntry,
    programNow: ProgramEntry.Epg?,
    deviceType: DeviceType,
    sharedProgramViewModel: SharedProgramViewModel,
    record: (ChannelData, ProgramEntry.Epg) -> Unit,
    seriesRecord: (ChannelData, ProgramEntry.Epg) -> Unit,
    delete: (ProgramEntry.Epg) -> Unit,
    navigator: BaseFragment = this
) {
    val dialog = ProgramContextActionDialog(requireContext(), channel, entry, programNow ?: entry.epg, deviceType = deviceType)
    dialog.setOnclickListener(object : ProgramContextActionDialog.ClickListener {
        override fun recordClicked(view: View) {
            record(channel, entry.epg)
            dialog.dismiss()
        }

        override fun seriesRecordClicked(view: View) {
            seriesRecord(channel, entry.epg)
            dialog.dismiss()
        }

        override fun deleteClicked(view: View) {
            delete(entry.epg)
            dialog.dismiss()
        }

        override fun watchClicked(view: View) {
            requestProgramStream(channel, entry)
            dialog.dismiss()
        }

        override fun watchChannelClicked(view: View) {
            requestChannelStream(channel)
            dialog.dismiss()
        }

        override fun detailsClicked(view: View) {
            showProgramDetails(sharedProgramViewModel, channel, entry, navigator)
            dialog.dismiss()
        }

        override fun resumeClicked(view: View) {
        }
    })
    dialog.show()
}

/**
 * Hands the programme to ProgramDetailFragment through the activity's SharedProgramViewModel and
 * opens it in the fragment container.
 */
internal fun showProgramDetails(
    sharedProgramViewModel: SharedProgramViewModel,
    channel: ChannelData,
    entry: ProgramEntry,
    navigator: BaseFragment
) {
    sharedProgramViewModel.sharedData.postValue(Pair(entry, channel))
    navigator.replaceCurrentFragment(ProgramDetailFragment(), true, null)
}
