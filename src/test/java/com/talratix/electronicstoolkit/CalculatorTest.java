/*
 * Robolectric tests that open each calculator from its home tile, fill its input rows and wait for
 * the computed fields or the result line to show the expected text. They also check mTools.dts
 * number formatting and the pro-only formula screen. The static helpers find everything by
 * position: the page is the first child of calculate_container, and the inputs are its direct
 * children with id calculate_input, in order. The count selector is the page's first child with no
 * id, and the result is the text of its last child. The purchase is cleared after each test, so a
 * test that needs pro buys it before Main starts.
 */
package com.talratix.electronicstoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.PaidUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @After
    public void unpaid() {
        // Clearing the purchase here means each test starts unpaid unless it buys pro itself, so
        // an unlock in one test does not carry into the next.
        PaidUser.clear();
    }

    /**
     * Opens a calculator from its tile in Main; a pro one as a paid user.
     */
    static Main open(int type) {
        // A zero in the entry's fourth field marks a pro tool. The purchase is made before Main
        // starts, and the wait below holds until that Main reports pro, so the tile click opens
        // the tool and not the pro dialog.
        if (ItemHandler.getEntryById(type)[3] == 0)
            PaidUser.buy();
        Main main = App.start();
        App.waitFor(() -> main.aLib.hasProVersion || ItemHandler.getEntryById(type)[3] != 0);
        // The tile's view id is looked up through the item's grid index, so this clicks the same
        // tile a user would.
        main.findViewById(ItemHandler.tileIds[ItemHandler.getItemIndex(type)]).performClick();
        // Waiting for the container keeps the title check from running before the calculator is on
        // screen.
        App.waitFor(() -> main.findViewById(R.id.calculate_container) != null);
        assertEquals(main.getString(ItemHandler.getEntryById(type)[0]), main.getTitle().toString());
        return main;
    }

    static ViewGroup page(Main main) {
        // This is read fresh on every call, so the helpers follow a page switch or a rebuilt page
        // and do not hold an old view.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.calculate_container)).getChildAt(0);
    }

    static List<View> inputs(Main main) {
        // The indexes used by the other helpers count only these rows, so a count selector or a
        // text line between them does not shift the numbering. With no rows the list is empty and
        // get(i) throws.
        List<View> list = new ArrayList<>();
        for (int i = 0; i < page(main).getChildCount(); i++)
            if (page(main).getChildAt(i).getId() == R.id.calculate_input)
                list.add(page(main).getChildAt(i));
        return list;
    }

    static void unit(Main main, int input, int unit) {
        ((Spinner) inputs(main).get(input).findViewById(R.id.mSpinner)).setSelection(unit);
    }

    /**
     * Types text into input i of the open page in the unit at that position of its spinner.
     */
    static void type(Main main, int i, int unit, String text) {
        // The unit is chosen before the text is set, so the typed value is read in the intended
        // unit.
        unit(main, i, unit);
        ((EditText) inputs(main).get(i).findViewById(R.id.mInput)).setText(text);
    }

    static String text(Main main, int i) {
        return ((EditText) inputs(main).get(i).findViewById(R.id.mInput)).getText().toString();
    }

    static void expect(Main main, int i, String value) {
        // This waits out the asynchronous recalculation; the assert then reports the expected and
        // actual text if the wait ended without a match.
        App.waitFor(() -> value.equals(text(main, i)));
        assertEquals(value, text(main, i));
    }

    /**
     * Sets the number selector of the open page (the first child that is neither input nor text).
     */
    static void count(Main main, String n) {
        // Only the first child without an id is used; if the page has none, nothing is set.
        for (int i = 0; i < page(main).getChildCount(); i++)
            if (page(main).getChildAt(i).getId() == View.NO_ID) {
                ((EditText) page(main).getChildAt(i).findViewById(R.id.mInput)).setText(n);
                return;
            }
    }

    static void expectResult(Main main, String value) {
        App.waitFor(() -> value.equals(result(main)));
        assertEquals(value, result(main));
    }

    static String result(Main main) {
        // The result line is the page's last child, so this relies on every row being added above
        // it.
        View last = page(main).getChildAt(page(main).getChildCount() - 1);
        return ((TextView) last.findViewById(R.id.mText)).getText().toString();
    }

    static void showPage(Main main, int p) {
        ((ViewGroup) main.findViewById(R.id.calculator_button_bar)).getChildAt(p).performClick();
        // Waiting for Main.currentPage to equal p keeps later helper calls from reading the
        // previous page.
        App.waitFor(() -> Main.currentPage == p);
    }

    @Test
    public void ohmsLawGivesTheOtherTwo() {
        Main main = open(0);
        // The expected values fit 12 / 0.5 = 24 and 12 × 0.5 = 6. The 500 in row 1 and the 6000 in
        // row 3 are read in the spinner's first unit, a thousandth of the unit at position 1.
        type(main, 0, 1, "12");
        type(main, 1, 0, "500");
        unit(main, 3, 0);
        expect(main, 2, "24");
        expect(main, 3, "6000");
    }

    @Test
    public void resistorsAddInSeriesAndParallel() {
        Main main = open(1);
        count(main, "3");
        // Three empty rows already give a total of zero before anything is typed.
        expectResult(main, "Total resistance: 0m\u03a9");
        // Page 0 adds in series: 1 k + 2.2 k + 470 = 3670 Ω, which the result shows as 3.67kΩ.
        type(main, 0, 2, "1");
        type(main, 1, 2, "2.2");
        type(main, 2, 1, "470");
        expectResult(main, "Total resistance: 3.67k\u03a9");
        showPage(main, 1);
        // Page 1 combines in parallel: two 1 k rows give 1/(1/1000 + 1/1000) = 500 Ω.
        count(main, "2");
        type(main, 0, 2, "1");
        type(main, 1, 2, "1");
        expectResult(main, "Total resistance: 500\u03a9");
    }

    @Test
    public void capacitorsAddInSeriesAndParallel() {
        Main main = open(2);
        count(main, "2");
        // For capacitors page 0 is series, so two 2 µF give 1 µF. Page 1 adds, so 100 and 470 in
        // the first unit make 570 in that unit, shown as 0.57μF.
        type(main, 0, 1, "2");
        type(main, 1, 1, "2");
        expectResult(main, "Total capacitance: 1\u03bcF");
        showPage(main, 1);
        count(main, "2");
        type(main, 0, 0, "100");
        type(main, 1, 0, "470");
        expectResult(main, "Total capacitance: 0.57\u03bcF");
    }

    @Test
    public void inductorsAddInSeriesAndParallel() {
        Main main = open(3);
        count(main, "2");
        // Page 0 adds 300 + 200 = 500 in unit position 1, shown as 0.5mH. Page 1 takes 600 and 300
        // in parallel, which gives 200 in that unit, shown as 0.2mH.
        type(main, 0, 1, "300");
        type(main, 1, 1, "200");
        expectResult(main, "Total inductance: 0.5mH");
        showPage(main, 1);
        count(main, "2");
        type(main, 0, 1, "600");
        type(main, 1, 1, "300");
        expectResult(main, "Total inductance: 0.2mH");
    }

    @Test
    public void voltageDividerGivesVout() {
        Main main = open(4);
        type(main, 0, 1, "12");
        type(main, 1, 2, "10");
        type(main, 2, 2, "5");
        unit(main, 3, 0);
        expect(main, 3, "4000");
    }

    @Test
    public void summingAmplifierSumsTheInputs() {
        Main main = open(5);
        // Row 0 holds the feedback resistor, and the count selector sets two input pairs after it.
        // The expected −2 V fits −10 kΩ × (1 V / 10 kΩ + 0.5 V / 5 kΩ).
        type(main, 0, 1, "10000");
        count(main, "2");
        type(main, 1, 1, "1");
        type(main, 2, 2, "10");
        type(main, 3, 0, "500");
        type(main, 4, 2, "5");
        expectResult(main, "Vout: -2V");
        type(main, 0, 2, "10"); // Rf in kΩ
        // The feedback resistor is the same value in a different unit, so the result must stay at
        // −2 V.
        expectResult(main, "Vout: -2V");
    }

    @Test
    public void wireResistanceFromAMaterial() {
        Main main = open(6);
        ((Spinner) page(main).getChildAt(0)).setSelection(10);
        // Choosing position 10 of the page's first spinner fills row 0 with that material's value
        // before any typing.
        expect(main, 0, "17");
        type(main, 1, 5, "1");
        type(main, 2, 0, "1");
        expect(main, 3, "17");
    }

    @Test
    public void reactanceAndResonanceOnTheirPages() {
        Main main = open(7);
        // The expected values fit three formulas. On page 0, 1/(2π·50·10 µF) ≈ 318.31 Ω. On page
        // 1, 2π·1 kHz·10 mH ≈ 62.83 Ω. On page 2, 1/(2π√(10 mH·1 µF)) ≈ 1591.5 Hz, shown as 1.5915
        // in the output unit chosen there.
        type(main, 0, 1, "50");
        type(main, 1, 1, "10");
        expect(main, 2, "318.3099");
        showPage(main, 1);
        type(main, 0, 2, "1");
        type(main, 1, 2, "10");
        expect(main, 2, "62.8319");
        showPage(main, 2);
        type(main, 0, 2, "10");
        type(main, 1, 1, "1");
        unit(main, 2, 2);
        expect(main, 2, "1.5915");
    }

    @Test
    public void energyAndCharge() {
        Main main = open(8);
        // 60 W for 2 h is 120 Wh, which fits 432 in the output unit at position 2 when that unit
        // is the kilojoule.
        type(main, 0, 1, "60");
        type(main, 1, 2, "2");
        unit(main, 2, 2);
        expect(main, 2, "432");
        showPage(main, 1);
        type(main, 0, 1, "100");
        type(main, 1, 1, "12");
        unit(main, 2, 2);
        expect(main, 2, "1.2");
    }

    @Test
    public void batteryLife() {
        Main main = open(9);
        type(main, 0, 1, "2000");
        type(main, 1, 0, "100");
        expect(main, 2, "20");
    }

    @Test
    public void decibelGain() {
        Main main = open(10);
        type(main, 0, 0, "100");
        type(main, 1, 1, "1");
        expect(main, 2, "20");
    }

    @Test
    public void slewRateGivesTheMaxFrequency() {
        // This fits f = SR/(2π·V): a slew rate of 0.5 V/µs over 10 V gives ≈ 7957.7 Hz, shown as
        // 7.9577 in the chosen unit.
        Main main = open(11);
        type(main, 0, 0, "0.5");
        type(main, 1, 1, "10");
        unit(main, 2, 2);
        expect(main, 2, "7.9577");
    }

    @Test
    public void acPowerForOneAndThreePhases() {
        Main main = open(12);
        // With 230 V, 10 A and a power factor of 80 %, the expected values are 1840 real, 2300
        // apparent and 1380 reactive, with a phase angle of acos(0.8) ≈ 36.87°. Row 0's second
        // option multiplies the apparent power by √3, which gives 3983.7169.
        type(main, 1, 1, "230");
        type(main, 2, 1, "10");
        type(main, 3, 0, "80");
        expect(main, 4, "1840");
        expect(main, 5, "2300");
        expect(main, 6, "1380");
        expect(main, 7, "36.8699");
        ((Spinner) inputs(main).get(0).findViewById(R.id.mSpinner)).setSelection(1);
        expect(main, 5, "3983.7169");
    }

    @Test
    public void motorSpeed() {
        Main main = open(13);
        type(main, 0, 0, "10");
        type(main, 1, 1, "50");
        unit(main, 2, 1);
        expect(main, 2, "56.5487");
    }

    @Test
    public void dtsFormatsSmallLargeAndNegativeNumbers() {
        // Magnitudes this small or this large switch to a mantissa-and-power form, with the
        // mantissa rounded to four decimals (1.2345678 → 1.2346) and the minus sign kept in front.
        // Mid-range values print plainly, with trailing zeros dropped after rounding (3.00001 →
        // 3).
        assertEquals("1.234x10\u207b\u2074", mTools.dts(0.0001234));
        assertEquals("1.2346x10\u2077", mTools.dts(12345678));
        assertEquals("-1.234x10\u207b\u2074", mTools.dts(-0.0001234));
        assertEquals("-1.2346x10\u2077", mTools.dts(-12345678));
        assertEquals("-2.5", mTools.dts(-2.5));
        assertEquals("3", mTools.dts(3.00001));
    }

    @Test
    public void unitsConvertInAndOut() {
        Main main = open(9);
        // Here 2 in the third capacity unit over 500 in the first current unit gives 4. The
        // output's second unit turns that into 14400, which fits 4 h = 14400 s. Switching row 0's
        // unit re-reads the typed 2 as a thousandth as large, so the output drops to 14.4.
        type(main, 0, 2, "2");
        type(main, 1, 0, "500");
        expect(main, 2, "4");
        unit(main, 2, 1);
        expect(main, 2, "14400");
        unit(main, 0, 1);
        expect(main, 2, "14.4");
    }

    @Test
    public void theFilledFieldsPickTheSolverAndClearEmptiesAll() {
        Main main = open(0);
        // Filling rows 0 and 2 makes rows 1 and 3 the outputs: 10 / 5 = 2 and 10 × 2 = 20. The
        // computed rows show a checked box and a disabled field.
        type(main, 0, 1, "10");
        type(main, 2, 1, "5");
        expect(main, 1, "2");
        expect(main, 3, "20");
        boolean[] outputs = {false, true, false, true};
        for (int i = 0; i < 4; i++) {
            assertEquals(outputs[i], ((CheckBox) inputs(main).get(i).findViewById(R.id.mBox)).isChecked());
            assertEquals(!outputs[i], inputs(main).get(i).findViewById(R.id.mInput).isEnabled());
        }

        // Clear empties every row and unchecks every box, so a new pair of inputs picks another
        // solver: 8 / 2 = 4 and 4 / 2 = 2.
        main.findViewById(R.id.clearButton).performClick();
        for (int i = 0; i < 4; i++) {
            assertEquals("", text(main, i));
            assertFalse(((CheckBox) inputs(main).get(i).findViewById(R.id.mBox)).isChecked());
        }
        type(main, 1, 1, "2");
        type(main, 3, 1, "8");
        expect(main, 0, "4");
        expect(main, 2, "2");

        // a third output fits no solver: the box goes back and the field keeps its value
        CheckBox box = inputs(main).get(1).findViewById(R.id.mBox);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals("2", text(main, 1));
    }

    @Test
    public void theNumberSelectorClampsItsCount() {
        Main main = open(1);
        // The row count follows the selector up to a cap of 10. Unparseable text leaves the
        // previous count in place, and empty text removes all rows.
        count(main, "3");
        assertEquals(3, inputs(main).size());
        count(main, "25");
        assertEquals(10, inputs(main).size());
        count(main, "abc");
        assertEquals(10, inputs(main).size());
        count(main, "");
        assertEquals(0, inputs(main).size());
    }

    @Test
    public void anUnparseableFeedbackResistorShowsTheErrorText() {
        Main main = open(5);
        // With one input pair the result fits −2000 × 1 / 1000 = −2 V. A lone '.' in the feedback
        // field cannot be parsed, so Error shows until a number replaces it.
        count(main, "1");
        type(main, 1, 1, "1");
        type(main, 2, 1, "1000");
        type(main, 0, 1, ".");
        expectResult(main, "Error");
        type(main, 0, 1, "2000");
        expectResult(main, "Vout: -2V");
    }

    @Test
    public void theFormulaButtonIsProOnly() {
        // Entry 0 opens without a purchase; its formula button shows a dialog, and the calculator
        // stays on screen.
        Main main = open(0);
        main.findViewById(R.id.formula).performClick();
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(App.shown(main) instanceof Calculator);
    }

    @Test
    public void theFormulaButtonShowsTheOpenPagesFormulasAndBackReturns() throws Exception {
        // Page 1 of entry 8 must map to the charge formula image. Back from Formulas returns to
        // the same calculator, with Main.activePage still 8.
        PaidUser.buy();
        Main main = open(8);
        App.waitFor(() -> main.aLib.hasProVersion);
        showPage(main, 1);
        main.findViewById(R.id.formula).performClick();
        App.waitFor(() -> App.shown(main) instanceof Formulas);
        assertTrue(App.shown(main) instanceof Formulas);
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) App.shown(main).getView()).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.formula_charge, shadowOf(image.getDrawable()).getCreatedFromResId());

        main.onBackPressed();
        App.waitFor(() -> App.shown(main) instanceof Calculator);
        assertTrue(App.shown(main) instanceof Calculator);
        assertEquals(8, Main.activePage);
    }
}
