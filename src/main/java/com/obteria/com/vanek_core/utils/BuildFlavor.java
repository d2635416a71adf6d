package com.obteria.com.vanek_core.utils;

/**
 * Values that differ between the app variants, handed to VanekCore.initialize by the app. Java,
 * so Kotlin can read them both as calls and as properties.
 */
public interface BuildFlavor {
    boolean isTV();

    boolean isLiwestHack();

    String getDomain();

    String getImprintUrl();

    String getAppHeaderId();

    String getFlavorString();

    String getWorldId();

    boolean getHasQrScanner();
}
