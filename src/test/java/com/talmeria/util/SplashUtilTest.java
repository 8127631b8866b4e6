/*
 * Pure date checks of the SplashUtil singleton, run in the JVM without Robolectric. Dates are ISO
 * strings such as 2015-03-25, and a picture's range is its first day plus a number of days.
 * getBetweenDays and dateBetweenDates must undo each other, so the days in a file name rebuild the
 * same last day.
 */
package com.talmeria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The date rules of the splash pictures (SplashManager's file names and the choice of today's). */
public class SplashUtilTest {

	private final SplashUtil util = SplashUtil.getInstance();
	/**
	 * Saved so restoreZone can reset the JVM-wide default that one test changes.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void aPictureShowsFromItsFirstToItsLastDayBothIncluded() {
		LocalDate today = LocalDate.now();
		// A range of zero days still includes its first day.
		assertTrue(util.dateIsBetweenDates(today.toString(), 0));
		assertTrue(util.dateIsBetweenDates(today.minusDays(7).toString(), 7));
		// Starting 8 days ago and lasting 7 days, the range ended yesterday.
		assertFalse(util.dateIsBetweenDates(today.minusDays(8).toString(), 7));
		assertFalse(util.dateIsBetweenDates(today.plusDays(1).toString(), 7));
	}

	@Test
	public void theDaysOfANameGiveBackTheServersEndOverASummerTimeChange() {
		// a day of 23 and one of 25 hours: the days kept in the file name must rebuild the same end,
		// or each sync would rename the picture and its last day be lost
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		// Berlin's 23-hour day on 29 March makes this span 167 hours, yet it must count as 7 days.
		assertEquals(7, util.getBetweenDays("2015-03-25", "2015-04-01"));
		assertEquals("2015-04-01", util.dateBetweenDates("2015-03-25", 7));
		// The 25-hour day on 25 October makes 73 hours, still 3 days.
		assertEquals(3, util.getBetweenDays("2015-10-24", "2015-10-27"));
		assertEquals("2015-10-27", util.dateBetweenDates("2015-10-24", 3));
		// unreadable dates: no days
		assertEquals(0, util.getBetweenDays("", "2015-10-27"));
	}
}
