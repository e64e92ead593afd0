/*
 * Hosts a single Home fragment under a toolbar whose up arrow acts as the back button. It also
 * takes Home's interaction callbacks, which it ignores.
 */
package com.cyredex.paying_cash;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyredex.paying_cash.fragments.Home;

public class FragHolderActivity extends AppCompatActivity implements Home.OnFragmentInteractionListener {

    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * The transaction is begun when the activity object is built and committed once in onCreate. A
     * transaction can only be committed once, so any later swap needs a new beginTransaction().
     */
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_holder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; pressing it reaches onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Fragment fr = new Home();
        fragmentTransaction.replace(R.id.container, fr).commit();
    }

    /**
     * Every menu item, not only the up arrow, goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle the click on the back arrow click

        onBackPressed();
        return true;
    }

    /**
     * Required by Home.OnFragmentInteractionListener; nothing is done with the Uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri){
        //you can leave it empty
    }
}
