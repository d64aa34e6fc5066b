/*
 * Shows a splash screen while it checks the server's catalog revision, fetches the parts and
 * make/model lists if needed, and then opens MainActivity. onCreate sets server URLs and other
 * static values on MainActivity and reads settings for the app type. After a delay it starts
 * DownloadTask, which calls prepYMMP and polls the shared counter amGettingYMM until every counted
 * request has answered. prepYMMP either downloads fresh lists or loads serialized arrays from
 * private files; the lists then go through prepParts, findFirstYear and prepMakeModels, which fill
 * lists and maps on MainActivity. Any failure recorded in the static error string makes the splash
 * show a toast and close instead of opening MainActivity.
 */
package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvilia.base.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplashActivity extends Activity {
    /**
     * Context kept by prepYMMP for the Volley callbacks, which use it to open, write and delete
     * private files after prepYMMP has returned.
     */
    private static Context myContext;
    /**
     * Delay in milliseconds between onCreate and the start of DownloadTask, so the splash layout
     * shows for at least this long.
     */
    final private int TIME_OUT = 750;
    /**
     * Queue made in onCreate; the part and make/model downloads use it, while the revision check
     * builds its own queue.
     */
    private static RequestQueue queue;
    /**
     * Counts outstanding work. prepYMMP sets it to 1, each queued download adds 1, and each answer
     * subtracts 1. When downloads run it goes 1, 2, 3, drops to 2 after the revision response
     * finishes, then to 0 once both lists are handled. DownloadTask waits until it is 0 or less.
     */
    static volatile int amGettingYMM = 0; //the revision check and then each download under way
    /**
     * Empty means success; any text is shown as a toast by onPostExecute, and the activity closes
     * instead of opening MainActivity.
     */
    private static String error = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before DownloadTask runs, because downloadParts and downloadMakeModels add
        // their requests to this static queue.
        queue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_splash);

        // Every endpoint below is built from this base URL; the corePricing branch later replaces
        // some of them.
        MainActivity.serverUrl = getResources().getString(R.string.serverUrl);
        MainActivity.interchangeUrl = MainActivity.serverUrl + "/web/mapRev";
        MainActivity.partUrl = MainActivity.serverUrl + "/web/cpDropDownPartsMobile_Grouped";
        MainActivity.makeModelUrl = MainActivity.serverUrl + "/web/cpMobileModels";
        MainActivity.hpsNoHashUrl = MainActivity.serverUrl + "/web/hpsNoHashUsers";
        MainActivity.appType = getResources().getString(R.string.app_type);

        // Newest year offered; findFirstYear lists years from this value down to the oldest year
        // in the make/model data.
        MainActivity.lastYear = Calendar.getInstance().get(Calendar.YEAR) + 1; //current year + 1

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            // Kept so prepYMMP can compare it with the version saved in appSettingsFile and force
            // a fresh download after an app update.
            MainActivity.app_ver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("ver", e.getMessage());
        }

         // HPS and core-pricing builds need saved settings before any download; without them the
         // user is sent to MainActivity to enter settings, and no catalog work is started here.
         if (MainActivity.appType.equals("hps")) {
            if (getFileStreamPath(MainActivity.hpsSettingsFile).exists()) {
                try {
                    FileInputStream settingsInputStream = openFileInput(MainActivity.hpsSettingsFile);

                    ObjectInputStream in = new ObjectInputStream(settingsInputStream);
                    // The settings file holds one serialized String whose fields are separated by
                    // "|".
                    String selections = (String) in.readObject();
                    in.close();
                    Log.i("selections", selections);

                    // The "|" is escaped because split takes a regular expression; for example
                    // "a|b|c" becomes three entries.
                    MainActivity.hpsSettingsArr = selections.split("\\|");

                    // The download starts only after the settings have been read; any exception
                    // above skips this and goes to the catch block.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadTask().execute();
                        }
                    }, TIME_OUT);

                } catch (Exception e) {
                    e.printStackTrace();

                    //unreadable settings: ask for them again, as the first time
                    deleteFile(MainActivity.hpsSettingsFile);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            } else {
                Log.d("splash", "first time - open settings");

                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            }
        } else if (MainActivity.appType.equals("corePricing")){
             if (getFileStreamPath(MainActivity.coreSettingsFile).exists()) {
                 CoreSettingsActivity.loadSettings(this);

                 // The core user ID is placed in the host name, so these URLs replace the ones set
                 // from serverUrl; partUrl and hpsNoHashUrl keep the base server.
                 MainActivity.interchangeUrl = "https://search" + MainActivity.coreUserID + ".vendor-host.example/web/mapRev";
                 MainActivity.makeModelUrl = "https://search" + MainActivity.coreUserID + ".vendor-host.example/web/cpMobileModels";
                 MainActivity.searchUrl = "https://search" + MainActivity.coreUserID + ".vendor-host.example/";

                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         new DownloadTask().execute();
                     }
                 }, TIME_OUT);
             } else  {
                 Log.d("splash", "first time - open core settings");

                 Intent mainActivity = new Intent(this, MainActivity.class);
                 startActivity(mainActivity);
                 finish();
             }
        } else {
            // Other app types need no saved settings, so the catalog work always starts after the
            // delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DownloadTask().execute();
                }
            }, TIME_OUT);
        }
    }

    /**
     * Runs the revision check and starts whatever follows from it. Returns at once while another
     * run is under way (counter above 0). With no active network it records an error and clears
     * the counter, so a waiting DownloadTask ends at once and onPostExecute shows the message.
     * When force is true the saved revision is treated as "0", so both lists are downloaded again
     * unless the server reports "0" as its revision.
     */
    static void prepYMMP(Context context, final boolean force) {
        if (amGettingYMM > 0) {
            return;
        }
        // Claims the run before any request is queued; the revision response subtracts this 1 at
        // its end, and its error listener resets the counter to 0.
        amGettingYMM = 1;
        myContext = context;

        //check if can connect to server
        ConnectivityManager connMgr = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr.getActiveNetworkInfo() == null) {
            Log.i("conn", "There is no active network");
            error = "There was a problem connecting to the server. Please check your network connection and try again.";
            amGettingYMM = 0;
            return;
        } else {
            Log.i("conn", "There is an active network");
            // Clears an error left by an earlier run, so a later success is not reported as a
            // failure.
            error = "";
        }

        try {
            // A new queue made with the passed context; only the revision request goes through it.
            RequestQueue queue = Volley.newRequestQueue(myContext);

            Log.i("conn", "url: " + MainActivity.interchangeUrl);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, MainActivity.interchangeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("int", "starting onResponse");
                        try {
                            Log.i("int", response);

                            // Without a saved revision there is nothing to compare, so the else
                            // branch always downloads both lists.
                            if (myContext.getFileStreamPath(MainActivity.intVerFile).exists()) {
                                FileInputStream versionInputStream = myContext.openFileInput(MainActivity.intVerFile);

                                ObjectInputStream in = new ObjectInputStream(versionInputStream);
                                String savedVer = (String) in.readObject();
                                in.close();

                                if (force) {
                                    savedVer = "0";
                                }

                                // Stays "0" if no app version was saved; the else branch below
                                // then forces a download.
                                String savedAppVer = "0";

                                //check if the app version has changed
                                if (myContext.getFileStreamPath(MainActivity.appSettingsFile).exists()) {
                                    FileInputStream appVersionInputStream = myContext.openFileInput(MainActivity.appSettingsFile);
                                    ObjectInputStream appIn = new ObjectInputStream(appVersionInputStream);
                                    savedAppVer = (String) appIn.readObject();
                                    appIn.close();

                                    // After an app update the saved lists may not match, so the
                                    // revision is reset to force a download, and the saved
                                    // selections are overwritten with an empty string.
                                    if (!MainActivity.app_ver.equals(savedAppVer)) {
                                        Log.i("int", "app ver changed so re-download files");
                                        savedVer = "0"; //force the redownload of parts/models

                                        Log.i("int", "app ver changed so erase saved parameters");
                                        FileOutputStream outputStream = myContext.openFileOutput(MainActivity.selectionsFile, Context.MODE_PRIVATE);
                                        ObjectOutputStream out2 = new ObjectOutputStream(outputStream);
                                        out2.writeObject("");
                                        out2.close();
                                    }
                                } else {
                                    savedVer = "0"; //no saved app version, so redownload parts/models

                                    FileOutputStream outputStream = myContext.openFileOutput(MainActivity.selectionsFile, Context.MODE_PRIVATE);
                                    ObjectOutputStream out2 = new ObjectOutputStream(outputStream);
                                    out2.writeObject("");
                                    out2.close();
                                }

                                //check if we need to get latest YMMP info
                                if (!savedVer.equals(response)) {
                                    Log.i("int", "interchange version changed, download and save");
                                    // Both downloads are only queued here; each raises the counter
                                    // before it is queued, so the wait loop keeps running until
                                    // both have answered.
                                    downloadParts(myContext);
                                    downloadMakeModels(myContext);

                                    //save the interchange version
                                    FileOutputStream outputStream = myContext.openFileOutput(MainActivity.intVerFile, Context.MODE_PRIVATE);
                                    ObjectOutputStream out2 = new ObjectOutputStream(outputStream);
                                    out2.writeObject(response);
                                    out2.close();

                                    //save the app version
                                    FileOutputStream outputStream2 = myContext.openFileOutput(MainActivity.appSettingsFile, Context.MODE_PRIVATE);
                                    ObjectOutputStream out3 = new ObjectOutputStream(outputStream2);
                                    out3.writeObject(MainActivity.app_ver);
                                    out3.close();

                                } else {
                                    Log.i("int", "interchange version same, load from saved files");
                                    //load partFile
                                    FileInputStream inputStreamParts = myContext.openFileInput(MainActivity.partFile);
                                    ObjectInputStream inParts = new ObjectInputStream(inputStreamParts);

                                    //load parts
                                    MainActivity.downloadedParts = (String[]) inParts.readObject();
                                    inParts.close();
                                    Log.i("int", "1 - done loading saved files");

                                    FileInputStream inputStreamMakeModel = myContext.openFileInput(MainActivity.makeModelFile);
                                    ObjectInputStream inMakeModels = new ObjectInputStream(inputStreamMakeModel);

                                    MainActivity.allMakeModel = (String[]) inMakeModels.readObject();
                                    inMakeModels.close();
                                    Log.i("int", "2 - done loading saved files");

                                    // The oldest year is worked out from the saved make/model rows
                                    // before they are grouped; the download path does the same in
                                    // its own callback.
                                    findFirstYear(MainActivity.allMakeModel);
                                    prepParts();

                                    //NEXT STEP: PREP MAKE MODELS
                                    prepMakeModels();
                                }
                            } else {
                                Log.i("int", "no interchange version, download and save");
                                downloadParts(myContext);
                                downloadMakeModels(myContext);

                                //save the interchange version
                                FileOutputStream outputStream = myContext.openFileOutput(MainActivity.intVerFile, Context.MODE_PRIVATE);
                                ObjectOutputStream out2 = new ObjectOutputStream(outputStream);
                                out2.writeObject(response);
                                out2.close();

                                //save the app version
                                FileOutputStream outputStream2 = myContext.openFileOutput(MainActivity.appSettingsFile, Context.MODE_PRIVATE);
                                ObjectOutputStream out3 = new ObjectOutputStream(outputStream2);
                                out3.writeObject(MainActivity.app_ver);
                                out3.close();
                            }

                            // Only HPS builds fetch this list, and it is not counted in
                            // amGettingYMM, so the splash may open MainActivity before it arrives.
                            if (MainActivity.appType.equals("hps")) {
                                downloadHPSNoHashUserList(myContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Releases the 1 set at the start of prepYMMP; this also runs after a
                        // caught exception, so the wait loop cannot hang on a failure here.
                        amGettingYMM--;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("con", "didn't work - " + error);
                        Toast.makeText(myContext, "HTTP error: " + error.toString(), Toast.LENGTH_LONG).show();
                        // Qualified with the class name because the parameter named error hides
                        // the static field.
                        SplashActivity.error = "HTTP error: " + error.toString();
                        // Reset to 0 rather than decreased, since no download was queued before
                        // the revision request failed.
                        amGettingYMM = 0;
                    }
                }) {

                    /** Passing some request headers **/
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Basic authentication: "user:password" in Base64 without line breaks, so
                        // "u:p" gives the header value "Basic dTpw". The same header code appears
                        // in every request in this class.
                        String creds = MainActivity.getUsername() + ":" + MainActivity.getPassword();
                        byte[] data = creds.getBytes();
                        String base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
                        params.put("Content-Type", "application/json");
                        params.put("Authorization", base64);
                        return params;
                    }
            };

            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get latest file of parts
    private static void downloadParts(Context context) {
        try {
            StringRequest partStringRequest = new StringRequest(Request.Method.GET, MainActivity.partUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Splits on LF or CRLF line ends, so "a}b\r\nc}d" gives two rows; each
                            // row is later split on "}" into group and part.
                            MainActivity.downloadedParts = response.split("\\r?\\n");

                            FileOutputStream outputStream = myContext.openFileOutput(MainActivity.partFile, Context.MODE_PRIVATE);
                            ObjectOutputStream out2 = new ObjectOutputStream(outputStream);
                            out2.writeObject(MainActivity.downloadedParts);
                            out2.close();

                            Log.i("dlParts", "Parts count: " + MainActivity.downloadedParts.length);

                            //NEXT STEP: PREP PARTS
                            prepParts();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        amGettingYMM--;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failedDownload(error);
                    }
                }) {

                /** Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String creds = MainActivity.getUsername() + ":" + MainActivity.getPassword();
                    byte[] data = creds.getBytes();
                    String base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", base64);
                    return params;
                }
            };

            // Raised before the request is queued so the counter cannot reach 0 before this
            // download has answered.
            amGettingYMM++;
            queue.add(partStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //a list that did not come: the saved revision is not current, and the start fails
    private static void failedDownload(VolleyError volleyError) {
        // Deleting the saved revision makes the next prepYMMP take the "no interchange version"
        // branch and download both lists again.
        myContext.deleteFile(MainActivity.intVerFile);
        error = "HTTP error: " + volleyError.toString();
        // Releases this download's share of the counter; the error string makes onPostExecute show
        // a toast and close.
        amGettingYMM--;
    }

    /**
     * Turns "group}part" rows, already sorted by group, into a map from group to its parts, an
     * ordered list of groups, and a sorted list of all parts without duplicates. Example: rows
     * "A}x", "A}y", "B}x" give A -> [x, y], B -> [x], groups [A, B], all parts [x, y]. A row
     * without "}" throws ArrayIndexOutOfBoundsException, which the calling callback catches.
     */
    private static void prepParts() {
        int numParts = MainActivity.downloadedParts.length;
        Log.i("Parts", "" + numParts);
        if (MainActivity.downloadedParts != null && MainActivity.downloadedParts.length > 0) {
            //split the parts apart based on group
            //everything is sorted so we need to go through and when we hit a new group, add all other
            //elements to the current group. continue until the end.
            String prevGroup = "";
            List<String> currentListOfParts = new ArrayList<>();
            Set<String> allParts = new HashSet<>();

            // Rebuilt from scratch on every call, so data from an earlier run does not carry over.
            MainActivity.listOfPartsGrouped = new HashMap<>();
            MainActivity.listOfPartGroups = new ArrayList<>();

            for (String row : MainActivity.downloadedParts) {
                String[] splittedVal = row.split("\\}");

                // A new group starts whenever the first field changes; this only gives one entry
                // per group because the rows are sorted by group.
                if (!splittedVal[0].equals(prevGroup) || prevGroup.isEmpty()) {

                    // The first row has no earlier group to store, so only later group changes
                    // save the list just finished.
                    if (!prevGroup.isEmpty()) {
                        MainActivity.listOfPartsGrouped.put(prevGroup, currentListOfParts);
                        currentListOfParts = new ArrayList<>();
                    }

                    MainActivity.listOfPartGroups.add(splittedVal[0]);

                    prevGroup = splittedVal[0];
                    currentListOfParts.add(splittedVal[1]);
                    allParts.add(splittedVal[1]);
                } else {
                    currentListOfParts.add(splittedVal[1]);
                    allParts.add(splittedVal[1]);
                }
            }
            // The loop saves a group only when the next one starts, so the last group is stored
            // here.
            MainActivity.listOfPartsGrouped.put(prevGroup, currentListOfParts);

            MainActivity.listOfAllParts = new ArrayList<>();
            // Copying through the HashSet drops parts that appear in more than one group; the sort
            // then restores alphabetical order.
            MainActivity.listOfAllParts.addAll(allParts); //remove the dupes
            Collections.sort(MainActivity.listOfAllParts);
        }
    }

    /**
     * Takes the smallest year in the third "}" field of each row, starting from lastYear, and
     * stores it as firstYear. It then fills listOfAllYears with strings from lastYear down to
     * firstYear; with firstYear three below lastYear that is four entries, newest first. A
     * non-numeric year throws NumberFormatException, caught by the calling callback.
     */
    private static void findFirstYear(String[] makeModelList) {
        if (makeModelList != null && makeModelList.length > 0) {
            int least = MainActivity.lastYear;
            for (String makeModel : makeModelList) {
                String[] splittedVal = makeModel.split("\\}");
                int curYear = Integer.parseInt(splittedVal[2]);
                if (curYear < least) {
                    least = curYear;
                }
            }

            Log.i("first year: ", "" + least);

            MainActivity.firstYear = least;

            //generate all years possible for use later
            MainActivity.listOfAllYears = new ArrayList<>();
            // Counts down so the newest year comes first in the list.
            for (int i = MainActivity.lastYear; i >= MainActivity.firstYear; i--) {
                MainActivity.listOfAllYears.add(Integer.toString(i));
            }
        }
    }

    /**
     * Queues a GET for the make/model list. On success it splits the body into lines, restores
     * each line with the character shift below, saves the array to makeModelFile, then runs
     * findFirstYear and prepMakeModels. On failure it calls failedDownload.
     */
    private static void downloadMakeModels(Context context) {
        try {
            Log.i("YMM", "start download");
            StringRequest makeModelStringRequest = new StringRequest(Request.Method.GET, MainActivity.makeModelUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                MainActivity.allMakeModel = response.split("\\r?\\n");
                                Log.i("count", Integer.toString(MainActivity.allMakeModel.length));

                                //decrypt
                                Log.i("dec", "start");
                                // Each line is stored with its printable characters shifted; this
                                // loop undoes that shift before anything reads the fields.
                                for (int i = 0; i < MainActivity.allMakeModel.length; i++) {
                                    String str = MainActivity.allMakeModel[i];
                                    String original = "";
                                    // The first shift depends on the line length and is in the
                                    // range 1 to 13; a 14-character line starts at 2.
                                    int index = str.length() % 13 + 1;

                                    for (int j = 0; j < str.length(); j++) {
                                        char ch = str.charAt(j);
                                        int chAsInt = ch;
                                        // Only printable ASCII (32 to 126) is shifted, with
                                        // wrapping inside those 95 characters; other characters
                                        // are kept as they are.
                                        if (chAsInt > 31 && chAsInt < 127) {
                                            chAsInt = chAsInt - 32;
                                            // Moves the character back by index and wraps: '#'
                                            // (35) with index 2 becomes 3, then (3 - 2 + 95) % 95
                                            // = 1, plus 32 gives '!' (33). A space (32) with index
                                            // 2 wraps to (0 - 2 + 95) % 95 + 32 = 125, '}'.
                                            int newCh = (chAsInt - index + 95) % 95 + 32;
                                            original += (char) newCh;
                                        } else {
                                            original += ch;
                                        }
                                        // The shift cycles through 1 to 13 for each character: 13
                                        // becomes 1, and any other value grows by 1.
                                        index = index % 13 + 1;
                                    }
                                    MainActivity.allMakeModel[i] = original;
                                }
                                Log.i("dec", "end");

                                // The restored rows are saved, so a later start with the same
                                // revision reads them directly without shifting again.
                                FileOutputStream outputStream = myContext.openFileOutput(MainActivity.makeModelFile, Context.MODE_PRIVATE);
                                ObjectOutputStream out2 = new ObjectOutputStream(outputStream);
                                out2.writeObject(MainActivity.allMakeModel);
                                out2.close();
                                Log.i("YMM", "saved file");
                                Log.i("YMM", myContext.getFilesDir().getAbsolutePath());

                                //NEXT STEP: PREP MAKE MODELS
                                findFirstYear(MainActivity.allMakeModel);
                                prepMakeModels();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            amGettingYMM--;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            failedDownload(error);
                        }
                    }) {

                /** Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String creds = MainActivity.getUsername() + ":" + MainActivity.getPassword();
                    byte[] data = creds.getBytes();
                    String base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", base64);
                    return params;
                }
            };

            // Raised before the request is queued, like the parts download, so the wait loop
            // covers this request as well.
            amGettingYMM++;
            queue.add(makeModelStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups "make}model}..." rows, which must be sorted by make, into a map from make to its
     * models, and adds "MAKE MODEL" strings to listOfAllModels. Example: rows "A}m1}...",
     * "A}m2}...", "B}m3}..." give A -> [m1, m2] and B -> [m3]. Make names are also added to
     * listOfAllMakes, which is not cleared here.
     */
    private static void prepMakeModels() {
        if (MainActivity.allMakeModel != null && MainActivity.allMakeModel.length > 0) {
            //split the make/models into list of make-model pairs, then split model pairs into list of models

            List<String> currentListOfModels = new ArrayList<>();

            MainActivity.listOfAllModels = new ArrayList<>(); //stores list with "MAKE MODEL"
            MainActivity.listOfModels = new HashMap<>();
            MainActivity.listOfMakes = new ArrayList<>();

            String prevGroup = "";

            Log.i("YMM", "start by make");
            for (String row : MainActivity.allMakeModel) {
                String[] splittedVal = row.split("\\}");

                // As in prepParts, one entry per make depends on the rows being sorted by make.
                if (!splittedVal[0].equals(prevGroup) || prevGroup.isEmpty()) {

                    if (!prevGroup.isEmpty()) {
                        MainActivity.listOfModels.put(prevGroup, currentListOfModels);
                        currentListOfModels = new ArrayList<>();
                    }

                    MainActivity.listOfAllMakes.add(splittedVal[0]);
                    MainActivity.listOfMakes.add(splittedVal[0]);

                    prevGroup = splittedVal[0];
                    currentListOfModels.add(splittedVal[1]);

                    MainActivity.listOfAllModels.add(splittedVal[0] + " " + splittedVal[1]);
                } else {
                    currentListOfModels.add(splittedVal[1]);
                    MainActivity.listOfAllModels.add(splittedVal[0] + " " + splittedVal[1]);
                }
            }
            Log.i("YMM", "end by make");

            // The last make is only stored after the loop, because the loop saves a make when the
            // next one begins.
            MainActivity.listOfModels.put(prevGroup, currentListOfModels);

        }
    }

    /**
     * Fetches the HPS no-hash user list and keeps the response body as it is. It does not touch
     * the counter or the error string, so its result or failure does not hold or stop the splash.
     */
    private static void downloadHPSNoHashUserList(Context context) {
        try {
            StringRequest hpsStringRequest = new StringRequest(Request.Method.GET, MainActivity.hpsNoHashUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                MainActivity.downloadedHPSNoHashList = response;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                /** Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String creds = MainActivity.getUsername() + ":" + MainActivity.getPassword();
                    byte[] data = creds.getBytes();
                    String base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", base64);
                    return params;
                }
            };

            queue.add(hpsStringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs prepYMMP off the main thread and waits for the counter; the Volley callbacks that
     * decrease it run on the main thread, so this wait does not block them.
     */
    private class DownloadTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // If another run is under way or there is no network, prepYMMP returns at once and the
            // loop below waits for that run or ends.
            prepYMMP(getBaseContext(), false);
            //wait for the answers, then the lists are ready
            while (amGettingYMM > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i("prep", "prep YMMP done");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("splash", "post execute");
            // Any text in error, from the network check, the revision request or a failed
            // download, closes the splash without opening MainActivity.
            if (!error.isEmpty()) {
                Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Opens MainActivity when no error was recorded, including when a list could not be
            // read from saved files, because those exceptions are only printed.
            Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }
}
