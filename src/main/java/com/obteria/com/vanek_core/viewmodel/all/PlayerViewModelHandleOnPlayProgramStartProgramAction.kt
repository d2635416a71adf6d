/*
 * Callback that seeks into the allowed program at the seekbar's current date. It marks a stream
 * switch during playback on the model, then passes the offset and the streaming manager's server
 * time to startProgramOnSeek.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.toDateTime

internal class PlayerViewModelHandleOnPlayProgramStartProgramAction(
    private val  seekbar: StreamingSeekbar,
    private val  allowedProgram: PlayerViewModel.AllowedProgram,
    private val  model: PlayerViewModel
) : () -> Unit {
    override operator fun invoke() {
        // Offset from the program start, e.g. seekbar 20:10 and start 20:00 give 600000 ms; throws
        // if program is null.
        val millisSeekPosition = seekbar.positionDate.millis - allowedProgram.program!!.startDate.toDateTime().millis
        model.switchedStreamDuringPlayback = true
        model.startProgramOnSeek(
            allowedProgram = allowedProgram,
            millisSeekPosition = millisSeekPosition,
            serverDateTime = model.streamingManager.serverDateTime
        )
    }
}
