/*
 * Places a tappable more-games entry view over an activity's content and opens a dialog with the
 * more-games page when the entry is tapped. addEntry stores the activity and layout params in
 * static fields and posts to a main-looper handler. The handler inflates the view once, detaches
 * it from any earlier parent and adds it again with the new params. The position overload turns a
 * corner constant and margins into FrameLayout gravity. Nothing happens when
 * Assembly.supportMoreGames is false.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.sdk.lite.R;
import com.nornetia.gameplus.sdk.lite.api.ad.GLMoreGamesDialog;

public class GLMoreGamesUI {

    /**
     * These are the corner codes accepted by the position overload. Any other value leaves gravity
     * at its default.
     */
    public static final int LEFT_UP = 1;
    public static final int RIGHT_UP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;

    private final static int SHOW_MOREGAME = 0;
    private static final int DEFAULT_MARGIN = 10;

    static Activity activity;
    static ViewGroup.LayoutParams parameters;
    static View view = null;

    static private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MOREGAME:
                    if (view == null) {
                        // The view is inflated only on first use and then reused, so later calls
                        // move the same entry instead of adding a second one.
                        view = LayoutInflater.from(activity).inflate(R.layout.gl_moregame, null);
                    }
                    // The view is detached first because addContentView throws if it still has a
                    // parent. As a result getParent is null below, so the click listener is set
                    // again on every add.
                    removeEntry();
                    if (view.getParent() == null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                show(activity);
                            }
                        });
                    }
                    // Uses the activity and params last stored by addEntry, read when the handler
                    // runs rather than when addEntry was called.
                    activity.addContentView(view, parameters);
                    break;

                default:
                    break;
            }
        }

    };

    public static void addEntry(Activity act, ViewGroup.LayoutParams params) {
        if (Assembly.supportMoreGames) {
            activity = act;
            parameters = params;
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_MOREGAME));
        }
    }

    public static void addEntry(Activity act, int position) {

        // Uses a margin of 10 pixels on every side, since layout-param margins are in pixels.
        addEntry(act, position, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
    }

    public static void addEntry(Activity act, int position, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        switch (position) {
            case LEFT_UP:
                // LEFT_UP and RIGHT_UP set only a horizontal gravity, so FrameLayout places the
                // entry at the top.
                params.gravity = Gravity.LEFT;
                break;
            case RIGHT_UP:
                params.gravity = Gravity.RIGHT;
                break;
            case LEFT_BOTTOM:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case RIGHT_BOTTOM:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                break;
        }
        addEntry(act, params);
    }
    
    public static void removeEntry() {
        if (view != null) {
            // The parent is cast to ViewManager, which covers any ViewGroup the view was added to.
            ViewManager mViewManager = (ViewManager) view.getParent();
            if (mViewManager != null) {
                mViewManager.removeView(view);
            }
        }
    }

    /**
     * Builds a new GLMoreGamesDialog on each tap, using the URI RequestConstant returns at that
     * moment.
     */
    static void show(final Activity act) {
        String uri = RequestConstant.getMoreGamesUri();
        Dialog dialog = new GLMoreGamesDialog(act, R.style.gl_dialog_share, uri);
        dialog.show();
    }

}
