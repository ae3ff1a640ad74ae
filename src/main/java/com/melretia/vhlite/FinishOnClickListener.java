/*
 * Dialog button handler that dismisses the dialog and may finish the hosting activity. The
 * constructor used fixes mode, and a Login passed in hands the whole click to Login.onDialogClick
 * instead.
 */
package com.melretia.vhlite;

import android.app.Activity;
import android.content.DialogInterface;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.ui.Login;

public final class FinishOnClickListener
    implements android.content.DialogInterface.OnClickListener
{
	public final int mode; //0 means a plain Activity, 1 means a Login screen
    public FinishOnClickListener(Activity activity, boolean finishActivity)
    {
    	mode = 0;
        this.finishActivity = finishActivity;
        this.activity = activity;
    }
    
    public FinishOnClickListener(Login login, boolean finishActivity)
    {
    	mode = 1;
        activity = login;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    	switch (mode)
		{
			case 0: 
			    try
			    {
			        // A null dialog is allowed here. Finishing is skipped when finishActivity is
			        // false or the activity is already finishing, and any exception is logged
			        // instead of propagating.
			        if(dialogInterface != null)
			            dialogInterface.dismiss();
			        if(finishActivity && !activity.isFinishing())
			            activity.finish();
			    }
			    catch(Exception exception)
			    {
			        MyBugfender.Log.e("Common", exception);
			    }
			break;
			
			default:
	            Login.onDialogClick((Login)activity, finishActivity, dialogInterface, i);
			break;
		}


    }

    public final boolean finishActivity;
	public final Activity activity;
}
