/*
 * Posts a Runnable to the UI thread through the foreground Activity, or the main Activity when
 * there is none.
 */
package com.sellevan.igo;

import android.app.Activity;

public class UIThread {
    /**
     * 将Runnable对象放置到前端Activity或主Activity中执行。
     * @param r 要在UI线程执行的任务
     */
    public static void run(Runnable r) {
        Activity a = ActivityStack.getForgroundActivity();
        if (a == null)
            a = ActivityStack.getMainActivity();

        // With neither activity available, the runnable is dropped without running and without any
        // report.
        if (a != null)
            a.runOnUiThread(r);
    }
}
