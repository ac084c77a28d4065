/*
 * Lets the user edit an instant as a date, an hour, a minute and a second in a chosen time zone,
 * and returns it to the caller. onCreate reads the instant in milliseconds and a zone ID from the
 * launching intent, and prefers a zone saved across recreation. updatePickers splits the instant
 * into calendar fields in that zone and fills the date picker, time picker and seconds spinner. A
 * zone change goes through a picker activity under request code 1 and redisplays the same instant.
 * Done reads the widgets back, rebuilds the instant in the current zone and returns it with the
 * zone ID.
 */
package com.taltavo.apps.timecalc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateChooserActivity extends AppCompatActivity {
    Date dateTimeComplete;
    TimeZone timeZone;
    boolean locked;
    /**
     * Month is zero-based, as in Calendar, and the second is used directly as the spinner
     * position, so position n stands for second n.
     */
    int selectedYear, selectedMonth, selectedDate, selectedHour, selectedMinute, selectedSecond;
    DatePicker datePicker;
    TimePicker timePicker;
    Spinner secondSpinner;
    Button buttonTimeZone;
    ImageButton buttonMidnight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datechooser);
        buttonMidnight = findViewById(R.id.buttonMidnight);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // If the extra is absent, the default -1 gives an instant one millisecond before the
        // epoch.
        dateTimeComplete = new Date(extras.getLong("dateTimeComplete", -1));
        String timeZoneString = extras.getString("timeZone");
        // A zone picked before the screen was recreated wins over the intent's.
        if (savedInstanceState != null) {
            timeZoneString = savedInstanceState.getString("timeZone");
        }
        timeZone = TimeZone.getTimeZone(timeZoneString);
        locked = extras.getBoolean("locked");
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);
        secondSpinner = findViewById(R.id.secondSpinner);
        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only keeps the field current while the screen is open, since Done reads the
                // spinner position again anyway.
                selectedSecond = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        buttonTimeZone = findViewById(R.id.buttonTimeZone);
        // Must run after every view lookup above, because it writes into the pickers, the spinner
        // and the zone button.
        updatePickers();

        // The zone button and Done stay enabled, so a locked instant can still be viewed in
        // another zone; Done then rebuilds the same instant, apart from its milliseconds.
        if (locked) {
            datePicker.setEnabled(false);
            timePicker.setEnabled(false);
            secondSpinner.setEnabled(false);
            buttonMidnight.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the zone is kept; on recreation onCreate refills the widgets from the intent's
        // instant through updatePickers.
        outState.putString("timeZone", timeZone.getID());
    }

    void updatePickers() {
        // The same instant gives different fields per zone, e.g. late evening in one zone can be
        // the next day's early hours in a zone a few hours ahead, and the date picker moves with
        // it.
        Calendar localTime = new GregorianCalendar(timeZone);
        localTime.setTimeInMillis(dateTimeComplete.getTime());
        selectedYear = localTime.get(Calendar.YEAR);
        selectedMonth = localTime.get(Calendar.MONTH);
        selectedDate = localTime.get(Calendar.DATE);
        selectedHour = localTime.get(Calendar.HOUR_OF_DAY);
        selectedMinute = localTime.get(Calendar.MINUTE);
        selectedSecond = localTime.get(Calendar.SECOND);

        datePicker.updateDate(selectedYear, selectedMonth, selectedDate);
        // setHour and setMinute exist only from API 23; older devices need the deprecated setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(selectedHour);
            timePicker.setMinute(selectedMinute);
        } else {
            timePicker.setCurrentHour(selectedHour);
            timePicker.setCurrentMinute(selectedMinute);
        }
        secondSpinner.setSelection(selectedSecond);

        String tz = timeZone.getDisplayName(Locale.getDefault());
        buttonTimeZone.setText(tz);
    }

    public void onClickButtonTimeZone(View v) {
        Intent myIntent = new Intent(this, TimeZonePickerActivity.class);
        startActivityForResult(myIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The picker returns the ID of the chosen time zone
                String timeZoneID = data.getStringExtra("timeZoneID");
                // An ID that TimeZone does not recognise yields GMT rather than an error.
                timeZone = TimeZone.getTimeZone(timeZoneID);
                updatePickers();
            }
        }
    }

    /**
     * Resets only the time of day; the chosen date stays as it is.
     */
    public void onClickButtonMidnight(View v) {
        Log.i("mylog", "Button Midnight is clicked");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(0);
            timePicker.setMinute(0);
        } else {
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
        }
        secondSpinner.setSelection(0);
    }

    public void onClickButtonDone(View v) {
        Log.i("mylog", "Button Done is clicked");

        selectedYear = datePicker.getYear();
        selectedMonth = datePicker.getMonth();
        selectedDate = datePicker.getDayOfMonth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedHour = timePicker.getHour();
            selectedMinute = timePicker.getMinute();
        } else {
            selectedHour = timePicker.getCurrentHour();
            selectedMinute = timePicker.getCurrentMinute();
        }
        selectedSecond = secondSpinner.getSelectedItemPosition();

        Calendar cal = Calendar.getInstance();
        // The zone is set before the fields so that they are read as wall-clock time in the chosen
        // zone, not the device's.
        cal.setTimeZone(timeZone);
        cal.set(selectedYear, selectedMonth, selectedDate, selectedHour, selectedMinute, selectedSecond);
        // Drop the milliseconds left over from the current time
        cal.set(Calendar.MILLISECOND, 0);
        dateTimeComplete = cal.getTime();

        Intent returningIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putLong("dateTimeComplete", dateTimeComplete.getTime());
        // The zone ID goes back too, so the caller can keep showing the instant in the zone picked
        // here.
        extras.putString("timeZone", timeZone.getID());
        returningIntent.putExtras(extras);
        setResult(RESULT_OK, returningIntent);
        finish();
    }
}
