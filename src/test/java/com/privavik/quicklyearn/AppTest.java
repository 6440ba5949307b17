/*
 * Shared setup and helpers for Robolectric tests of the app against a server listening on local
 * port 443. There is one class-level wait for that server, a per-test switch to online network
 * state, and helpers that register users and read or change their points through direct HTTP
 * calls. Interaction helpers find views by the text they show, click them and then run the main
 * looper, since nothing queued there happens until it runs. dashboard(points) ties these together
 * and stores the user's id in the id field for later checks.
 */
package com.privavik.quicklyearn;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.privavik.quicklyearn.plugins.SessionManager;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

// Base of the tests: the stand-in server is up and the device is online through a VPN.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Tries up to 600 connections, each with a 500 ms connect timeout and a 100 ms pause after a
     * failure, so it gives up only after at least a minute; the first successful connect returns.
     */
    @BeforeClass
    public static void awaitServer() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the stand-in server did not answer");
    }

    /**
     * Runs before every test, so each test starts connected with a VPN whatever the previous test
     * set.
     */
    @Before
    public void online() {
        setNetwork(true, true);
    }

    static void setNetwork(boolean connected, boolean vpn) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected state still builds an info object, but null is set as the active network,
        // so getActiveNetworkInfo returns null.
        NetworkInfo active = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected ? active : null);
        // As on a device, there is no VPN network info while no VPN runs.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_VPN, vpn ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // A request queue whose network always fails, as when the connection drops.
    static RequestQueue failingQueue() {
        // Every request fails at once with NoConnectionError, which Volley passes to the request's
        // error listener.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        // Without start the queue's dispatchers never take requests off it, and no listener would
        // ever run.
        queue.start();
        return queue;
    }

    // Runs the main looper until the condition holds: Volley delivers its replies there.
    static void await(BooleanSupplier condition) {
        // Gives up after 15 seconds. The condition is checked after each idle, so one that already
        // holds costs a single pass, and await(() -> true) just runs pending main-looper work.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep gives Volley's background threads time to finish a network call
                // between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // A request of the test's own to the stand-in server, to set up or check its state.
    static JSONObject api(String path, String... keysAndValues) {
        try {
            JSONObject body = new JSONObject();
            // Keys and values alternate; an odd count throws on the missing value, which surfaces
            // as an AssertionError.
            for (int i = 0; i < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.rewards.example" + path).openConnection();
            // Enabling output makes the connection send a POST with the JSON object as its body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reads the whole reply and parses it as one JSON object; any failure, including a
            // reply that is not JSON, fails the test.
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int users;

    static String newEmail() {
        // The counter keeps addresses apart within a run and nanoTime across runs, so registration
        // does not meet an address that is already taken.
        return "user" + (++users) + "." + System.nanoTime() + "@mail.example";
    }

    // Registers a user on the server with the given points and logs them in on the device, with
    // age and gender already given. Returns the user's id.
    static String loggedInUser(int points) {
        String email = newEmail();
        String id = registeredUser("Tester", email);
        // A new user's points start at 0, so zero needs no call; the device session gets the same
        // points as text, so device and server agree.
        if (points != 0) api("/add_points.php", "id", id, "points", String.valueOf(points), "Vcode", "1");
        SessionManager user = new SessionManager(RuntimeEnvironment.getApplication());
        user.createSession(id, "Tester", email, "active", String.valueOf(points));
        user.setAge(30);
        user.setGender("female");
        return id;
    }

    // Registers a user on the server alone; returns the id.
    static String registeredUser(String name, String email) {
        api("/register.php", "name", name, "email", email, "password", "secret1", "status", "active");
        try {
            // The id comes from the login reply's data object, so a failed login surfaces here as
            // an AssertionError.
            return api("/auth.php", "sender_email", email, "sender_password", "secret1").getJSONObject("data").getString("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int serverPoints(String id) {
        try {
            // Adding zero changes nothing, and the reply carries the current total, which turns
            // the call into a read.
            return Integer.parseInt(api("/add_points.php", "id", id, "points", "0", "Vcode", "1").getString("points"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The user logged in by dashboard(), by id.
    String id;

    // A logged-in user with these points on the dashboard, the server's settings stored.
    MainActivity dashboard(int points) {
        id = loggedInUser(points);
        MainActivity main = launch();
        // Tests start only once USER's stored version reads 2, instead of racing the launch-time
        // reply.
        await(() -> main.USER.getVersion() == 2);
        return main;
    }

    static View screen(MainActivity main) {
        return main.findViewById(R.id.fragment_container);
    }

    static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    // All the text a view tree shows, one piece a line.
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        // Depth first, parent before children: a dialog with a title and two buttons yields the
        // title line, then each button's label.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String text(Dialog dialog) {
        // A missing dialog reads as empty text, so contains checks fail, or keep await polling,
        // instead of throwing.
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    // Presses the view that shows this text, as a person would.
    static void press(View root, String label) {
        View view = find(root, label);
        // The failure lists every text under the root to show what was on screen instead.
        if (view == null) throw new AssertionError("no view shows " + label + " in:\n" + text(root));
        view.performClick();
        // Idling after the click runs whatever the click posted, such as fragment changes and new
        // dialogs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(Dialog dialog, String label) {
        press(dialog.getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        // Buttons are TextViews, so they match. The label must equal the whole text, and isShown
        // skips views that are hidden themselves or under a hidden parent. The first match in
        // depth-first order wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static ShadowActivity shadowOf(android.app.Activity activity) {
        return Shadows.shadowOf(activity);
    }
}
