package com.dalvilia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.dalvilia.base.R;
import com.dalvilia.base.adapter.ExpandableListAdapter;
import com.dalvilia.base.adapter.SearchArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick an area from a grouped tree or, while typing, a flat filtered list. The pick
 * goes to MainActivity as a key (selectedArea) and a display text (selectedAreaText), and then the
 * screen goes back.
 */
public class SelectAreaActivity extends Activity {
    // groups are separated by ';', entries by ':', and an entry's display text from its key by '}'
    String downloadedAreas = "All Areas:All Areas}All States;Countries:USA:Canada:Mexico;Regions:East Central}eastcentral:Eastern Canada}ecanada:Eastern Gulf Coast}Eastern Gulf Coast:Mid Atlantic}Midatlantic:Mid Eastern}Mideastern:Midwest}Midwest:New England}New England:Northeast}Northeast:Northwest}Northwest:Pacific}Pacific:Southeast}Southeast:Southwest}Southwest:Western Canada}wcanada;City Based Regions:Boston(CT,MA,ME,NH,RI,VT)}boston:Chicago(IL,IN,WI)}chicago:Cincinnati(IN,KY,OH)}cincinnati:Kansas City(KS,MO)}kansascity:Las Vegas(AZ,CA,NV,UT)}lasvegas:Memphis(AR,MS,TN)}memphis:Minneapolis/St.Paul(MN,WI)}minneapolisstpaul:New York City(CT,NJ,NY)}newyorkcity:Philadelphia(DE,MD,NJ,PA)}philadelphia:Pittsburgh(OH,PA,WV)}pittsburgh:Portland(OR,WA)}portland:St. Louis(IL,MO)}stlouis:Toledo(OH,MI)}toledo:Washington DC(DC,MD,VA,WV)}washingtondc;State/Province:Alabama:Alaska:Alberta:Arizona:Arkansas:British Columbia:California:Colorado:Connecticut:Delaware:District of Columbia:Florida:Georgia:Hawaii:Idaho:Illinois:Indiana:Iowa:Kansas:Kentucky:Louisiana:Maine:Manitoba:Maryland:Massachusetts:Michigan:Minnesota:Mississippi:Missouri:Montana:Nebraska:Nevada:Newfoundland and Labrador:New Brunswick:New Hampshire:New Jersey:New Mexico:New York:North Carolina:North Dakota:Northwest Territories:Nova Scotia:Nunavut:Ohio:Oklahoma:Ontario:Oregon:Pennsylvania:Prince Edward Island:Puerto Rico:Quebec:Rhode Island:Saskatchewan:South Carolina:South Dakota:Tennessee:Texas:Utah:Vermont:Virginia:Washington:West Virginia:Wisconsin:Wyoming:Yukon";

