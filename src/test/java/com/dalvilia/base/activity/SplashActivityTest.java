/*
 * Robolectric tests of the splash screen's start-up download. They check the lists it fills in
 * MainActivity's statics and the cached part file that is used when the revision is unchanged.
 * They also check the toast and early stop when a list fails or there is no network.
 */
package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetStatics();
    }

    @Test
    public void firstStartDownloadsThenLaterStartReadsTheCache() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();

        assertEquals(Arrays.asList("Body", "Electrical", "Engine", "Transmission"), MainActivity.listOfPartGroups);
        assertEquals(Arrays.asList("Alternator", "Battery", "Starter"), MainActivity.listOfPartsGrouped.get("Electrical"));
        // The year list runs from next calendar year down to 1990.
        assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + 1), MainActivity.listOfAllYears.get(0));
        assertEquals("1990", MainActivity.listOfAllYears.get(MainActivity.listOfAllYears.size() - 1));
        assertEquals(Arrays.asList("CHEVROLET", "FORD", "HONDA", "LAND ROVER", "TOYOTA"), MainActivity.listOfMakes);
        assertTrue(MainActivity.listOfAllModels.contains("LAND ROVER RANGE ROVER"));
        main.finish();

        // the same revision again: the parts come from the cached file, marked here
        try (ObjectOutputStream out = new ObjectOutputStream(main.openFileOutput(MainActivity.partFile, Context.MODE_PRIVATE))) {
            out.writeObject(new String[] {"Cached}Marker"});
        }
        AppTestSupport.resetStatics();
        AppTestSupport.startApp();
        assertEquals(Arrays.asList("Cached"), MainActivity.listOfPartGroups);
        assertTrue(MainActivity.listOfAllModels.contains("FORD F150"));
    }

    @Test
    public void aListThatDoesNotComeClosesTheAppAndIsDownloadedAtTheNextStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // partUrl is pointed at a missing list right after the splash is set up, so the test
        // relies on the part download starting after this line.
        MainActivity.partUrl = MainActivity.serverUrl + "/web/noSuchList";
        AppTestSupport.waitForSplash(splash);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP error: "));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // No version file is written, so the next start downloads the lists again.
        assertFalse(splash.getFileStreamPath(MainActivity.intVerFile).exists());
    }

    @Test
    public void noNetworkShowsTheErrorAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the splash treats as having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity splash = AppTestSupport.launch();

        assertEquals("There was a problem connecting to the server. Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
