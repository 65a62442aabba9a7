package com.obdevan.android.library.utilities;

import android.content.Context;
import android.util.Log;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.utilities.locale.LocaleHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.ocpsoft.prettytime.PrettyTime;

public class DateUtils {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";
    /**
     * Both formatters are shared static instances created once in the static block and reused by
     * every call.
     */
    private static final SimpleDateFormat dateTimeFormat;
    private static final SimpleDateFormat dateOnlyFormat;
    private static final String TIME_ZONE = "UTC";

    static {
        // Only the date-time formatter is pinned to UTC, so the literal 'Z' in its pattern matches
        // the zone it actually formats and parses in.
        dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        dateOnlyFormat = new SimpleDateFormat(DATE_ONLY_FORMAT);
    }

    /**
     * Returns a time stamp for the current moment in date than time format
     *
     * @return a time stamp for the current moment
     */
    public static synchronized String getTimeStamp() {
        // The stamp is the current instant in UTC, for example "2020-01-31T23:05:09Z".
        String timeStamp = dateTimeFormat.format(new Date());
        Log.i(DateUtils.class.getName() + ".getTimeStamp()", timeStamp);
        return timeStamp;
    }

    /**
     * Returns a Date object from the time stamp
     *
     * @return a Date object from the time stamp
     */
    public static Date getDate(String timeStamp) {
        return getDate(timeStamp, false);
    }

    /**
     * Returns a Date object from the time stamp
     *
     * @param dateOnly whether this is an only date string (no time component)
     * @return a Date object from the time stamp
     */
    public static synchronized Date getDate(String timeStamp, boolean dateOnly) {
        Date date = null;
        // The timeStamp argument must not be null, because isEmpty() is called on it before any
        // check.
        Boolean empty = timeStamp.isEmpty();

        try {
            // An empty string skips parsing, so the method returns null rather than throwing.
            if (!empty){
                // The flag chooses the pattern: true expects "yyyy-MM-dd" only, and false expects
                // the full UTC date-time stamp.
                date = (dateOnly ? dateOnlyFormat : dateTimeFormat).parse(timeStamp);
            }
        } catch (ParseException ex) {
            // Parse failures are rethrown unchecked as ObdeVanException, so callers do not handle
            // ParseException.
            throw new ObdeVanException(String.format("An error occurred while attempting to parse date from this timestamp : " + timeStamp, ex.getMessage()));
        }

        return date;
    }

