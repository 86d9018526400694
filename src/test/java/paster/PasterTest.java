/*
 * Tests week one's sticker book: which sticker goPaster hands out, how the book opens after a
 * lesson, and posting a got sticker onto the board. It also covers an animated and a locked
 * sticker, and the way back home from day six. Progress lives in stored ints keyed
 * w<week>PicGotAtIndex<i>; as these tests use them, a value n marks sticker n got and 100 + n
 * marks it posted. Views are found through the board layout, the pager pages, the pt centre table,
 * and outline ids of 150 plus the sticker number.
 */
package paster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.HostTestBase;
import com.XHZ;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PasterTest extends HostTestBase {
    /**
     * Opens week one with the given new sticker number and waits past the opening sound so the
     * book is built.
     */
    ActivityController<Paster> open(int newPno) {
        launch();
        Intent in = new Intent(app, Paster.class).putExtra("WeekNo", 1).putExtra("NewPasterNo", newPno);
        ActivityController<Paster> c = Robolectric.buildActivity(Paster.class, in).setup();
        idle(SOUND_MS + 200);
        return c;
    }

    /** The picture whose centre sits on sticker pno's place on the board. */
    static View onBoard(Paster p, int pno) {
        ViewGroup board = p.getrLayout();
        for (int i = 0; i < board.getChildCount(); i++) {
            View v = board.getChildAt(i);
            if (Math.round(v.getX() + v.getWidth() / 2f) == p.pt[pno - 1].x
                    && Math.round(v.getY() + v.getHeight() / 2f) == p.pt[pno - 1].y && v.hasOnClickListeners()) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void openedAfterALessonTheBookWaitsForTheRewardSoundThenTheNewStickerPulses() {
        launch();
        // The first goPaster call for week one hands out and stores sticker 1; a later call hands
        // out 2.
        assertEquals(1, Paster.goPaster(app, 1));
        Intent in = new Intent(app, Paster.class).putExtra("WeekNo", 1).putExtra("NewPasterNo", 1);
        Paster p = Robolectric.buildActivity(Paster.class, in).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Until the reward sound ends, the dialog shows and the pager is not yet made.
        assertNull("the book waits for the reward sound", p.mPager);
        // The pulse restarts its animator set from the set's own end callback, which the host runs
        // again and again at one instant, so this run steps the main thread task by task.
        for (int i = 0; i < 5000 && (p.mPager == null || p.mPager.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, (int) p.getDispOrder().get(0));
        View newSticker = ((ViewGroup) p.mPager.getChildAt(0)).getChildAt(0);
        // Scale 1 is the resting size, so only growth counts as a pulse.
        float widest = 1;
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            widest = Math.max(widest, newSticker.getScaleX());
        }
        assertTrue("the new sticker pulses", widest > 1.05f);
        newSticker.performClick();
        // The loop is bounded, so a looper that never goes idle fails the assert instead of
        // hanging the run.
        for (int i = 0; i < 5000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("the pulse ends with its sticker taken off the page", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void aGotStickerIsPostedAndStaysPosted() {
        launch();
        assertEquals(1, Paster.goPaster(app, 1));
        assertEquals(2, Paster.goPaster(app, 1));
        Paster p = open(0).get();
        assertEquals("got stickers first", 1, (int) p.getDispOrder().get(0));
        assertEquals(2, p.getPostablePasters().size());
        // Sticker 2 is got but not posted, so its dark outline, id 152, waits on the board.
        assertNotNull("the dark outline waits on the board", p.findViewById(150 + 2));

        ViewGroup page = (ViewGroup) p.mPager.getChildAt(0);
        // The second picture on the first page is sticker 2; posting it removes the outline,
        // stores 102 in slot 1, puts it on the board and drops it from the display order.
        page.getChildAt(1).performClick();
        idle(600);
        assertNull(p.findViewById(150 + 2));
        assertEquals(102, XHZ.getIntValueByKey(app, "w1PicGotAtIndex1"));
        assertNotNull(onBoard(p, 2));
        assertFalse(p.getDispOrder().contains(2));

        // Reopening checks that the posting was saved, while sticker 1, only got, keeps its
        // outline 151.
        p.onBackPressed();
        Paster again = open(0).get();
        assertNotNull("posted after reopening", onBoard(again, 2));
        assertNull(again.findViewById(150 + 2));
        assertTrue(again.findViewById(150 + 1) != null);
    }

    @Test
    public void aPostedAnimatedStickerAnimatesAndALockedOneOnlyWobbles() {
        launch();
        // Slot 0 at 103 marks sticker 3 posted; tapping it adds an AnimationDrawable overlay that
        // is taken off after its frames, leaving the still picture.
        XHZ.setIntValueByKey(app, "w1PicGotAtIndex0", 103);
        Paster p = open(0).get();
        View sticker = onBoard(p, 3);
        sticker.performClick();
        View anim = null;
        for (int i = 0; i < p.getrLayout().getChildCount(); i++) {
            if (p.getrLayout().getChildAt(i).getBackground() instanceof AnimationDrawable) {
                anim = p.getrLayout().getChildAt(i);
            }
        }
        assertNotNull("the frames play", anim);
        idle(1200);
        assertNull(anim.getParent());
        assertTrue(onBoard(p, 3) instanceof ImageView);

        // The second picture on the page is then locked sticker 12; its tap only rocks outline 162
        // past 10 degrees and back to 0, and stores nothing.
        ViewGroup page = (ViewGroup) p.mPager.getChildAt(0);
        View lock = page.getChildAt(1);
        lock.performClick();
        View dark = p.findViewById(150 + 12);
        float widest = 0;
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            widest = Math.max(widest, Math.abs(dark.getRotation()));
        }
        assertTrue("its outline wobbles", widest > 10);
        idle(500);
        assertEquals(0f, dark.getRotation(), 0.01f);
        assertNotNull("a locked sticker stays dark on the board", p.findViewById(150 + 12));
        assertTrue(p.getDispOrder().contains(12));
        assertEquals(0, XHZ.getIntValueByKey(app, "w1PicGotAtIndex1"));
    }

    @Test
    public void daySixPlaysTheTitleVoiceThenOpensTheBookAndHomeReturnsToDaySix() {
        // The day-six play button opens the book after the title voice, with new sticker 0.
        agreePrivacy(app);
        home.MainActivity main = launch().get();
        home.HomeLayout homeScreen = playIntroToHome(main);
        click(homeScreen, "TAG_CAL_ICON_D6");
        idle(1100);
        click(homeScreen, "TAG_CAL_BTN_PLAY");
        idle(SOUND_MS + 100);
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(Paster.class.getName(), in.getComponent().getClassName());
        assertEquals(0, in.getIntExtra("NewPasterNo", -1));

        Paster p = Robolectric.buildActivity(Paster.class, in).setup().get();
        // The left button goes home to week 1, day 6.
        click(p.getrLayout(), p.TAG_GOLEFT);
        Intent back = shadowOf(p).getNextStartedActivity();
        assertEquals(6, back.getIntExtra("GO_CDAY", 0));
        assertEquals(1, back.getIntExtra("GO_CNO", 0));
    }

    @Test
    public void goPasterGivesTheNextStickerOrMinusTwoWhenTheBookIsFull() {
        launch();
        // With sticker 1 posted and sticker 3 got, goPaster skips both, gives 2 and stores it in
        // the next slot, index 2.
        XHZ.setIntValueByKey(app, "w1PicGotAtIndex0", 101);
        XHZ.setIntValueByKey(app, "w1PicGotAtIndex1", 3);
        assertEquals("neither got nor posted", 2, Paster.goPaster(app, 1));
        assertEquals(2, XHZ.getIntValueByKey(app, "w1PicGotAtIndex2"));
        // Fifteen slots holding posted stickers 1 to 15 leave nothing to give, so -2 comes back;
        // week 2 keys are separate, so week 2 still starts at 1.
        for (int i = 0; i < 15; i++) {
            XHZ.setIntValueByKey(app, "w1PicGotAtIndex" + i, 101 + i);
        }
        assertEquals(-2, Paster.goPaster(app, 1));
        assertEquals("another week is apart", 1, Paster.goPaster(app, 2));
    }
}
