/*
 * Builds server addresses by appending a fixed path to one of two static base strings. Every
 * getter concatenates anew, so reassigning S_API_URL or S_FACE_URL redirects all later calls. Each
 * API getter names one server function by its path. The two face helpers turn a stored avatar
 * reference into a full address at a chosen size.
 */
package com.sellevan.igo;

import android.text.TextUtils;

/**
 * 服务器接口
 *
 */
public class AppUrls {
	/**
	 * These fields are public and non-final, so other code may overwrite them before any address
	 * is built; nothing in this class reads S_API_KEY or S_UID.
	 */
	public static String S_API_KEY = "YOUR_API_KEY";
	public static String S_API_URL = "http://api.app.example/";
	public static String S_FACE_URL = "http://face.app.example/";

	public static String S_UID = "YOUR_APP_UID";

	/**
	 * Plain concatenation: the base must end with a slash and func must not start with one, or the
	 * separator ends up doubled or missing.
	 */
	private static String buildApiUrl(String func) {
		return S_API_URL + func;
	}
	
	private static String buildFaceUrl(String func){
		return S_FACE_URL + func;
	}
	
	public static String getMiddleFaceUrl(String faceUrl){
		if (!TextUtils.isEmpty(faceUrl)) {
			// The scheme check is case-sensitive, so only lowercase prefixes count as absolute.
			if (!faceUrl.startsWith("http://")
                    && !faceUrl.startsWith("https://")) {
				faceUrl = buildFaceUrl(faceUrl);
			}
			faceUrl = faceUrl.replace("{size}", "middle");
		}
		return faceUrl;
	}
	
	/**
	 * Same steps as getMiddleFaceUrl, but "{size}" becomes "big".
	 */
	public static String getBigFaceUrl(String faceUrl){
		if (!TextUtils.isEmpty(faceUrl)) {
			if (!faceUrl.startsWith("http://")
                    && !faceUrl.startsWith("https://")) {
				faceUrl = buildFaceUrl(faceUrl);
			}
			faceUrl = faceUrl.replace("{size}", "big");
		}
		return faceUrl;
	}
	
	/**
	 * Getters from here on take no arguments; request parameters travel separately from the
	 * address they return.
	 */
	public static String getInitUrl() {
		return buildApiUrl("auth/Prelogin");
	}

	public static String getRongTokenUrl() {
		return buildApiUrl("auth/RC_GetToken");
	}
	
	public static String getRegisterVerifyCodeUrl() {
		return buildApiUrl("auth/GetRegisterVerifyCode");
	}
	
	public static String getDynamicSigninCodeUrl() {
		return buildApiUrl("auth/GetSigninDynamicCode");
	}
	
	public static String getDynamicSiginUrl() {
		return buildApiUrl("auth/LoginByDynamicCode");
	}
	
	public static String getForgetPassVerifyCodeUrl() {
		return buildApiUrl("auth/GetForgetPassVerifyCode");
	}

	public static String getRegisterUrl() {
		return buildApiUrl("user/Create");
	}

	public static String getForgetPassUrl() {
		return buildApiUrl("user/ForgetPass");
	}

	public static String getLoginUrl() {
		return buildApiUrl("auth/Login");
	}

	public static String getLogoutUrl() {
		return buildApiUrl("auth/Logout");
	}
	
	public static String getUserUpdateUrl() {
		return buildApiUrl("user/Update");
	}

	/**
	 * The douniwan paths share that prefix followed by a resource segment such as interesting,
	 * like, comment, felling, channel or advert.
	 */
	public static String getInterestingAccusationUrl() {
		return buildApiUrl("douniwan/interesting/Accusation");
	}

	public static String getInterestingAccusationSyncUrl() {
		return buildApiUrl("douniwan/interesting/AccusationSync");
	}

	public static String getUpdateHeadUrl() {
		return buildApiUrl("user/updatehead");
	}

