/*
 * Toggles the current user's like on an item and keeps the like button and its label in a view
 * holder in step. call checks the local liked record for the user and item and sends the work to
 * add or remove, which post the same sid, userId and interestingId form to different URLs. Both
 * use a tag on holder.mLike as an in-flight guard: it is "1" while a request is pending and is
 * reset to "0" on success, failure or network disconnect. On success they update LikeUtils, redraw
 * the holder through updateState and, for the "mylike" and "detail" view types, post an
 * InterestingStateChangedEvent.
 */
package com.sellevan.igo.interesting.view.actions;

import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.eventbus.event.InterestingStateChangedEvent;
import com.sellevan.igo.http.IgoHttpJSONObjectCallback;
import com.sellevan.igo.interesting.view.BaseViewControls;
import com.sellevan.igo.utils.LikeUtils;
import com.sellevan.igo.view.PopupAnim;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class LikeAction {

    /**
     * Reads the liked record for the current user and item. If the item is not liked, the label
     * shows the count (likeNum 12 shows "12") and both views are unselected. If it is liked, the
     * label shows the fixed action_like_added text and both views are selected.
     */
    public static void updateState(BaseViewControls holder, InterestingInfo info) {
        boolean isLiked = IgoApp.getInstance().getLikeInfo()
                .isLiked(IgoApp.getInstance().getUserInfo().getId(), info.getId() + "");
        if (!isLiked) {
            holder.mLikeText.setText(info.getLikeNum() + "");
            holder.mLikeText.setSelected(false);
            holder.mLike.setSelected(false);
        }
        else {
            holder.mLikeText.setText(R.string.action_like_added);
            holder.mLikeText.setSelected(true);
            holder.mLike.setSelected(true);
        }
    }

    /**
     * Chooses add or remove from the liked record at the moment of the tap. The method is
     * synchronized on the class, but the network reply arrives later, so repeated taps are held
     * back by the tag guard inside add and remove, not by this lock.
     */
    public synchronized static void call(final String viewType, final BaseViewControls holder,
                                         final InterestingInfo info) {
        boolean isLiked = IgoApp.getInstance().getLikeInfo()
                .isLiked(IgoApp.getInstance().getUserInfo().getId(), info.getId() + "");
        if (!isLiked) {
            add(viewType, holder, info);
        }
        else {
            remove(viewType, holder, info);
        }
    }

    private static void add(final String viewType, final BaseViewControls holder, final InterestingInfo info) {
        final String userId = IgoApp.getInstance().getUserInfo().getId();
        final String interestingId = info.getId() + "";
        
        // The tag is keyed by the tag_state resource id. A null tag (never used) or "0" means
        // idle; "1" means a request is pending, and the whole method then does nothing.
        Object tagState = holder.mLike.getTag(R.string.tag_state);
        if (tagState==null || "0".equals(tagState)) {
            // Set before the request goes out, so a second tap before the reply is ignored rather
            // than sending a duplicate like.
            holder.mLike.setTag(R.string.tag_state, "1");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
            params.put("userId", userId);
            params.put("interestingId", interestingId);
            HttpUtils.postForm(IgoApp.getContext(), AppUrls.getAddLikeUrl(), params, new IgoHttpJSONObjectCallback(
                    R.string.hint_add_like_failed, false) {
    
                @Override
                public void onSucceeded(JSONObject responseInfo) {
                    UIThread.run(new Runnable() {
    
                        @Override
                        public void run() {
                            // Plays the animation on the button first, then updates LikeUtils,
                            // then redraws the holder through updateState.
                            PopupAnim.zoomIncOne(IgoApp.getContext(), holder.mLike);
    
                            LikeUtils.addLike(userId, interestingId);
                            
                            updateState(holder, info);
                        
                            // Cleared only after the redraw, so the next tap routes by the updated
                            // state.
                            holder.mLike.setTag(R.string.tag_state, "0");
                            
                            // Only these two view types post the event, which carries the item id.
                            if ("mylike".equals(viewType) || "detail".equals(viewType)) {
                                EventBus.getDefault().post(new InterestingStateChangedEvent(info.getId()));
                            }
                        }
                    });
                }
    
                @Override
                public void onFailed(String error_code, String error_message) {
                    // Default failure handling runs first; the guard is then cleared on the UI
                    // thread so the button can be tapped again.
                    super.onFailed(error_code, error_message);
                    UIThread.run(new Runnable() {
                        
                        @Override
                        public void run() {
                            holder.mLike.setTag(R.string.tag_state, "0");
                        }
                    });
                }
    
                @Override
                public void onNetworkDisconnected(NetUtils.NetState netState) {
                    super.onNetworkDisconnected(netState);
                    UIThread.run(new Runnable() {
                        
                        @Override
                        public void run() {
                            holder.mLike.setTag(R.string.tag_state, "0");
                        }
                    });
                }
            });
        }
    }

    /**
     * Does the same as add, but with the cancel URL and LikeUtils.cancelLike and without the popup
     * animation. It uses the same guard tag, so a pending like also blocks a cancel and a pending
     * cancel blocks a like.
     */
    private static void remove(final String viewType, final BaseViewControls holder, final InterestingInfo info) {
        final String userId = IgoApp.getInstance().getUserInfo().getId();
        final String interestingId = info.getId() + "";
        
        Object tagState = holder.mLike.getTag(R.string.tag_state);
        if (tagState==null || "0".equals(tagState)) {
            holder.mLike.setTag(R.string.tag_state, "1");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sid", IgoApp.getInstance().getSystemInfo().getSessionId());
            params.put("userId", userId);
            params.put("interestingId", interestingId);
            HttpUtils.postForm(IgoApp.getContext(), AppUrls.getCancelLikeUrl(), params, new IgoHttpJSONObjectCallback(
                    R.string.hint_cancel_like_failed, false) {
    
                @Override
                public void onSucceeded(JSONObject responseInfo) {
                    UIThread.run(new Runnable() {
    
                        @Override
                        public void run() {
                            LikeUtils.cancelLike(userId, interestingId);
                            
                            updateState(holder, info);
                            
                            // Cleared after updateState, so the next tap sees the record as it
                            // stands after the cancel.
                            holder.mLike.setTag(R.string.tag_state, "0");
                            
                            if ("mylike".equals(viewType) || "detail".equals(viewType)) {
                                EventBus.getDefault().post(new InterestingStateChangedEvent(info.getId()));
                            }
                        }
                    });
                }
    
                @Override
                public void onFailed(String error_code, String error_message) {
                    super.onFailed(error_code, error_message);
                    UIThread.run(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Clearing on failure leaves the like state unchanged and lets the
                            // user try again.
                            holder.mLike.setTag(R.string.tag_state, "0");
                        }
                    });
                }
                
                @Override
                public void onNetworkDisconnected(NetUtils.NetState netState) {
                    super.onNetworkDisconnected(netState);
                    UIThread.run(new Runnable() {
                        
                        @Override
                        public void run() {
                            holder.mLike.setTag(R.string.tag_state, "0");
                        }
                    });
                }
    
            });
        }
    }

}
