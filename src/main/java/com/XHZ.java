package com;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import alipay.CzPurchaseView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import zentera.PackInfo;
import zentera.ZenteRa;
import zentera.ZenteRaDao;

/**
 * Shared helpers. Screens are laid out on a 1024 x 768 design canvas: every x, y and size given
 * here is in design units and is multiplied by DEV_SCALE_W / DEV_SCALE_H; a picture's design size
 * is its pixel size.
 */
public class XHZ {
    public static float DEV_WIDTH = 1024, DEV_HEIGHT = 768;
    public static float DEV_SCALE_W = 1, DEV_SCALE_H = 1;
    /** Folder of downloaded weeks (andw<n>/), set by StorageUtil.init; ends with "/". */
    public static String DEVICE_SAVE_DIR = "";
    public static String DEV_EXTERNAL_SAVE_DIR = "";
    public static final String DOWNLOAD_SERVER_ROOT = "http://content.example/android/";

    public static final int TEST_COURSE = 1;
    /** TEST_COURSE adds skip buttons to the lesson screens; a release build has none. */
    public static int TEST_TYPE = 0;

    public static final int ANIM_FADE_IN = 1;
    public static final int ANIM_FADE_OUT = 2;

    public static boolean dlDownloading = false;
    public static ZenteRaDao dlDao;

    static final String PREFS = "xhz_data";

    /** Reads the screen size and loads the week table and its stored states. */
    public static void setCommonParams(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        DEV_WIDTH = dm.widthPixels;
        DEV_HEIGHT = dm.heightPixels;
        DEV_SCALE_W = DEV_WIDTH / 1024.0f;
        DEV_SCALE_H = DEV_HEIGHT / 768.0f;

        dlDao = new ZenteRaDao(activity);
        int weeks = GlobalData.gMaxCNum;
        GlobalData.gPackInfo = new PackInfo[weeks];
        GlobalData.gItemData = new ZenteRa[weeks];
        GlobalData.gItemDownloadFile = new String[weeks];
        boolean bought = getIntValueByKey(activity, GlobalData.KEY_BUY_ALL) == 1;
        for (int i = 0; i < weeks; i++) {
            // week 1 ships in res/raw; the other free weeks and the bought ones are downloaded
            int prepack = i == 0 ? 1 : 0;
            int isfree = i < GlobalData.gFreeWeekCount ? 1 : 0;
            GlobalData.gPackInfo[i] = new PackInfo(isfree, new int[]{prepack, prepack, prepack, prepack, prepack});
            GlobalData.gItemDownloadFile[i] = "andw" + (i + 1) + ".zip";
            ZenteRa item = dlDao.query(i + 1);
            if (item == null) {
                int state = prepack == 1 ? 3 : (isfree == 1 || bought) ? 2 : 1;
                item = new ZenteRa(i + 1, state, prepack == 1 ? 100 : 0);
                dlDao.insert(item);
            }
            GlobalData.gItemData[i] = item;
        }
    }

