/*
 * Lets the user pick a part, either by browsing grouped parts in an expandable list or by typing a
 * filter that swaps in a flat searchable list, then opens ResultsActivity for that part. Before
 * searching, if MainActivity's shared selectedPostalCode is empty, it shows a dialog where the
 * user can type a code, skip, or fill it from the device location. The location path binds to
 * LocationUpdatesService between onStart and onStop and gets fixes through a local broadcast
 * registered between onResume and onPause. A background thread turns a fix into a postal code with
 * Geocoder, then stores it and starts the search on the UI thread; pcDialog and selectedPart carry
 * the open dialog and pending part from the GPS button to that receiver.
 */
package com.dalvilia.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvilia.base.R;
import com.dalvilia.base.adapter.ExpandableListAdapter;
import com.dalvilia.base.adapter.SearchArrayAdapter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SelectPartActivity extends Activity {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    ListView lvParts;
    ArrayAdapter partSearchAdapter;

    private final static int MY_REQUEST_LOCATION = 2;

    /**
     * Position of the group header tapped last; stays -1 until a header is tapped, and is used to
     * collapse that group after returning from the results screen.
     */
    private int lastExpandedGroup = -1;
    private GestureDetectorCompat mDetector;
    private EditText etFilter;
    /**
     * Set only by the GPS button so MyReceiver, which runs later and outside the dialog code, can
     * dismiss the dialog and search for the right part.
     */
    private Dialog pcDialog;
    private String selectedPart;

    /**
     * mService is usable only while mBound is true; both are set and cleared by
     * mServiceConnection, and mBound is also cleared in onStop.
     */
    private LocationUpdatesService mService = null;
    private boolean mBound = false;
    private MyReceiver myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myReceiver = new MyReceiver();

        setContentView(R.layout.part_selection);

        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        expListView = (ExpandableListView) findViewById(R.id.elvParts);
        // Reads MainActivity's static group and part lists, so what the list shows depends on
        // their content when this activity is created.
        listAdapter = new ExpandableListAdapter(this, MainActivity.listOfPartGroups, MainActivity.listOfPartsGrouped, expListView);
        expListView.setAdapter(listAdapter);
        // Passing null removes the default expand/collapse arrow from group headers.
        expListView.setGroupIndicator(null);
        expListView.setOnChildClickListener(partClicked);
        expListView.setOnGroupClickListener(groupClicked);

        lvParts = (ListView) findViewById(R.id.lvPartsList);
        partSearchAdapter = new SearchArrayAdapter(this, R.layout.lv_child, MainActivity.listOfAllParts);
        lvParts.setAdapter(partSearchAdapter);
        lvParts.setOnItemClickListener(searchPartClicked);

        etFilter = (EditText) findViewById(R.id.etPartFilter);
        etFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Any change, including deleting the text to empty, hides the grouped list and shows
            // the flat one; only the Done/Next handler below switches back when the field is
            // empty.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (expListView.getVisibility() == View.VISIBLE) {
                    expListView.setVisibility(View.GONE);
                }
                if (lvParts.getVisibility() == View.GONE) {
                    lvParts.setVisibility(View.VISIBLE);
                }
                // Filtering runs asynchronously inside the adapter, so getCount() reflects the
                // result only once filtering has finished.
                partSearchAdapter.getFilter().filter(s);
            }
        });

        etFilter.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masks off the option bits so only the action id is compared.
                int action = actionId & EditorInfo.IME_MASK_ACTION;
                switch(action) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        // With exactly one match left, e.g. a filter that narrows the list to a
                        // single part, pressing Done or Next selects it as if tapped.
                        if (partSearchAdapter.getCount() == 1) {
                            partSelected(partSearchAdapter.getItem(0).toString());
                        }
                        if (etFilter.length() == 0) {
                            lvParts.setVisibility(View.GONE);
                            expListView.setVisibility(View.VISIBLE);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etFilter.getWindowToken(), 0);
                        break;
                    default:
                        // Other editor actions are also reported as handled.
                        return true;
                }
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the location service, again after onStop unbound it.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receives only while resumed, so fixes broadcast while the activity is paused are not
        // delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("com.dalvilia.base.activity.broadcast"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Unbinds only after onServiceConnected has run since the last unbind.
        if (mBound) {
            // Unbind from the location service.
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch goes to the views first, then to the gesture detector; the detector's answer
        // is what is returned.
        super.dispatchTouchEvent(event);
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only cancelled results are acted on; the results screen is started with request code 1,
        // but the code is not checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            try {
                // A null data intent makes this call throw, which lands in the catch below and is
                // only logged.
                if (data.hasExtra("go_home")) {
                    // go_home set to "1" closes this screen as well; any other value just restores
                    // the list the user was on.
                    if (data.getExtras().getString("go_home").equals("1")) {
                        finish();
                        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
                    } else {
                        // Collapses the group opened before the search when the grouped list is
                        // showing; with lastExpandedGroup still -1 the call has no effect.
                        // Otherwise the search list is redrawn.
                        if (lvParts.getVisibility() == View.GONE)
                            expListView.collapseGroup(lastExpandedGroup);
                        else
                            lvParts.invalidateViews();
                    }
                } else {
                    if (lvParts.getVisibility() == View.GONE)
                        expListView.collapseGroup(lastExpandedGroup);
                    else
                        lvParts.invalidateViews();
                }
            } catch (NullPointerException e) {
                Log.i("select part result - npe:", e.toString());
            }
        }
    }

    public void backButtonPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }

    /**
     * Records the tapped group; returning false lets the list expand or collapse it as usual.
     */
    private ExpandableListView.OnGroupClickListener groupClicked = new ExpandableListView.OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            Log.i("elv", "on group clicked");
            lastExpandedGroup = groupPosition;
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener partClicked = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The child's toString() is used as the part name passed on to the search.
            partSelected(listAdapter.getChild(groupPosition, childPosition).toString());
            return false;
        }
    };

    private AdapterView.OnItemClickListener searchPartClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem is read from the adapter, so the position refers to the filtered list
            // currently shown.
            partSelected(partSearchAdapter.getItem(position).toString());
        }
    };

    /**
     * Once MainActivity.selectedPostalCode is non-empty, every later pick goes straight to
     * startSearch without the dialog.
     */
    private void partSelected(String part) {
        if (MainActivity.selectedPostalCode.length() <= 0) {
            Log.i("part", "pc not set yet");
            //  Pop dialog to enter postal code
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.postal_code);

            final TextView txtManualPC = (TextView) dialog.findViewById(R.id.etPostalCode);

            Button btnOK = (Button) dialog.findViewById(R.id.btnPCOk);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("part", "ok clicked - " + txtManualPC.getText());
                    // OK with an empty field searches without a postal code, the same as Cancel; a
                    // non-empty field must pass validatePostalCode first.
                    if (txtManualPC.getText().length() != 0) {
                        // A rejected code leaves the dialog open; validatePostalCode has already
                        // shown its own alert explaining why.
                        if (!validatePostalCode(txtManualPC.getText().toString(), part)) {
                            Log.i("part", "pc NOT valid");
                        } else {
                            Log.i("part", "pc valid");
                            // Stored in MainActivity's shared field, so later part picks skip this
                            // dialog.
                            MainActivity.selectedPostalCode = txtManualPC.getText().toString();
                            dialog.dismiss();
                            startSearch(part);
                        }
                    } else {
                        dialog.dismiss();
                        startSearch(part);
                    }
                }
            });
            Button btnCancel = (Button) dialog.findViewById(R.id.btnPCCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("part", "cancel clicked");
                    dialog.dismiss();
                    startSearch(part);
                }
            });
            //  Look up current GPS coordinates and get postal code
            ImageButton ibGPS = (ImageButton) dialog.findViewById(R.id.ibGPS);
            ibGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("part", "gps clicked");
                    // The lookup result arrives later in MyReceiver, so the dialog and part are
                    // kept in fields rather than in this closure.
                    pcDialog = dialog;
                    selectedPart = part;
                    postalCodeGPSLookup();
                }
            });
            // a GPS lookup ends with the dialog
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Runs on every dismissal, whether from OK, Cancel or a GPS result, and stops
                    // location updates if the service is bound.
                    if (mBound) {
                        mService.removeLocationUpdates();
                    }
                }
            });
            dialog.show();
        } else {
            startSearch(part);
        }
    }

    private void startSearch(String part) {
        // MainActivity.createSearchURL is given the part before ResultsActivity starts; its result
        // comes back through onActivityResult.
        MainActivity.createSearchURL(part);
        Intent i = new Intent(this, ResultsActivity.class);
        startActivityForResult(i, 1);
        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * Returns true for an empty string and for codes that pass the checks for their first
     * character; each rejection shows a non-cancelable alert whose OK only closes it. The part
     * argument does not affect the result.
     */
    private boolean validatePostalCode(String pc, String part) {
        Log.i("vpc", "checking pc - " + pc);

        if (!pc.equals("")) {
            char[] chars = pc.toCharArray();
            // Any code under 5 characters is rejected, whatever its form.
            if (pc.length() < 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Postal Code Error");
                builder.setMessage("Postal Code should be 5 characters or more.")
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            } else if (Character.isDigit(chars[0])) {
                // A code starting with a digit must be 5, 9 or 10 long: "12345" and "12345-6789"
                // pass, "123456" fails.
                if (pc.length() != 5 && pc.length() != 9 && pc.length() != 10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Postal Code Error");
                    builder.setMessage("US ZIP Code should be 5 or 9 characters long.")
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }
            } else if (Character.isLetter(chars[0])) {
                // A code starting with a letter must be 6 or 7 long, with or without the middle
                // space: "A1B2C3" and "A1B 2C3" pass.
                if (pc.length() != 6 && pc.length() != 7) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Postal Code Error");
                    builder.setMessage("Canadian Postal Code should be 6 characters long.")
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }
            }
        }
        // Codes of 5 or more characters starting with neither a digit nor a letter, such as a
        // leading space, are accepted unchanged.
        return true;
    }

    /**
     * A fling counts as Back only if it drifts at most 250 px vertically, moves right by more than
     * 120 px and has horizontal speed above 100 px/s; from x 100 to x 300 with 40 px drift and 800
     * px/s it goes back. Any exception while reading the events is ignored.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // left to right swipe
                if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onBackPressed();
                }
            } catch (Exception e) {
                // nothing
            }
            return true;
        }
    }

    /**
     * Without fine location permission, either shows a toast pointing to settings, when the system
     * says a rationale applies, or requests it; the grant comes back through
     * onRequestPermissionsResult, which calls this method again. With permission, it shows the
     * dialog's progress bar and asks the bound service for updates.
     */
    public void postalCodeGPSLookup() {
        //  Ask the location service for updates once permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "Permission Disabled. Please enable Location Services in your Settings if you want to use this feature", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_REQUEST_LOCATION);
            }
        } else {
            Log.i("gps", "Start looking for location");
            // pcDialog is the dialog whose GPS button was pressed, so the spinner appears in that
            // dialog.
            ProgressBar pb = (ProgressBar) pcDialog.findViewById(R.id.pbGPSLookup);
            pb.setVisibility(View.VISIBLE);
            // mService is used without checking mBound, so this relies on the binding made in
            // onStart having connected.
            mService.requestLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries the lookup now that permission is granted; a denial leaves the
                    // dialog open for manual entry.
                    postalCodeGPSLookup();
                }
                break;
        }
    }

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder gives direct access to the service object.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost, not on unbindService, which is why onStop
            // clears mBound itself.
            mService = null;
            mBound = false;
        }
    };

    /**
     * Handles fixes broadcast by the location service; intents without a Location extra are
     * ignored.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.dalvilia.base.activity.location");
            if (location != null) {
                // Updates stop at the first fix, so each GPS button press leads to at most one
                // geocoding attempt.
                mService.removeLocationUpdates();
                EditText etPC = (EditText) findViewById(R.id.etPostalCode);
                Log.i("gps", "Found: " + location.getAccuracy() + " - " + location.getSpeed()
                        + " - " + location.getLatitude() + " - " + location.getLongitude());
                // The geocoder is built with an English locale, which only affects the language of
                // the returned address text.
                Geocoder geocoder = new Geocoder(SelectPartActivity.this, Locale.ENGLISH);
                // the geocoder asks a server, so not on the main thread; what it finds is shown on it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Asks for at most one address near the fix.
                            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only succeeds when the first address has a postal code; the
                                    // code is stored, the dialog is closed and the search starts
                                    // for the part saved by the GPS button.
                                    if (addressList != null && !addressList.isEmpty() && addressList.get(0).getPostalCode() != null) {
                                        Address address = addressList.get(0);
                                        Log.i("gps", "Postal: " + address.getPostalCode());
                                        String postalCode = address.getPostalCode();
                                        MainActivity.selectedPostalCode = postalCode;
                                        if (pcDialog != null)
                                            pcDialog.dismiss();
                                        startSearch(selectedPart);
                                    } else {
                                        Log.i("gps", "No location found..!");
                                        Toast.makeText(getBaseContext(), "There was a problem getting the postal code for your location. Please try again later or enter your postal code manually.", Toast.LENGTH_LONG).show();
                                    }
                                    // The spinner is hidden after both success and failure.
                                    ProgressBar pb = (ProgressBar) pcDialog.findViewById(R.id.pbGPSLookup);
                                    pb.setVisibility(View.INVISIBLE);
                                }
                            });
                        } catch (IOException e) {

                            // Reached when the geocoding service cannot be reached or fails; the
                            // user is told on the UI thread and the dialog stays open.
                            e.printStackTrace();
                            Log.i("gps", "Could not get address..!");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getBaseContext(), "There was a problem getting your location. Please try again later or enter your postal code manually.", Toast.LENGTH_LONG).show();
                                    ProgressBar pb = (ProgressBar) pcDialog.findViewById(R.id.pbGPSLookup);
                                    pb.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }
}
