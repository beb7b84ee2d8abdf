/*
 * Shows the about screen: version text, the distribution channel, and rows that open the user
 * agreement and disclaimer pages or start an update check. When a NewVersionCheckedEvent arrives
 * on a background thread, the handler posts either an up-to-date toast or an upgrade dialog to the
 * UI thread. In the dialog, "upgrade now" downloads the new file and "later" stores the offered
 * version code. A stored code above the installed one shows the new-version badge.
 */
package com.sellevan.igo.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hss01248.notifyutil.NotifyUtil;
import com.sellevan.common.AppChannel;
import com.sellevan.common.PackageUtils;
import com.sellevan.common.UpgradeCheckThread;
import com.sellevan.common.UpgradeDownloadThread;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.eventbus.event.NewVersionCheckedEvent;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.ConfigUtils;
import com.sellevan.widgets.MessageDialog;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_about);
        bindBackEvent();
        // Must follow setContentView because it looks up views in the inflated layout.
        updateThemeStyle();

        initViews();
    }

    private void updateThemeStyle() {
        // Only night mode changes anything; in day mode the layout's own styling stays.
        if (isNightMode()) {
            ImageView logo = (ImageView)findViewById(R.id.image_logo);
            // MULTIPLY blending with the night filter color darkens the logo.
            logo.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);

            TextView textUnread = (TextView)findViewById(R.id.text_newversion_unread);
            textUnread.setBackgroundResource(R.drawable.shape_unread_text_background_night);
            textUnread.setTextColor(getResources().getColor(R.color.night_color_fullscreen_text));
        }
    }

    private void initViews() {
        TextView textAboutVersion = (TextView)findViewById(R.id.text_about_version);
        try {
            // For example, version name "2.3" and code 45 give "v2.3 build 45". If the lookup
            // throws, a fixed fallback string is shown instead.
            textAboutVersion.setText("v" + PackageUtils.getVersionName(this) + " build " + PackageUtils.getVersionCode(this));
        } catch (Exception e) {
            textAboutVersion.setText("v1.0.0 build 20140519");
        }

        TextView textAppMarket = (TextView)findViewById(R.id.text_app_market);
        textAppMarket.setText(AppChannel.getChannelName());

        LinearLayout linearUserAgreement = (LinearLayout)findViewById(R.id.linear_user_agreement);
        linearUserAgreement.setOnClickListener(this);

        LinearLayout linearDisclaimer = (LinearLayout)findViewById(R.id.linear_disclaimer);
        linearDisclaimer.setOnClickListener(this);

        RelativeLayout relativeCheckNewVersion = (RelativeLayout)findViewById(R.id.relative_check_new_version);
        relativeCheckNewVersion.setOnClickListener(this);

        int appVersionCode = PackageUtils.getVersionCode(IgoApp.getContext());
        // The default is the installed code itself, so with nothing stored the test is false and
        // the badge stays hidden. Storing 46 against an installed 45 shows it.
        if (IgoApp.getInstance().getConfigInfo().getProperty("ignore_upgrade_hint", appVersionCode) > appVersionCode) {
            TextView textUnread = (TextView)findViewById(R.id.text_newversion_unread);
            textUnread.setVisibility(View.VISIBLE);
        }
    }

    private void notifyTest() {
        NotifyUtil.buildSimple(100, R.drawable.igo_app_logo, "标题标题标题图表题滴滴滴", "哈哈哈哈哈哈哈呼呼呼呼呼呼", null).setHeadup().show();
    }

    private void showNewVersionDialog(final NewVersionCheckedEvent event) {
        String captionFormat = getString(R.string.caption_new_version);
        // Each '#' in the description becomes a line break, so "fix#faster" shows on two lines
        // inside the upgrade message format.
        String desc = String.format(getString(R.string.hint_upgrade_message), event.getDesc().replace("#", "\r\n"));
        MessageDialog msgDialog = new MessageDialog.Builder(getContext())
                .setCaption(String.format(captionFormat, event.getVersionName()))
                .setMessage(desc)
                .setNightMode(isNightMode())
                .setOkButton(R.string.caption_upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UpgradeDownloadThread().download(event.getFileUrl());
                        dialog.dismiss();
                    }
                })
                .setCancelButton(R.string.caption_upgrade_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This stored code is the value compared against the installed version in
                        // initViews.
                        ConfigUtils.setProperty("ignore_upgrade_hint", event.getVersionCode());
                        dialog.dismiss();
                    }
                })
                .build();
        msgDialog.show();
    }

    //监听新版本事件
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atNewVersion(final NewVersionCheckedEvent event) {
        // Runs on a background thread, so UI work is posted through UIThread. Nothing happens if
        // the activity is already finishing.
        if (event == null || isFinishing()) return;
        if (!event.hasNewVersion()) {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    toastCenter(R.string.hint_is_new_version);
                }
            });
        } else {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    showNewVersionDialog(event);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_user_agreement: {
                WebActivity.open("http://www.app-site.example/useragreement.xhtml", "用户协议", false);
                break;
            }
            case R.id.linear_disclaimer: {
                WebActivity.open("http://www.app-site.example/disclaimer.xhtml", "免责声明", false);
                break;
            }
            case R.id.relative_check_new_version: {
                // The result is handled in atNewVersion when a NewVersionCheckedEvent arrives.
                new UpgradeCheckThread().check();
                break;
            }
        }
    }
}
