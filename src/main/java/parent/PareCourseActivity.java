/*
 * Shows the parent-side course picker. A scrolling course list reports which course is in the
 * middle through listHandler, and setMidItem rebuilds the middle panel's artwork and buttons from
 * that course's state in GlobalData.gItemData. One OnBtnClick listener tells the buttons apart by
 * view tag. Buying moves every course to state 2, downloading fetches the course zip with
 * Async_download and sets state 3 on success, and clearing resets the course to state 2 and
 * deletes its files on a worker thread. Course states are written through ZenteRaDao when they
 * change and again on every pause.
 */
package parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import zentera.ZenteRaDao;

import cn.lanbedor.xhzjcmi.R;

import com.GlobalData;
import com.XHZ;

import download.Async_download;

import home.HomeLayout;

import network.CzHttpNetworkUtils;

public class PareCourseActivity extends Activity {
	
	
	Activity context;
	ZenteRaDao mDao;
	PareCourseListLayout mCourseList;
	RelativeLayout rLayout;
	 
	/**
	 * Zero-based index of the middle course. Course numbers from the intent and from the list are
	 * one-based, so course 3 is index 2.
	 */
	int mMidItemIndex = 0;
	

	/**
	 * The list sends what==1 with arg1 holding the one-based number of the new middle course.
	 * Clearing isMoveAction after the redraw lets OnBtnClick accept clicks again.
	 */
	Handler listHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				mMidItemIndex = msg.arg1 - 1;
				setMidItem();
				mCourseList.isMoveAction = false;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		context = this;
		rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				(int)(1024*XHZ.DEV_SCALE_W), (int)(768*XHZ.DEV_SCALE_H)));
		 setContentView(rLayout);
		 
		 context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// isGoToActivity is touched only when HomeLayout's background player exists. It is
			// cleared on entry and set to true before each switch to PareHomeActivity.
			if(HomeLayout.bgmPlayer!=null){
				HomeLayout.isGoToActivity = false;
			}
			
			// Defaults to course 1, which is index 0, when the intent carries no course number.
			int courseNo = getIntent().getIntExtra("goCourseNo", 1);
			mMidItemIndex = courseNo-1;//角标从0开始，显示从1开始
			mDao = new  ZenteRaDao(context);
			
			XHZ.addImageView(context, R.raw.p_set_bg, rLayout, 0, 0, false);
			mCourseList = new PareCourseListLayout(context, listHandler, courseNo);
			rLayout.addView(mCourseList);

			//home_btn
			ImageView homeBtn = XHZ.addImageViewButton(context, 
					"TAG_BTN_GOHOME", "btn_left_1", "btn_left_2", rLayout, 30, 30, false);
			homeBtn.setOnClickListener(new OnBtnClick());
			
		// Draws the middle panel for the intent's course before any list message arrives.
		setMidItem();
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	public void onBackPressed() {
		if(HomeLayout.bgmPlayer!=null){
			HomeLayout.isGoToActivity = true;
		}
		// Back navigation explicitly starts PareHomeActivity and finishes this screen.
		context.startActivity(new Intent(context,PareHomeActivity.class));
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override
	protected void onPause() {
		
		// Writes every course's state on each pause, including states changed by buy, clear or a
		// finished download.
		saveData();
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Once rLayout is null, setMidItem returns at once, so a download callback that arrives
		// after destroy adds no views.
		if(rLayout!=null){
			rLayout.removeAllViews();
			rLayout = null;
		}
		super.onDestroy();
	}
	
	
	
	class OnBtnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Clicks are ignored while the list is scrolling or waiting for its middle-item
			// message.
			if(mCourseList.isMove || mCourseList.isMoveAction){
				return;
			}
			if(v.getTag() == "TAG_BTN_GOHOME"){
				if(HomeLayout.bgmPlayer!=null){
					HomeLayout.isGoToActivity = true;
				}
				//退出
				context.startActivity(new Intent(context,PareHomeActivity.class));
				finish();
			}else if(v.getTag() == "TAG_MID_ITEM_BUY"){//购买
				
				// Buying covers all gMaxCNum courses at once: each one goes to state 2 and is
				// stored, and the redraw then shows the download button.
				for (int i = 0; i < GlobalData.gMaxCNum; i++) {
					GlobalData.gItemData[i].setState(2);
					mDao.update(GlobalData.gItemData[i]);
				}
				setMidItem();
					
			}else if(v.getTag() == "TAG_MID_ITEM_DOWNLOAD"){//下载
				// With no connection the tap ends with a toast. On mobile data the download starts
				// only from the dialog's continue button. Any other network type downloads
				// directly.
				int result = CzHttpNetworkUtils.checkNetworkInfo(context);
				if(result == CzHttpNetworkUtils.TYPE_NO_CONNECT){//无网络
					XHZ.showAToast(context, "无法连接网络", false);
					return;
				}else if(result == CzHttpNetworkUtils.TYPE_MOBILE_CONNECT){
					XHZ.showAToast(context, "您正使用移动流量下载", false);
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setCancelable(false);
					dialog.setTitle("您正使用移动流量（课程包需150MB~220MB）是否下载？");
					dialog.setPositiveButton("继续下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startDownload(mMidItemIndex);
									dialog.dismiss();
								}
							});
					
					dialog.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
					return;
				}
				//开始下载
				startDownload(mMidItemIndex);
			}else if(v.getTag() == "TAG_MID_CLEAR"){
				//清理
				GlobalData.gItemData[mMidItemIndex].setState(2);
				// The course returns to state 2 and the panel is redrawn before its files are
				// removed.
				mDao.update(GlobalData.gItemData[mMidItemIndex]);
				setMidItem();
				// The thread deletes the path with the ".zip" part cut off, so
				// DEVICE_SAVE_DIR+"andw3.zip" becomes DEVICE_SAVE_DIR+"andw3". The deletion runs
				// off the UI thread.
				final String desPath = (XHZ.DEVICE_SAVE_DIR+
						GlobalData.gItemDownloadFile[mMidItemIndex]);//andwx.zip
				Thread t = new Thread(){
					@Override
					public void run() {
						XHZ.deleteExistFileInDeviceRelativePath(desPath.split(".zip")[0], true);
						super.run();
					}
				};
				t.start();
			}
		}
	}
	
	
	
	//每次暂停  或  结束 的时候， 都要保存数据
	void saveData(){
		// Stores each of the first gMaxCNum entries, whether or not it changed.
		for (int i = 0; i < GlobalData.gMaxCNum; i++) {
			mDao.update(GlobalData.gItemData[i]);
		}
	}
	
	
	/**
	 * Every tagged middle-panel view is removed first, so repeated calls replace the panel instead
	 * of stacking copies. The intro and six icons take their names from the one-based index, so
	 * index 0 loads "w1title_2" through "w1title_8".
	 */
	void setMidItem(){
		if(rLayout == null){
			return;
		}
		int index = mMidItemIndex+1;
		//先清理东西
		XHZ.removeViewByTag(rLayout, "TAG_MID_ITEM_BUY");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ITEM_DOWNLOAD");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ITEM_DOWNLOADED");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ITEM_PRG_BG");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ITEM_PRG");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ITEM_PRG_PERCENT");
		XHZ.removeViewByTag(rLayout, "TAG_MID_CLEAR");
		XHZ.removeViewByTag(rLayout, "TAG_MID_INTRO");
		XHZ.removeViewByTag(rLayout, "TAG_MID_FRAME");
		
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_1");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_2");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_3");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_4");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_5");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_6");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_7");
		XHZ.removeViewByTag(rLayout, "TAG_MID_ICON_8");
		
		
		//每个条目的前景图   TAG_MID_INTRO  w1title-2
		XHZ.addImageView(context,  "TAG_MID_INTRO", 
				"w"+index+"title_2", rLayout, 512 , 568, true);
		//1.
		XHZ.addImageView(context, "TAG_MID_ICON_1", 
				"w"+index+"title_3", rLayout, 180, 668, true);
		//2.
		XHZ.addImageView(context, "TAG_MID_ICON_2", 
				"w"+index+"title_4", rLayout, 314, 668, true);
		//3.
		XHZ.addImageView(context, "TAG_MID_ICON_3", 
				"w"+index+"title_5", rLayout, 447, 668, true);
		//4.
		XHZ.addImageView(context, "TAG_MID_ICON_4", 
				"w"+index+"title_6", rLayout, 581, 668, true);
		//5.
		XHZ.addImageView(context, "TAG_MID_ICON_5", 
				"w"+index+"title_7", rLayout, 715, 668, true);
		//6.
		XHZ.addImageView(context, "TAG_MID_ICON_6", 
				"w"+index+"title_8", rLayout, 846, 668, true);
		
		
		XHZ.addImageView(context, "TAG_MID_FRAME", 
				"pare_frame_btm", rLayout, 512, 670, true);
		
		// State 1 shows only the artwork. State 2 adds a download button, and state 3 adds the
		// downloaded tag plus a clear button. State 5 shows the progress background with a fixed
		// "0%" label. Any other state adds nothing.
		if(GlobalData.gItemData[mMidItemIndex].getState()==1){
			return;
		}else if(GlobalData.gItemData[mMidItemIndex].getState()==2){
			//下载
			ImageView downloadImg = XHZ.addImageViewButton(context,
					"TAG_MID_ITEM_DOWNLOAD", "pare_btn_download_1", 
					"pare_btn_download_2", rLayout, 512, 500, true);
			downloadImg.setOnClickListener(new OnBtnClick());
			
		}else if(GlobalData.gItemData[mMidItemIndex].getState()==3){
			//已经下载到本地 
			XHZ.addImageView(context, "TAG_MID_ITEM_DOWNLOADED",
					"pare_tag_downloaded", rLayout, 512, 500, true);
			ImageView clearImg = XHZ.addImageViewButton(context, 
					"TAG_MID_CLEAR", "pare_btn_clear_1",
					"pare_btn_clear_2", rLayout, 398, 500, true);
			clearImg.setOnClickListener(new OnBtnClick());
			
		}else if(GlobalData.gItemData[mMidItemIndex].getState()!=4
				&& GlobalData.gItemData[mMidItemIndex].getState()==5){
			//下载中
			XHZ.addImageView(context, "TAG_MID_ITEM_PRG_BG",
					"pare_course_process2", rLayout, 512, 500, true);
			XHZ.addTextViewByCenter(context, "TAG_MID_ITEM_PRG_PERCENT",
					0+"%", false, rLayout, 590 , 486, 150, 30, 20, Color.BLACK);
		}
	}
	
	
	//开始下载
	private void startDownload(int downloadIndex){
		// The server URL and the local file share the name "andw"+N+".zip" with N one-based, so
		// index 1 fetches and saves "andw2.zip" and extracts into DEVICE_SAVE_DIR.
		String zipUrl =  XHZ.DOWNLOAD_SERVER_ROOT+
				"and"+"w"+(downloadIndex+1)+".zip";
		String desPath = (XHZ.DEVICE_SAVE_DIR+
				"and"+"w"+(downloadIndex+1)+".zip");//andwx.zip
		//解压目录
		String desDir = (XHZ.DEVICE_SAVE_DIR);
		Async_download asyncDownload;
		
		// what==0 means success. Any other message shows msg.obj as the error text and redraws the
		// panel with the course state unchanged.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
					
					//修改状态
					GlobalData.gItemData[downloadIndex].setState(3);
					GlobalData.gItemData[downloadIndex].setPercent(100);
					
					// The finished state is stored through XHZ.dlDao rather than mDao, and the
					// shared XHZ.dlDownloading flag is cleared.
					XHZ.dlDao.update(GlobalData.gItemData[downloadIndex]);
					XHZ.dlDownloading  = false;
					setMidItem();
					
				}
				else{
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
					setMidItem();
				}
			}
		};
		
		
		asyncDownload = new Async_download(
				context, desPath, desDir, true, handler);
		// When prepare_download returns false, nothing is fetched and only a low-storage toast is
		// shown.
		if(asyncDownload.prepare_download()){
			asyncDownload.execute(zipUrl);
		}else{
			Toast.makeText(context, "下载失败 本机容量不足200MB", Toast.LENGTH_SHORT).show();
		}
		
	}
	

}
