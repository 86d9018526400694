import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import home.HomeLayout;
import home.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: runs the app in its host, Robolectric, as a device would. The launcher starts
 * XhzApplication and home.MainActivity on a 1024 x 768 landscape screen, the intro video plays to
 * its end, then the home screen is saved (target/home-first-run.png with the privacy dialog a
 * fresh install shows, target/home.png after agreeing) and the tags of its views printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        VideoView intro = find(root, VideoView.class);
        shadowOf(intro).getOnPreparedListener().onPrepared(new MediaPlayer());
        System.out.println("intro playing: " + intro.isPlaying());
        shadowOf(intro).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);

        HomeLayout home = find(root, HomeLayout.class);
        save(root, "target/home-first-run.png");
        // a new user agrees to the privacy policy shown over the calendar
        View agree = root.findViewById(cn.lanbedor.xhzjcmi.R.id.btn_agree);
        if (agree != null) {
            agree.performClick();
            ShadowLooper.idleMainLooper();
        }
        save(root, "target/home.png");
        for (int i = 0; i < home.getChildCount(); i++) {
            View v = home.getChildAt(i);
            System.out.println("view " + v.getClass().getSimpleName() + " tag=" + v.getTag()
                    + " at " + (int) v.getX() + "," + (int) v.getY() + " " + v.getWidth() + "x" + v.getHeight());
        }
    }

    static void save(View root, String path) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(path);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
