/*
 * Holds the event's time zone and a set of shared date formatters, converting between Date values
 * and strings in a database timestamp pattern, a plain year-month-day pattern and a
 * weekday-month-day display pattern. init applies one zone to every formatter, so it should run
 * before any conversion. Until then the formatters use the device's default zone and
 * getEventTimeZone returns null.
 */
package com.ralnevel.android.eventedge.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleDateUtil {
    private static TimeZone timeZone;
    private static final SimpleDateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("EEEE, MMMM dd");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat VIDEO_DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM dd");
    private static final SimpleDateFormat MATERIAL_DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM dd");
    private static final SimpleDateFormat SURVEY_DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM dd");

    public static TimeZone getEventTimeZone() {
        return timeZone;
    }

    /**
     * Stores the zone and applies it to every formatter, so the same instant formats by the
     * event's clock. For example, a Date at 00:00 UTC formatted with the database pattern after
     * init with a UTC-5 zone gives the previous day at 19:00:00.
     */
    public static void init(TimeZone timeZone) {
        ScheduleDateUtil.timeZone = timeZone;
        DB_DATE_FORMAT.setTimeZone(timeZone);
        DISPLAY_FORMAT.setTimeZone(timeZone);
        DATE_FORMAT.setTimeZone(timeZone);
        VIDEO_DATE_FORMAT.setTimeZone(timeZone);
        MATERIAL_DATE_FORMAT.setTimeZone(timeZone);
        SURVEY_DATE_FORMAT.setTimeZone(timeZone);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text in the event zone and throws ParseException when the text
     * does not match.
     */
    public static Date getDBDate(String dateString) throws ParseException {
        return DB_DATE_FORMAT.parse(dateString);
    }

    public static String getDBDate(Date date) {
        return DB_DATE_FORMAT.format(date);
    }

    /**
     * The display pattern has no year, so a parsed Date takes SimpleDateFormat's default year of
     * 1970.
     */
    public static Date getDisplayDate(String dateString) throws ParseException {
        return DISPLAY_FORMAT.parse(dateString);
    }

    public static String getDisplayDate(Date date) {
        return DISPLAY_FORMAT.format(date);
    }

    public static String getVideoDisplayDate(Date date) {
        return VIDEO_DATE_FORMAT.format(date);
    }

    public static String getMaterialDisplayDate(Date date) {
        return MATERIAL_DATE_FORMAT.format(date);
    }

    public static Date getSimpleDate(String dateString) throws ParseException {
        return DATE_FORMAT.parse(dateString);
    }

    public static String getSimpleDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String getSurveyDisplayDate(Date date) {
        return SURVEY_DATE_FORMAT.format(date);
    }
}
