/*
 * Groups static helpers used across the SDK: returning to a host activity, opening a URL in an
 * external viewer, and building the home-page URL with session, game, channel and auth parameters.
 * It also clears WebView cookies, checks phone-number format and fires a request whose result it
 * ignores. The only shared state is exitToClass, which setExitToActivity must fill before
 * exitGamePlus does anything.
 */
package com.nornetia.gameplus.operation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.network.auth.AuthCreator;
import com.nornetia.gameplus.network.auth.AuthProvider;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.ManifestUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonOperation {

    /**
     * Stays null until setExitToActivity runs; while it is null, exitGamePlus silently does
     * nothing.
     */
    private static Class exitToClass = null;

    public static void setExitToActivity(Class clazz) {
        exitToClass = clazz;
    }

    public static void exitGamePlus(Context act) {
        if (exitToClass != null) {
            Intent intent = new Intent(act, exitToClass);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity forward
            // and closes the activities above it, instead of stacking a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(intent);
        }
    }

    /**
     * 打开地址
     * 
     * @param url
     */
    public static void openInBrowser(Context act, String url) {
        // Null or empty URLs are ignored; a failure in parsing or starting the viewer, such as no
        // app able to handle the URI, is caught and only printed.
        if (url != null && !"".equals(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                act.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 游戏下载页面跳转
     * 
     * @param downloadUrl
     */
    public static void gotoGameDownload(Context act, String downloadUrl) {
        openInBrowser(act, downloadUrl);
    }

    /**
     * 获取android首页地址
     * 
     * @return
     */
    public static String getMainUri(Context act, String gotoUri) {
        // Seed and skey come from a fresh AuthProvider. The query always starts with c=setheader,
        // and callback is appended only for a non-empty gotoUri, after it passes through
        // EncoderUtil.encode.
        AuthProvider auth = AuthCreator.create();
        StringBuilder sb = new StringBuilder(String.valueOf(Config.getHomeUri())).append("?")
                .append("c=setheader").append("&").append("sid=")
                .append(GamePlus.getUserSid()).append("&").append("gameid=")
                .append(GamePlus.getGameId()).append("&").append("channel=")
                .append(ManifestUtil.getMarketCode(act)).append("&")
                .append("version=").append(GamePlus.VERSION)
                .append("&").append("gameseed=").append(auth.getSeed())
                .append("&").append("gameskey=").append(auth.getSkey());
        if (gotoUri != null && gotoUri.length() > 0) {
            sb.append("&").append("callback=").append(EncoderUtil.encode(gotoUri));
        }
        return sb.toString();
    }

    /**
     * 获取android首页地址
     * 
     * @return
     */
    public static String getMainUri(Context act, String gotoUri, String gameID) {
        // Appends another gameid parameter after the one the two-argument getMainUri already
        // writes, so the resulting query carries the gameid key twice.
        StringBuilder sb = new StringBuilder(getMainUri(act, gotoUri))
                .append("&").append("gameid=").append(gameID);
        return sb.toString();
    }

    public static void clearCookie() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager.hasCookies()) {
                cookieManager.removeAllCookie();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches exactly 11 digits starting with 1: "12345678901" passes, while "1234567890" (10
     * digits) and "22345678901" fail. The ^ and $ anchors make find() act as a full match, and a
     * null argument makes matcher throw.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        String regExp = "^[1][0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNumber);
        return m.find();
    }

    public static void sendRequestQuietly(String uri) {
        // The empty anonymous subclass overrides nothing, so the request is queued asynchronously
        // and its response is not looked at here.
        GLRequestExecutor.doAsync(new GLRequest(uri) {
        });
    }
}
