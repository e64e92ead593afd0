/*
 * Robolectric tests for the first screens, each on a new device with a fresh backend from
 * newDevice. They cover the splash delay and its handoff to FrontLogin, login storing the user and
 * balance and keeping the same user for the same device, and the push token being registered once
 * per new token. Backend checks read RewardsServer.requests(), a log of each call as script name
 * and parameters.
 */
package com.cyredex.paying_cash;

import static com.cyredex.paying_cash.AppTestSupport.login;
import static com.cyredex.paying_cash.AppTestSupport.nextStarted;
import static com.cyredex.paying_cash.AppTestSupport.settle;
import static com.cyredex.paying_cash.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewards.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {
    private RewardsServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend user, so user ids and tokens from other tests do not show
        // up in the request counts.
        server = AppTestSupport.newDevice();
    }

    @Test
    public void splashIsFullScreenAndOpensLoginAfterThreeSeconds() throws Exception {
        long started = System.currentTimeMillis();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Tests the FLAG_FULLSCREEN bit in the window flags.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Nothing is started right after setup, so the handoff is delayed rather than immediate.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = nextStarted(splash);
        // Wall-clock time: waitFor advances 16 ms of device time per frame and sleeps 20 ms, so
        // reaching 3000 ms of device time takes about 188 frames, at least 3.7 s of real time.
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(FrontLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginSavesUserAndBalanceThenOpensMain() throws Exception {
        FrontLogin login = Robolectric.buildActivity(FrontLogin.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();

        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The balance the backend answers for a new user.
        assertEquals("5000", Util.balance);
        String userId = Util.getStringPreferences(login, "UserId", "");
        // The log entry holds the script name followed by the parameter map.
        assertTrue(server.requests().contains("login.php {device_id=" + Util.deviceId(login) + "}"));

        // The same device logs in as the same user again.
        FrontLogin again = Robolectric.buildActivity(FrontLogin.class).setup().get();
        again.findViewById(R.id.btnLogin).performClick();
        nextStarted(again);
        // The same device id must map to the same UserId on a second login.
        assertEquals(userId, Util.getStringPreferences(again, "UserId", ""));
    }

    @Test
    public void pushTokenIsSentOnceForEachNewToken() throws Exception {
        // Logging in first stores the UserId that the token requests carry.
        login();
        final Context context = RuntimeEnvironment.getApplication();
        final String userId = Util.getStringPreferences(context, "UserId", "");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onNewToken("token-A");
        waitFor("the token to be registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The my_token preference becoming token-A is taken as the sign that the
                // registration finished.
                return "token-A".equals(Util.getStringPreferences(context, "my_token", ""));
            }
        });
        assertEquals(1, tokenRequests(userId, "token-A"));

        // FrontLogin sends the token at each login: one already sent is not sent again.
        Util.sendTokenToServer(context);
        // settle runs 25 frames, time enough for a second request to reach the server had one been
        // sent.
        settle();
        assertEquals(1, tokenRequests(userId, "token-A"));

        // A different token must be sent even though one was already registered.
        service.onNewToken("token-B");
        waitFor("the new token to be registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tokenRequests(userId, "token-B") == 1;
            }
        });
    }

    private int tokenRequests(String userId, String token) {
        int count = 0;
        for (String request : server.requests()) {
            // Counts exact matches only, so a request for another user or another token is not
            // counted.
            if (request.equals("update_token.php {user_id=" + userId + ", token=" + token + "}")) {
                count++;
            }
        }
        return count;
    }
}
