/*
 * Builds the toolbar, the balance TextView and a ViewPager of the tab fragments, and listens for
 * local "pushPoints" broadcasts from onCreate until onDestroy. Util.balance is read once at
 * creation and overwritten by each broadcast, and the Wallet tab reads the same static field when
 * it is shown again. The About and Contact menu items replace the container's content with their
 * fragment and push a back-stack entry.
 */
package com.cyredex.paying_cash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyredex.paying_cash.fragments.AboutUs;
import com.cyredex.paying_cash.fragments.ContactUs;
import com.cyredex.paying_cash.fragments.Home;

/**
 * The main screen: the balance in the toolbar over the Home, Wallet, Invite and Notifications tabs.
 * Every "pushPoints" broadcast carries the new balance.
 */
public class MainActivity extends AppCompatActivity implements Home.OnFragmentInteractionListener {

    TextView balanceText;

    /**
     * A missing updated_balance extra makes getStringExtra return null, and that null becomes
     * Util.balance and the shown text.
     */
    private BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Util.balance = intent.getStringExtra("updated_balance");
            balanceText.setText(Util.balance);
            Log.d("broadcast", "Received");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        balanceText = (TextView) findViewById(R.id.tvBalance);
        balanceText.setText(Util.balance);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

        // LocalBroadcastManager delivers only broadcasts sent in this process through the same
        // manager with the action "pushPoints".
        LocalBroadcastManager.getInstance(this).registerReceiver(pointsReceiver, new IntentFilter("pushPoints"));
    }

    @Override
    protected void onDestroy() {
        // The manager is process-wide and the receiver refers to this activity, so unregistering
        // here stops the manager from keeping a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pointsReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        if (item.getItemId() == R.id.action_about) {
            fragment = new AboutUs();
        } else if (item.getItemId() == R.id.action_contact) {
            fragment = new ContactUs();
        } else {
            // Items other than About and Contact get the default handling.
            return super.onOptionsItemSelected(item);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    /**
     * Home requires its host to implement this callback; the uri is ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
