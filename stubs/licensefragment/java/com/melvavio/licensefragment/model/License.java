// Stand-in for the license-fragment library (com.melvavio.licensefragment, not served): only what the app calls.
package com.melvavio.licensefragment.model;

import android.content.Context;

import androidx.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One library's licence: its title and a notice, either of a {@link LicenseType} or read from a
 * raw text of the app (formatted with year %1$s, owner %2$s and title %3$s, if it names them).
 */
public class License {
    private final Context context;
    private final String title;
    private final LicenseType type;
    private final int rawRes;
    private final String year;
    private final String owner;

    public License(Context context, String title, LicenseType type, String year, String owner) {
        this(context, title, type, 0, year, owner);
    }

    public License(Context context, String title, @RawRes int rawRes, String year, String owner) {
        this(context, title, null, rawRes, year, owner);
    }

    private License(Context context, String title, LicenseType type, int rawRes, String year, String owner) {
        this.context = context;
        this.title = title;
        this.type = type;
        this.rawRes = rawRes;
        this.year = year;
        this.owner = owner;
    }

    /**
     * The library's own licence list, by the ids addLicense takes (License Fragment 0, Gson 0x100,
     * Otto 0x10000, OkHttp 0x20000, Retrofit 0x40000, Picasso 0x80000), all Apache 2.0.
     */
    public static License forId(Context context, int id) {
        switch (id) {
            case 0: return new License(context, "License Fragment", LicenseType.APACHE_LICENSE_20, "2015", "the License Fragment authors");
            case 0x100: return new License(context, "Gson", LicenseType.APACHE_LICENSE_20, "2008", "Google Inc.");
            case 0x10000: return new License(context, "Otto", LicenseType.APACHE_LICENSE_20, "2013", "Square, Inc.");
            case 0x20000: return new License(context, "OkHttp", LicenseType.APACHE_LICENSE_20, "2016", "Square, Inc.");
            case 0x40000: return new License(context, "Retrofit", LicenseType.APACHE_LICENSE_20, "2013", "Square, Inc.");
            case 0x80000: return new License(context, "Picasso", LicenseType.APACHE_LICENSE_20, "2013", "Square, Inc.");
            default: throw new IllegalArgumentException("unknown licence id " + id);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getLicense() {
        String template = type != null ? type.template : readRaw();
        return String.format(template, year, owner, title);
    }

    private String readRaw() {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
