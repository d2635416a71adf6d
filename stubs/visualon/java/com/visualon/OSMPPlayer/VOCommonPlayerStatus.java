// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

/** Positions in ms: relative ones from the start of the stream's window, UTC ones as wall-clock time. */
public interface VOCommonPlayerStatus {
    long getUTCPosition();
    long getPosition();
    long getMinPosition();
    long getMaxPosition();
    long getDuration();
    long getValidBufferDuration();
}
