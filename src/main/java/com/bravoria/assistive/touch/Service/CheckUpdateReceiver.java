/*
 * Runs the update check from AssistiveTouchApplication on a new thread each time any broadcast
 * arrives, and hands a non-null result to handleUpdate. The thread prepares its own Looper so that
 * code needing one can run on it, then loops for five seconds before quitting.
 */
package com.bravoria.assistive.touch.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravoria.assistive.touch.AssistiveTouchApplication;
import com.bravoria.assistive.touch.util.Logger;

public class CheckUpdateReceiver extends BroadcastReceiver {

    public CheckUpdateReceiver() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.debug("CheckUpdateReceiver", "onReceive 接收到命令去检测更新");
        // onReceive returns straight away, and every broadcast starts its own thread, so two
        // broadcasts close together run two checks side by side.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();//若该线程没有进行初始化,则为该线程创建Looper
                Message updateMessage = AssistiveTouchApplication.checkUpdate(context);
                if (updateMessage != null) {
                    AssistiveTouchApplication.handleUpdate(context, updateMessage);
                }
                // The loop serves the toast while it shows, then quits, so the thread ends.
                final Looper looper = Looper.myLooper();
                // This must come after Looper.prepare, because a Handler created on a thread
                // without a Looper throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        looper.quit();
                    }
                }, 5000);
                Looper.loop();//loop()传送消息
            }
        }).start();

    }
}