    // ---------------------------------------------------------------- stored values
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getIntValueByKey(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntValueByKey(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLongValueByKeyAndDefReturn(Context context, String key, Long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLongValueByKey(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    // ---------------------------------------------------------------- files and resources
    public static int getRawResourceIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * Lines of the raw resource name (dir "" and isExternal false) or of the file
     * DEVICE_SAVE_DIR + dir + "/" + name + "." + ext, read as CzPurchaseView.readLongText reads
     * them; null when it is missing.
     */
    public static String[] readTextFile(Context context, String name, String ext, String dir,
                                        boolean isExternal, boolean ignoreLeftArgs) {
        try {
            InputStream is = isExternal
                    ? new FileInputStream(DEVICE_SAVE_DIR + dir + "/" + name + "." + ext)
                    : context.getResources().openRawResource(getRawResourceIdByName(context, name));
            return CzPurchaseView.readLongText(readStreamText(is), ignoreLeftArgs);
        } catch (IOException | Resources.NotFoundException e) {
            System.out.println("file missing: " + dir + "/" + name + "." + ext);
            return null;
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readStreamText(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toString("UTF-8");
    }

    /** 1 when DEVICE_SAVE_DIR + relativePath exists, else 0. */
    public static int checkExistFileInDeviceDirRelativePath(String relativePath) {
        return new File(DEVICE_SAVE_DIR + relativePath).exists() ? 1 : 0;
    }

    /** Deletes the file at path; a folder only when isDeleteDir is set, with all it holds. */
    public static void deleteExistFileInDeviceRelativePath(String path, boolean isDeleteDir) {
        File f = new File(path);
        if (f.isDirectory()) {
            if (!isDeleteDir) {
                return;
            }
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteExistFileInDeviceRelativePath(c.getAbsolutePath(), true);
                }
            }
        }
        f.delete();
    }

    public static void makeDirector(String path) {
        new File(path).mkdirs();
    }

    static Bitmap decodeResource(Context context, int resId) {
        try {
            InputStream is = context.getResources().openRawResource(resId);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            return bmp;
        } catch (IOException | Resources.NotFoundException e) {
            System.out.println("picture missing: " + resId);
            return null;
        }
    }

    static Bitmap decodeFile(String relativePath) {
        return BitmapFactory.decodeFile(DEVICE_SAVE_DIR + relativePath);
    }

    /** Pixel size of the raw picture name, or of DEVICE_SAVE_DIR + dir + "/" + name + ".png". */
    public static Point getPicSize(Context context, String name, String dir) {
        Bitmap bmp = dir == null ? decodeResource(context, getRawResourceIdByName(context, name))
                : decodeFile(dir + "/" + name + ".png");
        return bmp == null ? new Point(0, 0) : new Point(bmp.getWidth(), bmp.getHeight());
    }

    // ---------------------------------------------------------------- views
    /** Places view at design x, y (its centre there when isCentre) with design size w x h. */
    public static void adjustViewLayoutWithWH(View view, float x, float y, float w, float h, boolean isCentre) {
        int pw = Math.round(w * DEV_SCALE_W);
        int ph = Math.round(h * DEV_SCALE_H);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(pw, ph));
        } else {
            lp.width = pw;
            lp.height = ph;
            view.setLayoutParams(lp);
        }
        view.setX(x * DEV_SCALE_W - (isCentre ? pw / 2f : 0));
        view.setY(y * DEV_SCALE_H - (isCentre ? ph / 2f : 0));
    }

    static ImageView placeImageView(Context context, String tag, Bitmap bmp, ViewGroup parent,
                                    float x, float y, boolean isCentre) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (bmp != null) {
            iv.setImageBitmap(bmp);
        }
        iv.setTag(tag);
        adjustViewLayoutWithWH(iv, x, y, bmp == null ? 0 : bmp.getWidth(), bmp == null ? 0 : bmp.getHeight(), isCentre);
        parent.addView(iv);
        return iv;
    }

    public static ImageView addImageView(Context context, String tag, int rawId, ViewGroup parent,
                                         float x, float y, boolean isCentre) {
        return placeImageView(context, tag, decodeResource(context, rawId), parent, x, y, isCentre);
    }

    public static ImageView addImageView(Context context, String tag, String rawName, ViewGroup parent,
                                         float x, float y, boolean isCentre) {
        return addImageView(context, tag, getRawResourceIdByName(context, rawName), parent, x, y, isCentre);
    }

    public static ImageView addImageView(Context context, int rawId, ViewGroup parent,
                                         float x, float y, boolean isCentre) {
        return addImageView(context, null, rawId, parent, x, y, isCentre);
    }

    /** relativePath is a picture file under DEVICE_SAVE_DIR, e.g. "andw2/py31.png". */
    public static ImageView addImageView(Context context, String relativePath, ViewGroup parent,
                                         float x, float y, boolean isCentre) {
        return placeImageView(context, null, decodeFile(relativePath), parent, x, y, isCentre);
    }

    public static void changeImageView(Context context, int rawId, ImageView imageView) {
        imageView.setImageBitmap(decodeResource(context, rawId));
    }

    /** Shows bitmap in imageView, sized to the bitmap times the device scale when isScale. */
    public static void setImageFromBitmap(Context context, ImageView imageView, Bitmap bitmap, boolean isScale) {
        imageView.setImageBitmap(bitmap);
        if (isScale && bitmap != null) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = Math.round(bitmap.getWidth() * DEV_SCALE_W);
            lp.height = Math.round(bitmap.getHeight() * DEV_SCALE_H);
            imageView.setLayoutParams(lp);
        }
    }

