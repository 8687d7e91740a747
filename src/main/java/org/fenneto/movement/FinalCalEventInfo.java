/*
 * Describes a calendar event with free-text location, description and frequency, an all-day flag
 * read from the inherited attributes, and start and end dates built one field at a time. Each date
 * object is created by the first setter that touches it. getStartTime and getEndTime turn a date
 * into epoch milliseconds through a Calendar seeded with the current time.
 */
package org.fenneto.movement;

import java.io.Serializable;
import java.util.Calendar;

public class FinalCalEventInfo extends FinalBaseInfo implements Serializable  {
	
	private String mLocation;
	private String mDesc;
	private String mFreq;
	private FinalCalEventDate mStartDate;
	private FinalCalEventDate mEndDate;
	private static final long serialVersionUID = -6539350337556948025L;
	
	public FinalCalEventInfo() {
		super(FinalBaseInfo.TYPE_FINAL_CAL_EVENT);
	}
	
	public void setLocation(String location) {
		mLocation = location;	
	}
	
	public String getLocation() {
		return mLocation;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}
	
	public String getDesc() {
		return mDesc;
	}
	
	public void setFreq(String freq) {
		mFreq = freq;
	}
	
	public String getFreq() {
		return mFreq;
	}
	
	/**
	 * A missing attribute counts as false. The stored value must be a Boolean, or the cast throws.
	 */
	public boolean isAllDay() {
		Boolean isAllDay = (Boolean)getAttrValue(ContentDefs.TAG_ATTR_ALL_DAY);
		return isAllDay == null ? false : isAllDay.booleanValue();
	}

	/**
	 * The first start setter creates the date, so the five start setters can run in any order and
	 * each overwrites only its own field.
	 */
	public void setStartYear(int year) {
		if (mStartDate == null) {
			mStartDate = new FinalCalEventDate();
		}
		mStartDate.setYear(year);
	}
	
	public void setStartMonth(int month) {
		if (mStartDate == null) {
			mStartDate = new FinalCalEventDate();
		}
		mStartDate.setMonth(month);
	}
	
	public void setStartDay(int day) {
		if (mStartDate == null) {
			mStartDate = new FinalCalEventDate();
		}
		mStartDate.setDay(day);
	}
	
	public void setStartHour(int hour) {
		if (mStartDate == null) {
			mStartDate = new FinalCalEventDate();
		}
		mStartDate.setHour(hour);
	}
	
	public void setStartMinute(int minute) {
		if (mStartDate == null) {
			mStartDate = new FinalCalEventDate();
		}
		mStartDate.setMinute(minute);
	}
	
	public void setEndYear(int year) {
		if (mEndDate == null) {
			mEndDate = new FinalCalEventDate();
		}
		mEndDate.setYear(year);
	}
	
	public void setEndMonth(int month) {
		if (mEndDate == null) {
			mEndDate = new FinalCalEventDate();
		}
		mEndDate.setMonth(month);
	}
	
	public void setEndDay(int day) {
		if (mEndDate == null) {
			mEndDate = new FinalCalEventDate();
		}
		mEndDate.setDay(day);
	}
	
	public void setEndHour(int hour) {
		if (mEndDate == null) {
			mEndDate = new FinalCalEventDate();
		}
		mEndDate.setHour(hour);
	}
	
	public void setEndMinute(int minute) {
		if (mEndDate == null) {
			mEndDate = new FinalCalEventDate();
		}
		mEndDate.setMinute(minute);
	}
	
	/**
	 * Returns 0 when no start setter has been called. Otherwise each field above -1 overwrites a
	 * Calendar set to now in the default time zone, so skipped fields keep the current date and
	 * time. Seconds and milliseconds are zeroed, and the month is shifted from a 1-based value to
	 * Calendar's 0-based scale.
	 */
	public long getStartTime() {
		long result = 0;
		if (mStartDate != null) {
			Calendar cal =  Calendar.getInstance();
			if (mStartDate.getYear() > -1) {
				cal.set(Calendar.YEAR, mStartDate.getYear());
			}
			if (mStartDate.getMonth() > -1) {
				// Example: a stored month of 3 becomes Calendar.MONTH 2, which is March.
				cal.set(Calendar.MONTH, mStartDate.getMonth() - 1);
			}
			if (mStartDate.getDay() > -1) {
				cal.set(Calendar.DAY_OF_MONTH, mStartDate.getDay());
			}
			if (mStartDate.getHour() > -1) {
				cal.set(Calendar.HOUR_OF_DAY, mStartDate.getHour());
			}
			if (mStartDate.getMinute() > -1) {
				cal.set(Calendar.MINUTE, mStartDate.getMinute());
			}
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			result = cal.getTimeInMillis();
		}
		return result;
	}
	
	/**
	 * Same steps as getStartTime, applied to the end date; it also returns 0 when no end setter
	 * has been called.
	 */
	public long getEndTime() {
		long result = 0;
		if (mEndDate != null) {
			Calendar cal =  Calendar.getInstance();
			if (mEndDate.getYear() > -1) {
				cal.set(Calendar.YEAR, mEndDate.getYear());
			}
			if (mEndDate.getMonth() > -1) {
				cal.set(Calendar.MONTH, mEndDate.getMonth() - 1);
			}
			if (mEndDate.getDay() > -1) {
				cal.set(Calendar.DAY_OF_MONTH, mEndDate.getDay());
			}
			if (mEndDate.getHour() > -1) {
				cal.set(Calendar.HOUR_OF_DAY, mEndDate.getHour());
			}
			if (mEndDate.getMinute() > -1) {
				cal.set(Calendar.MINUTE, mEndDate.getMinute());
			}
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			result = cal.getTimeInMillis();
		}
		return result;
	}
	
}
