/*
 * Shows a static About Us page. onCreateView inflates fragment_about_us and fills its tvText with
 * an HTML string parsed by Html.fromHtml, so the heading, the bold app name and the paragraph
 * breaks come from the h1, b and br tags.
 */
package com.cyredex.paying_cash.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyredex.paying_cash.R;

public class AboutUs extends Fragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView tvText = (TextView) view.findViewById(R.id.tvText);
        // Html.fromHtml treats the embedded newline characters as plain whitespace, so only the br
        // tags start new lines.
        tvText.setText(Html.fromHtml("<html><h1>About Us</h1>" +
                "\n" + "Bluefin Labs is the first digital company in Asia to introduce game-based App to generate revenue.<br><br>" +
                "The first app published and marketed through the Google Play Store is <b>Bluefin Rewards</b>."+
                "\n<br><br>The company will continue to produce more quality App from time to time to meet " +
                "the needs of App users around the world to generate side income.\n" +
                "</html>"));
        return view;
    }

}
