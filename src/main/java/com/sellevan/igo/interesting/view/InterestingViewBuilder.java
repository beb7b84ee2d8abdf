/*
 * Turns InterestingInfo entries into list item views and keeps their controls working. getViewType
 * maps an entry's tag2 to a type id, and createViewByType inflates the matching layout and stores
 * an InterestingViewHolder of resolved children as the root view's tag. fillViewWithData later
 * writes the entry, its position and a mode string onto child views as tags. The shared static
 * listeners read those tags back at touch time, so one listener object serves every row, and a
 * view must be filled before its buttons act on the right entry. Static fields also hold
 * process-wide state: the one gif registered as playing, the comment voice player with its URL and
 * animated icon, and the entry and holder whose comments were opened last.
 */
package com.sellevan.igo.interesting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevan.common.DateTimeUtils;
import com.sellevan.common.DisplayUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.VoicePlayer;
import com.sellevan.common.activity.WebActivity;
import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.entity.InterestingInfo;
import com.sellevan.igo.interesting.activity.InterestingDetailActivity;
import com.sellevan.igo.interesting.view.actions.FellingAction;
import com.sellevan.igo.interesting.view.actions.GifImageInterestingContextMenu;
import com.sellevan.igo.interesting.view.actions.InterestingAccusationAction;
import com.sellevan.igo.interesting.view.actions.LikeAction;
import com.sellevan.igo.interesting.view.actions.ShareInterestingAction;
import com.sellevan.igo.interesting.view.actions.StaticImageInterestingContextMenu;
import com.sellevan.igo.interesting.view.actions.TextInterestingContextMenu;
import com.sellevan.igo.interesting.view.actions.VideoInterestingContextMenu;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.TextReplacer;
import com.sellevan.igo.utils.VoiceDownloader;
import com.sellevan.imagepreview.activity.ImagePreviewActivity;
import com.sellevan.imagepreview.entity.ImageItem;
import com.sellevan.widgets.CircleProgressBar;
import com.sellevan.widgets.ToastShow;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableGetter;
import pl.droidsonroids.gif.GifImageView;

/**
 * Every member is static, so all lists that use this class share the same listener objects and the
 * gif, voice and comment state kept in the static fields.
 */
public class InterestingViewBuilder {
    /**
     * Type ids returned by getViewType and switched on by createViewByType. They run densely from
     * 0 to 5, so a new id must take the next value, and S_TYPE_COUNT must grow with it.
     */
    public static final int S_TEXT_TYPE = 0;
    public static final int S_IMAGE_STATIC_TYPE = 1;
    public static final int S_IMAGE_GIF_TYPE = 2;
    public static final int S_VIDEO_TYPE = 3;
    public static final int S_AD_TYPE = 4;
    public static final int S_FANLI_TYPE = 5;

    /**
     * Number of type ids above, six, which is the highest id plus one.
     */
    public static final int S_TYPE_COUNT = 6;

    /**
     * Player for the hot comment's voice clip. At most one exists at a time: playCommentVoice
     * releases the old one before creating another, and stopCommentVoice releases it and sets the
     * field back to null.
     */
    private static VoicePlayer mCommentVoicePlayer;

