/*
 * Base class for login dialogs. It provides a shared, non-cancelable "please wait" progress dialog
 * and toast helpers for network, credential and server messages. Subclasses post SHOW_PROGRESS and
 * REMOVE_PROGRESS through sendMessage or sendMessageDelayed, so the progress dialog is shown and
 * hidden on the thread that built this dialog. REMOVE_PROGRESS also clears processingFlag and
 * drops any pending SHOW_PROGRESS, so a delayed show that was queued before a fast reply never
 * appears. The progress dialog is dismissed when this dialog stops.
 */
package com.nornetia.gameplus.sdk.lite.api.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.nornetia.gameplus.model.Login;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;

public abstract class WoaBaseDialog extends Dialog {

	/**
	 * Left for subclasses to set while a request runs. In this class, only REMOVE_PROGRESS resets
	 * it.
	 */
	protected boolean processingFlag = false;
	protected LayoutInflater factory;
	private ProgressDialog mProgressDialog;
	public static final int SHOW_PROGRESS = 0,REMOVE_PROGRESS=3;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressDialog.show();
				// The search key is swallowed while waiting. Every other key is passed on, but
				// back still cannot close the progress dialog because it was made non-cancelable.
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(android.view.KeyEvent.KEYCODE_SEARCH == keyCode){
				        	return true;
				        }else{
				        	return false;
				        }
					}
				});
				break;
			case REMOVE_PROGRESS:
				processingFlag = false;
				// Example: sendMessageDelayed(SHOW_PROGRESS, 500) followed by REMOVE_PROGRESS 200
				// ms later removes the queued show, so the spinner never appears.
				mHandler.removeMessages(SHOW_PROGRESS);
				mProgressDialog.hide();
				break;
			default:
				break;
			}
		}
		
	};
	
	protected WoaBaseDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
		
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.gl_login_waitting));
		mProgressDialog.setCancelable(false);
	}
	
	protected final void sendMessage(int what){
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}
	
	protected final void sendMessageDelayed(int what,long delayMillis){
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}
	
	protected void onNetworkError() {
		ToastUtil.showMessage(getContext(), R.string.gl_networkerrorinfo,
				Toast.LENGTH_LONG);
	}
	
	protected void onShowMsg(String message) {
		// The message must not be null. Text wrapped in braces is parsed as a Login JSON object,
		// and that object's message field is shown. Any other text is shown as is.
		if(message.startsWith("{")&&message.endsWith("}"))
		{
			Login login=JsonUtils.bindData(message, Login.class);
			message=login.getMessage();
		}
		
		ToastUtil.showMessage(getContext(), message);
	}
	
	protected void onUsernameAndPasswordError() {
		ToastUtil.showMessage(getContext(), R.string.gl_woa_err_userandpass_wrong, Toast.LENGTH_LONG);
	}

	@Override
    protected void onStop(){
		// Dismissing, rather than hiding, releases the progress dialog's window together with this
		// dialog.
		mProgressDialog.dismiss();
	}
}
