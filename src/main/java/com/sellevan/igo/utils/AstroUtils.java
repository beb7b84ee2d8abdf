/*
 * Keeps the user's chosen zodiac sign and a cached daily horoscope. Signs are indexes 0 to 11 in
 * calendar order, starting with the one spanning 1.20-2.18, and init fills the name list those
 * indexes look up. updateAstroDayInfo fetches the day's reading for the current sign into the
 * shared sAstroDay and announces it with an AstroDayGettedEvent on the default EventBus. The
 * current sign comes from a per-user stored setting or, when that is unset, from today's date.
 * init must run before getAstroName or the request in updateAstroDayInfo, since both look names up
 * by index.
 */
package com.sellevan.igo.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.NetUtils;
import com.sellevan.common.http.HttpUtils;
import com.sellevan.igo.AppUrls;
import com.sellevan.igo.IgoApp;
import com.sellevan.igo.ServerInit;
import com.sellevan.igo.entity.AstroDayInfo;
import com.sellevan.igo.eventbus.event.AstroDayGettedEvent;
import com.sellevan.igo.http.IgoServerInitCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class AstroUtils {

    /**
     * Names are in index order; position n is the sign whose date span getAstroDateRange(n)
     * returns.
     */
    private static List<String> sAstroNames = new ArrayList<>();
    /**
     * Public cache of the last fetched reading; it is compared against the current sign and date
     * to decide whether a fetch is needed.
     */
    public static AstroDayInfo sAstroDay = new AstroDayInfo();

    public static void init() {
        sAstroNames.add("水瓶座");
        sAstroNames.add("双鱼座");
        sAstroNames.add("白羊座");
        sAstroNames.add("金牛座");
        sAstroNames.add("双子座");
        sAstroNames.add("巨蟹座");
        sAstroNames.add("狮子座");
        sAstroNames.add("处女座");
        sAstroNames.add("天秤座");
        sAstroNames.add("天蝎座");
        sAstroNames.add("射手座");
        sAstroNames.add("摩羯座");
    }

    /**
     * tryNum is the number of retries left. Each failure path waits 500 ms and calls again with
     * one less, so tryNum 2 allows at most three attempts.
     */
    public static void updateAstroDayInfo(int tryNum) {

        final int currAstro = getCurrAstro();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to compare with the stored one-based
        // month.
        final int month = c.get(Calendar.MONTH) + 1;
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // Fetches only when the sign or today's date differs from what sAstroDay holds; a match
        // leaves the cache as it is.
        if (currAstro != sAstroDay.getAstro() ||
                year != sAstroDay.getYear() ||
                month != sAstroDay.getMonth() ||
                day != sAstroDay.getDay()) {

            // Cleared before the request so values from another sign or day are not kept while the
            // fetch runs.
            sAstroDay.reset();

            // The request is made only after ServerInit.connect reports success; a failure there
            // retries the same way as a failure of the request itself.
            ServerInit.connect(new IgoServerInitCallback(false) {

                @Override
                public void onSucceed() {
                    Map<String, String> param = new HashMap<>();
                    // The server is queried by the sign's name, not its index.
                    param.put("astro", getAstroName(currAstro));
                    HttpUtils.getJSONObject(IgoApp.getContext(), AppUrls.getAstroDayUrl(), param, new HttpUtils.HttpJSONObjectCallback() {
                        @Override
                        public void onSucceeded(JSONObject result) {

                            try {
                                JSONObject data = result.getJSONObject("data");
                                if (data != null) {
                                    JSONArray rows = data.getJSONArray("rows");
                                    // Only the first row is used; its cells object holds each
                                    // field as an object with a "value" entry.
                                    if (rows != null && rows.size() > 0) {
                                        JSONObject row = rows.getJSONObject(0);
                                        JSONObject cells = row.getJSONObject("cells");
                                        AstroUtils.sAstroDay.setAllFate(cells.getJSONObject("AllFate").getIntValue("value"));
                                        AstroUtils.sAstroDay.setLoveFate(cells.getJSONObject("LoveFate").getIntValue("value"));
                                        AstroUtils.sAstroDay.setWorkFate(cells.getJSONObject("WorkFate").getIntValue("value"));
                                        AstroUtils.sAstroDay.setMoneyFate(cells.getJSONObject("MoneyFate").getIntValue("value"));
                                        AstroUtils.sAstroDay.setHelpAstro(cells.getJSONObject("HelpAstro").getIntValue("value"));
                                        AstroUtils.sAstroDay.setLuckyColor(cells.getJSONObject("LuckyColor").getString("value"));
                                        AstroUtils.sAstroDay.setLuckyNum(cells.getJSONObject("LuckyNum").getIntValue("value"));
                                        AstroUtils.sAstroDay.setHealthIndex(cells.getJSONObject("HealthIndex").getIntValue("value"));
                                        AstroUtils.sAstroDay.setComment(cells.getJSONObject("Comment").getString("value"));
                                        AstroUtils.sAstroDay.setAstro(currAstro);

                                        // Posted only after every field is set, so listeners never
                                        // see a partial reading from this path.
                                        EventBus.getDefault().post(new AstroDayGettedEvent());
                                    }
                                }
                            } catch (Exception e) {
                                // An exception while reading any cell lands here: fields set
                                // before it keep their values, no event is posted, and the raw
                                // response is logged.
                                Log.e("wxm", result.toString());
                            }
                            // Runs whether or not parsing succeeded, so the stored sign matches
                            // the one requested either way.
                            AstroUtils.sAstroDay.setAstro(currAstro);
                        }

                        @Override
                        public void onFailed(String errorId, String errorMsg) {

                            if (tryNum > 0) {
                                try {
                                    // Waits 500 ms on the callback's thread before trying again
                                    // with one fewer retry; once retries reach zero, the failure
                                    // is dropped.
                                    Thread.sleep(500);
                                    updateAstroDayInfo(tryNum - 1);
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onNetworkDisconnected(NetUtils.NetState netState) {

                            if (tryNum > 0) {
                                try {
                                    Thread.sleep(500);
                                    updateAstroDayInfo(tryNum - 1);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailed(String errorId, String errorMsg) {
                    // The base callback's own failure handling still runs before the retry.
                    super.onFailed(errorId, errorMsg);

                    if (tryNum > 0) {
                        try {
                            Thread.sleep(500);
                            updateAstroDayInfo(tryNum - 1);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onNetworkDisconnected(NetUtils.NetState netState) {

                    super.onNetworkDisconnected(netState);

                    if (tryNum > 0) {
                        try {
                            Thread.sleep(500);
                            updateAstroDayInfo(tryNum - 1);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps today's month and day to a sign index by splitting each month at a cutoff day. For
     * example, March 25 has a day above 20, so it returns 2, whose range is "3.21-4.19".
     */
    public static int getTodayAstro() {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            if (month == 1) {
                // January alone tests the start of the new sign: day 20 or later is index 0, and
                // earlier days are index 11, the sign spanning the year end.
                if (day >= 20) {
                    return 0;
                } else {
                    return 11;
                }
            } else if (month == 2) {
                if (day <= 18) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (month == 3) {
                if (day <= 20) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (month == 4) {
                if (day <= 19) {
                    return 2;
                } else {
                    return 3;
                }
            } else if (month == 5) {
                if (day <= 20) {
                    return 3;
                } else {
                    return 4;
                }
            } else if (month == 6) {
                if (day <= 21) {
                    return 4;
                } else {
                    return 5;
                }
            } else if (month == 7) {
                if (day <= 22) {
                    return 5;
                } else {
                    return 6;
                }
            } else if (month == 8) {
                if (day <= 22) {
                    return 6;
                } else {
                    return 7;
                }
            } else if (month == 9) {
                if (day <= 22) {
                    return 7;
                } else {
                    return 8;
                }
            } else if (month == 10) {
                if (day <= 23) {
                    return 8;
                } else {
                    return 9;
                }
            } else if (month == 11) {
                if (day <= 22) {
                    return 9;
                } else {
                    return 10;
                }
            } else if (month == 12) {
                if (day <= 21) {
                    return 10;
                } else {
                    return 11;
                }
            }
        } catch (Exception ex) {
        }
        // Reached only if the month matched no branch or an exception was thrown, so the fallback
        // is index 0.
        return 0;
    }

    public static int getCurrAstro() {
        // The setting is stored per user id under "astro_curr_set"; -1 is the default and means no
        // sign has been chosen.
        int astro = IgoApp.getInstance().getConfigInfo().getProperty(IgoApp.getInstance().getUserInfo().getId(), "astro_curr_set", -1);
        if (astro == -1) {
            astro = getTodayAstro();
        }
        return astro;
    }

    public static void setCurrAstro(int astro) {
        // Written through ConfigUtils, while getCurrAstro reads through the app's config info,
        // both under the same user id and key.
        ConfigUtils.setProperty(IgoApp.getInstance().getUserInfo().getId(), "astro_curr_set", astro);
    }

    public static String getAstroName(int astro) {
        // Expects an index from 0 to 11 and a list already filled by init.
        return sAstroNames.get(astro);
    }

    /**
     * Any index other than 0 to 10, including out-of-range ones, gets the year-end span
     * "12.22-1.19".
     */
    public static String getAstroDateRange(int astro) {
        if (astro == 0) {
            return "1.20-2.18";
        } else if (astro == 1) {
            return "2.19-3.20";
        } else if (astro == 2) {
            return "3.21-4.19";
        } else if (astro == 3) {
            return "4.20-5.20";
        } else if (astro == 4) {
            return "5.21-6.21";
        } else if (astro == 5) {
            return "6.22-7.22";
        } else if (astro == 6) {
            return "7.23-8.22";
        } else if (astro == 7) {
            return "8.23-9.22";
        } else if (astro == 8) {
            return "9.23-10.23";
        } else if (astro == 9) {
            return "10.24-11.22";
        } else if (astro == 10) {
            return "11.23-12.21";
        } else {
            return "12.22-1.19";
        }
    }
}
