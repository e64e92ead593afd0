/*
 * Static helpers shared by the app's screens: a single lazily created Volley request queue,
 * preference wrappers, a connectivity check, a message dialog, a count badge, device-id derivation
 * and push-token registration. The boolean helpers use the default shared preferences, while the
 * int and string helpers and logoutPref use the private "mypref" file, so the two groups never see
 * each other's keys. deviceId hashes ANDROID_ID with MD5 into uppercase hex and falls back to a
 * random id stored once in "mypref". sendTokenToServer registers the device token only when it
 * differs from the last token saved after a JSON reply.
 */
package com.cyredex.paying_cash;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Util {
    public static String balance = "0";
    public static int exit = 0;
    private static RequestQueue requestQueue;

    /** The app's one request queue, started at first use and kept for every request. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built on the application context so the shared queue does not hold on to whichever
            // activity first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void saveBoolPreferences(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread, so the value is on disk when the
        // method returns.
        editor.commit();
    }

    public static boolean getBoolPreferences(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when the key was never saved.
        boolean data = prefs.getBoolean(key, false);
        return data;
    }

    public static void saveIntPreferences(Context context, String key, Integer value) {
        // Writes to "mypref", not the default preferences used by the boolean helpers; a null
        // Integer throws when it is unboxed for putInt.
        SharedPreferences settings = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntPreferences(Context context, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        int value = settings.getInt(key, defValue);
        return value;
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringPreferences(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String text = settings.getString(key, defValue);
        return text;
    }

    public static void logoutPref(Context context) {
        SharedPreferences settings = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears every key in "mypref", such as UserId, unique_id and my_token, but leaves the
        // boolean preferences in the default file untouched.
        editor.clear();
        editor.commit();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void ShowDialog(Context context, String subject, String detail) {
        LayoutInflater li = LayoutInflater.from(context);
        View vv = li.inflate(R.layout.dialog_alert_message, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setView(vv);

        TextView tvSubject = (TextView) vv.findViewById(R.id.tvSubject);
        TextView tvDetail = (TextView) vv.findViewById(R.id.tvDetail);

        // A null subject throws here; an empty one keeps the layout's own subject text. Both texts
        // are parsed as HTML, and both buttons only close the dialog.
        if (!subject.equals("")){
            tvSubject.setText(Html.fromHtml(subject));
        }
        tvDetail.setText(Html.fromHtml(detail));

        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        adb.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog ad = adb.create();
        ad.show();

    }

    public static void setupBadge(TextView badgeText, int count) {

        if (badgeText != null) {
            if (count == 0) {
                if (badgeText.getVisibility() != View.GONE) {
                    badgeText.setVisibility(View.GONE);
                }
            } else {
                // Shows the count capped at 99, e.g. 150 shows "99"; a count of 0 hides the badge,
                // and a null view is ignored.
                badgeText.setText(String.valueOf(Math.min(count, 99)));
                if (badgeText.getVisibility() != View.VISIBLE) {
                    badgeText.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public static String deviceId(Context context) {
        String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A present ANDROID_ID becomes 32 uppercase hex characters; a null one becomes "0", which
        // falls through to the stored random id below, as does the empty string md5 returns when
        // MD5 is unavailable.
        String tmpDevId = uid == null ? "0" : md5(uid);
        tmpDevId = tmpDevId.toUpperCase();
        if (tmpDevId.equals("0") || tmpDevId.equals("")) {
            tmpDevId = UniqueId(context);
        }

        return tmpDevId;
    }

    public static String UniqueId(Context context) {

        // A fresh candidate (a random UUID plus epoch seconds) is built on every call but saved
        // only when no id is stored, so the first saved value persists until logoutPref clears
        // "mypref".
        String unique_id = UUID.randomUUID().toString();
        unique_id += (System.currentTimeMillis() / 1000) + "";

        String uni_id = getStringPreferences(context, "unique_id", "");
        if (uni_id.equals("")) {
            Util.saveStringPreferences(context, "unique_id", unique_id);
            uni_id = getStringPreferences(context, "unique_id", "");
        }

        return uni_id;
    }

    public static String md5(String s) {
        String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF avoids sign extension and the loop pads to two digits, e.g.
                // byte -1 becomes "ff" and 0x0a becomes "0a", so 16 digest bytes give 32
                // characters; getBytes uses the platform default charset.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; deviceId treats this empty result as missing.
        return "";
    }

    /**
     * Registering the User Device
     */
    public static void sendTokenToServer(final Context context) {
        String token = SharedPrefManager.getInstance(context).
                getDeviceToken();
        String my_token = Util.getStringPreferences(context, "my_token", "");

        // The token comes from SharedPrefManager and is compared with my_token, the last token
        // this method saved, so a token the server has already accepted is not sent again.
        if (token == null) {
            Log.e("Firebase", "Token not generated");
        } else if (token.equals(my_token)) {
            Log.e("Firebase", "Already Sent To Server");
        } else {
            // Falls back to "1" when no user id is stored.
            String user_id = Util.getStringPreferences(context, "UserId", "1");

            final String url = "https://rewards.example/webservices/update_token.php?"+
                    "user_id="+Uri.encode(user_id)+"&token="+Uri.encode(token);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);

                        // The token is saved only after the body parses as JSON, so an error or a
                        // non-JSON reply leaves my_token unchanged and the next call sends the
                        // token again.
                        Util.saveStringPreferences(context, "my_token", token);

                        // getString throws JSONException when "message" is missing, but by then
                        // the token is already saved.
                        Log.e("message", "msg : " + object.getString("message"));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //Adding parameters to request
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);

                    //returning parameter
                    return params;
                }
            };

            //Adding the string request to the queue
            RequestQueue requestQueue = getRequestQueue(context);
            requestQueue.add(request);
        }
    }


}
