/*
 * Ends the current login session and then either exits through CommonOperation.exitGamePlus or
 * launches a given activity. Ending the session wipes the stored credentials, marks an account
 * change in the default shared preferences, resets the GamePlus login state and clears the woa
 * auto-login data. Every signout path runs clear first, and a null target class falls back to the
 * exit path.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.operation.CommonOperation;
import com.snda.woa.android.OpenAPI;

/**
 * 注销本次会话。
 * 
 */
public class GLSignoutHelper {
    /**
     * Signout current session, and user should re-login to play game.
     * 
     * @param act
     *            当前activity
     */
    public static void signout(Activity act) {
        // Local state is cleared before exiting, so the next launch needs a fresh login.
        clear(act);
        CommonOperation.exitGamePlus(act);
    }

    /**
     * Signout current session, and start the Launcher Activity.
     * 
     * @param act
     *            当前activity
     * @param backToClass
     *            启动登录页面class文件
     */
    public static void signout(Activity act, Class backToClass) {
        if (backToClass == null) {
            signout(act);
        } else {
            clear(act);
            Intent intent = new Intent(act, backToClass);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the
            // front and finishes the activities above it in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(intent);
        }
    }

    /**
     * 
     * @param backToClass
     *            启动登录页面class文件，用字符串表示
     */
    public static void unitySignout(Activity act, String backToClass) {
        if (backToClass == null) {
            signout(act);
        } else {
            clear(act);
            try {
                // Looks up the class by its fully qualified name. If it cannot be found, the stack
                // trace is printed and no activity starts, but the session has already been
                // cleared.
                Intent intent = new Intent(act, Class.forName(backToClass));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }
    
    private static void clear(Activity act) {
        // 删除本地存储的登录信息
        UserStorage.delete();
        // 写入注销标示
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
        // commit writes synchronously, so the flag is stored before the user is sent on.
        editor.putBoolean("change_account", true);
        editor.commit();
        // 设置登录状态为false，需要重新登录，进入新的会话
        GamePlus.setLogin(false);
        GamePlus.setUserId(null);
        GamePlus.setUserSid(null);
        // 清除woa自动登录数据
        OpenAPI.clearAutoLoginData(act);
    }
}
