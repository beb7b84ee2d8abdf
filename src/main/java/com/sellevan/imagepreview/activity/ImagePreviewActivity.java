/*
 * Shows a paged preview of pictures, with every setting read from intent extras: "images",
 * "title", "show_desc", "show_dot", "auto_hide", and, for comments, "showComment", "commentNum",
 * "commentOwnerId" and "commentOwnerType". showPage keeps the title and page count, the
 * description and the highlighted dot in step with the pager. Taps on a picture toggle the title
 * bar and the footer, and "auto_hide" hides them after three seconds. The menu saves the page on
 * screen by finding it through the position tag that the pager adapter sets. Comment taps go to a
 * static listener list shared by all instances.
 */
package com.sellevan.imagepreview.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellevan.common.DeviceUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.StringUtils;
import com.sellevan.imagepreview.R;
import com.sellevan.imagepreview.entity.ImageItem;
import com.sellevan.widgets.CircleProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures of the "images" extra, with a title bar (back, title and page, a
 * menu to save the shown picture), a footer (description, page dots) and, for galleries, a
 * comment button that hands the owner to the registered OnCommentClickListeners.
 */
public class ImagePreviewActivity extends Activity implements View.OnClickListener {
    /** Told when the comment button is tapped; returning true closes the preview. */
    public interface OnCommentClickListener {
        /**
         * The owner id and type come from the intent extras, with 0 when they are absent.
         */
        boolean commentClick(long ownerId, int ownerType);
    }

    /**
     * Static, so listeners outlive any one preview and stay until they are removed.
     */
    private static final List<OnCommentClickListener> sCommentClickListeners = new ArrayList<>();

    public static void addCommentClickListener(OnCommentClickListener l) {
        // Adding the same listener twice has no effect.
        if (!sCommentClickListeners.contains(l)) {
            sCommentClickListeners.add(l);
        }
    }

    public static void removeCommentClickListener(OnCommentClickListener l) {
        sCommentClickListeners.remove(l);
    }

    private final Handler mHandler = new Handler();
    /**
     * Posted only when "auto_hide" is set; setChromeVisible and onDestroy take it back off the
     * handler.
     */
    private final Runnable mHideChrome = new Runnable() {
        @Override
        public void run() {
            setChromeVisible(false);
        }
    };

