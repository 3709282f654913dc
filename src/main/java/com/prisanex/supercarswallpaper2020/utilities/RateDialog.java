/*
 * Shows a dialog that either opens this app's store page or finishes the activity it was built
 * with. The positive button first tries the market scheme and falls back to the web page of the
 * same package when no app handles that scheme.
 */
package com.prisanex.supercarswallpaper2020.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prisanex.supercarswallpaper2020.R;

/**
 * The back press's dialog when Config.EXIT_DIALOG is "2": rate the app or leave.
 */
public class RateDialog {

    private final Activity activity;
    /**
     * When false, back presses and outside taps don't dismiss the dialog, so the user has to pick
     * a button.
     */
    private final boolean cancelable;

    public RateDialog(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    public void show() {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackage = activity.getPackageName();
                        try {
                            // startActivity throws ActivityNotFoundException when nothing
                            // installed handles the market scheme. If the https fallback below
                            // also has no handler, that second exception is not caught.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                        }
                    }
                })
                .setNegativeButton(R.string.rate_dialog_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving closes the whole activity, not just the dialog.
                        activity.finish();
                    }
                })
                .show();
    }

}
