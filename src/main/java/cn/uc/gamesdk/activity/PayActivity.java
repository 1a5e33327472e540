/*
 * Runs a multi-step game-charging flow in which every step is a new PayActivity instance, started
 * with a ChargeProcedureInfo extra and the caller's PaymentInfo, and the old instance finishes.
 * onCreate picks the layout by step: 0 channel list, 1 card form, 2 result, 3 mobile bill, 4
 * U-point. onResume, onPrepareDialog and the click handlers start ChargeService requests. Their
 * callbacks parse the reply in checkStatus, then launch the next step or post to messageHandler.
 * The static channelList and channel flags let step 1 reuse the list that step 0 loaded, and
 * results go to the CallbackRegistry pay callback.
 */
package cn.uc.gamesdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.gamesdk.R;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.config.LogCode;
import cn.uc.gamesdk.session.CallbackRegistry;
import cn.uc.gamesdk.model.ChargeProcedureInfo;
import cn.uc.gamesdk.session.GameSession;
import cn.uc.gamesdk.model.PayChannel;
import cn.uc.gamesdk.model.request.CardChargeRequest;
import cn.uc.gamesdk.model.request.CmwapChargeRequest;
import cn.uc.gamesdk.model.response.ResponseParser;
import cn.uc.gamesdk.model.result.BaseResult;
import cn.uc.gamesdk.model.result.PayResult;
import cn.uc.gamesdk.model.result.ResultFlag;
import cn.uc.gamesdk.model.result.SerializableResult;
import cn.uc.gamesdk.parser.PayCodeParser;
import cn.uc.gamesdk.service.ChargeButtonCallback;
import cn.uc.gamesdk.service.ChargeService;
import cn.uc.gamesdk.service.RequestCallback;
import cn.uc.gamesdk.ui.dialog.ChoiceDialogFactory;
import cn.uc.gamesdk.ui.dialog.LoadingDialog;
import cn.uc.gamesdk.ui.dialog.UcAlertDialog;
import cn.uc.gamesdk.util.AmountFormatter;
import cn.uc.gamesdk.util.LayoutHelper;
import cn.uc.gamesdk.util.Logger;
import cn.uc.gamesdk.util.NetworkUtil;
import cn.uc.gamesdk.util.UrlOpener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏充值页面
 */
public class PayActivity extends ListActivity {

	/**
	 * log标签
	 */
	protected static final String TAG = "PayActivity";

	/**
	 * Request code that onActivityResult checks, together with RESULT_OK, before it relaunches the
	 * pay screen after login.
	 */
	public static final int INTENT_NEED_LOGIN = 1;

	/**
	 * 支付信息
	 */
	public static final String EXTRA_KEY_PAYMENTINFO = "cn.uc.gamesdk.paymentinfo";

	/**
	 * 返回activity
	 */
	public static final String EXTRA_KEY_RETURNACTIVITY = "cn.uc.gamesdk.returnactivity";

	/**
	 * 充值结果的手机话费充值结果信息
	 */
	public static final String EXTRA_KEY_CHARGE_CMWAP_RESULT_MSG = "cn.uc.gamesdk.cmwapresultmsg";

	/**
	 * 获取具体充值信息model 参数
	 */
	private static final String EXTRA_KEY_CHARGECHANNELMODEL = "cn.uc.gamesdk.chargechannelmodel";

	/**
	 * 传递订单信息参数
	 */
	private static final String EXTRA_KEY_ORDERINFO = "cn.uc.gamesdk.charge.orderinfo";

	/**
	 * 充值金额参数
	 */
	private static final String EXTRA_KEY_CHARGEAMOUNT = "cn.uc.gamesdk.chargeamount";

	/**
	 * 充值结果
	 */
	private static final String EXTRA_KEY_CHARGE_RESPONSE_MESSAGE = "cn.uc.gamesdk.chargeresponse.message";
	
	/**
	 * 用于intent 传递充值步骤
	 */
	public static final String EXTRA_KEY_STEP = "cn.uc.gamesdk.chargestep";

	/**
	 * Same value as Activity.RESULT_OK. It is compared only in onActivityResult.
	 */
	private static final int RESULT_OK = -1;

	/**
	 * messageHandler code that means build the card form for the channel position carried in arg1.
	 * It is posted after that channel's details finish loading.
	 */
	private static final int MSG_BUILD_CHANNEL_VIEW = -2;
	
	/**
	 * messageHandler code whose arg1 carries the U-point balance that the balance request
	 * returned.
	 */
	private static final int MSG_UPDATE_BALANCE = -3;

	/**
	 * Used both as the dialog id that triggers the balance load and as the view id that getAmount
	 * looks up at step 1.
	 */
	private static final int amountViewId = 12;

	/**
	 * 渠道列表对象
	 */
	private static ArrayList<PayChannel> channelList;

	/**
	 * Built once and appended to channelList. While it is non-null, initChannelListView will not
	 * add it again.
	 */
	private static PayChannel mobileChannel = null;

	/**
	 * Built once and inserted at the front of channelList. While it is non-null, it is not
	 * inserted again.
	 */
	private static PayChannel uPointChannel = null;

	/**
	 * Reset to false on each successful channel-list reply, then set true if an entry's tpname is
	 * the mobile-bill category.
	 */
	private static boolean mobileChargeEnabled = false;

	/**
	 * Set true when the channel-list reply has a U-point tpname. Within this class nothing sets it
	 * back to false, so it stays on for the rest of the process.
	 */
	private static boolean uPointEnabled = false;

	/**
	 * Static, so a change through setContinuousChargeFlag affects every later result screen. When
	 * false, step 2 hides the continue-charging button.
	 */
	private static boolean continuousChargeEnabled = true;

	/**
	 * Current U-point balance. It comes from MSG_UPDATE_BALANCE, or from the saved value after a
	 * configuration change. The submit handler compares the requested amount against it.
	 */
	private int uPointBalance;

	/**
	 * 充值步骤信息
	 */
	private ChargeProcedureInfo chargeStep;

	/**
	 * 支付信息
	 */
	private PaymentInfo paymentInfo;

	/**
	 * 金额列表
	 */
	private ArrayList<String> cardAmountValues;

	/**
	 * 返回的Activity类
	 */
	private String returnActivity = "";

	/**
	 * Guards showLoginActivity so that repeated resumes without a session do not stack login
	 * screens.
	 */
	private boolean loginRequested = false;

	/**
	 * Makes the pay callback fire at most once per result instance, even when initTextViewContent
	 * runs again on a configuration change.
	 */
	private boolean callbackSent = false;

	/**
	 * 订单对象
	 */
	private OrderInfo orderInfo;

	/**
	 * Adapter for the step-0 list. Each row carries its own click handler that launches the next
	 * step.
	 */
	private ChannelListView channelListView;

	
	/**
	 * Quick-amount icon that opens dialog 13. It is hidden when the balance is below 100, the
	 * smallest quick choice, or when loading the balance fails.
	 */
	private ImageView uPointIcon;

