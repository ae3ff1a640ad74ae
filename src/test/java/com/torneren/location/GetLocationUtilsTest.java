/*
 * Robolectric tests for GetLocationUtils with both location permissions granted and GPS on. A
 * simulated GPS fix is stored as preference strings that the static getters read, and is also
 * passed once to the registered listener. Building and destroying an instance resets stored values
 * older than five minutes to "0" but keeps a fix one minute old.
 */
package com.torneren.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zendeto.androidlelibrary.config.SPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetLocationUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = app.getSystemService(LocationManager.class);
    private Activity activity;

    @Before
    public void grantLocationWithGpsOn() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A plain activity is set up before each test, since each test builds GetLocationUtils on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aGpsFixIsStoredAndTheListenerIsTold() {
        GetLocationUtils utils = new GetLocationUtils(activity, null, true, false, true);
        List<Location> told = new ArrayList<>();
        // The listener is set before onCreate, so it is in place when updates start.
        utils.setLocationListenerUtils(new GetLocationUtils.LocationListenerUtils() {
            public void onLocationChanged(Location location) { told.add(location); }
            public void onProviderEnabled(String provider) { }
            public void onProviderDisabled(String provider) { }
        });
        utils.onCreate();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(106.25);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Every looper is idled, then the main one, so the fix reaches the callback whichever
        // looper delivers it.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        ShadowLooper.idleMainLooper();

        // Values are stored as text; an accuracy of 4f reads back as "4.0".
        assertEquals("10.5", GetLocationUtils.getLatitudeText(app));
        assertEquals("106.25", GetLocationUtils.getLongitudeText(app));
        assertEquals("4.0", GetLocationUtils.getAccuracyText(app));
        assertEquals(1, told.size());
        assertEquals(10.5, told.get(0).getLatitude(), 0);
        utils.onDestroy();
    }

    @Test
    public void aStoredFixOlderThanFiveMinutesIsResetAndAFreshOneKept() {
        SPreferences.setLatitude(app, "10.5");
        SPreferences.setLongitude(app, "106.25");
        SPreferences.setAccuracy(app, "4.0");

        // A fetch time one minute old is within five minutes, so the stored fix survives.
        SPreferences.setLastLocationFetch(app, System.currentTimeMillis() - 60_000L);
        new GetLocationUtils(activity, null, true, false, true).onDestroy();
        assertEquals("10.5", GetLocationUtils.getLatitudeText(app));

        // Six minutes old is past the limit: latitude, longitude and accuracy all read "0".
        SPreferences.setLastLocationFetch(app, System.currentTimeMillis() - 6 * 60_000L);
        new GetLocationUtils(activity, null, true, false, true).onDestroy();
        assertEquals("0", GetLocationUtils.getLatitudeText(app));
        assertEquals("0", GetLocationUtils.getLongitudeText(app));
        assertEquals("0", GetLocationUtils.getAccuracyText(app));
    }
}
