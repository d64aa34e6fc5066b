/*
 * Feeds an ExpandableListView from a list of group names and a map from each name to its children,
 * showing each as a text row. Group and child lookups go through the header list, so every header
 * needs an entry in the map. The adapter keeps the list view it serves, so onGroupExpanded can
 * collapse the group opened before and leave one open at a time.
 */
package com.dalvilia.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalvilia.base.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    private ExpandableListView expListView;
    private LayoutInflater mInflater;
    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedGroup = -1;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild, ExpandableListView expListView) {
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.expListView = expListView;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if a header has no map entry; filterMakeModels adds the make
        // and its key together, which keeps them paired.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so they are not stable across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the row layouts must have a TextView as their root
        // for this cast.
        TextView groupView = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.lv_group, parent, false));
        groupView.setText((String) getGroup(groupPosition));
        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView childView = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.lv_child, parent, false));
        childView.setText((String) getChild(groupPosition, childPosition));
        return childView;
    }

    // only one group is open at a time
    @Override
    public void onGroupExpanded(int groupPosition) {
        // With group 0 open, expanding group 3 collapses 0 and remembers 3; expanding 3 again
        // collapses nothing.
        if (lastExpandedGroup != -1 && lastExpandedGroup != groupPosition) {
            expListView.collapseGroup(lastExpandedGroup);
        }
        super.onGroupExpanded(groupPosition);
        lastExpandedGroup = groupPosition;
    }
}
