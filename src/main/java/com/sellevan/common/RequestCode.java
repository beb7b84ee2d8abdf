/*
 * String constants naming request outcomes: login required, unknown user, duplicate request, or an
 * RSA key needed.
 */
package com.sellevan.common;

public class RequestCode {
    //需要用户登录
    public static final String RequireLogin = "require_login";

    //用户不存在
    public static final String UserNotExists = "user_not_exists";

    //重复请求
    public static final String DuplicateRequest = "duplicate_request";

    public static final String RequireRSAKey = "require_rsa_key";

}
