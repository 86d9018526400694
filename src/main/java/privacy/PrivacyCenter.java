package privacy;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the privacy policy and the user agreement shipped in assets. */
public class PrivacyCenter {
    Context context;

    public PrivacyCenter(Context context) {
        this.context = context;
    }

    /** The text of the asset fileName, or "" when it can't be read. */
    public String initAssets(String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
