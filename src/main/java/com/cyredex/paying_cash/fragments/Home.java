/*
 * Drives the main screen: a two-column grid of tasks and a vertical list of apps. Both are filled
 * from one task-list JSON response, which getData requests on each onResume while the device is
 * connected and again after TaskActivity returns RESULT_OK for request 12. Tapping an unfinished
 * task starts TaskActivity. Tapping an app that isn't installed opens a dialog whose Download
 * button records pendingUrl, pendingAppId and downloadStarted, then opens the store link; a later
 * onResume credits the app through installApp once the package is present. A finished rewarded
 * video triggers doTask, and both credit calls pass the returned balance on through a local
 * pushPoints broadcast.
 */
package com.cyredex.paying_cash.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyredex.paying_cash.R;
import com.cyredex.paying_cash.RecyclerTouchListener;
import com.cyredex.paying_cash.TaskActivity;
import com.cyredex.paying_cash.Util;
import com.cyredex.paying_cash.adapters.AppsAdapter;
import com.cyredex.paying_cash.adapters.CategoryAdapter;
import com.cyredex.paying_cash.model.AppsItem;
import com.cyredex.paying_cash.model.CategoryItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ArrayList<CategoryItem> categoryItems;
    ArrayList<AppsItem> appItems;
    /**
     * The host activity, set in onAttach and cleared in onDetach. onButtonPressed checks it for
     * null.
     */
    private OnFragmentInteractionListener mListener;
    private AdView mAdView;

    TextView messageText;

    private RecyclerView recyclerView,recycler_viewApps;
    private CategoryAdapter obj_adapter;

    private AppsAdapter obj_adapterApps;

    /**
     * Pending-install state. The dialog's Download button fills these fields, onResume reads them,
     * and only a successful installApp response resets them. They live only in instance fields, so
     * a recreated fragment starts with them cleared.
     */
    Boolean downloadStarted = false;
    String pendingUrl = "";
    String pendingAppId = "";

    private RewardedVideoAd mRewardedVideoAd;


    public Home() {
        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle because the framework recreates fragments through the empty
     * constructor and restores only their arguments.
     */
    public static Home newInstance(String param1, String param2) {
        Home fragment = new Home();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // A fresh list is made for each view, and the adapter holds this exact object. getData
        // must therefore clear and refill it in place, because assigning a new list would leave
        // the adapter showing the old one.
        categoryItems = new ArrayList<>();

        messageText = (TextView) view.findViewById(R.id.txt_msg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        obj_adapter = new CategoryAdapter(categoryItems, getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        Log.d("setAdapter",""+categoryItems.size());
        recyclerView.setAdapter(obj_adapter);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The position indexes categoryItems directly. This matches the adapter's rows
                // because both use the same list.
                CategoryItem click_category = categoryItems.get(position);
                // A COMPLETE task only shows a toast. Any other status opens TaskActivity with the
                // task's id, hits and click values.
                if (categoryItems.get(position).getStatus().equals("COMPLETE")){
                    Toast.makeText(getActivity(), "You already completed this task!\nProceed to next task.", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(getActivity(), TaskActivity.class);
                    intent.putExtra("taskId", click_category.getCategoryId());
                    intent.putExtra("hits", click_category.getHits());

                    intent.putExtra("click", click_category.getClick());
                    // Request code 12 is the value onActivityResult checks before it reloads the
                    // task list.
                    startActivityForResult(intent, 12);

                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        appItems = new ArrayList<>();
        recycler_viewApps = (RecyclerView) view.findViewById(R.id.recycler_viewApps);
        obj_adapterApps = new AppsAdapter(appItems, getActivity());
        RecyclerView.LayoutManager lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_viewApps.setLayoutManager(lLayout);
        Log.d("setAdapter",""+appItems.size());
        recycler_viewApps.setAdapter(obj_adapterApps);
        recycler_viewApps.setNestedScrollingEnabled(false);

        recycler_viewApps.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_viewApps, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                AppsItem click_app = appItems.get(position);

                String url = click_app.getUrl();
                String appurl = click_app.getAppurl();
                String details = click_app.getDetails();

                // The item's url field is used as an Android package name for the installed check.
                // If getApplicationInfo finds that package, the dialog is skipped.
                boolean isInstalled = isAppInstalled(getActivity(), url);
                if (isInstalled) {
                    Toast.makeText(getActivity(), "This App is already installed in this device!", Toast.LENGTH_SHORT).show();
                } else {
                    String app_id = click_app.getApp_id();
                    showDownloadInfo(url, app_id, appurl, details);
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        RelativeLayout rlWatchVideo = (RelativeLayout) view.findViewById(R.id.rlWatchVideo);
        rlWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardedVideo();
            }
        });

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        // Only onRewarded does real work: it toasts the reward type and amount, then calls doTask
        // to credit the view on the server.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                Toast.makeText(getActivity(), "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                        rewardItem.getAmount(), Toast.LENGTH_SHORT).show();
                doTask(getActivity());

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Toast.makeText(getActivity(), "onRewardedVideoAdLeftApplication",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Toast.makeText(getActivity(), "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }
        });

        // loadRewardedVideoAd also calls showRewardedVideo straight away. That call shows an ad
        // only if one is already loaded; otherwise the user starts the video later by tapping
        // rlWatchVideo.
        loadRewardedVideoAd();

        mAdView = (AdView) view.findViewById(R.id.adView);
        loadBannerAd();

        return view;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that isn't installed, and the
     * catch turns that into false. Flags 0 asks for no extra metadata.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reports a finished rewarded video with a GET whose query carries the device id and the
     * stored UserId. The response's balance goes out through updateBalance, and its msg is
     * toasted.
     */
    private void doTask(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // The values are appended without URL encoding. If no UserId preference is stored, userId
        // is sent empty.
        String postUrl = "https://api.rewards.example/webservices/videoHit.php?device_id="+Util.deviceId(context)+"&userId="+Util.getStringPreferences(context,"UserId","");

        Log.d("MyParams",postUrl);

        // params is empty, so the request body is an empty JSON object and all the data travels in
        // the query string.
        JsonObjectRequest volleyJson = new JsonObjectRequest(Request.Method.GET, postUrl, new JSONObject(params),

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {

                        Log.d("MyResVolley","Res"+response.toString());

                        // optString returns an empty string for a missing key, so a reply without
                        // a balance broadcasts an empty balance.
                        String balance = response.optString("balance");
                        String msg = response.optString("msg");
                        updateBalance(context, balance);

                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

        ) ;

        // Util supplies the queue. Volley delivers both listeners on the main thread, so they can
        // update toasts and fields directly.
        RequestQueue requestQueue = Util.getRequestQueue(context);

        requestQueue.add(volleyJson);
    }

    /**
     * Asks the server to credit points for the installed app appId. On success it clears the
     * pending-install state before broadcasting the balance, so the next onResume doesn't request
     * the credit again. On error the state stays, so each later onResume retries while the package
     * is still installed.
     */
    private void installApp(final Context context, String appId) {
        Map<String, String> params = new HashMap<String, String>();

        String postUrl = "https://api.rewards.example/webservices/creditAppPoints.php?device_id="+Util.deviceId(context)+"&userId="+Util.getStringPreferences(context,"UserId","") +"&appId="+appId;

        Log.d("MyParams",postUrl);

        JsonObjectRequest volleyJson = new JsonObjectRequest(Request.Method.GET, postUrl, new JSONObject(params),

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {

                        Log.d("MyResVolley","Res"+response.toString());

                        String balance = response.optString("balance");
                        String msg = response.optString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        downloadStarted = false;
                        pendingUrl = "";
                        pendingAppId = "";
                        updateBalance(context, balance);

                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

        ) ;

        RequestQueue requestQueue = Util.getRequestQueue(context);

        requestQueue.add(volleyJson);
    }


    /**
     * Shows the item's details as HTML in a custom dialog. Download records the pending app and
     * opens appurl with ACTION_VIEW, which hands the link to whatever app handles it. Cancel only
     * dismisses the dialog and keeps any earlier pending app.
     */
    private void showDownloadInfo(final String url, final String app_id, final String appurl, String details) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A null parent is normal for a dialog body, because AlertDialog supplies the container.
        View dialogView = inflater.inflate(R.layout.dialog_download_message, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(Html.fromHtml(details));
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Remember the app so onResume can credit it once installed.
                pendingUrl = url;
                pendingAppId = app_id;
                downloadStarted = true;
                // Uri.parse does not validate appurl. If no activity can handle the intent,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appurl));
                startActivity(intent);



            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_video),
                new AdRequest.Builder().addTestDevice("C08814DA08415DC30AACF0FE1DE40FBF").build());
        showRewardedVideo();
    }

    /**
     * Loads the banner with a request marked for test devices. The listener only passes onAdOpened
     * on to its super method, so load and click events change nothing here.
     */
    private void loadBannerAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("C08814DA08415DC30AACF0FE1DE40FBF").build();


        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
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

    /**
     * Shows the video only when an ad is loaded. Otherwise it logs and returns, and the user can
     * tap again later.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            Log.d("mRewardedVideoAd", "Ad not Loaded yet.");
        }
    }

    /**
     * Sends the pushPoints action within this app through LocalBroadcastManager, carrying
     * updated_balance and an empty credit_amount. Only receivers registered with
     * LocalBroadcastManager for that action get it.
     */
    private void updateBalance(Context context, String updated_balance){
        Intent intent = new Intent("pushPoints");
        intent.putExtra("updated_balance",updated_balance);
        intent.putExtra("credit_amount","");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.d("broadcast","Sent");
    }

    /**
     * Runs on first display and whenever the user comes back, for example from the store. Trace:
     * after Download for package p, downloadStarted is true and pendingUrl is p. If p is now
     * installed, installApp credits pendingAppId; otherwise the state waits for the next resume.
     */
    @Override
    public void onResume() {
        mRewardedVideoAd.resume(getActivity());

        if (mAdView != null) {
            mAdView.resume();
        }
        // Both lists reload on each resume while the device is online. Without a connection the
        // previous contents stay.
        if (Util.isConnected(getActivity())) {
            getData(getActivity());
        }
        if (downloadStarted && pendingUrl.trim().length()>0) {
            boolean isInstalled = isAppInstalled(getActivity(), pendingUrl);
            if (isInstalled) {
                installApp(getActivity(), pendingAppId);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Ad views pause here and resume in onResume, so they follow the fragment's visible
        // lifetime.
        mRewardedVideoAd.pause(getActivity());

        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(getActivity());

        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fetches tasks and apps in one GET and rebuilds both lists in place. Only error "no" is
     * handled. If TaskList is missing, the method returns before either list changes; if it is
     * present, it replaces the tasks, and appList replaces the apps only when present. Network
     * errors and a FAIL reply leave both lists as they were.
     */
    private void getData(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // last_id is always sent empty.
        String postUrl = "https://api.rewards.example/webservices/taskList.php?device_id="+Util.deviceId(context)+"&userId="+Util.getStringPreferences(getActivity(),"UserId","") +"&last_id=";

        Log.d("MyParams",postUrl);

        JsonObjectRequest volleyJson = new JsonObjectRequest(Request.Method.GET, postUrl, new JSONObject(params),

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {

                        Log.d("MyResVolley","Res"+response.toString());

                        String error = response.optString("error");
                        if (error.equals("no")) {
                            JSONArray jsonArray = response.optJSONArray("TaskList");
                            if (jsonArray == null) {
                                Log.d("ArrayNull", "Returning..");
                                return;
                            } else {
                                // Clearing only after TaskList is confirmed keeps the old tasks on
                                // screen when a reply lacks it.
                                categoryItems.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    CategoryItem singleCategory = new CategoryItem(jsonObject1);
                                    // The id that appears as "Task n" and is passed to
                                    // TaskActivity comes from the taskId key. It is set after the
                                    // constructor has read the object.
                                    singleCategory.setCategoryId(jsonObject1.optString("taskId"));
                                    categoryItems.add(singleCategory);

                                } catch (JSONException e) {
                                    // A malformed entry is skipped and the loop carries on, so the
                                    // list can end up shorter than the array.
                                    e.printStackTrace();
                                }
                            }
                            Log.d("notifyDataSetChanged", "" + categoryItems.size());
                            obj_adapter.notifyDataSetChanged();

                            JSONArray jsonApps = response.optJSONArray("appList");
                            if (jsonApps != null) {
                                appItems.clear();
                                for (int i = 0; i < jsonApps.length(); i++) {
                                    try {
                                        JSONObject jsonObject1 = jsonApps.getJSONObject(i);

                                        AppsItem appsItem = new AppsItem(jsonObject1);
                                        appItems.add(appsItem);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            Log.d("notifyDataSetChanged", "" + appItems.size());
                            // Called even when appList is absent, in which case the unchanged list
                            // simply redraws.
                            obj_adapterApps.notifyDataSetChanged();


                        } else if (error.equals("FAIL")) {
                            String msg = response.optString("msg");
                        }
                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

            }

        }

        ) ;

        RequestQueue requestQueue = Util.getRequestQueue(context);

        requestQueue.add(volleyJson);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12 is the TaskActivity request.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Reaching here means TaskActivity returned RESULT_OK, so a task's status may have
            // changed. The list is fetched again if the device is online.
            Log.d("result", data.getStringExtra("result"));
            if (Util.isConnected(getActivity())){
                getData(getActivity());
            }
        }
    }

    /**
     * Forwards uri to the host only while the fragment is attached. After onDetach the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface fails at once here, with a RuntimeException
        // naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with its uri.
         */
        void onFragmentInteraction(Uri uri);
    }
}
