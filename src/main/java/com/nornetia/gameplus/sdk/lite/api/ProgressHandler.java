/*
 * Shows or hides GLLoginServiceBase's shared progress dialog on mHandler's looper, in answer to
 * SHOW_PROGRESS and REMOVE_PROGRESS.
 */
package com.nornetia.gameplus.sdk.lite.api;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * 显示/隐藏进度对话框
 * 
 */
class ProgressHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case GLLoginServiceBase.SHOW_PROGRESS: // 显示进度框
            // This assumes createProgressBar has already run; the key listener returns true for
            // the search key, which consumes it while the dialog is up.
            GLLoginServiceBase.mProgressDialog.show();
            GLLoginServiceBase.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 屏蔽搜索键
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
            break;

        case GLLoginServiceBase.REMOVE_PROGRESS:
            GLLoginServiceBase.processingFlag = false;
            // Drops any SHOW_PROGRESS still queued, for example one posted through
            // sendMessageDelayed, so the dialog is not shown again after removal.
            GLLoginServiceBase.mHandler.removeMessages(GLLoginServiceBase.SHOW_PROGRESS);
            GLLoginServiceBase.mProgressDialog.hide();
            break;
        }
    }

};
