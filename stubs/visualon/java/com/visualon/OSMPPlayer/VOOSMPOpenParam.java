// Stand-in for the proprietary VisualOn player SDK (not served): only what the app calls, written from its callers.
package com.visualon.OSMPPlayer;

public class VOOSMPOpenParam {
    private Object drmLicenseManager;
    private int decoderType;

    public void setDrmLicenseManager(Object manager) { drmLicenseManager = manager; }
    public int getDecoderType() { return decoderType; }
    /** VO_OSMP_DECODER_TYPE values or-ed. */
    public void setDecoderType(int decoderType) { this.decoderType = decoderType; }
}
