/*
 * Shows a tappable seven-segment digit with a decimal point and sixteen preset buttons. onStart
 * wires the buttons and decodes nine bitmaps. onClick clears the eight segment flags through set0
 * and lights one preset pattern. The inner Rectangle view records a lifted touch in x and y,
 * clears tapHandled and asks for a redraw. Each onDraw lays out the background and segment boxes
 * from the view's size, toggles the first box hit by a pending tap, then draws every segment
 * bitmap whose flag is set. The flags and tapHandled are fragment fields shared by both paths.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class segmentdisplay extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * One flag per segment plus the decimal point; a true flag makes onDraw lay that segment's
     * bitmap over the background. Presets in onClick and taps in onDraw both write these flags.
     */
    boolean a = false, b = false, c = false,
            d = false, e = false, f = false,
            g = false, dp = false;

    /**
     * When tapHandled is false, a tap has not yet been tested against the segment boxes. onDraw
     * sets it back to true once a box takes the tap.
     */
    boolean tapHandled = true;

    Rectangle segmentView;
    /**
     * The sixteen preset buttons; onStart gives each this fragment as click listener, and
     * onClick's switch maps each id to a segment pattern.
     */
    int[] ids = new int[]{
            R.id.sb1, R.id.sb2, R.id.sb3, R.id.sb4,
            R.id.sb5, R.id.sb6, R.id.sb7, R.id.sb8,
            R.id.sb9, R.id.sb10, R.id.sb11, R.id.sb12,
            R.id.sb13, R.id.sb14, R.id.sb15, R.id.sb16
    };

    /**
     * Index 0 is the background, and indexes 1 to 8 are the overlays onDraw uses for a, f, b, g,
     * e, c, d and dp in that order, so the draw code depends on this order.
     */
    int[] images = new int[]{
            R.drawable.segmentbackground, R.drawable.top, R.drawable.top_left, R.drawable.top_right,
            R.drawable.center, R.drawable.bottom_left, R.drawable.bottom_right, R.drawable.bottom, R.drawable.dp
    };

    /**
     * Filled by index from images in onStart and read by onDraw, so the decode has to finish
     * before the first frame is drawn.
     */
    Bitmap bitmaps[] = new Bitmap[9];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        rootView = inflater.inflate(R.layout.fragment_segmentdisplay, container, false);
        LinearLayout segmentContainer = rootView.findViewById(R.id.segcont);
        // The view is kept in segmentView so onClick can ask it to redraw.
        segmentContainer.addView(segmentView = new Rectangle(getActivity()));
        getActivity().setTitle(R.string.title_segment_display);
        mTools.loadToolbar(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The bound 16 matches the length of ids; each pass finds the button in rootView and
        // routes its clicks to onClick.
        for (int i = 0; i < 16; i++) {
            rootView.findViewById(ids[i]).setOnClickListener(this);
        }

        // The images are decoded again on every onStart and replace the earlier bitmaps in the
        // same slots.
        for (int i = 0; i < 9; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(getContext().getResources(), images[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // invalidate only schedules a redraw, so the flag changes made below still appear in the
        // next frame.
        segmentView.invalidate();
        // Every case calls set0 first, so only the listed segments stay lit and the decimal point
        // goes off. With the box layout in onDraw (a top, f and b upper sides, g middle, e and c
        // lower sides, d bottom), sb1 to sb16 light the digits 0 to 9 and then A, b, C, d, E, F.
        // For example, sb2 lights b and c, which gives 1.
        switch (v.getId()) {
            case R.id.sb1:
                set0();
                a = true;
                b = true;
                c = true;
                d = true;
                e = true;
                f = true;
                break;
            case R.id.sb10:
                set0();
                a = true;
                f = true;
                b = true;
                g = true;
                c = true;
                d = true;
                break;
            case R.id.sb11:
                set0();
                a = true;
                f = true;
                b = true;
                g = true;
                e = true;
                c = true;
                break;
            case R.id.sb12:
                set0();
                f = true;
                g = true;
                c = true;
                d = true;
                e = true;
                break;
            case R.id.sb13:
                set0();
                a = true;
                f = true;
                e = true;
                d = true;
                break;
            case R.id.sb14:
                set0();
                b = true;
                g = true;
                c = true;
                e = true;
                d = true;
                break;
            case R.id.sb15:
                set0();
                a = true;
                f = true;
                g = true;
                e = true;
                d = true;
                break;
            case R.id.sb16:
                set0();
                a = true;
                f = true;
                g = true;
                e = true;
                break;
            case R.id.sb2:
                set0();
                b = true;
                c = true;
                break;
            case R.id.sb3:
                set0();
                a = true;
                b = true;
                g = true;
                e = true;
                d = true;
                break;
            case R.id.sb4:
                set0();
                a = true;
                b = true;
                c = true;
                d = true;
                g = true;
                break;
            case R.id.sb5:
                set0();
                f = true;
                g = true;
                b = true;
                c = true;
                break;
            case R.id.sb6:
                set0();
                a = true;
                f = true;
                g = true;
                c = true;
                d = true;
                break;
            case R.id.sb7:
                set0();
                a = true;
                f = true;
                g = true;
                e = true;
                c = true;
                d = true;
                break;
            case R.id.sb8:
                set0();
                a = true;
                b = true;
                c = true;
                break;
            case R.id.sb9:
                set0();
                a = true;
                f = true;
                b = true;
                g = true;
                e = true;
                d = true;
                c = true;
                break;
        }
    }

    /**
     * Clears all eight flags, dp included, so a preset never keeps segments from an earlier
     * pattern or tap.
     */
    private void set0() {
        a = false;
        b = false;
        c = false;
        d = false;
        e = false;
        f = false;
        g = false;
        dp = false;
    }

    /**
     * Draws the display and turns taps into segment toggles. It reads the fragment's flags and
     * bitmaps directly.
     */
    private class Rectangle extends View implements TextWatcher {

        /**
         * The paint is reused on each draw. w and h start at 1 until a size change is seen, and x
         * and y hold the last touch point.
         */
        Paint paint = new Paint();
        Rect bounds = new Rect();
        boolean mSizeChanged;
        int w = 1, h = 1;
        float x = 0, y = 0;

        public Rectangle(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // After the first size change, onDraw reads w and h from the canvas on every draw,
            // because the flag is never reset.
            mSizeChanged = true;
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onDraw(Canvas canvas) {
            if (mSizeChanged) {
                // w and h come from the right and bottom edges of the clip bounds.
                canvas.getClipBounds(bounds);
                w = bounds.right;
                h = bounds.bottom;
            }
            // w is an int, so the label size is an integer division: w 1080 gives 60, and w 1000
            // gives 55.
            paint.setTextSize(w / 18);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            RectF rect;

            // base sets the height of the whole figure and scales every box. For example, h 700
            // gives base 500; the worked numbers below use w 1080 with this base.
            float base = (h / 1.4f);

            paint.setColor(Color.WHITE);

            // The background is base/1.5 wide and centred on w/2: left (1080 − 333.33)/2 = 373.33,
            // right 706.67, top 0, bottom 500.
            rect = new RectF((w - (base / 1.5f)) / 2, 0,
                    w - (((w - (base / 1.5f)) / 2) ), base);
            canvas.drawBitmap(bitmaps[0], null, rect, null);

            // Segment a is a thin horizontal box near the top. With the example numbers it spans x
            // 483.18 to 623.33 and y 51.02 to 96.15. All x edges are offsets from w/2, while all y
            // edges depend only on base.
            rect = new RectF((w - (base / 4.4f)) / 2, (base / 9.8f),
                    (w + (base / 3f)) / 2, (base / 5.2f));
            // A pending tap toggles the first box that strictly contains it, in the order a, f, b,
            // g, e, c, d, dp. Setting tapHandled stops any later overlapping box from also
            // toggling. The test comes before the bitmap draw so the change appears in this frame.
            // If no box contains the point, tapHandled stays false and the same point is tested
            // again on later draws.
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    a = !a;
                    tapHandled = true;
                }
            }
            // The letter is centred over the box and sits base/40 above it; for a, that is x
            // 553.26 with its baseline at 38.52.
            canvas.drawText("a", (rect.right + rect.left) / 2, rect.top - (base / 40f), paint);
            if (a) canvas.drawBitmap(bitmaps[1], null, rect, null);

            // Segment f, the upper left bar, spans x 423.72 to 484.44 and y 51.02 to 250. It
            // overlaps g near x 446 to 484 and y 227 to 250, and there f takes the tap because it
            // is tested first.
            rect = new RectF((w - (base / 2.15f)) / 2, (base / 9.8f),
                    (w - (base / 4.5f)) / 2, (base / 2f));
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    f = !f;
                    tapHandled = true;
                }
            }
            // Labels on the left side are aligned about base/50 outside the box, and right-side
            // labels about base/30 outside it.
            canvas.drawText("f", rect.left - (base / 50f), (rect.bottom + rect.top) / 2, paint);
            if (f) canvas.drawBitmap(bitmaps[2], null, rect, null);

            // Segment b, the upper right bar, spans x 605.79 to 659.05 and y 50 to 246.31.
            rect = new RectF((w + (base / 3.8f)) / 2, base / 10,
                    (w + (base / 2.1f)) / 2, (base / 2.03f));
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    b = !b;
                    tapHandled = true;
                }
            }
            canvas.drawText("b", rect.right + (base / 30f), (rect.bottom + rect.top) / 2, paint);
            if (b) canvas.drawBitmap(bitmaps[3], null, rect, null);

            // Segment g, the middle bar, spans x 445.66 to 622.51 and y 227.27 to 271.74.
            rect = new RectF((w - (base / 2.65f)) / 2, (base / 2.2f),
                    (w + (base / 3.03f)) / 2, (base / 1.84f));
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    g = !g;
                    tapHandled = true;
                }
            }
            canvas.drawText("g", (rect.right + rect.left) / 2, rect.top - (base / 40f), paint);
            if (g) canvas.drawBitmap(bitmaps[4], null, rect, null);

            // Segment e, the lower left bar, spans x 401.88 to 457.49 and y 252.53 to 453.31.
            rect = new RectF((w - (base / 1.81f)) / 2, (base / 1.98f),
                    (w - (base / 3.03f)) / 2, (base / 1.103f));
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    e = !e;
                    tapHandled = true;
                }
            }
            canvas.drawText("e", rect.left - (base / 50f), (rect.bottom + rect.top) / 2, paint);
            if (e) canvas.drawBitmap(bitmaps[5], null, rect, null);

            // Segment c, the lower right bar, spans x 577.43 to 644.17 and y 250 to 451.67. It
            // overlaps the dp box near x 633 to 644, so a tap there toggles c and not dp.
            rect = new RectF((w + (base / 6.68f)) / 2, base / 2f,
                    (w + (base / 2.4f)) / 2, (base / 1.107f));
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    c = !c;
                    tapHandled = true;
                }
            }
            canvas.drawText("c", rect.right + (base / 30f), (rect.bottom + rect.top) / 2, paint);
            if (c) canvas.drawBitmap(bitmaps[6], null, rect, null);

            // Segment d, the bottom bar, spans x 445.66 to 581.67 and y 406.50 to 454.55.
            rect = new RectF((w - (base / 2.65f)) / 2, (base / 1.23f),
                    (w + (base / 6f)) / 2, (base / 1.1f));
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    d = !d;
                    tapHandled = true;
                }
            }
            canvas.drawText("d", (rect.right + rect.left) / 2, rect.top - (base / 40f), paint);
            if (d) canvas.drawBitmap(bitmaps[7], null, rect, null);

            // The decimal point box spans x 633.28 to 682.86 and y 400 to 451.67. It is tested
            // last, so it only takes taps that no segment box has claimed.
            rect = new RectF((w + (base / 2.68f)) / 2, base / 1.25f,
                    (w + (base / 1.75f)) / 2, (base / 1.107f));
            if (!tapHandled) {
                if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    dp = !dp;
                    tapHandled = true;
                }
            }
            // The dp label uses a smaller size; the top of the next onDraw sets the size back to
            // w/18.
            paint.setTextSize(w / 28);
            canvas.drawText("dp", (rect.right + rect.left) / 2, rect.bottom + (base / 22f), paint);
            if (dp) canvas.drawBitmap(bitmaps[8], null, rect, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The point is stored for every event, so the point tested is where the finger was
            // lifted, not where it first touched.
            x = event.getX();
            y = event.getY();
            // Only a lift arms the hit test, so one tap toggles at most one box, however many
            // moves came before it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tapHandled = false;
                invalidate();
            }
            // Returning true consumes the down event, which keeps the later move and up events of
            // the gesture coming to this view.
            return true;
        }
    }
}
