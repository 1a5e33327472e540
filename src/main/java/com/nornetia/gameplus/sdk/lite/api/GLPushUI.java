/*
 * Runs a repeating push-ad banner. start inflates a web view into the activity and schedules
 * periodic loads; each load fetches an ad URL, and once the page finishes the banner slides in,
 * stays for the configured time, slides out and is hidden. Every step is a message on one
 * main-looper handler that is also given to the web view, so the cycle is a chain of delayed
 * messages. REQUEST_LOAD_WEB re-posts itself every interval seconds, PAGE_FINISHED schedules
 * REQUEST_MSG_UP, and REQUEST_MSG_UP schedules HIDE_MSG. The activity, view, web view, params and
 * timings are static fields shared by every step.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.Map;

/**
 * 推送服务
 * 
 */
public class GLPushUI {
    /**
     * PUSH_BEGIN and PUSH_STOP share the values 4 and 5 with the public TOP and BOTTOM constants.
     * This does not clash, because positions are stored in fields and never sent through the
     * handler.
     */
    private final static int PUSH_BEGIN = 4;
    private final static int PUSH_STOP = 5;
    private static final int REQUEST_LOAD_WEB = 1;
    private static final int REQUEST_MSG_UP = 2;
    private static final int HIDE_MSG = 3;
    private static final int ANIMATIONDURATION = 1;
    public static final int TOP = 4;
    public static final int BOTTOM = 5;

    static CommonWebView pushWebView;
    static Activity activity;
    static View view = null;
    static FrameLayout.LayoutParams params = null;
    /**
     * Each animation moves the banner 50 pixels vertically. Going from -50 to 0 slides it in from
     * above and 0 to -50 slides it out upward; the +50 pair does the same at the bottom edge.
     */
    static Animation myAnimation_Up_Translate_Down = new TranslateAnimation(0.0f, 0.0f, -50f, 0.0f);
    static Animation myAnimation_Up_Translate_Up = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50f);
    static Animation myAnimation_Down_Translate_Down = new TranslateAnimation(0.0f, 0.0f, 0.0f, 50f);
    static Animation myAnimation_Down_Translate_Up = new TranslateAnimation(0.0f, 0.0f, 50f, 0.0f);
    /**
     * Starts as TOP and is switched to BOTTOM only while params are first built, so it follows the
     * position given to the first start call.
     */
    static int mPosition = TOP;
    static String url;
    static int interval;
    static int showTime;
    static int advPosition;

    public static void start(Activity act, int position) {
        if (Assembly.supportShowPushAdInGame) {
            activity = act;
            advPosition = position;
            mHandler.sendMessage(mHandler.obtainMessage(PUSH_BEGIN));
        }
    }

    public static void stop() {
        mHandler.sendMessage(mHandler.obtainMessage(PUSH_STOP));
    }

    // 处理推送广告的加载、显示与隐藏；2001 由 CommonWebView 在页面加载完成后发送
    static Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_LOAD_WEB:
                    GLRequestExecutor.doAsync(new GLRequest(RequestConstant.fetchPushAd()) {
                        @Override
                        protected void onSuccess(Map<?, ?> map) {
                            // Reads the "url" field from the string form of the "data" entry. A
                            // null or empty url skips the load, so no page finishes and no banner
                            // shows this round.
                            url = JsonUtils.getValue(map.get("data").toString(), "url");
                            if (url != null && !url.equals("")) {
                                pushWebView.loadUrl(url);
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {

                        }
                    });
                    // Reschedules itself whatever the request outcome, since the request runs
                    // asynchronously. With an interval of 30, the next fetch is posted 30000 ms
                    // after this one was sent.
                    sendMessageDelay(REQUEST_LOAD_WEB, interval * 1000);
                    break;
                case REQUEST_MSG_UP:
                    if (mPosition == TOP) {
                        view.startAnimation(myAnimation_Up_Translate_Up);
                    } else {
                        view.startAnimation(myAnimation_Down_Translate_Down);
                    }
                    // The slide-out animation lasts 1000 ms, so the view is set to GONE just as it
                    // ends.
                    sendMessageDelay(HIDE_MSG, 1000);
                    break;
                case HIDE_MSG:
                    view.setVisibility(View.GONE);
                    break;
                case PUSH_BEGIN:
                    if (view != null && view.getParent() != null) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        parent.removeView(view);
                    }
                    // A fresh view and web view are inflated on each start, after the old view was
                    // detached above. The web view gets this handler, so its page-finished message
                    // lands in this switch.
                    view = LayoutInflater.from(activity).inflate(R.layout.gl_push_view, null);
                    pushWebView = (CommonWebView) view.findViewById(R.id.gl_pushview);
                    pushWebView.setHandler(mHandler);
                    pushWebView.setBackgroundColor(Color.TRANSPARENT);
                    pushWebView.setContext(activity);

                    myAnimation_Up_Translate_Down.setDuration(1000);
                    myAnimation_Up_Translate_Up.setDuration(1000);
                    myAnimation_Down_Translate_Down.setDuration(1000);
                    myAnimation_Down_Translate_Up.setDuration(1000);

                    // Params are built only once. Later start calls reuse them, so a different
                    // position passed later changes neither gravity nor mPosition.
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT);
                        if (advPosition == BOTTOM) {
                            mPosition = BOTTOM;
                            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        } else {
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                        }
                    }

                    // The banner stays hidden until a loaded page finishes.
                    view.setVisibility(View.GONE);
                    if (view.getParent() == null) {
                        activity.addContentView(view, params);
                    }
                    showTime = CrossPromotionConfig.getAdShowingTime();
                    interval = CrossPromotionConfig.getAdShowingInterval();
                    // Clears any load still pending from an earlier start, so calling start twice
                    // does not run two load chains. The first fetch waits a full interval.
                    mHandler.removeMessages(REQUEST_LOAD_WEB);
                    sendMessageDelay(REQUEST_LOAD_WEB, interval * 1000);
                    break;
                case PUSH_STOP:
                    if (view != null && view.getParent() != null) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        parent.removeView(view);
                        // Pending loads are cancelled only here, and only when the view was
                        // attached.
                        mHandler.removeMessages(REQUEST_LOAD_WEB);
                    }
                    break;
                case CommonWebView.PAGE_FINISHED:
                    view.setVisibility(View.VISIBLE);
                    if (mPosition == TOP) {
                        view.startAnimation(myAnimation_Up_Translate_Down);
                    } else {
                        view.startAnimation(myAnimation_Down_Translate_Up);
                    }
                    // Keeps the banner up for showTime seconds plus one, which covers the 1000 ms
                    // slide-in. With a showTime of 5, the slide-out starts 6000 ms after the page
                    // finished.
                    sendMessageDelay(REQUEST_MSG_UP, (showTime + 1) * 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * time is in milliseconds.
     */
    static void sendMessageDelay(int msg, long time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(msg), time);
    }
}
