/*
 * Holds one calculator operand, which is a date, a duration, a plain number or a rate per second,
 * along with any digits still being typed. Callers set the fields directly, and the kind is not
 * stored. valueType() works it out from the flags in a fixed order, and text() uses that result to
 * choose how to render the value with the default locale and the app's string resources. A
 * duration is kept as signed week, day, hour, minute and second parts, and allInSeconds() converts
 * between those parts and a single total. copy() and clear() let callers take a snapshot of the
 * state or reset it.
 */
package com.taltavo.apps.timecalc;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Operand {
    /**
     * Characters typed but not yet committed, such as "-12.5". text() appends them after whatever
     * the committed value renders to.
     */
    StringBuffer unfinished = new StringBuffer();
    /**
     * The five duration parts from weeks to seconds all share the sign of the total that
     * allInSeconds() last decomposed, and they may hold fractions.
     */
    Double weeks = 0.0;
    Double days = 0.0;
    Double hours = 0.0;
    Double minutes = 0.0;
    Double seconds = 0.0;
    MainActivity.DurationDisplayMode durationDisplayMode = MainActivity.DurationDisplayMode.full;
    /**
     * The number value is used only while isNumber is set, and numberPerSecond only while
     * isNumberPerSecond is set.
     */
    Double number = 0.0;
    Double numberPerSecond = 0.0;
    MainActivity.NumberPerDurationDisplayMode numberPerDurationDisplayMode = MainActivity.NumberPerDurationDisplayMode.perSecond;
    /**
     * The flags can be set independently, and valueType() settles any conflict by precedence.
     */
    Boolean isDate = false;
    Date date = new Date();
    TimeZone timeZone = TimeZone.getDefault();
    Boolean isNumber = false;
    Boolean isNumberPerSecond = false;
    Boolean isError = false;
    /**
     * These calendar-style parts are read only by hasDurationAfterTime() and by the
     * fullDescription display mode. allInSeconds() does not touch them.
     */
    Double yearsAfterDate = 0.0;
    Double monthsAfterDate = 0.0;
    Double daysAfterDate = 0.0;
    Double hoursAfterDate = 0.0;
    Double minutesAfterDate = 0.0;
    Double secondsAfterDate = 0.0;

    private Context context;

    /**
     * The precedence is error, then date, then number, then rate. An operand with none of those
     * flags counts as a duration only when its total seconds are nonzero, so 1 minute plus -60
     * seconds reports unknown.
     */
    MainActivity.OperandType valueType() {
        return isError ? MainActivity.OperandType.error :
                isDate ? MainActivity.OperandType.date :
                        isNumber ? MainActivity.OperandType.number :
                                isNumberPerSecond ? MainActivity.OperandType.numberPerSecond :
                                        allInSeconds(0.0) != 0.0 ? MainActivity.OperandType.duration :
                                                MainActivity.OperandType.unknown;
    }

    /**
     * Works as both getter and setter. An argument of 0 returns the total in seconds. Any other
     * value overwrites all five parts and returns 0. For this reason a total can never be reset to
     * zero through this method.
     */
    Double allInSeconds(Double newAllInSeconds) {
        Double result; // If newAllInSeconds is 0, return this value. Otherwise, set the values and return 0.

        // Horner-style sum, for example 1 week, 2 days and 3 seconds gives ((7 + 2) * 24 * 60 *
        // 60) + 3 = 777603.
        if (newAllInSeconds == 0.0) {
            result = ((((weeks * 7) + days) * 24 + hours) * 60 + minutes) * 60 + seconds;
        } else {
            // Splits the magnitude and then reapplies the sign to every part. For example, -90061
            // gives 0 weeks, then -1 day, -1 hour, -1 minute and -1 second.
            Double sign = newAllInSeconds >= 0.0 ? 1.0 : -1.0;
            Double unsignedNewAllInSeconds = Math.abs(newAllInSeconds);

            // Each step floors the quotient for the unit and keeps the remainder for the next
            // smaller unit. Any fractional part therefore ends up in seconds only.
            Double newWeeks = unsignedNewAllInSeconds / (7.0 * 24 * 60 * 60);
            weeks = Math.floor(newWeeks) * sign;
            unsignedNewAllInSeconds = unsignedNewAllInSeconds % (7.0 * 24 * 60 * 60);

            Double newDays = unsignedNewAllInSeconds / (1.0 * 24 * 60 * 60);
            days = Math.floor(newDays) * sign;
            unsignedNewAllInSeconds = unsignedNewAllInSeconds % (1.0 * 24 * 60 * 60);

            Double newHours = unsignedNewAllInSeconds / 3600.0;
            hours = Math.floor(newHours) * sign;
            unsignedNewAllInSeconds = unsignedNewAllInSeconds % 3600.0;

            Double newMinutes = unsignedNewAllInSeconds / 60;
            minutes = Math.floor(newMinutes) * sign;
            unsignedNewAllInSeconds = unsignedNewAllInSeconds % 60;

            // Seconds are not floored, so 61.5 seconds becomes 1 minute and 1.5 seconds.
            seconds = unsignedNewAllInSeconds * sign;

            result = 0.0;
        }

        return result;
    }

    /**
     * The allIn helpers divide the same total by fixed unit sizes and use a 7-day week, so 5400
     * seconds gives 1.5 hours.
     */
    Double allInMinutes() {
        return allInSeconds(0.0) / 60;
    }

    Double allInHours() {
        return allInSeconds(0.0) / 60 / 60;
    }

    Double allInDays() {
        return allInSeconds(0.0) / 60 / 60 / 24;
    }

    Double allInWeeks() {
        return allInSeconds(0.0) / 60 / 60 / 24 / 7;
    }

    /**
     * True only when every duration part is a whole number. For example, 1.5 hours or 0.25 seconds
     * makes it false.
     */
    Boolean shouldUseCalendar() {
        return (weeks == Math.floor(weeks)) &&
                (days == Math.floor(days)) &&
                (hours == Math.floor(hours)) &&
                (minutes == Math.floor(minutes)) &&
                (seconds == Math.floor(seconds));
    }

    /**
     * Each of these scales the per-second rate by the length of the unit. A rate of 2 per second
     * gives 7200 per hour.
     */
    Double numberPerMinute() {
        return numberPerSecond * 60;
    }

    Double numberPerHour() {
        return numberPerSecond * 60 * 60;
    }

    Double numberPerDay() {
        return numberPerSecond * 60 * 60 * 24;
    }

    Double numberPerWeek() {
        return numberPerSecond * 60 * 60 * 24 * 7;
    }

    Operand(Context ctx) {
        context = ctx;
    }

    /**
     * Resets the value and the flags to a fresh state. The two display modes and the context are
     * kept as they are.
     */
    void clear() {
        unfinished = new StringBuffer();
        weeks = 0.0;
        days = 0.0;
        hours = 0.0;
        minutes = 0.0;
        seconds = 0.0;
        number = 0.0;
        numberPerSecond = 0.0;
        isDate = false;
        date = new Date();
        timeZone = TimeZone.getDefault();
        isNumber = false;
        isNumberPerSecond = false;
        isError = false;
        yearsAfterDate = 0.0;
        monthsAfterDate = 0.0;
        daysAfterDate = 0.0;
        hoursAfterDate = 0.0;
        minutesAfterDate = 0.0;
        secondsAfterDate = 0.0;
    }

    /**
     * Copies every field, including both display modes, so the copy renders the same way as the
     * original.
     */
    Operand copy() {
        Operand o = new Operand(context);
        // The typed-digit buffer gets its own copy, so appending to one operand does not change
        // the other. The Date object is assigned by reference and so stays shared.
        o.unfinished = new StringBuffer(unfinished);
        o.weeks = weeks;
        o.days = days;
        o.hours = hours;
        o.minutes = minutes;
        o.seconds = seconds;
        o.number = number;
        o.numberPerSecond = numberPerSecond;
        o.date = date;
        o.timeZone = timeZone;
        o.isDate = isDate;
        o.isNumber = isNumber;
        o.isNumberPerSecond = isNumberPerSecond;
        o.isError = isError;
        o.yearsAfterDate = yearsAfterDate;
        o.monthsAfterDate = monthsAfterDate;
        o.daysAfterDate = daysAfterDate;
        o.hoursAfterDate = hoursAfterDate;
        o.minutesAfterDate = minutesAfterDate;
        o.secondsAfterDate = secondsAfterDate;
        o.durationDisplayMode = durationDisplayMode;
        o.numberPerDurationDisplayMode = numberPerDurationDisplayMode;
        return o;
    }

    /**
     * Formats the time in the short style for the default locale and zone, and then looks for "AM"
     * or "PM" in the result. The return is an empty string when neither appears, and one of two
     * fixed marker strings otherwise. Callers test only its length and whether it contains "AM".
     */
    private String timeAMorPM(Date date, TimeZone timeZone) {
        DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        formatter.setTimeZone(timeZone);
        String dateString = formatter.format(date);
        Boolean isAM = dateString.contains("AM");
        Boolean isPM = dateString.contains("PM");
        return !isAM && !isPM ? "" :
                !isPM ? "%@AM" :
                        "%@PM";
    }

    /**
     * True when any calendar-style part is nonzero, with sign ignored.
     */
    Boolean hasDurationAfterTime() {
        return yearsAfterDate != 0.0 ||
                monthsAfterDate != 0.0 ||
                daysAfterDate != 0.0 ||
                hoursAfterDate != 0.0 ||
                minutesAfterDate != 0.0 ||
                secondsAfterDate != 0.0;
    }

    /**
     * Builds the display string. It renders the committed value according to valueType() and the
     * active display mode, and then appends any typed digits. Pieces are separated by single
     * spaces, and the first piece has none in front of it.
     */
    String text() {
        StringBuffer text = new StringBuffer();

        // The unknown kind matches no case, so in that case only the typed digits, if there are
        // any, are shown.
        switch (valueType()) {
            case date: {
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                formatter.setTimeZone(timeZone);
                String dateString = formatter.format(date);
                text.append(dateString);

                // The hour, minute and second are read in the operand's zone so that the choice of
                // time format below matches what is shown.
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
                SimpleDateFormat minFormat = new SimpleDateFormat("mm", Locale.getDefault());
                SimpleDateFormat secFormat = new SimpleDateFormat("ss", Locale.getDefault());
                hourFormat.setTimeZone(timeZone);
                minFormat.setTimeZone(timeZone);
                secFormat.setTimeZone(timeZone);
                int hour = Integer.parseInt(hourFormat.format(date));
                int minutes = Integer.parseInt(minFormat.format(date));
                int seconds = Integer.parseInt(secFormat.format(date));
                System.out.format("%d:%d:%d", hour, minutes, seconds);

                // Nonzero seconds need the medium style, because the short style drops seconds.
                if (seconds != 0) {
                    DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
                    timeFormatter.setTimeZone(timeZone);
                    text.append(insertSpaceBetweenValues(text.toString()));
                    text.append(timeFormatter.format(date));
                } else {
                    // The short style is used when minutes are present or the locale has no AM/PM
                    // marker. For example, 15:30 shows in full, while an on-the-hour time in a
                    // 12-hour locale goes to the compact form below.
                    if (minutes != 0 || timeAMorPM(date, timeZone).length() == 0) {
                        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                        timeFormatter.setTimeZone(timeZone);
                        text.append(insertSpaceBetweenValues(text.toString()));
                        text.append(timeFormatter.format(date));
                    } else {
                        // The "h" pattern gives the 12-hour clock value, so 15:00 becomes 3. That
                        // number is then formatted into the AM or PM pattern resource.
                        String pattern = "h";
                        SimpleDateFormat timeFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
                        timeFormatter.setTimeZone(timeZone);
                        int timeInNumber = Integer.parseInt(timeFormatter.format(date));
                        String amPMString = timeAMorPM(date, timeZone);
                        String amPMpattern;
                        if (amPMString.contains("AM")) {
                            amPMpattern = context.getResources().getString(R.string.amPattern);
                        } else {
                            amPMpattern = context.getResources().getString(R.string.pmPattern);
                        }
                        String timeString = String.format(amPMpattern, timeInNumber);
                        text.append(insertSpaceBetweenValues(text.toString()));
                        text.append(timeString);
                    }
                }

                // The zone name is added only when the operand's zone ID differs from the device
                // default.
                if (!timeZone.getID().equals(TimeZone.getDefault().getID())) {
                    text.append(" (");
                    // On API level 24 and above, the short name is chosen according to whether
                    // daylight time applies at this date. Older versions use the long generic
                    // name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text.append(timeZone.getDisplayName(timeZone.inDaylightTime(date), TimeZone.SHORT, Locale.getDefault()));
                    } else {
                        text.append(timeZone.getDisplayName(Locale.getDefault()));
                    }
                    text.append(")");
                }
                break;
            }
            case duration: {
                // Every mode renders the same stored total. The full mode lists each nonzero part
                // in turn, while the single-unit modes convert the total to one unit, for example
                // 90 seconds shown as 1.5 minutes.
                switch (durationDisplayMode) {
                    case full:
                        // A part of exactly 1.0 takes the singular unit word, and any other value,
                        // including negative ones and fractions, takes the plural.
                        if (weeks != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(weeks));
                            text.append(weeks == 1.0 ? context.getResources().getString(R.string.week) : context.getResources().getString(R.string.weeks));
                        }

                        if (days != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(days));
                            text.append(days == 1.0 ? context.getResources().getString(R.string.day) : context.getResources().getString(R.string.days));
                        }

                        if (hours != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(hours));
                            text.append(hours == 1.0 ? context.getResources().getString(R.string.hour) : context.getResources().getString(R.string.hours));
                        }

                        if (minutes != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(minutes));
                            text.append(minutes == 1.0 ? context.getResources().getString(R.string.minute) : context.getResources().getString(R.string.minutes));
                        }

                        if (seconds != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(seconds));
                            text.append(seconds == 1.0 ? context.getResources().getString(R.string.second) : context.getResources().getString(R.string.seconds));
                        }
                        break;
                    // Each of the single-unit modes reads the total once for the digits and again
                    // for the singular or plural test.
                    case seconds: {
                        text.append(insertSpaceBetweenValues(text.toString()));
                        text.append(formatWithSeparator(allInSeconds(0.0)));
                        text.append(allInSeconds(0.0) == 1.0 ? context.getResources().getString(R.string.second) : context.getResources().getString(R.string.seconds));
                        break;
                    }
                    case minutes: {
                        text.append(insertSpaceBetweenValues(text.toString()));
                        text.append(formatWithSeparator(allInMinutes()));
                        text.append(allInMinutes() == 1.0 ? context.getResources().getString(R.string.minute) : context.getResources().getString(R.string.minutes));
                        break;
                    }
                    case hours: {
                        text.append(insertSpaceBetweenValues(text.toString()));
                        text.append(formatWithSeparator(allInHours()));
                        text.append(allInHours() == 1.0 ? context.getResources().getString(R.string.hour) : context.getResources().getString(R.string.hours));
                        break;
                    }
                    case days: {
                        text.append(insertSpaceBetweenValues(text.toString()));
                        text.append(formatWithSeparator(allInDays()));
                        text.append(allInDays() == 1.0 ? context.getResources().getString(R.string.day) : context.getResources().getString(R.string.days));
                        break;
                    }
                    case weeks: {
                        text.append(insertSpaceBetweenValues(text.toString()));
                        text.append(formatWithSeparator(allInWeeks()));
                        text.append(allInWeeks() == 1.0 ? context.getResources().getString(R.string.week) : context.getResources().getString(R.string.weeks));
                        break;
                    }
                    // This mode ignores the week to second parts and lists only the nonzero
                    // calendar-style parts, from years down to seconds.
                    case fullDescription:
                        text = new StringBuffer();
                        if (yearsAfterDate != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(yearsAfterDate));
                            text.append(yearsAfterDate == 1.0 ? context.getResources().getString(R.string.year) : context.getResources().getString(R.string.years));
                        }

                        if (monthsAfterDate != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(monthsAfterDate));
                            text.append(monthsAfterDate == 1.0 ? context.getResources().getString(R.string.month) : context.getResources().getString(R.string.months));
                        }

                        if (daysAfterDate != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(daysAfterDate));
                            text.append(daysAfterDate == 1.0 ? context.getResources().getString(R.string.day) : context.getResources().getString(R.string.days));
                        }

                        if (hoursAfterDate != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(hoursAfterDate));
                            text.append(hoursAfterDate == 1.0 ? context.getResources().getString(R.string.hour) : context.getResources().getString(R.string.hours));
                        }

                        if (minutesAfterDate != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(minutesAfterDate));
                            text.append(minutesAfterDate == 1.0 ? context.getResources().getString(R.string.minute) : context.getResources().getString(R.string.minutes));
                        }

                        if (secondsAfterDate != 0.0) {
                            text.append(insertSpaceBetweenValues(text.toString()));
                            text.append(formatWithSeparator(secondsAfterDate));
                            text.append(secondsAfterDate == 1.0 ? context.getResources().getString(R.string.second) : context.getResources().getString(R.string.seconds));
                        }
                        break;
                }
                break;
            }
            // Numbers and rates are not separated by a space, because nothing is appended before
            // them.
            case number: {
                text.append(formatWithSeparator(number));
                break;
            }
            // The stored rate is always per second. The mode only chooses which unit it is scaled
            // to and which prefix and suffix resources surround it.
            case numberPerSecond: {
                switch (numberPerDurationDisplayMode) {
                    case perSecond: {
                        text.append(context.getResources().getString(R.string.perSecPrefix));
                        text.append(formatWithSeparator(numberPerSecond));
                        text.append(context.getResources().getString(R.string.perSecSuffix));
                        break;
                    }
                    case perMinute: {
                        text.append(context.getResources().getString(R.string.perMinPrefix));
                        text.append(formatWithSeparator(numberPerMinute()));
                        text.append(context.getResources().getString(R.string.perMinSuffix));
                        break;
                    }
                    case perHour: {
                        text.append(context.getResources().getString(R.string.perHourPrefix));
                        text.append(formatWithSeparator(numberPerHour()));
                        text.append(context.getResources().getString(R.string.perHourSuffix));
                        break;
                    }
                    case perDay: {
                        text.append(context.getResources().getString(R.string.perDayPrefix));
                        text.append(formatWithSeparator(numberPerDay()));
                        text.append(context.getResources().getString(R.string.perDaySuffix));
                        break;
                    }
                    case perWeek: {
                        text.append(context.getResources().getString(R.string.perWeekPrefix));
                        text.append(formatWithSeparator(numberPerWeek()));
                        text.append(context.getResources().getString(R.string.perWeekSuffix));
                        break;
                    }
                }
                break;
            }
            // The error kind takes precedence over every other kind, so any other value fields are
            // not shown.
            case error: {
                text.append(context.getResources().getString(R.string.ERROR));
                break;
            }
        }

        // Only the whole part passes through the locale formatter, for grouping. The fraction is
        // copied as it was typed, so trailing zeros such as "2.50" stay visible.
        if (unfinished.length() > 0) {
            // Show the number being typed, keeping its decimal part as entered.
            String minusSign = "";
            String aboveDecimal = unfinished.toString();
            // Every minus sign is stripped for parsing. If only "-" has been typed, the string
            // left over is empty and the branch at the bottom shows the sign alone.
            Boolean hasMinusSign = unfinished.toString().contains("-");
            if (hasMinusSign) {
                minusSign = "-";
                aboveDecimal = unfinished.toString().replace("-", "");
            }
            if (aboveDecimal.length() > 0) {
                NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                DecimalFormat df = (DecimalFormat) nf;
                char decimalCharacter = df.getDecimalFormatSymbols().getDecimalSeparator();
                // The search is for the default locale's decimal separator, so in a locale that
                // uses a comma, "3,5" is treated as whole part 3 and fraction ",5".
                int indexOfDecimalPoint = unfinished.toString().indexOf(decimalCharacter);
                if (indexOfDecimalPoint < 0) {
                    // In a US locale, "-12345" parses to 12345 and is shown as "-12,345".
                    Double aboveDecimalValue = Double.parseDouble(aboveDecimal);
                    double aboveNumber = Math.floor(aboveDecimalValue);
                    text.append(insertSpaceBetweenValues(text.toString()));
                    text.append(minusSign);
                    text.append(formatWithSeparator(aboveNumber));
                } else {
                    // The sign is kept because the substring still contains it. For example,
                    // "-1234.50" renders as "-1,234" followed by ".50".
                    double aboveNumber = Math.floor(Double.parseDouble(unfinished.toString().substring(0, indexOfDecimalPoint)));
                    String belowDecimal = unfinished.toString().substring(indexOfDecimalPoint);
                    text.append(insertSpaceBetweenValues(text.toString()));
                    text.append(formatWithSeparator(aboveNumber));
                    text.append(belowDecimal);
                }
            } else {
                // Shows just the sign while nothing else has been typed.
                text.append(insertSpaceBetweenValues(text.toString()));
                text.append(minusSign);
            }
        }

        return text.toString();
    }

    /**
     * Returns a single space when text already exists. This keeps the first piece free of a
     * leading space.
     */
    private String insertSpaceBetweenValues(String string) {
        return (string.length() == 0 ? "" : " ");
    }

    /**
     * Uses the default NumberFormat for the locale, which adds grouping and keeps at most three
     * fraction digits. For example, 1234.5678 becomes "1,234.568" in a US locale.
     */
    private String formatWithSeparator(Double value) {
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        return nf.format(value);
    }

    /**
     * Compares the value fields. A date counts only when both operands are dates, and the time
     * zone and the display modes are ignored.
     */
    @NonNull
    private Boolean equals(Operand target) {
        return (unfinished.equals(target.unfinished)) &&
                (weeks.equals(target.weeks)) &&
                (days.equals(target.days)) &&
                (hours.equals(target.hours)) &&
                (minutes.equals(target.minutes)) &&
                (seconds.equals(target.seconds)) &&
                (number.equals(target.number)) &&
                (isNumber == target.isNumber) &&
                (numberPerSecond.equals(target.numberPerSecond)) &&
                (isNumberPerSecond == target.isNumberPerSecond) &&
                ((!isDate && !target.isDate) || (isDate && target.isDate && date.equals(target.date))) &&
                (isError == target.isError) &&
                (yearsAfterDate.equals(target.yearsAfterDate)) &&
                (monthsAfterDate.equals(target.monthsAfterDate)) &&
                (daysAfterDate.equals(target.daysAfterDate)) &&
                (hoursAfterDate.equals(target.hoursAfterDate)) &&
                (minutesAfterDate.equals(target.minutesAfterDate)) &&
                (secondsAfterDate.equals(target.secondsAfterDate));
    }
}
