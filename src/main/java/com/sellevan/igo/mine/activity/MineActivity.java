/*
 * Shows the user's profile header, with entries to their likes, publications and comments, and a
 * logout button. mPendingAction remembers which entry started a login, so that the login-success
 * event can open that screen afterwards. Login and logout events only post message 0, and
 * handleMessage turns it into updateUserInfo. The header is also refreshed when
 * MyPersonalInfoActivity returns RESULT_OK, and atFinish can open a publish screen based on a
 * result code.
 */
package com.sellevan.igo.mine.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.common.ImageUtils;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.activity.LoginActivity;
import com.sellevan.igo.entity.UserInfo;
import com.sellevan.igo.eventbus.event.FinishEvent;
import com.sellevan.igo.eventbus.event.LoginSuccEvent;
import com.sellevan.igo.eventbus.event.LogoutSuccEvent;
import com.sellevan.igo.interesting.activity.ImagePublishActivity;
import com.sellevan.igo.interesting.activity.TextPublishActivity;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.igo.utils.LogoutUtils;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MineActivity extends BaseActivity implements OnClickListener {

	private ImageView mUserHead;
	private TextView  mUserName;
	private TextView  mUserSign;
	private Button    mLogout;

	/**
	 * 0 means nothing is pending, 1 means publications and 2 means comments.
	 */
	private int mPendingAction = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_with_right_action);
		setTitle(R.string.title_mine);
		bindBackEvent();

		((LinearLayout) findViewById(R.id.linear_user))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_mylike))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_mypublic))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_mycomments))
				.setOnClickListener(this);

		mUserHead = (ImageView) findViewById(R.id.image_head);
		mUserName = (TextView) findViewById(R.id.text_user_name);
		mUserSign = (TextView) findViewById(R.id.text_user_sign);

		mLogout = (Button) findViewById(R.id.button_logout);
		mLogout.setOnClickListener(this);

		// In night mode, the head and arrow icons are darkened with a multiply colour filter.
		if (isNightMode()) {
			mUserHead.setColorFilter(ColorUtils.NightImageFilterColor,
					PorterDuff.Mode.MULTIPLY);
			((ImageView) findViewById(R.id.image_goto)).setColorFilter(
					ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
		}

		updateUserInfo();
	}

	private void updateUserInfo() {
		if (IgoApp.getInstance().getUserInfo().isLogined()) {
			UserInfo userInfo = IgoApp.getInstance().getUserInfo();
			String url = userInfo.getFaceUrl();
			// A logged-in user with an empty face URL keeps whatever image is already in the head
			// view.
			if (!TextUtils.isEmpty(url)) {
				url = AppUrls.getMiddleFaceUrl(url);
				ImageUtils.displayHead(mUserHead, url);
			}
			mUserName.setText(userInfo.getNickName());
			String creed = userInfo.getCreed();
			// An empty creed falls back to the default hint text.
			creed = TextUtils.isEmpty(creed) ? getString(R.string.hint_default_creed)
					: creed;
			mUserSign.setText(creed);
			mLogout.setVisibility(View.VISIBLE);
		} else {
			mUserHead.setImageResource(R.drawable.icon_default_head);
			mUserName.setText(R.string.text_login_register);
			mUserSign.setText(R.string.text_login_get_more);
			mLogout.setVisibility(View.GONE);
		}
	}

	private void clickMe() {
		// Cleared so that a login started from here does not also open a list that was pending
		// from an earlier tap.
		mPendingAction = 0;
		if (!IgoApp.getInstance().getUserInfo().isLogined()) {
			ActivityStack.switchActivity(LoginActivity.class, false);
		} else {
			ActivityStack.switchActivityForResult(MyPersonalInfoActivity.class);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_user:
			clickMe();
			break;
		case R.id.linear_mylike:
			// Likes opens without any login check.
			ActivityStack.switchActivity(MyLikesActivity.class, false);
			break;
		case R.id.linear_mypublic:
			if (IgoApp.getInstance().getUserInfo().isLogined()) {
				ActivityStack
						.switchActivity(MyPublicsActivity.class, false);
			} else {
				// Example: tapping publications while logged out sets 1 and starts an auto-login.
				// atLoginSucceed then opens MyPublicsActivity and resets the value to 0.
				mPendingAction = 1;
				LoginUtils.autoLogin(true);
			}
			break;
		case R.id.linear_mycomments:
			if (IgoApp.getInstance().getUserInfo().isLogined()) {
				ActivityStack
						.switchActivity(MyCommentsActivity.class, false);
			} else {
				mPendingAction = 2;
				LoginUtils.autoLogin(true);
			}
			break;
		case R.id.button_logout:
			LogoutUtils.logout();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message 0 is the only code handled, and it is posted by both event subscribers.
		switch (msg.what) {
		case 0:
			updateUserInfo();
			break;
		}
		return true;
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void atLoginSucceed(LoginSuccEvent be) {
		// The header is refreshed through the message first, and then any pending screen is
		// opened.
		sendEmptyMessage(0);
		if(mPendingAction == 1){
			mPendingAction = 0;
			ActivityStack
					.switchActivity(MyPublicsActivity.class, false);
		} else if(mPendingAction == 2){
			mPendingAction = 0;
			ActivityStack
					.switchActivity(MyCommentsActivity.class, false);
		}
	}
	@Subscriber(mode = ThreadMode.ASYNC)
	private void atLogoutSucceed(LogoutSuccEvent be) {
		sendEmptyMessage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the header untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == ActivityStack
				.getRequestCode("MyPersonalInfoActivity")) {
			updateUserInfo();
		}
	}

	@Override
	public void atFinish(FinishEvent be) {
		super.atFinish(be);
		Bundle data = be.getData();
		if (data != null) {
			// A missing "result" key reads as 0, so only 1 (text publish) and 2 (image publish)
			// open a screen.
			int result = data.getInt("result");
			if (result == 1) {
				ActivityStack.switchActivity(TextPublishActivity.class, false);
			} else if (result == 2) {
				ActivityStack
						.switchActivity(ImagePublishActivity.class, false);
			}
		}
	}
}
