/*
 * Downloads an APK from the URL given in the start intent to external storage as app.apk and
 * reports progress in a single notification. onStart reads the extras and checks that the target
 * starts with http and the version code is positive. If so, it shows the notification and runs
 * downFile on a new thread; otherwise it stops at once. downFile posts messages through sendMsg to
 * a handler built with the service, which updates or cancels the notification: what 1 means
 * progress, and 0, 3 and 4 mean cancel. onDestroy sets cancelled, which ends the copy loop.
 */
package com.nornetia.gameplus.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import com.nornetia.gameplus.sdk.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloadService extends Service {

	/**
	 * 通知管理器
	 */
	private NotificationManager mNotificationManager;

	/**
	 * Field initializers run in the constructor, so this already refers to the service; it is the
	 * Context used for RemoteViews and PendingIntents.
	 */
	private Context mContext = this;

	private Notification mNotification;

	/**
	 * One fixed id, so every notify call replaces the same notification and cancel removes it.
	 */
	private static final int NOTIFY_ID = 0;

	// 下载目标地址
	private String target;

	// 下载保存的文件名
	public static final String APP_FILENAME = "app.apk";

	private String packageName;
	private int versionCode;
	private String versionName;
	private String gameName;

	/**
	 * Reset to false at the start of downFile and set by onDestroy; the copy loop checks it after
	 * each chunk.
	 */
	private boolean cancelled;

	public static final String TAG = "PushService: apk download";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 获得通知管理器
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		target = intent.getStringExtra("target");
		packageName = intent.getStringExtra("package");
		try {
			// A missing or non-numeric version_code makes parseInt throw NumberFormatException,
			// which stops the service before any download starts.
			versionCode = Integer.parseInt(intent.getStringExtra("version_code"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			stopSelf();
			return;
		}
		versionName = intent.getStringExtra("version_name");
		gameName = intent.getStringExtra("game_name");

		// The prefix test ignores case, so both http and https URLs pass; a version code of 0 or
		// less stops the service without downloading.
		if (target.toLowerCase().startsWith("http") && versionCode > 0) {
			// 获得通知相关信息
			setUpNotification();
			// 开-线程-开始下载
			new Thread() {
				public void run() {
					try {
						// After downFile returns, stopSelf runs; on an IOException, sendMsg(0, 0)
						// first removes the notification.
						downFile(target);
					} catch (IOException e) {
						e.printStackTrace();
						sendMsg(0, 0);
					}
					stopSelf();
				}
			}.start();
		} else {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.cancelled = true;
	}

	/**
	 * 获取通知
	 */
	private void setUpNotification() {
		int icon = R.drawable.gl_icon;

		// 创建通知
		final long when = System.currentTimeMillis();
		// The ticker text is empty, so only the custom progress layout set below carries content.
		mNotification = new Notification(icon, "", when);

		/**
		 * 显示通知灯
		 */
		mNotification.flags = Notification.FLAG_SHOW_LIGHTS;

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.gl_download_notification);

		mNotification.contentView = contentView;

		// 这里使用空意图即可
		Intent nullIntent = null;

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, nullIntent, 0);
		mNotification.contentIntent = pendingIntent;

		// 把通知加入notification manager WM
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	/**
	 * 发送Notification的Message
	 * 
	 * @param what
	 * @param rate
	 */
	private void sendMsg(int what, int rate) {
		// obtainMessage takes a pooled Message; what selects the handler case and arg1 carries the
		// percentage.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = rate;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's thread rather than the download thread, so every notification
			// update happens there.
			switch (msg.what) {
			// 下载进度
			case 1:
				int rate = msg.arg1;

				RemoteViews contentView = mNotification.contentView;
				if (rate < 100) { // 正在下载
					String title = getString(R.string.gl_push_downloading);
					title = String.format(title, gameName);
					contentView.setTextViewText(R.id.gl_push_title, title);
					contentView.setProgressBar(R.id.gl_push_progress, 100, rate, false);
				} else { // 下载完成
					// Replaces the lights flag with FLAG_AUTO_CANCEL, so tapping the finished
					// notification dismisses it.
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					String title = getString(R.string.gl_push_downloaded);
					title = String.format(title, gameName);
					contentView.setTextViewText(R.id.gl_push_title, title);
					contentView.setProgressBar(R.id.gl_push_progress, 100, rate, false);

					// 当点击消息时安装APK
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					// Points at the same path that downFile writes, the external storage root plus
					// app.apk, so tapping hands that file to the package installer.
					i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), APP_FILENAME)),
							"application/vnd.android.package-archive");

					PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.contentIntent = pendingIntent;
				}

				// 显示通知
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;

			// 取消通知
			case 3:
			// Cases 0 (cancel or IO error), 3 (storage not mounted or too little space) and 4 (no
			// usable content length) all just remove the notification.
			case 4:
			case 0:
				mNotificationManager.cancel(NOTIFY_ID);
				break;

			}
		}
	};

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @throws IOException
	 */
	public void downFile(String url) throws IOException {
		this.cancelled = false;

		int rate = (0);

		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String filename = filePath + File.separator + APP_FILENAME;
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength gives -1 when the server sends no length; that case and a zero length
		// both end with message 4.
		int fileSize = conn.getContentLength();

		if (fileSize <= 0) {
			sendMsg(4, rate);
			is.close();
			return;
		}

		if (is == null) {
			throw new RuntimeException("apk cann't download :" + url);
		}

		// 判断sdcard是否ok，及大小是否够
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sendMsg(3, rate);
			is.close();
			return;
		}

		File tmpPath = Environment.getExternalStorageDirectory();

		// 取得sdcard文件路径,算剩余空间

		StatFs stat = new StatFs(tmpPath.getPath());

		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();

		// Free space is available blocks times block size. For example, 1000 blocks of 4096 bytes
		// gives 4,096,000 bytes, enough for a 4,000,000-byte APK but not for a 5,000,000-byte one.
		if (availableBlocks * blockSize < fileSize) {

			sendMsg(3, rate);
			is.close();
			return;
		}

		// 文件存在要删除
		File file = new File(filename);
		// Any earlier app.apk is removed before the new one is written.
		if (file.exists())
			file.delete();

		FileOutputStream fos = new FileOutputStream(filename);

		byte[] buf = new byte[1024];
		int oldRate = (0);
		int numread;
		int downLoadFileSize = 0;

		// 开始下载
		sendMsg(1, rate);

		do {

			numread = is.read(buf);

			// End of stream always reports 100, whatever share of fileSize actually arrived.
			if (numread == -1) {
				// 下载完成
				rate = 100;
				sendMsg(1, rate);
				break;

			}

			fos.write(buf, 0, numread);

			downLoadFileSize += numread;

			// 更新进度条

			rate = (int) ((long) downLoadFileSize * 100 / fileSize);

			// An update is sent only when rate passes the last sent value by more than 4. From
			// oldRate 0, rates up to 4 are skipped and 5 is sent, which makes oldRate 5.
			if (rate <= (oldRate + 4)) { // 进度增加超过4%才更新一次进度条
				continue;
			}
			oldRate = (rate);
			// A rate of 100 inside the loop is not sent; the read of -1 that follows sends the
			// final 100, which also attaches the install intent.
			if (rate < 100) { // "已下载完成" 的交给后面处理
				sendMsg(1, rate);
			}
		} while (!cancelled);

		// The loop ends either by the break at end of stream or by cancellation; when cancelled is
		// set, message 0 removes the notification.
		if (cancelled) {
			sendMsg(0, rate);
		}

		try {
			is.close();
			fos.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);

		}
	}

}
