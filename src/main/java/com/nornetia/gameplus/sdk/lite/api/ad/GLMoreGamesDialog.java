/*
 * Shows a web page inside a dialog with a title and a close button. It loads the given URL, or a
 * bundled error page when that URL is null. The dialog registers itself with its web view as a
 * JavaScript object named "gameplus", so page scripts can show or hide the close button or dismiss
 * the dialog. The back key moves back through page history, except that it closes the dialog at
 * once when the error page was loaded.
 */
package com.nornetia.gameplus.sdk.lite.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.sdk.lite.R;

public class GLMoreGamesDialog extends Dialog {

	protected Button mCloseBtn;
	protected TextView mTitle;
	protected CommonWebView mWebView;
	protected LayoutInflater factory;
	protected Activity context;
	/**
	 * Set only when the bundled error page was loaded in place of a URL, so the back key dismisses
	 * instead of navigating.
	 */
	private boolean errorHappen = false;
	private String uri;

	public GLMoreGamesDialog(Activity context, int theme,String url) {
		super(context, theme);
		this.context = context;
		factory = LayoutInflater.from(context);
		this.uri = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(factory.inflate(R.layout.gl_moregame_dialog, null));

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getContext().getResources().getString(
				R.string.gl_more_game_title)
				+ "");
		

		mCloseBtn = (Button) findViewById(R.id.gl_button_close);
		mWebView = (CommonWebView) findViewById(R.id.gl_webview);
		
		mWebView.setContext(context);
		// Registering this dialog under "gameplus" is what makes the three @JavascriptInterface
		// methods below callable from the page. It is done before any loadUrl call, so the first
		// page loaded can already reach them.
		mWebView.addJavascriptInterface(this, "gameplus");
		mCloseBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		
		mWebView.addProgressbar(this);

		if (uri != null) {
			mWebView.loadUrl(uri);
		}else{
			mWebView.loadUrl("file:///android_asset/gl_www/error.html");	
			errorHappen = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// On the error page, back clears the flag and closes. On any other page, back goes one
			// page back while history remains. Only with no history left is the key passed to the
			// default dialog handling. The key is reported as handled unless that default handling
			// says otherwise.
			if (errorHappen) {
				errorHappen = false;
				dismiss();
			} else {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * These are hooks for page scripts, and each one acts on the dialog directly.
	 */
	@JavascriptInterface
	public void showCloseButton() {
		mCloseBtn.setVisibility(View.VISIBLE);
	}

	@JavascriptInterface
	public void hideCloseButton() {
		mCloseBtn.setVisibility(View.INVISIBLE);
	}

	@JavascriptInterface
	public void closeDialog() {
		dismiss();
	}

}
