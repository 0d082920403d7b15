/*
 * Supplies date formatters and parse or format helpers in three time zones: the event zone from
 * ScheduleDateUtil, the server zone stored as an event setting, or the device default when no zone
 * is set. Every method creates a new SimpleDateFormat, so callers own the returned formatter and
 * no formatter state is shared between calls. Patterns come from the private constants below;
 * database strings use the yyyy-MM-dd HH:mm:ss layout in whatever zone the chosen parser carries.
 */
package com.ralnevel.android.eventedge.util;

import android.content.Context;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtil2 {
	private static final String DB_DATE_FORMAT = "yyyy-MM-dd";
	private static final String FULL_DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String FULL_DB_DATE_WITH_TIMEZONE = "yyyy-MM-dd HH:mm:ss Z";
	private static final String TWITTER_DATE_WITH_TIMEZONE = "EEE MMM dd HH:mm:ss ZZZZZ yyyy";
	private static final String DISPLAY_DATE = "EEEE, MMMM dd";
	private static final String DISPLAY_SHORT_DATE = "EE, MMM dd";
	private static final String TIME_AM_PM = "h:mma";
	private static final String DISPLAY_TWITTER_DATE = "d MMM";
	private static final String DISPLAY_FEED_DATE = "d MMM";

	public static String getDisplayDateForHappeningNow() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault());
		return dateFormat.format(new Date());
	}

	public static String getDisplayDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault());
		return dateFormat.format(date);
	}
	/**
	 * Parses with getDbDateParser, which keeps the device default zone, then formats in that same
	 * zone; text that does not match the database layout yields an empty string instead of an
	 * exception.
	 */
	public static String getDisplayDateInEventTimeZone(String dateString){
		SimpleDateFormat dateDBParser = DateUtil2.getDbDateParser();
		try {
			return DateUtil2.getDisplayDate(dateDBParser.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static SimpleDateFormat getOnlyDateParserForEventTime() {
		SimpleDateFormat format = new SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault());
		format.setTimeZone(ScheduleDateUtil.getEventTimeZone());
		return format;
	}
	
	/**
	 * Example: a time rendered as 3:05PM by getTimeDate comes back as 3:05pm; lowercasing uses the
	 * default locale.
	 */
	public static String getTimeDateLowercase(Date date) {
		return getTimeDate(date).toLowerCase();
	}
	
	public static String getTimeDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_AM_PM, Locale.getDefault());
		dateFormat.setTimeZone(ScheduleDateUtil.getEventTimeZone());
		return dateFormat.format(date);
	}

	public static Date parseDBDateInEventTime(String dateString) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(DateUtil2.FULL_DB_DATE_FORMAT, Locale.getDefault());
		df.setTimeZone(ScheduleDateUtil.getEventTimeZone());
		return df.parse(dateString);
	}

	public static SimpleDateFormat getDbDateParser() {
		return new SimpleDateFormat(FULL_DB_DATE_FORMAT, Locale.getDefault());
	}
	
	public static SimpleDateFormat getDbDateParserForEventTime() {
		SimpleDateFormat format = new SimpleDateFormat(FULL_DB_DATE_FORMAT, Locale.getDefault());
		format.setTimeZone(ScheduleDateUtil.getEventTimeZone());
		return format;
	}
	
	public static SimpleDateFormat getDbDateParserForServerTime() {
		SimpleDateFormat format = new SimpleDateFormat(FULL_DB_DATE_FORMAT, Locale.getDefault());
		// Reads the server_timezone setting of the current event; an ID that TimeZone does not
		// recognise makes the formatter fall back to GMT.
		format.setTimeZone(TimeZone.getTimeZone(EventSettings.getString("server_timezone", EventEdgeApplication.EVENT_ID)));
		return format;
	}

	public static SimpleDateFormat getDisplayDateFormat() {
		return new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault());
	}
	public static SimpleDateFormat getDisplayShortDateFormat() {
		return new SimpleDateFormat(DISPLAY_SHORT_DATE, Locale.getDefault());
	}

	public static SimpleDateFormat getDisplayDateFormatEventTimeZone() {
		SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault());
		format.setTimeZone(ScheduleDateUtil.getEventTimeZone());
		return format;
	}
	
	public static SimpleDateFormat getDisplayTimeFormatForEventTime() {
		SimpleDateFormat format = new SimpleDateFormat(TIME_AM_PM, Locale.getDefault());
		format.setTimeZone(ScheduleDateUtil.getEventTimeZone());
		return format;
	}

	/**
	 * The string resource receives the two pattern pieces as format arguments, and its result
	 * becomes the pattern, so any unquoted letters the resource adds are read as pattern letters.
	 */
	public static SimpleDateFormat getMessageDisplayFormat(Context context) {
		String formatString = context.getString(R.string.message_post_date_time,"hh:mma "," M/d");
		return new SimpleDateFormat(formatString, Locale.getDefault());
	}
	public static SimpleDateFormat getGamificationDisplayFormat(Context context) {
		String formatString = context.getString(R.string.gamification_completed_on_datetime,"MM/dd "," hh:mm aa");
		return new SimpleDateFormat(formatString, Locale.getDefault());
	}

	public static SimpleDateFormat getLocalDateWithOtherTimeZone() {
		return new SimpleDateFormat(FULL_DB_DATE_WITH_TIMEZONE, Locale.getDefault());
	}

	/**
	 * The offset in the text fixes the instant, so the result does not depend on the device zone.
	 */
	public static Date getLocalDateWithOtherTimeZone(String dateString) throws ParseException {
		return new SimpleDateFormat(FULL_DB_DATE_WITH_TIMEZONE, Locale.getDefault()).parse(dateString);
	}

	public static SimpleDateFormat getTwitterDate() {
		// An English locale lets English day and month names parse whatever the device language
		// is; ZZZZZ accepts a numeric offset such as +0000.
		return new SimpleDateFormat(TWITTER_DATE_WITH_TIMEZONE, Locale.ENGLISH);

	}
	public static SimpleDateFormat getTwitterDisplayDate() {
		return new SimpleDateFormat(DISPLAY_TWITTER_DATE, Locale.getDefault());

	}
	public static SimpleDateFormat getFeedDisplayDate() {
		return new SimpleDateFormat(DISPLAY_FEED_DATE, Locale.getDefault());

	}
}
