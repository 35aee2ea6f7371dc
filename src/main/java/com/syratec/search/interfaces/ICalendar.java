/*
 * Declares five queries that each return a long point in time; two take an int offset.
 */
package com.syratec.search.interfaces;

public interface ICalendar {

    long getTodayMidnight();

    long getTodayUpcomingMidnight();

    long getYesterdayMidnight();

    long getLastWeekMidnight(final int offset);

    long getTimestamp2YearsBackInSec(final int offset2years);
}