    private List<ImageItem> mImages;
    private String mTitle;
    private ViewPager mPager;
    private View mTitleBar;
    private View mFooter;
    /**
     * Whether the footer has anything to show; setChromeVisible keeps an empty footer hidden when
     * the chrome comes back.
     */
    private boolean mFooterShown;
    private TextView mTitleText;
    private TextView mDescText;
    private LinearLayout mIndicator;
    private View mMenuButton;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_imagepreview);

        Intent intent = getIntent();
        // A missing extra gives an empty list, so every later size check works without null
        // checks.
        mImages = (List<ImageItem>) intent.getSerializableExtra("images");
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mTitle = intent.getStringExtra("title");
        if (mTitle == null) {
            mTitle = getString(R.string.imagepreview_image_preivew_title);
        }
        boolean showDesc = intent.getBooleanExtra("show_desc", false);
        // Dots appear only when asked for and when there is more than one picture.
        boolean showDot = intent.getBooleanExtra("show_dot", false) && mImages.size() > 1;

        mTitleBar = findViewById(R.id.relative_title_bar);
        mFooter = findViewById(R.id.linear_footer);
        mTitleText = (TextView) findViewById(R.id.text_title_page);
        mDescText = (TextView) findViewById(R.id.text_desc);
        mIndicator = (LinearLayout) findViewById(R.id.linear_indicator);
        mMenuButton = findViewById(R.id.linear_menu_button);
        findViewById(R.id.linear_back_button).setOnClickListener(this);
        mMenuButton.setOnClickListener(this);

        findViewById(R.id.linear_desc).setVisibility(showDesc ? View.VISIBLE : View.GONE);
        mIndicator.setVisibility(showDot ? View.VISIBLE : View.GONE);
        mFooterShown = showDesc || showDot;
        mFooter.setVisibility(mFooterShown ? View.VISIBLE : View.GONE);
        // One dot per picture, padded by raw pixels; showPage sets which image each dot shows.
        for (int i = 0; showDot && i < mImages.size(); i++) {
            ImageView dot = new ImageView(this);
            dot.setPadding(6, 0, 6, 0);
            mIndicator.addView(dot);
        }

        View comment = findViewById(R.id.relative_comment);
        if (intent.getBooleanExtra("showComment", false)) {
            comment.setOnClickListener(this);
            int commentNum = intent.getIntExtra("commentNum", 0);
            TextView num = (TextView) findViewById(R.id.text_comment_num);
            num.setText(String.valueOf(commentNum));
            // A count of 0 or less hides the number but keeps the button.
            num.setVisibility(commentNum > 0 ? View.VISIBLE : View.GONE);
        } else {
            comment.setVisibility(View.GONE);
        }

        mPager = (ViewPager) findViewById(R.id.pager_images);
        mPager.setAdapter(new ImagesAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The pager's listener fires only on page changes, so the first page is set up here by
        // hand.
        showPage(0);

        if (intent.getBooleanExtra("auto_hide", false)) {
            // Hides the chrome after 3000 ms unless a tap changes it first.
            mHandler.postDelayed(mHideChrome, 3000);
        }
    }

    private void showPage(int position) {
        // With no images, position 0 already fails this check and only the plain title is shown.
        if (position >= mImages.size()) {
            mTitleText.setText(mTitle);
            return;
        }
        // For title "Photos", 3 images and position 1, this gives "Photos 2", then the split
        // symbol, then "3"; a single picture shows just the title.
        mTitleText.setText(mImages.size() > 1
            ? mTitle + " " + (position + 1) + getString(R.string.imagepreview_split_symbol) + mImages.size()
            : mTitle);
        mDescText.setText(mImages.get(position).getDescription());
        // Only the dot at the current position gets the shining image.
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((ImageView) mIndicator.getChildAt(i)).setImageResource(i == position
                ? R.drawable.imagepreview_icon_dot_shining : R.drawable.imagepreview_icon_dot_normal);
        }
    }

    private void setChromeVisible(boolean visible) {
        // Removing the pending hide makes a manual toggle final instead of being undone by the
        // timer.
        mHandler.removeCallbacks(mHideChrome);
        mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mFooter.setVisibility(visible && mFooterShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linear_back_button) {
            finish();
        } else if (id == R.id.linear_menu_button) {
            showMenu();
        } else if (id == R.id.relative_comment) {
            Intent intent = getIntent();
            long ownerId = intent.getLongExtra("commentOwnerId", 0);
            int ownerType = intent.getIntExtra("commentOwnerType", 0);
            boolean close = false;
            // Iterates over a copy, so a listener may remove itself; every listener is called, and
            // any one that returns true closes the preview.
            for (OnCommentClickListener l : new ArrayList<>(sCommentClickListeners)) {
                close |= l.commentClick(ownerId, ownerType);
            }
            if (close) {
                finish();
            }
        } else {
            // A tap on a picture shows or hides the title bar and the footer.
            setChromeVisible(mTitleBar.getVisibility() != View.VISIBLE);
        }
    }

    private void showMenu() {
        View content = getLayoutInflater().inflate(R.layout.view_context_menu, null);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView list = (ListView) content.findViewById(R.id.list_menu);
        // The menu has a single entry, so any item click saves the picture.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.view_context_menu_item, R.id.text_label,
            new String[]{getString(R.string.imagepreview_save_menu_item)}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                saveCurrentImage();
            }
        });
        popup.showAsDropDown(mMenuButton);
    }

    /** Saves the shown picture as JPEG under a name from its URL; a picture saved before is only pointed to. */
    private void saveCurrentImage() {
        int position = mPager.getCurrentItem();
        // Finds the shown page by the position tag that instantiateItem sets; the result is null
        // if the pager has no such page.
        View page = mPager.findViewWithTag(position);
        if (page == null || position >= mImages.size()) {
            return;
        }
        Drawable drawable = ((ImageView) page.findViewById(R.id.image_scale_view)).getDrawable();
        // A null drawable, or one that is not a bitmap, such as a picture still loading, is not
        // saved.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        String url = mImages.get(position).getImageUrl();
        // The name is the MD5 of the URL, so the same URL always maps to the same file.
        File file = new File(DeviceUtils.getWritePath("/douniwan/images/") + StringUtils.md5(url) + ".jpeg");
        if (file.exists()) {
            // The toast shows where the earlier copy already is.
            Toast.makeText(this, String.format(getString(R.string.hint_image_saved), file.getAbsolutePath()), Toast.LENGTH_LONG).show();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // Deletes a partly written file so that a later save is not mistaken for an earlier
            // one.
            file.delete();
            return;
        }
        // Asks the media scanner to index the new file so gallery apps can see it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(this, R.string.hint_save_succ, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending hide so it cannot run after the activity is gone.
        mHandler.removeCallbacks(mHideChrome);
        super.onDestroy();
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.view_page_item, container, false);
            // The tag is the page's position; saveCurrentImage depends on it.
            page.setTag(position);
            ImageView image = (ImageView) page.findViewById(R.id.image_scale_view);
            // A tap on the picture reaches onClick's last branch and toggles the chrome.
            image.setOnClickListener(ImagePreviewActivity.this);
            // Loads the image, with the page's progress ring and its failure view passed in as
            // well.
            ImageUtils.displayImageWithProgressBar(mImages.get(position).getImageUrl(), null, image,
                (CircleProgressBar) page.findViewById(R.id.progressbar_load), page.findViewById(R.id.image_load_failed));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
