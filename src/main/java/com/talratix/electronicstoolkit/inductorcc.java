/*
 * Shows an interactive inductor colour-band reader. A custom view draws an inductor body image
 * with four or five coloured bands, a small triangle above and below each editable band, the
 * computed inductance and tolerance, and two buttons that switch between four and five bands.
 * Touching a triangle steps that band's index into the colour table, and the view redraws,
 * recomputing the value from the band indexes on every draw. onSizeChanged only raises a flag;
 * onDraw then derives the body geometry from the canvas clip bounds, and onTouchEvent reuses that
 * geometry for its hit areas, so a draw must happen before touches line up with the bands.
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

public class inductorcc extends Fragment {
    /**
     * Decoded in onCreateView and drawn, stretched to imageBounds, on each draw.
     */
    Bitmap inductorImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawing, container, false);
        ((LinearLayout) rootView.findViewById(R.id.resistorcont)).addView(new Rectangle(getActivity()));
        //set title
        getActivity().setTitle(R.string.title_inductor_color_codes);
        // Decoded after the view is added but before onCreateView returns, which is before any
        // draw pass of the view reads it.
        inductorImg = BitmapFactory.decodeResource(getResources(), R.drawable.inductor_background);

        mTools.loadToolbar(rootView);

        return rootView;
    }

    /**
     * Holds the band state and does all drawing and hit testing. A band's role depends on bn: in
     * five-band mode band 0 is inert, and the digit, digit, multiplier and tolerance roles move
     * one place right.
     */
    private class Rectangle extends View {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        /**
         * Body rectangle the bands are laid over; it stays the empty default until the first draw
         * after a size change.
         */
        RectF resistor = new RectF();
        RectF imageBounds;
        int w = 1, h = 1;
        /**
         * rw and rh are the body width and height; rw is trimmed by a fifteenth in onDraw, and the
         * trimmed width is what onTouchEvent uses for hit areas.
         */
        float rw = 1, rh = 1;
        /**
         * Set by onSizeChanged and not cleared anywhere here, so once set, the geometry is
         * recomputed on every draw.
         */
        boolean mSizeChanged;
        /**
         * Each row is colour resource, name string, digit value and multiplier. 99 fills columns
         * that the touch handling never lets a band read, and multiplier -1 and -2 are turned into
         * 0.1 and 0.01 in onDraw. Rows are addressed by index from bandIndexes, and the last row
         * is the plain body colour.
         */
        int[][] colorCodes = {{R.color.black, R.string.black, 0, 1}, {R.color.brown, R.string.brown, 1, 10},
                {R.color.red, R.string.red, 2, 100}, {R.color.orange, R.string.orange, 3, 1000}, {R.color.yellow, R.string.yellow, 4, 10000},
                {R.color.green, R.string.green, 5, 100000}, {R.color.blue, R.string.blue, 6, 1000000}, {R.color.violet, R.string.violet, 7, 99},
                {R.color.gray, R.string.gray, 8, 99}, {R.color.white, R.string.white, 9, 99}, {R.color.gold, R.string.gold, 99, -1},
                {R.color.silver, R.string.silver, 99, -2}, {R.color.inductor, R.string.none, 99, 99}};
        /**
         * Tolerance in percent, indexed by the same colour row. Touch handling lets the tolerance
         * band reach only rows 0 to 4 and 10 to 12, so the 99 entries are not shown. It is printed
         * as a double, so gold, row 10, gives "5.0%".
         */
        double[] tolerances = {20, 1, 2, 3, 4, 99, 99, 99, 99, 99, 5, 10, 20};
        /**
         * Index of the body-color row. Non-last bands cycle through 0..bodyColorIndex-1, and only
         * the last band may take bodyColorIndex.
         */
        int bodyColorIndex = colorCodes.length - 1;
        /**
         * Number of bands shown, 4 or 5; it decides which bandIndexes entries are read for digits,
         * multiplier and tolerance.
         */
        int bn = 4;

        /**
         * Colour row per band. In four-band mode entry 4 is not read. The default reads red,
         * violet, brown, gold: (2*10+7)*10 = 270 µH at 5%.
         */
        int[] bandIndexes = {2, 7, 1, 10, 0};

        /**
         * Unit per power of 1000 above microhenries, indexed by how many times onDraw divides the
         * value by 1000.
         */
        String[] units = {"\u00B5H", "mH", "H"};

        public Rectangle(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Only flags the change; the sizes themselves come from the canvas clip bounds in
            // onDraw.
            mSizeChanged = true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (mSizeChanged) {
                canvas.getClipBounds(bounds);
                this.w = bounds.right;
                this.h = bounds.bottom;
                // The body spans the middle 80% of the width and is a quarter of the width tall,
                // using integer division. For w = 1000 and h = 1200 it covers 100..900 by
                // 300..550.
                resistor = new RectF(w / 10, h / 4, w / 10 * 9, h / 4 + w / 4);
                // The image rectangle reaches an eighth of the width past each side of the view
                // and starts w/20 above the body.
                imageBounds = new RectF(-w / 8, h / 4 - w / 20, w / 8 * 9, h / 4 + w / 3.15f);
                rw = resistor.right - resistor.left;
                rh = resistor.bottom - resistor.top;
            }

            canvas.drawBitmap(inductorImg, null, imageBounds, null);

            // Trims the body width by a fifteenth; each band then starts rw/15 past the left edge
            // and takes a slot of rw/bn. With w = 1000, rw goes from 800 to about 746.7, and each
            // of four slots is about 186.7 wide.
            rw = rw - (rw / 15);

            paint.setTextSize(w / 35);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);

            // Each band is about 60% of its slot (rw/1.67/bn), and its name is centred half a band
            // width in (rw/3.33/bn), below the body. For band 0 of four at w = 1000, the band runs
            // from about 149.8 to 261.6.
            for (int i = 0; i < bn; i++) {
                paint.setColor(ContextCompat.getColor(getContext(), colorCodes[bandIndexes[i]][0]));
                canvas.drawRect(resistor.left + rw / 15 + (rw * i / bn),
                        resistor.top,
                        resistor.left + rw / 15 + rw / (1.67f) / bn + (rw * i / bn),
                        resistor.bottom,
                        paint);

                paint.setColor(mTools.getColor(R.attr.text));
                canvas.drawText(getString(colorCodes[bandIndexes[i]][1]), resistor.left + rw / 15 + (rw * i / bn) + rw / 3.33f / bn, (resistor.bottom + rh / 2), paint);

                //skip triangles
                if (bn == 5 && i == 0) {
                    continue;
                }

                paint.setColor(mTools.getColor(R.attr.text2));
                paint.setStyle(Paint.Style.FILL);
                //draw upward triangles
                Point a = new Point((int) (resistor.left + rw / 15 + (rw * i / bn)), (int) (resistor.top - rh / 6.0f));
                Point b = new Point((int) (resistor.left + rw / 15 + (rw * i / bn) + rw / 3.33f / bn), (int) (resistor.top - rh / 3.0f));
                Point c = new Point((int) (resistor.left + rw / 15 + (rw * i / bn) + rw / 1.67f / bn), (int) (resistor.top - rh / 6.0f));
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                path.lineTo(c.x, c.y);
                path.lineTo(a.x, a.y);
                path.close();
                canvas.drawPath(path, paint);

                //draw downward triangles
                a = new Point((int) (resistor.left + rw / 15 + (rw * i / bn)), (int) (resistor.bottom + rh / 6.0f));
                b = new Point((int) (resistor.left + rw / 15 + (rw * i / bn) + rw / 3.33f / bn), (int) (resistor.bottom + rh / 3.0f));
                c = new Point((int) (resistor.left + rw / 15 + (rw * i / bn) + rw / 1.67f / bn), (int) (resistor.bottom + rh / 6.0f));
                path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                path.lineTo(c.x, c.y);
                path.lineTo(a.x, a.y);
                path.close();
                canvas.drawPath(path, paint);
            }

            double value = 0;
            double multi = 0;
            // The multiplier is band 2 of four or band 3 of five; gold and silver rows carry -1
            // and -2, mapped to 0.1 and 0.01 below.
            if (bn == 4) {
                multi = colorCodes[bandIndexes[2]][3];
            } else if (bn == 5) {
                multi = colorCodes[bandIndexes[3]][3];
            }

            if (multi == -1) multi = 0.1;
            if (multi == -2) multi = 0.01;

            // Two significant digits times the multiplier give microhenries. For example, yellow,
            // violet, gold gives 47 * 0.1 = 4.7 µH.
            if (bn == 4) {
                value = (colorCodes[bandIndexes[0]][2] * 10 + colorCodes[bandIndexes[1]][2]) * multi;
            } else if (bn == 5) {
                value = (colorCodes[bandIndexes[1]][2] * 10 + colorCodes[bandIndexes[2]][2]) * multi;
            }

            double unitVal = value;
            int unitEx = 0;
            // Scales by 1000 per unit step: 47000 µH becomes 47 with unitEx 1, read as mH.
            while (unitVal >= 1000) {
                unitVal /= 1000.0;
                unitEx++;
            }

            // Rounding to two places keeps products with 0.1 or 0.01 to two decimals. The regex
            // then removes a bare trailing ".0", so 270.0 prints as "270µH" while 4.7 stays
            // "4.7µH".
            double calcVal = new BigDecimal(unitVal).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
            String sValReg = calcVal + "";
            // Unscaled value rounded to two places, shown only on the conversion line below.
            double sValSmall = new BigDecimal(value).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
            String nVal = sValReg.replaceAll("()\\.0+$|(\\..+?)0+$", "") + units[unitEx];
            String text = "";
            // Tolerance is the last band, entry 3 of four or entry 4 of five. The double prints
            // with one decimal, so the default reads "270µH  5.0%".
            if (bn == 4) {
                text = nVal + "  " + tolerances[bandIndexes[3]] + "%";
            } else if (bn == 5) {
                text = nVal + "  " + tolerances[bandIndexes[4]] + "%";
            }
            paint.setTextSize(w / 10);
            canvas.drawText(text, w / 2, h / 10, paint);
            paint.setTextSize(w / 25);
            paint.setTextAlign(Paint.Align.LEFT);
            // The conversion line appears only when the value was scaled, for example "47mH =
            // 47000µH".
            if (unitEx != 0) {
                canvas.drawText(nVal + " = " + String.format("%.0f", sValSmall) + units[0], w / 10, h * 0.8f, paint);
            }

            //4 bands button
            if (bn == 4) {
                paint.setColor(Color.GRAY);
            } else {
                paint.setColor(Color.LTGRAY);
            }
            canvas.drawRect(0, h / 1.10f, w / 3, h, paint);
            if (bn == 5) {
                paint.setColor(Color.GRAY);
            } else {
                paint.setColor(Color.LTGRAY);
            }
            canvas.drawRect(w / 3 * 2, h / 1.10f, w, h, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.BLACK);
            canvas.drawText(getString(R.string.five_bands), w / 6 * 5, h / 1.04f, paint);
            canvas.drawText(getString(R.string.four_bands), w / 6, h / 1.04f, paint);
        }

        /**
         * Shifts band roles right by one in five-band mode, so the index tests in onTouchEvent
         * name the same role in both modes.
         */
        private int getFiveBandOffset() {
            return (bn == 5) ? 1 : 0;
        }

        /**
         * Triangle presses step bands on ACTION_DOWN, and mode buttons act on ACTION_UP; other
         * actions return false.
         */
        public boolean onTouchEvent(MotionEvent e) {
            float x = e.getX(), y = e.getY(), pw, ph;
            boolean redraw = false;
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (int i = 0; i < bn; i++) {
                        if (bn == 5 && i == 0) {
                            continue;
                        }
                        //add bands
                        pw = (resistor.left + rw / 15 + (rw * i / bn)) - rw / 25.0f;
                        ph = (resistor.top - rh / 3.0f) - rh / 3.0f;
                        if (x > pw && x < (resistor.left + rw / 15 + (rw * i / bn) + rw / 1.67f / bn) + rw / 25.0f && y > ph && y < (resistor.top - rh / 6.0f) + rh / 3.0f) {
                            // Stepping up wraps non-last bands past row 11, and the last band past
                            // row 12, back to 0. Digit bands are then held to 0 to 9, and
                            // multiplier and tolerance bands skip from row 5 to row 10. As a
                            // result the multiplier cycles 0-4, 10, 11 and the tolerance cycles
                            // 0-4, 10, 11, 12.
                            bandIndexes[i]++;
                            if (i != bn - 1 && bandIndexes[i] > bodyColorIndex - 1) {
                                bandIndexes[i] = 0;
                            } else if (i == bn - 1 && bandIndexes[i] > bodyColorIndex) {
                                bandIndexes[i] = 0;
                            }
                            if (i == (0 + getFiveBandOffset()) || i == (1 + getFiveBandOffset())) {
                                if (bandIndexes[i] > 9) {
                                    bandIndexes[i] = 0;
                                }
                            }
                            if (i == (2 + getFiveBandOffset())) {
                                if (bandIndexes[i] == 5) bandIndexes[i] = 10;
                            }
                            if (i == (3 + getFiveBandOffset())) {
                                if (bandIndexes[i] == 5) bandIndexes[i] = 10;
                            }
                            if (i == (2 + getFiveBandOffset())) {
                                if (bandIndexes[i] == bodyColorIndex) bandIndexes[i] = 0;
                            }
                        }
                        //sub bands
                        pw = (resistor.left + rw / 15 + (rw * i / bn)) - rw / 25.0f;
                        ph = (resistor.bottom + rh / 6.0f) - rh / 3.0f;
                        if (x > pw && x < (resistor.left + rw / 15 + (rw * i / bn) + rw / 1.67f / bn) + rw / 25.0f && y > ph && y < (resistor.bottom + rh / 3.0f) + rh / 3.0f) {
                            // Stepping down wraps below 0 to row 11, or to row 12 for the last
                            // band. Digit bands then jump from 11 to 9, and multiplier and
                            // tolerance bands jump from 9 to 4, skipping rows they cannot take; so
                            // from gold (10), one press lands on yellow (4).
                            bandIndexes[i]--;
                            if (bandIndexes[i] < 0) {
                                if (i != bn - 1) {
                                    bandIndexes[i] = bodyColorIndex - 1;
                                } else {
                                    bandIndexes[i] = bodyColorIndex;
                                }
                            }
                            if (i == (0 + getFiveBandOffset()) || i == (1 + getFiveBandOffset())) {
                                if (bandIndexes[i] == 11) bandIndexes[i] = 9;
                            }
                            if (i == (2 + getFiveBandOffset())) {
                                if (bandIndexes[i] == 9) bandIndexes[i] = 4;
                            }
                            if (i == (3 + getFiveBandOffset())) {
                                if (bandIndexes[i] == 9) bandIndexes[i] = 4;
                            }
                        }
                        redraw = true;
                    }
                    if (redraw) {
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    redraw = false;
                    // Releasing in the left button turns five bands into four by shifting each
                    // entry down one and dropping the inert first band, so value and tolerance are
                    // unchanged.
                    if (x < w / 3 && y > h / 1.10f) {
                        //switch from 5 to 4
                        if (bn == 5) {
                            bn = 4;
                            bandIndexes[0] = bandIndexes[1];
                            bandIndexes[1] = bandIndexes[2];
                            bandIndexes[2] = bandIndexes[3];
                            bandIndexes[3] = bandIndexes[4];
                            redraw = true;
                        }
                    }
                    // Releasing in the right button shifts entries up and sets the new inert first
                    // band to row 11. The value is unchanged because digits, multiplier and
                    // tolerance move together.
                    if (x > w / 3 * 2 && y > h / 1.10f) {
                        if (bn == 4) {
                            bn = 5;
                            bandIndexes[4] = bandIndexes[3];
                            bandIndexes[3] = bandIndexes[2];
                            bandIndexes[2] = bandIndexes[1];
                            bandIndexes[1] = bandIndexes[0];
                            bandIndexes[0] = 11;
                            redraw = true;
                        }
                    }
                    if (redraw) {
                        invalidate();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

}
