/*
 * Static helpers shared across the library: byte and hex conversion, a CRC and float decoding for
 * device data, date and firmware-version formatting, file and asset I/O, device state queries
 * (root, network, battery, running services), and reads and writes of last-event-time and
 * whitelist rows in SQLite. The class is never instantiated, and several public static fields act
 * as process-wide settings. Every static synchronized method, and the block in copyDBToLocal,
 * locks on Utils.class, so database updates, file writes and MAC derivation run one at a time.
 * Most failures are caught and logged, and the method returns a fallback such as false, an empty
 * string, null or an empty model.
 */
package com.zendeto.androidlelibrary.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bugfender.sdk.Bugfender;
import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDataLastEventTime;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class Utils {
    /**
     * Twelve-hour pattern with an AM/PM marker, read by getDateToString;
     * getCurrentDateWithCustomTIme builds strings of the same shape by hand.
     */
    public static final String defaultDateTimeFormat = "MM/dd/yyyy hh:mm:ss a";
    public static String logDateTimeFormat = "MM/dd HH:mm:ss";
    public static List<String> setCalibrationRequestParameter = new ArrayList<>();
    /**
     * Template with at most two fraction digits; LongToIEEE754 formats with a clone of it, so its
     * own symbols are never replaced.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("###.##");
    public static int apnResponseCount = 0;
    public static SmartDevice lastConnectedSmartDevice = null;
    public static final int INSIGMA_DEVICE = 1;
    public static final int WELLINGTON_DEVICE = 3;
    public static final int ENCRYPTED = 1;
    public static final int UNENCRYPTED = 0;

    public static boolean isDeviceRooted() {
        // The checks short-circuit in order of cost: a build-tag string test, then file probes,
        // then launching a process only if both earlier checks return false.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    public static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        // A build signed with test keys carries "test-keys" in its tags; a null TAGS value counts
        // as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static boolean checkRootMethod2() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        // Any one of the listed su or Superuser paths existing is enough; the loop returns on the
        // first hit.
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line from which means an su binary was found on the path; a missing which
            // binary or any other Throwable yields false.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // The child process is destroyed on every path, including the early return.
            if (process != null) process.destroy();
        }
    }

    // Find the index of a match to the pattern within the source.
    public static int Locate(byte[] source, byte[] pattern, int fromIndex) {
        // Empty or oversized input returns -1 before any scan, so IsMatch is never reached with a
        // null array. Example: source {1,2,3,2,3}, pattern {2,3}, fromIndex 2 returns 3, the first
        // match at or after fromIndex.
        if (IsEmptyLocate(source, pattern)) {
            return -1;
        }

        for (int i = fromIndex; i < source.length; i++) {
            if (IsMatch(source, i, pattern)) {
                return i;
            }
        }

        return -1;
    }

    // Detect whether the source or pattern is null or whether
    // the pattern is bigger than the source (so no need to scan)
    public static Boolean IsEmptyLocate(byte[] source, byte[] pattern) {

        // A pattern longer than the source can never match, so that case returns the same as null
        // or empty arrays.
        return source == null
                || pattern == null
                || source.length == 0
                || pattern.length == 0
                || pattern.length > source.length;
    }

    // Detect whether the pattern matches to the source at the given index
    public static Boolean IsMatch(byte[] source, int matchIndex, byte[] pattern) {

        // try to fail fast
        if (pattern.length > source.length - matchIndex) {
            return false;
        }

        // Bytes are compared signed on both sides, so equality holds without masking.
        for (int i = 0; i < pattern.length; i++) {
            if (source[matchIndex + i] != pattern[i]) {
                return false;
            }
        }

        return true;
    }

    public static double LongToIEEE754(long bits) {
        // The low 32 bits are read as an IEEE 754 single: bits 23 to 30 give the biased exponent,
        // bits 0 to 22 the mantissa with the leading one added, and bit 31 the sign. Example:
        // 0x3FC00000 gives e = 127 and m = 0xC00000, so p = 1.5 × 2^0 = 1.5.
        int e = (int) ((bits >> 23) & 0xFF);
        long m = (bits & 0x7FFFFF) | 0x800000;
        Double p = m * 1.0 / Math.pow(2, 23) * Math.pow(2, e - 127);
        if ((bits & 0x80000000L) != 0) {
            p = -p;
        }
        // The value is rounded to at most two decimals by printing and reparsing it; US symbols
        // make the printed decimal separator a dot, which Double.valueOf can parse whatever the
        // default locale is.
        DecimalFormat format = (DecimalFormat) decimalFormat.clone();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(format.format(p));
    }

    public static synchronized boolean WriteString(String filePath, String data) {
        // The target file is overwritten, not appended to; any exception is logged and turns into
        // false.
        try {
            File dst = new File(filePath);
            FileOutputStream outputStream = new FileOutputStream(dst);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            outputStream.close();
            MyBugfender.Log.d("Utils", "File Store Successfully.", 4);
            return true;
        } catch (Exception e) {
            MyBugfender.Log.e("Utils", e);
        }

        return false;
    }

    public static final String bytesToHex(byte[] bytes) {
        try {
            StringBuilder hexString = new StringBuilder();
            if (bytes != null) {
                for (byte byteProbe : bytes) {
                    // Each byte becomes two uppercase hex digits, so {0x0A, (byte) 0xFF} gives
                    // "0AFF"; a null array gives "".
                    hexString.append(String.format("%02X", byteProbe));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
            MyBugfender.Log.e("byteArrayToHex", e);
        }
        return "";
    }

    public static int characterCount(String source) {
        int count = 0;
        // Only colons are counted, so "AA:BB:CC" gives 2; a null source throws.
        for (char c : source.toCharArray()) if (Character.valueOf(c).equals(':')) ++count;
        return count;
    }

    public final static Pattern capitalLetterPattern = Pattern.compile("([A-Z])");

    public static String properCaseToSentence(String properCaseString) {
        // A space goes before every capital letter, including the first, so "LastEventTime"
        // becomes " Last Event Time".
        String spaceSeperatedString = capitalLetterPattern.matcher(properCaseString).replaceAll(" $1");
        return spaceSeperatedString;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateToString(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; output is
        // in UTC, not the device time zone.
        DateFormat dateFormat = new SimpleDateFormat(
                defaultDateTimeFormat, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getLogDateToString(Date date) {
        if (date == null) {
            return "";
        }
        // Unlike getDateToString, this uses the device's default time zone and a 24-hour clock.
        DateFormat dateFormat = new SimpleDateFormat(
                logDateTimeFormat, Locale.ENGLISH);
        return dateFormat.format(date);
    }

    public static long getUnixTime() {
        // Seconds since the epoch, narrowed to int and then widened to the long return type.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, or a network that is not connected, gives false, and so does any
            // exception such as a missing connectivity service.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static byte[] getEncryptedPassword(byte[] userPassword, byte[] macBinary) {
        // Each output byte is mac[j] - input + 1, with j cycling through the first six MAC bytes,
        // so macBinary needs at least six entries. Example: mac[0] = 0x10 and a password byte 0x05
        // give 0x0C.
        byte[] encryptedPassword = new byte[userPassword.length];
        int j = 0;
        for (int i = 0; i < userPassword.length; i++) {
            encryptedPassword[i] = (byte) (macBinary[j] - userPassword[i] + 1);
            j++;
            if (j == 6) {
                j = 0;
            }
        }

        return encryptedPassword;
    }

    public static byte[] getDecryptedPassword(byte[] encryptedPassword, byte[] macBinary) {
        byte[] decryptedPassword = new byte[encryptedPassword.length];
        int j = 0;
        for (int i = 0; i < encryptedPassword.length; i++) {
            // The same formula as getEncryptedPassword undoes it: mac - (mac - p + 1) + 1 = p, so
            // 0x0C with mac[0] = 0x10 returns 0x05.
            decryptedPassword[i] = (byte) (macBinary[j] - encryptedPassword[i] + 1);
            j++;
            if (j == 6) {
                j = 0;
            }
        }

        return decryptedPassword;
    }

    public static int countBits(byte byteM) {
        byte mask = (byte) 0x80;
        byte number = 0;
        for (int i = 0; i < 8; i++) {
            // Bits are tested from the most significant down, so 0xA5 (10100101) gives 4; the
            // count never exceeds 8.
            if ((byteM & mask) != 0) {
                ++number;
            }
            // Mask to an unsigned value before shifting so the sign bit is not carried along.
            mask = (byte) ((mask & 0xff) >>> 1);
        }
        return number;
    }

    public static int getCRC(byte[] buffer) {
        int crc;
        int polynomial = 0xA001;
        int i, j;
        // This is the Modbus form of CRC-16: start value 0xFFFF, reflected polynomial 0xA001, no
        // final XOR. An empty buffer returns 0xFFFF, and "123456789" in ASCII gives 0x4B37; the
        // result always fits in 16 bits.
        crc = 0xFFFF;
        for (i = 0; i < buffer.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending into the upper bits of
            // crc.
            crc ^= buffer[i] & 0xFF;
            for (j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return crc;
    }

    public static float getFirmwareVersionWithoutZero(float fmversion) {
        // Leading zeros after the dot are dropped by parsing the fraction as an integer: 1.05f
        // prints as "1.05", the fraction 05 parses to 5, and the result is 1.5.
        String fmvers = String.valueOf(fmversion);
        int position = fmvers.indexOf('.');
        int whole = Integer.parseInt(fmvers.substring(0, position));
        int decimal = Integer.parseInt(fmvers.substring(position + 1));
        fmvers = whole + "." + decimal;
        return Float.parseFloat(fmvers);
    }

    public static HttpModel getHttpModel(Context context, HttpModel httpModel) {
        // A 401 status sets a preference flag so a later login can be requested; the model passes
        // through unchanged in every case.
        if (context != null && httpModel != null && httpModel.getStatusCode() == 401) {
            DPreferences.setIsUnauthorizedLoginRequired(context, true);
        }
        return httpModel;
    }

    public static void copy(File from, File to) throws IOException {
        InputStream inputStream = new FileInputStream(from);
        OutputStream outputStream = new FileOutputStream(to);

        byte[] buffer = new byte[1024];
        int length;
        // Reading stops at end of stream, when read returns -1; both streams are closed only after
        // a complete copy.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        inputStream.close();
        outputStream.close();
    }

    @SuppressLint("SdCardPath")
    public static File copyDBToLocal(final Activity activity) {
        File destinationFile = null;
        try {
            // A null external directory throws here, and the catch then returns null because
            // destinationFile has not yet been set.
            File exportDir = activity.getExternalFilesDir(null);

            if (!exportDir.canWrite()) {
                return null;
            }
            String backupDBPath = "/data/data/" + activity.getApplicationContext().getPackageName() + "/databases/eBestIOTVHLite.db";
            // File names take the form <millis>_6_eBestIOTVHLite.db, where 6 comes from
            // getDBVersion, so each export is a new file.
            String exportDBPath = System.currentTimeMillis() + "_" + Utils.getDBVersion() + "_eBestIOTVHLite.db";
            File currentDB = new File(backupDBPath);
            // destinationFile is assigned before the existence check, so a File is returned even
            // when no database existed and nothing was copied.
            File backupDB = destinationFile = new File(exportDir, exportDBPath);
            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                MyBugfender.Log.d("Utils", "Database Store : " + (backupDB == null ? "" : backupDB.getAbsolutePath()), 4);
                final String message = "Database copied to => " + backupDB.getAbsolutePath();
                synchronized (Utils.class) {
                    // isFinishing is checked both before posting and again on the UI thread,
                    // because the activity may finish between the two; building a dialog on a
                    // finishing activity would fail.
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!activity.isFinishing()) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                                    builder1.setMessage(message + "");
                                    builder1.setCancelable(true);
                                    builder1.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    try {
                                                        if (dialog != null)
                                                            dialog.dismiss();
                                                    } catch (Exception ex) {
                                                        MyBugfender.Log.e("Utils", ex);
                                                    }
                                                }
                                            });
                                    AlertDialog alertDialog1 = builder1.create();
                                    alertDialog1.setCanceledOnTouchOutside(false);
                                    alertDialog1.setCancelable(true);
                                    alertDialog1.show();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e("Utils", e);
        }
        return destinationFile;
    }

    public static StringBuilder getText(final File file) {
        // A missing file gives null, unlike most readers here, which return an empty value.
        if (!file.exists()) {
            // file does not exists
            return null;
        }

        String line = null;
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                text.append(line);
                // Every line, including the last, is followed by '\n', whether or not the file
                // ends with one; on an IOException the text read so far is returned.
                text.append('\n');
            }
            reader.close();
        } catch (final IOException e) {
            MyBugfender.Log.e("Utils", e);
        }
        return text;
    }

    public static long encodeSerial(final String serialNumber) {
        long number = 0;
        for (int i = 0; i < serialNumber.length(); i++) {
            if ('0' <= serialNumber.charAt(i) && serialNumber.charAt(i) <= '9') {
                // Only digits count: each digit d becomes d + 1 in base 11, and other characters
                // are skipped. Example: "12" gives 2, then 11 × 2 + 3 = 25.
                number = 11 * number + serialNumber.charAt(i) - '0' + 1;
            }
        }
        return number;
    }

    public static String decodeSerial(long number) {
        final String alphaNumber = "a0123456789";
        String id = "";
        while (number > 0) {
            // Base-11 digits come out least significant first and are reversed afterwards.
            // Example: 25 gives 25 % 11 = 3, which is '2', then 2 % 11 = 2, which is '1'; "21"
            // reversed is "12". An input of 0 gives "".
            id += alphaNumber.toCharArray()[(int) (number % 11)];
            number = number / 11;
        }
        final char[] revchar = id.toCharArray();
        for (int i = 0; i < revchar.length / 2; i++) {
            final char t = revchar[i];
            revchar[i] = revchar[revchar.length - i - 1];
            revchar[revchar.length - i - 1] = t;
        }
        return new String(revchar);
    }

    public static final String getDeviceFirmware(int major, int minor) {
        try {
            String bugMinVersion = "";
            // Minors under 10 are zero-padded to two digits, except 0, which stays a single "0":
            // (2, 5) gives "2.05", (2, 0) gives "2.0", and (2, 12) gives "2.12".
            if (minor < 10) {
                bugMinVersion = "0";
                if (minor != 0)
                    bugMinVersion += minor;
            } else
                bugMinVersion = String.valueOf(minor);
            String FMVersion = major + "." + bugMinVersion;
            MyBugfender.Log.d("Utils", "getDeviceFirmware : FMVersion " + FMVersion, 2);
            return FMVersion;
        } catch (Exception ex) {
            MyBugfender.Log.e("Utils", ex);
        }
        return "0.0";
    }

    public static String getDeviceFirmwareWithoutZero(int major, int minor) {
        try {
            // No padding here, so (2, 5) gives "2.5".
            String FMVersion = major + "." + minor;
            MyBugfender.Log.d("Utils", "getDeviceFirmware : FMVersion " + FMVersion, 2);
            return FMVersion;
        } catch (Exception ex) {
            MyBugfender.Log.e("Utils", ex);
        }
        return "0.0";
    }

    public static String GetModifiedHexFileName(String fileName, boolean includeExtension) {
        if (fileName == null || fileName.length() == 0)
            return "";
        // A name with no '.' makes lastIndexOf return -1, and substring(0, -1) then throws.
        int index = fileName.lastIndexOf('.');
        String name = fileName.substring(0, index);
        if (includeExtension) {

            String ext = fileName.substring(index, fileName.length());
            // Dashes and dots inside the base name become underscores, while the extension keeps
            // its dot: "Fw-V1.2.hex" gives "fw_v1_2.hex".
            return (name.replace('-', '_').replace('.', '_') + ext).toLowerCase();

        }
        return name.replace('-', '_').replace('.', '_').toLowerCase();
    }

    public static void writeToFile(Context context, String fileName, String data, String appDir) {
        FileOutputStream fOS = null;
        try {
            File f = new File(appDir);
            // appDir is used only if it already exists; otherwise the file goes to the app's
            // external files directory, where it is overwritten, not appended to.
            String appdir = (f.exists()) ? appDir : context.getExternalFilesDir(null).toString();
            fOS = new FileOutputStream(appdir + File.separator + fileName, false);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOS);
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            MyBugfender.Log.e("Utils", e);
            if (fOS != null) {
                try {
                    fOS.close();
                } catch (IOException e1) {
                    MyBugfender.Log.e("Utils", e1);
                }
            }
            MyBugfender.Log.e("Utils", e);
        }
    }

    public static String padRight(String s, int n) {
        // Left-justifies s in a field n characters wide, so ("ab", 5) gives "ab   "; longer
        // strings are not cut.
        return String.format("%1$-" + n + "s", s);
    }

    public static String padLeft(String s, int n) {
        // Right-justifies, so ("ab", 5) gives "   ab".
        return String.format("%1$" + n + "s", s);
    }

    public static final String getURLEncode(String url) {
        // The one-argument encode uses the platform default charset, and spaces become '+': "a
        // b&c" gives "a+b%26c". A null url throws.
        url = URLEncoder.encode(url);
        return (TextUtils.isEmpty(url)) ? "" : url;
    }

    public static void swap4Bytes(byte[] data) {
        // Reverses the first four bytes in place, flipping their byte order: {1,2,3,4} becomes
        // {4,3,2,1}. The array needs at least four bytes, and any bytes after index 3 are left as
        // they are.
        byte b = data[0];
        data[0] = data[3];
        data[3] = b;
        b = data[1];
        data[1] = data[2];
        data[2] = b;
    }

    public static byte[] getIntBytes(int myInteger) {
        // ByteBuffer is big-endian by default, so 0x01020304 gives {1,2,3,4}.
        return ByteBuffer.allocate(4).putInt(myInteger).array();
    }

    public static String readStringFromStream(InputStream in) throws IOException {
        StringBuilder out = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
            BufferedReader r = new BufferedReader(reader);

            String line;
            // Input is decoded as UTF-8, and each line gets a "\n" appended; on an error the text
            // read so far is returned and the stream may stay open.
            while ((line = r.readLine()) != null) {
                out.append(line);
                out.append("\n");
            }
            try {
                in.close();
                reader.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    public static void saveTextFile(Context context, JSONArray jsonArray) {
        try {
            // A fixed file name in the app's external files directory, overwritten on each call.
            File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/smartDeviceTypeConfigList.txt");
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.append(jsonArray.toString());
            outputStreamWriter.close();
            outputStream.close();
            // Toast needs a thread with a Looper, so this method is meant to be called from the UI
            // thread.
            Toast.makeText(context, "Done writing SD 'smartDeviceTypeConfigList.txt'", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static String getTextFromAssets(Context context, String fileName) {
        try {
            // A null context or an empty name gives "" without touching assets; a missing asset is
            // caught and also gives "".
            if (context == null || TextUtils.isEmpty(fileName))
                return "";
            InputStream in_s = context.getAssets().open(fileName);
            return readStringFromStream(in_s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String getTextFromFile(Context context, File file) {
        try {
            if (context == null || file == null)
                return "";
            // readStringFromStream closes the FileInputStream once it has read to the end.
            return readStringFromStream(new FileInputStream(file));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices lists only the caller's own services, so
        // only this app's services can be found.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMarshmallowAndOnwardOS() {
        // Always reports true; no version check is made.
        return true;
    }

    public static String getDBVersion() {
        // Also written into the file names of databases copied by copyDBToLocal.
        return "6";
    }

    public static byte[] convertFileToByteArray(File file) {
        byte[] byteArrayOutput = null;
        try {

            //file to byte[]
            InputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Reads in 8 KB chunks until end of file; an IOException gives null rather than a
            // partial array.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            byteArrayOutput = output.toByteArray();
        } catch (IOException e) {
            MyBugfender.Log.e("Utils", e);
        }
        return byteArrayOutput;
    }

    public static byte isChargerConnected(Context context) {
        Intent batteryStatus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_EXPORTED exists from API 33. With a null receiver, registerReceiver only
            // returns the last sticky battery intent and registers nothing.
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);

        } else {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        }
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as charging, so any other plug type returns 0.
        return (byte) ((status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB) ? 1 : 0);
    }

    public static byte getBatteryLevel(Context context) {
        Intent batteryStatus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);

        } else {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level != -1 && scale != -1) {
            // level is scaled to a percentage: level 150 with scale 200 gives 75. If either extra
            // is missing, 50 is returned.
            return (byte) ((level / (float) scale) * 100);
        }

        return 50;
    }

    public static String getNotificationHub() {
        return "coolernotificationhub";
    }

    public static String getConnectionStringForNotification() {
        return "Endpoint=sb://coolernotificationhub-ns.servicebus.windows.net/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>";
    }

    public static byte[] hexToBytes(String str) throws NumberFormatException {
        String REGEX = ":";
        // creation of the Pattern object
        Pattern pattern = Pattern.compile(REGEX);

        // getting the matcher object
        Matcher matcher = pattern.matcher(str);
        // Colons are removed first, so "AA:0B" and "AA0B" both give {(byte) 0xAA, 0x0B}.
        str = matcher.replaceAll("");
        byte[] bytes = new byte[str.length() / 2];

        // An odd final character is ignored because the length is halved; a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i < bytes.length; ++i)
            bytes[i] = Integer.valueOf(Integer.parseInt(str.substring(2 * i, 2 * (i + 1)), 16)).byteValue();
        return bytes;
    }

    public static String createDefaultLogFolder(Context context)
    {
        String path = getDefaultLogFolderPath(context);
        File f = new File(path);
        if (!f.exists()) {
            // mkdir creates only the last path segment, and a failure is ignored; the path is
            // returned either way.
            f.mkdir();
        }
        return path;
    }

    public static String getOldFolderPath(Context context)
    {
        // Points at the root of shared external storage; getNewFolderPath uses the app-specific
        // directory instead.
        return Environment.getExternalStorageDirectory() + File.separator + vhliteLogFolder;
    }

    public static String getNewFolderPath(Context context)
    {
        return context.getExternalFilesDir(null) + File.separator + vhliteLogFolder;
    }

    public static String getDefaultLogFolderPath(Context context)
    {
      // Log folders are created under the app-specific external directory.
      return getNewFolderPath(context);
    }

    /**
     * A mutable folder name shared by the old and new log paths, so changing it moves both.
     */
    public static String vhliteLogFolder = "VHLITE";

    public static void sendBugfenderInfo(int userId, String userName)
    {
        // Zero or negative ids and empty names are not sent, which leaves any earlier values in
        // place.
        if(userId > 0)
            Bugfender.setDeviceString("USER_ID", String.valueOf(userId));

        if(!TextUtils.isEmpty(userName))
            Bugfender.setDeviceString("USER_NAME", userName);
    }

    public static String getRemoveColonMacFormat(String macAddress) {
        if(!TextUtils.isEmpty(macAddress)) {
            return macAddress.replace(":", "");
        }
        // Empty or null input gives twelve zeros, the same length as a MAC with its colons
        // removed.
        return "000000000000";
    }

    public static String hextoString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            // Each hex pair becomes one char code, so "4142" gives "AB"; an odd length makes the
            // last substring throw.
            String str = hex.substring(i, i + 2);
            sb.append((char) Integer.parseInt(str, 16));
        }
        return sb.toString();
    }

    public static String getMacFormat(String str) {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder(str);
        int insertPosition = 2; //this can be any index where you want to insert ':'
        // i / 3 counts the colons already inserted, so the bound grows with the builder. For 12
        // characters, insertions happen at 2, 5, 8, 11 and 14, and the loop stops at 17 because 17
        // < 12 + 5 is false, giving "AA:BB:CC:DD:EE:FF".
        for (int i = insertPosition; i < str.length() + i / 3; i += 3)
            stringBuilder.insert(i, ':');
        return stringBuilder.toString();
    }

    public static String getMacFormat(byte[] address) {
        StringBuilder sb = new StringBuilder(18); // six hex pairs and their ':' separators
        if (address != null) {
            for (byte b : address) {
                if (sb.length() > 0)
                    sb.append(':');
                // Lowercase pairs joined by ':', so {(byte) 0xAA, 0x0B} gives "aa:0b"; a null
                // array gives "".
                sb.append(String.format("%02x", b));
            }
        }
        return sb.toString();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Neither stream is closed here; closing them is left to the caller.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    public static final synchronized SqLiteDataLastEventTime getSqLiteDataLastEventTime(Context context, String serialNumber, String macAddress){
        try {
            List eventTimes = null;
            // A serial number, when present, wins over the MAC address; values go through
            // sqlLiteral before they are joined into the where clause.
            if (!TextUtils.isEmpty(serialNumber))
                eventTimes = new SqLiteDataLastEventTime().load(context.getApplicationContext(), "SerialNumber = " + sqlLiteral(serialNumber));
            else if (!TextUtils.isEmpty(macAddress))
                eventTimes = new SqLiteDataLastEventTime().load(context.getApplicationContext(), "MacAddress = " + sqlLiteral(macAddress));
            if (eventTimes != null && eventTimes.size() > 0)
                return (SqLiteDataLastEventTime) eventTimes.get(0);
        } catch (Exception ex) {
            MyBugfender.Log.e("Utils", ex);
        }
        // Never returns null: with no match, no key or an error, the caller gets a new empty
        // model.
        return new SqLiteDataLastEventTime();
    }

    public static final synchronized boolean setWhitelistLastRecordEventTime(final Context context, final String serialNumber, final String lastRecordEventTime){
        try {
            // The single value is matched against both the SerialNumber and MacAddress columns,
            // and only the first matching row is updated.
            List<SqLiteWhiteListDeviceModel> deviceModelList = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), "SerialNumber = " + sqlLiteral(serialNumber) + " OR MacAddress = " + sqlLiteral(serialNumber));
            if (deviceModelList != null && deviceModelList.size() > 0) {
                final SqLiteWhiteListDeviceModel deviceModel = deviceModelList.get(0);
                if(deviceModel != null) {
                    deviceModel.setLastRecordEventTime(lastRecordEventTime);
                    deviceModel.save(context);
                    return true;
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e("Utils", ex);
        }
        return false;
    }

    public static final synchronized boolean setSqLiteDataLastEventTime(Context context, SmartDevice.BLETYPE bletype, String serialNumber, String macAddress, String lastRecordEventTime) {
        try {
            List eventTimes = null;
            if (!TextUtils.isEmpty(serialNumber))
                eventTimes = new SqLiteDataLastEventTime().load(context.getApplicationContext(), "SerialNumber = " + sqlLiteral(serialNumber));
            else if (!TextUtils.isEmpty(macAddress))
                eventTimes = new SqLiteDataLastEventTime().load(context.getApplicationContext(), "MacAddress = " + sqlLiteral(macAddress));
            // A null list means both keys were empty, and the method returns false. An empty list
            // inserts a new row; otherwise the first row found gets the new time.
            if(eventTimes != null) {
                if (eventTimes.size() <= 0) {
                    final SqLiteDataLastEventTime eventTime = new SqLiteDataLastEventTime();
                    eventTime.setSerialNumber((serialNumber == null) ? "" : serialNumber);
                    eventTime.setMacAddress((macAddress == null) ? "" : macAddress);
                    eventTime.setLastRecordEventTime(lastRecordEventTime);
                    // A null bletype throws here; the exception is caught, so the method returns
                    // false and nothing is saved.
                    eventTime.setDeviceType(bletype.getId());
                    eventTime.save(context);
                    return true;
                } else {
                    final SqLiteDataLastEventTime eventTime = (SqLiteDataLastEventTime) eventTimes.get(0);
                    if(eventTime != null) {
                        eventTime.setLastRecordEventTime(lastRecordEventTime);
                        eventTime.save(context);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e("Utils", ex);
        }
        return false;
    }

    public static final synchronized SqLiteWhiteListDeviceModel getWhiteListDeviceModel(Context context, String serialNumber) {
        try {
            // Same two-column match as setWhitelistLastRecordEventTime; an empty model, not null,
            // is returned when nothing matches.
            List<SqLiteWhiteListDeviceModel> deviceModelList = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), "SerialNumber = " + sqlLiteral(serialNumber) + " OR MacAddress = " + sqlLiteral(serialNumber));
            if (deviceModelList != null && deviceModelList.size() > 0)
                return deviceModelList.get(0);
        } catch (Exception ex) {
            MyBugfender.Log.e("Utils", ex);
        }
        return new SqLiteWhiteListDeviceModel();
    }

    private static String sqlLiteral(String value) {
        // String.valueOf turns null into the text "null". sqlEscapeString wraps the value in
        // single quotes and doubles embedded ones, so a'b becomes 'a''b'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static synchronized String getWIFIMacAddress(Context context) {
        try {
            String wifiMacAddress = MyBugfender.getAndroidId(context);
            if (TextUtils.isEmpty(wifiMacAddress))
                return "02:00:00:00:00:00";
            // The last four characters of the Android ID are dropped and the rest is upper-cased,
            // then getMacFormat adds colons; a 16-character ID yields six pairs. IDs shorter than
            // four characters throw, and the catch returns the fixed fallback.
            wifiMacAddress = wifiMacAddress.substring(0, wifiMacAddress.length() - 4).toUpperCase();
            return getMacFormat(wifiMacAddress);
        } catch (Exception ex) {
            MyBugfender.Log.e("Utils", ex);
        }
        return "02:00:00:00:00:00";
    }

    public static synchronized void hideSoftKeyboard(final View view) {
        if (view != null) {
            try {
                // Posting puts the hide on the view's UI thread, after work already queued there.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // Fall back to a fresh view when nothing has focus so a window token can still be passed.
        if (currentFocus == null) {
            // A View that is not attached has a null window token.
            currentFocus = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        activity.getLocalClassName();
    }

    public static String getCurrentDateWithCustomTIme(int hour, int min, String suffix) {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1.
        int iMonth = c.get(Calendar.MONTH) + 1;
        int iDay = c.get(Calendar.DAY_OF_MONTH);
        int iYear = c.get(Calendar.YEAR);
        int hourtemp = 0;
        String shour;
        String smin;
        String smon;
        String sday;

        smon = String.valueOf(iMonth).length() == 1 ? "0" + String.valueOf(iMonth) : String.valueOf(iMonth);
        sday = String.valueOf(iDay).length() == 1 ? "0" + String.valueOf(iDay) : String.valueOf(iDay);

        // Hours above 12 are turned into 12-hour form (14 gives "02"), while 0 through 12 are only
        // padded; suffix is appended as given. Example: (14, 5, "PM") gives "MM/dd/yyyy 02:05:00
        // PM" with today's date.
        if (hour > 12) {
            hourtemp = hour - 12;
            shour = String.valueOf(hourtemp).length() == 1 ? "0" + String.valueOf(hourtemp) : String.valueOf(hourtemp);
        } else
            shour = String.valueOf(hour).length() == 1 ? "0" + String.valueOf(hour) : String.valueOf(hour);

        smin = String.valueOf(min).length() == 1 ? "0" + String.valueOf(min) : String.valueOf(min);

        return (smon + "/" + sday + "/" + iYear + " " + shour + ":" + smin + ":00 " + suffix);
    }

}
