/*
 * Drives the vehicle-choice flow of the app under Robolectric and checks the search filter of
 * SearchArrayAdapter on its own. The first test clicks the vehicle button, types a year into the
 * year screen, and then picks a vehicle in one of two ways: from the expandable make and model
 * list, or from the list filtered by typed text. It then hands each result back down the chain of
 * screens, from make and model to year and then from year to main, and reads the main screen's
 * button. Filtering and screen starts do not finish at once, so each step waits on a condition
 * before it asserts.
 */
package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvilia.base.R;
import com.dalvilia.base.adapter.SearchArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleChoiceTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetStatics();
    }

    /** Opens the year screen and types a whole year, which opens the make and model screen. */
    private static SelectYearActivity typeYear(MainActivity main, String year) {
        main.findViewById(R.id.btnVehicle).performClick();
        SelectYearActivity years = AppTestSupport.open(main, SelectYearActivity.class);
        ((EditText) years.findViewById(R.id.etYearFilter)).setText(year);
        // Typing a whole year is what starts the next screen, so this wait lets the caller's
        // open() on the make and model screen find it.
        AppTestSupport.waitFor(() -> shadowOf(years).peekNextStartedActivity() != null);
        return years;
    }

    @Test
    public void typedYearShowsItsMakesAndThePickReachesTheMainScreen() {
        ActivityController<MainActivity> controller = AppTestSupport.startApp();
        MainActivity main = controller.get();

        // from the tree: only what was built in 1991
        SelectYearActivity years = typeYear(main, "1991");
        SelectMakeModelActivity makeModels = AppTestSupport.open(years, SelectMakeModelActivity.class);
        assertEquals(Arrays.asList("FORD", "HONDA", "TOYOTA"), MainActivity.listOfMakes);
        assertEquals(Arrays.asList("F150", "TAURUS"), MainActivity.listOfModels.get("FORD"));
        // Group 0 is FORD and child 1 is TAURUS, by the orders asserted just above, so the button
        // later reads "1991 FORD TAURUS".
        AppTestSupport.pickChild(makeModels.findViewById(R.id.elvMakeModels), 0, 1);
        // Results go back innermost first, make and model to years, then years to main.
        AppTestSupport.returnResult(years, makeModels);
        AppTestSupport.returnResult(main, years);
        // The main screen goes through pause and resume before its button text is read.
        controller.pause().resume();
        assertEquals("1991 FORD TAURUS", ((Button) main.findViewById(R.id.btnVehicle)).getText().toString());

        // from the search box
        years = typeYear(main, "2012");
        makeModels = AppTestSupport.open(years, SelectMakeModelActivity.class);
        ((EditText) makeModels.findViewById(R.id.etMakeModelFilter)).setText("rover");
        ListView found = makeModels.findViewById(R.id.lvMakeModelsList);
        // The lowercase "rover" matches only the uppercase LAND ROVER entry, and the wait covers
        // the filter finishing after setText returns.
        AppTestSupport.waitFor(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        AppTestSupport.returnResult(years, makeModels);
        AppTestSupport.returnResult(main, years);
        controller.pause().resume();
        assertEquals("2012 LAND ROVER RANGE ROVER", ((Button) main.findViewById(R.id.btnVehicle)).getText().toString());
    }

    @Test
    public void searchFilterKeepsItemsHoldingTheTextIgnoringCase() {
        List<String> items = new ArrayList<>(Arrays.asList("FORD F150", "LAND ROVER RANGE ROVER", "HONDA ACCORD"));
        SearchArrayAdapter adapter = new SearchArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.lv_child, items);

        // "oRd" matches FORD F150 and also HONDA ACCORD through ACCORD, and their order in the
        // list is kept.
        adapter.getFilter().filter("oRd");
        AppTestSupport.waitFor(() -> adapter.getCount() == 2);
        assertEquals("FORD F150", adapter.getItem(0));
        assertEquals("HONDA ACCORD", adapter.getItem(1));

        adapter.getFilter().filter("range");
        AppTestSupport.waitFor(() -> adapter.getCount() == 1);
        assertEquals("LAND ROVER RANGE ROVER", adapter.getItem(0));

        // the list it was given stays whole, and an empty text shows it all again
        adapter.getFilter().filter("");
        AppTestSupport.waitFor(() -> adapter.getCount() == 3);
        // This checks the caller's own list, which must keep all three items after filtering.
        assertEquals(Arrays.asList("FORD F150", "LAND ROVER RANGE ROVER", "HONDA ACCORD"), items);
    }
}
