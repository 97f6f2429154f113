package com.cylanor.client;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the launcher activity of the manifest in Robolectric against the backend
 * stand-in and prints what the screen shows; with -Demail and -Dpassword it then logs in on that
 * screen and prints the next one. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity screen = Host.launch();
        print(screen);
        String email = System.getProperty("email");
        if (email != null && Host.hasView(screen, "etEmail")) {
            Activity map = Host.logIn(screen, email, System.getProperty("password", ""));
            // the map's own 2 s splash, then its connection panel until the socket is up
            Backend.idle(2500);
            Backend.waitFor("the socket", () -> !Host.hasView(map, "rlConnectionPanel"));
            print(map);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // hidden, or laid out off the screen (a pager's next page)
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