    // detects swipes so they can be used for back navigation
    private GestureDetectorCompat mDetector;
    private int lastExpandedGroup = -1;
    

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    ListView lvAreas;
    ArrayAdapter areaSearchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_selection);

        // Instantiate the gesture detector with the
        // application context and an implementation of
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        // preparing list data
        List<String> listDataHeader = new ArrayList<String>();
        // Children are keyed by header text, so two groups with the same header would share the
        // later group's child list.
        HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();

        // for search (single level only)
        ArrayList<String> area_search = new ArrayList<String>();

        // load the areas into the tree/search
        String[] areas = downloadedAreas.split(";");
        Log.i("area", Integer.toString(areas.length));

        for (int i = 0; i < areas.length; i++) {
            // Part 0 is the group header and the rest are entries.
            String[] parts = areas[i].split(":");
            Log.i("sub area", Integer.toString(parts.length));

            // adding child data
            List<String> top = new ArrayList<String>();

            for (int j = 0; j < parts.length; j++) {
                if (j == 0) {
                    // adding header data
                    listDataHeader.add(parts[j]);
                } else {
                    // adding child data
                    String[] newParts = parts[j].split("\\}");

                    // Only the display text is listed; areaSelected finds the key again by that
                    // text. "Chicago(IL,IN,WI)}chicago" shows "Chicago(IL,IN,WI)", while "USA" has
                    // no '}' and shows as is.
                    top.add(newParts[0]);

                    area_search.add(newParts[0]);
                }
            }

            // The last header added is this group's, since each group adds exactly one header.
            listDataChild.put(listDataHeader.get(listDataHeader.size() - 1), top);
        }

        expListView = (ExpandableListView) findViewById(R.id.elvAreas);

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, expListView);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // remove the left side group indicator from all groups
        expListView.setGroupIndicator(null);

        // if an area is clicked, store it as the selected area and go back
        expListView.setOnChildClickListener(areaClicked);
        expListView.setOnGroupClickListener(groupClicked);

        // list view for when searching areas
        lvAreas = (ListView) findViewById(R.id.lvAreasList);

        // get the selected area and send it back
        areaSearchAdapter = new SearchArrayAdapter(this, R.layout.lv_child, area_search);
        lvAreas.setAdapter(areaSearchAdapter);
        lvAreas.setOnItemClickListener(searchAreaClicked);

        // set the search filter action for the search edit text area
        final EditText etFilter = (EditText)findViewById(R.id.etPartFilter);
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit switches to the flat list; it only switches back to the tree on done or
                // next with an empty field.
                if(expListView.getVisibility() == View.VISIBLE) {
                    expListView.setVisibility(View.GONE);
                }

                if(lvAreas.getVisibility() == View.GONE) {
                    lvAreas.setVisibility(View.VISIBLE);
                }

                areaSearchAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // if the search filter is in action mode and the user clicks the done (enter) button
        etFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent keyEvent) {
                // Masking strips the option flags so only the action code is compared.
                switch (id & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        // if there is only one item return that automatically
                        if(areaSearchAdapter.getCount() == 1) {
                            // areaSelected already goes back; the steps below still run on the
                            // closing screen.
                            areaSelected(areaSearchAdapter.getItem(0).toString());
                        }

                        // if the edit text is totally empty then go back to the tree
                        if(etFilter.length() == 0) {
                            lvAreas.setVisibility(View.GONE);
                            expListView.setVisibility(View.VISIBLE);
                        }

                        // hide the keyboard
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(etFilter.getWindowToken(), 0);
                        break;

                    default:
                        // every other action is consumed as well
                        return true;
                }

                return true;
            }
        });
    }

    // essentially allows us to detect a swipe right to perform a back action
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Children get every touch first; the detector sees the same event, and its result, not
        // super's, is returned.
        super.dispatchTouchEvent(e);

        return mDetector.onTouchEvent(e);
    }

    /**
     * Distances are in pixels and velocity in pixels per second. A fling 150 px right with 40 px
     * of vertical drift at 300 px/s goes back; the same fling with 260 px vertical drift is
     * ignored.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // e1 can be null for some flings; the catch keeps that from crashing the screen.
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

            // The fling is reported as handled even when it didn't go back.
            return true;
        }
    }



    public void backButtonPressed(View v) {
        onBackPressed();
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }

    /**
     * The break only ends the inner loop, so a matching entry in a later group overwrites the key.
     * If nothing matches, selectedArea keeps its old value while selectedAreaText still changes.
     */
    private void areaSelected(String area) {
        // look up the key of the selected area before going back
        String[] areas = downloadedAreas.split(";");

        for (int i = 0; i < areas.length; i++) {
            String[] parts = areas[i].split(":");

            for (int j = 0; j < parts.length; j++) {
                if (j == 0) {
                    // header data, do nothing, not an area
                } else {
                    // child data
                    String[] newParts = parts[j].split("\\}");

                    if(newParts[0].equals(area)) {
                        // An entry without '}' uses its display text as the key.
                        if(newParts.length > 1) {
                            MainActivity.selectedArea = newParts[1];
                        } else {
                            MainActivity.selectedArea = newParts[0];
                        }

                        break;
                    }
                }
            }
        }

        MainActivity.selectedAreaText = area;

        // Going back through onBackPressed gives the same slide transition as the back button.
        onBackPressed();
    }

    private AdapterView.OnItemClickListener searchAreaClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            String area = areaSearchAdapter.getItem(position).toString();

            areaSelected(area);
        }
    };

    private ExpandableListView.OnChildClickListener areaClicked = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView arg0, View view, int groupPosition, int childPosition, long id) {

            String area = listAdapter.getChild(groupPosition, childPosition).toString();

            areaSelected(area);

            // if true is returned then the listview won't collapse
            return false;
        }
    };

    private ExpandableListView.OnGroupClickListener groupClicked = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView arg0, View view, int groupPosition, long id) {
            Log.i("elv", "on group clicked");

            lastExpandedGroup = groupPosition;
            return false;
        }
    };

}
