/*
 * Shows a bottom sheet of actions for a program or a recording on a channel: delete, details,
 * record, series record, watch, watch channel and resume. The content is inflated through data
 * binding as soon as the dialog is built; a ContextActionVisibility chosen from the constructor
 * arguments decides which actions the layout shows. Clicks go to the ClickListener passed to
 * setOnclickListener, and onStart opens the sheet fully expanded.
 */
package com.obteria.tvfellow.ui_extension

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ProgramContextViewBinding

class ProgramContextActionDialog(
    context: Context,
    private val channelData: ChannelData?,
    private val programEntry: ProgramEntry? = null,
    private val programNow: ProgramEntry.Epg? = null,
    private val recording: Recording? = null,
    private val deviceType: DeviceType = DeviceType.MobileOtt,
) : BottomSheetDialog(context) {
    private lateinit var sheetDialogBinding: ProgramContextViewBinding

    /**
     * Building the binding during construction means setOnclickListener can be called right after
     * the constructor without reaching an unset lateinit field.
     */
    init {
        createDialog()
    }

    fun setOnclickListener(listener: ClickListener) {
        sheetDialogBinding.clickListener = listener
    }

    private fun createDialog() {
        sheetDialogBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.program_context_view, null, false
        ) as ProgramContextViewBinding

        // Recording mode is used only when there is a recording and no program entry. Every other
        // combination, including both null, uses program mode with the current EPG entry.
        sheetDialogBinding.actionVisibility = if (programEntry == null && recording != null) {
            ContextActionVisibility(
                recording = recording,
                channelData = channelData,
                deviceType = deviceType,
                context = context,
            )
        } else {
            ContextActionVisibility(
                programEntry = programEntry,
                programNow = programNow,
                channelData = channelData,
                deviceType = deviceType,
                context = context,
            )
        }

        // The content view has to be set before onStart, which looks up the root's parent to find
        // the bottom sheet container.
        setContentView(sheetDialogBinding.root)
        sheetDialogBinding.root.setBackgroundColor(ColorManager.windowBackground())
        // All seven action buttons get the accent background tint and accent text colour.
        listOf(
            sheetDialogBinding.textViewDelete,
            sheetDialogBinding.textViewDetails,
            sheetDialogBinding.textViewRecord,
            sheetDialogBinding.textViewSeriesRecord,
            sheetDialogBinding.textViewWatch,
            sheetDialogBinding.textViewWatchChannel,
            sheetDialogBinding.textViewResume
        ).forEach {
            it.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
            it.setTextColor(ColorManager.accentText())
        }
    }

    override fun onStart() {
        super.onStart()
        // The parent of the content root is the sheet container that BottomSheetBehavior controls;
        // STATE_EXPANDED opens it at full height instead of its collapsed peek height.
        val bottomSheet = sheetDialogBinding.root.parent as View
        BottomSheetBehavior.from(bottomSheet).apply {
            this.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * One callback per action button, each receiving the clicked view. The implementation is
     * stored in the binding's clickListener variable through setOnclickListener.
     */
    interface ClickListener {
        fun deleteClicked(view: View)
        fun recordClicked(view: View)
        fun detailsClicked(view: View)
        fun watchClicked(view: View)
        fun seriesRecordClicked(view: View)
        fun watchChannelClicked(view: View)
        fun resumeClicked(view: View)
    }
}
