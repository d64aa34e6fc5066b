package com.dalvilia.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvilia.base.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * user information used to access search core
 *
 */
public class CoreSettingsActivity extends Activity {
    /**
     * Null until the first check. checkCoreCreds sets it false before each request, and only a
     * successful response sets it true.
     */
    public static Boolean credsAreGood;
    /**
     * Set in onCreate, and the empty-fields dialog is built on it.
     */
    static Context myContext;

    /**
     * called when we create the core settings activity. here, we set up the fields
     * @param savedInstanceState the current save state for the app
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_settings);
        myContext = this;

        ((EditText)findViewById(R.id.etUserID)).setText(MainActivity.coreUserID);
        ((EditText)findViewById(R.id.etUsername)).setText(MainActivity.coreUsername);
        ((EditText)findViewById(R.id.etPassword)).setText(MainActivity.corePassword);
    }

    /**
     * click on the back button in the application
     * @param view the view that was clicked - back button
     */
    public void backButtonPressed(View view) {
        // call the standard back button processing
        onBackPressed();
    }

    /**
     * handle the back button click
     */
    @Override
    public void onBackPressed() {
        // This override never calls super. The screen closes only from saveSettings, after the
        // server check has answered.
        EditText etUserID = ((EditText)findViewById(R.id.etUserID));
        EditText etUsername = ((EditText)findViewById(R.id.etUsername));
        EditText etPassword = ((EditText)findViewById(R.id.etPassword));

        // The check runs on untrimmed text, so a username or password of only spaces passes here
        // and is then stored trimmed as an empty string.
        if(etUserID.getText().toString().equals("") || etUsername.getText().toString().equals("") || etPassword.getText().toString().equals("")){

            AlertDialog.Builder builder = new AlertDialog.Builder(myContext);

            builder.setTitle("All Fields Required");
            builder.setMessage("All fields are required. Please enter your information and try again.").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // just close the dialog
                }
            });
            AlertDialog alert = builder.create();
            alert.show();


        } else {
            // set our variables
            MainActivity.coreUserID = etUserID.getText().toString();
            MainActivity.coreUsername = etUsername.getText().toString().trim();
            MainActivity.corePassword = etPassword.getText().toString().trim();

            // update all of the addresses we should be connecting to
            MainActivity.serverUrl="http://node" + MainActivity.coreUserID + ".salvage-yard.example";
            MainActivity.searchUrl="http://node" + MainActivity.coreUserID + ".salvage-yard.example/cgi-bin/reportAccess.cgi/coreprice";
            MainActivity.interchangeUrl=MainActivity.serverUrl + "/web/mapRev";
            MainActivity.partUrl=MainActivity.serverUrl + "/web/cpDropDownPartsMobile_Grouped";
            MainActivity.makeModelUrl=MainActivity.serverUrl + "/web/cpMobileModels";

            checkCoreCreds(MainActivity.coreUserID,MainActivity.coreUsername,MainActivity.corePassword);
        }
    }

    /**
     * save username/password to phone storage
     */
    public void saveSettings(){
        if(credsAreGood){
            Log.i("cred","creds good so save and close");
            // Stored as one serialized String, "id|username|password", which loadSettings splits
            // on the same bar.
            String dataToSave = MainActivity.coreUserID + "|" + MainActivity.coreUsername + "|" + MainActivity.corePassword;
            try {

                // get the file
                FileOutputStream fos = this.openFileOutput(MainActivity.coreSettingsFile, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(dataToSave);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The screen closes only here. A failed write is logged and the screen still closes.
            finish();
            overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
        } else {
            Log.i("cred","cred error");

            AlertDialog.Builder builder = new AlertDialog.Builder(CoreSettingsActivity.this);
            builder.setTitle("Username/Password Error");
            builder.setMessage("There was a problem with your username or password. Please verify they are correct.").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // just close the dialog
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * check that username and password for core search are good.
     * @param sCoreUserID the user id to pass
     * @param sCoreUsername the core username to pass
     * @param sCorePassword the core password to pass
     */
    private void checkCoreCreds(final String sCoreUserID, final String sCoreUsername, final String sCorePassword) {
        // Reset first so a true left over from an earlier check cannot let the error path save.
        credsAreGood = false;

        try {
            Log.i("cred","start cred check: " + MainActivity.searchUrl + " - " + sCoreUsername);

            RequestQueue MyRequestQueue = Volley.newRequestQueue(this);

            String myUrl = MainActivity.searchUrl;

            // make a new request
            StringRequest myReq = new StringRequest(Request.Method.GET,
                    myUrl,
                    createMyReqSuccessListener(),
                    createMyReqErrorListener()) {

                // we need to add authorization information.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Log.i("con","adding creds on settings page: " + sCoreUsername);
                    Map<String, String> headers = new HashMap<String, String>();

                    String creds = String.format("%s:%s", sCoreUsername, sCorePassword);
                    // NO_WRAP keeps a line break out of the header value. For example, "bob:pw"
                    // becomes "Basic Ym9iOnB3".
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", auth);

                    return headers;
                }
            };

            MyRequestQueue.add(myReq);

        } catch(Exception e){
            e.printStackTrace();
        }
    }


    // response listener for receiving information from server
    private Response.Listener<String> createMyReqSuccessListener() {

        // Any reply at all, whatever its content, counts as valid credentials.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("int","starting onResponse");

                // it responded so we have good creds
                credsAreGood = true;
                saveSettings();
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("con" , "didn't work - " + error);
                // Every error, network failure included, reaches saveSettings with credsAreGood
                // false, so the error dialog shows instead of a save.
                saveSettings();
            }
        };
    }

    /**
     * load username/password from phone storage
     * @param c the current context of the app
     */
    public static void loadSettings(Context c){
        String savedString = "";

        // does the local file exist?
        File templateFile = c.getFileStreamPath(MainActivity.coreSettingsFile);
        // With no file, the MainActivity fields are left as they are.
        if(templateFile.exists()){

            try {
                // yes - so get the file
                FileInputStream fis = c.openFileInput(MainActivity.coreSettingsFile);
                ObjectInputStream is = new ObjectInputStream(fis);
                savedString = (String) is.readObject();
                is.close();

                Log.i("settings","settings loaded");
                // The bar is escaped because split takes a regex. A password containing "|" gives
                // extra parts, and only its first piece is read. Fewer than three parts throws
                // after the earlier fields are already set, and that exception is caught.
                String[] settings = savedString.split("\\|");

                MainActivity.coreUserID = settings[0];
                MainActivity.coreUsername = settings[1];
                MainActivity.corePassword = settings[2];

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
