// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

/** The SDK's enums; values are the declaration order unless noted. */
public class VOOSMPType {
    /** Ordered: a state at or past OPENED has content open. */
    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_UNINITIALIZED, VO_OSMP_STATE_STOPPED, VO_OSMP_STATE_OPENING, VO_OSMP_STATE_OPENED,
        VO_OSMP_STATE_PLAYING, VO_OSMP_STATE_PAUSED, VO_OSMP_STATE_SUSPENDED, VO_OSMP_STATE_MAX;
        public int getValue() { return ordinal(); }
    }

    /** VO_OSMP_ERR_STATUS: the call does not fit the player's state. */
    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE, VO_OSMP_ERR_STATUS;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_DISPLAY_TYPE {
        VO_OSMP_DISPLAY_NULL, VO_OSMP_DISPLAY_SOURCE;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_DISPLAY_TYPE valueOf(int value) {
            return value > 0 && value < values().length ? values()[value] : VO_OSMP_DISPLAY_NULL;
        }
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_AUTO, VO_OSMP_RATIO_11, VO_OSMP_RATIO_169, VO_OSMP_RATIO_43, VO_OSMP_RATIO_2331;
        public int getValue() { return ordinal(); }
        public static VO_OSMP_ASPECT_RATIO valueOf(int value) {
            return value > 0 && value < values().length ? values()[value] : VO_OSMP_RATIO_AUTO;
        }
    }

    /** Bit flags (1, 2), or-ed together. */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED, VO_OSMP_DEC_AUDIO_MEDIACODEC;
        public int getValue() { return 1 << ordinal(); }
    }

    public enum VO_OSMP_SRC_VERIFICATION_FLAG {
        VO_OSMP_SRC_VERIFICATION_REQUEST_STRING;
        public int getValue() { return ordinal(); }
    }

    public enum VO_OSMP_PLAYER_ENGINE { VO_OSMP_VOME2_PLAYER }

    public enum VO_OSMP_MODULE_TYPE { VO_OSMP_MODULE_TYPE_SDK }

    public enum VO_OSMP_SRC_FLAG { VO_OSMP_FLAG_SRC_OPEN_ASYNC }

    public enum VO_OSMP_SRC_FORMAT { VO_OSMP_SRC_AUTO_DETECT }

    public enum VO_OSMP_ZOOM_MODE { VO_OSMP_ZOOM_LETTERBOX }
}
