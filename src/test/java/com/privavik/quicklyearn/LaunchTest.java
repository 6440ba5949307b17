package com.privavik.quicklyearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The start, as Android makes it: the launcher intent from the manifest. Prints the first screen.
public class LaunchTest extends AppTest {
    @Test
    public void launcherOpensLoginWhenLoggedOut() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        Activity launched = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        Intent next = shadowOf(launched).getNextStartedActivity();
        assertEquals(Authenticate.class.getName(), next.getComponent().getClassName());
        Authenticate login = Robolectric.buildActivity(Authenticate.class, next).setup().get();
        StringBuilder screen = new StringBuilder("First screen: " + login.getClass().getSimpleName() + "\n");
        print(login.getWindow().getDecorView(), screen);
        System.out.println(screen);
        assertNotNull(login.findViewById(R.id.email));
        assertNotNull(login.findViewById(R.id.password_main));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            out.append("  [").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
