/*
 * Keeps the signed-in user's profile, counters and server-supplied settings in the private "USER"
 * SharedPreferences file, and talks to the backend under Params.api with Volley JSON POSTs.
 * Getters read preferences directly and return built-in defaults until checkSettingsUpdate has
 * stored the server values; replies arrive later on Volley callbacks and write into the same file.
 * Most setters share one Editor field, so puts left pending by one method are written by the next
 * commit or apply. checkLogin needs context to be a MainActivity, and the dialogs need an Activity
 * context.
 */
package com.privavik.quicklyearn.plugins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privavik.quicklyearn.Authenticate;
import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager
{
    // making public value...
    public static final String URL = Params.api, NAME = "NAME", ID = "ID", EMAIL = "EMAIL", STATUS = "STATUS",  POINTS = "POINTS",TAKA = "TAKA",referEarnings = "referEarnings",appName = "appName", availableAppVersion = "availableAppVersion",app_ads_id="app_ads_id",version ="version",refered_for_points="refered_for_points",refered_by_points="refered_by_points",total_spin="total_spin";
    public static final String click_ads_points="click_ads_points",spin_left="spin_left",HasDailyBonus = "HasDailyBonus",click_ads_message="click_ads_message",math_left="math_left";
    /**
     * These key strings also serve as JSON field names: checkSettingsUpdate reads
     * settings.getInt(minimum_withdraw) and the like, so renaming a constant changes both the
     * stored key and the field expected from the server.
     */
    public static final String welcome_message="welcome_message",payment_message="payment_message",refer_message="refer_message",minimum_withdraw="minimum_withdraw",payment_bdt_per_thousand_points="payment_bdt_per_thousand_points",payment_cents_per_thousand_points="payment_cents_per_thousand_points",payment_topup_per_thousand_points="payment_topup_per_thousand_points",click_after_spin="click_after_spin",contact_us_link="contact_us_link";
    public static final String dailyBonusPoint="dailyBonusPoint";

    /**
     * Used only inside this class; SP_NAME is the preferences file that every instance opens.
     */
    private static final String SP_NAME = "USER", LOGIN = "IS_LOGIN", AGE = "AGE",GENDER = "GENDER",SPIN_RESULT = "SPIN_RESULT";
    public Context context;
    /**
     * One Editor for the life of the instance; puts from any method stay in it until some commit
     * or apply writes them.
     */
    public SharedPreferences.Editor editor;
    RequestQueue requestQueue;
    SharedPreferences sharedPreferences;
    AlertDialog.Builder alertDialog;
    ProgressDialog progressDialog;

    /**
     * Each instance creates its own Volley request queue.
     */
    public SessionManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * apply writes to disk in the background, but isLoggedIn sees LOGIN at once because the
     * in-memory preferences update immediately.
     */
    public void createSession(String id, String name, String email, String status, String points)
    {
        editor.putBoolean(LOGIN, true);
        editor.putString(ID, id);
        editor.putString(NAME, name);
        editor.putString(EMAIL, email);
        editor.putString(STATUS, status);
        editor.putString(POINTS, points);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(LOGIN, false);
    }

    /**
     * When not logged in, starts Authenticate and finishes the current screen; the cast throws
     * ClassCastException unless context is a MainActivity.
     */
    public void checkLogin()
    {
        if (!this.isLoggedIn()) {
            Intent i = new Intent(context, Authenticate.class);
            context.startActivity(i);
            ((MainActivity)context).finish();
        }
    }

    /**
     * Clears every key in "USER", including downloaded settings and counters, plus the separate
     * "apprater" file; checkLogin then reads LOGIN as false and redirects.
     */
    public void logOut()
    {
        editor.clear().apply();
        SharedPreferences rate = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        rate.edit().clear().apply();
        checkLogin();
    }

    /**
     * Profile getters return null until createSession has run.
     */
    public String getId() {
        return sharedPreferences.getString(ID, null);
    }

    public String getName() {
        return sharedPreferences.getString(NAME, null);
    }

    public String getEmail() {
        return sharedPreferences.getString(EMAIL, null);
    }

    public String getStatus() {
        return sharedPreferences.getString(STATUS, null);
    }

    public String getPoints() {
        return sharedPreferences.getString(POINTS, null);
    }

    /**
     * Posts id, the amount as a string and a fixed "Vcode" of "1"; a negative string such as
     * "-500" is sent as is, which is how addPaymentRequest deducts. On "success" the server's new
     * total replaces POINTS; any other msg, and any Volley error, is shown as a toast. The local
     * balance changes only from a server reply.
     */
    public void addPoints(String points)
    {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        params.put("points", points);
        params.put("Vcode", "1");
        JSONObject jsonBody = new JSONObject(params);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, URL+"/add_points.php", jsonBody, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = response.getString("msg");
                    if (msg.equals("success")) {
                        String points = response.getString("points");
                        editor.putString(POINTS, points);
                        editor.commit();
                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(objectRequest);
    }

    /**
     * Stores the given value under spin_left; SpinningWheel passes the number of spins already
     * used.
     */
    public void setSpin(int count)
    {
        editor.putInt(spin_left, count);
        editor.commit();
    }
    public void setMath(int count)
    {
        editor.putInt(math_left, count);
        editor.commit();
    }
    public void setSpinResult(String special_result)
    {
        editor.putString(SPIN_RESULT, special_result);
        editor.commit();
    }
    public String getSpinResult()
    {
        return sharedPreferences.getString(SPIN_RESULT, "00");
    }

    public int getSpin()
    {
        return sharedPreferences.getInt(spin_left, 0);
    }
    public int getMath()
    {
        return sharedPreferences.getInt(math_left, 0);
    }


    /**
     * Sends the id and the stored settings version, which is 0 before any download. The reply must
     * always carry taka, msg, status and app_data; the settings block is read only when msg is
     * "yes", and every listed field must be present or the JSONException leaves this reply's edits
     * uncommitted. Failures are only logged.
     */
    public void checkSettingsUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        params.put("version", String.valueOf(getVersion()));
        JSONObject jsonBody = new JSONObject(params);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, URL + "/has_settings_update.php", jsonBody, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // An editor of this reply's own, so that a field missing partway leaves no edits pending.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                try {
                    editor.putString(TAKA, response.getString("taka"));
                    String msg = response.getString("msg");
                    if (msg.equals("yes")) {
                        JSONObject settings = response.getJSONObject("settings");
                        editor.putInt(minimum_withdraw, settings.getInt(minimum_withdraw));
                        editor.putInt(payment_bdt_per_thousand_points, settings.getInt(payment_bdt_per_thousand_points));
                        editor.putInt(payment_cents_per_thousand_points, settings.getInt(payment_cents_per_thousand_points));
                        editor.putInt(payment_topup_per_thousand_points, settings.getInt(payment_topup_per_thousand_points));
                        editor.putString(app_ads_id, settings.getString(app_ads_id));
                        editor.putString(welcome_message, settings.getString(welcome_message));
                        editor.putString(payment_message, settings.getString(payment_message));
                        editor.putString(refer_message, settings.getString(refer_message));
                        editor.putString(click_ads_message, settings.getString(click_ads_message));
                        editor.putInt(version, settings.getInt(version));
                        editor.putInt(refered_by_points, settings.getInt(refered_by_points));
                        editor.putInt(refered_for_points, settings.getInt(refered_for_points));
                        editor.putInt(click_ads_points, settings.getInt(click_ads_points));
                        editor.putInt(total_spin, settings.getInt(total_spin));
                        editor.putInt(click_after_spin, settings.getInt(click_after_spin));
                        editor.putString(contact_us_link, settings.getString(contact_us_link));
                    }
                    editor.putString(STATUS, response.getString("status"));
                    JSONObject app_data = response.getJSONObject("app_data");
                    // createAppdetails writes through the shared editor with apply, separately
                    // from the local editor committed on the next line.
                    createAppdetails(app_data.getString("name"), app_data.getString("version"));
                    editor.commit();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.d("NAZAPP",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("NAZAPP",error.toString());
            }
        });
        requestQueue.add(objectRequest);
    }
    /**
     * Defaults to the total spin count, so without server settings SpinningWheel first shows the
     * ad prompt at spin 15 of 15.
     */
    public int getClickAfter() {return sharedPreferences.getInt(click_after_spin, getTotalSpin());}
    public String getContactUsLink() {return sharedPreferences.getString(contact_us_link, Params.website);}
    public int getVersion() {return sharedPreferences.getInt(version, 0);}
    /**
     * Until checkSettingsUpdate succeeds, these getters return the built-in values shown, such as
     * a minimum withdraw of 30.
     */
    public int getMinimumWithdraw() {return sharedPreferences.getInt(minimum_withdraw, 30);}
    public int getPayPer1k() {return sharedPreferences.getInt(payment_bdt_per_thousand_points, 30);}
    public int getCentsPer1k() {return sharedPreferences.getInt(payment_cents_per_thousand_points, 1);}
    public int getTopupPer1k() {return sharedPreferences.getInt(payment_topup_per_thousand_points, 1);}
    public int getClickAdsPoints() {return sharedPreferences.getInt(click_ads_points, 10);}
    public String getWelcomeMsg() {return sharedPreferences.getString(welcome_message, "Welcome to our app....");}
    public String getPaymentMsg() {return sharedPreferences.getString(payment_message, "Welcome to our cashOut....");}
    public String getClickAdsMsg() {return sharedPreferences.getString(click_ads_message, "A ads will be shown to you & you have to click to that click...");}
    public String getReferMsg() {return sharedPreferences.getString(refer_message, "Refer and earn....");}
    public int getTotalSpin() {return sharedPreferences.getInt(total_spin, 15);}
    public String getAppAdsId() {return sharedPreferences.getString(app_ads_id, Params.app_ads_id);}
    public int getReferedByPoints() {return sharedPreferences.getInt(refered_by_points, 30);}
    public int getReferedForPoints() {return sharedPreferences.getInt(refered_for_points, 30);}


    /**
     * Returns the four-letter text "null", not a null reference, when no gender has been set.
     */
    public String getGender(){return sharedPreferences.getString(GENDER, "null");}
    public void setGender(String gender){
        editor.putString(GENDER, gender);
        editor.commit();
    }
    public int getAge(){return sharedPreferences.getInt(AGE, 0);}
    public void setAge(int age){
        editor.putInt(AGE, age);
        editor.commit();
    }

    /**
     * Shows an indeterminate progress dialog, posts the cash-out details and dismisses the dialog
     * on either outcome. On "success" it deducts the points with a second request, addPoints("-" +
     * points), whose reply updates POINTS; other messages and network errors are shown with alert.
     * A malformed reply is only printed, after the dialog is already gone.
     */
    public void addPaymentRequest(int taka, String points, String phone, String method)
    {
        // Kept in a field so the response callbacks can dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Adding Payment Request...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        params.put("tk", String.valueOf(taka));
        params.put("cashOutPoints", points);
        params.put("cashOutNumber", phone);
        params.put("method", method);
        JSONObject jsonBody = new JSONObject(params);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, URL+"/add_payment_request.php", jsonBody, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    String msg = response.getString("msg");
                    if (msg.equals("success"))
                    {
                        addPoints("-"+points);
                        alert("Request Successful!","Your payment request added successfully. You will get the money very soon. ",R.drawable.imoji_party);
                    } else
                    {
                        alert("Error!",response.getString("msg"),R.drawable.imoji_lost);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                alert("Server Error!",error.toString(),R.drawable.imoji_lost);
            }
        });
        requestQueue.add(objectRequest);
    }


    /**
     * Uses apply, while most setters here commit synchronously.
     */
    public void setHasDailyBonus(boolean d)
    {
        editor.putBoolean(HasDailyBonus, d);
        editor.apply();
    }
    public boolean hasDailyBonus()
    {
        return sharedPreferences.getBoolean(HasDailyBonus, false);
    }

    public void setDailyBonusResult(String daily_bonus)
    {
        editor.putString(dailyBonusPoint, daily_bonus);
        editor.commit();
    }
    public String getDailyBonusResult()
    {
        return sharedPreferences.getString(dailyBonusPoint, "");
    }



    /**
     * Builds a one-button dialog on context; the Ok button only dismisses it.
     */
    public void alert(String title,String msg,int icon)
    {
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(icon);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Text amount stored from checkSettingsUpdate's taka field; "0.00" before the first reply.
     */
    public String getTaka() {
        return sharedPreferences.getString(TAKA, "0.00");
    }

    /**
     * SessionManager.appName names the key constant, because the parameter appName shadows it.
     */
    public void createAppdetails(String appName, String appVersion) {
        editor.putString(SessionManager.appName, appName);
        editor.putString(availableAppVersion, appVersion);
        editor.apply();
    }

    /**
     * Falls back to Params.appName until the server's app_data has been stored.
     */
    public String getAppName() {
        return sharedPreferences.getString(appName, Params.appName);
    }

    /**
     * Defaults to "1.0", the value getAppVersion returns, so the two match until the server
     * reports another version.
     */
    public String getAvailableAppVersion() {
        return sharedPreferences.getString(availableAppVersion, "1.0");
    }

    public String getAppVersion() {return "1.0";}

    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the stored referEarnings with points instead of adding to it.
     */
    public void addReferPoints(int points) {
        editor.putInt(referEarnings, points);
        editor.apply();
    }
    public int getReferEarnings() {
        return sharedPreferences.getInt(referEarnings, 0);
    }
}
