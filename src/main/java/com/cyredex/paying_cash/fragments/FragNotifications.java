/*
 * Reads all stored messages from DatabaseHandler each time the view is created, lists their
 * titles, and opens a dialog with title and message text on tap. The badge takes the unseen count
 * before updateSeenStatus runs, so the order of those two calls decides what the badge counts.
 */
package com.cyredex.paying_cash.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.paying_cash.DatabaseHandler;
import com.cyredex.paying_cash.R;
import com.cyredex.paying_cash.Util;
import com.cyredex.paying_cash.VendorBean;

import java.util.ArrayList;

/**
 * The received push messages, newest first. The unseen count is shown once, then all are marked seen.
 */
public class FragNotifications extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        TextView badgeText = (TextView) view.findViewById(R.id.tvBadge);
        ListView listView = (ListView) view.findViewById(R.id.lvNotifications);

        DatabaseHandler db = new DatabaseHandler(getActivity());
        // notifications and titles are filled in the same order, so a list position indexes both;
        // the list is not reloaded when messages arrive while the view is shown.
        final ArrayList<VendorBean> notifications = db.getAllNotifications();
        ArrayList<String> titles = new ArrayList<>();
        for (VendorBean notification : notifications) {
            titles.add(notification.getCountry());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VendorBean notification = notifications.get(position);
                Util.ShowDialog(getActivity(), notification.getCountry(), notification.getPopulation());
            }
        });

        Util.setupBadge(badgeText, db.getUnseenCount());
        // Runs after the count is read; read afterwards, the badge would no longer count the
        // messages just listed.
        db.updateSeenStatus();
        return view;
    }
}
