/*
 * Runs user login through the OpenAPI SDK (auto, password, phone quick login, mobile number,
 * verification code and dynamic-password steps), then confirms the SDK session with the game
 * server. Each entry point stores the caller's GLUserCB, prepares handlers and the progress bar,
 * and gives the SDK call a MyPwdLoginCallBack. That callback either opens another input dialog,
 * whose OK button makes the next SDK call, or on code 0 passes the session id to
 * onAuthToServerPhone. Static fields carry state between steps: guid for dynamic-password steps,
 * uuid and mobileNum for number and code steps, and startTime/endTime for timing. A login_times
 * counter in default SharedPreferences counts attempts until a timed, successful server auth
 * resets it.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;

import java.util.Map;

public class GLSndaLoginService extends GLLoginServiceBase{

	/**
	 * Set by eCardCallBack and eKeyCallBack on every result, then passed to eCardLogin or
	 * eKeyLogin from securityDialog; it stays null until one of those callbacks runs.
	 */
	private static String guid = null;
	/**
	 * The last number entered in the mobile dialog; the code dialog shows it again when it is not
	 * null.
	 */
	static String mobileNum;
	/**
	 * Set by the four-argument callBack on every result and sent to validateCodeLogin.
	 */
	static String uuid = null;
	/**
	 * Epoch milliseconds at the start of an attempt. Zero means nothing is being timed, and then
	 * no login log record is sent after server auth.
	 */
	static long startTime = 0;
	/**
	 * Set only on a successful server auth, and cleared to zero together with startTime once the
	 * record is sent.
	 */
	static long endTime = 0;
	
	/**
	 * The callback is stored even when auto login is skipped. The progress bar, the SDK init,
	 * startTime and the login_times increment all happen before the SDK autoLogin call.
	 */
	public static void autoLogin(final Activity act, GLUserCB cb){
		
		callback = cb;
		
		boolean isChangeAccount = false;
		
		if(Assembly.needAutoLogin){
			// The flag is read only when auto login is enabled and defaults to false. loginByPwd
			// and fastLogin write it back to false, so after an explicit login the next autoLogin
			// runs again.
			isChangeAccount = PreferenceManager.getDefaultSharedPreferences(act).getBoolean("change_account", false);
		}

		if(Assembly.needAutoLogin && !isChangeAccount){
			crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
			welcomeHandler = new MyWelcomeHandler(act);
			createProgressBar(act);
			sendMessage(SHOW_PROGRESS);
			
			OpenAPI.init(act);
			startTime = System.currentTimeMillis();
			updateLoginTimes(act);
			LogDebugger.println("gameplus_woa OpenAPI.autoLogin(this, false, ctx, null);");
			OpenAPI.autoLogin(new MyPwdLoginCallBack(act), false,act, null);
		}
	}
	
	/**
	 * 账号密码登录(包括动态密码登录)
	 */
	public static void loginByPwd(final Activity act, String username, String password,GLUserCB cb){
		// The SDK is initialised and cb stored before input is checked, so both happen even when
		// blank input returns early.
		OpenAPI.init(act);
		callback = cb;
		
		// Precondition: username and password must not be null, since equals is called on them.
		// Empty input shows the empty-credentials message, clears processingFlag and returns.
		if(username.equals("") || password.equals("")){
			onShowMsg(act, act.getString(R.string.gl_woa_err_userandpass_null));
			processingFlag = false;
			return;	
		}
		// A password of only spaces passes the empty check, but here it gets the wrong-credentials
		// toast and no SDK call is made.
		if(password.trim().length() == 0){
			onUsernameAndPasswordError(act);
			processingFlag = false;
		}
		else{
			try{
				crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
				welcomeHandler = new MyWelcomeHandler(act);
				createProgressBar(act); 
				sendMessage(SHOW_PROGRESS);
				
				// Clearing change_account lets a later autoLogin proceed.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
				editor.putBoolean("change_account", false);
				editor.commit();
				
				startTime = System.currentTimeMillis();
				LogDebugger.println("gameplus_woa OpenAPI.pwdLogin(this, "+ username+ ", ***, true, false, ctx, null)");
				updateLoginTimes(act);
				// The credentials go into shared static fields before pwdLogin starts.
				loginName = username;pwd = password;
				OpenAPI.pwdLogin(new MyPwdLoginCallBack(act), username, password,true,false,act,null);
			}catch (Exception ee) {
				ee.printStackTrace();
				processingFlag = false;
			}
		}
	}

	/**
	 * 手机号快捷登录
	 */
	public static void loginByPhone(final Activity act, GLUserCB cb){
		// This method does not send SHOW_PROGRESS itself. fastLogin sends it, so no progress
		// appears until the fee prompt is accepted or no SMS is needed.
		OpenAPI.init(act);
		callback = cb;
		crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
		welcomeHandler = new MyWelcomeHandler(act);
		createProgressBar(act);
		
		// When an SMS must be sent, fastLogin runs only after the user agrees to the fee. Cancel only
		// closes the dialog; the back key does not close it.
		if(OpenAPI.needSendSms(act)){
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.gl_login_fee_confirm, new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fastLogin(act);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setTitle(R.string.gl_login_fee_title);
			builder.setMessage(R.string.gl_login_fee_tip);
			Dialog dialog = builder.create();
			dialog.show();
		}else{
			fastLogin(act);
		}
	}
	
	/**
	 * 快速登录
	 */
	private  static void fastLogin(final Activity act){
		// SHOW_PROGRESS is sent when an attempt starts. Every path that stops the attempt later sends
		// REMOVE_PROGRESS.
		sendMessage(SHOW_PROGRESS);
		
		// The same change_account reset as in loginByPwd, so a later autoLogin is not blocked.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		editor.putBoolean("change_account", false);
		editor.commit();
		
		startTime = System.currentTimeMillis();
		LogDebugger.print("gameplus_woa OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);");
		updateLoginTimes(act);
		// The attempt is counted and timed before the SDK call, as in the other entry points.
		OpenAPI.fastLogin(new MyPwdLoginCallBack(act), false, 1,true,false,act,null);
	}
	
	/**
	 * 显示手机号输入界面
	 */
	private static void showInputMobileNum(final Activity ctx){
		// The layout is set and the listeners are wired in onCreate, which runs when show() is
		// called below.
		Dialog dialog = new Dialog(ctx,R.style.gl_dialog_agreement) {
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.gl_woalogin_inputmobile);
				
				final Button closeBtn = (Button)findViewById(R.id.button_close);
				final Button cancelBtn = (Button)findViewById(R.id.button_cancel);
				final Button nextBtn = (Button)findViewById(R.id.button_next);
				
				final EditText mobileEdit = (EditText)findViewById(R.id.edit_input_mobile);
				
				nextBtn.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// Blank input keeps the dialog open with a toast. Otherwise the number is
						// stored for the code dialog, the SDK is asked to log in with it, and the
						// dialog closes.
						mobileNum = mobileEdit.getText().toString();
						if(StringUtils.isBlank(mobileNum)){
							ToastUtil.showMessage(ctx, R.string.gl_login_input_mobile_number_error1);
						}else{
							LogDebugger.println("gameplus_woa OpenAPI.customMobileLogin(WoaLoginDialog.this, " + mobileNum + ", false, WoaLoginDialog.this.ctx, null);");
							OpenAPI.customMobileLogin(new MyPwdLoginCallBack(ctx), mobileNum, false, ctx, null);	
							dismiss();
							
							// Progress is shown after the dialog closes. The callback's
							// input-request cases remove it again.
							sendMessage(SHOW_PROGRESS);
						}	
					}
					
				});
				cancelBtn.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
					
				});
				
				closeBtn.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
					
				});
			}
		};
		dialog.show();
	}
	
	/**
	 * 显示验证码登录输入界面
	 */
	static void showInputValidateCode(final Activity ctx ){
		// The same setup as the mobile dialog. Here OK sends the typed code along with uuid from
		// the last four-argument callback.
		Dialog dialog = new Dialog(ctx,R.style.gl_dialog_agreement){
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
				setContentView(R.layout.gl_woalogin_inputcode);
				
				final Button closeBtn = (Button)findViewById(R.id.button_close);
				final Button cancelBtn = (Button)findViewById(R.id.button_cancel);
				final Button nextBtn = (Button)findViewById(R.id.button_next);
				final TextView mobileText = (TextView)findViewById(R.id.text_mobile);
				final EditText codeEdit = (EditText)findViewById(R.id.edit_input_code);
				if(mobileNum != null)mobileText.setText(mobileNum);
				nextBtn.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {	
						String validateCode = codeEdit.getText().toString();
						if(StringUtils.isBlank(validateCode)){
							ToastUtil.showMessage(ctx, R.string.gl_login_input_code_error1);
						}else{
						    // uuid is still null if no four-argument callback has run. For
						    // example, a -10801102 result from the three-argument callBack opens
						    // this dialog without setting uuid, and then an empty string is sent.
						    if(uuid == null){
						    	uuid ="";
						    }
						    LogDebugger.println("gameplus_woa OpenAPI.validateCodeLogin(WoaLoginDialog.this, " + uuid + ", ***, WoaLoginDialog.this.ctx, false);");
							OpenAPI.validateCodeLogin(new MyPwdLoginCallBack(ctx), uuid,validateCode,ctx, false);
							dismiss();
							sendMessage(SHOW_PROGRESS);
						}	
					}
					
				});
				
				cancelBtn.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
					
				});
				
				closeBtn.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
					
				});
			}
		};
		dialog.show();
	}
	
	private static void onUsernameAndPasswordError(Activity act){
		ToastUtil.showMessage(act, R.string.gl_woa_err_userandpass_wrong,Toast.LENGTH_LONG);
	}
	
	/**
	 * Receives the results of every SDK login call in this file. Each call creates a new instance
	 * for the current Activity.
	 */
	static class MyPwdLoginCallBack implements AutoLoginCallBack, PwdLoginCallBack,CustomMobileLoginCallBack,FastLoginCallBack{
		
		/**
		 * The field is static, so the latest constructor call decides which Activity every
		 * instance uses, including instances already handed to the SDK.
		 */
		private static Activity ctx = null;
		
		public MyPwdLoginCallBack(Activity act){
			ctx = act;
		}
		
		@Override
		public void callBack(int code, String message,String sessionId) {
			
			LogDebugger.println("gameplus_woa AutoLoginCallBack,PwdLoginCallBack code="+code+" message:"+message+" sessionid="+sessionId);
			// Code 0 goes to server auth. The two input-request codes remove the progress and open
			// the matching dialog. Any other code is a failure. default comes before the last two
			// cases, but switch still matches those cases by value.
			switch (code){
			case 0: //鉴权成功
				woaLoginSuccess(ctx, code, message,sessionId);
				break;
			default:
				woaLoginFailed(ctx, code, message);
				break;
			case -10801102: //需要验证码
				// When the SDK asks for more input, REMOVE_PROGRESS is sent before the input dialog
				// opens.
				sendMessage(REMOVE_PROGRESS);
				showInputValidateCode(ctx);
				break;
			case -10801101: //需要输入手机号
				sendMessage(REMOVE_PROGRESS);
				showInputMobileNum(ctx);
				break;
			}	
		}
		
		/**
		 * Reports the failure code, removes the progress, shows the SDK's own message and resets
		 * the cross-promotion config.
		 */
		private static void woaLoginFailed(Activity act,final int code,final String message){
			LogDebugger.println("gameplus_woa woaLoginFailed");
			reportLoginFailed(act, code);
			sendMessage(REMOVE_PROGRESS);
			ToastUtil.showMessage(act, message, Toast.LENGTH_LONG);
			
			//登录没有成功，清除本地的转地信息
			CrossPromotionConfig.resetCrossPromotionConfig();
		}
		
		/**
		 * code and message are not used. Only sessionId is forwarded, both as the token and inside
		 * the login URL.
		 */
		private static void woaLoginSuccess(Activity act,final int code,final String message,final String sessionId){
			LogDebugger.println("gameplus_woa woaLoginSuccess");
			
			//联网请求商旅服务器进行统一通信鉴权
			onAuthToServerPhone(act,sessionId,RequestConstant.loginPhone(sessionId, "YOUR_APP_ID"));
		}

		@Override
		public void eCardCallBack(int code, String message, String mguid,
				String[] eCard) {
			
			// For code -10801030, indexes 0 to 2 of eCard are read, so the SDK must supply at
			// least three entries in that case.
			LogDebugger.println("gameplus_woa PwdLoginCallBack code="+code+" message="+message+" guid="+mguid+" ecard="+eCard.toString());
			// guid is stored whatever the code, so the eCardLogin started from the security dialog
			// uses this value.
			guid = mguid;
			switch (code){
			case -10801030: //需要动态密码卡输入动态密码
				//拉起动态密码卡输入界面
				securityDialog(ctx, ctx.getString(R.string.gl_login_dynamic_password_card), 
						ctx.getString(R.string.gl_login_dynamic_password_card_prompt)+eCard[0]+" "+eCard[1]+" "+eCard[2]);
				break;
			default:
				woaLoginFailed(ctx, code, message);
				break;
			}
		}

		@Override
		public void eKeyCallBack(int code, String message, String mguid,
				String ekey) {
			LogDebugger.println("gameplus_woa PwdLoginCallBack code="+code+" message="+message+" guid="+mguid+" ekey="+ekey);
			// As in eCardCallBack, guid is kept for the eKeyLogin call made from the security
			// dialog.
			guid = mguid;
			// Both input codes open the security dialog with different titles. The title later
			// selects eKeyLogin for either one.
			switch (code)
			{
			case -10801020: //需要随机码
				//调用一个输入界面
				securityDialog(ctx, ctx.getString(R.string.gl_login_dynamic_password_a8), 
						ctx.getString(R.string.gl_login_dynamic_password_a8_prompt)+ekey);
				break;
			case -10801010: //需要动态密码
				//调用一个输入界面
				securityDialog(ctx, ctx.getString(R.string.gl_login_dynamic_password), 
						ctx.getString(R.string.gl_login_dynamic_password_prompt)+ekey);
				break;
			default:
				woaLoginFailed(ctx, code, message);
				break;
			}
		}

		/**
		 * Results of this kind are ignored. No progress change and no dialog follow.
		 */
		@Override
		public void verifyCodeCallBack(int code, String message,
				String sessionId, String data) {
		}

		@Override
		public void callBack(int code, String message, String muuid,
				String sessionId) {
			LogDebugger.println("gameplus_woa FastLoginCallBack,CustomMobileLoginCallBack code="+code+" message="+message+" sessionid="+sessionId);
			// uuid is overwritten on every result, failures included, so the code dialog always
			// sends the latest value.
			uuid = muuid;
			// The same mapping as the three-argument callBack, plus -10801002 for the code dialog
			// and -10801004 for the mobile dialog.
			switch (code){
			case 0: //鉴权成功
				woaLoginSuccess(ctx, code, message,sessionId);
				break;
			case -10801102:
			case -10801002: //需要验证码
				sendMessage(REMOVE_PROGRESS);
				showInputValidateCode(ctx);
				break;
			
			case -10801101:
			case -10801004: //需要输入手机号
				sendMessage(REMOVE_PROGRESS);
				showInputMobileNum(ctx);
				break;
			default:
				woaLoginFailed(ctx, code, message);
				break;	
			}
		}								
	}
	
	/**
	 * Builds an input dialog for a dynamic-password step. The title string is compared with
	 * resource strings to choose both the input filter and the SDK call made on OK.
	 */
	private static void securityDialog(final Activity ctx, final String titleName, final String text){
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);       
		dialog.setTitle(titleName);

		final TextView textView = new TextView(ctx);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		textView.setTextColor(0xFF99CC66);
		
		final EditText editText = new EditText(ctx);
		// Each of the three known titles limits input to 8 characters. Any other title gets no
		// filter, and OK then makes no SDK call after the blank check.
		if(titleName.equals(ctx.getString(R.string.gl_login_dynamic_password_card))){
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		}
		else if(titleName.equals(ctx.getString(R.string.gl_login_dynamic_password_a8))){
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		}
		else if(titleName.equals(ctx.getString(R.string.gl_login_dynamic_password))){
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		}
		layout.addView(textView);
		layout.addView(editText);
		
		dialog.setView(layout);
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {			 
				sendMessage(SHOW_PROGRESS);
				String key = editText.getText().toString();
				if(key == null || key.trim().equals("")){
					ToastUtil.showMessage(ctx, R.string.gl_login_dynamic_password_notnull, Toast.LENGTH_LONG);
					sendMessage(REMOVE_PROGRESS);
				}else{
					if(titleName.equals(ctx.getString(R.string.gl_login_dynamic_password_card))){
						// Input shorter than 6 characters is rejected before splitting, which
						// keeps substring(4, 6) in range.
						if(key.length() < 6){
							ToastUtil.showMessage(ctx, R.string.gl_woa_err_securitycard_wrong, Toast.LENGTH_LONG);
							sendMessage(REMOVE_PROGRESS);
						}else{
							// The first six characters become three two-character parts. For
							// example, "12345678" gives {"12","34","56"}, and the last two
							// characters are not sent.
							String[] keys = {key.substring(0, 2),key.substring(2, 4),key.substring(4, 6)};//a1,a2,a3
							LogDebugger.println("gameplus_woa OpenAPI.eCardLogin(WoaLoginDialog.this, "+guid+", " + keys.toString() + ", ctx, false, false);");
							OpenAPI.eCardLogin(new MyPwdLoginCallBack(ctx), guid,keys, ctx, false, false);
						}
					}
					else if(titleName.equals(ctx.getString(R.string.gl_login_dynamic_password_a8))){
						LogDebugger.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, "+guid+", ***, ctx, false, false);");
						OpenAPI.eKeyLogin(new MyPwdLoginCallBack(ctx), guid,key, ctx, false, false);
					}
					else if(titleName.equals(ctx.getString(R.string.gl_login_dynamic_password))){
						LogDebugger.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, "+guid+", ***, ctx, false, false);");
						OpenAPI.eKeyLogin(new MyPwdLoginCallBack(ctx), guid,key, ctx, false, false);
					}
				}
			}
		});
		// Cancel only closes the dialog. No SDK call follows, so the attempt ends there.
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		// REMOVE_PROGRESS is sent before the dialog shows. OK sends SHOW_PROGRESS again, and each rejected input
		// sends REMOVE_PROGRESS.
		sendMessage(REMOVE_PROGRESS);
		dialog.show();
	}
	
	/**
	 * 统一通信鉴权
	 */
	private static void onAuthToServerPhone(final Activity ctx, String token,String url) {
		
		LogDebugger.println(url);
		
		// The request runs asynchronously. Its handlers decide between reopening the code step,
		// reporting success to the SDK and the game, or failing.
		GLRequestExecutor.doAsync(new GLRequest(url) {
			
			@Override
			@SuppressWarnings("unchecked")
			protected void onSuccess(Map<?, ?> map) {
				
				String code = (String)map.get("code");
				// Code 40000008 in a successful response means a wrong verification code. The
				// progress is removed and the code dialog opens again on the UI thread.
				if(code!=null&& code.equals("40000008")){
					//验证码错误
					ToastUtil.showMessage(ctx, "code is error");
					processingFlag = false;
					sendMessage(REMOVE_PROGRESS);
					ctx.runOnUiThread(new Runnable() {
						public void run() {
							showInputValidateCode(ctx);
						}
					});
					
				}else{

					// Otherwise the data object must bind to Auth. A null result is treated as a
					// failed login.
					Auth auth = JsonUtils.bindData(map.get("data"), Auth.class);
					if (auth != null) {
						
						LogDebugger.println("gameplus_woa OpenAPI.loginFeedBack(ctx, true," + auth.getResultcode() + ", " + auth.getToken()+");");
						// Success is reported to the SDK with the server's result code and token.
						// Then onLoginSuccess receives the sid, user id, login name and
						// start-guide value.
						OpenAPI.loginFeedBack(ctx, true, auth.getResultcode(), auth.getToken());
						onLoginSuccess(ctx, auth.getSid(), auth.getUserid(), auth.getLoginname(),auth.getStartguide());
						
						// After each successful login, the push time file is emptied and a push
						// broadcast is sent.
						PushService.writeStringToFile(Config.FILE_PUSH_TIME, "");
						PushService.sendBroadcast(ctx);
						
						endTime = System.currentTimeMillis();
						// startTime is set when autoLogin, loginByPwd or fastLogin starts an
						// attempt, and is cleared below once the record is sent.
						if(startTime != 0 && endTime != 0){
							int failTimes = -1;
							// login_times includes the current attempt, so the number of failures
							// is one less. For example, a stored 3 gives 2 failures, and a stored
							// 0 would give -1 but is clamped to 0.
							failTimes = requireLoginTimes(ctx)-1;
							if(failTimes<0)
								failTimes = 0;
							// For example, a start of 1000 and an end of 3500 give a cost of 2500
							// ms.
							long costTime = endTime - startTime;
							// The log request overrides no handler, so its result is not checked.
							GLRequestExecutor.doAsync(new GLRequest(RequestConstant.recordLoginLog(failTimes,costTime)) {
							});
							// Clearing both times and the counter means the next attempt is
							// measured from zero.
							startTime = 0;
							endTime = 0;
							resetLoginTimes(ctx);
						}
					}
					else{
						//登录失败
						processingFlag = false;
						onShowMsg(ctx, ctx.getString(R.string.gl_woa_err_login_failure));
						sendMessage(REMOVE_PROGRESS);
						return;
					}
				}
				
			}
			
			@Override
			@SuppressWarnings("unchecked")
            protected void onFailure(Map<?, ?> map) {
				
				// processingFlag is cleared first, on every failure path.
				processingFlag = false;
				if(map != null){
                	String code = (String)map.get("code");
                	String message = (String)map.get("message");
                    // As in onSuccess, 40000008 reopens the code dialog, here with a wrong-code
                    // toast.
                    if(code!=null&& code.equals("40000008")){
                    	//验证码错误
						ctx.runOnUiThread(new Runnable() {
							public void run() {
								showInputValidateCode(ctx);
							}
						});
						ToastUtil.showMessage(ctx, R.string.gl_login_input_code_error2);
						sendMessage(REMOVE_PROGRESS);
                    	
                    }else if(code!=null&& code.equals("00000008")){
                    	// For 00000008 the server's message is shown and loginFeedBack is not
                    	// called.
                    	ToastUtil.showMessage(ctx, message);
						sendMessage(REMOVE_PROGRESS);
                    }
                    else{
                    	// Any other code, or a null map, tells the SDK the login failed, with
                    	// result -1 and no token.
                    	OpenAPI.loginFeedBack(ctx, false, -1, null);
                    	onShowMsg(ctx, ctx.getString(R.string.gl_woa_err_login_failure_auth));
        				sendMessage(REMOVE_PROGRESS);
        			}
                }else{
                	OpenAPI.loginFeedBack(ctx, false, -1, null);
    				onShowMsg(ctx, ctx.getString(R.string.gl_woa_err_login_failure_auth));
    				sendMessage(REMOVE_PROGRESS);
                }
				
            }
 
		});
	}

	/**
	 * Increments the attempt counter. autoLogin, loginByPwd and fastLogin call it at the start of
	 * an attempt, while the follow-up code, mobile and dynamic-password steps do not.
	 */
	private static void updateLoginTimes(Activity act){
		final int failedTimes = requireLoginTimes(act);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		editor.putInt("login_times", failedTimes+1);
		editor.commit();
	}
	
	/**
	 * Called in this file only after a successful server auth whose attempt was timed.
	 */
	static void  resetLoginTimes(Activity act){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		editor.putInt("login_times", 0);
		editor.commit();
	}
	
	/**
	 * Returns 0 when the key has never been written.
	 */
	static int requireLoginTimes(Activity act){
		return PreferenceManager.getDefaultSharedPreferences(act).getInt("login_times", 0);
	}
}
