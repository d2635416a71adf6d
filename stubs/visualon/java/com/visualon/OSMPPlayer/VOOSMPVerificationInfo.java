// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

public class VOOSMPVerificationInfo {
    private int dataFlag;
    private String verificationString;

    /** A VO_OSMP_SRC_VERIFICATION_FLAG value. */
    public void setDataFlag(int flag) { dataFlag = flag; }
    public void setVerificationString(String value) { verificationString = value; }
}
