/*
 * Tests the ways of earning on the Home tab: the task list and its TaskActivity with hit counting
 * and timers, app-install offers, and rewarded video credits. setUp prepares the device, logs in,
 * and keeps the MainActivity controller plus Home's two RecyclerViews, one for tasks and one for
 * app offers. Time-based behaviour is driven with advanceClock, and asynchronous replies are
 * awaited with waitFor, waitForText and settle. Backend calls are counted from the RewardsServer
 * request log, filtered to the logged-in user. A test makes Home fetch its lists again by calling
 * mainController.pause().resume().
 */
package com.cyredex.paying_cash;

import static com.cyredex.paying_cash.AppTestSupport.advanceClock;
import static com.cyredex.paying_cash.AppTestSupport.fragment;
import static com.cyredex.paying_cash.AppTestSupport.login;
import static com.cyredex.paying_cash.AppTestSupport.nextStarted;
import static com.cyredex.paying_cash.AppTestSupport.settle;
import static com.cyredex.paying_cash.AppTestSupport.tapRow;
import static com.cyredex.paying_cash.AppTestSupport.waitFor;
import static com.cyredex.paying_cash.AppTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.cyredex.paying_cash.fragments.Home;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rewards.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * The icon's pixel at (24, 24) must differ from this ARGB colour before the icon wait ends.
     */
    private static final int GOLD_STUB = 0xFFFFB300;

    private RewardsServer server;
    /**
     * The controller is kept, not only the activity, so tests can pause and resume MainActivity to
     * make Home refresh.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private RecyclerView tasks;
    private RecyclerView apps;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.newDevice();
        mainController = login();
        main = mainController.get();
        // Home is the first tab, so it exists right after login without switching pages.
        Home home = fragment(main, Home.class);
        tasks = (RecyclerView) home.getView().findViewById(R.id.recycler_view);
        apps = (RecyclerView) home.getView().findViewById(R.id.recycler_viewApps);
    }

    @Test
    public void homeListsTasksAndAppOffersAndOpensAPendingTask() throws Exception {
        // Row 1 is task 2, since rows count from 0 and task ids from 1; its Intent carries hits 0
        // and click Active.
        tapRow(tasks, 1);
        Intent task = nextStarted(main);
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("2", task.getStringExtra("taskId"));
        assertEquals("0", task.getStringExtra("hits"));
        assertEquals("Active", task.getStringExtra("click"));

        assertEquals(6, tasks.getAdapter().getItemCount());
        assertEquals("Task 1", rowText(tasks, 0, R.id.tvTitle));
        // The first task shows no tick, which marks it as not yet completed.
        assertEquals(View.GONE, tasks.getChildAt(0).findViewById(R.id.imgCheck).getVisibility());
        // App offers arrive asynchronously, so the test polls until all three rows exist.
        waitFor("the app offers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apps.getChildCount() == 3;
            }
        });
        assertEquals("Quiz Master", rowText(apps, 0, R.id.tvTitle));
        assertEquals("200", rowText(apps, 0, R.id.tvPoints));
        final ImageView icon = (ImageView) apps.getChildAt(0).findViewById(R.id.imgAppIcon);
        waitFor("the app icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = icon.getDrawable();
                // The icon counts as downloaded once it is a BitmapDrawable whose sampled pixel
                // differs from GOLD_STUB; the server log must then hold the request for app1.png.
                return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(24, 24) != GOLD_STUB;
            }
        });
        assertTrue(server.requests().contains("/uploads/thumb/app1.png"));
    }

    @Test
    public void proceedDuringTheTimerToastsAndBackIsBlocked() throws Exception {
        ActivityController<TaskActivity> controller = openTask(0);
        TaskActivity task = controller.get();
        proceed(task, 1);
        assertEquals("1/20", text(task, R.id.tvImpression));

        // A second click while the timer runs is refused with a toast, and back is ignored.
        task.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Click after timer complete!", ShadowToast.getTextOfLatestToast());
        task.onBackPressed();
        assertFalse(task.isFinishing());

        // After 10 seconds tvTimer reads 10 and the next hit counts; once that hit's 10 seconds
        // pass, back finishes the activity.
        advanceClock(10);
        assertEquals("10", text(task, R.id.tvTimer));
        proceed(task, 2);
        advanceClock(10);
        task.onBackPressed();
        assertTrue(task.isFinishing());
    }

    @Test
    public void inactiveTaskIsCreditedAfterTwentyHitsThenRefusesToOpen() throws Exception {
        // The Intent is kept so that the same task can be opened again later.
        Intent opened = openedTask(0);
        final TaskActivity task = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        // Hits 1 to 19 each wait out the 10-second timer; the 20th click, below, is the one that
        // credits the task.
        for (int hit = 1; hit < 20; hit++) {
            proceed(task, hit);
            advanceClock(10);
        }
        task.findViewById(R.id.btn_proceed).performClick();
        // Crediting goes through the backend, so the test polls until the activity finishes.
        waitFor("the task to be credited", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.isFinishing();
            }
        });
        assertEquals("100 coins credited for task 1", ShadowToast.getTextOfLatestToast());
        // The 100 credited coins raise the starting 5000 to 5100.
        assertEquals("5100", text(main, R.id.tvBalance));

        // Back on Home the list is fetched again: the task is ticked and no longer opens.
        mainController.pause().resume();
        waitFor("the tick", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tasks.getChildAt(0).findViewById(R.id.imgCheck).getVisibility() == View.VISIBLE;
            }
        });
        tapRow(tasks, 0);
        assertEquals("You already completed this task!\nProceed to next task.", ShadowToast.getTextOfLatestToast());
        // A completed task starts no activity, only the toast.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A credited task is refused by the backend: a stale screen of it credits nothing.
        TaskActivity stale = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        stale.findViewById(R.id.btn_proceed).performClick();
        // settle lets pending replies arrive before the test checks that nothing changed.
        settle();
        assertFalse(stale.isFinishing());
        assertEquals("5100", Util.balance);
    }

    @Test
    public void activeTaskIsCreditedOnlyAfterTheAdAndItsTimer() throws Exception {
        ActivityController<TaskActivity> controller = openTask(1);
        final TaskActivity task = controller.get();
        // rlClicks is shown for an active task.
        assertEquals(View.VISIBLE, task.findViewById(R.id.rlClicks).getVisibility());
        for (int hit = 1; hit <= 20; hit++) {
            proceed(task, hit);
            advanceClock(10);
        }
        assertEquals("20/20", text(task, R.id.tvImpression));

        // The ad is clicked: leaving and coming back before 25 s credits nothing.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only 10 of the 25 seconds pass before the return, so no creditPoints.php request is sent
        // for this user.
        advanceClock(10);
        controller.pause().resume();
        settle();
        assertFalse(task.isFinishing());
        assertEquals(0, requestsOfThisUser("creditPoints.php"));

        // Another 15 seconds bring the total to 25, when the toast appears; resuming then credits
        // 100 coins.
        advanceClock(15);
        assertEquals("20 seconds completed!", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        waitForText(main, R.id.tvBalance, "5100");
        assertTrue(task.isFinishing());
    }

    @Test
    public void installedAppOfferIsCreditedOnceAndNotOfferedAgain() throws Exception {
        // Tapping an offer opens a dialog that names the app and its 200 coins, and the dialog's
        // positive button opens the app's store page.
        tapRow(apps, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install Quiz Master, open it once and earn 200 coins.",
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quizmaster", store.getDataString());

        // The user installs the app from the store and comes back.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.quizmaster";
        // The package is installed through the shadow PackageManager, and resuming main then
        // credits 200 coins, taking the balance from 5000 to 5200.
        shadowOf(main.getPackageManager()).installPackage(installed);
        mainController.pause().resume();
        waitForText(main, R.id.tvBalance, "5200");

        // A second tap on an installed offer only shows a toast; the latest dialog is still the
        // first one, so no new dialog opened.
        tapRow(apps, 0);
        assertEquals("This App is already installed in this device!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        // Another resume must not credit again, so there is exactly one creditAppPoints.php
        // request for this user.
        mainController.pause().resume();
        settle();
        assertEquals(1, requestsOfThisUser("creditAppPoints.php"));
    }

    @Test
    public void watchedVideoCreditsItsCoins() throws Exception {
        // The video click ends with a toast from the ad's close callback and credits 10 coins,
        // taking 5000 to 5010.
        fragment(main, Home.class).getView().findViewById(R.id.rlWatchVideo).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onRewardedVideoAdClosed"));
        waitForText(main, R.id.tvBalance, "5010");
    }

    @Test
    public void videoCreditAnsweredAfterHomeIsGoneStillReachesTheBalance() throws Exception {
        Home home = fragment(main, Home.class);
        home.getView().findViewById(R.id.rlWatchVideo).performClick();
        // Home is removed right after the click, so the credit reply arrives when its fragment is
        // gone; the header must still show 5010.
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        waitForText(main, R.id.tvBalance, "5010");
    }

    @Test
    public void videoCreditTheBackendCannotTakeIsToldToTheUser() throws Exception {
        // With the server stopped, the credit call fails with a ConnectException that is shown in
        // a toast, and the balance stays at 5000.
        RewardsServer.stop();
        fragment(main, Home.class).getView().findViewById(R.id.rlWatchVideo).performClick();
        waitFor("the failure to be shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast().contains("ConnectException");
            }
        });
        assertEquals("5000", Util.balance);
    }

    @Test
    public void homeRefreshesOnEachResumeThroughOneRequestQueue() throws Exception {
        // Live Volley dispatcher threads are counted before three resumes; an unchanged count
        // afterwards shows that one RequestQueue is reused rather than a new one made for each
        // refresh.
        int dispatchers = volleyDispatchers();
        for (int i = 0; i < 3; i++) {
            mainController.pause().resume();
            settle();
        }
        assertEquals(dispatchers, volleyDispatchers());
        // The four taskList.php calls are one at login plus one for each of the three resumes.
        assertEquals(4, requestsOfThisUser("taskList.php"));
    }

    /**
     * Counts the live threads that are Volley NetworkDispatcher instances.
     */
    private static int volleyDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    private ActivityController<TaskActivity> openTask(int position) throws Exception {
        return Robolectric.buildActivity(TaskActivity.class, openedTask(position)).setup();
    }

    /**
     * Taps a task row and returns the Intent it would start, without running it.
     */
    private Intent openedTask(int position) throws Exception {
        tapRow(tasks, position);
        return nextStarted(main);
    }

    private int requestsOfThisUser(String endpoint) {
        // The trailing comma keeps userId=1 from also matching userId=12.
        String user = "userId=" + Util.getStringPreferences(main, "UserId", "") + ",";
        int count = 0;
        for (String request : server.requests()) {
            if (request.startsWith(endpoint) && request.contains(user)) {
                count++;
            }
        }
        return count;
    }

    /** Taps Proceed and waits for the hit to be counted. */
    private static void proceed(TaskActivity task, int hit) throws Exception {
        task.findViewById(R.id.btn_proceed).performClick();
        // Waits until tvImpression reads hit/20, for example 3/20 for hit 3.
        waitForText(task, R.id.tvImpression, hit + "/20");
    }

    /**
     * getChildAt takes the index of a laid-out child, which equals the adapter position only while
     * the list is scrolled to the top.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
