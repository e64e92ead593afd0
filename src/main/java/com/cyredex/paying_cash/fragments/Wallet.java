/*
 * Shows Util.balance, which FrontLogin sets and MainActivity's pushPoints receiver overwrites, and
 * offers buttons that start RedeemPoints and FragHolderActivity. The value is copied into the
 * TextView rather than observed, so it is refreshed on resume and whenever the pager makes this
 * tab the visible one.
 */
package com.cyredex.paying_cash.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyredex.paying_cash.FragHolderActivity;
import com.cyredex.paying_cash.R;
import com.cyredex.paying_cash.RedeemPoints;
import com.cyredex.paying_cash.Util;

/**
 * The balance, with the way to redeem it and the way to earn more.
 */
public class Wallet extends Fragment {

    /**
     * Null until onCreateView has run; the visibility hint can come before that.
     */
    TextView balanceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        balanceText = (TextView) view.findViewById(R.id.tvBalance);

        Button redeemButton = (Button) view.findViewById(R.id.btnRedeem);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RedeemPoints.class));
            }
        });

        Button earnMoreButton = (Button) view.findViewById(R.id.btnEarnMore);
        earnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FragHolderActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBalance();
    }

    /**
     * A page the pager already created is not resumed again when swiped to, so onResume alone
     * would leave a balance changed by a broadcast out of date; this hint reports the tab becoming
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showBalance();
        }
    }

    private void showBalance() {
        // Skips the refresh when the hint arrives before the view exists; onResume then shows the
        // balance.
        if (balanceText != null) {
            balanceText.setText(Util.balance);
        }
    }
}
