/*
 * Drives the manual diagnostic screen, which is opened from the configuration screen that
 * ConfigurationTest opens. The tests cover the send buttons and the time each one reports, the
 * high and low current buttons and the eight solenoid boxes, and the range check on the module
 * number. openDiagnostics idles the looper a second after opening. solenoid looks up the boxes by
 * a 1-based number through SOLENOIDS.
 */
package com.zenberex.h.SmartNozzleDemo;

import static com.zenberex.h.SmartNozzleDemo.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

/** Job 11: the manual diagnostic screen, reached through the configuration screen. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticManualTest {
    /**
     * The eight solenoid checkbox ids, in order, so that solenoid n is at index n − 1.
     */
    static final int[] SOLENOIDS = {R.id.checkBoxDiagModuleMod1, R.id.checkBoxDiagModuleMod2,
            R.id.checkBoxDiagModuleMod3, R.id.checkBoxDiagModuleMod4, R.id.checkBoxDiagModuleMod5,
            R.id.checkBoxDiagModuleMod6, R.id.checkBoxDiagModuleMod7, R.id.checkBoxDiagModuleMod8};

    /**
     * Opens the screen through the configuration screen's diagnostic button, then idles a second
     * before returning it.
     */
    static DialogDiagnosticManual openDiagnostics() {
        DialogConfiguration config = ConfigurationTest.openConfiguration();
        config.bDiagnosticManual.performClick();
        DialogDiagnosticManual diagnostics = open(config, DialogDiagnosticManual.class).get();
        idleFor(1000);
        return diagnostics;
    }

    /**
     * n runs from 1 to 8, and any other value falls outside the array.
     */
    static CheckBox solenoid(DialogDiagnosticManual diagnostics, int n) {
        return diagnostics.findViewById(SOLENOIDS[n - 1]);
    }

    @Test
    public void eachSendButtonShowsItsMessageAndTheTimeAsLastSent() {
        DialogDiagnosticManual diagnostics = openDiagnostics();
        // buttons and messages are parallel arrays: the same index pairs a button with the message
        // its press must show.
        int[] buttons = {R.id.buttonDiagManInCabVer, R.id.buttonDiagWirelessVer, R.id.buttonDiagLeftToken,
                R.id.buttonDiagRightToken, R.id.buttonDiagModuleVersion, R.id.buttonDiagModuleToken,
                R.id.buttonDiagModuleAddress, R.id.buttonDiagModuleActivate};
        String[] messages = {"getInCabVersion", "getWirelessVersion", "setWirelessLeftToken",
                "setWirelessRightToken", "getModuleVersion", "setModuleToken", "setModuleAddress",
                "setActiveSolenoid"};
        // The sent time is compared in the form hours, minutes, seconds.
        SimpleDateFormat hhmmss = new SimpleDateFormat("HHmmss");
        for (int i = 0; i < buttons.length; i++) {
            // The clock moves on a second before each press, so the expected time differs every
            // round and a time left over from the previous press would not match.
            idleFor(1000);
            diagnostics.findViewById(buttons[i]).performClick();

            assertEquals(messages[i], diagnostics.m_tvCANsentMSG.getText().toString());
            // The device's clock here is Robolectric's, which stands still between idles.
            assertEquals(hhmmss.format(new Date(ShadowSystem.currentTimeMillis())),
                    diagnostics.m_tvCANsentMSGTime.getText().toString());
        }
    }

    @Test
    public void currentButtonsClearTheSolenoidsAndEnableAllOrOnlyTheFirstTwo() {
        DialogDiagnosticManual diagnostics = openDiagnostics();
        // All eight boxes are ticked first so that the clearing can be seen.
        for (int n = 1; n <= 8; n++) solenoid(diagnostics, n).setChecked(true);

        // High current clears every box and leaves only solenoids 1 and 2 enabled.
        diagnostics.m_rbHiCurrent.performClick();
        for (int n = 1; n <= 8; n++) {
            assertFalse(solenoid(diagnostics, n).isChecked());
            assertEquals(n <= 2, solenoid(diagnostics, n).isEnabled());
        }

        // One box is ticked again so that low current is seen to clear as well while it enables
        // all eight.
        solenoid(diagnostics, 1).setChecked(true);
        diagnostics.m_rbLowCurrent.performClick();
        for (int n = 1; n <= 8; n++) {
            assertFalse(solenoid(diagnostics, n).isChecked());
            assertTrue(solenoid(diagnostics, n).isEnabled());
        }
    }

    @Test
    public void moduleNumberOver350ShowsTheRangeErrorAndTheFieldIsRewrittenAsParsed() {
        DialogDiagnosticManual diagnostics = openDiagnostics();
        EditText module = diagnostics.m_etModuleNumber;
        // The module number field holds focus as soon as the screen opens.
        assertTrue(module.hasFocus());

        // An entry of 351 is over the limit: the range error shows and focus stays on the field.
        module.setText("351");
        module.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Number of modules must be less than 350", messageOf(latestAlert()));
        assertTrue(module.hasFocus());

        // The latest alert is kept so the following entries are seen to raise none. "abc" is
        // rewritten as "0" and "007" as "7".
        AlertDialog before = latestAlert();
        module.setText("abc");
        module.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("0", module.getText().toString());
        module.setText("007");
        module.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("7", module.getText().toString());
        assertSame(before, latestAlert());

        // Losing focus runs the same range check as Done.
        module.setText("400");
        module.clearFocus();
        assertNotSame(before, latestAlert());
        assertEquals("Number of modules must be less than 350", messageOf(latestAlert()));
    }
}
