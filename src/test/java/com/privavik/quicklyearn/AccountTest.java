/*
 * Drives the cash-out, account and refer-a-friend screens of a MainActivity opened for a newly
 * registered, logged-in user. It checks what the screens show and, through the server's own
 * endpoints, the points the user ends up with. Each test starts from dashboard(points), presses
 * visible labels and waits on the main looper for server replies before asserting. Dialog checks
 * read only the most recent dialog, so a test resets that record when it must prove no dialog
 * opened.
 */
package com.privavik.quicklyearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.privavik.quicklyearn.plugins.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 15 to 17: cash out, account and refer a friend.
public class AccountTest extends AppTest {
    /**
     * Fills both cash-out fields and presses the button, so each call runs the screen's local
     * checks again on the new input.
     */
    private static void cashOut(MainActivity main, String details, String points) {
        ((EditText) main.findViewById(R.id.inp_email)).setText(details);
        ((EditText) main.findViewById(R.id.inp_points)).setText(points);
        press(screen(main), "Cash Out");
    }

    /**
     * Null means the field shows no error, which lets a test assert that a check passed.
     */
    private static String error(MainActivity main, int id) {
        CharSequence error = ((EditText) main.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void cashOutConvertsConfirmsAndTakesPoints() {
        MainActivity main = dashboard(2000);
        press(screen(main), "Cash Out");
        assertEquals("Cash out your points by PayPal, Paytm, bKash or top-up.", shown(main, R.id.txt_header));
        ((EditText) main.findViewById(R.id.inp_points)).setText("1000");
        // At 1000 points each payout option gives its own amount: 35 cents by default, 25 diamonds
        // for top-up and 30 BDT for the BDT option, which also changes the details field's hint.
        assertEquals("You will get 35 cents($) ", shown(main, R.id.txt_payment_confirmation));
        ((RadioButton) main.findViewById(R.id.cash_topup)).setChecked(true);
        assertEquals("You will get 25 Diamonds ", shown(main, R.id.txt_payment_confirmation));
        ((RadioButton) main.findViewById(R.id.cash_bkash)).setChecked(true);
        assertEquals("You will get 30 BDT ", shown(main, R.id.txt_payment_confirmation));
        assertEquals("Enter You Number", ((EditText) main.findViewById(R.id.inp_email)).getHint().toString());

        cashOut(main, "01700000000", "1000");
        assertTrue(text(latestDialog()).contains("You are withdrawing 1000 points. & You will get 30 BDT"));
        press(latestDialog(), "Confirm");
        await(() -> text(latestDialog()).contains("Request Successful!"));
        // Starting from 2000, confirming takes 1000 on the server and on the device, leaving 1000
        // on each.
        await(() -> serverPoints(id) == 1000 && "1000".equals(main.USER.getPoints()));
    }

    @Test
    public void cashOutRefusals() {
        MainActivity main = dashboard(800);
        press(screen(main), "Cash Out");
        // Clearing the dialog record lets the later assertNull prove that none of the refused
        // attempts opened a confirmation.
        ShadowDialog.reset();
        cashOut(main, "", "");
        assertEquals("Enter Some Information", error(main, R.id.inp_email));
        assertEquals("Enter Some value", error(main, R.id.inp_points));
        cashOut(main, "me@mail.example", "900");
        assertEquals("You Don't Have Much Points to cash Out", error(main, R.id.inp_points));
        // A value beyond int range gets the same too-many-points error as 900 against a balance of
        // 800.
        cashOut(main, "me@mail.example", "99999999999");
        assertEquals("You Don't Have Much Points to cash Out", error(main, R.id.inp_points));
        cashOut(main, "me@mail.example", "400");
        assertEquals("Minimum Withdraw points is 500", error(main, R.id.inp_points));
        assertNull(latestDialog());

        // The server knows better than the device: points spent meanwhile.
        api("/add_points.php", "id", id, "points", "-700", "Vcode", "1");
        // The server now holds 100 while the device still shows 800, so 600 passes every local
        // check (at least 500, at most 800) and only the server can refuse it.
        cashOut(main, "me@mail.example", "600");
        assertNull(error(main, R.id.inp_points));
        press(latestDialog(), "Confirm");
        await(() -> text(latestDialog()).contains("Error!"));
        assertTrue(text(latestDialog()).contains("You don't have enough points."));
        // The refused request leaves the server's points at 100.
        assertEquals(100, serverPoints(id));
    }

    @Test
    public void accountShowsProfileUpdateAndLogsOut() {
        MainActivity main = dashboard(1000);
        // Puts a value in the rating preferences so the log-out check below can show they are
        // emptied.
        main.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count", 3).apply();
        press(screen(main), "Account");
        assertEquals("Tester", shown(main, R.id.user_name));
        assertEquals("1000", shown(main, R.id.user_points));
        assertEquals("30.00", shown(main, R.id.user_earnings));
        assertEquals(id, shown(main, R.id.user_id));
        assertEquals("Available Version: 1.1", shown(main, R.id.txt_abail_version));
        assertEquals("Update to Quick Earn", shown(main, R.id.txt_up_name));
        press(screen(main), "Developer");
        assertEquals("mailto:developer@mail.example", shadowOf(main).getNextStartedActivity().getDataString());
        press(screen(main), "Update");
        press(latestDialog(), "Download");
        assertEquals("https://app-downloads.example/app/", shadowOf(main).getNextStartedActivity().getDataString());

        // After these app details are stored and the account screen reopens, the update card reads
        // up to date, and "Updated" then starts no activity.
        main.USER.createAppdetails("Quick Earn", "1.0");
        main.onClickStartAccountSettings(null);
        // A condition that already holds makes await idle the main looper once, so work posted by
        // the reopened screen runs.
        await(() -> true);
        assertEquals("You Are Up to Date!", shown(main, R.id.txt_up_name));
        press(screen(main), "Update");
        press(latestDialog(), "Updated");
        assertNull(shadowOf(main).getNextStartedActivity());

        press(screen(main), "Log Out");
        press(latestDialog(), "Yes");
        assertFalse(new SessionManager(main).isLoggedIn());
        // Log out must clear both the session and the rating preferences, start Authenticate and
        // finish the dashboard.
        assertTrue(main.getSharedPreferences("apprater", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(Authenticate.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void referCodeShownCopiedSharedAndChecked() {
        MainActivity main = dashboard(100);
        String friend = registeredUser("Friend", newEmail());
        press(screen(main), "Refer a Friend");
        // Waiting until the latest dialog has closed lets the screen's server reply arrive before
        // its fields are read.
        await(() -> !latestDialog().isShowing());
        // The refer code shown is the user's own id, and the copy button puts exactly that id on
        // the clipboard.
        assertEquals(id, shown(main, R.id.txt_code));
        main.findViewById(R.id.img_copy).performClick();
        assertEquals("Refer Code Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        main.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        EditText code = main.findViewById(R.id.refer_code);
        // Codes of 4 and 12 characters are refused at once, with no wait.
        for (String bad : new String[]{"1234", "123456789012"}) {
            code.setText(bad);
            press(screen(main), "Add Code");
            assertEquals("Invalid Code!", code.getError().toString());
        }
        code.setText(id);
        press(screen(main), "Add Code");
        // This error appears later than the length errors, so the test waits for it instead of
        // asserting at once.
        await(() -> "You can't use your own refer code.".equals(String.valueOf(code.getError())));
        code.setText(friend);
        press(screen(main), "Add Code");
        await(() -> text(latestDialog()).contains("Refer Code added successfully. You earned 30 Points."));
        assertEquals(30, main.USER.getReferEarnings());
        // A friend's code adds 30 points: 100 becomes 130 on the server, and refer earnings read
        // 30.
        assertEquals(130, serverPoints(id));
    }

    @Test
    public void friendWhoUsedTheCodeIsCollected() throws Exception {
        MainActivity main = dashboard(100);
        String friend = registeredUser("Friend", newEmail());
        // Records on the server that the friend used this user's code, which the refer screen
        // reports when it opens.
        api("/add_refer_friend.php", "id", friend, "refered_id", id);
        press(screen(main), "Refer a Friend");
        await(() -> text(latestDialog()).contains("Friend has refered you & You have earned about 50 ponits."));
        press(latestDialog(), "collect");
        await(() -> main.USER.getReferEarnings() == 50);
        await(() -> serverPoints(id) == 150);
        // The pause and the extra idle let any late reply land, so an error toast from a follow-up
        // request would appear before the check.
        Thread.sleep(500);
        await(() -> true);
        assertFalse("Facing problem to collect data from server....".equals(ShadowToast.getTextOfLatestToast()));
        // After collecting, the server reports no pending referral left for this user.
        assertEquals("no", api("/has_refer_friend.php", "id", id).optString("msg"));
    }
}
