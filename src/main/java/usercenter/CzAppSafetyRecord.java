package usercenter;

import android.content.Context;
import android.provider.Settings;

import network.CzAndHttpGet;
import network.CzHttpNetworkUtils;

/** Tells the API server that the app was opened, once the user has agreed to the privacy policy. */
public class CzAppSafetyRecord {
    public void sendOpenAppLog(Context context) {
        if (!InitManyThirdSDK.isPrivacyAgreed(context)) {
            return;
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String url = CzAndHttpGet.CzApiURL + "func=openlog"
                + "&mac=" + deviceId
                + "&pkg=" + context.getPackageName()
                + "&ts=" + CzHttpNetworkUtils.ts();
        new CzAndHttpGet(context, null, url).execute();
    }
}
