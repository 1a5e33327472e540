/*
 * Logs a player in through the UC game SDK and then exchanges the UC session id for this game's
 * own session. ucLogin sets up the progress bar, handlers and callback held by GLLoginServiceBase,
 * then initialises the UC SDK. A successful init starts UC login, and a successful UC login passes
 * the UC sid to onAuthToServerPhone. That method sends the sid to the server and, on a valid Auth
 * response, records the UC account and hands the session to onLoginSuccess. Failure paths remove
 * the progress bar through sendMessage, and ucAccountSetting opens the UC user center.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.Map;

public class GLUcwebLoginService extends GLLoginServiceBase {

    private final static String UCTAG = "uc ";

    /**
     * Starts empty and is set only after a successful server auth. Because it is static, it keeps
     * the last UC account until it is reassigned.
     */
    static private String ucAccount = "";

    static public String getUcAccount() {
        return ucAccount;
    }
    
    static public void ucLogin(final Activity act, GLUserCB cb, int cpId, int gameId, int serverId) {
        createProgressBar(act);
        // The handlers and callback are shared static fields, so a second ucLogin call replaces
        // those of the first.
        crossPromotionConfigHandler = new MyCrossPromotionConfigHandler(act);
        welcomeHandler = new MyWelcomeHandler(act);
        callback = cb;
        GameParamInfo gpi = new GameParamInfo();
        gpi.setCpId(cpId);
        gpi.setGameId(gameId);
        gpi.setServerId(serverId);
        // Every failure path in this class sends REMOVE_PROGRESS; most also clear processingFlag.
        sendMessage(SHOW_PROGRESS);
        try {
            boolean debugMode = true;
            // Debug mode stays on unless the ENV manifest meta-data equals "release" ignoring
            // case, so a missing value leaves it on. The SDK log level is DEBUG either way.
            String env = ManifestUtil.getMetaData(act, "ENV");
            if (env != null && "release".equals(env.toLowerCase())) {
                debugMode = false;
            }
            UCGameSDK.defaultSDK().initSDK(act, UCLogLevel.DEBUG, debugMode, gpi, new UCCallbackListener<String>() {

                @Override
                public void callback(int code, final String msg) {
                    LogDebugger.println("msg:" + msg);
                    switch (code) {
                        // Only init code 0 goes on to UC login. Code -100 shows the SDK's message
                        // as a toast, and any other code just ends the attempt.
                        case 0:
                            try {
                                UCGameSDK.defaultSDK().login(act.getApplicationContext(), new UCCallbackListener<String>() {
                                    public void callback(int statusCode, String data) {
                                        // Status 0 goes on to server auth with the sid read from
                                        // the SDK. Every other status, including the logged -200
                                        // and -10 cases, removes the progress bar and clears
                                        // processingFlag.
                                        if (statusCode == 0) {
                                            LogDebugger.println(UCTAG + "uc login success");
                                            final String sessionId = UCGameSDK.defaultSDK().getSid();
                                            onAuthToServerPhone(act, sessionId, RequestConstant.ucLoginUri(sessionId));
                                        } else if (statusCode == -200) {
                                            LogDebugger.println(UCTAG + "uc login fail");
                                            sendMessage(REMOVE_PROGRESS);
                                            processingFlag = false;
                                        } else if (statusCode == -10) {
                                            LogDebugger.println(UCTAG + "uc not init");
                                            sendMessage(REMOVE_PROGRESS);
                                            processingFlag = false;
                                        } else {
                                            sendMessage(REMOVE_PROGRESS);
                                            processingFlag = false;
                                        }
                                    }
                                });
                            } catch (UCCallbackListenerNullException e) {
                                LogDebugger.println(UCTAG + "uc exception:" + e);
                                processingFlag = false;
                                sendMessage(REMOVE_PROGRESS);
                            }
                            break;
                        case -100:
                            ToastUtil.showMessage(act, msg);
                            sendMessage(REMOVE_PROGRESS);
                            processingFlag = false;
                            break;
                        default:
                            processingFlag = false;
                            sendMessage(REMOVE_PROGRESS);
                            break;
                    }

                }

            });
        } catch (UCCallbackListenerNullException e) {
            // This path removes the progress bar only.
            LogDebugger.println(UCTAG + "uc exception:" + e);
            sendMessage(REMOVE_PROGRESS);
        }
    }

    /**
     * Sends the UC sid to the server URI built from it and reports the result through the base
     * class's success or message helpers.
     */
    static void onAuthToServerPhone(final Activity ctx, final String sessionId, String uri) {
        LogDebugger.println(uri);
        GLRequestExecutor.doAsync(new GLRequest(uri) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                // Binds the response's "data" entry to Auth. A null result counts as a login
                // failure and shows the generic failure message.
                Auth auth = JsonUtils.bindData(map.get("data"), Auth.class);
                if (auth != null) {
                    ucAccount = auth.getUcid();
                    LogDebugger.println("gameplus_woa" + " ucAccount:" + ucAccount);
                    onLoginSuccess(ctx, auth.getSid(), auth.getUserid(), auth.getLoginname(), auth.getStartguide());
                    PushService.writeStringToFile(Config.FILE_PUSH_TIME, ""); // 清空推送文件
                    // Notifies PushService by broadcast only after the login has been handed on
                    // and the push-time file has been reset.
                    PushService.sendBroadcast(ctx);
                } else {
                    processingFlag = false;
                    onShowMsg(ctx, ctx.getString(R.string.gl_woa_err_login_failure));
                    sendMessage(REMOVE_PROGRESS);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                processingFlag = false;
                if (map != null) {
                    String code = (String) map.get("code");
                    String message = (String) map.get("message");
                    // Server code "00000008" shows the server's own message as a toast. Any other
                    // code, or a null map, falls through to the generic auth-failure text.
                    if (code != null && code.equals("00000008")) {
                        ToastUtil.showMessage(ctx, message);
                        sendMessage(REMOVE_PROGRESS);
                        return;
                    }
                }
                onShowMsg(ctx, ctx.getString(R.string.gl_woa_err_login_failure_auth));
                sendMessage(REMOVE_PROGRESS);
            }

        });
    }

    static public void ucAccountSetting(Activity act) {
        try {
            ExInfo exinfo = new ExInfo();
            // Sets the CP service contact to an empty string before opening the user center.
            exinfo.setCpServiceContact("");
            UCGameSDK.defaultSDK().enterUserCenter(act.getApplicationContext(), new UCCallbackListener<String>() {

                public void callback(int statucode, String dumpdata) {
                    // Only status 0, meaning the user center closed, is logged; -10, -11 and other
                    // statuses are ignored, as is a null-listener exception.
                    switch (statucode) {
                        case -10:
                            break;
                        case -11:
                            break;
                        case 0:
                            LogDebugger.println(UCTAG + "UC Account UI closed.....");
                            break;
                    }

                }
            }, exinfo);

        } catch (UCCallbackListenerNullException e) {

        }
    }

}
