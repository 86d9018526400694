/*
 * Stand-in for the payment SDK that alipay.AliManager pays through (a billing service that is not
 * rebuilt here). It never takes money: every order answers "unpaid". Only test code may make it
 * answer otherwise.
 */
package com.alipay.sdk;

import android.app.Activity;

public class PayClient {
    public static final String RESULT_PAID = "9000";
    public static final String RESULT_UNPAID = "6001";

    public PayClient(Activity activity) {
    }

    /** Blocking; call it off the main thread. Returns RESULT_PAID or RESULT_UNPAID. */
    public String pay(String orderInfo) {
        return RESULT_UNPAID;
    }
}
