/*
 * Declares the contract for a video player that renders onto a VisualOn voSurfaceView, combining
 * direct controls with RxJava subjects that push state out to listeners. The calls cover setup
 * with a context and surface, opening a stream from a StreamingAccess or from a URL and cookie
 * (each returning a Completable), and a lifecycle running from play and pause through suspend,
 * resume, stop and cleanup. Position, duration, buffering, aspect ratio, completion and errors are
 * published as Subjects, so listeners can subscribe instead of polling, while position, duration
 * and bounds can also be read directly.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.Rect

import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.Subject

interface  IPlayer {

    /**
     * This is declared var, so the subject itself can be replaced, and anyone still subscribed to
     * the old subject then stops getting values.
     */
    var streamingSeekbar: Subject<StreamingSeekbar>
    var tMaxPosition: Subject<Long>
    var tMinPosition: Subject<Long>
    var tDuration: Subject<Long>
    var tPosition: Subject<Long>
    var tPositionUTC: Subject<Long>
    var tBufferedDuration: Subject<Long>
    var aspectRatioObservable: Subject<Double>
    var playCompletedEvent: Subject<StreamCompletedEvent>
    var isBufferingObservable: Subject<Boolean>
    val hideThumbnail: Subject<Boolean>
    val remoteDeviceName: Subject<String>
    fun isAssetsEnabled(): Boolean
    val assetSelection: PlayerAssetSelection
    fun getStreamStatus(): StreamingStatusJson?
    val utcPosition: Long
    fun getDuration(): Long
    val position: Long
    fun setPosition(millis: Long)
    /**
     * A Subject is both observer and observable, so the implementation can emit into it while
     * listeners subscribe to it, and the PlayerError it carries may hold a null throwable.
     */
    val error: Subject<PlayerError>
    val playerCompletable: Subject<Completable>
    fun isInitialized(): Boolean
    val maxPosition: Long
    val minPosition: Long
    fun isLiveStreaming(): Boolean
    var aspectRatio: Double
    /**
     * Unlike the Subject members, these two are plain Observables that outside code can only read,
     * although being var lets the whole stream be swapped.
     */
    var isContentOpened: Observable<Boolean>
    var isPlaying: Observable<Boolean>
    fun setup(applicationContext: Context, activity: voSurfaceView)
    fun open(playerStreamData: StreamingAccess): Completable
    /**
     * Callers that leave out position pass -1.
     */
    fun open(url: String, cookie: String, position: Int = -1): Completable
    fun play()
    fun pause()
    fun suspend()
    fun suspendWithoutAudio()
    fun couldBeResumed(surfaceView: voSurfaceView): Boolean
    fun resumePlayer()
    fun stop()
    fun cleanup()
    fun startPlayback(streamingContentType: StreamingContentType?)
    fun changeQuality(qualityModel: StreamingSettingQuality)
    fun setUTCPosition(programStartMillis: Long)
    fun setVolume(vol: Float)
    /**
     * This accepts null, unlike setup and couldBeResumed, which both require a surface.
     */
    fun setView(view: voSurfaceView?)
    fun setZoomMode(mode: VOOSMPType.VO_OSMP_ZOOM_MODE, rect: Rect)
    fun setSurfaceChangeFinished()
    fun setViewSize(width: Int, height: Int)
    fun setAnalyticsDisplayNext()

}
