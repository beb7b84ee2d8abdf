/*
 * Builds a game center screen with three paged lists, of type 1, 2 and 3, under a header that is
 * bound to the pager. Every resume checks a per-user flag and shows a one-time notice dialog when
 * the flag is not yet set. onDestroy unbinds the header from the pager.
 */
package com.sellevan.igo.channel.activity;

import android.os.Bundle;
import android.view.Window;

import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.R.id;
import com.sellevan.igo.channel.view.GameListView;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.igo.utils.ConfigUtils;
import com.sellevan.widgets.HorzViewHeader;
import com.sellevan.widgets.HorzViewPager;
import com.sellevan.widgets.MessageDialog;

public class GameActivity extends BaseActivity {

    private HorzViewPager mViewPager;
    private HorzViewHeader mViewHeader;
    
    private GameListView mPuzzView;
    private GameListView mRoleView;
    private GameListView mCardView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // Android applies a custom title layout through setFeatureInt only after setContentView,
        // so this call must stay below the layout line.
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);
        this.setTitle(R.string.title_game_center);
        this.bindBackEvent();
        
        mViewPager = (HorzViewPager)findViewById(id.game_view_switcher);
        
        // The pages appear in the order they are added. The list of type 1 becomes the first page,
        // then type 2, then type 3, and each page gets its own title string.
        mPuzzView = new GameListView(this);
        mPuzzView.setGameType(1);
        mPuzzView.setNightMode(mNightMode, false);
        mViewPager.addView(mPuzzView, this.getString(R.string.title_puzz_game));
        
        mRoleView = new GameListView(this);
        mRoleView.setGameType(2);
        mRoleView.setNightMode(mNightMode, false);
        mViewPager.addView(mRoleView, this.getString(R.string.title_role_game));
        
        mCardView = new GameListView(this);
        mCardView.setGameType(3);
        mCardView.setNightMode(mNightMode, false);
        mViewPager.addView(mCardView, this.getString(R.string.title_card_game));
        
        mViewHeader = (HorzViewHeader)findViewById(id.pageHeader);
        // The pages must already be added before the header is bound to the pager.
        mViewHeader.setViewPager(mViewPager);
        // if use night mode, set the background of the puzz as the night color
        if (this.isNightMode())
        {
            mPuzzView.setBackgroundColor(ColorUtils.NightBackColor);
        }
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        IgoApp app = IgoApp.getInstance();
        // A missing value reads as false, so a user with no stored flag sees the notice on this
        // resume.
        boolean prompted = app.getConfigInfo().getProperty(app.getUserInfo().getId(), "game_first_prompted", false);
        if (!prompted)
        {
            // The flag is written before the dialog opens, so it is set whether or not the user
            // taps OK.
            ConfigUtils.setProperty(app.getUserInfo().getId(), "game_first_prompted", true);
            MessageDialog.Builder builder = new MessageDialog.Builder(this.getContext());
            builder.setMessage(R.string.hint_first_game_prompt)
                .setCancelable(true)
                .setNightMode(isNightMode())
                .setOkButton(R.string.caption_i_known, null);
            // The dialog is left with only the OK button, and it can also be cancelled, since
            // setCancelable is true.
            builder.hideCancelButton();
            MessageDialog dialog = builder.build();
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() 
    {
        // The header is detached from the pager bound in onCreate before the base teardown runs.
        mViewHeader.setViewPager(null);
        super.onDestroy();
    }
}
