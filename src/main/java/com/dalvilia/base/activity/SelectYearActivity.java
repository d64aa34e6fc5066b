/*
 * Shows the years from MainActivity.listOfAllYears in a filterable list; picking one narrows
 * MainActivity's make/model data to that year and opens SelectMakeModelActivity. When that screen
 * returns OK with a make and model, the year, make and model are passed back to this screen's
 * caller and it closes. A cancelled result with go_home "1" closes it too, with a cancelled
 * result. Left-to-right flings act as Back.
 */
package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import androidx.core.view.GestureDetectorCompat;

import com.dalvilia.base.R;
import com.dalvilia.base.adapter.SearchArrayAdapter;

public class SelectYearActivity extends Activity {

    private GestureDetectorCompat mDetector;
    ArrayAdapter yearAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.year_selection);
        mDetector = new GestureDetectorCompat(this, new MyGestureListener());
        ListView lv = (ListView) findViewById(R.id.lvYears);

        // With no years the screen stays up with no adapter, no item handler and no filter
        // listener.
        if (MainActivity.listOfAllYears == null || MainActivity.listOfAllYears.size() == 0) {
            Log.i("sya", "listOfAllYears null or empty");
            return;
        } else {
            yearAdapter = new SearchArrayAdapter(this, R.layout.lv_child, MainActivity.listOfAllYears);
            lv.setAdapter(yearAdapter);
            lv.setOnItemClickListener(yearClicked);
        }

        EditText etFilter = (EditText)findViewById(R.id.etYearFilter);
        etFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String searchChars = s.toString();
                // Filtering is asynchronous, so the match count is only checked in the listener
                // once it has finished.
                yearAdapter.getFilter().filter(s, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // Typing a full four-character year that leaves one match, e.g. "2015",
                        // opens that year at once; "201" with ten matches does not.
                        if (count == 1 && searchChars.length() == 4) {
                            yearSelected(yearAdapter.getItem(0).toString());
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Views get each touch first; the gesture detector's answer is what is returned.
        super.dispatchTouchEvent(event);
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ar", "R/R - " + requestCode + "/" + resultCode);
        Log.i("ar", "codes - " + Activity.RESULT_OK + "/" + Activity.RESULT_CANCELED);
        try {
            // Request code 1 comes from yearSelected; an OK result lacking either the make or the
            // model extra leaves this screen open.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("selected_make") && data.hasExtra("selected_model")) {
                    Log.i("ar", "has mm selected");
                    Log.i("ar", "y: " + data.getExtras().getString("selected_year"));
                    Log.i("ar", "ma: " + data.getExtras().getString("selected_make"));
                    Log.i("ar", "mo: " + data.getExtras().getString("selected_model"));
                    Intent returnIntent = new Intent();
                    // The year is taken from the returned intent, not from this screen's own
                    // selection.
                    returnIntent.putExtra("selected_year", data.getExtras().getString("selected_year"));
                    returnIntent.putExtra("selected_make", data.getExtras().getString("selected_make"));
                    returnIntent.putExtra("selected_model", data.getExtras().getString("selected_model"));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (data.hasExtra("go_home")) {
                    if (data.getExtras().getString("go_home").equals("1")) {
                        Intent retIntent = new Intent();
                        setResult(Activity.RESULT_CANCELED, retIntent);
                        finish();
                        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
                    }
                }
            }
        } catch (NullPointerException npe) {
            Log.i("year activity result npe", npe.toString());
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

    private AdapterView.OnItemClickListener yearClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            yearSelected(yearAdapter.getItem(position).toString());
        }
    };

    private void yearSelected(String year) {
        Log.i("Year", "Year = " + year);
        // MainActivity's make/model data is filtered before SelectMakeModelActivity starts, and
        // the year is also sent as an extra.
        MainActivity.filterMakeModels(year);
        Intent i = new Intent(SelectYearActivity.this, SelectMakeModelActivity.class);
        i.putExtra("selected_year", year);
        startActivityForResult(i, 1);
        overridePendingTransition(R.animator.enter_from_right, R.animator.exit_out_left);
    }

    /**
     * Same thresholds as the part screen: under 250 px vertical drift, over 120 px rightward and
     * over 100 px/s horizontally counts as Back.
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
}
