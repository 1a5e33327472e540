/*
 * Holds the static state and helpers behind the login services: one progress dialog driven by
 * ProgressHandler through SHOW_PROGRESS and REMOVE_PROGRESS, the caller's GLUserCB, a
 * processingFlag, and per-login handlers for the welcome banner and the post-login ad.
 * onLoginSuccess is the hub. It stores the sid and user id in GamePlus and schedules a
 * cross-promotion config request. When that request reports MSG_CONFIG_LOADED,
 * MyCrossPromotionConfigHandler loads an ad web view, and on PAGE_FINISHED MyCommonWebViewHandler
 * slides the ad in. When a callback is set, onLoginSuccess also fetches the profile, passes the
 * converted GLUser to the callback and asks MyWelcomeHandler to slide in a greeting. Subclasses
 * set the callback and both handlers before calling it.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.framework.CommonWebView;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Login;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录注册服务
 * 
 */
public abstract class GLLoginServiceBase {

    /**
     * Prefix for debug log lines; the trailing space separates it from the text that follows.
     */
    protected final static String TAG = "gameplus_woa ";

    /**
     * Set by a subclass's login and read from network callbacks; null means no profile is fetched
     * after login.
     */
    protected static GLUserCB callback;
    /**
     * SHOW_WELCOME and HIDE_WELCOME go to welcomeHandler; SHOW_PROGRESS and REMOVE_PROGRESS go to
     * mHandler.
     */
    public final static int SHOW_PROGRESS = 0;
    public final static int SHOW_WELCOME = 1;
    public final static int HIDE_WELCOME = 2;
    public final static int REMOVE_PROGRESS = 3;

    /**
     * Filled from the fetched profile just before SHOW_WELCOME is posted, then formatted into the
     * greeting.
     */
    private static String nickName = "";

    /**
     * One dialog is shared by all services; each createProgressBar call replaces it.
     */
    protected static ProgressDialog mProgressDialog;
    protected static View pushAdView;
    protected static View welecomeView;

    protected static String loginName;
    protected static String pwd;

    /**
     * Cleared on every finishing path of the login, register and profile requests, and when
     * REMOVE_PROGRESS is handled.
     */
    protected static boolean processingFlag = false;
    protected static MyCrossPromotionConfigHandler crossPromotionConfigHandler = null;
    protected static MyWelcomeHandler welcomeHandler = null;
    /**
     * Created with the no-argument constructor during class initialisation, so it runs on the
     * looper of whichever thread first loads this class.
     */
    static Handler mHandler = new ProgressHandler();


    /**
     * 内部使用的消息处理类
     */
    protected static class MyWelcomeHandler extends Handler {

        /**
         * The activity the banner is added to; kept for as long as the handler lives.
         */
        private Activity ctx;

