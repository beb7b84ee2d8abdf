package com.sellevan.igo;

import android.text.TextUtils;

/**
 * 服务器接口
 *
 */
public class AppUrls {
	public static String S_API_KEY = "YOUR_API_KEY";
	public static String S_API_URL = "http://api.app.example/";
	public static String S_FACE_URL = "http://face.app.example/";

	public static String S_UID = "YOUR_APP_UID";

	private static String buildApiUrl(String func) {
		return S_API_URL + func;
	}
	
	private static String buildFaceUrl(String func){
		return S_FACE_URL + func;
	}
	
	public static String getMiddleFaceUrl(String faceUrl){
		if (!TextUtils.isEmpty(faceUrl)) {
			if (!faceUrl.startsWith("http://")
                    && !faceUrl.startsWith("https://")) {
				faceUrl = buildFaceUrl(faceUrl);
			}
			faceUrl = faceUrl.replace("{size}", "middle");
		}
		return faceUrl;
	}
	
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
	
	public static String getInitUrl() {
		String url = buildApiUrl("auth/Prelogin");
		return url;
	}

	public static String getRongTokenUrl() {
		String url = buildApiUrl("auth/RC_GetToken");
		return url;
	}
	
	public static String getRegisterVerifyCodeUrl() {
		String url = buildApiUrl("auth/GetRegisterVerifyCode");
		return url;
	}
	
	public static String getDynamicSigninCodeUrl() {
		String url = buildApiUrl("auth/GetSigninDynamicCode");
		return url;
	}
	
	public static String getDynamicSiginUrl() {
		String url = buildApiUrl("auth/LoginByDynamicCode");
		return url;
	}
	
	public static String getForgetPassVerifyCodeUrl() {
		String url = buildApiUrl("auth/GetForgetPassVerifyCode");
		return url;
	}

	public static String getRegisterUrl() {
		String url = buildApiUrl("user/Create");
		return url;
	}

	public static String getForgetPassUrl() {
		String url = buildApiUrl("user/ForgetPass");
		return url;
	}

	public static String getLoginUrl() {
		String url = buildApiUrl("auth/Login");
		return url;
	}

	public static String getLogoutUrl() {
		String url = buildApiUrl("auth/Logout");
		return url;
	}
	
	public static String getUserUpdateUrl() {
		String url = buildApiUrl("user/Update");
		return url;
	}

	public static String getInterestingAccusationUrl() {
		String url = buildApiUrl("douniwan/interesting/Accusation");
		return url;
	}

	public static String getInterestingAccusationSyncUrl() {
		String url = buildApiUrl("douniwan/interesting/AccusationSync");
		return url;
	}

	public static String getUpdateHeadUrl() {
		String url = buildApiUrl("user/updatehead");
		return url;
	}

	public static String getUserRefreshInfoUrl() {
		String url = buildApiUrl("user/refresh");
		return url;
	}

	public static String getCheckPendingListUrl() {
		String url = buildApiUrl("douniwan/interesting/GetCheckPendingList");
		return url;
	}

	public static String getApproveUrl() {
		String url = buildApiUrl("douniwan/interesting/Approved");
		return url;
	}

	public static String getRejectUrl() {
		String url = buildApiUrl("douniwan/interesting/Reject");
		return url;
	}

	public static String getTextListUrl() {
		String url = buildApiUrl("douniwan/interesting/GetTextList");
		return url;
	}

	public static String getImageListUrl() {
		String url = buildApiUrl("douniwan/interesting/GetImageList");
		return url;
	}

	public static String getVideoListUrl() {
		String url = buildApiUrl("douniwan/interesting/GetVideoList");
		return url;
	}

	public static String getAddLikeUrl() {
		String url = buildApiUrl("douniwan/like/Add");
		return url;

	}

	public static String getCancelLikeUrl() {
		String url = buildApiUrl("douniwan/like/Cancel");
		return url;
	}

	public static String getSyncLikeUrl() {
		String url = buildApiUrl("douniwan/like/Sync");
		return url;
	}

	public static String getLikeListUrl() {
		String url = buildApiUrl("douniwan/like/GetList");
		return url;
	}

	public static String getCreateTextUrl() {
		String url = buildApiUrl("douniwan/interesting/CreateText");
		return url;
	}

	public static String getNewFeedbackUrl() {
		String url = buildApiUrl("douniwan/feedback/New");
		return url;
	}

	public static String getCreateImageUrl() {
		String url = buildApiUrl("douniwan/interesting/CreateImage");
		return url;
	}

	public static String getCreateListUrl() {
		String url = buildApiUrl("douniwan/interesting/GetPublicList");
		return url;
	}

	public static String getShareUrl() {
		String url = buildApiUrl("douniwan/interesting/Share");
		return url;
	}

	public static String getAddCommnetUrl() {
		String url = buildApiUrl("douniwan/comment/Add");
		return url;
	}

	public static String getCommentListUrl() {
		String url = buildApiUrl("douniwan/comment/GetList");
		return url;
	}

	public static String getThumbupCommentUrl() {
		String url = buildApiUrl("douniwan/comment/Thumbup");
		return url;
	}

	public static String getCommentThumbupSyncUrl() {
		String url = buildApiUrl("douniwan/comment/ThumbupSync");
		return url;
	}

	public static String getCommentAccusationUrl() {
		String url = buildApiUrl("douniwan/comment/Accusation");
		return url;
	}

	public static String getCommentAccusationSyncUrl() {
		String url = buildApiUrl("douniwan/comment/AccusationSync");
		return url;
	}

	public static String getMyCommentsUrl() {
		String url = buildApiUrl("douniwan/comment/GetMyComments");
		return url;
	}

	public static String getAddFellingUrl() {
		String url = buildApiUrl("douniwan/felling/Add");
		return url;
	}

	public static String getFellingSyncUrl() {
		String url = buildApiUrl("douniwan/felling/Sync");
		return url;
	}

	public static String getUserInfo() {
		String url = buildApiUrl("user/GetInfo");
		return url;
	}

	public static String getChannelListUrl() {
		String url = buildApiUrl("douniwan/channel/GetList");
		return url;
	}

	public static String getGameListUrl() {
		String url = buildApiUrl("douniwan/channel/GetGameList");
		return url;
	}

	public static String getEntListUrl() {
		String url = buildApiUrl("douniwan/channel/GetEntList");
		return url;
	}

	public static String getEntDetailUrl() {
		String url = buildApiUrl("douniwan/channel/GetEntDetails");
		return url;
	}

	public static String getAstroDayUrl() {
		String url = buildApiUrl("douniwan/channel/GetAstroDay");
		return url;
	}
	
	public static String getFanliGoodsUrl(){
		String url = buildApiUrl("douniwan/advert/GetFanliGoods");
		return url;
	}
}
