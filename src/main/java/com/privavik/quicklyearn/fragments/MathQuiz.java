/*
 * Runs a simple arithmetic quiz that awards or deducts points and puts an ad prompt at regular
 * intervals between questions. onCreateView restores the stored question counter and shows the
 * first question. The submit listener checks the answer against main_result, which getQuestion
 * sets as a side effect, and shows a result dialog. That dialog's Ok button calls setNextQuestion,
 * the single place where the counter advances, its persisted copy is updated, the end of the quiz
 * is detected and ad slots are chosen. The button's text acts as the screen's state and decides
 * what the next tap does.
 */
package com.privavik.quicklyearn.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;
import com.privavik.quicklyearn.plugins.SessionManager;

import java.util.Random;

public class MathQuiz extends Fragment {

    TextView txt_heading, txt_qustion, total_count, txt_correct, txt_wrong;
    EditText input;
    Button btn_submit;
    AlertDialog.Builder alertDialog;
    /**
     * wrong and correct restart at zero on every view creation and only feed the labels.
     * ques_number is the 1-based index of the current slot, total_num is the limit it is checked
     * against, and main_result is the answer to the question on screen.
     */
    int wrong = 0, correct = 0, ques_number = 0, total_num, main_result;
    /**
     * This session holds points and ad messages; the quiz counter and limits are read through the
     * activity's own USER instead.
     */
    SessionManager USER;

