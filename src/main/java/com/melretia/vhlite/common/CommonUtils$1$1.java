package com.melretia.vhlite.common;

import android.content.DialogInterface;

import com.bugfender.sdk.MyBugfender;

/**
 * Dismisses the dialog if one is given. The throw then always lands in the catch block and is only
 * logged.
 */
class CommonUtils$1$1 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        try {
            if (dialog != null)
                dialog.dismiss();
            // Throwing null raises a NullPointerException, which the catch block logs.
            throw null;
        } catch (Exception e) {
            MyBugfender.Log.e("CommonUtils", e);
        }
    }
}
