// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

import android.graphics.Rect;
import android.view.View;

/** The player: open a URL asynchronously (VO_OSMP_SRC_CB_OPEN_FINISHED), then start, pause, suspend/resume, stop, close. */
public interface VOCommonPlayer extends VOCommonPlayerStatus, VOCommonPlayerAnalytics, VOCommonPlayerAssetSelection {
    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);
    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);
    VOOSMPType.VO_OSMP_RETURN_CODE start();
    VOOSMPType.VO_OSMP_RETURN_CODE pause();
    VOOSMPType.VO_OSMP_RETURN_CODE stop();
    VOOSMPType.VO_OSMP_RETURN_CODE close();
    VOOSMPType.VO_OSMP_RETURN_CODE destroy();
    VOOSMPType.VO_OSMP_RETURN_CODE suspend(boolean keepAudio);
    VOOSMPType.VO_OSMP_RETURN_CODE resume(View view);
    VOOSMPType.VO_OSMP_STATE getPlayerState();
    /** Seeks; returns the position reached. */
    long setPosition(long position);
    VOOSMPType.VO_OSMP_RETURN_CODE setUTCPosition(long position);
    boolean isLiveStreaming();

    VOOSMPType.VO_OSMP_RETURN_CODE setView(View view);
    VOOSMPType.VO_OSMP_RETURN_CODE setViewSize(int width, int height);
    VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished();
    VOOSMPType.VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect);
    VOOSMPType.VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio);

    VOOSMPType.VO_OSMP_RETURN_CODE setLicenseFilePath(String path);
    VOOSMPType.VO_OSMP_RETURN_CODE setSegmentDownloadRetryCount(int count);
    VOOSMPType.VO_OSMP_RETURN_CODE setInitialBufferingTime(int ms);
    VOOSMPType.VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int ms);
    VOOSMPType.VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName);
    VOOSMPType.VO_OSMP_RETURN_CODE setDRMFilePath(String path);
    VOOSMPType.VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);
    VOOSMPType.VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);
    /** A null value removes the header. */
    VOOSMPType.VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value);
    VOOSMPType.VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable);
    /** Caps adaptive video at upper bps (0: no cap). */
    VOOSMPType.VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower);
    VOOSMPType.VO_OSMP_RETURN_CODE setVolume(float volume);
    String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module);
}
