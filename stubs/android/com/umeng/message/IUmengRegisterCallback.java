/*
 * Stand-in for UMeng push, which is not rebuilt: the outcome of PushAgent.register.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
