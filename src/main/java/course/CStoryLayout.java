/*
 * Plays the story part of a course video and then moves the parent CourseLayout on to an exam. The
 * constructor reads the story range from CourseLayout.wordINITexture, seeks to its start, plays,
 * and posts VideoRunnable on the shared Handler every 200 ms. Each run waits while the parent
 * shows a banner or home frame. Once playback passes the story end, it stops polling and hands a
 * new CExamLayout the same video view, handler, week and course numbers.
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

public class CStoryLayout extends BaseLayout {
	FullScreenVideo mVideoView = null;
    Handler mHandler = null;
    Runnable mRunnable = null;
    int mStoryBeginMs = 0;
    int mStoryEndMs = 0;

    /**
     * Week and course numbers are kept only to pass on to the CExamLayout that follows.
     */
    int mWeekNo = 0;
    int mCourseNo = 0; 
    long mRunnableDelayMs = 0;
    
    Context context = null;

    public CStoryLayout(Context context, FullScreenVideo videoView, Handler handler, int weekNo, int courseNo) {
    	super(context);
        this.mWeekNo = weekNo;
        this.mCourseNo = courseNo;
        this.context = context;
        
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(l);
        
        mVideoView = videoView;
        mHandler = handler;
        mRunnable = new VideoRunnable();
        
        if (!setData()) {
        	XHZ.showAToast(context, "文件缺失 請刪除本課重新下載", false);
            return;
        }

    	mVideoView.seekTo(mStoryBeginMs);
    	mVideoView.start();
        
        mRunnableDelayMs = 200;
        checkVideoTimePoint();
        
        if(XHZ.TEST_TYPE == XHZ.TEST_COURSE){
	        ImageView btnTest = XHZ.addImageViewButton(context, "TAG_TEST", "btn_right_1", "btn_right_2", this, 974, 250, true);
			btnTest.setOnClickListener(new onBtnClick());
        }
    }
    
    /**
     * Takes the first "=" line after the first "$" line, stopping at a "%" line; "x=5|62.75" gives
     * 5000 and 62750 ms. Returns false only when the course text is null, so a text with no range
     * leaves both at 0.
     */
    boolean setData(){
    	boolean isStartParse = false;
    	String courseTxt[] = CourseLayout.wordINITexture; 
    	if(courseTxt == null) return false;

    	int cnt = 0;
    	for(int i=0;i<courseTxt.length;i++){

    		String aLine = courseTxt[i].substring(0, 1);
    		
    		if(aLine.equals("$")){
    			//story
    			isStartParse = true;
			}
    		
    		if(isStartParse){
    			String str = courseTxt[i].substring(0, 1);
    			if(str.equals("%")){
    				break;
    			}

    			if(courseTxt[i].contains("=")){
    		    	if(cnt == 0){
    		    		String tmp = courseTxt[i].split("=")[1];
    		    		String timeStr[] = tmp.split("\\|");
    		    		mStoryBeginMs = (int) (Float.valueOf(timeStr[0]) * 1000);
    		    		mStoryEndMs = (int) (Float.valueOf(timeStr[1]) * 1000);
    				}
    		    	cnt++;
				}	
    		}
    	}
    	return true;
    }
    
    void checkVideoTimePoint(){
        mHandler.postDelayed(mRunnable, mRunnableDelayMs);
    }
    
    @Override
    public void exitLayout(){
    	// Clears every pending callback and message on the passed-in Handler, which the next
    	// layout goes on to use.
    	mHandler.removeCallbacksAndMessages(null);
    	mRunnable = null;
    }
    
    class VideoRunnable implements Runnable{  
        @Override
        public void run() {
        	
        	// The parent is cast to CourseLayout, so this layout must already be attached to one
        	// when the first run fires.
        	if(((CourseLayout)CStoryLayout.this.getParent()).getIsBannerShow()){
        		//檢查當下有無banner在顯示
        		mHandler.postDelayed(mRunnable, mRunnableDelayMs);
                return;
			}
        	
    		if(((CourseLayout)CStoryLayout.this.getParent()).getIsHomeFrameShow()){
    			//檢查home鍵返回有無彈窗顯示
    			mHandler.postDelayed(mRunnable, mRunnableDelayMs);
                return;
    		}
    		
    		System.out.println("check story");
    		if(mVideoView != null){
	        	// exitLayout runs before goNext, so no queued poll from this layout fires after
	        	// the exam layout takes over.
	        	if (mVideoView.getCurrentPosition() >= mStoryEndMs) {
					CStoryLayout.this.exitLayout();
	        		((CourseLayout)CStoryLayout.this.getParent()).goNext(new CExamLayout(context, mVideoView, mHandler, mWeekNo, mCourseNo));
	        		return;
	            }
    		}
    		// The runnable reposts itself, so polling goes on until the story end is reached or
    		// exitLayout runs.
    		checkVideoTimePoint();
        }  
    };
	
	
	class onBtnClick implements View.OnClickListener{
    	@Override
    	public void onClick(View v) {
    		if(v.getTag()=="TAG_TEST"){
    			if(((CourseLayout)CStoryLayout.this.getParent()).getIsBannerShow()) return;
	    		
    			// Test shortcut that jumps to one second before the story end, so the next poll
    			// moves on to the exam.
    			mVideoView.seekTo(mStoryEndMs - 1000);
	    		
    		}
    	}
    }
}
