/*
 * Confirmation dialog telling the user that the pay app is not installed. OK opens a download page
 * in the browser and then dismisses, while cancel just dismisses.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nornetia.gameplus.sdk.lite.R;

public class PayDownloadDialog extends BaseDialog {

	public PayDownloadDialog(Activity act, int theme) {
		super(act, theme);
	}

	@Override
	public String getShareContent() {
		return act.getString(R.string.gl_pay_notinstall);
	}

	@Override
	public void okFun() {
		Uri uri = Uri.parse("http://203.0.113.10/");
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		act.startActivity(intent);
		dismiss();
	}

	@Override
	public void cancleFun() {
		dismiss();
	}

}
