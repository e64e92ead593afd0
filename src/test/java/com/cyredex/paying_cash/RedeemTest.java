/*
 * Tests redeeming coins through the redeem form, which is reached either from the Wallet tab via
 * RedeemPoints or by launching ActRedeemPoints with a type already chosen. Each test logs in with
 * a starting balance of 5000 and keeps the RewardsServer returned by newDevice; lastRequest scans
 * that server's log for the newest rechargerequest.php call. The helpers choose, type and text
 * work on the form view. Replies are awaited with waitForText or waitForToast because the form's
 * requests finish asynchronously.
 */
package com.cyredex.paying_cash;

import static com.cyredex.paying_cash.AppTestSupport.fragment;
import static com.cyredex.paying_cash.AppTestSupport.login;
import static com.cyredex.paying_cash.AppTestSupport.nextStarted;
import static com.cyredex.paying_cash.AppTestSupport.waitFor;
import static com.cyredex.paying_cash.AppTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyredex.paying_cash.fragments.Wallet;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rewards.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
    private RewardsServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Kept so that tests can inspect the requests the app sent.
        server = AppTestSupport.newDevice();
        main = login().get();
    }

    @Test
    public void redeemFromTheWalletTakesTheCoinsAndShowsTheNewBalance() throws Exception {
        View form = openRedeem();
        // Spinner position 1 is the type that the request below sends as Type=Paytm.
        choose(form, R.id.spRechargeTransferTo, 1);
        type(form, R.id.etRechargeMobileNumber, "9876543210");
        form.findViewById(R.id.btnRechargeNow).performClick();

        // Redeeming takes all 5000 coins and leaves a balance of 0, while the request carries
        // Amount=50, which works out to 100 coins per unit.
        waitForText(main, R.id.tvBalance, "0");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" submitted: 5000 coins"));
        // A successful redeem clears the number field; the failing redeem in the next test keeps
        // it.
        assertEquals("", text(form, R.id.etRechargeMobileNumber));
        assertTrue(lastRequest().contains("MobileNo=9876543210"));
        assertTrue(lastRequest().contains("Type=Paytm"));
        assertTrue(lastRequest().contains("Amount=50"));
    }

    @Test
    public void failedRedeemShowsTheServersMessageAndKeepsTheBalance() throws Exception {
        View form = openRedeem();
        // Submitting with no number yields a toast that asks for the number or id.
        form.findViewById(R.id.btnRechargeNow).performClick();
        waitForToast("Enter your number or id");

        // Type position 3 is bank transfer: it shows linBankTransfer with the account field, and
        // the request carries Type=BankTransfer and accunt_number.
        choose(form, R.id.spRechargeTransferTo, 3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.linBankTransfer).getVisibility());
        // Amount position 3 needs 50000 coins, more than the 5000 held, so the server's refusal is
        // shown as a toast and Util.balance stays at 5000.
        choose(form, R.id.spRechargeSelectAmount, 3);
        type(form, R.id.etRechargeMobileNumber, "9876543210");
        type(form, R.id.etAccountNumber, "001122");
        form.findViewById(R.id.btnRechargeNow).performClick();
        waitForToast("Insufficient balance: 50000 coins needed");
        assertTrue(lastRequest().contains("Type=BankTransfer"));
        assertTrue(lastRequest().contains("accunt_number=001122"));
        assertEquals("9876543210", text(form, R.id.etRechargeMobileNumber));
        assertEquals("5000", Util.balance);
    }

    @Test
    public void redeemWithTheTypeChosenBeforehand() throws Exception {
        // ActRedeemPoints reads this static field, so it has to be set before buildActivity;
        // position 2 makes the field ask for an Email Id.
        ActRedeemPoints.position = 2;
        Activity redeem = Robolectric.buildActivity(ActRedeemPoints.class).setup().get();
        // android.R.id.content is the root of the activity's content, and the form views are
        // looked up inside it.
        View form = redeem.findViewById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Email Id", ((EditText) form.findViewById(R.id.etRechargeMobileNumber)).getHint().toString());
        type(form, R.id.etRechargeMobileNumber, "me@example.com");
        form.findViewById(R.id.btnRechargeNow).performClick();
        // This type needs 8000 coins against the 5000 held, so the redeem is refused.
        waitForToast("Insufficient balance: 8000 coins needed");

        // The static field keeps its value from one build to the next, so it is set to 1 again to
        // get the Paytm type.
        ActRedeemPoints.position = 1;
        redeem = Robolectric.buildActivity(ActRedeemPoints.class).setup().get();
        form = redeem.findViewById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.etRechargeMobileNumber, "9876543210");
        form.findViewById(R.id.btnRechargeNow).performClick();
        // The balance is read from main's header, which shows that a redeem made in a separate
        // activity still updates the main screen.
        waitForText(main, R.id.tvBalance, "0");
        assertTrue(lastRequest().contains("Type=Paytm"));
    }

    /** Wallet → Redeem: the Redeem fragment in RedeemPoints. */
    private View openRedeem() throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling lets the Wallet fragment be created before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment(main, Wallet.class).getView().findViewById(R.id.btnRedeem).performClick();
        // The captured Intent is replayed into a real RedeemPoints, and the view of the Redeem
        // fragment it hosts is returned.
        RedeemPoints redeemPoints = Robolectric.buildActivity(RedeemPoints.class, nextStarted(main)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(redeemPoints, Redeem.class).getView();
    }

    /**
     * Selects a spinner item and idles the looper so the selection listener runs, which for
     * example shows the bank fields.
     */
    private static void choose(View form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** The last redeem request the backend received. */
    private String lastRequest() {
        String last = "";
        // Requests to other endpoints are skipped, and each later match overwrites an earlier one,
        // so the newest redeem request is returned.
        for (String request : server.requests()) {
            if (request.startsWith("rechargerequest.php")) {
                last = request;
            }
        }
        return last;
    }

    /**
     * Polls until the latest toast equals the text exactly; if a different toast comes later, the
     * wait continues.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor("the toast \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
