/*
 * Checks the privacy consent flow and the home calendar. The consent tests start without stored
 * consent and count the lines of the stub server's open log, to show that the start-up request is
 * sent only after agreeing. The other tests store consent with agreePrivacy, play the intro to
 * reach HomeLayout and drive its calendar buttons, checking mCalCno, mCalDay, checkCnoState, the
 * sound and music players, the progress in GlobalData.gPrg and which screen a play tap opens.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import cn.lanbedor.xhzjcmi.R;

import com.GlobalData;
import com.HostTestBase;
import com.XHZ;

import course.CourseLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PrivacyAndHomeTest extends HostTestBase {
    int openLogs() {
        String log = stubGet("http://api.example/stub/openlog");
        // An empty log counts 0; otherwise one entry per line, e.g. "a\nb" gives 2, and
        // String.split drops trailing empty parts, so a final newline adds nothing.
        return log.isEmpty() ? 0 : log.split("\n").length;
    }

    @Test
    public void consentOnTheHomeScreenSendsTheOpenLogOnlyAfterAgreeing() {
        // The count is taken before launch because the stub log may already hold entries from
        // other tests.
        int before = openLogs();
        MainActivity activity = launch().get();
        HomeLayout home = playIntroToHome(activity);
        assertNotNull(home.findViewById(R.id.btn_agree));

        home.findViewById(R.id.yszc).performClick();
        // The policy and agreement texts load in the background, so each is awaited; the 400 ms
        // idle lets the top button appear.
        waitFor(() -> ((TextView) home.findViewById(R.id.xq_content)).getText().toString().contains("隐私政策"));
        idle(400);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_zhiding).getVisibility());
        home.findViewById(R.id.yhxy).performClick();
        waitFor(() -> ((TextView) home.findViewById(R.id.xq_content)).getText().toString().contains("用户协议"));
        idle(400);
        // settle gives a request sent in the background time to arrive, so an unchanged count
        // shows that none was sent.
        settle();
        assertEquals("no request before consent", before, openLogs());

        home.findViewById(R.id.btn_agree).performClick();
        waitFor(() -> openLogs() == before + 1);
        assertNull(home.findViewById(R.id.btn_agree));
        // The log entry carries the device id set in setUpHost and the package name.
        assertTrue(stubGet("http://api.example/stub/openlog").contains(DEVICE_ID + " " + app.getPackageName()));

        MainActivity again = launch().get();
        HomeLayout home2 = playIntroToHome(again);
        assertNull("a second start shows no dialog", home2.findViewById(R.id.btn_agree));
    }

    @Test
    public void disagreeTwiceToastsAndTheThirdTimeFinishes() {
        MainActivity activity = launch().get();
        View intro = content(activity);
        intro.findViewById(R.id.show_privacy).performClick();
        intro.findViewById(R.id.btn_disagree).performClick();
        intro.findViewById(R.id.btn_disagree).performClick();
        // Each of the first two refusals shows a toast, and only the third finishes the activity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        intro.findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingInTheIntroResumesTheVideoAndSkipsTheHomeDialog() {
        MainActivity activity = launch().get();
        View intro = content(activity);
        // Agreeing from the intro's second link closes the dialog there, so the home screen shows
        // none.
        intro.findViewById(R.id.show_privacy2).performClick();
        intro.findViewById(R.id.btn_agree).performClick();
        assertNull(intro.findViewById(R.id.btn_agree));
        HomeLayout home = playIntroToHome(activity);
        assertNull(home.findViewById(R.id.btn_agree));
    }

    @Test
    public void weeksBrowseFromOneToTwelveWithTheirDayStates() {
        agreePrivacy(app);
        HomeLayout home = playIntroToHome(launch().get());
        assertEquals(1, home.checkCnoState(1, 4));
        // A left tap on week 1 stays on week 1.
        click(home, "TAG_BTN_L");
        assertEquals(1, home.mCalCno);
        // Twelve right taps from week 1 stop at week 12, so the count is clamped at 12.
        for (int i = 0; i < 12; i++) {
            click(home, "TAG_BTN_R");
            idle(1100);
        }
        assertEquals(12, home.mCalCno);
        assertNotNull(home.findViewWithTag("TAG_CAL_TITLE_NUM_1"));
        assertEquals("weeks 4-12 are locked", 2, home.checkCnoState(12, 1));
        assertEquals("weeks 2-3 are to download", 3, home.checkCnoState(2, 3));
        click(home, "TAG_CAL_ICON_D3");
        assertEquals(3, home.mCalDay);
        // A left tap from week 12 goes to week 11 and resets the selected day to 1.
        click(home, "TAG_BTN_L");
        assertEquals(1, home.mCalDay);
        assertEquals(11, home.mCalCno);
    }

    @Test
    public void aPlayableDayStartsItsLessonAfterTheStartSound() {
        agreePrivacy(app);
        MainActivity activity = launch().get();
        HomeLayout home = playIntroToHome(activity);
        click(home, "TAG_CAL_ICON_D4");
        idle(1100);
        click(home, "TAG_CAL_BTN_PLAY");
        idle(SOUND_MS + 100);
        CourseLayout lesson = findFirst(content(activity), CourseLayout.class);
        assertNotNull(lesson);
    }

    @Test
    public void oneLessonADayModePlaysTheWaitSoundForALessonAhead() {
        agreePrivacy(app);
        MainActivity activity = launch().get();
        // Play mode 1 allows one lesson a day, so day 3 is ahead of progress: no lesson opens and
        // the wait sound plays instead.
        XHZ.setIntValueByKey(activity, GlobalData.KEY_PLAY_MODE, 1);
        HomeLayout home = playIntroToHome(activity);
        click(home, "TAG_CAL_ICON_D3");
        idle(1100);
        click(home, "TAG_CAL_BTN_PLAY");
        idle(SOUND_MS + 100);
        assertNull(findFirst(content(activity), CourseLayout.class));
        assertEquals("resid" + R.raw.wait, home.mSoundPlayer.getFilepath());
    }

    @Test
    public void progressAdvancesOnlyOnANewDayAfterAPlayedLesson() {
        MainActivity activity = launch().get();
        XHZ.setIntValueByKey(activity, "KEY_PRG", 3);
        // A stored date far in the past, with no lesson played, leaves the progress at 3.
        XHZ.setLongValueByKey(activity, "KEY_RECORD_DATE", 20200101L);
        XHZ.setIntValueByKey(activity, "KEY_NEW_PLAYED", 0);
        HomeLayout home = new HomeLayout(activity, 1, 1, 1);
        assertEquals("nothing played before the gap", 3, GlobalData.gPrg);

        // lesson 3 is played on this day and the calendar opens again
        XHZ.setIntValueByKey(activity, "KEY_NEW_PLAYED", 1);
        home.updateCourseProgress();
        // The test expects the constructor to store today's date, so a second update on the same
        // day keeps 3.
        assertEquals("not before the next day", 3, GlobalData.gPrg);

        // the next day: the date stored today becomes yesterday's
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86_400_000L));
        XHZ.setLongValueByKey(activity, "KEY_RECORD_DATE", Long.valueOf(yesterday));
        home.updateCourseProgress();
        // Once the stored date is yesterday and a lesson was played, progress moves to 4 and the
        // played flag is cleared.
        assertEquals(4, GlobalData.gPrg);
        assertEquals(0, XHZ.getIntValueByKey(activity, "KEY_NEW_PLAYED"));
    }

    @Test
    public void backTwiceQuits() {
        agreePrivacy(app);
        MainActivity activity = launch().get();
        HomeLayout home = playIntroToHome(activity);
        // The first back press only shows the toast; the second finishes the activity and sets
        // isExit.
        activity.onBackPressed();
        assertEquals("再次点击，退出应用。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(activity.isExit);
    }

    @Test
    public void theMusicButtonSwitchesMusicOffAndOn() {
        agreePrivacy(app);
        org.robolectric.android.controller.ActivityController<MainActivity> c = launch();
        HomeLayout home = playIntroToHome(c.get());
        assertTrue(HomeLayout.bgmPlayer.isPlaying());
        click(home, "TAG_BTN_STOP_BGM");
        assertFalse(HomeLayout.bgmPlayer.isPlaying());
        // A pause and resume of the activity must not turn the music back on after the user
        // stopped it.
        c.pause().resume();
        assertFalse("music stays off after coming back", HomeLayout.bgmPlayer.isPlaying());
        click(home, "TAG_BTN_STOP_BGM");
        assertTrue(HomeLayout.bgmPlayer.isPlaying());
    }

    @Test
    public void aLockedWeekOpensThePurchaseScreenAndADownloadWeekTheCourseManager() {
        agreePrivacy(app);
        MainActivity activity = launch().get();
        HomeLayout home = playIntroToHome(activity);
        // Three right taps reach week 4, which is locked, so play opens the purchase view; it is
        // removed before going back to week 2, whose play starts the course manager.
        for (int i = 0; i < 3; i++) {
            click(home, "TAG_BTN_R");
            idle(1100);
        }
        click(home, "TAG_CAL_BTN_PLAY");
        assertNotNull(findFirst(home, alipay.CzPurchaseView.class));
        home.removeView(findFirst(home, alipay.CzPurchaseView.class));

        click(home, "TAG_BTN_L");
        idle(1100);
        click(home, "TAG_BTN_L");
        idle(1100);
        click(home, "TAG_CAL_BTN_PLAY");
        assertEquals(parent.PareCourseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
