// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerAnalytics {
    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsDisplay(int seconds);
    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsDisplayType(VOOSMPType.VO_OSMP_DISPLAY_TYPE type);
}
