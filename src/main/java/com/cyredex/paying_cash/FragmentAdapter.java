/*
 * Supplies a four-page pager with Home, Wallet, Invite and Notifications, in that order, and gives
 * each page its tab title.
 */
package com.cyredex.paying_cash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyredex.paying_cash.fragments.FragNotifications;
import com.cyredex.paying_cash.fragments.Home;
import com.cyredex.paying_cash.fragments.Invite;
import com.cyredex.paying_cash.fragments.Wallet;

class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new Home();
                break;
            case 1:
                fragment = new Wallet();
                break;
            case 2:
                fragment = new Invite();
                break;
            case 3:
                fragment = new FragNotifications();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem and getPageTitle.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = null;

        switch (position) {
            case 0:
                title = "Home";
                break;
            case 1:
                title = "Wallet";
                break;
            case 2:
                title = "Invite";
                break;
            case 3:
                title = "Notifications";
                break;
        }

        return title;
    }
}
