/*
 * register builds the receiver, subscribes it to the eight actions on the local broadcast manager
 * and returns it, and onReceive then dispatches each action. The receiver keeps the current
 * LoginManager and WellingtonIdentifierManager in fields, and every login it starts first stops
 * both. Login and version-change intents are passed on as they come, the auto-login intent is
 * rebuilt from saved preferences, and a rejected user ends the work and sends Home back to Login.
 * LocalBroadcastManager delivers these broadcasts on the main thread.
 */
package com.melretia.vhlite.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.R;
import com.melretia.vhlite.ui.HomeActivity;
import com.melretia.vhlite.ui.Login;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.localization.Language;

/**
 * The app's receiver of the local manager actions, registered by the Application: logins
 * (LoginManager), the identifier download (WellingtonIdentifierManager), stopping them, a user the
 * server no longer accepts, the app-update notice and the vibrate/sound alert.
 */
public class ManagerActionReceiver extends BroadcastReceiver {
    private static final String TAG = "ManagerActionReceiver";
    /**
     * Login intents carry extra_UserName, extra_Password, extra_Prefix_Index and
     * extra_ShowProgressDialog_Enable; LoginManager also reads extra_WhiteList_Enable.
     */
    public static final String LOGIN_ACTION = "com.melretia.vhlite.manager.LoginAction";
    public static final String STOP_LOGIN_ACTION = "com.melretia.vhlite.manager.StopLoginAction";
    public static final String USER_INVALID_ACTION = "com.melretia.vhlite.manager.UserInvalidAction";
    public static final String WELLINGTON_IDENTIFIER_ACTION = "com.melretia.vhlite.manager.WellingtonIdentifierAction";
    public static final String APP_VERSION_CHANGE_ACTION = "com.melretia.vhlite.manager.appVersionChangeAction";
    public static final String AUTO_LOGIN_ACTION = "vhlite.auto.Login.Action";
    public static final String APP_UPDATE_ACTION = "vhlite.AppUpdate.Action";
    public static final String VIBRATE_SOUND_ACTION = "vhlite.VH.VibrateSound.Action";
    /**
     * Also the source of the notification id through its hashCode, so each new update notice
     * replaces the previous one.
     */
    private static final String UPDATE_CHANNEL_ID = "VHLiteUpdate";

    /**
     * Replaced by each accepted login and set to null by stopLogin.
     */
    public LoginManager loginManager;
    public WellingtonIdentifierManager identifierManager;

    public static ManagerActionReceiver register(Context context) {
        ManagerActionReceiver receiver = new ManagerActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOGIN_ACTION);
        filter.addAction(STOP_LOGIN_ACTION);
        filter.addAction(USER_INVALID_ACTION);
        filter.addAction(WELLINGTON_IDENTIFIER_ACTION);
        filter.addAction(APP_VERSION_CHANGE_ACTION);
        filter.addAction(AUTO_LOGIN_ACTION);
        filter.addAction(APP_UPDATE_ACTION);
        filter.addAction(VIBRATE_SOUND_ACTION);
        // Only broadcasts sent through LocalBroadcastManager within the app reach this receiver; a
        // plain Context.sendBroadcast does not.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MyBugfender.Log.d(TAG, "onReceive " + action, 4);
        // A version change re-runs the login with whatever extras its intent carries; startLogin
        // drops the intent when they lack credentials.
        if (LOGIN_ACTION.equals(action) || APP_VERSION_CHANGE_ACTION.equals(action)) {
            startLogin(context, intent);
        } else if (AUTO_LOGIN_ACTION.equals(action)) {
            // A background login with the saved credentials.
            startLogin(context, new Intent(action)
                    .putExtra("extra_Login_Enable", true)
                    .putExtra("extra_ShowProgressDialog_Enable", false)
                    .putExtra("extra_UserName", DPreferences.getUserName(context))
                    .putExtra("extra_Password", DPreferences.getPassword(context))
                    .putExtra("extra_Prefix_Index", DPreferences.getPrefix_Index(context)));
        } else if (STOP_LOGIN_ACTION.equals(action)) {
            stopLogin();
        } else if (WELLINGTON_IDENTIFIER_ACTION.equals(action)) {
            if (identifierManager != null) identifierManager.destroy();
            // Ends any earlier identifier download before starting one with this intent's dialog
            // flag; the running LoginManager is left alone.
            identifierManager = new WellingtonIdentifierManager(context.getApplicationContext(), intent.getBooleanExtra("extra_ShowProgressDialog_Enable", false));
        } else if (USER_INVALID_ACTION.equals(action)) {
            // Stops first, so no login or download keeps working for a user who is being sent
            // back.
            stopLogin();
            returnToLogin(context);
        } else if (APP_UPDATE_ACTION.equals(action)) {
            notifyAppUpdate(context);
        } else if (VIBRATE_SOUND_ACTION.equals(action)) {
            // Reads the vibration and sound choices at each alert, so a settings change applies to
            // the next one.
            Common.vibrateAndRing(context, DPreferences.getUseNotificationVibration(context), DPreferences.getUseNotificationSound(context));
        }
    }

    private void startLogin(Context context, Intent intent) {
        // A missing or empty user name or password ends here and leaves any current login running,
        // because the stop comes after this check.
        if (TextUtils.isEmpty(intent.getStringExtra("extra_UserName")) || TextUtils.isEmpty(intent.getStringExtra("extra_Password"))) {
            MyBugfender.Log.d(TAG, "No credentials to log in with", 4);
            return;
        }
        // Ends the previous login and identifier download first, so this receiver never has two
        // logins running side by side.
        stopLogin();
        // The constructor itself queues the login on the manager's own thread.
        loginManager = new LoginManager(context, intent);
    }

    private void stopLogin() {
        // Each field is cleared after stopping, so a second call finds nothing and does nothing.
        if (loginManager != null) {
            loginManager.stop();
            loginManager = null;
        }
        if (identifierManager != null) {
            identifierManager.destroy();
            identifierManager = null;
        }
    }

    /**
     * A user the server no longer accepts leaves Home for the Login screen.
     */
    private void returnToLogin(Context context) {
        HomeActivity home = HomeActivity.instance;
        // When Home is missing or finishing, no activity is started.
        if (home != null && !home.isFinishing()) {
            Intent login = new Intent(context, Login.class);
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK removes the
            // task's existing activities, so Back does not return to Home.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(login);
            home.finish();
        }
    }

    /**
     * A notification that a new version must be installed; tapping it opens the download link.
     */
    private void notifyAppUpdate(Context context) {
        Language language = Language.getInstance();
        String text = SPreferences.getAppUpdateText(context);
        // Falls back to the localized default when no update text was saved.
        if (TextUtils.isEmpty(text)) {
            text = language.get("ApplicationUpdateMessage", "Please update the new app");
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel with an id that already exists does not add a second channel, so
        // calling this on every notice is fine.
        manager.createNotificationChannel(new NotificationChannel(UPDATE_CHANNEL_ID, language.get("ApplicationUpdate", "Update"), NotificationManager.IMPORTANCE_HIGH));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, UPDATE_CHANNEL_ID)
                .setSmallIcon(R.mipmap.inner_logo)
                .setContentTitle(language.get("ApplicationUpdate", "Update"))
                .setContentText(text)
                .setAutoCancel(true);
        String link = SPreferences.getAppDownloadLink(context);
        // Without a saved link, the notification has no tap action and only cancels itself when
        // touched.
        if (!TextUtils.isEmpty(link)) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(link)), PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(UPDATE_CHANNEL_ID.hashCode(), builder.build());
    }
}
