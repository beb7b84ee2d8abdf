/*
 * Shows the screenshot bitmap held by BitmapUtils, lets the user save it as a PNG or open
 * ShareActivity, and recycles that bitmap when the screen is destroyed. The target file name is
 * created once per screen in onCreate, so after one successful save, later taps find the file and
 * only show a dialog with its path.
 */
package com.sellevan.igo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sellevan.common.BitmapUtils;
import com.sellevan.common.CommonUtils;
import com.sellevan.common.DeviceUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;
import com.sellevan.widgets.MessageDialog;

import java.io.File;

public class ScreenshotShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mPreview;
    private String mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        mNoTitleBar = true;
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_screenshot_share);

        initViews();
        showScreenshotImage();

        // The unique name is fixed here, so every save tap on this screen uses the same path.
        mFileName = DeviceUtils.getWritePath("/douniwan/images/")
                + CommonUtils.getUniqueFileName("Screenshot_", ".png");
    }

    private void initViews() {
        mPreview = (ImageView) findViewById(R.id.image_preview);
        findViewById(R.id.text_save).setOnClickListener(this);
        findViewById(R.id.text_share).setOnClickListener(this);
    }

    private void showScreenshotImage() {
        Bitmap bitmap = BitmapUtils.getScreenshotImage();
        // The preview is set only if a bitmap exists and has not been recycled. Otherwise the
        // ImageView keeps its layout default.
        if (null != bitmap && !bitmap.isRecycled()) {
            mPreview.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_save: {
                File saveFile = new File(mFileName);
                // An existing file means a save already succeeded, so the dialog reports its path
                // instead of writing again.
                if (saveFile.exists()) {
                    String hint = getString(R.string.hint_screenshot_saved);
                    MessageDialog.Builder builder = new MessageDialog.Builder(getContext());
                    builder.setCaption(R.string.app_name).setNightMode(isNightMode())
                            .setMessage(String.format(hint, mFileName)).hideCancelButton().build().show();
                } else {
                    // Saves the screenshot this screen shows.
                    if (BitmapUtils.save(BitmapUtils.getScreenshotImage(), mFileName)) {
                        toastCenter("保存截图成功");
                    } else {
                        toastCenter("保存截图失败，请重试。");
                    }
                }
                break;
            }
            case R.id.text_share: {
                // Moves to ShareActivity with false and the "screenshot" argument.
                ActivityStack.switchActivity(ShareActivity.class, false, "screenshot");
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bitmap is recycled only if it exists and is not already recycled, after the base
        // onDestroy has run.
        Bitmap bitmap = BitmapUtils.getScreenshotImage();
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
