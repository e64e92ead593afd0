/*
 * Hosts the Redeem fragment on a toolbar screen. onCreate inflates the layout, enables the up
 * arrow and commits a transaction that puts a new Redeem into the container. Any options item,
 * including up, acts as back. The class implements the fragment's callback interface, so
 * Redeem.onAttach accepts it.
 */
package com.cyredex.paying_cash;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedeemPoints extends AppCompatActivity implements Redeem.OnFragmentInteractionListener {

    private AdView mAdView;
    /**
     * Begun when the activity is constructed and committed once in onCreate; a transaction cannot
     * be committed twice, so it serves this single replace.
     */
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_points);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Built without newInstance, so Redeem's param fields stay null.
        Redeem redeem = new Redeem();


        // Runs on every creation, including recreation after a configuration change, so the
        // container always ends up with a newly created Redeem.
        transaction.replace(R.id.container, redeem).commit();
    }

    /**
     * mAdView must be assigned before this is called, or setAdListener throws a
     * NullPointerException.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("C08814DA08415DC30AACF0FE1DE40FBF")
                .build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
            }
        });

        mAdView.loadAd(adRequest);
    }


    @Override
    public void onResume() {
        // While mAdView is null, these lifecycle hooks only call through to super.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, closes the screen through back; returning true
        // marks the event as handled.
        onBackPressed();
        return true;
    }
    /**
     * Sends everything as query parameters on a GET; for example, amount "50" and account "a1" end
     * the URL with amount=50&account=a1&payment_type=paytm, and payment_type is fixed.
     */
    private void redeemPoints(final Context context, final String account, String amount) {
        final Map<String, String> params = new HashMap<String, String>();
        final String deviceId = Util.deviceId(context);
        String userId = Util.getStringPreferences(context, "UserId", "");
        String urlPost = "https://api.example/webservices/payment_request.php?"+
                "device_id="+deviceId+"&userId="+userId+"&amount="+amount+"&account="+account+
                "&payment_type=paytm";
        // params is empty, so the request body is an empty JSON object.
        JSONObject jsonObject = new JSONObject(params);
        Log.d("MyParams", urlPost);
        final ProgressDialog pd = ProgressDialog.show(context, "", "Please wait...", false, false);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlPost,
                jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.d("MyResVolley", "Res"+response.toString());
                        response.optString("error");
                        String errorMessage = response.optString("msg");

                        // Shows msg whatever the reply says, then closes the activity.
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged: no toast is shown and the activity stays open.
                pd.dismiss();
                VolleyLog.d("LoginAct", "Error: " + error.getMessage());
            }
        });


        // Adding request to request queue
        Util.getRequestQueue(context).add(jsonObjReq);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
