/*
 * Robolectric tests of the two settings screens that check a sign-in with the server, one for hps
 * and one for corePricing. Each test starts the app in the classic flavour and switches appType
 * before opening the settings screen. It then tries a wrong password and a right one and checks
 * what is saved. Finally it hands the result back to the main screen to see the lists downloaded
 * with the new sign-in.
 */
package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvilia.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class SignInSettingsTest {
    /**
     * The server's text for a rejected sign-in, shown in an alert by both screens.
     */
    private static final String WRONG = "There was a problem with your username or password. Please verify they are correct.";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetStatics();
    }

    @After
    public void tearDown() {
        // firstRunOf changes appType, so each test puts it back to classic.
        MainActivity.appType = "classic";
    }

    /** The main screen of a flavour that signs in, on its first run, after the splash set the addresses. */
    private static MainActivity firstRunOf(String appType) {
        // A classic start runs the splash first so that the server addresses are set; only then
        // are the flavour switched and the part list cleared, which makes the next main screen act
        // as a first run.
        AppTestSupport.startApp();
        MainActivity.appType = appType;
        MainActivity.listOfAllParts = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void waitForAlert(String message) {
        // The sign-in answer comes later, so the test polls until an alert with the expected text
        // is showing.
        AppTestSupport.waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && message.equals(shadowOf(alert).getMessage().toString());
        });
    }

    @Test
    public void hpsSettingsPickAGroupCheckTheSignInAndSave() throws Exception {
        MainActivity main = firstRunOf("hps");
        // Emptied so that the wait below can tell when the hps user list has arrived.
        MainActivity.downloadedHPSNoHashList = "";
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        SettingsActivity settings = controller.get();

        settings.findViewById(R.id.btnSettingsGroup).performClick();
        SelectGroupActivity groups = AppTestSupport.open(settings, SelectGroupActivity.class);
        ((ListView) groups.findViewById(R.id.lvGroups)).performItemClick(null, 2, 2);
        // The screen is stopped and restarted so that the chosen group's label is read after the
        // screen is shown again.
        controller.pause().stop().restart().start().resume();
        assertEquals("Fleet Buyers", ((Button) settings.findViewById(R.id.btnSettingsGroup)).getText().toString());

        type(settings, R.id.etSettingsName, "Jo Smith");
        type(settings, R.id.etSettingsEmail, "jo@example.com");
        type(settings, R.id.etSettingsUsername, "jsmith");
        type(settings, R.id.etSettingsPassword, "wrong");
        settings.backButtonPressed(null);
        waitForAlert(WRONG);

        type(settings, R.id.etSettingsPassword, "secret1");
        settings.backButtonPressed(null);
        AppTestSupport.waitFor(settings::isFinishing);
        try (ObjectInputStream in = new ObjectInputStream(settings.openFileInput(MainActivity.hpsSettingsFile))) {
            // Saved as one serialized string: name|e-mail|username|password|group label|group key.
            assertEquals("Jo Smith|jo@example.com|jsmith|secret1|Fleet Buyers|fleet", in.readObject());
        }

        // back on the main screen, the lists and the hps user list come with the saved sign-in
        AppTestSupport.returnResult(main, settings);
        // SplashActivity.amGettingYMM back at 0 together with a parts list marks the list
        // downloads as done; the hps user list is newline-separated.
        AppTestSupport.waitFor(() -> SplashActivity.amGettingYMM == 0 && MainActivity.listOfAllParts != null
                && !MainActivity.downloadedHPSNoHashList.isEmpty());
        assertEquals("jsmith\nfleetbuyer", MainActivity.downloadedHPSNoHashList);
    }

    @Test
    public void coreSettingsRequireEveryFieldCheckTheSignInAndSave() {
        MainActivity main = firstRunOf("corePricing");
        CoreSettingsActivity core = AppTestSupport.open(main, CoreSettingsActivity.class);

        type(core, R.id.etUserID, "7");
        type(core, R.id.etUsername, "fleetbuyer");
        core.backButtonPressed(null);
        // With the password empty, the screen refuses before any sign-in and titles its alert All
        // Fields Required.
        assertEquals("All Fields Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        type(core, R.id.etPassword, "wrong");
        core.backButtonPressed(null);
        waitForAlert(WRONG);

        type(core, R.id.etPassword, "pa55word");
        core.backButtonPressed(null);
        AppTestSupport.waitFor(core::isFinishing);
        // A good core sign-in points searchUrl at the user's own node.
        assertEquals("http://node7.salvage-yard.example/cgi-bin/reportAccess.cgi/coreprice", MainActivity.searchUrl);

        // the saved settings are read back
        MainActivity.coreUserID = "";
        // Clearing the three values first shows that loadSettings reads them back from the saved
        // file.
        MainActivity.coreUsername = "";
        MainActivity.corePassword = "";
        CoreSettingsActivity.loadSettings(main);
        assertEquals("7|fleetbuyer|pa55word", MainActivity.coreUserID + "|" + MainActivity.coreUsername + "|" + MainActivity.corePassword);

        // back on the main screen, the lists come from the user's own node
        AppTestSupport.returnResult(main, core);
        AppTestSupport.waitFor(() -> SplashActivity.amGettingYMM == 0 && MainActivity.listOfAllParts != null);
        // The interchange address uses the same node as the search address.
        assertEquals("http://node7.salvage-yard.example/web/mapRev", MainActivity.interchangeUrl);
    }
}
