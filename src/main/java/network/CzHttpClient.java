package network;

import android.content.Context;

import com.XHZ;
import com.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

/**
 * 下载请求客户端. Starts download threads and unzips downloaded files.
 */
public class CzHttpClient {

    /**
     * 外部sd卡存放文件的地址. The Constant EXTERNAL_SAVE_DIR.
     */
    final String EXTERNAL_SAVE_DIR = XHZ.DEVICE_SAVE_DIR;
    /**
     * 暂存文件夹. The Constant EXTERNAL_TEMP_DIR.
     */

    final String EXTERNAL_TEMP_DIR = XHZ.DEVICE_SAVE_DIR + "/tmp/";

    /**
     * 下载服务器根路径. The Constant DOWNLOAD_URL_DIR.
     */
    final String DOWNLOAD_URL_DIR = XHZ.DOWNLOAD_SERVER_ROOT;

    final String TAG = "Http Client";

    /**
     * Instantiates a new CzHttpClient.
     */
    public CzHttpClient() {

    }

    /**
     * Do request. Returns null when there is no network connection.
     *
     * @param context        上下文. the context
     * @param id             请求id. the request id
     * @param handler        the response handler
     * @param durl           the download url
     * @param selfSavedir    the directory to store the file in
     * @param targetFileName the target file name
     * @param isUnzipFile    whether to unzip the downloaded file
     * @return the thread
     */
    public Thread doRequest(Context context, int id, CzHttpHandler handler, String durl, String selfSavedir,
                            String targetFileName, boolean isUnzipFile) {
        if (CzHttpNetworkUtils.checkNetworkInfo(context) == CzHttpNetworkUtils.TYPE_NO_CONNECT)
            return null;
        XHZ.deleteExistFileInDeviceRelativePath(selfSavedir + targetFileName, true);
        CzHttpHandlerRunnable r = new CzHttpHandlerRunnable(durl, handler, id, targetFileName, selfSavedir, isUnzipFile);
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    /**
     * Unzips the archive at path into storedir and deletes it. Returns false when it could not be
     * unzipped.
     */
    public static boolean unZipDownloadFile(String path, String storedir) {
        File f = new File(path);
        boolean unzipped = false;
        if (f.exists()) {
            try {
                ZipUtil.upZipFile(f, storedir);
                unzipped = true;
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        f.delete();
        f = new File(storedir);
        if (!f.isDirectory())
            return unzipped;
        String[] file_list = f.list();
        int index = -1;
        for (int i = 0; i < file_list.length; i++) {
            if (file_list[i].contains("MACOS"))
            {
                index = i;
                break;
            }

        }
        // remove the MACOS metadata folder left by the archive
        if (index != -1)
            XHZ.deleteExistFileInDeviceRelativePath(f.listFiles()[index].getAbsolutePath(), true);
        return unzipped;
    }

}
