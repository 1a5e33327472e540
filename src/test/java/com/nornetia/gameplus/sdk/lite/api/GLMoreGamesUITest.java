/*
 * Checks that GLMoreGamesUI places a more-games entry view in an activity's content frame and
 * opens a GLMoreGamesDialog when the entry is clicked. setUp registers game g7, sets
 * ManifestUtil.marketCode and turns on Assembly.supportMoreGames. These static values show up in
 * the dialog's page URL and decide whether an entry is added at all. After each addEntry the main
 * looper is run before entries() looks for the view by its gl_moregame_icon id.
 */
package com.nornetia.gameplus.sdk.lite.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.sdk.lite.api.ad.GLMoreGamesDialog;
import com.nornetia.gameplus.util.ManifestUtil;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12: the more-games entry over the game's screen, and the dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class GLMoreGamesUITest {

	private GameServer server;
	/**
	 * The activity that receives the entry; it is registered with GamePlus as game g7 with the key
	 * secret.
	 */
	private Activity game;

	@Before
	public void setUp() {
		server = TestSupport.server();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(game, "g7", "secret");
		// Static state that outlives the test; its value comes back as the channel parameter of
		// the dialog URL.
		ManifestUtil.marketCode = "A028";
		// A static flag that the second test turns off and sets back in finally, so later tests
		// still see true.
		Assembly.supportMoreGames = true;
	}

	@Test
	public void entryOpensTheMoreGamesDialogAndGoesAwayOnRemove() {
		GLMoreGamesUI.addEntry(game, GLMoreGamesUI.RIGHT_BOTTOM);
		// The entry is looked for only after the looper has run the pending work that addEntry
		// queued.
		shadowOf(Looper.getMainLooper()).idle();

		View entry = entries(game)[0];
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) entry.getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
		// RIGHT_BOTTOM is expected to give a 10 pixel margin on the two edges it is anchored to.
		assertEquals(10, params.rightMargin);
		assertEquals(10, params.bottomMargin);

		entry.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GLMoreGamesDialog dialog = (GLMoreGamesDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		CommonWebView page = (CommonWebView) dialog.findViewById(R.id.gl_webview);
		// Built from the server URL, the registered game id g7, the channel A028 set in setUp and
		// platform=0.
		assertEquals(server.url() + "/moregame.php?gameid=g7&channel=A028&platform=0", shadowOf(page).getLastLoadedUrl());

		dialog.findViewById(R.id.gl_button_close).performClick();
		// No looper run is needed here, because the close button hides the dialog at once.
		assertFalse(dialog.isShowing());

		// the page closes the dialog through the object it is handed as "gameplus"
		entry.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (GLMoreGamesDialog) ShadowDialog.getLatestDialog();
		page = (CommonWebView) dialog.findViewById(R.id.gl_webview);
		((GLMoreGamesDialog) shadowOf(page).getJavascriptInterface("gameplus")).closeDialog();
		assertFalse(dialog.isShowing());

		GLMoreGamesUI.removeEntry();
		// After removeEntry the content holds no entry and the old view has no parent.
		assertEquals(0, entries(game).length);
		assertNull(entry.getParent());
	}

	@Test
	public void secondAddEntryMovesTheSameViewAndFlagOffAddsNothing() {
		GLMoreGamesUI.addEntry(game, GLMoreGamesUI.LEFT_UP);
		shadowOf(Looper.getMainLooper()).idle();
		View first = entries(game)[0];

		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Adding to a second activity while an entry exists moves the same view. It leaves the
		// first activity and takes the new gravity.
		GLMoreGamesUI.addEntry(other, GLMoreGamesUI.LEFT_BOTTOM);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, entries(game).length);
		assertSame(first, entries(other)[0]);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) first.getLayoutParams()).gravity);
		// Removed so that the flag-off part starts with no entry in place.
		GLMoreGamesUI.removeEntry();

		Assembly.supportMoreGames = false;
		try {
			Activity third = Robolectric.buildActivity(Activity.class).setup().get();
			GLMoreGamesUI.addEntry(third, GLMoreGamesUI.RIGHT_UP);
			shadowOf(Looper.getMainLooper()).idle();
			// With supportMoreGames false, addEntry adds nothing, even after the looper has run.
			assertEquals(0, entries(third).length);
		} finally {
			Assembly.supportMoreGames = true;
		}
	}

	/** The more-games entries the activity's content holds. */
	private static View[] entries(Activity act) {
		// Only direct children of the content frame are checked, so an entry nested deeper would
		// not be counted.
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		java.util.List<View> found = new java.util.ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getId() == R.id.gl_moregame_icon) {
				found.add(content.getChildAt(i));
			}
		}
		return found.toArray(new View[0]);
	}
}
