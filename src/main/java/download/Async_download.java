/*
 * Downloads one file as an AsyncTask. doInBackground fetches the first URL given to execute and
 * streams it to zipPath. When unzip is set, it then unpacks the file through
 * CzHttpClient.unZipDownloadFile. It returns an error string, and onPostExecute turns that string
 * into the handler message on the main thread. prepare_download is a separate free-space check
 * that callers can make before starting.
 */
package download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StatFs;

import com.XHZ;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import network.CzHttpClient;

/**
 * Downloads one file to zipPath and, when unzip is set, extracts it into unzipDir. The handler
 * gets what 0 on success, else what 1 with the error text in obj.
 */
public class Async_download extends AsyncTask<String, Integer, String> {
    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes; the L suffix keeps the product in long arithmetic.
     */
    static final long MIN_FREE_BYTES = 200L * 1024 * 1024;

    Context context;
    String zipPath;
    String unzipDir;
    boolean unzip;
    Handler handler;

    public Async_download(Context context, String zipPath, String unzipDir, boolean unzip, Handler handler) {
        this.context = context;
        this.zipPath = zipPath;
        this.unzipDir = unzipDir;
        this.unzip = unzip;
        this.handler = handler;
    }

    /** False when the save folder has less than 200 MB free. */
    public boolean prepare_download() {
        // StatFs measures the filesystem that holds DEVICE_SAVE_DIR, so StorageUtil.init must run
        // before this check.
        return new StatFs(XHZ.DEVICE_SAVE_DIR).getAvailableBytes() >= MIN_FREE_BYTES;
    }

    /** Returns null on success, else the error text. */
    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 ends the task before a file is opened, with the code in
            // the message, e.g. "下载失败 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "下载失败 " + conn.getResponseCode();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(zipPath);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The file is closed before unzipping, so the extractor reads the complete archive.
            out.close();
            in.close();
            // unzipDir is used only when unzip is set, and a false return from the extractor
            // becomes the unzip error text.
            if (unzip && !CzHttpClient.unZipDownloadFile(zipPath, unzipDir)) {
                return "解压失败";
            }
            return null;
        } catch (Exception e) {
            // Any exception from the connection, the streams or the extractor ends here, with its
            // message appended to the failure text.
            return "下载失败 " + e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendMessage(handler.obtainMessage(1, error));
        }
    }
}
