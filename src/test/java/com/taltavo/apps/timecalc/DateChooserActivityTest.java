/*
 * Drives DateChooserActivity under Robolectric, starting it with a fixed instant in Tokyo. Checks
 * what the date and time pickers, the second spinner and the zone button show, and which instant
 * and zone ID Done returns. Each test starts a fresh activity through start. pickZone answers the
 * zone picker that the chooser launches, and done reads the result intent, so the tests differ
 * only in the clicks between those two calls.
 */
package com.taltavo.apps.timecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateChooserActivityTest {
    // 2026-03-01 00:30:15.250 UTC, 09:30:15 in Tokyo.
    static final long INSTANT = 1772325015250L;

    @Before
    public void setUp() {
        // Pinning the default zone and locale keeps the expected picker values and zone display
        // names the same on any machine that runs the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    private ActivityController<DateChooserActivity> start(boolean locked) {
        // The locked extra is passed through as given, and only lockedInstantCanOnlyChangeZone
        // sets it to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateChooserActivity.class)
                .putExtra("dateTimeComplete", INSTANT)
                .putExtra("timeZone", "Asia/Tokyo")
                .putExtra("locked", locked);
        // setup runs the activity through create, start and resume, so its views are filled from
        // the extras before any assertion runs.
        return Robolectric.buildActivity(DateChooserActivity.class, intent).setup();
    }

    /** Presses the zone button and answers the picker it starts with the given zone. */
    private static void pickZone(DateChooserActivity chooser, String timeZoneID) {
        chooser.findViewById(R.id.buttonTimeZone).performClick();
        // The zone button must start TimeZonePickerActivity for a result. receiveResult then
        // delivers the chosen ID under timeZoneID, as if that picker had finished.
        ShadowActivity.IntentForResult sent = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(TimeZonePickerActivity.class.getName(), sent.intent.getComponent().getClassName());
        shadowOf(chooser).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("timeZoneID", timeZoneID));
    }

    /**
     * month follows DatePicker's zero-based numbering, so 2 is March. second is the spinner's
     * selected position, which these checks treat as the second itself.
     */
    private static void assertShown(DateChooserActivity chooser, int year, int month, int day, int hour, int minute, int second) {
        DatePicker datePicker = chooser.findViewById(R.id.datePicker);
        TimePicker timePicker = chooser.findViewById(R.id.timePicker);
        assertEquals(year, datePicker.getYear());
        assertEquals(month, datePicker.getMonth());
        assertEquals(day, datePicker.getDayOfMonth());
        assertEquals(hour, timePicker.getHour());
        assertEquals(minute, timePicker.getMinute());
        assertEquals(second, ((Spinner) chooser.findViewById(R.id.secondSpinner)).getSelectedItemPosition());
    }

    /** Presses Done and returns the instant sent back, after checking the zone sent with it. */
    private static long done(DateChooserActivity chooser, String timeZone) {
        MainActivityTest.clickDone(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(timeZone, result.getStringExtra("timeZone"));
        return result.getLongExtra("dateTimeComplete", 0);
    }

    @Test
    public void showsTheInstantInTheGivenZoneAndDoneReturnsIt() {
        DateChooserActivity chooser = start(false).get();
        assertShown(chooser, 2026, 2, 1, 9, 30, 15);
        assertEquals("Japan Standard Time", ((Button) chooser.findViewById(R.id.buttonTimeZone)).getText().toString());
        // The returned instant is INSTANT - 250 because only whole seconds come back, so the 250
        // ms are dropped.
        assertEquals(INSTANT - 250, done(chooser, "Asia/Tokyo"));
    }

    @Test
    public void midnightResetsTheTimeAndKeepsTheDate() {
        DateChooserActivity chooser = start(false).get();
        // Midnight clears the hour, minute and second but keeps the day as seen in the chooser's
        // zone, Tokyo here.
        chooser.findViewById(R.id.buttonMidnight).performClick();
        assertShown(chooser, 2026, 2, 1, 0, 0, 0);
        // 2026-03-01 00:00:00 in Tokyo.
        assertEquals(1772290800000L, done(chooser, "Asia/Tokyo"));
    }

    @Test
    public void lockedInstantCanOnlyChangeZone() {
        DateChooserActivity chooser = start(true).get();
        // With locked set, every control that changes the instant is disabled, while the zone
        // button stays usable.
        assertFalse(chooser.findViewById(R.id.datePicker).isEnabled());
        assertFalse(chooser.findViewById(R.id.timePicker).isEnabled());
        assertFalse(chooser.findViewById(R.id.secondSpinner).isEnabled());
        assertFalse(chooser.findViewById(R.id.buttonMidnight).isEnabled());
        assertTrue(chooser.findViewById(R.id.buttonTimeZone).isEnabled());
    }

    @Test
    public void pickedZoneShowsTheSameInstantThere() {
        DateChooserActivity chooser = start(false).get();
        pickZone(chooser, "America/New_York");
        // New York is five hours behind UTC in early March, so 00:30:15 UTC on 1 March shows as
        // 19:30:15 on 28 February (month index 1). The instant itself does not change.
        assertShown(chooser, 2026, 1, 28, 19, 30, 15);
        assertEquals("Eastern Standard Time", ((Button) chooser.findViewById(R.id.buttonTimeZone)).getText().toString());
        assertEquals(INSTANT - 250, done(chooser, "America/New_York"));
    }

    @Test
    public void pickedZoneIsKeptWhenTheScreenIsRecreated() {
        ActivityController<DateChooserActivity> controller = start(false);
        pickZone(controller.get(), "America/New_York");
        // recreate destroys and rebuilds the activity. The check passes only if the picked zone,
        // not the Tokyo extra in the intent, drives the rebuilt pickers.
        DateChooserActivity chooser = controller.recreate().get();
        assertShown(chooser, 2026, 1, 28, 19, 30, 15);
        assertEquals(INSTANT - 250, done(chooser, "America/New_York"));
    }
}
