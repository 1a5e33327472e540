/*
 * Shows a login dialog on the main thread no matter which thread calls show. Each show overload
 * stores its arguments in static fields and posts a message. The main-looper handler then reads
 * those fields when it builds a WoaLoginDialog. Because the fields are shared, a second show call
 * made before the handler runs overwrites the arguments of the first. dismiss and isShowing depend
 * on the static WoaLoginDialog.hasShowDialog flag as well as on the held dialog reference.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.sdk.lite.api.login.WoaLoginDialog;
import com.unity3d.player.UnityPlayer;

/**
 * 登陆面板
 * 
 */
public class GLLoginUI {
    /**
     * The message code picks which WoaLoginDialog constructor the handler uses: no callback, a
     * callback, or a callback plus the cancel flag.
     */
    private static final int SHOW_LOGIN = 0;
    private static final int SHOW_LOGIN_CALLBACK = 1;
    private static final int SHOW_LOGIN_CALLBACK_CANCEL = 2;

    private static Activity activity;
    private static GLUserCB cb;
    private static boolean cancel;
    private static Dialog dialog = null;

    /**
     * The handler is bound to the main looper, so the dialog is built and shown on the UI thread
     * even when show is called from a game or Unity thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_LOGIN:
                    dialog = new WoaLoginDialog(activity, R.style.gl_dialog_login);
                    // hasShowDialog is reset to false before show on every path, so dismiss acts
                    // only after something else sets it to true.
                    WoaLoginDialog.hasShowDialog = false;
                    dialog.show();
                    break;

                case SHOW_LOGIN_CALLBACK:
                    dialog = new WoaLoginDialog(activity, R.style.gl_dialog_login, cb);
                    WoaLoginDialog.hasShowDialog = false;
                    dialog.show();
                    break;

                case SHOW_LOGIN_CALLBACK_CANCEL:
                    dialog = new WoaLoginDialog(activity, R.style.gl_dialog_login, cb, cancel);
                    WoaLoginDialog.hasShowDialog = false;
                    dialog.show();
                    break;

                default:
                    break;
            }
        }
    };

    public static void show(Activity act) {
        activity = act;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOGIN));
    }

    public static void show(Activity act, GLUserCB callback) {
        activity = act;
        cb = callback;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOGIN_CALLBACK));
    }

    public static void show(Activity act, GLUserCB callback, boolean canCancel) {
        activity = act;
        cb = callback;
        cancel = canCancel;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOGIN_CALLBACK_CANCEL));
    }

    public static void dismiss() {
        // Does nothing unless the flag is true, so a dialog that exists but has not been marked as
        // shown is left open and the reference is kept.
        if (dialog != null && WoaLoginDialog.hasShowDialog == true) {
            dialog.dismiss();
            WoaLoginDialog.hasShowDialog = false;
            dialog =  null;
            
            // When Unity support is configured, the call notifies the Unity object "gameplus_obj"
            // through its GLLoginDismiss method. An UnsatisfiedLinkError thrown by that call is
            // caught and ignored.
            if (Assembly.supportUnity3D) {
                try {
                UnityPlayer.UnitySendMessage("gameplus_obj", "GLLoginDismiss", "");
                }
                catch(UnsatisfiedLinkError e) {
                    
                }
                
             }
         }
    }

    public static boolean isShowing() {
        // Returns true only when all three hold: a dialog is held, the flag is set, and the
        // Android dialog itself reports that it is showing.
        return dialog != null && WoaLoginDialog.hasShowDialog && dialog.isShowing();
    }
}
