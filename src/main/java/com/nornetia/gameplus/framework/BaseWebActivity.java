/*
 * Base screen that shows SDK web pages in a WebView under a title bar with back, function, logo,
 * title and message views. Subclasses supply the start address through initUri and can override
 * the empty hooks for the function button, function messages and other handler messages. Each page
 * start hides the title bar and resets backUri, funcId and the function-icon flag, so every page
 * must set them again while it loads. Back navigation, by key or button, first closes the screen
 * after an error, then uses a custom backUri, then WebView history. Pages get a JavaScript bridge
 * named gameplus, and canInvokeByJS checks the current URL against the web domain.
 */
package com.nornetia.gameplus.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.sdk.lite.R;

import java.util.Date;

/**
 * 
 * Gameplus嵌入式页面基类
 * 
 */
public abstract class BaseWebActivity extends Activity {

	/** 显示ProgressBar */
	public static final int SHOW_PROGRESS = 0;
	/** 移除ProgressBar */
	public static final int REMOVE_PROGRESS = 1;
	/** 二级菜单消息 */
	public static final int FUNC_MESSAGE = 2;

	/** Activity中WebView组件 */
	protected WebView mWebView;
	/** 标题左边的返回按钮 */
	protected ImageView mBack;
	/** 标题右边的功能按钮 */
	protected ImageView mFunc;
	/** 标题栏图标 */
	protected ImageView mLogo;
	/** 标题栏文字 */
	protected TextView mTitle;
	/** 标题栏信息图标 */
	protected View mMessageView;
	/** 标题栏信息数量 */
	protected TextView mNewMessageNumber;

	private static boolean hasExceptionHandler = false;

	/**
	 * Static, so the last saved URL and the saved-state flag are shared by every instance of every
	 * subclass; onSaveInstanceState sets both, and onCreate overwrites saveState.
	 */
	protected static String saveUrl = null;
	protected static boolean saveState = false;

	private ProgressBar mProgressBar;

	/**
	 * Start time of the current page load in milliseconds; onPageFinished subtracts it to log the
	 * load duration.
	 */
	private long time = 0;
	/** 程序开始的入口地址 */
	private String uri = null;

	/** MENU的ID */
	protected String funcId = "";
	/** 返回的地址 */
	protected String backUri = null;

	/** 当前的URL */
	protected String currentUri = null;
	/** 判断是否显示右上角的功能按钮 */
	protected boolean functionIconShow = false;

	/** 错误发生 */
	private boolean errorHappen = false;

	/**
	 * Progress changes are queued here through sendMessage instead of touching views inline.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				// Dropping any SHOW_PROGRESS still in the queue keeps a late show message from
				// bringing the bar back after the page has finished.
				mHandler.removeMessages(SHOW_PROGRESS);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			case FUNC_MESSAGE:
				handleFuncMessage();
				break;
			default:
				// Every code other than 0, 1 and 2 goes to subclasses, so subclass message codes
				// must avoid those three values.
				handleOtherMessages(msg);
				break;
			}
		}
	};

	protected void handleOtherMessages(Message msg) {
	}

	protected void handleFuncMessage() {
	}

	/**
	 * Hook that returns false by default; nothing in this class calls it.
	 */
	protected boolean onBackOperation() {
		return false;
	}

	protected void handleFuncClick() {
	}

