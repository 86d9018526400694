/*
 * Shows a horizontal carousel of five frames, each holding a course number, with the selected
 * course in the centre slot. A swipe of at least 100 px in touchesMoved posts a step message to
 * moveHandler. moveHandler moves targetCourse by one, recomputes itemData for slots 0 to 4, and
 * animates each frame one slot over; the frame that falls off one end jumps to the other end. When
 * the first frame animation ends, frame content is refreshed and activityHandler receives the
 * course now in the centre. itemPosTag links each frame's view tag to the slot it currently
 * occupies.
 */
package parent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.BaseLayout;
import com.GlobalData;
import com.XHZ;

public class PareCourseListLayout extends BaseLayout {
	
	/**
	 * Distance between neighbouring slots in the 1024-wide design space; slot i sits at x =
	 * SPAN_W*i - 323.3, giving -323.3, 18.0, 359.3, 700.6 and 1041.9 for slots 0 to 4, so slot 2
	 * is centred (359.3 + 305/2 ≈ 512).
	 */
	final float SPAN_W = 341.3f;
	final float SPAN_H = 490;
	
	final float MID_Y = 0.0f;
	/**
	 * Frames outside the centre slot sit 60 design units lower than the centre frame at TOP_Y.
	 */
	final float OTHER_Y = 60.0f;
	final float TOP_Y = 0.0f;
	
	Context context;
	
	Handler activityHandler;
	
	/**
	 * maxCourse is the highest selectable course; targetCourse is the one shown in slot 2 and is
	 * kept within 1..maxCourse.
	 */
	int maxCourse;
	int targetCourse;
	
	
	class Point
	{
		float x,y;
		public Point(float x0,float y0)
		{
			x=x0;
			y=y0;
		}
	}
	
	/**
	 * Binds one frame view, found by tag, to the slot it now occupies; index changes as frames
	 * rotate, the tag never does.
	 */
	class ItemPosTag
	{
		public int index;
		public String  tag;
		
		public ItemPosTag(int index,String tag)
		{
			this.index=index;
			this.tag=tag;
		}
	}
	
	ItemPosTag [] itemPosTag=new ItemPosTag[]{new ItemPosTag(0,"tag_item1"),new ItemPosTag(1,"tag_item2"),new ItemPosTag(2,"tag_item3"),new ItemPosTag(3,"tag_item4"),new ItemPosTag(4,"tag_item5")};
	
	

	/**
	 * Course number for one slot, with 0 meaning the slot is empty.
	 */
	class PageItemData
	{
		int cno;
		
	}
	
	/**
	 * Indexed by slot, not by frame: after updateData, itemData[2] holds targetCourse.
	 */
	PageItemData[] itemData=new PageItemData[5];
	
	/**
	 * Lets only the first finished frame animation trigger the refresh and notification; it is
	 * cleared before each move.
	 */
	boolean isUpdateUiBegin=false;
	
