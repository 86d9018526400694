/*
 * Decodes images stored as raw resources, scales them by the device scale factors and caches them
 * by key through soft references. loadBitmap returns a cached bitmap at once. Otherwise it returns
 * null and starts a thread that decodes and caches the image, then hands the result to the
 * callback through a Handler built on the calling thread, which therefore needs a Looper.
 */
package wordlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.XHZ;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private Map<String, SoftReference<Bitmap>> imgCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap loadBitmap(final Context context, final ImageView imageView, final String imgKey, final ImageCallback loadCallback) {
		if (imgKey == null) {
			return null;
		}
		String realImgKey = imgKey;
		if (imgKey.contains("&common")) {			//去掉"&common"后缀，作为缓存和读取用的键
			realImgKey = imgKey.split("&common")[0];
		}
		// A key whose bitmap was reclaimed still maps to an empty reference, so it falls through
		// and is reloaded; the later put overwrites it.
		if (imgCache.containsKey(realImgKey)) {
			SoftReference<Bitmap> softReference = imgCache.get(realImgKey);
			Bitmap draw = softReference.get();
			if (draw != null) {
				return draw;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				loadCallback.imageLoaded((Bitmap) msg.obj, imgKey);
			}
		};
		new Thread() {
			public void run() {
				String realImgKey = imgKey;
				if (imgKey.contains("&common")) {
					realImgKey = imgKey.split("&common")[0];
				}
				Bitmap drawable = loadImage(context, realImgKey);
				// A null result is cached too, as a reference holding null, so the next call for
				// that key loads again.
				imgCache.put(realImgKey, new SoftReference<Bitmap>(drawable));
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
			};
		}.start();
		return null;
	}
	
	public static Bitmap loadImage(Context context, String fileId) {
		BitmapFactory.Options bf = new BitmapFactory.Options();
		bf.inPreferredConfig = Bitmap.Config.RGB_565;
		bf.inPurgeable = true; 
		bf.inInputShareable = true; 
		
		int resId = XHZ.getRawResourceIdByName(context, fileId);
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, bf);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(bmp == null)
			return null;
		Matrix matrixTemp = new Matrix();
		// Redraws the decoded bitmap through a filtering scale matrix, e.g. a 100x50 image with
		// factors 1.5 and 2 comes out 150x100.
		matrixTemp.postScale(XHZ.DEV_SCALE_W, XHZ.DEV_SCALE_H);
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrixTemp, true);
		return bmp;
	}
	public void clearCache() {
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imgKey);
	}
}
