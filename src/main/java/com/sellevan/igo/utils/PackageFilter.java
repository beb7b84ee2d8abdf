/*
 * Answers two yes-or-no questions about Android-style package names from two fixed lookup tables,
 * which the single shared instance fills once in its private constructor. Callers obtain that
 * instance through getInstance and then call shouldFilter or isExcluded in any order, as often as
 * they like. shouldFilter first checks membership in the first table, then flips a coin, so its
 * answer for a listed name can change from call to call. isExcluded is a plain membership test
 * against the second table. Both maps are used only as sets of keys, and the shown methods never
 * read their values.
 */
package com.sellevan.igo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PackageFilter {
    /**
     * Holds the one shared object. It starts null, and getInstance is the only shown code that
     * assigns it, which it does inside a lock on the class.
     */
    private static PackageFilter instance;
    /**
     * One generator is shared by every caller of shouldFilter through the single instance. It is
     * built with the default constructor, so the sequence of coin flips differs between runs and
     * cannot be replayed.
     */
    private static Random random = new Random();

    /**
     * The keys are the names that shouldFilter may filter. The values are short labels, and
     * several are empty strings; neither affects any result, because shouldFilter only calls
     * containsKey.
     */
    private Map<String, String> mPackages = new HashMap<>();
    /**
     * The keys are the names for which isExcluded returns true. Every value is an empty string,
     * and a repeated name in the source array collapses into a single key.
     */
    private Map<String, String> mExcludePackages = new HashMap<>();

    /**
     * Uses double-checked creation. The outer check skips the lock once an instance exists. The
     * inner check, inside the lock, stops a thread that was waiting on the lock from building a
     * second instance after another thread has already built one. The constructor therefore runs
     * once in the normal case, and the lookups are paid for on the first call only.
     */
    public static PackageFilter getInstance() {
        if (instance == null) {
            synchronized (PackageFilter.class) {
                if (instance == null) {
                    instance = new PackageFilter();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only from getInstance. No shown method adds or removes entries later, so both tables
     * stay the same size and content for the life of the process. Many names appear in both
     * tables, for example the first and second entries below. The two public methods answer
     * independently, so such a name can get true from isExcluded and also true from shouldFilter
     * on some calls; any precedence between the two is left to the caller.
     */
    private PackageFilter() {
        // 360清理大师
        mPackages.put("com.qihoo.cleandroid_cn", "360清理大师");
        // 微信
        mPackages.put("com.tencent.mm", "微信");

        // The label here is the only non-empty value besides the two entries above. Giving it a
        // label or leaving it empty makes no difference to shouldFilter, which looks only at the
        // key.
        mPackages.put("com.tuyoo.tudoudizhu.uc", "途游斗地主");

        // From here on, each entry has an empty label. The key alone is enough to make the name a
        // filtering candidate. A name is matched only in its exact form, so this key does not
        // cover longer names that start with it.
        mPackages.put("com.wuba", "");
        mPackages.put("com.hmgame.ppman.uc", "");
        mPackages.put("com.nuomi", "");
        mPackages.put("com.huajiao", "");
        mPackages.put("com.sogou.activity.src", "");
        mPackages.put("air.tv.douyu.android", "");
        mPackages.put("com.xzuson.game.chess.uc", "");
        mPackages.put("com.dianping.v1", "");

        // Several keys in this group also appear in the exclusion array below. Leaving them here
        // keeps them eligible for random filtering. Removing one here makes shouldFilter return
        // false for it every time, but it does not change isExcluded.
        mPackages.put("com.tencent.mobileqq", "");
        mPackages.put("com.tencent.karaoke", "");
        mPackages.put("com.wepie.snake", "");
        mPackages.put("com.netease.newsreader.activity", "");
        mPackages.put("com.smile.gifmaker", "");
        mPackages.put("com.junhai.kdyg.v5.guopan", "");
        mPackages.put("com.dongxin.CoolStars.uc", "");
        mPackages.put("com.sina.weibo", "");
        mPackages.put("com.taobao.fleamarket", "");
        mPackages.put("cn.bd.aide.minecraftpeb", "");
        mPackages.put("com.meitu.meiyancamera", "");
        mPackages.put("com.taobao.taobao", "");

        // The array is a plain source list, and several names occur more than once; for example,
        // one name appears three times. This does not matter, because the loop below turns the
        // array into map keys, so a repeated name gives the same isExcluded result as a single
        // copy. The map ends up holding fewer keys than the array has elements.
        String[] excludes = {
                "com.jingdong.app.mall",
                "com.tencent.mm",
                "com.tencent.mobileqq",
                "com.eg.android.AlipayGphone",
                "com.taobao.taobao",
                "com.snda.wifilocating",
                "com.sohu.inputmethod.sogou",
                "com.tencent.mtt",
                "com.sina.weibo",
                "com.tencent.news",
                "com.tencent.androidqqmail",
                "com.youku.phone",
                "com.tencent.android.qqdownloader",
                "com.mfashiongallery.emag",
                "com.tencent.qqpimsecure",
                "com.qiyi.video",
                "com.UCMobile",
                "com.autonavi.minimap",
                "com.tencent.qqlive",
                "com.ss.android.article.news",
                "com.iflytek.inputmethod",
                "com.tmall.wireless",
                "com.baidu.BaiduMap",
                "com.moji.mjweather",
                "com.xiaomi.shop",
                "com.sdu.didi.psnger",
                "cn.wps.moffice_eng",
                "com.tencent.qqmusic",
                "com.tencent.qqpim",
                "com.qihoo.appstore",
                "com.baidu.searchbox",
                "com.qzone",
                "com.UCMobile",
                "com.xiaomi.smarthome",
                "com.achievo.vipshop",
                "com.qihoo360.mobilesafe",
                "com.tencent.reading",
                "com.kugou.android",
                "com.dianping.v1",
                "com.smile.gifmaker",
                "com.baidu.input_miv6",
                "com.qihoo.cleandroid_cn",
                "com.mt.mtxx.mtxx",
                "com.baidu.input_mi",
                "com.sankuai.meituan",
                "com.ximalaya.ting.android",
                "com.qihoo360.mobilesafe",
                "com.baidu.input",
                "com.netease.newsreader.activity",
                "com.iflytek.speechcloud",
                "com.happyelements.AndroidAnimal",
                "com.suning.mobile.ebuy",
                "com.cubic.autohome",
                "com.baidu.appsearch",
                "com.youdao.dict",
                "com.icbc.im",
                "com.cleanmaster.mguard_cn",
                "com.xunlei.downloadprovider",
                "com.thestore.main",
                "com.tencent.wifimanager",
                "com.meitu.meiyancamera",
                "me.ele",
                "com.netease.cloudmusic",
                "com.qihoo360.mobilesafe",
                "com.xiaomi.jr",
                "com.storm.smart",
                "com.mi.vtalk",
                "com.Qunar",
                "com.tencent.karaoke",
                "com.icbc",
                "com.baidu.tieba",
                "com.nuomi",
                "com.wuba",
                "com.baidu.netdisk",
                "com.taobao.idlefish",
                "com.alibaba.android.rimet",
                "com.baidu.lbs.waimai",
                "cn.kuwo.player",
                "com.chaozh.iReaderFree",
                "com.kingroot.master",
                "com.hunantv.imgo.activity",
                "com.letv.android.client",
                "cmb.pb",
                "com.cmbchina.ccd.pluto.cmbActivity",
                "com.sina.news",
                "com.qihoo.browser",
                "com.xiaomi.hm.health",
                "cn.etouch.ecalendar",
                "air.tv.douyu.android",
                "com.immomo.momo",
                "com.mogujie",
                "com.alibaba.wireless",
                "com.babytree.apps.pregnancy",
                "fm.qingting.qtradio",
                "com.ss.android.essay.joke",
                "com.taobao.qianniu",
                "cn.opda.a.phonoalbumshoushou",
                "com.xunmeng.pinduoduo",
                "com.xiaomi.channel",
                "tv.danmaku.bili",
                "com.taobao.fleamarket",
                "com.shoujiduoduo.ringtone",
                "com.cainiao.wireless",
                "com.baidu.homework",
                "com.sohu.sohuvideo",
                "cn.kuwo.player",
                "com.pp.assistant",
                "com.MobileTicket",
                "com.netease.mail",
                "com.dangdang.buy2",
                "com.qq.reader",
                "com.husor.beibei",
                "com.alipay.security.mobile.authenticator",
                "com.xiaomi.router",
                "com.bankcomm.maidanba",
                "com.meitu.meipaimv",
                "com.pplive.androidphone",
                "com.esbook.reader",
                "com.miui.luckymoney",
                "com.duowan.mobile",
                "sina.mobile.tianqitong",
                "com.didi.echo",
                "fm.xiami.main",
                "com.jm.android.jumei",
                "com.pingan.papd",
                "com.tencent.mm",
                "com.tuan800.tao800",
                "com.zhangdan.app",
                "cn.amazon.mShop.android",
                "com.sdu.didi.gsui",
                "com.handsgo.jiakao.android",
                "com.ifeng.news2",
                "com.yuedong.sport",
                "cn.ledongli.ldl",
                "com.tencent.qlauncher.lite",
                "ctrip.android.view",
                "com.microsoft.office.onenote",
                "tv.pps.mobile",
                "com.ztgame.bob",
                "com.qihoo.video",
                "com.yidian.xiaomi",
                "com.wandoujia.phoenix2",
                "com.changba",
                "com.sogou.novel",
                "com.sogou.activity.src",
                "com.jxedt",
                "com.qihoo.yunpan",
                "com.wepie.snake",
                "com.meelive.ingkee",
                "com.taobao.etao",
                "com.cootek.smartdialer",
                "com.moxiu.launcher",
                "com.sankuai.meituan.takeoutnew",
                "com.ushaqi.zhuishushenqi",
                "com.tencent.qt.qtl",
                "com.ali.money.shield",
                "com.yx",
                "com.lingan.seeyou",
                "com.kingpoint.gmcchh",
                "com.cleanmaster.security_cn",
                "com.alibaba.mobileim",
                "sogou.mobile.explorer",
                "com.yiche.price",
                "com.baidu.netdisk",
                "com.tencent.gallerymanager",
                "com.zhihu.android",
                "com.wuba.zhuanzhuan",
                "com.baidu.browser.apps",
                "com.netease.mail",
                "com.sinovatech.unicom.ui",
                "com.wangyin.payment",
                "com.taobao.trip",
                "com.qihoo.magic",
                "com.mymoney",
                "com.baidu.video",
                "cn.eclicks.wzsearch",
                "com.meitu.wheecam",
                "com.youloft.calendar",
                "com.codoon.gps",
                "com.qq.qcloud",
                "com.ludashi.benchmark",
                "com.gotokeep.keep",
                "com.duokan.phone.remotecontroller",
                "com.jsmcc",
                "com.tencent.pb",
                "bubei.tingshu",
                "com.zhaopin.social",
                "com.koudai.weishop",
                "com.juanpi.ui",
                "com.qiyi.video.sdkplayer",
                "com.duowan.kiwi",
                "com.sohu.inputmethod.sogou.nubia",
                "com.baidu.BaiduMap",
                "com.hiapk.marketpho",
                "com.netease.mobimail",
                "com.xtuone.android.syllabus",
                "com.ct.client",
                "com.huajiao",
                "com.iflytek.inputmethod.oem",
                "cn.jj",
                "com.greenpoint.android.mc10086.activity",
                "com.sohu.newsclient",
                "cn.ninegame.gamemanager",
                "com.ygkj.chelaile.standard",
                "com.kingsoft",
                "com.myzaker.ZAKER_Phone",
                "com.xiaomi.smarthome",
                "com.lphtsccft",
                "com.ss.android.article.video",
                "com.tencent.tmgp.cf",
                "com.qihoo.secstore",
                "com.yiche.autoeasy",
                "com.sogou.androidtool",
                "cn.com.cmbc.newmbank",
                "com.qihoo.freewifi",
                "com.ganji.android",
                "com.ijinshan.browser_fast",
                "com.yiqizuoye.jzt",
                "com.vlocker.locker",
                "com.tudou.android",
                "com.cootek.smartdialer_oem_module",
                "com.p1.mobile.putong",
                "com.cleanmaster.security_cn",
                "com.shuqi.controller",
                "com.anjuke.android.app",
                "com.baidu.mbaby",
                "com.huawei.bone",
                "com.tencent.qqlite",
                "com.tencent.token",
                "com.happyelements.AndroidAnimal.qq",
                "com.gome.eshopnew",
                "com.cebbank.bankebb",
                "com.xiachufang",
                "com.coohuaclient",
                "com.baidu.yuedu",
                "com.taobao.movie.android",
                "im.yixin",
                "com.le123.ysdq",
                "com.autohome.mycar",
                "com.iodkols.onekeylockscreen",
                "com.example.businesshall",
                "com.letv.bbs",
                "com.letv.bbs",
                "com.tencent.weread",
                "com.jinxin.namibox",
                "com.kingroot.kinguser",
                "com.qidian.QDReader",
                "com.excelliance.dualaid",
                "com.pingan.lifeinsurance",
                "com.taobao.ju.android",
                "com.whatsapp",
                "com.unionpay",
                "tc.everphoto",
                "com.sdu.didi.gsui",
                "com.lbe.security",
                "com.job.android",
                "com.ophone.reader.ui",
                "com.ecitic.bank.mobile",
                "com.dp.android.elong",
                "com.qihoo360.contacts",
                "vz.com",
                "tv.acfundanmaku.video",
                "com.qiyi.video",
                "com.qihoo.permmgr",
                "com.ijinshan.kbatterydoctor",
                "com.ting.mp3.android",
                "org.fungo.fungolive",
                "com.didapinche.booking",
                "com.iflytek.inputmethod",
                "com.hexin.plat.android",
                "com.tencent.qqsports",
                "com.nd.android.pandahome2",
                "com.zdworks.android.zdclock",
                "com.Kingdee.Express",
                "com.moxiu.launcher",
                "com.baidu.iknow",
                "com.antfortune.wealth",
                "com.mycheering.launcher",
                "com.gewara",
                "com.jiuyan.infashion",
                "com.fanli.android.apps",
                "com.xwtec.sd.mobileclient",
                "com.sgcc.cs",
                "com.oasisfeng.greenify",
                "com.dw.btime",
                "com.smartisan.reader",
                "com.andreader.prein",
                "com.sohu.inputmethod.sogou.zui",
                "com.baidu.wenku",
                "cn.kuwo.player",
                "com.culiukeji.huanletao",
                "cn.cntv",
                "com.iflytek.ringdiyclient",
                "com.panda.videoliveplatform",
                "com.ximalaya.ting.android",
                "com.huaqian",
                "com.A17zuoye.mobile.homework",
                "com.sskj.flashlight",
                "com.lufax.android",
                "com.taobao.trip",
                "com.meitu.makeup",
                "com.duoduo.child.story",
                "com.leixun.taofen8",
                "com.sohu.inputmethod.sogouoem",
                "com.douban.frodo",
                "com.gtgj.view",
                "net.qihoo.launcher.widget.clockweather",
                "com.tencent.tvoem",
                "com.pingan.pabank.activity",
                "com.xtc.watch",
                "com.calendar.UI",
                "com.qihoo360.mobilesafe.opti.powerctl",
                "flipboard.cn",
                "com.zol.android",
                "com.kingroot.kinguser",
                "com.bmcc.ms.ui",
                "com.facebook.katana",
                "com.chinamworld.bocmbci",
                "com.kaola",
                "com.xinhang.mobileclient",
                "com.kingroot.kinguser",
                "com.liulishuo.engzo",
                "cn.etouch.ecalendar",
                "com.pingan.pinganwifi",
                "com.soft.blued",
                "com.husor.beibei",
                "com.seebaby",
                "com.guotai.dazhihui",
                "com.yoloho.dayima",
                "com.yipiao",
                "com.uc.infoflow",
                "com.eg.android.AlipayGphone",
                "com.google.android.wearable.app.cn",
                "com.android.haitong",
                "com.chinamworld.main",
                "com.huawei.health",
                "com.rytong.bankps",
                "com.mfw.roadbook",
                "dopool.player",
                "cn.damai",
                "com.xiudang.jiukuaiyou.ui",
                "com.hipu.yidian",
                "cn.j.hers",
                "com.baidu.map.location",
                "com.android.chrome",
                "com.tongcheng.android",
                "com.wepie.snake.nearme.gamecenter",
                "com.ganji.android.haoche_c",
                "com.autonavi.minimap",
                "com.kuaikan.comic",
                "com.lenovo.euservice",
                "com.duowan.groundhog.mctools",
                "com.wacai365",
                "com.iflytek.cmcc",
                "com.tencent.wework",
                "com.htinns",
                "com.cmcc.cmvideo",
                "com.wm.dmall",
                "com.zui.usercenter",
                "com.iflytek.vflynote",
                "com.meilishuo",
                "com.sinovatech.gxmobile.ui",
                "com.taobao.appcenter",
                "com.duokan.reader",
                "com.hpbr.bosszhipin",
                "com.tencent.ttpic",
                "com.xingin.xhs",
                "com.hyww.wisdomtree",
                "com.pingan.paces.ccms",
                "cn.goapk.market",
                "com.lesports.glivesports",
                "one.hh.oneclient",
                "cn.buding.martin",
                "com.shanbay.words",
                "com.happy.lock",
                "com.drcuiyutao.babyhealth",
                "com.yixia.videoeditor",
                "com.sand.airdroid",
                "com.gf.client",
                "com.qihoo.camera",
                "com.hundsun.winner.pazq",
                "com.lincomb.licai",
                "com.dongqiudi.news",
                "com.dewmobile.kuaiya",
                "com.tuxing.app.home",
                "com.fuiou.mgr",
                "com.xiaoenai.app",
                "com.sunrise.scmbhc",
                "com.chinatelecom.bestpayclient",
                "com.android.dazhihui",
                "qsbk.app",
                "com.eg.android.AlipayGphone",
                "com.lingan.yunqi",
                "com.mybank.android.phone",
                "com.qihoo360.antilostwatch",
                "com.hjwordgames",
                "com.qinhe.ispeak",
                "com.hexin.plat.android",
                "com.jingdong.pdj",
                "com.komoxo.octopusime",
                "com.huluxia.gametools",
                "com.feiniu.market",
                "com.sina.weibog3",
                "com.baidu.netdisk_ss",
                "com.ygkj.chelaile.standard",
                "com.android.email",
                "com.duokan.reader",
                "com.wenba.bangbang",
                "com.meizu.net.pedometer",
                "com.ziipin.homeinn",
                "com.sogou.map.android.maps",
                "com.xiangha",
                "com.jifen.qukan",
                "com.taobao.cun",
                "com.tianqi2345",
                "com.android.app.quanmama",
                "com.mycheering.apps",
                "com.alensw.PicFolder",
                "com.mia.miababy",
                "com.kk.dict",
                "com.lietou.mishu",
                "com.tianqi2345",
                "com.yf.smart.weloopx.dist",
                "com.tencent.radio",
                "com.estrongs.android.pop",
                "fm.qingting.qtradio",
                "cmccwm.mobilemusic",
                "com.qihoo.vpnmaster",
                "com.greenline.guahao",
                "com.pingan.yzt",
                "com.evernote",
                "com.mymoney.sms",
                "com.huawei.appmarket",
                "com.facishare.fs",
                "com.videogo",
                "cn.mucang.xiaomi.android.wz",
                "com.ganji.android",
                "com.outfit7.mytalkingtomfree",
                "com.cmcc.migutvtwo",
                "com.alipay.security.mobile.authentication.huawei",
                "com.youan.universal",
                "com.tencent.tgp.wzry",
                "com.xfplay.play",
                "com.sankuai.meituan.meituanwaimaibusiness",
                "com.gift.android",
                "so.ofo.labofo",
                "com.tencent.mm2",
                "com.pplive.androidphone",
                "com.autohome.usedcar",
                "vStudio.Android.Camera360",
                "com.budejie.www",
                "com.bugua.fight",
                "com.amazon.kindlefc",
                "com.cootek.smartinputv5",
                "com.lenovo.leos.appstore",
                "com.ibimuyu.lockscreen.oppo.v2",
                "com.youloft.calendar",
                "com.dazhihui.live",
                "com.tencent.djcity",
                "com.sankuai.movie",
                "cn.jj.hall",
                "cn.kuwo.tingshu",
                "com.akazam.android.wlandialer",
                "com.yek.android.kfc.activitys",
                "com.smzdm.client.android",
                "com.cmvideo.migumovie",
                "co.runner.app",
                "com.anguanjia.security",
                "com.bokecc.dance",
                "protect.eye",
                "com.rytong.airchina",
                "com.winupon.weike.android",
                "com.mfp.jelly.oppo",
                "com.diguayouxi",
                "com.pinguo.edit.sdk",
                "com.coohuaclient",
                "com.yaya.mmbang",
                "com.cmschina.stock",
                "com.sina.weibo",
                "com.tencent.minihd.qq",
                "com.huawei.gamebox",
                "com.luojilab.player",
                "com.ludashi.benchmark",
                "com.elinkway.tvlive2",
                "com.ifeng.newvideo",
                "com.sds.android.ttpod",
                "com.huajiao",
                "com.telecom.video",
                "com.ailk.ech.woxin",
                "com.renrenche.carapp",
                "com.fenbi.android.solar",
                "com.adsafe",
                "com.baidu.wallet",
                "com.microsoft.cortana",
                "com.coomix.app.bus",
                "com.zcbl.bjjj_driving",
                "com.iflytek.inputmethod.oem",
                "cn.etouch.ecalendar",
                "com.pingan.carowner",
                "com.tencent.androidqqmail",
                "vox.pico",
                "com.mediatek.bluetooth",
                "com.qualcomm.services.location",
                "com.oppo.exserviceui",
                "com.oppo.launcher",
                "com.coloros.appmanager",
                "com.oppo.weather",
                "com.oppo.leather",
                "com.oppo.oppogestureservice",
                "com.iyd.reader.ReadingJoy",
                "com.xiaolajiao.appmarket",
                "com.elong.hotel.ui",
                "com.oppo.market",
                "com.taobao.statistic",
                "com.aliyun.antiroot",
                "com.tencent.qqpinyin.service",
                "com.qualcomm.qcrilmsgtunnel",
                "com.mediatek.voicecommand",
                "com.mediatek.nlpservice",
                "com.nearme.romupdate",
                "android.process.safer",
                "android.process.TrafficMonitor",
                "com.nearme.statistics.rom",
                "com.coloros.oppoguardelf",
                "com.oppo.ota",
                "com.nearme.statistics.rom"
        };

        // Each put stores an empty value. When a name repeats, the later put replaces an empty
        // value with another empty value, so duplicates neither add keys nor change any lookup.
        // The array itself is local to the constructor and is left for collection afterwards; only
        // the map is kept.
        for (String exclude : excludes) {
            mExcludePackages.put(exclude, "");
        }

    }

    // Listed packages are filtered on a random half of the calls.
    public boolean shouldFilter(String packageName) {
        // Names missing from the first table, including any name found only in the exclusion
        // table, always return false and never consume a random draw. A null argument also returns
        // false here, because HashMap accepts a null lookup and no null key was ever inserted.
        if (!mPackages.containsKey(packageName)) {
            return false;
        }
        // For a listed name, the result is true or false with roughly equal odds, and each call
        // draws again independently of earlier calls. For example, a thousand calls with a listed
        // name give true about five hundred times. Two calls in a row for the same name may
        // disagree. Callers that need a stable decision for one name have to store the first
        // answer themselves.
        return random.nextBoolean();
    }

    /**
     * Gives the same answer on every call for a given name, because the table never changes after
     * construction. The match is exact and case-sensitive: a listed name matches, but the same
     * name with an extra segment appended, or written in different letter case, does not. A null
     * argument returns false, since no null key was ever stored.
     */
    public boolean isExcluded(String packageName) {
        return mExcludePackages.containsKey(packageName);
    }
}
