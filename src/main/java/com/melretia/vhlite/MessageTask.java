/*
 * Runnable that delivers a status message in one of two ways, picked by mode. In mode 0 it shows
 * an AlertDialog on an Activity whose Ok button uses FinishOnClickListener, so a cancelable
 * message also ends the activity. In any other mode it prefixes the text by device type and may
 * write it to the remote log with the app version. It then posts the text as a timestamped
 * notification through the VHProcessUtils upload service and records it with
 * Common.addProcessMessage and Common.publishEvent. The VHProcessUtils instance serves as the lock
 * for the logging step.
 */
package com.melretia.vhlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.common.AppInfoUtils;
import com.melretia.vhlite.services.VHProcessUtils;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.localization.Language;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class MessageTask
    implements Runnable
{
	public final int mode;  //mode 0 means the target is an Activity showing the message, any other value means it is a VHProcessUtils logging it

    /**
     * In mode 0 cancelable means the dialog is modal and its Ok button finishes the activity;
     * otherwise it means the message is also sent to the remote log.
     */
    public MessageTask(boolean cancelable, String message, int mode, Object target)
    {
        this.mode = mode;
    	this.target = target;
        this.message = message;
        this.cancelable = cancelable;
    }            
    
	@Override
	public final void run()
	{
	    switch (mode)
		{
			case 0: 
			    Activity activity = (Activity)target;
			    // No dialog is built once the activity is finishing, so the message is simply
			    // dropped in that case.
			    if(!activity.isFinishing())
			    {
			        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			        builder.setMessage((new StringBuilder()).append("").append(message).toString());
			        // cancelable is inverted here: a cancelable message yields a dialog that Back
			        // cannot close, so the user must press Ok, which also finishes the activity.
			        builder.setCancelable(!cancelable);
			        builder.setPositiveButton(Language.getInstance().get("Ok", "Ok"), new FinishOnClickListener(activity, cancelable));
			        Dialog dialog = builder.create();
			        // The flags set after create() restate the builder's choice, and in both
			        // branches touching outside the dialog never closes it.
			        if(cancelable)
			        {
			            dialog.setCanceledOnTouchOutside(false);
			            dialog.setCancelable(false);
			        } else
			        {
			            dialog.setCanceledOnTouchOutside(false);
			            dialog.setCancelable(true);
			        }
			        dialog.show();
			    }
			break;
			
			default:
	            VHProcessUtils processUtil = (VHProcessUtils)target;
	            String s = message;
	            boolean flag = cancelable;
	            String serviceId = "VHLite Service";
	            // SMART_DEVICE and any type not listed put the serial number before the text, e.g.
	            // serial ABC and text Done give ABC:Done. DORDELIX_DEVICE and WELLINGTON_DEVICE
	            // name the notification source by device name, the others by address. With no
	            // current device, both the text and the source name keep their defaults.
	            if(processUtil.currentDevice != null)
	            {
	                if(processUtil.currentDevice.getBLEType().equals(SmartDevice.BLETYPE.SMART_DEVICE))
	                {
	                    s = (new StringBuilder()).append(processUtil.currentDevice.getSerialNumber()).append(":").append(s).toString();
	                    serviceId = (new StringBuilder()).append("VHLite Service ").append(processUtil.currentDevice.getAddress()).toString();
	                } else
	                if(processUtil.currentDevice.getBLEType().equals(SmartDevice.BLETYPE.SYOS_DEVICE))
	                {
	                    serviceId = (new StringBuilder()).append("VHLite Service ").append(processUtil.currentDevice.getAddress()).toString();
	                } else
	                if(processUtil.currentDevice.getBLEType().equals(SmartDevice.BLETYPE.DORDELIX_DEVICE))
	                {
	                    serviceId = (new StringBuilder()).append("VHLite Service ").append(processUtil.currentDevice.getName()).toString();
	                } else
	                if(processUtil.currentDevice.getBLEType().equals(SmartDevice.BLETYPE.BRIVOTEC_DEVICE)){
	                    serviceId = (new StringBuilder()).append("VHLite Service ").append(processUtil.currentDevice.getAddress()).toString();
	                } else
	                if(processUtil.currentDevice.getBLEType().equals(SmartDevice.BLETYPE.WELLINGTON_DEVICE)){
	                    serviceId = (new StringBuilder()).append("VHLite Service ").append(processUtil.currentDevice.getName()).toString();
	                } else
	                {
	                    s = (new StringBuilder()).append(processUtil.currentDevice.getSerialNumber()).append(":").append(s).toString();
	                    serviceId = (new StringBuilder()).append("VHLite Service ").append(processUtil.currentDevice.getAddress()).toString();
	                }
	            }
	            // When flag is set the text goes to the remote log, prefixed as "Application
	            // Version: <name>: " when a version name is found, and unprefixed otherwise.
	            if(flag)
	                synchronized(processUtil)
	                {
	                        String ver = AppInfoUtils.getAppVersionName(processUtil.uploadService);
	                        if(!TextUtils.isEmpty(ver))
	                            MyBugfender.Log.d("VHProcessUtils", (new StringBuilder()).append("Application Version: ").append(ver).append(": ").append(s).toString(), 4);
	                        else
	                            MyBugfender.Log.d("VHProcessUtils", s, 4);
	                }
	            Date date = Calendar.getInstance().getTime();
	            // The timestamp is the current time in 24-hour HH:mm:ss, e.g. 14:05:09 | ABC:Done.
	            // The same Date goes to the process message list, so both records agree.
	            String timedMessage = (new StringBuilder()).append((new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)).format(date)).append(" | ").append(s).toString();
	            // The notification, process history and published event all get the same
	            // device-prefixed text; only the notification and the event carry the timestamp.
	            processUtil.uploadService.showNotification(serviceId, timedMessage, 0, 0, false, null);
	            Common.addProcessMessage(date, s);
	            Common.publishEvent(timedMessage);
	            if(processUtil.currentDevice != null)
	                synchronized(processUtil)
	                {
	                    VirtualHubUpdateType virtualHubUpdatetype = VirtualHubUpdateType.ScanRecord;
	                }
			break;
		}
	}

	public final boolean cancelable;
	public final String message;   
	public final Object target;
}
