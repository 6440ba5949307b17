package com.privavik.quicklyearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavik.quicklyearn.plugins.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

// Jobs 1 and 5 to 10, 18, 19: the logged-in start, the dashboard and what MainActivity offers.
public class MainActivityTest extends AppTest {
    static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startLoggedInStoresSettingsAndShowsDashboard() {
        loggedInUser(2000);
        MainActivity main = launch();
        assertEquals("Quick Earn", shown(main, R.id.tb_txt_main));
        assertEquals("star", main.findViewById(R.id.ic_logo).getTag());
        assertEquals("2000", shown(main, R.id.txt_coin));
        assertEquals("60.00", shown(main, R.id.txt_taka));
        SessionManager user = main.USER;
        await(() -> user.getVersion() == 2);
        assertEquals("60.00", user.getTaka());
        assertEquals("1.1", user.getAvailableAppVersion());
        assertEquals(15, user.getTotalSpin());

        // The back arrow of another screen brings the dashboard back, now with the server's settings.
        press(main.findViewById(R.id.fragment_container), "Account");
        assertEquals("back", main.findViewById(R.id.ic_logo).getTag());
        assertEquals("2000", shown(main, R.id.tb_txt_score));
        main.findViewById(R.id.ic_logo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome to Quick Earn! Spin, solve and scratch to earn points.", shown(main, R.id.welcome_msg));
        assertEquals("0.70", shown(main, R.id.txt_dollar));
    }

    @Test
    public void signupBonusOnlyAtZeroPoints() throws Exception {
        String id = loggedInUser(0);
        // Collect fails on the network: the user is told, and the bonus is offered again.
        MainActivity failing = launch();
        Field queue = SessionManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(failing.USER, failingQueue());
        press(latestDialog(), "Collect");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NoConnectionError"));
        assertEquals("0", failing.USER.getPoints());

        MainActivity main = launch();
        Dialog bonus = latestDialog();
        assertTrue(text(bonus).contains("You have earned 30 ponits as new log in. "));
        press(bonus, "Collect");
        await(() -> "30".equals(main.USER.getPoints()));
        assertEquals(30, serverPoints(id));

        ShadowDialog.reset();
        launch();
        assertNull(latestDialog());
    }

    @Test
    public void ageAndGenderAskedUntilGiven() {
        loggedInUser(100);
        SessionManager user = new SessionManager(RuntimeEnvironment.getApplication());
        user.setAge(0);
        MainActivity main = launch();
        Dialog ask = latestDialog();
        press(ask, "Submit");
        assertEquals("Select Your information properly", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        ((SeekBar) ask.findViewById(R.id.seekBar_age)).setProgress(24);
        assertEquals("24", ((TextView) ask.findViewById(R.id.txt_age)).getText().toString());
        ((RadioButton) ask.findViewById(R.id.gender_male)).setChecked(true);
        press(ask, "Submit");
        assertFalse(ask.isShowing());
        assertEquals(24, main.USER.getAge());
        assertEquals("male", main.USER.getGender());

        ShadowDialog.reset();
        launch();
        assertNull(latestDialog());
    }

    // The first launch's date, as AppRater stored it, moved four days back.
    static void fourDaysPass() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        long first = rater.getLong("date_firstlaunch", -1);
        assertNotEquals(-1, first);
        rater.edit().putLong("date_firstlaunch", first - Duration.ofDays(4).toMillis()).apply();
    }

    @Test
    public void ratePromptAfterEnoughLaunchesAndDays() {
        loggedInUser(100);
        for (int i = 0; i < 6; i++) launch();
        assertNull(latestDialog());
        fourDaysPass();
        launch();
        assertTrue(text(latestDialog()).contains("Rate Quick Earn"));
        press(latestDialog(), "Later");
        ShadowDialog.reset();
        launch();
        assertNull(latestDialog());

        for (int i = 0; i < 6; i++) launch();
        MainActivity main = launch();
        press(latestDialog(), "Rate");
        assertEquals("market://details?id=com.privavik.quicklyearn", started(main).getDataString());
        ShadowDialog.reset();
        for (int i = 0; i < 8; i++) launch();
        assertNull(latestDialog());
    }

    @Test
    public void ratePromptNeverStopsIt() {
        loggedInUser(100);
        for (int i = 0; i < 6; i++) launch();
        fourDaysPass();
        launch();
        press(latestDialog(), "No, thanks");
        ShadowDialog.reset();
        for (int i = 0; i < 8; i++) launch();
        assertNull(latestDialog());
    }

    @Test
    public void toolbarStarShareContactAndExit() {
        String id = loggedInUser(100);
        MainActivity main = launch();
        await(() -> main.USER.getVersion() == 2);
        main.findViewById(R.id.ic_logo).performClick();
        Intent store = started(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.privavik.quicklyearn", store.getDataString());

        press(main.findViewById(R.id.fragment_container), "Share App");
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.contains("'Quick Earn'"));
        assertTrue(message.contains("shared by Tester. His referral code is " + id));

        press(main.findViewById(R.id.fragment_container), "Contact Us");
        assertEquals("https://rewards.example/contact/", started(main).getDataString());

        press(main.findViewById(R.id.fragment_container), "Exit");
        assertTrue(text(latestDialog()).contains("Do you really want to exit?"));
        press(latestDialog(), "Yes");
        assertTrue(main.isFinishing());
    }

    @Test
    public void screensNeedNetworkAndVpn() {
        loggedInUser(100);
        MainActivity main = launch();
        setNetwork(false, false);
        press(main.findViewById(R.id.fragment_container), "Cash Out");
        Dialog offline = latestDialog();
        assertTrue(text(offline).contains("Network Error"));
        assertNull(main.findViewById(R.id.inp_points));
        press(offline, "Exit");
        assertTrue(main.isFinishing());

        setNetwork(true, false);
        MainActivity other = launch();
        press(other.findViewById(R.id.fragment_container), "Cash Out");
        Dialog vpn = latestDialog();
        assertTrue(text(vpn).contains("Location error!"));
        press(vpn, "Download VPN");
        assertEquals("market://details?id=free.vpn.unblock.proxy.turbovpn.lite", started(other).getDataString());
    }
}
