/*
 * Runs sign-in and sign-up on one activity by swapping between a login layout and a register
 * layout, and talks to a remote server through a single Volley queue created in onCreate. Login
 * checks its fields locally, shows a progress dialog, posts the credentials and, on success,
 * stores the returned user in SessionManager and moves to MainActivity. Sign-up checks its fields
 * and asks the server whether the email exists; only that response can start the register request,
 * which then switches back to the login layout with the fields filled in. Both submit paths first
 * call isOnline, which shows a Retry/Exit dialog when there is no network.
 */
package com.privavik.quicklyearn;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privavik.quicklyearn.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Authenticate extends AppCompatActivity {

    /**
     * Base address for the three endpoints used here, has_email.php, auth.php and register.php,
     * each sent a JSON body by POST.
     */
    private static final String URL = "https://api.app.example";

    /**
     * Views of the register layout, looked up again on each sign-up submit because setContentView
     * replaces the whole view tree and older references would point at detached widgets.
     */
    EditText name_text, email_text, password_text, cpassword_text;
    /**
     * Views of the login layout, reassigned on login submit and again after a successful
     * registration swaps the login layout back in.
     */
    EditText lg_email, lg_password;
    /**
     * progressDialog belongs to the login request and signUpDialog to the sign-up request; the
     * network callbacks dismiss them when a response or error arrives.
     */
    ProgressDialog progressDialog, signUpDialog;
    RequestQueue requestQueue;
    /**
     * Holds the duplicate-email message so the same text reaches the field error, the toast and
     * the alert.
     */
    String signup_result = "";
    SessionManager USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One queue serves every request of this activity, from login_process, signup_process and
        // signup_validate, so it must exist before any click handler runs.
        requestQueue = Volley.newRequestQueue(this); // requestQueue initialized
        USER = new SessionManager(this);

        // The return value is ignored; the call only shows the network dialog at startup when
        // offline.
        isOnline();
    }//on create

    public void onRegisterClick(View view) {
        // Replaces the content with the register layout inside the same activity, so no new
        // activity starts and the login field references become stale.
        setContentView(R.layout.activity_register);
        try {
            overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        } catch (Exception e) {
            toast(e.toString());
        }

    }

    public void onLoginClick(View view) {
        // Returns to the login layout; anything typed into the register fields is lost because the
        // view tree is rebuilt.
        setContentView(R.layout.activity_login);
        //Animation on change View.
        try {
            overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);//overridePending Transaction used for animation after finish updating the screen.
        } catch (Exception e) {
            toast(e.toString());
        }

    }

    public void login_submit(View view) {
        if (isOnline()) {
            // Both layouts use the id email, so this finds the field of whichever layout is
            // current.
            lg_email = findViewById(R.id.email);
            lg_password = findViewById(R.id.password_main);

            if (login_validate()) {
                // A new dialog is made on every valid submit; the login callbacks dismiss it on
                // any response or error.
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Logging in...");
                progressDialog.show();
                login_process();
            }   //if validate
        }
    }

    public void signup_submit(View view) {
        if (isOnline()) {
            name_text = findViewById(R.id.name);
            email_text = findViewById(R.id.email);
            password_text = findViewById(R.id.password);
            cpassword_text = findViewById(R.id.cpassword);
            // signup_validate queues the duplicate-email query even when it returns false; the
            // register request itself starts later from that query's response, not from here.
            if (signup_validate()) {
                signUpDialog = new ProgressDialog(this);
                signUpDialog.setIndeterminate(true);
                signUpDialog.setMessage("Creating Account...");
                // The email query is already queued, but Volley delivers its response on the main
                // thread, so it cannot run before this line and its callback sees signUpDialog
                // set.
                signUpDialog.show();
            } else {
                Toast.makeText(getBaseContext(), "Fill al the fields carefully...", Toast.LENGTH_LONG).show();
            }
        }
    }

    protected boolean signup_validate() {
        // A one-element array, because the anonymous listener below can only capture effectively
        // final locals but must still clear and read the flag.
        final boolean[] is_verified = {true};
        isOnline();
        String name = name_text.getText().toString();
        String email = email_text.getText().toString();
        String password = password_text.getText().toString();
        String cpassword = cpassword_text.getText().toString();
        // Example: a name of "Al" has length 2, so the error is set and the flag cleared, and the
        // later email response will not register even if the address is free.
        if (!name.isEmpty() && (name.length() >= 3)) {
            name_text.setError(null);
        } else {
            name_text.setError("at least 3 characters");
            is_verified[0] = false;
        }

        // Ask the server whether the email is already registered; registration continues from the response.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        final JSONObject jsonObject = new JSONObject(params);
        // The request is queued before the email, password and confirm checks below, but its
        // listener runs later on the main thread, so by then is_verified[0] already reflects every
        // local check.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/has_email.php", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any msg other than "yes" counts as a free address; a missing msg key throws
                    // JSONException and nothing further happens.
                    if (response.getString("msg").equals("yes")) {
                        is_verified[0] = false;
                        signup_result = "This Email address is already  registered.";
                        email_text.setError(signup_result);
                        Toast.makeText(Authenticate.this, signup_result, Toast.LENGTH_LONG).show();
                        alert(signup_result,false);
                        if (signUpDialog != null) {
                            signUpDialog.dismiss();
                        }
                    } else {
                        // Only register when the other fields passed validation.
                        if (is_verified[0]) {
                            // The only place the register request starts.
                            signup_process();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Null check because this listener can run when signup_validate returned false and
                // signup_submit created no dialog.
                if (signUpDialog != null) {
                    signUpDialog.dismiss();
                }
                Toast.makeText(Authenticate.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email_text.setError(null);
        } else {
            email_text.setError("enter a valid email address");
            is_verified[0] = false;
        }
        // Example: "abcd" (length 4) and any 32-character password pass, while "abc" or a
        // 33-character one set the error.
        if (!password.isEmpty() && (password.length() >= 4 && password.length() <= 32)) {
            password_text.setError(null);
        } else {
            password_text.setError("between 4 and 32 alphanumeric characters");
            is_verified[0] = false;
        }
        // Compared exactly with equals, so case or trailing spaces count as a mismatch; an empty
        // pair matches here but the password check above already fails it.
        if (!cpassword.equals(password)) {
            cpassword_text.setError("password doesn't match!");
            is_verified[0] = false;
        } else {
            cpassword_text.setError(null);
        }

        // Reflects only the local checks; the duplicate-email result arrives later and acts
        // through its own callback.
        return is_verified[0];
    }

    /**
     * Reads lg_email and lg_password, so login_submit must assign them from the current layout
     * first.
     */
    protected boolean login_validate() {

        String email = lg_email.getText().toString();
        String password = lg_password.getText().toString();
        boolean is_verified = true;
        // Example: "ab" fails the length test with "At least 3 characters", while a longer string
        // that is not an email address gets "Enter a valid email address".
        if (!email.isEmpty() && (email.length() >= 3)) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                lg_email.setError(null);
            } else {
                lg_email.setError("Enter a valid email address");
                is_verified = false;
            }
        } else {
            lg_email.setError("At least 3 characters");
            is_verified = false;
        }
        // Only a lower bound of 4 is checked here, unlike the 4 to 32 range used at sign-up.
        if (!password.isEmpty() && (password.length() >= 4)) {
            lg_password.setError(null);
        } else {
            lg_password.setError("at least 4 characters");
            is_verified = false;
        }

        return is_verified;
    }

    protected void login_process() {
        if (isOnline()) {
            Map<String, String> params = new HashMap<>();
            params.put("sender_email", lg_email.getText().toString());
            params.put("sender_password", lg_password.getText().toString());
            final JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/auth.php", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed before parsing, so the dialog closes even when the body lacks the
                    // expected keys.
                    progressDialog.dismiss();
                    try {
                        if (response.getString("msg").equals("success")) {
                            JSONObject user = response.getJSONObject("data");
                            // The data object must carry id, name, email, status and points; if
                            // any is missing, JSONException skips the session and navigation and
                            // shows the JSON Catch toast.
                            USER.createSession(user.getString("id"), user.getString("name"), user.getString("email"), user.getString("status"), user.getString("points"));

                            Intent intent = new Intent(Authenticate.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes this activity from the back stack, so back from
                            // MainActivity does not return to the login screen.
                            finish();

                        } else if (response.getString("msg").equals("wrong pass")) {
                            alert("Your data is not matched",false);
                        } else if (response.getString("msg").equals("nothing found")) {
                            alert("We didn't find your account. ",false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("JSON Catch");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(Authenticate.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            });


            requestQueue.add(jsonObjectRequest);
        }
    }

    protected void signup_process() {
        //Calling register function
        if (isOnline()) {
            Map<String, String> params = new HashMap<>();
            params.put("name", name_text.getText().toString());
            params.put("email", email_text.getText().toString());
            params.put("password", password_text.getText().toString());
            // Every new account is sent with status active.
            params.put("status", "active");
            final JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/register.php", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    signUpDialog.dismiss();
                    try {
                        if (response.getString("msg").equals("success")) {
                            Toast.makeText(Authenticate.this, "You Are registered now. Go and Log In...", Toast.LENGTH_LONG).show();
                            // params is the same map that built the request body, so the alert and
                            // the prefilled fields match what was sent.
                            alert("You Are registered now. \nEmail: "+params.get("email")+"\n Password: "+params.get("password"),true);

                            // Switches to the login layout and re-fetches its fields, since the
                            // register views vanish with the old layout.
                            setContentView(R.layout.activity_login);
                            lg_email = findViewById(R.id.email);
                            lg_password = findViewById(R.id.password_main);
                            lg_email.setText(params.get("email"));
                            lg_password.setText(params.get("password"));

                        } else {
                            // Any non-success msg is shown verbatim, both as a toast and as an
                            // alert.
                            Toast.makeText(Authenticate.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            alert(response.getString("msg"),false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    signUpDialog.dismiss();
                    Toast.makeText(Authenticate.this, error.toString(), Toast.LENGTH_LONG).show();
                    // Errors appear twice, as a toast and a dialog, while the login path only
                    // toasts.
                    alert(error.toString() ,false);
                }
            });


            requestQueue.add(jsonObjectRequest);
        }
    }

    // Shows a message dialog with a success or failure icon.
    protected void alert(String msg, boolean situation_success) {
        // A fresh dialog is built per call, so several calls in a row stack several dialogs.
        AlertDialog.Builder alert_dialogue = new AlertDialog.Builder(this);
        if (situation_success){
            alert_dialogue.setIcon(R.drawable.imoji_party);
        }
        else {
            alert_dialogue.setIcon(R.drawable.imoji_lost);
        }
        // Not cancelable, so back or outside taps leave it open; only the ok button closes it.
        alert_dialogue.setCancelable(false);
        alert_dialogue.setTitle("Attention!");
        alert_dialogue.setMessage(msg);
        // The empty listener is enough because a neutral AlertDialog button closes the dialog
        // after its click.
        alert_dialogue.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog_show = alert_dialogue.create();
        dialog_show.show();
    }

    public boolean isOnline() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // isConnectedOrConnecting counts a network still being set up as online.
        boolean netStatus = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!netStatus) {
            // AlertDialog.Builder is a in-built class to create a on-screen alert.
            AlertDialog.Builder alert_dialogue = new AlertDialog.Builder(this);
            AlertDialog final_alert;
            // The same two-button layout is reused for the exit prompt in onBackPressed.
            View current_view = LayoutInflater.from(this).inflate(R.layout.alert_double_button, (ConstraintLayout) findViewById(R.id.alert_box_main));
            // Inflate the view .
            alert_dialogue.setView(current_view);
            // Setting up the title and the message.
            ((TextView) current_view.findViewById(R.id.alert_title)).setText("Network Error!");
            ((TextView) current_view.findViewById(R.id.alert_msg)).setText("You are not connected to Internet. Check your internet connection.");
            ((ImageView) current_view.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.app_logo_main);
            ((ImageView) current_view.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
            ((Button) current_view.findViewById(R.id.btn_no)).setText("Retry");
            ((Button) current_view.findViewById(R.id.btn_yes)).setText("Exit");

            // Initialize AlertDialog
            final_alert = alert_dialogue.create();
            // Prevent to dismiss automatically
            final_alert.setCancelable(false);
            // Retry checks the connection again.
            current_view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry calls isOnline again, which builds a new dialog if the network is
                    // still down; the original submit is not repeated, so the user must tap it
                    // again.
                    final_alert.dismiss();
                    isOnline();
                }
            });
            current_view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final_alert.dismiss();
                    finish();
                }
            });

            final_alert.show();
        }
        // Returned at once, before the user answers the dialog; callers use it only to decide
        // whether to send the request.
        return netStatus;
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }//Function toast

    @Override
    public void onBackPressed() {
        // Back press never calls super, so the activity closes only through the Yes button of this
        // dialog.
        AlertDialog.Builder alert_dialogue = new AlertDialog.Builder(this);
        AlertDialog final_alert;
        View current_view = LayoutInflater.from(this).inflate(R.layout.alert_double_button, (ConstraintLayout) findViewById(R.id.alert_box_main));
        // Inflate the view .
        alert_dialogue.setView(current_view);
        // Setting up the title and the message.
        ((TextView) current_view.findViewById(R.id.alert_title)).setText(R.string.app_name);
        ((TextView) current_view.findViewById(R.id.alert_msg)).setText("Do you really want to exit?");
        ((ImageView) current_view.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.app_logo_main);

        // Initialize AlertDialog
        final_alert = alert_dialogue.create();

        // If the user clicks the yes button from the alert.
        current_view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();
                finish();
            }
        });
        current_view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();
            }
        });

        final_alert.show();
    }
}
