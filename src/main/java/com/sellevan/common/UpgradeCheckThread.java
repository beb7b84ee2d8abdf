/*
 * Checks a remote XML file for a newer app version on a background thread and broadcasts the
 * outcome on the default EventBus. check starts run on a new thread, and run downloads the file to
 * a temp path. On success it reads the upgrade.* elements, compares the version code with the
 * installed one and posts a NewVersionCheckedEvent. Download failure or network loss posts
 * nothing, so subscribers get no reply in those cases.
 */
package com.sellevan.common;

import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.eventbus.event.NewVersionCheckedEvent;
import com.sellevan.igo.utils.ConfigUtils;

import java.io.File;
import java.util.Hashtable;

import org.simple.eventbus.EventBus;

public class UpgradeCheckThread implements Runnable {

    public void check(){
        new Thread(this).start();
    }

    @Override
    public void run() {
        String writePath = DeviceUtils.getWritePath("/douniwan/temp/");
        String path = writePath + "upgrade.data";
        HttpUtils.download(IgoApp.getContext(), "http://www.upgrade-server.example/upgrade/latest.xml", path, new HttpUtils.HttpDownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long total, long progress) {

            }

            @Override
            public void onSucceeded(File file) {
                try {
                    // Each key is a dotted element path, so upgrade.version is the version element
                    // inside the upgrade root; a missing or unreadable file gives an empty table
                    // and no event.
                    Hashtable<String, String> values = XmlUtils.readXml(file, "upgrade.version", "upgrade.versionName", "upgrade.fileUrl", "upgrade.fileType", "upgrade.desc");
                    if(values.containsKey("upgrade.version")){
                        // A non-numeric version throws here, and the empty catch below drops it,
                        // again posting no event.
                        int versionCode = Integer.parseInt(values.get("upgrade.version"));
                        if(versionCode > PackageUtils.getVersionCode(IgoApp.getContext())) {
                            //记录版本号
                            ConfigUtils.setProperty("newest_version_code", versionCode);
                            String versionName = values.containsKey("upgrade.versionName") ? values.get("upgrade.versionName") : "1.0.0";
                            String fileUrl = values.containsKey("upgrade.fileUrl") ? values.get("upgrade.fileUrl") : "";
                            String fileType = values.containsKey("upgrade.fileType") ? values.get("upgrade.fileType") : "";
                            String desc = values.containsKey("upgrade.desc") ? values.get("upgrade.desc") : "";

                            NewVersionCheckedEvent event = new NewVersionCheckedEvent();
                            event.setVersionCode(versionCode);
                            event.setVersionName(versionName);
                            event.setFileUrl(fileUrl);
                            event.setFileType(fileType);
                            event.setDesc(desc);
                            EventBus.getDefault().post(event);
                        } else {
                            NewVersionCheckedEvent event = new NewVersionCheckedEvent(false);
                            EventBus.getDefault().post(event);
                        }
                    }
                } catch (Exception ex){
                }
            }

            @Override
            public void onFailed(String error_key, String error_message) {

            }

            @Override
            public void onNetworkDisconnected(NetUtils.NetState state) {

            }
        });
    }
}
