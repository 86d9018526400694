/*
 * Wraps a single HTTP GET in an AsyncTask. doInBackground fetches url on a worker thread and reads
 * the body as UTF-8 through XHZ.readStreamText. onPostExecute then hands the result to the
 * listener. Every failure path returns null, so listeners must treat null as a failed request.
 */
package network;

import android.content.Context;
import android.os.AsyncTask;

import com.XHZ;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET off the main thread; the listener, if any, gets the body (or null) on the main thread.
 */
public class CzAndHttpGet extends AsyncTask<Void, Void, String> {
    /**
     * Callers append query parameters straight after the trailing "?", e.g. CzApiURL +
     * "func=6&se=...".
     */
    public static final String CzApiURL = "http://api.example/api.aspx?";

    Context context;
    CzAsyncHttpListener listener;
    String url;

    public CzAndHttpGet(Context context, CzAsyncHttpListener listener, String url) {
        this.context = context;
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // A non-200 answer gives null instead of its body, so error pages never reach the
            // listener.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return XHZ.readStreamText(conn.getInputStream());
        } catch (Exception e) {
            System.out.println("GET failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}
