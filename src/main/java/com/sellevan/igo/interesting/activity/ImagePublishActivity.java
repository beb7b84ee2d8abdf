/*
 * Screen for publishing one picture with an optional caption. The picture path arrives as an extra
 * or from the shared image picker; non-GIF picks are compressed into a temporary copy, which this
 * screen deletes when the picture is removed or the screen closes. Publishing first makes sure the
 * server connection is ready, then posts the caption, session id and file as a form, and on
 * success the top activity is finished. If the server demands login, the submit is parked in a
 * flag and run again when the login-success event arrives.
 */
package com.sellevan.igo.interesting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renredex.imagepicker.AndroidImagePicker;
import com.sellevan.common.DateTimeUtils;
import com.sellevan.common.DeviceUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.activity.GifImagePreviewActivity;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.pictures.activity.ImagesGridActivity;
import com.sellevan.igo.utils.KeyboardViewUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.imagepreview.entity.ImageItem;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ImagePublishActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImageSelectedListener {

    /**
     * Absolute file path of the current picture, or null or empty when none is chosen; the view
     * update, the click handlers and submit all read it.
     */
    private String mImagePath;
    /**
     * True only while mImagePath points to a compressed copy made by buildCompressPictureFile.
     */
    private boolean mImageIsTemp = false;
    private ImageView mImage;
    private LinearLayout mRemoveImage;
    private TextWatcher onTextEditCharCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the remaining allowance out of 300 characters; for example, 12 characters
            // typed gives 300 - 12 = 288.
            int len = s.length();
            String count_text_format_prefix = getString(R.string.text_new_textinteresting_char_count_prefix);
            String count_text_format_suffix = getString(R.string.text_new_textinteresting_char_count_suffix);
            mTextCountHint.setText(count_text_format_prefix + " " + (300 - len) + " " + count_text_format_suffix);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private EditText mEditContent;
    private TextView mTextCountHint;

    /**
     * Set when the server answered require_login, so the submit can be run again after login.
     */
    private boolean mPendingSubmit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_publish);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);

        setTitle(R.string.title_send_picture);
        setAction(R.string.action_publish, onPublishClickListener);

        bindBackEvent();

        // Registers for picker results; the matching removal is in onDestroy, so the picker
        // singleton stops calling back once this screen is gone.
        AndroidImagePicker.getInstance().addOnImageSelectedListener(this);
        KeyboardViewUtils.bindLayout(findViewById(R.id.relative_container));

        mEditContent = (EditText) findViewById(R.id.edit_image_hint);
        mEditContent.addTextChangedListener(onTextEditCharCountWatcher);
        mTextCountHint = (TextView) findViewById(R.id.text_char_count_hint);

        mImage = (ImageView) findViewById(R.id.img_interesting_picture);
        mImage.setOnClickListener(this);

        mRemoveImage = (LinearLayout) findViewById(R.id.linear_remove_picture);
        mRemoveImage.setOnClickListener(this);

        //初始化数据
        Intent intent = getIntent();
        if (intent != null) {
            // A path passed in under input1 is shown as it is, and mImageIsTemp stays false.
            if (intent.hasExtra("input1")) {
                mImagePath = intent.getStringExtra("input1");
            }
        }

        updateUIPicture();
    }

    private void updateUIPicture() {
        // With a path, the file is shown and the remove button appears; without one, the
        // add-picture placeholder is shown and the remove button is hidden.
        if (!TextUtils.isEmpty(mImagePath)) {
            Uri uri = Uri.fromFile(new File(mImagePath));
            mImage.setImageURI(uri);
            mRemoveImage.setVisibility(View.VISIBLE);
        } else {
            // placeholder drawable
            ImageUtils.display(mImage, "drawable://" + R.drawable.icon_add_picture);
            mRemoveImage.setVisibility(View.GONE);
        }
    }

    private void submit() {
        // The loading dialog stays up through server init and upload; the failure paths of
        // IgoServerInitCallback(true) and IgoHttpJSONObjectCallback close it, as does the success
        // branch below.
        showTransLoading();

        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, Object> formParams = new HashMap<>();
                formParams.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
                formParams.put("content", mEditContent.getText().toString().trim());
                formParams.put("picture", new File(mImagePath));

                HttpUtils.postForm(getActivity(), AppUrls.getCreateImageUrl(), formParams, new IgoHttpJSONObjectCallback(R.string.hint_create_image_interesting_failed) {
                    @Override
                    public void onSucceeded(JSONObject jsonObject) {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                toastCenter(R.string.hint_create_image_interesting_succ);

                                closeTransLoading();
                                ActivityStack.finishTop(null);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorCode, String message) {
                        // A login requirement is not shown as an error: the dialog is closed, the
                        // submit is parked and auto login starts, and atLoginSucceed later runs
                        // submit again. Any other failure gets the default toast and dialog close
                        // from the superclass.
                        if ("require_login".equals(errorCode)) {
                            closeTransLoading();
                            mPendingSubmit = true;
                            LoginUtils.autoLogin(true);
                        } else {
                            super.onFailed(errorCode, message);
                        }
                    }
                });
            }
        });
    }

    private void selectPicture() {
        // Configures the shared picker singleton before opening the grid; the chosen image comes
        // back through onImageSelected.
        AndroidImagePicker.getInstance().setSelectMode(0);
        AndroidImagePicker.getInstance().setPictureType(AndroidImagePicker.FilterPictureType.All);
        AndroidImagePicker.getInstance().setShouldShowCamera(true);

        Intent intent = new Intent();
        intent.setClass(this, ImagesGridActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_interesting_picture:
                if (TextUtils.isEmpty(mImagePath)) {
                    selectPicture();
                } else {
                    if (mImagePath.endsWith(".gif")) {
                        ActivityStack.switchActivity(GifImagePreviewActivity.class, false, mImagePath);
                    } else {
                        List<ImageItem> items = new ArrayList<>();
                        items.add(new ImageItem("file://" + mImagePath, ""));

                        Intent intent = new Intent(ImagePublishActivity.this.getActivity(), ImagePreviewActivity.class);
                        intent.putExtra("title", "预览");
                        intent.putExtra("show_desc", false);
                        intent.putExtra("show_dot", false);
                        intent.putExtra("images", (Serializable) items);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.linear_remove_picture:
                // The temp copy must be deleted before the path is cleared, since removeTempFile
                // reads mImagePath to find it.
                removeTempFile();
                mImagePath = null;
                updateUIPicture();
                break;
        }
    }

    private String buildCompressPictureFile(String originPath) {
        try {
            DeviceUtils.getWritePath("/douniwan/temp/");

            // The name is compressed plus a 13-digit millisecond timestamp plus the original
            // extension; for example, /sdcard/a.jpg becomes compressed<timestamp>.jpg, and a path
            // without a dot gets no extension.
            String filename = "compressed" + DateTimeUtils.getTimestamp13(new Date());

            int i = originPath.lastIndexOf(".");
            if (i >= 0) {
                filename += originPath.substring(i);
            }

            // Any exception, or a result file that does not exist, falls back to the original
            // path, which onImageSelected then treats as not temporary.
            File tempImage = new Compressor(ImagePublishActivity.this).compressToFile(new File(originPath), filename);
            if (tempImage.exists()) {
                return tempImage.getAbsolutePath();
            }
        } catch (Exception e) {
        }

        return originPath;
    }

    @Override
    public void onImageSelected(int position, com.renredex.imagepicker.bean.ImageItem item, int selectedItemsCount, int maxSelectImageCount) {
        String path = item.path;

        // GIFs are used unchanged and are not compressed; other formats are compressed, and the
        // copy is marked temporary only when the compressor returned a different path.
        if (path.toLowerCase().endsWith(".gif")) {
            mImagePath = path;
            mImageIsTemp = false;
        } else {
            mImagePath = buildCompressPictureFile(item.path);
            mImageIsTemp = !path.equals(mImagePath);
        }

        updateUIPicture();
    }

    private void removeTempFile() {
        try {
            // Only a compressed copy made by this screen is deleted; originals chosen by the user
            // or passed in are never deleted.
            if (mImageIsTemp) {
                File tempImage = new File(mImagePath);
                if (tempImage.exists()) {
                    tempImage.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Clears any compressed copy when the screen closes.
        if (!TextUtils.isEmpty(mImagePath)) {
            removeTempFile();
        }

        AndroidImagePicker.getInstance().removeOnImageItemSelectedListener(this);
        super.onDestroy();
    }

    View.OnClickListener onPublishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Publishing without a picture opens the picker instead of submitting.
            if (TextUtils.isEmpty(mImagePath)) {
                toastCenter(R.string.hint_please_select_image_first);
                ImagePublishActivity.this.selectPicture();
            } else {
                ImagePublishActivity.this.submit();
            }
        }
    };

    /**
     * Called on a background thread by the event bus; it does nothing unless a submit was parked
     * by a require_login failure.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLoginSucceed(LoginSuccEvent event) {
        // The parked submit runs once.
        if (mPendingSubmit) {
            mPendingSubmit = false;
            submit();
        }
    }
}
