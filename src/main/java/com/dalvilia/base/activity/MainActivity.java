/*
 * Holds the app's shared state in public statics that other screens read and write, and runs the
 * main screen from them. onCreate restores the last vehicle and area from the selections file,
 * onResume shows them on the buttons, and onPause writes them back, so the choice survives a
 * restart. Button handlers open the vehicle, area, part and menu screens. onActivityResult takes
 * the vehicle back under request code 1, opens the legal or about screen under code 2, and reloads
 * the lists after settings under code 3. filterMakeModels and createSearchURL turn the downloaded
 * rows and the choices into lists and the search request.
 */
package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalvilia.base.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {
    // files kept in the app's storage
    public static final String intVerFile = "intVer";
    public static final String appSettingsFile = "appSettings";
    /**
     * Holds one serialized String of five '|'-separated fields, written by onPause and read by
     * onCreate.
     */
    public static final String selectionsFile = "selections";
    public static final String partFile = "parts";
    public static final String makeModelFile = "makeModels";
    public static final String hpsSettingsFile = "hpsSettings";
    public static final String coreSettingsFile = "coreSettings";

    // server addresses, set by SplashActivity and the settings screens
    public static String serverUrl = "";
    public static String interchangeUrl = "";
    public static String partUrl = "";
    public static String makeModelUrl = "";
    public static String hpsNoHashUrl = "";
    public static String searchUrl = "";
    /**
     * URL-encoded form data built by createSearchURL, which also appends it to searchUrl for the
     * pro flavour.
     */
    public static String postData = "";
    public static String linkUrl = "";

    public static String appType = "";
    public static String app_ver = "";

    // downloaded lists
    public static String[] downloadedParts;
    /**
     * Rows of the form make}model}firstYear}lastYear, as filterMakeModels splits them.
     */
    public static String[] allMakeModel;
    public static String downloadedHPSNoHashList = "";
    public static List<String> listOfPartGroups;
    public static HashMap<String, List<String>> listOfPartsGrouped;
    public static List<String> listOfAllParts;
    public static List<String> listOfAllYears;
    public static List<String> listOfAllMakes = new ArrayList<>();
    /**
     * Rebuilt together by filterMakeModels for one year: makes in first-seen order, each make's
     * models keyed by make, and every "MAKE MODEL" pair for the search list.
     */
    public static List<String> listOfMakes;
    public static HashMap<String, List<String>> listOfModels;
    public static List<String> listOfAllModels;
    public static int firstYear;
    public static int lastYear;

    // the user's choices
    public static String selectedYear = "";
    public static String selectedMake = "";
    public static String selectedModel = "";
    public static String selectedPostalCode = "";
    public static String selectedArea = "All States";
    public static String selectedAreaText = "All Areas";

    // sign-in settings (hps and corePricing)
    public static String[] hpsSettingsArr;
    public static String selectedGroup;
    public static String selectedGroupText;
    public static String coreUserID = "";
    public static String coreUsername = "";
    public static String corePassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Any failure in reading or parsing is printed and the defaults above stay, so a damaged
        // file only loses the saved choice.
        try {
            if (getFileStreamPath(selectionsFile).exists()) {
                FileInputStream inputStream = openFileInput(selectionsFile);
                ObjectInputStream in = new ObjectInputStream(inputStream);
                String selections = (String) in.readObject();
                in.close();

                if (!selections.isEmpty()) {
                    // Limit -1 keeps trailing empty fields. "2010|FORD|F150|All States|" still
                    // gives five entries; without the limit it gives four, and index 4 would be
                    // out of range.
                    String[] arrSelections = selections.split("\\|", -1);
                    selectedYear = arrSelections[0];
                    selectedMake = arrSelections[1];
                    selectedModel = arrSelections[2];
                    selectedArea = arrSelections[3];
                    selectedAreaText = arrSelections[4];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the first run of a flavour that signs in asks for its settings
        if (appType.equals("hps") && !getFileStreamPath(hpsSettingsFile).exists()) {
            // Request code 3 brings control back to onActivityResult, which reloads the lists
            // whatever result code the settings screen returns.
            startActivityForResult(new Intent(this, SettingsActivity.class), 3);
        } else if (appType.equals("corePricing") && !getFileStreamPath(coreSettingsFile).exists()) {
            startActivityForResult(new Intent(this, CoreSettingsActivity.class), 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty year means no vehicle yet; otherwise 2010, FORD, F150 shows as "2010 FORD
        // F150".
        if (selectedYear.isEmpty()) {
            ((Button) findViewById(R.id.btnVehicle)).setText("Select Vehicle");
        } else {
            ((Button) findViewById(R.id.btnVehicle)).setText(selectedYear + " " + selectedMake + " " + selectedModel);
        }
        ((Button) findViewById(R.id.btnArea)).setText(selectedAreaText);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // MODE_PRIVATE overwrites the file each time, so it holds only the latest choice.
            FileOutputStream outputStream = openFileOutput(selectionsFile, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(outputStream);
            out.writeObject(selectedYear + "|" + selectedMake + "|" + selectedModel + "|" + selectedArea + "|" + selectedAreaText);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the vehicle pick begun by vehicleButtonPressed; a cancelled pick leaves the
        // old vehicle in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            selectedYear = data.getStringExtra("selected_year");
            selectedMake = data.getStringExtra("selected_make");
            selectedModel = data.getStringExtra("selected_model");
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The menu returns the name of the screen to open, and the main screen starts it.
            if ("legal".equals(data.getStringExtra("open_screen"))) {
                startActivity(new Intent(this, LegalActivity.class));
            } else if ("about".equals(data.getStringExtra("open_screen"))) {
                startActivity(new Intent(this, AboutActivity.class));
            }
        } else if (requestCode == 3) {
            // the settings are saved, get the lists with them
            SplashActivity.prepYMMP(this, true);
        }
    }

    public void vehicleButtonPressed(View view) {
        startActivityForResult(new Intent(this, SelectYearActivity.class), 1);
        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    public void areaButtonPressed(View view) {
        startActivity(new Intent(this, SelectAreaActivity.class));
        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    public void partButtonPressed(View view) {
        startActivity(new Intent(this, SelectPartActivity.class));
        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    public void menuButtonPressed(View view) {
        startActivityForResult(new Intent(this, MenuActivity.class), 2);
    }

    // keep the makes and models that were built in the year
    public static void filterMakeModels(String year) {
        // The year must be digits, or parseInt throws NumberFormatException.
        int intYear = Integer.parseInt(year);

        listOfMakes = new ArrayList<>();
        listOfModels = new HashMap<>();
        listOfAllModels = new ArrayList<>();

        // A row counts when the year lies in its range, inclusive. With year 2010,
        // "FORD}F150}1975}2020" adds FORD to the makes, F150 under FORD and "FORD F150" to the
        // flat list; with year 2021 it is skipped.
        for (String row : allMakeModel) {
            String[] splittedVal = row.split("\\}");

            if (Integer.parseInt(splittedVal[2]) <= intYear && intYear <= Integer.parseInt(splittedVal[3])) {
                // The containsKey check lists each make only once, even when many rows share it.
                if (!listOfModels.containsKey(splittedVal[0])) {
                    listOfMakes.add(splittedVal[0]);
                    listOfModels.put(splittedVal[0], new ArrayList<>());
                }
                listOfModels.get(splittedVal[0]).add(splittedVal[1]);
                listOfAllModels.add(splittedVal[0] + " " + splittedVal[1]);
            }
        }
        Log.i("YMM", year + " makes: " + listOfMakes.size());
    }

    public static void createSearchURL(String part) {
        try {
            // Each value is URL-encoded as UTF-8, so spaces become '+': area "All States" gives
            // "area=All+States".
            postData = "year=" + URLEncoder.encode(selectedYear, "UTF-8")
                    + "&make=" + URLEncoder.encode(selectedMake, "UTF-8")
                    + "&model=" + URLEncoder.encode(selectedModel, "UTF-8")
                    + "&part=" + URLEncoder.encode(part, "UTF-8")
                    + "&area=" + URLEncoder.encode(selectedArea, "UTF-8")
                    + "&postalCode=" + URLEncoder.encode(selectedPostalCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // corePricing searches on the address of its own settings
        if (!appType.equals("corePricing")) {
            // searchUrl is rebuilt from serverUrl on each call, so the query appended below is
            // never added twice.
            searchUrl = serverUrl + "/cgi-bin/search.cgi";
        }
        // Only pro sends the choices in the query string, as search.cgi?year=2010&make=FORD&....
        if (appType.equals("pro")) {
            searchUrl += "?" + postData;
        }
    }

    /**
     * Clears the vehicle and postal code and restores the area defaults; the downloaded lists are
     * left alone.
     */
    public static void resetSearch() {
        selectedYear = "";
        selectedMake = "";
        selectedModel = "";
        selectedPostalCode = "";
        selectedArea = "All States";
        selectedAreaText = "All Areas";
    }

    /**
     * Sign-in name for the current flavour: field 2 of hpsSettingsArr for hps, coreUsername for
     * corePricing, and empty otherwise. getPassword follows the same pattern with field 3.
     */
    public static String getUsername() {
        if (appType.equals("hps")) {
            return hpsSettingsArr[2];
        } else if (appType.equals("corePricing")) {
            return coreUsername;
        }
        return "";
    }

    public static String getPassword() {
        if (appType.equals("hps")) {
            return hpsSettingsArr[3];
        } else if (appType.equals("corePricing")) {
            return corePassword;
        }
        return "";
    }
}
