/*
 * Plays a GIF read fully into memory from a raw resource or a file path, as a Movie placed at
 * scaled coordinates inside its parent. Each constructor decodes the GIF, positions the view, adds
 * it to the parent and starts timing. onDraw derives a playback time from the start timestamp and
 * schedules its own next draw, and startOnFirst restarts the clock.
 */
package wordlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.XHZ;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapGifView extends View {
	Movie mMovie;
	long mStartMs;
	/**
	 * The last two playback times onDraw used; 0 and -1 mark a fresh start.
	 */
	int mBeforeFrame, mAfterFrame;
	
	public BitmapGifView(Context context, int resid, int x, int y, ViewGroup parent) {
		super(context);
		mMovie = null;
		mBeforeFrame = 0;
		mAfterFrame = -1;

		try {
			InputStream plugIs = context.getResources().openRawResource(resid);
			byte[] tempImage = streamToBytes(plugIs);
			plugIs.close();
			mMovie = Movie.decodeByteArray(tempImage, 0, tempImage.length);
		} catch (Exception e) {
			XHZ.showAToast(context, "无法读取GIF文件", false);
			System.out.println("GIF外存文件读取错误");
			e.printStackTrace();
		}
		super.setX(x * XHZ.DEV_SCALE_W);
		super.setY(y * XHZ.DEV_SCALE_H);
		RelativeLayout.LayoutParams bip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(this, bip);
		startOnFirst();
	}
	
	public BitmapGifView(Context context, String gifPath, int x, int y, ViewGroup parent) {
		super(context);
		mMovie = null;
		mBeforeFrame = 0;
		mAfterFrame = -1;

		try {
			FileInputStream fileGifInputStream = new FileInputStream(gifPath);
			try {
				byte[] tempImage = streamToBytes(fileGifInputStream);
				mMovie = Movie.decodeByteArray(tempImage, 0, tempImage.length);
			} finally {
				fileGifInputStream.close();
			}
		} catch (IOException e) {
			XHZ.showAToast(context, "无法读取GIF文件", false);
			System.out.println("GIF外存文件读取错误");
			e.printStackTrace();
		}
		super.setX(x * XHZ.DEV_SCALE_W);
		super.setY(y * XHZ.DEV_SCALE_H);
		RelativeLayout.LayoutParams bip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(this, bip);
		startOnFirst();
	}
	
	//重新从第一帧画。画动画从第一帧画的这里
	public void startOnFirst() {
		if(mMovie == null)
			return;
		mBeforeFrame = 0;
		mAfterFrame = -1;
		mStartMs = SystemClock.uptimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		int duration = mMovie.duration();		        //读取动画持续的时间
		int width = mMovie.width();
		int height = mMovie.height();
		if (duration == 0) {
			return;
		}
		// While elapsed time rises, the else branch draws the newest time. After it wraps past
		// duration, e.g. 950 then 10 with duration 1000, the next call finds 10 not above 950 and
		// draws 950. It then makes both fields equal, so every later call takes the first branch
		// and keeps drawing 950 until startOnFirst resets them.
		int nowMs = (int) ((SystemClock.uptimeMillis() - mStartMs) % duration);
		int relTime = nowMs;							//读取当前时间。
		if (mBeforeFrame <= mAfterFrame) {
			relTime = mAfterFrame;
			mBeforeFrame = mAfterFrame;
		} else {
			mAfterFrame = mBeforeFrame;
			mBeforeFrame = nowMs;
		}
		mMovie.setTime(relTime);
		Bitmap b = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_4444);
		Canvas c =  new Canvas(b);
		mMovie.draw(c, 0, 0);
		// Each frame is rendered at the movie's own size into a new bitmap, then stretched into a
		// 600x600 design-unit square scaled to the device.
		canvas.drawBitmap(b, new Rect(0,0,width,height), new Rect(0, 0, (int) (600*XHZ.DEV_SCALE_W), (int) (600*XHZ.DEV_SCALE_H)), null);
		// Invalidating from onDraw schedules the next draw, which keeps the animation running
		// without a timer.
		invalidate();
		super.onDraw(canvas);
	}

	private byte[] streamToBytes(InputStream iStream) {
		ByteArrayOutputStream oStream = new ByteArrayOutputStream(1024);
		byte[] temp = new byte[1024];
		try {
			int size = 0;
			// Reads until read returns -1; on an IOException the bytes gathered so far are
			// returned.
			while ((size = iStream.read(temp)) >= 0) {
				oStream.write(temp, 0, size);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return oStream.toByteArray();
	}

}
