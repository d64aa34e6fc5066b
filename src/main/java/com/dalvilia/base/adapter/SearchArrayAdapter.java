/*
 * An ArrayAdapter of strings whose filter keeps every item containing the typed text, ignoring
 * case. It always searches the full list it was built with, not the rows currently shown.
 */
package com.dalvilia.base.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchArrayAdapter extends ArrayAdapter<String> {
    private final List<String> allItems;

    public SearchArrayAdapter(Context context, int resource, List<String> items) {
        // the adapter shows a copy, so filtering never changes the list it was given
        super(context, resource, new ArrayList<>(items));
        allItems = items;
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    // keeps the items that hold the typed text, ignoring case
    private final Filter searchFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread. Null or empty text matches every item, since
            // any string contains "". "f15" matches "FORD F150".
            String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            List<String> found = new ArrayList<>();

            for (String item : allItems) {
                if (item.toLowerCase(Locale.ROOT).contains(typed)) {
                    found.add(item);
                }
            }

            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Turning off auto-notify stops clear and addAll from each redrawing the list; the
            // single notifyDataSetChanged shows the result.
            setNotifyOnChange(false);
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    };
}
