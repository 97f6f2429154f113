package com.cylanor.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper that does the host's part: it launches the manifest's launcher activity and runs each
 * activity the app starts as Android would: the one below is paused and stopped, a running one of the
 * same class gets a SINGLE_TOP/CLEAR_TOP intent through onNewIntent, CLEAR_TASK finishes the others, and a
 * finishing activity is destroyed, hands its result to the one that asked for it, and the one below
 * comes back. Intents for other apps (phone, share, browser) are kept in {@link #outside}.
 */
public final class Host {

    /** Intents the app sent to other apps, oldest first. */
    public static final List<Intent> outside = new ArrayList<>();

    private static final List<Entry> stack = new ArrayList<>();

    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Activity requester;
        int requestCode;
        boolean stopped;
    }

    private Host() {
    }

    /** Starts the launcher, lets the 2 s splash pass and returns the screen then shown. */
    public static Activity launch() {
        stack.clear();
        outside.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        Backend.idle(2500);
        return follow();
    }

    /** Brings up the activities started since the last call and returns the top one. */
    public static Activity follow() {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        while (changed) {
            changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
                        : shadowOf(stack.get(0).controller.get()).getNextStartedActivityForResult();
                started.add(0, new ShadowActivity.IntentForResult(next, forResult == null ? -1 : forResult.requestCode));
            }
            for (ShadowActivity.IntentForResult one : started) {
                changed = true;
                if (one.intent.getComponent() != null && one.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(one.intent, one.requestCode);
                } else {
                    outside.add(one.intent);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.controller.get().isFinishing()) {
                    changed = true;
                    stack.remove(i);
                    if (!entry.stopped) {
                        entry.controller.pause().stop();
                    }
                    entry.controller.destroy();
                    if (entry.requestCode >= 0 && stack.contains(find(entry.requester))) {
                        // by the request code it was started with: receiveResult looks it up by intent, and a
                        // later intent for the same screen (e.g. with extras) replaces that code
                        shadowOf(entry.requester).callOnActivityResult(entry.requestCode,
                                shadowOf(entry.controller.get()).getResultCode(), shadowOf(entry.controller.get()).getResultIntent());
                    }
                }
            }
            Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && top.stopped) {
                top.stopped = false;
                top.controller.restart().resume();
                changed = true;
            }
            Backend.idle(0);
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The user leaves the app from this screen (Home) and comes back to it. */
    public static void leaveAndReturn(Activity screen) {
        find(screen).controller.pause().stop().restart().resume();
        Backend.idle(0);
    }

    private static Entry find(Activity activity) {
        for (Entry entry : stack) {
            if (entry.controller.get() == activity) {
                return entry;
            }
        }
        return null;
    }

    /** Waits until the screen on top is of the given class and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T await(Class<T> screen) {
        Activity[] top = new Activity[1];
        Backend.waitFor(screen.getSimpleName(), () -> screen.isInstance(top[0] = follow()));
        return (T) top[0];
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean reuse = (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0;
        for (int i = stack.size() - 1; i >= 0 && reuse; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().getClass() == type) {
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (int j = i + 1; j < stack.size(); j++) {
                        stack.get(j).controller.get().finish();
                    }
                } else if (i != stack.size() - 1) {
                    break;
                }
                // Android pauses a resumed activity around onNewIntent, so onResume follows it
                boolean resumed = !entry.stopped;
                if (resumed) {
                    entry.controller.pause();
                }
                entry.controller.newIntent(intent);
                if (resumed) {
                    entry.controller.resume();
                }
                return;
            }
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        entry.requester = top == null ? null : top.controller.get();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry other : stack) {
                other.controller.get().finish();
            }
        } else if (top != null && !top.stopped && !top.controller.get().isFinishing()) {
            top.controller.pause().stop();
            top.stopped = true;
        }
        entry.controller = Robolectric.buildActivity(type, intent);
        stack.add(entry);
        entry.controller.setup();
    }

    /** The view with this id name on the screen, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity screen, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        return id == 0 ? null : (T) screen.findViewById(id);
    }

    public static boolean hasView(Activity screen, String idName) {
        View view = view(screen, idName);
        return view != null && view.isShown();
    }

    /** Types into a field, clicks a view and runs what the click posted. */
    public static void type(Activity screen, String idName, String text) {
        ((TextView) view(screen, idName)).setText(text);
    }

    public static void click(Activity screen, String idName) {
        view(screen, idName).performClick();
        Backend.idle(0);
    }

    /** Logs in on the login screen as a user does: e-mail, Next, password, Log in; returns the map screen. */
    public static Activity logIn(Activity login, String email, String password) {
        type(login, "etEmail", email);
        click(login, "btnNext");
        Backend.waitFor("password page", () -> hasView(login, "etPassword"));
        type(login, "etPassword", password);
        click(login, "btnLogin");
        return await(com.cylanor.client.activities.MainActivity.class);
    }

    /** From a fresh start: the launcher, then the demo account's login, returning the map screen. */
    public static com.cylanor.client.activities.MainActivity loggedIn() throws Exception {
        Backend.start();
        return (com.cylanor.client.activities.MainActivity) logIn(launch(), "demo@example.com", "demo1234");
    }

    /**
     * From a fresh start, places an order as a user does: location allowed and a GPS fix at
     * Römerberg 23, the first suggested destination tapped (Zeil 106), the default taxi offered at
     * a price, "choose taxi", "confirm" (no comment, cash). Returns the map screen once it waits for
     * a driver (WaitingFragment); the stand-in then holds the order in state D (GET /stub/orders).
     */
    public static com.cylanor.client.activities.MainActivity placeOrder() throws Exception {
        com.cylanor.client.activities.MainActivity main = BookingJobsTest.offered();
        click(main, "btnCarsChooseTaxi");
        click(main, "btnConfirm");
        Backend.waitFor("waiting for a driver", () -> follow() == main && hasView(main, "tvWaitingTimer"));
        return main;
    }
}
