/*
 * Turns dates into user-facing strings and converts between Date objects and fixed text layouts,
 * using formatters held in static fields that every call shares. The two relative-time methods
 * choose an elapsed-time phrase from plural resources using daysBetween and hoursBetween, and fall
 * back to the caller's formatter for older dates. Each remaining method wraps one formatter, so
 * the layout and time zone of a string depend on which method produced it.
 */
package com.ralnevel.android.eventedge.util;

import android.content.Context;

import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	private static final SimpleDateFormat twtimeformat = new SimpleDateFormat("MMMM dd",Locale.getDefault());
		
	/**
	 * The zone is never set here, so this formatter works in the default zone in force when the
	 * class loads; the two getDBDate overloads share it, so text formatted by one parses back to
	 * the same second with the other.
	 */
	private static final SimpleDateFormat DB_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss",Locale.getDefault());

	public static final SimpleDateFormat EVENT_DATE_FORMAT = new SimpleDateFormat(
			"MMM dd, yyyy",Locale.getDefault());

	private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat(
			"EEEE, MMMM dd",Locale.getDefault());

	private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
	
	private static final SimpleDateFormat RSS_DATE_FORMAT = new SimpleDateFormat(
			"MMMM dd, yyyy",Locale.getDefault());

	
	private static final SimpleDateFormat GAMIFICATION_DATE_FORMAT = new SimpleDateFormat("MM/dd 'at' hh:mmaa",Locale.getDefault());
	
	/**
	 * Same day: more than 60 minutes shows whole hours, 1 to 60 minutes shows minutes, under a
	 * minute shows seconds, and a time not yet past shows the now text. 1 to 29 days shows days,
	 * and 30 or more uses the twtimeformat argument, which shadows the static field of that name.
	 */
	public static String getTWTimeString(Context context, Date fromdate, SimpleDateFormat twtimeformat) {
		long time = fromdate.getTime();
		Date oldDate = new Date(time);
		Calendar c1 = Calendar.getInstance();
		c1.setTime(oldDate);
		Calendar c2 = Calendar.getInstance();

		String dateStr = "";

		// relative time within 30 days, formatted date otherwise
		int days = DateUtil.daysBetween(c1.getTime(), c2.getTime());
		if (days == 0) {

			int minutes = DateUtil.hoursBetween(c1.getTime(), c2.getTime());
			// hoursBetween yields whole minutes, so 150 minutes becomes 150 / 60 = 2 hours ago,
			// while exactly 60 stays in the minutes branch.
			if (minutes > 60) {
				minutes = minutes / 60;
				dateStr = context.getResources().getQuantityString(
						R.plurals.feed_time_hours_ago, minutes, minutes);
			} else if (minutes <= 60 && minutes > 0) {
				dateStr = context.getResources().getQuantityString(
						R.plurals.feed_time_minutes_ago, minutes, minutes);
			} else {
				// Reached when less than a minute has passed, or when fromdate is later than now,
				// in which case seconds is not positive.
				int seconds = (int) ((c2.getTimeInMillis() - c1
						.getTimeInMillis()) / 1000);
				if (seconds > 0) {
					dateStr = context.getResources().getQuantityString(
							R.plurals.feed_time_seconds_ago, seconds, seconds);
				} else {
					dateStr = context.getResources().getString(
							R.string.feed_time_now);
				}
			}
		} else {
			if (days < 30) {
				dateStr = context.getResources().getQuantityString(
						R.plurals.feed_time_days_ago, days, days);
			} else {
				dateStr = twtimeformat.format(oldDate);
			}
		}

		return dateStr;
	}
	

	/**
	 * Same steps and thresholds as getTWTimeString; only the formatter used for dates 30 or more
	 * days old differs.
	 */
	public static String getFeedTimeString(Context context, Date fromdate, SimpleDateFormat feedtimeformat) {
		long time = fromdate.getTime();
		Date oldDate = new Date(time);
		Calendar c1 = Calendar.getInstance();
		c1.setTime(oldDate);
		Calendar c2 = Calendar.getInstance();

		String dateStr = "";

		// relative time within 30 days, formatted date otherwise
		int days = DateUtil.daysBetween(c1.getTime(), c2.getTime());
		if (days == 0) {

			int minutes = DateUtil.hoursBetween(c1.getTime(), c2.getTime());
			if (minutes > 60) {
				minutes = minutes / 60;
				dateStr = context.getResources().getQuantityString(
						R.plurals.feed_time_hours_ago, minutes, minutes);
			} else if (minutes <= 60 && minutes > 0) {
				dateStr = context.getResources().getQuantityString(
						R.plurals.feed_time_minutes_ago, minutes, minutes);
			} else {
				int seconds = (int) ((c2.getTimeInMillis() - c1
						.getTimeInMillis()) / 1000);
				if (seconds > 0) {
					dateStr = context.getResources().getQuantityString(
							R.plurals.feed_time_seconds_ago, seconds, seconds);
				} else {
					dateStr = context.getResources().getString(
							R.string.feed_time_now);
				}
			}
		} else {
			if (days < 30) {
				dateStr = context.getResources().getQuantityString(
						R.plurals.feed_time_days_ago, days, days);
			} else {
				dateStr = feedtimeformat.format(oldDate);
			}
		}

		return dateStr;
	}
	
	
	
	
	/**
	 * Returns whole minutes from d1 to d2, truncated toward zero and negative when d1 is later.
	 */
	public static int hoursBetween(Date d1, Date d2) {

		return (int) ((d2.getTime() - d1.getTime()) / 60000);
	}

	/**
	 * Counts whole 24-hour periods, not calendar days: 47 hours apart gives 1, and 23 hours across
	 * midnight gives 0.
	 */
	public static int daysBetween(Date d1, Date d2) {
		return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Return the date object from a date string.
	 * 
	 * @param dateString
	 * @throws ParseException 
	 */
	public static Date getDBDate(String dateString) throws ParseException {
		return DB_DATE_FORMAT.parse(dateString);
	}
	public static String getGamifucationDate(Date date) {
		return GAMIFICATION_DATE_FORMAT.format(date);
	}

	/**
	 * Return the database date string for a date object.
	 * 
	 * @param date
	 */
	public static String getDBDate(Date date){
		return DB_DATE_FORMAT.format(date);
	}

	public static String getDisplayDate(Date date) {
		// Use default time zone to communicate with users
		DISPLAY_FORMAT.setTimeZone(TimeZone.getDefault());
		return DISPLAY_FORMAT.format(date);
	}
	
	public static String getRSSDisplayDate(Date date) {
		// Use default time zone to communicate with users
		RSS_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
		return RSS_DATE_FORMAT.format(date);
	}

	/**
	 * The pattern ends in Z, so the input must carry a numeric offset such as -0700, and that
	 * offset, not the device zone, fixes the instant.
	 */
	public static Date getFullDate(String date) throws ParseException {
		return FULL_DATE_FORMAT.parse(date);
	}
	
	
}
