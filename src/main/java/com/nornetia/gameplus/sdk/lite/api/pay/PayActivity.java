/*
 * Payment web page activity that exposes many @JavascriptInterface hooks to its page and returns a
 * pay_result extra when it finishes. Hooks that touch the UI store their input in a field and post
 * a message, so title and navigator changes happen in handleOtherMessages. A payment reply posted
 * as MESSAGE_PAY_SUCCESS is parsed to set payResult, and the outcome is passed back to the page
 * through invokeJs. Back, whether from the key or the on-screen button, walks page history first
 * and returns the result only when no history is left. Other hooks hand off to the browser, SMS,
 * an external pay app through PayBridge, or the UC game SDK.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends CommonWebActivity {
	
	private boolean isChecked=false;
	public static final int PAY_CANCLED = 0;
	public static final int PAY_FINISHED = 1;
	public static final int PAY_WAITTING = 2;
	
	/**
	 * Starts as PAY_CANCLED, so leaving without any payment event reports a cancel.
	 */
	private int payResult = PAY_CANCLED;
	
	/**
	 * Message codes handled here. Other codes, such as REMOVE_PROGRESS, are handled by the base
	 * activity.
	 */
	private static final int MESSAGE_SET_TITLE=1000;
	private static final int MESSAGE_PAY_SUCCESS=1001;
	private static final int MESSAGE_SHOW_NEW_MESSAGES=1009;
	private static final int MESSAGE_HIDE_NAVIGATOR=1010;
	
	protected View mNavigatorView;
	private String title="";
	
	@Override
	protected void handleOtherMessages(Message msg){
		switch(msg.what){
		case MESSAGE_SET_TITLE:
			if(mNavigatorView!=null){
				// A navigator bar hidden by hideNavigator is shown again whenever a new title
				// arrives.
				if(mNavigatorView.getVisibility()==View.INVISIBLE||mNavigatorView.getVisibility()==View.GONE){
					mNavigatorView.setVisibility(View.VISIBLE);
				}
			}
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
			mLogo.setVisibility(View.INVISIBLE);
			showTitleText();
			break;
		case MESSAGE_PAY_SUCCESS:
			
			// REMOVE_PROGRESS is handled by the base activity
			mHandler.sendMessage(mHandler.obtainMessage(REMOVE_PROGRESS));
			try {
				// msg.obj must be a JSON string. For example,
				// {"status":"ok","result":{"transStatus":"01"}} sets PAY_FINISHED and calls
				// paySuccess(1), and a transStatus of "00" sets PAY_WAITTING and calls
				// paySuccess(0). A status other than ok calls payCancel(). Any other transStatus
				// with status ok changes nothing, and a missing field or malformed JSON is only
				// printed.
				JSONObject message=new JSONObject((String)msg.obj);
				String status = message.getString("status");
				if(status != null&&status.trim().equalsIgnoreCase("ok")){
					String result = message.getJSONObject("result").getString("transStatus");
					if(result != null && result.trim().equals("01")){
						payResult = PAY_FINISHED;
						invokeJs("paySuccess(1)");
					}
					if(result != null && result.trim().equals("00")){
						payResult = PAY_WAITTING;
						invokeJs("paySuccess(0)");
					}
				}
				else{
					payResult = PAY_CANCLED;
					invokeJs("payCancel()");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case MESSAGE_SHOW_NEW_MESSAGES:
			doShowNewMessagesNum();
			break;
		case MESSAGE_HIDE_NAVIGATOR:
			if(mNavigatorView!=null){
				mNavigatorView.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	private String newMsgNum="";
	/**
	 * Text that does not parse as a number, or a negative number, leaves num below zero and
	 * redraws the title text. A count of zero or more does nothing here.
	 */
	private void doShowNewMessagesNum(){
		int num=-1;
		try{
			num=Integer.parseInt(newMsgNum);
		}catch(Exception e){
			
		}
		if(num<0){
			showTitleText();
		}
	}
	
	@JavascriptInterface
	public void showNewMessages(String num){
		LogDebugger.println("web calling: showNewMessages "+num);
		newMsgNum=num;
		sendMessage(MESSAGE_SHOW_NEW_MESSAGES);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavigatorView=this.findViewById(R.id.gl_navigator);
		// The on-screen back button uses the same history-then-finish path as the back key.
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPayResult();  
			}
		});
	}
	
	@JavascriptInterface
	public void paySuccessInGCoin() {
		// Marks the payment finished without calling back into the page. The value is returned
		// only when the activity finishes.
		payResult = PAY_FINISHED;
	}
	
	@JavascriptInterface
	public void alert(String info) {
		LogDebugger.println("web calling: alert");
		ToastUtil.showMessage(this,info);
	}
	
	@JavascriptInterface
	public void setPageTitle(String title){
		LogDebugger.println("web calling: setPageTitle");
		this.title=title;
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SET_TITLE));
	}
	
	@JavascriptInterface
	public void gotoSdoPay(String url){
		// Opens the URL with whatever app handles VIEW for it. startActivity throws
		// ActivityNotFoundException if no app can.
		Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");     
        Uri content_url=Uri.parse(url);    
        intent.setData(content_url);     
        startActivity(intent); 
	}
	
	public void invokeJs(String js){
		final String mJs;
		// Adds the "javascript:" prefix when it is absent, so invokeJs("payCancel()") loads
		// "javascript:payCancel()". Posting to the web view runs loadUrl on the UI thread.
		if(!js.startsWith("javascript:")){
			mJs="javascript:"+js;
		}else{
			mJs=js;
		}
		mWebView.post(new Runnable(){
			public void run() {
				mWebView.loadUrl(mJs);
			}
		});
	}
	
	@JavascriptInterface
	public void setBack(String backUri){
		LogDebugger.println("web calling: setBack");
		PayActivity.this.backUri=backUri;
	}
	
	@JavascriptInterface
	public void hideNavigator(){
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HIDE_NAVIGATOR));
	}
	
	@JavascriptInterface
	public void openBrowser(String url){
		LogDebugger.println("web calling:openBrowser");
		// Null or empty URLs are ignored.
		if(url!=null&&!"".equals(url)){
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean flag = true;  
          
        // The back key is always reported as handled, even when it ends up finishing the activity.
        if((keyCode == KeyEvent.KEYCODE_BACK)){  
              
        	setPayResult(); 
        
        }else{  
            flag = super.onKeyDown(keyCode, event);  
        }  
          
        return flag;  
    }

	private void setPayResult() {
		// Sends payResult back in the launching intent as "pay_result" with RESULT_OK, so the
		// caller reads the outcome from the extra, not from the result code.
		if(mWebView.canGoBack()){
		    mWebView.goBack();
		}else{
			Intent intent=getIntent();
			intent.putExtra("pay_result", payResult);
			setResult(RESULT_OK,intent);
			finish();
			}
	}
	@JavascriptInterface
	public String sendSms(String phoneNumber,String content){
		LogDebugger.println("web calling: sendSms");
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 		
		// Returns "0" and sends nothing when no SIM is present or canInvokeByJS() returns false.
		// Otherwise it returns "1", whether or not any number passed validation.
		if(tm.getSimState()==TelephonyManager.SIM_STATE_ABSENT||!canInvokeByJS()){//SIM卡状态，当这个状态不为SIM_STATE_ABSENT时，说明至少有一个SIM卡插入
			return "0";
		}else{
			// A comma-separated list such as "n1,n2" sends the same text to each number in turn.
			if(phoneNumber.indexOf(",")!=-1){
				String[] pnoneNumberArray=phoneNumber.split(",");
				for(String pnoneNumberString:pnoneNumberArray){
					doSendSms(pnoneNumberString,content);
				}
			}else{
				doSendSms(phoneNumber,content);
			}
		}
		
		return "1";
	}
	
	private void doSendSms(String phoneNumber,String content){
		// Numbers that fail isPhoneNumberValid are skipped without notice.
		if(CommonOperation.isPhoneNumberValid(phoneNumber)){
			SmsManager smsManager = SmsManager.getDefault();
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(),0);
			// Text longer than 70 characters is split by divideMessage, and each part is sent as
			// its own message, all sharing one sent intent.
			if (content.length() > 70) {
                List<String> msgs = smsManager.divideMessage(content);
                for (String msg : msgs) {
                    smsManager.sendTextMessage(phoneNumber, null, msg, sentPI, null);
                }
            } else {
                smsManager.sendTextMessage(phoneNumber, null, content, sentPI, null);
            }
		}
	}
	@JavascriptInterface
	public void closeWindow()
	{
		LogDebugger.println("web calling: closeWindow");
		finish();
	}
	
	@JavascriptInterface
	public void clientPay(String jsonStr){
		LogDebugger.println("web calling: clientPay");
		// The external pay activity's result comes back to this activity under request code 9999.
		PayBridge.gotoPay(this, jsonStr, 9999);
	}
	
	/**
	 * This overload leaves the game order fields empty, so the commit URL carries only ordersn,
	 * gameid and sid.
	 */
	@JavascriptInterface
	public void gotoUCPay(){
		UCPay ucPay = new UCPay(this);
		ucPay.Pay();
	}
	
	@JavascriptInterface
	public void gotoUCPay(String gamenotify,String game_ordersn,String rate){
		UCPay ucPay = new UCPay(this,gamenotify,game_ordersn,rate);
		ucPay.Pay();
	}
	
	public class UCPay {
		String gamenotify = "";
		String game_ordersn = "";
		String rate = "";
		private Context act;
		public UCPay(Context act){
			this.act = act;
		}
		
		public UCPay(Context act,String gamenotify,String game_ordersn,String rate){
			this.act = act;
			this.gamenotify =gamenotify;
			this.game_ordersn =game_ordersn;
			this.rate =rate;
		}
		
		public String ucPayCommitUrl(String ordersn,String gameid,String sid){
			String mUrl;
	    	// The three game fields are appended, URL-encoded, unless isNull is true for all of
	    	// them. If even one is set, all three are appended.
	    	if(StringUtils.isNull(gamenotify)&&StringUtils.isNull(game_ordersn)&&StringUtils.isNull(rate))
	    		mUrl=Config.DOMAIN+"/ucweborder.php?ordersn="+ordersn+"&gameid="+gameid+"&sid="+sid;
	    	else
	    		mUrl=Config.DOMAIN+"/ucweborder.php?ordersn="+ordersn+"&gameid="+gameid+"&sid="+sid+"&gamenotify="+URLEncoder.encode(gamenotify)+"&game_ordersn="+URLEncoder.encode(game_ordersn)+"&rate="+URLEncoder.encode(rate);
	    	return mUrl;
	    }
		
		public void Pay(){
			// The PaymentInfo is passed to the SDK with no fields set.
			PaymentInfo pInfo = new PaymentInfo();
            try {
					UCGameSDK.defaultSDK().pay(act,pInfo,new UCCallbackListener<OrderInfo>() {
						@Override
						public void callback(int statudcode, OrderInfo orderInfo){
							// status code 0 means the order succeeded
							if(statudcode == 0 && orderInfo != null){
								String ordered = orderInfo.getOrderId();
								orderInfo.getOrderAmount();
								orderInfo.getPayType();
								orderInfo.getPayTypeName();
								// The commit runs asynchronously and its reply is only printed, so
								// it never changes payResult.
								GLRequestExecutor.doAsync(new  GLRequest(ucPayCommitUrl(ordered,GamePlus.getGameId(),GamePlus.getUserSid())) {
							        @Override
							        protected void onSuccess(final Map<?, ?> ret) {
							            System.out.println("pay success:" + ret);
							        }

							        @Override
							        protected void onFailure(Map<?, ?> code) {
							        	System.out.println("pay failure:" + code);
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
