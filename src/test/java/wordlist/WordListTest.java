/*
 * Opens week one's word list with one character learned and one star earned. It checks the static
 * word table, the text colours and star tags, and the second page. It then checks the drawing
 * board a character tap opens and the close button that returns home.
 */
package wordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanbedor.xhzjcmi.R;

import com.HostTestBase;
import com.XHZ;

import home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WordListTest extends HostTestBase {
    /**
     * Builds the list for a week and idles briefly so its pages are in place.
     */
    WordListActivity open(int week) {
        Intent in = new Intent(app, WordListActivity.class).putExtra("WeekNo", week);
        WordListActivity a = Robolectric.buildActivity(WordListActivity.class, in).setup().get();
        idle(100);
        return a;
    }

    @Test
    public void weekOneListsAllItsCharactersWithLearnedOnesRedAndEarnedStarsLit() {
        launch();
        // KEY_WORD_LREAN_1 at 1 turns character 0 red; KEY_STAR_G2_GOT_1 at 1 lights star 2 of row
        // 0 while star 1 stays dark.
        XHZ.setIntValueByKey(app, "KEY_WORD_LREAN_1", 1);
        XHZ.setIntValueByKey(app, "KEY_STAR_G2_GOT_1", 1);
        WordListActivity a = open(1);
        assertEquals(25, WordListActivity.gWordCount);
        assertEquals("人", WordListActivity.gWord[0].chinese);
        assertEquals("五", WordListActivity.gWord[24].chinese);

        ViewPager vp = a.findViewById(R.id.ID_PAGER);
        TextView first = vp.findViewWithTag("TagIndexOnThisWeek_0");
        assertEquals(Color.RED, first.getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) vp.findViewWithTag("TagIndexOnThisWeek_1")).getCurrentTextColor());
        assertNotNull(vp.findViewWithTag("star_light_big&common_0_star2"));
        assertNotNull(vp.findViewWithTag("star_dark_big&common_0_star1"));

        // The 25 characters fill two pages, so the last, index 24, is on page 1.
        assertEquals("every character is reachable", 2, vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        idle(500);
        View last = vp.findViewWithTag("TagIndexOnThisWeek_24");
        assertNotNull(last);

        // the board for the last character
        last.performClick();
        idle(100);
        RelativeLayout board = a.gifRootView;
        assertNotNull(board);
        // The board's sound is the raw resource word25, the 25th character's, given as resid plus
        // its id.
        assertEquals("resid" + XHZ.getRawResourceIdByName(a, "word25"), a.mSoundPlayer.getFilepath());
        last.performClick();
        idle(100);
        // A second tap keeps the same open board; only its close button clears gifRootView.
        assertSame("a second tap does nothing while the board is open", board, a.gifRootView);
        click(board, "tagbtngifsound");
        click(board, "tagbtngifpen");
        click(board, "tagbtngifrubber");
        click(board, "tagbtngifclose");
        assertNull(a.gifRootView);

        // The list's close button goes home carrying week 1 as GO_CNO.
        click(a.rLayout, "tagbtnclose");
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("GO_CNO", 0));
    }
}
