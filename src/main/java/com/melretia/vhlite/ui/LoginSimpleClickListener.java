/*
 * Hands every button click on a Login dialog, with its button id, to Login's static dismiss
 * handler.
 */
package com.melretia.vhlite.ui;

import android.content.DialogInterface;

public final class LoginSimpleClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Login.onDismissClick(dialogInterface, which);
    }
}
