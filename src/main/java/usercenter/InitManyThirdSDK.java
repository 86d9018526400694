package usercenter;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

/** Starts the third-party SDKs, only after the user has agreed to the privacy policy. */
public class InitManyThirdSDK {
    public void init(Context context, String appId, String appKey) {
        if (!isPrivacyAgreed(context)) {
            return;
        }
        MiCommplatform.init(context, appId, appKey);
    }

    static boolean isPrivacyAgreed(Context context) {
        return context.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0) == 1;
    }
}
