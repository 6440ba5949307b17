/*
 * Exercises the Authenticate activity: switching between its log-in and register forms, the checks
 * each form makes before and after asking the server, and the dialogs for a lost network and for
 * back. Each test builds a new activity, fills fields by id and presses buttons by their labels
 * under android.R.id.content. It then reads field errors, toasts and the latest dialog. Users
 * needed in advance are registered straight on the server through api.
 */
package com.privavik.quicklyearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.privavik.quicklyearn.plugins.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 2 to 5: switching screens, register, log in, and the start's dialogs.
public class AuthenticateTest extends AppTest {
    /**
     * Builds and resumes a new Authenticate on each call, so its start-up network check sees
     * whatever network state is set at that moment.
     */
    private Authenticate screen() {
        return Robolectric.buildActivity(Authenticate.class).setup().get();
    }

    private static void type(Authenticate screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Authenticate screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /**
     * Fills all four register fields; it works only while the register form is shown, since
     * cpassword exists nowhere else.
     */
    private static void fillRegister(Authenticate screen, String name, String email, String password, String repeat) {
        type(screen, R.id.name, name);
        type(screen, R.id.email, email);
        type(screen, R.id.password, password);
        type(screen, R.id.cpassword, repeat);
    }

    private static void fillLogin(Authenticate screen, String email, String password) {
        type(screen, R.id.email, email);
        type(screen, R.id.password_main, password);
    }

    @Test
    public void linksSwapLoginAndRegister() {
        Authenticate screen = screen();
        press(screen.findViewById(android.R.id.content), "No account yet? Register");
        // Only the register form has cpassword and only the log-in form has password_main, so
        // these ids show which form is on screen.
        assertNotNull(screen.findViewById(R.id.cpassword));
        press(screen.findViewById(android.R.id.content), "Have an account? Log In");
        assertNotNull(screen.findViewById(R.id.password_main));
        assertNull(screen.findViewById(R.id.cpassword));
    }

    @Test
    public void registerThenLogInOpensDashboard() {
        Authenticate screen = screen();
        press(screen.findViewById(android.R.id.content), "No account yet? Register");
        String email = newEmail();
        fillRegister(screen, "Rahim", email, "pass1234", "pass1234");
        press(screen.findViewById(android.R.id.content), "Register");
        await(() -> text(latestDialog()).contains("You Are registered now"));
        // A successful registration leaves the log-in form filled with the same email and
        // password, so pressing Log In next needs no typing.
        assertEquals(email, ((EditText) screen.findViewById(R.id.email)).getText().toString());
        assertEquals("pass1234", ((EditText) screen.findViewById(R.id.password_main)).getText().toString());
        press(latestDialog(), "ok");

        press(screen.findViewById(android.R.id.content), "Log In");
        // Logging in finishes this screen, so waiting for that means the server reply has been
        // handled and MainActivity requested.
        await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SessionManager user = new SessionManager(RuntimeEnvironment.getApplication());
        // A new account's session holds status active and 0 points.
        assertTrue(user.isLoggedIn());
        assertEquals("Rahim", user.getName());
        assertEquals(email, user.getEmail());
        assertEquals("active", user.getStatus());
        assertEquals("0", user.getPoints());
        assertNotNull(user.getId());
    }

    @Test
    public void registerRefusesBadFieldsAndTakenEmail() throws Exception {
        Authenticate screen = screen();
        press(screen.findViewById(android.R.id.content), "No account yet? Register");
        String email = newEmail();
        // Each field breaks one rule: a two-letter name, a three-character password and a repeat
        // that differs from it.
        fillRegister(screen, "Al", email, "abc", "abd");
        press(screen.findViewById(android.R.id.content), "Register");
        assertEquals("at least 3 characters", error(screen, R.id.name).toString());
        assertEquals("between 4 and 32 alphanumeric characters", error(screen, R.id.password).toString());
        assertEquals("password doesn't match!", error(screen, R.id.cpassword).toString());
        // One toast reports the refusal as a whole, on top of each field's own error.
        assertEquals("Fill al the fields carefully...", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.email, "not-an-email");
        press(screen.findViewById(android.R.id.content), "Register");
        // The pause and the idle let the server's reply to the email check arrive before the field
        // is read.
        Thread.sleep(1500);
        await(() -> true);
        // The server's "no" for the address does not clear the field's own error.
        assertEquals("enter a valid email address", error(screen, R.id.email).toString());
        // The server has no account for the first address: a refused form registered nothing.
        assertEquals("no", api("/has_email.php", "email", email).getString("msg"));

        String taken = newEmail();
        // Registering straight on the server makes the address taken before the form tries it.
        api("/register.php", "name", "Karim", "email", taken, "password", "pass1234", "status", "active");
        fillRegister(screen, "Karim", taken, "pass1234", "pass1234");
        press(screen.findViewById(android.R.id.content), "Register");
        await(() -> error(screen, R.id.email) != null);
        assertEquals("This Email address is already  registered.", error(screen, R.id.email).toString());
        assertTrue(text(latestDialog()).contains("This Email address is already  registered."));

        // The email check fails on the network: the progress dialog closes.
        screen.requestQueue = failingQueue();
        fillRegister(screen, "Karim", newEmail(), "pass1234", "pass1234");
        press(screen.findViewById(android.R.id.content), "Register");
        // The dialog shown right after the press is the progress dialog; the failure must close it
        // and show a toast whose text includes NoConnectionError.
        Dialog progress = latestDialog();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NoConnectionError"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void logInRefusals() {
        String email = newEmail();
        api("/register.php", "name", "Karim", "email", email, "password", "pass1234", "status", "active");
        Authenticate screen = screen();
        fillLogin(screen, email, "wrong-pass");
        press(screen.findViewById(android.R.id.content), "Log In");
        // A known email with the wrong password gets a different message from the unknown email
        // below, so the two cases stay distinct.
        await(() -> latestDialog() != null && text(latestDialog()).contains("Your data is not matched"));
        press(latestDialog(), "ok");

        fillLogin(screen, newEmail(), "pass1234");
        press(screen.findViewById(android.R.id.content), "Log In");
        await(() -> text(latestDialog()).contains("We didn't find your account. "));
        press(latestDialog(), "ok");

        // Clearing the dialog record lets the assertNull show that only the local checks refused
        // this form, with no dialog opened.
        ShadowDialog.reset();
        fillLogin(screen, "no-at-sign", "abc");
        press(screen.findViewById(android.R.id.content), "Log In");
        assertEquals("Enter a valid email address", error(screen, R.id.email).toString());
        assertEquals("at least 4 characters", error(screen, R.id.password_main).toString());
        assertNull(latestDialog());
        // None of the refused attempts stored a session.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void offlineShowsNetworkErrorAndBackAsksToExit() {
        // The network is off before the activity is built, so its start shows the network error
        // dialog.
        setNetwork(false, false);
        Authenticate screen = screen();
        Dialog offline = latestDialog();
        assertTrue(text(offline).contains("Network Error!"));
        setNetwork(true, false);
        press(offline, "Retry");
        assertFalse(offline.isShowing());
        // With a connection but no VPN, Retry closes the dialog, and since it is still the latest,
        // nothing new opened.
        assertEquals(offline, latestDialog());

        // Back asks before leaving: No keeps the screen, and Yes finishes it.
        screen.onBackPressed();
        assertTrue(text(latestDialog()).contains("Do you really want to exit?"));
        press(latestDialog(), "No");
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        press(latestDialog(), "Yes");
        assertTrue(screen.isFinishing());

        setNetwork(false, false);
        // A second screen built offline offers Exit on its network dialog, and Exit finishes that
        // screen.
        Authenticate other = screen();
        press(latestDialog(), "Exit");
        assertTrue(other.isFinishing());
    }
}
