/*
 * Shows the items the user has liked as a paged list, and keeps that list in step when a like is
 * undone elsewhere. stateChanged drops the matching entry on the UI thread and either redraws or
 * shows the empty state. The stroll button posts a FinishEvent addressed to MineActivity's request
 * code.
 */
package com.sellevan.igo.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.eventbus.event.FinishEvent;
import com.sellevan.igo.interesting.view.InterestingBaseView;
import com.sellevan.igo.mine.activity.MineActivity;

import org.simple.eventbus.EventBus;

/**
 * 我的-点赞
 *
 */

public class InterestingMyLikeView extends InterestingBaseView implements View.OnClickListener {


    public InterestingMyLikeView(Context context) {
        this(context, null);
    }


    public InterestingMyLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The button_stroll id must exist in the layout the base constructor inflated.
        Button btn_stroll = (Button) findViewById(R.id.button_stroll);
        btn_stroll.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // like列表接口采用分页
        setUsePageIndex(true);
        // The type and URL are set before super.initData() so that the base setup sees them.
        mViewType = "mylike";
        mInterestingUrl = AppUrls.getLikeListUrl();
        super.initData();
    }

    /**
     * 点赞/取消点赞功能变化
     */
    public void stateChanged(final long id) {
        // The list work runs inside a Runnable handed to UIThread.run, because mItems and the view
        // are changed there.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isResetData = false;
                    // Only the first item with a matching id is removed; the break is needed
                    // because removal shifts later indexes. For ids [5, 9, 12], stateChanged(9)
                    // removes index 1, leaving two items, so refreshData runs; for [9] alone the
                    // list empties and the empty view is shown.
                    for(int index = 0; index< mItems.size(); index++){
                        InterestingInfo interestingInfo = mItems.get(index);
                        if(interestingInfo.getId() == id){
                            mItems.remove(index);
                            isResetData = true;
                            break;
                        }
                    }
                    // If no id matched, nothing is redrawn.
                    if(isResetData){
                        if(mItems.size()>0){
                            refreshData();
                        }
                        else{
                            showMyLikeEmptyView();
                        }
                    }
                }
                catch (Exception e){}
            }
        });
    }

    @Override
    public void onClick(View v) {

        FinishEvent finishEvent;

        switch (v.getId()){
            case R.id.button_stroll:
                // Unlike the create view, this event carries no data bundle.
                ActivityStack.finishTop(null);
                finishEvent = new FinishEvent();
                finishEvent.setFinishActivityRequestCode(ActivityStack.getRequestCode(MineActivity.class.getSimpleName()));
                EventBus.getDefault().post(finishEvent);
                break;
        }
    }
}
