// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

/** Tracks by index; video and subtitle index -1 mean adaptive video and subtitles off. Selections apply on commit. */
public interface VOCommonPlayerAssetSelection {
    interface VOOSMPAssetProperty {
        int getPropertyCount();
        /** Null outside 0 until getPropertyCount(). */
        String getKey(int index);
        Object getValue(int index);
    }

    interface VOOSMPAssetIndex {
        int getVideoIndex();
        int getAudioIndex();
        int getSubtitleIndex();
    }

    int getVideoCount();
    int getAudioCount();
    int getSubtitleCount();
    VOOSMPAssetProperty getVideoProperty(int index);
    VOOSMPAssetProperty getAudioProperty(int index);
    VOOSMPAssetProperty getSubtitleProperty(int index);
    VOOSMPAssetIndex getPlayingAsset();
    VOOSMPAssetIndex getCurrentSelection();
    VOOSMPType.VO_OSMP_RETURN_CODE selectVideo(int index);
    VOOSMPType.VO_OSMP_RETURN_CODE selectAudio(int index);
    VOOSMPType.VO_OSMP_RETURN_CODE selectSubtitle(int index);
    VOOSMPType.VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);
    VOOSMPType.VO_OSMP_RETURN_CODE clearSelection();
    VOOSMPType.VO_OSMP_RETURN_CODE commitSelection();
}
