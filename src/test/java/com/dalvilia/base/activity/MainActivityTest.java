/*
 * Robolectric tests of the main screen and of two static helpers of MainActivity. The first test
 * drives the app through AppTestSupport: it picks a vehicle and an area and checks the button
 * labels. It then rebuilds the app with the statics cleared, to see the choices read back from
 * storage, and clears them again from the menu. The other two tests set MainActivity's static
 * fields directly and check filterMakeModels and createSearchURL by what they leave in the same
 * statics.
 */
package com.dalvilia.base.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvilia.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every test starts the server through AppTestSupport and clears MainActivity's statics,
     * because the choices and lists live in static fields that all screens and tests share.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetStatics();
    }

    /**
     * Reads a view's label; the id must belong to a Button, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsKeepsAndResetsTheChoices() {
        ActivityController<MainActivity> controller = AppTestSupport.startApp();
        MainActivity main = controller.get();
        assertEquals("Select Vehicle", text(main, R.id.btnVehicle));
        assertEquals("All Areas", text(main, R.id.btnArea));

        // the vehicle screens answer the main screen with the chosen vehicle
        AppTestSupport.chooseVehicle(main, "2010", "FORD", "F150");

        main.findViewById(R.id.btnArea).performClick();
        SelectAreaActivity areas = AppTestSupport.open(main, SelectAreaActivity.class);
        ((EditText) areas.findViewById(R.id.etPartFilter)).setText("Texas");
        // The filtered list fills in after the text changes, so the test polls until only the
        // Texas row is left and then clicks row 0.
        AppTestSupport.waitFor(() -> ((ListView) areas.findViewById(R.id.lvAreasList)).getCount() == 1);
        ((ListView) areas.findViewById(R.id.lvAreasList)).performItemClick(null, 0, 0);

        // The labels are read only after a pause and resume, so this check relies on the main
        // screen refreshing its buttons on resume.
        controller.pause().resume();
        assertEquals("2010 FORD F150", text(main, R.id.btnVehicle));
        assertEquals("Texas", text(main, R.id.btnArea));
        controller.pause().stop().destroy();

        // started again, the choices are read back from the file
        AppTestSupport.resetStatics();
        // The statics were just cleared, so these labels can only come from what the first run
        // saved.
        controller = AppTestSupport.startApp();
        main = controller.get();
        assertEquals("2010 FORD F150", text(main, R.id.btnVehicle));
        assertEquals("Texas", MainActivity.selectedArea);

        // the menu's reset
        AppTestSupport.openMenuRow(main, 0);
        // Menu row 0 is the reset; the pause and resume make the main screen redraw its labels.
        controller.pause().resume();
        assertEquals("Select Vehicle", text(main, R.id.btnVehicle));
        assertEquals("All Areas", text(main, R.id.btnArea));
    }

    @Test
    public void filterMakeModelsKeepsTheRowsWhoseYearsHoldTheYear() {
        // Rows are make}model}first year}last year. For 2010, F150 and CAMRY span it, CIVIC starts
        // on it and TAURUS ends in 2009, so FORD keeps only F150.
        MainActivity.allMakeModel = new String[] {
                "FORD}F150}1990}2024", "FORD}TAURUS}1990}2009", "HONDA}CIVIC}2010}2024", "TOYOTA}CAMRY}1992}2024"};

        MainActivity.filterMakeModels("2010");
        assertEquals(Arrays.asList("FORD", "HONDA", "TOYOTA"), MainActivity.listOfMakes);
        assertEquals(Arrays.asList("F150"), MainActivity.listOfModels.get("FORD"));
        assertEquals(Arrays.asList("FORD F150", "HONDA CIVIC", "TOYOTA CAMRY"), MainActivity.listOfAllModels);

        // both ends of a range hold, and a make with no model that year is left out
        MainActivity.filterMakeModels("2009");
        assertEquals(Arrays.asList("FORD", "TOYOTA"), MainActivity.listOfMakes);
        assertEquals(Arrays.asList("F150", "TAURUS"), MainActivity.listOfModels.get("FORD"));
        // For 1990 only the two FORD rows start early enough, because CAMRY starts in 1992.
        MainActivity.filterMakeModels("1990");
        assertEquals(Arrays.asList("FORD F150", "FORD TAURUS"), MainActivity.listOfAllModels);
    }

    @Test
    public void createSearchURLEncodesTheFormAndKeepsEachFlavoursAddress() {
        MainActivity.serverUrl = "http://www.salvage-yard.example";
        MainActivity.selectedYear = "2010";
        MainActivity.selectedMake = "LAND ROVER";
        MainActivity.selectedModel = "RANGE ROVER";
        MainActivity.selectedArea = "New England";
        MainActivity.selectedPostalCode = "K1A 0B1";
        // Spaces become '+', and the fields are joined with '&' in the order year, make, model,
        // part, area, postalCode.
        String form = "year=2010&make=LAND+ROVER&model=RANGE+ROVER&part=Door+Front+Left&area=New+England&postalCode=K1A+0B1";

        // The classic flavour leaves the form out of the address and keeps it in postData.
        MainActivity.appType = "classic";
        MainActivity.createSearchURL("Door Front Left");
        assertEquals(form, MainActivity.postData);
        assertEquals("http://www.salvage-yard.example/cgi-bin/search.cgi", MainActivity.searchUrl);

        // The pro flavour puts the same form after '?' in searchUrl.
        MainActivity.appType = "pro";
        MainActivity.createSearchURL("Door Front Left");
        assertEquals("http://www.salvage-yard.example/cgi-bin/search.cgi?" + form, MainActivity.searchUrl);

        MainActivity.appType = "corePricing";
        // corePricing keeps whatever searchUrl already holds, here a per-user node address.
        MainActivity.searchUrl = "http://node7.salvage-yard.example/cgi-bin/reportAccess.cgi/coreprice";
        MainActivity.createSearchURL("Door Front Left");
        assertEquals("http://node7.salvage-yard.example/cgi-bin/reportAccess.cgi/coreprice", MainActivity.searchUrl);
        // Puts the flavour back so that corePricing does not carry into later tests.
        MainActivity.appType = "classic";
    }
}
