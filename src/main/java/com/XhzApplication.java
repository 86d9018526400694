/*
 * At process start, reads the MULT_CHANNEL manifest value into Platconst.platform before passing
 * it to initConfige, then initializes third-party SDKs with the app ID and key constants.
 */
package com;

import android.app.Application;

import usercenter.InitManyThirdSDK;

public class XhzApplication extends Application{

    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        //先获取渠道号，即通过AndroidManifest获取到的MULT_CHANNEL
        Platconst.platform = Platconst.getAppMetaData(getApplicationContext(), "MULT_CHANNEL");
        Platconst.initConfige( Platconst.platform);
        new InitManyThirdSDK().init(getApplicationContext(), MI_APP_ID, MI_APP_KEY);
    }
}
