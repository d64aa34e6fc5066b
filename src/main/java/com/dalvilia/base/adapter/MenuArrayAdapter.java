/*
 * Builds a menu list whose entries are plain text rows, disabled separators or one social-link
 * strip, each added in display order by the add methods. Three parallel lists hold each entry's
 * label, view type and action string, all indexed by list position. getView inflates a layout per
 * type and only rebinds text when a recycled row view is reused.
 */
package com.dalvilia.base.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvilia.base.R;

import java.util.ArrayList;

public class MenuArrayAdapter extends BaseAdapter {
    /**
     * Labels, one per entry; mDataType and mDataAction grow in step with this list, so the same
     * position indexes all three.
     */
    private ArrayList<String> mData = new ArrayList<String>();

    private Context con;

    private ArrayList<Integer> mDataType = new ArrayList<Integer>();
    private ArrayList<String> mDataAction = new ArrayList<String>();
    private LayoutInflater mInflater;

    private static final int TYPE_ROW = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_SOCIAL = 2;
    /**
     * Equals 3, one more than the highest type value, because getItemViewType results must lie in
     * the range 0 to getViewTypeCount() minus 1.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SOCIAL + 1;

    public MenuArrayAdapter(Context con) {
        mInflater = (LayoutInflater) con
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.con = con;
    }

    public void addRow(String item, String action) {
        mData.add(item);
        mDataType.add(TYPE_ROW);
        mDataAction.add(action);
        // Tells the attached list to requery getCount and redraw after each single addition.
        notifyDataSetChanged();
    }

    public void addSeperator() {
        // Separator and social entries store empty strings so all three lists keep equal length.
        mData.add("");
        mDataType.add(TYPE_SEPARATOR);
        mDataAction.add("");
        notifyDataSetChanged();
    }

    public void addSocial() {
        mData.add("");
        mDataType.add(TYPE_SOCIAL);
        mDataAction.add("");
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataType.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mData.size();
    }
    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if entries are ever reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View ret = convertView;

        // The list reuses views only within the same view type, so a non-null convertView already
        // has the layout for this position's type.
        if (ret == null) {
            if (type == TYPE_ROW) {
                ret = mInflater.inflate(R.layout.lv_menu_row, null);
                TextView rowView = (TextView) ret;
                rowView.setText(mData.get(position));

            } else if (type == TYPE_SEPARATOR) {
                ret = mInflater
                    .inflate(R.layout.lv_menu_seperator, null);
                // Disabling the separator view stops it from responding to touch like a row.
                ret.setEnabled(false);
            } else if (type == TYPE_SOCIAL) {
                ret = mInflater
                    .inflate(R.layout.lv_menu_social, null);

                String strLink = "";

                // disable facebook social link if it's not found
                strLink = con.getResources().getString(R.string.fbSocialLink);
                // An empty string resource means no link is configured, so that button is removed
                // from the layout with GONE.
                if (strLink.length() <= 0) {
                    Log.i("socail", "fb link not found");
                    ret.findViewById(R.id.ibFB).setVisibility(View.GONE);
                }

                // disable linkedin social link if it's not found
                strLink = con.getResources().getString(R.string.liSocialLink);
                if (strLink.length() <= 0) {
                    Log.i("socail", "li link not found");
                    ret.findViewById(R.id.ibLI).setVisibility(View.GONE);
                }

                // disable twitter social link if it's not found
                strLink = con.getResources().getString(R.string.twSocialLink);
                if (strLink.length() <= 0) {
                    Log.i("socail", "tw link not found");
                    ret.findViewById(R.id.ibTW).setVisibility(View.GONE);
                }
            }
        } else if (type == TYPE_ROW) {
            TextView rowView = (TextView) ret;
            rowView.setText(mData.get(position));
        }

        return ret;
    }

    /**
     * Returns an empty string for separator and social entries.
     */
    public String getRowAction(int position) {
        return mDataAction.get(position);
    }
}
