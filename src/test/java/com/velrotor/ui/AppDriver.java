package com.velrotor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.SpiceService;
import com.velrotor.stubs.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part around the app in Robolectric: binds the RoboSpice service the activities
 * ask for, grants the permissions a user grants, runs the main looper while replies arrive from the
 * stand-in servers, and starts each activity the app starts, printing its class and its texts.
 * When the test ends, its screens close and its RoboSpice services end their requests (endTest).
 */
public final class AppDriver {

    /** The longest a step waits for the event that ends it; it goes on as soon as the event comes. */
    public static final long WAIT_MS = 60000;

    private static boolean serversStarted;

    /** The screens and RoboSpice services of the running test. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final List<SpiceService> services = new ArrayList<>();

    private Activity current;

    /**
     * Starts the stand-in servers once for the test run, on the port the app's settings point at
     * (velrotor.stub_port, 8085 by default). Tests reach their state through VelrotorServer's hooks.
     */
    public static synchronized void startServers() {
        if (serversStarted) {
            return;
        }
        try {
            StandIns.start(Integer.getInteger("velrotor.stub_port", 8085));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers could not start", e);
        }
        serversStarted = true;
    }

    public AppDriver() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Jackson2SpringAndroidSpiceService service =
                Robolectric.buildService(Jackson2SpringAndroidSpiceService.class).create().get();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Jackson2SpringAndroidSpiceService.class), service.onBind(new Intent()));
    }

    /** An activity of the test, to be driven through its lifecycle; it is closed when the test ends. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller;
    }

    /** Starts an activity the way the launcher or a caller's intent would. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = build(type, intent).setup().get();
        show(activity);
        current = activity;
        return activity;
    }

    /** Starts the app from its launcher intent. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        return start(SplashScreen.class, intent);
    }

    public Activity current() {
        return current;
    }

    /**
     * Runs the looper (also its delayed posts) until the app starts an activity of the wanted type,
     * following every activity started on the way; null if none comes.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> wanted) {
        return until(() -> wanted.isInstance(current)) ? (T) current : null;
    }

    /** Runs the looper, following started activities, until the condition holds; tells whether it held. */
    public boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Runs the main looper, starting no activity, until the condition holds; tells whether it held. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause();
        }
        return true;
    }

    /** Runs the looper for a while, following started activities (the README's start command). */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * Ends what the test left running, as the end of its process does: its screens close from the
     * top down (each stops its own requests and listeners), then its RoboSpice services end theirs.
     */
    static void endTest() throws ReflectiveOperationException, InterruptedException {
        while (!screens.isEmpty()) {
            screens.remove(screens.size() - 1).close();
        }
        while (!services.isEmpty()) {
            SpiceService service = services.remove(0);
            service.onDestroy();
            Object runner = field(field(service, "requestProcessor"), "requestRunner");
            if (!((ExecutorService) field(runner, "executorService")).awaitTermination(WAIT_MS, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("a request of the test did not end");
            }
        }
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                start(type, next);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] not in the app: " + next.getComponent().getClassName());
            }
            return;
        }
        pause();
    }

    /** Lets the app's other threads (requests, tasks) run a moment. */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts the activity and any dialog show. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getName() + " " + texts(activity));
    }
}
