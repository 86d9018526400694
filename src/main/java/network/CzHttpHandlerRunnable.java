/*
 * Downloads one URL on a background thread into a temp file inside a tmp folder under the store
 * directory, then renames it to storedir + filename and optionally unzips it, reporting each stage
 * to a CzHttpHandler. run calls execute, which fills a fresh CzHttpResponse from the connection
 * headers, checks free space in getTempFile, streams the body through writeTmpFileFromInputStream
 * and then either posts success or hands the file to decompression. Every message carries the same
 * response object, so the handler reads its fields when it handles the message, not when it was
 * sent. A general failure triggers one recursive retry, counted in retries.
 */
package network;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.XHZ;
import com.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.ZipException;

/**
 * 下载线程. Downloads a file and reports its progress to a CzHttpHandler.
 */

public class CzHttpHandlerRunnable extends Handler implements Runnable {

    /**
     * Http Client Response Handler.
     */
    private CzHttpHandler handler;

    /**
     * The request url address.
     */
    private String url;

    /**
     * The target file name.
     */
    private String filename;

    /**
     * The directory to store the file in.
     */
    private String storedir;

    /**
     * retry times. The int.
     */
    private int retries;

    /**
     * The request id. The int.
     */
    private int requestId;

    /**
     * The response.
     */
    private CzHttpResponse response;

    /**
     * When true, the moved file goes through decompression, which then posts the final SUCCESS or
     * ERROR itself instead of execute.
     */
    private boolean isUnzipFile;
    /**
     * Built in the constructor; getTempFile places the temp file at tempDir + "~tmp." + filename,
     * and execute creates the folder before that.
     */
    private String tempDir;
    final String TAG = "Http Runnable";

    /**
     * Instantiates a new http client handler runnable.
     *
     * @param durl           the download url
     * @param handler        the handler
     * @param id             the id
     * @param targetFileName the target file name
     * @param selfdir        the directory to store the file in
     * @param isUnzipFile    whether to unzip the downloaded file
     */
    public CzHttpHandlerRunnable(String durl, CzHttpHandler handler, int id,
                                 String targetFileName, String selfdir, boolean isUnzipFile) {
        this.url = durl;
        this.handler = handler;
        this.filename = targetFileName;
        this.requestId = id;
        // execute compares this against 1, so a download gets at most one retry after its first
        // failure.
        this.retries = 0;
        this.storedir = selfdir;
        this.isUnzipFile = isUnzipFile;
        // The tmp folder sits inside the store directory, e.g. selfdir "/sdcard/app/" gives
        // "/sdcard/app//tmp/".
        tempDir = selfdir + "/tmp/";
    }

    @Override
    public void run() {
        // The thread started by CzHttpClient.doRequest runs the whole download, including any
        // retry and unzip, inside this call.
        execute();

    }

