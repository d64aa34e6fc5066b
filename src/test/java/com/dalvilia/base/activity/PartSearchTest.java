/*
 * Robolectric tests of the search path: choosing an area and a part, the postal code dialog, and
 * the results page's WebView client. The choices land in MainActivity's statics, and once the
 * dialog accepts a code these become searchUrl and postData, which ResultsActivity uses. The
 * second test builds the part screen on its own from hand-made lists to check each postal code
 * rule.
 */
package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalvilia.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartSearchTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetStatics();
        // Besides the server and the statics, a location service is registered for the screens
        // opened here.
        AppTestSupport.registerLocationService();
    }

    @After
    public void tearDown() {
        // Screens listed in AppTestSupport.opened are paused after each test, including the
        // controller that postalCodeChecks adds by hand.
        AppTestSupport.pauseOpenedScreens();
    }

    /** Picks the first part of the second group, types the code in the dialog and presses OK. */
    private static Dialog enterPostalCode(SelectPartActivity parts, String postalCode) {
        // Group 1, child 0 is Alternator both in the downloaded list and in postalCodeChecks'
        // list; picking it opens the postal code dialog unless a code is already set.
        AppTestSupport.pickChild(parts.findViewById(R.id.elvParts), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPostalCode)).setText(postalCode);
        dialog.findViewById(R.id.btnPCOk).performClick();
        // The dialog is returned so that callers can tell a rejected code (the dialog still
        // showing) from an accepted one (the dialog dismissed).
        return dialog;
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void areaPartAndPostalCodeAskForTheMatchingYards() throws Exception {
        MainActivity main = AppTestSupport.startApp().get();
        AppTestSupport.chooseVehicle(main, "2010", "FORD", "F150");

        // an area from the tree gives its key
        main.findViewById(R.id.btnArea).performClick();
        SelectAreaActivity areas = AppTestSupport.open(main, SelectAreaActivity.class);
        // Group 3, child 0 of the area tree gives the key boston plus a separate label, and the
        // screen closes itself after the pick.
        AppTestSupport.pickChild(areas.findViewById(R.id.elvAreas), 3, 0);
        assertEquals("boston", MainActivity.selectedArea);
        assertEquals("Boston(CT,MA,ME,NH,RI,VT)", MainActivity.selectedAreaText);
        assertTrue(areas.isFinishing());

        // then one from the search box
        main.findViewById(R.id.btnArea).performClick();
        SelectAreaActivity areaSearch = AppTestSupport.open(main, SelectAreaActivity.class);
        ((EditText) areaSearch.findViewById(R.id.etPartFilter)).setText("southw");
        ListView found = areaSearch.findViewById(R.id.lvAreasList);
        AppTestSupport.waitFor(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals("Southwest", MainActivity.selectedArea);

        // a part, a wrong postal code, then a right one
        main.findViewById(R.id.btnPart).performClick();
        SelectPartActivity parts = AppTestSupport.open(main, SelectPartActivity.class);
        // Four characters are under the minimum of five, so an alert shows and the dialog stays up
        // for another try.
        Dialog dialog = enterPostalCode(parts, "7500");
        assertEquals("Postal Code should be 5 characters or more.", alertMessage());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etPostalCode)).setText("75001");
        dialog.findViewById(R.id.btnPCOk).performClick();
        assertFalse(dialog.isShowing());

        ResultsActivity results = AppTestSupport.open(parts, ResultsActivity.class);
        assertEquals("http://www.salvage-yard.example/cgi-bin/search.cgi", MainActivity.searchUrl);
        assertEquals("year=2010&make=FORD&model=F150&part=Alternator&area=Southwest&postalCode=75001", MainActivity.postData);

        // the stand-in, sent the same form, answers with the yards of that area
        HttpURLConnection connection = (HttpURLConnection) new URL(MainActivity.searchUrl).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(MainActivity.postData.getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("Lone Star Parts"));
        assertFalse(page.contains("Sunset Auto Salvage"));

        // a cpnative link opens outside the page, and a sign-in request gets the user's name and password
        WebView webView = results.findViewById(R.id.wvResults);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "cpnative://tel:5555550102"));
        Intent call = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:5555550102", call.getDataString());
        assertTrue(call.hasCategory(Intent.CATEGORY_BROWSABLE));
        // one that no app on the phone opens leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "cpnative://nosuchapp:yard"));

        // only the search server is given the user's name and password
        List<String> signIn = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                signIn.add(username + ":" + password);
            }

            @Override
            public void cancel() {
                signIn.add("cancel");
            }
        };
        client.onReceivedHttpAuthRequest(webView, handler, "www.salvage-yard.example", "search");
        client.onReceivedHttpAuthRequest(webView, handler, "elsewhere.example", "search");
        // The search host is answered with the stored user name and password, both empty here,
        // which gives ':'; the other host is cancelled.
        assertEquals(Arrays.asList(":", "cancel"), signIn);

        // the home button closes the part screen too
        results.backButtonPressed(null);
        AppTestSupport.returnResult(parts, results);
        assertTrue(parts.isFinishing());
    }

    @Test
    public void postalCodeChecks() {
        // The lists are set by hand so that the part screen can be built without the splash
        // download.
        MainActivity.listOfPartGroups = Arrays.asList("Body", "Electrical");
        MainActivity.listOfPartsGrouped = new HashMap<>();
        MainActivity.listOfPartsGrouped.put("Body", Arrays.asList("Hood"));
        MainActivity.listOfPartsGrouped.put("Electrical", Arrays.asList("Alternator"));
        MainActivity.listOfAllParts = Arrays.asList("Alternator", "Hood");
        ActivityController<SelectPartActivity> controller = Robolectric.buildActivity(SelectPartActivity.class).setup();
        AppTestSupport.opened.add(controller);
        SelectPartActivity parts = controller.get();

        // Each wrong code keeps the dialog up, shows its message and starts no search: under five
        // characters, six digits, or five characters that include letters.
        String[][] wrong = {
                {"K1A", "Postal Code should be 5 characters or more."},
                {"750011", "US ZIP Code should be 5 or 9 characters long."},
                {"K1A0B", "Canadian Postal Code should be 6 characters long."}};
        for (String[] check : wrong) {
            assertTrue(enterPostalCode(parts, check[0]).isShowing());
            assertEquals(check[1], alertMessage());
            assertEquals(null, shadowOf(parts).getNextStartedActivity());
        }

        // Accepted forms are five digits, a hyphenated nine-digit ZIP, a Canadian code with a
        // space, and empty. The code is cleared before each pick so that the dialog is asked
        // again.
        for (String right : new String[] {"75001", "75001-1234", "K1A 0B1", ""}) {
            MainActivity.selectedPostalCode = "";
            assertFalse(enterPostalCode(parts, right).isShowing());
            assertEquals(right, MainActivity.selectedPostalCode);
            assertEquals(ResultsActivity.class.getName(), shadowOf(parts).getNextStartedActivity().getComponent().getClassName());
        }

        // Cancel searches without a code, and a code already given skips the dialog
        AppTestSupport.pickChild(parts.findViewById(R.id.elvParts), 0, 0);
        // The loop's last accepted code was empty, so this pick asks again; Cancel still searches,
        // with an empty postalCode and the All States area.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPCCancel).performClick();
        assertTrue(MainActivity.postData.endsWith("part=Hood&area=All+States&postalCode="));
        MainActivity.selectedPostalCode = "75001";
        // With a code already set, the next pick must open no new dialog, so the latest dialog
        // stays the same object.
        Dialog asked = ShadowDialog.getLatestDialog();
        AppTestSupport.pickChild(parts.findViewById(R.id.elvParts), 1, 0);
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.postData.endsWith("part=Alternator&area=All+States&postalCode=75001"));
    }
}
