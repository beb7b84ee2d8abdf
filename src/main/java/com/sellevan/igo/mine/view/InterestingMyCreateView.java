/*
 * Shows the user's own created items as a list view and offers two buttons for starting a new one.
 * The list type and source URL are set in initData before the base class runs its own setup. Each
 * button click calls ActivityStack.finishTop, then posts a FinishEvent on the default EventBus.
 * The event is addressed by the request code registered for MineActivity and carries a "result"
 * code naming the chosen kind.
 */
package com.sellevan.igo.mine.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.R;
import com.sellevan.igo.eventbus.event.FinishEvent;
import com.sellevan.igo.interesting.view.InterestingBaseView;
import com.sellevan.igo.mine.activity.MineActivity;

import org.simple.eventbus.EventBus;

/**
 * 我的-创建
 *
 */

public class InterestingMyCreateView extends InterestingBaseView implements View.OnClickListener {


    public InterestingMyCreateView(Context context) {
        this(context, null);
    }


    public InterestingMyCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The base constructor must already have inflated a layout holding these ids, or
        // findViewById returns null and setOnClickListener throws.
        Button btn_text = (Button) findViewById(R.id.public_text_button);
        Button btn_image = (Button) findViewById(R.id.public_image_button);
        btn_text.setOnClickListener(this);
        btn_image.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Both fields are assigned before super.initData(), so any use of them there sees these
        // values.
        mViewType = "mycreate";
        mInterestingUrl = AppUrls.getCreateListUrl();
        super.initData();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        FinishEvent finishEvent;

        switch (v.getId()){
            case R.id.public_text_button:   //        创建纯文字趣事
                ActivityStack.finishTop(null);
                bundle = new Bundle();
                // A "result" of 1 marks a text-only item, and 2 in the image case marks one with
                // pictures; receivers tell the two buttons apart only by this value.
                bundle.putInt("result", 1);
                finishEvent = new FinishEvent();
                // The request code is looked up by the simple class name, so it must match the key
                // MineActivity was stored under in ActivityStack.
                finishEvent.setFinishActivityRequestCode(ActivityStack.getRequestCode(MineActivity.class.getSimpleName()));
                finishEvent.setData(bundle);
                EventBus.getDefault().post(finishEvent);
                break;

            case R.id.public_image_button:  //        点击创建带图趣事
                ActivityStack.finishTop(null);
                bundle = new Bundle();
                bundle.putInt("result", 2);
                finishEvent = new FinishEvent();
                finishEvent.setFinishActivityRequestCode(ActivityStack.getRequestCode(MineActivity.class.getSimpleName()));
                finishEvent.setData(bundle);
                EventBus.getDefault().post(finishEvent);
                break;
        }
    }
}
