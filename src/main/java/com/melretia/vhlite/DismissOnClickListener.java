/*
 * View click handler that dismisses the Dialog given at construction; HistoryAdapter uses it for
 * the close icon of its asset details dialog.
 */
package com.melretia.vhlite;

import android.app.Dialog;
import android.view.View;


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
        dialog.dismiss();
    }

    public final Dialog dialog;
}
