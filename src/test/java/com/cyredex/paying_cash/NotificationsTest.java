/*
 * Tests the path that notifications take from an incoming push message to the Notifications tab,
 * and the local database that stores them. The first test feeds two RemoteMessages to
 * MyFirebaseMessagingService, opens tab 3, and checks the unseen badge, the list and the detail
 * dialog. The second test writes a VendorBean straight through DatabaseHandler and reads it back.
 * KEYS sets both the data keys each push carries and, in the same order, the bean getters that
 * return the stored fields.
 */
package com.cyredex.paying_cash;

import static com.cyredex.paying_cash.AppTestSupport.fragment;
import static com.cyredex.paying_cash.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.paying_cash.fragments.FragNotifications;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The order matters: storedMessageComesBackWithEveryField compares KEYS[i] with the i-th
     * getter, so index 1, title, is checked against getCountry.
     */
    private static final String[] KEYS = {"note_id", "title", "message", "image_url", "expire_date", "posted_date",
            "guid", "buy_url", "couponcode", "discount", "type", "timestamp"};

    @Test
    public void pushedMessageIsListedWithItsUnseenBadgeAndOpensInADialog() throws Exception {
        AppTestSupport.newDevice();
        MainActivity main = login().get();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The two messages differ only in title and message ("title 1" and "title 2"); every other
        // field equals its own key, as message builds them.
        service.onMessageReceived(new RemoteMessage(message("1")));
        service.onMessageReceived(new RemoteMessage(message("2")));

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View tab = fragment(main, FragNotifications.class).getView();
        TextView badge = (TextView) tab.findViewById(R.id.tvBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Opening the tab leaves the badge at 2 while the database's unseen count drops to 0.
        assertEquals("2", badge.getText().toString());
        assertEquals(0, new DatabaseHandler(main).getUnseenCount());

        ListView list = (ListView) tab.findViewById(R.id.lvNotifications);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds the second message, so the list shows the newest first; clicking the row
        // opens a dialog with that message's subject and detail.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The dialog is reached through one of its views and getRootView, and that root is then
        // searched for both text views.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tvSubject).getRootView();
        assertEquals("title 2", ((TextView) dialog.findViewById(R.id.tvSubject)).getText().toString());
        assertEquals("message 2", ((TextView) dialog.findViewById(R.id.tvDetail)).getText().toString());
    }

    @Test
    public void storedMessageComesBackWithEveryField() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        VendorBean bean = new VendorBean();
        // The setter names don't match the fields; each setter is paired with one KEYS entry by
        // the value it gets, as setCountry gets "title 7", and the getters below follow the same
        // pairing.
        bean.setRank("note_id 7");
        bean.setCountry("title 7");
        bean.setPopulation("message 7");
        bean.setStats("image_url 7");
        bean.setFlag("expire_date 7");
        bean.setUidno("posted_date 7");
        bean.setImage("guid 7");
        bean.setLikes("buy_url 7");
        bean.setLikscount("couponcode 7");
        bean.setFollowstatus("discount 7");
        bean.setEnttitle("type 7");
        bean.setComments("timestamp 7");
        // The message is stored with Likstatus "N", and right after that it counts as one unseen
        // message.
        bean.setLikstatus("N");
        db.addNode(bean);

        ArrayList<VendorBean> stored = db.getAllNotifications();
        assertEquals(1, stored.size());
        VendorBean back = stored.get(0);
        String[] values = {back.getRank(), back.getCountry(), back.getPopulation(), back.getStats(), back.getFlag(),
                back.getUidno(), back.getImage(), back.getLikes(), back.getLikscount(), back.getFollowstatus(),
                back.getEnttitle(), back.getComments()};
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i] + " 7", values[i]);
        }
        assertEquals(1, db.getUnseenCount());

        // One message is found and marked seen by its note_id.
        assertEquals(1, db.getAllMessages("note_id 7").size());
        // Marking the message seen by its note_id brings the unseen count from 1 to 0.
        db.updateSeenSingle("note_id 7");
        assertEquals(0, db.getUnseenCount());
    }

    /**
     * Builds a push payload in KEYS order, which LinkedHashMap keeps. Only title and message carry
     * n, so n = "2" gives "title 2" and "message 2", while note_id maps to "note_id".
     */
    private static Map<String, String> message(String n) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : KEYS) {
            data.put(key, key.equals("title") || key.equals("message") ? key + " " + n : key);
        }
        return data;
    }
}
