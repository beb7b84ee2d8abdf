/*
 * Shows the logged-in user's profile (head image, nickname, signature, gender and birthday) and
 * lets each item be changed. Values are read from and written back to the shared user record held
 * by IgoApp, so other screens see edits without reloading it. Nickname, signature and gender are
 * edited in child activities started through ActivityStack, and their results come back through
 * onActivityResult. The birthday is chosen in a date picker and posted from this class. The head
 * image is picked and cropped through the AndroidImagePicker singleton, which calls
 * onImageCropComplete; that listener is registered in onCreate and removed, along with the
 * temporary upload PNG, in onDestroy.
 */
package com.sellevan.igo.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.interfaces.OnDateSelected;
import cn.aigestudio.datepicker.utils.DatePickerUtils;

import com.alibaba.fastjson.JSONObject;
import com.renredex.imagepicker.AndroidImagePicker;
import com.sellevan.common.DeviceUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.UserInfo;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.http.IgoServerInitCallback;
import com.sellevan.igo.pictures.activity.ImagesGridActivity;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.imagepreview.entity.ImageItem;
import com.sellevan.widgets.TransLoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的个人资料。
 *
 */
public class MyPersonalInfoActivity extends BaseActivity implements View.OnClickListener, AndroidImagePicker.OnImageCropCompleteListener {

    /**
     * Shows the head image; updateViews fills it and onCreate tints it in night mode.
     */
    private ImageView mImageHead;

    /**
     * Value labels for the profile rows, written by updateViews from the cached user record and
     * written directly after each successful edit.
     */
    private TextView mNickName;
    private TextView mSignature;
    private TextView mSex;
    private TextView mBorn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_personal_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        setTitle(R.string.title_mine);
        bindBackEvent();

        // getViews must run before updateViews, because updateViews writes to the fields that
        // getViews assigns.
        getViews();
        updateViews();
        requestPersonalInfo();

        // Registers for crop results on the shared picker; the matching removal in onDestroy keeps
        // the singleton from holding this activity after it is destroyed.
        AndroidImagePicker.getInstance().addOnImageCropCompleteListener(this);

