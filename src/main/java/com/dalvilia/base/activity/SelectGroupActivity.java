/*
 * Shows group names from the groups string array. On a tap it stores that group's text and key in
 * MainActivity's statics and closes. The list holds the part before '}' of each entry, in the
 * array's order, so a tapped position indexes groups directly.
 */
package com.dalvilia.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvilia.base.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupActivity extends Activity {
    // each group is its display text and its key, separated by '}'
    private String[] groups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_selection);

        groups = getResources().getStringArray(R.array.groups);
        List<String> groupTexts = new ArrayList<>();
        for (String group : groups) {
            groupTexts.add(group.split("\\}")[0]);
        }

        ListView lvGroups = (ListView) findViewById(R.id.lvGroups);
        lvGroups.setAdapter(new ArrayAdapter<>(this, R.layout.lv_child, groupTexts));
        lvGroups.setOnItemClickListener(groupClicked);
    }

    public void backButtonPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.enter_from_left, R.animator.exit_out_right);
    }

    private AdapterView.OnItemClickListener groupClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each entry needs a key after its '}', or group[1] is out of range. The choice
            // travels only through MainActivity's statics, not as an activity result.
            String[] group = groups[position].split("\\}");
            MainActivity.selectedGroupText = group[0];
            MainActivity.selectedGroup = group[1];
            onBackPressed();
        }
    };
}
