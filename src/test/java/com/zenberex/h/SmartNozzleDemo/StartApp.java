/*
 * Launches the main screen without a display and dumps what it shows: the engine's log lines, one
 * line if the start-up alert is showing, each text widget in the view tree with its check and
 * enabled state, and a PNG of the drawn window written under target.
 */
package com.zenberex.h.SmartNozzleDemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the launcher activity run on Robolectric, the host here, on a 1280x800 tablet.
 * Run with `mvn test -Dtest=StartApp`; plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SmartNozzleDemo main = Screens.startMain();

        for (String line : Screens.engineLog()) System.out.println("engine: " + line);
        // Only whether the alert shows is read; the printed title is fixed text.
        if (main.alertDialog.isShowing()) System.out.println("dialog: Smart Nozzle Configuration Error");
        View screen = main.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's size; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/SmartNozzleDemo.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/SmartNozzleDemo.png");
    }

    /**
     * Walks the tree depth first, parents before children; compound buttons such as checkboxes add
     * [x] or [ ], and disabled views add (disabled).
     */
    static void print(View view) {
        if (view instanceof TextView) {
            String state = view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("screen: " + ((TextView) view).getText() + state
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
