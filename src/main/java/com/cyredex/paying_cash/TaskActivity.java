/*
 * Runs one task screen on which each press of the proceed button sends a hit request to the
 * server, and the reply gives either a new hit count out of 20 or COMPLETE. Between hits,
 * startTimer's 10-second countdown clears canProceed and backAllowed, so neither a new hit nor
 * back navigation is possible until it ends. On COMPLETE, a task whose "click" extra is "Active"
 * sets clickTaskActive and waits: leaving the app through the interstitial, or clicking the
 * StartApp ad, starts a 25-second timer that sets clickTimerDone, and the next onResume sends the
 * credit request. Other tasks are credited as soon as COMPLETE arrives. Crediting shows the
 * server's message, broadcasts the new balance locally and closes the activity, and every accepted
 * hit also tries to show an interstitial.
 */
package com.cyredex.paying_cash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity {

    TextView impressionText,clicksText,timerText;
    CircularProgressBar impressionProgress,clicksProgress;
    /**
     * Filled from the intent extras "taskId", "hits" and "click"; taskId goes into both server
     * URLs and the toolbar title.
     */
    String taskId = "",hits="",clickStatus="";
    Button proceedButton;
    private String TAG = TaskActivity.class.getSimpleName();
    /**
     * False only while the 10-second hit countdown runs; during that time the button shows a toast
     * instead of sending a hit.
     */
    Boolean canProceed = true;
    private AdView mAdView;
    InterstitialAd interstitialAd;
    /**
     * Fallback full-screen ad used when no interstitial is loaded; its pause and resume are
     * forwarded from this activity's lifecycle.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * backAllowed gates onBackPressed; clickTaskActive becomes true once the server reports
     * COMPLETE for a click task and decides whether an ad click starts the click timer;
     * clickTimerDone is set by that timer and read in onResume to trigger crediting.
     */
    Boolean backAllowed = true,clickTimerDone = false,clickTaskActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // All three extras must be present, because a missing "click" or "hits" value makes the
        // equalsIgnoreCase and equals calls below throw.
        taskId = getIntent().getExtras().getString("taskId");
        hits = getIntent().getExtras().getString("hits");
        clickStatus = getIntent().getExtras().getString("click");

        getSupportActionBar().setTitle("Task "+taskId);

        RelativeLayout rlClicks = (RelativeLayout)findViewById(R.id.rlClicks);
        // The test ignores case, so "active" or "ACTIVE" also shows the clicks section; any other
        // value hides it, and the same test later decides whether completion needs an ad click.
        if (clickStatus.equalsIgnoreCase("Active")){
            rlClicks.setVisibility(View.VISIBLE);
        }else {
            rlClicks.setVisibility(View.GONE);
        }

        impressionProgress = (CircularProgressBar) findViewById(R.id.progressBarImpression);
        clicksProgress = (CircularProgressBar) findViewById(R.id.progressBarClicks);

        impressionText = (TextView) findViewById(R.id.tvImpression);
        clicksText = (TextView) findViewById(R.id.tvClicks);

        timerText = (TextView) findViewById(R.id.tvTimer);
        proceedButton = (Button)findViewById(R.id.btn_proceed);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canProceed){
                    doTask(TaskActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(),"Click after timer complete!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        // The same request object is reused for the banner, the first interstitial load and every
        // reload after the interstitial closes.
        final AdRequest adRequest = new AdRequest.Builder()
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

        interstitialAd = new InterstitialAd(TaskActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // Only a task already at COMPLETE for a click task starts the 25-second timer when the
            // user leaves the app through the ad; before that, leaving just logs.
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                if (clickTaskActive){
                    startAdClickTimer();
                }else {
                    Log.d("Task","Task below 20");
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Reloading as soon as the ad closes lets the next accepted hit show a fresh
                // interstitial instead of falling back to StartApp.
                interstitialAd.loadAd(adRequest);
                // Code to be executed when when the interstitial ad is closed.
            }
        });

        // Seeds the progress from the "hits" extra, e.g. "7" shows "7/20" and sets the bar to 7;
        // an empty string keeps the layout defaults, and non-numeric text makes Integer.valueOf
        // throw NumberFormatException.
        if (!hits.equals("")){
            impressionText.setText(hits+"/20");
            impressionProgress.setProgress(Integer.valueOf(hits));
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        startAppAd.onPause();
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        startAppAd.onResume();

        // Coming back after the 25-second click timer has finished is what sends the credit
        // request; coming back earlier only logs, so crediting then waits for a later resume once
        // the timer is done.
        if (clickTimerDone){
            creditTask(TaskActivity.this);
        }else {
            Log.d("Timecheck","Not valid seen!");
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Prefers a loaded interstitial and otherwise shows the StartApp ad; either route can start
     * the click timer through its own listener.
     */
    private void showInterstitial(){
        if (interstitialAd.isLoaded()){
            interstitialAd.show();
        }else {
            showStartAppAd();
        }
    }

    /**
     * Locks the screen for 10 seconds between hits; each tick shows whole seconds left by integer
     * division, e.g. 9500 ms remaining shows 9.
     */
    private void startTimer(){
        canProceed = false;
        backAllowed = false;

        new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                if(timerText != null)
                    timerText.setText(String.valueOf(sec));
            }

            public void onFinish() {
                // Back navigation is restored first; proceeding and the reset of the label to "10"
                // happen only when the label view exists.
                backAllowed = true;
                if(timerText != null) {
                    canProceed = true;
                    timerText.setText("10");
                }
            }
        }.start();
    }

    /**
     * Each call clears clickTimerDone and starts a new 25-second timer, so a second ad click while
     * one runs starts another timer, and whichever finishes first sets the flag.
     */
    private void startAdClickTimer(){
        clickTimerDone = false;
        new CountDownTimer(25000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                clickTimerDone = true;
                Toast.makeText(getApplicationContext(),"20 seconds completed!",Toast.LENGTH_SHORT).show();
            }
        }.start();
    }

    /**
     * Sends one hit as a GET whose query carries the device id, the stored "UserId" (empty if
     * none) and taskId; the body is an empty JSON object.
     */
    private void doTask(final Context context){
        HashMap<String, String> params = new HashMap<String, String>();
        String URL = "https://rewards.example/webservices/hitTask.php?"
                +"device_id="+ Util.deviceId(context)
                +"&userId="+ Util.getStringPreferences(this, "UserId","")
                +"&taskId="+ taskId;
        Log.d("MyParams", URL);

        // The dialog is modal and cannot be cancelled, which blocks further taps until the
        // response or error listener dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", false, false);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, URL,
                new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Log.d("MyResVolley", "Res" + response.toString());
                final String error = response.optString("error");
                final String status = response.optString("status");
                // error "no" means the hit was accepted; otherwise only status "FAIL" gives
                // feedback through the server's msg, and any other reply just closes the dialog.
                if (error.equals("no")) {
                    showInterstitial();
                    String hitNumber = response.optString("hitNumber");
                    // COMPLETE means 20 hits are done, which is why the bar and label are forced
                    // to 20/20 here rather than read from hitNumber.
                    if (status.equals("COMPLETE")){
                        if (clickStatus.equalsIgnoreCase("Active")){
                            clickTaskActive = true;
                            impressionProgress.setProgress(20);
                            impressionText.setText("20/20");
                            Toast.makeText(getApplicationContext(),"Click on Ad and wait for 20 seconds!",Toast.LENGTH_SHORT).show();
                        }else {
                            Log.d("clickStatus","Disabled");
                            creditTask(TaskActivity.this);
                        }
                    }else {
                        clickTaskActive = false;
                        // hitNumber must be numeric text here, or Integer.valueOf throws.
                        impressionProgress.setProgress(Integer.valueOf(hitNumber));
                        impressionText.setText(hitNumber+"/20");
                        startTimer();
                    }
                } else if (status.equals("FAIL")) {
                    String msg = response.optString("msg");
                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                VolleyLog.d("LoginAct", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjRequest.setShouldCache(false);
        // Zero retries, so each tap sends exactly one request and a failed hit is not re-sent
        // automatically.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        RequestQueue requestQueue = Util.getRequestQueue(this);
        requestQueue.add(jsonObjRequest);

    }

    /**
     * Credits the task with the same query parameters as a hit; any JSON reply is treated as done,
     * with no field checked for success before the activity closes.
     */
    private void creditTask(final Context context){
        HashMap<String, String> params = new HashMap<String, String>();
        String URL = "https://rewards.example/webservices/creditPoints.php?"
                +"device_id="+ Util.deviceId(context)
                +"&userId="+ Util.getStringPreferences(this, "UserId","")
                +"&taskId="+ taskId;
        Log.d("MyParams", URL);

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", false, false);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, URL,
                new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                // Clearing the flag keeps a resume that happens before the activity is gone from
                // sending a second credit request.
                clickTimerDone = false;
                Log.d("MyResVolley", "Res" + response.toString());
                String balance = response.optString("balance");
                String msg = response.optString("msg");
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                updateBalance(balance);
                // The screen closes after any parsed reply, whatever msg says; errors keep it open
                // so the next resume can try again.
                finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                VolleyLog.d("LoginAct", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjRequest.setShouldCache(false);
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
        RequestQueue requestQueue = Util.getRequestQueue(this);
        requestQueue.add(jsonObjRequest);

    }

    /**
     * Sends a local broadcast "pushPoints" with the new balance and an empty credit_amount; only
     * receivers registered with LocalBroadcastManager in this process get it.
     */
    private void updateBalance(String balance){
        //broadcast the updated balance
        Intent mBroadcast = new Intent("pushPoints");
        mBroadcast.putExtra("updated_balance", balance);
        mBroadcast.putExtra("credit_amount", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(mBroadcast);
        Log.d("broadcast", "Sent");
    }

    private void showStartAppAd(){
        Log.d("StartAppAd","Showing Startapp Ads");
        startAppAd.showAd(new AdDisplayListener() {

            @Override
            public void adHidden(Ad ad) {
            }

            @Override
            public void adDisplayed(Ad ad) {
            }

            @Override
            public void adNotDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {
                // Same gate as the interstitial path: clicks count toward the timer only once the
                // task has reached COMPLETE.
                if (clickTaskActive){
                    startAdClickTimer();
                }else {
                    Log.d("Task","Task below 20");
                }
            }

        });

        // Loading right after the show call prepares the next fallback ad.
        startAppAd.loadAd();

    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while the hit countdown runs.
        if (backAllowed) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, goes through onBackPressed, so the
        // countdown lock applies to it too.
        onBackPressed();
        return true;
    }
}
