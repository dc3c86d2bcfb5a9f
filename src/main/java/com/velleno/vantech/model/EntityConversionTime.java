/*
 * Mutable holder of a broken-down time: year, month, day, hour, minute, second, plus week, days in
 * month and fest. All are ints that start at 0. Year, month, hour, minute and second have getters;
 * the other fields have only setters here.
 */
package com.velleno.vantech.model;

/**
 * 一个时间点拆开的各个字段 (TimeUtils.getCurrentTimeEntity 填写)
 */
public class EntityConversionTime {
	private int year;
	private int month;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;
	private int second;
	private int week;
	private int monthAllDay;
	private int fest;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setMonthAllDay(int monthAllDay) {
		this.monthAllDay = monthAllDay;
	}

	public void setFest(int fest) {
		this.fest = fest;
	}
}
