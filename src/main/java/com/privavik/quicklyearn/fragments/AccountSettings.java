/*
 * Shows the signed-in user's profile and balances, read from SessionManager, and offers contact,
 * log-out and app-update actions. onCreateView inflates the layout, copies each stored value into
 * its TextView and wires the buttons. It also compares the stored current and available version
 * strings to pick the update caption. updateClicked builds a custom two-button dialog from the
 * same comparison. The label that dialog puts on its positive button later decides whether that
 * button opens the download page. Back press always returns to Dashboard.
 */
package com.privavik.quicklyearn.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;
import com.privavik.quicklyearn.plugins.SessionManager;

public class AccountSettings extends Fragment {
    View rootView;
    SessionManager USER;
    /**
     * These are filled only once, in onCreateView, so they keep the values read at that moment
     * while the view is shown.
     */
    TextView name, email, points, earnings, refer_earnings, id;
    public AccountSettings(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        // A new SessionManager is made each time the view is created, and every value below is
        // read from it right away.
        USER = new SessionManager(requireContext());
        //set data
        name = rootView.findViewById(R.id.user_name);
        email = rootView.findViewById(R.id.user_email);
        points = rootView.findViewById(R.id.user_points);
        earnings = rootView.findViewById(R.id.user_earnings);
        refer_earnings = rootView.findViewById(R.id.refer_earnings);
        id = rootView.findViewById(R.id.user_id);
        name.setText(USER.getName());
        email.setText(USER.getEmail());
        points.setText(USER.getPoints());
        earnings.setText(USER.getTaka());
        // The empty-string concatenation turns whatever getReferEarnings returns into text, unlike
        // the other fields, which go straight to setText.
        refer_earnings.setText(""+USER.getReferEarnings());
        id.setText(USER.getId());

        // Shows a toast, then hands a mailto URI to whichever app handles ACTION_VIEW for it.
        rootView.findViewById(R.id.dev).setOnClickListener(view -> {
            ((MainActivity) requireActivity()).toast("This app is developed by Sam Rivers. ");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:developer@mail.example"));
            startActivity(intent);
        });

        rootView.findViewById(R.id.log_out).setOnClickListener(view -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
            alert.setIcon(R.drawable.imoji_lost);
            alert.setCancelable(true);
            alert.setTitle("Attention!");
            alert.setMessage("Do you really want to log out?");
            // Only the positive button acts, and logging out is left entirely to
            // SessionManager.logOut.
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    USER.logOut();
                }
            });
            // An empty listener: choosing No just lets the dialog close by itself.
            alert.setNeutralButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alert.create().show();
        });

        ((TextView) rootView.findViewById(R.id.txt_version)).setText("Current Version: "+USER.getAppVersion());
        ((TextView) rootView.findViewById(R.id.txt_abail_version)).setText("Available Version: "+USER.getAvailableAppVersion());

        // This is exact string equality, so any difference between the two stored versions, even
        // in formatting, counts as an update being available.
        if (USER.getAppVersion().equals(USER.getAvailableAppVersion())){
            ((TextView) rootView.findViewById(R.id.txt_up_name)).setText("You Are Up to Date!");
        }else{
            ((TextView) rootView.findViewById(R.id.txt_up_name)).setText("Update to "+ USER.getAppName());
        }

        rootView.findViewById(R.id.update).setOnClickListener(view -> updateClicked());

        //handle back press
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity) requireActivity()).start_fragment(new Dashboard());
            }
        };
        // Registered against the view lifecycle owner, so the callback is removed when this view
        // is destroyed instead of piling up on each visit.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return rootView;
    }

    //double btn alert generate
    public void updateClicked() {
        // Builds the update dialog from R.layout.alert_double_button, using the same version
        // comparison as onCreateView to choose the message, icon and button labels.
        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
        View alertBox = LayoutInflater.from(requireContext()).inflate(R.layout.alert_double_button, (ConstraintLayout) rootView.findViewById(R.id.alert_box_main));

        alert.setView(alertBox);
        ((TextView) alertBox.findViewById(R.id.alert_title)).setText("App Update");

        Button yes = alertBox.findViewById(R.id.btn_yes);
        Button noButton = alertBox.findViewById(R.id.btn_no);

        // Equal versions give the labels Updated and Cancel. Otherwise the positive button reads
        // Download and the negative button keeps its layout text.
        if (USER.getAppVersion().equals(USER.getAvailableAppVersion())){
            ((TextView) alertBox.findViewById(R.id.alert_msg)).setText("You are up to date. Thanks for using the most update app. ");
            ((ImageView) alertBox.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_win);
            yes.setText("Updated");
            noButton.setText("Cancel");
        }else {
            ((TextView) alertBox.findViewById(R.id.alert_msg)).setText("Your app is not Up to Date. Please Update the app by downloading the app & installing it! Do you want to download the apk file?");
            ((ImageView) alertBox.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
            yes.setText("Download");
        }

        // The dialog is created before the listeners are set so the click lambdas can capture
        // finalAlert and dismiss it.
        AlertDialog finalAlert = alert.create();

        yes.setBackgroundResource(R.drawable.custom_btn_secondary_2);
        yes.setOnClickListener(view -> {
            finalAlert.dismiss();
            // The action is chosen from the button's current text, lowercased, so only the
            // Download label set above opens the download page. Updated merely closes the dialog.
            if (yes.getText().toString().toLowerCase().equals("download")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-downloads.example/app/")));
            }
        });

        alertBox.findViewById(R.id.btn_no).setBackgroundResource(R.drawable.custom_btn_primary);
        // Both buttons are views inside the custom layout rather than dialog buttons, so each one
        // must dismiss the dialog itself.
        alertBox.findViewById(R.id.btn_no).setOnClickListener(view -> {
            finalAlert.dismiss();
        });
        finalAlert.show();
    }
}
