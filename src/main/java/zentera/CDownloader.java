/*
 * Downloads the archive for item cno over HTTP into a local file, resuming from the bytes already
 * on disk, then unzips it on a separate thread. download() sends a probe request: if the local
 * file already matches Content-Length it goes straight to extraction, otherwise it starts
 * DownloadThreadPro, which asks for a Range starting at the current file length and appends to the
 * file. Progress lives in the shared GlobalData.gItemData[cno - 1] (so cno is 1-based) and is
 * persisted through ZenteRaDao.update: state 4 while working, 2 on failure, 3 after a successful
 * unzip. XHZ.dlDownloading is cleared by whichever thread ends the work: the download thread when
 * it fails, unZipThread otherwise.
 */
package zentera;

import android.content.Context;

import com.GlobalData;
import com.XHZ;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import network.CzHttpClient;
import network.CzHttpNetworkUtils;

public class CDownloader {
    private ZenteRaDao cdao;
    Context context;
    long totalDone;
    long fileLen;
    int ckThread , thCount;
    boolean isUnZip;

    public CDownloader(Context context , ZenteRaDao cdao) {
        this.context = context;
        this.cdao = cdao;
        totalDone = 0;
    }

    public void download(String path,String savePath,int cno) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The probe only reads the status and length, so it gets a short 3-second connect timeout.
        conn.setConnectTimeout(3000);
        if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
            int filelength = conn.getContentLength();
            File file = new File(savePath);
            // Example: a 5,000,000-byte file on disk and Content-Length 5,000,000 skip the network
            // transfer entirely; percent holds at 99 until unZipThread stores 100.
            if(file.exists() && file.length() == filelength){
                System.out.println("检测掉已下载压缩包，进入解压程序");
                GlobalData.gItemData[cno - 1].setState(4);
                GlobalData.gItemData[cno - 1].setPercent(99);
                cdao.update(GlobalData.gItemData[cno-1]);
                conn.disconnect();
                unZipThread ulzt  = new unZipThread(file,url,cno);
                ulzt.start();
            }else{
                System.out.println("第"+cno+"课文件开始下载");
                int percent = 0;
                if(filelength != 0){
                    // Float division avoids integer truncation to 0; example: 2,500,000 of
                    // 10,000,000 bytes gives 0.25 * 100 = 25.
                    percent = (int) ((file.length()*1F/(filelength*1F))*100);
                }
                GlobalData.gItemData[cno - 1].setState(4);
                GlobalData.gItemData[cno - 1].setPercent(percent);
                cdao.update(GlobalData.gItemData[cno-1]);
                DownloadThreadPro tpro = new DownloadThreadPro(url, file, filelength, cno);
                tpro.start();
                // Only the probe connection is closed here; the thread opens its own connection
                // from the same URL.
                conn.disconnect();
            }
        }else{
            conn.disconnect();
            // No worker thread was started, so nothing else would clear the flag.
            XHZ.dlDownloading = false;
            throw new IllegalArgumentException("404 path: "+path);
        }
    }

    /**
     * Performs one resumable transfer: it writes from the file's current end and updates the
     * shared item's percent after every chunk.
     */
    private  final class DownloadThreadPro extends Thread{
        private File file;
        private URL url;
        private int cno;
        private int fileLen;
        private long done;
        public DownloadThreadPro(URL url , File file , int fileLen, int cno){
            this.url = url;
            this.file = file;
            this.fileLen = fileLen;
            this.cno = cno;
        }
        @Override
        public void run(){
            HttpURLConnection conn = null;
            RandomAccessFile randomAccessFile = null;
            BufferedInputStream bis = null;
            boolean unzipping = false;
            try {
                System.out.println("threadid:"+this.getId()+" start.");
                long start = file.length(),end = fileLen;
                // done starts at the bytes already present, so percent reflects the whole file
                // rather than this session.
                done = file.length();
                conn = (HttpURLConnection) url.openConnection();
                // A connect timeout of 0 waits indefinitely, but the 30-second read timeout makes
                // a stalled stream throw, which lands in the catch and sets state 2.
                conn.setConnectTimeout(0);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Range", "bytes="+ start + "-" + end);
                // Mode "rws" writes content and metadata to storage synchronously on each write,
                // so file.length() is current when a later download() resumes from it.
                randomAccessFile = new RandomAccessFile(file,"rws");
                System.out.println("下载起始点 - start:"+start);
                // Seeking to the existing length appends the ranged bytes after what is already
                // stored.
                randomAccessFile.seek(start);
                int percent = (int) ((done*1F/(fileLen*1F))*100);
                ZenteRa zenteRa = new ZenteRa(cno , 4 ,  percent);
                bis = new BufferedInputStream(conn.getInputStream());
                byte[] buffer = new byte[1024 * 10];
                int off = 0;
                // Resets the shared speed and records which item is downloading, for readers of
                // GlobalData.
                GlobalData.gDownloadSpeed = 0;
                GlobalData.gCurDownloadCNo = cno;
                long preTimeMillis = System.currentTimeMillis();

                long tmpSpeedIncr = 0;
                // Each read is at most 10 KB, and every chunk triggers one database update through
                // the synchronized ZenteRaDao.update.
                while((off = bis.read(buffer)) != -1){
                    randomAccessFile.write(buffer, 0, off);
                    done+=off;
                    int finalPercent = (int) ((done*1F/(fileLen*1F))*100);
                    zenteRa.setPercent(finalPercent);
                    GlobalData.gItemData[cno - 1].setPercent(finalPercent);
                    cdao.update(GlobalData.gItemData[cno-1]);

                    // 每秒统计一次下载速度（KB/s）
                    tmpSpeedIncr += off;
                    long curMillis = System.currentTimeMillis();
                    // The speed covers a window of at least one second; example: 307,200 bytes in
                    // 1.05 s gives 307200 / 1024 = 300 KB/s.
                    if (curMillis - preTimeMillis >= 1000) {
                        GlobalData.gDownloadSpeed = tmpSpeedIncr/1024;
                        preTimeMillis = curMillis;
                        tmpSpeedIncr = 0;
                    }
                }
                System.out.println("下载完毕 文件大小:"+file.length());
                // Only an exact length match counts as complete; a short or overlong file is
                // deleted and the item is marked failed.
                if(file.length() == fileLen){
                    unZipThread ulzt  = new unZipThread(file,url,cno);
                    ulzt.start();
                    unzipping = true;
                }else{
                    setRenewDownload(file,cno);
                }
            } catch (Exception e) {
                System.out.println("下载时发生错误:"+e.getMessage());
                // The partial file is kept on error, so the next download() call resumes from its
                // length.
                GlobalData.gItemData[cno - 1].setState(2);
                cdao.update(GlobalData.gItemData[cno - 1]);
                // The network warning is shown only when no connection exists; other errors just
                // leave state 2.
                if(CzHttpNetworkUtils.checkNetworkInfo(context) == CzHttpNetworkUtils.TYPE_NO_CONNECT){
                    System.out.println("检查wifi网络");
                    XHZ.showAToast(context,"请检查网络",false);
                }
            } finally {
                if(conn != null)
                    conn.disconnect();
                if(randomAccessFile != null)
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if(bis != null)
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                // Runs on every exit path, including errors; once unZipThread has started, that
                // thread clears the flag when extraction ends.
                if(!unzipping)
                    XHZ.dlDownloading = false;
            }
            // This Thread was built without a Runnable, so super.run() does nothing.
            super.run();
        }
    }
    /**
     * Computes the percent from the outer fileLen and caps it at 100; example: done 10,500 with
     * fileLen 10,000 gives 105, which is stored as 100.
     */
    private synchronized void updateFilePercent(long done, int cno){
        int percent = (int) ((done*1F/(fileLen*1F))*100);
        if(percent > 100){
            System.out.println("下载时出现了错误 : 长度:"+done+"服务器文件长度:"+fileLen);
            percent = 100;
        }
        ZenteRa zenteRa = new ZenteRa(cno , 4 , percent);
        zenteRa.setPercent(percent);
        GlobalData.gItemData[cno - 1].setPercent(percent);
        cdao.update(GlobalData.gItemData[cno-1]);
    }

    /**
     * Deleting the file makes the next download() start from byte 0 instead of resuming from a
     * corrupt length.
     */
    private void setRenewDownload(File file , int cno){
        System.out.println("下载时出现了错误 : 重新下载");
        // 删除不完整的文件以便重新下载
        if(file.exists())
            file.delete();
        GlobalData.gItemData[cno - 1].setState(2);
        cdao.update(GlobalData.gItemData[cno - 1]);
        XHZ.showAToast(context, "第"+cno+"课下载失败 请重新下载", false);
    }

    private void processDownloadError(){
        XHZ.dlDownloading = false;
    }


    /**
     * Extracts into XHZ.DEVICE_SAVE_DIR, then stores state 3 with percent 100 (state 2 when the
     * archive could not be unzipped) and clears XHZ.dlDownloading.
     */
    class unZipThread extends Thread{
        File zipFile;
        URL url;
        int cno;
        public unZipThread(File zipFile , URL url , int cno){
            this.zipFile = zipFile;
            this.url = url;
            this.cno = cno;
        }
        @Override
        public void run() {
            // The archive's absolute path is the unzip source and XHZ.DEVICE_SAVE_DIR is the
            // target.
            String savePath = zipFile.getAbsolutePath();
            String zipPath = XHZ.DEVICE_SAVE_DIR;
            System.out.println("第"+cno+"文件准备解压");
            // The archive is not deleted afterwards, so a later download() call finds a
            // full-length file and extracts it again.
            boolean unzipped = CzHttpClient.unZipDownloadFile(savePath,zipPath);
            System.out.println("第"+cno+"文件解压完成");
            GlobalData.gItemData[cno-1].setState(unzipped ? 3 : 2);
            GlobalData.gItemData[cno-1].setPercent(100);
            cdao.update(GlobalData.gItemData[cno-1]);
            XHZ.dlDownloading = false;
            super.run();
        }
    }
}