	/**
	 * 充值回调
	 */
	private RequestCallback chargeCallback = new RequestCallback() {

		@Override
		public void onSuccess(int current_step, BaseResult obj) {
			// Shared by the card charge and the U-point charge. It opens the result step (2) with
			// orderInfo, which the click handler filled in and checkStatus may have updated. Step
			// 2 hides back and cancel, so previousStep 1 is recorded as given for both charge
			// types.
			Intent intent = new Intent(PayActivity.this, PayActivity.class);
			intent.putExtra(EXTRA_KEY_ORDERINFO, orderInfo);
			ChargeProcedureInfo tmProcedureInfo = new ChargeProcedureInfo();
			tmProcedureInfo.setStep(2);
			tmProcedureInfo.setPreviousStep(1);
			intent.putExtra(EXTRA_KEY_STEP, tmProcedureInfo);
			if (returnActivity.length() > 0) {
				intent.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
			}
			intent.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
			// The cast relies on checkStatus below returning a PayResult.
			SerializableResult paySerialize = new SerializableResult((PayResult) obj);
			intent.putExtra(EXTRA_KEY_CHARGE_RESPONSE_MESSAGE, paySerialize);
			startActivity(intent);
			// Closes the charging spinner (dialog 6) that the click handler opened before sending
			// the request.
			dismissDialog(6);
			finish();
		}

		@Override
		public Object onPreHandle(int current_step, HttpResponse obj) {
			return null;
		}

		@Override
		public void onError(int current_step, BaseResult obj) {
			
			// On failure the form stays open with the user's input, so the user can retry after
			// the toast.
			Toast.makeText(getApplicationContext(), obj.getMessage(), Toast.LENGTH_SHORT).show();
			
			
			dismissDialog(6);
		}

		/**
		 * 检查状态返回数据
		 * @param str 返回数据字符串
		 */
		public BaseResult checkStatus(int current_step, String str) {
			// Code -1 is the in-progress state, which step 2 shows as pending, so the order id is
			// kept for the result page. Code -3 means the session is gone and login is opened.
			PayResult payCodeModel = PayCodeParser.parse(str, getApplicationContext());
			if (payCodeModel.getCode() == -1) {
				orderInfo.setOrderId(payCodeModel.getOrderId());
			}
			if (payCodeModel.getCode() == -3) {
				// 需要登陆
				showLoginActivity();
			}
			return payCodeModel;
		}

	};
	
