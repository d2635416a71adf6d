/*
 * Wraps the base builder's create, so every dialog it returns carries its own show listener that
 * recolours the buttons.
 */
package com.obteria.tvfellow.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.obteria.tvfellow.ColorManager;

/**
 * An AlertDialog builder in the provider's colours: when the dialog shows, its buttons take the
 * accent colour.
 */
public class ColoredAlertDialog extends AlertDialog.Builder {

    public ColoredAlertDialog(@Nullable Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Buttons are looked up in the show listener, once the dialog is displayed. Any button
        // that is absent is skipped.
        dialog.setOnShowListener(shown -> {
            // Read on every show, so a colour change takes effect the next time the dialog
            // appears.
            int accent = ColorManager.Companion.accent(false);
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(accent);
                }
            }
        });
        return dialog;
    }
}
