/*
 * Answers BuildFlavor for the mobile variant. isTV and isLiwestHack return false, the domain,
 * header id, flavor, world id and QR scanner flag come from BuildConfig constants, and the imprint
 * URL is read from a string resource.
 */
package com.obteria.tvfellow;

import android.content.Context;

import com.obteria.com.vanek_core.utils.BuildFlavor;

public class MobileBuildFlavor implements BuildFlavor {
    private Context context;

    MobileBuildFlavor(Context context) {
        this.context = context;
    }

    @Override
    public boolean isTV() {
        return false;
    }

    @Override
    public boolean isLiwestHack() {
        return false;
    }

    @Override
    public String getDomain() {
        return BuildConfig.DOMAIN;
    }

    @Override
    public String getImprintUrl() {
        // The only getter that uses the Context kept by the constructor; it reads
        // R.string.imprint_url instead of BuildConfig.IMPRINT_URL.
        return context.getString(R.string.imprint_url);
    }

    @Override
    public String getAppHeaderId() {
        return BuildConfig.APP_HEADER_ID;
    }

    @Override
    public String getFlavorString() {
        return BuildConfig.FLAVOR;
    }

    @Override
    public String getWorldId() {
        return BuildConfig.WORLD_ID;
    }

    @Override
    public boolean getHasQrScanner() {
        return BuildConfig.HAS_QR_SCANNER;
    }
}