    /**
     * arg1 carries requestId so one handler can tell concurrent downloads apart; obj is the shared
     * response object, not a snapshot of it.
     */
    private void postMessage(int nMessageType) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = nMessageType;
            msg.arg1 = requestId;
            msg.obj = response;
            handler.sendMessage(msg);
        } else {
            // Without a handler the download still runs; only a console line is printed for each
            // message.
            System.out.println("\u672c\u6b21\u4e0b\u8f7d\u65e0\u9700handler\u56de\u8c03");
        }
    }

    /**
     * Returns null after posting MESSAGE_NOSPACE when space is short; the space check runs only
     * when storedir lies under the external storage path.
     */
    private File getTempFile() throws IOException {
        //check available space
        if (this.storedir.contains(Environment.getExternalStorageDirectory().getPath())) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long availableSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            // Requires three times the advertised length to be free, e.g. a 10 MB file needs 30
            // MB; when the length is unknown (-1) the threshold is negative and the check passes.
            if (availableSize < response.contentLength * 3) {
                response.responseBody = "not enough space to download this file";
                postMessage(CzHttpHandler.MESSAGE_NOSPACE);
                Log.e(TAG, "not enough space to download this file");
                return null;
            }
        }

        // createNewFile leaves an existing file in place, but the FileOutputStream opened later
        // truncates it before writing.
        File tempFile = new File(tempDir + "~tmp." + filename);
        tempFile.createNewFile();
        return tempFile;
    }

    /**
     * Copies the body in 8 KB chunks and posts MESSAGE_PROGRESS after each chunk; the finally
     * block closes both streams even when a read or write throws.
     */
    private void writeTmpFileFromInputStream(File f, InputStream is) throws IOException {

        BufferedInputStream bif = new BufferedInputStream(is);

        byte[] remaining = new byte[8 * 1024];
        int len = 0;
        System.out.println("the download file size is " + response.contentLength);


        OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
        try {
            // The loop ends only when read returns -1; a read of 0 bytes writes nothing and loops
            // again.
            while ((len = bif.read(remaining, 0, remaining.length)) >= 0) {
                os.write(remaining, 0, len);
                // The message is posted before currentFileLength is updated, and f.length() counts
                // only bytes the buffered stream has already flushed, so the value the handler
                // sees depends on timing.
                postMessage(CzHttpHandler.MESSAGE_PROGRESS);
                response.currentFileLength = f.length();
            }

            os.flush();
        } finally {
            os.close();

            bif.close();
            is.close();
        }
    }

    /**
     * Extracts into storedir + "arc" + requestId, e.g. "/sdcard/app/" with id 7 gives
     * "/sdcard/app/arc7"; the archive is deleted in either case and SUCCESS is posted only when
     * upZipFile returned without an exception.
     */
    private void decompression(String path) {
        System.out.println("\u4e0b\u8f7d\u5b8c\u6210,\u5f00\u59cb\u89e3\u538b zip path =" + path);
        File f = new File(path);
        boolean unzipped = false;
        if (f.exists()) {
            try {
                ZipUtil.upZipFile(f, storedir + "arc" + requestId);
                unzipped = true;
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        f.delete();
        System.out.println("\u89e3\u538b\u5b8c\u6210.");
        postMessage(unzipped ? CzHttpHandler.MESSAGE_SUCCESS : CzHttpHandler.MESSAGE_ERROR);
    }

    /**
     * Downloads the file into the temp folder, moves it into storedir and retries once on failure.
     */
    private void execute() {
        HttpURLConnection urlConnection = null;

        try {
            // A new response per attempt, so a retry starts with empty fields and later messages
            // carry the new object.
            response = new CzHttpResponse(requestId, "GET", url);
            URL pullUrl = new URL(url);
            urlConnection = (HttpURLConnection) pullUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setAllowUserInteraction(false);//no user interaction
            // A stall of 10 s between reads or 15 s while connecting raises
            // SocketTimeoutException, which is reported without a retry.
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setConnectTimeout(15 * 1000);


            response.requestProperties = urlConnection.getRequestProperties();
            urlConnection.connect();
            response.currentFileLength = 0;
            response.contentEncoding = urlConnection.getContentEncoding();
            // getContentLength gives -1 when the header is missing; getTempFile's space check
            // reads this value.
            response.contentLength = urlConnection.getContentLength();
            response.contentType = urlConnection.getContentType();
            response.date = urlConnection.getDate();
            response.expiration = urlConnection.getExpiration();
            response.responseCode = urlConnection.getResponseCode();
            response.respnseMessage = urlConnection.getResponseMessage();

            // The tmp folder must exist before getTempFile calls createNewFile.
            XHZ.makeDirector(tempDir);
            File f = getTempFile();
            // getTempFile has already posted MESSAGE_NOSPACE, which the handler maps to onError,
            // so this ERROR reaches onError a second time.
            if (f == null) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
                Log.e(TAG, "create temp file failed . not available space");
                postMessage(CzHttpHandler.MESSAGE_ERROR);
                return;
            }

            // Codes below 400, redirects included, are treated as downloadable; 4xx and 5xx post
            // ERROR with the server's message.
            if (urlConnection.getResponseCode() < 400) {
                postMessage(CzHttpHandler.MESSAGE_START);
                writeTmpFileFromInputStream(f, urlConnection.getInputStream());

                // Set after the streams are closed, so this last PROGRESS reports the full file
                // size.
                response.currentFileLength = f.length();
                postMessage(CzHttpHandler.MESSAGE_PROGRESS);
                File path = new File(storedir);
                if (!path.exists()) {
                    path.mkdir();
                }
                // storedir is joined to filename without a separator, so it must end with one;
                // CzHttpClient.doRequest deletes the same concatenated path before starting.
                String temppath = storedir + filename;

                File movedFile = new File(temppath);

                // On failure the temp file stays in the tmp folder and ERROR is posted.
                if (f.renameTo(movedFile)) {
                    System.out.println("rename success");
                } else {
                    System.out.println("rename failed");
                    postMessage(CzHttpHandler.MESSAGE_ERROR);
                    return;
                }

                if (isUnzipFile) {
                    decompression(movedFile.getAbsolutePath());
                } else {
                    System.out.println(movedFile.getAbsolutePath() + " \u4e0b\u8f7d\u5b8c\u6210.");
                    postMessage(CzHttpHandler.MESSAGE_SUCCESS);
                }

            } else {
                response.respnseMessage = urlConnection.getResponseMessage();
                postMessage(CzHttpHandler.MESSAGE_ERROR);
            }

        } catch (SocketTimeoutException e) {
            // Timeouts land here and skip the retry branch below.
            Log.e(TAG, " [ " + response.url + " ] " + e.toString());
            response.respnseMessage = e.getMessage();
            response.throwable = e;
            postMessage(CzHttpHandler.MESSAGE_ERROR);
        } catch (Exception e) {
            Log.e(TAG, " [ " + response.url + " ] " + e.toString());
            // The connection is dropped and RETRY is posted before execute runs again with retries
            // at 1, so a second general failure falls into the else branch.
            if (retries < 1) {
                if (urlConnection != null){
                    urlConnection.disconnect();
                    urlConnection = null;
                }
                postMessage(CzHttpHandler.MESSAGE_RETRY);
                retries++;
                execute();

            } else {
                if (urlConnection != null) {
                    try {
                        // Re-reads the status for the error report; an IOException here is only
                        // printed and the ERROR is still posted.
                        response.responseCode = urlConnection.getResponseCode();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                response.responseBody = e.getMessage();
                response.throwable = e;
                postMessage(CzHttpHandler.MESSAGE_ERROR);
            }
        } finally {
            // Disconnects whatever connection is still referenced; paths that already disconnected
            // set it to null and skip this.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }
}
