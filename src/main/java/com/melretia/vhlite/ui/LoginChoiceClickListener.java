/*
 * Forwards a choice from a list dialog to Login, passing the tapped item's position unchanged.
 * Action 0 expects the payload to be a List, and any other action expects a String array. A
 * mismatched payload fails with a ClassCastException when an item is clicked.
 */
package com.melretia.vhlite.ui;

import android.content.DialogInterface;

import java.util.List;

public final class LoginChoiceClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object payload;
    public final Login login;

    public LoginChoiceClickListener(Login login, Object payload, int action) {
        this.action = action;
        this.login = login;
        this.payload = payload;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                List list = (List) this.payload;
                Login.onListItemClick(this.login, list, dialogInterface, i);
                break;
            default:
                String[] strArr = (String[]) this.payload;
                Login.onArrayItemClick(this.login, strArr, dialogInterface, i);
                break;
        }
    }
}
