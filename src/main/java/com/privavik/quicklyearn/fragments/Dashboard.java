/*
 * Home screen showing the user's point balance and its value in taka and dollars, converted with
 * the per-1000 rates stored in SessionManager. It sets the toolbar title and icon. Back press goes
 * to the activity's exit prompt instead of leaving the screen.
 */
package com.privavik.quicklyearn.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;
import com.privavik.quicklyearn.plugins.SessionManager;

public class Dashboard extends Fragment {
    View rootView;
    SessionManager USER;

    public Dashboard() {
    }

    /**
     * Values are read once per view creation. Taka is points times the per-1000 rate divided by
     * 1000, and dollars are divided by 100000 because that rate is in cents. So 2500 points at 80
     * per 1000 shows 200.00, and at 50 cents per 1000 shows 1.25.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // USER session
        USER = new SessionManager(requireContext());

        //set data
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ((TextView) rootView.findViewById(R.id.welcome_msg)).setText(USER.getWelcomeMsg());
        ((TextView) rootView.findViewById(R.id.txt_taka)).setText(String.format("%.2f", Integer.parseInt(USER.getPoints()) * USER.getPayPer1k() / 1000f));
        ((TextView) rootView.findViewById(R.id.txt_dollar)).setText(String.format("%.2f", Integer.parseInt(USER.getPoints()) * USER.getCentsPer1k() / 100000f));
        ((TextView) rootView.findViewById(R.id.txt_coin)).setText(USER.getPoints());

        // set toolbar
        ((MainActivity) requireActivity()).setToolbar("Quick Earn", "star");

        //handle back press
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity) requireActivity()).exitAlert();
            }
        };
        // Tied to the view lifecycle, so the exit-prompt callback is removed when another fragment
        // replaces this one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return rootView;
    }
}
