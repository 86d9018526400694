/*
 * Freehand drawing surface. Touch gestures build a smoothed Path that shows live, and when the
 * finger lifts, the stroke is burned into an offscreen bitmap of the size given to the
 * constructor. onDraw paints that bitmap and then the current path. clear wipes the bitmap, and
 * setDrawEnablility switches input off while still consuming touches.
 */
package wordlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.XHZ;

public class DrawView extends View {
	private Paint paint;
	private Paint bmpPaint; 
	private Path path;
	private Canvas canvas; //画布，用来保存老的记录
	private Bitmap bmp;
	private boolean drawStart; //是否可以调用手指移动函数的标志
	private float mX, mY;
	protected Boolean pencil;
	private int color;
	private static final float MOVE_MIN = 1; //最小移动距离
	private boolean drawEnable;  //是否可以画线的标志

	public DrawView(Context context, int width, int height) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
		color = Color.BLACK; //笔的颜色
		
		pencil = true ;
		
		path = new Path();
		paint = new Paint();

		bmpPaint = new Paint();
		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //创建底图
		canvas = new Canvas(bmp); //以刚创建的底图为缓存
								 
		paint.setAntiAlias(true);     //防止锯齿
		paint.setDither(true); 		 //防止抖动
		paint.setColor(color); 		//设置画笔颜色
		paint.setStyle(Paint.Style.STROKE); //设置笔型样式
		paint.setStrokeCap(Paint.Cap.ROUND);      //顶端样式
		paint.setStrokeJoin(Paint.Join.ROUND); //设置图形不规则也显示平滑
		paint.setStrokeWidth(20 * XHZ.DEV_SCALE_W);   //设置画笔宽度
		paint.setXfermode(null);     //混合模式
		
		drawEnable = true;  //允许画线
		drawStart = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {//MotionEvent类表示用户触碰事件，由它可以获得触碰的坐标值等信息
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		
		if (!drawEnable) {
			return true;
		}
		
		if (action == MotionEvent.ACTION_DOWN) {//手指按下，开始一条新的路径
			drawStart = true;
			path = new Path();
			path.moveTo(x, y);
			mX = x;
			mY = y;
			invalidate();
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!drawStart) {
				return true;
			}
			float diffX = Math.abs(mX - x);
			float diffY = Math.abs(mY - y);
			// Moves under 1 px on both axes are skipped without updating mX/mY, so small moves add
			// up until one passes the threshold.
			if (diffX >= MOVE_MIN || diffY >= MOVE_MIN) { //把很小的点过滤。
				// Curves to the midpoint with the last point as control, e.g. last (10,10) and new
				// (20,30) give control (10,10) and end (15,20).
				path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
				invalidate();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			drawStart= false;
			// Ends at the last accepted point, not the lift position, then commits the path to
			// bmp; the path stays set and is drawn over its own copy until the next press.
			path.lineTo(mX, mY);
			canvas.drawPath(path, paint);
			invalidate();
		}
		return true;
	}
	
	public void clear() {
		path = new Path(); 
		// CLEAR mode zeroes every pixel of bmp, alpha included.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}
	
	public void setDrawEnablility(boolean enable) {
		this.drawEnable = enable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bmp, 0, 0, bmpPaint);
		canvas.drawPath(path, paint);
	}
}
