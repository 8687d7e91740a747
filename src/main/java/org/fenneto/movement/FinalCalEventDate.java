/*
 * Holds the year, month, day, hour and minute of an event's start or end as plain ints. Each field
 * is -1 until its setter runs. Setters store any int with no range check, so callers must treat -1
 * as unset.
 */
package org.fenneto.movement;

import java.io.Serializable;

/**
 * Date and time of a calendar event's start or end. A field left at -1 takes the current value
 * when the time is built.
 */
public class FinalCalEventDate implements Serializable {
	/**
	 * A fixed UID lets stored instances keep deserializing while the field set stays the same.
	 */
	private static final long serialVersionUID = 3925084212761139481L;
	
	private int mYear = -1;
	private int mMonth = -1;
	private int mDay = -1;
	private int mHour = -1;
	private int mMinute = -1;
	
	public void setYear(int year) {
		mYear = year;
	}
	
	public int getYear() {
		return mYear;
	}
	
	public void setMonth(int month) {
		mMonth = month;
	}
	
	public int getMonth() {
		return mMonth;
	}
	
	public void setDay(int day) {
		mDay = day;
	}
	
	public int getDay() {
		return mDay;
	}
	
	public void setHour(int hour) {
		mHour = hour;
	}
	
	public int getHour() {
		return mHour;
	}
	
	public void setMinute(int minute) {
		mMinute = minute;
	}
	
	public int getMinute() {
		return mMinute;
	}
}
