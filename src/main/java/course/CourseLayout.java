/*
 * Hosts one lesson screen for a given week and course number. It reads the lesson's ini
 * description and finds the lesson video, either as a bundled raw resource (prepack 1) or as a
 * downloaded mp4 under the device save folder (prepack 0). It then starts in a CTeachLayout. A
 * banner that slides down offers three sections whose icons come from the ini, and each pick swaps
 * the child layout through goNext, which also restarts looping background music. Child layouts
 * share this view's video view and video handler, so exitLayout must run before leaving to clear
 * queued callbacks, stop playback and release both players.
 */
package course;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lanbedor.xhzjcmi.R;

import com.BaseLayout;
import com.FullScreenVideo;
import com.FullScreenVideoAdapter;
import com.GlobalData;
import com.ReplayMediaPlayer;
import com.XHZ;
import com.XHZConfig;

import home.HomeLayout;
import home.MainActivity;

import java.io.File;

import paster.Paster;

import wordlist.BitmapGifView;
import wordlist.DrawView;

/**
 * Each override of the BaseLayout hooks below does its own work first and then calls the super
 * version.
 */
public class CourseLayout extends BaseLayout {
	Context context;
	int mWeekNo,mCourseNo;
	/**
	 * 1 means lesson assets ship as raw app resources; 0 means they were downloaded into folder
	 * andw<week> under XHZ.DEVICE_SAVE_DIR. For the video, any other value leaves the path null.
	 */
	int mPrepack;
	/**
	 * The three banner icon names, each the ini value prefixed with w, filled by setData.
	 */
	String[] mBannerPicName;
	MainActivity mainActivity = null;
	FullScreenVideo mVideoView;
	ReplayMediaPlayer bgmPlayer,wordSound;
	RelativeLayout gifRootView = null;
	/**
	 * Lines of the lesson ini, or null when the file could not be read; being static, it holds the
	 * lines of the most recently built CourseLayout.
	 */
	public static String[] wordINITexture;
	/**
	 * Shared with every child section; it is cleared on exit and before each banner section
	 * switch, so callbacks queued for the previous section do not run.
	 */
	Handler mVideoHandler = new Handler();
	RelativeLayout bannercon = null;
	/**
	 * The one child section on screen; goNext removes it before adding the next.
	 */
	BaseLayout mCurrLayout = null;
	/**
	 * True while the banner is slid down into view; moveBanner flips it.
	 */
	Boolean isBannerShow = false;
	Boolean mIsCreateActivity = false;
	/**
	 * Set by exitLayout, so a later pauseLayout skips the prompt and banner handling.
	 */
	Boolean mIsGoExit = false;
	/**
	 * Result of Paster.goPaster: -2 and -1 go straight to the opened box animation, and any other
	 * value shows a closed box first.
	 */
	int mNewPasterNo;
	
