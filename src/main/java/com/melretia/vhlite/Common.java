/*
 * Gathers static helpers shared by the app's screens and background work. Process messages go
 * newest-first into the shared messages list. Status text is kept in lastMessage and posted on the
 * VH_EVENT channel, and getLastUpdateMessage reads it back. Other helpers show alerts and messages
 * on the UI thread, open map, battery and location screens, and store server settings in
 * DPreferences. They also copy a data ping into a log entry, decrypt AES-GCM text and sign text
 * with HMAC-SHA256. The static synchronized methods and the block in getRadiusLabels all lock
 * Common.class, so none of them run at the same time.
 */
package com.melretia.vhlite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.common.Message;
import com.melretia.vhlite.common.MessageList;
import com.melretia.vhlite.model.DataPingResponse;
import com.melretia.vhlite.model.Device;
import com.melretia.vhlite.utils.LiveDataBus;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.melretia.vhlite.utils.MessageEvent;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Common {

    /**
     * The shared process log. The static block sets its maxSize field to 2000, and
     * addProcessMessage fills it newest-first.
     */
    public static final MessageList messages;
    public static String lastMessage;
    /** The credentials of the last successful login, set by the upload cycle's auto-login. */
    public static HarborCredentials harborCredentials;

    static {
        // Runs once when the class loads, so messages and lastMessage are ready before any helper
        // is called and lastMessage is never null at first.
        MessageList list = new MessageList();
        list.maxSize = 2000;
        messages = list;
        lastMessage = "";
    }

    /**
     * Inserts at index 0, so the newest entry comes first, and tags each entry VHProcessUtils.
     * Holding the class lock keeps concurrent adds from interleaving.
     */
    public static synchronized void addProcessMessage(Date date, String text) {
        Message msg = new Message();
        msg.tag = "VHProcessUtils";
        msg.date = date;
        msg.text = text;
        messages.add(0, msg);
    }

    /**
     * Vibrates for 30 ms and plays the default notification sound, each only when asked. The two
     * parts have separate try blocks, so a failure in one is logged and does not stop the other. A
     * device with no vibrator or no default sound simply skips that part.
     */
    public static synchronized void vibrateAndRing(Context context, boolean vibrate, boolean sound) {
        MyBugfender.Log.d("Common", "VibrateSound", 4);
        if (vibrate) {
            try {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator())
                    vibrator.vibrate(30);
            } catch (Exception e) {
                MyBugfender.Log.e("Common", e);
            }
        }
        if (sound) {
            try {
                Uri defaultNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                if (defaultNotificationUri != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(context, defaultNotificationUri);
                    if (ringtone != null)
                        ringtone.play();
                }

            } catch (Exception e) {
                MyBugfender.Log.e("Common", e);
            }
        }
    }


    public static final void openMap(Context context, double latitude, double longitude, String title) {
        // Builds a geo URI that places a labelled pin. For 12.5, 77.25 and the title Shop A, it
        // gives geo:0,0?q=12.5,77.25(Shop%20A).
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(title) + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // Tries the maps app package first. Only when no activity handles that intent does it fall
        // back to the web search URL, and a failure there ends in a short toast.
        try {
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            try {
                // Maps app not available, open the Google Maps search URL instead
                Uri mapUri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude + "&query_place_id=" + Uri.encode(title));
                Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
                context.startActivity(intent);
            } catch (Exception ex) {
                MyBugfender.Log.e("Common", ex);
                Toast.makeText(context, "Map could not be opened, please download maps app and try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when the app is already exempt from battery optimization. Otherwise it
     * opens the system request screen and returns false, even if the user then grants the
     * exemption, so callers must check again later. Any exception, including a missing power
     * service, is logged and also gives false.
     */
    public static final boolean requestIgnoreBatteryOptimizations(Activity activity) {
        try {
            Intent intent = new Intent();
            String packageName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                return true;
            else {
                intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyBugfender.Log.e("Common", e);
        }
        return false;
    }

    public static MaterialProgressDialog createProgressDialog(Activity activity, String message, String progressMessage) {
        // The AtomicReference lets the cancel listener reach the same dialog it is attached to.
        // Back presses do not cancel the dialog, and it is already showing when returned.
        final AtomicReference<MaterialProgressDialog> dialog = new AtomicReference<>(new MaterialProgressDialog(activity, message, false, progressMessage));
        dialog.get().cancelListener = new DismissClickListener(0, dialog);
        dialog.get().setCancelable(false);
        dialog.get().show();
        return dialog.get();
    }

    /**
     * Does nothing for a null or finishing activity. Otherwise the message task runs on the UI
     * thread, so this method may be called from any thread.
     */
    public static synchronized void showMessageOnUi(final Activity context, final String message,
                                                    final boolean longDisplay) {
        try {
            if (context == null || context.isFinishing()) return;
            context.runOnUiThread(new MessageTask(longDisplay, message, 0, context));
        } catch (Exception e) {
            MyBugfender.Log.e("Common", e);
        }
    }

    public static String[] getRadiusLabels() {
        // Builds 21 labels, from Radius 0 KM to Radius 20 KM, so index i stands for i kilometres.
        // The block holds the class lock like the synchronized methods and returns null only if
        // building fails.
        String[] radiusLabels = null;
        synchronized (Common.class) {
            try {
                radiusLabels = new String[21];
                for (int i = 0; i < radiusLabels.length; i++) {
                    radiusLabels[i] = "Radius " + i + " KM";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return radiusLabels;
    }


    /**
     * Expects Base64 text, without line breaks, holding a 12-byte nonce followed by the ciphertext
     * and its 16-byte GCM tag. For example, 40 decoded bytes give a 12-byte nonce and 28 bytes for
     * doFinal, of which 12 become plaintext. Input under 12 bytes fails before any decryption
     * starts.
     */
    public static String decrypt(String encryptedData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String aesKeyHex = "REPLACE_WITH_64_HEX_CHAR_AES_KEY";
        byte[] keyBytes = new byte[32];
        // Turns each pair of hex characters into one byte, so 64 characters fill the 32-byte
        // AES-256 key.
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) Integer.parseInt(aesKeyHex.substring(i * 2, i * 2 + 2), 16);
        }

        byte[] encryptedDataWithTagAndNonce = Base64.decode(encryptedData, Base64.NO_WRAP);
        byte[] nonce = new byte[12];
        System.arraycopy(encryptedDataWithTagAndNonce, 0, nonce, 0, 12);

        byte[] encryptedBytes = new byte[encryptedDataWithTagAndNonce.length - 12];
        System.arraycopy(encryptedDataWithTagAndNonce, 12, encryptedBytes, 0, encryptedBytes.length);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, nonce); // 128-bit authentication tag
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);

        // doFinal checks the tag before returning anything. A wrong key or nonce, or altered data,
        // throws AEADBadTagException, which is a BadPaddingException.
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }

    /**
     * Signs the UTF-8 bytes of the text with HMAC-SHA256 and returns the 32-byte result as 64
     * lowercase hex characters.
     */
    public static String hmacSha256Hex(String data) throws NoSuchAlgorithmException, InvalidKeyException {
        String key = "REPLACE_WITH_HMAC_KEY"; // The secret key
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
        Mac sha256Hmac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA256");
        sha256Hmac.init(secretKey);
        byte[] hmacBytes = sha256Hmac.doFinal(dataBytes);
        StringBuilder hmacHex = new StringBuilder();
        for (byte b : hmacBytes) {
            // %02x prints two digits even for a negative byte, so (byte) -1 becomes ff and every
            // byte adds exactly two characters.
            hmacHex.append(String.format("%02x", b));
        }
        return hmacHex.toString();
    }


    /**
     * Handles each key on its own, so a bad value is logged without stopping the others. Every
     * accepted value is written twice, once as the working setting and once as the server copy.
     */
    public static final void applyServerSettings(Context context, JSONObject settings) {
        if (settings.has("reading_interval")) {
            String readingInterval = settings.optString("reading_interval");
            // An empty value or NA keeps the stored interval. Zero or a negative number becomes 1,
            // so 0 is stored as 1 and 15 as 15. Text that is not a number is logged and ignored.
            if (!TextUtils.isEmpty(readingInterval) && !readingInterval.equals("NA")) {
                try {
                    int freq = Integer.parseInt(readingInterval);
                    DPreferences.setServiceFrequency(context, freq <= 0 ? 1 : freq);
                    DPreferences.setServerServiceFrequency(context, freq <= 0 ? 1 : freq);
                } catch (Exception ex) {
                    MyBugfender.Log.e("Common", ex);
                }
            }
        }

        // NA, or a value without a colon, falls back to 8:00, while 07:30 splits into 7 and 30. An
        // empty value changes nothing. The value 7: splits into one part, so reading the minutes
        // throws, and the error is only logged.
        if (settings.has("clockIn")) {
            String clockInTime = settings.optString("clockIn");
            if (!TextUtils.isEmpty(clockInTime)) {
                if (clockInTime.equals("NA")) {
                    Calendar cal = com.zendeto.androidlelibrary.date.DateUtils.getCalendarTime(8, 0);
                    DPreferences.setWorkingClockInTime(context, cal.getTimeInMillis());
                    DPreferences.setServerWorkingClockInTime(context, cal.getTimeInMillis());
                } else {
                    try {
                        if (clockInTime.contains(":")) {
                            String[] arrClockInTime = clockInTime.split(":");
                            String hour = arrClockInTime[0];
                            String min = arrClockInTime[1];
                            Calendar cal = com.zendeto.androidlelibrary.date.DateUtils.getCalendarTime(Integer.parseInt(hour), Integer.parseInt(min));
                            DPreferences.setWorkingClockInTime(context, cal.getTimeInMillis());
                            DPreferences.setServerWorkingClockInTime(context, cal.getTimeInMillis());
                        } else {
                            Calendar cal = com.zendeto.androidlelibrary.date.DateUtils.getCalendarTime(8, 0);
                            DPreferences.setWorkingClockInTime(context, cal.getTimeInMillis());
                            DPreferences.setServerWorkingClockInTime(context, cal.getTimeInMillis());
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e("Common", ex);
                    }
                }
            }
        }

        // Follows the same rules as clockIn, but the fallback is 18:00.
        if (settings.has("clockOut")) {
            String clockOutTime = settings.optString("clockOut");
            if (!TextUtils.isEmpty(clockOutTime)) {
                if (clockOutTime.equals("NA")) {
                    Calendar cal = com.zendeto.androidlelibrary.date.DateUtils.getCalendarTime(18, 0);
                    DPreferences.setWorkingClockOutTime(context, cal.getTimeInMillis());
                    DPreferences.setServerWorkingClockOutTime(context, cal.getTimeInMillis());
                } else {
                    try {
                        if (clockOutTime.contains(":")) {
                            String[] arrClockOutTime = clockOutTime.split(":");
                            String hour = arrClockOutTime[0];
                            String min = arrClockOutTime[1];
                            Calendar cal = com.zendeto.androidlelibrary.date.DateUtils.getCalendarTime(Integer.parseInt(hour), Integer.parseInt(min));
                            DPreferences.setWorkingClockOutTime(context, cal.getTimeInMillis());
                            DPreferences.setServerWorkingClockOutTime(context, cal.getTimeInMillis());
                        } else {
                            Calendar cal = com.zendeto.androidlelibrary.date.DateUtils.getCalendarTime(18, 0);
                            DPreferences.setWorkingClockOutTime(context, cal.getTimeInMillis());
                            DPreferences.setServerWorkingClockOutTime(context, cal.getTimeInMillis());
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e("Common", ex);
                    }
                }
            }
        }
    }


    /**
     * Copies the ghost cooler flag and the first device's cooler, equipment
     * and outlet details from a data ping response into the log history.
     *
     * @param log       log history entry to fill
     * @param dataPings data ping response, ignored when null
     */
    public static final void applyPingResponse(final SqLiteLogHistory log, DataPingResponse dataPings) {
        // Writes nothing for a null response and uses only the first device. If a getter throws
        // partway through, the fields already set stay set and the error is logged.
        if (dataPings != null) {
            try {
                log.setGhostCooler(dataPings.getGhostCooler());
                if (dataPings.getDevices() != null && !dataPings.getDevices().isEmpty()) {
                    Device deviceDetails = dataPings.getDevices().get(0);
                    if (deviceDetails != null) {
                        log.setCoolerId(deviceDetails.getCoolerId());
                        log.setEquipmentNumber(deviceDetails.getEquipmentNumber());
                        log.setTechnicalIdentificationNumber(deviceDetails.getTechnicalIdentificationNumber());
                        log.setOutlet(deviceDetails.getOutlet());
                        log.setOutletCode(deviceDetails.getOutletCode());
                        log.setOutletLatitude(deviceDetails.getOutletLatitude());
                        log.setOutletLongitude(deviceDetails.getOutletLongitude());
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e("Common", ex);
            }

        }
    }


    /**
     * Stores the text before posting, so getLastUpdateMessage matches the latest event. The
     * channel is created on first use. postValue hands the value to the main thread, so this
     * method can be called from any thread, and observers may see only the latest of several quick
     * posts.
     */
    public static synchronized void publishEvent(String message) {
        try {
            lastMessage = message;
            LiveDataBus bus = LiveDataBus.instance;
            MessageEvent event = new MessageEvent(lastMessage);
            ((MutableLiveData) bus.channels.computeIfAbsent("VH_EVENT", key -> new MutableLiveData<>())).postValue(event);
        } catch (Exception ex) {
            MyBugfender.Log.e("Common", ex);
        }
    }

    /**
     * The last status message published on the "VH_EVENT" channel, shown as Home's status line.
     */
    public static String getLastUpdateMessage() {
        return lastMessage;
    }

    /**
     * True when a location provider is on. Otherwise asks the user to turn location on (the
     * location settings screen) and returns false.
     */
    public static boolean isLocationServiceEnabled(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider is enough.
        if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return true;
        }
        Language language = Language.getInstance();
        // The dialog cannot be cancelled, and its Cancel button only closes it. Settings opens the
        // location settings screen, and a missing settings screen is only logged.
        showAlertDialog(activity, language.get("LocationServices", "Location Services"),
                language.get("EnableLocationServices", "Location services are off. Please turn on location to continue."),
                language.get("Settings", "Settings"), (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        MyBugfender.Log.e("Common", e);
                    }
                }, language.get("Cancel", "Cancel"), null, null, false);
        return false;
    }

    /**
     * A message with one Ok button, shown on the UI thread; Ok runs the listener if one is given.
     */
    public static void showAlertDialog(Activity activity, String message, DialogInterface.OnClickListener okListener, boolean cancelable) {
        // Shows no title and no second button.
        showAlertDialog(activity, null, message, Language.getInstance().get("Ok", "Ok"), okListener, null, null, null, cancelable);
    }

    /**
     * An alert on the UI thread with a title, a message and up to two buttons; a button without
     * text is left out, and a button without a listener only closes the dialog. Nothing is shown
     * on a missing or finishing activity.
     */
    public static void showAlertDialog(final Activity activity, final String title, final String message,
                                       final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                       final String negativeText, final DialogInterface.OnClickListener negativeListener,
                                       final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        // This check runs on the calling thread. The builder work runs on the UI thread, and any
        // error there is only logged.
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> {
            try {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                if (!TextUtils.isEmpty(title)) builder.setTitle(title);
                if (!TextUtils.isEmpty(message)) builder.setMessage(message);
                if (!TextUtils.isEmpty(positiveText)) builder.setPositiveButton(positiveText, positiveListener);
                if (!TextUtils.isEmpty(negativeText)) builder.setNegativeButton(negativeText, negativeListener);
                // A null cancel listener is accepted and sets none.
                builder.setOnCancelListener(cancelListener);
                builder.setCancelable(cancelable);
                builder.show();
            } catch (Exception e) {
                MyBugfender.Log.e("Common", e);
            }
        });
    }
}
