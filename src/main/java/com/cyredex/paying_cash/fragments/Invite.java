/*
 * The Invite button builds a plain-text message from a store link made from APPLICATION_ID and the
 * UserId that FrontLogin saved, and hands it to the system chooser.
 */
package com.cyredex.paying_cash.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyredex.paying_cash.BuildConfig;
import com.cyredex.paying_cash.R;
import com.cyredex.paying_cash.Util;

/**
 * Shares the app's store link with the user's id as referral code.
 */
public class Invite extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        Button inviteButton = (Button) view.findViewById(R.id.btnInvite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not at view creation; before any login the default "" is
                // returned and the message ends with an empty code.
                String referralCode = Util.getStringPreferences(getActivity(), "UserId", "");
                String text = "Earn coins with tasks, apps and videos and redeem them. Download: "
                        + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID
                        + "\nUse my referral code: " + referralCode;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser asks each time which app should send the text, instead of using a
                // remembered default.
                startActivity(Intent.createChooser(share, "Invite via"));
            }
        });
        return view;
    }
}
