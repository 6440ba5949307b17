/*
 * Runs the daily scratch-card bonus. A bonus amount is drawn once and stored in SessionManager, so
 * it stays the same across reloads until collected. When the stored flag says a bonus is
 * available, the scratch card is armed, and revealing it offers to add the amount to the user's
 * points. Otherwise the user id is posted to the bonus endpoint, and a yes answer sets the flag
 * and recreates the fragment so it takes the scratch path. A no answer offers an ad whose click
 * grants another bonus, and StartApp ads are shown at several steps.
 */
package com.privavik.quicklyearn.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anupkumarpanwar.scratchview.ScratchView;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;
import com.privavik.quicklyearn.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyBonus extends Fragment {
    View rootView;
    SessionManager USER;
    ScratchView scratchView;
    TextView bonus_amount;
    String amount;
    ProgressDialog gettingBonus;
    /**
     * This flag is per instance, so the mid-scratch ad is shown at most once for each fragment
     * created.
     */
    boolean scratchAdShown;

    public DailyBonus(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_bonus, container, false);

        //setup toolbar
        ((MainActivity) requireActivity()).setToolbar(getString(R.string.item_1),"back");

        // start app ads show
        StartAppAd.showAd(requireContext());

        ((MainActivity) requireActivity()).isOnline();
        USER = new SessionManager(requireContext());
        scratchView = rootView.findViewById(R.id.scratch_view);
        bonus_amount = rootView.findViewById(R.id.txt_daily_bonus);

        // Reload recreates the fragment, which then repeats the server check or arms the card
        // again.
        rootView.findViewById(R.id.reload).setOnClickListener(view -> reload());

        //handle back press
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity) requireActivity()).start_fragment(new Dashboard());
            }
        };
        // Tied to the view lifecycle, so the callback is dropped with this view and does not pile
        // up across reloads.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        // A stored result is reused, so reloading cannot redraw the amount. Only an empty stored
        // value triggers a new draw.
        if (!USER.getDailyBonusResult().equals("")){
            amount = USER.getDailyBonusResult();
        } else{
            // nextInt(30) yields 0 to 29, so the bonus is 20 to 49; a draw of 7 gives 27. It is
            // stored at once so later loads see the same number.
            amount = ""+(new Random().nextInt(30) + 20);
            USER.setDailyBonusResult(amount);
        }

        // This placeholder stays only on the server path, because the available path replaces it
        // on the next line.
        bonus_amount.setText("Getting data from server... ");

        if (USER.hasDailyBonus()){
            bonus_amount.setText("You Win "+amount);

            // Revealing the card opens the collect dialog, and the same listener watches scratch
            // progress to show one interstitial.
            scratchView.setRevealListener(new ScratchView.IRevealListener() {
                @Override
                public void onRevealed(ScratchView scratchView1) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                    alert.setIcon(R.drawable.imoji_party);
                    alert.setTitle("Congratulations!");
                    alert.setMessage("You have earned about "+amount+" ponits.");
                    alert.setPositiveButton("collect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //Show start app ads
                            StartAppAd.showAd(requireContext());
                            //Add points
                            USER.addPoints(amount);
                            //set this is false
                            USER.setDailyBonusResult("");
                            // The stored result and the flag are cleared after the points are
                            // added. The next load therefore draws a fresh amount and must get the
                            // server's approval before another bonus.
                            USER.setHasDailyBonus(false);
                        }
                    });
                    alert.create().show();

                }

                @Override
                public void onRevealPercentChangedListener(ScratchView scratchView1, float v) {
                    // Fires when the revealed share is between 20 and 30 percent. The flag stops
                    // repeats while the percentage keeps rising inside that band.
                    if (v >= .2 && v < .3 && !scratchAdShown){
                        scratchAdShown = true;
                        //Show start app ads
                        StartAppAd.showAd(requireContext());
                    }
                }
            });

        }else {
            // when checking result from server
            gettingBonus = new ProgressDialog(requireContext());
            // This dialog covers the request, and both the success and error listeners dismiss it.
            gettingBonus.setIndeterminate(true);
            gettingBonus.setMessage("Getting data.....");
            gettingBonus.show();
            // checking connection
            ((MainActivity) requireActivity()).isOnline();
            //sending Data
            Map<String, String> param = new HashMap<>();
            param.put("id", USER.getId());
            // The request body is the JSON form of this map, holding the user id and an update
            // flag.
            param.put("update","true");
            JSONObject parameters = new JSONObject(param);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://bonus-api.example/daily_bonus.php",
                    parameters, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    gettingBonus.dismiss();
                    try {
                        // A yes reply also resets the spin and math counters to 0.
                        if (response.getString("msg").equals("yes")){
                            USER.setSpin(0);
                            USER.setMath(0);
                        }

                        // The local flag counts too, so a bonus already granted but not yet
                        // collected survives a no reply.
                        if (response.getString("msg").equals("yes") || USER.hasDailyBonus())  {
                            //User can take daily bonus
                            bonus_amount.setText("You Win "+amount);
                            USER.setHasDailyBonus(true);
                            // The reply can arrive after the fragment is detached, when
                            // requireActivity would throw, so reload runs only while attached. The
                            // reloaded fragment takes the available branch because the flag is now
                            // set.
                            if (isAdded()) {
                                reload();
                            }
                        }else if (isAdded()){
                            //User can't take daily bonus
                            //Will show ad popup to generate bonus
                            AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                            alert.setIcon(R.drawable.imoji_lost);
                            alert.setTitle("Attention!");
                            alert.setMessage("Bonus is already collected. "+ USER.getClickAdsMsg());
                            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //load start app ad
                                    StartAppAd rewardedVideo = new StartAppAd(requireContext());
                                    // AUTOMATIC lets the SDK choose the ad type, and the ad is
                                    // shown only after it is received.
                                    rewardedVideo.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
                                        @Override
                                        public void onReceiveAd(Ad ad) {
                                            //show ad
                                            rewardedVideo.showAd(new AdDisplayListener() {
                                                @Override
                                                public void adHidden(Ad ad) {
                                                }

                                                @Override
                                                public void adDisplayed(Ad ad) {
                                                }

                                                @Override
                                                public void adClicked(Ad ad) {
                                                    // Clicking the ad sets the flag, stores a fresh
                                                    // result of 10 to 19 and recreates this fragment,
                                                    // which then arms the scratch card with that amount.
                                                    // The reward dialog below adds getClickAdsPoints on
                                                    // top of it.
                                                    USER.setHasDailyBonus(true);
                                                    USER.setDailyBonusResult(String.valueOf(new Random().nextInt(10)+10));
                                                    ((MainActivity) requireActivity()).start_fragment(new DailyBonus());
                                                    //show reward dialog
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                                                    alert.setIcon(R.drawable.imoji_party);
                                                    alert.setTitle("Congratulations!");
                                                    alert.setMessage("You have earned about "+ USER.getClickAdsPoints() +" ponits.");
                                                    alert.setPositiveButton("collect", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // The click reward is passed as a string, the same
                                                            // form addPoints gets from the scratch card.
                                                            USER.addPoints(""+USER.getClickAdsPoints());
                                                        }
                                                    });
                                                    alert.create().show();
                                                }

                                                @Override
                                                public void adNotDisplayed(Ad ad) {
                                                }

                                            });
                                        }

                                        @Override
                                        public void onFailedToReceiveAd(Ad ad) {
                                            ((MainActivity) requireActivity()).toast("Can't load Ads. Try Again! ");
                                        }
                                    });
                                }
                            });
                            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Declining only changes the label and leaves the flags alone,
                                    // so the next load asks the server again.
                                    bonus_amount.setText("Collected");
                                }
                            });
                            alert.create().show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    gettingBonus.dismiss();
                    // On network failure nothing is stored, and the reload button repeats the
                    // request.
                    bonus_amount.setText("Network Error! Try Again");
                }
            });

            //sending Data
            ((MainActivity) requireActivity()).requestQueue.add(request);
        }

        return rootView;
    }

    /**
     * Replaces this fragment with a new instance, so onCreateView runs again against the current
     * stored state.
     */
    private void reload(){
        ((MainActivity) requireActivity()).start_fragment(new DailyBonus());
    }

}
