/*
 * Date helpers and a formatter that turns a timestamp into a relative label. The start-of-day and
 * start-of-year helpers zero the time fields of the current local Calendar. getDisplayTime
 * compares the elapsed time and those boundaries against a given date to choose a label: now,
 * minutes ago, time today, yesterday or days ago with a time, or days ago alone for earlier years.
 */
package com.welvavia.tweetsgoingon.utility;

import android.content.Context;

import com.welvavia.tweetsgoingon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	/* Format used to show the time */
	public static String FORMAT_24H = "yyyy-MM-dd HH:mm:ss";
	public static String FORMAT_12H = "yyyy-MM-dd hh:mm a";
	public static String SIMPLE_FORMAT_12H_TIME = "h:mm a";
	public static String SIMPLE_FORMAT_DATE = "yyyy-MM-dd";
	public static String SIMPLE_FORMAT_MONTH_DAY_TIME = "MMM d, yyyy h:mm a";
	
	private static SimpleDateFormat sTimeFormat = new SimpleDateFormat(SIMPLE_FORMAT_12H_TIME);
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat(SIMPLE_FORMAT_DATE);
	private static SimpleDateFormat sMonthDayTimeFormat = new SimpleDateFormat(SIMPLE_FORMAT_MONTH_DAY_TIME);
	private static SimpleDateFormat sFullDateTimeFormat = new SimpleDateFormat(FORMAT_12H);
	
	public static Date getStartOfYear() {
		Calendar c = Calendar.getInstance();
		
		// Day 1 at midnight gives the first instant of the current year in the default time zone.
		c.set(Calendar.DAY_OF_YEAR, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTime();
	}
	
	/**
	 * Get the start of yesterday.
	 * @return
	 */
	public static Date getStartOfYesterday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		// The time is zeroed before going back one day, so the result is midnight at the start of
		// the previous calendar day.
		c.add(Calendar.DATE, -1);
		
		return c.getTime();
	}
	
	/**
	 * Get the start of the current day.
	 * @return A Date object.
	 */
	public static Date getStartOfToday() {
		Calendar c = Calendar.getInstance(); 
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	/**
	 * Get the current time. The format is defined by FORMAT_24H.
	 * @return
	 */
	public static String timeNow() {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_24H);
		Date dateNow = new Date();
		return sdf.format(dateNow);
	}
	
	/**
	 * The method to present a Date object in a human-readable format.
	 * @param context
	 * @param datetime : A Date object.
	 * @return
	 */
	public static String getDisplayTime(Context context, Date datetime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_24H);
			Date startOfDate = datetime;
			// Formatting and reparsing the current time with FORMAT_24H drops its milliseconds, so
			// "now" here is rounded down to the whole second.
			Date endOfDate = sdf.parse(timeNow());
			
			Long milliSeconds = endOfDate.getTime() - startOfDate.getTime();
			Long minutes = 0L;
			Long days = 0L;
			
			// For example, 90 seconds ago gives 90000 ms, which passes this test and falls into
			// the next branch as 1 minute. A date in the future gives a negative value and is
			// shown as now.
			if(milliSeconds < 60000) {
				/* In 1 minute */
				return context.getString(R.string.time_now);
			}
			else if(milliSeconds < 3600000) {
				/* In one hour, show time in mins */
				minutes = milliSeconds / 1000 / 60;
				return context.getString(R.string.time_mins_ago, minutes);
				
			}
			else if(startOfDate.after(getStartOfToday())) {
				/* Time ago, same day */
				return sTimeFormat.format(startOfDate);
			}
			
			/* Previous day, same year */
			else if(startOfDate.after(getStartOfYear())) {
				// Whole 24-hour periods are counted, not calendar days. For example, 30 hours
				// gives 1 and is labelled yesterday, 50 hours gives 2 days ago, and a tweet from
				// late yesterday under 24 hours old gives 0, which is also labelled yesterday.
				days = milliSeconds / (86400 * 1000);
				
				/* Days ago == Yesterday */
				if(days <= 1) 
					return context.getString(R.string.time_yesterday) + " - " + sTimeFormat.format(startOfDate);
				else
					return context.getString(R.string.time_days_ago, days) + " - " + sTimeFormat.format(startOfDate);
			}
			
			/* Previous day, different year */
			else {
				// Dates from earlier years show only the day count, without a time.
				days = milliSeconds / (86400 * 1000);
				return context.getString(R.string.time_days_ago, days);
			}
			
		} catch (ParseException e) {
			// Reached only if the reparse of timeNow fails, and falls back to Date's default
			// string.
			return datetime.toString();
	  	}
		
	}
}
