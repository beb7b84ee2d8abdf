/*
 * Shows a URL or an HTML string in a WebView created in code, with an optional custom title bar, a
 * progress bar, an ad banner, a comment entry and a quit confirmation. The static open and
 * openFullScreen overloads turn their flags into "1"/"0" strings and pass them to
 * ActivityStack.switchActivity, and onCreate reads them back as extras input1 to input10 in the
 * same order. onCreate then builds the views, sets up the browser through initBrowser, and calls
 * load. The WebView clients drive the progress bar, the error view and the banner. The refresh
 * action and the error view both call load again.
 */
package com.sellevan.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevan.igo.ActivityStack;
import com.sellevan.igo.BaseActivity;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.R;
import com.sellevan.igo.UIThread;
import com.sellevan.igo.activity.CommentActivity;
import com.sellevan.igo.utils.ColorUtils;
import com.sellevan.widgets.MessageDialog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;

import java.net.URLDecoder;

public class WebActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Either an http(s) URL or raw HTML; load picks which one by its prefix.
	 */
	private String mUrl;
	private boolean mUseProgressBar = true;
	private WebView mWebView = null;
	private ProgressBar mProgressBar;
	/**
	 * An empty or null hint lets back close the page at once, and any other text is shown in a
	 * confirmation dialog first.
	 */
	private String mQuitHint = "";
	private LinearLayout mErrorView;
	private boolean mShowBanner = false;
	private ViewGroup mBannerContainer;
	private BannerView mBannerView = null;
	private String mTitle = "";
	private boolean mShowComment = false;
	private int mCommentNum = 0;
	/**
	 * Sent as a string to CommentActivity, together with mCommentOwnerType, when the comment bar
	 * is tapped.
	 */
	private long mCommentOwnerId = 0;
	private int mCommentOwnerType = 0;

	/**
	 * Every other overload ends here. Each boolean becomes "1" or "0" and each number becomes its
	 * decimal text, because onCreate compares and parses the extras as strings. The argument order
	 * after finishCurrent must stay in step with the input1 to input10 keys that onCreate reads.
	 */
	public static void open(final String url, final boolean showTitleBar, final boolean useProgressBar, final String quitHint, final boolean showBanner, final String title, final boolean showComment, final int commentNum, final long commentOwnnerId, final int commentOwnerType, final boolean finishCurrent)
	{
		String stShowTitleBar = showTitleBar ? "1" : "0";
		String stUseProgressBar = useProgressBar ? "1" : "0";
		String stShowBanner = showBanner ? "1" : "0";
		String stShowComment = showComment ? "1" : "0";
		String stCommentCount = "" + commentNum;
		String stCommentId = "" + commentOwnnerId;
		String stCommentType = "" + commentOwnerType;
		ActivityStack.switchActivity(WebActivity.class, finishCurrent, url, stShowTitleBar, stUseProgressBar, quitHint, stShowBanner, title, stShowComment, stCommentCount, stCommentId, stCommentType);
	}

	public static void open(final String url, final String quitHint, final boolean showBanner, String title, boolean showComment)
	{

		open(url, true, true, quitHint, showBanner, title, showComment, 0, 0l, 0, false);
	}

	public static void open(final String url, final String quitHint, final boolean showBanner, final boolean finishCurrent)
	{
		open(url, true, true, quitHint, showBanner, "", false, 0, 0l, 0, finishCurrent);
	}

	public static void open(final String url, final String title, final boolean showBanner)
	{
		open(url, "", showBanner, title, false);
	}

	public static void open(final String url, final boolean showBanner)
	{

		open(url, "", showBanner);
	}

	/**
	 * Turns the banner off and leaves the comment owner id and type at 0, while letting the caller
	 * pick the title bar, the progress bar and the comment count.
	 */
	public static void openFullScreen(final String url, final boolean showTitleBar, final String quitHint, final boolean useProgressBar, final String title, boolean showComment, int commentNum, final boolean finishCurrent)
	{
		open(url, showTitleBar, useProgressBar, quitHint, false, title, showComment, commentNum, 0l, 0, finishCurrent);
	}

	public static void openFullScreen(final String url, final boolean showTitleBar, final String quitHint, final boolean useProgressBar, final boolean showBanner)
	{
		open(url, showTitleBar, useProgressBar, quitHint, showBanner, "", false, 0, 0l, 0, false);
	}

	/**
	 * Passes showTitleBar=false, so onCreate sets mNoTitleBar and no custom title bar is
	 * installed.
	 */
	public static void openFullScreen(final String url, final String quitHint, final boolean showBanner, String title, boolean showComment)
	{
		open(url, false, true, quitHint, showBanner, title, showComment, 0, 0l, 0, false);
	}

	public static void openFullScreen(final String url, final String quitHint, final boolean showBanner, boolean showComment)
	{
		openFullScreen(url, quitHint, showBanner, "", showComment);
	}

	public static void openFullScreen(final String url, final String quitHint, final boolean showBanner)
	{
		openFullScreen(url, quitHint, showBanner, false);
	}

	public static void openFullScreen(final String url, boolean showBanner)
	{
		openFullScreen(url, "", showBanner);
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		// Without an intent the page opens with no title bar. mUrl then stays null, and load shows
		// nothing.
		mNoTitleBar = true;

		Intent intent = getIntent();

		if (null != intent)
		{
			mUrl = intent.getStringExtra("input1");
			// The title bar is shown only when input2 is exactly "1". A missing extra hides it.
			mNoTitleBar = !"1".equals(intent.getStringExtra("input2"));
			mUseProgressBar = "1".equals(intent.getStringExtra("input3"));
			mQuitHint = intent.getStringExtra("input4");
			mShowBanner = "1".equals(intent.getStringExtra("input5"));
			mTitle = intent.getStringExtra("input6");
			mShowComment = "1".equals(intent.getStringExtra("input7"));
			// input8 to input10 must be numeric strings. open always supplies them, but an intent
			// without them makes parseInt or parseLong throw here.
			mCommentNum = Integer.parseInt(intent.getStringExtra("input8"));
			mCommentOwnerId = Long.parseLong(intent.getStringExtra("input9"));
			mCommentOwnerType = Integer.parseInt(intent.getStringExtra("input10"));
		}

		super.onCreate(icicle);

		setContentView(R.layout.activity_webpage);

		if (!mNoTitleBar)
		{
			// Installs the layout for the custom title bar, which has a right-hand action. Refresh
			// is then bound to that action.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_right_action);

			// A title passed by the caller wins. Otherwise a fixed string is shown, and
			// onReceivedTitle may replace it with the page's title.
			if (!TextUtils.isEmpty(mTitle))
			{
				setTitle(mTitle);
			} else
			{
				setTitle(R.string.title_webpage);
			}

			this.setAction(R.string.title_refresh, onRefreshClickListener);
			bindBackEvent();
		}

		initViews();

		load();
	}

	private void initBanner(ViewGroup bannerContainer)
	{
		// Needs ad markets to be enabled, a container, and no banner yet. Because mBannerView is
		// set once it is created, later page loads do not add a second banner.
		if (IgoApp.getInstance().getSystemInfo().isShowADMarkets() && null != bannerContainer && null == mBannerView)
		{
			// The banner is built on the foreground activity from ActivityStack, and it is skipped
			// if that activity is finishing.
			Activity currentActivity = ActivityStack.getForgroundActivity();

			if (null != currentActivity && !currentActivity.isFinishing())
			{
				BannerView bv = new BannerView(currentActivity, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
				mBannerView = bv;
				bv.setRefresh(30);
				bannerContainer.addView(bv);
				bv.loadAD();
			}
		}
	}

	private void load()
	{
		if (!TextUtils.isEmpty(mUrl))
		{
			if ( mUrl.toLowerCase().startsWith("http://") || mUrl.toLowerCase().startsWith("https://"))
			{
				mWebView.loadUrl(mUrl);
			} else
			{
				mWebView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
			}
		}
	}

	private void initViews()
	{
		mBannerContainer = (ViewGroup) findViewById(R.id.frame_banner_container);

		FrameLayout webview_container = (FrameLayout) findViewById(R.id.frame_webview_container);

		// The WebView is built on the application context and added to the container by hand, not
		// inflated, and onDestroy frees it.
		mWebView = new WebView(IgoApp.getContext());
		if(this.isNightMode())
		{
			mWebView.setBackgroundColor(ColorUtils.NightBackColor);
		}
		else
		{
			mWebView.setBackgroundColor(ColorUtils.DayBackColor);
		}
		

		webview_container.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_loading);

		// When the progress bar is off it stays hidden, because every later show or update first
		// checks mUseProgressBar.
		if (!mUseProgressBar)
		{
			mProgressBar.setVisibility(View.GONE);
		}

		mErrorView = (LinearLayout) findViewById(R.id.linear_error_view);

		mErrorView.setOnClickListener(this);

		initBrowser(mWebView);
		
		// The comment count badge shows only for counts above 0. With a count of 0 the bar is
		// shown without a number.
		if(mShowComment)
		{
			RelativeLayout relativeComment = (RelativeLayout)findViewById(R.id.relative_comment);
			relativeComment.setVisibility(View.VISIBLE);
			relativeComment.setOnClickListener(this);
			TextView textViewCommentNum = (TextView)findViewById(R.id.text_comment_num);
			
			if(mCommentNum > 0)
			{
				textViewCommentNum.setText("" + mCommentNum);
				textViewCommentNum.setVisibility(View.VISIBLE);
			}
			else
			{
				textViewCommentNum.setVisibility(View.GONE);
			}
		}
	}

	private void initBrowser(WebView browser)
	{
		if (null != browser)
		{
			// JavaScript must stay enabled for the pauseGame and resumeGame calls in onPause and
			// onResume to run.
			browser.getSettings().setJavaScriptEnabled(true);

			browser.getSettings().setDomStorageEnabled(true);

			browser.getSettings().setSaveFormData(false);

			browser.getSettings().setAppCacheEnabled(true);
			browser.getSettings().setAllowFileAccess(true);
			browser.getSettings().setDatabaseEnabled(true);
			browser.getSettings().setUseWideViewPort(true);
			browser.getSettings().setDefaultTextEncodingName("UTF-8");
			browser.getSettings().setDefaultFontSize(16);

			browser.getSettings().setSupportZoom(false); // 不支持缩放
			browser.getSettings().setBuiltInZoomControls(false); // 隐藏缩放按钮
			browser.setHorizontalScrollBarEnabled(false); // 水平不显示小方块
			browser.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
			// This overrides the background colour set in initViews with Color.TRANSPARENT.
			browser.setBackgroundColor(Color.TRANSPARENT); // 背景透明

			browser.setWebChromeClient(new WebChromeClient()
			{
				public void onReceivedTitle(WebView view, String title)
				{
					super.onReceivedTitle(view, title);

					// The page title is used only when the caller gave no title.
					if (TextUtils.isEmpty(mTitle))
					{
						WebActivity.this.setTitle(title);
					}
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					super.onProgressChanged(view, newProgress);

					if (mUseProgressBar)
					{
						mProgressBar.setProgress(newProgress);
					}
				}
			});

			browser.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					if (url.startsWith("sms:"))
					{
						sendSms(url);
					} else if (url.startsWith("tel:"))
					{
						callTel(url);
					} else
					{
						view.loadUrl(url);
					}
					return true;
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
					
					if (mUseProgressBar)
					{
						mProgressBar.setVisibility(View.VISIBLE);
					}

					// onReceivedError loads an empty page with a null base URL, which is reported
					// as about:blank. Skipping that URL keeps the error view it just showed from
					// being hidden.
					if (!"about:blank".equals(url))
					{
						mErrorView.setVisibility(View.GONE);
					}

					// 加载网络图片
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						browser.getSettings().setLoadsImagesAutomatically(true); // 加载图片
					} else
					{
						browser.getSettings().setLoadsImagesAutomatically(false); // 不加载图片
					}
				}

				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);

					if (mUseProgressBar)
					{
						mProgressBar.setVisibility(View.GONE);
					}

					if (!browser.getSettings().getLoadsImagesAutomatically())
					{
						browser.getSettings().setLoadsImagesAutomatically(true); // 加载图片
					}

					// The banner is set up on a finished page until one has been created. The work
					// is posted through UIThread.
					if (mShowBanner)
					{
						UIThread.run(new Runnable()
						{
							@Override
							public void run()
							{
								initBanner(mBannerContainer);
							}

						});
					}
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					super.onReceivedError(view, errorCode, description, failingUrl);

					// Replaces the failed page with an empty document, so the error view shows
					// over a blank page. Tapping the error view reloads mUrl.
					view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

					mErrorView.setVisibility(View.VISIBLE);
				}

				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
				{
					// 证书错误时取消加载
					if (handler != null)
					{
						handler.cancel();
					}
				}
			});
		}
	}

	private void sendSms(String url)
	{
		try
		{
			String params = "";

			if (url.startsWith("sms://"))
			{
				params = URLDecoder.decode(url.substring(6));
			} else if (url.startsWith("sms:"))
			{
				params = URLDecoder.decode(url.substring(4));
			}

			if (!TextUtils.isEmpty(params))
			{
				String number = "";
				String body = "";

				int iQuestion = params.indexOf("?");
				int iAnd = params.indexOf("&");

				// The number ends at whichever of '?' and '&' comes first, or at the end of the
				// text when neither is present.
				int iSepar = 0;

				if (iQuestion < 0)
				{
					if (iAnd >= 0)
					{
						iSepar = iAnd;
					} else
					{
						// 没有参数时整个字符串都是号码
						iSepar = params.length();
					}
				} else
				{
					if (iAnd < 0)
					{
						iSepar = iQuestion;
					} else
					{
						iSepar = Math.min(iQuestion, iAnd);
					}
				}

				number = params.substring(0, iSepar);

				// The min keeps the start in range when nothing follows the number. For
				// "sms:12345", iSepar is 5, bodyParams is "", and the body stays empty.
				String bodyParams = params.substring(Math.min(iSepar + 1, params.length()));

				String[] otherParams = bodyParams.split("&");

				if (null != otherParams && otherParams.length > 0)
				{
					for (int i = 0; i < otherParams.length; i++)
					{
						String otherParam = otherParams[i];

						// Only the first body= parameter is used, and any other parameters are
						// ignored.
						if (otherParam.startsWith("body="))
						{
							body = otherParam.substring(5);
							break;
						}
					}
				}

				// Nothing is sent without a number. With smsto: and the sms_body extra, a
				// messaging app opens with the text filled in but not sent.
				if (!TextUtils.isEmpty(number))
				{
					Uri uri = Uri.parse("smsto:" + number);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					intent.putExtra("sms_body", body);
					startActivity(intent);
				}
			}
		}
		catch (Exception e)
		{
			
		}
	}

	private void callTel(String url)
	{
		try
		{
			String number = "";

			if (url.startsWith("tel://"))
			{
				number = URLDecoder.decode(url.substring(6));
			} else if (url.startsWith("tel:"))
			{
				number = URLDecoder.decode(url.substring(4));
			}

			if (!TextUtils.isEmpty(number))
			{
				Uri uri = Uri.parse("tel:" + number);
				// ACTION_DIAL only fills in the dialer. The user must still place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (mWebView != null)
		{
			// Calls a pauseGame function that the loaded page is expected to define. resumeGame is
			// called the same way in onResume.
			mWebView.loadUrl("javascript:pauseGame();");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (mWebView != null)
		{
			mWebView.loadUrl("javascript:resumeGame();");
		}
	}
	
	@Override
	protected boolean backPressed()
	{
		// A non-empty hint swallows the back press and posts message 0. handleMessage then shows
		// the dialog from confirmQuit.
		if(TextUtils.isEmpty(mQuitHint))
		{
			return super.backPressed();
		}
		else
		{
			this.sendEmptyMessage(0);
			return true;
		}
	}

	private void confirmQuit()
	{
		// "Continue" just closes the dialog, and "quit" finishes the top activity through
		// ActivityStack.
		MessageDialog dialog = new MessageDialog.Builder(this.getContext()).setMessage(mQuitHint).setCancelable(true).setNightMode(this.isNightMode()).setOkButton(R.string.caption_play_contine, null).setCancelButton(R.string.caption_play_quit, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ActivityStack.finishTop(null);
			}
		}).build();

		dialog.show();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
			{
				this.confirmQuit();
				break;
			}
		}

		// Message 0 is still passed to the base class after the dialog is shown.
		return super.handleMessage(msg);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The views are removed before destroy, and the field is then nulled so that the refresh
		// and error view handlers, which check for null, skip load.
		if (mWebView != null)
		{
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}

		if (mBannerView != null)
		{
			mBannerView.destroy();
			mBannerView = null;
		}
	}
	
	View.OnClickListener onRefreshClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(mWebView != null)
			{
				load();
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		// A tap on the error view retries load. A tap on the comment bar opens CommentActivity
		// with the owner id and type as strings, and this page stays open beneath it.
		int id = v.getId();

		switch (id)
		{
			case R.id.linear_error_view:
			{
				if (mWebView != null)
				{
					load();
				}
				break;
			}
			case R.id.relative_comment:
			{
				ActivityStack.switchActivity(CommentActivity.class, false, "" + mCommentOwnerId, "" + mCommentOwnerType);
				break;
			}
		}
	}
}
