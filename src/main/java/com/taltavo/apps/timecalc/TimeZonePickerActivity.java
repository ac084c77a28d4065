/*
 * Lets the user pick a time zone by name. It builds labels from every time zone ID the platform
 * knows, plus airport names paired with zone IDs from resources, and maps each label back to its
 * ID. A search box filters the list. Tapping an entry returns its ID in the "timeZoneID" extra
 * with RESULT_OK, and the Done button returns RESULT_CANCELED.
 */
package com.taltavo.apps.timecalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TimeZonePickerActivity extends AppCompatActivity {

    EditText editSearch;
    ListView listView;

    /**
     * The list holds every label, duplicates included. The map keeps the zone ID last stored under
     * each label.
     */
    List<String> cities = new ArrayList<>();
    Map<String, String> timeZones = new HashMap<>();

    String[] airportNames;
    String[] airportTimeZones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezonepicker);

        String[] timeZoneIDs = TimeZone.getAvailableIDs();
        for (String timeZoneID: timeZoneIDs) {
            String[] parts = timeZoneID.split("/");
            // An ID with no slash becomes its own label, so "UTC" stays "UTC". An ID with two
            // parts uses its last part, so "Europe/Paris" becomes "Paris".
            if (parts.length == 1)
            {
                String city = timeZoneID.replace('_', ' ');
                cities.add(city);
                timeZones.put(city, timeZoneID);
            }
            else if (parts.length == 2)
            {
                String city = parts[parts.length - 1].replace('_', ' ');
                cities.add(city);
                timeZones.put(city, timeZoneID);

            }
            else if (parts.length > 2)
            {
                // An ID with three or more parts adds its parent region in brackets. For example,
                // "America/Indiana/Indianapolis" becomes "Indianapolis (Indiana)".
                String city = parts[parts.length - 1].replace('_', ' ');
                String country = parts[parts.length - 2].replace('_', ' ');
                String combined = city + " (" + country + ")";
                cities.add(combined);
                timeZones.put(combined, timeZoneID);
            }
        }

        airportNames = getResources().getStringArray(R.array.airportNames);
        airportTimeZones = getResources().getStringArray(R.array.airportTimeZones);
        // Airport entries are added only when both arrays have the same length, so that names and
        // zones pair up by index.
        if (airportNames.length == airportTimeZones.length) {
            for (int i = 0; i < airportNames.length; i++) {
                String airport = airportNames[i];
                String airportTimeZone = airportTimeZones[i];
                cities.add(airport);
                timeZones.put(airport, airportTimeZone);
            }
        }

        listView = findViewById(R.id.timeZoneListView);
        final SearchableAdapter adapter = new SearchableAdapter(this, cities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label is looked up in the map. If no zone ID is found, the result is
                // a cancel rather than an empty ID.
                String city = (String) listView.getItemAtPosition(position);
                String timeZoneID = timeZones.get(city);
                if (timeZoneID != null) {
                    Intent returningIntent = new Intent();
                    returningIntent.putExtra("timeZoneID", timeZoneID);
                    setResult(Activity.RESULT_OK, returningIntent);
                    finish();
                }
                else {
                    Intent returningIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returningIntent);
                    finish();
                }
            }
        });

        editSearch = findViewById(R.id.search);
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text ["+s+"]");
                // Each change to the search text is passed to the adapter's filter.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Closes the picker without making a choice.
     */
    public void onClickButtonDoneTimeZone(View v) {
        Log.i("mylog", "Button Done is clicked");
        Intent returningIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returningIntent);
        finish();
    }
}
