/*
 * Lets the user turn coins into a payout. A category spinner with five entries (indexes 0 to 4)
 * chooses which label list fills the amount spinner and which detail fields are shown. The amount
 * spinner maps its position back into the amount list that matches the current category. The
 * category index, amount and operator are kept in fields that the send button's request reads when
 * Volley builds the POST form. A reply with status SUCCESS clears the number field and broadcasts
 * the returned balance inside the app; any other outcome only shows a toast.
 */
package com.cyredex.paying_cash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

public class Redeem extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the argument bundle in onCreate; they stay null when the fragment is made with
     * the bare constructor, as RedeemPoints does.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Set to the host in onAttach and cleared in onDetach, so onButtonPressed does nothing while
     * the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    private AdView mAdView;

    // UI references
    AppCompatSpinner amountSpinner, transferSpinner, operatorSpinner;
    CardView rechargeTypeCard;
    RadioGroup rechargeTypeGroup;
    Button rechargeButton;
    LinearLayout bankTransferLayout, operatorLayout, otherLayout;
    EditText mobileNumberInput, accountNumberInput, accountNameInput, ifscInput;

    // Data
    ArrayList<String> operators, transferOptions,
            rechargeAmounts, paytmAmounts, paypalAmounts, bankAmounts,
            rechargePlanLabels, paytmPriceLabels, bankPriceLabels, paypalPriceLabels;
    /**
     * Label list now backing the amount spinner. Each label list is paired by position with an
     * amount list of the same length; for example, paypalPriceLabels and paypalAmounts both hold 4
     * entries.
     */
    ArrayList<String> currentLabels;

    /**
     * Written by the category listener before it swaps adapters, then read by the amount listener
     * and getSelectedRechargeType to pick the matching list or type string.
     */
    int transferIndex = 0; // 0 = Recharge, 1 = Paytm, 2 = Paypal, 3 = Bank Transfer, 4 = Upi

    // Submit params
    String selectedAmount = "", selectedOperator = "", selectedType = "";

    int pendingCount = 0;

    public Redeem() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the argument bundle so they survive fragment recreation and are read
     * back in onCreate.
     */
    public static Redeem newInstance(String param1, String param2) {
        Redeem fragment = new Redeem();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no bundle was set, as after new Redeem(); both params then keep their default
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_redeem, container, false);

        // Map UI
        transferSpinner = (AppCompatSpinner) view.findViewById(R.id.spRechargeTransferTo);
        rechargeTypeCard = (CardView) view.findViewById(R.id.cvRechargeType);
        mobileNumberInput = (EditText) view.findViewById(R.id.etRechargeMobileNumber);
        operatorLayout = (LinearLayout) view.findViewById(R.id.llRechargeOperator);
        amountSpinner = (AppCompatSpinner) view.findViewById(R.id.spRechargeSelectAmount);
        operatorSpinner = (AppCompatSpinner) view.findViewById(R.id.spRechargeSelectOperator);
        rechargeTypeGroup = (RadioGroup) view.findViewById(R.id.rgRechargeType);
        rechargeButton = (Button) view.findViewById(R.id.btnRechargeNow);
        bankTransferLayout = (LinearLayout) view.findViewById(R.id.linBankTransfer);
        otherLayout = (LinearLayout) view.findViewById(R.id.linOther);
        accountNumberInput = (EditText) view.findViewById(R.id.etAccountNumber);
        accountNameInput = (EditText) view.findViewById(R.id.etAccountName);
        ifscInput = (EditText) view.findViewById(R.id.etIfsc);

        // Data lists
        transferOptions = new ArrayList<>();
        transferOptions.add("Recharge");
        transferOptions.add("Paytm");
        transferOptions.add("Paypal");
        transferOptions.add("Bank Transfer");
        transferOptions.add("Upi");

        // Recharge plans
        rechargePlanLabels = new ArrayList<>();
        // Order matters: the amount spinner's position indexes rechargeAmounts, so the third label
        // here must pair with "149" there.
        rechargePlanLabels.add("Rs 35 Talktime 26 & 100mb data = 3500 Coins");
        rechargePlanLabels.add("Rs 65 Talktime 65 & 200mb data = 6500 Coins");
        rechargePlanLabels.add("Rs 149 (Reliance jio only)= 14,900 Coins");
        rechargePlanLabels.add("Rs 199 Unlimited call+1.5 Gb Day = 19,000 Coins");
        rechargePlanLabels.add("Rs 448 Unlimited call+1.5 Gb Day = 44,800 Coins");

        // Bank labels
        bankPriceLabels = new ArrayList<>();
        // Paired by position with bankAmounts, which holds 100, 200, 300 and 500.
        bankPriceLabels.add("100 Rs. = 10,000 Coins");
        bankPriceLabels.add("200 Rs. = 20,000 Coins");
        bankPriceLabels.add("300 Rs. = 30,000 Coins");
        bankPriceLabels.add("500 Rs. = 50,000 Coins");

        // Paytm labels
        paytmPriceLabels = new ArrayList<>();
        // Shared by categories 1 and 4; the selected position indexes paytmAmounts.
        paytmPriceLabels.add("50 Rs. = 5000 Coins");
        paytmPriceLabels.add("70 Rs. = 7000 Coins");
        paytmPriceLabels.add("100 Rs. = 10,000 Coins");
        paytmPriceLabels.add("150 Rs. = 15,000 Coins");
        paytmPriceLabels.add("200Rs. = 20,000 Coins");

        // Paypal labels
        paypalPriceLabels = new ArrayList<>();
        // Paired by position with paypalAmounts; for example, position 2 shows "3$ = 24000 Coins"
        // and submits "3".
        paypalPriceLabels.add("1$ = 8000 Coins");
        paypalPriceLabels.add("2$ = 16000 Coins");
        paypalPriceLabels.add("3$ = 24000 Coins");
        paypalPriceLabels.add("4$ = 32000 Coins");

        // Recharge operators
        operators = new ArrayList<>();
        // The operator name is posted exactly as shown, for example "BSNL TOPUP".
        operators.add("Airtel");
        operators.add("BSNL TOPUP");
        operators.add("Idea");
        operators.add("Reliance Jio");
        operators.add("Vodafone");

        // Operator spinner
        ArrayAdapter<String> operatorsAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, operators);
        operatorSpinner.setAdapter(operatorsAdapter);
        // selectedOperator changes only through this listener and keeps its last value after the
        // user leaves Recharge, so it is posted with every category.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("selectedAmt", "" + operators.get(position));
                selectedOperator = operators.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Amount lists
        paytmAmounts = new ArrayList<>();
        // Also used for category 4, so it must keep the same length and order as paytmPriceLabels
        // (5 entries).
        paytmAmounts.add("50");
        paytmAmounts.add("70");
        paytmAmounts.add("100");
        paytmAmounts.add("150");
        paytmAmounts.add("200");

        paypalAmounts = new ArrayList<>();
        paypalAmounts.add("1");
        paypalAmounts.add("2");
        paypalAmounts.add("3");
        paypalAmounts.add("4");

        bankAmounts = new ArrayList<>();
        bankAmounts.add("100");
        bankAmounts.add("200");
        bankAmounts.add("300");
        bankAmounts.add("500");

        // Recharge amounts
        rechargeAmounts = new ArrayList<>();
        // Must stay in the same order as rechargePlanLabels.
        rechargeAmounts.add("35");
        rechargeAmounts.add("65");
        rechargeAmounts.add("149");
        rechargeAmounts.add("199");
        rechargeAmounts.add("448");

        // Option spinner (Recharge / Paytm / Paypal / Bank Transfer / Upi)
        currentLabels = paytmPriceLabels; // default shown category label set
        // The positions of these five entries are the indexes that the category listener and
        // getSelectedRechargeType branch on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, transferOptions);
        transferSpinner.setAdapter(adapter);
        transferSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored first, so any later amount selection indexes the amount list for this
                // category.
                transferIndex = i;
                if (i == 0) {
                    selectedType = "Recharge";
                    // Only Recharge shows the operator and prepaid/postpaid choices; the number
                    // field takes phone input.
                    operatorLayout.setVisibility(View.VISIBLE);
                    rechargeTypeCard.setVisibility(View.VISIBLE);
                    bankTransferLayout.setVisibility(View.GONE);
                    currentLabels = rechargePlanLabels;
                    mobileNumberInput.setHint("Mobile No.");
                    mobileNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);

                    ArrayAdapter<String> moneyAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, currentLabels);
                    // A new adapter is needed because currentLabels now points at a different
                    // list; the old adapter would keep showing the previous one.
                    amountSpinner.setAdapter(moneyAdapter);
                } else if (i == 1) {
                    selectedType = "Paytm";
                    operatorLayout.setVisibility(View.GONE);
                    rechargeTypeCard.setVisibility(View.GONE);
                    bankTransferLayout.setVisibility(View.GONE);
                    currentLabels = paytmPriceLabels;
                    mobileNumberInput.setHint("Mobile No.");
                    mobileNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);

                    ArrayAdapter<String> moneyAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, currentLabels);
                    amountSpinner.setAdapter(moneyAdapter);
                } else if (i == 2) {
                    selectedType = "Paypal";
                    operatorLayout.setVisibility(View.GONE);
                    rechargeTypeCard.setVisibility(View.GONE);
                    bankTransferLayout.setVisibility(View.GONE);
                    currentLabels = paypalPriceLabels;
                    // Category 2 collects an email address in the same EditText, which is still
                    // posted under MobileNo.
                    mobileNumberInput.setHint("Email Id");
                    mobileNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);

                    ArrayAdapter<String> moneyAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, currentLabels);
                    amountSpinner.setAdapter(moneyAdapter);
                } else if (i == 3) {
                    selectedType = "BankTransfer";
                    operatorLayout.setVisibility(View.GONE);
                    rechargeTypeCard.setVisibility(View.GONE);
                    currentLabels = bankPriceLabels;
                    mobileNumberInput.setHint("Mobile No.");
                    mobileNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    ArrayAdapter<String> moneyAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, currentLabels);
                    amountSpinner.setAdapter(moneyAdapter);
                    // Bank fields are visible only for category 3 and the other branches hide
                    // them, but their text is still posted.
                    bankTransferLayout.setVisibility(View.VISIBLE);
                } else if (i == 4) {
                    // Category 4 sends the same Type string and uses the same price list as
                    // category 1; only the hint and input type differ.
                    selectedType = "Paytm";
                    operatorLayout.setVisibility(View.GONE);
                    rechargeTypeCard.setVisibility(View.GONE);
                    bankTransferLayout.setVisibility(View.GONE);
                    currentLabels = paytmPriceLabels;
                    mobileNumberInput.setHint("Upi Id");
                    mobileNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);

                    ArrayAdapter<String> moneyAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, currentLabels);
                    amountSpinner.setAdapter(moneyAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Amount spinner default
        ArrayAdapter<String> moneyAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, currentLabels);
        // Starts with the category-1 labels; the category listener replaces this adapter once the
        // category spinner reports its selection.
        amountSpinner.setAdapter(moneyAdapter);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: with category 3 and position 2 selected, bankAmounts.get(2) gives
                // "300", matching the label "300 Rs. = 30,000 Coins". The position stays in range
                // only while each label list and its amount list keep the same length.
                if (transferIndex == 0) {
                    selectedAmount = rechargeAmounts.get(i);
                } else if (transferIndex == 1) {
                    selectedAmount = paytmAmounts.get(i);
                } else if (transferIndex == 2) {
                    selectedAmount = paypalAmounts.get(i);
                } else if (transferIndex == 3) {
                    selectedAmount = bankAmounts.get(i);
                } else if (transferIndex == 4) {
                    selectedAmount = paytmAmounts.get(i);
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
                // validateInputs accepts everything, so each tap starts a new request and a new
                // progress dialog.
                if (validateInputs()) {
                    submitRequest(getActivity());
                }
            }
        });

        // Banner ad
        mAdView = (AdView) view.findViewById(R.id.adView);
        loadBannerAd();
        return view;
    }

    private boolean validateInputs() {
        // No checks are performed; every request is accepted
        return true;
    }

    /**
     * Maps the current state to the Type form field; getParams calls it when the request is sent.
     */
    private String getSelectedRechargeType() {
        if (transferIndex == 0) {
            int checked = rechargeTypeGroup.getCheckedRadioButtonId();
            // Any checked id other than the prepaid button, including -1 when nothing is checked,
            // yields "Postpaid".
            return (checked == R.id.rbRechargePrepaid) ? "Prepaid" : "Postpaid";
        } else {
            // An index outside 1 to 4 cannot come from the five-entry spinner, but it would yield
            // an empty string.
            return transferIndex == 1 ? "Paytm" : (transferIndex == 2 ? "Paypal" : (transferIndex == 3 ? "BankTransfer" : (transferIndex == 4 ? "Paytm" : "")));
        }
    }

    /**
     * Posts the redemption form and reports the result. The passed context receives the toasts and
     * the broadcast, while the dialog is bound to getActivity().
     */
    public void submitRequest(final Context context) {
        // The dialog cannot be cancelled by back or by a touch outside, so it closes only when one
        // of the two callbacks dismisses it.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Please wait...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/webservices/rechargerequest.php?",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resStr) {
                        pd.dismiss();

                        try {
                            // getting json root
                            Log.d("my_res", "res : " + resStr);
                            // A body that is not JSON throws here and lands in the catch below.
                            JSONObject objRes = new JSONObject(resStr);

                            // optString yields "" for a missing key, so a reply without status
                            // falls to the failure toast.
                            String status = objRes.optString("status");
                            String msg = objRes.optString("msg");
                            String updatedBalance = objRes.optString("updated_balance");

                            // Only the exact, case-sensitive "SUCCESS" counts as success.
                            if (status.equals("SUCCESS")) {
                                mobileNumberInput.setText("");
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                                // Broadcast the updated points balance locally
                                Intent intent = new Intent("pushPoints");

                                // Balance as returned by the server
                                intent.putExtra("updated_balance", updatedBalance);

                                // Sent through LocalBroadcastManager, so only receivers in this
                                // app registered for the action "pushPoints" get the balance, as a
                                // String extra.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                Log.d("broadcast", "Sent");

                            } else {
                                // The server's msg is shown unchanged; an empty msg gives an empty
                                // toast.
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException ex) {
                            // Parse errors show the exception text; the dialog was already
                            // dismissed above.
                            ex.printStackTrace();
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure; the form fields are left as typed.
                        pd.dismiss();
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley asks for this map when it builds the POST body, so the values are read from
            // the views and fields at send time, not at tap time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String userId = Util.getStringPreferences(context, "UserId", "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobileNo", mobileNumberInput.getText().toString());
                params.put("Operator", selectedOperator);
                params.put("Amount", selectedAmount);
                // Type comes from getSelectedRechargeType, not from the selectedType field.
                params.put("Type", getSelectedRechargeType());
                params.put("UserId", userId);

                // Bank Details params — sending for all requests (empty if not used)
                params.put("accunt_number", accountNumberInput.getText().toString());
                params.put("acc_name", accountNameInput.getText().toString());
                params.put("ifsc_code", ifscInput.getText().toString());

                Log.d("myParams", params.toString());
                return params;
            }
        };

        // Volley runs the request asynchronously, so this method returns at once and the result
        // arrives in the listeners above.
        Util.getRequestQueue(context).add(stringRequest);
    }

    @Override
    public void onResume() {
        // mAdView is null until onCreateView has run.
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
        // Releases the ad view when the fragment is destroyed.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void loadBannerAd() {
        // Registers two test device IDs, so those devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("C08814DA08415DC30AACF0FE1DE40FBF")
                .build();

        // All callbacks are empty, so ad load failures are ignored and do not affect the redeem
        // form.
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

        // Starts the asynchronous ad load; onCreateView calls this right after mAdView is looked
        // up.
        mAdView.loadAd(adRequest);
    }

    // Fragment Interaction
    public void onButtonPressed(Uri uri) {
        // Forwards to the host only while the fragment is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks the callback interface, so any hosting activity must
        // implement it, as RedeemPoints does.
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
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null;
    }

    /**
     * Callback contract that onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
