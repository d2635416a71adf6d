/*
 * Fills every IPlayer and PlayerAssetSelection member with a constant or a fresh subject, so code
 * can subscribe to player streams before a real player exists. Commands return at once, and both
 * open overloads hand back an already completed Completable. Each BehaviorSubject with a default
 * replays it to every new subscriber. playCompletedEvent, error and playerCompletable hold no
 * value, so their subscribers receive nothing, since nothing here ever calls onNext.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.Rect

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The player in place while no real one is chosen: never initialised, plays nothing, and every
 * subject holds its resting value.
 */
class PlayerImpl(streamingManager: StreamingManager) : BasePlayer(streamingManager), PlayerAssetSelection {
    /**
     * The seekbar starts at StreamingSeekbar.min and never moves, since no method of this class
     * pushes to it.
     */
    override var streamingSeekbar: Subject<StreamingSeekbar> = BehaviorSubject.createDefault(StreamingSeekbar.min)
    /**
     * The time values below all rest at 0 for the same reason.
     */
    override var tMaxPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMinPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tPositionUTC: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tBufferedDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    /**
     * 16.0 / 9.0 is about 1.78, the same ratio as the aspectRatio property, so both forms agree.
     */
    override var aspectRatioObservable: Subject<Double> = BehaviorSubject.createDefault(16.0 / 9.0)
    /**
     * A PublishSubject replays nothing, so no subscriber ever sees a completion event from this
     * player.
     */
    override var playCompletedEvent: Subject<StreamCompletedEvent> = PublishSubject.create()
    override var isBufferingObservable: Subject<Boolean> = BehaviorSubject.createDefault(false)
    override val hideThumbnail: Subject<Boolean> = BehaviorSubject.createDefault(false)
    override val remoteDeviceName: Subject<String> = BehaviorSubject.createDefault("")
    /**
     * The player is its own asset selection, so the selection calls made through it reach the
     * empty methods at the end of this class.
     */
    override val assetSelection: PlayerAssetSelection = this
    /**
     * null marks a player without track choice, as PlayerAssetSelection defines.
     */
    override val playerAssets: BehaviorSubject<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>>? = null
    override val utcPosition: Long = 0
    override val position: Long = 0
    override val maxPosition: Long = 0
    override val minPosition: Long = 0
    /**
     * Created without a default, so a subscriber receives no error until one is pushed.
     */
    override val error: Subject<PlayerError> = BehaviorSubject.create()
    override val playerCompletable: Subject<Completable> = BehaviorSubject.create()
    override var aspectRatio: Double = 16.0 / 9.0
    /**
     * Observable.just(false) emits false once to each subscriber and then completes.
     */
    override var isContentOpened: Observable<Boolean> = Observable.just(false)
    override var isPlaying: Observable<Boolean> = Observable.just(false)

    /**
     * Reports no assets, in line with playerAssets being null.
     */
    override fun isAssetsEnabled() = false
    override fun getStreamStatus(): StreamingStatusJson? = null
    override fun getDuration() = 0L
    override fun setPosition(millis: Long) {}
    /**
     * Stays false, since setup does nothing.
     */
    override fun isInitialized() = false
    override fun isLiveStreaming() = false
    override fun setup(applicationContext: Context, activity: voSurfaceView) {}
    /**
     * Completes at once with nothing loaded, so callers chaining on the Completable carry on.
     */
    override fun open(playerStreamData: StreamingAccess): Completable = Completable.complete()
    override fun open(url: String, cookie: String, position: Int): Completable = Completable.complete()
    override fun play() {}
    override fun pause() {}
    override fun suspend() {}
    override fun suspendWithoutAudio() {}
    /**
     * There is no suspended playback to resume.
     */
    override fun couldBeResumed(surfaceView: voSurfaceView) = false
    override fun resumePlayer() {}
    override fun stop() {}
    override fun cleanup() {}
    override fun startPlayback(streamingContentType: StreamingContentType?) {}
    override fun changeQuality(qualityModel: StreamingSettingQuality) {}
    override fun setUTCPosition(programStartMillis: Long) {}
    override fun setVolume(vol: Float) {}
    override fun setView(view: voSurfaceView?) {}
    override fun setZoomMode(mode: VOOSMPType.VO_OSMP_ZOOM_MODE, rect: Rect) {}
    override fun setSurfaceChangeFinished() {}
    override fun setViewSize(width: Int, height: Int) {}
    override fun setAnalyticsDisplayNext() {}
    override fun processPlayerAssets() {}
    override fun selectVideo(index: Int) {}
    override fun selectAudio(index: Int) {}
    override fun selectSubtitle(index: Int) {}
    override fun clearSelection() {}
    override fun commitSelection() {}
}
