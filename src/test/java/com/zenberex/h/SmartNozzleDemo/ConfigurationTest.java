/*
 * Drives the configuration screen through Robolectric from the main screen and checks what it
 * shows, how it converts between units, which values it refuses and which controls only show the
 * demo notice. openConfiguration is the shared entry point, and DiagnosticManualTest reuses it.
 * The enter and assertRefused helpers imitate typing a value and pressing Next. Each field's
 * checks run on that editor action and again when focus leaves the field. The shared
 * SmartNozzleDemo.SNconfigs object is where unit choices land at once, while accepted values are
 * read from the screen's m_tempConfig in feet.
 */
package com.zenberex.h.SmartNozzleDemo;

import static com.zenberex.h.SmartNozzleDemo.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the configuration screen, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Starts the main screen, presses its configuration button and returns the activity that the
     * press started, already running.
     */
    static DialogConfiguration openConfiguration() {
        SmartNozzleDemo main = startMain();
        main.buttonConfig.performClick();
        return open(main, DialogConfiguration.class).get();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Focus comes first so that the field is the one that later loses focus. The Next action runs
     * the field's editor-action handling, where these tests see values checked, converted and
     * stored.
     */
    static void enter(EditText field, String value) {
        field.requestFocus();
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Takes the alert that was latest before the action, so an older alert still on screen cannot
     * pass for the notice.
     */
    static void assertNoticeAfter(AlertDialog before) {
        assertNotSame(before, latestAlert());
        assertEquals("Smart Nozzle demo software", titleOf(latestAlert()));
        assertEquals("This feature is not available on the demo software", messageOf(latestAlert()));
    }

    /** A value past the field's limit is refused on Next and again when focus leaves, which comes back. */
    static void assertRefused(DialogConfiguration config, EditText field, String value, String message) {
        // The shown text is kept so that it can be put back at the end, leaving an in-limit value
        // for the calls that follow.
        String shown = text(field);
        enter(field, value);
        assertEquals(message, messageOf(latestAlert()));
        assertTrue(field.hasFocus());
        latestAlert().dismiss();

        (field == config.etGPSLatency ? config.etDelayOff : config.etGPSLatency).requestFocus();
        assertTrue(latestAlert().isShowing());
        assertEquals(message, messageOf(latestAlert()));
        // Focus returns to the refused field only after the looper runs, so 100 ms of idling comes
        // before the check.
        idleFor(100);
        assertTrue(field.hasFocus());
        // Only the text is put back, with no editor action, so no further check runs.
        field.setText(shown);
    }

    @Test
    public void configurationShowsTheMainScreenDefaultsInFeetAndInches() {
        DialogConfiguration config = openConfiguration();

        // The screen starts from the main screen's defaults: feet, acres and mph.
        assertTrue(config.configFeet.isChecked());
        assertTrue(config.configAcres.isChecked());
        assertTrue(config.configMPH.isChecked());
        assertEquals(config.getString(R.string.ConfigOverlapAdvanceOnF), text(config.tvAdvanceOn));
        assertEquals(config.getString(R.string.ConfigGPSRearAxleLabelF), text(config.tvRearAxleDistance));
        // Feet show two decimals, and rear axle distance shows inches: the stored 6.0 ft appears
        // as 72.0.
        assertEquals("1.50", text(config.etAdvanceOn));
        assertEquals("1.50", text(config.etDelayOff));
        assertEquals("0.70", text(config.etGPSLatency));
        assertEquals("72.0", text(config.etRearAxleDistance));
        // While the trailer is off, both trailer fields read "---" and are disabled, and the radar
        // buttons are off too.
        assertEquals("---", text(config.etTrailerHitchDist));
        assertEquals("---", text(config.etTrailerAxleDist));
        assertFalse(config.etTrailerHitchDist.isEnabled());
        assertFalse(config.etTrailerAxleDist.isEnabled());
        assertFalse(config.bRadarConfigIncrease.isEnabled());
        assertEquals("54", text(config.etBoomNnozzles));
    }

    @Test
    public void unitButtonsApplyAtOnceAndRelabelAndConvertTheFields() {
        DialogConfiguration config = openConfiguration();

        // A unit press applies to SNconfigs straight away. Lengths are converted too: 1.50 ft ×
        // 0.3048 = 0.4572, shown as "0.46" m, and 72 in × 2.54 = 182.88, shown as "182.9" cm.
        config.configMetre.performClick();
        assertEquals(SNconstants.unitsLengthMetre, SmartNozzleDemo.SNconfigs.m_UIunitsLength);
        assertEquals(config.getString(R.string.ConfigOverlapAdvanceOnM), text(config.tvAdvanceOn));
        assertEquals(config.getString(R.string.ConfigGPSRearAxleLabelM), text(config.tvRearAxleDistance));
        assertEquals("0.46", text(config.etAdvanceOn));
        assertEquals("182.9", text(config.etRearAxleDistance));

        config.configHectares.performClick();
        config.configKPH.performClick();
        assertEquals(SNconstants.unitsAreaHectares, SmartNozzleDemo.SNconfigs.m_UIunitsArea);
        assertEquals(SNconstants.unitsSpeedKPH, SmartNozzleDemo.SNconfigs.m_UIunitsSpeed);
        assertEquals(config.getString(R.string.ConfigRadarTextIncreaseKPH), text(config.tvRadarConfigIncrease));

        // Switching back to feet converts from the stored value, so 72.0 inches comes back
        // unchanged.
        config.configFeet.performClick();
        assertEquals(SNconstants.unitsLengthFt, SmartNozzleDemo.SNconfigs.m_UIunitsLength);
        assertEquals("72.0", text(config.etRearAxleDistance));
    }

    @Test
    public void eachFieldRefusesValuesPastItsLimitInTheUnitsShownAndGetsFocusBack() {
        DialogConfiguration config = openConfiguration();
        // The trailer is enabled first so that the hitch and trailer axle fields take input and
        // can be refused.
        config.cbTrailerEnable.performClick();

        // Limits are given in the unit each field shows: feet, inches, seconds or a nozzle count.
        assertRefused(config, config.etDelayOff, "10.5", "Value must be less than 10.0 Feet");
        assertRefused(config, config.etAdvanceOn, "10.5", "Value must be less than 10.0 Feet");
        assertRefused(config, config.etRearAxleDistance, "361", "Value must be less than 360.0 Inches");
        assertRefused(config, config.etTrailerHitchDist, "601", "Value must be less than 600.0 Inches");
        assertRefused(config, config.etTrailerAxleDist, "851", "Value must be less than 850.0 Inches");
        assertRefused(config, config.etGPSLatency, "1.6", "Value must be less than 1.5 Seconds");
        assertRefused(config, config.etBoomNnozzles, "351", "Value must be less than 350 Nozzles");

        // After the switch to metres, the length fields state their limits in metres or
        // centimetres. Latency and nozzle count do not depend on length units and are not checked
        // again.
        config.configMetre.performClick();
        assertRefused(config, config.etDelayOff, "3.1", "Value must be less than 3.0 Metres");
        assertRefused(config, config.etAdvanceOn, "3.1", "Value must be less than 3.0 Metres");
        assertRefused(config, config.etRearAxleDistance, "901", "Value must be less than 900 Centimetres");
        assertRefused(config, config.etTrailerHitchDist, "1501", "Value must be less than 1500 Centimetres");
        assertRefused(config, config.etTrailerAxleDist, "2101", "Value must be less than 2100.0 Centimetres");
    }

    @Test
    public void acceptedValuesAreStoredInFeetAndShownAgainInTheUnitsChosen() {
        DialogConfiguration config = openConfiguration();

        // An entry of 30 inches is stored as 30 / 12 = 2.5 ft and shown again with one decimal.
        enter(config.etRearAxleDistance, "30");
        assertEquals(2.5, config.m_tempConfig.m_rearAxleDist, 1e-9);
        assertEquals("30.0", text(config.etRearAxleDistance));
        // A comma is taken as the decimal point: "1,5" is stored as 1.5 and shown as "1.50".
        enter(config.etDelayOff, "1,5");
        assertEquals(1.5, config.m_tempConfig.m_delayOff, 1e-9);
        assertEquals("1.50", text(config.etDelayOff));

        config.configMetre.performClick();
        // In metres, 1 m is stored as Misc.M2FT feet, and 100 cm is also 1 m, so it gives the same
        // stored value.
        enter(config.etDelayOff, "1");
        assertEquals(Misc.M2FT, config.m_tempConfig.m_delayOff, 1e-9);
        assertEquals("1.00", text(config.etDelayOff));
        enter(config.etRearAxleDistance, "100");
        assertEquals(Misc.M2FT, config.m_tempConfig.m_rearAxleDist, 1e-9);
    }

    @Test
    public void trailedAndRadarBoxesEnableTheirControls() {
        DialogConfiguration config = openConfiguration();

        // Ticking the trailer box fills in 103.0 and 139.0 inches. In metric these become 103 ×
        // 2.54 = 261.62, shown as 261.6, and 139 × 2.54 = 353.06, shown as 353.1. Unticking brings
        // back "---" and the disabled fields.
        config.cbTrailerEnable.performClick();
        assertTrue(config.etTrailerHitchDist.isEnabled());
        assertTrue(config.etTrailerAxleDist.isEnabled());
        assertEquals("103.0", text(config.etTrailerHitchDist));
        assertEquals("139.0", text(config.etTrailerAxleDist));
        config.configMetre.performClick();
        assertEquals("261.6", text(config.etTrailerHitchDist));
        assertEquals("353.1", text(config.etTrailerAxleDist));
        config.cbTrailerEnable.performClick();
        assertEquals("---", text(config.etTrailerHitchDist));
        assertFalse(config.etTrailerAxleDist.isEnabled());

        // The radar box enables both step buttons, and each one then shows only the demo notice.
        config.cbRadarConfigEnable.performClick();
        assertTrue(config.bRadarConfigIncrease.isEnabled());
        assertTrue(config.bRadarConfigDecrease.isEnabled());
        for (View radar : new View[] {config.bRadarConfigIncrease, config.bRadarConfigDecrease}) {
            AlertDialog before = latestAlert();
            radar.performClick();
            assertNoticeAfter(before);
        }
    }

    @Test
    public void demoOnlyButtonsShowTheNoticeAndAnAcceptedNozzleCountReturnsTo54() {
        DialogConfiguration config = openConfiguration();
        // Assigning CAN addresses and saving the configuration are demo-only, and each shows the
        // notice.
        for (View demoOnly : new View[] {config.bAssignCANadd, config.bSaveConfig}) {
            AlertDialog before = latestAlert();
            demoOnly.performClick();
            assertNoticeAfter(before);
        }

        // A new nozzle count confirmed with Done shows the notice and the field goes back to 54.
        AlertDialog before = latestAlert();
        config.etBoomNnozzles.requestFocus();
        config.etBoomNnozzles.setText("60");
        config.etBoomNnozzles.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNoticeAfter(before);
        assertEquals("54", text(config.etBoomNnozzles));

        // Focus leaving the field does the same, and the stored count stays at 54.
        before = latestAlert();
        config.etBoomNnozzles.setText("60");
        config.etDelayOff.requestFocus();
        assertNoticeAfter(before);
        assertEquals("54", text(config.etBoomNnozzles));
        assertEquals(54, config.m_tempConfig.m_nNozzles);
    }

    @Test
    public void boomEditAndDiagnosticOpenTheirScreensAndQuitCloses() {
        DialogConfiguration config = openConfiguration();

        // getNextStartedActivity hands out started intents in order, so each check sees the screen
        // its own button opened. Quit finishes the configuration activity.
        config.bBoomEdit.performClick();
        assertEquals(DialogNozzleConfig.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        config.bDiagnosticManual.performClick();
        assertEquals(DialogDiagnosticManual.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        config.bQuitConfig.performClick();
        assertTrue(config.isFinishing());
    }
}
