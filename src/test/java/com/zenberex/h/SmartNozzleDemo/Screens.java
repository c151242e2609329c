package com.zenberex.h.SmartNozzleDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Runs the app as a user does: the launcher activity first, then the screens that it opens. */
final class Screens {
    static final File FOLDER = new File("/mnt/sdcard/SmartNozzle");

    /** Starts the main screen on a device that has /mnt/sdcard, and waits until its start is over. */
    static SmartNozzleDemo startMain() {
        new File("/mnt/sdcard").mkdirs();
        SmartNozzleDemo main = Robolectric.buildActivity(SmartNozzleDemo.class).setup().get();
        waitFor(() -> engineLog().contains("init heading=0.000,1.000") || main.alertDialog.isShowing());
        return main;
    }

    /** Runs the main looper until done holds; the copy of the working files runs on its own thread. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen that from has just started, as the system does. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        T activity = controller.get();
        // On a device the first field has focus as the screen opens, and getCurrentFocus tells
        // so; Robolectric's getCurrentFocus tells only what it is given.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        return controller;
    }

    static List<String> engineLog() {
        return ShadowLog.getLogsForTag("SmartNozzleEngine").stream().map(item -> item.msg)
                .collect(Collectors.toList());
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String messageOf(AlertDialog alert) {
        return String.valueOf(shadowOf(alert).getMessage());
    }

    static String titleOf(AlertDialog alert) {
        return String.valueOf(shadowOf(alert).getTitle());
    }

    /** Sends one finger's event to the view, as the touch screen does. */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Sends a two-finger event to the view. */
    static void touch(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] places = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[1].id = 1;
        places[0].x = x0;
        places[0].y = y0;
        places[1].x = x1;
        places[1].y = y1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
