/*
 * Drives the parent centre in the Robolectric host: the parent home web page and its buttons, and
 * the recommend and weibo pages with their link handling. It also covers the settings page that
 * saves on pause, and the course carousel with its download, clear and error paths. Each test
 * first launches the main activity through the shared base, then builds the parent activity it
 * needs. It checks results through the next started intent, toasts, dialogs, stored values and
 * files. Pages come from a stubbed content server that stubGet reads back, and background work is
 * awaited with waitFor or idle.
 */
package parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.GlobalData;
import com.HostTestBase;
import com.XHZ;

import home.HomeLayout;
import home.MainActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import download.Async_download;
import network.CzHttpHandler;
import network.CzHttpHandlerRunnable;
import network.CzHttpResponse;
import zentera.ZenteRaDao;

public class ParentTest extends HostTestBase {
    /**
     * Launches the main activity first, then opens the course page on the given week through the
     * goCourseNo extra.
     */
    PareCourseActivity courses(int week) {
        launch();
        return Robolectric.buildActivity(PareCourseActivity.class,
                new Intent(app, PareCourseActivity.class).putExtra("goCourseNo", week)).setup().get();
    }

    @Test
    public void theParentCentreShowsItsPageAndLeadsToSettingsCoursesAndHome() {
        agreePrivacy(app);
        HomeLayout home = playIntroToHome(launch().get());
        MainActivity main = (MainActivity) home.getContext();
        click(home, "TAG_BTN_PARE");
        // The parent button only starts the activity, so the test builds the page itself on the
        // next line.
        assertEquals(PareHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PareHomeActivity p = Robolectric.buildActivity(PareHomeActivity.class).setup().get();
        WebView web = findFirst(content(p), WebView.class);
        assertEquals("http://content.example/android/hdandroid.htm", shadowOf(web).getLastLoadedUrl());
        assertNotNull(stubGet("http://content.example/android/hdandroid.htm"));
        click(content(p), "TAG_BTN_GOSET");
        assertEquals(PareSetActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        click(content(p), "TAG_BTN_GOGL");
        assertEquals(PareCourseActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        p.onBackPressed();
        assertEquals(1, shadowOf(p).getNextStartedActivity().getIntExtra("GO_TYPE", 0));
    }

    @Test
    public void theRecommendAndWeiboPagesShowTheirPagesFollowTheirLinksAndGoBackToTheParentCentre() {
        launch();
        PareRecommendActivity r = Robolectric.buildActivity(PareRecommendActivity.class).setup().get();
        WebView web = findFirst(content(r), WebView.class);
        String page = stubGet(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("精品推荐"));
        // The first link with a pkgname query is an app link; the page's client must claim it and
        // send it on as a market address.
        String app = link(page, "?pkgname=");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app));
        assertEquals("market://details?id=com.example.pinyin", shadowOf(r).getNextStartedActivity().getDataString());
        // With activity checks on, Robolectric throws when no activity can take an intent, as on a
        // device with no app store, so the second call shows the fallback of loading the link in
        // the page.
        shadowOf((android.app.Application) this.app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app));
        assertEquals("with no app store the app's page opens here", app, shadowOf(web).getLastLoadedUrl());
        // Checks go off again so later intents start without needing a resolving activity.
        shadowOf((android.app.Application) this.app).checkActivities(false);
        String apk = link(page, ".apk");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk);
        assertEquals("other links load in the page", apk, shadowOf(web).getLastLoadedUrl());
        assertNotNull(stubGet(apk));
        // An apk download from the page is handed on as a view intent for the same address.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        Intent download = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());

