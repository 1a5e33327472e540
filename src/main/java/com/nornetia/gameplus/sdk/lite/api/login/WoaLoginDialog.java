/*
 * Shows a login dialog that drives several login paths through the OpenAPI SDK: auto login,
 * account and password, mobile fast login, SMS number and code entry, and a second-factor check by
 * security card or dynamic password. Every SDK call passes this dialog as its callback, so each
 * result comes back to callBack, eCardCallBack or eKeyCallBack. A success hands the SDK session id
 * to onAuthToServerPhone, which trades it with the game server for a sid. onLoginSuccess then
 * stores global login state, fetches the profile for the GLUserCB and may show a welcome banner or
 * a promotion web view. processingFlag blocks a second attempt while one is running. The static
 * hasShowDialog and activityName stop a duplicate dialog for the same activity class. onStart must
 * call OpenAPI.init before any other OpenAPI call.
 */
package com.nornetia.gameplus.sdk.lite.api.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.local.UserPromptStorage;
import com.nornetia.gameplus.local.UserPromptStorage.UserPrompt;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.local.UserStorage.UserInfo;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.LocaleUtil;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements four SDK callback interfaces so one instance can be the listener for every login
 * call. The two callBack overloads are told apart only by their parameter count.
 */
public class WoaLoginDialog extends WoaBaseDialog implements View.OnClickListener,
		AutoLoginCallBack, FastLoginCallBack, PwdLoginCallBack, CustomMobileLoginCallBack {
	
	private static final String TAG = "gameplus_woa ";
	/**
	 * Canonical class name of the activity that last showed a dialog. show() compares it with the
	 * current activity, together with hasShowDialog.
	 */
	private static String activityName;
	private Button mLogin;
	private Button mSndaLogin;
	private Button mRegister;
	private EditText mUsername;
	private EditText mPassword;
	private CheckBox mAutoLogin;
	private LinearLayout mAccountPrompts;
	private TextView mAgreement;
	private CheckBox mApproveAgreement;
	/**
	 * Set only when the Context passed in is an Activity, and left null otherwise. Dialogs,
	 * toasts, SDK calls and addContentView all use it.
	 */
	private Activity ctx;
	private Button mCloseButton;
	private GLUserCB callback;
	/**
	 * Returned by eCardCallBack or eKeyCallBack and sent back with the second factor in
	 * securityDialog.
	 */
	private String guid;
	/**
	 * Taken from the four-argument callBack and passed to validateCodeLogin in the code dialog.
	 */
	private String uuid;
	private UserInfo user;
	private TextView mLableRemPwd;
	public static final String AGREEMENT_FILE = "agreement.html";
	/**
	 * Number typed into the mobile-number dialog. The validate-code dialog shows it again.
	 */
	private String mobileNum;
	private LinearLayout mPanel;
	/**
	 * Chooses what onAuthToServerPhone saves. True saves the typed username and password; false
	 * saves the server login name with an empty password.
	 */
	private boolean isLoginByPwd = false;
	/**
	 * Set when an attempt starts and cleared to 0 once the login log is sent. onAuthToServerPhone
	 * skips the log while either value is still 0.
	 */
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Static, so it applies to all instances. show() sets it, and it is cleared by the close
	 * button, the back key (when cancel is allowed) and the end of onLoginSuccess.
	 */
	public static boolean hasShowDialog = false;
	/**
	 * When false, onKeyDown swallows the back key so the dialog cannot be left.
	 */
	private boolean canCancel = true;
	private String nickName = "";
	private View welecomeView;
	private View pushAdView;
	/**
	 * Message codes that only welcomeHandler reads.
	 */
	public static final int SHOW_WELCOME = 1;
	public static final int HIDE_WELCOME = 2;
	/**
	 * Created with no Looper argument, so it runs on the thread that built the dialog.
	 * SHOW_WELCOME adds a banner on top of the activity content with the nickname filled into the
	 * welcome string. The banner slides down over 500 ms, and 500 ms later SHOW_WELCOME queues
	 * HIDE_WELCOME.
	 */
	private Handler welcomeHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			case SHOW_WELCOME:
				welecomeView = factory.inflate(R.layout.gl_woalogin_welcome, null);
				TextView textView = (TextView)welecomeView.findViewById(R.id.text_welcome);
				String welcome = ctx.getString(R.string.gl_login_welcome);
				welcome = String.format(welcome, nickName);
				textView.setText(welcome);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
				ctx.addContentView(welecomeView, lp);
				// Y runs from -1 to 0 of the view's own height, so the banner starts one height
				// above its place and slides down into it.
				TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, -1,  Animation.RELATIVE_TO_SELF,0);
				in.setDuration(500);
				welecomeView.setVisibility(View.GONE);
				welecomeView.startAnimation(in);				
				welecomeView.setVisibility(View.VISIBLE);
				// hide after a short delay
				welcomeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						welcomeHandler.sendMessage(welcomeHandler.obtainMessage(HIDE_WELCOME));												
					}
				}, 500);
				break;
			case HIDE_WELCOME:
				try {
					// Blocks the handler's thread for 500 ms before the slide-out, which keeps the
					// banner on screen that long.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (welecomeView != null){
					// Y runs from 0 to -1, the reverse of the slide-in, so the banner moves back
					// up out of sight.
					TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0,  Animation.RELATIVE_TO_SELF,-1);
					out.setDuration(500);
					welecomeView.startAnimation(out);
					welecomeView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};	
	};
	
	/**
	 * Receives the result of the config request queued in onLoginSuccess. The ad view is inflated
	 * and its page starts loading only if the config asks for an ad after login, the user is
	 * logged in and the build supports it. The view is not attached yet; commonWebViewHandler does
	 * that once the page has finished loading.
	 */
	private Handler crossPromotionConfigHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case CrossPromotionConfig.MSG_CONFIG_LOADED: // cross promotion config loaded
				if (CrossPromotionConfig.isShowAdAfterLogin() && GamePlus.isLogin()
						&& Assembly.supportShowAdAfterLogin){
					pushAdView = factory.inflate(R.layout.gl_push_ad, null);
					CommonWebView webview = (CommonWebView) pushAdView.findViewById(R.id.gl_webview);
					webview.setContext(ctx);
					Button closeBtn = (Button) pushAdView.findViewById(R.id.gl_ad_button_close);
					closeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							pushAdView.setVisibility(View.GONE);
						}
					});
					LogDebugger.println("gameplus_woa begin to load push ad view");
					webview.setHandler(commonWebViewHandler);
					webview.loadUrl(CrossPromotionConfig.getAdWebAddressAfterLogin());
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On PAGE_FINISHED it attaches the ad view full screen and slides it down from above over 1000
	 * ms. Login state is checked again here, so the ad is shown only if the user is still logged
	 * in when the page finishes.
	 */
	private Handler commonWebViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case CommonWebView.PAGE_FINISHED: // ad page loaded, show it
				if (pushAdView != null && GamePlus.isLogin()){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					ctx.addContentView(pushAdView, lp);
					TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, -1,  Animation.RELATIVE_TO_SELF,0);
					in.setDuration(1000);
					pushAdView.setVisibility(View.GONE);
					LogDebugger.println("gameplus_woa end to load push ad view");
					pushAdView.startAnimation(in);
					pushAdView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Most recently constructed dialog, set by each constructor. The static hideView works on it.
	 */
	private static WoaLoginDialog instance;

	/**
	 * The constructors differ only in the callback and canCancel they set. Without a callback,
	 * onLoginSuccess just dismisses the dialog.
	 */
	public WoaLoginDialog(Context context, int theme) {
		super(context, theme);
		if (context instanceof Activity){
			this.ctx = (Activity)context;
		}
		instance = this;
	}

	public WoaLoginDialog(Context context, int theme, GLUserCB callback) {
		super(context, theme);
		this.callback = callback;
		if (context instanceof Activity){
			this.ctx = (Activity)context;
		}
		instance = this;
	}
	
	public WoaLoginDialog(Context context, int theme, GLUserCB callback, boolean canCancel) {
		super(context, theme);
		this.callback = callback;
		this.canCancel = canCancel;
		if (context instanceof Activity){
			this.ctx = (Activity)context;
		}
		instance = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_ll_panel:
			hidePrompts();
			break;
		case R.id.button_close:
			// Cleared before dismissing so that a later show() for the same activity is not
			// refused.
			hasShowDialog = false;
			this.dismiss();
			break;
		case R.id.edit_login_username:
			showPrompts();
			break;
		case R.id.text_agreement: {
			// Plain dialog that shows the bundled agreement page from the assets. init hides this
			// link when the asset cannot be opened.
			Dialog dialog = new Dialog(this.ctx, R.style.gl_dialog_agreement) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.gl_woalogin_agreement);
					Button closeBtn = (Button)this.findViewById(R.id.gl_button_close);
					WebView agreementWebView = (WebView)this.findViewById(R.id.gl_web_agreement);					
					agreementWebView.loadUrl("file:///android_asset/"+AGREEMENT_FILE);
					closeBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							dismiss();							
						}						
					});
				}			
			};
			dialog.show();
			break;
		}
		case R.id.btn_register:
			LogDebugger.println("gameplus_woa mobile login");
			// Reentry guard: a second tap while a login is running is ignored. Both early exits
			// below clear the flag again; otherwise the SDK and server callbacks clear it.
			if (processingFlag) {
				return;
			} else {
				processingFlag = true;
			}
			if (mApproveAgreement != null && !mApproveAgreement.isChecked()) {
				processingFlag = false;
				ToastUtil.showMessage(ctx, R.string.gl_login_agreement_tip);
				return;
			}
			// When the SDK reports that an SMS must be sent, the user must confirm the fee first.
			// The dialog cannot be cancelled, so only its two buttons close it. Confirm starts
			// fastLogin; Cancel releases the guard.
			if (OpenAPI.needSendSms(ctx)){
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.gl_login_fee_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								fastLogin();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								processingFlag = false;
							}
						});
				builder.setTitle(R.string.gl_login_fee_title);
				builder.setMessage(R.string.gl_login_fee_tip);
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				fastLogin();
			}
			break;
		case R.id.btn_login:
			LogDebugger.println("gameplus_woa account login");
			// Same guard as mobile login. loginByPwd releases it on a validation failure.
			if (processingFlag) {
				return;
			} else {
				processingFlag = true;
			}
			loginByPwd();
			break;
		case R.id.btn_login_snda:
			// This branch neither checks nor sets processingFlag. If the agreement is accepted,
			// the second layout replaces the content and init looks up the views again. Views
			// absent from that layout become null fields, which is why init null-checks.
			if (mApproveAgreement != null && !mApproveAgreement.isChecked()) {
				processingFlag = false;
				ToastUtil.showMessage(ctx, R.string.gl_login_agreement_tip);
				return;
			}
			setContentView(factory.inflate(R.layout.gl_woalogin_second, null));
			init();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.gl_woalogin_first, null));
		ManifestUtil.initMarketCode(getContext());
		LocaleUtil.initContext(getContext());
		init();
	}

	/**
	 * Binds whatever views the current layout has, hides the agreement row if the asset is
	 * missing, and fills the fields from saved credentials. It also builds the list of up to three
	 * recent usernames.
	 */
	private void init() {
		mLogin = (Button) findViewById(R.id.btn_login);
		mSndaLogin = (Button) findViewById(R.id.btn_login_snda);
		mRegister = (Button) findViewById(R.id.btn_register);
		mUsername = (EditText) findViewById(R.id.edit_login_username);
		mPassword = (EditText) findViewById(R.id.edit_login_password);
		mAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);
		mAccountPrompts = (LinearLayout) findViewById(R.id.gl_ll_username_prompts);
		mAgreement = (TextView) findViewById(R.id.text_agreement);
		mApproveAgreement = (CheckBox) findViewById(R.id.check_agreement);
		mCloseButton = (Button) findViewById(R.id.button_close);
		mLableRemPwd = (TextView) findViewById(R.id.txt_record_info);
		mPanel = (LinearLayout) findViewById(R.id.gl_ll_panel);

		if (mAgreement != null) {
			mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		// Check whether the agreement file exists
		if (mAgreement != null && mApproveAgreement != null) {
			InputStream agreement = null;
			try {
				// The asset is opened only to test that it exists; the finally block closes the
				// stream.
				agreement = ctx.getResources().getAssets().open(AGREEMENT_FILE);
			} catch (IOException e) {
				mApproveAgreement.setVisibility(View.INVISIBLE);
				mAgreement.setVisibility(View.INVISIBLE);
			} finally {
				try {
					if (agreement != null)
						agreement.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (mLogin != null){
			mLogin.setOnClickListener(this);
		}
		if (mSndaLogin != null){
			mSndaLogin.setOnClickListener(this);
		}
		if (mRegister != null){
			mRegister.setOnClickListener(this);
		}
		if (mPanel != null){
			mPanel.setOnClickListener(this);
		}
		if (mUsername != null){
			mUsername.setOnClickListener(this);
		}
		if (mCloseButton != null){
			mCloseButton.setOnClickListener(this);
		}
		if (mAgreement != null){
			mAgreement.setOnClickListener(this);
		}
		if (mUsername != null && mPassword != null && mAutoLogin != null) {
			// Saved credentials exist only when auto login was ticked (see saveUserLoginInfos), so
			// restoring them ticks the box again.
			user = UserStorage.restore();
			if (user != null) {
				mUsername.setText(user.userName);
				mPassword.setText(user.password);
				mAutoLogin.setChecked(true);
			}

			// Focus on the username field opens the recent-account list and losing focus closes
			// it.
			mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					@SuppressWarnings("unused")
					EditText text = (EditText) v;
					if (hasFocus) {
						showPrompts();
					} else {
						hidePrompts();
					}
				}
			});
			
			mUsername.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any non-empty text in the field hides the list, including text put there by
					// picking a prompt.
					if (mUsername.getText().length() > 0) {
						hidePrompts();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
			});

			// Shows stored names in the order first, second, third, skipping repeats. An earlier
			// slot is shown only if no later slot holds the same name, so (x, y, x) shows y then
			// x. The third slot is always added, and addUserPrompt then drops it if it is blank.
			UserPrompt userPrompt = UserPromptStorage.restore();
			if (userPrompt != null) {
				if (!userPrompt.firstUser.equals(userPrompt.secondUser)
						&& !userPrompt.firstUser.equals(userPrompt.thirdUser)) {
					addUserPrompt(userPrompt.firstUser);
				}

				if (!userPrompt.secondUser.equals(userPrompt.thirdUser)) {
					addUserPrompt(userPrompt.secondUser);
				}

				addUserPrompt(userPrompt.thirdUser);
			}
		}
	}

	protected void onStop() {
		super.onStop();
	};

	/**
	 * Blank or null names are skipped. Each prompt is a full-width button 50 px high. Tapping it
	 * copies the name into the username field, moves the cursor to the end and closes the list.
	 */
	private void addUserPrompt(final String userPrompt) {
		if (userPrompt == null || userPrompt.trim().equals("")) {
			return;
		}
		Button button = new Button(getContext());
		button.setText(userPrompt);
		button.setTextSize(16);
		button.setTextColor(getContext().getResources().getColor(R.color.gl_text_color_black));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUsername.setText(userPrompt);
				mUsername.setSelection(userPrompt.length());
				hidePrompts();
			}
		});
		button.setBackgroundResource(R.drawable.gl_woa_logindialog_accountprompt_bg);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		button.setLayoutParams(lp);
		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		button.setPadding(10, 0, 0, 0);
		this.mAccountPrompts.addView(button);
	}

	/**
	 * Brings back the password row and hides the list. Each view is null-checked because the
	 * current layout may lack it.
	 */
	private void hidePrompts() {
		if (mPassword != null){
			mPassword.setVisibility(View.VISIBLE);
		}
		if (mAutoLogin != null){
			mAutoLogin.setVisibility(View.VISIBLE);
		}
		if (mLableRemPwd != null){
			mLableRemPwd.setVisibility(View.VISIBLE);
		}
		if (mAccountPrompts != null){
			mAccountPrompts.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when the list is empty. INVISIBLE keeps the password row's space, so the list
	 * overlays it without shifting the layout.
	 */
	private void showPrompts() {
		if (this.mAccountPrompts.getChildCount() > 0) {
			mPassword.setVisibility(View.INVISIBLE);
			mAutoLogin.setVisibility(View.INVISIBLE);
			mLableRemPwd.setVisibility(View.INVISIBLE);
			mAccountPrompts.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * OpenAPI.init runs on every start before any login call. Auto login runs only when the build
	 * enables it, the change_account preference is false and the agreement box is ticked;
	 * otherwise only a toast appears. Password and fast login reset change_account to false.
	 */
	protected void onStart(){
		super.onStart();
		LogDebugger.println("gameplus_woa OpenAPI.init(ctx);");
		OpenAPI.init(ctx);
		if (Assembly.needAutoLogin){
			boolean isChangeAccount = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("change_account", false);
			if (!isChangeAccount) // user did not change account
			{
				if (!mApproveAgreement.isChecked()){					
					ToastUtil.showMessage(this.ctx, R.string.gl_login_agreement_tip);
				} else{ 
					autoLogin();  // do auto login
				}
			}
		}
	};

	@Override
	public void callBack(int code, String message, String sessionid) {
		LogDebugger.println("gameplus_woa AutoLoginCallBack,PwdLoginCallBack code=" + code + " message:" + message
				+" sessionid="+sessionid);
		switch (code) {
		case 0:
			woaLoginSuccess(code, message, sessionid);
			break;
		case -10801101:// sms error , input mobile num
			this.sendMessage(REMOVE_PROGRESS);
			showInputMobileNum(this.ctx);
			break;
		case -10801102:// sms error , input code
			this.sendMessage(REMOVE_PROGRESS);
			showInputValidateCode(this.ctx);
			break;
		case -10801005:
			this.sendMessage(REMOVE_PROGRESS);
			break;
		default:
			woaLoginFailed(code, message);
			break;
		}
	}

	@Override
	public void callBack(int code, String message, String uuid, String sessionid) {
		LogDebugger.println("gameplus_woa FastLoginCallBack,CustomMobileLoginCallBack code=" + code + " message="+ message
				+ " sessionid="+sessionid);
		this.uuid = uuid;
		switch (code) {
		case 0:
			woaLoginSuccess(code, message, sessionid);
			break;
		case -10801004:
		case -10801101:// sms error , input mobile num
			this.sendMessage(REMOVE_PROGRESS);
			showInputMobileNum(this.ctx);
			break;
		case -10801002: // sms error , input code
		case -10801102:// sms error , input code
			this.sendMessage(REMOVE_PROGRESS);
			showInputValidateCode(this.ctx);
			break;
		default:
			woaLoginFailed(code, message);
			break;
		}
	}

	@Override
	public void eCardCallBack(int code, String message, String guid, String[] ecard) {
		LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + code + " message=" + message
				+ " guid="+guid + " ecard="+ecard.toString());
		this.guid = guid;
		switch (code) {
		case -10801030: // security card list
			// save user info
			saveUserLoginInfos(mUsername.getText().toString().trim(), mPassword
					.getText().toString().trim());// 保存登录信息
			securityDialog(
					getContext().getString(
							R.string.gl_login_dynamic_password_card),
					getContext().getString(
							R.string.gl_login_dynamic_password_card_prompt)
							+ ecard[0] + " " + ecard[1] + " " + ecard[2]);
			break;
		default:
			woaLoginFailed(code, message);
			break;
		}	
	}

	@Override
	public void eKeyCallBack(int code, String message, String guid, String ekey) {
		LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + code + " message=" + message
				+" guid="+guid+" ekey="+ekey);
		this.guid = guid;
		switch (code) {
		case -10801020: // a8 dynamic password
			// save user info
			saveUserLoginInfos(mUsername.getText().toString().trim(), mPassword
					.getText().toString().trim());// 保存登录信息
			securityDialog(
					getContext().getString(
							R.string.gl_login_dynamic_password_a8),
					getContext().getString(
							R.string.gl_login_dynamic_password_a8_prompt)
							+ ekey);
			break;
		case -10801010:// dynamic password
			saveUserLoginInfos(mUsername.getText().toString().trim(), mPassword
					.getText().toString().trim());// 保存登录信息
			securityDialog(
					getContext().getString(
							R.string.gl_login_dynamic_password),
					getContext().getString(
							R.string.gl_login_dynamic_password_prompt)
							+ ekey);
			break;
		default:
			woaLoginFailed(code, message);
			break;
		}

	}
	
	@Override
	public void verifyCodeCallBack(int resultCode, String resultMsg, String sessionid, String verifyCode) {
		
	}
	
	/**
	 * login success, but need woa server auth
	 */
	private void woaLoginSuccess(int code, String message, String token) {
		LogDebugger.println("gameplus_woa woaLoginSuccess");
		onAuthToServerPhone(token);

	}

	/**
	 * login failed
	 */
	private void woaLoginFailed(int code, String message) {
		// Reports the code, clears progress, shows the SDK's message as a long toast and resets
		// the promotion config. It does not touch processingFlag.
		LogDebugger.println("gameplus_woa woaLoginFailed");
		reportLoginFailed(code);
		sendMessage(REMOVE_PROGRESS);
		ToastUtil.showMessage(getContext(), message, Toast.LENGTH_LONG);
		// restore cross promotion config to empty
		CrossPromotionConfig.resetCrossPromotionConfig();
	}

	private void reportLoginFailed(int code) {
		// Builds the account field from the device id, SIM serial, Android id and, when present,
		// the typed username, joined by "|". A null value concatenated onto "" becomes the text
		// "null". The post is sent asynchronously with type "3" and the failure code as decimal
		// text in remark.
		LogDebugger.println("gameplus_woa reportLoginFailed code="+code);
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(
				ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String account = tmDevice + "|" + tmSerial + "|" + androidId;
		if (this.mUsername != null){
			account += "|"+this.mUsername.getEditableText().toString();
		}
		ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(3);
		formparams.add(new BasicNameValuePair("account", account));
		formparams.add(new BasicNameValuePair("type", "3"));
		formparams.add(new BasicNameValuePair("remark", code + ""));

		GLRequestExecutor.doAsync(new GLRequest(RequestConstant
				.recordBusinessLog(), "post", formparams) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				super.onSuccess(map);
			}
		});
	}

	/**
	 * Next with a non-blank number calls customMobileLogin with this dialog as callback; the
	 * result arrives at the four-argument callBack. It then closes and shows progress. A blank
	 * number only shows a toast. Cancel and close just dismiss.
	 */
	private void showInputMobileNum(Context ctx) {
		Dialog dialog = new Dialog(ctx, R.style.gl_dialog_agreement) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.gl_woalogin_inputmobile);
				Button closeBtn = (Button) this
						.findViewById(R.id.button_close);
				Button cancelBtn = (Button) this
						.findViewById(R.id.button_cancel);
				Button nextBtn = (Button) this.findViewById(R.id.button_next);
				final EditText mobileEdit = (EditText) this
						.findViewById(R.id.edit_input_mobile);

				nextBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mobileNum = mobileEdit.getText().toString();
						if (!StringUtils.isBlank(mobileNum)) {
							LogDebugger.println("gameplus_woa OpenAPI.customMobileLogin(WoaLoginDialog.this, "+mobileNum+", false, WoaLoginDialog.this.ctx, null);");
							OpenAPI.customMobileLogin(WoaLoginDialog.this,
									mobileNum, false, WoaLoginDialog.this.ctx,
									null);
							dismiss();
							WoaLoginDialog.this.sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil.showMessage(
									WoaLoginDialog.this.ctx,
									R.string.gl_login_input_mobile_number_error1);
						}

					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
			}
		};
		dialog.show();
	}

	/**
	 * Shows the saved mobile number, if any, and sends the typed code with the uuid from the last
	 * four-argument callBack. The result comes back to a callBack overload. A blank code only
	 * shows a toast.
	 */
	private void showInputValidateCode(Context ctx) {
		Dialog dialog = new Dialog(ctx, R.style.gl_dialog_agreement) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.gl_woalogin_inputcode);
				Button closeBtn = (Button) this.findViewById(R.id.button_close);
				Button cancelBtn = (Button) this
						.findViewById(R.id.button_cancel);
				Button nextBtn = (Button) this.findViewById(R.id.button_next);
				TextView mobileText = (TextView) this
						.findViewById(R.id.text_mobile);
				final EditText codeEdit = (EditText) this
						.findViewById(R.id.edit_input_code);

				if (mobileNum != null) {
					mobileText.setText(mobileNum);
				}

				nextBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String validateCode = codeEdit.getText().toString();
						if (!StringUtils.isBlank(validateCode)) {
							String uuid = WoaLoginDialog.this.uuid;
							if (uuid == null){ // 防止NULLPointerException
								uuid = "";
							}
							LogDebugger.println("gameplus_woa OpenAPI.validateCodeLogin(WoaLoginDialog.this, "+uuid
									+", "+validateCode+", WoaLoginDialog.this.ctx, false);");
							OpenAPI.validateCodeLogin(
									WoaLoginDialog.this, uuid, validateCode, WoaLoginDialog.this.ctx, false); 
							dismiss();
							WoaLoginDialog.this.sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil.showMessage(WoaLoginDialog.this.ctx,
									R.string.gl_login_input_code_error1);
						}

					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
			}
		};
		dialog.show();

	}

	/**
	 * The counter is raised before the SDK call so every attempt is counted. onAuthToServerPhone
	 * later derives the failed tries from it.
	 */
	private void autoLogin() {
		sendMessage(SHOW_PROGRESS);
		startTime = System.currentTimeMillis();
		//update login times
		updateLoginTimes();
		LogDebugger.println("gameplus_woa OpenAPI.autoLogin(this, false, ctx, null);");
		OpenAPI.autoLogin(this, false, this.ctx, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !canCancel) {
			// disable keyback when login
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && canCancel) {
			hasShowDialog = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loginByPwd() {
		// Both fields are read untrimmed. An empty value is rejected first; a password made only
		// of spaces then goes to onUsernameAndPasswordError. A username made only of spaces passes
		// both checks.
		String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		if (username.equals("") || password.equals("")) {
			onShowMsg(getContext().getString(R.string.gl_woa_err_userandpass_null));
			processingFlag = false;
			return;
		}
		if (password.trim().length() == 0) {
			onUsernameAndPasswordError();
			processingFlag = false;
		} else {
			sendMessage(SHOW_PROGRESS);
			try {
				// Clearing change_account lets onStart auto-login on the next start. An exception
				// from here through the SDK call releases the guard.
				isLoginByPwd = true;
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(getContext()).edit();
				editor.putBoolean("change_account", false);
				editor.commit();
				startTime = System.currentTimeMillis();
				LogDebugger.println("gameplus_woa OpenAPI.pwdLogin(this, "+username+", ***, true, false, ctx, null)");
				updateLoginTimes();
				OpenAPI.pwdLogin(this, username, password, true, false, this.ctx,
						null);
			} catch (Exception e) {
				processingFlag = false;
			}
		}
	}

	/**
	 * SecurityDialog
	 * 
	 * @param titleName dialog title, also selects the kind of security check
	 * @param text prompt shown above the input
	 */
	public void securityDialog(String titleName, String text) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setTitle(titleName);
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		final EditText editText = new EditText(getContext());
		if (titleName.equals(getContext().getString(
				R.string.gl_login_dynamic_password_card))) {
			// All three kinds cap input at 8 characters.
			editText.setFilters(new InputFilter[] { new LengthFilter(8) });
		} else if (titleName.equals(getContext().getString(
				R.string.gl_login_dynamic_password_a8))) {
			editText.setFilters(new InputFilter[] { new LengthFilter(8) });
		} else if (titleName.equals(getContext().getString(
				R.string.gl_login_dynamic_password))) {
			editText.setFilters(new InputFilter[] { new LengthFilter(8) });
		}
		layout.addView(textView);
		layout.addView(editText);
		dialog.setView(layout);
		dialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendMessage(SHOW_PROGRESS);
						String key = editText.getText().toString();
						if (key != null && !key.trim().equals("")) {
							if (titleName
									.equals(getContext()
											.getString(
													R.string.gl_login_dynamic_password_card))) {
								// A card answer needs at least 6 characters, and only the first
								// six are sent, as three pairs: "12345678" becomes "12", "34",
								// "56", and "78" is dropped.
								if (key.length() < 6) {
									ToastUtil.showMessage(
											getContext(),
											R.string.gl_woa_err_securitycard_wrong,
											Toast.LENGTH_LONG);
									sendMessage(REMOVE_PROGRESS);
								} else {
									String[] keys = {
											key.substring(0, 2),
											key.substring(2, 4),
											key.substring(4, 6) };
									LogDebugger.println("gameplus_woa OpenAPI.eCardLogin(WoaLoginDialog.this, " + guid + ", "
											+ keys.toString() + ", ctx, false" + ", false);");
									OpenAPI.eCardLogin(WoaLoginDialog.this,
											guid, keys, ctx, false, false);
								}
							} else if (titleName
									.equals(getContext()
											.getString(
													R.string.gl_login_dynamic_password_a8))) {
								LogDebugger.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, " + guid + ", ***"
										+ ", ctx, false" + ", false);");
								// The a8 and plain dynamic-password branches make the same call:
								// the whole key with the stored guid.
								OpenAPI.eKeyLogin(WoaLoginDialog.this, guid,
										key, ctx, false, false);
							} else if (titleName
									.equals(getContext()
											.getString(
													R.string.gl_login_dynamic_password))) {
								LogDebugger.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, " + guid + ", ***"
										+ ", ctx, false" + ", false);");
								OpenAPI.eKeyLogin(WoaLoginDialog.this, guid,
										key, ctx, false, false);
							}
						} else {
							ToastUtil
									.showMessage(
											getContext(),
											R.string.gl_login_dynamic_password_notnull,
											Toast.LENGTH_LONG);
							sendMessage(REMOVE_PROGRESS);
						}
					}
				});
		dialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		// Cancel does nothing, because progress was already removed here.
		this.sendMessage(REMOVE_PROGRESS);
		dialog.show();
	}

	/**
	 * for mobile login
	 */
	private void fastLogin() {

		this.sendMessage(SHOW_PROGRESS);
		// Marks a non-password login, so the server's login name is saved with an empty password
		// after success.
		isLoginByPwd = false;
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getContext()).edit();
		editor.putBoolean("change_account", false);
		editor.commit();
		startTime = System.currentTimeMillis();
		LogDebugger.print("gameplus_woa OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);");
		updateLoginTimes();
		OpenAPI.fastLogin(this, false, 1, true, false, this.ctx, null);
	}

	/**
	 * woa login success,than get sid
	 */
	private void onAuthToServerPhone(String token) {

		String loginToken = token;
		LogDebugger.println(RequestConstant.loginPhone(loginToken,"YOUR_APP_ID"));
		
		GLRequestExecutor.doAsync(new GLRequest(RequestConstant.loginPhone(loginToken,"YOUR_APP_ID")) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				String code = (String) map.get("code");
				if (code != null && code.equals("40000008")){
					ToastUtil.showMessage(ctx, "code is error");
					sendMessage(REMOVE_PROGRESS);
					ctx.runOnUiThread(new Runnable() {
						public void run() {
							showInputValidateCode(ctx);
						}
					});
				}else{
					Auth auth = JsonUtils.bindData(map.get("data"), Auth.class);
					if (auth != null){
						LogDebugger.println("gameplus_woa OpenAPI.loginFeedBack(ctx, true," + auth.getResultcode()
								+ ", "+auth.getToken()+");");
						OpenAPI.loginFeedBack(ctx, true, auth.getResultcode(), auth.getToken());
						onLoginSuccess(auth.getSid(), auth.getUserid(), auth.getLoginname(), auth.getStartguide());
						// Only password is initialised to "". On the fast-login path it stays
						// empty and only the server login name is saved.
						String userName, password = "";
						if (isLoginByPwd) {
							userName = mUsername.getText().toString();
							password = mPassword.getText().toString();
						} else {
							userName = auth.getLoginname();
						}
						//检查终端推送是否是是新增设备
						PushService.writeStringToFile(Config.FILE_PUSH_TIME, "");
						PushService.sendBroadcast(ctx);
						saveUserLoginInfos(userName, password);
						
						//记录用户登陆日志
						endTime = System.currentTimeMillis();
						// The counter includes the successful try, so one is taken off. Example: a
						// failed try and then a success give a counter of 2, so 1 failed try is
						// logged. The duration is in milliseconds from the last attempt's start.
						// Resetting the counter starts the next count from zero.
						if (startTime != 0 && endTime != 0){
							int loginFailedTimes = requireLoginTimes() - 1;
							if (loginFailedTimes < 0){
								loginFailedTimes = 0;
							}
							long loginDuration = endTime - startTime;
							GLRequestExecutor.doAsync(new GLRequest(RequestConstant.recordLoginLog(loginFailedTimes, loginDuration)) {	});
							startTime = 0;
							endTime = 0;
							//reset login times
							resetLoginTimes();
						}
						
					}else{
						processingFlag = false;
						onShowMsg(getContext().getString(R.string.gl_woa_err_login_failure));
						sendMessage(REMOVE_PROGRESS);
					}
				}
				
			}
			
			// Releases the guard first. 40000008 reopens the code dialog with a toast, and
			// 00000008 shows the server's message; both return without telling the SDK. A null map
			// or any other code tells the SDK the login failed and shows a generic auth error.
			protected void onFailure(Map<?,?> map) {
				processingFlag = false;	
				if (map != null){
					String code = (String) map.get("code");
					String message = (String) map.get("message");
					if (code != null && code.equals("40000008")){
						ctx.runOnUiThread(new Runnable() {
							public void run() {
								showInputValidateCode(ctx);
							}
						});
						ToastUtil.showMessage(ctx, R.string.gl_login_input_code_error2);
						sendMessage(REMOVE_PROGRESS);
						return;
					}else if (code != null && code.equals("00000008")){
						ToastUtil.showMessage(ctx, message);
						sendMessage(REMOVE_PROGRESS);
						return;
					}
				}
				//login failed feed back
				OpenAPI.loginFeedBack(ctx, false, -1, null);
				onShowMsg(getContext().getString(R.string.gl_woa_err_login_failure_auth));
				sendMessage(REMOVE_PROGRESS);
			}
		});
	}

	/**
	 * A ticked auto-login box stores the credentials; an unticked one deletes any stored pair.
	 * Recent names move like a queue: (a, b, c) plus a new login d stores (d, a, b). Logging in as
	 * a or b stores nothing, so the order stays as it was.
	 */
	private void saveUserLoginInfos(String username, String password) {
		if (this.mAutoLogin != null && this.mAutoLogin.isChecked()) {
			UserStorage.store(username, password);
		} else {
			UserStorage.delete();
		}

		// 保存账号前缀
		UserPrompt userPrompt = UserPromptStorage.restore();
		if (userPrompt == null) {
			userPrompt = new UserPrompt();
		}

		if (!username.equals(userPrompt.firstUser)
				&& !username.equals(userPrompt.secondUser)) {
			UserPromptStorage.store(username, userPrompt.firstUser,
					userPrompt.secondUser);
		}
	}

	/**
	 * login success, stat or anything else
	 */
	private void onLoginSuccess(String sid, String userId, String userName, String startGuide) {
		if (sid != null && userId != null) {
			GamePlus.setUserSid(sid);
			GamePlus.setUserId(userId);
			GamePlus.setLogin(true);
			GamePlus.setWoaLoginName(userName);
			//load cross promotion config after login
			LogDebugger.println("gameplus_woa CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler)");
			crossPromotionConfigHandler.postDelayed(new Runnable() {
				public void run() {
					CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler);
				}
			}, 800);			
			PushService.saveUserInfo(ctx);
			// 通知Unity游戏登陆成功
			if (Assembly.supportUnity3D) {
				try {
					UnityPlayer.UnitySendMessage("gameplus_obj", "GLLoginSuccess", "");
				} catch (java.lang.UnsatisfiedLinkError e) {
				}
			}

			if (callback != null) {
				// With a callback, the dialog stays open until the profile arrives. Success
				// dismisses it, passes the converted user to the callback and may queue the
				// welcome banner with the profile nickname. Failure passes an auth-error string
				// instead.
				GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getProfile(userId,false)) {
					protected void onSuccess(Map<?, ?> map) {
						WoaLoginDialog.this.sendMessage(REMOVE_PROGRESS);
						Profile profile = JsonUtils.bindData(map.get("data"), Profile.class);
						GLUser user = GLUserInvoker.convert(profile);
						WoaLoginDialog.this.dismiss();
						hasShowDialog = false;
						callback.onSuccess(user);
						processingFlag = false;
						nickName = profile.getNickname();
						if (Assembly.supportShowWelcomeBack){
							welcomeHandler.sendMessage(welcomeHandler.obtainMessage(SHOW_WELCOME));
						}
					}

					// when get profile failed
					protected void onFailure(Map<?, ?> map) {
						callback.onFailure(getContext().getString(
								R.string.gl_woa_err_login_failure_auth));
						WoaLoginDialog.this.sendMessage(REMOVE_PROGRESS);
						WoaLoginDialog.this.dismiss();
						hasShowDialog = false;
						processingFlag = false;
					};
				});
			} else {
				this.sendMessage(REMOVE_PROGRESS);
				this.dismiss();
				hasShowDialog = false;
				processingFlag = false;
			}
		} else{
			processingFlag = false;
			onShowMsg(getContext().getString(R.string.gl_woa_err_login_failure_auth));
			sendMessage(REMOVE_PROGRESS);
		}
	}

	@Override
	public void show() {
		LogDebugger.println("gameplus_woa  ctx.getClass().getCanonicalName().equals(activityName)="+ctx.getClass().getCanonicalName().equals(activityName));
		LogDebugger.println("gameplus_woa  hasShowDialog="+WoaLoginDialog.hasShowDialog);
		if (ctx.getClass().getCanonicalName().equals(activityName) && hasShowDialog) {
			this.dismiss();
		} else {
			activityName = ctx.getClass().getCanonicalName();
			hasShowDialog = true;
			super.show();
		}
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}
	
	/**
	 * Static, so other code can hide the welcome banner and ad of the last constructed dialog
	 * without holding a reference to it.
	 */
	public static void hideView(){
		if (instance != null && instance.welecomeView != null){
			instance.welecomeView.setVisibility(View.GONE);
		}
		if (instance != null && instance.pushAdView != null){
			instance.pushAdView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Read, increment and write of the login_times preference. commit writes synchronously, so the
	 * next read sees the new value.
	 */
	private void updateLoginTimes(){
		int loginTimes = requireLoginTimes();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		editor.putInt("login_times", loginTimes +1);
		editor.commit();		
	}
	
	
	private void resetLoginTimes(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		editor.putInt("login_times", 0);
		editor.commit();	
	}
	
	/**
	 * restore last login times from shared preferences, default 0
	 * @return last login times
	 */
	private int requireLoginTimes(){
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("login_times", 0);
	}
	
}
