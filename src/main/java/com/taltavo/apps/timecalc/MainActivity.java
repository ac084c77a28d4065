/*
 * Holds one operand and shows its text in the display view. The date button sends the operand's
 * instant and zone ID to DateChooserActivity. When that activity returns successfully, the
 * returned instant and zone are written back into the operand, the operand is marked as a date,
 * and the display is refreshed.
 */
package com.taltavo.apps.timecalc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.TimeZone;

/**
 * Shows one operand and lets the user set it to a date through DateChooserActivity.
 */
public class MainActivity extends AppCompatActivity {
    enum OperandType { error, date, number, numberPerSecond, duration, unknown }

    enum DurationDisplayMode { full, seconds, minutes, hours, days, weeks, fullDescription }

    enum NumberPerDurationDisplayMode { perSecond, perMinute, perHour, perDay, perWeek }

    Operand operand;
    TextView display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        display = findViewById(R.id.display);
        operand = new Operand(this);
        display.setText(operand.text());
    }

    public void onClickButtonDate(View v) {
        Intent myIntent = new Intent(this, DateChooserActivity.class);
        // The instant goes as epoch milliseconds and the zone as its ID string, and the chooser
        // returns both under these same keys.
        myIntent.putExtra("dateTimeComplete", operand.date.getTime());
        myIntent.putExtra("timeZone", operand.timeZone.getID());
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(myIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // isDate outranks number, rate and duration in Operand.valueType, so the operand reads
            // as a date from here on unless it is flagged as an error.
            operand.isDate = true;
            // A result missing this extra falls back to 0, the epoch.
            operand.date = new Date(data.getLongExtra("dateTimeComplete", 0));
            operand.timeZone = TimeZone.getTimeZone(data.getStringExtra("timeZone"));
            display.setText(operand.text());
        }
    }
}
