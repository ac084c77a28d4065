/*
 * Exercises Operand's text for durations, numbers, rates, errors, typed input and dates. Also
 * checks how Operand splits seconds into units, ranks its value kinds and copies itself. setUp
 * pins UTC and the US locale and builds a fresh operand for each test, so expected strings such as
 * thousands separators and short dates stay fixed.
 */
package com.taltavo.apps.timecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OperandTest {
    private Operand operand;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        operand = new Operand(RuntimeEnvironment.getApplication());
    }

    @Test
    public void durationTextInEachKindOfMode() {
        // 7 days + 2 days + 3600 s + 30 s splits into 1 week 2 days 1 hour 30 seconds, and the
        // zero minutes are left out of the text.
        operand.allInSeconds(7 * 86400 + 2 * 86400 + 3600 + 30.0);
        assertEquals("1 week 2 days 1 hour 30 seconds", operand.text());

        operand.allInSeconds(90.0);
        operand.durationDisplayMode = MainActivity.DurationDisplayMode.minutes;
        // In minutes mode the whole total is shown as one decimal value: 90 / 60 = 1.5.
        assertEquals("1.5 minutes", operand.text());

        // Only the values stored after a date are shown.
        operand.yearsAfterDate = 1.0;
        operand.monthsAfterDate = 2.0;
        operand.durationDisplayMode = MainActivity.DurationDisplayMode.fullDescription;
        assertEquals("1 year 2 months", operand.text());
    }

    @Test
    public void numberRateAndErrorText() {
        operand.isNumber = true;
        operand.number = 1234567.5;
        // US grouping puts a comma every three digits and keeps the fraction .5.
        assertEquals("1,234,567.5", operand.text());

        Operand rate = new Operand(RuntimeEnvironment.getApplication());
        rate.isNumberPerSecond = true;
        rate.numberPerSecond = 2.0;
        rate.numberPerDurationDisplayMode = MainActivity.NumberPerDurationDisplayMode.perMinute;
        // A rate held per second is scaled to the display unit: 2 per second times 60 gives 120
        // per minute.
        assertEquals("120 per minute", rate.text());

        operand.isError = true;
        // Once isError is set, the text is Error even though a number is still stored.
        assertEquals("Error", operand.text());
    }

    @Test
    public void typedInputKeepsItsSignAndDecimals() {
        operand.unfinished.append("-1234");
        // Text still being typed keeps its minus sign and gains grouping.
        assertEquals("-1,234", operand.text());

        operand.unfinished = new StringBuffer("1234.50");
        // Trailing zeros after the point stay exactly as typed.
        assertEquals("1,234.50", operand.text());
    }

    @Test
    public void dateTimeIsReadInTheOperandsZone() {
        operand.isDate = true;
        // 2026-03-01 10:00:00 UTC is 15:30 in Kolkata.
        operand.date = new Date(1772359200000L);
        operand.timeZone = TimeZone.getTimeZone("Asia/Kolkata");
        String text = operand.text();
        assertTrue(text, text.startsWith("3/1/26 3:30"));
        assertTrue(text, text.endsWith("PM (IST)"));
    }

    @Test
    public void negativeSecondsSplitWithOneSignAndSumBack() {
        double total = -(7 * 86400 + 86400 + 3600 + 60 + 1.5);
        // allInSeconds stores the new total split into units and returns the total the units held
        // before. That is 0 on the first call, and the first total on the second call, which also
        // resets every unit to zero.
        assertEquals(0.0, operand.allInSeconds(total), 0);
        // Every unit carries the sign, so the negative total gives -1 in each whole unit and -1.5
        // seconds rather than mixing signs.
        assertEquals(-1.0, operand.weeks, 0);
        assertEquals(-1.0, operand.days, 0);
        assertEquals(-1.0, operand.hours, 0);
        assertEquals(-1.0, operand.minutes, 0);
        assertEquals(-1.5, operand.seconds, 0);
        assertEquals(total, operand.allInSeconds(0.0), 0);
    }

    @Test
    public void valueTypeFollowsItsPriority() {
        // A fresh operand reads as unknown and setting seconds makes it a duration. Each flag set
        // after that outranks all the earlier ones: error over date over number over rate over
        // duration.
        assertEquals(MainActivity.OperandType.unknown, operand.valueType());
        operand.seconds = 1.0;
        assertEquals(MainActivity.OperandType.duration, operand.valueType());
        operand.isNumberPerSecond = true;
        assertEquals(MainActivity.OperandType.numberPerSecond, operand.valueType());
        operand.isNumber = true;
        assertEquals(MainActivity.OperandType.number, operand.valueType());
        operand.isDate = true;
        assertEquals(MainActivity.OperandType.date, operand.valueType());
        operand.isError = true;
        assertEquals(MainActivity.OperandType.error, operand.valueType());
    }

    @Test
    public void copyKeepsTheTypedBufferSeparate() {
        operand.unfinished.append("12");
        // The copy must own its StringBuffer, so appending to one operand leaves the other's typed
        // text unchanged.
        Operand copy = operand.copy();
        copy.unfinished.append("3");
        assertEquals("12", operand.unfinished.toString());
        assertEquals("123", copy.unfinished.toString());
    }
}
