/*
 * Drives the app through Robolectric from Splash to FrontLogin to MainActivity by following each
 * started intent, against the RewardsServer that newDevice starts for a fresh ANDROID_ID. It then
 * waits until Home's task and app lists are filled and laid out, and prints the user id, balance,
 * tab titles, each task with its completion mark and each app offer with its points.
 */
package com.cyredex.paying_cash;

import static com.cyredex.paying_cash.AppTestSupport.fragment;
import static com.cyredex.paying_cash.AppTestSupport.nextStarted;
import static com.cyredex.paying_cash.AppTestSupport.waitFor;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyredex.paying_cash.fragments.Home;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, from its launcher activity, against the backend stand-in, and
 * prints what the main screen shows. Run by the README's start command (mvn test -Dtest=AppHost).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        AppTestSupport.newDevice();
        // setup runs create, start and resume; Splash starts the next screen only later, so
        // nextStarted runs the looper until that intent appears.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println("Splash shown; waiting for it to open the login screen...");
        Intent next = nextStarted(splash);
        FrontLogin login = Robolectric.buildActivity(FrontLogin.class, next).setup().get();
        System.out.println("Opened " + login.getLocalClassName() + "; tapping Login");
        // performClick only queues the login request; the answer arrives later, and nextStarted
        // waits for the MainActivity intent it leads to.
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();

        final Home home = fragment(main, Home.class);
        final RecyclerView tasks = (RecyclerView) home.getView().findViewById(R.id.recycler_view);
        final RecyclerView apps = (RecyclerView) home.getView().findViewById(R.id.recycler_viewApps);
        waitFor("the task list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tasks check also holds at 0 == 0 before any answer, so only the apps count
                // above zero proves the list answer arrived; the child counts ensure every row is
                // laid out before the loops below read them.
                return apps.getAdapter().getItemCount() > 0 && tasks.getChildCount() == tasks.getAdapter().getItemCount()
                        && apps.getChildCount() == apps.getAdapter().getItemCount();
            }
        });

        System.out.println("=== " + main.getLocalClassName() + " ===");
        System.out.println("User id: " + Util.getStringPreferences(main, "UserId", ""));
        System.out.println("Balance: " + ((TextView) main.findViewById(R.id.tvBalance)).getText() + " coins");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        StringBuilder tabs = new StringBuilder();
        // Titles are joined with " | " and the first gets none; three tabs A, B and C print "A | B
        // | C".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
        }
        System.out.println("Tabs: " + tabs);
        System.out.println("Tasks:");
        for (int i = 0; i < tasks.getChildCount(); i++) {
            View row = tasks.getChildAt(i);
            // A task counts as completed when its row shows imgCheck.
            boolean done = row.findViewById(R.id.imgCheck).getVisibility() == View.VISIBLE;
            System.out.println("  " + text(row, R.id.tvTitle) + (done ? "  (completed)" : ""));
        }
        System.out.println("App offers:");
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            System.out.println("  " + text(row, R.id.tvTitle) + "  " + text(row, R.id.tvPoints) + " coins");
        }
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
