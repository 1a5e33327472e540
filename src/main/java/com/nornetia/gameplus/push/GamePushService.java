/*
 * Polls the server for a push notice and shows it as a system notification. actionStart schedules
 * a repeating AlarmManager alarm that starts this service every 60 seconds, and it also starts the
 * service once right away. Each start reads the user id and game id from the service's private
 * preferences and requests notices for them along with the device id. The service then calls
 * stopSelf while the request runs asynchronously. On success the alarm is set again, and a notice
 * parsed from the data field is shown.
 */
package com.nornetia.gameplus.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.PushNotice;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.EnvUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GamePushService extends Service {

	public final static String TAG = "GamePushService ";

	public static long now;
	private NotificationManager mNotifMan;
	public final static String PREF_USER_ID = "user_id";
	public final static String PREF_GAME_ID = "game_id";
	public final static int NOTICE_TYPE_URL = 0;
	public final static int NOTICE_TYPE_GAME = 1;
	public final static int NOTICE_TYPE_COMMUNITY = 2;
	// 拉取服务的间隔时间,60000代表60秒
	private static final long SERVICE_INTERVAL = 60000;
	private SharedPreferences mPrefs;
	private static boolean isPush = false;

	public static boolean hasStarted = false;
	/**
	 * Static so that every service start can reuse what actionStart set. Both stay null in a
	 * process where actionStart has not run, and onSuccess then skips rescheduling.
	 */
	private static AlarmManager alarmMgr;
	private static PendingIntent pi;

	/**
	 * 开始推送信息服务
	 * 
	 * @param ctx
	 */
	protected static void actionStart(Context ctx) {
		LogDebugger.println(TAG + "actionStart");
		Intent i = new Intent(ctx, GamePushService.class);
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before this one is
		// created for the alarm.
		pi = PendingIntent.getService(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SERVICE_INTERVAL,
				SERVICE_INTERVAL, pi);
		ctx.startService(i);

		hasStarted = true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogDebugger.println(TAG + " Creating service");

		// The preference file name ends in a space; the user and game ids are read only from a
		// file with this exact name.
		mPrefs = getSharedPreferences("PushService ", MODE_PRIVATE);

		// Get the notification manager
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		LogDebugger.println(TAG + " Service destroyed");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogDebugger.println(TAG + " Service started with intent=" + intent);

		EnvUtil.initEnv(getApplicationContext());

		final String userId = mPrefs.getString(PREF_USER_ID, null);
		String gameId = mPrefs.getString(PREF_GAME_ID, null);
		// A blank or missing id only logs a message; the service still stops below without sending
		// any request.
		if (userId == null || userId.trim().equals("")) {
			LogDebugger.println(TAG + " User ID not found.");
		} else if (gameId == null || gameId.trim().equals("")) {
			LogDebugger.println(TAG + "Game ID not found.");
		} else {
			TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			// The device id from TelephonyManager goes into the notice query together with the
			// user and game ids.
			GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getGamePushNotices(userId, tm.getDeviceId(),
					gameId)) {
				@Override
				protected void onSuccess(Map<?, ?> map) {
					super.onSuccess(map);

					// Setting the repeating alarm again with the same PendingIntent replaces the
					// old one, so the next start comes a full interval after this response.
					if (alarmMgr != null && pi != null) {
						alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SERVICE_INTERVAL,
								SERVICE_INTERVAL, pi);
					}
					if (map != null) {
						String dataStr = (String) map.get("data");
						// Only a non-empty data string goes on to JsonUtils.bindData for
						// conversion into a PushNotice.
						if (!StringUtils.isNull(dataStr)) {
							PushNotice notice = JsonUtils.bindData(map.get("data"), PushNotice.class);
							if (notice != null) {
								GamePushService.this.showNotification(notice);
							}
						}
					}
				}
			});

		}
		// Called right after the request is queued, so onSuccess can run after the service has
		// already stopped.
		this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showNotification(PushNotice notice) {
		PendingIntent pi = null;
		// type is parsed as an int. Only type 1 builds a launch intent, for an installed package
		// whose trimmed name equals the notice's package name; other types leave pi null.
		switch (Integer.parseInt(notice.getType())) {
			case NOTICE_TYPE_GAME :
                try {
                    List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                    for (PackageInfo packageInfo : packages) {
                        if (packageInfo.packageName.trim().equals(notice.getPackageName())) {
                            PackageManager packageManager = getPackageManager();
                            Intent intent = packageManager.getLaunchIntentForPackage(notice.getPackageName()
                                    .trim());
                            // REORDER_TO_FRONT brings a running activity of that game forward
                            // instead of starting a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            pi = PendingIntent.getActivity(this, 0, intent, 0);
                            // Scanning stops at the first matching package.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as no launch intent for the package, is printed and leaves
                    // pi null.
                    e.printStackTrace();
                }
				break;

			case NOTICE_TYPE_COMMUNITY :

				break;

			case NOTICE_TYPE_URL :

				break;

		}

		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.gl_game_notice;
		n.when = System.currentTimeMillis();
		if (pi == null) {
			pi = PendingIntent.getActivity(this, 0, null, 0);
		}
		n.tickerText = notice.getMessage();
		n.contentIntent = pi;
		n.extras.putCharSequence(Notification.EXTRA_TITLE, notice.getTitle());
		n.extras.putCharSequence(Notification.EXTRA_TEXT, notice.getMessage());
		// A random id gives each notice its own notification, so a new notice does not replace an
		// earlier one unless the ids happen to match.
		mNotifMan.notify(RANDOM.nextInt(), n);
	}

	/**
	 * Seeded with the current time; used only to pick notification ids.
	 */
	private static final Random RANDOM = new Random(System.currentTimeMillis());

}