	public CourseLayout(MainActivity m,int week,int course) {
		super(m);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));		
		mainActivity = m;
		context = getContext();
		mIsCreateActivity = true;

		mWeekNo = week;
		mCourseNo = course;
		// Week and course numbers start at 1 but the arrays start at 0, so week 2 course 3 reads
		// gPackInfo[1].getPrepack()[2].
		mPrepack = GlobalData.gPackInfo[mWeekNo-1].getPrepack()[mCourseNo-1];
		setProgressPlayed(m,week,course);
		
		// Must be read before setData and setBannerIcon, which both depend on it.
		wordINITexture = readIni();
		if(wordINITexture==null){
			XHZ.showAToast(context, "文件缺失 請刪除本課重新下載",false);
		}
		setData();
		
		if(wordINITexture!= null) {
			Uri path = null;
			if(mPrepack==1){
				// Bundled videos are raw resources named movie<week+startCourseIndex>_<course>;
				// with a startCourseIndex of 0, week 2 course 3 looks up movie2_3.
				path = Uri.parse("android.resource://"+ m.getPackageName()+"/"  + XHZ.getRawResourceIdByName(m, "movie"+(mWeekNo+XHZConfig.startCourseIndex)+"_"+mCourseNo));
			} else if(mPrepack==0){
				// Downloaded videos are at DEVICE_SAVE_DIR plus
				// andw<week>/movie<week+startCourseIndex>_<course>.mp4; a missing file leaves path
				// null, and then only a toast is shown.
				String videoPath = XHZ.DEVICE_SAVE_DIR+"andw"+mWeekNo+"/movie"+(mWeekNo+XHZConfig.startCourseIndex)+"_"+mCourseNo+".mp4";
				File f = new File(videoPath);
				if(f.exists()){
					path = Uri.fromFile(f);
				}
			}
		    if(path!=null){
		    	// If the adapter returns null, nothing is added, but the teach section below still
		    	// starts, with a null video view.
		    	mVideoView = new FullScreenVideoAdapter().createVideoView(m, path, 0, true, null, null);

			    if(mVideoView != null){
			    	addView(mVideoView);
			    }		    	
		    } else {
				XHZ.showAToast(context, "视频文件缺失 請刪除本課重新下載",false);
		    }
		    // The first section is always CTeachLayout, which is also why goNext adds no home
		    // button at this point.
		    goNext(new CTeachLayout(m,mVideoView,mVideoHandler,week,course));
		}
		
	    //banner layout 
	    bannercon = new RelativeLayout(m);	    
	    // The tag lets setBannerVisibility find this container by findViewWithTag.
	    bannercon.setTag("HOME_BANNER");	    
		// Sizes and offsets are in a 1024 by 768 design space scaled by DEV_SCALE_W and
		// DEV_SCALE_H. The Y of -245 keeps all but the bottom 72 units of the 317 tall banner
		// above the top edge, which leaves the frame button at Y 245 within reach.
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams((int)(770*XHZ.DEV_SCALE_W),(int)(317*XHZ.DEV_SCALE_H));
		bannercon.setLayoutParams(ll);
		bannercon.setX(127*XHZ.DEV_SCALE_W);
		bannercon.setY(-245*XHZ.DEV_SCALE_H);
		addView(bannercon);	    
	    
		// Icons are added before the frame and its button, so the frame is drawn above them.
		setBannerIcon();
		
	    XHZ.addImageView(m, "HOME_BANNER_FRAME", "main_frame", bannercon, 0, 0, false);
	    XHZ.addImageView(m, "HOME_BANNER_FRAME_BTN", "main_frame_1", bannercon, 355, 245, false).setOnClickListener(new onBannerBtnClick()); 
	}	
	
	/**
	 * Nothing counts until a line starting with ! is seen. After that, the first line holding =
	 * supplies the names, and a line starting with @ ends the search. For a line a=01|02|03 the
	 * names become w01, w02 and w03, and the value needs at least three parts separated by |.
	 */
	void setData(){
		String[] s = wordINITexture;
		mBannerPicName = new String[3];
		Boolean t = false;
		// A missing description file leaves the three names null.
		for(int i=0;s!=null && i<s.length; i++){
			if(s[i].substring(0,1).equals("!")){
				t = true;
			}
			if(t){
				if(s[i].substring(0,1).equals("@")){
					break;
				}
				if(s[i].contains("=")){
					String[] data = s[i].split("=");
					String[] figs = data[1].split("\\|");
					mBannerPicName[0] = "w"+figs[0];
					mBannerPicName[1] = "w"+figs[1];
					mBannerPicName[2] = "w"+figs[2];
					break;
				}
			}
		}	
	}
	
	/**
	 * Adds the three section icons at design X 24, 275 and 526, Y 66, tagged HOME_BANNER_1 to 3 so
	 * onBannerBtnClick can route clicks. A bundled icon is looked up by resource name, keeping the
	 * part before the pattern .png, so w01.png becomes w01. A downloaded icon loads
	 * andw<week>/<name> as a path and gets its tag set afterwards.
	 */
	void setBannerIcon(){ 
	    ImageView iv = null;
	    if(mPrepack ==1){ 
	    	iv = XHZ.addImageView(mainActivity, "HOME_BANNER_1", mBannerPicName[0].split(".png")[0], bannercon, 24, 66, false);  
	    } else {	    	
	    	String path = "andw"+mWeekNo+"/"+mBannerPicName[0];
	    	iv = XHZ.addImageView(mainActivity, path, bannercon, 24, 66, false);
	    	iv.setTag("HOME_BANNER_1");	    	
	    }
	    iv.setOnClickListener(new onBannerBtnClick());
	    
	    
	    if(mPrepack ==1){ 
	    	iv = XHZ.addImageView(mainActivity, "HOME_BANNER_2", mBannerPicName[1].split(".png")[0], bannercon, 275, 66, false);  
	    } else {	    	
	    	String path = "andw"+mWeekNo+"/"+mBannerPicName[1];
	    	iv = XHZ.addImageView(mainActivity, path, bannercon, 275, 66, false);
	    	iv.setTag("HOME_BANNER_2");	    	
	    }
	    iv.setOnClickListener(new onBannerBtnClick());
	    
	    
	    if(mPrepack ==1){ 
	    	iv = XHZ.addImageView(mainActivity, "HOME_BANNER_3", mBannerPicName[2].split(".png")[0], bannercon, 526, 66, false);  
	    } else {	    	
	    	String path = "andw"+mWeekNo+"/"+mBannerPicName[2];
	    	iv = XHZ.addImageView(mainActivity, path, bannercon, 526, 66, false);
	    	iv.setTag("HOME_BANNER_3");	    	
	    }
	    iv.setOnClickListener(new onBannerBtnClick());	    
	}	
    
    //读取描述文件
    String[] readIni(){   	
    	// Both branches ask for week<week>word<course> with extension ini. The downloaded case
    	// adds folder andw<week> and passes true where the bundled case passes false.
    	if (mPrepack ==1 ){
    		return XHZ.readTextFile(context, "week"+mWeekNo+"word"+mCourseNo, "ini", "",false,false);
    	} else {
    		return XHZ.readTextFile(context, "week"+mWeekNo+"word"+mCourseNo, "ini", "andw"+mWeekNo,true,false);
    	}
    }

    //设置进度已学习
    private void setProgressPlayed(Context cxt,int weekNo,int courseNo) {
		// Sets KEY_NEW_PLAYED to 1 only when play mode is 1, this lesson is the current progress
		// point and the flag is still 0. Progress counts five courses per week, so week 3 course 2
		// matches gPrg 12.
		int intro = XHZ.getIntValueByKey(cxt,GlobalData.KEY_PLAY_MODE);
		int newDownload = XHZ.getIntValueByKey(cxt, "KEY_NEW_PLAYED");
    	int prg = GlobalData.gPrg;  
		if (intro == 1) {
			if ((weekNo - 1) * 5 + courseNo == prg && newDownload == 0) {
				System.out.println("当前学习进度 = " + prg + " 设置为学过。");
				XHZ.setIntValueByKey(cxt, "KEY_NEW_PLAYED", 1);
			}
		}
	}
    

	@Override
	public void backPressed() {
		// Cleans up first so the video, handler and players stop before the home layout, given 2
		// plus the week and course, replaces this one.
		exitLayout();
		mainActivity.replaceLayout(new HomeLayout(mainActivity,2,mWeekNo,mCourseNo));
		super.backPressed();
	}

    @Override
    public void resumeLayout() {
        if (mIsCreateActivity) {
            mIsCreateActivity = false;
        }
        // Restarts music that pauseLayout paused; after exitLayout bgmPlayer is null and this is
        // skipped.
        if(bgmPlayer!=null && !bgmPlayer.isPlaying()){
        	bgmPlayer.start();
        }
        super.resumeLayout();
    }

	@Override
	public void pauseLayout() {
		// Unless exiting, a pause opens the exit prompt when the home button exists and the banner
		// is up. When no home button exists yet, it toggles the banner through moveBanner instead.
		if (!mIsGoExit) {
			if (findViewWithTag("TAG_GOHOME")!=null) {
				if (!isBannerShow) {
					setExitMenu();
				}
			} else {
				moveBanner();	
			}
		}
		if(bgmPlayer!= null) {
			bgmPlayer.pause();
		}
		super.pauseLayout();
	}
	
	@Override
	public void exitLayout() {
		// The shared handler is emptied first so nothing queued for a section runs after teardown.
		// Players are nulled after release so resumeLayout and a repeated exit skip them.
		mVideoHandler.removeCallbacksAndMessages(null);
		mIsGoExit = true;
		if(mVideoView!= null) {
			mVideoView.stopPlayback();
		}
		if(mCurrLayout != null) {
			mCurrLayout.removeAllViews();
		}
		if(bgmPlayer!= null) {
			bgmPlayer.stop(true);
			bgmPlayer.release();
			bgmPlayer = null;
		}		
		if(wordSound != null) {
			wordSound.stop(true);
			wordSound.release();
			wordSound = null;
		}
		super.exitLayout();
	}
	
	
	class onExitBtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The home button opens the prompt unless the banner is down. Yes tears down and
			// returns home. No removes the three prompt views and restarts the video unless it is
			// logically paused.
			if (v.getTag()=="TAG_GOHOME" && !isBannerShow) {
				setExitMenu();
			} else if (v.getTag()=="TAG_EXIT_YES") {
				exitLayout();
				mainActivity.replaceLayout(new HomeLayout(mainActivity,2,mWeekNo,mCourseNo));
			} else if (v.getTag()=="TAG_EXIT_NO") {
				XHZ.removeViewByTag(CourseLayout.this, "TAG_EXIT_FRAME");
				XHZ.removeViewByTag(CourseLayout.this, "TAG_EXIT_NO");
				XHZ.removeViewByTag(CourseLayout.this, "TAG_EXIT_YES");
				if (mVideoView!=null) {
					if (!mVideoView.isLogicPause()) {
						mVideoView.start();
					}					
				}
			}
		}	
	}
	
	void setExitMenu() {	
		// Returns early when the prompt is already up, so repeated pauses or clicks never stack a
		// second copy.
		if (findViewWithTag("TAG_EXIT_FRAME")!=null) {
			return;
		}
		//add exit frame
    	XHZ.addImageView(mainActivity, "TAG_EXIT_FRAME", R.raw.pic_home_prompt, CourseLayout.this, 512, 384, true);
    	XHZ.addImageViewButton(mainActivity, "TAG_EXIT_NO", R.raw.btn_home_no1, R.raw.btn_home_no2, CourseLayout.this, 590, 407, true).setOnClickListener(new onExitBtnClick());
    	XHZ.addImageViewButton(mainActivity, "TAG_EXIT_YES", R.raw.btn_home_yes1, R.raw.btn_home_yes2, CourseLayout.this, 431, 407, true).setOnClickListener(new onExitBtnClick());
    	// Pauses a playing video, passing its isLogicPause state as the argument.
    	if (mVideoView!=null && mVideoView.isPlaying()) {
			if (mVideoView.isLogicPause()) {
				mVideoView.pause(true);
			} else {
				mVideoView.pause(false);
			}
		}
	}		
	
	class onBannerBtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Banner clicks are ignored while the exit prompt is visible.
			if (findViewWithTag("TAG_EXIT_FRAME")!=null) {
				return;
			}
			if (v.getTag()=="HOME_BANNER_FRAME_BTN") {				
				moveBanner();

			} else if (v.getTag()=="HOME_BANNER_1") {
				// Pending callbacks on the shared handler are cleared before the new section
				// starts; moveBanner then toggles the banner, hiding it after a pick from the
				// slid-down banner.
				mVideoHandler.removeCallbacksAndMessages(null);
				goNext(new CStoryLayout(mainActivity,mVideoView,mVideoHandler,mWeekNo,mCourseNo));
				moveBanner();
			} else if (v.getTag()=="HOME_BANNER_2") {
				mVideoHandler.removeCallbacksAndMessages(null);
				goNext(new CExamLayout(mainActivity,mVideoView,mVideoHandler,mWeekNo,mCourseNo));
				moveBanner();
			} else if (v.getTag()=="HOME_BANNER_3") {
				mVideoHandler.removeCallbacksAndMessages(null);
				goNext(new CSongLayout(mainActivity,mVideoView,mVideoHandler));
				moveBanner();
			}
		}	
	}
	
	/**
	 * Moving down pauses a playing video; moving up restarts it unless it is logically paused.
	 * Afterwards the icons, frame and frame button are removed and rebuilt in their first order.
	 */
	void moveBanner() {

		float fy = 0;
		if (isBannerShow==false) {
			if (mVideoView!=null && mVideoView.isPlaying()) {
				if (mVideoView.isLogicPause()) {
					mVideoView.pause(true);
				} else {
					mVideoView.pause(false);
				}
			}
			fy = 245*XHZ.DEV_SCALE_H;
			isBannerShow = true;
			
		} else if (isBannerShow==true) {
			if (mVideoView!=null && !mVideoView.isLogicPause()) {
				mVideoView.start();				
			}
			fy = -245*XHZ.DEV_SCALE_H;
			isBannerShow = false;
		}
		
		// Adds to the current Y, so from the starting -245 the moves alternate between 0 and -245.
		bannercon.setY(bannercon.getY()+fy);	

	    XHZ.removeViewByTag(bannercon, "HOME_BANNER_1");
	    XHZ.removeViewByTag(bannercon, "HOME_BANNER_2");
	    XHZ.removeViewByTag(bannercon, "HOME_BANNER_3");	    
	    XHZ.removeViewByTag(bannercon, "HOME_BANNER_FRAME");
	    XHZ.removeViewByTag(bannercon, "HOME_BANNER_FRAME_BTN");	 
	    setBannerIcon();
	    XHZ.addImageView(mainActivity, "HOME_BANNER_FRAME", "main_frame", bannercon, 0, 0, false);
	    XHZ.addImageView(mainActivity, "HOME_BANNER_FRAME_BTN", "main_frame_1", bannercon, 355, 245, false).setOnClickListener(new onBannerBtnClick()); 
	}
	
    /**
     * Clears the per-word views and the red strokes but keeps the board, the fixed buttons and the
     * DrawView, so setRedDrawView can refill them with isfirst false.
     */
    void removeGifViewContent(){
    	if(gifRootView != null){
    		XHZ.removeViewByTag(gifRootView, "tagbtngifleft");    		
    		XHZ.removeViewByTag(gifRootView, "tagbtngifright");    		
    		XHZ.removeViewByTag(gifRootView, "tagbtngifpy");
    		XHZ.removeViewByTag(gifRootView, "taggif");
    		((DrawView)gifRootView.findViewWithTag("taggifreddraw")).clear();
    	}
    }
    
    /**
     * Carries the index and word list of the word on show; the fixed buttons get -1 and null
     * because only left and right read them.
     */
    class OnRedDrawClick implements View.OnClickListener{
    	int mWordIndex;
    	int[] mWordNos;
    	
    	public OnRedDrawClick(int index,int[]word){
    		mWordIndex = index;
    		mWordNos = word;
    	}
		@Override
		public void onClick(View v) {
			if(v.getTag() == "tagbtngifsound"){
				if(wordSound!=null){
					wordSound.start();
				}
			} else if(v.getTag() == "tagbtngifrubber"){
	    		((DrawView)gifRootView.findViewWithTag("taggifreddraw")).clear();
			} else if(v.getTag() == "tagbtngifpen") {
				((BitmapGifView)gifRootView.findViewWithTag("taggif")).startOnFirst();
				if(wordSound!=null){
					wordSound.start();
				}				
			} else if (v.getTag() == "tagbtngifclose"){
				// Posted to the UI thread through the Activity context; with gifRootView null,
				// removeGifViewContent then does nothing.
				Activity ac = (Activity)getContext();
				ac.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						removeView(gifRootView);
						gifRootView = null;
					}		
				});
			} else if(v.getTag() == "tagbtngifright"){
				// The old word sound is released and nulled before the handler runs, so
				// setRedDrawView starts a new player; arg1 1 asks for the next word.
				if(wordSound != null){
					wordSound.stop(true);
					wordSound.release();
					wordSound = null;					
				}
				removeGifViewContent();				
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = mWordIndex;
				msg.obj = mWordNos;
				gifHandler.sendMessage(msg);
			}else if(v.getTag() == "tagbtngifleft"){
				if(wordSound != null){
					wordSound.stop(true);
					wordSound.release();
					wordSound = null;					
				}
				removeGifViewContent();				
				Message msg = new Message();
				msg.arg1 = 2;
				msg.arg2 = mWordIndex;
				msg.obj = mWordNos;
				gifHandler.sendMessage(msg);
			}
		}	
    }
	
    final String TAG_GIF_SOUND = "tagbtngifsound";
    final String TAG_GIF_RUBBER = "tagbtngifrubber";
    final String TAG_GIF_PY = "tagbtngifpy";
    final String TAG_GIF_PEN = "tagbtngifpen";
    final String TAG_GIF_CLOSE = "tagbtngifclose";
    final String TAG_GIF = "taggif";
    final String TAG_GIF_REDDRAW = "taggifreddraw";
    final String TAG_GIF_LEFT = "tagbtngifleft";
    final String TAG_GIF_RIGHT = "tagbtngifright";    
    /**
     * Steps through the word list with wraparound. With a list of 4, next from index 3 gives
     * (3+1)%4 = 0, and previous from 0 gives (0+4-1)%4 = 3. It redraws with isfirst false, so the
     * board and fixed buttons stay.
     */
    Handler gifHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		if(msg.arg1 == 1){
    			int index = msg.arg2;
    			int[]wordNo = (int[])msg.obj;
    			index = (index+1) % wordNo.length;
    			System.out.println("index="+index);
    			int word = wordNo[index];
    			setRedDrawView(index,word,wordNo,false);
    		} else if(msg.arg1 == 2){//上一个
    			int index = msg.arg2;
    			int[]wordNo = (int[])msg.obj;
    			index = (index+wordNo .length-1) % wordNo.length;
    			System.out.println("index="+index);
    			int word = wordNo[index];
    			setRedDrawView(index,word,wordNo,false);
    		}
    	}
    };

    /**
     * 冒红词板
     * @param index 词索引，为课程的word 的索引
     * @param word 单词的ID
     * @param wordIndexList 课程的单词列表
     */
    void setRedDrawView(int index,int word,int[]wordIndexList,boolean isfirst){
    	if(isfirst){
	    	gifRootView = new RelativeLayout(context);
	    	RelativeLayout.LayoutParams lpcn = new RelativeLayout.LayoutParams((int)(1024*XHZ.DEV_SCALE_W),(int)(768*XHZ.DEV_SCALE_H));
	    	addView(gifRootView,lpcn); 
    	}
    	
    	if(isfirst){
	    	//黑板背景
	    	XHZ.addImageView(context, null, "board", gifRootView, 512, 384, true).setClickable(true); 
			//按钮，小喇叭
			XHZ.addImageView(context, TAG_GIF_SOUND, "horn", gifRootView, 116, 77,false).setOnClickListener(new OnRedDrawClick(-1,null));    	
			//按钮，小橡皮
			XHZ.addImageView(context, TAG_GIF_RUBBER, "rubber", gifRootView, 112, 617,false).setOnClickListener(new OnRedDrawClick(-1,null)); 
			
			//按钮，小笔   
			XHZ.addImageView(context, TAG_GIF_PEN, "pen",gifRootView, 816, 591,false).setOnClickListener(new OnRedDrawClick(-1,null));	    	
			//按钮，关闭
			XHZ.addImageView(context, TAG_GIF_CLOSE, "close", gifRootView, 884, 39,false).setOnClickListener(new OnRedDrawClick(-1,null));	
    	}    	
		//左                         
		XHZ.addImageViewButton(context, TAG_GIF_LEFT, "btn_next_left1", "btn_next_left2", gifRootView, 114, 350,false).setOnClickListener(new OnRedDrawClick(index,wordIndexList));			
		//右   
		XHZ.addImageViewButton(context, TAG_GIF_RIGHT, "btn_next_right1", "btn_next_right2", gifRootView, 825, 350,false).setOnClickListener(new OnRedDrawClick(index,wordIndexList));	
		//拼音：   
		ImageView iv = null;
		BitmapGifView bgv = null;
		// Bundled words resolve py<word>, red<word> and word<word> as raw resources. Downloaded
		// words load andw<week>/py<word>.png, and red<word>.gif and word<word>.mp3 under
		// DEVICE_SAVE_DIR plus andw<week>.
		if(mPrepack==1){	
			iv = XHZ.addImageView(context, TAG_GIF_PY, "py"+word, gifRootView, 512, 58,true);
			bgv = new BitmapGifView(context,XHZ.getRawResourceIdByName(context, "red"+word), 211, 92,gifRootView);		
		} else {
			String path = "andw"+mWeekNo+"/py"+word+".png";
			iv = XHZ.addImageView(context, path, gifRootView, 512, 58,true);
			iv.setTag(TAG_GIF_PY);
			path = XHZ.DEVICE_SAVE_DIR+"andw"+mWeekNo+"/red"+word+".gif";
			bgv = new BitmapGifView(context,path, 211, 92,gifRootView);
		}
		bgv.setTag(TAG_GIF);				
		if(isfirst){
			//红色笔迹   
			final DrawView dv = new DrawView(context,Math.round(600*XHZ.DEV_SCALE_W),Math.round(600*XHZ.DEV_SCALE_H));
			dv.setTag(TAG_GIF_REDDRAW);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(600*XHZ.DEV_SCALE_W),(int)(600*XHZ.DEV_SCALE_H));
			dv.setX(211*XHZ.DEV_SCALE_W);
			dv.setY(92*XHZ.DEV_SCALE_H);
			gifRootView.addView(dv,lp);
		} else {
			DrawView dv = (DrawView) gifRootView.findViewWithTag(TAG_GIF_REDDRAW);
			if(dv!=null){
				// The gif view just added would sit above the strokes, so the DrawView is raised
				// back to the top.
				dv.bringToFront();
			}
		}		
		if (mPrepack ==1){
			// The current wordSound is passed in and replaced by whatever player is returned.
			wordSound = ReplayMediaPlayer.playEffectFromID(context,wordSound, XHZ.getRawResourceIdByName(context, "word"+word));
		} else {
			wordSound = ReplayMediaPlayer.playEffectFromPath(context, wordSound, XHZ.DEVICE_SAVE_DIR+"andw"+mWeekNo+"/word"+word+".mp3");
		}
    }

	/**
	 * Starts looping music first: song_bgm for the song section and bgm for every other section,
	 * handing in the previous player. The old child is removed before the new one is added. The
	 * home button is added once, for any section but CTeachLayout, and the banner is hidden only
	 * for CExamLayout.
	 */
	public void goNext(BaseLayout l) {
		if(l.getClass().equals(CSongLayout.class)){
			bgmPlayer = ReplayMediaPlayer.playEffectFromID(context, bgmPlayer,R.raw.song_bgm);
			bgmPlayer.setLooping(true);
		} else {
			bgmPlayer = ReplayMediaPlayer.playEffectFromID(context, bgmPlayer,R.raw.bgm);
			bgmPlayer.setLooping(true);
		}
		
		if(mCurrLayout != null) {
			removeView(mCurrLayout);
			mCurrLayout = null;
		}
		
		if(l != null) {
			addView(l);
			mCurrLayout = l;						
		}

		if (findViewWithTag("TAG_GOHOME")==null && !l.getClass().equals(CTeachLayout.class)) {
			XHZ.addImageViewButton(mainActivity, "TAG_GOHOME", "btn_home1", "btn_home2", CourseLayout.this, 88, 67, true).setOnClickListener(new onExitBtnClick());	
		}
		if (l.getClass().equals(CExamLayout.class)) {
			setBannerVisibility(false);
		} else {
			setBannerVisibility(true);
		}
	}

	/**
	 * The reward depends on the paster number. -2 plays reward4 and shows the opened box; -1 shows
	 * the opened box silently; any other number plays reward1 and shows a closed box to tap. Needs
	 * a current section, since the 60 percent black layer and the box go into mCurrLayout.
	 */
	public void gotPaster(){
		mNewPasterNo = Paster.goPaster(mainActivity,mWeekNo);
		int boxRet = 1;
		System.out.println("get a paster no."+mNewPasterNo);
			
		if(mNewPasterNo == -2){
			boxRet = 2;
			ReplayMediaPlayer.playUniqueEffectFromID(mainActivity, R.raw.reward4);
		} else if(mNewPasterNo == -1){
			boxRet = 2;
		} else {
			boxRet = 1;
			ReplayMediaPlayer.playUniqueEffectFromID(mainActivity, R.raw.reward1);
		}	
			

		View blackBg = new View(context);
		blackBg.setBackgroundColor(Color.BLACK);
		blackBg.setAlpha(0.6f);
		blackBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		mCurrLayout.addView(blackBg);	

		if(boxRet==1){
			ImageView ivPasterBox = XHZ.addFrameAnimationFromResourse(mainActivity, 500, "gift_first_", 6, 100,
					mCurrLayout, 512, 557, true, false,1);

			ivPasterBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplayMediaPlayer.playUniqueEffectFromID(mainActivity, R.raw.button);

					// The closed box animation is stopped and removed before the eleven-frame open
					// box is added at the screen centre on the UI thread.
					AnimationDrawable anim = (AnimationDrawable) ((ImageView) v).getBackground();
					anim.stop();
					mCurrLayout.removeView(v);

					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView ivPasterBox2 = XHZ.addFrameAnimationFromResourse(mainActivity, 500, "gift_second_", 11, 100,
									mCurrLayout, 512, 384, true, true,1);
							pasterbox_action(ivPasterBox2);
						}
					});
				}
			});

		}else if(boxRet==2){
			ImageView ivPasterBox = XHZ.addFrameAnimationFromResourse(mainActivity, 500, "gift_second_", 11, 100,
					mCurrLayout, 512, 384, true, true,1);
			pasterbox_action(ivPasterBox);
		}

	}

	/**
	 * Pulses the box twice to 1.1 scale and back, 100 ms per step, after a start delay of 4500 ms
	 * for -2 or 2000 ms otherwise. It therefore ends about 4900 or 2400 ms after start, when
	 * exitLayout runs and the paster activity opens for this week and paster number.
	 */
	private void pasterbox_action(ImageView ivPasterBox){
		ObjectAnimator o1a = ObjectAnimator.ofFloat(ivPasterBox, "scaleX", 1.1f);
		ObjectAnimator o1b = ObjectAnimator.ofFloat(ivPasterBox, "scaleY", 1.1f);
		ObjectAnimator o1a1 = ObjectAnimator.ofFloat(ivPasterBox, "scaleX", 1.0f);
		ObjectAnimator o1b1 = ObjectAnimator.ofFloat(ivPasterBox, "scaleY", 1.0f);

		AnimatorSet as1 = new AnimatorSet();
		AnimatorSet as1s = new AnimatorSet();

		AnimatorSet as2 = new AnimatorSet();
		AnimatorSet as2s = new AnimatorSet();

		as1.playTogether(o1a, o1b);
		as1s.playTogether(o1a1, o1b1);
		as2.playTogether(o1a, o1b);
		as2s.playTogether(o1a1, o1b1);

		AnimatorSet allas = new AnimatorSet();
		allas.playSequentially(as1, as1s, as2, as2s);
		allas.setDuration(100);
		if(mNewPasterNo==-2){
			allas.setStartDelay(4500);
		} else {
			allas.setStartDelay(2000);
		}
		allas.start();
		allas.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				exitLayout();
				mainActivity.replacePasterActivity(mWeekNo, mNewPasterNo);
			}
		});

	}

	public Boolean getIsBannerShow() {
		return isBannerShow;
	}
	
	/**
	 * True while the exit prompt frame is on screen, the same test setExitMenu and banner clicks
	 * use.
	 */
	public Boolean getIsHomeFrameShow() {
		if (findViewWithTag("TAG_EXIT_FRAME")!=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the hidden banner's place in the layout; a missing tag does
	 * nothing.
	 */
	public void setBannerVisibility(boolean v) {
		View vv = findViewWithTag("HOME_BANNER");
		if (vv!=null) {
			if (v) {
				vv.setVisibility(View.VISIBLE);
			} else {
				vv.setVisibility(View.INVISIBLE);	
			}
		}
	}
}
