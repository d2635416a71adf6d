/*
 * Callback that starts the allowed program at a prepared offset. It marks a stream switch, tells
 * the model to skip the next seek position date, then calls startProgramOnSeek.
 */
package com.obteria.com.vanek_core.viewmodel.all

import kotlin.jvm.internal.Ref

import org.joda.time.DateTime

internal class PlayerViewModelOpenPlayerStartProgramAction(
    private val  model: PlayerViewModel,
    private val  allowedProgram: PlayerViewModel.AllowedProgram,
    private val  millisSeekPosition: Ref.LongRef,
    private val  serverDateTime: Ref.ObjectRef<DateTime>
) : () -> Unit {
    override operator fun invoke() {
        model.switchedStreamDuringPlayback = true
        model.skipFirstSeekPositionDate = true
        model.startProgramOnSeek(
            allowedProgram = allowedProgram,
            millisSeekPosition = millisSeekPosition.element,
            serverDateTime = serverDateTime.element
        )
    }
}
