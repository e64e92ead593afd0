/*
 * Shows a static Contact Us page: it inflates fragment_contact_us and sets its tvText to a short
 * HTML heading and a bold contact line, parsed by Html.fromHtml.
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

public class ContactUs extends Fragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        TextView tvText = (TextView) view.findViewById(R.id.tvText);
        // The newlines inside the markup render as spaces.
        tvText.setText(Html.fromHtml("<html><h1>Contact Us</h1>"+"\n<b>Any Problem" +
                "\nContact us on Whatsapp +910000000000</b></html>"));
        return view;
    }

}
