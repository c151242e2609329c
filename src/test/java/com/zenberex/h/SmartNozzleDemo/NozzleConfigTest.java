/*
 * Drives the nozzle-row screen through the configuration screen under Robolectric and checks what
 * its rows show and how they react. openNozzles reaches the screen in inch or metre units. The
 * row, text, section and enabled helpers read one row's widgets by nozzle number, so each test
 * sets fields, clicks buttons or sends editor actions and then reads the rows back. Alerts are
 * read through Screens.latestAlert, which gives the most recent dialog shown, so every alert check
 * must come after the action that raised it.
 */
package com.zenberex.h.SmartNozzleDemo;

import static com.zenberex.h.SmartNozzleDemo.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the boom's nozzle rows, reached through the configuration screen. */
@RunWith(RobolectricTestRunner.class)
public class NozzleConfigTest {

    /**
     * Clicking the metre option before the boom edit button is what switches the rows to
     * centimetres.
     */
    static DialogNozzleConfig openNozzles(boolean metres) {
        DialogConfiguration config = ConfigurationTest.openConfiguration();
        if (metres) config.configMetre.performClick();
        config.bBoomEdit.performClick();
        DialogNozzleConfig nozzles = open(config, DialogNozzleConfig.class).get();
        // Advancing the main looper by a second lets delayed tasks posted by the new screen run
        // before any row is read.
        idleFor(1000);
        return nozzles;
    }

