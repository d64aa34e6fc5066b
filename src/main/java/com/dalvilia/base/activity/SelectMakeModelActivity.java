/*
 * Lets the user pick a make and model for the chosen year, from the lists
 * MainActivity.filterMakeModels built. A tree shows makes that open onto their models. Typing in
 * the filter box swaps the tree for a flat, filtered list of "MAKE MODEL" strings. Either kind of
 * tap ends in makeModelSelected, which returns the incoming year with the make and model as
 * RESULT_OK and closes. A right swipe anywhere, caught by the gesture detector, goes back like the
 * back button.
 */
package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.core.view.GestureDetectorCompat;

import com.dalvilia.base.R;
import com.dalvilia.base.adapter.ExpandableListAdapter;
import com.dalvilia.base.adapter.SearchArrayAdapter;

public class SelectMakeModelActivity extends Activity {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    ListView lvMakeModels;
    ArrayAdapter makeModelSearchAdapter;

    private GestureDetectorCompat mDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.make_model_selection);

        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        // makes of the chosen year, each opening its models
        expListView = (ExpandableListView) findViewById(R.id.elvMakeModels);
        listAdapter = new ExpandableListAdapter(this, MainActivity.listOfMakes, MainActivity.listOfModels, expListView);
        expListView.setAdapter(listAdapter);
        expListView.setGroupIndicator(null);
        expListView.setOnChildClickListener(modelClicked);

        // "MAKE MODEL" list for searching
        lvMakeModels = (ListView) findViewById(R.id.lvMakeModelsList);
        makeModelSearchAdapter = new SearchArrayAdapter(this, R.layout.lv_child, MainActivity.listOfAllModels);
        lvMakeModels.setAdapter(makeModelSearchAdapter);
        lvMakeModels.setOnItemClickListener(searchModelClicked);

        EditText etFilter = (EditText) findViewById(R.id.etMakeModelFilter);
        etFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once text is typed the tree stays hidden, even if the box is cleared; an empty
                // filter then shows every pair in the flat list.
                if (expListView.getVisibility() == View.VISIBLE) {
                    expListView.setVisibility(View.GONE);
                }
                if (lvMakeModels.getVisibility() == View.GONE) {
                    lvMakeModels.setVisibility(View.VISIBLE);
                }
                makeModelSearchAdapter.getFilter().filter(s);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The views get each event first, so the lists still scroll and take taps. The detector
        // then sees every event, including ones a list consumed, so a swipe over a list still
        // counts.
        super.dispatchTouchEvent(event);
        return mDetector.onTouchEvent(event);
    }

    public void backButtonPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }

    private ExpandableListView.OnChildClickListener modelClicked = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            makeModelSelected(listAdapter.getGroup(groupPosition).toString(), listAdapter.getChild(groupPosition, childPosition).toString());
            return false;
        }
    };

    private AdapterView.OnItemClickListener searchModelClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The flat list holds only the joined text, which can't be split back reliably when a
            // make or model contains a space. It is therefore compared with every make + " " +
            // model pair; the first match wins, and no match does nothing.
            String makeModel = makeModelSearchAdapter.getItem(position).toString();
            for (String make : MainActivity.listOfMakes) {
                for (String model : MainActivity.listOfModels.get(make)) {
                    if (makeModel.equals(make + " " + model)) {
                        makeModelSelected(make, model);
                        return;
                    }
                }
            }
        }
    };

    private void makeModelSelected(String make, String model) {
        Intent returnIntent = new Intent();
        // These keys are the ones MainActivity.onActivityResult reads for request code 1.
        returnIntent.putExtra("selected_year", getIntent().getStringExtra("selected_year"));
        returnIntent.putExtra("selected_make", make);
        returnIntent.putExtra("selected_model", model);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A swipe that drifts more than 250 px vertically is ignored. One that moves right
                // more than 120 px, faster than 100 px/s, goes back. From x=40 to x=220 with 30 px
                // of drift goes back; the same move ending 300 px lower does not.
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
