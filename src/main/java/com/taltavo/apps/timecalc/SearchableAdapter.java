/*
 * Backs a list with string labels and narrows it to those containing the typed text, ignoring case
 * in the default locale. The full list stays in allItems, and each filter pass rebuilds the
 * visible rows from it, so clearing the query brings every label back.
 */
package com.taltavo.apps.timecalc;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists labels and filters them to those that contain the typed text, ignoring case.
 */
class SearchableAdapter extends ArrayAdapter<String> {
    private final List<String> allItems;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Empty text keeps every item, since each string contains the empty string.
            String text = constraint.toString().toLowerCase(Locale.getDefault());
            List<String> kept = new ArrayList<>();
            for (String item : allItems) {
                if (item.toLowerCase(Locale.getDefault()).contains(text)) {
                    kept.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notification is paused so that clear and addAll do not each refresh the list, and
            // the single notifyDataSetChanged call after them does it once.
            setNotifyOnChange(false);
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    };

    SearchableAdapter(Context context, List<String> items) {
        // The adapter shows a copy, so filtering never changes the caller's list.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
        // allItems is the list each filter pass searches, while the adapter's own rows are the
        // ones that get replaced.
        allItems = items;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
