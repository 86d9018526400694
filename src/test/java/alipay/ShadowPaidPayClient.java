package alipay;

import com.alipay.sdk.PayClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: makes the payment stand-in answer paid. */
@Implements(PayClient.class)
public class ShadowPaidPayClient {
    @Implementation
    protected String pay(String orderInfo) {
        return PayClient.RESULT_PAID;
    }
}
