/*
 * Lets the user turn points into a payout request by choosing a payment method and typing an
 * account detail and a point amount. The radio group and the points field both call setDetails.
 * setDetails keeps pt and tk in step with the current input and shows the converted amount for the
 * chosen method. cashOut validates the fields against the stored balance and minimum, then shows a
 * confirmation. Its Confirm button passes tk, the typed points, the detail and the method to
 * SessionManager.addPaymentRequest.
 */
package com.privavik.quicklyearn.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;
import com.privavik.quicklyearn.plugins.SessionManager;

public class CashOut extends Fragment {
    View rootView;
    SessionManager USER;
    /**
     * These are the last values computed by setDetails: pt is the parsed points and tk the payout
     * in the selected method's unit. cashOut reads them without recomputing.
     */
    int tk, pt;
    EditText points, email;
    TextView payment_confirmation;
    /**
     * Starts as paypal, so setDetails converts correctly before any radio button is picked.
     */
    String payment_method = "paypal";

    public CashOut(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cash_out, container, false);
        USER = new SessionManager(requireContext());

        // set top text
        ((TextView) rootView.findViewById(R.id.txt_header)).setText(USER.getPaymentMsg());

        //set payment details
        payment_confirmation = rootView.findViewById(R.id.txt_payment_confirmation);

        // payment method selection
        RadioGroup method = rootView.findViewById(R.id.method);
        email = rootView.findViewById(R.id.inp_email);
        points = rootView.findViewById(R.id.inp_points);

        // Maps each radio id to the method key that setDetails uses and the request sends. Only
        // bkash asks for a number instead of an email, and an unlisted id leaves the previous
        // method in place.
        method.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.cash_paypal){
                payment_method = "paypal";
                email.setHint("Enter You Email");
            }else if (i == R.id.cash_paytm) {
                payment_method = "paytm";
                email.setHint("Enter You Email");
            }else if (i == R.id.cash_bkash) {
                payment_method = "bkash";
                email.setHint("Enter You Number");
            }else if (i == R.id.cash_topup) {
                payment_method = "topup";
                email.setHint("Enter You Email");
            }
            // Recomputes so the shown amount switches unit and rate at once.
            setDetails();
        });

        points.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so pt and tk always follow the field's latest text.
                setDetails();
            }
        });

        rootView.findViewById(R.id.btn_cashout).setOnClickListener(view -> cashOut());

        return rootView;
    }

    /**
     * Parses the points field and converts it with the per-1000 rate of the selected method. An
     * empty field counts as 0 points.
     */
    public void setDetails(){
        // Text that parseInt rejects, such as a number beyond int range, throws here. The
        // exception text is shown as a toast, pt stays 0 and tk keeps its previous value.
        try {
            // Reset first so that an empty field yields 0 rather than the previous value.
            pt = 0;
            if (!points.getText().toString().equals("")) {
                pt = Integer.parseInt(points.getText().toString());
            }

            if (payment_method.equals("paypal") || payment_method.equals("paytm")){
                // The product is formed as a long before dividing by 1000, so a large count times
                // the rate cannot overflow int. Integer division drops the remainder, so 1500
                // points at 200 cents per 1000 gives 300000 / 1000 = 300 cents.
                tk =(int) ((long) pt*USER.getCentsPer1k()/1000);
                payment_confirmation.setText("You will get "+ tk +" cents($) ");
            }else if (payment_method.equals("bkash")){
                tk =(int) ((long) pt*USER.getPayPer1k()/1000);
                payment_confirmation.setText("You will get "+ tk +" BDT ");
            }else if (payment_method.equals("topup")){
                tk =(int) ((long) pt*USER.getTopupPer1k()/1000);
                payment_confirmation.setText("You will get "+ tk +" Diamonds ");
            }
        } catch (Exception e) {
            ((MainActivity) requireActivity()).toast(e.toString());
        }
    }

    /**
     * Checks every field before asking for confirmation. The email and points checks run
     * independently, so both fields can show errors at once.
     */
    private void cashOut(){
        boolean is_verified = true;
        if (email.getText().toString().equals("")){
            email.setError("Enter Some Information");
            is_verified=false;
        }
        if (points.getText().toString().equals("")){
            points.setError("Enter Some value");
            is_verified=false;
        }else if (Long.parseLong(points.getText().toString()) > Long.parseLong(USER.getPoints())){
            points.setError("You Don't Have Much Points to cash Out");
            is_verified=false;
        }else if (Integer.parseInt(points.getText().toString()) < USER.getMinimumWithdraw()){
            points.setError("Minimum Withdraw points is "+ USER.getMinimumWithdraw());
            is_verified=false;
        }else{
            points.setError(null);
        }

        if (is_verified){
            AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
            alert.setIcon(R.drawable.imoji_party);
            alert.setTitle("Attention!");
            // pt and payment_confirmation come from the last setDetails call. They match the
            // current field text because the watcher runs on each edit.
            alert.setMessage("You are withdrawing "+ pt +" points. & "+payment_confirmation.getText()+" .\n Your Payment details:\n " + email.getText().toString());
            alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // tk is sent as computed, while the point amount is sent as the raw field
                    // text.
                    USER.addPaymentRequest(tk, points.getText().toString(), email.getText().toString(), payment_method);
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // The dialog is not cancelable, so it closes only through Confirm or No.
            alert.setCancelable(false);
            alert.create().show();
        }
    }

}
