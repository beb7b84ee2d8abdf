/*
 * Sets up the app once per process start, and only in the main process. The main process is the
 * one whose name equals the package name. There it wires up crash handling, notifications, the
 * event bus, HTTP parameter and response handlers, and the image, config, ad, account, analytics,
 * share and astro helpers. It then loads per-user records and auto-logs in on a background thread.
 * Push setup runs in every process. One static instance of each shared info object is handed out
 * by the getters, and a logout event resets the user record and blanks the stored credentials.
 */
package com.sellevan.igo;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.hss01248.notifyutil.NotifyUtil;
import com.sellevan.common.DeviceUtils;
import com.sellevan.common.ImageUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.entity.CheckInfo;
import com.sellevan.igo.entity.CommentAccusationInfo;
import com.sellevan.igo.entity.CommentThumbInfo;
import com.sellevan.igo.entity.ConfigInfo;
import com.sellevan.igo.entity.FellingInfo;
import com.sellevan.igo.entity.InterestingAccusationInfo;
import com.sellevan.igo.entity.LikeInfo;
import com.sellevan.igo.entity.MemberInfo;
import com.sellevan.igo.entity.SystemInfo;
import com.sellevan.igo.entity.UserInfo;
import com.sellevan.igo.eventbus.event.LogoutSuccEvent;
import com.sellevan.igo.http.IgoParamsHandler;
import com.sellevan.igo.http.IgoResponseHandler;
import com.sellevan.igo.umeng.push.UMengPush;
import com.sellevan.igo.umeng.share.UMengShare;
import com.sellevan.igo.umeng.statis.UMengStatis;
import com.sellevan.igo.utils.AstroUtils;
import com.sellevan.igo.utils.CheckUtils;
import com.sellevan.igo.utils.CommentAccusationUtils;
import com.sellevan.igo.utils.CommentThumbUtils;
import com.sellevan.igo.utils.ConfigUtils;
import com.sellevan.igo.utils.FellingUtils;
import com.sellevan.igo.utils.InterestingAccusationUtils;
import com.sellevan.igo.utils.LikeUtils;
import com.sellevan.igo.utils.LoginUtils;
import com.sellevan.igo.utils.MemberUtils;
import com.sellevan.igo.utils.QQADUtils;
import com.sellevan.igo.xiaomi.XiaomiAccount;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class IgoApp extends MultiDexApplication {
    /**
     * Assigned only inside init(), so in a secondary process getInstance and getContext return
     * null.
     */
    private static IgoApp S_INST;
    /**
     * The info objects are static and built at class load, so they exist before init() runs; every
     * getter returns the same object each time.
     */
    private static SystemInfo mSystemInfo = new SystemInfo();
    private static UserInfo mUserInfo = new UserInfo();
    private static ConfigInfo mConfigInfo = new ConfigInfo();
    private static LikeInfo mLikeInfo = new LikeInfo();
    private static FellingInfo mFellingInfo = new FellingInfo();
    private static CommentThumbInfo mCommentThumbInfo = new CommentThumbInfo();
    private static InterestingAccusationInfo mInterestingAccusationInfo = new InterestingAccusationInfo();
    private static CommentAccusationInfo mCommentAccusationInfo = new CommentAccusationInfo();
    private static CheckInfo mCheckInfo = new CheckInfo();
    private static MemberInfo mMemberInfo = new MemberInfo();

    public static IgoApp getInstance() {
        return S_INST;
    }

    public static Context getContext() {
        return S_INST;
    }

    /**
     * Gives an empty string instead of failing when called before init() or in a process where
     * init() was skipped.
     */
    public static String getResString(int resId) {
        if (S_INST != null) {
            return S_INST.getString(resId);
        } else {
            return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Secondary processes skip init(), so registration and background loading happen once, in
        // the main process only.
        if (isIgoProcess()) {
            init();
        }

        UMengPush.init(this);
    }

    /**
     * Finds this pid in the running-process list and checks that its name equals the package name.
     * A pid match under another name, or no match, gives false. Any exception, such as a null
     * list, is treated as the main process so init still runs.
     */
    private boolean isIgoProcess() {
        int pid = android.os.Process.myPid();
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo entry : processList) {
                if (entry.pid == pid && packageName.equals(entry.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }

        return false;
    }

    private void init() {
        // Set first because the device id lookup below passes S_INST, and helpers called later may
        // go through getInstance or getContext.
        S_INST = this;
        CrashHandler.getInstance().init(this); //异常处理
        NotifyUtil.init(this);
        // Registration is what lets atLogoutSucceed receive LogoutSuccEvent.
        EventBus.getDefault().register(this);
        HttpUtils.configParamsCommonHandler(new IgoParamsHandler()); //设置请求参数拦截器

        HttpUtils.configResponseCommonHandler(new IgoResponseHandler());

        ImageUtils.init(); //初始化图片工具

        // Gives the user record a device-derived id before any login happens.
        mUserInfo.setId(DeviceUtils.getUniqueId(S_INST)); //设置默认唯一标示
        ConfigUtils.init(); //初始化配置信息

        QQADUtils.init(); //广点通广告初始化

        initXiaomiAccount();

        UMengStatis.init(this);
        UMengShare.init();
        AstroUtils.init();

        // The seven record loaders run in order off the main thread. autoLogin is last in the same
        // thread, so it starts only after every loader has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化用户喜欢
                LikeUtils.init();

                //初始化用户心情
                FellingUtils.init();

                //初始化用户对评论的点赞
                CommentThumbUtils.init();

                //初始化用户对有趣的举报
                InterestingAccusationUtils.init();

                //初始化用户对评论的举报
                CommentAccusationUtils.init();

                //初始化签到信息
                CheckUtils.init();

                //初始化会员信息
                MemberUtils.init();

                //初始化后，自动登录
                LoginUtils.autoLogin(false);
            }
        }).start();
    }

    private void initXiaomiAccount() {
        XiaomiAccount.init();
    }

    public boolean isNightMode() {
        // Reads the in-memory config, defaulting to false when unset. setNightMode writes through
        // ConfigUtils instead.
        return getConfigInfo().getProperty("night_mode", false);
    }

    public void setNightMode(boolean nightMode) {
        ConfigUtils.setProperty("night_mode", nightMode);
    }

    public SystemInfo getSystemInfo() {
        return mSystemInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public LikeInfo getLikeInfo() {
        return mLikeInfo;
    }

    public FellingInfo getFellingInfo() {
        return mFellingInfo;
    }

    public CommentThumbInfo getCommentThumbInfo() {
        return mCommentThumbInfo;
    }

    public InterestingAccusationInfo getInterestingAccusationInfo() {
        return mInterestingAccusationInfo;
    }

    public CommentAccusationInfo getCommentAccusationInfo() {
        return mCommentAccusationInfo;
    }

    public CheckInfo getCheckInfo() {
        return mCheckInfo;
    }

    public MemberInfo getMemberInfo() {
        return mMemberInfo;
    }

    //处理"注销登录成功"事件，清除登录信息
    @Subscriber(mode = ThreadMode.ASYNC)
    public void atLogoutSucceed(LogoutSuccEvent event) {
        // Runs on a background thread (ASYNC). The user record goes back to the same
        // device-derived id used at startup, and the five stored login keys are set to empty
        // strings.
        UMengStatis.logout();

        mUserInfo.reset();
        mUserInfo.setId(DeviceUtils.getUniqueId(S_INST));

        ConfigUtils.setProperty("user", "");
        ConfigUtils.setProperty("pass", "");
        ConfigUtils.setProperty("dcode", "");
        ConfigUtils.setProperty("platform", "");
        ConfigUtils.setProperty("platformToken", "");
    }
}
