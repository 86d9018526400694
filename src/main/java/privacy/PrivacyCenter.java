package privacy;

import android.content.Context;

import com.XHZ;

import java.io.IOException;

/** Reads the privacy policy and the user agreement shipped in assets. */
public class PrivacyCenter {
    Context context;

    public PrivacyCenter(Context context) {
        this.context = context;
    }

    /** The text of the asset fileName, or "" when it can't be read. */
    public String initAssets(String fileName) {
        try {
            return XHZ.readStreamText(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