	/** 返回、下一页按钮等鼠标事件监听器 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The message view is also registered with this listener, but its id matches neither
			// case, so its clicks fall to default and do nothing.
			int viewId = v.getId();
			switch (viewId) {
			// 返回到上一页
			case R.id.back:
				// 如果错误提示在发生的时候，点击"返回"，关闭当前页面
				if (errorHappen) {
					errorHappen = false;
					finish();

					// 如果有自定义的返回
				} else if (backUri != null) {
					mWebView.loadUrl(backUri);

					// 调用默认返回
				} else {
					// Without a custom backUri, the button walks WebView history and closes the
					// screen when none is left.
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						finish();
					}
				}
				break;
			case R.id.func:
				handleFuncClick();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain back, func, logo, title, gl_message_view and gl_webview, since
		// each is looked up below.
		setContentView(R.layout.gl_main);

		mBack = (ImageView) findViewById(R.id.back);
		mFunc = (ImageView) findViewById(R.id.func);
		mBack.setOnClickListener(mOnClickListener);
		mFunc.setOnClickListener(mOnClickListener);
		mLogo = (ImageView) findViewById(R.id.logo);
		mTitle = (TextView) findViewById(R.id.title);
		mMessageView = findViewById(R.id.gl_message_view);
		mMessageView.setOnClickListener(mOnClickListener);

		// Added before any page loads, so the bar exists when the first SHOW_PROGRESS message is
		// handled.
		addProgressbar();

		mWebView = (WebView) findViewById(R.id.gl_webview);
		WebSettings webSetting = mWebView.getSettings();
		// If true, Android allows webVIew to store the password in the
		// database.
		webSetting.setSavePassword(false);
		// If true, webView will save data entered into text fields.
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		// It is required to use JavaScript content.
		webSetting.setJavaScriptEnabled(true);
		// JSInterface
		mWebView.addJavascriptInterface(this, "gameplus");
		// Both clients are set before the first loadUrl, so the first page's start and finish
		// callbacks run.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// not show scroll Bar
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());

		// Only records whether the system restored this activity; onCreate loads the initUri
		// address either way and does not reload saveUrl.
		if (savedInstanceState != null) {
			saveState = true;
		} else {
			saveState = false;
		}

		// A null result from initUri falls back to the main address from CommonOperation.
		uri = initUri();
		if (uri != null) {
			mWebView.loadUrl(uri);
		} else {
			mWebView.loadUrl(CommonOperation.getMainUri(this, null));
		}
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus();
	}

	/**
	 * 界面初始化,可在此重写加载地址
	 * 
	 * @return
	 */
	public abstract String initUri();

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState = true;
		// getUrl can be null before any page has loaded; saveUrl then keeps its previous value.
		if (mWebView != null && mWebView.getUrl() != null) {
			saveUrl = mWebView.getUrl();
		}
	}

	/** 菜单响应事件，返回false为不弹出菜单 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/** 菜单响应事件 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	protected void onMenuOperate(int itemId) {
	}

	/** 监听手机的硬BACK键 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// After an error the key closes the screen; otherwise it uses backUri, then history, and
		// with neither it falls to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果错误提示在发生的时候，点击"返回"，关闭当前页面
			if (errorHappen) {
				errorHappen = false;
				this.finish();
				return true;
			}
			// 有自定义返回地址或可后退时，返回到上一个页面
			if (backUri != null) {
				mWebView.loadUrl(backUri);
				return true;
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Laid over the layout with addContentView, centred and hidden at first; the handler shows and
	 * hides it.
	 */
	protected void addProgressbar() {
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both overloads queue the message on mHandler, so the work runs later on the handler's thread
	 * rather than inside the caller.
	 */
	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	final class MyWebChromeClient extends WebChromeClient {
		/**
		 * A page that closes its window ends the whole screen.
		 */
		public void onCloseWindow(WebView window) {
			BaseWebActivity.this.finish();
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("请确认").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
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
		}
	};

	/** 控制WebView的浏览动作，如：导航到一个新的页面 */
	protected class MyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// canInvokeByJS checks currentUri, so it holds the page now loading, not the last one
			// that finished.
			currentUri = url;
			// 不显示我们重新在onPageFinish时改变状态
			mFunc.setVisibility(View.INVISIBLE);
			functionIconShow = false;
			// Reset on every start: if a page sets none of these, back uses history and the
			// function icon stays hidden.
			backUri = null;
			funcId = "";

			time = new Date().getTime();
			super.onPageStarted(view, url, favicon);

			mTitle.setVisibility(View.INVISIBLE);
			mBack.setVisibility(View.INVISIBLE);
			mLogo.setVisibility(View.INVISIBLE);
			mMessageView.setVisibility(View.INVISIBLE);
			sendMessage(SHOW_PROGRESS);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The function icon appears only if the page turned the flag on while loading; the
			// title, back, logo and message views stay hidden until something like showTitleText
			// runs.
			if (functionIconShow) {
				mFunc.setVisibility(View.VISIBLE);
			}
			sendMessage(REMOVE_PROGRESS);
			long now = new Date().getTime();
			LogDebugger.println("load url: " + url);
			LogDebugger.println("load time: " + (now - time));
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mWebView.loadUrl("file:///android_asset/gl_www/error.html");
			mTitle.setVisibility(View.INVISIBLE);
			mBack.setVisibility(View.VISIBLE);
			mLogo.setVisibility(View.INVISIBLE);
			mMessageView.setVisibility(View.INVISIBLE);
			// The flag stays true until back is used, and back then closes the screen instead of
			// returning to the failed page.
			errorHappen = true; // 只有当错误发生时此值为true
		}
	}

	/** 下载事件监听器 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Every download the WebView starts is handed to the game-download flow.
			CommonOperation.gotoGameDownload(BaseWebActivity.this, url);
		}
	}

	protected boolean canInvokeByJS() {
		return canInvokeByJS(currentUri);
	}

	/** 页面是否在服务的网页域名下，可以调用JS接口 */
	public static boolean canInvokeByJS(String currentUri) {
		// Both the prefix match and the host and port check must pass; a URL whose host only
		// begins with the same characters as the domain passes startsWith but fails
		// isWebDomainHost.
		if (currentUri != null && currentUri.startsWith(Config.WEB_DOMAIN) && isWebDomainHost(currentUri)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isWebDomainHost(String url) {
		Uri current = Uri.parse(url);
		Uri domain = Uri.parse(Config.WEB_DOMAIN);
		String host = current.getHost();
		// The host comparison ignores case. getPort returns -1 when no port is written, so a URL
		// with an explicit ":80" does not match a domain written without a port.
		return host != null && host.equalsIgnoreCase(domain.getHost()) && current.getPort() == domain.getPort();
	}

	protected void openDialog(String title, String content, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(BaseWebActivity.this);
		// Cancel and dismissal only close the dialog; only the positive button runs the listener.
		alert.setTitle(title).setMessage(content).setPositiveButton("确定", listener)
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	protected void showTitleText() {
		// Title修改后，替换原来的Logo
		mTitle.setVisibility(View.VISIBLE);
		// Shows the title and back views that onPageStarted hid, while the logo and message icon
		// stay hidden.
		mLogo.setVisibility(View.INVISIBLE);
		mMessageView.setVisibility(View.INVISIBLE);
		mBack.setVisibility(View.VISIBLE);
	}

}
