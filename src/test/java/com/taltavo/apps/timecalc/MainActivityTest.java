/*
 * Checks the round trip from the main screen through the date chooser and back: the intent the
 * date button sends, a date picked in the chooser, and the text the display shows once the result
 * arrives. clickDone is shared with the other activity tests and finds the Done button by its
 * visible label.
 */
package com.taltavo.apps.timecalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Clicks the activity's button labelled Done, as the user does. */
    static void clickDone(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // The search matches visible text rather than a view ID. The assertion then fails if no
        // Done button, or more than one, is on screen.
        activity.getWindow().getDecorView().findViewsWithText(found, "Done", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    @Before
    public void setUp() {
        // UTC and the US locale fix both the zone sent to the chooser and the short date format
        // expected at the end.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @Test
    public void dateChosenInChooserIsShownOnTheDisplay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonDate).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DateChooserActivity.class.getName(), sent.intent.getComponent().getClassName());
        // The chooser receives the operand's own instant and the default zone, which setUp makes
        // UTC.
        assertEquals(main.operand.date.getTime(), sent.intent.getLongExtra("dateTimeComplete", 0));
        assertEquals("UTC", sent.intent.getStringExtra("timeZone"));

        // The user picks 1 March 2026, 10:00:00 and presses Done.
        DateChooserActivity chooser = Robolectric.buildActivity(DateChooserActivity.class, sent.intent).setup().get();
        ((DatePicker) chooser.findViewById(R.id.datePicker)).updateDate(2026, 2, 1);
        ((TimePicker) chooser.findViewById(R.id.timePicker)).setHour(10);
        ((TimePicker) chooser.findViewById(R.id.timePicker)).setMinute(0);
        ((Spinner) chooser.findViewById(R.id.secondSpinner)).setSelection(0);
        clickDone(chooser);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // Robolectric does not link the two activities here, so the chooser's result intent is
        // handed to main together with the same intent the button started.
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The expected text is 10:00 UTC in the US short date form, with the hour shown without
        // minutes.
        assertEquals("3/1/26 10 AM", ((TextView) main.findViewById(R.id.display)).getText().toString());
    }
}
