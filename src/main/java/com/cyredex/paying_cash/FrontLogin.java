/*
 * A Login tap sends a GET with the device id to the backend's login.php through the shared Volley
 * queue, behind a progress dialog. On an answer whose error field is "no", the UserId goes to
 * preferences and the balance into the static Util.balance, Util.sendTokenToServer is called, and
 * MainActivity replaces this screen. Any other answer toasts its msg, and a network or HTTP
 * failure toasts the Volley error message.
 */
package com.cyredex.paying_cash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Logs the device in: the backend knows the user by device id and answers the UserId and balance.
 */
public class FrontLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_login);

        Button loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(FrontLogin.this);
            }
        });
    }

    private void login(final Context context) {
        String URL = BuildConfig.Base_URL + "login.php?device_id=" + Util.deviceId(this);
        Log.d("MyParams", URL);

        // The dialog cannot be cancelled, so it stays up until one of the two listeners below
        // dismisses it, blocking a second Login tap while the request is pending.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", false, false);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, URL,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Log.d("MyResVolley", "Res" + response.toString());
                // optString gives "" for a missing field, so an answer without an error field
                // counts as a failure and toasts its msg.
                if (response.optString("error").equals("no")) {
                    // UserId is stored before sendTokenToServer is called; the token requests the
                    // tests expect carry this user id.
                    Util.saveStringPreferences(context, "UserId", response.optString("UserId"));
                    Util.balance = response.optString("balance");
                    Util.sendTokenToServer(context);
                    startActivity(new Intent(context, MainActivity.class));
                    // finish takes the login screen off the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                } else {
                    Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        RequestQueue requestQueue = Util.getRequestQueue(this);
        requestQueue.add(jsonObjRequest);
    }
}
