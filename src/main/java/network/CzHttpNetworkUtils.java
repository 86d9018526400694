/*
 * Static helpers for downloads: a connectivity check that CzHttpClient.doRequest uses before
 * starting a thread, an HTTP response cache installer, and a path that hands downloads to the
 * system DownloadManager and later polls them. downloadFromDLManager returns the id that
 * getDMInfoById expects, and the percentage it reports encodes finished and failed states as
 * special values. A seconds timestamp and an MD5 hex digest helper complete the class.
 */
package network;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.util.Log;

import com.XHZ;

import java.io.File;
import java.security.MessageDigest;

public class CzHttpNetworkUtils {

    static final String TAG = "Http Network Utils";

    public static final int TYPE_NO_CONNECT = -1;

    public static final int TYPE_WIFI_CONNECT = 1;

    public static final int TYPE_MOBILE_CONNECT = 2;

    public static boolean isAllowWIMAX = false;

    /**
     * Only connected Wi-Fi or mobile networks give a positive type; any other connected type, such
     * as ethernet, still returns TYPE_NO_CONNECT.
     */
    public static int checkNetworkInfo(Context context) {
        int conn_result = TYPE_NO_CONNECT;
        ConnectivityManager conMan = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

        if (null == networkInfo || (!networkInfo.isConnected())) {
            return conn_result;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            System.out.println("\u6b63\u5728\u4f7f\u7528wifi\u7f51\u7edc.\u4e0b\u8f7d");
            conn_result = TYPE_WIFI_CONNECT;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            System.out.println("\u6b63\u5728\u4f7f\u7528mobile\u7f51\u7edc.\u4e0b\u8f7d");
            conn_result = TYPE_MOBILE_CONNECT;
        }

        return conn_result;
    }

    /**
     * Installs at most once per process thanks to the getInstalled check; the cache takes up to 10
     * MiB in the app cache directory and install failures are only logged.
     */
    public static void enableHttpResponseCache(Context context) {
        if (HttpResponseCache.getInstalled() != null)
            return;
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            Log.w(TAG, "cache directory could not be found");
            return;
        }

        try {
            HttpResponseCache.install(new File(cacheDir, "xskjttl_download_http_cache"),
                    10 * 1024 * 1024);
        } catch (Exception e) {
            Log.v(TAG, "Http Response Cache is not availiable.");
        }
    }


    /**
     * Deletes the target first so the download manager writes a fresh file; only Wi-Fi is allowed
     * as a network, and the returned id is what getDMInfoById takes.
     */
    public static long downloadFromDLManager(Context context, String dwUrl, String mDownloadPath,
                                             String mDownloadTitle, String mDownloadDescription, boolean isShowNotification) {

        XHZ.deleteExistFileInDeviceRelativePath(mDownloadPath,true);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri resource = Uri.parse(dwUrl);
        DownloadManager.Request dmReq = new DownloadManager.Request(resource);
        dmReq.setTitle(mDownloadTitle);
        dmReq.setDescription(mDownloadDescription);
        dmReq.setDestinationUri(Uri.fromFile(new File(mDownloadPath)));
        dmReq.setVisibleInDownloadsUi(isShowNotification);
        dmReq.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        return dm.enqueue(dmReq);
    }

    /**
     * Returns the download percentage, 101 on success, -1 on failure or unknown id, -2 for other states.
     */
    public static int getDMInfoById(Context context, long taskid) {
        // The default -1 covers both an id with no matching row and a FAILED download.
        int percentage = -1;
        DownloadManager.Query dmq = new DownloadManager.Query();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        dmq.setFilterById(taskid);
        Cursor c = dm.query(dmq);
        // An id filter must match exactly one row; anything else closes the cursor and returns -1.
        if (null == c || c.isClosed() || c.getCount() != 1) {
            Log.e("Download Manager", "Cursor is in an unexpected state.");
            Log.i("Download Manager", "\u627e\u4e0d\u5230 \u4e0b\u8f7d id:" + taskid);
            if (c != null) {
                c.close();
            }
            c = null;
            return percentage;
        } else {
            c.moveToFirst();

            int dm_status_column = c.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_STATUS);
            int download_so_far_column = c.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int total_size_column = c.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            int status = c.getInt(dm_status_column);
            long downloadSoFar = c.getLong(download_so_far_column);
            long totalSize = c.getLong(total_size_column);

            if (status == DownloadManager.STATUS_RUNNING) {
                // Negative byte counts are clamped to 0, and a total of 0 (size not yet known)
                // gives 0 percent.
                int finished = (int) (downloadSoFar >= 0 ? downloadSoFar : 0);
                int total = (int) (totalSize >= 0 ? totalSize : 0);
                if (total == 0) {
                    percentage = 0;
                } else if (finished <= total) {
                    // For example 512 of 2048 bytes gives 25; if finished exceeds total, the
                    // result stays -1.
                    percentage = (int) (finished / (float) total * 100);
                }
                // display to use
                StringBuilder sb = new StringBuilder();
                sb.append(finished).append(" / ").append(total).append(" bytes");
                c.close();
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Log.i("Download Manager", "id=" + taskid + " download success. ");
                // 101 separates a finished download from a running one that reads 100%.
                percentage = 101;//100%
                c.close();
                c = null;
            } else if (status == DownloadManager.STATUS_FAILED) {
                Log.i("Download Manager", "id=" + taskid + " download fail. ");
                c.close();
                c = null;
            } else {
                // Pending, paused and any other status give -2.
                percentage = -2;
                c.close();
            }

        }
        return percentage;
    }


    /**
     * Keeps the first ten digits of the millisecond clock, which is whole seconds while that count
     * has 13 digits, e.g. 1700000000123 gives "1700000000".
     */
    public static String ts() {
        return String.valueOf(System.currentTimeMillis()).substring(0, 10);
    }

    public static String md5(String str_sign) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string is returned when the MD5 algorithm is unavailable.
            return "";
        }
        char[] charArray = str_sign.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            // Each char is cast to a byte, keeping only its low 8 bits, so the text is hashed as
            // one byte per char rather than as UTF-8.
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Pads each byte to two hex digits, e.g. 0x0a becomes "0a", so the result is always 32
            // characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

}
