// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

/** The object of VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK; durations in timescale units, times in ms. */
public interface VOOSMPChunkInfo {
    String getRootURL();
    String getURL();
    long getTimeScale();
    long getDuration();
    long getDownloadTime();
    long getDownloadSize();
}
