/*
 * Two-button confirmation dialog drawn at 85% window opacity, whose text and button actions come
 * from subclasses. onCreate inflates the layout, fills the text from getShareContent, and routes
 * the OK and cancel buttons to okFun and cancleFun. By default both of those just dismiss.
 * setCancelText has an effect only if called before the first show, because the label is applied
 * only in onCreate.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.sdk.lite.R;

public class BaseDialog extends Dialog {

	public Activity act;
	private LayoutInflater factory;
	private Button mOk;
	private Button mCancel;
	private TextView mContent;
	private String cancelText;

	public BaseDialog(Activity act) {
		this(act, R.style.gl_dialog_share);
	}

	public BaseDialog(Activity act, int theme) {
		super(act, theme);
		this.act = act;
		factory = LayoutInflater.from(act);

		Window wd = this.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		// An alpha of 0.85 makes the whole dialog window slightly see-through. It is set in the
		// constructor so it applies from the first show.
		lp.alpha = 0.85f;
		wd.setAttributes(lp);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.gl_addvalue_dialog, null));
		mOk = (Button) findViewById(R.id.gl_btn_ok);
		mCancel = (Button) findViewById(R.id.gl_btn_cancel);
		mContent = (TextView) findViewById(R.id.gl_txt_share_content);

		mOk.setOnClickListener(mOnClickListener);
		mCancel.setOnClickListener(mOnClickListener);
		mContent.setText(getShareContent());
		if (cancelText != null) {
			mCancel.setText(cancelText);
		}
	}

	/**
	 * A single listener serves both buttons by switching on the view id. Clicks on any other view
	 * do nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gl_btn_ok:
				okFun();
				break;
			case R.id.gl_btn_cancel:
				cancleFun();
				break;
			}
		}
	};

	/**
	 * Returns empty text by default, and subclasses override it to supply the message.
	 */
	public String getShareContent() {
		return "";
	}

	public void okFun() {
		dismiss();
	}

	public void cancleFun() {
		dismiss();
	}

	public void setCancelText(String text) {
		this.cancelText = text;
	}

}
