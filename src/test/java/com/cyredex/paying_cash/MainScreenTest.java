/*
 * Robolectric tests of the main screen reached after login: its four-tab pager, the balance shown
 * in the header and on the Wallet tab, the options menu fragments, and the buttons on the Wallet
 * and Invite tabs. Each test starts from setUp, which prepares the device, logs in and keeps the
 * resulting MainActivity and its ViewPager. A tab is switched with setCurrentItem and then the
 * main looper is idled, so the fragment exists before AppTestSupport.fragment looks it up.
 * Activity launches are read back as captured Intents with nextStarted, and a test builds the
 * launched activity from that Intent only when it needs to inspect it.
 */
package com.cyredex.paying_cash;

import static com.cyredex.paying_cash.AppTestSupport.fragment;
import static com.cyredex.paying_cash.AppTestSupport.login;
import static com.cyredex.paying_cash.AppTestSupport.nextStarted;
import static com.cyredex.paying_cash.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyredex.paying_cash.fragments.AboutUs;
import com.cyredex.paying_cash.fragments.ContactUs;
import com.cyredex.paying_cash.fragments.Home;
import com.cyredex.paying_cash.fragments.Invite;
import com.cyredex.paying_cash.fragments.Wallet;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Runs before login so that the MainActivity created by login sees the newly prepared
        // device; the tests below expect a starting balance of 5000.
        AppTestSupport.newDevice();
        main = login().get();
        // Shared by the tests to switch tabs: by the titles asserted below, index 1 is Wallet, 2
        // is Invite and 3 is Notifications.
        pager = (ViewPager) main.findViewById(R.id.viewPager);
    }

    @Test
    public void showsTabsAndTheBalanceOfEveryPointsBroadcast() throws Exception {
        PagerAdapter tabs = pager.getAdapter();
        assertEquals(4, tabs.getCount());
        // The four titles are joined with single spaces, so one assertion checks every title and
        // their order.
        assertEquals("Home Wallet Invite Notifications", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1)
                + " " + tabs.getPageTitle(2) + " " + tabs.getPageTitle(3));
        TextView balance = (TextView) main.findViewById(R.id.tvBalance);
        assertEquals("5000", balance.getText().toString());

        // The local broadcast action pushPoints, with the new balance as the string extra
        // updated_balance, must reach both the header TextView and the static Util.balance.
        Intent points = new Intent("pushPoints");
        points.putExtra("updated_balance", "5123");
        LocalBroadcastManager.getInstance(main).sendBroadcast(points);
        // LocalBroadcastManager delivers sendBroadcast through a handler on the main looper, so
        // the looper must be idled before the TextView can change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5123", balance.getText().toString());
        assertEquals("5123", Util.balance);

        // Opening the Wallet tab after the broadcast checks that a fragment built later shows 5123
        // rather than the 5000 seen at login.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView walletBalance = (TextView) fragment(main, Wallet.class).getView().findViewById(R.id.tvBalance);
        assertEquals("5123", walletBalance.getText().toString());
    }

    @Test
    public void menuShowsAboutUsThenContactUs() {
        // The fragment transaction that the menu item triggers runs on the main looper, which is
        // why the looper is idled before the container is read.
        shadowOf(main).clickMenuItem(R.id.action_about);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof AboutUs);
        assertTrue(text(shown).startsWith("About Us"));

        // Back pops About Us before Contact Us is opened, and the count of 1 asserted at the end
        // depends on that pop.
        main.onBackPressed();
        shadowOf(main).clickMenuItem(R.id.action_contact);
        shadowOf(Looper.getMainLooper()).idle();
        shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ContactUs);
        assertTrue(text(shown).contains("Contact us on Whatsapp"));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void walletOpensRedeemAndEarnMoreWithTheTasksUnderAToolbar() throws Exception {
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Wallet wallet = fragment(main, Wallet.class);
        wallet.getView().findViewById(R.id.btnRedeem).performClick();
        // Only the target class of the captured Intent is checked; RedeemPoints itself is not
        // started here.
        assertEquals(RedeemPoints.class.getName(), nextStarted(main).getComponent().getClassName());

        wallet.getView().findViewById(R.id.btnEarnMore).performClick();
        Intent earnMore = nextStarted(main);
        // The Earn More Intent is turned into a real FragHolderActivity so that its action bar and
        // the Home fragment it hosts can be inspected.
        FragHolderActivity holder = Robolectric.buildActivity(FragHolderActivity.class, earnMore).setup().get();
        assertTrue((holder.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        final RecyclerView tasks = (RecyclerView) fragment(holder, Home.class).getView().findViewById(R.id.recycler_view);
        // The task list fills asynchronously, so the count of 6 is polled with waitFor rather than
        // asserted once.
        waitFor("the tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks.getAdapter().getItemCount() == 6;
            }
        });
    }

    @Test
    public void inviteSharesTheStoreLinkWithTheUserIdAsReferralCode() throws Exception {
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        fragment(main, Invite.class).getView().findViewById(R.id.btnInvite).performClick();

        // The button launches a chooser, and the ACTION_SEND Intent it wraps is read from
        // EXTRA_INTENT.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.cyredex.paying_cash"));
        // The share text must end with the user's stored UserId, which serves as the referral
        // code.
        assertTrue(text.endsWith("referral code: " + Util.getStringPreferences(main, "UserId", "")));
    }

    /**
     * Reads the tvText view that both AboutUs and ContactUs show; it throws if the fragment has no
     * view yet.
     */
    private static String text(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.tvText)).getText().toString();
    }
}
