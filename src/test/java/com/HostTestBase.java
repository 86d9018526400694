package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import cn.lanbedor.xhzjcmi.R;

import home.HomeLayout;
import home.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run (Robolectric plays no media and has no network): every sound and video
 * prepares with a length, Wi-Fi is up, the save folder has room, and a video moves only where the
 * test seeks it. The stub server of stubs/ answers for content.example and api.example.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTestBase {
    public static final int SOUND_MS = 1000;
    public static final String DEVICE_ID = "9774d56d682e549c";
    protected Context app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(HostTestBase::mediaInfo);
        HomeLayout.bgmPlayer = null;
        GlobalTools.gProgress = null;
        GlobalData.gProgress = null;
        GlobalData.gBought = 0;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        network(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1_000_000, 500_000, 500_000);
    }

    /**
     * Sounds last SOUND_MS; looping music lasts ten minutes, since the host's player spins when a
     * looping sound wraps at the end of an idle step.
     */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource ds) {
        Context c = RuntimeEnvironment.getApplication();
        boolean music = false;
        for (int id : new int[]{R.raw.bgmopen, R.raw.bgm, R.raw.song_bgm, R.raw.w1_voice_pic_bgm1}) {
            music |= ds.equals(DataSource.toDataSource(c, Uri.parse("android.resource://" + c.getPackageName() + "/" + id)));
        }
        return new ShadowMediaPlayer.MediaInfo(music ? 600_000 : SOUND_MS, 0);
    }

    /** TYPE_WIFI, TYPE_MOBILE, or -1 for no connection. */
    protected void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main thread's clock forward by ms. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Lets background work (network, payment) finish, up to 20 s of real time. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the app as the launcher does: XhzApplication, then MainActivity with the intro. */
    protected ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static void agreePrivacy(Context c) {
        c.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).edit().putInt("privacy_agree", 1).commit();
    }

    /** The intro plays to its end: the host reports it prepared, then finished. */
    protected static HomeLayout playIntroToHome(MainActivity activity) {
        VideoView intro = findFirst(activity.getWindow().getDecorView(), VideoView.class);
        shadowOf(intro).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(intro).getOnCompletionListener().onCompletion(null);
        idle(1100);
        return (HomeLayout) findFirst(activity.getWindow().getDecorView(), HomeLayout.class);
    }

    /** The host plays video: while it is playing its position moves with the clock, 200 ms a step. */
    protected static void play(VideoView video, long ms) {
        for (long t = 0; t < ms; t += 200) {
            if (video.isPlaying()) {
                video.seekTo(video.getCurrentPosition() + 200);
            }
            idle(200);
        }
    }

    protected static void playUntil(VideoView video, BooleanSupplier done, long maxMs) {
        for (long t = 0; !done.getAsBoolean(); t += 200) {
            if (t > maxMs) {
                throw new AssertionError("not reached after " + maxMs + " ms at " + video.getCurrentPosition());
            }
            play(video, 200);
        }
    }

    /** Reports the lesson or home video prepared, as the host does once it has loaded. */
    protected static void prepareVideo(View root) {
        VideoView v = findFirst(root, VideoView.class);
        shadowOf(v).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = findFirst(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static int intField(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(View root, String tag) {
        View v = root.findViewWithTag(tag);
        if (v == null) {
            throw new AssertionError("no view tagged " + tag);
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** A GET to the stub server (through the proxy setting), body or null. */
    protected static String stubGet(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            in.transferTo(bos);
            return bos.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
