package com.dvr.calendar;

/**
 * Stand-in for the unserved dvr calendar library's listener: the shown month changed (month 1..12), a day was picked.
 */
public interface UpdateCalendarInterface {
	void updateCalendar(int year, int month);

	void selectDay(int year, int month, int day, boolean bRecord);
}
