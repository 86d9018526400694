package alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.GlobalData;
import com.XHZ;
import com.alipay.sdk.PayClient;

import home.HomeLayout;

import java.util.UUID;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

/**
 * Pays for a product through the payment SDK, after keeping the order number on the account
 * (func=6, boughtKey-outtradeno). When it is paid, the purchase is stored on the
 * account (func=6, boughtKey = 1) and the courses are unlocked.
 */
public class AliManager {
    Context mContext;
    String mSession;
    String mBoughtKey;
    String mProName;
    String mProDesc;
    ViewGroup mRootView;
    String mBuyType;

    public AliManager(Context context, String session, String boughtKey, String proName, String proDesc,
                      ViewGroup rootView, String buyType) {
        mContext = context;
        mSession = session;
        mBoughtKey = boughtKey;
        mProName = proName;
        mProDesc = proDesc;
        mRootView = rootView;
        mBuyType = buyType;
    }

    public void executeOrder(String price) {
        String outTradeNo = UUID.randomUUID().toString().replace("-", "");
        final String orderInfo = "out_trade_no=" + outTradeNo
                + "&subject=" + mProName + "&body=" + mProDesc + "&total_fee=" + price + "&type=" + mBuyType;
        // The order number is kept on the account first, so CzPurchaseView can ask its state later.
        new CzAndHttpGet(mContext, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String result) {
                pay(orderInfo);
            }
        }, setValueUrl(mBoughtKey + "-outtradeno", outTradeNo)).execute();
    }

    void pay(final String orderInfo) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final String result = new PayClient((Activity) mContext).pay(orderInfo);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PayClient.RESULT_PAID.equals(result)) {
                            recordPurchase();
                        } else {
                            XHZ.showAToast(mContext, "支付未完成，课程仍未解锁", true);
                        }
                    }
                });
            }
        }.start();
    }

    /** The signed func=6 request that stores this value on the account. */
    String setValueUrl(String name, String value) {
        String ts = CzHttpNetworkUtils.ts();
        return CzAndHttpGet.CzApiURL + "func=6"
                + "&se=" + mSession
                + "&ts=" + ts
                + "&vn=" + name
                + "&vv=" + value
                + "&vs=" + CzHttpNetworkUtils.md5("YOUR_SIGN_SALT" + mSession + "_" + ts + "_" + name);
    }

    void recordPurchase() {
        new CzAndHttpGet(mContext, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String result) {
                GlobalData.setBuyAllVal(mContext);
                ((HomeLayout) mRootView).updateCalendarItem();
                XHZ.showAToast(mContext, "恭喜您购买成功", true);
            }
        }, setValueUrl(mBoughtKey, "1")).execute();
    }
}
