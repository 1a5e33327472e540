/*
 * Tests two services: `GamePushService`, which fetches notices for the saved user and game and
 * posts them as notifications, and `ApkDownloadService`, which saves a download to external
 * storage and reports it in a notification. Robolectric only records started services, so each
 * test builds the service itself and runs its start command. The user and game ids reach the push
 * service through the prefs file `"PushService "`, which a login fills and `saveUser` writes
 * directly.
 */
package com.nornetia.gameplus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.TestSupport;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;

import gameserver.GameServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J14: push notices after a login; J15: the APK download with its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private GameServer server;
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void afterALoginTheBroadcastStartsThePushServiceWhichPostsTheNotice() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GamePlus.registerGame(game, "g7", "secret");
		GLSndaLoginService.loginByPwd(game, "alice", "secret1", null);
		TestSupport.await(() -> GamePlus.isLogin());
		String userId = GamePlus.getUserId();
		// The prefs name includes a trailing space and must match exactly, or an empty file would
		// be read.
		SharedPreferences prefs = app.getSharedPreferences("PushService ", Context.MODE_PRIVATE);
		assertEquals(userId, prefs.getString(GamePushService.PREF_USER_ID, null));
		assertEquals("g7", prefs.getString(GamePushService.PREF_GAME_ID, null));

		// The login starts the service in the background. `peekNextStartedService` leaves the
		// intent queued for the read on the next line.
		TestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GamePushService.class.getName(), started.getComponent().getClassName());

		server.addNotice(userId, "0", "New level", "Level 9 is open", "");
		// Builds the service with the intent the login started, since Robolectric does not run
		// started services itself.
		Robolectric.buildService(GamePushService.class, started).create().startCommand(0, 1);
		TestSupport.await(() -> shadowOf(notifications).size() == 1);
		// The fetch query carries the ids saved at login.
		assertEquals(userId, server.last("/fetch.php").query.get("userid"));
		assertEquals("g7", server.last("/fetch.php").query.get("gameid"));
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("New level", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Level 9 is open", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aGameNoticeLaunchesTheInstalledGame() throws Exception {
		// Installs a second package with a launcher activity, so the notice naming that package
		// can be resolved to a launch intent.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.dragons";
		shadowOf(app.getPackageManager()).installPackage(other);
		ComponentName main = new ComponentName("com.example.dragons", "com.example.dragons.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		saveUser("10042", "g7");
		server.addNotice("10042", "1", "Dragons", "Play Dragons", "com.example.dragons");
		Robolectric.buildService(GamePushService.class).create().startCommand(0, 1);
		TestSupport.await(() -> shadowOf(notifications).size() == 1);

		// Reads the intent wrapped in the notification's `PendingIntent`.
		Intent launch = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(main, launch.getComponent());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void withoutAUserIdThePushServiceFetchesNothing() throws Exception {
		// `putString` with null removes the key, so the service finds no user id.
		saveUser(null, "g7");
		Robolectric.buildService(GamePushService.class).create().startCommand(0, 1);
		// There is no event to wait for, so a fixed real-time wait gives the service a chance to
		// make a request before the check.
		Thread.sleep(300);
		assertNull(server.last("/fetch.php"));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void apkDownloadSavesTheFileAndShowsTheFinishedText() throws Exception {
		// the device: a mounted SD card with room to spare
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the external storage directory free space, so the service does not refuse the
		// download for lack of room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File apk = new File(Environment.getExternalStorageDirectory(), ApkDownloadService.APP_FILENAME);
		ServiceController<ApkDownloadService> service = Robolectric.buildService(ApkDownloadService.class, download("3"));
		// The server holds back its answer while this lock is held, so the service is sure to be
		// mid-download when the assertion runs.
		synchronized (server) { // the server holds its answer back: the download is running
			service.create().startCommand(0, 1);
			assertFalse(shadowOf(service.get()).isStoppedBySelf());
		}
		// Android destroys a started service once it has stopped itself
		TestSupport.await(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// `title` returns "" while no notification with id 0 exists, so the wait keeps looping
		// instead of failing.
		TestSupport.await(() -> title(0).endsWith("下载完成，点击安装"));
		assertEquals("Dragons 下载完成，点击安装", title(0));
		assertEquals(200, server.last("/apk/dragons.apk").status);
		// The saved file must hold the full 8200 bytes the server sent.
		assertEquals(8200, apk.length());

		// The file and notifications are cleared, so whatever the second run produces can be seen
		// on its own.
		apk.delete();
		notifications.cancelAll();
		Robolectric.buildService(ApkDownloadService.class, download("v3")).create().startCommand(0, 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
		assertEquals(0, shadowOf(notifications).size());
		// With version code "v3" the service sends no request: only the first download is recorded
		// since the reset.
		assertEquals(1, server.requests().size());
	}

	private Intent download(String versionCode) {
		return new Intent(app, ApkDownloadService.class).putExtra("target", server.url() + "/apk/dragons.apk")
				.putExtra("package", "com.example.dragons").putExtra("version_code", versionCode)
				.putExtra("version_name", "1.3").putExtra("game_name", "Dragons");
	}

	/** The title the notification with this id shows. */
	private String title(int id) {
		// Returns "" when there is no notification with that id.
		Notification n = shadowOf(notifications).getNotification(id);
		if (n == null) {
			return "";
		}
		FrameLayout parent = new FrameLayout(app);
		// Inflates the notification's `RemoteViews` into a throwaway parent just to read the title
		// view's text.
		TextView title = (TextView) n.contentView.apply(app, parent).findViewById(R.id.gl_push_title);
		return String.valueOf(title.getText());
	}

	/**
	 * Uses `commit`, which writes before returning, so the values are there when the service reads
	 * them right after.
	 */
	private void saveUser(String userId, String gameId) {
		app.getSharedPreferences("PushService ", Context.MODE_PRIVATE).edit()
				.putString(GamePushService.PREF_USER_ID, userId).putString(GamePushService.PREF_GAME_ID, gameId).commit();
	}
}
