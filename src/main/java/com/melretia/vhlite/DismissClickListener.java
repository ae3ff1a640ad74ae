/*
 * Dialog button handler that dismisses the dialog and then does one of two follow-ups, chosen by
 * mode: clearing an AtomicReference, or first forwarding the click to a MaterialProgressDialog's
 * cancelListener.
 */
package com.melretia.vhlite;

import android.content.DialogInterface;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.utils.MaterialProgressDialog;

import java.util.concurrent.atomic.AtomicReference;

public final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public DismissClickListener(int mode, Object target)
    {
    	this.mode = mode;
    	this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    	switch (mode)
		{
		case 0:
		    // Mode 0 dismisses first and then clears the reference. A failure in either step is
		    // logged rather than thrown, so if dismiss throws, the reference keeps its value.
		    AtomicReference atomicreference= (AtomicReference) target;
	        try
	        {
	            dialogInterface.dismiss();
	            atomicreference.set(null);
	        }
	        catch(Exception exception)
	        {
	            MyBugfender.Log.e("Common", exception);
	        }
		break;
		
		default:
	    	MaterialProgressDialog materialprogressdialog= (MaterialProgressDialog) target;
	        if(materialprogressdialog.cancelListener != null)
	            materialprogressdialog.cancelListener.onClick(dialogInterface, i);
	        dialogInterface.dismiss();
		break;
		
		}

    }
    
	public final int mode;  //mode 0 means the target is an AtomicReference cleared on dismiss, any other value means it is a MaterialProgressDialog
	public final Object target;
}
