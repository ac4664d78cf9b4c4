/*
 * Holds a calendar day (year, month 1–12, day) with no time and no time zone. It can be built from
 * the current moment, a copy, three ints, a year-month-day string, a `Calendar`, or a `Date` in a
 * given zone. Day, month and year arithmetic and ordering go through a default-zone `Calendar`
 * that `getCalendar` creates each time. Equality and hashing use the three fields directly.
 */
package cz.drabevex.sqljet.types;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * datum bez casove informace a bez vazby na casovou zonu
 */
public class FreeDate implements Comparable<FreeDate>, Serializable {

    private static final long serialVersionUID = 1L;

    private int year;
    /**
     * One-based month, unlike `Calendar.MONTH`. `initFrom` adds 1 and the `getCalendar` methods
     * subtract 1.
     */
    private int month;
    private int day;

    /**
     * Today's date in the default time zone.
     */
    public FreeDate() {
        initFrom(Calendar.getInstance());
    }

    public FreeDate(FreeDate date) {
        init(date.year, date.month, date.day);
    }

    /**
     * The round trip through the lenient `Calendar` normalizes out-of-range input. For example,
     * `(year, 13, 1)` becomes `(year+1, 1, 1)`, and day 0 becomes the last day of the previous
     * month.
     */
    public FreeDate(int year, int month, int day) {
        init(year, month, day);
        initFrom(getCalendar());
    }

    /**
     * Parses the first three dash-separated parts with no normalization, and ignores any extra
     * parts. Too few parts or non-numeric text is rethrown as a `ParseException` at offset 0. A
     * null argument fails in `split`, before the `try`.
     */
    public FreeDate(String dateString) throws ParseException {
        String[] toParse = dateString.split("-");
        try {
            init(Integer.parseInt(toParse[0]), Integer.parseInt(toParse[1]), Integer.parseInt(toParse[2]));
        } catch (Exception e) {
            throw new ParseException(e.getLocalizedMessage(), 0);
        }
    }

    public FreeDate(Calendar calendar) {
        initFrom(calendar);
    }

    /**
     * The fields are taken in the given zone, so the same instant can give different days in
     * different zones.
     */
    public FreeDate(Date date, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(date);
        initFrom(calendar);
    }

    private void initFrom(Calendar calendar) {
        init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void init(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public int compareTo(FreeDate date) {
        // Both calendars are built in the default zone at midnight, so the result follows year,
        // then month, then day.
        return getCalendar().compareTo(date.getCalendar());
    }

    public boolean equals(FreeDate date) {
        if ((year == date.year) && (month == date.month) && (day == date.day)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Null and other types fail the `instanceof` check and return false.
        if (o instanceof FreeDate) {
            return equals((FreeDate) o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Month is multiplied by 13 and day fits below 32. For example, year 1, month 2, day 3
        // gives (13+2)*32+3 = 483.
        return (year * 13 + month) * 32 + day;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // `clear()` zeroes the time fields, so the `Calendar` is set to midnight with no leftover
        // milliseconds from `getInstance`.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    public Calendar getCalendar(TimeZone tz) {
        Calendar calendar = Calendar.getInstance(tz);
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    /**
     * The instant at which this day begins in `tz`.
     */
    public Date getDate(TimeZone tz) {
        Calendar calendar = getCalendar(tz);
        return calendar.getTime();
    }

    public FreeDate tomorow() {
        Calendar cal = getCalendar();
        // `Calendar.add` carries over month and year ends.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return new FreeDate(cal);
    }

    public FreeDate yesterday() {
        Calendar cal = getCalendar();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return new FreeDate(cal);
    }

    public FreeDate nextMonth() {
        Calendar cal = getCalendar();
        // `Calendar.add` clamps the day to the target month's length. For example, day 31 plus one
        // month into a 30-day month gives day 30.
        cal.add(Calendar.MONTH, 1);
        return new FreeDate(cal);
    }

    public FreeDate lastMonth() {
        Calendar cal = getCalendar();
        cal.add(Calendar.MONTH, -1);
        return new FreeDate(cal);
    }

    public FreeDate lastYear() {
        Calendar cal = getCalendar();
        // A 29 February date becomes 28 February in a non-leap year.
        cal.add(Calendar.YEAR, -1);
        return new FreeDate(cal);
    }

    public FreeDate nextYear() {
        Calendar cal = getCalendar();
        cal.add(Calendar.YEAR, 1);
        return new FreeDate(cal);
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        // Year unpadded, month and day padded to two digits, in the dash format that the string
        // constructor parses back.
        StringBuilder buffer = new StringBuilder(11);
        buffer.append(year);
        buffer.append("-");
        if (month < 10) {
            buffer.append("0");
        }
        buffer.append(month);
        buffer.append("-");
        if (day < 10) {
            buffer.append("0");
        }
        buffer.append(day);
        return buffer.toString();
    }

}
