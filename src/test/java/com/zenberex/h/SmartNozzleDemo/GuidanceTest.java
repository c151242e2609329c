/*
 * Drives the guidance dialog that sets the light-bar width, which is shown in the display unit but
 * stored in feet in SmartNozzleDemo.SNconfigs and sent to the engine. openGuidance opens the
 * dialog from the main screen and reads the dialog fragment from the static
 * SmartNozzleDemo.dialogGuidance. enter types a width and presses OK. widthSent searches the
 * engine log for a width request. The tests cover feet and metres, the range errors, text that
 * cannot be parsed, Cancel, and the dialog surviving a recreated screen.
 */
package com.zenberex.h.SmartNozzleDemo;

import static com.zenberex.h.SmartNozzleDemo.Screens.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 5: the light-bar width, shown in the display unit and kept in feet. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

    /**
     * Idling after the press lets the fragment's dialog show before it is checked.
     */
    static DialogGuidance openGuidance(SmartNozzleDemo main) {
        main.buttonGuidance.performClick();
        idle();
        DialogGuidance guidance = (DialogGuidance) SmartNozzleDemo.dialogGuidance;
        assertTrue(guidance.getDialog().isShowing());
        return guidance;
    }

    /**
     * Idling after OK lets the dismissal or the error alert happen before the caller checks.
     */
    static void enter(DialogGuidance guidance, String width) {
        guidance.m_tvWidth.setText(width);
        guidance.guidanceButtonOK.performClick();
        idle();
    }

    /**
     * True if any engine log line starts with the width request.
     */
    static boolean widthSent() {
        return engineLog().stream().anyMatch(line -> line.startsWith("setLightBarWidth"));
    }

    @Test
    public void okStoresTheWidthShownInFeetAndSendsItToTheEngine() {
        DialogGuidance guidance = openGuidance(startMain());
        // The default 90 ft is shown as "90.0" with the unit label "(Feet)".
        assertEquals("90.0", guidance.m_tvWidth.getText().toString());
        assertEquals("(Feet)", guidance.m_tvUnits.getText().toString());

        // OK stores 120 ft, logs the width with three decimals and dismisses the dialog, which
        // leaves getDialog null.
        enter(guidance, "120");

        assertEquals(120.0, SmartNozzleDemo.SNconfigs.m_lightBarWidth, 0);
        assertTrue(engineLog().contains("setLightBarWidth width=120.000"));
        assertNull(guidance.getDialog());
    }

    @Test
    public void metresAreShownAndTakenWhileFeetAreStored() {
        SmartNozzleDemo main = startMain();
        // Metres are set on SNconfigs before the dialog opens, and the stored 90 ft shows as 90 ×
        // 0.3048 = 27.432, or "27.4".
        SmartNozzleDemo.SNconfigs.m_UIunitsLength = SNconstants.unitsLengthMetre;
        DialogGuidance guidance = openGuidance(main);
        assertEquals("27.4", guidance.m_tvWidth.getText().toString());
        assertEquals("(Meters)", guidance.m_tvUnits.getText().toString());

        // 30 m is stored and sent as 30 / 0.3048 = 98.4252 ft, logged as 98.425.
        enter(guidance, "30");

        assertEquals(98.425, SmartNozzleDemo.SNconfigs.m_lightBarWidth, 1e-3);
        assertTrue(engineLog().contains("setLightBarWidth width=98.425"));
    }

    @Test
    public void widthOutsideTheRangeShowsTheErrorInTheDisplayUnitAndKeepsTheDialogOpen() {
        SmartNozzleDemo main = startMain();
        DialogGuidance guidance = openGuidance(main);

        // 400 ft is out of range: the feet error shows and the dialog stays open.
        enter(guidance, "400");
        assertEquals(main.getString(R.string.GuidanceRangeErrorFt), messageOf(latestAlert()));
        assertTrue(guidance.getDialog().isShowing());

        // The unit is switched while the dialog is open, and the metre error then appears for 0.2,
        // so the unit is read when OK is pressed.
        SmartNozzleDemo.SNconfigs.m_UIunitsLength = SNconstants.unitsLengthMetre;
        enter(guidance, "0.2");
        assertEquals(main.getString(R.string.GuidanceRangeErrorMetre), messageOf(latestAlert()));
        assertTrue(guidance.getDialog().isShowing());
        // Neither refused width was stored or sent.
        assertEquals(90.0, SmartNozzleDemo.SNconfigs.m_lightBarWidth, 0);
        assertFalse(widthSent());
    }

    @Test
    public void unparsableTextKeepsTheOldWidthInEitherUnit() {
        SmartNozzleDemo main = startMain();
        // Text that cannot be parsed, ".", leaves the width at 90 ft in feet and again in metres.
        enter(openGuidance(main), ".");
        assertEquals(90.0, SmartNozzleDemo.SNconfigs.m_lightBarWidth, 0);

        SmartNozzleDemo.SNconfigs.m_UIunitsLength = SNconstants.unitsLengthMetre;
        enter(openGuidance(main), ".");
        assertEquals(90.0, SmartNozzleDemo.SNconfigs.m_lightBarWidth, 1e-9);
    }

    @Test
    public void theOpenDialogIsRecreatedWithTheScreenAndStillWorks() {
        startMain();
        // A second main screen is built after startMain and the dialog is opened on it.
        ActivityController<SmartNozzleDemo> screen = Robolectric.buildActivity(SmartNozzleDemo.class).setup();
        openGuidance(screen.get());

        // Recreating the screen rebuilds the activity, and the dialog fragment is then found
        // through the new activity's fragment manager. It still shows, still checks the range, and
        // Cancel dismisses it.
        screen.recreate();
        DialogGuidance guidance = (DialogGuidance) screen.get().getFragmentManager().findFragmentByTag("");
        assertTrue(guidance.getDialog().isShowing());
        enter(guidance, "400");
        assertEquals(screen.get().getString(R.string.GuidanceRangeErrorFt), messageOf(latestAlert()));
        guidance.guidanceButtonCancel.performClick();
        idle();
        assertNull(guidance.getDialog());
    }

    @Test
    public void cancelChangesNothing() {
        DialogGuidance guidance = openGuidance(startMain());
        // A new width is typed but Cancel is pressed, so it is neither stored nor sent.
        guidance.m_tvWidth.setText("120");

        guidance.guidanceButtonCancel.performClick();
        idle();

        assertNull(guidance.getDialog());
        assertEquals(90.0, SmartNozzleDemo.SNconfigs.m_lightBarWidth, 0);
        assertFalse(widthSent());
    }
}
