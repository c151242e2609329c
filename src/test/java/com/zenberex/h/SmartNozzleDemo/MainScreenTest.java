/*
 * Starts the main screen under Robolectric and checks what happens at start-up and on the main
 * screen's own controls. This covers the demo defaults in SmartNozzleDemo.SNconfigs and the splash
 * image from a file. It also covers copying missing working files behind a wait dialog before the
 * engine starts, and the error when the folder cannot be made. The wireless box and the field
 * reset confirmation are checked too. The engine's activity is read as text lines from engineLog,
 * and LOADED and STARTED are the two lines every good start must end with, in that order.
 */
package com.zenberex.h.SmartNozzleDemo;

import static com.zenberex.h.SmartNozzleDemo.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 to 4: the start, the working files, the wireless box and the field reset. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The image and coverage sizes in the load line match the file lengths of 3072 and 1024 bytes
     * checked after the copy. The start line reports a heading of (0, 1).
     */
    static final String LOADED = "debugLoad image=3072 coverage=1024";
    static final String STARTED = "init heading=0.000,1.000";

    @Test
    public void startShowsTheFullScreenMainScreenWithTheDemoDefaults() {
        SmartNozzleDemo main = startMain();

        // The window must carry the fullscreen flag.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Configurable config = SmartNozzleDemo.SNconfigs;
        assertEquals(SNconstants.unitsLengthFt, config.m_UIunitsLength);
        assertEquals(SNconstants.unitsAreaAcres, config.m_UIunitsArea);
        assertEquals(SNconstants.unitsSpeedMPH, config.m_UIunitsSpeed);
        assertEquals(SNconstants.trailerNotEnabled, config.m_trailerEnabled);
        assertEquals(90.0, config.m_lightBarWidth, 0);
        assertEquals(1.5, config.m_advanceOn, 0);
        assertEquals(1.5, config.m_delayOff, 0);
        assertEquals(0.7, config.m_GPSlatency, 0);
        // Rear axle, hitch and trailer axle distances are kept in feet, so the hitch and trailer
        // axle values times 12 give the 103 and 139 inches the configuration screen shows.
        assertEquals(6.0, config.m_rearAxleDist, 0);
        assertEquals(103.0, config.m_hitchDist * 12, 1e-9);
        assertEquals(139.0, config.m_trailerAxle * 12, 1e-9);
        // 54 nozzles fill the first 54 slots and slot 54 is null. Nozzle 1 sits at y 44.1667 and
        // nozzle 54 at −44.1667, so 88.333 ft over 53 gaps gives 1.6667 ft, or 20 in, between
        // nozzles.
        assertEquals(54, config.m_nNozzles);
        assertEquals(1, config.m_nozzles[0].id);
        assertEquals(44.1667, config.m_nozzles[0].y, 1e-4);
        assertEquals(54, config.m_nozzles[53].id);
        assertEquals(-44.1667, config.m_nozzles[53].y, 1e-4);
        assertEquals(-8.3333, config.m_nozzles[53].x, 1e-4);
        assertTrue(config.m_nozzles[53].enabled);
        assertNull(config.m_nozzles[54]);
        assertTrue(main.radioButtonSmartNozzleMode.isChecked());
        assertFalse(main.radioButtonConventionalMode.isChecked());
        // With no splash file, the image from the layout stays, and it is not a BitmapDrawable.
        assertNotNull(main.ivSplash.getDrawable());
        assertFalse(main.ivSplash.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void splashFileReplacesTheLayoutImage() throws Exception {
        // Writes a 40×30 red JPEG as splash.jpg in the working folder.
        new File("/mnt/sdcard").mkdirs();
        FOLDER.mkdirs();
        File splash = new File(FOLDER, "splash.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(splash)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The static bitmap is cleared so this start reads the file, and it is cleared again in
        // finally so later starts do not get this picture.
        SmartNozzleDemo.bmSplash = null;
        try {
            SmartNozzleDemo main = startMain();
            Bitmap shown = ((BitmapDrawable) main.ivSplash.getDrawable()).getBitmap();
            assertEquals(40, shown.getWidth());
            assertEquals(30, shown.getHeight());
        } finally {
            splash.delete();
            SmartNozzleDemo.bmSplash = null;
        }
    }

    @Test
    public void missingWorkingFilesAreCopiedBehindTheWaitDialogBeforeTheEngineStarts() {
        // Both working files are deleted so that the start must copy them.
        new File("/mnt/sdcard").mkdirs();
        new File(FOLDER, "image.img").delete();
        new File(FOLDER, "coverage.img").delete();
        SmartNozzleDemo main;
        // The copy reads the raw resources through the app's AssetManager; holding its lock keeps
        // the copy at its first read while the screen is looked at.
        synchronized (RuntimeEnvironment.getApplication().getAssets()) {
            main = Robolectric.buildActivity(SmartNozzleDemo.class).setup().get();
            // While the copy is held, the wait dialog shows and the configuration button starts
            // nothing.
            assertTrue(main.waitDialog.isShowing());
            main.buttonConfig.performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Once the lock is released the copy finishes, and the test waits until the engine logs
        // its start.
        waitFor(() -> engineLog().contains(STARTED));

        assertFalse(main.waitDialog.isShowing());
        assertEquals(3072, new File(FOLDER, "image.img").length());
        assertEquals(1024, new File(FOLDER, "coverage.img").length());
        // The engine log holds only the load line and then the start line.
        assertEquals(Arrays.asList(LOADED, STARTED), engineLog());
    }

    @Test
    public void presentWorkingFilesStartTheEngineAtOnce() {
        // A first start runs, then the log is cleared so that only the second start's lines are
        // compared.
        startMain();
        ShadowLog.clear();

        SmartNozzleDemo main = Robolectric.buildActivity(SmartNozzleDemo.class).setup().get();

        assertEquals(Arrays.asList(LOADED, STARTED), engineLog());
        assertFalse(main.waitDialog.isShowing());
        assertTrue(main.properConfig);
    }

    @Test
    public void folderThatCannotBeMadeShowsTheErrorAndLeavesTheButtonsInert() {
        // The card folder is renamed away so that the working folder cannot be made, and finally
        // renames it back for the tests that follow.
        File card = new File("/mnt/sdcard");
        File aside = new File("/mnt/sdcard-set-aside-by-test");
        card.mkdirs();
        assertTrue(card.renameTo(aside));
        try {
            SmartNozzleDemo main = Robolectric.buildActivity(SmartNozzleDemo.class).setup().get();
            waitFor(() -> main.alertDialog.isShowing());
            assertEquals("Smart Nozzle Configuration Error", titleOf(main.alertDialog));
            assertFalse(main.waitDialog.isShowing());
            // The number of dialogs shown is counted so that the four presses below are seen to
            // add none.
            int dialogs = ShadowDialog.getShownDialogs().size();

            main.buttonReset.performClick();
            main.buttonMap.performClick();
            main.buttonGuidance.performClick();
            main.buttonConfig.performClick();
            idle();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertTrue(main.alertDialog.isShowing());
            assertNull(shadowOf(main).getNextStartedActivity());
            assertNull(main.getFragmentManager().findFragmentByTag(""));
            // Besides no new dialog, no activity starts, no guidance fragment is added and the
            // engine logs nothing.
            assertTrue(engineLog().isEmpty());
        } finally {
            assertTrue(aside.renameTo(card));
        }
    }

    @Test
    public void wirelessForcesConventionalModeAndUntickingReenablesSmartNozzle() {
        SmartNozzleDemo main = startMain();

        // Ticking wireless forces conventional mode and disables the Smart Nozzle button.
        // Unticking enables the button again but leaves conventional mode checked.
        main.checkBoxWireless.performClick();
        assertTrue(main.radioButtonConventionalMode.isChecked());
        assertFalse(main.radioButtonSmartNozzleMode.isChecked());
        assertFalse(main.radioButtonSmartNozzleMode.isEnabled());

        main.checkBoxWireless.performClick();
        assertTrue(main.radioButtonSmartNozzleMode.isEnabled());
        assertTrue(main.radioButtonConventionalMode.isChecked());
    }

    @Test
    public void resetFieldAsksFirstAndOnlyYesClearsTheField() {
        SmartNozzleDemo main = startMain();

        // Reset first asks for confirmation. The neutral button only closes the question, and no
        // reset line appears.
        main.buttonReset.performClick();
        AlertDialog confirm = latestAlert();
        assertEquals("Confirm field Reset", titleOf(confirm));
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(engineLog().stream().anyMatch(line -> line.startsWith("resetField")));

        main.buttonReset.performClick();
        // Yes adds the reset line, reporting the 1024 coverage bytes cleared, as the last engine
        // line.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("resetField coverage cleared=1024", engineLog().get(engineLog().size() - 1));
    }
}
