/*
 * Stand-in for the Mi game-centre SDK (a sign-in and billing service that is not rebuilt here):
 * only the members this app calls. Login answers with an account; pay always answers cancelled,
 * so nothing is ever bought through it.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PAY_CANCEL = -18004;

    private static MiCommplatform instance;
    private static String appId, appKey;
    private final long accountUid = Math.abs(System.nanoTime() % 1000000000L) + 1;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
        instance = new MiCommplatform();
    }

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(CODE_SUCCESS, new MiAccountInfo(accountUid));
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(CODE_PAY_CANCEL);
            }
        });
    }
}