    /** The row of nozzle number n; the rows follow the screen's two buttons. */
    static View row(DialogNozzleConfig nozzles, int n) {
        // Children 0 and 1 are the two buttons, so nozzle 1 is child 2; an n of 0 or below gives a
        // button or null, and an n past the last nozzle gives null.
        return ((LinearLayout) nozzles.findViewById(R.id.linearL)).getChildAt(n + 1);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int section(View row) {
        // Returns the spinner position, not its label, so section numbers in the tests are list
        // indexes.
        return ((Spinner) row.findViewById(R.id.spinnerBoomSection)).getSelectedItemPosition();
    }

    static boolean enabled(View row) {
        return ((CheckBox) row.findViewById(R.id.checkBoxNozzleEnabled)).isChecked();
    }

    @Test
    public void nozzleScreenListsTheDemoRowsInInchesOrCentimetres() {
        DialogNozzleConfig nozzles = openNozzles(false);
        // Two buttons plus 54 nozzle rows.
        assertEquals(2 + 54, ((LinearLayout) nozzles.findViewById(R.id.linearL)).getChildCount());
        View first = row(nozzles, 1), last = row(nozzles, 54);
        assertEquals("1", text(first, R.id.textViewNozzleId));
        assertTrue(enabled(first));
        assertEquals("-93.0", text(first, R.id.editTextNozzleX));
        assertEquals("530.0", text(first, R.id.editTextNozzleY));
        assertEquals("in", text(first, R.id.textViewNozzleXunits));
        assertEquals(0, section(first));
        // Rows 1 to 9 sit in section 0 and row 10 starts section 1; the last row, 54, is in
        // section 5.
        assertEquals(0, section(row(nozzles, 9)));
        assertEquals(1, section(row(nozzles, 10)));
        assertEquals("54", text(last, R.id.textViewNozzleId));
        assertEquals("-93.0", text(last, R.id.editTextNozzleX));
        assertEquals("-530.0", text(last, R.id.editTextNozzleY));
        assertEquals(5, section(last));
        assertFalse(first.findViewById(R.id.buttonNozzlePropogate).isEnabled());
        assertFalse(last.findViewById(R.id.buttonNozzlePropogate).isEnabled());

        View firstInMetres = row(openNozzles(true), 1);
        // In metres the same positions show in centimetres at 2.54 per inch: -93 × 2.54 = -236.22,
        // shown as -236.2, and 530 × 2.54 = 1346.2.
        assertEquals("-236.2", text(firstInMetres, R.id.editTextNozzleX));
        assertEquals("1346.2", text(firstInMetres, R.id.editTextNozzleY));
        assertEquals("cm", text(firstInMetres, R.id.textViewNozzleYunits));
    }

    @Test
    public void propagateCopiesTheRowDownAndStepsLeftRightByItsSpacing() {
        DialogNozzleConfig nozzles = openNozzles(false);
        View sixth = row(nozzles, 6);
        ((CheckBox) sixth.findViewById(R.id.checkBoxNozzleEnabled)).setChecked(false);
        ((EditText) sixth.findViewById(R.id.editTextNozzleX)).setText("-80");
        ((EditText) sixth.findViewById(R.id.editTextNozzleY)).setText("400");
        ((Spinner) sixth.findViewById(R.id.spinnerBoomSection)).setSelection(6);

        // Row 5 holds 450 and row 6 now 400, so the expected step is 50: row 7 gets 350.0 and row
        // 54 gets 400 − 50 × 48 = −2000.0, each with row 6's X, section and unchecked box.
        sixth.findViewById(R.id.buttonNozzlePropogate).performClick();

        for (int n = 7; n <= 54; n++) {
            View below = row(nozzles, n);
            assertFalse(enabled(below));
            assertEquals("-80.0", text(below, R.id.editTextNozzleX));
            assertEquals(String.format("%.1f", 400.0 - 50 * (n - 6)), text(below, R.id.editTextNozzleY));
            assertEquals(6, section(below));
        }
        // Rows above the propagated one keep their own values.
        View fifth = row(nozzles, 5);
        assertTrue(enabled(fifth));
        assertEquals("450.0", text(fifth, R.id.editTextNozzleY));
        assertEquals(0, section(fifth));

        // An emptied field, with focus still in it, leaves the rows below as they are.
        ((EditText) sixth.findViewById(R.id.editTextNozzleY)).setText("");
        sixth.findViewById(R.id.buttonNozzlePropogate).performClick();
        // Row 7 still holds 350.0 from the first propagate.
        assertEquals("350.0", text(row(nozzles, 7), R.id.editTextNozzleY));
    }

    @Test
    public void positionsBeyond1200InchesShowTheRangeErrorAndKeepFocus() {
        DialogNozzleConfig nozzles = openNozzles(false);
        EditText x = row(nozzles, 1).findViewById(R.id.editTextNozzleX);
        EditText y = row(nozzles, 1).findViewById(R.id.editTextNozzleY);
        // Screens.open set the current focus, so the X field of row 1 starts focused.
        assertTrue(x.hasFocus());

        x.setText("1300");
        x.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // 1300 inches is past the 1200-inch limit, so the range message for imperial units shows
        // and focus stays in X.
        assertEquals(nozzles.getString(R.string.nozzleConfigRangeErrorFt), messageOf(latestAlert()));
        assertTrue(x.hasFocus());

        x.setText("-12");
        x.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        // Accepted input is written back with one decimal place.
        assertEquals("-12.0", x.getText().toString());
        assertTrue(y.hasFocus());

        // Kept to prove that leaving Y by moving focus, not only by the editor action, raises a
        // fresh alert.
        AlertDialog before = latestAlert();
        y.setText("-1201");
        x.requestFocus();
        assertNotSame(before, latestAlert());
        // Focus returns to Y only once the looper runs, hence the idle before the check.
        idleFor(100);
        assertTrue(y.hasFocus());
        y.setText("-12,5");
        y.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // A comma as decimal mark is left as typed rather than rewritten.
        assertEquals("-12,5", y.getText().toString());

        EditText inMetres = row(openNozzles(true), 1).findViewById(R.id.editTextNozzleX);
        inMetres.setText("3100");
        inMetres.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 3100 cm is past 1200 in × 2.54 = 3048 cm, so the metre screen shows its own range
        // message.
        assertEquals(nozzles.getString(R.string.nozzleConfigRangeErrorM), messageOf(latestAlert()));
    }

    @Test
    public void saveShowsTheNoticeAndQuitCloses() {
        DialogNozzleConfig nozzles = openNozzles(false);

        nozzles.findViewById(R.id.buttonNozzleSave).performClick();
        // The test checks only the notice's title, not what Save writes.
        assertEquals("Smart Nozzle demo software", titleOf(latestAlert()));
        nozzles.findViewById(R.id.buttonNozzleQuit).performClick();
        // Quit finishes the nozzle activity.
        assertTrue(nozzles.isFinishing());
    }
}
