/*
 * Registers and logs in accounts against two endpoints under Config.DOMAIN, using the progress
 * dialog, message handler, callback and processingFlag held statically in GLLoginServiceBase. Each
 * call creates the progress dialog, posts SHOW_PROGRESS, and then posts form fields through
 * GLRequestExecutor.doAsync. The request's onSuccess and onFailure hooks toast the server message
 * and post REMOVE_PROGRESS. login first stores the caller's callback and new cross-promotion and
 * welcome handlers, so that the base class's onLoginSuccess can fetch the profile, report to the
 * callback and show the welcome banner. These fields are static, so a second login replaces the
 * callback and handlers of the first.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GLLewanLoginService extends GLLoginServiceBase {

    /**
     * Registration and login post to these two fixed paths on the configured domain.
     */
    private static String registerUri = Config.DOMAIN + "/lewanreg.php";
    private static String loginUri = Config.DOMAIN + "/lewanlogin.php";
    
    public static void register(final Activity act, String username, String password,
            String email, String mobilenumber) {
        
        // The dialog must exist before SHOW_PROGRESS is handled, since ProgressHandler calls
        // show() on the static mProgressDialog without a null check.
        createProgressBar(act, R.string.gl_register_waitting);
        sendMessage(SHOW_PROGRESS);

        ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(6);
        formparams.add(new BasicNameValuePair("username", username));
        formparams.add(new BasicNameValuePair("password", password));
        formparams.add(new BasicNameValuePair("email", email));
        formparams.add(new BasicNameValuePair("mobilenumber", mobilenumber));
        GLRequestExecutor.doAsync(new GLRequest(registerUri, "post", formparams) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // On success, register only logs and toasts the server's message; it neither logs
                // the user in nor touches the callback.
                LogDebugger.print(map.get("message").toString()); 
                ToastUtil.showMessage(act, map.get("message").toString());
                GLLewanLoginService.sendMessage(REMOVE_PROGRESS);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // Clears the shared flag before any UI work; a null map means no parsed response
                // body, which falls to the generic auth-failure text below.
                GLLewanLoginService.processingFlag = false;

                if (map != null) {
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");

                    // Both branches toast the server message and remove the dialog; the code only
                    // decides whether the message is read by cast or by toString().
                    if (code != null && code.equals("00000008")) {
                        ToastUtil.showMessage(act, message);
                        GLLewanLoginService.sendMessage(REMOVE_PROGRESS);

                    } else {
                        ToastUtil.showMessage(act, map.get("message").toString());
                        GLLewanLoginService.sendMessage(REMOVE_PROGRESS);
                    }

                } else {
                    // onShowMsg unwraps a message that looks like a JSON object before toasting
                    // it.
                    GLLewanLoginService.onShowMsg(act, act.getString(R.string.gl_woa_err_login_failure_auth));
                    GLLewanLoginService.sendMessage(REMOVE_PROGRESS);
                }
            }
        });
    }
    
    /**
     * 登录
     * 
     * @param act
     * @param username
     * @param password
     * @param cb
     */
    public static void login(final Activity act, final String username, final String password, 
            final GLUserCB cb) {
        // Stored statically so that onLoginSuccess and the request hooks, which run later, can
        // reach the caller.
        callback = cb;

        // The no-argument Handler constructor binds each handler to the calling thread's Looper,
        // so login must be called on a thread that has one, normally the UI thread.
        crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
        welcomeHandler = new MyWelcomeHandler(act);

        // This overload uses the default login-waiting text.
        createProgressBar(act);
        sendMessage(SHOW_PROGRESS);

        ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(4);
        formparams.add(new BasicNameValuePair("username", username));
        formparams.add(new BasicNameValuePair("password", password));

        GLRequestExecutor.doAsync(new GLRequest(loginUri, "post", formparams) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // The "data" object is bound to Auth; a null result is treated as a failed login,
                // not as an exception.
                Auth auth = JsonUtils.bindData(map.get("data"), Auth.class);

                if (auth != null) {
                    LogDebugger.println(TAG + "OpenAPI.loginFeedBack(ctx, true,"
                            + auth.getResultcode() + ");");

                    // The dialog stays up here; onLoginSuccess removes it only after the profile
                    // request finishes, or at once when no callback is set.
                    GLLewanLoginService.onLoginSuccess(act, auth.getSid(), auth.getUserid(),
                            auth.getLoginname(), auth.getStartguide());

                    // 重置推送消息时间
                    PushService.writeStringToFile(Config.FILE_PUSH_TIME, "");
                    // The broadcast follows the reset above, so any receiver sees the cleared
                    // push-time file.
                    PushService.sendBroadcast(act);

                } else {
                    GLLewanLoginService.processingFlag = false;
                    GLLewanLoginService.onShowMsg(act, act.getString(R.string.gl_woa_err_login_failure));
                    GLLewanLoginService.sendMessage(REMOVE_PROGRESS);
                    if (GLLewanLoginService.callback != null) {
                        // When the response carries no usable Auth, the caller is told the login
                        // failed, using the same text that was toasted.
                        GLLewanLoginService.callback.onFailure(act.getString(R.string.gl_woa_err_login_failure));
                    }
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                GLLewanLoginService.processingFlag = false;
                if (map != null) {
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");
                    if (code != null && code.equals("00000008")) {
                        ToastUtil.showMessage(act, message);
                        GLLewanLoginService.sendMessage(REMOVE_PROGRESS);
                    } else {
                        ToastUtil.showMessage(act, map.get("message").toString());
                        GLLewanLoginService.sendMessage(REMOVE_PROGRESS);
                    }
                } else {
                    GLLewanLoginService.onShowMsg(act, act.getString(R.string.gl_woa_err_login_failure_auth));
                    GLLewanLoginService.sendMessage(REMOVE_PROGRESS);
                }
                // Unlike register, a failed login always notifies the callback, using the fixed
                // auth-failure text whatever message the server sent.
                if (GLLewanLoginService.callback != null) {
                    GLLewanLoginService.callback.onFailure(act.getString(R.string.gl_woa_err_login_failure_auth));
                }
            }
        });
    }
    
}
