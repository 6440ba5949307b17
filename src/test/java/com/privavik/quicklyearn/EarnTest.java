/*
 * Tests the four ways to earn from the dashboard: wheel spins, math questions, the daily scratch
 * bonus and the ad offers that fill some of their slots. Each test sets how many spins and
 * questions the device counts as done, walks the screens by pressing labels, and checks the
 * counters on screen, the session's counters and the points on the server. Ad offers go through
 * takeAdOffer, which presses through the offer, the ad and the reward dialog, then waits until the
 * server holds ten more points.
 */
package com.privavik.quicklyearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Jobs 11 to 14: the spinning wheel, the math quiz, the daily bonus and the ad rewards.
public class EarnTest extends AppTest {
    // A logged-in user with 100 points on the dashboard, with spins and questions already done.
    private MainActivity dashboard(int spinsDone, int questionsDone) {
        // The counters are set on the device after launch, so the server keeps its 100 points and
        // only the session changes.
        MainActivity main = dashboard(100);
        main.USER.setSpin(spinsDone);
        main.USER.setMath(questionsDone);
        return main;
    }

    private static void toDashboard(MainActivity main) {
        // Clicking the logo returns to the dashboard, and idling runs the fragment change so the
        // next press finds the dashboard's labels.
        main.findViewById(R.id.ic_logo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitServerPoints(int points) {
        await(() -> serverPoints(id) == points);
    }

    // Yes on the ad offer, then a press on the stand-in's ad and collect: click_ads_points (10).
    private void takeAdOffer(int pointsBefore) {
        // latestDialog follows each step in turn: the offer, then the ad, then the reward dialog.
        press(latestDialog(), "Yes");
        press(latestDialog(), "Open ad");
        assertTrue(text(latestDialog()).contains("You have earned about 10 ponits"));
        press(latestDialog(), "collect");
        // Waits until the server total is exactly 10 above pointsBefore.
        awaitServerPoints(pointsBefore + 10);
    }

    @Test
    public void spinLandsOnSegmentAndCollects() {
        MainActivity main = dashboard(0, 0);
        press(screen(main), "Spin Wheel");
        // The counter shows the next spin's number, spins done plus one, out of 15.
        assertEquals("1/ 15", shown(main, R.id.txt_tottal_count));
        // Leaving without spinning uses no spin.
        toDashboard(main);
        press(screen(main), "Spin Wheel");
        assertEquals("1/ 15", shown(main, R.id.txt_tottal_count));
        press(screen(main), "Spin");
        // Advancing the looper four seconds lets the timed spin finish and its result appear.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Collect Now", shown(main, R.id.btn_spin));
        // The heading holds the points won, which the reward dialog and the server total must then
        // match.
        int won = Integer.parseInt(shown(main, R.id.txt_heading));
        press(screen(main), "Collect Now");
        assertTrue(text(latestDialog()).contains("You have earned " + won + " points."));
        awaitServerPoints(100 + won);
        press(latestDialog(), "ok");
        // Collecting uses one spin: the counter moves to 2 and the session holds 1.
        assertEquals("2/ 15", shown(main, R.id.txt_tottal_count));
        assertEquals(1, main.USER.getSpin());
        assertEquals("Spin", shown(main, R.id.btn_spin));
    }

    @Test
    public void spinAdOfferEveryClickAfterSpinAndLimit() {
        // With 4 spins done, the fifth slot is an ad offer, so the button reads Show Ads and the
        // offer opens by itself.
        MainActivity main = dashboard(4, 0);
        press(screen(main), "Spin Wheel");
        assertEquals("Show Ads", shown(main, R.id.btn_spin));
        assertTrue(text(latestDialog()).contains("Spinning amount is already finished. Watch an ad"));
        // Turning the offer down keeps the slot, and pressing Show Ads brings the offer back.
        press(latestDialog(), "No");
        assertEquals("Show Ads", shown(main, R.id.btn_spin));
        press(screen(main), "Show Ads");
        takeAdOffer(100);
        assertEquals("Spin", shown(main, R.id.btn_spin));
        // The ad took slot 5, so the counter moves on to 6 and plain spins resume.
        assertEquals("6/ 15", shown(main, R.id.txt_tottal_count));

        // The last slot is an ad offer; after it, no spins are left.
        main.USER.setSpin(14);
        toDashboard(main);
        press(screen(main), "Spin Wheel");
        // Points start here from 110: the 100 at launch plus the earlier ad's 10.
        takeAdOffer(110);
        assertEquals("You have finished your all spins.....", ShadowToast.getTextOfLatestToast());
        assertEquals("No Spins Left", shown(main, R.id.btn_spin));
    }

    private static int answer(String question) {
        // The question must contain two whole numbers around a single + or -; if none is found,
        // the test fails.
        Matcher m = Pattern.compile("(\\d+) ([+-]) (\\d+)").matcher(question);
        assertTrue(m.find());
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(3));
        return m.group(2).equals("+") ? a + b : a - b;
    }

    @Test
    public void mathQuizRightAndWrongAnswers() {
        MainActivity main = dashboard(0, 0);
        press(screen(main), "Math Quiz");
        toDashboard(main);
        press(screen(main), "Math Quiz");
        // Opening the quiz and leaving used no question, so it still shows question 1.
        assertEquals("Total question: 1/ 15", shown(main, R.id.txt_math_quiz_total_count));
        EditText result = main.findViewById(R.id.result);
        result.setText(String.valueOf(answer(shown(main, R.id.txt_question))));
        press(screen(main), "Submit");
        assertTrue(text(latestDialog()).contains("Congratulations!"));
        // A right answer adds 5 points: 100 becomes 105.
        awaitServerPoints(105);
        press(latestDialog(), "Ok");
        assertEquals("Correct answer: 1", shown(main, R.id.txt_correct));
        assertEquals("Total question: 2/ 15", shown(main, R.id.txt_math_quiz_total_count));
        assertEquals(1, main.USER.getMath());

        // (a + 1) % 40 never equals a, so this answer is always wrong; for a = 39 it gives 0.
        result.setText(String.valueOf((answer(shown(main, R.id.txt_question)) + 1) % 40));
        press(screen(main), "Submit");
        assertTrue(text(latestDialog()).contains("You lost 20 points. "));
        // A wrong answer costs 20 points: 105 becomes 85.
        awaitServerPoints(85);
        press(latestDialog(), "Ok");
        assertEquals("Wrong answer: 1", shown(main, R.id.txt_wrong));
    }

    @Test
    public void mathQuizBadInputAdOfferAndLimit() {
        MainActivity main = dashboard(0, 3);
        press(screen(main), "Math Quiz");
        EditText result = main.findViewById(R.id.result);
        // The dialog remembered here lets the check below show that neither refused input opened a
        // new one.
        Dialog before = latestDialog();
        result.setText("");
        press(screen(main), "Submit");
        assertEquals("Please enter a valid number. ", result.getError().toString());
        // 41 is a valid number but is still refused as a result.
        result.setText("41");
        press(screen(main), "Submit");
        assertEquals("Enter Result correctly! ", result.getError().toString());
        assertEquals(before, latestDialog());

        result.setText(String.valueOf(answer(shown(main, R.id.txt_question))));
        press(screen(main), "Submit");
        awaitServerPoints(105);
        press(latestDialog(), "Ok");
        // With four questions done, the fifth slot is an ad offer, so the button changes and the
        // offer opens at once.
        assertEquals("Show Ads", shown(main, R.id.btn_submit));
        assertTrue(text(latestDialog()).contains("Math Quiz amount is already finished. "));
        // Points go from 105 after the right answer to 115 once the ad is collected, and the
        // counter skips to 6.
        takeAdOffer(105);
        assertEquals("Submit", shown(main, R.id.btn_submit));
        assertEquals("Total question: 6/ 15", shown(main, R.id.txt_math_quiz_total_count));

        // With all 15 done, opening the quiz shows a toast and the button reads No Questions Left.
        main.USER.setMath(15);
        toDashboard(main);
        press(screen(main), "Math Quiz");
        assertEquals("You have finished your all Math Quiz.....", ShadowToast.getTextOfLatestToast());
        assertEquals("No Questions Left", shown(main, R.id.btn_submit));
    }

    // Drags a finger across every row of the view.
    private static void scratch(View view) {
        // All events share one timestamp; the view must already be laid out, as the size assertion
        // checks.
        long now = SystemClock.uptimeMillis();
        int width = view.getWidth(), height = view.getHeight();
        assertTrue(width > 0 && height > 0);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int row = 0; row < 10; row++) {
            // Each row is crossed at its middle, alternating direction: for a height of 200 the y
            // values are 10, 30, ... 190.
            float y = (row + 0.5f) * height / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, row % 2 == 0 ? 1 : width - 1, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, row % 2 == 0 ? width - 1 : 1, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, height - 1, 0));
        // Idling lets the view react to the gesture, here by opening the reward dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyBonusOncePerDayThenAdOffer() {
        MainActivity main = dashboard(7, 9);
        press(screen(main), "Daily Bonus");
        // Claiming the bonus resets the counters, as the checks below show: 7 spins and 9
        // questions both become 0.
        await(() -> main.USER.hasDailyBonus() && shown(main, R.id.txt_daily_bonus).startsWith("You Win"));
        assertEquals(0, main.USER.getSpin());
        assertEquals(0, main.USER.getMath());
        // The amount is read from the "You Win N" text, the only place the test learns it.
        int amount = Integer.parseInt(shown(main, R.id.txt_daily_bonus).substring("You Win ".length()));
        scratch(main.findViewById(R.id.scratch_view));
        assertTrue(text(latestDialog()).contains("You have earned about " + amount + " ponits."));
        press(latestDialog(), "collect");
        awaitServerPoints(100 + amount);
        // Collecting clears the session's bonus flag.
        assertFalse(main.USER.hasDailyBonus());

        // Back before the server answers: the answer finds the screen gone.
        main.onClickStartDailyBonus(null);
        // Running the pending fragment change makes the screen and its checking dialog exist
        // before back is pressed.
        main.getSupportFragmentManager().executePendingTransactions();
        Dialog checking = latestDialog();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // Even with the screen gone, the late reply must still close the checking dialog.
        await(() -> !checking.isShowing());

        toDashboard(main);
        press(screen(main), "Daily Bonus");
        await(() -> text(latestDialog()).contains("Bonus is already collected. "));
        // Turning the offer down leaves the card reading Collected.
        press(latestDialog(), "No");
        assertEquals("Collected", shown(main, R.id.txt_daily_bonus));

        toDashboard(main);
        press(screen(main), "Daily Bonus");
        // The isShowing check keeps waiting until the new offer is actually on screen, not an
        // earlier closed dialog with the same text.
        await(() -> text(latestDialog()).contains("Bonus is already collected. ") && latestDialog().isShowing());
        takeAdOffer(100 + amount);
        // Taking the ad offer sets the bonus flag again.
        assertTrue(main.USER.hasDailyBonus());
    }
}
