/*
 * Plays the song part of a course video and then a follow-on clip, then hands control back to the
 * parent CourseLayout. The constructor reads both time ranges from CourseLayout.wordINITexture
 * through setData. It then seeks to the song start, starts playback and posts VideoRunnable on the
 * shared Handler every 200 ms. Each run polls the playback position and waits while the parent
 * shows a banner or home frame. It moves mStep from 1 to 2 at the song end, and from 2 to 3 at the
 * clip end, where it pauses, stops polling and calls gotPaster on the parent.
 */
package course;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BaseLayout;
import com.FullScreenVideo;
import com.XHZ;

public class CSongLayout extends BaseLayout {
	FullScreenVideo mVideoView = null;
    Handler mHandler = null;
    Runnable mRunnable = null;
    /**
     * Begin and end of the follow-on clip in milliseconds; it stays null until setData finds a "="
     * line after a "~" line.
     */
    TimePoint mTomorrowMs= null;
    int mSongBeginMs = 0;
    int mSongEndMs = 0;
    int mStep = 0; //跟住影片播放位置 自動分段停播 ==1唱歌 ==2播明日段 ==3結束
    long mRunnableDelayMs = 0;
    
    int mDay = 0;
    int mCourse = 0;
    int mPrepack = 0;
    
    Context context = null;

    public CSongLayout(Context context, FullScreenVideo videoView, Handler handler) {
    	super(context);
        this.context = context;
        
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(l);
        
        mVideoView = videoView;
        mHandler = handler;
        
        mRunnable = new VideoRunnable();

        mStep = 1;
        // When the course text is null, only the toast is shown: playback, polling and the test
        // button are all skipped.
        if (!setData()){
        	XHZ.showAToast(context, "文件缺失 請刪除本課重新下載", false);
            return;
        }

    	mVideoView.seekTo(mSongBeginMs);
    	mVideoView.start();
        
        mRunnableDelayMs = 200;
        checkVideoTimePoint();
        
        if(XHZ.TEST_TYPE == XHZ.TEST_COURSE){

	        ImageView btnTest = XHZ.addImageViewButton(context, "TAG_TEST", "btn_right_1", "btn_right_2", this, 974, 250, true);
			btnTest.setOnClickListener(new onBtnClick());
        }
    }
    
    /**
     * Reads the song range from the eleventh "=" line after the first "$" line, stopping at a "%"
     * line; e.g. "x=12.5|40.25" gives 12500 and 40250 ms. Returns false only when the course text
     * is null.
     */
    boolean setData(){
    	boolean isStartParse = false;
    	String courseTxt[] = CourseLayout.wordINITexture; 
    	if(courseTxt == null) return false;

    	int cnt = 0;
    	for(int i=0;i<courseTxt.length;i++){

    		String aLine = courseTxt[i].substring(0, 1);
    		
    		if(aLine.equals("$")){
    			//song
    			isStartParse = true;
			}
    		
    		if(isStartParse){
    			String str = courseTxt[i].substring(0, 1);
    			if(str.equals("%")){
    				break;
    			}

    			if(courseTxt[i].contains("=")){
    		    	if(cnt == 10){
    		    		String tmp = courseTxt[i].split("=")[1];
    		    		String timeStr[] = tmp.split("\\|");
    		    		mSongBeginMs = (int) (Float.valueOf(timeStr[0]) * 1000);
    		    		mSongEndMs = (int) (Float.valueOf(timeStr[1]) * 1000);
    				}
    		    	cnt++;
				}	
    		}
    	}

    	// The second pass runs from the first "~" line to the end of the text with no "%" stop, so
    	// the last "=" line found there wins.
    	isStartParse = false;
    	for(int i=0;i<courseTxt.length;i++){
    		String aLine = courseTxt[i].substring(0, 1);
    		
    		if(aLine.equals("~")){
    			//song tomorrow
    			isStartParse = true;
			}
    		
    		if(isStartParse){
    			if(courseTxt[i].contains("=")){
    				String tmp = courseTxt[i].split("=")[1];
    				String timeStr[] = tmp.split("\\|");
    				mTomorrowMs = new TimePoint(Float.valueOf(timeStr[0]), Float.valueOf(timeStr[1]));
				}
    		}
    	}
    	return true;
    }
    
    class TimePoint{
    	int beginMs = 0;
    	int endMs = 0;
    	
    	public TimePoint(float begin, float end){
    		// Seconds are scaled by 1000 and truncated toward zero, so 3.0005 becomes 3000.
    		beginMs = (int) (begin * 1000);
    		endMs = (int) (end * 1000);
    	}
    }
    
    void checkVideoTimePoint(){
        mHandler.postDelayed(mRunnable, mRunnableDelayMs);
    }
    
    @Override
    public void exitLayout(){
    	// Clears every pending callback and message on the passed-in Handler, not only this
    	// layout's runnable.
    	mHandler.removeCallbacksAndMessages(null);
    	mRunnable = null;
    }
    
    class VideoRunnable implements Runnable{  
        @Override
        public void run() {
        	
        	// The parent is cast to CourseLayout, so this layout must be attached to one before
        	// the first run fires 200 ms after construction.
        	if(((CourseLayout)CSongLayout.this.getParent()).getIsBannerShow()){
        		//檢查當下有無banner在顯示
        		mHandler.postDelayed(mRunnable, mRunnableDelayMs);
                return;
			}
        	
    		if(((CourseLayout)CSongLayout.this.getParent()).getIsHomeFrameShow()){
    			//檢查home鍵返回有無彈窗顯示
    			mHandler.postDelayed(mRunnable, mRunnableDelayMs);
                return;
    		}
    		
    		System.out.println("check song");
    		if(mVideoView != null){
				// Song finished: jump to the follow-on clip, restart playback and keep polling for
				// its end.
				if(mStep == 1){
					if (mVideoView.getCurrentPosition() >= mSongEndMs) {
						mVideoView.seekTo(mTomorrowMs.beginMs);
						mVideoView.start();
	            		mStep = 2;
	            	}
				}
				else if(mStep == 2){
					if (mVideoView.getCurrentPosition() >= mTomorrowMs.endMs) {
						mStep = 3;
						mVideoView.pause();
						CSongLayout.this.exitLayout();
        	    		((CourseLayout)CSongLayout.this.getParent()).gotPaster();
        	    		return;
	            	}
				}
    		}
    		// The runnable reposts itself, so polling goes on until the clip end is reached or
    		// exitLayout runs.
    		checkVideoTimePoint();
        }  
    };
    
	
	class onBtnClick implements View.OnClickListener{
    	@Override
    	public void onClick(View v) {
    		if(v.getTag()=="TAG_TEST"){
    			if(((CourseLayout)CSongLayout.this.getParent()).getIsBannerShow()) return;

	    		// Test shortcut that jumps to one second before the song end so the next poll
	    		// moves on quickly; it does nothing after step 1.
	    		if(mStep == 1){
	    			mVideoView.seekTo(mSongEndMs - 1000);
	    		}
    		}
    	}
    }
	
}