        // 夜间模式。
        if ( isNightMode() ) {
            // Darkens the head image by multiplying its pixels with the night filter colour.
            mImageHead.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Looks up the row containers and value labels; each row container, and the head image itself,
     * sends clicks to onClick.
     */
    private void getViews() {
        RelativeLayout relativeHead = (RelativeLayout) this.findViewById(R.id.relative_head);
        relativeHead.setOnClickListener(this);
        mImageHead = (ImageView) this.findViewById(R.id.image_head);
        mImageHead.setOnClickListener(this);
        RelativeLayout relativeNickname = (RelativeLayout) this.findViewById(R.id.relative_nickname);
        relativeNickname.setOnClickListener(this);
        mNickName = (TextView) this.findViewById(R.id.text_nickname);
        RelativeLayout relativeSignature = (RelativeLayout) this.findViewById(R.id.relative_signature);
        relativeSignature.setOnClickListener(this);
        mSignature = (TextView) this.findViewById(R.id.text_signature);
        RelativeLayout relativeSex = (RelativeLayout) this.findViewById(R.id.relative_sex);
        relativeSex.setOnClickListener(this);
        mSex = (TextView) this.findViewById(R.id.text_sex);
        RelativeLayout relativeBorn = (RelativeLayout) this.findViewById(R.id.relative_born);
        relativeBorn.setOnClickListener(this);
        mBorn = (TextView) this.findViewById(R.id.text_born);
    }

    private void updateViews() {
        // Nothing is filled when no user is logged in, so the labels keep their layout defaults.
        if ( !IgoApp.getInstance().getUserInfo().isLogined() )
            return;

        UserInfo userInfo = IgoApp.getInstance().getUserInfo();

        // 头像。
        String faceUrl = userInfo.getFaceUrl();
        if ( !TextUtils.isEmpty(faceUrl) ) {
            // A face path without an http or https scheme is treated as relative to the fixed
            // avatar host and gets that host as a prefix.
            if ( !faceUrl.startsWith("http://") && !faceUrl.startsWith("https://") ) {
                faceUrl = "http://face.avatars.example/" + faceUrl;
            }
            // Picks the middle size through the {size} placeholder; for example, a stored path
            // ending in 12/{size}.jpg becomes 12/middle.jpg.
            faceUrl = faceUrl.replace("{size}", "middle");
            ImageUtils.displayHead(mImageHead, faceUrl);
        }

        // 昵称。
        mNickName.setText(userInfo.getNickName());

        // 签名。
        mSignature.setText(userInfo.getCreed());

        // 性别
        if ( 0 == userInfo.getGender() ) {
            // Gender 0 shows female; any other value, including an unexpected one, shows male.
            mSex.setText(R.string.text_sex_female);
        } else {
            mSex.setText(R.string.text_sex_male);
        }

        // 出生年月日。
        String birthdayStr = new SimpleDateFormat("yyyy-MM-dd").format(userInfo.getBirthday());
        // Shown zero-padded, so 5 March 1990 displays as 1990-03-05.
        mBorn.setText(birthdayStr);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch ( id ) {
            case R.id.image_head:// 查看头像大图。
                // Falls back to the bundled default head image, addressed by resource id, when no
                // user is logged in or the face URL is empty.
                String headUrl = "drawable://" + R.drawable.icon_default_head;
                if ( IgoApp.getInstance().getUserInfo().isLogined() ) {
                    String faceUrl = IgoApp.getInstance().getUserInfo().getFaceUrl();
                    if ( !TextUtils.isEmpty(faceUrl) ) {
                        headUrl = AppUrls.getBigFaceUrl(faceUrl);
                    }
                }
                // The preview screen takes a list even for one image; the single item has an empty
                // description, and the description and dot indicator are turned off.
                List<ImageItem> images = new ArrayList<ImageItem>();
                images.add(new ImageItem(headUrl, ""));
                Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                intent.putExtra("title", "头像");
                intent.putExtra("show_desc", false);
                intent.putExtra("show_dot", false);
                // ArrayList is Serializable, so the list can travel as an intent extra.
                intent.putExtra("images", (Serializable) images);
                startActivity(intent);

                break;

            case R.id.relative_head:
                // The picker is a singleton, so its settings are applied right before each launch;
                // the cropped bitmap comes back through onImageCropComplete, not through
                // onActivityResult.
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setPictureType(AndroidImagePicker.FilterPictureType.Static);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                Intent intent2 = new Intent();
                intent2.setClass(this, ImagesGridActivity.class);
                intent2.putExtra("isCrop", true);
                startActivity(intent2);
                break;

            case R.id.relative_nickname:
                // Each editor gets the current value as its only input; the saved value comes back
                // to onActivityResult in the output1 extra.
                ActivityStack.switchActivityForResult(NicknameEditActivity.class,
                        new String[]{IgoApp.getInstance().getUserInfo().getNickName()});
                break;

            case R.id.relative_signature:
                ActivityStack.switchActivityForResult(SignatureEditActivity.class,
                        new String[]{IgoApp.getInstance().getUserInfo().getCreed()});
                break;

            case R.id.relative_sex:
                // Gender is passed as text, so 1 becomes "1", because the editor input is a string
                // array.
                ActivityStack.switchActivityForResult(SexSelectionActivity.class,
                        new String[]{IgoApp.getInstance().getUserInfo().getGender() + ""});
                break;

            case R.id.relative_born:
                UserInfo userInfo = IgoApp.getInstance().getUserInfo();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(userInfo.getBirthday());
                int year = calendar.get(Calendar.YEAR);
                // Calendar months count from 0, so March (2) is passed to the picker as 3.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                // The picker reports the chosen date through onBornDateSelected.
                DatePickerUtils.show(getContext(), year, month, day, false, isNightMode(), onBornDateSelected);
                break;

            default:
                break;
        }
    }

    /**
     * 请求个人信息。
     */
    private void requestPersonalInfo() {
    }

    /**
     * Forwards a single chosen date to updateUserBorn; the multi-selection callback does nothing
     * here.
     */
    OnDateSelected onBornDateSelected = new OnDateSelected() {
        @Override
        public void selected(int year, int month, int day, boolean isLunar) {
            updateUserBorn(year, month, day);
        }

        @Override
        public void multiSelected(List<String> dateList, boolean isLunar) {
        }
    };

    /**
     * 修改用户出生日期。
     *
     * @param year  年。
     * @param month 月。
     * @param day   日。
     */
    private void updateUserBorn(int year, int month, int day) {
        // The loading overlay stays up until the server response is handled; the finally block
        // below closes it.
        showTransLoading();

        // Built without zero padding, so 1990, 3, 5 gives 1990-3-5; this string is both sent to
        // the server and shown in the label.
        final String born = year + "-" + month + "-" + day;

        // The session is set up first, and the form post happens only after ServerInit reports
        // success.
        ServerInit.connect(new IgoServerInitCallback(true) {
            @Override
            public void onSucceed() {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("birthday", born);

                HttpUtils.postForm(getActivity(), AppUrls.getUserUpdateUrl(), args,
                        new IgoHttpJSONObjectCallback(R.string.hint_save_failed) {
                            @Override
                            public void onSucceeded(JSONObject jo) {
                                try {
                                    // The response callback may not run on the main thread, so the
                                    // toast and the label update are posted through UIThread.
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastCenter(R.string.hint_save_succ);
                                            mBorn.setText(born);

                                            // 更新本地缓存。
                                            try {
                                                // Parsing 1990-3-5 with the yyyy-MM-dd pattern still
                                                // gives 5 March 1990, because the numeric fields
                                                // accept a single digit; if parsing fails, the
                                                // cached birthday is left unchanged.
                                                Date birthdayDate = new SimpleDateFormat("yyyy-MM-dd").parse(born);
                                                IgoApp.getInstance().getUserInfo().setBirthday(birthdayDate);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } catch ( Exception e ) {
                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastCenter(R.string.hint_save_failed);
                                        }
                                    });
                                } finally {
                                    closeTransLoading();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onImageCropComplete(Bitmap bmp, float ratio) {
        // A null bitmap skips the upload and shows only the crop error toast.
        if ( null != bmp ) {
            try {
                TransLoadingDialog.show(getActivity());
                // saveBitmap writes the temporary PNG and turns any write error into a
                // RuntimeException; the catch below answers it with a toast.
                String path = saveBitmap(bmp);
                File fileImage = new File(path);
                if ( fileImage.exists() ) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // The upload sends the session id, and the image file as the myhead form part.
                    params.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
                    params.put("myhead", fileImage);

                    HttpUtils.postForm(getActivity(), AppUrls.getUpdateHeadUrl(), params,
                            new IgoHttpJSONObjectCallback(R.string.hint_update_head_submit_exp) {
                                @Override
                                public void onSucceeded(JSONObject jo) {
                                    // The response must carry data.faceUrl; that value replaces
                                    // the cached face URL before the view is refreshed.
                                    JSONObject joData = jo.getJSONObject("data");
                                    String faceUrl = joData.getString("faceUrl");
                                    IgoApp.getInstance().getUserInfo().setFaceUrl(faceUrl);

                                    // Marks the profile as changed for the activity that started
                                    // this one.
                                    setResult(RESULT_OK);

                                    UIThread.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastCenter(R.string.hint_update_head_succ);
                                            // updateViews reads the new face URL back from the
                                            // cached user record and redisplays the head.
                                            updateViews();
                                        }
                                    });

                                    TransLoadingDialog.close();
                                }
                            });
                } else {
                    TransLoadingDialog.close();
                    toastCenter(R.string.hint_update_head_save_exp);
                }
            } catch ( Exception e ) {
                TransLoadingDialog.close();
                toastCenter(R.string.hint_update_head_exp);
            }
        } else {
            toastCenter(R.string.hint_update_head_crop_exp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled editor leaves the labels and the cache
        // untouched.
        if ( RESULT_OK == resultCode ) {
            // Each branch shows the returned value and stores it in the shared user record; the
            // nickname and signature branches also mark this activity's result as OK.
            if ( requestCode == ActivityStack.getRequestCode("NicknameEditActivity") ) {
                if ( null != data ) {
                    toastCenter(R.string.hint_save_succ);
                    String nickname = data.getStringExtra("output1");
                    mNickName.setText(nickname);
                    IgoApp.getInstance().getUserInfo().setNickName(nickname);
                    setResult(RESULT_OK);
                }
            } else if ( requestCode == ActivityStack.getRequestCode("SignatureEditActivity") ) {
                if ( null != data ) {
                    toastCenter(R.string.hint_save_succ);
                    String signature = data.getStringExtra("output1");
                    mSignature.setText(signature);
                    IgoApp.getInstance().getUserInfo().setCreed(signature);
                    setResult(RESULT_OK);
                }
            } else if ( requestCode == ActivityStack.getRequestCode("SexSelectionActivity") ) {
                if ( null != data ) {
                    toastCenter(R.string.hint_update_succ);
                    String sex = data.getStringExtra("output1");
                    // Only "1" means male; any other value, including null, is stored as 0.
                    if ( "1".equals(sex) ) {
                        mSex.setText("男");
                        IgoApp.getInstance().getUserInfo().setGender(1);
                    } else {
                        mSex.setText("女");
                        IgoApp.getInstance().getUserInfo().setGender(0);
                    }
                }
            }
        }
    }

    /**
     * The head upload reuses one fixed file name under the app's writable temp directory, so each
     * save replaces the previous one.
     */
    private String getFaceTempFile() {
        String path = DeviceUtils.getWritePath("/douniwan/temp/");
        return path + "igoface.png";
    }

    private void removeTempFile() {
        // Errors while deleting are ignored, because this runs during teardown.
        try {
            String path = getFaceTempFile();
            File file = new File(path);
            if ( file.exists() ) {
                file.delete();
            }
        } catch ( Exception e ) {
        }
    }

    private String saveBitmap(Bitmap bitmap) {
        String path = getFaceTempFile();
        File file = new File(path);
        // Any earlier file is deleted first, so the upload never picks up a stale image.
        if ( file.exists() ) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Android ignores the quality value for PNG, which is lossless.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
                out.close();
            }
            return path;
        } catch (Exception e) {
            throw new RuntimeException("保存文件异常。");
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the temporary upload file and unregisters from the picker singleton before the
        // base class tears down.
        removeTempFile();
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(this);
        super.onDestroy();
    }
}