	public PareCourseListLayout(Context c,Handler activityHandler,int cno) {
		super(c);
		
		context=c;
		
		this.setLayoutParams(new RelativeLayout.LayoutParams((int) (1024.0f * XHZ.DEV_SCALE_W),(int) (490.0f * XHZ.DEV_SCALE_H)));
		
		this.setY(52.0f * XHZ.DEV_SCALE_H);
		
		this.activityHandler=activityHandler;
		
		maxCourse=GlobalData.gMaxCNum;
		// A course number outside 1..maxCourse falls back to course 1.
		if(cno>=1&& cno<=maxCourse)
			targetCourse=cno;
		else
			targetCourse=1;
		
		// The entries must exist before updateData and initCourseListFrame read them.
		for(int i=0;i<itemData.length;i++)
			itemData[i]=new PageItemData();
		
		updateData();
		initCourseListFrame();
	}
	
	
	/**
	 * 更新数据
	 */
	void updateData()
	{
		// Slots 0..4 get targetCourse-2 through targetCourse+2, and numbers outside 1..maxCourse
		// become 0; e.g. targetCourse 1 with maxCourse 10 gives 0, 0, 1, 2, 3.
		for(int i=0;i<5;i++)
		{
			itemData[i].cno=targetCourse+(i-2);
			if(itemData[i].cno> maxCourse || itemData[i].cno<1)
				itemData[i].cno=0;
		}
	}
	
	
	/**
	 * 初始化列表项目
	 */
	void initCourseListFrame()
	{
		for(int i=0;i<5;i++)
		{
			float y=OTHER_Y;
			if(i==2)
				y=TOP_Y;
			
			float x=SPAN_W*i-323.3f;
			
			RelativeLayout rLayout=new RelativeLayout(context);
			rLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)(305.0f * XHZ.DEV_SCALE_W),(int)(407.0f * XHZ.DEV_SCALE_H)));
			rLayout.setX(x * XHZ.DEV_SCALE_W);
			rLayout.setY(y * XHZ.DEV_SCALE_H);
			// The tag lets moveLayout and updateFrameItem find this view again with
			// findViewWithTag.
			rLayout.setTag(itemPosTag[i].tag);
			this.addView(rLayout);
			
			setFrameContent(rLayout,itemPosTag[i].index);
		}
	}
	
	
	/**
	 * 设置单项内容
	 */
	void setFrameContent(RelativeLayout rLayout,int index)
	{
		int cno=itemData[index].cno;
		// Slots with course 0 stay empty; side slots are drawn at 80 percent size and the centre
		// slot at full size.
		if(cno!=0)
		{
			XHZ.addImageView(context, null, "w"+cno+"title_1", rLayout, 23,24,false);
			XHZ.addImageView(context, "tag_fame", "pare_course_page_frame", rLayout, 0,0,false);
			XHZ.addTextViewByCenter(context, null, String.valueOf(itemData[index].cno), true, rLayout,227,345, 51, 40,36, Color.RED);
			if(index!=2)
			{
				rLayout.setScaleX(0.8f);
				rLayout.setScaleY(0.8f);
			}
			else
			{
				rLayout.setScaleX(1);
				rLayout.setScaleY(1);
			}
		}
	}
	
	
	/**
	 * what 1 is a swipe step, where arg1 1 shows the previous course and -1 the next one; what 2
	 * refreshes frame content after the move. Steps below course 1 or above maxCourse are ignored.
	 */
	Handler moveHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if(msg.what==1)
			{
				int v=msg.arg1;
				if(v==1)//left
				{
					if(targetCourse-1<1)
					{
					}
					else
					{
						targetCourse--;
						isUpdateUiBegin=false;
						isMoveAction=true;
						// itemData is recomputed before the frames move, so moveLayout can find
						// the slot that now holds targetCourse.
						updateData();
						moveLayout(1);
					}
				}
				else if(v==-1)//right
				{
					if(targetCourse+1>maxCourse)
					{
					}
					else
					{
						targetCourse++;
						isUpdateUiBegin=false;
						isMoveAction=true;
						updateData();
						moveLayout(-1);
					}
					
				}
			}
			else
			{
				if(msg.what==2)//update ui
				{
					int v=msg.arg1;
					updateFrameItem(v);
				}
			}
		};
	};
	
	/**
	 * Shifts every frame one slot. For dir 1 each frame moves right, and the frame in slot 4 jumps
	 * without animation to slot 0's x. For dir -1 it is the reverse: the frame in slot 0 jumps to
	 * x 1041.9. A jumped frame keeps its old content until updateFrameItem rebuilds it.
	 */
	void moveLayout(int dir)
	{
		for(int i=0;i< 5;i++)
		{
			RelativeLayout rLayout=(RelativeLayout)findViewWithTag(itemPosTag[i].tag);
			if(rLayout==null)
			{
				continue;
			}
			
			float y=OTHER_Y;
			if(dir==1)//向左移动
			{
				if(itemPosTag[i].index==4)
				{
					itemPosTag[i].index=0;
					rLayout.setX(-323.3f * XHZ.DEV_SCALE_W);
				}
				else
				{
					itemPosTag[i].index++;
					// Only the frame landing in slot 2 holds targetCourse, so it rises to TOP_Y
					// while the others settle at OTHER_Y.
					if(itemData[itemPosTag[i].index].cno==targetCourse)
						y=TOP_Y;
					
					float x=SPAN_W*(itemPosTag[i].index)-323.3f;
					moveAction(rLayout,x * XHZ.DEV_SCALE_W,y * XHZ.DEV_SCALE_H,dir,itemPosTag[i].index);
				}
			}
			else
			if(dir==-1)//向右移动
			{
				if(itemPosTag[i].index==0)
				{
					itemPosTag[i].index=4;
					rLayout.setX(1041.8999f * XHZ.DEV_SCALE_W);
				}
				else
				{
					itemPosTag[i].index--;
					if(itemData[itemPosTag[i].index].cno==targetCourse)
						y=TOP_Y;
					
					float x=SPAN_W*(itemPosTag[i].index)-323.3f;
					moveAction(rLayout,x * XHZ.DEV_SCALE_W,y * XHZ.DEV_SCALE_H,dir,itemPosTag[i].index);
				}
			}
		}
		
	}
	
	
	/**
	 * Animates position and scale together over 150 ms; the frame landing in slot 2 grows to full
	 * size and the others go to 0.8.
	 */
	private void moveAction(RelativeLayout rLayout,float toX,float toY,int dir,int index)
	{
		float size=0.8f;
		if(index==2)
		{
			size=1.0f;
		}
		AnimatorSet set=new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(rLayout, "x", toX),ObjectAnimator.ofFloat(rLayout, "y", toY)
				,ObjectAnimator.ofFloat(rLayout, "scaleX", size),ObjectAnimator.ofFloat(rLayout, "scaleY", size));
		set.setDuration(150);
		set.start();
		// One listener per animated frame, so up to four end callbacks arrive for each move.
		set.addListener(new CourseListAnimaListener(dir));
		
	}
	
	class CourseListAnimaListener implements Animator.AnimatorListener
	{
		
		int direct;
		public CourseListAnimaListener(int dir)
		{
			direct=dir;
		}
		
		@Override
		public void onAnimationStart(Animator animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			// Several frame animations end per move; the flag lets only the first one send the
			// refresh and the notification.
			if(isUpdateUiBegin==false)
			{
				isUpdateUiBegin=true;
				
				Message msg=new Message();
				msg.what=2;
				msg.arg1=direct;
				moveHandler.sendMessage(msg);
				
				Message msgActivity=new Message();
				msgActivity.what=1;
				// Reports the course now centred, e.g. 4 after stepping right from course 3.
				msgActivity.arg1=itemData[2].cno;
				activityHandler.sendMessage(msgActivity);
			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
	};
	
	/**
	 * 更新列表项目
	 */
	void updateFrameItem(int dir)
	{
		// Clears frames whose slot holds 0 and fills frames that are empty. Otherwise it rebuilds
		// only the frame that wrapped (slot 4 after dir -1, slot 0 after dir 1), since the others
		// keep their course. E.g. stepping from course 3 to 4 with maxCourse 10, the frame that
		// held course 1 wraps to slot 4 and gets course 6.
		for(int i=0;i< 5;i++)
		{
			RelativeLayout rLayout=(RelativeLayout)findViewWithTag(itemPosTag[i].tag);
			int index=itemPosTag[i].index;
			
			if(itemData[index].cno==0)
			{
				rLayout.removeAllViews();
				continue;
			}
			else
			{
				if(rLayout.getChildCount()==0)
				{
					XHZ.addImageView(context, null, "w"+itemData[index].cno+"title_1", rLayout, 23,24,false);
					XHZ.addImageView(context, null, "pare_course_page_frame", rLayout, 0,0,false);
					XHZ.addTextViewByCenter(context, null, String.valueOf(itemData[index].cno), true, rLayout,227,345, 51, 40,36, Color.RED);
				}
				
				else if(dir==-1)
				{
					if(index==4)
					{
						rLayout.removeAllViews();
						if(itemData[index].cno!=0)
						{
							XHZ.addImageView(context, null, "w"+itemData[index].cno+"title_1", rLayout, 23,24,false);
							XHZ.addImageView(context, null, "pare_course_page_frame", rLayout, 0,0,false);
							XHZ.addTextViewByCenter(context, null, String.valueOf(itemData[index].cno), true, rLayout,227,345, 51, 40,36, Color.RED);
						}
					}
				}
				else if(dir==1)
				{
					if(index==0)
					{
						rLayout.removeAllViews();
						if(itemData[index].cno!=0)
						{
							XHZ.addImageView(context, null, "w"+itemData[index].cno+"title_1", rLayout, 23,24,false);
							XHZ.addImageView(context, null, "pare_course_page_frame", rLayout, 0,0,false);
							XHZ.addTextViewByCenter(context, null, String.valueOf(itemData[index].cno), true, rLayout,227,345, 51, 40,36, Color.RED);
						}
					}
				}
			}
		}
	}
	
	
	boolean isMove=false;
	float moveTouchX=0.0f;
	boolean isMoveAction=false;
	
	/**
	 * Returns true for every event, so this view keeps receiving the MOVE and UP events of a
	 * gesture it started.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x=event.getX();
		float y=event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchesBegan(x,y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchesMoved(x,y);
			break;
		case MotionEvent.ACTION_UP:
			touchesEnded(x,y);
			break;
		default:
			break;
		}

		return true;
	}
	
	
	final String TAG="move para:";
	void touchesBegan(float x,float y)
	{
		if(isMoveAction)
			return;
		
		if(isMove)
		{
			return;
		}
		else
		isMove=true;
		
		// Start point for measuring swipe distance in touchesMoved.
		moveTouchX=x;
		
		
	}
	
	void touchesMoved(float x,float y)
	{
		if(isMove==false)
			return;
		
		if(isMoveAction)
			return;
		// A finger moving right (x growing) gives dir 1, which steps back one course.
		int dir=1;
		if(x-moveTouchX>0)//向右，往左移
		{
			dir=1;
		}
		else
		{
			dir=-1;
		}
		float dis=Math.abs(moveTouchX-x);
		
		// A drag of 100 raw touch pixels (unscaled) sends one step; clearing isMove means one
		// press yields at most one step.
		if(dis>=100.0f)
		{
			Message msg=new Message();
			msg.what=1;
			msg.arg1=dir;
			moveHandler.sendMessage(msg);
			isMove=false;
		}
		
	}
	
	void touchesEnded(float x,float y)
	{
		// Ends the gesture so the next press can start a new one.
		if(isMove)
			isMove=false;
	}

}
