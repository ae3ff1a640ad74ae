/*
 * Builds a progress dialog in code: an indeterminate spinner, a subtitle view and a message line,
 * stacked in a vertical layout inside a Material alert dialog. When cancellation is allowed, a
 * negative button is added with a DismissClickListener bound to this object. show reveals or hides
 * that button after the dialog appears. dismiss closes the dialog and clears pending callbacks on
 * the main-thread Handler.
 */
package com.melretia.vhlite.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melretia.vhlite.DismissClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class MaterialProgressDialog {
    public final AlertDialog dialog;
    public final TextView messageView;
    /**
     * Decides in show whether the cancel button is visible. It is separate from the dialog's own
     * cancelable flag, which setCancelable changes.
     */
    public final boolean cancelable;

    /**
     * Bound to the main looper; dismiss drops every callback and message queued on it.
     */
    public Handler handler = null;

    public DismissClickListener cancelListener;

    public MaterialProgressDialog(Activity hostActivity,
                                  String message,
                                  boolean isCancelable,
                                  String cancelButtonText) {
        this.cancelable = isCancelable;

        handler = new Handler(Looper.getMainLooper());

        final CircularProgressIndicator indicator = new CircularProgressIndicator(hostActivity);
        indicator.setIndeterminate(true);

        final TextView subtitle = new TextView(hostActivity);
        subtitle.setTextSize(18);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(16, 8, 16, 8);
        subtitle.setVisibility(View.GONE);

        messageView = new TextView(hostActivity);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(16, 12, 16, 0);
        // Must run after messageView is assigned, since setMessage writes into it.
        setMessage(message);

        final LinearLayout content = new LinearLayout(hostActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 24 dp to pixels using the screen density, e.g. 24 × 2.0 = 48 px. The padding
        // values set directly on the text views are raw pixels.
        int pad = Math.round(24 * hostActivity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(indicator);
        final LinearLayout.LayoutParams subtitleLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayout.topMargin = Math.round(12 * hostActivity.getResources().getDisplayMetrics().density);
        content.addView(subtitle, subtitleLayout);
        final LinearLayout.LayoutParams messageLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLayout.topMargin = Math.round(6 * hostActivity.getResources().getDisplayMetrics().density);
        content.addView(messageView, messageLayout);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(hostActivity);
        builder.setView(content);
        // Back presses and outside taps do not close the dialog unless setCancelable later enables
        // them.
        builder.setCancelable(false);

        if (isCancelable) {
            // A null or empty label falls back to the literal Cancel.
            if (TextUtils.isEmpty(cancelButtonText))
                cancelButtonText = "Cancel";

            DismissClickListener listener = new DismissClickListener(1, this);
            builder.setNegativeButton(cancelButtonText, listener);
        }
        dialog = builder.create();
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final void setCancelable(boolean value) {
        if (dialog != null) dialog.setCancelable(value);
    }

    public final void setMessage(String message) {
        // Null becomes an empty string, so the text view is cleared instead of receiving null.
        if (message == null) message = "";
        messageView.setText(message);
    }

    public final void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Dialog buttons exist in the view tree only after show, so the lookup waits until the
            // dialog is actually showing. android.R.id.button2 is the negative button.
            if (dialog.isShowing()) {
                View btn = dialog.findViewById(android.R.id.button2);
                if (btn instanceof Button)
                    btn.setVisibility(cancelable ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void dismiss() {
        // The guard makes repeat calls harmless. The handler is cleared whether or not the dialog
        // was open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
