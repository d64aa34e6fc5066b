/*
 * Drives the app under Robolectric from the splash screen to a part search whose postal code comes
 * from GPS. The test binds a LocationUpdatesService, chooses a vehicle, opens the part screen and
 * taps a part to get the postal code dialog. It then checks the permission request, and that
 * Cancel stops GPS updates and still searches. It checks that a fix with no postal code keeps the
 * dialog open with a toast. Finally, a fix with a code must fill MainActivity.selectedPostalCode
 * and send it in the search. The geocoder shadow answers by coordinates and notes the thread it
 * ran on.
 */
package com.dalvilia.base.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalvilia.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationUpdatesTest.PostalCodeGeocoder.class)
public class LocationUpdatesTest {

    /** Stands in for the device's geocoding service: a fix in Dallas has the postal code 75201, one at sea none. */
    @Implements(Geocoder.class)
    public static class PostalCodeGeocoder {
        /**
         * Thread of the last lookup, checked later to show that geocoding does not run on the main
         * thread.
         */
        static Thread askedOn;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOn = Thread.currentThread();
            Address address = new Address(Locale.ENGLISH);
            // Within 0.1 degrees of 32.78, -96.80 the address gets 75201; any other point, such as
            // 0, 0, gives an address with no postal code.
            if (Math.abs(latitude - 32.78) < 0.1 && Math.abs(longitude + 96.80) < 0.1) {
                address.setPostalCode("75201");
            }
            return Collections.singletonList(address);
        }
    }

    private static void simulateFix(LocationManager locationManager, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The shadow LocationManager hands the fix to its registered listeners, here the service's
        // listener, which broadcasts it.
        shadowOf(locationManager).simulateLocation(fix);
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetStatics();
    }

    @Test
    public void gpsButtonTurnsTheLocationIntoThePostalCodeAndSearches() {
        // Registered before the app starts, so the part screen's bind returns this same service.
        LocationUpdatesService service = AppTestSupport.registerLocationService();
        MainActivity main = AppTestSupport.startApp().get();
        AppTestSupport.chooseVehicle(main, "2010", "FORD", "F150");
        main.findViewById(R.id.btnPart).performClick();
        SelectPartActivity parts = AppTestSupport.open(main, SelectPartActivity.class);
        // stopped and started again, as when a search was shown, the screen keeps its location service
        AppTestSupport.opened.get(0).pause().stop().restart().start().resume();
        // Group 1, child 0 is the part that the final postData shows as Alternator.
        AppTestSupport.pickChild(parts.findViewById(R.id.elvParts), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // without permission, the permission is asked for
        dialog.findViewById(R.id.ibGPS).performClick();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(parts).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        parts.onRequestPermissionsResult(shadowOf(parts).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});

        LocationManager locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        // Granting the permission started exactly one GPS request through the service.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // Cancel ends the lookup, and searches without a code
        dialog.findViewById(R.id.btnPCCancel).performClick();
        // Idling runs the work posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(ResultsActivity.class.getName(), shadowOf(parts).getNextStartedActivity().getComponent().getClassName());

        // a place without a postal code leaves the dialog open with the problem shown
        AppTestSupport.pickChild(parts.findViewById(R.id.elvParts), 1, 0);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ibGPS).performClick();
        simulateFix(locationManager, 0, 0);
        // The lookup completes on another thread, so the test idles until the toast appears.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("There was a problem getting the postal code for your location. Please try again later or enter your postal code manually.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", MainActivity.selectedPostalCode);

        dialog.findViewById(R.id.ibGPS).performClick();
        simulateFix(locationManager, 32.78, -96.80);
        AppTestSupport.waitFor(() -> MainActivity.selectedPostalCode.equals("75201"));

        assertNotEquals(Looper.getMainLooper().getThread(), PostalCodeGeocoder.askedOn);
        assertFalse(dialog.isShowing());
        AppTestSupport.open(parts, ResultsActivity.class);
        // "All States" is encoded as All+States, and the code from the fix comes last.
        assertEquals("year=2010&make=FORD&model=F150&part=Alternator&area=All+States&postalCode=75201", MainActivity.postData);
    }
}
