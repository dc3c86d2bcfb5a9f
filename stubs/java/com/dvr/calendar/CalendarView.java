// Stand-in for the unserved dvr calendar library's month view (see the class comment).
package com.dvr.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the unserved dvr calendar library's month view: a week-day row and the days of the shown month,
 * the days in mRecordTimeInfo.nDayBits marked (when nYear / nMonth are the shown month), the picked day filled.
 * A tap on a day picks it (UpdateCalendarInterface.selectDay); the prev / next items move the month or year and
 * report it (updateCalendar), returning the "year/month" title. Months are 1..12 except in setInitSelectedCalender.
 */
public class CalendarView extends View {

	/** The record days of one month (days 1..31). */
	public static class RecordTimeInfo {
		public int nYear;
		public int nMonth;
		public Set<Integer> nDayBits = new HashSet<Integer>();
	}

	public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();
	private UpdateCalendarInterface updateCalendarInterface;
	private int year, month, selectedDay;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float cell;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		cell = 40 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cell / 3);
	}

	public void setUpdateCalendarInterface(UpdateCalendarInterface updateCalendarInterface) {
		this.updateCalendarInterface = updateCalendarInterface;
	}

	public int getCurrentYear() {
		return year;
	}

	public int getCurrentMonth() {
		return month;
	}

	/** Shows the month the record days are for (once one is set) and redraws the marks. */
	public void updateCalendar() {
		if (mRecordTimeInfo.nYear > 0 && mRecordTimeInfo.nMonth > 0 && (mRecordTimeInfo.nYear != year || mRecordTimeInfo.nMonth != month)) {
			year = mRecordTimeInfo.nYear;
			month = mRecordTimeInfo.nMonth;
			selectedDay = 0;
		}
		invalidate();
	}

	/** Shows month (0..11) of year with day picked. */
	public void setInitSelectedCalender(int year, int month, int day) {
		this.year = year;
		this.month = month + 1;
		selectDay(day);
	}

	public String setPrevViewYearItem() {
		return moveMonth(-12);
	}

	public String setPrevViewMonthItem() {
		return moveMonth(-1);
	}

	public String setNextViewMonthItem() {
		return moveMonth(1);
	}

	public String setNextViewYearItem() {
		return moveMonth(12);
	}

	private String moveMonth(int months) {
		int m = year * 12 + month - 1 + months;
		year = m / 12;
		month = m % 12 + 1;
		selectedDay = 0;
		mRecordTimeInfo.nYear = year;
		mRecordTimeInfo.nMonth = month;
		if (updateCalendarInterface != null) {
			updateCalendarInterface.updateCalendar(year, month);
		}
		invalidate();
		return String.format("%d/%d", year, month);
	}

	private void selectDay(int day) {
		selectedDay = day;
		invalidate();
		if (updateCalendarInterface != null) {
			updateCalendarInterface.selectDay(year, month, day, hasRecord(day));
		}
	}

	private boolean hasRecord(int day) {
		return mRecordTimeInfo.nYear == year && mRecordTimeInfo.nMonth == month && mRecordTimeInfo.nDayBits.contains(day);
	}

	/** Column of day 1 (0 = Sunday) and the number of days of the shown month. */
	private int[] layout() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return new int[] { c.get(Calendar.DAY_OF_WEEK) - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH) };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (cell * 7));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() / 7f;
		String[] names = new DateFormatSymbols().getShortWeekdays();
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(names[i + 1], w * i + w / 2, cell * 0.6f, paint);
		}
		int[] l = layout();
		for (int day = 1; day <= l[1]; day++) {
			int pos = l[0] + day - 1;
			float x = w * (pos % 7) + w / 2, y = cell * (1 + pos / 7) + cell / 2;
			if (day == selectedDay) {
				paint.setColor(Color.rgb(0x03, 0xA9, 0xF4));
				canvas.drawCircle(x, y, cell * 0.45f, paint);
			}
			if (hasRecord(day)) {
				paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
				canvas.drawCircle(x, y + cell * 0.3f, cell * 0.07f, paint);
			}
			paint.setColor(day == selectedDay ? Color.WHITE : Color.BLACK);
			canvas.drawText(String.valueOf(day), x, y + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() >= cell) {
			int[] l = layout();
			int day = (int) ((event.getY() - cell) / cell) * 7 + (int) (event.getX() / (getWidth() / 7f)) - l[0] + 1;
			if (day >= 1 && day <= l[1]) {
				selectDay(day);
			}
		}
		return true;
	}
}
