/*
 * Stand-in for the UC game SDK's ChargeService, the billing service. The channel list and each pay
 * way's details come from charge_data.json next to this class (on the classpath); the U-point
 * balance is 0. A charge is answered in two steps: the order (-1 with a new order id), then the
 * payment, which is always unpaid (code 0) unless a test has set answerPaid (code 1). A card is
 * checked against its pay way's widths and pattern first, and a charge without a sid asks for a
 * sign-in (-3). Answers are {"state":{"code","msg"},"data":…} texts and reach the RequestCallback on
 * the main thread: checkStatus for each step (a null result is read with PayCodeParser for a charge),
 * then the last result picks onSuccess or onError.
 */
package cn.uc.gamesdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.model.request.CardChargeRequest;
import cn.uc.gamesdk.model.request.ChargeRequest;
import cn.uc.gamesdk.model.request.CmwapChargeRequest;
import cn.uc.gamesdk.model.response.ResponseParser;
import cn.uc.gamesdk.model.result.BaseResult;
import cn.uc.gamesdk.model.result.ResultFlag;
import cn.uc.gamesdk.parser.PayCodeParser;
import cn.uc.gamesdk.session.GameSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeService {

	/** Only tests set this; true makes every charge answer paid. */
	public static boolean answerPaid = false;

	private static final int UPOINT_BALANCE = 0;

	private static final int PAYWAY_CMWAP = 1021;

	private static int orderCount = 0;

	public static void loadChannelList(Context ctx, RequestCallback cb) {
		answer(ctx, cb, false, reply(1, "", data().opt("channels")));
	}

	public static void loadPayWayDetail(Context ctx, RequestCallback cb, int payWayId) {
		JSONObject detail = detail(payWayId);
		answer(ctx, cb, false, detail == null ? reply(0, "没有这种充值方式", null) : reply(1, "", detail));
	}

	public static void loadUPointBalance(Context ctx, RequestCallback cb) {
		JSONObject balance = new JSONObject();
		try {
			balance.put("sid", sid());
			balance.put("balance", UPOINT_BALANCE);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(ctx, cb, false, reply(1, "", balance));
	}

	public static void chargeWithCard(Context ctx, RequestCallback cb, CardChargeRequest request) {
		JSONObject detail = detail(request.getPayWayId());
		if (detail == null) {
			answer(ctx, cb, true, reply(0, "没有这种充值方式", null));
		} else if (!fits(detail.optJSONObject("cardno"), request.getCardNo())
				|| !fits(detail.optJSONObject("cardpwd"), request.getCardPwd())) {
			answer(ctx, cb, true, reply(0, "卡号或密码有误", null));
		} else {
			charge(ctx, cb, request);
		}
	}

	public static void chargeWithUPoint(Context ctx, RequestCallback cb, CmwapChargeRequest request) {
		charge(ctx, cb, request);
	}

	public static void chargeWithCmwap(Context ctx, RequestCallback cb, float amount, String gameName,
			PaymentInfo info) {
		CmwapChargeRequest request = new CmwapChargeRequest();
		request.setAmount(amount);
		request.setSid(sid());
		request.setPayType(PAYWAY_CMWAP);
		charge(ctx, cb, request);
	}

	private static void charge(Context ctx, RequestCallback cb, ChargeRequest request) {
		if (request.getSid() == null || request.getSid().trim().length() == 0) {
			answer(ctx, cb, true, reply(-3, "请先登录", null));
		} else if (request.getAmount() <= 0) {
			answer(ctx, cb, true, reply(0, "充值金额有误", null));
		} else {
			JSONObject order = new JSONObject();
			try {
				order.put("orderId", newOrderId(request.getPayWayId()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			answer(ctx, cb, true, reply(-1, "订单已提交,等待付款", order),
					answerPaid ? reply(1, "充值成功", order) : reply(0, "订单未付款", order));
		}
	}

	/**
	 * Hands the answers, one a step, to the callback on the main thread.
	 */
	private static void answer(final Context ctx, final RequestCallback cb, final boolean isCharge,
			final String... answers) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BaseResult result = null;
				for (int step = 1; step <= answers.length; step++) {
					result = cb.checkStatus(step, answers[step - 1]);
					if (result == null) {
						result = isCharge ? PayCodeParser.parse(answers[step - 1], ctx) : plainResult(answers[step - 1]);
					}
				}
				if (result.isSuccess()) {
					cb.onSuccess(answers.length, result);
				} else {
					cb.onError(answers.length, result);
				}
			}
		});
	}

	private static BaseResult plainResult(String answer) {
		ResponseParser parser = new ResponseParser(answer);
		ResultFlag result = new ResultFlag(parser.getState().getCode());
		result.setMessage(parser.getState().getMsg());
		result.setSuccess(parser.getState().getCode() == 1);
		return result;
	}

	private static String reply(int code, String msg, Object data) {
		try {
			JSONObject state = new JSONObject();
			state.put("code", code);
			state.put("msg", msg);
			JSONObject json = new JSONObject();
			json.put("state", state);
			json.putOpt("data", data);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether value has one of the item's widths and matches its pattern. */
	private static boolean fits(JSONObject item, String value) {
		if (item == null || value == null || !value.matches(item.optString("regx", ".*"))) {
			return false;
		}
		JSONArray widths = item.optJSONArray("width");
		for (int i = 0; widths != null && i < widths.length(); i++) {
			if (widths.optInt(i) == value.length()) {
				return true;
			}
		}
		return false;
	}

	private static synchronized String newOrderId(int payWayId) {
		orderCount++;
		return "UC" + System.currentTimeMillis() + "-" + payWayId + "-" + orderCount;
	}

	private static String sid() {
		GameSession.SidInfo session = GameSession.getInstance().getSidInfo();
		return session == null ? null : session.getSid();
	}

	private static JSONObject detail(int payWayId) {
		return data().optJSONObject("details").optJSONObject(String.valueOf(payWayId));
	}

	private static JSONObject data() {
		InputStream in = ChargeService.class.getResourceAsStream("charge_data.json");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("charge_data.json unreadable", e);
		}
	}
}
