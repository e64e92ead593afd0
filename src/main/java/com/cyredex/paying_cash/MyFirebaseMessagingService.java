/*
 * Firebase calls onNewToken when the device gets a new push token: the token is stored through
 * SharedPrefManager, then Util.sendTokenToServer is asked to register it. onMessageReceived copies
 * the data payload's fields into a VendorBean and inserts it with DatabaseHandler.addNode, the
 * rows FragNotifications later lists.
 */
package com.cyredex.paying_cash;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Keeps the push token and sends it to the backend; stores each received offer or notification for
 * the Notifications tab.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // The token is stored first because sendTokenToServer reads it back through
        // SharedPrefManager.
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
        Util.sendTokenToServer(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Data Payload: " + data);

        // Payload keys map onto VendorBean setters by position, not by name: FragNotifications
        // reads the title back with getCountry and the message with getPopulation. Keys absent
        // from the payload give null.
        VendorBean bean = new VendorBean();
        bean.setRank(data.get("note_id"));
        bean.setCountry(data.get("title"));
        bean.setPopulation(data.get("message"));
        bean.setStats(data.get("image_url"));
        bean.setFlag(data.get("expire_date"));
        bean.setUidno(data.get("posted_date"));
        bean.setImage(data.get("guid"));
        bean.setLikes(data.get("buy_url"));
        bean.setLikscount(data.get("couponcode"));
        bean.setFollowstatus(data.get("discount"));
        bean.setEnttitle(data.get("type"));
        bean.setComments(data.get("timestamp"));
        bean.setLikstatus("N");
        new DatabaseHandler(getApplicationContext()).addNode(bean);
    }
}
