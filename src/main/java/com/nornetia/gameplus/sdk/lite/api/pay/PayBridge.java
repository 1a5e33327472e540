/*
 * Passes a payment request to a separate pay app's activity when Assembly.supportApkPay is on. If
 * that app is not installed, it shows a dialog offering the download instead. The request JSON
 * must contain a paytype value, and without one only an error line is printed. The JSON, game id,
 * user id, user sid and domain go to the app as extras. The caller receives the outcome in
 * onActivityResult under the given request code.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.List;

public class PayBridge {
	
	public static void gotoPay(Activity context,String data,int requestCode){
		// With supportApkPay off, the call does nothing at all.
		if(Assembly.supportApkPay){
			if(JsonUtils.getValue(data, "paytype")==null){
				System.out.println("error: paytype is null. data = "+data);
			}else{
				if(!checkInstall(context)){
					// The download prompt replaces the launch entirely, and the request is not
					// retried after an install.
					Dialog dialog = new PayDownloadDialog(context, R.style.gl_dialog_share);
					dialog.show();
					return;
				}
				Intent intent=new Intent("android.intent.action.MAIN");
				intent.setComponent(new ComponentName("com.nornetia.gameplus.pay","com.nornetia.gameplus.pay.GamePlusPayActivity"));
				intent.putExtra("data", data);
				intent.putExtra("gameid", GamePlus.getGameId());
				intent.putExtra("userid", GamePlus.getUserId());
				intent.putExtra("usersid", GamePlus.getUserSid());
				intent.putExtra("domain", Config.DOMAIN);
				intent.addCategory("android.intent.category.LAUNCHER");
				System.out.println("start Activity");  
				context.startActivityForResult(intent,requestCode);
			}
		}
	}
	
	private static boolean checkInstall(Activity act){
		PackageManager packageManager = act.getPackageManager();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.nornetia.gameplus.pay","com.nornetia.gameplus.pay.GamePlusPayActivity"));
		// The app counts as installed when some activity resolves for the explicit component. An
		// empty list means the pay app is missing.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		if(list.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
}
