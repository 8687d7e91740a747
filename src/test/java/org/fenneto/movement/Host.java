/*
 * Keeps two parallel stacks, activity controllers and the request code each was opened with, and
 * always pushes or pops them together. open pauses the current top, builds and sets up the new
 * activity, and pushes both entries. until calls step on each pass, and step runs the main looper
 * for 50 ms, opens every started intent aimed at the app's package and records the rest. step then
 * pops each finishing activity, passes its result to the one below when the request code is not
 * negative, and resumes that one. Tests call until, waitFor or settle after each action so queued
 * work gets to run.
 */
package org.fenneto.movement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Android's part under Robolectric: launches the manifest's launcher activity, starts each
 * activity of the app that the app asks for and hands results back to the caller, keeps the
 * intents meant for other apps, and runs the main looper while background work finishes.
 */
public class Host {
	private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
	/**
	 * Moves in step with mStack; -1 marks an activity that returns no result.
	 */
	private final Deque<Integer> mRequestCodes = new ArrayDeque<>();
	/** Intents for other apps: browser, calendar, home screen. */
	public final List<Intent> mOtherApps = new ArrayList<>();
	/**
	 * Receives each newly opened activity; null skips the call.
	 */
	private final Consumer<Activity> mOnOpen;

	public Host(Consumer<Activity> onOpen) {
		mOnOpen = onOpen;
	}

	public static Host launch() {
		return new Host(null).start();
	}

	public Host start() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch activity is opened with -1, so it returns no result.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		return this;
	}

	public Activity top() {
		// Null once the stack is empty, as after the last activity finishes.
		return mStack.isEmpty() ? null : mStack.peek().get();
	}

	/** Opens an activity of the app over the current one, as the system does for another app's intent. */
	public void open(Intent intent, int requestCode) {
		if (!mStack.isEmpty()) {
			// The covered activity is only paused, and step resumes it when the new one is popped.
			mStack.peek().pause();
		}
		try {
			// The intent must name an explicit component whose class is on the test class path; an
			// unknown class fails the test.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start, resume and visible, so the new top is already resumed.
			mStack.push(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException ex) {
			throw new AssertionError(ex);
		}
		mRequestCodes.push(requestCode);
		if (mOnOpen != null) {
			mOnOpen.accept(top());
		}
	}

	/**
	 * Starts the app for a user whose device locale gives us_en, and taps the main menu's only
	 * item, whose action is the given content file.
	 */
	public static Host fromMenu(ContentServer server, String action) {
		server.content("us_en/main.xml", "<list><window_title>Main</window_title><item><title>Go</title><action>" + action + "</action></item></list>");
		Host host = launch();
		tap(host.waitFor(ListMenuView.class).mListView, 0);
		return host;
	}

	/** Back: the system finishes the top activity for it, through finishAfterTransition. */
	public void back() {
		// This only marks the activity as finishing; the next step pops it and resumes the one
		// below.
		top().finishAfterTransition();
	}

	/** A tap on a list row. */
	public static void tap(AdapterView<?> list, int position) {
		// getView builds a row so performItemClick has a view to pass; the position also serves as
		// the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The user leaves the app for a while and comes back to the same screen. */
	public void leaveAndReturn(Duration away) {
		ActivityController<? extends Activity> current = mStack.peek();
		// The clock moves while the activity is stopped, so restart and resume see the whole span
		// as elapsed.
		current.pause().stop();
		org.robolectric.shadows.ShadowSystemClock.advanceBy(away);
		current.restart().resume();
	}

	/** Runs the app until the condition holds. */
	public void until(BooleanSupplier condition) {
		// Waits at most thirty seconds of real time, then fails naming the top activity.
		long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out on " + top());
			}
			try {
				// A short sleep gives background threads, such as downloads, time to progress
				// between looper runs.
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	public <T extends Activity> T waitFor(Class<T> cls) {
		until(() -> cls.isInstance(top()));
		return cls.cast(top());
	}

	/** Runs the app for about a second of real time, so that background work can end. */
	public void settle() {
		long end = System.nanoTime() + Duration.ofMillis(1000).toNanos();
		// Steps at least once, then stops as soon as a second of real time has passed.
		until(() -> System.nanoTime() > end);
	}

	private void step() {
		// Runs posted tasks and advances the looper clock by 50 ms on each step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ShadowActivity.IntentForResult started;
		// Each started intent is taken once; since open changes the top, later passes read the new
		// activity's starts.
		while (!mStack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			// An intent without a component, such as an implicit one, counts as another app's.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top().getPackageName())) {
				open(intent, started.requestCode);
			} else {
				mOtherApps.add(intent);
			}
		}
		// Finishing activities can chain, so popping repeats until a live activity is on top or
		// none remain.
		while (!mStack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> done = mStack.pop();
			// This code belongs to the popped controller, because both stacks grow and shrink
			// together.
			int requestCode = mRequestCodes.pop();
			ShadowActivity shadow = shadowOf(done.get());
			done.pause().stop().destroy();
			if (!mStack.isEmpty()) {
				if (requestCode >= 0) {
					// The result is delivered before the activity below resumes.
					shadowOf(top()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
				}
				mStack.peek().resume();
			}
		}
	}
}
