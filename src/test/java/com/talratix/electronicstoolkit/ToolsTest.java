/*
 * Robolectric tests that start Main, open one tool through App.clickTile with its tile number,
 * then drive it with touches, clicks, spinner picks or typed text and check what it shows.
 * Custom-drawn views (resistor, inductor, segment display) are read by drawing them onto a Canvas
 * whose drawText records each string. They are touched at points worked out from their private
 * fields, which are read by reflection after a draw pass. Table tools are read as rows of
 * TextViews joined by " | ", and Gtools' colour lookup is called directly. Where the screen
 * updates later, App.waitFor polls until a condition holds before asserting.
 */
package com.talratix.electronicstoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colour-code, table and reference tools, each opened from its home tile.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void resistorColourCodeStepsBandsAndSwitchesBandCounts() {
        Main main = App.start();
        // Tile 20 opens the resistor colour code, drawn as the first child of resistorcont.
        App.clickTile(main, 20);
        View v = drawn(main, R.id.resistorcont);
        // The default bands give 1, 0 and ×100, so 10 × 100 = 1000Ω; gold shows 5%.
        assertShows(v, "Brown", "Black", "Red", "Gold", "1KΩ  5.0%", "1KΩ = 1000Ω");

        tapBand(v, 0, true, "resistorWidth", "resistorHeight", "bandCount");  // brown to red
        tapBand(v, 2, false, "resistorWidth", "resistorHeight", "bandCount"); // red to brown
        tapBand(v, 3, true, "resistorWidth", "resistorHeight", "bandCount");  // gold to silver
        // Red, black and brown give 20 × 10 = 200Ω, and silver gives 10%.
        assertShows(v, "Red", "Black", "Brown", "Silver", "200Ω  10.0%");

        // The bottom strip is split into thirds: left picks four bands, middle five and right six.
        // After this switch to five bands the value reads 2KΩ, not 200Ω.
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() * 0.95f);
        assertShows(v, "2KΩ  10.0%", "2KΩ = 2000Ω");
        // Third digit 0 to 1 gives 201 × 10 = 2010Ω.
        tapBand(v, 2, true, "resistorWidth", "resistorHeight", "bandCount");  // third digit 1
        assertShows(v, "2.01KΩ  10.0%");

        // Six bands keep the value and add a TCR band, 25 ppm/K by default.
        touch(v, MotionEvent.ACTION_UP, v.getWidth() * 5 / 6f, v.getHeight() * 0.95f);
        assertShows(v, "2.01KΩ  10.0%", "TCR : 25.0 ppm/K");
        // Index 5 is the TCR band in the six-band layout.
        tapBand(v, 5, true, "resistorWidth", "resistorHeight", "bandCount");  // yellow to blue
        assertShows(v, "Blue", "TCR : 10.0 ppm/K");

        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 6f, v.getHeight() * 0.95f);
        // Going back to four bands restores the earlier four-band state; the first five drawn
        // strings are the four bands then the value.
        assertEquals(Arrays.asList("Red", "Black", "Brown", "Silver", "200Ω  10.0%"), texts(v).subList(0, 5));
    }

    @Test
    public void inductorColourCodeStepsBandsAndSwitchesBandCounts() {
        Main main = App.start();
        // Tile 22 reuses the resistorcont container, but its view names its size fields rw, rh and
        // bn.
        App.clickTile(main, 22);
        View v = drawn(main, R.id.resistorcont);
        // Red, violet and brown give 27 × 10 = 270µH.
        assertShows(v, "Red", "Violet", "Brown", "Gold", "270µH  5.0%");

        tapBand(v, 2, true, "rw", "rh", "bn");  // brown to red
        tapBand(v, 3, false, "rw", "rh", "bn"); // gold to yellow
        // Red multiplier gives 27 × 100 = 2700µH = 2.7mH, and yellow gives 4%.
        assertShows(v, "2.7mH  4.0%", "2.7mH = 2700µH");

        touch(v, MotionEvent.ACTION_UP, v.getWidth() * 5 / 6f, v.getHeight() * 0.95f);
        // In the five-band layout a silver band is drawn first, so the digits move up one index.
        assertEquals(Arrays.asList("Silver", "Red", "Violet", "Red", "Yellow", "2.7mH  4.0%"), texts(v).subList(0, 6));
        // Index 1 is now the first digit: 37 × 100 = 3700µH.
        tapBand(v, 1, true, "rw", "rh", "bn");  // red to orange
        assertShows(v, "3.7mH  4.0%");

        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 6f, v.getHeight() * 0.95f);
        assertEquals(Arrays.asList("Orange", "Violet", "Red", "Yellow", "3.7mH  4.0%"), texts(v).subList(0, 5));
    }

    @Test
    public void inductorCodeGivesValueAndTolerance() {
        Main main = App.start();
        // Tile 23 takes an inductor code typed into the hidden EditText.
        App.clickTile(main, 23);
        View v = drawn(main, R.id.resistorcont);
        EditText code = main.findViewById(R.id.hiddenet);

        // R marks the decimal point, so 4R7 is 4.7µH. With no tolerance letter, the tolerance part
        // stays blank after the space.
        code.setText("4R7");
        assertEquals(Arrays.asList("4R7", "4.7µH "), texts(v));
        // 10 × 10² = 1000µH, shown as 1.0mH, and F gives ±1%.
        code.setText("102F");
        assertEquals(Arrays.asList("102F", "1.0mH  +/- 1%", "1.0mH = 1000µH"), texts(v));
    }

    @Test
    public void resistanceToColourRoundsUpToE24OrKeepsTheDigits() {
        Main main = App.start();
        App.clickTile(main, 21);
        View v = drawn(main, R.id.rtccontainer);

        ((EditText) main.findViewById(R.id.resistanceinput)).setText("9.5");
        // The new bands arrive later, so the test waits until Red, which the earlier bands
        // include, is gone.
        App.waitFor(() -> !texts(v).contains("Red"));
        // 9.5Ω rounds up to the E24 value 10Ω: digits 1 and 0 with a ×1 multiplier.
        assertEquals(Arrays.asList("Brown", "Black", "Black", "Gold"), texts(v));

        ((EditText) main.findViewById(R.id.resistanceinput)).setText("4800");
        App.waitFor(() -> texts(v).contains("Green"));
        // 4800Ω rounds up to 5.1kΩ, so 51 × 100 gives green, brown, red.
        assertEquals(Arrays.asList("Green", "Brown", "Red", "Gold"), texts(v));

        ((Spinner) main.findViewById(R.id.modeselect)).setSelection(1);
        App.waitFor(() -> texts(v).contains("Gray"));
        // Mode 1 keeps the typed digits: 48 × 100 gives yellow, gray, red.
        assertEquals(Arrays.asList("Yellow", "Gray", "Red", "Gold"), texts(v));
    }

    @Test
    public void fuseColoursShowTheirRows() {
        Main main = App.start();
        App.clickTile(main, 24);
        List<String> rows = rows(main);

        // App.shown gives the fragment now on screen.
        assertTrue(App.shown(main) instanceof FuseColors);
        assertEquals("Fuse colours", main.getTitle().toString());
        // The static activePage holds the opened tile number.
        assertEquals(24, Main.activePage);
        assertEquals(14, rows.size());
        // The checks cover the first, middle and last of the 14 rows.
        assertEquals(Arrays.asList("Blue | 0.5 A", "Red | 10 A", "Orange | 40 A"),
                Arrays.asList(rows.get(0), rows.get(7), rows.get(13)));
    }

    @Test
    public void ledColoursShowTheirRows() {
        Main main = App.start();
        App.clickTile(main, 25);
        List<String> rows = rows(main);

        assertEquals(9, rows.size());
        assertEquals("Infrared | > 760 | < 1.63", rows.get(0));
        // White has an empty wavelength cell, so two separators stand with nothing between them.
        assertEquals("White |  | 2.8 - 4.2", rows.get(8));
    }

    @Test
    public void resistivityShowsItsRows() {
        Main main = App.start();
        // Tile 31 opens the resistivity table.
        App.clickTile(main, 31);
        List<String> rows = rows(main);

        assertEquals(34, rows.size());
        assertTrue(rows.contains("Copper | 17"));
    }

    @Test
    public void awgTableShowsItsRows() {
        Main main = App.start();
        App.clickTile(main, 30);
        List<String> rows = rows(main);

        // The sizes 0000, 000 and 00 plus gauges 0 to 40 make 3 + 41 = 44 rows.
        assertEquals(44, rows.size());
        assertEquals("0000 (4/0) | 0.46 | 11.684 | 211.6 | 107.219", rows.get(0));
        assertEquals("40 | 0.00314 | 0.07987 | 0.00989 | 0.00501", rows.get(43));
    }

    @Test
    public void logicGatesGiveTheOutputAndTruthTable() {
        Main main = App.start();
        // ob1 and ob2 are the tappable inputs and ob3 the output.
        App.clickTile(main, 26);
        TextView a = main.findViewById(R.id.ob1), b = main.findViewById(R.id.ob2), out = main.findViewById(R.id.ob3);

        a.performClick();
        App.waitFor(() -> a.getText().toString().equals("1"));
        // The opening gate gives 0 for inputs 1,0 and 1 for 1,1.
        assertEquals("0", out.getText().toString());
        b.performClick();
        App.waitFor(() -> b.getText().toString().equals("1"));
        assertEquals("1", out.getText().toString());

        // ub3 picks NOT, which disables the second input; with input a at 1 the output drops to 0.
        main.findViewById(R.id.ub3).performClick();
        App.waitFor(() -> out.getText().toString().equals("0"));
        assertFalse(b.isEnabled());
        assertEquals("Logic gates > NOT", main.getTitle().toString());
        // The truth table holds three cells per row, and X marks the unused second input.
        assertEquals(Arrays.asList("0", "X", "1", "1", "X", "0"), cells(main, 0, 1, 2, 3, 4, 5));

        a.performClick();
        App.waitFor(() -> out.getText().toString().equals("1"));
        main.findViewById(R.id.ub5).performClick();
        // After ub5 is picked, inputs 0,1 give 0.
        App.waitFor(() -> out.getText().toString().equals("0"));
        assertTrue(b.isEnabled());
        // Every third cell is an output, one per row of the four-row table.
        assertEquals(Arrays.asList("1", "0", "0", "0"), cells(main, 2, 5, 8, 11));
    }

    @Test
    public void segmentDisplayLightsDigitsAndTogglesATappedSegment() {
        Main main = App.start();
        App.clickTile(main, 27);
        segmentdisplay seg = (segmentdisplay) App.shown(main);
        View v = drawn(main, R.id.segcont);

        main.findViewById(R.id.sb3).performClick();
        // sb3 lights a, b, d, e and g, the seven-segment pattern of 2.
        assertArrayEquals(new boolean[]{true, true, false, true, true, false, true, false}, lit(seg));

        // the middle of segment c, placed from the view's size as onDraw places it
        float base = v.getHeight() / 1.4f;
        float x = (v.getWidth() + base / 6.68f / 2 + base / 2.4f / 2) / 2, y = (base / 2f + base / 1.107f) / 2;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // A draw pass runs after the touch and before the segment fields are read.
        texts(v);
        // Only c has changed, toggled on by the tap.
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, true, false}, lit(seg));
    }

    @Test
    public void unitConverterConvertsInEachCategory() {
        Main main = App.start();
        App.clickTile(main, 28);

        // The arguments are the category button, the from and to spinner indexes, and the typed
        // value.
        assertEquals("5000", convert(main, R.id.ub1, 1, 0, "5"));      // km to m
        assertEquals("212", convert(main, R.id.ub2, 0, 2, "100"));     // Celsius to Fahrenheit
        int keys = InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        assertEquals(keys, ((EditText) main.findViewById(R.id.et1)).getInputType() & keys); // -1.5 can be typed
        assertEquals("10000", convert(main, R.id.ub3, 5, 0, "1"));     // hectare to m²
        assertEquals("1000", convert(main, R.id.ub4, 4, 5, "1"));      // litre to ml
        assertEquals("1000", convert(main, R.id.ub5, 0, 1, "1"));      // kg to g
        assertEquals("120", convert(main, R.id.ub6, 6, 5, "2"));       // hours to minutes
        // 180° is π rad, shown to four decimals.
        assertEquals("3.1416", convert(main, R.id.ub7, 0, 1, "180"));  // degrees to radians
        assertEquals("1000", convert(main, R.id.ub8, 8, 11, "1"));     // kW to W
        // ff is 255, which is eight ones in binary.
        assertEquals("11111111", convert(main, R.id.ub9, 10, 0, "ff")); // hexadecimal to binary
        // The title follows the last category picked.
        assertEquals("Unit converter > Number base", main.getTitle().toString());
    }

    @Test
    public void tabWordsFitInsideTheirButtonsWithTheTabColourAround() {
        Main main = App.start();
        App.clickTile(main, 26);
        // Each tool keeps its tab button ids in ids, and every id is checked.
        assertTabsFit(main, ((logicgates) App.shown(main)).ids);
        main = App.start();
        App.clickTile(main, 28);
        assertTabsFit(main, ((unitconverter) App.shown(main)).ids);
    }

    /**
     * Maps the drawable's bounds through the image matrix into content coordinates. The word must
     * fit inside the padded box, and nonzero padding leaves the tab colour showing around it.
     */
    private static void assertTabsFit(Main main, int[] ids) {
        for (int id : ids) {
            ImageView b = main.findViewById(id);
            RectF word = new RectF(b.getDrawable().getBounds());
            b.getImageMatrix().mapRect(word);
            assertTrue(b.getPaddingLeft() > 0 && b.getPaddingTop() > 0);
            assertTrue(new RectF(0, 0, b.getWidth() - b.getPaddingLeft() - b.getPaddingRight(),
                    b.getHeight() - b.getPaddingTop() - b.getPaddingBottom()).contains(word));
        }
    }

    @Test
    public void unitPrefixesScaleAValue() {
        Main main = App.start();
        App.clickTile(main, 29);
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(7);  // kilo
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(12); // milli
        ((EditText) main.findViewById(R.id.et1)).setText("5");

        // Kilo to milli scales by 10³ / 10⁻³ = 10⁶, so 5 becomes 5000000.
        assertEquals("5000000", ((EditText) main.findViewById(R.id.et2)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.text)).getText().toString().contains("103 - kilo - k"));
    }

    @Test
    public void arduinoImageOpensTheImageScreen() {
        Main main = App.start();
        App.clickTile(main, 33);
        main.findViewById(R.id.arduino).performClick();

        // Robolectric records the started intent without launching the activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(R.drawable.arduino, next.getIntExtra("image", 0));
        // The image activity is built from that intent to check the title it sets from the extra.
        image shown = Robolectric.buildActivity(image.class, next).setup().get();
        assertEquals("Arduino pinout", shown.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void gtoolsRoundsUpToE24KeepsExactDigitsAndRejectsOutOfRange() {
        // Only the first four entries are compared: 4800 gives 51 × 10².
        assertArrayEquals(new int[]{5, 1, 2, 10}, Arrays.copyOf(Gtools.findResistorColor(4800), 4));
        // 95 rounds up to 100, the next E24 value, as 10 × 10¹.
        assertArrayEquals(new int[]{1, 0, 1, 10}, Arrays.copyOf(Gtools.findResistorColor(95), 4));
        assertArrayEquals(new int[]{4, 7, 10, 10}, Arrays.copyOf(Gtools.findResistorColor(4.7), 4));
        assertArrayEquals(new int[]{4, 8, 2, 10}, Arrays.copyOf(Gtools.findExactResistorColor(4800), 4));
        // -111 in the first entry marks a value out of range; 0.005 is too small and 1e9 too large
        // for the exact form.
        assertEquals(-111, Gtools.findResistorColor(0.005)[0]);
        assertEquals(-111, Gtools.findExactResistorColor(1e9)[0]);
    }

    @Test
    public void numberBaseShowsErrorForBadOrTooLargeNumbers() {
        Main main = App.start();
        App.clickTile(main, 28);

        // Binary has no digit 2, so the field shows error.
        assertEquals("error", convert(main, R.id.ub9, 0, 7, "12"));        // binary has no 2
        // ffffffff is 4294967295, above Integer.MAX_VALUE (2147483647).
        assertEquals("error", convert(main, R.id.ub9, 10, 7, "ffffffff")); // past the int range
    }

    /** Picks a category, the two units and types the value; gives what the result field shows. */
    private static String convert(Main main, int category, int from, int to, String value) {
        // The category is clicked first, so the spinner indexes refer to that category's units.
        main.findViewById(category).performClick();
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(from);
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(to);
        ((EditText) main.findViewById(R.id.et1)).setText(value);
        // The result is read at once, so the conversion must happen as the text is set.
        return ((EditText) main.findViewById(R.id.et2)).getText().toString();
    }

    private static boolean[] lit(segmentdisplay s) {
        // The order, a to g then dp, matches the expected arrays.
        return new boolean[]{s.a, s.b, s.c, s.d, s.e, s.f, s.g, s.dp};
    }

    private static List<String> cells(Main main, int... indexes) {
        List<String> out = new ArrayList<>();
        logicgates gates = (logicgates) App.shown(main);
        for (int i : indexes)
            out.add(((TextView) main.findViewById(gates.cells[i])).getText().toString());
        return out;
    }

    /** The rows of a table tool, the cells of each joined by " | ". */
    private static List<String> rows(Main main) {
        // The table rows sit in the container of the shown fragment's view.
        ViewGroup table = App.shown(main).getView().findViewById(R.id.container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                s.append(j == 0 ? "" : " | ").append(((TextView) row.getChildAt(j)).getText());
            rows.add(s.toString());
        }
        return rows;
    }

    private static View drawn(Main main, int container) {
        return ((ViewGroup) main.findViewById(container)).getChildAt(0);
    }

    /** Draws the view and gives the text it draws, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded. The view must
        // already be laid out, since createBitmap rejects a zero width or height.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out;
    }

    /** Taps above (up) or below band i of a drawn resistor or inductor, where onDraw put its arrow. */
    private static void tapBand(View v, int i, boolean up, String width, String height, String count) {
        // Drawing first makes onDraw set the body rectangle and size fields used below.
        texts(v);
        RectF body = (RectF) field(v, "resistor");
        float w = (float) field(v, width), h = (float) field(v, height);
        int n = (int) field(v, count);
        // Starts at body.left + w/15 and moves i bands of w/n, then w/3.33/n into the band. For
        // example w = 300, n = 4 and i = 2 gives 20 + 150 + 22.5 = 192.5. It then goes a third of
        // the height above or below.
        touch(v, MotionEvent.ACTION_DOWN, body.left + w / 15 + i * w / n + w / 3.33f / n,
                up ? body.top - h / 3 : body.bottom + h / 3);
    }

    private static void touch(View v, int action, float x, float y) {
        // Times and meta state are all 0, which is enough for onTouchEvent.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the view's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private static void assertShows(View v, String... lines) {
        List<String> texts = texts(v);
        // The message lists everything drawn; containsAll ignores order and extra strings.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(lines)));
    }
}
