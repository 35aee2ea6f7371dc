/*
 * Converts calendar boundaries into Unix epoch seconds for a given time zone ID, or for the JVM
 * default zone when the ID is blank. Each public method starts from one of two private calendars
 * set to today at 00:00:00 or 23:59:59, optionally shifts it by days, weeks or years, and divides
 * the milliseconds by 1000.
 */
package com.syratec.search.impl;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class CalendarImpl {

    public long getTodayMidnight(final String timezone) {
        Calendar date = getCalendarTodayMidnight(timezone);
        return date.getTimeInMillis() / 1000L;
    }

    public long getTodayUpcomingMidnight(final String timezone) {
        Calendar date = getCalendarTodayUpcomingMidnight(timezone);
        return date.getTimeInMillis() / 1000L;
    }

    /**
     * Steps back one calendar day from today's midnight rather than subtracting 86400 seconds, so
     * a daylight saving change still lands on midnight.
     */
    public long getYesterdayMidnight(final String timezone) {
        Calendar date = getCalendarTodayMidnight(timezone);
        date.add(Calendar.DATE, -1);
        return date.getTimeInMillis() / 1000L;
    }

    /**
     * A negative weekBack moves into earlier weeks; the Sunday is picked within the shifted week
     * as bounded by the calendar's locale-dependent first day of week.
     */
    public long getLastWeekMidnight(int weekBack, final String timezone) {
        Calendar date = getCalendarTodayMidnight(timezone);
        date.add(Calendar.WEEK_OF_YEAR, weekBack);
        date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        return date.getTimeInMillis() / 1000L;
    }

    /**
     * Example: with dayBack 1, the result is midnight of the day after today's date two years ago.
     */
    public long getTimestamp2YearsBackInSec(final int dayBack,  final String timezone) {
        Calendar date = getCalendarTodayMidnight(timezone);
        date.add(Calendar.YEAR, -2);
        date.add(Calendar.DAY_OF_YEAR, dayBack);

        return date.getTimeInMillis() / 1000L;
    }

    private Calendar getCalendarTodayMidnight(final String timezone){
        Calendar date;
        if (!StringUtils.isBlank(timezone)){
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, rather than
            // failing.
            date = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        } else {
            date = Calendar.getInstance();
        }

        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    private Calendar getCalendarTodayUpcomingMidnight(final String timezone){
        Calendar date;
        if (!StringUtils.isBlank(timezone)){
            date = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        } else {
            date = Calendar.getInstance();
        }

        // Despite the method name, this is the last whole second of today, not the following
        // midnight.
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }
}
