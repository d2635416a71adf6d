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
     * A licence of the library's own list, by the id addLicense takes. That list is not part of
     * this stand-in, so the licence is shown by its id, without a notice.
     */
    public static License forId(Context context, int id) {
        return new License(context, "Licence " + id, null, 0, "", "");
    }

    public String getTitle() {
        return title;
    }

    public String getLicense() {
        String template = type != null ? type.template : rawRes != 0 ? readRaw() : "";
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
