/*
 * Builds a screen for redeeming coins as one of five payout kinds, chosen by the static position
 * that onCreate reads once. onCreate fills parallel lists of display labels and plain amounts and
 * shows the rows and amount list for the chosen kind. Spinner listeners keep selectedAmount and
 * selectedOperator current. The button posts these values, the typed inputs and the stored user id
 * with Volley; a SUCCESS reply clears the number field and sends a local pushPoints broadcast
 * carrying the new balance. A banner ad is loaded in onCreate and follows the activity's resume,
 * pause and destroy calls.
 */
package com.cyredex.paying_cash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActRedeemPoints extends AppCompatActivity {
    /**
     * mobileNumberInput also holds the payout address: each kind sets its own hint and input type
     * (phone or plain text), and its text is always sent as MobileNo.
     */
    EditText mobileNumberInput, accountNumberInput, accountNameInput, ifscInput;
    CardView rechargeTypeCard;
    LinearLayout operatorLayout, bankTransferLayout, otherLayout;
    Button rechargeButton;
    AppCompatSpinner amountSpinner,operatorSpinner;
    RadioGroup rechargeTypeGroup;
    private AdView mAdView;
    /**
     * Each *Amounts list holds spinner labels and the matching *Values list holds the plain amount
     * at the same index, so each pair must keep the same length and order; currentAmounts points
     * at whichever label list the spinner shows.
     */
    ArrayList<String> typeNames,paytmAmounts,bankAmounts,paypalAmounts, operatorNames,rechargePlans,currentAmounts,paytmValues,rechargeValues,paypalValues,bankValues;
    /**
     * Being static, it is shared by all instances and keeps its last value between launches;
     * values outside 0 to 4 match no branch in onCreate, so the spinner keeps the default label
     * list and selectedAmount is never set.
     */
    public static int position = 0;
    /**
     * Numbers the kinds in typeNames order: 0 is mobile top-up and 1 to 4 follow the list; both
     * spinner listeners and getSelectedRechargeType branch on it.
     */
    int selectedType = 0;
    /**
     * Both start empty and change only when a spinner reports a selection; getParams sends
     * whatever they hold at that moment, whichever kind is active.
     */
    String selectedAmount = "", selectedOperator = "",typeLabel="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_redeem_points);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rechargeTypeCard = (CardView) findViewById(R.id.cvRechargeType);
        mobileNumberInput = (EditText) findViewById(R.id.etRechargeMobileNumber);
        operatorLayout = (LinearLayout) findViewById(R.id.llRechargeOperator);
        amountSpinner = (AppCompatSpinner) findViewById(R.id.spRechargeSelectAmount);
        operatorSpinner = (AppCompatSpinner) findViewById(R.id.spRechargeSelectOperator);
        rechargeTypeGroup = (RadioGroup) findViewById(R.id.rgRechargeType);
        rechargeButton = (Button) findViewById(R.id.btnRechargeNow);
        bankTransferLayout = (LinearLayout) findViewById(R.id.linBankTransfer);
        otherLayout = (LinearLayout) findViewById(R.id.linOther);
        accountNumberInput = (EditText) findViewById(R.id.etAccountNumber);
        accountNameInput = (EditText) findViewById(R.id.etAccountName);
        ifscInput = (EditText) findViewById(R.id.etIfsc);

        // Lists the kinds in the same order that position and selectedType number them.
        typeNames = new ArrayList<>();
        typeNames.add("Recharge");
        typeNames.add("Paytm");
        typeNames.add("Paypal");
        typeNames.add("Bank Transfer");
        typeNames.add("Upi");

        rechargePlans = new ArrayList<>();
        // Labels show rupees and a coin price, e.g. Rs 35 for 3500 coins; only the rupee figure
        // from rechargeValues at the same index is sent, never the coin count.
        rechargePlans.add("Rs 35 Talktime 26 & 100mb data = 3500 Coins");
        rechargePlans.add("Rs 65 Talktime 65 & 200mb data = 6500 Coins");
        rechargePlans.add("Rs 149 (Reliance jio only)= 14,900 Coins");
        rechargePlans.add("Rs 199 Unlimited call+1.5 Gb Day = 19,000 Coins");
        rechargePlans.add("Rs 448 Unlimited call+1.5 Gb Day = 44,800 Coins");

        bankAmounts = new ArrayList<>();
        bankAmounts.add("100 Rs. = 10,000 Coins");
        bankAmounts.add("200 Rs. = 20,000 Coins");
        bankAmounts.add("300 Rs. = 30,000 Coins");
        bankAmounts.add("500 Rs. = 50,000 Coins");

        paytmAmounts = new ArrayList<>();
        // Kinds 1 and 4 share this label list, and paytmValues serves both, so the label "50 Rs. =
        // 10000 Coins" maps to "50".
        paytmAmounts.add("50 Rs. = 10000 Coins");
        paytmAmounts.add("100 Rs. = 20000 Coins");

        paypalAmounts = new ArrayList<>();
        paypalAmounts.add("1$ = 10000 Coins");
        paypalAmounts.add("2$ = 20000 Coins");


        operatorNames = new ArrayList<>();
        operatorNames.add("Airtel");
        operatorNames.add("BSNL TOPUP");
        operatorNames.add("Idea");
        operatorNames.add("Reliance Jio");
        operatorNames.add("Vodafone");

        // The operator is stored as its display name, so the server receives, e.g., "BSNL TOPUP"
        // exactly as listed.
        operatorSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, operatorNames));
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("selectedAmt", "" + operatorNames.get(i));
                selectedOperator =operatorNames.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });


        // Value lists mirror the label lists index for index: choosing the second label of kind 2
        // (i = 1) yields paypalValues.get(1), which is "2".
        paytmValues = new ArrayList<>();
        paytmValues.add("50");
        paytmValues.add("100");

        paypalValues = new ArrayList<>();
        paypalValues.add("1");
        paypalValues.add("2");

        bankValues = new ArrayList<>();
        bankValues.add("100");
        bankValues.add("200");
        bankValues.add("300");
        bankValues.add("500");

        rechargeValues = new ArrayList<>();
        rechargeValues.add("35");
        rechargeValues.add("65");
        rechargeValues.add("149");
        rechargeValues.add("199");
        rechargeValues.add("448");



        // Default label list, replaced by every branch for positions 0 to 4.
        currentAmounts = paytmAmounts;
        // selectedType is set only here, so the kind stays fixed for the life of this activity.
        selectedType = position;

        // Each branch sets the hint and input type of the shared number field and shows or hides
        // rows: only kind 0 shows the operator row and the prepaid/postpaid card, and only kind 3
        // makes the bank fields visible.
        if (position == 0) {
            typeLabel="Recharge";
            operatorLayout.setVisibility(View.VISIBLE);
            rechargeTypeCard.setVisibility(View.VISIBLE);
            currentAmounts = rechargePlans;
            mobileNumberInput.setHint("Mobile No.");
            mobileNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
            amountSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, currentAmounts));
        } else if (position == 1) {
            typeLabel="Paytm";
            operatorLayout.setVisibility(View.GONE);
            rechargeTypeCard.setVisibility(View.GONE);
            bankTransferLayout.setVisibility(View.GONE);
            currentAmounts = paytmAmounts;
            mobileNumberInput.setHint("Mobile No.");
            mobileNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        amountSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, currentAmounts));
        } else if (position == 2) {
            typeLabel="Paypal";
            operatorLayout.setVisibility(View.GONE);
            rechargeTypeCard.setVisibility(View.GONE);
            bankTransferLayout.setVisibility(View.GONE);
            currentAmounts = paypalAmounts;
            mobileNumberInput.setHint("Email Id");
            mobileNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            amountSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, currentAmounts));
        } else if (position == 3) {
            typeLabel="BankTransfer";
            operatorLayout.setVisibility(View.GONE);
            rechargeTypeCard.setVisibility(View.GONE);
            currentAmounts = bankAmounts;
            mobileNumberInput.setHint("Mobile No.");
            mobileNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
            amountSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, currentAmounts));
            bankTransferLayout.setVisibility(View.VISIBLE);
        }else if (position == 4) {
            typeLabel="Paytm";
            operatorLayout.setVisibility(View.GONE);
            rechargeTypeCard.setVisibility(View.GONE);
            bankTransferLayout.setVisibility(View.GONE);
            currentAmounts = paytmAmounts;
            mobileNumberInput.setHint("Upi Id");
            mobileNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            amountSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, currentAmounts));
        }

        // Binds whatever list currentAmounts now holds, which also covers a position that matched
        // no branch above.
        amountSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, currentAmounts));
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Map the chosen label to the plain amount value of the active redeem type
                if(selectedType==0) {
                    // With selectedType 0 and the third label chosen (i = 2), selectedAmount
                    // becomes "149".
                    selectedAmount = rechargeValues.get(i);
                }else if(selectedType==1){
                    selectedAmount = paytmValues.get(i);
                }else if(selectedType==2){
                    selectedAmount = paypalValues.get(i);
                }else if(selectedType==3){
                    selectedAmount = bankValues.get(i);
                }else if(selectedType==4){
                    // Kind 4 reuses kind 1's values, matching its shared label list.
                    selectedAmount = paytmValues.get(i);
                }

                Log.d("selectedAmt", "" + selectedAmount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when validateInputs returns true.
                if (validateInputs()) {
                    submitRequest(ActRedeemPoints.this);
                }
            }
        });


        mAdView = (AdView) findViewById(R.id.adView);
        loadBannerAd();

    }

    private boolean validateInputs() {
        return true;
    }

    /**
     * Returns the Type parameter. For kind 0 it reads the radio group, and any id other than the
     * prepaid button, including -1 when nothing is checked, gives "Postpaid". Kinds 1 and 4 give
     * the same name, and any other selectedType gives "".
     */
    private String getSelectedRechargeType() {
        String type = "";

        if (selectedType == 0) {
            int selectedId = rechargeTypeGroup.getCheckedRadioButtonId();
             if (selectedId == R.id.rbRechargePrepaid){
                type = "Prepaid";
            }else{
                type = "Postpaid";
            }

        } else if (selectedType == 1) {
            type = "Paytm";
        } else if (selectedType == 2) {
            type = "Paypal";
        } else if (selectedType == 3) {
            type = "BankTransfer";
        } else if (selectedType == 4) {
            type = "Paytm";
        }
        return type;
    }

    /**
     * Shows a progress dialog, queues one POST on the queue returned by Util.getRequestQueue and
     * returns at once. Volley delivers the reply on the main thread to one of the two listeners,
     * and each of them dismisses the dialog first.
     */
    public void submitRequest(final Context context) {

        // The final false makes the dialog non-cancellable, so the screen stays blocked until a
        // listener dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(ActRedeemPoints.this, "", "Please wait...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rewards.example/webservices/rechargerequest.php?",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            Log.d("my_res", "res : " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // optString yields "" for a missing key, so a reply without status
                            // takes the failure branch and the toast shows whatever msg holds.
                            String responseCode = jsonObject.optString("status");
                            String responseMessage = jsonObject.optString("msg");
                            String balance = jsonObject.optString("updated_balance");
                            if (responseCode.equals("SUCCESS")) {
                                // Only the number field is cleared; the bank fields and spinner
                                // selections stay as they were.
                                mobileNumberInput.setText("");
                                Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show();
                                // Receivers registered with LocalBroadcastManager for the
                                // "pushPoints" action get the new balance as a string extra.
                                Intent intent = new Intent("pushPoints");
                                intent.putExtra("updated_balance", balance);
                                LocalBroadcastManager.getInstance(ActRedeemPoints.this).sendBroadcast(intent);
                                Log.d("broadcast", "Sent");
                            } else {
                                Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String userId = Util.getStringPreferences(context, "UserId", "");

                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", mobileNumberInput.getText().toString());
                params.put("Operator", selectedOperator);
                params.put("Amount", selectedAmount);
                params.put("Type", getSelectedRechargeType());
                params.put("UserId", userId);
                params.put("accunt_number", accountNumberInput.getText().toString());
                params.put("acc_name", accountNameInput.getText().toString());
                params.put("ifsc_code", ifscInput.getText().toString());

                Log.d("myParams", params.toString());
                return params;
            }
        };

        RequestQueue requestQueue = Util.getRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        // Forwards resume to the banner before the activity resumes; the null check covers a
        // banner that was never found.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the banner so it stops work while the screen is hidden.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroys the banner before the activity itself is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }



    /**
     * Builds a request that marks two devices as test devices, sets listener callbacks that do
     * nothing, then starts the load; a failed load is simply ignored.
     */
    private void loadBannerAd() {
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
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, closes the screen as if
        // back were pressed; returning true marks the item as handled.
        onBackPressed();
        return true;
    }

}
