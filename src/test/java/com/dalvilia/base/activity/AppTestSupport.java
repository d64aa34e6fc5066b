package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalvilia.base.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import searchserver.SearchServer;

/** Starts the app as a user would, against the search server's stand-in reached as the HTTP proxy. */
class AppTestSupport {
    /**
     * One server serves the whole test JVM. It is started once and reused by later tests.
     */
    private static HttpServer server;
    static final List<ActivityController<?>> opened = new ArrayList<>();

    static void startServer() throws IOException {
        if (server == null) {
            server = SearchServer.start(0);
        }
        // Plain HTTP requests from the app go through this proxy, so they reach the local server
        // whatever host they name. The properties are set on every call, so the current port is
        // always the one used.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    /** Forgets what an earlier test left in the statics, as a fresh start of the app would. */
    static void resetStatics() {
        // Statics outlive a test in the same JVM. The lists are cleared so the assertions in
        // startApp only pass on fresh downloads.
        MainActivity.downloadedParts = null;
        MainActivity.allMakeModel = null;
        MainActivity.listOfPartGroups = null;
        MainActivity.listOfAllParts = null;
        MainActivity.listOfAllModels = null;
        MainActivity.listOfAllYears = null;
        MainActivity.resetSearch();
        // waitForSplash waits for this to be 0, so a value left by an earlier test would hold it
        // up.
        SplashActivity.amGettingYMM = 0;
        opened.clear();
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The loop polls with real sleeps between idles so that work on other threads can finish
        // and post back to the main looper.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs whatever the other threads have posted so far.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches SplashActivity and returns the splash once it has finished with its downloads. */
    static SplashActivity launch() {
        return waitForSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Lets the splash start its downloads 750 ms after it opened and waits until it has finished with them. */
    static SplashActivity waitForSplash(SplashActivity splash) {
        // This advances the main looper's clock by 750 ms, so tasks posted with that delay run
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        // The condition needs both a finishing splash and no downloads still counted.
        waitFor(() -> splash.isFinishing() && SplashActivity.amGettingYMM == 0);
        return splash;
    }

    /** Starts the app and returns its main screen, with the lists downloaded. */
    static ActivityController<MainActivity> startApp() {
        SplashActivity splash = launch();
        // the splash opens the main screen once the lists are ready
        assertNotNull(MainActivity.listOfAllParts);
        assertNotNull(MainActivity.listOfAllModels);
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the splash's own intent, so it sees the same extras as on a
        // device.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Opens the screen that the activity started last, which must be of the class given. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and makes the screen visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // The controller is recorded so pauseOpenedScreens can pause the screen when the test
        // ends.
        opened.add(controller);
        return controller.get();
    }

    /**
     * Pauses the screens that a test opened, as leaving them would: a part screen left resumed keeps
     * its receiver in LocalBroadcastManager, whose instance outlives the test.
     */
    static void pauseOpenedScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause();
        }
        opened.clear();
    }

    /** Hands the result that a finished screen set back to the screen that opened it. */
    static void returnResult(Activity from, Activity to) {
        // Only a finishing screen has a final result to hand back.
        assertEquals(true, to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Taps a child of a tree, opening its group first. */
    static void pickChild(ExpandableListView tree, int group, int child) {
        tree.expandGroup(group);
        // performItemClick takes a flat position, which counts group headers and the children of
        // open groups. The group must therefore be expanded before the position is computed.
        int position = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The item id passed is the child index, which matches getChildId.
        tree.performItemClick(null, position, child);
    }

    /** Presses the vehicle button and answers the main screen as the vehicle screens do. */
    static void chooseVehicle(MainActivity main, String year, String make, String model) {
        // The year screen is never built. The main screen receives the vehicle result directly.
        main.findViewById(R.id.btnVehicle).performClick();
        ShadowActivity.IntentForResult vehicle = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectYearActivity.class.getName(), vehicle.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(vehicle.intent, Activity.RESULT_OK, new Intent()
                .putExtra("selected_year", year).putExtra("selected_make", make).putExtra("selected_model", model));
    }

    /** Lets the part screen bind the location service, as the device would. */
    static LocationUpdatesService registerLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        LocationUpdatesService service = Robolectric.setupService(LocationUpdatesService.class);
        // A bindService for this intent then gets this instance's binder, so the screen reaches
        // the same service the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationUpdatesService.class),
                new ComponentName(app, LocationUpdatesService.class), service.onBind(null));
        return service;
    }

    /** Opens the menu from the main screen and taps one of its rows. */
    static MenuActivity openMenuRow(MainActivity main, int row) {
        main.findViewById(R.id.btnMenu).performClick();
        MenuActivity menu = open(main, MenuActivity.class);
        ((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(null, row, row);
        return menu;
    }
}
