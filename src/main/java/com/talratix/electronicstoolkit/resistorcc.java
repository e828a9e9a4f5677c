/*
 * Shows a resistor whose color bands the user changes by tapping arrows above and below each band,
 * and reads out the resistance that the colors encode. The fragment inflates a layout, adds a
 * Rectangle view to it and decodes the background bitmap that the view paints behind the bands.
 * Rectangle keeps the chosen colors in bandIndices, which are row numbers into the bands table.
 * onTouchEvent steps those indices or changes the band count and then invalidates. onDraw
 * recomputes the geometry and paints bands, labels and arrows, then derives resistance, tolerance
 * and, with six bands, the temperature coefficient from the same indices. Hit testing in
 * onTouchEvent reuses the geometry fields that onDraw last computed.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class resistorcc extends Fragment {

    /**
     * Decoded in onCreateView and painted by Rectangle.onDraw, scaled into imageBounds, so its
     * pixel size does not fix the drawn size.
     */
    Bitmap resistorImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_drawing, container, false);

        LinearLayout rcont = view.findViewById(R.id.resistorcont);
        // The view is drawn only after this fragment view is returned and attached, so
        // resistorImg, decoded below, is set before the first draw.
        rcont.addView(new Rectangle(getActivity()));
        getActivity().setTitle(R.string.title_resistor_color_codes);

        resistorImg = BitmapFactory.decodeResource(getResources(), R.drawable.resistor_background);

        mTools.loadToolbar(view);

        return view;
    }

    /**
     * Holds all calculator state: the band count and the color index for each band position.
     * onDraw fills the geometry fields, and onTouchEvent tests taps against them, so a tap before
     * the first draw tests against the initial values.
     */
    private class Rectangle extends View {
        /**
         * Set by onSizeChanged and never cleared in this class, so once the view has a size, every
         * onDraw recomputes the geometry.
         */
        boolean mSizeChanged;
        Paint paint = new Paint();
        Rect bounds = new Rect();
        RectF resistor = new RectF();
        RectF imageBounds;
        int width = 1;
        int height = 1;
        /**
         * onDraw resets this to the full body width on each draw and then trims a fifteenth from
         * it. The trimmed value is the one that onTouchEvent sees.
         */
        float resistorWidth = 1;
        float resistorHeight = 1;

        /**
         * 4, 5 or 6; decides which bandIndices slots are digits, multiplier, tolerance and
         * temperature band.
         */
        int bandCount = 4;
        /**
         * Digit value 99 marks a color that cannot be a digit, and the stepping rules keep digit
         * bands on 0 to 9. The table holds ints, so gold and silver store -1 and -2 as
         * multipliers, and onDraw converts them to 0.1 and 0.01. The multiplier band only ever
         * reaches black to blue, gold and silver, so the 99 multipliers are never used.
         */
        int[][] bands = {
                //Bands - color, color name string ID, value, multiplier
                {R.color.black, R.string.black, 0, 1},          // 0
                {R.color.brown, R.string.brown, 1, 10},         // 1
                {R.color.red, R.string.red, 2, 100},            // 2
                {R.color.orange, R.string.orange, 3, 1000},     // 3
                {R.color.yellow, R.string.yellow, 4, 10000},    // 4
                {R.color.green, R.string.green, 5, 100000},     // 5
                {R.color.blue, R.string.blue, 6, 1000000},      // 6
                {R.color.violet, R.string.violet, 7, 99},       // 7
                {R.color.gray, R.string.gray, 8, 99},           // 8
                {R.color.white, R.string.white, 9, 99},         // 9
                {R.color.gold, R.string.gold, 99, -1},          // 10
                {R.color.silver, R.string.silver, 99, -2},      // 11
                {R.color.resistor, R.string.none, 99, 99}       // 12
        };
        /**
         * Indexed by color like bands. The tolerance band only lands on brown 1, red 2, green 0.5,
         * blue 0.25, violet 0.1, gold 5, silver 10 and none 20, never on a 99 entry.
         */
        double[] tolerances = {99, 1, 2, 99, 99, 0.5, 0.25, 0.1, 99, 99, 5, 10, 20};
        /**
         * Also indexed by color. The sixth band only cycles brown 100, red 50, orange 15, yellow
         * 25, blue 10 and violet 5 ppm/K.
         */
        double[] temp_coefficients = {99, 100, 50, 15, 25, 99, 10, 5, 99, 99, 99, 99, 99};

        //Default states are brown-black-red-gold
        //(in 4-band mode the 3rd band is the multiplier,
        // with 5 or 6 bands the 4th band is the multiplier)
        int[] bandIndices = {1, 0, 2, 10, 0, 4};
        /**
         * Ohm, kilo-ohm and mega-ohm units. Index 0 also labels the full value printed near the
         * bottom.
         */
        String[] multiplierSuffixes = new String[]{"\u03A9","K\u03A9","M\u03A9"};

        public Rectangle(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            super.onSizeChanged(w, h, oldW, oldH);
            mSizeChanged = true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The clip bounds' right and bottom act as width and height. Example at 1000 × 1600
            // px: the body spans x 100 to 900 and y 400 to 650, so resistorWidth is 800 and
            // resistorHeight 250. The body height follows the width, not the height.
            if (mSizeChanged) {
                // Gettting clipping boundaries
                canvas.getClipBounds(bounds);
                width = bounds.right;
                height = bounds.bottom;
                resistor = new RectF(width / 10, height / 4,
                        width / 10 * 9, height / 4 + width / 4);
                imageBounds = new RectF(-width / 8, height / 4 - width / 20,
                        width / 8 * 9, height / 4 + width / 3.15f);
                resistorWidth = resistor.right - resistor.left;
                resistorHeight = resistor.bottom - resistor.top;
            }

            canvas.drawBitmap(resistorImg, null, imageBounds, null);

            // Leaves a margin at the ends: 800 becomes about 746.7. This is correct only because
            // the block above has just reset resistorWidth.
            resistorWidth = resistorWidth - (resistorWidth / 15);

            paint.setTextSize(width / 35);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);

            //draw rectangles
            for (int i = 0; i < bandCount; i++) {
                paint.setColor(ContextCompat.getColor(getContext(), bands[bandIndices[i]][0]));
                // Band i starts resistorWidth/15 past the body's left edge, plus i slots of
                // resistorWidth/bandCount, and is 1/1.67 (about 60%) of a slot wide. With 4 bands
                // and 746.7, band 0 spans about 149.8 to 261.6, and band 1 starts at 336.4.
                canvas.drawRect(resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount,
                        resistor.top,
                        resistor.left + resistorWidth / 15 + (resistorWidth / 1.67f) / bandCount + i * resistorWidth / bandCount,
                        resistor.bottom,
                        paint);

                paint.setColor(mTools.getColor(R.attr.text));
                // Dividing by 3.33 instead of 1.67 gives half a band width, centering the color
                // name under its band, half a body height below the body.
                canvas.drawText(getString(bands[bandIndices[i]][1]), resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount + resistorWidth / 3.33f / bandCount,
                        resistor.bottom + resistorHeight / 2,
                        paint);

                //draw arrows over the rectangles
                paint.setColor(mTools.getColor(R.attr.text2));
                paint.setStyle(Paint.Style.FILL);

                // a and c sit at the band's edges a sixth of the body height above the top, and b
                // sits a third above at the center, so the triangle points up. The second triangle
                // mirrors it below the bottom and points down.
                Point a = new Point((int) (resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount), (int) (resistor.top - resistorHeight / 6));
                Point b = new Point((int) (resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount + resistorWidth / 3.33f / bandCount), (int) (resistor.top - resistorHeight / 3));
                Point c = new Point((int) (resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount + resistorWidth / 1.67f / bandCount), (int) (resistor.top  - resistorHeight / 6));

                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                path.lineTo(c.x, c.y);
                path.lineTo(a.x, a.y);
                path.close();
                canvas.drawPath(path, paint);


                a = new Point((int) (resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount), (int) (resistor.bottom + resistorHeight / 6));
                b = new Point((int) (resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount + resistorWidth / 3.33f / bandCount), (int) (resistor.bottom + resistorHeight / 3));
                c = new Point((int) (resistor.left + resistorWidth / 15 + i * resistorWidth / bandCount + resistorWidth / 1.67f / bandCount), (int) (resistor.bottom + resistorHeight / 6));

                path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                path.lineTo(c.x, c.y);
                path.lineTo(a.x, a.y);
                path.close();
                canvas.drawPath(path, paint);
            }

            //calculate resistance from colors
            double resistance = 0;
            double multiplier = 0;
            // The multiplier is the third band with 4 bands and the fourth with 5 or 6, matching
            // the slot order that onTouchEvent keeps when switching modes.
            if (bandCount == 4) multiplier = bands[bandIndices[2]][3];
            else if (bandCount >= 5) multiplier = bands[bandIndices[3]][3];

            if (multiplier == -1) multiplier = 0.1;
            if (multiplier == -2) multiplier = 0.01;

            // Default 4-band brown-black-red gives (1×10+0)×100 = 1000. With 5 or 6 bands three
            // digits are used, so brown-black-black-red gives 100×100 = 10000.
            if (bandCount == 4) resistance = (bands[bandIndices[0]][2] * 10 + bands[bandIndices[1]][2])
                    * multiplier;
            else if (bandCount >= 5) resistance = (bands[bandIndices[0]][2] * 100
                    + bands[bandIndices[1]][2] * 10 + bands[bandIndices[2]][2]) * multiplier;


            //use K or M as appropriate
            double scaledResistance = resistance;
            // Example: 1000 becomes 1 with suffixIndex 1, while 999 stays as it is with index 0.
            int suffixIndex = 0;
            // Each division by 1000 moves the value one suffix up. The largest value is 999 ×
            // 1,000,000 with 5 bands, which gives suffixIndex = 2 (MΩ), so the index stays within
            // multiplierSuffixes.
            while (scaledResistance >= 1000) {
                scaledResistance = scaledResistance / 1000;
                suffixIndex++;
            }

            //rewrite double saved as string with reduced decimal places
            BigDecimal bigDecimal = new BigDecimal(scaledResistance);
            // Two-place rounding hides binary artifacts of the fractional multipliers:
            // black-orange-gold gives 3×0.1 = 0.30000000000000004, which becomes 0.30 and prints
            // as 0.3.
            bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_EVEN);
            // In this range Double's string form always has a fraction, such as 1.0 for 1000 Ω
            // scaled to 1.
            String resistanceR = bigDecimal.doubleValue() + "";
            BigDecimal bigDecimal_fullnum = new BigDecimal(resistance);
            // Shown only when a K or M suffix was used. Such values always come from a multiplier
            // of at least 10, since gold or silver give at most 99.9, so the %.0f below drops no
            // fraction.
            bigDecimal_fullnum = bigDecimal_fullnum.setScale(2, RoundingMode.HALF_EVEN);
            double resistanceFullNum = bigDecimal_fullnum.doubleValue();
            // remove extra 0s after '.'
            resistanceR = resistanceR.replaceAll("()\\.0+$|(\\..+?)0+$", "");
            resistanceR += multiplierSuffixes[suffixIndex]; //suffixIndex counts how many times the value was divided by 1000

            String resistanceTolerance = "";
            // The tolerance is the fourth band with 4 bands and the fifth otherwise. The double
            // prints with a decimal, so the default reads 1KΩ  5.0%.
            if (bandCount == 4) resistanceTolerance = resistanceR + "  " + tolerances[bandIndices[3]] + "%";
            else if (bandCount >= 5) resistanceTolerance = resistanceR + "  " + tolerances[bandIndices[4]] + "%";

            paint.setTextSize(width / 10);
            // Uses the color last set for the arrows and the CENTER alignment still in effect.
            canvas.drawText(resistanceTolerance, width / 2, height / 10, paint);

            if (bandCount == 6) {
                paint.setTextSize(width / 17);
                // Yellow, the default sixth band, shows 25.0 ppm/K.
                String tempCentStr = temp_coefficients[bandIndices[5]] + " ppm/K";
                canvas.drawText("TCR : " + tempCentStr, width / 2, height / 6, paint);
            }

            paint.setTextSize(width / 25);
            paint.setTextAlign(Paint.Align.LEFT);

            // Example: 1KΩ = 1000Ω, left-aligned from width/10.
            if (suffixIndex != 0)
                canvas.drawText(resistanceR + " = " + String.format("%.0f", resistanceFullNum) + multiplierSuffixes[0],
                        width / 10, height * 0.8f, paint);

            // Three mode buttons fill the bottom eleventh, with the selected mode in gray. The
            // middle rectangle reaches the right edge, but the third, drawn after it, covers that
            // part, so each button shows a third of the width, the same x ranges tested in
            // onTouchEvent.
            if(bandCount == 4) paint.setColor(Color.GRAY);
            else paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, height / 1.1f, width / 3, height, paint);

            if(bandCount == 5) paint.setColor(Color.GRAY);
            else paint.setColor(Color.LTGRAY);
            canvas.drawRect(width / 3, height / 1.1f, width, height, paint);

            if(bandCount == 6) paint.setColor(Color.GRAY);
            else paint.setColor(Color.LTGRAY);
            canvas.drawRect(width / 3 * 2, height / 1.1f, width, height, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.BLACK);
            // Each label sits at the center of its third: width/6, width/2 and 5·width/6.
            canvas.drawText(getString(R.string.five_bands), width / 2, height / 1.04f, paint);
            canvas.drawText(getString(R.string.four_bands), width / 6, height / 1.04f, paint);
            canvas.drawText(getString(R.string.six_bands), width / 6 * 5, height / 1.04f, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            boolean redraw = false;

            // Band arrows react on ACTION_DOWN and mode buttons on ACTION_UP. Returning true from
            // ACTION_DOWN, even on a miss, lets the view receive the ACTION_UP. Any other action
            // returns false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (int i = 0; i < bandCount; i++) {
                        // The tap area reaches resistorWidth/30 past each side of the band, which
                        // keeps it clear of the next band's even with 6 bands, and from two thirds
                        // of the body height above the top down to a sixth below it, so the small
                        // arrow is easy to hit.
                        if (x > i * resistorWidth / bandCount + resistor.left + resistorWidth / 15 - resistorWidth / 30 &&
                                x < i * resistorWidth / bandCount + resistor.left + resistorWidth / 15
                                        + (resistorWidth / 1.67f) / bandCount + resistorWidth / 30 &&
                                y > resistor.top - resistorHeight / 3 - resistorHeight / 3 &&
                                y < resistor.top - resistorHeight / 6 + resistorHeight / 3) {
                            bandIndices[i]++;
                            // Only the tolerance band (the last one before a temperature band) may
                            // reach index 12 ("none"); the other bands wrap after silver. The mode
                            // rules below then narrow each band to its legal colors.
                            if (i != Math.min(bandCount, 5) - 1 && bandIndices[i] > 11) {
                                bandIndices[i] = 0;
                            } else if (i == Math.min(bandCount, 5) - 1 && bandIndices[i] > 12) {
                                bandIndices[i] = 0;
                            }
                            //behavior for 4-band resistors
                            if (bandCount == 4) {
                                // Stepping up with 4 bands: digits cycle black to white. The
                                // multiplier goes black to blue, then gold and silver, and wraps
                                // to black above. The tolerance runs brown, red, green, blue,
                                // violet, gold, silver, none; after none it wraps to 0, and the
                                // black rule moves it on to brown.
                                if ((i == 0 || i == 1) && bandIndices[i] > 9) bandIndices[i] = 0;
                                if (i == 2 && bandIndices[i] == 7) bandIndices[i] = 10;   //go from blue to gold
                                if (i == 3 && bandIndices[i] == 3) bandIndices[i] = 5;    //skip orange and yellow
                                if (i == 3 && bandIndices[i] == 0) bandIndices[i] = 1;    //skip black
                                if (i == 3 && bandIndices[i] == 8) bandIndices[i] = 10;   //skip gray and white
                            }
                            //behavior for 5 or 6-band resistors
                            else if (bandCount >= 5) {
                                // The same rules shifted by one slot for the third digit. The
                                // sixth band steps brown, red, orange, yellow, blue, violet,
                                // jumping from green to blue and from gray back to brown.
                                if ((i == 0 || i == 1 || i == 2) && (bandIndices[i] > 9)) bandIndices[i] = 0;
                                if (i == 3 && bandIndices[i] == 7) bandIndices[i] = 10;   //go from blue to gold
                                if (i == 4 && bandIndices[i] == 3) bandIndices[i] = 5;    //skip orange and yellow
                                if (i == 4 && bandIndices[i] == 0) bandIndices[i] = 1;    //skip black
                                if (i == 4 && bandIndices[i] == 8) bandIndices[i] = 10;   //skip gray and white
                                if (i == 5 && bandIndices[i] == 5) bandIndices[i] = 6;
                                if (i == 5 && bandIndices[i] == 8) bandIndices[i] = 1;
                            }
                            redraw = true;
                        }
                        if (x > i * resistorWidth / bandCount + resistor.left + resistorWidth / 15 - resistorWidth / 30 &&
                                x < i * resistorWidth / bandCount + resistor.left + resistorWidth / 15
                                        + (resistorWidth / 1.67f) / bandCount + resistorWidth / 30 &&
                                y > resistor.bottom + resistorHeight / 6 - resistorHeight / 3 &&
                                y < resistor.bottom + resistorHeight / 3 + resistorHeight / 3) {
                            // Stepping down reverses those cycles. Below zero, a band wraps to
                            // silver, or to none if it is the last band, and the rules map the
                            // landing index onto the legal list. A 4-band digit goes 0 to 11 to
                            // white, and the multiplier goes from gold to 9 to blue.
                            if(--bandIndices[i] < 0) {
                                if (i != bandCount - 1) bandIndices[i] = 11;
                                else bandIndices[i] = 12;
                            }
                            if (bandCount == 4) {
                                if((i == 0 || i == 1) && bandIndices[i] == 11) bandIndices[i] = 9;
                                if(i == 2 && bandIndices[i] == 9) bandIndices[i] = 6;
                                if(i == 3 && bandIndices[i] == 9) bandIndices[i] = 7;
                                if(i == 3 && bandIndices[i] == 4) bandIndices[i] = 2;
                                // The tolerance band never rests on 0, so brown stepping down
                                // reaches 0 and moves to none, closing the cycle.
                                if(i == 3 && bandIndices[i] == 0) bandIndices[i] = 12;
                            } else if (bandCount >= 5) {
                                if((i == 0 || i == 1 || i == 2) && bandIndices[i] == 11) bandIndices[i] = 9;
                                if(i == 3 && bandIndices[i] == 9) bandIndices[i] = 6;
                                if(i == 4 && bandIndices[i] == 9) bandIndices[i] = 7;
                                if(i == 4 && bandIndices[i] == 4) bandIndices[i] = 2;
                                if(i == 4 && bandIndices[i] == 0) bandIndices[i] = 12;
                                // For the sixth band, brown stepping down lands on violet, and
                                // blue lands on yellow, skipping green.
                                if(i == 5 && bandIndices[i] == 0) bandIndices[i] = 7;
                                if(i == 5 && bandIndices[i] == 5) bandIndices[i] = 4;
                            }
                            redraw = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //toggle number of bands by tapping on buttons near the bottom
                    if (x < width / 3 && y > height / 1.1f &&
                            bandCount != 4) {
                        //rotate the multiplier and tolerance bands
                        int tempSwap = bandIndices[2];
                        // With 5 or 6 bands, slots 2 to 4 hold the third digit, multiplier and
                        // tolerance. The 4-band layout needs multiplier and tolerance in slots 2
                        // and 3, so the third digit is parked in slot 4, and the inverse rotation
                        // restores it. The default {1,0,2,10,0} becomes {1,0,0,2,10} in 5-band
                        // mode, which reads 10KΩ.
                        bandIndices[2] = bandIndices[3];
                        bandIndices[3] = bandIndices[4];
                        bandIndices[4] = tempSwap;
                        bandCount = 4;
                        redraw = true;
                    }
                    if (x > width / 3 && x < width / 3 * 2 && y > height / 1.1f &&
                            bandCount != 5) {
                        if (bandCount == 4) {
                            //rotate the multiplier and tolerance bands
                            int tempSwap = bandIndices[4];
                            bandIndices[4] = bandIndices[3];
                            bandIndices[3] = bandIndices[2];
                            bandIndices[2] = tempSwap;
                        }
                        // Switching between 5 and 6 bands leaves the order alone. Slot 5 keeps its
                        // color and is read only with 6 bands.
                        bandCount = 5;
                        redraw = true;
                    }
                    if (x > width / 3 * 2 && y > height / 1.1f &&
                            bandCount != 6) {
                        if (bandCount == 4) {
                            //rotate the multiplier and tolerance bands
                            int tempSwap = bandIndices[4];
                            bandIndices[4] = bandIndices[3];
                            bandIndices[3] = bandIndices[2];
                            bandIndices[2] = tempSwap;
                        }
                        bandCount = 6;
                        redraw = true;
                    }
                    // Mode buttons act on release. A release outside them still returns true
                    // without redrawing.
                    if (redraw) invalidate();
                    return true;
                default:
                    return false;
            }
            if (redraw) invalidate();
            return true;
        }
    }
}
