/*
 * Runs a sixteen-segment prize wheel whose only state is the text on btn_spin: "Spin" starts a
 * rotation, "Collect Now" sends the won points to the server through MainActivity's USER, and
 * "Show Ads" reopens the ad prompt. now_num holds the spin being offered and is mirrored into USER
 * by setDetails, which after each collection picks the next state: another spin, an ad prompt or
 * no spins left. Every press needs MainActivity.isOnline to be true, and getCurrentNum turns the
 * landed angle back into a prize using the same points table that sizes the random pick.
 */
package com.privavik.quicklyearn.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;

import java.util.Random;

public class SpinningWheel extends Fragment
{
    ImageView wheel;
    /**
     * degree is the absolute end angle of the last spin; degree_old is that angle reduced to
     * 0..359, so the next animation starts where the wheel was left drawn.
     */
    int degree = 0, degree_old = 0;
    Button btn_spin;
    TextView txt_score,txt_total_count;
    /**
     * Prize per wheel segment. Its length, 16, sets both how many stop angles a spin can pick and
     * how many windows getCurrentNum scans, so adding or removing entries changes the segment
     * width for both.
     */
    int[] points = {1,3,6,3,9,5,9,6,0,3,6,2,5,0,7,10};
    /**
     * now_num is the number of the spin currently offered and total_num is the allowance; both are
     * read from USER when the view is built.
     */
    int total_num,now_num;
    View rootView;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_spinning_wheel, container, false);
        btn_spin = rootView.findViewById(R.id.btn_spin);
        txt_score = rootView.findViewById(R.id.txt_heading);
        txt_total_count = rootView.findViewById(R.id.txt_tottal_count);
        // USER reads straight from preferences, so this is whatever checkSettingsUpdate last
        // stored, or the default of 15 if nothing has been stored yet.
        total_num = ((MainActivity) requireActivity()).USER.getTotalSpin();
        now_num = ((MainActivity) requireActivity()).USER.getSpin();
        // Shows the stored count. setDetails then adds one to now_num and, in its normal branch,
        // rewrites this text, so a stored 3 is displayed as "4/ 15".
        txt_total_count.setText(now_num+"/ "+total_num);
        // setDetails stores now_num minus one, so opening the screen writes the same count back
        // and does not use up a spin.
        setDetails();
        wheel = rootView.findViewById(R.id.img_wheel);
        request_ultimate_bonus();

        // Tied to the view lifecycle owner, so the callback is removed when this view is
        // destroyed; back always opens Dashboard instead of popping the back stack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity) requireActivity()).start_fragment(new Dashboard());
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);


        return rootView;
    }
    /**
     * The isOnline result is not used here; connectivity is checked again inside the listener on
     * every press.
     */
    private void request_ultimate_bonus()
    {
        ((MainActivity) requireActivity()).isOnline();
        bonus_handler();

    }
    private void bonus_handler()
    {
        // Calling this again, as onAnimationEnd does, replaces the listener with an identical one
        // instead of adding a second one.
        btn_spin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An interstitial is requested on every press, whatever the state or connectivity.
                StartAppAd.showAd(requireContext());
                ((MainActivity) requireActivity()).setToolbar(getString(R.string.item_1), "back");
                if (((MainActivity) requireActivity()).isOnline())
                {
                    // Any text other than the three handled here, such as "No Spins Left", makes a
                    // press do nothing beyond the ad and the toolbar update.
                    if(btn_spin.getText().equals("Spin"))
                    {
                        degree_old = degree % 360;
                        // Picks a segment index from 0 to 15, turns it into an angle with integer
                        // division and adds ten full turns; for example, index 5 gives 5*360/16 =
                        // 112 (112.5 truncated) plus 3600 = 3712.
                        degree = new Random().nextInt(points.length) * 360 / points.length + 360 * 10;
                        int animDuration = 3600;
                        RotateAnimation rotateAnimation1 = new RotateAnimation(degree_old, degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation1.setDuration(animDuration);
                        // fillAfter keeps the wheel drawn at the end angle, which is why
                        // degree_old must carry that angle into the next spin.
                        rotateAnimation1.setFillAfter(true);
                        rotateAnimation1.setInterpolator(new LinearInterpolator());
                        rotateAnimation1.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                                txt_score.setText("Spinning...");
                            }
                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                // The lookup angle is 360 minus the reduced end angle; for 3712
                                // that is 360 - 112 = 248, which getCurrentNum maps to points[10]
                                // = 6.
                                txt_score.setText(getCurrentNum(360 - (degree % 360)));
                                // The next press now takes the collect branch, which sends
                                // txt_score's text as the point amount.
                                btn_spin.setText("Collect Now");
                                request_ultimate_bonus();
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }
                        });
                        wheel.startAnimation(rotateAnimation1);
                    }
                    else if(btn_spin.getText().equals("Collect Now"))
                    {
                        ((MainActivity) requireActivity()).USER.addPoints(txt_score.getText().toString());
                        // addPoints above has already posted the amount before this dialog is
                        // built, so the award does not wait for the user to confirm.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setIcon(R.drawable.imoji_party);
                        builder.setTitle("Congratulations!");
                        builder.setMessage("You have earned "+txt_score.getText().toString()+" points. Congratulations!");
                        builder.setNeutralButton("ok", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                StartAppAd.showAd(requireContext());
                                // The counter moves on only here, when ok is tapped, because
                                // setDetails advances now_num and chooses the next button text.
                                setDetails();

                            }
                        });
                        // Not cancelable, so the dialog can only be closed through ok, which runs
                        // setDetails.
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                    else if(btn_spin.getText().equals("Show Ads"))
                    {
                        // Reached after an ad prompt was refused or its ad never clicked; the
                        // prompt repeats until an ad click advances the counter.
                        ShowAdsAlert();
                    }

                }

            }
        });
    }
    /**
     * Scans windows of 22.5 degrees, window s covering [22.5s + 11.25, 22.5s + 33.75), and returns
     * that segment's prize as text; i = 248 fits s = 10 (236.25 to 258.75). Returns null when
     * offline or when i falls in no window, that is below 11.25 or at 371.25 and above.
     */
    private String getCurrentNum(int i)
    {
        String num = null;
        boolean network = ((MainActivity) requireActivity()).isOnline();
        if (network)
        {
            double start = 0;
            do
            {
                // each of the 16 segments spans 22.5 degrees, offset by half a segment
                if ((i >= (45*start)/2 + 45.0/4 )&& (i < (45*start)/2 + 45*3.0/4))
                {
                    num = String.valueOf(points[(int)start]);
                }
                start++;
            }while(num == null && start < points.length);
        }
        return num;
    }
    /**
     * Stores one less than the new now_num, so the saved value counts spins already used. With
     * total 15 and click_after 5: after spin 4 is collected, now_num becomes 5, 5 % 5 == 0 and the
     * ad prompt replaces the spin; once past 15 the button reads "No Spins Left". click_after must
     * not be zero because it is the modulus.
     */
    public void setDetails()
    {
        now_num++;
        ((MainActivity) requireActivity()).USER.setSpin(now_num - 1);
        int click_after = ((MainActivity) requireActivity()).USER.getClickAfter();
        if(now_num > total_num )
        {
            ((MainActivity) requireActivity()).toast("You have finished your all spins.....");
            btn_spin.setText("No Spins Left");
        }
        else if(now_num%click_after == 0)
        {
            // The counter text is not refreshed in this branch; it keeps the previous number until
            // a later call reaches the else branch.
            ShowAdsAlert();
        }
        else
        {
            txt_total_count.setText(now_num+"/ "+total_num);
            btn_spin.setText("Spin");
        }

    }
    /**
     * Sets the button to "Show Ads" before asking, so refusing leaves the wheel on this prompt.
     * Only an ad click advances, by calling setDetails and then offering the click-ads bonus in a
     * second dialog.
     */
    private void ShowAdsAlert()
    {
        btn_spin.setText("Show Ads");
        AlertDialog.Builder a_builder = new AlertDialog.Builder(requireContext());
        a_builder.setIcon(R.drawable.imoji_lost);
        a_builder.setTitle("Attention!");
        a_builder.setMessage("Spinning amount is already finished. "+((MainActivity) requireActivity()).USER.getClickAdsMsg());
        a_builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Creates a new StartAppAd for each tap, loads it in AUTOMATIC mode and shows it
                // only after onReceiveAd fires.
                StartAppAd rewardedVideo = new StartAppAd(requireContext());
                rewardedVideo.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
                    @Override
                    public void onReceiveAd(@NonNull Ad ad)
                    {
                        rewardedVideo.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(@NonNull Ad ad) {}
                            @Override
                            public void adDisplayed(@NonNull Ad ad) {}
                            @Override
                            public void adClicked(@NonNull Ad ad)
                            {
                                // Runs on the click itself, before the user collects, so the spin
                                // count moves on even if the cancelable bonus dialog is dismissed.
                                setDetails();
                                AlertDialog.Builder s_builder = new AlertDialog.Builder(requireContext());
                                s_builder.setIcon(R.drawable.imoji_party);
                                s_builder.setTitle("Congratulations!");
                                s_builder.setMessage("You have earned about "+((MainActivity) requireActivity()).USER.getClickAdsPoints()+" ponits for Clicking the ads.....");
                                s_builder.setPositiveButton("collect", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Collecting shows another interstitial and then posts the
                                        // click-ads amount from settings (default 10) as a string
                                        // through USER.addPoints.
                                        StartAppAd.showAd(requireContext());
                                        ((MainActivity) requireActivity()).USER.addPoints(""+((MainActivity) requireActivity()).USER.getClickAdsPoints());
                                    }
                                });
                                s_builder.create().show();

                            }

                            @Override
                            public void adNotDisplayed(@NonNull Ad ad) {}
                        });
                    }
                    // A failed load only shows a toast; the button stays "Show Ads" so the user
                    // can try again.
                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        ((MainActivity) requireActivity()).toast("Can't load Ads. Try Again! ");
                    }
                });
            }
        });
        a_builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        a_builder.create().show();
    }
}