    /**
     * Opens a one-image preview of the static image whose fullscreen button was tapped.
     */
    private static View.OnClickListener onFullButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a foreground activity there is nothing to start the preview from, so the
            // click is dropped.
            Activity activity = ActivityStack.getForgroundActivity();
            if (activity != null) {
                // fillViewWithData writes tag_url only at the point a static image load is
                // started, using the small image URL; until then the click does nothing.
                Object objUrl = v.getTag(R.string.tag_url);
                if (objUrl != null) {
                    // The preview receives a one-element list holding that URL and an empty
                    // description, with the description and the dot indicator turned off.
                    List<ImageItem> images = new ArrayList<>();

                    ImageItem imgItem = new ImageItem(objUrl.toString(), "");
                    images.add(imgItem);

                    Intent intent = new Intent(activity, ImagePreviewActivity.class);
                    intent.putExtra("title", "大图预览");
                    intent.putExtra("show_desc", false);
                    intent.putExtra("show_dot", false);
                    intent.putExtra("images", (Serializable) images);
                    intent.putExtra("auto_hide", true);

                    activity.startActivity(intent);
                }
            }
        }
    };

    /**
     * Registered on the JCVideoPlayerStandard class in createVideoView, so this single object
     * receives events from every player and tells them apart only through the tags each player
     * carries. Long touches open the video context menu, and start, resume and auto-complete start
     * events may launch the end-of-video monitor.
     */
    private static JCUserAction onVideoUserEvent = new JCUserAction() {
        @Override
        public void onEvent(MotionEvent motionEvent, JCVideoPlayer instance, int type, String url, int screen, Object... objects) {
            if (instance != null && "review".equals(instance.getTag(R.string.tag_mode))) {
                return;
            }
            // long touch on the player
            if (type == JCUserAction.ON_LONG_TOUCH) {
                if (instance != null) {
                    if (motionEvent != null) {
                        // Only events whose action is ACTION_UP open the menu; other actions
                        // delivered with the long-touch type are ignored.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                // tag_view holds the holder set once in createVideoView, and
                                // tag_info holds the entry set in fillViewWithData, so a player
                                // that was never filled has no entry and gets no menu.
                                Object objControls = instance.getTag(R.string.tag_view);
                                Object objInteresting = instance.getTag(R.string.tag_info);
                                if (objControls instanceof BaseViewControls &&
                                        objInteresting instanceof InterestingInfo) {
                                    long pos = 0;
                                    Object objPos = instance.getTag(R.string.tag_pos);
                                    if (objPos instanceof Long) {
                                        pos = (long) objPos;
                                    }
                                    int menuHeight = DisplayUtils.dp2px(IgoApp.getContext(), 40);
                                    // The menu is placed 120 dp left of the touch and, vertically,
                                    // at the touch y minus the player height minus half of a 40 dp
                                    // menu. Example at 3 px per dp: a touch at (500, 300) on a 600
                                    // px tall player gives x = 500 - 360 = 140 and y = 300 - 600 -
                                    // 60 = -360.
                                    int x = (int) motionEvent.getX() - DisplayUtils.dp2px(IgoApp.getContext(), 120);
                                    int y = (int) (motionEvent.getY() - instance.getHeight()) - menuHeight/2;
                                    VideoInterestingContextMenu.showMenu(instance,x,y,pos, (BaseViewControls) objControls, (InterestingInfo) objInteresting);
                                }
                            }
                        }
                    }
                }
            } else if (type == JCUserAction.ON_CLICK_START_ICON ||
                    type == JCUserAction.ON_CLICK_RESUME ||
                    type == JCUserAction.ON_CLICK_START_AUTO_COMPLETE) {
                // This branch dereferences instance without a null check, unlike the long touch
                // branch above.
                Object objInteresting = instance.getTag(R.string.tag_info);
                if (objInteresting instanceof InterestingInfo) {
                    InterestingInfo interesting = (InterestingInfo) objInteresting;
                    // Only entries whose source equals this literal get the monitor. Each
                    // qualifying start or resume event starts another monitor thread, so one clip
                    // can be watched by several threads at once.
                    if ("budejie".equals(interesting.getSource())) {
                        startVideoPlayMonitor(instance);
                    }
                }
            }
        }
    };

    /**
     * Opens the accusation menu for the bound entry. The third argument is the value under
     * tag_pos, which fillViewWithData sets to the list position, or 0 when the view was never
     * filled in a mode other than "mycreate".
     */
    private static View.OnClickListener onAccusationButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objInteresting instanceof InterestingInfo) {
                InterestingInfo interesting = (InterestingInfo) objInteresting;
                long id = 0;
                Object objId = v.getTag(R.string.tag_pos);
                if (objId instanceof Long) {
                    id = (long) objId;
                }
                InterestingAccusationAction.showMenu(v, interesting, id);
            }
        }
    };

    /**
     * Plays or stops the hot comment's voice clip. tag_url is refreshed on each fill with the
     * entry's hot comment voice URL, while tag_view was set once at creation to the bar's voice
     * icon, which playCommentVoice animates. A null URL fails the String check, so the tap is
     * ignored.
     */
    private static View.OnClickListener onHotVoiceCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objUrl = v.getTag(R.string.tag_url);
            Object objView = v.getTag(R.string.tag_view);
            if (objUrl instanceof String && objView instanceof ImageView) {
                playCommentVoice(objUrl.toString(), (ImageView) objView);
            }
        }
    };

    /**
     * URL of the clip started last and the icon currently animated for it. playCommentVoice
     * compares the URL to turn a second tap on the same clip into a stop, and
     * stopCommentVoicePlayingAnimation uses the icon to restore the static image.
     */
    private static String mCurrPlayingCommentVoiceUrl = null;
    private static ImageView mCurrPlayingCommentVoiceIcon = null;

    /**
     * Shows the text context menu where the finger lifts on the content text. Returning true for
     * every event means the TextView's own touch handling never runs, so clicks and long clicks on
     * it are not triggered.
     */
    private static View.OnTouchListener onTextContentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Object objControls = v.getTag(R.string.tag_view);
                Object objInteresting = v.getTag(R.string.tag_info);
                if (objControls instanceof BaseViewControls &&
                        objInteresting instanceof InterestingInfo) {
                    long pos = 0;
                    Object objPos = v.getTag(R.string.tag_pos);
                    if (objPos instanceof Long) {
                        pos = (long) objPos;
                    }
                    int menuHeight = DisplayUtils.dp2px(IgoApp.getContext(), 40);
                    // The text menu is shifted 70 dp left of the touch, against 120 dp for the
                    // image and video menus; at 3 px per dp a touch at x = 400 gives x = 400 - 210
                    // = 190.
                    int x = (int) motionEvent.getX() - DisplayUtils.dp2px(IgoApp.getContext(), 70);
                    int y = (int) (motionEvent.getY() - v.getHeight()) - menuHeight/2;
                    TextInterestingContextMenu.showMenu(v,x,y,pos, (BaseViewControls) objControls, (InterestingInfo) objInteresting);
                }
            }
            return true;
        }
    };

    /**
     * Same flow as the text listener, for the static image, opening the static image menu with a
     * 120 dp left shift. fillViewWithData removes this listener in "review" mode, so those items
     * show no menu.
     */
    private static View.OnTouchListener onStaticImageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Object objControls = v.getTag(R.string.tag_view);
                Object objInteresting = v.getTag(R.string.tag_info);
                if (objControls instanceof BaseViewControls &&
                        objInteresting instanceof InterestingInfo) {
                    long pos = 0;
                    Object objPos = v.getTag(R.string.tag_pos);
                    if (objPos instanceof Long) {
                        pos = (long) objPos;
                    }
                    int menuHeight = DisplayUtils.dp2px(IgoApp.getContext(), 40);
                    int x = (int) motionEvent.getX() - DisplayUtils.dp2px(IgoApp.getContext(), 120);
                    int y = (int) (motionEvent.getY() - v.getHeight()) - menuHeight/2;
                    StaticImageInterestingContextMenu.showMenu(v,x,y,pos, (BaseViewControls) objControls, (InterestingInfo) objInteresting);
                }
            }
            return true;
        }
    };

    /**
     * Retry handler on the load-failed panel of a static image item. The holder comes from
     * tag_view, set at creation, and the entry from tag_info, set on each fill; the retry uses the
     * entry's small image URL.
     */
    private static View.OnClickListener onStaticImageReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objControls = v.getTag(R.string.tag_view);
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objControls instanceof InterestingViewHolder &&
                    objInteresting instanceof InterestingInfo) {
                final InterestingViewHolder controlsView = (InterestingViewHolder) objControls;
                final InterestingInfo interesting = (InterestingInfo) objInteresting;
                String url = interesting.getSmallImage();
                // When ImageUtils reports that the image does not need loading again, the tap
                // changes nothing. Otherwise the content is hidden but keeps its space, the
                // progress ring shows 1 out of 100 and the failed panel goes away before the load
                // restarts, the same sequence fillViewWithData runs.
                if (ImageUtils.isNeedReload(url, controlsView.mStaticImage)) {
                    controlsView.mContentArea.setVisibility(View.INVISIBLE);
                    controlsView.mProgressBar.setVisibility(View.VISIBLE);
                    controlsView.mProgressBar.setMax(100);
                    controlsView.mProgressBar.setProgress(1);
                    controlsView.mLoadFailedView.setVisibility(View.GONE);
                    // With a null URL the ring stays at 1 and the content stays hidden, since no
                    // load is started to change them.
                    if (url != null) {
                        ImageUtils.displayImageWithProgressBar(url, controlsView.mContentArea, controlsView.mStaticImage, controlsView.mProgressBar, controlsView.mLoadFailedView);
                    }
                }
            }
        }
    };

    /**
     * Touch handler on the gif image. Lifting the finger on a playing gif stops playback, and
     * lifting it on a stopped one opens the gif menu at the same offsets as the image menus. Like
     * the other touch listeners, it consumes every event.
     */
    private static View.OnTouchListener onGifImageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Object objControls = v.getTag(R.string.tag_view);
                Object objInteresting = v.getTag(R.string.tag_info);
                if (objControls instanceof BaseViewControls &&
                        objInteresting instanceof InterestingInfo) {
                    // Only BaseViewControls is checked above; the cast holds because createGifView
                    // stores an InterestingViewHolder under tag_view.
                    InterestingViewHolder controlsView = (InterestingViewHolder) objControls;
                    Drawable drawable = controlsView.mGifImage.getDrawable();
                    // anything other than a stopped gif counts as playing
                    boolean playing = true;
                    if (drawable instanceof GifDrawable) {
                        GifDrawable gd = (GifDrawable) drawable;
                        if (gd != null) {
                            playing = gd.isPlaying();
                        }
                    }
                    if (playing) {
                        // stopGifImage stops the gif registered in sGifImageView, which is the one
                        // last started through playGifImage, and shows that item's play button
                        // again.
                        if (v instanceof GifImageView) {
                            stopGifImage();
                        }
                    } else {
                        long pos = 0;
                        Object objPos = v.getTag(R.string.tag_pos);
                        if (objPos instanceof Long) {
                            pos = (long) objPos;
                        }
                        int menuHeight = DisplayUtils.dp2px(IgoApp.getContext(), 40);
                        int x = (int) motionEvent.getX() - DisplayUtils.dp2px(IgoApp.getContext(), 120);
                        int y = (int) (motionEvent.getY() - v.getHeight()) - menuHeight/2;
                        GifImageInterestingContextMenu.showMenu(v,x,y,pos, (BaseViewControls) objControls, (InterestingInfo) objInteresting);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Retry handler for gif items. It matches the static image retry but loads the entry's gif URL
     * through GifDrawableGetter into the gif view.
     */
    private static View.OnClickListener onGifImageReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objControls = v.getTag(R.string.tag_view);
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objControls instanceof InterestingViewHolder &&
                    objInteresting instanceof InterestingInfo) {
                final InterestingViewHolder controlsView = (InterestingViewHolder) objControls;
                final InterestingInfo interesting = (InterestingInfo) objInteresting;
                String url = interesting.getGifImage();
                if (GifDrawableGetter.isNeedReload(url, controlsView.mGifImage)) {
                    controlsView.mContentArea.setVisibility(View.INVISIBLE);
                    controlsView.mProgressBar.setVisibility(View.VISIBLE);
                    controlsView.mProgressBar.setMax(100);
                    controlsView.mProgressBar.setProgress(1);
                    controlsView.mLoadFailedView.setVisibility(View.GONE);
                    if (url != null) {
                        GifDrawableGetter.display(url, controlsView.mContentArea, controlsView.mGifImage, controlsView.mProgressBar, controlsView.mLoadFailedView);
                    }
                }
            }
        }
    };

    /**
     * Opens the felling menu. The holder is read from tag_view, set at creation, and the mode from
     * tag_mode, set on each fill; an item that was never filled passes "unknown" as the mode.
     */
    private static View.OnClickListener onFellingButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objInteresting instanceof InterestingInfo) {
                InterestingInfo interesting = (InterestingInfo) objInteresting;
                InterestingViewHolder controlsView = (InterestingViewHolder) v.getTag(R.string.tag_view);
                Object objMode = v.getTag(R.string.tag_mode);
                String mode = "unknown";
                if (objMode != null) {
                    mode = objMode.toString();
                }
                FellingAction.showMenu(v, mode, controlsView, interesting);
            }
        }
    };

    /**
     * Opens the detail screen for the entry when its hot comment is tapped. While the detail
     * screen itself is in front, the tap is ignored, so detail screens do not open on top of each
     * other.
     */
    private static View.OnClickListener onHotCommentViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ActivityStack.getForgroundActivity() instanceof InterestingDetailActivity) {
                return;
            }
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objInteresting instanceof InterestingInfo) {
                InterestingInfo interesting = (InterestingInfo) objInteresting;
                // The entry and, below, the holder are kept in static fields before the screen
                // switch, so code outside this listener can reach the tapped item afterwards.
                sCommentInteresting = interesting;
                int backColor = -1;
                // tag_view holds the item's root view, set in fillViewWithData, and that view's
                // own tag is the holder. The inside container has a tag_color only after
                // updateViewThemeByNightMode has run; without it, unboxing null throws, the catch
                // swallows the exception and backColor stays -1.
                try {
                    Object objControlsView = v.getTag(R.string.tag_view);
                    if (objControlsView instanceof View) {
                        sCommentControlsView = (InterestingViewHolder) ((View) objControlsView).getTag();
                        Object objBackColor = sCommentControlsView.mInsideContainerView.getTag(R.string.tag_color);
                        backColor = (Integer) objBackColor;
                    }
                } catch (Exception e) {
                }
                // The position tag defaults to 0 when absent. Both the position and the colour
                // reach the detail screen as decimal strings, for example position 7 as "7".
                long pos = 0;
                Object objPos = v.getTag(R.string.tag_pos);
                if (objPos instanceof Long) {
                    pos = (long) objPos;
                }
                // -1 marks "no colour found", so the call without a colour argument is used. A
                // stored colour whose int value is -1, which is opaque white, also takes that
                // call.
                if (backColor != -1) {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, interesting, pos + "", backColor + "");
                } else {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, interesting, pos + "");
                }
            }
        }
    };

    /**
     * Same steps as the hot comment listener, started from the comment button; tag_view on the
     * button is likewise the root view written in fillViewWithData.
     */
    private static View.OnClickListener onCommentButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ActivityStack.getForgroundActivity() instanceof InterestingDetailActivity) {
                return;
            }
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objInteresting instanceof InterestingInfo) {
                InterestingInfo interesting = (InterestingInfo) objInteresting;
                sCommentInteresting = interesting;
                int backColor = -1;
                try {
                    Object objControlsView = v.getTag(R.string.tag_view);
                    if (objControlsView instanceof View) {
                        sCommentControlsView = (InterestingViewHolder) ((View) objControlsView).getTag();
                        Object objBackColor = sCommentControlsView.mInsideContainerView.getTag(R.string.tag_color);
                        backColor = (Integer) objBackColor;
                    }
                } catch (Exception e) {
                }
                long pos = 0;
                Object objPos = v.getTag(R.string.tag_pos);
                if (objPos instanceof Long) {
                    pos = (long) objPos;
                }
                if (backColor != -1) {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, interesting, pos + "", backColor + "");
                } else {
                    ActivityStack.switchActivityForResult(InterestingDetailActivity.class, interesting, pos + "");
                }
            }
        }
    };

    /**
     * Entry and holder of the item whose comments were opened last. Both comment listeners write
     * them just before the detail screen is started, and nothing here clears them.
     */
    public static InterestingInfo sCommentInteresting;
    public static InterestingViewHolder sCommentControlsView;

    /**
     * Opens the share menu for the entry bound in tag_info; on an item that was never filled the
     * button does nothing.
     */
    private static View.OnClickListener onShareButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objInteresting instanceof InterestingInfo) {
                ShareInterestingAction.showMenu(v, (InterestingInfo) objInteresting);
            }
        }
    };

    /**
     * Runs LikeAction with the bound mode, holder and entry. Anything thrown, including a wrong
     * type under tag_view, is caught and dropped, so a failed like leaves no trace.
     */
    private static View.OnClickListener onLikeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Object objInteresting = v.getTag(R.string.tag_info);
                if (objInteresting instanceof InterestingInfo) {
                    InterestingInfo interesting = (InterestingInfo) objInteresting;
                    InterestingViewHolder controlsView = (InterestingViewHolder) v.getTag(R.string.tag_view);
                    Object objMode = v.getTag(R.string.tag_mode);
                    String mode = "unknown";
                    if (objMode != null) {
                        mode = objMode.toString();
                    }
                    LikeAction.call(mode, controlsView, interesting);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Handles a tap on a goods item. The entry's source field is used as the link to open, and a
     * null or empty source leaves the tap without effect.
     */
    private static View.OnClickListener onFanliGoodsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object objInteresting = v.getTag(R.string.tag_info);
            if (objInteresting instanceof InterestingInfo) {
                InterestingInfo interesting = (InterestingInfo) objInteresting;
                String link = interesting.getSource();
                if (!TextUtils.isEmpty(link)) {
                    WebActivity.open(link, false);
                }
            }
        }
    };

    /**
     * References to the children of one item layout, stored as the root view's tag. mFelling,
     * mComment, mShare, mLike and their image and text views are inherited from BaseViewControls.
     * Each create method fills only the fields its layout has and the rest stay null, which is why
     * the binding and theming code tests the optional ones before use.
     */
    public static class InterestingViewHolder extends BaseViewControls {
        public View mOutsideContainerView;
        /**
         * Besides its background, this container carries the applied background colour under
         * tag_color, and the comment listeners read it from there.
         */
        public View mInsideContainerView;

        public ImageView mFace;
        public TextView mNickName;
        public TextView mCreateTime;
        public TextView mAccusation;
        public TextView mContent;
        public ImageView mSex;

        public JCVideoPlayerStandard mVideoView;

        public RelativeLayout mContentArea;

        public ImageView mStaticImage;
        public GifImageView mGifImage;
        public View mBottomViewAd;
        public View mBottomViewAdSpace;
        public View mBottomViewAdLine;
        public View mBottomViewSpace;
        public View mBottomViewLine;

        public LinearLayout mHotCommentContentContainer;
        public ImageView mImageShen;

        public LinearLayout mImageContainer;

        public LinearLayout mFullScreenBtn;
        public ImageView mFullScreenImage;
        public TextView mFullScreenText;

        public ImageView mPlayImage;
        public LinearLayout mPlayButton;

        public CircleProgressBar mProgressBar;

        public LinearLayout mLoadFailedView;
        public ImageView mLoadFailedImage;
        public TextView mLoadFailedText;

        public ImageView mPublicState;

        public View mTopViewLine;

        /**
         * Theme last applied by updateViewThemeByNightMode: 0 before any call, -1 after night
         * colours, 1 after day colours. The method returns early when the wanted mode is already
         * recorded.
         */
        public int mThemeMode = 0;

        public View mHotCommentView;
        public ImageView mHotCommentUserHead;
        public TextView mHotCommentUserName;
        public TextView mHotCommentCreateTime;
        public TextView mHotCommentText;

        public LinearLayout mHotCommentVoiceView;
        public LinearLayout mHotCommentVoiceBar;
        public ImageView mHotCommentVoiceImage;
        public TextView mHotCommentVoiceLen;

        public LinearLayout mHotCommentPictureView;
        public ImageView mHotCommentStaticImage;
        public GifImageView mHotCommentGifImage;
        public CircleProgressBar mHotCommentProgressBar;
        public ImageView mHotCommentFailedImage;
    }

    /**
     * Maps tag2 to a type id: 1 is static image, 2 gif, 3 video, 999 ad and 998 goods. A null
     * entry, or any other value such as 0 or 4, falls back to the text type.
     */
    public static int getViewType(InterestingInfo data) {
        if (data != null) {
            int tag2 = data.getTag2();
            if (tag2 == 1) {
                return S_IMAGE_STATIC_TYPE;
            } else if (tag2 == 2) {
                return S_IMAGE_GIF_TYPE;
            } else if (tag2 == 3) {
                return S_VIDEO_TYPE;
            } else if (tag2 == 999) {
                // S_AD_TYPE has no branch in createViewByType, so ad entries are built as empty
                // views.
                return S_AD_TYPE;
            } else if (tag2==998) {return S_FANLI_TYPE; }
        }
        return S_TEXT_TYPE;
    }

    /**
     * Inflates the placeholder layout and tags it with a holder whose fields are all null, so
     * callers that read the tag still find an InterestingViewHolder.
     */
    public static View createEmptyView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_interesting_item_empty, null, false);
        BaseViewControls controlsView = new InterestingViewHolder();
        view.setTag(controlsView);
        return view;
    }

    /**
     * Builds a text item. It inflates the layout, resolves each child into a new holder, sets the
     * holder-valued tags and attaches the shared listeners. Entry-specific tags are left to
     * fillViewWithData, so the same view can be filled again with other entries.
     */
    private static View createTextView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_interesting_item_text, null, false);
        InterestingViewHolder controlsView = new InterestingViewHolder();

        controlsView.mTopViewLine = view.findViewById(R.id.view_interesting_top_line);
        controlsView.mBottomViewAd = view.findViewById(R.id.linear_bottom_view_ad);
        controlsView.mBottomViewAdLine = view.findViewById(R.id.view_interesting_bottom_line_ad);
        controlsView.mBottomViewAdSpace = view.findViewById(R.id.view_interesting_bottom_space_ad);
        controlsView.mBottomViewLine = view.findViewById(R.id.view_interesting_bottom_line);
        controlsView.mBottomViewSpace = view.findViewById(R.id.view_interesting_bottom_space);
        controlsView.mHotCommentContentContainer = (LinearLayout) view.findViewById(R.id.linear_hot_comment_container);
        controlsView.mImageShen = (ImageView) view.findViewById(R.id.image_shen);
        controlsView.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        controlsView.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        controlsView.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        controlsView.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        controlsView.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        controlsView.mAccusation = (TextView) view.findViewById(R.id.text_accusation);
        controlsView.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        controlsView.mContent = (TextView) view.findViewById(R.id.text_interesting);
        controlsView.mFelling = (LinearLayout) view.findViewById(R.id.linear_felling);
        controlsView.mFellingImage = (ImageView) view.findViewById(R.id.image_felling);
        controlsView.mFellingText = (TextView) view.findViewById(R.id.text_felling);
        controlsView.mComment = (LinearLayout) view.findViewById(R.id.linear_comment);
        controlsView.mCommentImage = (ImageView) view.findViewById(R.id.image_comment);
        controlsView.mCommentText = (TextView) view.findViewById(R.id.text_comment);
        controlsView.mShare = (LinearLayout) view.findViewById(R.id.linear_share);
        controlsView.mShareImage = (ImageView) view.findViewById(R.id.image_share);
        controlsView.mShareText = (TextView) view.findViewById(R.id.text_share);
        controlsView.mLike = (LinearLayout) view.findViewById(R.id.linear_like);
        controlsView.mLikeImage = (ImageView) view.findViewById(R.id.image_like);
        controlsView.mLikeText = (TextView) view.findViewById(R.id.text_like);
        controlsView.mPublicState = (ImageView) view.findViewById(R.id.image_public_state);
        controlsView.mHotCommentView = view.findViewById(R.id.relative_hot_comment);
        controlsView.mHotCommentUserHead = (ImageView) view.findViewById(R.id.img_comment_user_face);
        controlsView.mHotCommentUserName = (TextView) view.findViewById(R.id.text_comment_user_name);
        controlsView.mHotCommentCreateTime = (TextView) view.findViewById(R.id.text_comment_create_time);
        controlsView.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);
        controlsView.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        controlsView.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        controlsView.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        controlsView.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);
        controlsView.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        controlsView.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        controlsView.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        controlsView.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        controlsView.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);
        // The hot comment's progress ring draws no circle behind its text and uses size 18,
        // smaller than the 27 of the main ring in the image layouts.
        controlsView.mHotCommentProgressBar.setCricleColor(Color.TRANSPARENT);
        controlsView.mHotCommentProgressBar.setTextSize(18);
        // Listeners that need the whole holder find it under tag_view on the view they are
        // attached to. The voice bar gets the voice icon instead, because that icon is what the
        // voice listener animates.
        controlsView.mContent.setTag(R.string.tag_view, controlsView);
        controlsView.mHotCommentVoiceBar.setTag(R.string.tag_view, controlsView.mHotCommentVoiceImage);
        controlsView.mFelling.setTag(R.string.tag_view, controlsView);
        controlsView.mLike.setTag(R.string.tag_view, controlsView);
        // The listener objects are static and shared by every item, so all per-item data must come
        // from tags rather than from captured variables.
        controlsView.mAccusation.setOnClickListener(onAccusationButtonClickListener);
        controlsView.mContent.setOnTouchListener(onTextContentTouchListener);
        controlsView.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        controlsView.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);
        controlsView.mFelling.setOnClickListener(onFellingButtonClickListener);
        controlsView.mComment.setOnClickListener(onCommentButtonClickListener);
        controlsView.mShare.setOnClickListener(onShareButtonClickListener);
        controlsView.mLike.setOnClickListener(onLikeButtonClickListener);

        // fillViewWithData, updateViewThemeByNightMode and the comment listeners find the holder
        // again through this root tag.
        view.setTag(controlsView);
        return view;
    }

    /**
     * Builds a static image item. It has the text item's children plus the content area, image
     * container, image, fullscreen button, progress ring and load-failed panel, with the image
     * touch, retry and fullscreen listeners attached.
     */
    private static View createStaticImageView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_interesting_item_staticimage, null, false);
        InterestingViewHolder controlsView = new InterestingViewHolder();

        controlsView.mTopViewLine = view.findViewById(R.id.view_interesting_top_line);
        controlsView.mBottomViewAd = view.findViewById(R.id.linear_bottom_view_ad);
        controlsView.mBottomViewAdLine = view.findViewById(R.id.view_interesting_bottom_line_ad);
        controlsView.mBottomViewAdSpace = view.findViewById(R.id.view_interesting_bottom_space_ad);
        controlsView.mBottomViewLine = view.findViewById(R.id.view_interesting_bottom_line);
        controlsView.mBottomViewSpace = view.findViewById(R.id.view_interesting_bottom_space);
        controlsView.mHotCommentContentContainer = (LinearLayout) view.findViewById(R.id.linear_hot_comment_container);
        controlsView.mImageShen = (ImageView) view.findViewById(R.id.image_shen);
        controlsView.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        controlsView.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        controlsView.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        controlsView.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        controlsView.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        controlsView.mAccusation = (TextView) view.findViewById(R.id.text_accusation);
        controlsView.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        controlsView.mContent = (TextView) view.findViewById(R.id.text_interesting);
        controlsView.mContentArea = (RelativeLayout) view.findViewById(R.id.relative_content_area);
        controlsView.mImageContainer = (LinearLayout) view.findViewById(R.id.linear_image_container);
        controlsView.mStaticImage = (ImageView) view.findViewById(R.id.image_view);
        controlsView.mFullScreenBtn = (LinearLayout) view.findViewById(R.id.linear_fullscreen_btn);
        controlsView.mFullScreenImage = (ImageView) view.findViewById(R.id.image_fullscreen);
        controlsView.mFullScreenText = (TextView) view.findViewById(R.id.text_fullscreen);
        controlsView.mProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage);
        controlsView.mLoadFailedView = (LinearLayout) view.findViewById(R.id.linear_load_failed);
        controlsView.mLoadFailedImage = (ImageView) view.findViewById(R.id.image_load_failed);
        controlsView.mLoadFailedText = (TextView) view.findViewById(R.id.text_load_failed);
        controlsView.mFelling = (LinearLayout) view.findViewById(R.id.linear_felling);
        controlsView.mFellingImage = (ImageView) view.findViewById(R.id.image_felling);
        controlsView.mFellingText = (TextView) view.findViewById(R.id.text_felling);
        controlsView.mComment = (LinearLayout) view.findViewById(R.id.linear_comment);
        controlsView.mCommentImage = (ImageView) view.findViewById(R.id.image_comment);
        controlsView.mCommentText = (TextView) view.findViewById(R.id.text_comment);
        controlsView.mShare = (LinearLayout) view.findViewById(R.id.linear_share);
        controlsView.mShareImage = (ImageView) view.findViewById(R.id.image_share);
        controlsView.mShareText = (TextView) view.findViewById(R.id.text_share);
        controlsView.mLike = (LinearLayout) view.findViewById(R.id.linear_like);
        controlsView.mLikeImage = (ImageView) view.findViewById(R.id.image_like);
        controlsView.mLikeText = (TextView) view.findViewById(R.id.text_like);
        controlsView.mPublicState = (ImageView) view.findViewById(R.id.image_public_state);
        controlsView.mHotCommentView = view.findViewById(R.id.relative_hot_comment);
        controlsView.mHotCommentUserHead = (ImageView) view.findViewById(R.id.img_comment_user_face);
        controlsView.mHotCommentUserName = (TextView) view.findViewById(R.id.text_comment_user_name);
        controlsView.mHotCommentCreateTime = (TextView) view.findViewById(R.id.text_comment_create_time);
        controlsView.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);
        controlsView.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        controlsView.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        controlsView.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        controlsView.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);
        controlsView.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        controlsView.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        controlsView.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        controlsView.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        controlsView.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);
        // The main ring also draws a transparent circle, with text size 27.
        controlsView.mProgressBar.setCricleColor(Color.TRANSPARENT);
        controlsView.mProgressBar.setTextSize(27);
        controlsView.mHotCommentProgressBar.setCricleColor(Color.TRANSPARENT);
        controlsView.mHotCommentProgressBar.setTextSize(18);
        controlsView.mContent.setTag(R.string.tag_view, controlsView);
        controlsView.mHotCommentVoiceBar.setTag(R.string.tag_view, controlsView.mHotCommentVoiceImage);
        // The image and the failed panel both carry the holder, which the touch menu and the retry
        // need.
        controlsView.mStaticImage.setTag(R.string.tag_view, controlsView);
        controlsView.mLoadFailedView.setTag(R.string.tag_view, controlsView);
        controlsView.mFelling.setTag(R.string.tag_view, controlsView);
        controlsView.mLike.setTag(R.string.tag_view, controlsView);
        controlsView.mAccusation.setOnClickListener(onAccusationButtonClickListener);
        controlsView.mStaticImage.setOnTouchListener(onStaticImageTouchListener);
        controlsView.mLoadFailedView.setOnClickListener(onStaticImageReloadListener);
        controlsView.mFullScreenBtn.setOnClickListener(onFullButtonClickListener);
        controlsView.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        controlsView.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);
        controlsView.mFelling.setOnClickListener(onFellingButtonClickListener);
        controlsView.mComment.setOnClickListener(onCommentButtonClickListener);
        controlsView.mShare.setOnClickListener(onShareButtonClickListener);
        controlsView.mLike.setOnClickListener(onLikeButtonClickListener);

        view.setTag(controlsView);
        return view;
    }

    /**
     * Builds a gif item with a play button over the gif. Playback started here goes through
     * playGifImage and stopGifImage, so at most one gif started through them plays at a time.
     */
    private static View createGifView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_interesting_item_gifimage, null, false);
        InterestingViewHolder controlsView = new InterestingViewHolder();

        controlsView.mTopViewLine = view.findViewById(R.id.view_interesting_top_line);
        controlsView.mBottomViewAd = view.findViewById(R.id.linear_bottom_view_ad);
        controlsView.mBottomViewAdLine = view.findViewById(R.id.view_interesting_bottom_line_ad);
        controlsView.mBottomViewAdSpace = view.findViewById(R.id.view_interesting_bottom_space_ad);
        controlsView.mBottomViewLine = view.findViewById(R.id.view_interesting_bottom_line);
        controlsView.mBottomViewSpace = view.findViewById(R.id.view_interesting_bottom_space);
        controlsView.mHotCommentContentContainer = (LinearLayout) view.findViewById(R.id.linear_hot_comment_container);
        controlsView.mImageShen = (ImageView) view.findViewById(R.id.image_shen);
        controlsView.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        controlsView.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        controlsView.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        controlsView.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        controlsView.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        controlsView.mAccusation = (TextView) view.findViewById(R.id.text_accusation);
        controlsView.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        controlsView.mContent = (TextView) view.findViewById(R.id.text_interesting);
        controlsView.mContentArea = (RelativeLayout) view.findViewById(R.id.relative_content_area);
        controlsView.mImageContainer = (LinearLayout) view.findViewById(R.id.linear_image_container);
        controlsView.mGifImage = (GifImageView) view.findViewById(R.id.image_gif);
        controlsView.mPlayButton = (LinearLayout) view.findViewById(R.id.linear_play_button);
        controlsView.mPlayImage = (ImageView) view.findViewById(R.id.image_play);
        // Alpha 168 out of 255 draws the play icon about two thirds opaque (168 / 255 ≈ 0.66).
        controlsView.mPlayImage.setAlpha(168);
        controlsView.mFullScreenBtn = (LinearLayout) view.findViewById(R.id.linear_fullscreen_btn);
        controlsView.mFullScreenImage = (ImageView) view.findViewById(R.id.image_fullscreen);
        controlsView.mFullScreenText = (TextView) view.findViewById(R.id.text_fullscreen);
        controlsView.mProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage);
        controlsView.mLoadFailedView = (LinearLayout) view.findViewById(R.id.linear_load_failed);
        controlsView.mFelling = (LinearLayout) view.findViewById(R.id.linear_felling);
        controlsView.mFellingImage = (ImageView) view.findViewById(R.id.image_felling);
        controlsView.mFellingText = (TextView) view.findViewById(R.id.text_felling);
        controlsView.mComment = (LinearLayout) view.findViewById(R.id.linear_comment);
        controlsView.mCommentImage = (ImageView) view.findViewById(R.id.image_comment);
        controlsView.mCommentText = (TextView) view.findViewById(R.id.text_comment);
        controlsView.mShare = (LinearLayout) view.findViewById(R.id.linear_share);
        controlsView.mShareImage = (ImageView) view.findViewById(R.id.image_share);
        controlsView.mShareText = (TextView) view.findViewById(R.id.text_share);
        controlsView.mLike = (LinearLayout) view.findViewById(R.id.linear_like);
        controlsView.mLikeImage = (ImageView) view.findViewById(R.id.image_like);
        controlsView.mLikeText = (TextView) view.findViewById(R.id.text_like);
        controlsView.mPublicState = (ImageView) view.findViewById(R.id.image_public_state);
        controlsView.mHotCommentView = view.findViewById(R.id.relative_hot_comment);
        controlsView.mHotCommentUserHead = (ImageView) view.findViewById(R.id.img_comment_user_face);
        controlsView.mHotCommentUserName = (TextView) view.findViewById(R.id.text_comment_user_name);
        controlsView.mHotCommentCreateTime = (TextView) view.findViewById(R.id.text_comment_create_time);
        controlsView.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);
        controlsView.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        controlsView.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        controlsView.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        controlsView.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);
        controlsView.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        controlsView.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        controlsView.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        controlsView.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        controlsView.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);
        controlsView.mProgressBar.setCricleColor(Color.TRANSPARENT);
        controlsView.mProgressBar.setTextSize(27);
        controlsView.mHotCommentProgressBar.setCricleColor(Color.TRANSPARENT);
        controlsView.mHotCommentProgressBar.setTextSize(18);
        controlsView.mContent.setTag(R.string.tag_view, controlsView);
        controlsView.mHotCommentVoiceBar.setTag(R.string.tag_view, controlsView.mHotCommentVoiceImage);
        controlsView.mGifImage.setTag(R.string.tag_view, controlsView);
        controlsView.mLoadFailedView.setTag(R.string.tag_view, controlsView);
        controlsView.mFelling.setTag(R.string.tag_view, controlsView);
        controlsView.mLike.setTag(R.string.tag_view, controlsView);
        // The play button points at the gif view, and the gif view in turn points at the holder,
        // so the click handler reaches the holder in two steps.
        controlsView.mPlayButton.setTag(R.string.tag_view, controlsView.mGifImage);
        // Toggles playback. The playing state is read first, then stopGifImage stops whichever gif
        // is registered, and this gif is started again only when it was not playing. A tap on a
        // playing gif therefore only stops it, while a tap on a stopped one also stops any other
        // gif. A view whose drawable is not yet a GifDrawable counts as playing and is not
        // started.
        controlsView.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object objGif = v.getTag(R.string.tag_view);
                if (objGif instanceof GifImageView) {
                    GifImageView gifView = (GifImageView) objGif;
                    InterestingViewHolder controlsView = null;
                    Drawable drawable = gifView.getDrawable();
                    // only a stopped gif gets started
                    boolean playing = true;
                    if (drawable instanceof GifDrawable) {
                        GifDrawable gd = (GifDrawable) drawable;
                        if (gd != null) {
                            playing = gd.isPlaying();
                        }
                    }
                    stopGifImage();
                    if (!playing) {
                        Object objView = gifView.getTag(R.string.tag_view);
                        if (objView instanceof InterestingViewHolder) {
                            controlsView = (InterestingViewHolder) objView;
                        }
                        // controlsView stays null when the gif view's tag is not a holder, and
                        // playGifImage then starts the gif without hiding a play button.
                        playGifImage(gifView, controlsView);
                    }
                }
            }
        });
        controlsView.mGifImage.setTag(R.string.tag_view, controlsView);
        controlsView.mAccusation.setOnClickListener(onAccusationButtonClickListener);
        controlsView.mGifImage.setOnTouchListener(onGifImageTouchListener);
        controlsView.mLoadFailedView.setOnClickListener(onGifImageReloadListener);
        controlsView.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        controlsView.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);
        controlsView.mFelling.setOnClickListener(onFellingButtonClickListener);
        controlsView.mComment.setOnClickListener(onCommentButtonClickListener);
        controlsView.mShare.setOnClickListener(onShareButtonClickListener);
        controlsView.mLike.setOnClickListener(onLikeButtonClickListener);

        view.setTag(controlsView);
        return view;
    }

    /**
     * The gif started last through playGifImage and its holder, or null after stopGifImage. These
     * fields are the only record of which gif is playing, so a gif started any other way is not
     * stopped by stopGifImage.
     */
    public static GifImageView sGifImageView;
    public static InterestingViewHolder sGifControlsView;

    /**
     * Stops the registered gif when its drawable is a live, playing GifDrawable, and shows that
     * item's play button again. Both fields are cleared in every case, even when nothing was
     * playing. Like playGifImage it is synchronized on the class, so the pair is read and written
     * together.
     */
    public synchronized static void stopGifImage() {
        if (sGifImageView != null) {
            Drawable drawable = sGifImageView.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gd = (GifDrawable) drawable;
                if (gd != null && !gd.isRecycled()) {
                    if (gd.isPlaying()) {
                        gd.stop();
                        if (sGifControlsView != null) {
                            if (sGifControlsView.mPlayButton != null) {
                                sGifControlsView.mPlayButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        sGifImageView = null;
        sGifControlsView = null;
    }

    /**
     * Registers v and its holder as the playing gif, then starts the drawable when it is a live
     * GifDrawable that is not yet playing. Before the start it hides the play button, briefly sets
     * the default head image and puts the same drawable back. Registration happens even when
     * nothing starts, so a later stopGifImage still clears it. Callers stop the previous gif
     * first, as the play button handler does.
     */
    public synchronized static void playGifImage(GifImageView v, InterestingViewHolder controlsView) {
        sGifImageView = v;
        sGifControlsView = controlsView;
        Drawable drawable = v.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gd = (GifDrawable) drawable;
            if (gd != null && !gd.isRecycled()) {
                if (!gd.isPlaying()) {
                    if (controlsView != null) {
                        if (controlsView.mPlayButton != null) {
                            controlsView.mPlayButton.setVisibility(View.GONE);
                        }
                    }
                    v.setImageResource(R.drawable.icon_default_head);
                    v.setImageDrawable(gd);
                    gd.start();
                }
            }
        }
    }

    /**
     * Builds a video item around a JCVideoPlayerStandard. The player carries the holder under
     * tag_view for the long-touch menu; its entry, position and mode tags are set in
     * fillViewWithData.
     */
    private static View createVideoView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_interesting_item_video, null, false);
        InterestingViewHolder controlsView = new InterestingViewHolder();

        controlsView.mTopViewLine = view.findViewById(R.id.view_interesting_top_line);
        controlsView.mBottomViewAd = view.findViewById(R.id.linear_bottom_view_ad);
        controlsView.mBottomViewAdLine = view.findViewById(R.id.view_interesting_bottom_line_ad);
        controlsView.mBottomViewAdSpace = view.findViewById(R.id.view_interesting_bottom_space_ad);
        controlsView.mBottomViewLine = view.findViewById(R.id.view_interesting_bottom_line);
        controlsView.mBottomViewSpace = view.findViewById(R.id.view_interesting_bottom_space);
        controlsView.mHotCommentContentContainer = (LinearLayout) view.findViewById(R.id.linear_hot_comment_container);
        controlsView.mImageShen = (ImageView) view.findViewById(R.id.image_shen);
        controlsView.mOutsideContainerView = view.findViewById(R.id.interesting_outside_container);
        controlsView.mInsideContainerView = view.findViewById(R.id.interesting_inside_container);
        controlsView.mFace = (ImageView) view.findViewById(R.id.img_user_face);
        controlsView.mNickName = (TextView) view.findViewById(R.id.text_user_name);
        controlsView.mCreateTime = (TextView) view.findViewById(R.id.text_create_time);
        controlsView.mAccusation = (TextView) view.findViewById(R.id.text_accusation);
        controlsView.mSex = (ImageView) view.findViewById(R.id.img_user_sex);
        controlsView.mContent = (TextView) view.findViewById(R.id.text_interesting);
        controlsView.mVideoView = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        controlsView.mFelling = (LinearLayout) view.findViewById(R.id.linear_felling);
        controlsView.mFellingImage = (ImageView) view.findViewById(R.id.image_felling);
        controlsView.mFellingText = (TextView) view.findViewById(R.id.text_felling);
        controlsView.mComment = (LinearLayout) view.findViewById(R.id.linear_comment);
        controlsView.mCommentImage = (ImageView) view.findViewById(R.id.image_comment);
        controlsView.mCommentText = (TextView) view.findViewById(R.id.text_comment);
        controlsView.mShare = (LinearLayout) view.findViewById(R.id.linear_share);
        controlsView.mShareImage = (ImageView) view.findViewById(R.id.image_share);
        controlsView.mShareText = (TextView) view.findViewById(R.id.text_share);
        controlsView.mLike = (LinearLayout) view.findViewById(R.id.linear_like);
        controlsView.mLikeImage = (ImageView) view.findViewById(R.id.image_like);
        controlsView.mLikeText = (TextView) view.findViewById(R.id.text_like);
        controlsView.mPublicState = (ImageView) view.findViewById(R.id.image_public_state);
        controlsView.mHotCommentView = view.findViewById(R.id.relative_hot_comment);
        controlsView.mHotCommentUserHead = (ImageView) view.findViewById(R.id.img_comment_user_face);
        controlsView.mHotCommentUserName = (TextView) view.findViewById(R.id.text_comment_user_name);
        controlsView.mHotCommentCreateTime = (TextView) view.findViewById(R.id.text_comment_create_time);
        controlsView.mHotCommentText = (TextView) view.findViewById(R.id.text_comment_content);
        controlsView.mHotCommentVoiceView = (LinearLayout) view.findViewById(R.id.view_voice_comment);
        controlsView.mHotCommentVoiceBar = (LinearLayout) view.findViewById(R.id.linear_voice_bar);
        controlsView.mHotCommentVoiceImage = (ImageView) view.findViewById(R.id.image_voice);
        controlsView.mHotCommentVoiceLen = (TextView) view.findViewById(R.id.text_voice_len);
        controlsView.mHotCommentPictureView = (LinearLayout) view.findViewById(R.id.view_picture_comment);
        controlsView.mHotCommentStaticImage = (ImageView) view.findViewById(R.id.image_static_comment);
        controlsView.mHotCommentGifImage = (GifImageView) view.findViewById(R.id.image_gif_comment);
        controlsView.mHotCommentProgressBar = (CircleProgressBar) view.findViewById(R.id.progress_loadimage_comment);
        controlsView.mHotCommentFailedImage = (ImageView) view.findViewById(R.id.image_load_failed_comment);
        controlsView.mHotCommentProgressBar.setCricleColor(Color.TRANSPARENT);
        controlsView.mHotCommentProgressBar.setTextSize(18);
        controlsView.mContent.setTag(R.string.tag_view, controlsView);
        controlsView.mHotCommentVoiceBar.setTag(R.string.tag_view, controlsView.mHotCommentVoiceImage);
        controlsView.mVideoView.setTag(R.string.tag_view, controlsView);
        controlsView.mFelling.setTag(R.string.tag_view, controlsView);
        controlsView.mLike.setTag(R.string.tag_view, controlsView);
        // Registers the static listener on the player class, not on this one player. Players
        // bound in "review" mode carry that mode in tag_mode, and the listener ignores them.
        JCVideoPlayerStandard.setJcUserAction(onVideoUserEvent);
        controlsView.mAccusation.setOnClickListener(onAccusationButtonClickListener);
        controlsView.mHotCommentView.setOnClickListener(onHotCommentViewClickListener);
        controlsView.mHotCommentVoiceBar.setOnClickListener(onHotVoiceCommentClickListener);
        controlsView.mFelling.setOnClickListener(onFellingButtonClickListener);
        controlsView.mComment.setOnClickListener(onCommentButtonClickListener);
        controlsView.mShare.setOnClickListener(onShareButtonClickListener);
        controlsView.mLike.setOnClickListener(onLikeButtonClickListener);

        view.setTag(controlsView);
        return view;
    }

    /**
     * Applies the night or day colours to every themed child. It does nothing if that mode is
     * already recorded in mThemeMode. The inside background colour is stored under tag_color so
     * the comment listeners can pass it to the detail screen. In the day branch there is no null
     * check on the holder, and the unconditional calls below need a layout that has the toolbar
     * and split-line views; the goods and empty layouts do not.
     */
    public static void updateViewThemeByNightMode(View view, int inputInsideViewBackColor, boolean isNightMode) {
        InterestingViewHolder controlsView = (InterestingViewHolder) view.getTag();
        if (isNightMode && controlsView != null) {
            // The mode check skips repeat calls: a second night call on the same item returns at
            // once, while switching to day and back applies everything again.
            if (controlsView.mThemeMode != -1) {
                view.setBackgroundColor(ColorUtils.NightContentBackColor);
                controlsView.mInsideContainerView.setBackgroundColor(ColorUtils.NightContentBackColor);
                // The comment listeners pass this stored colour to the detail screen, so a night
                // item sends the night content colour.
                controlsView.mInsideContainerView.setTag(R.string.tag_color,ColorUtils.NightContentBackColor);

                controlsView.mFace.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                controlsView.mSex.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                controlsView.mNickName.setTextColor(ColorUtils.NightNickNameColor);
                controlsView.mCreateTime.setTextColor(ColorUtils.NightNickNameColor);
                controlsView.mAccusation.setTextColor(ColorUtils.NightAccusationTextColor);
                controlsView.mContent.setTextColor(ColorUtils.NightContentColor);

                controlsView.mFellingImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                controlsView.mFellingText.setTextColor(ColorUtils.NightToolbarTextColor);
                controlsView.mCommentImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                controlsView.mCommentText.setTextColor(ColorUtils.NightToolbarTextColor);
                controlsView.mShareImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                controlsView.mShareText.setTextColor(ColorUtils.NightToolbarTextColor);
                controlsView.mLikeImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                controlsView.mLikeText.setTextColor(ColorUtils.NightToolbarTextColor);
                // Only some layouts have these views: the image only in static image items, the
                // gif and play icon only in gif items, and the player only in video items.
                if (controlsView.mStaticImage != null) {
                    controlsView.mStaticImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
                }
                if (controlsView.mGifImage != null) {
                    controlsView.mGifImage.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
                }
                if (controlsView.mVideoView != null) {
                    // At night the player is dimmed to half opacity, and the day branch restores
                    // it to full opacity; its thumbnail gets the same filter as the images.
                    controlsView.mVideoView.setAlpha(0.5f);
                    controlsView.mVideoView.thumbImageView.setColorFilter(ColorUtils.NightImageFilterColor3, PorterDuff.Mode.MULTIPLY);
                }
                if (controlsView.mPlayImage != null) {
                    controlsView.mPlayImage.setColorFilter(ColorUtils.NightImageFilterColor, PorterDuff.Mode.MULTIPLY);
                }

                if (controlsView.mProgressBar != null) {
                    controlsView.mProgressBar.setProgressColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                    controlsView.mProgressBar.setTextColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                }
                if (controlsView.mLoadFailedImage != null) {
                    controlsView.mLoadFailedImage.setImageResource(R.drawable.icon_load_failed_night);
                }
                if (controlsView.mLoadFailedText != null) {
                    controlsView.mLoadFailedText.setTextColor(ColorUtils.NightNickNameColor);
                }
                if (controlsView.mFullScreenBtn != null) {
                    controlsView.mFullScreenBtn.setBackgroundResource(R.drawable.selector_fullscreen_btn_background_night);
                }
                if (controlsView.mFullScreenImage != null) {
                    controlsView.mFullScreenImage.setImageResource(R.drawable.icon_fullscreen_night);
                }
                if (controlsView.mFullScreenText != null) {
                    controlsView.mFullScreenText.setTextColor(ColorUtils.NightFullScreenTextColor);
                }
                if (controlsView.mHotCommentUserHead != null) {
                    controlsView.mHotCommentUserHead.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                }
                if (controlsView.mHotCommentUserName != null) {
                    controlsView.mHotCommentUserName.setTextColor(ColorUtils.NightNickNameColor);
                }
                if (controlsView.mHotCommentCreateTime != null) {
                    controlsView.mHotCommentCreateTime.setTextColor(ColorUtils.NightNickNameColor);
                }
                if (controlsView.mHotCommentText != null) {
                    controlsView.mHotCommentText.setTextColor(ColorUtils.NightContentColor);
                }
                if (controlsView.mHotCommentVoiceBar != null) {
                    controlsView.mHotCommentVoiceBar.setBackgroundResource(R.drawable.shape_comment_voice_background_night);
                }
                if (controlsView.mHotCommentVoiceImage != null) {
                    controlsView.mHotCommentVoiceImage.setImageResource(R.drawable.icon_comment_voice_night);
                }
                if (controlsView.mHotCommentVoiceLen != null) {
                    controlsView.mHotCommentVoiceLen.setTextColor(ColorUtils.NightToolbarTextColor);
                }
                if (controlsView.mHotCommentStaticImage != null) {
                    controlsView.mHotCommentStaticImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                }
                if (controlsView.mHotCommentGifImage != null) {
                    controlsView.mHotCommentGifImage.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);
                }
                if (controlsView.mHotCommentProgressBar != null) {
                    controlsView.mHotCommentProgressBar.setProgressColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                    controlsView.mHotCommentProgressBar.setTextColor(ColorUtils.NightInterestingItemLoadingProgressBarColor);
                }
                if (controlsView.mHotCommentFailedImage != null) {
                    controlsView.mHotCommentFailedImage.setImageResource(R.drawable.icon_load_failed_night);
                }
                controlsView.mTopViewLine.setBackgroundColor(ColorUtils.NightInterestingTopSplitlineBackColor);
                controlsView.mBottomViewAdLine.setBackgroundColor(ColorUtils.NightToolbarSplitlineColor);
                controlsView.mBottomViewLine.setBackgroundColor(ColorUtils.NightToolbarSplitlineColor);
                controlsView.mBottomViewAdSpace.setBackgroundColor(ColorUtils.NightBackColor);
                controlsView.mBottomViewSpace.setBackgroundColor(ColorUtils.NightBackColor);
                controlsView.mHotCommentContentContainer.setBackgroundResource(R.drawable.shape_hot_comment_background_night);
                controlsView.mImageShen.setColorFilter(ColorUtils.NightImageFilterColor2, PorterDuff.Mode.MULTIPLY);

                // The mode is recorded last, after every recolour above has run, so an exception
                // part-way leaves the old mode and the next call tries again.
                controlsView.mThemeMode = -1;
            }
        } else {
            if (controlsView.mThemeMode != 1) {
                view.setBackgroundColor(ColorUtils.DayBackColor);
                // In day mode the inside container takes the caller's colour instead of a fixed
                // one, and tag_color records that colour.
                controlsView.mInsideContainerView.setBackgroundColor(inputInsideViewBackColor);
                controlsView.mInsideContainerView.setTag(R.string.tag_color,inputInsideViewBackColor);

                controlsView.mFace.clearColorFilter();
                controlsView.mSex.clearColorFilter();
                controlsView.mNickName.setTextColor(ColorUtils.DayNickNameColor);
                controlsView.mCreateTime.setTextColor(ColorUtils.DayNickNameColor);
                controlsView.mAccusation.setTextColor(ColorUtils.DayAccusationTextColor);
                controlsView.mContent.setTextColor(ColorUtils.DayContentColor);

                controlsView.mFellingImage.clearColorFilter();
                controlsView.mFellingText.setTextColor(ColorUtils.DayToolbarTextColor);
                controlsView.mCommentImage.clearColorFilter();
                controlsView.mCommentText.setTextColor(ColorUtils.DayToolbarTextColor);
                controlsView.mShareImage.clearColorFilter();
                controlsView.mShareText.setTextColor(ColorUtils.DayToolbarTextColor);
                controlsView.mLikeImage.clearColorFilter();
                controlsView.mLikeText.setTextColor(ColorUtils.DayToolbarTextColor);
                if (controlsView.mStaticImage != null) {
                    controlsView.mStaticImage.clearColorFilter();
                }
                if (controlsView.mGifImage != null) {
                    controlsView.mGifImage.clearColorFilter();
                }
                if (controlsView.mVideoView != null) {
                    controlsView.mVideoView.setAlpha(1.0f);
                    controlsView.mVideoView.thumbImageView.clearColorFilter();
                }

                if (controlsView.mPlayImage != null) {
                    controlsView.mPlayImage.clearColorFilter();
                }
                if (controlsView.mProgressBar != null) {
                    controlsView.mProgressBar.setProgressColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                    controlsView.mProgressBar.setTextColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                }
                if (controlsView.mLoadFailedImage != null) {
                    controlsView.mLoadFailedImage.setImageResource(R.drawable.icon_load_failed_day);
                }
                if (controlsView.mLoadFailedText != null) {
                    controlsView.mLoadFailedText.setTextColor(ColorUtils.DayNickNameColor);
                }
                if (controlsView.mFullScreenBtn != null) {
                    controlsView.mFullScreenBtn.setBackgroundResource(R.drawable.selector_fullscreen_btn_background_day);
                }
                if (controlsView.mFullScreenImage != null) {
                    controlsView.mFullScreenImage.setImageResource(R.drawable.icon_fullscreen_day);
                }
                if (controlsView.mFullScreenText != null) {
                    controlsView.mFullScreenText.setTextColor(ColorUtils.DayFullScreenTextColor);
                }
                if (controlsView.mHotCommentUserHead != null) {
                    controlsView.mHotCommentUserHead.clearColorFilter();
                }
                if (controlsView.mHotCommentUserName != null) {
                    controlsView.mHotCommentUserName.setTextColor(ColorUtils.DayNickNameColor);
                }
                if (controlsView.mHotCommentCreateTime != null) {
                    controlsView.mHotCommentCreateTime.setTextColor(ColorUtils.DayNickNameColor);
                }
                if (controlsView.mHotCommentText != null) {
                    controlsView.mHotCommentText.setTextColor(ColorUtils.DayContentColor);
                }
                if (controlsView.mHotCommentVoiceBar != null) {
                    controlsView.mHotCommentVoiceBar.setBackgroundResource(R.drawable.shape_comment_voice_background_day);
                }
                if (controlsView.mHotCommentVoiceImage != null) {
                    controlsView.mHotCommentVoiceImage.setImageResource(R.drawable.icon_comment_voice_day);
                }
                if (controlsView.mHotCommentVoiceLen != null) {
                    controlsView.mHotCommentVoiceLen.setTextColor(ColorUtils.DayToolbarTextColor);
                }
                if (controlsView.mHotCommentStaticImage != null) {
                    controlsView.mHotCommentStaticImage.clearColorFilter();
                }
                if (controlsView.mHotCommentGifImage != null) {
                    controlsView.mHotCommentGifImage.clearColorFilter();
                }
                if (controlsView.mHotCommentProgressBar != null) {
                    controlsView.mHotCommentProgressBar.setProgressColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                    controlsView.mHotCommentProgressBar.setTextColor(ColorUtils.DayInterestingItemLoadingProgressBarColor);
                }
                if (controlsView.mHotCommentFailedImage != null) {
                    controlsView.mHotCommentFailedImage.setImageResource(R.drawable.icon_load_failed_day);
                }
                controlsView.mTopViewLine.setBackgroundColor(ColorUtils.DayInterestingTopSplitlineBackColor);
                controlsView.mBottomViewAdLine.setBackgroundColor(ColorUtils.DayToolbarSplitlineColor);
                controlsView.mBottomViewLine.setBackgroundColor(ColorUtils.DayToolbarSplitlineColor);
                controlsView.mBottomViewAdSpace.setBackgroundColor(ColorUtils.DayInterestingSpaceBackColor);
                controlsView.mBottomViewSpace.setBackgroundColor(ColorUtils.DayInterestingSpaceBackColor);
                controlsView.mHotCommentContentContainer.setBackgroundResource(R.drawable.shape_hot_comment_background_day);
                controlsView.mImageShen.clearColorFilter();

                controlsView.mThemeMode = 1;
            }
        }
    }

    /**
     * Inflates a fresh view for a type id from getViewType. S_AD_TYPE and any id without a branch
     * here produce the empty view.
     */
    public static View createViewByType(Context context, int viewType) {
        if (viewType == S_TEXT_TYPE) {
            return createTextView(context);
        } else if (viewType == S_IMAGE_STATIC_TYPE) {
            return createStaticImageView(context);
        } else if (viewType == S_IMAGE_GIF_TYPE) {
            return createGifView(context);
        } else if (viewType == S_VIDEO_TYPE) {
            return createVideoView(context);
        } else if (viewType == S_FANLI_TYPE) {
            return createFanliGoodsView(context);
        }
        return createEmptyView(context);
    }

    /**
     * Binds one entry into a view that createViewByType made for the same type id, since the
     * holder fields touched depend on the layout. Goods entries fill only their four views. Other
     * types get per-entry tags for the shared listeners, the header and text, media sized from the
     * screen, the felling, comment and share counts, the like state, a publication badge in
     * "mycreate" mode and, outside "review" mode, the hot comment.
     */
    public static void fillViewWithData(Context context, String mode, View view, InterestingInfo data, long position, boolean isNightMode, boolean showBottomAd) {
        int viewType = getViewType(data);
        InterestingViewHolder controlsView = (InterestingViewHolder) view.getTag();
        // A goods entry reuses text fields: its text becomes the title and its hot comment content
        // becomes the subtitle.
        if (viewType == S_FANLI_TYPE) {
            if (controlsView.mContentArea != null) {
                controlsView.mContentArea.setTag(R.string.tag_info, data);
            }
            if (controlsView.mContent != null) {
                controlsView.mContent.setText(data.getText());
            }
            if (controlsView.mCommentText != null) {
                controlsView.mCommentText.setText(data.getHotCommentContent());
            }
            if (controlsView.mStaticImage != null) {
                ImageUtils.display(controlsView.mStaticImage, data.getSmallImage());
            }
        } else {
            // In "mycreate" mode the accusation button is hidden and left without tags. This
            // method never makes it visible again, so the hidden state stays with the view when it
            // is filled again.
            if (controlsView.mAccusation != null) {
                if ("mycreate".equals(mode)) {
                    controlsView.mAccusation.setVisibility(View.GONE);
                } else {
                    controlsView.mAccusation.setTag(R.string.tag_info, data);
                    controlsView.mAccusation.setTag(R.string.tag_pos, position);
                }
            }
            if (controlsView.mContent != null) {
                // In "review" mode the touch listeners are removed so that no context menu opens;
                // nothing here attaches them again.
                if ("review".equals(mode)) {
                    controlsView.mContent.setOnTouchListener(null);
                }
                controlsView.mContent.setTag(R.string.tag_info, data);
                controlsView.mContent.setTag(R.string.tag_pos, position);
            }
            if (controlsView.mStaticImage != null) {
                if ("review".equals(mode)) {
                    controlsView.mStaticImage.setOnTouchListener(null);
                }
                controlsView.mStaticImage.setTag(R.string.tag_info, data);
                controlsView.mStaticImage.setTag(R.string.tag_pos, position);
            }
            if (controlsView.mGifImage != null) {
                if ("review".equals(mode)) {
                    controlsView.mGifImage.setOnTouchListener(null);
                }
                controlsView.mGifImage.setTag(R.string.tag_info, data);
                controlsView.mGifImage.setTag(R.string.tag_pos, position);
            }
            if (controlsView.mLoadFailedView != null) {
                controlsView.mLoadFailedView.setTag(R.string.tag_info, data);
            }
            if (controlsView.mVideoView != null) {
                // The mode is kept on this player only; in "review" mode the shared listener
                // skips long-touch menus and the monitor for it.
                controlsView.mVideoView.setTag(R.string.tag_mode, mode);
                controlsView.mVideoView.setTag(R.string.tag_info, data);
                controlsView.mVideoView.setTag(R.string.tag_pos, position);
            }
            // tag_view on the hot comment and comment views is the root view, not the holder; the
            // comment listeners go through its tag to reach the holder and its tag_color.
            if (controlsView.mHotCommentView != null) {
                controlsView.mHotCommentView.setTag(R.string.tag_info, data);
                controlsView.mHotCommentView.setTag(R.string.tag_view, view);
                controlsView.mHotCommentView.setTag(R.string.tag_pos, position);
            }
            // Set on every fill, even when the voice URL is null or empty, so a reused bar does
            // not keep the previous entry's URL.
            if (controlsView.mHotCommentVoiceBar != null) {
                controlsView.mHotCommentVoiceBar.setTag(R.string.tag_url, data.getHotCommentVoice());
            }
            if (controlsView.mFelling != null) {
                controlsView.mFelling.setTag(R.string.tag_info, data);
                controlsView.mFelling.setTag(R.string.tag_mode, mode);
            }
            if (controlsView.mComment != null) {
                controlsView.mComment.setTag(R.string.tag_info, data);
                controlsView.mComment.setTag(R.string.tag_view, view);
                controlsView.mComment.setTag(R.string.tag_pos, position);
            }
            if (controlsView.mShare != null) {
                controlsView.mShare.setTag(R.string.tag_info, data);
            }
            if (controlsView.mLike != null) {
                controlsView.mLike.setTag(R.string.tag_info, data);
                controlsView.mLike.setTag(R.string.tag_mode, mode);
            }
            // The bottom ad strip follows the caller's flag on every fill, so a reused view does
            // not keep the previous setting.
            if (!showBottomAd) {
                controlsView.mBottomViewAd.setVisibility(View.GONE);
            } else {
                controlsView.mBottomViewAd.setVisibility(View.VISIBLE);
            }
            // The face value goes through AppUrls to build a URL. An empty result shows the
            // default head instead of leaving the previous entry's picture.
            String creatorFace = AppUrls.getMiddleFaceUrl(data.getCreatorFace());
            if (!TextUtils.isEmpty(creatorFace)) {
                ImageUtils.displayHead(controlsView.mFace, creatorFace);
            } else {
                controlsView.mFace.setImageResource(R.drawable.icon_default_head);
            }
            controlsView.mNickName.setText(data.getCreatorName());
            controlsView.mCreateTime.setText(data.getCreateTime());
            // Sex value 1 shows the male icon, and every other value, 0 included, shows the female
            // icon.
            if (data.getCreatorSex() == 1) {
                controlsView.mSex.setImageResource(R.drawable.icon_male);
            } else {
                controlsView.mSex.setImageResource(R.drawable.icon_female);
            }
            // The text passes through TextReplacer first and is set as spannable. Text that is
            // empty after replacement hides the view.
            String text = TextReplacer.ReplaceSymbols(data.getText());
            if (!TextUtils.isEmpty(text)) {
                controlsView.mContent.setVisibility(View.VISIBLE);
                controlsView.mContent.setText(text, TextView.BufferType.SPANNABLE);
            } else {
                controlsView.mContent.setVisibility(View.GONE);
            }
            if (viewType == S_IMAGE_STATIC_TYPE) {
                int screenWidth = DisplayUtils.getScreenWidthPx(context);
                int screenHeight = DisplayUtils.getScreenHeightPx(context);
                int width = screenWidth - DisplayUtils.dp2px(context, 16);
                // The height keeps the image's aspect ratio at the item width, which is the screen
                // width minus 16 dp. Example: a 1080 px screen with 16 dp = 48 px gives 1032 px,
                // and a 600x900 image then gets 1548 px. An image width of 0 leaves the height
                // to wrap the content.
                int imgHeight = data.getImageWidth() > 0 ? (int) (width * ((double) data.getImageHeight() / (double) data.getImageWidth())) : ViewGroup.LayoutParams.WRAP_CONTENT;
                int maxHeight = (int) (screenHeight * 1.3);
                // images taller than maxHeight are cut and get a fullscreen button
                int visibleHeight = imgHeight;
                // Example with a 1920 px tall screen, so maxHeight is 2496. A 1548 px image fits:
                // the container is 1548 and no button shows. A 3000 px image exceeds it, so the
                // container is cut to 0.85 × 1920 = 1632 and the fullscreen button appears. An
                // unknown image width leaves both heights at WRAP_CONTENT, which is never above
                // the limits.
                if (imgHeight > maxHeight) {
                    visibleHeight = (int) (screenHeight * 0.85);
                }
                // The image keeps its full computed height, and the container's height, which can
                // be smaller, limits how much of it is shown.
                LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) controlsView.mStaticImage.getLayoutParams();
                lpImage.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lpImage.height = imgHeight;
                controlsView.mStaticImage.setLayoutParams(lpImage);
                RelativeLayout.LayoutParams lpContainer = (RelativeLayout.LayoutParams) controlsView.mImageContainer.getLayoutParams();
                lpContainer.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (lpImage.height > visibleHeight) {
                    lpContainer.height = visibleHeight;
                } else {
                    lpContainer.height = lpImage.height;
                }
                controlsView.mImageContainer.setLayoutParams(lpContainer);
                if (lpImage.height > maxHeight) {
                    controlsView.mFullScreenBtn.setVisibility(View.VISIBLE);
                } else {
                    controlsView.mFullScreenBtn.setVisibility(View.GONE);
                }
                // The load runs only when ImageUtils says the view needs it, so filling again with
                // the same entry keeps the shown image. The fullscreen button gets the URL only
                // when a load is started.
                String url = data.getSmallImage();
                if (ImageUtils.isNeedReload(url, controlsView.mStaticImage)) {
                    controlsView.mContentArea.setVisibility(View.INVISIBLE);
                    controlsView.mProgressBar.setVisibility(View.VISIBLE);
                    controlsView.mProgressBar.setMax(100);
                    controlsView.mProgressBar.setProgress(1);
                    controlsView.mLoadFailedView.setVisibility(View.GONE);
                    if (url != null) {
                        ImageUtils.displayImageWithProgressBar(url, controlsView.mContentArea, controlsView.mStaticImage, controlsView.mProgressBar, controlsView.mLoadFailedView);
                        controlsView.mFullScreenBtn.setTag(R.string.tag_url, url);
                    }
                }
            } else if (viewType == S_IMAGE_GIF_TYPE) {
                // Gif height follows the same width-ratio rule as static images, but with no cap
                // and no fullscreen button.
                int screenWidth = DisplayUtils.getScreenWidthPx(context);
                int width = screenWidth - DisplayUtils.dp2px(context, 16);
                RelativeLayout.LayoutParams lpImage = (RelativeLayout.LayoutParams) controlsView.mGifImage.getLayoutParams();
                lpImage.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lpImage.height = data.getImageWidth() > 0 ? (int) (width * ((double) data.getImageHeight() / (double) data.getImageWidth())) : ViewGroup.LayoutParams.WRAP_CONTENT;
                controlsView.mGifImage.setLayoutParams(lpImage);
                String url = data.getGifImage();
                if (!TextUtils.isEmpty(url)) {
                    if (GifDrawableGetter.isNeedReload(url, controlsView.mGifImage)) {
                        controlsView.mContentArea.setVisibility(View.INVISIBLE);
                        controlsView.mProgressBar.setVisibility(View.VISIBLE);
                        controlsView.mProgressBar.setMax(100);
                        controlsView.mProgressBar.setProgress(1);
                        controlsView.mLoadFailedView.setVisibility(View.GONE);

                        GifDrawableGetter.display(url, controlsView.mContentArea, controlsView.mGifImage, controlsView.mProgressBar, controlsView.mLoadFailedView);
                        // A new load shows the play button again, because a freshly loaded gif is
                        // not registered as playing. An empty URL leaves the view as it was.
                        controlsView.mPlayButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (viewType == S_VIDEO_TYPE) {
                // Example with a 1032 px item width and a 1920 px screen height, which gives a cap
                // of 1440. A 1920×1080 video gets 1032 × 1080 / 1920 = 580 px, while a 1080×1920
                // video computes to 1834 and is held at 1440. An unknown width or height gives a
                // fixed 200 dp.
                int videoWidth = data.getImageWidth();
                int videoHeight = data.getImageHeight();
                ViewGroup.LayoutParams lp = controlsView.mVideoView.getLayoutParams();
                if (videoWidth > 0 && videoHeight > 0) {
                    int screenWidth = DisplayUtils.getScreenWidthPx(context);
                    int screenHeight = DisplayUtils.getScreenHeightPx(context);
                    int width = screenWidth - DisplayUtils.dp2px(context, 16);
                    int imgHeight = (int) (width * ((double) videoHeight / (double) videoWidth));
                    int maxHeight = (int) (screenHeight * 0.75);
                    if (imgHeight <= maxHeight) {
                        lp.height = imgHeight;
                    } else {
                        lp.height = maxHeight;
                    }
                } else {
                    lp.height = DisplayUtils.dp2px(context, 200);
                }
                controlsView.mVideoView.setLayoutParams(lp);
                // Points the player at the entry's video and shows the entry's small image as its
                // thumbnail.
                controlsView.mVideoView.setUp(data.getVideo(), 1, "");
                ImageUtils.display(controlsView.mVideoView.thumbImageView, data.getSmallImage());
            }
            // The user's felling for this entry comes from the app's stored felling info, keyed by
            // the current user id and the entry id as a string. Values 0 to 3 each pick an icon,
            // the matching counter and a night or day text colour; any other value shows the plain
            // thumb icon with the top count. Status 0 shows the same count as that fallback, only
            // with the selected icon.
            int status = IgoApp.getInstance().getFellingInfo().getFelling(IgoApp.getInstance().getUserInfo().getId(), "" + data.getId());
            if (status == 0) {
                ImageUtils.display(controlsView.mFellingImage, "drawable://" + R.drawable.icon_thumbup_selected);
                controlsView.mFellingText.setText("" + data.getTopNum());
                if (isNightMode) {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#5F1A0E"));
                } else {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#e04023"));
                }
            } else if (status == 1) {
                ImageUtils.display(controlsView.mFellingImage, "drawable://" + R.drawable.icon_felling_speechless);
                controlsView.mFellingText.setText("" + data.getSpeechlessNum());
                if (isNightMode) {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#4D3221"));
                } else {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#714a31"));
                }
            } else if (status == 2) {
                ImageUtils.display(controlsView.mFellingImage, "drawable://" + R.drawable.icon_felling_angry);
                controlsView.mFellingText.setText("" + data.getAngryNum());
                if (isNightMode) {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#661C0B"));
                } else {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#e54728"));
                }
            } else if (status == 3) {
                ImageUtils.display(controlsView.mFellingImage, "drawable://" + R.drawable.icon_felling_cry);
                controlsView.mFellingText.setText("" + data.getCryNum());
                if (isNightMode) {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#463E2A"));
                } else {
                    controlsView.mFellingText.setTextColor(Color.parseColor("#a49163"));
                }
            } else {
                ImageUtils.display(controlsView.mFellingImage, "drawable://" + R.drawable.icon_thumbup_normal);
                controlsView.mFellingText.setText("" + data.getTopNum());
                if (isNightMode) {
                    controlsView.mFellingText.setTextColor(ColorUtils.NightInterestingToolbarTextColor);
                } else {
                    controlsView.mFellingText.setTextColor(ColorUtils.DayInterestingToolbarTextColor);
                }
            }
            // A count of zero or less shows the caption string resource instead of a number.
            int commentNum = data.getCommentNum();
            if (commentNum > 0) {
                controlsView.mCommentText.setText("" + commentNum);
            } else {
                controlsView.mCommentText.setText(R.string.caption_take_the_sofa);
            }
            controlsView.mShareText.setText("" + data.getShareNum());
            // LikeAction, the same class the like listener calls, sets the like button from the
            // entry.
            LikeAction.updateState(controlsView, data);
            // Only "mycreate" items show a publication badge. The five listed checked/state pairs
            // each pick an icon; for example, checked 1 with state 1 picks the published one. Any
            // other pair keeps whatever icon the view showed before, yet the badge is still made
            // visible.
            if ("mycreate".equals(mode)) {
                if (controlsView.mPublicState != null) {
                    int checked = data.getChecked();
                    int state = data.getState();
                    if (checked == 0 && state == 0) {
                        ImageUtils.display(controlsView.mPublicState, "drawable://" + R.drawable.icon_state_pending);
                    } else if (checked == 1 && state == 0) {
                        ImageUtils.display(controlsView.mPublicState, "drawable://" + R.drawable.icon_state_passed);
                    } else if (checked == 1 && state == 1) {
                        ImageUtils.display(controlsView.mPublicState, "drawable://" + R.drawable.icon_state_published);
                    } else if (checked == -1 && state == 0) {
                        ImageUtils.display(controlsView.mPublicState, "drawable://" + R.drawable.icon_state_rejected);
                    } else if (checked == 1 && state == -1) {
                        ImageUtils.display(controlsView.mPublicState, "drawable://" + R.drawable.icon_state_offline);
                    }
                    controlsView.mPublicState.setVisibility(View.VISIBLE);
                }
            }

            // The hot comment block shows only outside "review" mode, and only for a hot comment
            // id above 0. Its body is chosen in order: text content first, then an image, then a
            // voice clip. An entry with none of the three shows the header and leaves the body
            // views as they were.
            if (!"review".equals(mode)) {
                if (controlsView.mHotCommentView != null) {
                    if (data.getHotCommentId() > 0) {
                        // head
                        if (controlsView.mHotCommentUserHead != null) {
                            String url = AppUrls.getMiddleFaceUrl(data.getHotCommentCreatorFace());
                            if (!TextUtils.isEmpty(url)) {
                                ImageUtils.displayHead(controlsView.mHotCommentUserHead, url);
                            } else {
                                controlsView.mHotCommentUserHead.setImageResource(R.drawable.icon_default_head);
                            }
                        }
                        // name
                        if (controlsView.mHotCommentUserName != null) {
                            controlsView.mHotCommentUserName.setText(data.getHotCommentCreatorName());
                        }
                        // time
                        if (controlsView.mHotCommentCreateTime != null) {
                            String time = data.getHotCommentCreateTime();
                            if (!TextUtils.isEmpty(time)) {
                                // The stored time is parsed with the pattern yyyy/MM/dd HH:mm:ss
                                // and shown in the friendly format from DateTimeUtils; an empty
                                // time hides the field.
                                String timeStr = DateTimeUtils.getFriendlyDisplayTime(DateTimeUtils.parseDate("yyyy/MM/dd HH:mm:ss", time).getTime());
                                controlsView.mHotCommentCreateTime.setText(timeStr);
                                controlsView.mHotCommentCreateTime.setVisibility(View.VISIBLE);
                            } else {
                                controlsView.mHotCommentCreateTime.setVisibility(View.GONE);
                            }
                        }
                        // content
                        if (!TextUtils.isEmpty(data.getHotCommentContent())) {
                            // text
                            if (controlsView.mHotCommentVoiceView != null) {
                                controlsView.mHotCommentVoiceView.setVisibility(View.GONE);
                            }
                            if (controlsView.mHotCommentPictureView != null) {
                                controlsView.mHotCommentPictureView.setVisibility(View.GONE);
                            }
                            if (controlsView.mHotCommentText != null) {
                                controlsView.mHotCommentText.setText(data.getHotCommentContent());
                                controlsView.mHotCommentText.setVisibility(View.VISIBLE);
                            }
                        } else if (!TextUtils.isEmpty(data.getHotCommentImage())) {
                            // picture
                            if (controlsView.mHotCommentText != null) {
                                controlsView.mHotCommentText.setVisibility(View.GONE);
                            }
                            if (controlsView.mHotCommentVoiceView != null) {
                                controlsView.mHotCommentVoiceView.setVisibility(View.GONE);
                            }
                            String imageUrl = data.getHotCommentImage();
                            int width = data.getHotCommentImageWidth();
                            int height = data.getHotCommentImageHeight();
                            // Scales the picture so that neither side exceeds 43% of the screen
                            // width, keeping its shape. Example on a 1080 px screen, where maxSize
                            // is 464: an 800×600 image becomes 464×348, a 600×900 image becomes
                            // 309×464, and a 300×200 image stays as it is.
                            int maxSize = (int) (DisplayUtils.getScreenWidthPx(IgoApp.getContext()) * 0.43f);
                            if (width > maxSize || height > maxSize) {
                                if (width > height) {
                                    height = (int) ((float) maxSize * (float) (height) / (float) (width));
                                    width = maxSize;
                                } else {
                                    width = (int) ((float) maxSize * (float) (width) / (float) (height));
                                    height = maxSize;
                                }
                            }
                            // The URL suffix, compared in lower case, decides between the gif view
                            // and the static view, so ".GIF" also counts as a gif.
                            if (imageUrl.toLowerCase().endsWith(".gif")) {
                                // A new gif load first stops the drawable still in the view,
                                // whether from this entry or an earlier one. It then hides both
                                // pictures and the failed icon and shows the ring at 1 of 100. The
                                // gif view gets the scaled size and is passed as both the
                                // container and the target of the load.
                                if (GifDrawableGetter.isNeedReload(imageUrl, controlsView.mHotCommentGifImage)) {
                                    Drawable drawable = controlsView.mHotCommentGifImage.getDrawable();
                                    if (drawable instanceof GifDrawable) {
                                        GifDrawable gd = (GifDrawable) drawable;
                                        if (gd != null && !gd.isRecycled()) {
                                            if (gd.isPlaying()) {
                                                gd.stop();
                                            }
                                        }
                                    }
                                    if (controlsView.mHotCommentStaticImage != null) {
                                        controlsView.mHotCommentStaticImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentProgressBar != null) {
                                        controlsView.mHotCommentProgressBar.setVisibility(View.VISIBLE);
                                        controlsView.mHotCommentProgressBar.setMax(100);
                                        controlsView.mHotCommentProgressBar.setProgress(1);
                                    }
                                    if (controlsView.mHotCommentFailedImage != null) {
                                        controlsView.mHotCommentFailedImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentGifImage != null) {
                                        controlsView.mHotCommentGifImage.setVisibility(View.GONE);
                                        ViewGroup.LayoutParams lp = controlsView.mHotCommentGifImage.getLayoutParams();
                                        lp.width = width;
                                        lp.height = height;
                                        controlsView.mHotCommentGifImage.setLayoutParams(lp);
                                        if (imageUrl != null) {
                                            GifDrawableGetter.display(imageUrl, controlsView.mHotCommentGifImage, controlsView.mHotCommentGifImage, controlsView.mHotCommentProgressBar, controlsView.mHotCommentFailedImage);
                                        }
                                    }
                                } else {
                                    // The gif is already loaded, so only the gif view is shown,
                                    // with the ring, the failed icon and the static view hidden.
                                    if (controlsView.mHotCommentProgressBar != null) {
                                        controlsView.mHotCommentProgressBar.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentFailedImage != null) {
                                        controlsView.mHotCommentFailedImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentStaticImage != null) {
                                        controlsView.mHotCommentStaticImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentGifImage != null) {
                                        controlsView.mHotCommentGifImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // Static pictures follow the same steps through ImageUtils, again
                                // passing the static view as both container and target.
                                if (ImageUtils.isNeedReload(imageUrl, controlsView.mHotCommentStaticImage)) {
                                    if (controlsView.mHotCommentGifImage != null) {
                                        controlsView.mHotCommentGifImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentProgressBar != null) {
                                        controlsView.mHotCommentProgressBar.setVisibility(View.VISIBLE);
                                        controlsView.mHotCommentProgressBar.setMax(100);
                                        controlsView.mHotCommentProgressBar.setProgress(1);
                                    }
                                    if (controlsView.mHotCommentFailedImage != null) {
                                        controlsView.mHotCommentFailedImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentStaticImage != null) {
                                        controlsView.mHotCommentStaticImage.setVisibility(View.GONE);
                                        ViewGroup.LayoutParams lp = controlsView.mHotCommentStaticImage.getLayoutParams();
                                        lp.width = width;
                                        lp.height = height;
                                        controlsView.mHotCommentStaticImage.setLayoutParams(lp);
                                        ImageUtils.displayImageWithProgressBar(imageUrl, controlsView.mHotCommentStaticImage, controlsView.mHotCommentStaticImage, controlsView.mHotCommentProgressBar, controlsView.mHotCommentFailedImage);
                                    }
                                } else {
                                    if (controlsView.mHotCommentGifImage != null) {
                                        controlsView.mHotCommentGifImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentProgressBar != null) {
                                        controlsView.mHotCommentProgressBar.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentFailedImage != null) {
                                        controlsView.mHotCommentFailedImage.setVisibility(View.GONE);
                                    }
                                    if (controlsView.mHotCommentStaticImage != null) {
                                        controlsView.mHotCommentStaticImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The picture area itself is made visible after either branch.
                            if (controlsView.mHotCommentPictureView != null) {
                                controlsView.mHotCommentPictureView.setVisibility(View.VISIBLE);
                            }
                        } else if (!TextUtils.isEmpty(data.getHotCommentVoice())) {
                            // voice
                            if (controlsView.mHotCommentText != null) {
                                controlsView.mHotCommentText.setVisibility(View.GONE);
                            }
                            if (controlsView.mHotCommentPictureView != null) {
                                controlsView.mHotCommentPictureView.setVisibility(View.GONE);
                            }
                            // The label is the length followed by two single quotes, so 12 shows
                            // as 12''. One step is the screen width minus 100 dp, split into 15,
                            // and the bar gets one step plus one for each full 4 units of length,
                            // plus 30 dp. Example at 1080 px and 3 px per dp: a step is 52 px, and
                            // length 10 gives 3 steps, so 156 + 90 = 246 px. The length has no
                            // upper bound, so a length of 60 already gives 16 steps.
                            int len = data.getHotCommentVoiceLen();
                            if (controlsView.mHotCommentVoiceLen != null) {
                                controlsView.mHotCommentVoiceLen.setText(len + "''");
                            }
                            if (controlsView.mHotCommentVoiceBar != null) {
                                int w = DisplayUtils.getScreenWidthPx(IgoApp.getContext());
                                int dw = DisplayUtils.dp2px(IgoApp.getContext(), 100);
                                int maxItems = 15;
                                int itemWidth = (w - dw) / maxItems;
                                int itemCount = len / 4 + 1;
                                int barWidth = itemCount * itemWidth + DisplayUtils.dp2px(IgoApp.getContext(), 30);
                                ViewGroup.LayoutParams params = controlsView.mHotCommentVoiceBar.getLayoutParams();
                                params.width = barWidth;
                                controlsView.mHotCommentVoiceBar.setLayoutParams(params);
                            }
                            if (controlsView.mHotCommentVoiceView != null) {
                                controlsView.mHotCommentVoiceView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The block is shown after its body is set up; an entry without a hot
                        // comment hides the whole block.
                        controlsView.mHotCommentView.setVisibility(View.VISIBLE);
                    } else {
                        controlsView.mHotCommentView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (controlsView.mHotCommentView != null) {
                    controlsView.mHotCommentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Polls the player on a background thread. It waits 5 s first, then checks once a second while
     * the state is preparing, playing or buffering. Once the position is within 5 s of the
     * duration, it forces completion and stops watching. Example: with a duration of 60000 ms, the
     * reset fires as soon as the position reaches 55000 ms. Any exception, including an interrupted
     * sleep, ends the loop without a trace.
     */
    private static void startVideoPlayMonitor(final JCVideoPlayer inst) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000l);
                    // watch while preparing, playing or buffering
                    while (inst.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING ||
                            inst.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING ||
                            inst.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING_BUFFERING_START) {
                        int duration = inst.getDuration();
                        int position = inst.getCurrentPositionWhenPlaying();
                        if (duration - 5 * 1000 <= position) {
                            // This runs on the monitor thread; resetVideoState posts the stop and
                            // the completion through UIThread.
                            resetVideoState(inst);
                            break;
                        }
                        Thread.sleep(1 * 1000l);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Forces the shared media player to finish. While the player reports playing, a stop plus
     * onCompletion is posted to the UI thread and the check repeats 100 ms later, until the player
     * no longer plays. Every step is wrapped so that errors end the retries silently. The stop
     * acts on the JCMediaManager instance; the player argument is only passed along to the next
     * retry.
     */
    private static void resetVideoState(final JCVideoPlayer inst) {
        try {
            if (JCMediaManager.instance() != null) {
                if (JCMediaManager.instance().mediaPlayer != null) {
                    if (JCMediaManager.instance().mediaPlayer.isPlaying()) {
                        UIThread.run(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JCMediaManager.instance().mediaPlayer.stop();
                                    JCMediaManager.instance().onCompletion(JCMediaManager.instance().mediaPlayer);
                                } catch (Exception e) {
                                }
                            }
                        });
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetVideoState(inst);
                            }
                        }, 100);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the animated icon of the clip played last, restores the static day or night voice icon
     * and forgets the icon. When the icon holds no AnimationDrawable it is forgotten unchanged.
     * Exceptions are swallowed.
     */
    public static void stopCommentVoicePlayingAnimation() {
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable ad = (AnimationDrawable) drawable;
                    ad.stop();
                    if (IgoApp.getInstance().isNightMode()) {
                        mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.icon_comment_voice_night);
                    } else {
                        mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.icon_comment_voice_day);
                    }
                }
                mCurrPlayingCommentVoiceIcon = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the recorded icon to the animated day or night drawable and starts it. It does nothing
     * until mCurrPlayingCommentVoiceIcon is set, so callers record the icon first, as
     * playCommentVoice does.
     */
    public static void playCommentVoicePlayingAnimation() {
        try {
            if (mCurrPlayingCommentVoiceIcon != null) {
                if (IgoApp.getInstance().isNightMode()) {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_night);
                } else {
                    mCurrPlayingCommentVoiceIcon.setImageResource(R.drawable.anim_comment_voice_day);
                }
                Drawable drawable = mCurrPlayingCommentVoiceIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable ad = (AnimationDrawable) drawable;
                    ad.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles a tap on a voice bar, and stops the running animation first in every case. A tap on
     * the clip started last stops it if it is still playing. Any other URL plays from its
     * downloaded file, replacing the previous player, or starts a download when no file exists
     * yet.
     */
    private static void playCommentVoice(String url, ImageView icon) {
        stopCommentVoicePlayingAnimation();
        try {
            // After a clip finishes, stopCommentVoice clears the stored URL, so a later tap on the
            // same bar plays the clip again instead of matching here.
            if (!TextUtils.isEmpty(mCurrPlayingCommentVoiceUrl) && mCurrPlayingCommentVoiceUrl.equals(url)) {
                if (mCommentVoicePlayer != null && mCommentVoicePlayer.isPlaying()) {
                    stopCommentVoice();
                }
            } else {
                File file = VoiceDownloader.getFile(url);
                if (file != null) {
                    // The icon is recorded and animated before the new player exists, so the
                    // animation starts even while the player is being set up.
                    mCurrPlayingCommentVoiceIcon = icon;
                    playCommentVoicePlayingAnimation();
                    if (mCommentVoicePlayer != null) {
                        if (mCommentVoicePlayer.isPlaying()) {
                            mCommentVoicePlayer.stop();
                        }
                        mCommentVoicePlayer.release();
                        mCommentVoicePlayer = null;
                    }
                    // The player is built on the foreground activity. With no activity, or one
                    // that is finishing, no player is created and the URL is not recorded.
                    final Activity activity = ActivityStack.getForgroundActivity();
                    if (activity != null && !activity.isFinishing()) {
                        mCommentVoicePlayer = new VoicePlayer(activity, file.getAbsolutePath());
                        // Both callbacks go through UIThread before they touch the player and the
                        // icon; an error also shows a toast on the activity captured above.
                        mCommentVoicePlayer.setPlayListener(new VoicePlayer.OnPlayListener() {
                            @Override
                            public void completed() {
                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopCommentVoice();
                                        stopCommentVoicePlayingAnimation();
                                    }
                                });

                            }

                            @Override
                            public void error() {
                                UIThread.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastShow.centerShort(activity, R.string.hint_voice_play_failed);
                                        stopCommentVoice();
                                        stopCommentVoicePlayingAnimation();
                                    }
                                });

                            }
                        });
                        mCommentVoicePlayer.play();
                        // The URL is recorded only after play() returns, so only a clip whose
                        // playback started counts for the same-URL check.
                        mCurrPlayingCommentVoiceUrl = url;
                    }
                } else {
                    // There is no local file yet, so the user is told the clip is downloading, and
                    // a download starts unless one for this URL is already running. No listener is
                    // passed, so the clip plays only on a later tap.
                    final Activity activity = ActivityStack.getForgroundActivity();
                    if (activity != null && !activity.isFinishing()) {
                        ToastShow.centerShort(activity, R.string.hint_voice_downloading);
                    }
                    if (!VoiceDownloader.isDownloading(url)) {
                        VoiceDownloader.download(url, null);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases the current player and clears the stored URL, swallowing errors. It
     * leaves the icon animation alone, so callers that also want the icon reset call
     * stopCommentVoicePlayingAnimation as well.
     */
    public static void stopCommentVoice() {
        try {
            if (mCommentVoicePlayer != null) {
                if (mCommentVoicePlayer.isPlaying()) {
                    mCommentVoicePlayer.stop();
                }
                mCommentVoicePlayer.release();
                mCommentVoicePlayer = null;
            }
            mCurrPlayingCommentVoiceUrl = null;
        } catch (Exception e) {
        }
    }

    /**
     * Builds a goods item whose holder has only a container, image, title and subtitle; every
     * other holder field stays null. A click on the container opens the entry's link, read from
     * the tag_info that fillViewWithData sets on the container.
     */
    public static View createFanliGoodsView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_interesting_item_fanligoods, null, false);
        InterestingViewHolder controlsView = new InterestingViewHolder();
        controlsView.mContentArea = (RelativeLayout) view.findViewById(R.id.relative_fanli_container);
        controlsView.mStaticImage = (ImageView) view.findViewById(R.id.image_goods);
        controlsView.mContent = (TextView) view.findViewById(R.id.text_title);
        controlsView.mCommentText = (TextView) view.findViewById(R.id.text_sub_title);
        view.setTag(controlsView);
        controlsView.mContentArea.setOnClickListener(onFanliGoodsClickListener);
        return view;
    }
}
