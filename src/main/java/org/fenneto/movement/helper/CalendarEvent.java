/*
 * Builds an ACTION_INSERT intent on the calendar's events URI and starts it from the given
 * activity. The intent carries the title, location, description, start and end in milliseconds,
 * repeat rule and all-day flag as extras.
 */
package org.fenneto.movement.helper;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

/**
 * Hands an event to the device's calendar app, which asks the user to add it.
 */
public class CalendarEvent {

	public static void addToCalendar(Activity activity, String title, String location, String description,
			long startMillis, long endMillis, String repeatRule, boolean isAllDay) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
		intent.putExtra(CalendarContract.Events.RRULE, repeatRule);
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDay);
		// Any failure to start the intent, such as no installed app handling it, is logged and not
		// rethrown, so the caller gets no sign of it.
		try {
			activity.startActivity(intent);
		} catch (Throwable th) {
			Logger.e(new Exception(), th.toString());
		}
	}
}
