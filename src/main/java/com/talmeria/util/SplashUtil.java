/*
 * Parses and formats fixed "yyyy-MM-dd" strings to count days, add days, and test whether today
 * lies in a range; a stateless lazy singleton that makes a new formatter on each call.
 */
package com.talmeria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: SplashUtil
 * @Description: 启动图日期计算 (dates of splash pictures, as "yyyy-MM-dd" in the device's time zone)
 */
public class SplashUtil {

	private static SplashUtil instance;

	public static synchronized SplashUtil getInstance() {
		if (instance == null) {
			instance = new SplashUtil();
		}
		return instance;
	}

	private SplashUtil() {
	}

	private Date parse(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	/** Days from start to end: 2015-01-01 to 2015-01-08 gives 7; unreadable dates give 0. */
	public int getBetweenDays(String start, String end) {
		try {
			// A null or unreadable date throws here and the catch returns 0.
			long ms = parse(end).getTime() - parse(start).getTime();
			// rounded, as a change of summer time makes a day 23 or 25 hours long
			return (int) Math.round(ms / (double) TimeUnit.DAYS.toMillis(1));
		} catch (Exception e) {
			return 0;
		}
	}

	/** The date days after start: 2015-01-01 and 7 give 2015-01-08; an unreadable start comes back as it is. */
	public String dateBetweenDates(String start, int days) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(parse(start));
			// Calendar carries across months: 2015-01-30 plus 3 gives 2015-02-02.
			c.add(Calendar.DAY_OF_MONTH, days);
			return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		} catch (Exception e) {
			return start;
		}
	}

	/** Whether today lies from date to days after it, both ends included. */
	public boolean dateIsBetweenDates(String date, int days) {
		try {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Plain string comparison works because fixed-width dates sort like the days they
			// name: with date 2015-01-01 and days 7, a today of 2015-01-08 passes and 2015-01-09
			// does not.
			return today.compareTo(date) >= 0 && today.compareTo(dateBetweenDates(date, days)) <= 0;
		} catch (Exception e) {
			return false;
		}
	}
}