	protected void onDestroy() {
		super.onDestroy();
		// Clears the saved U-point balance when the U-point step goes away, so a later
		// configuration change cannot restore a stale value.
		if (chargeStep.getStep() == 4) {
			LayoutHelper.saveUPointBalance(getApplicationContext(), 0);
		}
	};
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// The request callbacks post here, so view updates run on the thread that created this
			// handler, which is the activity's thread.
			switch(m.what) {
				case MSG_BUILD_CHANNEL_VIEW:
					buildViewWithPosition(m.arg1);
					break;
				case MSG_UPDATE_BALANCE:
					TextView tvUpPointBalance = (TextView) findViewById(R.id.upointbalance);
					uPointBalance = m.arg1;
					if (tvUpPointBalance != null) {
						// The label may be absent when the current layout is not the U-point one.
						tvUpPointBalance.setText(String.valueOf(uPointBalance));
					}
					// Example: a balance of 80 is below 100, the smallest choice in dialog 13, so
					// the quick-pick icon is hidden.
					if (uPointBalance < 100) {
						uPointIcon.setVisibility(View.GONE);
					}
					// Saved so that onConfigurationChanged can show the balance without requesting
					// it again.
					LayoutHelper.saveUPointBalance(getApplicationContext(), uPointBalance);
					break;
			}
		}
	};
	
	public static void setContinuousChargeFlag(boolean continuousChargeFlag) {
		// Static, so this applies to every later instance, not just the current one.
		continuousChargeEnabled = continuousChargeFlag;
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * 创建Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, a fresh ChargeProcedureInfo is used, and its default step picks the
		// layout below.
		if (getIntent().hasExtra(EXTRA_KEY_STEP)) {
			chargeStep = (ChargeProcedureInfo) getIntent().getSerializableExtra(
					EXTRA_KEY_STEP);
		} else {
			chargeStep = new ChargeProcedureInfo();
		}
		Logger.debug(TAG, "charge step:" + chargeStep.getStep());
		if (getIntent().hasExtra(EXTRA_KEY_PAYMENTINFO)) {
			paymentInfo = (PaymentInfo) getIntent().getSerializableExtra(EXTRA_KEY_PAYMENTINFO);
		}
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		if (GameSession.getInstance().isFullScreen()) {
			// Window flags and the no-title feature must be set before any setContentView below.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (getIntent().hasExtra(EXTRA_KEY_RETURNACTIVITY)) {
			// Fully qualified class name of the screen to return to. It is passed along to every
			// later step so step 2's return button can read it.
			returnActivity = getIntent().getStringExtra(EXTRA_KEY_RETURNACTIVITY);
		} else {
			returnActivity = "";
		}
		// 检查支付信息是否完整
		if (null == paymentInfo) {
			// 弹出警告框,退出当前Activity
			showDialog(5);
		} else {
			// Each step needs its own layout and wiring. The step-1 form depends on the static
			// channelList that step 0 loaded.
			switch (chargeStep.getStep()) {
			case 0:
				// The list contents are filled in later, from onResume, once the channel list is
				// available.
				setContentView(R.layout.uc_charegechannellist);
				break;
			case 1:
				setContentView(R.layout.uc_chargeitem);
				initDetailItems();
				break;
			case 2:
				setContentView(R.layout.uc_chargeresult);
				initCommonBtnClick();
				break;
			case 3:
				setContentView(R.layout.uc_charge_cmwapitem);
				initCommonBtnClick();
				initCmwapItemAndClick();
				break;
			case 4:
				setContentView(R.layout.uc_charge_upointitem);
				initCommonBtnClick();
				initUPointItemAndClick();
				break;
			}
			// Sets the title and, at step 2, fills in the whole result page.
			initTextViewContent();
		}
	}

	private void initUPointItemAndClick() {
		// Wires the U-point submit button and the quick-amount icon. This must run before the
		// balance arrives, because messageHandler touches uPointIcon.
		Button btnUPointCharge = (Button) findViewById(R.id.buttonCharge);
		btnUPointCharge.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				EditText edUpAmount = (EditText) findViewById(R.id.upointamount);
				String upointStr = edUpAmount.getText().toString();
				// The regex requires one or more digits, so an empty field, a sign or a decimal is
				// rejected before the parse in getAmount. For example, "150" passes and "1.5"
				// fails.
				boolean isLegalAmount = checkRe(upointStr, "[0-9]+");
				if (!isLegalAmount) {
					Toast.makeText(getApplicationContext(), "请输入正确的U点数量",
							Toast.LENGTH_SHORT).show();
				} else {
					// getAmount reads the same field at step 4. A very long digit string parses to
					// a large float, which the int cast caps at Integer.MAX_VALUE, so it fails the
					// balance check.
					int amount = (int)getAmount();
					// Example: with a balance of 120, an input of 200 opens the low-balance dialog
					// 16 instead of sending a request.
					if (amount > uPointBalance) {
						showDialog(16);
					} else {
						showDialog(6);
						CmwapChargeRequest uPointRequest = new CmwapChargeRequest();
						uPointRequest.setAmount(amount);
						// The request is sent with the current session sid, which the balance
						// reply may have just refreshed.
						uPointRequest.setSid(GameSession.getInstance().getSidInfo().getSid());
						if (paymentInfo.getCustomInfo() == null) {
							uPointRequest.setCustomInfo("");
						} else {
							uPointRequest.setCustomInfo(paymentInfo.getCustomInfo());
						}
						uPointRequest.setGrade(paymentInfo.getGrade());
						uPointRequest.setRoleId(paymentInfo.getRoleId());
						uPointRequest.setRoleName(paymentInfo.getRoleName());
						// Pay type 1022 makes step 2 show the amount as U-points with its yuan
						// value.
						uPointRequest.setPayType(1022);
						orderInfo = new OrderInfo();
						orderInfo.setOrderAmount(amount);
						orderInfo.setPayType(1022);
						orderInfo.setPayTypeName("U点充值");
						// The outcome is handled by the shared chargeCallback, which moves to step
						// 2 or shows a toast.
						ChargeService.chargeWithUPoint(getApplicationContext(), chargeCallback, uPointRequest);
					}
				}
			}
		});
		// Opens dialog 13, whose choices write a preset amount into the input field.
		uPointIcon = (ImageView) findViewById(R.id.imageView1);
		uPointIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(13);
				
			}
		});
	}

	private void showLoginActivity() {
		// && binds tighter than ||, so login opens when it has not been requested yet, or whenever
		// the SDK reports a non-empty sid.
		if (!loginRequested || UCGameSDK.defaultSDK().getSid() != null
				&& UCGameSDK.defaultSDK().getSid().length() > 0) {
			Intent i = new Intent(this, LoginActivity.class);
			// SINGLE_TOP reuses a login screen that is already on top instead of stacking a second
			// one.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
			startActivity(i);
			loginRequested = true;
		}
	}

	private void initCmwapItemAndClick() {
		// The spinner shows labels from cmwap_showvalue, while the amount charged comes from
		// cmwap_selectvalue at the same position. The two arrays must stay aligned in length and
		// order.
		final Spinner spinner = (Spinner) findViewById(R.id.detailSpinner);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.cmwap_showvalue, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.uc_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setPrompt("请选择");

		// Captured by the callback below. The click sets the amount, and success adds the pay
		// type, order id and name before the order goes to step 2.
		final OrderInfo oi = new OrderInfo();

		Button btnCmwap = (Button) findViewById(R.id.buttonCharge);
		// 点击充值
		btnCmwap.setOnClickListener(new ChargeButtonCallback() {

			public void onClick(View v) {

				String tAmount = getResources().getStringArray(R.array.cmwap_selectvalue)[spinner
						.getSelectedItemPosition()];
				// Example: if the selected position's entry in cmwap_selectvalue is "10", the
				// charge amount is 10.0.
				float amount = Float.parseFloat(tAmount);
				oi.setOrderAmount(amount);
				showDialog(6);
				ChargeService.chargeWithCmwap(getApplicationContext(), this, amount,
						getGameName(), paymentInfo);
			}

			@Override
			public void onSuccess(int current_step, BaseResult obj) {
				Intent intent = new Intent(PayActivity.this, PayActivity.class); // 跳转到充值结果界面
				PayResult payResult = (PayResult) obj;
				ChargeProcedureInfo tmProcedureInfo = new ChargeProcedureInfo();
				tmProcedureInfo.setStep(2);
				tmProcedureInfo.setPreviousStep(3);
				intent.putExtra(EXTRA_KEY_STEP, tmProcedureInfo);
				if (returnActivity.length() > 0) {
					intent.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
				}
				intent.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
				// Pay type 1021 makes the result page show the SMS reminder text.
				oi.setPayType(1021);
				oi.setOrderId(payResult.getOrderId());
				oi.setPayTypeName("中国移动手机话费充值");
				intent.putExtra(EXTRA_KEY_ORDERINFO, oi);
				intent.putExtra(EXTRA_KEY_CHARGE_CMWAP_RESULT_MSG, payResult.getMessage());
				SerializableResult paySerialize = new SerializableResult((PayResult) obj);
				intent.putExtra(EXTRA_KEY_CHARGE_RESPONSE_MESSAGE, paySerialize);
				// The activity is still at step 3 here, so getAmount reads the same spinner
				// position again.
				intent.putExtra(EXTRA_KEY_CHARGEAMOUNT, getAmount());

				startActivity(intent);
				dismissDialog(6);
				finish();
			}

			@Override
			public Object onPreHandle(int current_step, HttpResponse obj) {
				return null;
			}

			@Override
			public void onError(int current_step, BaseResult obj) {
				// Clears any saved mobile-bill result before showing the error.
				LayoutHelper.saveCmwapResult(getApplicationContext(), null);
				Logger.debug(TAG, "error @: " + current_step);
				Toast.makeText(getApplicationContext(), obj.getMessage(), Toast.LENGTH_SHORT).show();
				dismissDialog(6);
			}

			@Override
			public BaseResult checkStatus(int current_step, String str) {
				// No status parsing happens for this charge; it always returns null.
				return null;
			}

		});
	}

	/**
	 * 重新显示时,检查登陆信息
	 */
	protected void onResume() {
		// Runs on the first show and on each return, for example after login, so it re-checks the
		// session and reloads what the current step needs.
		super.onResume();
		if (null == paymentInfo) {
			// Dialog 5 was already shown in onCreate; nothing else applies.
			return;
		}
		// 执行登陆操作
		if (GameSession.getInstance().getUid() == 0) {
			// A uid of 0 is treated as not logged in.
			showLoginActivity();
		} else if (chargeStep.getStep() == 0) {
			if (channelList == null) {
				// Dialog 10's onPrepareDialog starts the channel-list request, and its success
				// builds the list. On later resumes the cached static list is used directly.
				showDialog(10);
			} else {
				// 已经加载过了，所以直接显示
				if (paymentInfo != null) {
					if (GameSession.getInstance().getUid() > 0 && chargeStep.getStep() == 0) {
						// 显示渠道选择菜单
						initChannelListView();
					}
				}
			}
			// Fills the account and game labels on the channel-list screen.
			initUserAndGameInfo();
		} // U点充值步骤加载余额
		if (chargeStep.getStep() == 4) {
			// Each resume at step 4 shows dialog amountViewId, which requests the balance again.
			showDialog(amountViewId);
		}
		// 初始化事件
		initBtnClick();
	}

	/**
	 * 初始化标题
	 */
	private void initTextViewContent() {
		TextView tView = (TextView) findViewById(R.id.textTitle);
		// For step 2, the result extra's code decides the title, which layout section is visible
		// and whether the pay callback fires.
		switch (chargeStep.getStep()) {
		case 0:
			tView.setText("游戏充值");
			break;
		case 1:
			tView.setText("充值金额选择");
			break;
		case 2:
			SerializableResult paySerialize = null;
			if (getIntent().hasExtra(EXTRA_KEY_CHARGE_RESPONSE_MESSAGE)) {
				paySerialize = (SerializableResult) getIntent().getSerializableExtra(
						EXTRA_KEY_CHARGE_RESPONSE_MESSAGE);
			}
			RelativeLayout rChargeSuccessLayout = (RelativeLayout) findViewById(R.id.chargeSuccessRelativeLayout);
			// 显示充值信息
			RelativeLayout rChargeFailLayout = (RelativeLayout) findViewById(R.id.chargeFailRelativeLayout);
			// Starts from the failure section; only code 1 switches to the success section.
			rChargeFailLayout.setVisibility(View.VISIBLE);
			rChargeSuccessLayout.setVisibility(View.GONE);
			TextView tView2 = (TextView) findViewById(R.id.textViewErrorDesc);
			// 从Intent获取订单信息
			OrderInfo oi = null;
			if (getIntent().hasExtra(EXTRA_KEY_ORDERINFO)) {
				oi = (OrderInfo) getIntent().getSerializableExtra(EXTRA_KEY_ORDERINFO);
			}
			if (paySerialize != null) {
				// Code 1 means success. The U-point type (1022) is reported as completed; other
				// channels as submitted.
				if (paySerialize.getCode() == 1) {
					if (oi != null && oi.getPayType() == 1022) {
						tView.setText("充值成功");
					} else {
						tView.setText("充值提交成功");
					}
					rChargeFailLayout.setVisibility(View.GONE);
					rChargeSuccessLayout.setVisibility(View.VISIBLE);
					// 显示信息
					TextView uidTextView = (TextView) findViewById(R.id.textViewUid);
					TextView gameNameTextView = (TextView) findViewById(R.id.textViewGame);
					TextView amountTextView = (TextView) findViewById(R.id.textViewGameAmount);
					TextView channelTextView = (TextView) findViewById(R.id.textViewGameChannel);
					uidTextView.setText(getUserAccountName());
					gameNameTextView.setText(getGameName());
					if (oi != null) {
						if (oi.getPayType() == 1021) {
							TextView smsReminderTextView = (TextView) findViewById(R.id.cmwaphintresulttext);
							if (smsReminderTextView != null) {
								smsReminderTextView.setVisibility(View.VISIBLE);
							}
						}
						if (oi.getPayType() == 1022) {
							// 10 U-points equal 1 yuan. For example, 200 points show as 200U点
							// (20元), and the order amount is replaced with 20 so the pay callback
							// receives yuan.
							float rmb = oi.getOrderAmount() / 10;
							amountTextView.setText(AmountFormatter.format(oi.getOrderAmount())
									+ "U点    (" + AmountFormatter.format(rmb) + "元)");
							oi.setOrderAmount(rmb);
						} else {
							amountTextView.setText(AmountFormatter.format(oi.getOrderAmount()) + "元");
						}

						channelTextView.setText(oi.getPayTypeName());
						// Dialog 11 brackets the callback call. callbackSent stops a second call
						// from the same instance.
						if (CallbackRegistry.getPayCallback() != null && !callbackSent) {
							showDialog(11);
							CallbackRegistry.getPayCallback().callback(0, oi);
							callbackSent = true;
							dismissDialog(11);
						}
					}
				} else if (paySerialize.getCode() == -1) {
					// Code -1 means still processing. The server message is shown in a dark
					// colour, and continue-charging is hidden.
					tView.setText("充值中");
					tView2.setText(paySerialize.getMessage());
					tView2.setTextColor(Color.rgb(0x21, 0x21, 0x21));
					Button btnGoneButton = (Button) findViewById(R.id.btnContinueCharge);
					if (btnGoneButton != null) {
						btnGoneButton.setVisibility(View.GONE);
					}
				} else {
					// For any other code the server message is shown, with a fixed fallback when
					// the message is empty or null.
					tView.setText("充值提交失败");

					String msg = paySerialize.getMessage();
					if (msg != null && msg.length() > 0) {
						tView2.setText(msg);
					} else {
						tView2.setText("充值提交失败！请您稍后再次尝试！");
					}

				}
			} else {
				// Without a result extra there is nothing to report, so the page shows a generic
				// failure.
				tView.setText("充值提交失败");
				tView2.setText("充值提交失败！请您稍后再次尝试！");
			}
			break;
		case 3:
			tView.setText("手机话费充值");
			break;
		case 4: // U点充值
			tView.setText("U点充值");
			break;

		}
	}

	/**
	 * 显示用户名和游戏名称
	 */
	private void initUserAndGameInfo() {
		// Same "name(uid)" or bare-uid format as getUserAccountName.
		TextView tv1 = (TextView) findViewById(R.id.textViewUid);
		TextView tv2 = (TextView) findViewById(R.id.textViewGame);
		if (GameSession.getInstance().getAccountName() == null || GameSession.getInstance().getAccountName().length() == 0) {
			tv1.setText(String.valueOf(GameSession.getInstance().getUid()));// 显示游戏中后台返回的account
		} else {
			tv1.setText(GameSession.getInstance().getAccountName() + "("
					+ String.valueOf(GameSession.getInstance().getUid()) + ")");// 显示游戏中后台返回的account
		}
		tv2.setText(getGameName());
	}

	/**
	 * 登录返回后重新打开充值页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relaunches the pay screen with the PaymentInfo from the original intent. Without it, the
		// screen closes and reports -500 through afterExitPayUI.
		if (requestCode == INTENT_NEED_LOGIN && resultCode == RESULT_OK) {
			Intent i = new Intent(this, PayActivity.class);
			if (returnActivity.length() > 0) {
				i.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
			}
			PaymentInfo paymentInfo;
			if (getIntent().hasExtra(EXTRA_KEY_PAYMENTINFO)) {
				paymentInfo = (PaymentInfo) getIntent().getSerializableExtra(EXTRA_KEY_PAYMENTINFO);
			} else {
				paymentInfo = null;
			}
			if (paymentInfo != null) {
				i.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
				startActivity(i);
			} else {
				Toast.makeText(this, "错误,没有需要的信息 !", Toast.LENGTH_SHORT).show();
				finish();
				afterExitPayUI();
			}
		}
	}

	/**
	 * 初始化充值选项描述信息
	 */
	private void initDetailItems() {
		// The extra is the list position that the step-0 row click stored. If that channel's form
		// is not loaded yet, dialog 9 fetches it and the handler builds the view later.
		if (getIntent().hasExtra(EXTRA_KEY_CHARGECHANNELMODEL)) {
			int cardTypePosition = getIntent().getIntExtra(EXTRA_KEY_CHARGECHANNELMODEL, 0);
			// channelList is static and filled at step 0. If it is null or shorter than the
			// position, only a toast is shown and no form is built.
			if (channelList != null && channelList.size() > cardTypePosition) {
				if (!channelList.get(cardTypePosition).isDetailMissing()) {
					// 显示
					buildViewWithPosition(cardTypePosition);
				} else {
					showDialog(9);
				}
			} else {
				Toast.makeText(getApplicationContext(), "初始化选项错误,请返回 !",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "初始化选项错误,请返回 !", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds the card form from the channel's server-supplied form. That form supplies head and
	 * foot hints, card number and password labels, regexes and allowed lengths, plus the amount
	 * label, values, unit and default.
	 */
	private void buildViewWithPosition(int cardTypePosition) {
		final PayChannel ccWay = channelList.get(cardTypePosition);
		final int paywayid = ccWay.getPayWayId();
		// The head hint row stays hidden unless the hint text is non-empty.
		if (((String) ccWay.getForm().getHints().get("head")).length() > 0) {
			LinearLayout l1 = (LinearLayout) findViewById(R.id.txtViewHeadHint);
			l1.setVisibility(View.VISIBLE);
			TextView t1 = (TextView) findViewById(R.id.detailHeadHintTextView);
			t1.setText((CharSequence) ccWay.getForm().getHints().get("head"));
		}

		final TextView cardNoView = (TextView) findViewById(R.id.detailCardNoEditText);
		cardNoView.setHint(ccWay.getForm().getCardNoItem().get("label").toString());
		// An empty regex imposes no rule, because checkRe returns true for an empty pattern.
		final String cardNoRegex = ccWay.getForm().getCardNoItem().get("regx").toString();
		// List of allowed input lengths. The click handler checks the typed length against it
		// before checking the regex.
		final ArrayList<Integer> cardNoArrayList = (ArrayList<Integer>) ccWay.getForm().getCardNoItem()
				.get("width");
		// 显示密码
		final TextView cardPwdView = (TextView) findViewById(R.id.detailCardPwdEditText);
		cardPwdView.setHint(ccWay.getForm().getCardPwdItem().get("label").toString());
		final String cardPwdRegex = ccWay.getForm().getCardPwdItem().get("regx").toString();
		final ArrayList<Integer> cardPwdArrayList = (ArrayList<Integer>) ccWay.getForm().getCardPwdItem()
				.get("width");
		// 显示金额选择
		final Spinner amountSpinner = (Spinner) findViewById(R.id.detailSpinner);
		TextView t6 = (TextView) findViewById(R.id.detailSpinnerTextView);
		t6.setText(ccWay.getForm().getAmountItem().get("label").toString());
		JSONArray spinnerValuesArray = (JSONArray) ccWay.getForm().getAmountItem()
				.get("value");
		String unitString = ccWay.getForm().getAmountItem().get("unit").toString();
		// If the default fails to parse it stays 0, and no item is preselected.
		int defaultAmount = 0;
		try {
			defaultAmount = Integer.parseInt(ccWay.getForm().getAmountItem().get("default")
					.toString());
		} catch (Exception e1) {
			Logger.error(TAG, ccWay.getForm().getAmountItem().get("default").toString()
					+ "value parse failed", getApplicationContext(), LogCode.MODULE_CHARGE, LogCode.TYPE_PARSE_ERROR);
			e1.printStackTrace();

		}
		int totals = spinnerValuesArray.length();
		ArrayList<String> showValueArray = new ArrayList<String>();
		cardAmountValues = new ArrayList<String>();
		int defaultIdx = 0;
		// Example: values [10,30,50] with unit "元" and default 30 give labels "10元","30元","50元",
		// raw values "10","30","50", and defaultIdx 1.
		for (int j = 0; j < totals; j++) {
			int sValue = 0;
			try {
				// A value that fails to parse is added as 0 rather than skipped, so positions
				// still line up with the spinner.
				sValue = spinnerValuesArray.getInt(j);
			} catch (JSONException e1) {
				Logger.error(TAG, spinnerValuesArray.toString() + " parse failed",
						getApplicationContext(), LogCode.MODULE_CHARGE, LogCode.TYPE_PARSE_ERROR);
				e1.printStackTrace();
			}
			String showValue = String.valueOf(sValue) + unitString;
			String selectedValue = String.valueOf(sValue);
			showValueArray.add(showValue);
			cardAmountValues.add(selectedValue);
			if (defaultAmount > 0 && defaultAmount == sValue) {
				defaultIdx = j;
			}

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.uc_spinner_item, showValueArray);

		adapter.setDropDownViewResource(R.layout.uc_spinner_dropdown_item);

		amountSpinner.setAdapter(adapter);
		// Index 0 is already the spinner's initial selection, so only a later default needs
		// setSelection.
		if (defaultIdx > 0) {
			amountSpinner.setSelection(defaultIdx);
		}
		// 显示尾部提示
		// 判断关键字是否存在
		if (((String) ccWay.getForm().getHints().get("foot")).length() > 0) {
			LinearLayout l2 = (LinearLayout) findViewById(R.id.txtViewFootHint);
			l2.setVisibility(View.VISIBLE);
			TextView t4 = (TextView) findViewById(R.id.detailFootHintTextView);
			t4.setText((CharSequence) ccWay.getForm().getHints().get("foot"));
		}

		// 绑定事件
		Button chargeBtn = (Button) findViewById(R.id.buttonCharge);
		chargeBtn.setVisibility(View.VISIBLE);
		chargeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取商品的具体信息
				String cardNo = cardNoView.getText().toString();
				String cardPwd = cardPwdView.getText().toString();
				// Checks run in order: card length, password length, card regex, password regex.
				// For example, widths [15,17] with a 16-character card number give the toast
				// ending in "15位、17位".
				if (!cardNoArrayList.contains(cardNo.length())) {
					Toast.makeText(getApplicationContext(),
							"您输入的卡号应该为" + genCardWidth(cardNoArrayList, "、"),
							Toast.LENGTH_SHORT).show();
				} else if (!cardPwdArrayList.contains(cardPwd.length())) {
					Toast.makeText(getApplicationContext(),
							"您输入的密码应该为" + genCardWidth(cardPwdArrayList, "、"),
							Toast.LENGTH_SHORT).show();
				} else if (!checkRe(cardNo, cardNoRegex)) {
					Toast.makeText(getApplicationContext(), "输入卡号有误", Toast.LENGTH_SHORT).show();
				} else if (!checkRe(cardPwd, cardPwdRegex)) {
					Toast.makeText(getApplicationContext(), "输入卡密有误", Toast.LENGTH_SHORT).show();
				} else {
					showDialog(6);
					// 发送请求
					CardChargeRequest cardRequest = new CardChargeRequest();
					if (paymentInfo.getCustomInfo() == null) {
						cardRequest.setCustomInfo("");
					} else {
						cardRequest.setCustomInfo(paymentInfo.getCustomInfo());
					}
					cardRequest.setGrade(paymentInfo.getGrade());
					cardRequest.setRoleId(paymentInfo.getRoleId());
					cardRequest.setRoleName(paymentInfo.getRoleName());
					cardRequest.setCardNo(cardNo);
					cardRequest.setCardPwd(cardPwd);
					// Reads the raw value at the spinner position; the unit text is used only for
					// display.
					float dAmount = Float.parseFloat(cardAmountValues.get(amountSpinner
							.getSelectedItemPosition()));
					cardRequest.setAmount(dAmount);
					cardRequest.setPayWayId(paywayid);
					cardRequest.setSid(GameSession.getInstance().getSidInfo().getSid());

					// chargeCallback later passes this orderInfo to step 2. Its pay type is the
					// channel's pay way id.
					orderInfo = new OrderInfo();
					orderInfo.setOrderAmount(dAmount);
					orderInfo.setPayType(paywayid);
					orderInfo.setPayTypeName(ccWay.getName());

					ChargeService.chargeWithCard(getApplicationContext(),
							chargeCallback, cardRequest);
				}
			}

		});
	}

	/**
	 * 禁用返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and search are swallowed, so users leave only through the on-screen back, cancel or
		// return buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 禁止返回上级页面操作
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 初始化渠道选择列表
	 */
	private void initChannelListView() {
		// Adds the two built-in channels to the loaded list and attaches the adapter. Example: a
		// loaded list [A,B] with both enabled becomes [U-point, A, B, mobile bill].
		showDialog(3);
		Logger.debug(TAG, "手机话费显示:" + mobileChargeEnabled);
		// The mobile-bill entry needs device support, the server's category flag, and no earlier
		// insertion.
		if (NetworkUtil.supportsMobileCharge(getApplicationContext()) && mobileChargeEnabled && mobileChannel == null) {
			JSONObject jb = new JSONObject();
			try {
				jb.put("id", 1021);
				jb.put("name", "移动手机话费充值");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The PayChannel is built from a small local JSON with only an id and a name, not from
			// the server list.
			mobileChannel = new PayChannel(jb, getApplicationContext());
			channelList.add(mobileChannel); // 放在列表末尾
		}
		if (uPointEnabled && uPointChannel == null) {
			JSONObject jb = new JSONObject();
			try {
				jb.put("id", 1022);
				jb.put("name", "U点充值");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			uPointChannel = new PayChannel(jb, getApplicationContext());
			channelList.add(0, uPointChannel);
		}

		channelListView = new ChannelListView(getApplicationContext(), channelList);

		setListAdapter(channelListView);
		dismissDialog(3);
	}

	/** 创建对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity creates each managed dialog once per id and caches it. onPrepareDialog runs
		// on every showDialog, which is where requests start.
		Dialog dialog = null;
		switch (id) {
		case 3:// 加载卡类型信息
			LoadingDialog loadingMenuDialog = new LoadingDialog(PayActivity.this, "加载中...");
			dialog = loadingMenuDialog;
			break;
		case 4: // U点充值信息，确认 对话框
			// Shown when opening the low-balance recharge page fails.
			UcAlertDialog ucAlertDialog1 = new UcAlertDialog(PayActivity.this, "U点充值",
					"目前U点充值功能仅支持安装示例浏览器用户。您可以通过安装示例浏览器完成U点充值操作。");
			ucAlertDialog1.setPositiveButton("下载示例浏览器", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openUrl("http://browser.example");
				}
			});
			ucAlertDialog1.setNegativeButton("不下载", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(4);

				}
			});
			dialog = ucAlertDialog1;

			break;
		case 5:// 参数缺失,不能执行充值操作
			// Terminal error dialog: confirming closes the screen and reports -500 to the pay
			// callback.
			UcAlertDialog ucAlertDialog = new UcAlertDialog(PayActivity.this, "错误",
					"参数缺失,不能执行充值操作");
			ucAlertDialog.setPositiveButton("确定", new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(5);
					finish();
					afterExitPayUI();
				}
			});
			dialog = ucAlertDialog;
			break;
		case 6: // 正在充值
			LoadingDialog chargingDialog = new LoadingDialog(PayActivity.this, "充值中....");
			dialog = chargingDialog;
			break;
		case 9:// 加载充值方式详情
			LoadingDialog loadingDetailCfgDialog = new LoadingDialog(PayActivity.this, "加载中...");
			dialog = loadingDetailCfgDialog;
			break;
		case 10: // 正在加载
			LoadingDialog loadingDialog2 = new LoadingDialog(PayActivity.this, "加载中...");
			dialog = loadingDialog2;
			break;
		case 11:// 加载中
			LoadingDialog loadingChargeCallbackDialog = new LoadingDialog(PayActivity.this, "加载中...");
			dialog = loadingChargeCallbackDialog;
			break;
		// 加载U点余额
		case amountViewId:// 加载中
			LoadingDialog ldUPoint = new LoadingDialog(PayActivity.this, "加载中...");
			dialog = ldUPoint;
			break;
		case 13:
			// Choices 0 to 4 write 100, 200, 300, 500 or 1000 into the amount field. The balance
			// is passed when the dialog is first created.
			AlertDialog adUPointBalance = ChoiceDialogFactory.create(uPointBalance, this,
			        new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				                EditText ed1 = (EditText)findViewById(R.id.upointamount);
				                if (which == 0) {
				                    ed1.setText("100");
				                } else if (which == 1) {
				                        ed1.setText("200");
				                } else if (which == 2) {
				                        ed1.setText("300");
				                } else if (which == 3) {
				                        ed1.setText("500");
				                } else if (which == 4) {
				                        ed1.setText("1000");
				                }
				                dismissDialog(13);
				        }
			        }, "请选择充值数量");
			dialog = adUPointBalance;
			break;
			case 16:
				// Offers the recharge page in a browser, adding the uid when logged in. If opening
				// it fails, dialog 4 is shown.
				UcAlertDialog adUPointBalanceLowDialog = new UcAlertDialog(PayActivity.this, "U点余额不足",
						"您的U点余额不足,请使用示例浏览器访问https://pay.example/recharge/recharge.htm充值");
				adUPointBalanceLowDialog.setPositiveButton("去U点充值", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(16);
						String payUrl = "https://pay.example/recharge/recharge.htm";
						if (GameSession.getInstance().getUid() > 0) {
							payUrl = payUrl + "?uid=" + String.valueOf(GameSession.getInstance().getUid());
						}
						if (!UrlOpener.openInBrowser(PayActivity.this, payUrl)) {
							showDialog(4);
						}
					}
				});
				adUPointBalanceLowDialog.setNegativeButton("返回", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(16);

					}
				});
				dialog = adUPointBalanceLowDialog;
				break;
		}
		return dialog;
	}

	/**
	 * 根据对话框id发起对应的请求
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Showing dialog 9, 10 or amountViewId starts the matching request, so each showDialog
		// call sends a new request.
		switch (id) {
		case 9:
			// The channel position comes from the same intent extra that initDetailItems used.
			final int detailposition = getIntent().getIntExtra(EXTRA_KEY_CHARGECHANNELMODEL, 0);
			final int payway = channelList.get(detailposition).getPayWayId();
			ChargeService.loadPayWayDetail(getApplicationContext(),
					new RequestCallback() {

						@Override
						public void onSuccess(int current_step, BaseResult obj) {
							Message mes = new Message();
							mes.arg1 = detailposition;
							mes.what = MSG_BUILD_CHANNEL_VIEW;
							messageHandler.sendMessage(mes);
							dismissDialog(9);
						}

						@Override
						public Object onPreHandle(int current_step, HttpResponse obj) {
							return null;
						}

						@Override
						public void onError(int current_step, BaseResult obj) {
							dismissDialog(9);
							Toast.makeText(PayActivity.this, "加载数据失败,请返回重试",
									Toast.LENGTH_SHORT).show();
						}

						/**
						 * 检查状态返回数据
						 * @param str 返回数据字符串
						 */
						public BaseResult checkStatus(int current_step, String str) {
							JSONObject jsonObjectData;
							// The result's success flag becomes true only if the reply state is 1
							// and parsing the details into the channel succeeds.
							ResultFlag result = new ResultFlag(1);
							boolean flag = false;
							ResponseParser parser = new ResponseParser(str);
							if (parser.getState().getCode() == 1) {
								try {
									jsonObjectData = (JSONObject) parser.getData();
									// Stores the parsed details in the static list entry so that
									// buildViewWithPosition can read the form. onSuccess then
									// posts MSG_BUILD_CHANNEL_VIEW with the position.
									channelList.get(detailposition).parsePaywayMap(jsonObjectData);
									flag = true;
								} catch (Exception e1) {
									if (channelList.toString().length() > 0) {
										Logger.error(TAG,
												channelList.toString() + " parse failed!",
												getApplicationContext(), LogCode.MODULE_CHARGE,
												LogCode.TYPE_PARSE_ERROR);
									}
									e1.printStackTrace();
								}
							}
							result.setSuccess(flag);
							return result;
						}
					}, payway);

			break;
		case 10:
			// 获取渠道列表
			ChargeService.loadChannelList(getApplicationContext(), new RequestCallback() {

				@Override
				public void onSuccess(int current_step, BaseResult obj) {
					// Builds the list from the freshly parsed static channelList.
					initChannelListView();
					dismissDialog(10);
				}

				@Override
				public Object onPreHandle(int current_step, HttpResponse obj) {
					return null;
				}

				@Override
				public void onError(int current_step, BaseResult obj) {
					dismissDialog(10);
					Toast.makeText(PayActivity.this, "加载数据失败,请返回重试", Toast.LENGTH_SHORT).show();
				}

				/**
				 * 检查状态返回数据
				 * @param str 返回数据字符串
				 */
				public BaseResult checkStatus(int current_step, String str) {
					ResultFlag result = new ResultFlag(1);
					boolean flag = false;
					ResponseParser parser = new ResponseParser(str);
					if (parser.getState().getCode() == 1) {
						// A good reply replaces the static list. Only groups whose tpname is the
						// card category and that have a "way" array add channels. The mobile-bill
						// and U-point categories only set flags.
						channelList = new ArrayList<PayChannel>();
						mobileChargeEnabled = false;
						try {
							JSONArray ja = (JSONArray) parser.getData();
							for (int j = 0; j < ja.length(); j++) {
								JSONObject jb = ja.getJSONObject(j);
								String tpname = "";
								if (jb.has("tpname")) {
									tpname = jb.getString("tpname");
								}
								if (tpname.equalsIgnoreCase("手机话费")) {
									mobileChargeEnabled = true;
								}
								if (tpname.equalsIgnoreCase("U点")) {
									uPointEnabled = true;
								}
								if (tpname.equalsIgnoreCase("充值卡")
										&& jb.has("way")) {
									JSONArray jaData = jb.getJSONArray("way");
									// 初始化列表数据
									for (int i = 0; i < jaData.length(); i++) {
										JSONObject jbObject = jaData
												.getJSONObject(i);
										PayChannel ccwTmp = new PayChannel(
												jbObject, getApplicationContext());
										channelList.add(ccwTmp);
									}
									// Success is reported only when at least one card group was
									// parsed, even if other categories appeared.
									flag = true;
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							if (channelList.toString().length() > 0) {
								Logger.error(TAG,
										channelList.toString() + " parse failed!",
										getApplicationContext(), LogCode.MODULE_CHARGE,
										LogCode.TYPE_PARSE_ERROR);
							}
						}
						// Rebinds the step's buttons after parsing.
						initBtnClick();
					}
					result.setSuccess(flag);
					return result;
				}
			});
			break;
		case amountViewId:
			ChargeService.loadUPointBalance(getApplicationContext(), new RequestCallback() {
				@Override
				public void onSuccess(int current_step, BaseResult obj) {
					dismissDialog(amountViewId);
				}

				@Override
				public Object onPreHandle(int current_step, HttpResponse obj) {
					return null;
				}

				@Override
				public void onError(int current_step, BaseResult obj) {
					dismissDialog(amountViewId);
				}

				@Override
				public BaseResult checkStatus(int current_step, String str) {
					JSONObject jsonObject = null;
					ResponseParser parser = new ResponseParser(str);
					// A good reply refreshes the session sid and its timeout, defaulting to an
					// empty sid and 0, and posts any balance to messageHandler.
					if (parser.getState().getCode() == 1) {
						int timeout;
						try {
							jsonObject = (JSONObject) parser.getData();
							String sid = "";
							timeout = 0;
							if (jsonObject.has("sid")) {
								sid = jsonObject.getString("sid");
							}
							if (jsonObject.has("timeout")) {
								timeout = jsonObject.getInt("timeout");
							}
							GameSession.getInstance().getSidInfo().setSid(sid, timeout);
							if (jsonObject.has("balance")) {
								Message mes = new Message();
								mes.arg1 = jsonObject.getInt("balance");
								mes.what = MSG_UPDATE_BALANCE;
								messageHandler.sendMessage(mes);
							}

						} catch (Exception e1) {
							if (jsonObject != null && jsonObject.toString().length() > 0) {
								Logger.error(TAG,
										jsonObject.toString() + " parse failed!",
										getApplicationContext(), LogCode.MODULE_CHARGE,
										LogCode.TYPE_PARSE_ERROR);
							}
							e1.printStackTrace();
						}
					} else {
						// On a bad state, the user sees a toast and the quick-pick icon is hidden.
						// The callback returns null in every case.
						Toast.makeText(getApplicationContext(), "获取U点余额失败", Toast.LENGTH_SHORT).show();
						uPointIcon.setVisibility(View.GONE);
						
					}
					return null;
				}
			});
			break;
	}

}

	/**
	 * 初始化事件
	 */
	private void initBtnClick() {

		// Steps 0 and 1 only need the shared back and cancel buttons. Step 2 wires
		// continue-charging and return.
		switch (chargeStep.getStep()) {
		case 0:
			initCommonBtnClick();
			break;
		case 1:
			initCommonBtnClick();
			break;
		case 2:
			Button btnContinueCharge = (Button) findViewById(R.id.btnContinueCharge);
			// 不允许连续充值时隐藏
			if (!continuousChargeEnabled) {
				btnContinueCharge.setVisibility(View.GONE);
			}
			btnContinueCharge.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Continue restarts the flow at step 0 in a new instance, keeping the payment
					// info and return target.
					ChargeProcedureInfo cpiNextStep = new ChargeProcedureInfo();
					cpiNextStep.setPreviousStep(chargeStep.getStep());
					cpiNextStep.setStep(0);
					Intent intent = new Intent(PayActivity.this, PayActivity.class); // 回到渠道选择界面
					intent.putExtra(EXTRA_KEY_STEP, cpiNextStep);
					intent.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
					intent.putExtra(EXTRA_KEY_CHARGECHANNELMODEL,
							getIntent().getSerializableExtra(EXTRA_KEY_CHARGECHANNELMODEL));
					if (returnActivity.length() > 0) {
						intent.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
					}
					startActivity(intent);
					finish();
				}
			});
			Button btnReturn = (Button) findViewById(R.id.btnReturn);
			btnReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// 从activity中分离产生的包名,这样就不同硬性指定包了
					int idx = returnActivity.lastIndexOf(".");
					String prefixPackageString = "";
					if (idx > -1) {
						prefixPackageString = returnActivity.substring(0, idx);
					}
					if (prefixPackageString.length() > 0) {
						i.setClassName(prefixPackageString, returnActivity);
					}
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Leaving from the result page sets result 0 and reports -500 through
					// afterExitPayUI.
					setResult(0);
					finish();
					afterExitPayUI();
				}
			});
			break;
		}

	}

	/**
	 * 当且仅当配置改变时调用
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the current step's layout and listeners after a configuration change, since
		// setContentView replaces every view and listener.
		super.onConfigurationChanged(newConfig);
		String edUpointAmount = "";
		if (paymentInfo != null) {
			switch (chargeStep.getStep()) {
			case 0:
				setContentView(R.layout.uc_charegechannellist);
				// 显示用户名和游戏名称
				initUserAndGameInfo();
				break;
			case 1:
				setContentView(R.layout.uc_chargeitem);
				initDetailItems();
				break;
			case 2:
				setContentView(R.layout.uc_chargeresult);
				initCommonBtnClick();
				break;
			case 3:
				setContentView(R.layout.uc_charge_cmwapitem);
				initCommonBtnClick();
				initCmwapItemAndClick();
				break;
			case 4:
				// Reads the typed U-point amount before setContentView discards the old field, and
				// restores it after the rebuild.
				EditText edUpoint = (EditText) findViewById(R.id.upointamount);
				edUpointAmount = edUpoint.getText().toString();

				setContentView(R.layout.uc_charge_upointitem);
				initCommonBtnClick();
				// 加载余额
				uPointBalance = LayoutHelper.getUPointBalance(getApplicationContext());
				if (uPointBalance < 100) {
					findViewById(R.id.imageView1).setVisibility(View.GONE);
				}
				TextView tvUpointBalance = (TextView) findViewById(R.id.upointbalance);
				tvUpointBalance.setText(String.valueOf(uPointBalance));

				initUPointItemAndClick();

				break;
			}
			initTextViewContent();
			initBtnClick();
			if (chargeStep.getStep() == 4) {
				EditText edUpoint = (EditText) findViewById(R.id.upointamount);
				edUpoint.setText(edUpointAmount);
			}
		} else {
			// Without payment info, the same terminal error dialog as in onCreate is shown.
			showDialog(5);
		}

	}

	/**
	 * 初始化通用点击事件
	 */
	private void initCommonBtnClick() {
		// The history links are hidden whenever the layout has them.
		TextView rlOpenChargeRecord = (TextView) findViewById(R.id.chargeHistoryTextView);
		if (rlOpenChargeRecord != null) {
			rlOpenChargeRecord.setVisibility(View.GONE);
		}
		TextView rlOpenChargeRecord1 = (TextView) findViewById(R.id.chargeHistoryTextViewFail);
		if (rlOpenChargeRecord1 != null) {
			rlOpenChargeRecord1.setVisibility(View.GONE);
		}
		Button btnBack = (Button) findViewById(R.id.buttonBack1);
		Button btnCancel = (Button) findViewById(R.id.buttonCancel1);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Back moves one step down. For example, step 1 goes to 0, while steps 3 and 4 go
				// straight to 0. Only step 0 gives -1, which sets result 1 and just finishes.
				int currentStep = chargeStep.getStep() - 1;
				if (chargeStep.getStep() == 3 || chargeStep.getStep() == 4) {
					currentStep = 0;
				}
				if (currentStep > -1) {
					ChargeProcedureInfo cpiNextStep = new ChargeProcedureInfo();
					cpiNextStep.setPreviousStep(chargeStep.getStep());
					cpiNextStep.setStep(currentStep);
					Intent intent = new Intent(PayActivity.this, PayActivity.class);
					intent.putExtra(EXTRA_KEY_STEP, cpiNextStep);
					intent.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
					// The channel position is passed along so a return to step 1 can rebuild the
					// same form.
					if (getIntent().getSerializableExtra(EXTRA_KEY_CHARGECHANNELMODEL) != null) {
						intent.putExtra(EXTRA_KEY_CHARGECHANNELMODEL, getIntent()
								.getSerializableExtra(EXTRA_KEY_CHARGECHANNELMODEL));
					}
					if (returnActivity.length() > 0) {
						intent.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
					}
					startActivity(intent);
				} else {
					setResult(1);
				}
				finish();
			}

		});
		// At steps 0 and 2 there is no earlier step to go back to, so back is hidden; step 2 also
		// hides cancel.
		if (chargeStep.getStep() == 2 || chargeStep.getStep() == 0) {
			btnBack.setVisibility(View.GONE);
		}
		// 取消按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the screen and reports -500 to the pay callback.
				setResult(0);
				finish();
				afterExitPayUI();
			}

		});

		if (chargeStep.getStep() == 2) {
			btnBack.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}
	}

	private void openUrl(String url) {
		// Opens the URL in whatever app handles ACTION_VIEW for it.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 获取金额
	 * 
	 * @return 金额
	 */
	private float getAmount() {
		// Returns 0 for steps other than 1, 3 and 4, or at step 1 when the view is neither an
		// EditText nor a Spinner. Text that does not parse throws NumberFormatException.
		float amount = 0.0f;
		if (chargeStep.getStep() == 1) {
			View viewAmount = findViewById(amountViewId);
			if (viewAmount instanceof EditText) {
				TextView tv1 = (TextView) viewAmount;
				amount = Float.parseFloat(tv1.getText().toString());
			} else if (viewAmount instanceof Spinner) {
				Spinner spinner1 = (Spinner) viewAmount;
				int pos = spinner1.getSelectedItemPosition();
				amount = Float.parseFloat(cardAmountValues.get(pos));
			}
		}
		if (chargeStep.getStep() == 3) {
			Spinner spinner1 = (Spinner) findViewById(R.id.detailSpinner);
			// Same cmwap_selectvalue lookup as the mobile-bill click handler, so both give the
			// same amount.
			String tAmount = getResources().getStringArray(R.array.cmwap_selectvalue)[spinner1
					.getSelectedItemPosition()];
			amount = Float.parseFloat(tAmount);
		}
		if (chargeStep.getStep() == 4) {
			// 获取金额的操作
			EditText edUpAmount = (EditText) findViewById(R.id.upointamount);
			amount = Float.parseFloat(edUpAmount.getText().toString());
		}
		return amount;
	}

	/**
	 * 正则表达式匹配
	 * 
	 * @param matchStr
	 *            被匹配字符串
	 * @param rePatternString
	 *            正则表达式模式
	 * @return true 可以匹配，false 不可以匹配
	 */
	private boolean checkRe(String matchStr, String rePatternString) {
		// An empty pattern counts as a match. Otherwise matches() must cover the whole string, so
		// "[0-9]+" rejects "12a".
		boolean matches = true;
		if (rePatternString.length() > 0) {
			Pattern pattern = Pattern.compile(rePatternString);
			Matcher matcher = pattern.matcher(matchStr);
			matches = matcher.matches();
		}
		return matches;
	}

	/**
	 * 获取游戏名称
	 * 
	 * @return 游戏名称
	 */
	private String getGameName() {
		// Returns an empty string rather than null when the session has no game name.
		String gameName = "";
		if (GameSession.getInstance().getGameName() != null
				&& GameSession.getInstance().getGameName().length() > 0) {
			gameName = GameSession.getInstance().getGameName();
		}
		return gameName;
	}

	/**
	 * Example: [15,17] with "、" gives "15位、17位". An empty list gives "".
	 */
	private String genCardWidth(ArrayList<Integer> aArray, String sepString) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < aArray.size(); i++) {
			sb.append(String.valueOf(aArray.get(i)) + "位");
			if (i < aArray.size() - 1) {
				sb.append(sepString);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取用户账号显示名称
	 * 
	 * @return 账号名(uid)，无账号名时只返回uid
	 */
	private String getUserAccountName() {
		// Gives "name(uid)" when an account name exists, otherwise just the uid.
		String accountName;
		if (GameSession.getInstance().getAccountName() != null
				&& GameSession.getInstance().getAccountName().length() != 0) {
			accountName = GameSession.getInstance().getAccountName() + "("
					+ String.valueOf(GameSession.getInstance().getUid()) + ")";
		} else {
			accountName = String.valueOf(GameSession.getInstance().getUid());
		}
		return accountName;
	}

	/**
	 * 自定义适配器
	 */
	private class ChannelListView extends BaseAdapter {

		/**
		 * Inflates each row; getItem and getItemId are not used for navigation, because every
		 * row's button carries its own listener.
		 */
		private Context context;

		private ArrayList<PayChannel> channels;

		public ChannelListView(Context context, ArrayList<PayChannel> ccList) {
			super();
			this.context = context;
			this.channels = ccList;
		}

		@Override
		public int getCount() {
			// The constructor keeps a reference to the static list, so the count reflects that
			// list at the time of the call.
			return channels != null ? channels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView mTextView = null;
			// Rows are inflated only when not recycled. The label view is cached in the row's tag
			// so recycled rows skip the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.uc_listview_chargechannel, null);
				ItemViewCache viewCache = new ItemViewCache();
			    mTextView = (TextView) convertView.findViewById(R.id.channelChargeListBtn);
				viewCache.mTextView = mTextView;
				convertView.setTag(viewCache); 
			}

			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			TextView textView = cache.mTextView;
			textView.setText(channels.get(position).getName());

			textView = null;
			Button channelButton = null;
			// The same id is read as a Button. The position is stored in its tag under
			// chargeChannelClickArea so that, after recycling, the listener reads the row's
			// current position.
			channelButton = (Button) convertView.findViewById(R.id.channelChargeListBtn);
			if (channelButton != null) {
				channelButton.setTag(R.id.chargeChannelClickArea, position);
				int payid = channels.get(position).getPayWayId();
				// Pay way 1021 opens step 3 and 1022 opens step 4. Any other channel opens the
				// card form (step 1) with its list position.
				if (payid == 1021) {
					channelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 执行跳转操作
							ChargeProcedureInfo cpiNextStep = new ChargeProcedureInfo();
							cpiNextStep.setPreviousStep(chargeStep.getStep());
							cpiNextStep.setStep(3);
							Intent intent = new Intent(PayActivity.this, PayActivity.class);
							intent.putExtra(EXTRA_KEY_STEP, cpiNextStep);
							intent.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
							if (returnActivity.length() > 0) {
								intent.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
							}
							startActivity(intent);
							finish();
						}

					});
				} else if (payid == 1022) {
					channelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 执行跳转操作
							ChargeProcedureInfo cpiNextStep = new ChargeProcedureInfo();
							cpiNextStep.setPreviousStep(chargeStep.getStep());
							cpiNextStep.setStep(4);
							Intent intent = new Intent(PayActivity.this, PayActivity.class);
							intent.putExtra(EXTRA_KEY_STEP, cpiNextStep);
							intent.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
							if (returnActivity.length() > 0) {
								intent.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
							}
							startActivity(intent);
							finish();
						}

					});
				} else {
					channelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {
							// 执行跳转操作
							int position = ((Integer) paramView
									.getTag(R.id.chargeChannelClickArea)).intValue();
							Intent intent = new Intent(PayActivity.this, PayActivity.class);
							ChargeProcedureInfo tmpCpiChargeProcedureInfo = new ChargeProcedureInfo();
							tmpCpiChargeProcedureInfo.setStep(1);
							tmpCpiChargeProcedureInfo.setPreviousStep(0);
							intent.putExtra(EXTRA_KEY_STEP, tmpCpiChargeProcedureInfo);
							intent.putExtra(EXTRA_KEY_CHARGECHANNELMODEL, position);
							intent.putExtra(EXTRA_KEY_PAYMENTINFO, paymentInfo);
							if (returnActivity.length() > 0) {
								intent.putExtra(EXTRA_KEY_RETURNACTIVITY, returnActivity);
							}
							startActivity(intent);
							finish();
						}

					});

				}

			}

			return convertView;

		}

		/**
		 * 缓存容器
		 * 
		 */
		private class ItemViewCache {
			/**
			 * Label view cached per row by getView.
			 */
			public TextView mTextView;
		}
	}

	/**
	 * 退出UI之后的操作
	 */
	private void afterExitPayUI() {
		// Code -500 with no order tells the game that the user left the pay screens without a
		// completed charge.
		if (CallbackRegistry.getPayCallback() != null) {
			CallbackRegistry.getPayCallback().callback(-500, null);
		}
	}
}
