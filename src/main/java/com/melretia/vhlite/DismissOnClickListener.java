package com.melretia.vhlite;

import android.app.Dialog;
import android.view.View;

import com.melretia.vhlite.common.MessageList;

/**
 * Closes the given dialog when a view, such as a close button, is clicked.
 */
public final class DismissOnClickListener
    implements android.view.View.OnClickListener
{

    public DismissOnClickListener(Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        MessageList messageList = Common.messages;
        dialog.dismiss();
    }

    public final Dialog dialog;
}