	public static String getUserRefreshInfoUrl() {
		return buildApiUrl("user/refresh");
	}

	public static String getCheckPendingListUrl() {
		return buildApiUrl("douniwan/interesting/GetCheckPendingList");
	}

	public static String getApproveUrl() {
		return buildApiUrl("douniwan/interesting/Approved");
	}

	public static String getRejectUrl() {
		return buildApiUrl("douniwan/interesting/Reject");
	}

	public static String getTextListUrl() {
		return buildApiUrl("douniwan/interesting/GetTextList");
	}

	public static String getImageListUrl() {
		return buildApiUrl("douniwan/interesting/GetImageList");
	}

	public static String getVideoListUrl() {
		return buildApiUrl("douniwan/interesting/GetVideoList");
	}

	/**
	 * Each like operation has its own path, and Add, Cancel, Sync and GetList are distinct server
	 * functions.
	 */
	public static String getAddLikeUrl() {
		return buildApiUrl("douniwan/like/Add");

	}

	public static String getCancelLikeUrl() {
		return buildApiUrl("douniwan/like/Cancel");
	}

	public static String getSyncLikeUrl() {
		return buildApiUrl("douniwan/like/Sync");
	}

	public static String getLikeListUrl() {
		return buildApiUrl("douniwan/like/GetList");
	}

	public static String getCreateTextUrl() {
		return buildApiUrl("douniwan/interesting/CreateText");
	}

	public static String getNewFeedbackUrl() {
		return buildApiUrl("douniwan/feedback/New");
	}

	public static String getCreateImageUrl() {
		return buildApiUrl("douniwan/interesting/CreateImage");
	}

	public static String getCreateListUrl() {
		return buildApiUrl("douniwan/interesting/GetPublicList");
	}

	public static String getShareUrl() {
		return buildApiUrl("douniwan/interesting/Share");
	}

	/**
	 * Comment paths follow the same pattern, with separate add, list, thumbup and accusation
	 * functions plus sync variants.
	 */
	public static String getAddCommnetUrl() {
		return buildApiUrl("douniwan/comment/Add");
	}

	public static String getCommentListUrl() {
		return buildApiUrl("douniwan/comment/GetList");
	}

	public static String getThumbupCommentUrl() {
		return buildApiUrl("douniwan/comment/Thumbup");
	}

	public static String getCommentThumbupSyncUrl() {
		return buildApiUrl("douniwan/comment/ThumbupSync");
	}

	public static String getCommentAccusationUrl() {
		return buildApiUrl("douniwan/comment/Accusation");
	}

	public static String getCommentAccusationSyncUrl() {
		return buildApiUrl("douniwan/comment/AccusationSync");
	}

	public static String getMyCommentsUrl() {
		return buildApiUrl("douniwan/comment/GetMyComments");
	}

	public static String getAddFellingUrl() {
		return buildApiUrl("douniwan/felling/Add");
	}

	public static String getFellingSyncUrl() {
		return buildApiUrl("douniwan/felling/Sync");
	}

	public static String getUserInfoUrl() {
		return buildApiUrl("user/GetInfo");
	}

	/**
	 * Channel getters share the douniwan/channel/ segment, and only the function name differs.
	 */
	public static String getChannelListUrl() {
		return buildApiUrl("douniwan/channel/GetList");
	}

	public static String getGameListUrl() {
		return buildApiUrl("douniwan/channel/GetGameList");
	}

	public static String getEntListUrl() {
		return buildApiUrl("douniwan/channel/GetEntList");
	}

	public static String getEntDetailUrl() {
		return buildApiUrl("douniwan/channel/GetEntDetails");
	}

	public static String getAstroDayUrl() {
		return buildApiUrl("douniwan/channel/GetAstroDay");
	}
	
	/**
	 * Lives under the advert segment and is built on the same API base as the others.
	 */
	public static String getFanliGoodsUrl(){
		return buildApiUrl("douniwan/advert/GetFanliGoods");
	}
}
