// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Decodes nothing: the stream is modelled from what open() was given. The URL's kind (".../media/<kind>/...")
 * makes it live (tv, radio, restart) or on demand (replay, recording), with video unless radio; the headers
 * X-Stream-Start/-End (UTC "yyyyMMdd.HHmmss") bound its window. The position runs with the wall clock while
 * playing; events reach the listener on the main thread.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {
    /** Length of on-demand media whose window no header bounds. */
    public static long onDemandLengthMs = 3_600_000L;
    private static volatile VOCommonPlayerImpl lastOpened;
    /** Video profiles, highest first: bitrate (bps), width, height. */
    private static final int[][] VIDEO = {{6_000_000, 1920, 1080}, {3_000_000, 1280, 720}, {1_200_000, 960, 540}, {600_000, 640, 360}};

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> headers = new HashMap<>();
    private volatile VOCommonPlayerListener listener;
    private VO_OSMP_STATE state = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED, beforeSuspend;
    private String url;
    private int opens, bitrateCap;
    private boolean live, video, rendered, running;
    private String[] audio = {};
    private long windowStart, windowEnd, base, baseAt;
    /** Video, audio, subtitle index: playing, and the selection not yet committed. */
    private int[] playing, current;
    private final Runnable complete = () -> fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0);

    /** The player that opened a URL last (test hook). */
    public static VOCommonPlayerImpl lastOpened() { return lastOpened; }
    public synchronized String getOpenedURL() { return url; }
    public synchronized String getHTTPHeader(String name) { return headers.get(name); }
    /** Raises an event as the decoder would (test hook). */
    public void fireEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
        main.post(() -> { VOCommonPlayerListener l = listener; if (l != null) l.onVOEvent(id, param1, param2, obj); });
    }

    private void fire(VO_OSMP_CB_EVENT_ID id, int param1) {
        VOCommonPlayerListener l = listener;
        if (l != null) l.onVOEvent(id, param1, 0, null);
    }

    private void post(VO_OSMP_CB_EVENT_ID id) { main.post(() -> fire(id, 0)); }

    private static VO_OSMP_RETURN_CODE ok(boolean ok) { return ok ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS; }

    private boolean atLeast(VO_OSMP_STATE s) { return state.compareTo(s) >= 0 && state != VO_OSMP_STATE.VO_OSMP_STATE_MAX; }

    private long header(String name, long otherwise) {
        String v = headers.get(name);
        if (v == null || v.length() < 15) return otherwise;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd.HHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try { return f.parse(v.substring(0, 15)).getTime(); } catch (ParseException e) { return otherwise; }
    }

    /** The furthest position available: the live edge, or the end of on-demand media. */
    private long edge() { return (live ? Math.min(System.currentTimeMillis(), windowEnd) : windowEnd) - windowStart; }

    private long pos() {
        long p = base + (running ? System.currentTimeMillis() - baseAt : 0);
        return Math.max(0, Math.min(p, edge()));
    }

    /** Stops or starts the clock; on-demand media reports VO_OSMP_CB_PLAY_COMPLETE when it reaches its end. */
    private void run(boolean on) {
        base = pos();
        baseAt = System.currentTimeMillis();
        running = on;
        main.removeCallbacks(complete);
        if (on && !live) main.postDelayed(complete, Math.max(0, edge() - base));
    }

    @Override public synchronized VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        return ok(true);
    }

    @Override public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener l) { listener = l; return ok(true); }

    @Override public synchronized VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
            VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (!atLeast(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED) || url == null) return ok(false);
        String kind = url.replaceFirst(".*/media/([^/]+)/.*", "$1");
        live = !kind.equals("replay") && !kind.equals("recording");
        video = !kind.equals("radio");
        audio = "false".equals(headers.get("alternate-audio")) ? new String[]{"deu"} : new String[]{"deu", "eng"};
        long now = System.currentTimeMillis();
        windowStart = header("X-Stream-Start", live ? now : 0);
        windowEnd = header("X-Stream-End", live ? Long.MAX_VALUE : windowStart + onDemandLengthMs);
        this.url = url;
        lastOpened = this;
        running = rendered = false;
        base = kind.equals("tv") || kind.equals("radio") ? edge() : 0;
        playing = new int[]{-1, 0, -1};
        current = playing.clone();
        state = VO_OSMP_STATE.VO_OSMP_STATE_OPENING;
        int opened = ++opens;
        main.post(() -> {
            synchronized (this) {
                if (opens != opened || state != VO_OSMP_STATE.VO_OSMP_STATE_OPENING) return;
                state = VO_OSMP_STATE.VO_OSMP_STATE_OPENED;
            }
            fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue());
        });
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE start() {
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) return ok(true);
        if (!atLeast(VO_OSMP_STATE.VO_OSMP_STATE_OPENED)) return ok(false);
        state = VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
        run(true);
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED);
        if (!rendered) {
            rendered = true;
            post(video ? VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START : VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_START);
            post(video ? VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER : VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER);
        }
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE pause() {
        if (state != VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) return ok(state == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED);
        state = VO_OSMP_STATE.VO_OSMP_STATE_PAUSED;
        run(false);
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED);
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
        if (!atLeast(VO_OSMP_STATE.VO_OSMP_STATE_OPENED) || state == VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) return ok(false);
        beforeSuspend = state;
        state = VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED;
        run(running && keepAudio);
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED);
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE resume(View view) {
        if (state != VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) return ok(false);
        state = beforeSuspend;
        run(state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING);
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED);
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE stop() {
        if (!atLeast(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED)) return ok(false);
        if (state == VO_OSMP_STATE.VO_OSMP_STATE_STOPPED) return ok(true);
        state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        run(false);
        base = 0;
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED);
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE close() {
        run(false);
        url = null;
        opens++;
        if (atLeast(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED)) state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE destroy() {
        close();
        listener = null;
        state = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
        main.removeCallbacksAndMessages(null);
        return ok(true);
    }

    @Override public synchronized VO_OSMP_STATE getPlayerState() { return state; }
    @Override public synchronized boolean isLiveStreaming() { return url != null && live; }
    @Override public synchronized long getPosition() { return url == null ? 0 : pos(); }
    @Override public synchronized long getUTCPosition() { return url == null ? 0 : windowStart + pos(); }
    @Override public long getMinPosition() { return 0; }
    @Override public synchronized long getMaxPosition() { return url == null ? 0 : edge(); }
    /** 0 for live streams: they have no end. */
    @Override public synchronized long getDuration() { return url == null || live ? 0 : windowEnd - windowStart; }
    @Override public synchronized long getValidBufferDuration() { return url == null ? 0 : Math.min(10_000, edge() - pos()); }

    @Override public synchronized long setPosition(long position) {
        if (url == null) return 0;
        base = Math.max(0, Math.min(position, edge()));
        baseAt = System.currentTimeMillis();
        run(running);
        return base;
    }

    @Override public synchronized VO_OSMP_RETURN_CODE setUTCPosition(long position) {
        if (url == null) return ok(false);
        setPosition(position - windowStart);
        return ok(true);
    }

    // Tracks: video profiles unless radio, audio in German (and English unless "alternate-audio: false"), one subtitle with video.

    @Override public synchronized int getVideoCount() { return url != null && video ? VIDEO.length : 0; }
    @Override public synchronized int getAudioCount() { return url != null ? audio.length : 0; }
    @Override public synchronized int getSubtitleCount() { return url != null && video ? 1 : 0; }

    @Override public synchronized VOOSMPAssetProperty getVideoProperty(int i) {
        return i >= 0 && i < getVideoCount() ? property("codec", "avc1", "bitrate", VIDEO[i][0] + " bps",
                "width", "" + VIDEO[i][1], "height", "" + VIDEO[i][2]) : null;
    }

    @Override public synchronized VOOSMPAssetProperty getAudioProperty(int i) {
        return i >= 0 && i < getAudioCount() ? property("codec", "mp4a", "language", audio[i], "description", audio[i],
                "channelcount", "2", "bitrate", "128000 bps") : null;
    }

    @Override public synchronized VOOSMPAssetProperty getSubtitleProperty(int i) {
        return i >= 0 && i < getSubtitleCount() ? property("codec", "wvtt", "language", "deu", "description", "deu",
                "type", "subtitle", "audioPurposeValue", "") : null;
    }

    private static VOOSMPAssetProperty property(String... keysAndValues) {
        return new VOOSMPAssetProperty() {
            public int getPropertyCount() { return keysAndValues.length / 2; }
            public String getKey(int i) { return i >= 0 && i < getPropertyCount() ? keysAndValues[2 * i] : null; }
            public Object getValue(int i) { return i >= 0 && i < getPropertyCount() ? keysAndValues[2 * i + 1] : null; }
        };
    }

    private static VOOSMPAssetIndex index(int videoIndex, int audioIndex, int subtitleIndex) {
        return new VOOSMPAssetIndex() {
            public int getVideoIndex() { return videoIndex; }
            public int getAudioIndex() { return audioIndex; }
            public int getSubtitleIndex() { return subtitleIndex; }
        };
    }

    /** With adaptive video (-1) the profile playing is the highest within the bitrate cap. */
    @Override public synchronized VOOSMPAssetIndex getPlayingAsset() {
        if (url == null) return index(-1, -1, -1);
        int v = playing[0];
        for (int i = 0; v < 0 && video && i < VIDEO.length; i++)
            if (bitrateCap == 0 || VIDEO[i][0] <= bitrateCap || i == VIDEO.length - 1) v = i;
        return index(v, playing[1], playing[2]);
    }

    @Override public synchronized VOOSMPAssetIndex getCurrentSelection() {
        return url == null ? index(-1, -1, -1) : index(current[0], current[1], current[2]);
    }

    private synchronized VO_OSMP_RETURN_CODE select(int track, int i, int min, int count) {
        if (url == null || i < min || i >= count) return ok(false);
        current[track] = i;
        return ok(true);
    }

    @Override public VO_OSMP_RETURN_CODE selectVideo(int i) { return select(0, i, -1, getVideoCount()); }
    @Override public VO_OSMP_RETURN_CODE selectAudio(int i) { return select(1, i, 0, getAudioCount()); }
    @Override public VO_OSMP_RETURN_CODE selectSubtitle(int i) { return select(2, i, -1, getSubtitleCount()); }
    /**
     * The flag is neither kept nor acted on here, while the SDK turns subtitle display on or off;
     * only selectSubtitle changes the subtitle index reported by getCurrentSelection and
     * getPlayingAsset.
     */
    @Override public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) { return ok(true); }

    @Override public synchronized VO_OSMP_RETURN_CODE commitSelection() {
        if (url == null) return ok(false);
        playing = current.clone();
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE clearSelection() {
        if (url == null) return ok(false);
        current = playing.clone();
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value) {
        if (value == null) headers.remove(name); else headers.put(name, value);
        return ok(true);
    }

    @Override public synchronized VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower) { bitrateCap = upper; return ok(true); }
    /**
     * Gives the same fixed text for any module, where the SDK reports the version of the module
     * asked for.
     */
    @Override public String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module) { return "stand-in"; }

    // Nothing to render, decrypt or draw: accepted as they come.
    @Override public VO_OSMP_RETURN_CODE setView(View view) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setViewSize(int width, int height) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setLicenseFilePath(String path) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setSegmentDownloadRetryCount(int count) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setInitialBufferingTime(int ms) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int ms) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setDRMFilePath(String path) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable) { return ok(true); }
    /**
     * The volume is dropped and no level is kept, while the SDK sets the player's output volume.
     */
    @Override public VO_OSMP_RETURN_CODE setVolume(float volume) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE enableAnalyticsDisplay(int seconds) { return ok(true); }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsDisplayType(VOOSMPType.VO_OSMP_DISPLAY_TYPE type) { return ok(true); }
}
