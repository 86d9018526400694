/*
 * Keeps the app current by reading a remote version list, finding this package's line and, when
 * the listed version is newer than the installed one, downloading that APK into the app's files
 * directory. The download resumes from the bytes already on disk through an HTTP Range request,
 * then must match the server length and the installed app's signature before the file is passed to
 * installHandler, which asks the user and launches the installer. Progress is kept in mDlState and
 * stored under a key per server version: -1 means no usable download, 0 downloading, 2 finished
 * and verified. The static apkDownloading flag and the 5 s watchdog on ckDownloadFail work
 * together so that a download that ends by exception while still in state 0 is started again.
 */
package updateapk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

public class CzUpdateAPK{
	
	Context context;
	
	final String version_ini_url= "http://updates.example/android/version.ini";
	
	String mSerVersion = null;
	String mLocalVersion = null;
	String mUpdateUrl = null;
	String mDlIdKey = null;
	/**
	 * Mirrors the stored value under mDlIdKey; only -1, 0 and 2 are ever written.
	 */
	int mDlState = -1;
	/**
	 * Static, so every instance sees it; set once the download request answers 200, cleared when
	 * the transfer ends by success, error or reset.
	 */
	public static boolean apkDownloading = false;
	
	String apk_download_destination = null;
	public CzUpdateAPK(Context context){
		
		this.context = context;
		
		String packageName = context.getPackageName();
		
		// The directory is created before the file name is added, so the final path is the files
		// directory plus "<package>.apk", e.g. ".../files/a.b.apk" for package a.b.
		apk_download_destination = context.getFilesDir().getAbsolutePath()+"/";
		
		makeDirector(apk_download_destination);
		
		apk_download_destination += (packageName + ".apk");

		System.out.println("apk dir size = " + apk_download_destination );
		
	}
	
	/**
	 * Expects a non-empty path; a trailing slash is cut ("/x/files/" becomes "/x/files") before
	 * mkdirs, and the directory is then opened to all users for reading and listing.
	 */
	private void makeDirector(String path){
		String last = String.valueOf(path.charAt(path.length()-1));
		if(last.equals("/")){
			path = path.substring(0, path.length()-1);
		}
		
		File dirFile = new File(path);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		dirFile.setExecutable(true, false);
		dirFile.setReadable(true, false);
		dirFile.setWritable(true);
		
	}
	
	/**
	 * The GET runs asynchronously; every decision after this call is made in
	 * ConfigDownloadListener.onComplete.
	 */
	public void checkUpdateApk(){
		
		System.out.println("更新APK - 检查新版本");
		
		CzUpdateUnity.makeDirector(apk_download_destination);
		
		CzAndHttpGet czAPIHttpGet = new CzAndHttpGet(context, new ConfigDownloadListener(), version_ini_url);//get
		czAPIHttpGet.execute();
	}

