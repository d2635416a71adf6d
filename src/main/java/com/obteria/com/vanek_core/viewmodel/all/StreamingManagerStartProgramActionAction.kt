package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.toDateTime

import io.reactivex.Single
import io.reactivex.rxkotlin.addTo

import kotlin.jvm.internal.Ref

import timber.log.Timber

/**
 * Returns Any because the branches differ: the normal branch returns additionalAction's Unit, the
 * instant-restart branch returns the Disposable from addTo.
 */
internal class StreamingManagerStartProgramActionAction(
    private val  instantRestart: Ref.BooleanRef,
    private val  streamingManager: StreamingManager,
    private val  ch: Ref.ObjectRef<ChannelData>,
    private val  program: Ref.ObjectRef<ProgramEntry.Epg>,
    private val  loadNextProgram: Single<ProgramEntry.Epg>,
    private val  additionalAction: () -> Unit,
    private val  progress: Int,
    private val  isAlreadyProofed: Boolean
) : () -> Any {
    override operator fun invoke(): Any {
        // Read when invoked, not when constructed.
        return if (!instantRestart.element) {
            // Fetched once before subscribing, so the success and error paths use the same URL.
            val streamingUrl = streamingManager.apiService
                .getStreamingUrl(ch.element.id, program.element.id.toString(), streamingManager.infinitePlaylist)
            // Exactly one of nextEntry and t is non-null, so each subscription emits once. On
            // failure the stream is still sent, with no next program.
            loadNextProgram.subscribe { nextEntry, t ->
                Timber.e(program.element.id.toString())

                nextEntry?.apply {
                    streamingManager.requestedStreamContent.onNext(
                        StreamingContentTypeTv(
                            ch.element,
                            program.element,
                            false,
                            streamingUrl,
                            this,
                            autoStarted = false,
                            progress = progress,
                            isAlreadyProofed = isAlreadyProofed
                        )
                    )
                }
                t?.let {
                    streamingManager.requestedStreamContent.onNext(
                        StreamingContentTypeTv(ch.element, program.element, false, streamingUrl, null, false, progress, isAlreadyProofed = isAlreadyProofed)
                    )
                }
            }.addTo(streamingManager.compositeDisposable)
            // Runs right after subscribing, usually before loadNextProgram has delivered.
            additionalAction()
        } else {
            // Unlike the other branch, this one never calls additionalAction and does not pass
            // isAlreadyProofed.
            val instantRestartUrl = streamingManager.apiService.getRequestUrlInstantRestart(ch.element.id, program.element.id.toString())
            loadNextProgram.subscribe { nextEntry, t ->
                Timber.e("load instant-restart stream ----------------> progress = $progress, program: startDate = ${program.element.startDate.toDateTime()}, endDate = ${program.element.endDate.toDateTime()}")
                nextEntry?.apply {
                    streamingManager.requestedStreamContent.onNext(
                        StreamingContentTypeTv(ch.element, program.element, false, instantRestartUrl, this, false, progress, instantRestart = true)
                    )
                }
                // A failed next-program load still starts instant restart, with null as the next
                // entry.
                t?.let {
                    streamingManager.requestedStreamContent.onNext(
                        StreamingContentTypeTv(ch.element, program.element, false, instantRestartUrl, null, false, progress, instantRestart = true)
                    )
                }
            }.addTo(streamingManager.compositeDisposable)
        }
    }
}
