/*
 * Gets device locations for an Activity, a Fragment or a Service, and keeps the latest fix both in
 * fields and in SPreferences. The host builds an instance, calls onCreate to start, forwards
 * onRequestPermissionsResult and onActivityResult so permission and settings screens lead back
 * into initLocation, and calls onDestroy to stop. initLocation checks permissions and the GPS
 * provider, then AddLocationManager asks the fused client for updates on a background
 * HandlerThread; each result is posted to a main-looper Handler that stores it and notifies the
 * listener. A PROVIDERS_CHANGED receiver reports GPS on/off through local broadcasts and the
 * listener. Static helpers read stored coordinates, measure distance, open directions and
 * reverse-geocode.
 */
package com.torneren.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugfender.sdk.MyBugfender;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.date.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetLocationUtils {
    private static final int MULTIPLE_PERMISSIONS_REQUESTCODE = 900;
    private static final int LOCATION_ENABLE_REQUESTCODE = 901;
    private static final int LOCATION_PERMISSION_ENABLE_REQUESTCODE = 902;
    private static final int LOCATION_REQUEST_DIALOG_REQUESTCODE = 903;
    private static final int LOCATION_DIALOG_REQUESTCODE = 904;
    /**
     * Local broadcast actions sent by the provider-change receiver after GPS is found on or off.
     */
    public static final String LOCATION_ENABLE_ACTION = "location.Enable.Action";
    public static final String LOCATION_DISABLE_ACTION = "location.Disable.Action";
    private static final String TAG = "GetLocationUtils";
    private static final String MY_THREAD = "MyHandlerThread1";

    public static final boolean LOCATION_TEST_ENABLE = false;
    public static final double TEST_LAT = 10.73774;
    public static final double TEST_LONG = 106.72958;
    public static final double TEST_ACCURACY = 106.72958;

    /**
     * Application context taken from whichever host was given; onDestroy sets it to null, after
     * which initLocation returns at once.
     */
    private Context context = null;
    private Service service = null;
    private Activity activity = null;
    private Fragment fragment = null;
    /**
     * When true, the GPS dialog gets no negative button, and its negative or cancel handlers (and
     * those of the permission dialog) finish the host Activity.
     */
    private boolean mustLocationEnable = false;
    /**
     * False means one-shot mode: the request allows a single update and the callback removes
     * updates after the first location it handles.
     */
    private boolean continueFetchlocation = false;
    /**
     * When true and the host is a Service, each provider change restarts the location request
     * through initLocation.
     */
    private boolean locationalwaysenable = false;

    private LocationListenerUtils locationListenerUtils = null;
    private boolean IsLocationChangedCalled = false;
    /**
     * Looper thread on which the fused client delivers results; AddLocationManager starts a new
     * one if this one has been quit.
     */
    private HandlerThread handlerThread = null;
    /**
     * Main-looper handler; location results and the delayed provider-change work both run on it,
     * so listener callbacks arrive on the main thread.
     */
    public Handler mHandler;
    private LocationManager locationManager = null;

    /**
     * Last fix held in memory; 0.0 stands for no fix, which isLocationAvailable and resetLocation
     * rely on.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private double accuracy = 0.0;

    private FusedLocationProviderClient fusedLocationClient = null;
    /**
     * Set by onCreate and cleared by onDestroy; LocationUpdateRequest reads it.
     */
    private boolean initilization = false;
    private AlertDialog alertDialog = null;
    /**
     * True while a dialog shown here may still be open, so initLocation dismisses it once GPS is
     * found on.
     */
    private boolean isNeedToDismiss = false;

    /**
     * Receives fused results on the handler thread and moves the work to mHandler; both the fields
     * and SPreferences are overwritten with each location in the batch.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public synchronized void onLocationResult(LocationResult locationResult) {
            // A null result or missing handler drops the batch without touching stored values.
            if (locationResult == null || mHandler == null) return;
            mHandler.post(() -> {
                // Get a list of the updated locations.
                for (Location location : locationResult.getLocations()) {
                    if (location  == null) {
                        continue;
                    }
                    MyBugfender.Log.d(TAG, "onLocationChanged Provider => " + location.getProvider() + " Accuracy => " + location.getAccuracy() + " Altitude => " + location.getAltitude() + " Bearing => " + location.getBearing() + " Speed => " + location.getSpeed() + " Latitude => " + location.getLatitude() + " Longitude => " + location.getLongitude(), Log.DEBUG);
                    setLatitude(location.getLatitude());
                    setLongitude(location.getLongitude());
                    setAccuracy(location.getAccuracy());
                    if (getContext() != null) {
                        // Logs the previously stored values before they are overwritten, so old
                        // and new fixes appear together.
                        MyBugfender.Log.d(TAG, "onLocationChanged OLD Location Accuracy => " + SPreferences.getAccuracy(getContext()) + " Latitude => " + SPreferences.getLatitude(getContext()) + " Longitude => " + SPreferences.getLongitude(getContext()), 3);
                        if (SPreferences.getPreferences(getContext()) != null) {
                            // Values are stored as strings, which the static getLatitude,
                            // getLongitude and getAccuracy parse back; the timestamp feeds the
                            // five-minute check in resetLocation.
                            SPreferences.setLatitude(getContext(), String.valueOf(location.getLatitude()));
                            SPreferences.setLongitude(getContext(), String.valueOf(location.getLongitude()));
                            SPreferences.setAccuracy(getContext(), String.valueOf(location.getAccuracy()));
                            SPreferences.setLastLocationFetch(getContext(), System.currentTimeMillis());
                        }
                    }
                    if (locationListenerUtils != null) {
                        locationListenerUtils.onLocationChanged(location);
                    }
                    // Set for every delivered location; not read anywhere in this class.
                    IsLocationChangedCalled = true;
                    // In one-shot mode only the first non-null location of the batch is handled,
                    // then updates are removed and the loop stops.
                    if (!continueFetchlocation) {
                        RemoveLocationManager();
                        break;
                    }
                }
            });
        }

        @Override
        public void onLocationAvailability(@androidx.annotation.NonNull LocationAvailability locationAvailability) {

        }
    };

    /**
     * Callbacks for the host; onLocationChanged comes from the fused results, and the provider
     * methods are called by the receiver with the text "gps".
     */
    public interface LocationListenerUtils {
        void onLocationChanged(Location location);
        void onProviderEnabled(String provider);
        void onProviderDisabled(String provider);
    }

    /**
     * Handles PROVIDERS_CHANGED broadcasts, which can arrive several times for one change, so it
     * acts only when LOCATION_MODE differs from the mode stored last time; with -1 as the stored
     * default, the first broadcast after install always acts.
     */
    private BroadcastReceiver locSettingsChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Throws SettingNotFoundException if the setting is absent, which the outer catch
                // logs, skipping all further work.
                int accuracymode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (accuracymode != SPreferences.getLocationAccuracyMode(context, -1)) {
                    SPreferences.setLocationAccuracyMode(context, accuracymode);

                    if (mHandler != null) {
                        // The 500 ms delay lets the provider state settle before isGpsEnabled is
                        // read; onDestroy removes this runnable if it has not run yet.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyBugfender.Log.i(TAG, " locSettingsChangeReceiver PROVIDERS_CHANGED_ACTION : " + isGpsEnabled());
                                    if (isGpsEnabled()) {
                                        // GPS is back on, so any open location dialog is closed
                                        // before the enable action is broadcast.
                                        dismissDialog();
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOCATION_ENABLE_ACTION));
                                        if (locationListenerUtils != null) {
                                            locationListenerUtils.onProviderEnabled("gps");
                                        }
                                    } else {
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOCATION_DISABLE_ACTION));
                                        if (locationListenerUtils != null) {
                                            locationListenerUtils.onProviderDisabled("gps");
                                        }
                                    }
                                    // Only a Service host restarts the request here; Activity
                                    // hosts restart through onActivityResult or their own calls.
                                    if (locationalwaysenable) {
                                        if (service != null) {
                                            initLocation();
                                        }
                                    }
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }, 500);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Parses the stored accuracy text; Double.parseDouble throws if that text is null or not a
     * number, which is why resetLocation writes "0" instead of clearing it.
     */
    public static final double getAccuracy(Context context) {
        return Double.parseDouble(getAccuracyText(context));
    }

    public static final double getLatitude(Context context) {
        return Double.parseDouble(getLatitudeText(context));
    }

    public static final double getLongitude(Context context) {
        return Double.parseDouble(getLongitudeText(context));
    }

    public static final String getAccuracyText(Context context) {
        return SPreferences.getAccuracy(context);
    }

    public static final String getLatitudeText(Context context) {
        return SPreferences.getLatitude(context);
    }

    public static final String getLongitudeText(Context context) {
        return SPreferences.getLongitude(context);
    }

    /**
     * Returns Java's default decimal text for the value with no rounding, so 10.73774 gives
     * "10.73774" and 1.0E-7 keeps its exponent form.
     */
    public static final String ConvertToSixDigitFormat(double doubleData) {
        return String.valueOf(doubleData);
    }

    public String getLatitudeText() {
        return ConvertToSixDigitFormat(latitude);
    }

    public String getLongitudeText() {
        return ConvertToSixDigitFormat(longitude);
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocationMinTime(long minTime) {
    }

    public void setLocationListenerUtils(LocationListenerUtils locationListenerUtils) {
        this.locationListenerUtils = locationListenerUtils;
    }

    /**
     * Reports no fix if either coordinate is exactly 0.0; for example latitude 10.7 with longitude
     * 0.0 gives false.
     */
    public boolean isLocationAvailable() {
        return !(getLatitude() == 0.0 || getLongitude() == 0.0);
    }

    /**
     * Reads the system LOCATION_MODE and returns 3 when the setting cannot be found.
     */
    public static int getLocationAccuracyMode(Context context) {
        int accuracymode = 3;
        try {
            accuracymode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            MyBugfender.Log.e(TAG, e);
        }
        return accuracymode;
    }

    /**
     * Service variant: takes the application context from the service, builds the main handler and
     * background thread, applies the three mode flags, clears a stored fix older than five
     * minutes, and starts listening for provider changes.
     */
    public GetLocationUtils(Service service, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable) {
        this.activity = null;
        this.fragment = null;
        this.service = service;
        // Must run before anything that calls getContext, since the handler, managers and receiver
        // all depend on it.
        setContext();

        Looper looper = getContext().getMainLooper();
        mHandler = new Handler(looper);

        handlerThread = new HandlerThread(MY_THREAD, Process.THREAD_PRIORITY_BACKGROUND);

        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        IsLocationChangedCalled = false;
        // Passing false clears stored values only when the last fetch is more than five minutes
        // old.
        resetLocation(false);

        handlerThread.start();
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getContext());
        if (getContext() != null) {
            // From API 33 registerReceiver takes an explicit export flag; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(locSettingsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(locSettingsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            }
        }
    }

    /**
     * Activity or Fragment variant. When a Fragment is given, its getActivity() result replaces the activity
     * argument, so the Fragment takes precedence.
     */
    public GetLocationUtils(Activity activity, Fragment fragment, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable) {
        this.activity = activity;
        this.fragment = fragment;
        if (fragment != null) {
            this.activity = fragment.getActivity();
        }
        setContext();

        // Same setup as the Service variant, with context taken from the activity or the
        // fragment's activity.
        Looper looper = getContext().getMainLooper();
        mHandler = new Handler(looper);

        handlerThread = new HandlerThread(MY_THREAD, Process.THREAD_PRIORITY_BACKGROUND);

        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        IsLocationChangedCalled = false;
        resetLocation(false);

        handlerThread.start();
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getContext());
        if (getContext() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(locSettingsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                getContext().registerReceiver(locSettingsChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            }
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * Picks the context by precedence activity, then fragment, then service, always as an
     * application context so it outlives the host.
     */
    private void setContext() {
        if (activity != null) {
            context = activity.getApplicationContext();
        } else if (fragment != null) {
            context = fragment.getActivity().getApplicationContext();
        } else if (service != null) {
            context = service.getApplicationContext();
        }
    }

    /**
     * Entry point for the host: marks the instance started and runs the permission, GPS and
     * request checks once.
     */
    public void onCreate() {
        initilization = true;
        initLocation();
    }

    /**
     * Stops everything in order: unregister the receiver, drop pending handler work, quit the
     * thread, remove fused updates, then clear references. A second call finds context null and
     * skips unregistering; any exception skips the remaining steps.
     */
    public void onDestroy() {
        try {
            if (getContext() != null)
                getContext().getApplicationContext().unregisterReceiver(locSettingsChangeReceiver);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            try {
                if (handlerThread != null && handlerThread.isAlive()) {
                    handlerThread.quit();
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            RemoveLocationManager();
            locationManager = null;
            locationListenerUtils = null;
            service = null;
            fragment = null;
            activity = null;
            context = null;
            initilization = false;
        } catch (Exception es) {
            MyBugfender.Log.e(TAG, es);
        }
    }

    /**
     * Builds a request with a 3000 ms interval and priority 100 and registers the shared callback
     * on the handler thread's looper.
     */
    private void AddLocationManager() {
        // Removing first keeps one registration for the callback even when initLocation runs
        // several times.
        RemoveLocationManager();
        LocationRequest.Builder builder = new LocationRequest.Builder(3000L)
                .setPriority(100);
        if (continueFetchlocation) {
            // The minimum update interval: 2000 ms when updates keep running, 1000 ms for a
            // single fix.
            builder.setMinUpdateIntervalMillis(2000L);
        } else {
            builder.setMinUpdateIntervalMillis(1000L);
        }
        // Lets the client hold back the first update until a more accurate fix is available.
        builder.setWaitForAccurateLocation(true);
        // With setMaxUpdates(1) the client ends the request itself after one location.
        if (!continueFetchlocation) {
            // One update in one-shot mode. onLocationResult also removes updates after the first
            // fix.
            builder.setMaxUpdates(1);
        }
        LocationRequest request = builder.build();
        // Returns without requesting anything when neither fine nor coarse permission is held;
        // either one is enough here.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        // The thread is not alive after onDestroy quit it, so a new one is started before
        // registering.
        if (handlerThread.isAlive()) {
            fusedLocationClient.requestLocationUpdates(request, locationCallback, handlerThread.getLooper());
        } else {
            handlerThread = new HandlerThread(MY_THREAD, Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            fusedLocationClient.requestLocationUpdates(request, locationCallback, handlerThread.getLooper());
        }
    }

    /**
     * Public so hosts can stop updates; does nothing if the fused client was never created.
     */
    public void RemoveLocationManager() {
        MyBugfender.Log.d(TAG, "RemoveLocationManager", Log.INFO);
        if (fusedLocationClient == null) return;
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Activity and Fragment hosts get permission requests and a GPS dialog; Service hosts get only
     * a toast when GPS is off. Updates start only when GPS is on and a location permission is
     * held.
     */
    private void initLocation() {
        if (getContext() == null) {
            return;
        }
        if (activity != null) {
            int permissionLocation1 = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionLocation2 = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
            // Activity hosts need both fine and coarse permission before moving on; for example
            // fine granted and coarse denied requests only coarse.
            if (permissionLocation1 != PackageManager.PERMISSION_GRANTED || permissionLocation2 != PackageManager.PERMISSION_GRANTED) {
                List<String> listPermissionsNeeded = new ArrayList<>();
                if (permissionLocation1 != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (permissionLocation2 != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (!listPermissionsNeeded.isEmpty()) {
                    // A Fragment requests through itself so the result reaches the fragment's
                    // onRequestPermissionsResult, which the host must forward here.
                    if (fragment != null) {
                        fragment.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                    } else {
                        ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                    }
                }
            } else {
                boolean isGpsProviderEnabled = isGpsEnabled();
                if (!isGpsProviderEnabled) {
                    MyBugfender.Log.d(TAG, "GPS is OFF " + ((fragment != null) ? "(Fragment)" : "(Activity)"), Log.DEBUG);
                    // GPS off: the dialog sends the user to location settings, and
                    // onActivityResult calls initLocation again on return.
                    showLocationDialog();
                } else {
                    if (isNeedToDismiss) {
                        dismissDialog();
                    }
                    MyBugfender.Log.d(TAG, "GPS is ON " + ((fragment != null) ? "(Fragment)" : "(Activity)"), Log.DEBUG);
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        AddLocationManager();
                    }
                }
            }
        } else if (service != null) {
            boolean isGpsProviderEnabled = isGpsEnabled();
            if (!isGpsProviderEnabled) {
                MyBugfender.Log.d(TAG, "GPS is OFF (Service)", Log.DEBUG);
                Toast.makeText(getContext(), getContext().getString(R.string.location_message), Toast.LENGTH_LONG).show();
            } else {
                MyBugfender.Log.d(TAG, "GPS is ON (Service)", Log.DEBUG);
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AddLocationManager();
                }
            }
        }
    }

    /**
     * Codes 901 and 902 mark returns from location settings and app details screens; both re-run
     * initLocation, and all other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyBugfender.Log.d(TAG, "GetLocationUtils onActivityResult requestCode => " + requestCode);
        if (requestCode == LOCATION_ENABLE_REQUESTCODE) {
            initLocation();
        } else if (requestCode == LOCATION_PERMISSION_ENABLE_REQUESTCODE) {
            initLocation();
        }
    }

    /**
     * Opens location source settings with code 901 so the return comes back through
     * onActivityResult.
     */
    private void onPositiveClick(DialogInterface dialog, int whichButton) {
        try {
            dialog.dismiss();
            // Show location settings when the user acknowledges the alert dialog
            Intent myIntent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (fragment != null) {
                fragment.startActivityForResult(myIntent, LOCATION_ENABLE_REQUESTCODE, null);
            } else if (activity != null) {
                activity.startActivityForResult(myIntent, LOCATION_ENABLE_REQUESTCODE);
            } else {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(myIntent);
            }
        } catch (Exception es) {
            MyBugfender.Log.e(TAG, es);
        }
    }

    /**
     * Finishes the host Activity only when mustLocationEnable is set.
     */
    private void onNegativeClick(DialogInterface dialog, int id) {
        try {
            dialog.dismiss();
            if (activity != null && mustLocationEnable) {
                if (!activity.isFinishing()) {
                    this.activity.finish();
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Shows a non-cancelable dialog asking the user to turn location on, replacing any dialog
     * already shown.
     */
    private void showLocationDialog() {
        try {
            dismissDialog();
            if (activity != null && getContext() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getContext().getString(R.string.location_message))
                        .setTitle(getContext().getString(R.string.location_title))
                        .setCancelable(false)
                        .setPositiveButton(getContext().getString(R.string.alert_OK), this::onPositiveClick);
                // When location is required, no negative button is offered, so the only way out is
                // the settings screen.
                if (!mustLocationEnable) {
                    builder.setNegativeButton(getContext().getString(R.string.alert_NO), this::onNegativeClick);
                }
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        try {
                            dialogInterface.dismiss();

                            // cancel button click
                            // App finish.
                            if (activity != null && mustLocationEnable) {
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        } catch (Exception es) {
                            MyBugfender.Log.e(TAG, es);
                        }
                    }
                }).setCancelable(false);
                alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                isNeedToDismiss = true;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Shown after a permission denial; its OK button opens this app's details screen with code
     * 902, and either refusing or cancelling finishes the Activity when mustLocationEnable is set.
     */
    private void askAppDetailsPermission() {
        try {
            dismissDialog();
            if (activity != null && getContext() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getContext().getString(R.string.permissions_title));
                builder.setMessage(getContext().getString(R.string.permissions_message));
                builder.setPositiveButton(getContext().getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package URI points the details screen at this app.
                            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of
                            // the back stack and recents once the user leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE, null);
                            } else if (activity != null) {
                                activity.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                            } else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            }
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                            // If the settings screen cannot be opened, a toast asks the user to
                            // enable location services.
                            Toast.makeText(getContext(), getContext().getString(R.string.location_services_enable_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton(getContext().getString(R.string.alert_NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();

                            // cancel button click
                            // App finish.
                            if (activity != null && mustLocationEnable) {
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        } catch (Exception es) {
                            MyBugfender.Log.e(TAG, es);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            dialog.dismiss();

                            // cancel button click
                            // App finish.
                            if (activity != null && mustLocationEnable) {
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                        } catch (Exception es) {
                            MyBugfender.Log.e(TAG, es);
                        }
                    }
                });
                // Unlike the GPS dialog, this one may be cancelled with back, which runs the
                // cancel listener.
                builder.setCancelable(true);
                alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                isNeedToDismiss = true;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Returns false once onDestroy has cleared the location manager.
     */
    public boolean isGpsEnabled() {
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Uses Location.distanceTo on two plain points, giving meters as a float; identical points
     * give 0, and any exception also returns 0.
     */
    public static synchronized float getDistanceInMeters(double lat1, double lng1, double lat2, double lng2) {
        try {
            Location locOne = new Location("gps");
            locOne.setLatitude(lat1);
            locOne.setLongitude(lng1);
            Location locTwo = new Location("gps");
            locTwo.setLatitude(lat2);
            locTwo.setLongitude(lng2);
            float rst = locOne.distanceTo(locTwo);
            return rst;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return 0.0f;
    }

    /**
     * Builds a directions web address from the source and destination pairs and opens it in a new
     * task, since the given context may not be an activity.
     */
    public static synchronized void MapDirection(Context mContext, double srcLat, double srcLng, double distLat, double distLng) {
        try {
            String uri = "http://maps.google.com/maps?saddr=" + srcLat + "," + srcLng + "&daddr=" + distLat + "," + distLng;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Reverse-geocodes one result in English and joins its address lines with newlines;
     * getFromLocation runs synchronously. A null or empty list, or a null first address, gives "".
     */
    public static synchronized String getCompleteAddressString(Context context, double latitude, double longitude) {
        String strAdd = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                if (addresses.size() > 0) {
                    Address returnedAddress = addresses.get(0);
                    if (returnedAddress != null) {
                        StringBuilder strReturnedAddress = new StringBuilder("");
                        // The loop includes getMaxAddressLineIndex(), so the last line is
                        // appended without a trailing newline.
                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                            if (i == returnedAddress.getMaxAddressLineIndex()) {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                            } else {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                                strReturnedAddress.append("\n");
                            }
                        }
                        strAdd = strReturnedAddress.toString();
                        MyBugfender.Log.d(TAG, "" + strReturnedAddress.toString());
                        return strAdd;
                    }
                }
                return "";
            }
            MyBugfender.Log.d(TAG, "No Address returned!");
            return "";
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Canont get Address!", e);
            // strAdd is still "" whenever an exception reaches here, since it is only set right
            // before a return.
            return strAdd;
        }
    }

    /**
     * Handles the answer to initLocation's request; the host must forward it, and an empty result
     * array is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_REQUESTCODE: {
                if (grantResults != null && grantResults.length > 0) {
                    boolean isAccessLocationEnable = false;
                    // The first denied location permission stops the loop, shows the app-details
                    // dialog and skips initLocation; for example fine granted, then coarse denied,
                    // ends with the flag false.
                    for (int j = 0; j < permissions.length; j++) {
                        if (permissions[j].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_DENIED");
                                askAppDetailsPermission();
                                isAccessLocationEnable = false;
                                break;
                            } else {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                                isAccessLocationEnable = true;
                            }
                        } else if (permissions[j].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_DENIED");
                                askAppDetailsPermission();
                                isAccessLocationEnable = false;
                                break;
                            } else {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_GRANTED");
                                isAccessLocationEnable = true;
                            }
                        }
                    }
                    // Reached true only when every checked location permission in the result was
                    // granted.
                    if (isAccessLocationEnable) {
                        initLocation();
                    }
                }
            }
            break;
        }
    }

    /**
     * Clears the fix in memory and in SPreferences when forced, or when the last fetch differs
     * from now by more than five minutes; for example a fetch seven minutes ago is cleared, three
     * minutes ago is kept.
     */
    public synchronized void resetLocation(boolean isReset) {
        if (Math.abs(DateUtils.getMinutes(SPreferences.getLastLocationFetch(getContext()), System.currentTimeMillis())) > 5 || isReset) {
            try {
                latitude = 0;
                longitude = 0;
                accuracy = 0;
                if (SPreferences.getPreferences(getContext()) != null) {
                    // Writes "0" rather than removing the keys so the static getters can still
                    // parse the stored text.
                    SPreferences.setLatitude(getContext(), "0");
                    SPreferences.setLongitude(getContext(), "0");
                    SPreferences.setAccuracy(getContext(), "0");
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    /**
     * Closes and forgets the tracked dialog and clears isNeedToDismiss; safe to call with no
     * dialog, which is why the show methods call it first.
     */
    public void dismissDialog() {
        isNeedToDismiss = false;
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    /**
     * Runs initLocation once before onCreate and twice after it; AddLocationManager removes the
     * old registration first, so updates stay registered once.
     */
    public void LocationUpdateRequest() {
        initLocation();
        if (initilization) {
            initLocation();
        }
    }
}
