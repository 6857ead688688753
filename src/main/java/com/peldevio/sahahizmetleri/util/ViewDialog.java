/*
 * Shows a message in a dialog whose only button, OK, closes it and does nothing else.
 */
package com.peldevio.sahahizmetleri.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Modal message with a single OK button that only dismisses it.
 */
public class ViewDialog {

    public void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