        PareWeiboActivity w = Robolectric.buildActivity(PareWeiboActivity.class).setup().get();
        web = findFirst(content(w), WebView.class);
        page = stubGet(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("官方微博"));
        String more = link(page, "http://");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, more));
        assertEquals(more, shadowOf(web).getLastLoadedUrl());
        assertTrue(stubGet(more).contains("官方微博"));

        // Both pages share a home button that returns to the parent centre and finishes the page.
        for (android.app.Activity p : java.util.Arrays.asList(r, w)) {
            click(content(p), "TAG_BTN_GOHOME");
            assertEquals(PareHomeActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
            assertTrue(p.isFinishing());
        }
    }

    /** The first link on the page whose address holds this text. */
    static String link(String page, String part) {
        // Captures each double-quoted href value in page order, so the first match wins; a page
        // with no such link fails the test.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            if (m.group(1).contains(part)) {
                return m.group(1);
            }
        }
        throw new AssertionError("no link with " + part);
    }

    @Test
    public void settingsChangedAreSavedOnPauseAndReadBack() {
        launch();
        // The controller is kept so the test can drive the pause itself and read the stored values
        // before and after it.
        ActivityController<PareSetActivity> c = Robolectric.buildActivity(PareSetActivity.class).setup();
        PareSetActivity s = c.get();
        click(content(s), "tbo");
        click(content(s), "tbs");
        click(content(s), "tbw3");
        click(content(s), "tbpc");
        assertEquals("not saved before the pause", 0, XHZ.getIntValueByKey(app, GlobalData.KEY_PLAY_MODE));
        c.pause();
        assertEquals(1, XHZ.getIntValueByKey(app, GlobalData.KEY_PLAY_MODE));
        assertEquals(1, XHZ.getIntValueByKey(app, GlobalData.KEY_EXAM_DEGREE));
        assertEquals(2, XHZ.getIntValueByKey(app, GlobalData.KEY_WRONG_SOUND_NO));
        assertEquals(1, XHZ.getIntValueByKey(app, GlobalData.KEY_ANDSWER_PROMPT));

        // A fresh page reads the saved values back into its fields, and tba then sets play mode
        // back to 0.
        PareSetActivity again = Robolectric.buildActivity(PareSetActivity.class).setup().get();
        assertEquals(1, again.playmode);
        assertEquals(2, again.wrong);
        click(content(again), "tba");
        assertEquals(0, again.playmode);
    }

    @Test
    public void weekTwoDownloadsFromTheContentServerAndClears() {
        // Week 2 has an archive on the content server, and the awaited toast is the
        // download-succeeded text.
        PareCourseActivity a = courses(2);
        assertNotNull(content(a).findViewWithTag("TAG_MID_ITEM_DOWNLOAD"));
        click(content(a), "TAG_MID_ITEM_DOWNLOAD");
        // The download runs in the background, so the test waits on the toast rather than a fixed
        // time.
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(XHZ.DEVICE_SAVE_DIR + "andw2/week2word2.ini").exists());
        // After a good download the archive is unpacked into andw2 and the zip is deleted; week
        // 2's stored state goes from 2 to 3, and clear takes it back to 2.
        assertFalse("the zip is removed", new File(XHZ.DEVICE_SAVE_DIR + "andw2.zip").exists());
        assertEquals(3, new ZenteRaDao(a).query(2).getState());
        assertNotNull(content(a).findViewWithTag("TAG_MID_CLEAR"));

        click(content(a), "TAG_MID_CLEAR");
        waitFor(() -> !new File(XHZ.DEVICE_SAVE_DIR + "andw2").exists());
        assertEquals(2, new ZenteRaDao(a).query(2).getState());
        assertNotNull(content(a).findViewWithTag("TAG_MID_ITEM_DOWNLOAD"));
    }

    @Test
    public void downloadErrorsEachTakeTheirPath() {
        // Week 3 is chosen because the content server has no archive for it, so the last request
        // ends in a 404.
        PareCourseActivity a = courses(3);
        // With -1 as the network type, the click stops at the cannot-connect toast.
        network(-1);
        click(content(a), "TAG_MID_ITEM_DOWNLOAD");
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());

        // On mobile data a confirm dialog comes first; its negative button cancels it, and idle
        // lets the dismissal run.
        network(ConnectivityManager.TYPE_MOBILE);
        click(content(a), "TAG_MID_ITEM_DOWNLOAD");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(confirm.isShowing());

        network(ConnectivityManager.TYPE_WIFI);
        // Robolectric's stat shadow counts blocks of 4096 bytes, so 100 free blocks are about 400
        // KB, under the 200 MB the toast asks for; the later 500,000 blocks are about 2 GB and let
        // the request go out.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 100, 100);
        click(content(a), "TAG_MID_ITEM_DOWNLOAD");
        assertEquals("下载失败 本机容量不足200MB", ShadowToast.getTextOfLatestToast());

        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1_000_000, 500_000, 500_000);
        click(content(a), "TAG_MID_ITEM_DOWNLOAD");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败 404"));
        // The failed request leaves week 3, at item index 2, in state 2.
        assertEquals("the server has no week 3", 2, GlobalData.gItemData[2].getState());

        // Async_download is pointed at an HTML page, so the fetch works but unpacking fails;
        // Message.obtain copies the message because the looper recycles the original after
        // handleMessage returns.
        Message[] got = new Message[1];
        new Async_download(a, XHZ.DEVICE_SAVE_DIR + "andw3.zip", XHZ.DEVICE_SAVE_DIR, true, new Handler() {
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }).execute("http://content.example/android/hdandroid.htm");
        waitFor(() -> got[0] != null);
        assertEquals("a file that is no archive is no success", "解压失败", got[0].obj);
    }

    /** The download thread of network/: each failure reaches its handler as an error. */
    @Test
    public void theDownloadThreadReportsAFailedRequestOrUnzipAsAnError() {
        launch();
        java.util.List<String> got = new java.util.ArrayList<>();
        // The handler records only success or error, in arrival order, and ignores the other
        // callbacks.
        CzHttpHandler handler = new CzHttpHandler(app) {
            public void onSuccess(CzHttpResponse r) {
                got.add("success");
            }
            public void onError(CzHttpResponse r) {
                got.add("error");
            }
            public void onCancel(CzHttpResponse r) {}
            public void onRetry(CzHttpResponse r) {}
            public void onStart(CzHttpResponse r) {}
            public void onProgress(CzHttpResponse r) {}
        };
        // run is called straight on the test thread; idle then runs any main-thread work it queued
        // before the list is read.
        new CzHttpHandlerRunnable("no address", handler, 1, "x.zip", XHZ.DEVICE_SAVE_DIR, true).run();
        idle(10);
        assertEquals("[error]", got.toString());
        got.clear();
        // A reachable page that is not a zip still fails, at the unpack step.
        new CzHttpHandlerRunnable("http://content.example/android/hdandroid.htm", handler, 1, "x.zip",
                XHZ.DEVICE_SAVE_DIR, true).run();
        idle(10);
        assertEquals("a file that is no archive", "[error]", got.toString());
    }

    @Test
    public void theCarouselStepsOneWeekADragAndStopsAtTwelve() {
        // mMidItemIndex counts from zero, so index 11 is week 12; each leftward drag of 120 pixels
        // moves one week on, and idle lets the carousel settle.
        PareCourseActivity a = courses(10);
        drag(a.mCourseList, -120);
        idle(300);
        assertEquals(10, a.mMidItemIndex);
        drag(a.mCourseList, -120);
        idle(300);
        assertEquals("the next drag steps again", 11, a.mMidItemIndex);
        drag(a.mCourseList, -120);
        idle(300);
        assertEquals("never past week 12", 11, a.mMidItemIndex);
        assertNull("week 12 is locked", content(a).findViewWithTag("TAG_MID_ITEM_DOWNLOAD"));
        // A rightward drag of 60 pixels is too short to step back.
        drag(a.mCourseList, 60);
        idle(300);
        assertEquals("a short drag does nothing", 11, a.mMidItemIndex);
    }

    /**
     * Feeds one down, move and up sequence at a fixed height, 60 ms long, from x 500 to 500 plus
     * dx; a negative dx drags leftwards.
     */
    static void drag(PareCourseListLayout list, float dx) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500 + dx, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500 + dx, 200, 0));
    }
}