    /** An image button: the normal picture, and the pressed one while it is held. */
    public static ImageView addImageViewButton(Context context, String tag, int normalId, int pressedId,
                                               ViewGroup parent, float x, float y, boolean isCentre) {
        Bitmap normal = decodeResource(context, normalId);
        ImageView iv = placeImageView(context, tag, normal, parent, x, y, isCentre);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(context.getResources(), decodeResource(context, pressedId)));
        states.addState(new int[]{}, new BitmapDrawable(context.getResources(), normal));
        iv.setImageDrawable(states);
        iv.setClickable(true);
        return iv;
    }

    public static ImageView addImageViewButton(Context context, String tag, String normalName, String pressedName,
                                               ViewGroup parent, float x, float y, boolean isCentre) {
        return addImageViewButton(context, tag, getRawResourceIdByName(context, normalName),
                getRawResourceIdByName(context, pressedName), parent, x, y, isCentre);
    }

    /** The same with pictures from res/drawable. */
    public static ImageView addImageViewButtonDrawable(Context context, String tag, String normalName, String pressedName,
                                                       ViewGroup parent, float x, float y, boolean isCentre) {
        Resources res = context.getResources();
        return addImageViewButton(context, tag, res.getIdentifier(normalName, "drawable", context.getPackageName()),
                res.getIdentifier(pressedName, "drawable", context.getPackageName()), parent, x, y, isCentre);
    }

    /**
     * Frame animation of prefix + 1 .. prefix + frameCount, frameMs each, starting delayMs after it
     * is added. prepack 1 takes raw pictures; otherwise prefix is a path under DEVICE_SAVE_DIR and
     * ".png" is added. The animation is the view's background.
     */
    public static ImageView addFrameAnimationFromResourse(Context context, int delayMs, String prefix, int frameCount,
                                                         int frameMs, ViewGroup parent, float x, float y,
                                                         boolean isCentre, boolean oneShot, int prepack) {
        final AnimationDrawable anim = new AnimationDrawable();
        Bitmap first = null;
        for (int i = 1; i <= frameCount; i++) {
            Bitmap bmp = prepack == 1 ? decodeResource(context, getRawResourceIdByName(context, prefix + i))
                    : decodeFile(prefix + i + ".png");
            if (first == null) {
                first = bmp;
            }
            anim.addFrame(new BitmapDrawable(context.getResources(), bmp), frameMs);
        }
        anim.setOneShot(oneShot);
        ImageView iv = placeImageView(context, null, null, parent, 0, 0, false);
        iv.setBackground(anim);
        adjustViewLayoutWithWH(iv, x, y, first == null ? 0 : first.getWidth(), first == null ? 0 : first.getHeight(), isCentre);
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        }, delayMs);
        return iv;
    }

    /**
     * A text label: x, y are the top-left of a w x h box and the text is centred in it. Color 0
     * keeps the default text colour.
     */
    public static TextView addTextViewByCenter(Context context, String tag, String text, boolean isBold,
                                               ViewGroup parent, float x, float y, float w, float h,
                                               float textSize, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTag(tag);
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * DEV_SCALE_H);
        if (isBold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (color != 0) {
            tv.setTextColor(color);
        }
        adjustViewLayoutWithWH(tv, x, y, w, h, false);
        parent.addView(tv);
        return tv;
    }

    public static void removeViewByTag(ViewGroup parent, String tag) {
        View v = parent.findViewWithTag(tag);
        if (v != null && v != parent) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public static void removeViewById(ViewGroup parent, int id) {
        View v = parent.findViewById(id);
        if (v != null && v != parent) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** Fades view in (ANIM_FADE_IN) or out (ANIM_FADE_OUT) over duration ms; returns the running animator. */
    public static Animator doAnimr(Context context, View view, int duration, int type) {
        return doAnimator(context, view, type, duration, null);
    }

    public static Animator doAnimator(Context context, View view, int type, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator anim = type == ANIM_FADE_OUT ? ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
                : ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim.setDuration(duration);
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
        return anim;
    }

    /** A toast; from another thread it is posted to the main thread. */
    public static void showAToast(final Context context, final String msg, final boolean isLong) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
