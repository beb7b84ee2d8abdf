/*
 * Hosts an InterestingMyLikeView that fills linearRoot, and passes each
 * InterestingStateChangedEvent's id to that view's stateChanged.
 */
package com.sellevan.igo.mine.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.R;
import com.sellevan.igo.eventbus.event.InterestingStateChangedEvent;
import com.sellevan.igo.mine.view.InterestingMyLikeView;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MyLikesActivity extends BaseActivity {

	private InterestingMyLikeView mInterestingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_likes);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_with_right_action);
		setTitle(R.string.title_my_like);
		bindBackEvent();

		mInterestingView = new InterestingMyLikeView(MyLikesActivity.this);
		// Night mode and the night background are applied before init() is called and before the
		// view is added to the layout.
		mInterestingView.setNightMode(isNightMode(), false);
		if (isNightMode()) {
			mInterestingView.setBackgroundColor(getResources().getColor(
					R.color.night_color_body));
		}
		mInterestingView.init();
		((LinearLayout) findViewById(R.id.linearRoot))
		.addView(mInterestingView, MATCH_PARENT, MATCH_PARENT);
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void atInterestingStateChanged(InterestingStateChangedEvent event) {
		// Delivered in ASYNC mode, and the view handles the id itself.
		mInterestingView.stateChanged(event.getInterestingId());
	}
}