	/**
	 * True only when the top task's activity belongs to this package; used to hold back the
	 * install dialog while the app is in the background.
	 */
	public static boolean isApplicationInForeground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	    return !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}
	
	/**
	 * Called on a worker thread when the stored state is 2: equal length and matching signature
	 * re-post the install message, equal length with another signature deletes the file, and any
	 * other length resets the state to -1 and downloads again, resuming from the bytes kept on
	 * disk.
	 */
	void checkApkCompleteness(String urlPath, String storageDir){
		
		HttpURLConnection conn = null;
        try {
            //建立一个URL对象
            URL url = new URL(urlPath);
            //打开URL链接
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            //如果请求响应码为200,则为成功
            if(conn.getResponseCode()==200){
                // 获得文件的长度  
                int fileLength = (int) conn.getContentLength(); // 获取到文件的大小 
                File file = new File(storageDir);
                long checkLen = file.length();
                
                if(checkLen == fileLength){
                	if(matchesInstalledSignature(file)){
                		Message msg = new Message();
                		msg.what = 1;
                		msg.obj = file;
                		installHandler.sendMessage(msg);
                	}
                	else{
                		setRenewDownload(file);
                	}
                }
                else{
                	mDlState = -1;
                	CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
                	downloadApkByCzDownloader();
                }
            }
        } catch (Exception e) {
        }
        finally
        {
            if(conn != null) {
            	conn.disconnect(); 
            }
        }
		
	}
	
	/**
	 * Missing parts count as 0, so "1.2" and "1.2.0" are equal; server "2.0" against local "1.9.9"
	 * gives cmp < 0 at the first part, so an update is reported. A part that is not a number makes
	 * Integer.parseInt throw out of this method.
	 */
	boolean checkHasHigherVersion(){
		
		boolean hasHigherVersion = false;
		
		// Compares the dot-separated parts as numbers, so 1.10 is newer than 1.9.
		String[] server = mSerVersion.split("\\.");
		String[] local = mLocalVersion.split("\\.");
		int cmp = 0;
		for(int i = 0; cmp == 0 && i < Math.max(server.length, local.length); i++){
			cmp = Integer.compare(i < local.length ? Integer.parseInt(local[i].trim()) : 0,
					i < server.length ? Integer.parseInt(server[i].trim()) : 0);
		}
		
		// cmp >= 0 means the installed version equals or passes the server one.
		if(cmp >= 0){
			System.out.println("更新APK - 当前:"+mLocalVersion+"超过最新版本:"+mSerVersion);
			hasHigherVersion = false;
		}
		else if(cmp < 0){
			System.out.println("更新APK - 当前:"+mLocalVersion+"低于最新版本:"+mSerVersion);
			hasHigherVersion = true;
		}
		
		return hasHigherVersion;
		
	}
	
	/**
	 * False when the archive cannot be parsed, carries no signatures, names another package or the
	 * lookup throws; true only when both signature arrays are equal element by element.
	 */
	private boolean matchesInstalledSignature(File file){
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Runs when no newer version exists, so an APK left from an older update does not stay on
	 * disk.
	 */
	void deleteUpdateApk(){
		File apk_file = new File(apk_download_destination);
		if(apk_file.exists()){
			if(apk_file.delete()){
				System.out.println("更新APK - 删除了安装包，成功");
			}
			else{
				System.out.println("更新APK - 删除了安装包，失败");
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the thread that creates this object, so what == 1 messages
	 * sent by worker threads are handled there. When the app is not in front the dialog is
	 * skipped, yet the state stays 2, so the next check takes the verify path and offers the
	 * install again.
	 */
	Handler installHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				final File file = (File) msg.obj;
				if(!isApplicationInForeground(context)){
					return;
				}
				file.setReadable(true,false);
				file.setExecutable(true,false);
				file.setWritable(true);
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setCancelable(false);// 不能取消对话框
				ad.setMessage("即将为您安装新版本");
				ad.setTitle("新版更新");
				ad.setPositiveButton("好",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_VIEW on the file URI with the APK MIME type hands the
								// archive to the system installer.
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
								dialog.dismiss();
							}
						});
				ad.show();

			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * download does blocking network I/O, so it runs on its own thread; without a network (type
	 * -1) nothing starts.
	 */
	void downloadApkByCzDownloader(){
		int netType = CzHttpNetworkUtils.checkNetworkInfo(context);
		if(netType==-1){
			System.out.println("更新APK - 请连接网络");
			return;
		}
		
		Thread downloadThread = new Thread() {
    		public void run() {
        		download(mUpdateUrl, apk_download_destination);
    		}
		};
		downloadThread.start();
	}
	
	class ConfigDownloadListener implements CzAsyncHttpListener {

		@Override
		public void onComplete(String iniFile) {
			// Each failure below only returns, leaving the state untouched until the next check.
			if (iniFile == null) {
				System.out.println("更新APK - 没读到version.ini");
				return;
			}
			String[] versionInfo = CzUpdateUnity.readLongText(iniFile, true);
			if (versionInfo == null) {
				System.out.println("更新APK - 没读到version.ini");
				return;
			}

			if (versionInfo != null) {
				String packageName = context.getPackageName();
				PackageInfo pinfo = null;
				for (int i = 0; i < versionInfo.length; i++) {
					// The first line whose text contains the package name and splits into at least
					// three '|' fields is used; the match is a substring test.
					if (versionInfo[i].contains(packageName)) {

						// line format: package|serverVersion|updateUrl
						String[] arr = versionInfo[i].split("\\|");
						if (arr.length >= 3) {
							mSerVersion = arr[1];
							mUpdateUrl = arr[2];
							// Cleared first, so a failed package lookup leaves it null and the
							// null test below stops the update.
							mLocalVersion = null;
							try {
								pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
								mLocalVersion = pinfo.versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}

			System.out.println("更新APK - server Version = " + mSerVersion
					+ ", local Version  = " + mLocalVersion + ", url = "
					+ mUpdateUrl);

			if (mSerVersion == null || mLocalVersion == null
					|| mUpdateUrl == null) {
				return;
			}

			// One key per server version, so a newly listed version always starts with no record
			// (-1).
			mDlIdKey = "K_APK_DL_ID_" + mSerVersion;
			if (!checkHasHigherVersion()) {
				deleteUpdateApk();
				return;
			}

			int netType = CzHttpNetworkUtils.checkNetworkInfo(context);
			if (netType == -1) {
				System.out.println("更新APK - 请连接网络");
				return;
			}

			// -1 starts a fresh download, 0 resumes one unless a transfer is running now, 2
			// re-checks the finished file off the main thread; any other value does nothing.
			mDlState = CzUpdateUnity.getIntValueByKeyAndDefReturn(context,
					mDlIdKey, -1);
			if (mDlState == -1) {
				System.out.println("更新APK - 无下载记录，下载新版本apk");

				mDlState = -1;
				CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
				downloadApkByCzDownloader();
			}

			else if (mDlState == 0) {
				if (apkDownloading) {
					return;
				}
				downloadApkByCzDownloader();
			} else if (mDlState == 2) {
				Thread covereThread = new Thread() {
					public void run() {
						checkApkCompleteness(mUpdateUrl, apk_download_destination);
					}
				};
				covereThread.start();
			}
		}
		
	}
	
	/**
	 * This first connection only reads the status and length; on 200 it marks the download
	 * running, stores state 0, starts the watchdog and leaves the transfer to DownloadThreadPro,
	 * which opens its own connection. Any exception resets the state to -1.
	 */
	public void download(String urlStr,String tmpFilePath){			
		HttpURLConnection conn = null;
		try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
                        
            if(conn.getResponseCode()==200){
            	
            	apkDownloading = true;
            	
            	mDlState = 0;
            	CzUpdateUnity.setIntValueByKey(context, mDlIdKey, 0);
            	
                // getContentLength returns -1 when the server gives no length; that value then
                // becomes the worker's target length.
                int fileLength = (int) conn.getContentLength(); // 获取到文件的大小
                File tmpFileStr = new File(tmpFilePath);                
    			tmpFileStr.setReadable(true,false);
    			tmpFileStr.setExecutable(true,false);
    			tmpFileStr.setWritable(true);

                DownloadThreadPro dt = null;
                ckDownloadFail.post(new ApkDownloadCheckFailRun());
    			dt = new DownloadThreadPro(url, tmpFileStr, fileLength); 
    			dt.start();
            }
        } catch (Exception e) {
        	apkDownloading = false;
        	mDlState = -1;
        	CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
        }
        finally
        {
        	if(conn != null) conn.disconnect(); 
        }
	}
	
	/**
	 * Resumes from the file's current length and writes straight into the target file, so bytes
	 * from an earlier run are kept and extended.
	 */
	private final class DownloadThreadPro extends Thread {  
		private URL url;
		private File file;  
        private int fileLen;  
        private long done;
        public DownloadThreadPro(URL url, File file, int fileLen) {  
            this.url = url;  
            this.file = file;  
            this.fileLen = fileLen;  
        }  
        public void run() { 
        	BufferedInputStream inStream = null;  
            RandomAccessFile out = null;  
            HttpURLConnection con = null;
            System.out.println("threadid:" + getId() + " start.");
            try {  
            	// 计算从哪个位置开始下载
                long startPos = file.length();  // 获取该线程开始下载的位置  
                // 计算下载结束位置
                long endPos = fileLen;  
            	done = file.length();
                con = (HttpURLConnection) url.openConnection();  
                // 该方法是考虑连接请求可以花费的最长时间
                con.setConnectTimeout(0);  
                // read timeout 意思是请求过后得到响应后等待响应请求的超时时间
                con.setReadTimeout(1000*30);//socket超时时间
                // With 4000 of 10000 bytes on disk this asks for "bytes=4000-10000".
                con.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);  
                System.out.println("总大小:"+endPos);
                // "rws" writes each chunk and the file metadata through to storage, so a crash
                // keeps what was received.
                out = new RandomAccessFile(file, "rws");  
                System.out.println("下载起始点 - start:"+startPos);
                // Writes go after the existing bytes; if setLength(0) runs below, it also moves
                // the file pointer back to 0.
                out.seek(startPos);
                if(done != fileLen){  
                    // A server that ignores the range sends the whole file: write it from the start.
                    if(con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) out.setLength(0);
                    inStream = new BufferedInputStream(con.getInputStream());  
                    // 10 KB chunks are read until the stream ends.
                    byte[] buffer = new byte[1024*10];  
                    int offset = 0; 
                    while ( (offset = inStream.read(buffer)) != -1) {  
                        out.write(buffer, 0, offset);//写入文件
                    }
                }
                System.out.println("下载完毕 文件大小:"+file.length());
            	// An exact length match is required; a short or over-long file is deleted and the
            	// state reset to -1.
            	if(file.length()==(long)fileLen){      					
            		if(matchesInstalledSignature(file)){
	        			file.setReadable(true,false);
	        			file.setExecutable(true,false);
	        			file.setWritable(true);
	        			
	            		apkDownloading = false;
	        			// State 2 is stored before the install message, so later checks verify the
	        			// file instead of downloading again.
	        			mDlState = 2;
	        			CzUpdateUnity.setIntValueByKey(context, mDlIdKey, 2);
	            		Message msg = new Message();
	            		msg.what = 1;
	            		msg.obj = file;
	            		installHandler.sendMessage(msg);
            		}
            		else{
            			setRenewDownload(file);
            		}
            	}
            	else{
            		System.out.println("下载时发生错误:下载长度不等于服务器文件长度");                        
            		setRenewDownload(file);
            	}
  
            } catch (Exception e) {  
                System.out.println("下载时发生错误:"+e.getMessage());   
            	// Only the flag is cleared and the state stays 0, so the watchdog sees a stopped
            	// download and starts it again, resuming from the file length.
            	apkDownloading = false;
            } finally {  
                if(con != null) con.disconnect();  
                try {  
                    if(out != null){  
                        out.close();    //关闭文件  
                    }  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
                try {  
                    if(inStream != null){  
                        inStream.close();   //关闭输入流  
                    }  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
            super.run();  
  
        }  
    }

	/**
	 * While the flag is set it re-posts itself every 5000 ms; once it clears, state 0 restarts the
	 * download and -1 or 2 end the polling.
	 */
	class ApkDownloadCheckFailRun implements Runnable{
		
		@Override
		public void run() {
			if(apkDownloading){
				ckDownloadFail.postDelayed(new ApkDownloadCheckFailRun(), 5000); 
			}
			else if(mDlState==0){
				downloadApkByCzDownloader();
			}
		}
	}
	
	
    /**
     * Created with no arguments, so it runs the watchdog on the thread that built this object.
     */
    Handler ckDownloadFail = new Handler();
    
    /**
     * Deletes the file and resets the flag and state to -1 on a worker thread without starting a
     * download; the next update check sees -1 and downloads from scratch.
     */
    private void setRenewDownload(final File file){
    	System.out.println("下载时出现了错误 : 重新下载");
    	
    	Thread reDownloadThread = new Thread() {
    		public void run() {
    			if(file.exists()){
    				file.delete();
    			}	    			
    			apkDownloading = false;
    			mDlState = -1;
    			CzUpdateUnity.setIntValueByKey(context, mDlIdKey, -1);
    		}
    	};
    	reDownloadThread.start();
	}


	
}