    /**
     * Returns a formatted string representing the input date
     * @param context
     * @param date
     * @return
     */
    public static String getLocaleFormattedDate(Context context, Date date) {
        // Declare date format as YYYY-MM-DD
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_ONLY_FORMAT);
        return getLocaleFormattedDate(context, date, dateFormat);
    }

    /**
     * Returns a formatted string representing the input date
     * @param context
     * @param date
     * @param simpleDateFormat
     * @return
     */
    public static String getLocaleFormattedDate(Context context, Date date, SimpleDateFormat simpleDateFormat) {
        // The output follows the device's locale date setting rather than any pattern passed in.
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        // Format the date according to the current locale
        return format.format(date);
    }

    /**
     * Returns a formatted string representing the input date
     * @param context
     * @param formattedDate
     * @return
     */
    public static String getLocaleFormattedDate(Context context, String formattedDate) {
        // Declare date format as YYYY-MM-DD
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(DATE_ONLY_FORMAT);
        return getLocaleFormattedDate(context, formattedDate, dateFormat);
    }

    /**
     * Returns a formatted string representing the input date
     *
     * @param context
     * @param formattedDate
     * @return
     */
    public static String getLocaleFormattedDate(Context context, String formattedDate, SimpleDateFormat dateFormate) {
        String returnValue = null;
        try {
            // Attempt to parse the date correctly according to our format
            Date tempDate = dateFormate.parse(formattedDate);
            DateFormat format = android.text.format.DateFormat.getDateFormat(context);
            returnValue = format.format(tempDate);
        } catch (ParseException ex) {
            CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("DateUtils.getLocaleFormattedDate:" + formattedDate, ex));
        }
        return returnValue;
    }

    /**
     * Returns the milliseconds as "HH:mm:ss"; with reduced accuracy, larger units are left out
     * when the value doesn't reach them
     *
     * @param millis
     * @param reduceFormateAccuracy
     * @return
     */
    public static String getMillisecondsAsHoursMinutesAndSecondsString(long millis, boolean reduceFormateAccuracy) {
        String returnValue = "";

        if (!reduceFormateAccuracy) {
            // Each unit is derived from the truncated value of the smaller one, so leftover
            // milliseconds are dropped.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
            long minutes = TimeUnit.SECONDS.toMinutes(seconds);
            long hours = TimeUnit.MINUTES.toHours(minutes);
            // Hours wrap at 24, so 90,061,000 ms (25h 1m 1s) prints as "01:01:01".
            returnValue = String.format("%02d:%02d:%02d", hours % 24, minutes % 60, seconds % 60);
        } else {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
            // Below one minute the result is the bare seconds count, for example 45,000 ms gives
            // "45".
            if (seconds >= 60) {
                long minutes = TimeUnit.SECONDS.toMinutes(seconds);
                // Exactly 60 minutes still takes the minutes-only branch, so 3,600,000 ms prints
                // as "00:00" because minutes % 60 is 0.
                if (minutes > 60) {
                    long hours = TimeUnit.MINUTES.toHours(minutes);
                    returnValue = String.format("%02d:%02d:%02d", hours % 24, minutes % 60, seconds % 60);
                } else
                    returnValue = String.format("%02d:%02d", minutes % 60, seconds % 60);
            } else {
                returnValue = String.valueOf(seconds);
            }
        }
        return returnValue;
    }

    /**
     * Returns the difference between two dates in milliseconds
     * @param date1
     * @param date2
     * @return
     */
    public static long getDifferenceInMillis(Date date1, Date date2) {
        long differenceInMilliSeconds;
        // The result is always non-negative whichever date comes first.
        if (date1.getTime() > date2.getTime()) {
            differenceInMilliSeconds = date1.getTime() - date2.getTime();
        } else {
            differenceInMilliSeconds = date2.getTime() - date1.getTime();
        }
        return differenceInMilliSeconds;
    }

    /**
     * Returns the difference between two dates in seconds
     * @param date1String
     * @param date2String
     * @return
     */
    public static long getDifferenceInSeconds(String date1String, String date2String) {
        // The result is signed, positive when date2String is later, and the division truncates
        // sub-second parts toward zero. Both strings must parse as full date-time stamps, because
        // an empty one yields null and fails on getTime().
        return ((getDate(date2String).getTime() - getDate(date1String).getTime()) / 1000);
    }

    /**
     * Returns the difference between two dates in years
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int getDifferenceInYears(Date date1, Date date2) {

        // The dates are swapped so the Calendar overload always receives them as earlier and then
        // later.
        if (date1.getTime() > date2.getTime()) {
            Date tempDate = date1;
            date1 = date2;
            date2 = tempDate;
        }

        Calendar d1 = getCalendar(date1);
        Calendar d2 = getCalendar(date2);

        return getDifferenceInYears(d1, d2);
    }

    /**
     * Returns the difference between two dates in years
     *
     * @param earlierDate
     * @param laterDate
     * @return
     */
    public static int getDifferenceInYears(Calendar earlierDate, Calendar laterDate) {
        // The raw year gap is reduced by one when the later date has not yet reached the
        // anniversary. For example, 2000-06-15 to 2010-06-14 gives 9.
        int diff = laterDate.get(Calendar.YEAR) - earlierDate.get(Calendar.YEAR);

        boolean firstMonthIsAfterLastMonth = earlierDate.get(Calendar.MONTH) > laterDate.get(Calendar.MONTH) ? true : false;
        boolean sameMonthAndLaterDay = earlierDate.get(Calendar.MONTH) == laterDate.get(Calendar.MONTH)
                && earlierDate.get(Calendar.DAY_OF_MONTH) > laterDate.get(Calendar.DAY_OF_MONTH) ? true
                : false;

        // On the anniversary day itself, neither condition holds and no year is subtracted.
        if (firstMonthIsAfterLastMonth || sameMonthAndLaterDay) {
            diff--;
        }

        return diff;
    }

    /**
     * Returns the difference between two dates as a string
     *
     * @param date1
     * @param date2
     * @return
     */
    public static String getDateDifferenceAsString(Context context, Date date1, Date date2) {
        // date2 is the reference moment, so date1 is described relative to it, for example "3 days
        // ago" or "in 2 hours".
        PrettyTime p = new PrettyTime(date2);

        // Locales that LocaleHelper reports as unsupported fall back to English output.
        if(!LocaleHelper.isCurrentLocaleSupported(context)) {
            // Force our pretty time lib to English if the language isn't supported by them
            p.setLocale(Locale.ENGLISH);
        }

        return p.format(date1);
    }

    /**
     * Returns the difference between two dates as a string
     *
     * @param date1
     * @param date2
     * @return
     */
    public static String getDateDifferenceWithoutDecoration(Context context, Date date1, Date date2) {
        PrettyTime p = new PrettyTime(date2);

        if(!LocaleHelper.isCurrentLocaleSupported(context)) {
            // Force our pretty time lib to English if the language isn't supported by them
            p.setLocale(Locale.ENGLISH);
        }

        // formatDuration gives the span alone, for example "3 days", without the "ago" or "in"
        // wording that format adds.
        return p.formatDuration(date1);
    }
    
    /**
     * Returns a readable duration string for a number of seconds
     *
     * @param context
     * @param time
     * @return a readable duration string in hours, minutes and seconds
     */
    public static String getTimeString(Context context, long time) {
        String timeString;

        if (time >= 3600) {
            // The cast applies to time before the division, so values beyond the int range lose
            // their high bits.
            int hour = (int) time / 3600;
            long minutes = (time / 60) - (hour * 60);
            // For example, 3,725 seconds gives 1 hour, 2 minutes and 5 seconds.
            long seconds = time - (minutes * 60) - (hour * 3600);

            timeString = hour + " " + context.getString((hour > 1) ? R.string.hours_many : R.string.hours_one) +
                    ((minutes > 0) ? " " + minutes + " " + context.getString((minutes > 1) ? R.string.minutes_many : R.string.minutes_one) : "") +
                    ((seconds > 0) ? " " + seconds + " " + context.getString((seconds > 1) ? R.string.seconds_many : R.string.seconds_one) : "");
        } else if (time >= 60) {
            int minutes = (int) time / 60;
            long seconds = time - (minutes * 60);

            timeString = minutes + " " + context.getString((minutes > 1) ? R.string.minutes_many : R.string.minutes_one) +
                    ((seconds > 0) ? " " + seconds + " " + context.getString((seconds > 1) ? R.string.seconds_many : R.string.seconds_one) : "");
        } else {
            // Zero and negative values use the singular seconds label, because only values above
            // one take the plural.
            timeString = time + " " + context.getString((time > 1) ? R.string.seconds_many : R.string.seconds_one);
        }

        return timeString;
    }

    private static Calendar getCalendar(Date date) {
        // The calendar uses the default time zone, so year, month and day comparisons follow the
        // device's local date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
