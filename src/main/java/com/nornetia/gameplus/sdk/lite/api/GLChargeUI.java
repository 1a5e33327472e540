/*
 * Opens an in-game recharge web page in a PayWebDialog. Each method builds the same query from the
 * configured home URI, the game id, the URL-encoded notify URL, a signature, the caller's order
 * number and the current user sid, then appends a rate and an amount. The two methods that take
 * signMsg show the dialog directly on the calling thread and pass the caller's dismiss callback.
 * The Unity variant computes the signature itself and posts the URI to a main-looper Handler, so
 * the dialog is built on the UI thread, with no callback.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.sdk.lite.api.pay.PayWebDialog;
import com.nornetia.gameplus.util.MD5Util;

import java.net.URLEncoder;

public class GLChargeUI {
    /**
     * Message code for mHandler; such a message carries the Activity in obj and the URI under the
     * "uri" key of its data bundle.
     */
    private static final int SHOW_CHARGE = 0;

    /**
     * 游戏币充值界面
     * @param act
     * @param ordersngame  订单号
     * @param notifyUrl
     * @param signMsg
     * @param rate
     * @param g
     */
    public static void rechargeGCoinInGame(Activity act, String ordersngame, String notifyUrl,
            String signMsg, float rate, float g, GLDialogDismissCB cb) {

        StringBuilder sb = new StringBuilder();
        sb.append(Config.getHomeUri()).append("?c=newrechargegame");
        sb.append("&gameid=").append(GamePlus.getGameId());
        // Only notifyUrl is URL-encoded; signMsg, ordersngame and sid are appended as given, so an
        // & or = inside them would split into extra query parameters.
        sb.append("&notifyurl=").append(URLEncoder.encode(notifyUrl));
        sb.append("&signmsg=").append(signMsg);
        sb.append("&ordersngame=").append(ordersngame);
        sb.append("&sid=").append(GamePlus.getUserSid());

        String uri = sb.toString();
        // Floats are appended through string conversion, so a rate of 10 becomes "&rate=10.0".
        uri += "&rate=" + rate;
        uri += "&g=" + g;

        Dialog dialog = new PayWebDialog(act, R.style.gl_dialog_agreement, uri, cb);
        dialog.show();
    }

    /**
     * 人民币充值界面
     * @param act
     * @param rate
     * @param rmbCoin
     */
    public static void rechargeRMBCoinInGame(Activity act, String ordersngame, 
            String notifyUrl, String signMsg, float rate, float rmbCoin, GLDialogDismissCB cb) {

        StringBuilder sb = new StringBuilder();
        sb.append(Config.getHomeUri()).append("?c=newrechargegame");
        sb.append("&gameid=").append(GamePlus.getGameId());
        sb.append("&notifyurl=").append(URLEncoder.encode(notifyUrl));
        sb.append("&signmsg=").append(signMsg);
        sb.append("&ordersngame=").append(ordersngame);
        sb.append("&sid=").append(GamePlus.getUserSid());

        String uri = sb.toString();
        uri += "&rate=" + rate;
        // This differs from the game-coin variant only in sending the amount as money instead of
        // g.
        uri += "&money=" + rmbCoin;

        Dialog dialog = new PayWebDialog(act, R.style.gl_dialog_agreement, uri, cb);
        dialog.show();
    }

    public static void rechargeRMBCoinInUnityGame(Activity act, String ordersngame,
            String notifyUrl, float rate, float rmbCoin) {

        // The signature is gameId + notifyUrl + ordersngame + secret key, in that order,
        // lowercased as a whole, then MD5-hashed with the hex uppercased; changing the order or
        // the casing steps changes the digest.
        String signMsg = GamePlus.getGameId() + notifyUrl + ordersngame
                + GamePlus.getSecretKey();
        signMsg = signMsg.toLowerCase();
        signMsg = MD5Util.md5(signMsg).toUpperCase();

        StringBuilder sb = new StringBuilder();
        sb.append(Config.getHomeUri()).append("?c=newrechargegame");
        sb.append("&gameid=").append(GamePlus.getGameId());
        sb.append("&notifyurl=").append(URLEncoder.encode(notifyUrl));
        sb.append("&signmsg=").append(signMsg);
        sb.append("&ordersngame=").append(ordersngame);
        sb.append("&sid=").append(GamePlus.getUserSid());

        String uri = sb.toString();
        uri += "&rate=" + rate;
        uri += "&money=" + rmbCoin;

        // The Activity travels in obj and the URI in the data bundle, because the dialog must be
        // created on the main thread while this method may be called from any thread.
        Message msg = mHandler.obtainMessage(SHOW_CHARGE, act);
        msg.getData().putString("uri", uri);
        mHandler.sendMessage(msg);
    }

    /**
     * Created at class load and bound to the main looper, so handleMessage always runs on the UI
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_CHARGE:
                // No dismiss callback is passed on this path, so the caller is not told when the
                // page closes.
                Dialog dialog = new PayWebDialog((Activity) msg.obj, R.style.gl_dialog_agreement,
                        msg.getData().getString("uri"), null);
                dialog.show();
                break;
            }
        }
    };
}
