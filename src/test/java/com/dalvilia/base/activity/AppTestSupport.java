package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import searchserver.SearchServer;

/** Starts the app as a user would, against the search server's stand-in reached as the HTTP proxy. */
class AppTestSupport {
    private static HttpServer server;

    static void startServer() throws IOException {
        if (server == null) {
            server = SearchServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    /** Forgets what an earlier test left in the statics, as a fresh start of the app would. */
    static void resetStatics() {
        MainActivity.downloadedParts = null;
        MainActivity.allMakeModel = null;
        MainActivity.listOfPartGroups = null;
        MainActivity.listOfAllParts = null;
        MainActivity.listOfAllModels = null;
        MainActivity.listOfAllYears = null;
        MainActivity.resetSearch();
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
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
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        waitFor(() -> splash.get().isFinishing() && SplashActivity.amGettingYMM == 0);
        return splash.get();
    }

    /** Starts the app and returns its main screen, with the lists downloaded. */
    static ActivityController<MainActivity> startApp() {
        SplashActivity splash = launch();
        waitFor(() -> MainActivity.listOfAllParts != null && MainActivity.listOfAllModels != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Opens the screen that the activity started last, which must be of the class given. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result that a finished screen set back to the screen that opened it. */
    static void returnResult(Activity from, Activity to) {
        assertEquals(true, to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Taps a child of a tree, opening its group first. */
    static void pickChild(ExpandableListView tree, int group, int child) {
        tree.expandGroup(group);
        int position = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        tree.performItemClick(null, position, child);
    }
}
