/*
 * Runs the SDK's demo as a program under Robolectric. `main` passes the taps through a system
 * property into a JUnit run of `run`, which shows `MarketsDemoActivity` and prints the screen
 * after each tap. Activities are kept on a stack whose head is the top screen. `settle` builds any
 * activity that was started and drops finished ones, but always keeps the bottom one. `tap` and
 * `print` work on the top dialog when one belongs to the top activity, and otherwise on the top
 * activity's window.
 */
package com.nornetia.gameplus.sdk.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The demo start: Robolectric plays the Android host. It starts the game-server stand-in, points
 * Config at it, launches MarketsDemoActivity and prints what the screen shows. Each tap given in
 * the argument (separated by ';') is then done and the screen printed again: a text taps the view
 * that shows it, "hint=value" types into the field with that hint, "back" presses the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoHost {

	public static void main(String[] args) {
		// `JUnitCore` creates the test instance itself, so the taps cannot be handed to it
		// directly and travel through a system property instead.
		System.setProperty("demo.taps", args.length > 0 ? args[0] : "");
		Result result = JUnitCore.runClasses(DemoHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status is 0 only when the run passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The head is the top screen; `push` adds a new activity and `peek` reads it.
	 */
	private final Deque<Activity> activities = new ArrayDeque<Activity>();
	/**
	 * The number of toasts already printed, so each toast is printed only once.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		// Points the config at the shared server without resetting it.
		GameServer.shared().pointConfig();
		activities.push(Robolectric.buildActivity(MarketsDemoActivity.class).setup().get());
		settle();
		print("start");
		// An empty argument splits to one empty string, which the blank check skips.
		for (String tap : System.getProperty("demo.taps", "").split(";")) {
			if (tap.trim().length() == 0) {
				continue;
			}
			if (!tap(tap.trim())) {
				System.out.println("(nothing on the screen answers to \"" + tap.trim() + "\")");
			}
			settle();
			print(tap.trim());
		}
	}

	private boolean tap(String tap) {
		Dialog dialog = topDialog();
		if ("back".equals(tap)) {
			// A back press goes to the top dialog when there is one, and otherwise to the top
			// activity.
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				// as the framework does: the key goes down to onKeyDown, and its release to onBackPressed
				activities.peek().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activities.peek().onBackPressed();
			}
			return true;
		}
		View root = dialog != null ? dialog.getWindow().getDecorView() : activities.peek().getWindow().getDecorView();
		int eq = tap.indexOf('=');
		// `eq > 0` requires a name before '='. For example, "Password=abc" types "abc" into the
		// field whose hint is Password, while "=x" is treated as a text to tap.
		if (eq > 0) {
			EditText field = (EditText) find(root, tap.substring(0, eq), true);
			if (field != null) {
				field.setText(tap.substring(eq + 1));
			}
			return field != null;
		}
		View view = find(root, tap, false);
		// `performClick` returns false when the view has no click listener, which is then reported
		// as "nothing answers".
		return view != null && view.performClick();
	}

	/** Runs the main looper and gives the request threads time, on the fake clock and the real one. */
	private void settle() throws InterruptedException {
		// Each round runs 100 ms of fake time and waits 50 ms of real time, about 3 s of fake time
		// in all, and launches at most one started activity.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
			// Activities started through the activity itself land on its own queue, and those
			// started through the application context land on the application's; both are checked.
			Intent started = shadowOf(activities.peek()).getNextStartedActivity();
			if (started == null) {
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (started != null) {
				launch(started);
			}
			for (Activity activity : activities.toArray(new Activity[0])) {
				// The `size() > 1` check keeps the bottom activity even when it is finishing, so
				// `peek` is never null; `print` then marks it "(finished)".
				if (activities.size() > 1 && activity.isFinishing()) {
					activities.remove(activity);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) {
		// An intent with no component, such as a browser view, is printed instead of launched.
		if (intent.getComponent() == null) {
			System.out.println("(opens outside the game: " + intent.getAction() + " " + intent.getDataString() + ")");
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			activities.push(Robolectric.buildActivity(cls, intent).setup().get());
		} catch (ClassNotFoundException e) {
			System.out.println("(starts " + intent.getComponent().getClassName() + ", not in this program)");
		}
	}

	/** The last dialog shown that still shows over the top activity (one of an activity below stays hidden). */
	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			// Unwraps `ContextWrapper` layers until it reaches an `Activity`, so the owner can be
			// compared with the top activity.
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// A dialog is ignored unless it still shows and belongs to the top activity.
			if (shown.get(i).isShowing() && owner == activities.peek()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View find(View view, String text, boolean field) {
		// Hidden views and everything under them are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			boolean isField = view instanceof EditText;
			// A field matches on its hint when it has one, and otherwise on its text. The `field`
			// flag keeps a button and a field with the same words from matching each other's kind
			// of tap.
			CharSequence shown = isField && tv.getHint() != null ? tv.getHint() : tv.getText();
			if (field == isField && shown != null && text.equals(shown.toString())) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text, field);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void print(String after) {
		Dialog dialog = topDialog();
		StringBuilder screen = new StringBuilder("==== screen after: " + after + " ====\n");
		screen.append(activities.peek().getClass().getName()).append(activities.peek().isFinishing() ? " (finished)" : "").append('\n');
		describe(activities.peek().getWindow().getDecorView(), "  ", screen);
		if (dialog != null) {
			screen.append("dialog on top:\n");
			describe(dialog.getWindow().getDecorView(), "  ", screen);
		}
		// A toast is printed only when the count has grown since the last print, and only the
		// latest one is shown.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(screen);
	}

	private void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			out.append(indent).append("[field ").append(field.getHint()).append("] ").append(field.getText()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(indent).append(view.isClickable() ? "[button] " : "").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof WebView) {
			out.append(indent).append("[page] ").append(((WebView) view).getUrl()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent, out);
			}
		}
	}
}
