/*
 * Stand-in for the Xiaomi account OAuth SDK, which is not rebuilt: a result that comes later.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.util.concurrent.CountDownLatch;

public class XiaomiOAuthFuture<V> {
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile V mResult;

    /** Completes with result, or as cancelled when result is null. Later calls change nothing. */
    synchronized void set(V result) {
        if (mDone.getCount() > 0) {
            mResult = result;
            mDone.countDown();
        }
    }

    /** Blocks until the result is there. */
    public V getResult() throws OperationCanceledException, InterruptedException {
        mDone.await();
        if (mResult == null) {
            throw new OperationCanceledException();
        }
        return mResult;
    }
}
