/*
 * Plays lessons on the host clock: startLesson picks a calendar day on the home screen, taps play,
 * waits out the start sound, then keeps the CourseLayout and its video in fields for the helpers.
 * Lessons advance through play and playUntil, which move the video position 200 ms a step, while
 * the tests check which layer is current (teaching, story, exam, song), which sounds and
 * preference keys were set, and which activity starts at the end. One test plays week 2 from
 * downloaded files; another builds layouts straight from ini text and checks the timings parsed
 * from it.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.FullScreenVideo;
import com.HostTestBase;
import com.XHZ;

import home.HomeLayout;
import home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import paster.Paster;

public class LessonTest extends HostTestBase {
    MainActivity activity;
    CourseLayout lesson;
    FullScreenVideo video;

    void startLesson(int day) {
        agreePrivacy(app);
        activity = launch().get();
        startLesson(playIntroToHome(activity), day);
    }

    void startLesson(HomeLayout home, int day) {
        // The 1100 ms idle lets the day selection settle before play is tapped; the SOUND_MS + 100
        // wait outlasts the start sound so the lesson is already added.
        click(home, "TAG_CAL_ICON_D" + day);
        idle(1100);
        click(home, "TAG_CAL_BTN_PLAY");
        idle(SOUND_MS + 100);
        lesson = findFirst(content(activity), CourseLayout.class);
        video = lesson.mVideoView;
        // The video position moves only after the video is reported prepared.
        prepareVideo(lesson);
    }

    String soundOf(String rawName) {
        // The sound player reports a raw resource as "resid" followed by its id, so expected paths
        // are built the same way.
        return "resid" + XHZ.getRawResourceIdByName(app, rawName);
    }

    /** Answers the exam's questions as they come (one wrong click first in game 1) until the song. */
    int[] answerExam(CExamLayout exam) {
        // Stays -1 until game 4 reaches its question phase.
        int closingClipAt = -1;
        boolean wrongDone = false;
        // Loops until the song layer appears, with a bound of 400,000 ms of simulated play.
        for (int t = 0; !(lesson.mCurrLayout instanceof CSongLayout); t += 200) {
            assertTrue("exam stuck at game " + exam.mStep, t < 400_000);
            // Clicks only in games 1 to 3, while mStep2 is 2 and clicks are open; mStep3 is the
            // one-based question number within the current game.
            if (exam.mStep <= 3 && exam.mStep2 == 2 && exam.isCanClick) {
                int[] order = exam.mStep == 1 ? exam.mQuestionOrder1 : exam.mStep == 2 ? exam.mQuestionOrder2 : exam.mQuestionOrder3;
                int right = order[exam.mStep3 - 1];
                View rightView = exam.findViewWithTag("OPT_TARGET_" + right);
                if (rightView != null) {
                    // The wrongDone flag limits the wrong click to the first question answered,
                    // which falls in game 1.
                    if (!wrongDone) {
                        wrongDone = true;
                        // A wrong option is the next target number after the right one, wrapping
                        // within 1..mTargetCharCount (right 5 of 5 gives 1), then moving on past
                        // numbers that have no view.
                        int wrong = right % exam.mTargetCharCount + 1;
                        while (exam.findViewWithTag("OPT_TARGET_" + wrong) == null) {
                            wrong = wrong % exam.mTargetCharCount + 1;
                        }
                        exam.findViewWithTag("OPT_TARGET_" + wrong).performClick();
                        assertEquals("a wrong answer keeps the question", 2, exam.mStep2);
                    }
                    rightView.performClick();
                }
            }
            // Records the video position the first time game 4 enters its question phase, which is
            // where the closing clip begins.
            if (exam.mStep == 4 && exam.mStep2 == 2 && closingClipAt < 0) {
                closingClipAt = video.getCurrentPosition();
            }
            play(video, 200);
        }
        return new int[]{closingClipAt, exam.mPassOnFirstCount};
    }

    /** Plays the song and the tomorrow clip, taps the gift box and waits for it to open. */
    void openGiftBox() {
        // The gift box is the last ImageView added to the song layer, so its appearance ends the
        // wait and the last child is the one tapped.
        playUntil(video, () -> lesson.mCurrLayout.getChildCount() > 0
                && lesson.mCurrLayout.getChildAt(lesson.mCurrLayout.getChildCount() - 1) instanceof ImageView, 60_000);
        ViewGroup songLayer = lesson.mCurrLayout;
        songLayer.getChildAt(songLayer.getChildCount() - 1).performClick();
        idle(3000);
    }

    @Test
    public void lessonOnePlaysThroughTeachingStoryGamesAndSongToTheStickerBook() {
        startLesson(1);
        assertTrue(lesson.mCurrLayout instanceof CTeachLayout);
        // The lesson begins with the video sought to the teaching start, 5000 ms.
        assertEquals(5000, video.getCurrentPosition());

        // TAG_XUEHUI only appears once the teaching part has shown all five characters.
        playUntil(video, () -> lesson.findViewWithTag("TAG_XUEHUI") != null, 120_000);
        assertNotNull(lesson.findViewWithTag("TAG_CHAR_4"));
        assertEquals(1, XHZ.getIntValueByKey(app, "KEY_WORD_LREAN_5"));

        // the tracing board steps through the lesson's characters, wrapping at both ends
        click(lesson, "TAG_MIAOHONG");
        assertEquals(soundOf("word1"), lesson.wordSound.getFilepath());
        click(lesson, "tagbtngifright");
        assertEquals(soundOf("word2"), lesson.wordSound.getFilepath());
        click(lesson, "tagbtngifleft");
        // Two left taps from word 2 reach word 1 and then wrap around to word 5.
        click(lesson, "tagbtngifleft");
        assertEquals(soundOf("word5"), lesson.wordSound.getFilepath());
        click(lesson, "tagbtngifrubber");
        click(lesson, "tagbtngifclose");
        assertNull(lesson.gifRootView);

        click(lesson, "TAG_XUEHUI");
        playUntil(video, () -> lesson.mCurrLayout instanceof CStoryLayout, 60_000);
        playUntil(video, () -> lesson.mCurrLayout instanceof CExamLayout, 40_000);
        CExamLayout exam = (CExamLayout) lesson.mCurrLayout;

        int[] result = answerExam(exam);
        // With the one deliberate wrong click, 14 questions are passed on the first click.
        assertEquals("one wrong click loses one first-click pass", 14, result[1]);
        assertEquals("the not-perfect closing clip plays", 280_000, result[0]);
        int firstNo = exam.charInfo[0].targetNo;
        // The star key carries the first character's targetNo, not its position.
        assertEquals(1, XHZ.getIntValueByKey(app, "KEY_STAR_G3_GOT_" + firstNo));

        // song, tomorrow clip, then the gift box
        openGiftBox();
        // The gift box starts Paster with NewPasterNo 1, and sticker index 0 of week 1 is stored
        // as got.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Paster.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("NewPasterNo", 0));
        assertEquals(1, XHZ.getIntValueByKey(app, "w1PicGotAtIndex0"));
    }

    @Test
    public void aDownloadedWeekPlaysItsLessonWordListAndStickerBookFromFiles() {
        agreePrivacy(app);
        // The app is launched first so that its start-up has run before the course manager opens.
        launch();
        parent.PareCourseActivity manager = Robolectric.buildActivity(parent.PareCourseActivity.class,
                new Intent(app, parent.PareCourseActivity.class).putExtra("goCourseNo", 2)).setup().get();
        click(content(manager), "TAG_MID_ITEM_DOWNLOAD");
        // The download runs in the background against the stub server, so the test waits for its
        // toast.
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));

        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("GO_TYPE", 1).putExtra("GO_CNO", 2)).setup().get();
        // This start shows no intro, so the home layout is found right after setup and then given
        // 1100 ms.
        HomeLayout home = findFirst(content(activity), HomeLayout.class);
        idle(1100);
        startLesson(home, 2);
        assertTrue(lesson.mCurrLayout instanceof CTeachLayout);
        assertNotNull(lesson.findViewWithTag("HOME_BANNER_3").getParent());
        playUntil(video, () -> lesson.findViewWithTag("TAG_XUEHUI") != null, 120_000);
        // The first character, 工, can only come from the week 2 files just downloaded.
        assertEquals("工", ((android.widget.TextView) lesson.findViewWithTag("TAG_CHAR_0")).getText().toString());
        click(lesson, "TAG_XUEHUI");
        playUntil(video, () -> lesson.mCurrLayout instanceof CExamLayout, 80_000);
        answerExam((CExamLayout) lesson.mCurrLayout);
        openGiftBox();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, book.getIntExtra("WeekNo", 0));
        assertEquals(1, XHZ.getIntValueByKey(app, "w2PicGotAtIndex0"));

        wordlist.WordListActivity words = Robolectric.buildActivity(wordlist.WordListActivity.class,
                new Intent(app, wordlist.WordListActivity.class).putExtra("WeekNo", 2)).setup().get();
        // The word list of week 2 counts 25 characters.
        assertEquals(25, wordlist.WordListActivity.gWordCount);
        assertNotNull(content(words).findViewWithTag("TagIndexOnThisWeek_5"));

        Paster stickers = Robolectric.buildActivity(Paster.class,
                new Intent(app, Paster.class).putExtra("WeekNo", 2).putExtra("NewPasterNo", 0)).setup().get();
        // The sticker outline view id is 150 plus the week number, 152 here.
        assertNotNull("the outlines come from the week's files", stickers.findViewById(150 + 2));
        assertEquals(1, (int) stickers.getDispOrder().get(0));

        // Deleting a single lesson file is enough for the lesson 3 constructor to show the toast.
        assertTrue(new java.io.File(XHZ.DEVICE_SAVE_DIR + "andw2/week2word3.ini").delete());
        new CourseLayout(activity, 2, 3);
        assertEquals("a missing lesson file asks for a new download", "文件缺失 請刪除本課重新下載",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBannerJumpsToTheExamAndTheHomeButtonAsksBeforeLeaving() {
        startLesson(3);
        click(lesson, "HOME_BANNER_FRAME_BTN");
        assertTrue(lesson.isBannerShow);
        // The banner button opens the menu; its item 2 jumps to the exam, seeking the video to
        // 90,000 ms.
        click(lesson, "HOME_BANNER_2");
        assertTrue(lesson.mCurrLayout instanceof CExamLayout);
        assertEquals(90_000, video.getCurrentPosition());

        click(lesson, "TAG_GOHOME");
        assertNotNull(lesson.findViewWithTag("TAG_EXIT_FRAME"));
        // Declining the exit closes the frame and leaves the video playing; accepting returns home
        // with day 3 still selected, read through reflection.
        click(lesson, "TAG_EXIT_NO");
        assertNull(lesson.findViewWithTag("TAG_EXIT_FRAME"));
        assertTrue(video.isPlaying());
        click(lesson, "TAG_GOHOME");
        click(lesson, "TAG_EXIT_YES");
        HomeLayout home = findFirst(content(activity), HomeLayout.class);
        assertEquals(3, intField(home, "mCalDay"));
    }

    @Test
    public void everyLessonOfWeekOneLoadsItsData() {
        MainActivity a = launch().get();
        for (int c = 1; c <= 5; c++) {
            // The layout constructors read the static wordINITexture, so it is set to each
            // lesson's ini before they are built.
            CourseLayout.wordINITexture = XHZ.readTextFile(a, "week1word" + c, "ini", "", false, false);
            FullScreenVideo v = new FullScreenVideo(a, 0);
            Handler h = new Handler();
            CTeachLayout teach = new CTeachLayout(a, v, h, 1, c);
            assertEquals(5, teach.mCharInfo.charCount);
            assertEquals(5000, teach.mTeachBeginMs);
            assertEquals(60000, teach.mTeachEndMs);
            assertEquals(42000, teach.mCharInfo.charShowMs[4].beginMs);
            CExamLayout exam = new CExamLayout(a, v, h, 1, c);
            assertEquals(4, exam.mExam1OptionCount);
            assertEquals(3, exam.mExam3OptionCount);
            assertEquals(150_000, exam.mExamMs[1].beginMs);
            assertEquals("game 2's waits come after the first '>'", 160_000, exam.mExamWaittingMs[1][0].beginMs);
            assertEquals("0|0 means no waiting clip", 0, exam.mExamWaittingMs[2][4].endMs);
            assertEquals(270_000, exam.mGoSongMs[0].beginMs);
            assertEquals(249_000, exam.mExamRightingMs[2][2].endMs);
            assertEquals(c == 1 ? "口" : exam.charInfo[1].targetChinese, exam.charInfo[1].targetChinese);
            CSongLayout song = new CSongLayout(a, v, h);
            assertEquals(290_000, song.mSongBeginMs);
            assertEquals(330_000, song.mTomorrowMs.endMs);
            // Clearing the handler keeps work posted by one lesson's layouts from running into the
            // next lesson.
            h.removeCallbacksAndMessages(null);
        }
        // No toast means no lesson file was reported missing.
        assertNull(ShadowToast.getTextOfLatestToast());

        java.util.List<String> eleven = new java.util.ArrayList<>(java.util.Arrays.asList(
                XHZ.readTextFile(a, "week1word1", "ini", "", false, false)));
        for (int i = 6; i <= 11; i++) {
            // Six character lines, 汉字6 to 汉字11, are inserted before the "$时间" line; i = 6 gives
            // "汉字6=6|人|py1|word1|red1|大|左|ci1".
            eleven.add(eleven.indexOf("$时间"), "汉字" + i + "=" + i + "|人|py" + (i - 5) + "|word1|red1|大|左|ci1");
        }
        CourseLayout.wordINITexture = eleven.toArray(new String[0]);
        Handler h = new Handler();
        CExamLayout exam = new CExamLayout(a, new FullScreenVideo(a, 0), h, 1, 1);
        assertEquals("a lesson of eleven characters has its eleven questions", 11, exam.mExam3OptionOrder.length);
        h.removeCallbacksAndMessages(null);
    }
}