    public MathQuiz() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_math_quiz, container, false);
        // Back leads to the Dashboard fragment rather than popping the back stack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity) requireActivity()).start_fragment(new Dashboard());
            }
        };
        // Tying the callback to the view lifecycle owner removes it when this view is destroyed,
        // so it stops intercepting back presses after leaving the quiz.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        USER = new SessionManager(requireContext());

        ((MainActivity) requireActivity()).setToolbar(getString(R.string.item_2), "back");
        txt_heading = v.findViewById(R.id.txt_heading);
        txt_correct = v.findViewById(R.id.txt_correct);
        txt_wrong = v.findViewById(R.id.txt_wrong);
        txt_qustion = v.findViewById(R.id.txt_question);
        input = v.findViewById(R.id.result);
        btn_submit = v.findViewById(R.id.btn_submit);
        txt_heading.setText("This is simple math quiz system. You will find 15 math question hare. " +
                "Give answers all of them and win points as reward. " +
                "For a correct answer you will earn 5 points. " +
                "For a wrong answer you will loss 20 points.");
        total_count = v.findViewById(R.id.txt_math_quiz_total_count);

        // Resumes from the stored counter: if getMath returns 3, setNextQuestion raises it to 4
        // and shows question 4 of total_num.
        total_num = ((MainActivity) requireActivity()).USER.getTotalSpin();
        ques_number = ((MainActivity) requireActivity()).USER.getMath();
        // This must run after the views are looked up, because setNextQuestion writes to them.
        setNextQuestion();
        // The listener is attached only if the device is online when the view is created;
        // otherwise taps on the button do nothing.
        if (((MainActivity) requireActivity()).isOnline()) {
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap shows an interstitial before the button's state is handled.
                    StartAppAd.showAd(requireContext());
                    String get_btn_text = btn_submit.getText().toString();
                    // Three button texts are used: "Submit" answers, "Show Ads" reopens the ad
                    // prompt, and "No Questions Left" matches no branch, so taps then only show
                    // the interstitial.
                    if (get_btn_text.equals("Submit")) {
                        String getResult = input.getText().toString();
                        int result;
                        try {
                            // Empty or non-numeric input fails here and leaves the question
                            // unanswered, with no change to the counts.
                            result = Integer.parseInt(getResult);
                        } catch (NumberFormatException e) {
                            input.setError("Please enter a valid number. ");
                            return;
                        }
                        // The largest possible answer is 19 + 19 = 38, so values above 40 are
                        // rejected without counting as wrong. Negative numbers pass this check and
                        // count as wrong.
                        if (result > 40) {
                            input.setError("Enter Result correctly! ");
                        } else {
                            try {
                                if (result == main_result) {
                                    correct++;
                                    // The question does not advance here; the dialog's Ok button
                                    // calls setNextQuestion, so the points below are added while
                                    // the dialog is still showing.
                                    alert("Congratulations!",
                                            "You earned 5 points. ", R.drawable.imoji_party);
                                    USER.addPoints("5");
                                } else {
                                    wrong++;
                                    alert("Attention!",
                                            "You lost 20 points. ", R.drawable.imoji_lost);
                                    USER.addPoints("-20");
                                }
                            } catch (Exception e) {
                                input.setError("Please enter a valid number. ");
                            }
                        }
                    } else if (get_btn_text.equals("Show Ads")) {
                        ShowAdsAlert();
                    }
                }
            });
        }
        return v;
    }

    /**
     * Picks + or - with equal chance and two operands from 0 to 19, stores the answer in
     * main_result and returns the text. For example, first 7, second 12 and "-" give "12 - 7" with
     * main_result 5, and equal operands give 0.
     */
    private String getQuestion() {
        String main_question = null;
        ((MainActivity) requireActivity()).isOnline();
        String[] operator = {"+", "-"};
        Random ranO = new Random();
        String chosen_operator = operator[ranO.nextInt(operator.length)];
        int first = new Random().nextInt(20);
        int second = new Random().nextInt(20);
        if (chosen_operator.equals("+")) {
            main_result = first + second;
            main_question = "What is the result of \n" + first + " + " + second + "?";
        } else if (chosen_operator.equals("-")) {
            // Larger operand first so the answer is never negative
            if (first > second) {
                main_result = first - second;
                main_question = "What is the result of \n" + first + " - " + second + "?";
            } else {
                main_result = second - first;
                main_question = "What is the result of \n" + second + " - " + first + "?";
            }
        }
        return main_question;
    }

    /**
     * Builds a one-button result dialog. Only its Ok handler moves the quiz on, so dismissing the
     * dialog any other way leaves the old question on screen.
     */
    private void alert(String t, String m, int img) {
        alertDialog = new AlertDialog.Builder(requireContext());
        alertDialog.setIcon(img);
        alertDialog.setTitle(t);
        alertDialog.setMessage(m);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                StartAppAd.showAd(requireContext());
                setNextQuestion();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Advances to the next slot, persists progress, then shows either the end state, an ad prompt
     * or a fresh question with updated counters.
     */
    private void setNextQuestion() {
        ((MainActivity) requireActivity()).setToolbar(getString(R.string.item_1), "back");
        ques_number++;
        ((MainActivity) requireActivity()).USER.setMath(ques_number - 1);
        int show_ads_after = ((MainActivity) requireActivity()).USER.getClickAfter();
        // With total_num 15, slot 16 ends the quiz; the button text then stops the submit handler
        // from doing anything further.
        if (ques_number > total_num) {
            ((MainActivity) requireActivity()).toast("You have finished your all Math Quiz.....");
            btn_submit.setText("No Questions Left");
        } else {
            // Every show_ads_after-th slot becomes an ad prompt instead of a question. With
            // show_ads_after 5, slots 5, 10 and 15 are ads, and the labels and question are not
            // refreshed for those slots.
            if (ques_number % show_ads_after == 0) {
                ShowAdsAlert();
            } else {
                btn_submit.setText("Submit");
                txt_wrong.setText("Wrong answer: " + wrong);
                txt_correct.setText("Correct answer: " + correct);
                total_count.setText("Total question: " + ques_number + "/ " + total_num);
                txt_qustion.setText(getQuestion());
            }
        }
    }

    /**
     * Switches the button to "Show Ads" first, so the prompt can be reopened from the button after
     * "No" or a failed load.
     */
    private void ShowAdsAlert() {
        btn_submit.setText("Show Ads");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
        alertDialog.setIcon(R.drawable.imoji_lost);
        alertDialog.setTitle("Attention!");
        alertDialog.setMessage("Math Quiz amount is already finished. " + USER.getClickAdsMsg());
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A new ad object is created and loaded on each "Yes". It is shown only once the
                // ad arrives.
                StartAppAd rewardedVideo = new StartAppAd(requireContext());
                rewardedVideo.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        rewardedVideo.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {

                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                            }

                            @Override
                            public void adClicked(Ad ad) {
                                // Only a click on the ad moves past the ad slot and offers the
                                // reward. Hidden or undisplayed ads leave the button in the "Show
                                // Ads" state.
                                setNextQuestion();
                                AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
                                b.setIcon(R.drawable.imoji_party);
                                b.setTitle("Congratulations!");
                                b.setMessage("You have earned about " + USER.getClickAdsPoints() + " ponits.");
                                b.setPositiveButton("collect", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        StartAppAd.showAd(requireContext());
                                        // Points are credited only when "collect" is pressed, not
                                        // when the ad is clicked.
                                        USER.addPoints(USER.getClickAdsPoints() + "");
                                    }
                                });
                                b.create().show();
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

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alertDialog.create().show();
    }
}
