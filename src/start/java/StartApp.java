import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.HostTestBase;

import home.HomeLayout;
import home.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: runs the app in its host, Robolectric, as a device would (HostTestBase is the host's
 * part). The launcher starts XhzApplication and home.MainActivity on a 1024 x 768 landscape
 * screen, the intro video plays to its end, then the home screen is saved (target/home-first-run.png
 * with the privacy dialog a fresh install shows, target/home.png after agreeing) and the tags of
 * its views printed.
 */
public class StartApp extends HostTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        View root = activity.getWindow().getDecorView();
        HomeLayout home = playIntroToHome(activity);
        save(root, "target/home-first-run.png");
        // a new user agrees to the privacy policy shown over the calendar
        View agree = root.findViewById(cn.lanbedor.xhzjcmi.R.id.btn_agree);
        if (agree != null) {
            agree.performClick();
            idle(0);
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
}
