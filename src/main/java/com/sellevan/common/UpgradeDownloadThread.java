/*
 * Downloads an APK on a background thread, shows its progress in a status-bar notification and
 * opens the package installer when done. download stores the URL and starts run, which saves the
 * file to a temp path through HttpUtils and updates the notification from the callbacks. Failure
 * or lost network removes the notification.
 */
package com.sellevan.common;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hss01248.notifyutil.NotifyUtil;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;

import java.io.File;

public class UpgradeDownloadThread implements Runnable{
    private String mDownloadUrl;
    private int mCurrProgress = 0;

    /**
     * Static, so every instance shares one notification slot and a later download replaces an
     * earlier one's notification.
     */
    private static int mNotifyId = 1025;


    /**
     * A null or empty URL is ignored without starting a thread; the field is set before the thread
     * starts because run reads it.
     */
    public void download(String downloadUrl){
        if(!TextUtils.isEmpty(downloadUrl)){
            mDownloadUrl = downloadUrl;
            new Thread(this).start();
        }
    }
    /**
     * 安装apk文件
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        IgoApp.getContext().startActivity(intent);
    }

    @Override
    public void run() {
        String writePath = DeviceUtils.getWritePath("/douniwan/temp/");
        String path = writePath + "newversion.apk";

        HttpUtils.download(IgoApp.getContext(), mDownloadUrl, path, new HttpUtils.HttpDownloadCallback() {
            @Override
            public void onStart() {
                mCurrProgress = 0;
                NotifyUtil.buildProgress(mNotifyId, R.drawable.icon_download, "正在下载", mCurrProgress, 100).show();
            }

            @Override
            public void onProgress(long total, long progress) {
                // Percent of bytes received, e.g. 512 of 2048 gives 25. The notification is
                // rebuilt only when the whole percent rises, not on every progress callback.
                int currProgress = (int)(((float)progress/(float)total)*100);
                if(currProgress > mCurrProgress) {
                    mCurrProgress = currProgress;
                    NotifyUtil.buildProgress(mNotifyId, R.drawable.icon_download, "正在下载", mCurrProgress, 100).show();
                }
            }

            @Override
            public void onSucceeded(File file) {
                //下载完成，直接安装
                installApk(file);
                // Besides launching the installer at once, the final notification carries the same
                // install intent, so tapping it starts the install again.
                Uri uri = Uri.fromFile(file);
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                PendingIntent contentIntent = PendingIntent.getActivity(IgoApp.getContext(), 0, installIntent, 0);
                //下载完成，提示点击安装
                NotifyUtil.buildProgress(mNotifyId, R.drawable.icon_download, "下载完成，点击安装", 100, 100)
                        .setContentIntent(contentIntent)
                        .show();
            }

            @Override
            public void onFailed(String error_key, String error_message) {
                NotifyUtil.cancel(mNotifyId);
            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {
                NotifyUtil.cancel(mNotifyId);

            }
        });

    }
}
