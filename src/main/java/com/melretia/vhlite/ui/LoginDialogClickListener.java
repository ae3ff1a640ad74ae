/*
 * Sends a Login dialog button press to the positive handler for action 0, the negative handler for
 * action 1 and the neutral handler for any other value. The dialog and the pressed button's id are
 * passed through unchanged.
 */
package com.melretia.vhlite.ui;

import android.content.DialogInterface;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Login login;

    public LoginDialogClickListener(int action, Login login) {
        this.action = action;
        this.login = login;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                Login.onPositiveClick(this.login, dialogInterface, i);
                break;
            case 1:
                Login.onNegativeClick(this.login, dialogInterface, i);
                break;
            default:
                Login.onNeutralClick(this.login, dialogInterface, i);
                break;
        }
    }
}