        public MyWelcomeHandler(Activity act) {
            ctx = act;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_WELCOME: { // 显示欢迎提示

                    // Inflated with no parent, so its layout params come from the addContentView
                    // call below.
                    welecomeView = LayoutInflater.from(ctx).inflate(
                            R.layout.gl_woalogin_welcome, null);

                    TextView textView = (TextView) (welecomeView
                            .findViewById(R.id.text_welcome));

                    String welcome = ctx.getString(R.string.gl_login_welcome);
                    // The greeting resource is a format string; a null nickname would print as
                    // "null".
                    welcome = String.format(welcome, nickName);

                    textView.setText(welcome);

                    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    // A new banner is laid over the activity's content on every SHOW_WELCOME;
                    // earlier banners stay attached but hidden.
                    ctx.addContentView(welecomeView, params);
                    // Slides the banner from one own-height above its place (Y from -1.0) down to
                    // its position over 500 ms.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, (float) 0.0,
                            Animation.RELATIVE_TO_SELF, (float) 0.0,
                            Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, (float) 0.0);
                    animation.setDuration(500);
                    welecomeView.setVisibility(View.GONE);
                    welecomeView.startAnimation(animation);
                    welecomeView.setVisibility(View.VISIBLE);

                    // HIDE_WELCOME is posted after 500 ms, the length of the slide-in, so the hide
                    // step starts once the banner has arrived.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(obtainMessage(HIDE_WELCOME));
                        }
                    }, 500);

                    break;
                }

                case HIDE_WELCOME: // 隐藏欢迎提示
                    try {
                        // This sleep blocks the handler's looper for another 500 ms, which keeps
                        // the banner on screen for about a second in total before it slides out.
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (welecomeView != null) {
                        // The reverse of the slide-in: Y goes from 0 to -1.0 of the banner's own
                        // height.
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, (float) 0.0,
                                Animation.RELATIVE_TO_SELF, (float) 0.0,
                                Animation.RELATIVE_TO_SELF, (float) 0.0,
                                Animation.RELATIVE_TO_SELF, -1.0f);
                        animation.setDuration(500);
                        welecomeView.startAnimation(animation);
                        welecomeView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * 内部初始化进度条
     */
    protected static void createProgressBar(Activity context) {
        // The old dialog is only hidden, not dismissed, before it is replaced.
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }

        // The dialog is created hidden and cannot be cancelled, so only a REMOVE_PROGRESS message
        // closes it once SHOW_PROGRESS has shown it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.gl_login_waitting));
        mProgressDialog.setCancelable(false);
        mProgressDialog.hide();
    }

    /**
     * Same as the overload above, but with a caller-chosen message resource, such as the
     * register-waiting text.
     */
    protected static void createProgressBar(Activity context, int stringid) {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(stringid));
        mProgressDialog.setCancelable(false);
        mProgressDialog.hide();
    }

    /**
     * Routing show and hide through mHandler moves them off the network callback threads onto
     * mHandler's looper.
     */
    protected static void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }
    
    protected static void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
    }

    protected static void onShowMsg(Activity act, String msg) {
        // A message wrapped in braces is treated as JSON and replaced by the message field that
        // Login binds from it; any other text is toasted as is.
        if (msg.startsWith("{") && msg.endsWith("}")) {
            Login login = JsonUtils.bindData(msg, Login.class);
            msg = login.getMessage();
        }
        ToastUtil.showMessage(act, msg);
    }

    protected static void reportLoginFailed(Activity act, int code) {
        LogDebugger.println(TAG + "reportLoginFailed code=" + code);
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        // Each value is prefixed with "" so that a null becomes the text "null"; the account field
        // is "deviceId|simSerial|androidId", with "|loginName" added when a login name is set.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + Secure.getString(act.getContentResolver(), Secure.ANDROID_ID);
        String account = tmDevice + "|" + tmSerial + "|" + androidId;
        if (loginName != null) {
            account += "|" + loginName;
        }
        ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(3);
        formparams.add(new BasicNameValuePair("account", account));
        formparams.add(new BasicNameValuePair("type", "" + 3));
        formparams.add(new BasicNameValuePair("remark", "" + code));

        // The report is sent without waiting; its result only reaches the default onSuccess.
        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.recordBusinessLog(),
                "post", formparams) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                super.onSuccess(map);
            }
        });
    }

    /**
     * 从Server返回的数据中，解出用户信息，
     * 
     * @param sid
     * @param userId
     * @param loginName
     * @param startGuide
     */
    protected static void onLoginSuccess(final Activity act, String sid, String userId,
            String loginName, String startGuide) {

        // 不判断startGuide, 表示登录后都需要获取用户信息
        if (sid != null && userId != null) {
            // These globals are set before the profile request, so the ad handlers'
            // GamePlus.isLogin() checks pass even if that request later fails.
            GamePlus.setUserSid(sid);
            GamePlus.setUserId(userId);
            GamePlus.setLogin(true);
            GamePlus.setWoaLoginName(loginName);

            // 保存用户信息到本地
            PushService.saveUserInfo(act);

            LogDebugger.println(TAG + "CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler)");
            // After 800 ms the config request is made with this handler as its target, so its
            // MSG_CONFIG_LOADED reply comes back to MyCrossPromotionConfigHandler.
            if (crossPromotionConfigHandler != null) {
                crossPromotionConfigHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CrossPromotionConfig
                                .requestCrossPromotionConfig(crossPromotionConfigHandler);
                    }
                }, 800);
            }

            // 如果用户提供了回调, 则获取用户数据, 否则不获取
            if (callback != null) {
                // Progress is removed only when this request finishes, so one dialog covers both
                // the login and the profile fetch.
                GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getProfile(userId, false)) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        GLLoginServiceBase.sendMessage(REMOVE_PROGRESS);

                        Profile profile = JsonUtils.bindData(map.get("data"), Profile.class);

                        GLUser user = GLUserInvoker.convert(profile);
                        // The callback receives the user before processingFlag is cleared and
                        // before the welcome banner is requested.
                        GLLoginServiceBase.callback.onSuccess(user);
                        GLLoginServiceBase.processingFlag = false;

                        // 发送登录完成的提示框
                        GLLoginServiceBase.nickName = profile.getNickname();
                        // The welcome is shown only when Assembly allows it and a login set
                        // welcomeHandler; nickName is assigned first so the greeting can format
                        // it.
                        if (Assembly.supportShowWelcomeBack && GLLoginServiceBase.welcomeHandler != null) {
                            GLLoginServiceBase.welcomeHandler.sendMessage(
                                    GLLoginServiceBase.welcomeHandler.obtainMessage(SHOW_WELCOME));
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        // A failed profile fetch is reported to the callback as an auth failure,
                        // even though the login itself succeeded.
                        GLLoginServiceBase.callback.onFailure(act.getString(R.string.gl_woa_err_login_failure_auth));
                        GLLoginServiceBase.sendMessage(REMOVE_PROGRESS);
                        GLLoginServiceBase.processingFlag = false;
                    }
                });
            } else {
                // Without a callback, the profile is not fetched and no welcome banner is shown;
                // only the dialog and flag are reset.
                sendMessage(REMOVE_PROGRESS);
                processingFlag = false;
            }

        } else {
            // A missing sid or userId shows the auth-failure toast and removes the dialog; the
            // callback is not invoked on this path.
            processingFlag = false;
            onShowMsg(act, act.getString(R.string.gl_woa_err_login_failure_auth));
            sendMessage(REMOVE_PROGRESS);
        }
    }

    /**
     * Receives the reply to the cross-promotion config request and, when an ad is allowed after
     * login, builds the ad view and starts loading its page.
     */
    protected static class MyCrossPromotionConfigHandler extends Handler {

        private Activity ctx;

        public MyCrossPromotionConfigHandler(Activity act) {
            ctx = act;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CrossPromotionConfig.MSG_CONFIG_LOADED: // 显示登录后广告
                    // All three must hold: the config asks for the ad, the user is still logged
                    // in, and Assembly enables the feature.
                    if (CrossPromotionConfig.isShowAdAfterLogin() && GamePlus.isLogin()
                            && Assembly.supportShowAdAfterLogin) {
                        LayoutInflater inflater = LayoutInflater.from(ctx);
                        // pushAdView is static and replaced on each load; the close button only
                        // hides it, leaving it attached to the activity.
                        pushAdView = inflater.inflate(R.layout.gl_push_ad, null);
                        final CommonWebView webview = (CommonWebView) pushAdView
                                .findViewById(R.id.gl_webview);
                        webview.setContext(ctx);

                        Button btn = (Button) pushAdView.findViewById(R.id.gl_ad_button_close);
                        btn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pushAdView.setVisibility(View.GONE);
                            }
                        });

                        LogDebugger.println(TAG + "begin to load push ad view");

                        // The view is not attached yet; MyCommonWebViewHandler attaches it once
                        // the page reports PAGE_FINISHED.
                        webview.setHandler(new MyCommonWebViewHandler(ctx));

                        webview.loadUrl(CrossPromotionConfig.getAdWebAddressAfterLogin());
                    }
                    break;
            }
        }
    }

    // 广告View的Handler
    protected static class MyCommonWebViewHandler extends Handler {

        /**
         * The activity the ad view is added to when its page finishes loading.
         */
        private Activity ctx;

        public MyCommonWebViewHandler(Activity act) {
            ctx = act;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonWebView.PAGE_FINISHED: // 广告页加载完成
                    // Both are re-checked because the page loads asynchronously after the login
                    // flow that started it.
                    if (pushAdView != null && GamePlus.isLogin()) {
                        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        ctx.addContentView(pushAdView, params);
                        // The full-screen ad slides down from one own-height above over 1000 ms.
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, (float) 0.0,
                                Animation.RELATIVE_TO_SELF, (float) 0.0,
                                Animation.RELATIVE_TO_SELF, -1.0f,
                                Animation.RELATIVE_TO_SELF, (float) 0.0);
                        animation.setDuration(1000);

                        pushAdView.setVisibility(View.GONE);
                        LogDebugger.println(TAG + "end to load push ad view");
                        pushAdView.startAnimation(animation);
                        pushAdView.setVisibility(View.VISIBLE);

                    }
                    break;
            }
        }
    }

}
