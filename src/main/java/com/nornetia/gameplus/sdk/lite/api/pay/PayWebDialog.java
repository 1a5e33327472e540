/*
 * Shows a web page inside a dialog and exposes the dialog to the page's JavaScript under the name
 * "gameplus". Through that bridge the page can toggle the close button, close the dialog, show
 * toasts, send SMS, or start a client or UC SDK payment. The view-changing bridge calls post
 * message codes to mHandler, which updates the views or dismisses the dialog. The WebViewClient
 * records the current URL, which sendSms checks before sending. On a load failure it switches to a
 * bundled error page and sets a flag that makes the next back press close the dialog. onCreate
 * must run before the handler or any client touches mCloseBtn, mWebView or mProgressBar.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.framework.BaseWebActivity;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayWebDialog extends Dialog {

	protected LayoutInflater factory;
	protected WebView mWebView;
	protected Button mCloseBtn;
	/**
	 * The Activity is kept separately from getContext() because the toast, the progress bar,
	 * PayBridge and the download handoff all receive it.
	 */
	protected Activity context;
	/**
	 * The URL loaded in onCreate; when it is null, the local error page loads instead.
	 */
	private String uri;
	/** 当前的URL */
	private String currentUri = null;
	/**
	 * Start time in milliseconds of the latest load, set in onPageStarted and subtracted in
	 * onPageFinished to log the load duration.
	 */
	private long time = 0;
	private ProgressBar mProgressBar;
	/**
	 * True while the error page is shown; onKeyDown clears it on the next back press and dismisses
	 * instead of walking history.
	 */
	private boolean errorHappen = false;

	/**
	 * Message codes understood only by mHandler; each bridge method below posts exactly one of
	 * them.
	 */
	public final static int MESSAGE_HIDE_CLOSE_BUTTON = 0;
	public final static int MESSAGE_SHOW_CLOSE_BUTTON = 1;
	public final static int MESSAGE_CLOSE_DIALOG = 2;
	public final static int MESSAGE_ALERT = 3;

	/**
	 * May be null; when present, it receives an empty map on every dismiss call.
	 */
	private GLDialogDismissCB callback;

	/**
	 * Handle messages that affect the view.
	 */
	protected Handler mHandler = new Handler() {
		// The handler is created on the thread that builds the dialog, so bridge methods running
		// on the WebView's JavaScript thread reach the views through it.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_HIDE_CLOSE_BUTTON:
				mCloseBtn.setVisibility(View.INVISIBLE);
				break;
			case MESSAGE_SHOW_CLOSE_BUTTON:
				mCloseBtn.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_CLOSE_DIALOG:
				dismiss();
				break;
			case MESSAGE_ALERT:
				// The key "message" must match the one alert puts into the message's Bundle.
				String message = msg.getData().getString("message");
				ToastUtil.showMessage(context, message);
				break;
			}
		}
	};

	public PayWebDialog(Activity context, int theme, String uri,
			GLDialogDismissCB callback) {
		super(context, theme);
		this.context = context;

		this.callback = callback;
		factory = LayoutInflater.from(context);
		this.uri = uri;
	}

	/**
	 * Every closing path (close button, back on the error page, JavaScript closeDialog,
	 * window.close) goes through here, so the callback and the Unity notice run before the
	 * platform dismiss.
	 */
	@Override
	public void dismiss() {
		if (callback != null) {
			callback.onDismiss(new HashMap<String, String>());
		}

		if (Assembly.supportUnity3D) {
			// The Unity native layer may not be loaded; that link error is caught so the dialog
			// still closes.
			try {
				UnityPlayer.UnitySendMessage("gameplus_obj",
						"GLChargeDismiss", "");
			} catch (java.lang.UnsatisfiedLinkError e) {
			}
		}

		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated layout must contain gl_webview and gl_button_close, or the lookups below
		// return null.
		setContentView(factory.inflate(R.layout.gl_web_dialog, null));

		mWebView = (WebView) findViewById(R.id.gl_webview);
		mCloseBtn = (Button) findViewById(R.id.gl_button_close);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// This runs after setContentView because addContentView layers the bar over the existing
		// content.
		addProgressbar();

		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		// JavaScript must be enabled for the "gameplus" bridge and the confirm dialogs to work.
		webSetting.setJavaScriptEnabled(true);
		// 不使用缓存
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 设置Web视图
		mWebView.addJavascriptInterface(this, "gameplus");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// A null uri loads the error page and sets errorHappen, so back closes the dialog at once.
		if (uri != null) {
			mWebView.loadUrl(uri);
		} else {
			mWebView.loadUrl("file:///android_asset/gl_www/error.html");
			this.errorHappen = true;
		}
	}

	/**
	 * The bar is centred over the page and stays hidden until onPageStarted shows it.
	 */
	protected void addProgressbar() {
		mProgressBar = new ProgressBar(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is handled in this order: close if the error page is showing, go back if
		// history allows, otherwise defer to Dialog.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (errorHappen) {
				errorHappen = false;
				dismiss();
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@JavascriptInterface
	public void showCloseButton() {
		// Bridge calls are not on the UI thread, so they post to mHandler instead of touching
		// mCloseBtn directly.
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_CLOSE_BUTTON));
	}

	@JavascriptInterface
	public void hideCloseButton() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HIDE_CLOSE_BUTTON));
	}

	@JavascriptInterface
	public void closeDialog() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CLOSE_DIALOG));

	}

	@JavascriptInterface
	public void alert(String message) {
		Message msg = mHandler.obtainMessage(MESSAGE_ALERT);
		msg.getData().putString("message", message);
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public String sendSms(String phoneNumbers, String content) {
		LogDebugger.println("web calling: sendSms");
		String result = "0";
		TelephonyManager tm = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int cardState = tm.getSimState();
		if (cardState == TelephonyManager.SIM_STATE_ABSENT || !BaseWebActivity.canInvokeByJS(currentUri)) {
			return result;
		}
		if (phoneNumbers.indexOf(",") != -1) {
			String[] pnoneNumberArray = phoneNumbers.split(",");
			for (String phoneNumber : pnoneNumberArray) {
				doSendSms(phoneNumber, content);
			}
		} else {
			doSendSms(phoneNumbers, content);
		}
		return "1";
	}

	/**
	 * Sends nothing unless CommonOperation.isPhoneNumberValid accepts the number. Content over 70
	 * characters, the single-message limit for UCS-2 text, is split by divideMessage. Each part is
	 * sent separately with the same sent PendingIntent.
	 */
	private void doSendSms(String phoneNumber, String content) {
		if (CommonOperation.isPhoneNumberValid(phoneNumber)) {
			SmsManager smsManager = SmsManager.getDefault();
			// 创建发送短信需要传递的intent
			android.content.Intent sentIntent = new Intent();
			// The sent intent is an empty broadcast with request code 0; no delivery intent is
			// passed.
			PendingIntent sentPI = PendingIntent.getBroadcast(getContext(), 0,
					sentIntent, 0);
			// 如果消息内容太长，将会被截断，需要手动分成多条发送
			if (content.length() > 70) {
				List<String> msgs = smsManager.divideMessage(content);
				for (String msg : msgs) {
					smsManager.sendTextMessage(phoneNumber, null, msg, sentPI,
							null);
				}
			} else {
				smsManager.sendTextMessage(phoneNumber, null, content, sentPI,
						null);
			}
		}
	}

	@JavascriptInterface
	public void clientPay(String jsonStr) {
		LogDebugger.println("web calling: clientPay");
		// The page's JSON string is handed to PayBridge.gotoPay unchanged, together with the fixed
		// code 9999.
		PayBridge.gotoPay(context, jsonStr, 9999);
	}

	@JavascriptInterface
	public void gotoUCPay() {
		UCPay pay = new UCPay(getContext());
		pay.Pay();
	}

	@JavascriptInterface
	public void gotoUCPay(String gamenotify, String game_ordersn, String rate) {
		UCPay pay = new UCPay(getContext(), gamenotify, game_ordersn, rate);
		pay.Pay();
	}

	/**
	 * Shows the progress bar while loading and switches to the local error
	 * page when loading fails.
	 */
	protected class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// currentUri is updated as soon as a load starts, so sendSms checks the page that
			// began loading most recently.
			currentUri = url;
			time = new Date().getTime();
			super.onPageStarted(view, url, favicon);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.INVISIBLE);
			long now = new Date().getTime();

			LogDebugger.println("load url: " + url);
			LogDebugger.println("load time: " + (now - time));
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The local error page replaces the failed page, and errorHappen makes the next back
			// press dismiss.
			mWebView.loadUrl("file:///android_asset/gl_www/error.html");
			errorHappen = true;
		}

	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled by the WebView; the URL is handed to
			// CommonOperation.gotoGameDownload.
			CommonOperation.gotoGameDownload(context,url);
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			dismiss();
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			// Every way out of the native dialog resolves the JsResult: OK confirms, and Cancel or
			// a back-press cancel both cancel. Returning true tells the WebView that the prompt is
			// handled here.
			builder.setTitle("请确认").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.show();
			return true;
		};
	}

	public class UCPay {
		/**
		 * The three string fields default to "" and are only filled by the four-argument
		 * constructor.
		 */
		private Context act;
		String gamenotify = "";
		String game_ordersn = "";
		String rate = "";

		public UCPay(Context context) {
			act = context;
		}

		public UCPay(Context context, String gamenotify, String game_ordersn,
				String rate) {
			act = context;
			this.gamenotify = gamenotify;
			this.game_ordersn = game_ordersn;
			this.rate = rate;
		}

		public String ucPayCommitUrl(String ordersn, String gameid, String sid) {
			// The short URL is used only when all three extras are null or empty per
			// StringUtils.isNull; otherwise all three are URL-encoded and appended. Example:
			// ordersn "A1", gameid "7", sid "s" gives DOMAIN +
			// "/ucweborder.php?ordersn=A1&gameid=7&sid=s".
			String url = "";
			if (StringUtils.isNull(gamenotify) && StringUtils.isNull(game_ordersn)
					&& StringUtils.isNull(rate)) {
				url = Config.DOMAIN
						+ "/ucweborder.php?ordersn=" + ordersn + "&gameid="
						+ gameid + "&sid="+sid;
			} else {
				url = Config.DOMAIN
						+ "/ucweborder.php?ordersn=" + ordersn + "&gameid="
						+ gameid + "&sid="+sid+"&gamenotify=" + URLEncoder.encode(gamenotify)
						+ "&game_ordersn=" + URLEncoder.encode(game_ordersn) + "&rate=" + URLEncoder.encode(rate);
			}
			return url;
		}

		/**
		 * Opens the UC SDK payment with an empty PaymentInfo. Only a callback with status 0 and a
		 * non-null OrderInfo leads anywhere. In that case, the UC order id is sent with GamePlus's
		 * game id and user sid to ucPayCommitUrl through an async GLRequest, whose outcome is only
		 * printed.
		 */
		public void Pay() {
			PaymentInfo pInfo = new PaymentInfo();
			try {
				UCGameSDK.defaultSDK().pay(act, pInfo,
						new UCCallbackListener<OrderInfo>() {
							@Override
							public void callback(int statudcode,
									OrderInfo orderInfo) {
								if (statudcode == 0 && orderInfo != null) {
									String ordered = orderInfo.getOrderId(); // Uc订单号
									orderInfo.getOrderAmount(); // 订单金额

									orderInfo.getPayType(); // 获取充值类型
									orderInfo.getPayTypeName();// 渠道

									GLRequestExecutor.doAsync(new GLRequest(ucPayCommitUrl(ordered, GamePlus.getGameId(), GamePlus.getUserSid())) {

										@Override
										protected void onSuccess(Map<?, ?> map) {
											System.out.println("pay success:"+map);
										}

										@Override
										protected void onFailure(Map<?, ?> map) {
											System.out.println("pay failure:"+map);
										}
									});
								}
							}
						});
			} catch (UCCallbackListenerNullException e) {
			}
		}

	}

}
