/*
 * A WebView for in-layout pages. It reports successful loads to a handler and passes download
 * links to CommonOperation.gotoGameDownload. Its client shows and hides an optional progress bar.
 * Its callbacks share errorHappen so that a load which reported an error sends no page-finished
 * message. Without setContext, downloads are ignored; without setHandler, no message is sent.
 */
package com.nornetia.gameplus.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornetia.gameplus.operation.CommonOperation;

/**
 * 布局中使用的 WebView（广告、更多游戏）。页面加载完成后向 handler 发送 2001。
 */
public class CommonWebView extends WebView {

	/** 页面加载完成 */
	public static final int PAGE_FINISHED = 2001;

	private Activity activity;
	private Handler handler;
	private ProgressBar progressBar;
	private boolean errorHappen = false;

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// JavaScript is enabled for every page this view loads.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new CommonWebViewClient());
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are dropped silently until setContext has supplied an activity.
				if (activity != null) {
					CommonOperation.gotoGameDownload(activity, url);
				}
			}
		});
	}

	/** 下载链接在此 Activity 中交给浏览器 */
	public void setContext(Activity act) {
		this.activity = act;
	}

	/** 接收 2001 的 handler */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** 在对话框中央加一个加载中显示的进度条 */
	public void addProgressbar(Dialog dialog) {
		progressBar = new ProgressBar(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// The bar is added hidden and shown only from onPageStarted. Call this before loading for
		// it to appear on the first page.
		dialog.addContentView(progressBar, params);
		progressBar.setVisibility(View.INVISIBLE);
	}

	private class CommonWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The flag is cleared at each start, so an error from an earlier page does not
			// suppress this page's message.
			errorHappen = false;
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			// 加载失败的页面不算加载完成
			if (handler != null && !errorHappen) {
				handler.sendMessage(handler.obtainMessage(PAGE_FINISHED));
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The flag is only set here; onPageFinished reads it, and the next onPageStarted
			// clears it.
			errorHappen = true;
		}
	}
}
