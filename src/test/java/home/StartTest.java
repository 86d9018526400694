/*
 * Launches the main activity through the shared test base and checks the privacy view and the 1024
 * design width. It then plays the intro to the home screen and checks week one's calendar, its
 * buttons and the first item's state.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.GlobalData;
import com.HostTestBase;
import com.XHZ;

import org.junit.Test;

public class StartTest extends HostTestBase {
    @Test
    public void introPlaysToTheHomeCalendarOfWeekOne() {
        MainActivity activity = launch().get();
        assertTrue(content(activity).findViewById(cn.lanbedor.xhzjcmi.R.id.show_privacy) != null);
        assertEquals(1024f, XHZ.DEV_WIDTH, 0.1f);

        HomeLayout home = playIntroToHome(activity);

        assertNotNull(home);
        assertEquals(1, home.mCalCno);
        // Each tag is also the failure message, so a missing view names itself.
        for (String t : new String[]{"TAG_CAL_BG", "TAG_CAL_ICON_D1", "TAG_CAL_ICON_D6", "TAG_CAL_BTN_PLAY", "TAG_BTN_L", "TAG_BTN_R"}) {
            assertNotNull(t, home.findViewWithTag(t));
        }
        assertEquals(1, home.checkCnoState(1, 1));
        assertEquals(3, GlobalData.gItemData[0].getState());
    }
}
