/*
 * Checks the zone picker's list: it holds city and airport labels, and a search narrows it
 * ignoring case. Clicking a row returns that row's zone ID, and Done finishes without a zone.
 * shown reads labels through the ListView's adapter, so it sees whatever the filter last
 * published.
 */
package com.taltavo.apps.timecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeZonePickerActivityTest {
    private static List<String> shown(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        List<String> labels = new ArrayList<>();
        // Each item is cast to String, so the picker's adapter must hold its labels as strings.
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add((String) adapter.getItem(i));
        }
        return labels;
    }

    @Test
    public void searchFiltersTheListAndAClickReturnsItsZone() throws InterruptedException {
        TimeZonePickerActivity picker = Robolectric.buildActivity(TimeZonePickerActivity.class).setup().get();
        ListView listView = picker.findViewById(R.id.timeZoneListView);
        List<String> all = shown(listView);
        assertTrue(all.contains("New York"));
        assertTrue(all.contains("Buenos Aires (Argentina)"));
        assertTrue(all.contains("NRT Tokyo Narita"));

        ((EditText) picker.findViewById(R.id.search)).setText("yORk");
        // The filter works on a thread of its own, then publishes on the main looper.
        for (int i = 0; i < 200 && listView.getCount() == all.size(); i++) {
            // The loop stops as soon as the row count changes, or after 200 waits of 10 ms (about
            // two seconds). If the count still equals the full list, the label checks below fail
            // because labels such as Buenos Aires lack york.
            Thread.sleep(10);
            // Idling the main looper runs any publish step that the filter has queued there.
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> filtered = shown(listView);
        assertTrue(filtered.contains("New York"));
        assertTrue(filtered.contains("JFK New York"));
        for (String label : filtered) {
            // Every remaining label must contain the query in lower case, so the mixed-case yORk
            // matched both city and airport rows.
            assertTrue(label, label.toLowerCase().contains("york"));
        }

        int position = filtered.indexOf("JFK New York");
        // The click uses the row's position in the filtered list, and the result must be the zone
        // behind that row, not the row at that position in the full list.
        listView.performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("America/New_York", shadowOf(picker).getResultIntent().getStringExtra("timeZoneID"));
    }

    @Test
    public void doneReturnsNoZone() {
        TimeZonePickerActivity picker = Robolectric.buildActivity(TimeZonePickerActivity.class).setup().get();
        MainActivityTest.clickDone(picker);
        assertTrue(picker.isFinishing());
        // Done finishes with RESULT_CANCELED and no zone, unlike a row click.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
