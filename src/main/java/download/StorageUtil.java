package download;

import android.content.Context;
import android.os.Environment;

import com.XHZ;

public class StorageUtil {
    /** Downloaded weeks live in the app's external files folder. */
    public static void init(Context context) {
        XHZ.DEVICE_SAVE_DIR = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        XHZ.DEV_EXTERNAL_SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        XHZ.makeDirector(XHZ.DEVICE_SAVE_DIR);
    }
}
