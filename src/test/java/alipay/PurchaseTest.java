/*
 * Drives the purchase flow of the home screen: each test opens the purchase dialog from a home
 * button, clicks through the AlertDialog buttons and the login or registration form of
 * CzPurchaseView, then checks toasts, error hints and the lock state of weeks 4 to 12 in
 * GlobalData.gItemData. The helpers share the fields home and view, so openFromHome or openWith
 * must run before fill, hint, register or restoreWith. Server answers arrive from background work,
 * so results are awaited with waitFor rather than a fixed idle. The last test installs a pay
 * client that answers paid, then clears local storage to check that the account store restores the
 * purchase.
 */
package alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.GlobalData;
import com.HostTestBase;

import home.HomeLayout;

import java.util.Random;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends HostTestBase {
    HomeLayout home;
    CzPurchaseView view;

    /**
     * Builds an 11-digit number from 139 and eight zero-padded random digits (nextInt giving 42
     * yields 13900000042), so each run is likely to register an account the store has not seen.
     */
    static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    void openFromHome() {
        // Consent is stored before launch so that no privacy dialog covers the buy button.
        agreePrivacy(app);
        home = playIntroToHome(launch().get());
        openWith("TAG_BTN_BUY");
    }

    /** Taps the home screen's button and waits for the purchase dialog, once product2.ini is read. */
    void openWith(String button) {
        // Keeping the dialog shown before the click lets the wait tell a newly opened dialog from
        // one left over from an earlier step.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(home, button);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && title().equals("购买课程"));
        // The purchase view is looked up only once its dialog shows, because the view sits under
        // home by then.
        view = findFirst(home, CzPurchaseView.class);
    }

    static String title() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static void press(int which) {
        // Always acts on the newest dialog, so two presses in a row reach a dialog and then the
        // one it opened; the 10 ms idle runs the work the click posts.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        idle(10);
    }

    void fill(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    String hint(int id) {
        // The form's hint views are Buttons, so this cast fails if the id points at any other view
        // type.
        return ((Button) view.findViewById(id)).getText().toString();
    }

    /** Registers a new account from the login form; ends at the "registered" dialog. */
    String register(String password) {
        // Starts from the login form, so callers press the purchase dialog's positive button
        // first; both password fields get the same text so the match check passes.
        click(view, view.LOGIN_BTN_REG_ID);
        String phone = newPhone();
        fill(view.REG_EDIT_ACCOUNT_ID, phone);
        fill(view.REG_EDIT_PSW_ID, password);
        fill(view.REG_EDIT_PSW_2_ID, password);
        view.findViewById(view.REG_BTN_SURE).performClick();
        waitFor(() -> "恭喜您注册成功".equals(hint(view.REG_ERR_HINT)));
        return phone;
    }

    /** 恢复购买, then 示例账号 and a login with this account. */
    void restoreWith(String phone, String password) {
        // The first neutral press acts on the purchase dialog and the second on the account dialog
        // it opens.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_NEUTRAL);
        fill(view.LOGIN_EDIT_ACCOUNT_ID, phone);
        fill(view.LOGIN_EDIT_PSW_ID, password);
        click(view, view.LOGIN_BTN_LOGIN_ID);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(10);
    }

    boolean weeksFourToTwelveLocked() {
        // Week w sits at index w-1 (week 4 at 3, week 12 at 11); state 1 marks a locked week, and
        // any other state ends the check with false.
        for (int w = 4; w <= 12; w++) {
            if (GlobalData.gItemData[w - 1].getState() != 1) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void withoutNetworkNoScreenOpens() {
        agreePrivacy(app);
        home = playIntroToHome(launch().get());
        // The network is taken away after launch, so only the buy tap meets the missing
        // connection.
        network(-1);
        click(home, "TAG_BTN_BUY");
        assertEquals("请连接WIFI网络", ShadowToast.getTextOfLatestToast());
        assertNull(findFirst(home, CzPurchaseView.class));
    }

    @Test
    public void cancelClosesThePurchaseScreen() {
        openFromHome();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(findFirst(home, CzPurchaseView.class));
    }

    @Test
    public void theLoginFormChecksItsInputAndTheAccountStore() {
        openFromHome();
        press(DialogInterface.BUTTON_POSITIVE);
        click(view, view.LOGIN_BTN_LOGIN_ID);
        assertEquals("手机号不能为空", hint(view.LOGIN_ERR_HINT));
        // Ten digits fail the length rule; the random eleven-digit number then passes it and
        // reaches the account store, whose answer is awaited.
        fill(view.LOGIN_EDIT_ACCOUNT_ID, "1390000000");
        click(view, view.LOGIN_BTN_LOGIN_ID);
        assertEquals("请输入11位大陆手机号", hint(view.LOGIN_ERR_HINT));
        fill(view.LOGIN_EDIT_ACCOUNT_ID, newPhone());
        fill(view.LOGIN_EDIT_PSW_ID, "wrongpass");
        click(view, view.LOGIN_BTN_LOGIN_ID);
        waitFor(() -> "登录失败，用户名或密码错误".equals(hint(view.LOGIN_ERR_HINT)));
    }

    @Test
    public void aNewAccountReachesThePaymentWhichAnswersUnpaid() {
        openFromHome();
        press(DialogInterface.BUTTON_POSITIVE);
        click(view, view.LOGIN_BTN_REG_ID);
        fill(view.REG_EDIT_ACCOUNT_ID, newPhone());
        fill(view.REG_EDIT_PSW_ID, "secret1");
        fill(view.REG_EDIT_PSW_2_ID, "secret2");
        click(view, view.REG_BTN_SURE);
        assertEquals("两次输入的密码不匹配", hint(view.REG_ERR_HINT));
        // After the mismatch the registration layout is removed and the login form rebuilt, so
        // register can again start from the login button.
        view.removeView(view.findViewById(view.REG_LAYOUT_ID));
        view.goLoginLanbedorAccount();

        String phone = register("secret1");
        // The positive button of the "registered" dialog leads to the 课程购买 dialog, whose positive
        // button starts the payment.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("课程购买", title());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "支付未完成，课程仍未解锁".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(weeksFourToTwelveLocked());
        assertNotNull(home.findViewWithTag("TAG_BTN_BUY"));

        // restore: the kept order number is read back and its state asked; it was never paid
        openWith("TAG_BTN_BUY");
        restoreWith(phone, "secret1");
        waitFor(() -> "未找到历史购买记录".equals(ShadowToast.getTextOfLatestToast()));
        // The kept order number must be 32 lowercase hex characters; the message argument shows
        // the actual value on failure.
        assertTrue(view.mHistoryOutTradeNo, view.mHistoryOutTradeNo.matches("[0-9a-f]{32}"));
        assertTrue(weeksFourToTwelveLocked());
    }

    @Test
    public void restoreWithTheMiAccountEndsCancelled() {
        openFromHome();
        press(DialogInterface.BUTTON_NEUTRAL);
        // Choosing the positive button of the second dialog, instead of the neutral one that
        // restoreWith takes, ends in the cancel toast; the extra idle lets the view's removal run.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "购买取消".equals(ShadowToast.getTextOfLatestToast()));
        idle(10);
        assertNull(findFirst(home, CzPurchaseView.class));
        assertTrue(weeksFourToTwelveLocked());
    }

    @Test
    public void restoreWithAnAccountThatBoughtNothingFindsNoRecord() {
        openFromHome();
        press(DialogInterface.BUTTON_POSITIVE);
        String phone = register("secret1");
        // Leaving the "registered" dialog with its negative button closes the view, but the new
        // account stays in the store.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(findFirst(home, CzPurchaseView.class));

        openWith("TAG_BTN_USER_CENTER");
        restoreWith(phone, "secret1");
        waitFor(() -> "未找到历史购买记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(weeksFourToTwelveLocked());
    }

    @Test
    @Config(shadows = ShadowPaidPayClient.class, instrumentedPackages = "com.alipay.sdk")
    public void aPaidPurchaseUnlocksAndIsRestoredAfterAFreshInstall() {
        openFromHome();
        press(DialogInterface.BUTTON_POSITIVE);
        String phone = register("secret1");
        // The first press leaves the "registered" dialog and the second starts the payment, which
        // the shadow client answers as paid.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "恭喜您购买成功".equals(ShadowToast.getTextOfLatestToast()));
        idle(10);
        for (int w = 4; w <= 12; w++) {
            // State 2 marks a week ready to download, so every paid week leaves state 1.
            assertEquals("week " + w + " to download", 2, GlobalData.gItemData[w - 1].getState());
        }
        assertNull("the buy button leaves", home.findViewWithTag("TAG_BTN_BUY"));

        // a fresh install: the device forgets, the account store remembers
        app.deleteDatabase("download.db");
        // Dropping download.db and the xhz_data preferences wipes what the device knew of the
        // purchase.
        app.getSharedPreferences("xhz_data", 0).edit().clear().commit();
        home = playIntroToHome(launch().get());
        assertTrue(weeksFourToTwelveLocked());
        openWith("TAG_BTN_BUY");
        restoreWith(phone, "secret1");
        // Index 11 is week 12, the last week, so the wait ends once the restore has reached it.
        waitFor(() -> GlobalData.gItemData[11].getState() == 2);
        assertFalse(weeksFourToTwelveLocked());
        assertEquals(1, GlobalData.gBought);
    }
}
