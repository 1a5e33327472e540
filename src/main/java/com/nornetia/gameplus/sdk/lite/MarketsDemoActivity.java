/*
 * Demo screen that registers the game with GamePlus, then shows one entry button per market:
 * Shanda always, and UC and Lewan only when the matching Assembly flags are on. Picking a market
 * stores its code in ManifestUtil.marketCode and calls reLoad, which rebuilds the layout with that
 * channel's login or register controls. Login callbacks post a message to myHandler, which swaps
 * the layout for a charge button; charging builds a signed order and opens GLChargeUI. The field
 * lastPauseTime is shared by the login buttons and onStart, so throttled buttons act at most once
 * per second.
 */
package com.nornetia.gameplus.sdk.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.sdk.lite.api.GLChargeUI;
import com.nornetia.gameplus.sdk.lite.api.GLLewanLoginService;
import com.nornetia.gameplus.sdk.lite.api.GLSndaLoginService;
import com.nornetia.gameplus.sdk.lite.api.GLUcwebLoginService;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.Map;
import java.util.Random;

public class MarketsDemoActivity extends Activity {

	/**
	 * Message codes that login callbacks send to myHandler; each one selects which post-login
	 * buttons are built.
	 */
	private static final int UC_LOGIN_SUCCESS = 1;
	private static final int SDO_LOGIN_SUCCESS = 2;
	private static final int LEWAN_LOGIN_SUCCESS = 3;
	private LinearLayout layout;
	private ViewGroup.LayoutParams params;
	/**
	 * Set true the first time the Shanda form is built so repeated taps do not rebuild it; nothing
	 * in this class sets it back to false.
	 */
	private boolean sdoLoginIsShow = false;
	/**
	 * Order number of the most recent charge, overwritten on each dummyChargeInGame call.
	 */
	private String ordersn;
	/**
	 * Becomes true once any market button is tapped; onKeyDown uses it to choose between
	 * restarting this screen and exiting GamePlus.
	 */
	private boolean isDone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GamePlus.registerGame(this, "1001", "gameplusdemo1001");
		setContentView(R.layout.gl_market_demo);
		layout = (LinearLayout)findViewById(R.id.mylayout);
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		Button sdoAllBtn = new Button(this);
		sdoAllBtn.setText("盛大通行证");
		sdoAllBtn.setWidth(120);
		layout.addView(sdoAllBtn,this.params);
		sdoAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isDone = true;
				// The code has to be stored before reLoad, because reLoad picks the channel from
				// ManifestUtil.getMarketCode().
				ManifestUtil.marketCode = "A000";
				reLoad();
			}
		});
		if(Assembly.showUcDemo){
			Button ucAllBtn = new Button(this);
			ucAllBtn.setText("UC简化版");
			ucAllBtn.setWidth(120);
			layout.addView(ucAllBtn,this.params);
			ucAllBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isDone = true;
					ManifestUtil.marketCode = "A028";
					reLoad();
				}
			});
		}
		if(Assembly.showLewanDemo){
			Button leWanAllBtn = new Button(this);
			leWanAllBtn.setText("一号通简化版");
			leWanAllBtn.setWidth(120);
			layout.addView(leWanAllBtn,this.params);
			leWanAllBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isDone = true;
					ManifestUtil.marketCode = "A166";
					reLoad();
				}
			});
		}
	}

	// 重新布局
	private void reLoad(){
		layout.removeAllViews();
		String channel = ManifestUtil.getMarketCode();
		// Only A028 and A166 have their own branches; A000 and any other code fall through to the
		// Shanda layout.
		if(channel.equalsIgnoreCase("A028")){
			ucChannel();
		} else if(channel.equalsIgnoreCase("A166")){
			leWanChannel();
		} else{
			sdoChannel();
		}
	}

	// 放置UC界面
	private void ucChannel(){
		//UC登录
		Button ucLoginBtn = new Button(this);
		ucLoginBtn.setText("UC登录");
		ucLoginBtn.setWidth(120);
		ucLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!isFreezed()){
					// Server id defaults to 1118 and becomes 1145 only when the ENV meta-data,
					// lower-cased, equals "release"; a missing ENV keeps 1118.
					int ucServerId = 1118;
					final String env = ManifestUtil.getMetaData(MarketsDemoActivity.this, "ENV");
					if(env != null){
						if("release".equals(env.toLowerCase())){
							ucServerId = 1145;
						}
					}

					// Stamping the time before the call makes a second tap within 1000 ms return
					// early through isFreezed.
					lastPauseTime = System.currentTimeMillis();
					GLUcwebLoginService.ucLogin(MarketsDemoActivity.this, new UcLoginUserCB(), 651, 42442, ucServerId);
				}
			}
		});
		layout.addView(ucLoginBtn,this.params);
	}

	// 放置一号通登录及注册界面
	private void leWanChannel(){
		Button lewanRegisterBtn = new Button(this);
		lewanRegisterBtn.setText("一号通注册");
		lewanRegisterBtn.setWidth(120);
		lewanRegisterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The register form replaces the channel buttons; the fields are final so the
				// inner listener reads their text at click time.
				layout.removeAllViews();

				final EditText nameText = new EditText(MarketsDemoActivity.this);
				nameText.setHeight(15);
				nameText.setWidth(180);
				nameText.setHint("请输入用户名");
				layout.addView(nameText,params);

				final EditText pwdText = new EditText(MarketsDemoActivity.this);
				pwdText.setHeight(15);
				pwdText.setWidth(180);
				pwdText.setHint("请输入密码");
				pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				layout.addView(pwdText,params);

				final EditText emailText = new EditText(MarketsDemoActivity.this);
				emailText.setHeight(15);
				emailText.setWidth(180);
				emailText.setHint("请输入电子邮件");
				layout.addView(emailText,params);

				final EditText phoneText = new EditText(MarketsDemoActivity.this);
				phoneText.setHeight(15);
				phoneText.setWidth(180);
				phoneText.setHint("请输入手机号码");
				layout.addView(phoneText,params);

				Button registerBtn = new Button(MarketsDemoActivity.this);
				registerBtn.setText("注册");
				registerBtn.setWidth(120);
				layout.addView(registerBtn,params);
				registerBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Registration is not throttled by isFreezed and passes no callback, so it
						// never sends a message to myHandler.
						GLLewanLoginService.register(MarketsDemoActivity.this, nameText.getText().toString(),
								pwdText.getText().toString(), emailText.getText().toString(), phoneText.getText().toString());
					}
				});
			}
		});
		layout.addView(lewanRegisterBtn,params);

		Button lewanLoginBtn = new Button(this);
		lewanLoginBtn.setText("一号通登录");
		lewanLoginBtn.setWidth(120);
		lewanLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				layout.removeAllViews();

				final EditText nameText = new EditText(MarketsDemoActivity.this);
				nameText.setHeight(15);
				nameText.setWidth(180);
				nameText.setHint("请输入用户名");
				layout.addView(nameText,params);

				final EditText pwdText = new EditText(MarketsDemoActivity.this);
				pwdText.setHeight(15);
				pwdText.setWidth(180);
				pwdText.setHint("请输入密码");
				pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				layout.addView(pwdText,params);

				Button loginBtn = new Button(MarketsDemoActivity.this);
				loginBtn.setText("登录");
				loginBtn.setWidth(120);
				layout.addView(loginBtn,params);
				loginBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Same one-second throttle as the UC button; a success reaches myHandler
						// as LEWAN_LOGIN_SUCCESS.
						if (!isFreezed()){
							lastPauseTime = System.currentTimeMillis();
							GLLewanLoginService.login(MarketsDemoActivity.this, nameText.getText().toString(),
									pwdText.getText().toString(), new leWanLoginUserCB());
						}
					}
				});
			}
		});
		layout.addView(lewanLoginBtn,params);
	}

	// 放置盛大登录界面
	private void sdoChannel(){
		//盛大通行证
		Button sdoBtn = new Button(this);
		sdoBtn.setText("盛大通行证登录");
		sdoBtn.setWidth(120);
		sdoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Builds the name and password form only on the first tap; later taps do nothing.
				if(!sdoLoginIsShow){
					layout.removeAllViews();
					sdoLoginIsShow = true;
					final EditText nameText = new EditText(MarketsDemoActivity.this);
					nameText.setHeight(15);
					nameText.setWidth(180);
					nameText.setHint("请输入盛大通行证");
					layout.addView(nameText,params);
					final EditText pwdText = new EditText(MarketsDemoActivity.this);
					pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pwdText.setHeight(15);
					pwdText.setWidth(180);
					pwdText.setHint("请输入密码");
					layout.addView(pwdText,params);

					Button button = new Button(MarketsDemoActivity.this);
					button.setText("登录");
					button.setWidth(120);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// The click proceeds only when not frozen and both fields return
							// non-null text; the time is stamped before calling the service.
							if(!isFreezed() && pwdText.getText() != null && nameText.getText() != null){
								lastPauseTime = System.currentTimeMillis();
								GLSndaLoginService.loginByPwd(MarketsDemoActivity.this, nameText.getText().toString(),
										pwdText.getText().toString(), new LoginUserCB());
							}
						}
					});
					layout.addView(button,params);
				}
			}
		});
		layout.addView(sdoBtn,params);

		Button phoneBtn = new Button(this);
		phoneBtn.setText("本机号码登录");
		phoneBtn.setWidth(120);
		phoneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Phone login skips the throttle and shares LoginUserCB with password login, so
				// either success leads to SDO_LOGIN_SUCCESS.
				GLSndaLoginService.loginByPhone(MarketsDemoActivity.this, new LoginUserCB());
			}
		});
		layout.addView(phoneBtn,params);
	}

	/**
	 * 游戏内充值，sdk不处理回调
	 */
	private void dummyChargeInGame(float rate, float minGcoin){
		// Order number is "temp" followed by an int from a generator seeded with the current time;
		// the int can be negative, giving for example "temp-42".
		ordersn = "temp" + new Random(System.currentTimeMillis()).nextInt();
		String notifyUrl = Config.WEB_DOMAIN + "/nonotifygame.php";
		// The signed text joins game id, notify URL, order number and secret key in that order,
		// then lower-cases the whole string; its MD5 digest is upper-cased to form signMsg.
		String md5value = (GamePlus.getGameId() + notifyUrl + ordersn + GamePlus.getSecretKey()).toLowerCase();
		String signMsg = (MD5Util.md5(md5value)).toUpperCase();

		// The handler always passes rate 10 and minimum 0; the dismiss callback only shows a
		// toast.
		GLChargeUI.rechargeGCoinInGame(this, ordersn, notifyUrl, signMsg,rate, minGcoin,new PayDialogDismissCallBack());
	}

	private long lastPauseTime;

	/**
	 * Returns true while fewer than 1000 ms have passed since the last stamp. Example: stamp at
	 * 5000, a tap at 5600 gives 600 and is ignored; a tap at 6000 gives 1000, which is not below
	 * the limit, so it goes through.
	 */
	protected boolean isFreezed() {
		final long current = System.currentTimeMillis();
		if ((current - lastPauseTime) < 1000L) {
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stamping here blocks the throttled login buttons for the first second after the activity
		// starts or returns to view.
		lastPauseTime = System.currentTimeMillis();
	}

	/**
	 * Created during activity construction, so it handles messages on the thread that built the
	 * activity, and the views are rebuilt there rather than inside the login callbacks.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
				// UC success clears the layout and adds two buttons: charge and UC account
				// settings.
				case UC_LOGIN_SUCCESS:layout.removeAllViews();
					//UC充值
					Button ucPayBtn = new Button(MarketsDemoActivity.this);
					ucPayBtn.setText("UC充值");
					ucPayBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view){
							dummyChargeInGame(10f,0f);
						}
					});
					layout.addView(ucPayBtn,params);
					//UC账号设置
					Button ucSettingBtn = new Button(MarketsDemoActivity.this);
					ucSettingBtn.setText("UC帐号设置");
					ucSettingBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view){
							GLUcwebLoginService.ucAccountSetting(MarketsDemoActivity.this);
						}
					});
					layout.addView(ucSettingBtn,params);
					break;
				// Shanda success, from password or phone login, leaves only a charge button.
				case SDO_LOGIN_SUCCESS:
					layout.removeAllViews();
					Button sdoPayBtn = new Button(MarketsDemoActivity.this);
					sdoPayBtn.setText("盛大充值");
					sdoPayBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view){
							dummyChargeInGame(10f,0f);
						}
					});
					layout.addView(sdoPayBtn,params);
					break;
				// Lewan success also leaves only an in-game charge button with the same fixed
				// arguments.
				case LEWAN_LOGIN_SUCCESS:
					layout.removeAllViews();
					Button leWanGamePayBtn = new Button(MarketsDemoActivity.this);
					leWanGamePayBtn.setText("一号通游戏内充值");
					leWanGamePayBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view){
							dummyChargeInGame(10f,0f);
						}
					});
					layout.addView(leWanGamePayBtn,params);
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back after a market was picked starts a new instance of this screen; before any pick it
		// calls GamePlus.exitGamePlus. In both cases the key is still passed on to
		// super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isDone){
				startActivity(new Intent(this,MarketsDemoActivity.class));
			}else{
				GamePlus.exitGamePlus();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	//实现登陆的回调接口
	private class LoginUserCB implements GLUserCB {

		/**
		 * The failure message is not shown; every failure gives the same fixed toast.
		 */
		public void onFailure(String exceptionMessage) {
			ToastUtil.showMessage(MarketsDemoActivity.this,"login failure.");
		}

		/**
		 * The toast runs in the callback itself, and the layout change is posted to myHandler.
		 */
		public void onSuccess(GLUser user) {
			ToastUtil.showMessage(MarketsDemoActivity.this,"login success.");
			myHandler.sendMessage(myHandler.obtainMessage(SDO_LOGIN_SUCCESS));
		}
	}

	// UC登录的回调接口
	private class UcLoginUserCB implements GLUserCB{
		/**
		 * The exception text is dropped; only a fixed UC failure toast is shown.
		 */
		public void onFailure(String exceptionMessage) {
			ToastUtil.showMessage(MarketsDemoActivity.this,"uc login failure.");
		}

		public void onSuccess(GLUser user) {
			ToastUtil.showMessage(MarketsDemoActivity.this,"uc login success.");
			myHandler.sendMessage(myHandler.obtainMessage(UC_LOGIN_SUCCESS));
		}
	}

	// 一号通登录的回调接口
	private class leWanLoginUserCB implements GLUserCB{
		public void onFailure(String exceptionMessage) {
			ToastUtil.showMessage(MarketsDemoActivity.this,"lewan login failure.");
		}

		/**
		 * Posts LEWAN_LOGIN_SUCCESS so the handler replaces the login form with the charge button.
		 */
		public void onSuccess(GLUser user) {
			ToastUtil.showMessage(MarketsDemoActivity.this,"lewan login success.");
			myHandler.sendMessage(myHandler.obtainMessage(LEWAN_LOGIN_SUCCESS));
		}
	}


	private class PayDialogDismissCallBack implements GLDialogDismissCB {
		/**
		 * The result map is ignored; closing the pay dialog only shows a toast.
		 */
		public void onDismiss(Map result) {
			ToastUtil.showMessage(MarketsDemoActivity.this, "Pay dialog closed.");
		}
	}

}
