/*
 * A fragment shows resistor color bands for a typed resistance value. Its inner custom view both
 * draws the resistor and listens to the input field and the mode spinner. Each text edit or mode
 * pick calls recalc, which asks Gtools for band indices on a background thread and redraws when
 * they are set. onDraw draws the background bitmap, then bandCount colored bands, each labeled
 * with its color name, using col as indexes into the colors and strings tables.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class ResistanceToColor extends Fragment {

    /**
     * Created in onCreateView and inserted before the layout's other children.
     */
    Rectangle resistorView;
    /**
     * onDraw needs it; it is decoded in onCreateView, before the view is first drawn.
     */
    Bitmap resistorImg;

    public ResistanceToColor() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_resistance_to_color, container, false);


        resistorView = new Rectangle(getActivity());

        LinearLayout rtccontainer = view.findViewById(R.id.rtccontainer);
        rtccontainer.addView(resistorView, 0);

        getActivity().setTitle(R.string.title_resistance_to_color);



        // input must be assigned before the listener fires, because afterTextChanged reads from
        // it.
        resistorView.input = view.findViewById(R.id.resistanceinput);
        resistorView.input.addTextChangedListener(resistorView);

        Spinner spinner = view.findViewById(R.id.modeselect);

        // Spinner positions become mode: 0 is the first E24 value upward, 1 is exact.
        String[] items = new String[]{getString(R.string.first_e24_up), getString(R.string.exact)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),R.layout.spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(resistorView);

        resistorImg = BitmapFactory.decodeResource(getResources(), R.drawable.resistor_background);
        mTools.loadToolbar(view);
        return view;
    }

    private class Rectangle extends View implements TextWatcher, android.widget.AdapterView.OnItemSelectedListener {

        EditText input;
        Paint paint = new Paint();
        Rect bounds = new Rect();
        /**
         * Set by onSizeChanged and never cleared here, so geometry is recomputed on every draw
         * after the first sizing.
         */
        boolean mSizeChanged;

        RectF resistor = new RectF();
        RectF imageBounds;
        int width = 1, height = 1;

        float resistorWidth = 1;
        float resistorHeight = 1;

        int mode = 0;
        int bandCount = 4;
        /**
         * Indexes 0 to 9 follow the standard digit order black to white; 10 is gold, 11 silver and
         * 12 the plain body color. strings is a parallel table of names with the same indexes.
         */
        int[] colors = {R.color.black, R.color.brown, R.color.red, R.color.orange, R.color.yellow, R.color.green, R.color.blue, R.color.violet,
                R.color.gray, R.color.white, R.color.gold, R.color.silver, R.color.resistor};

        int[] strings = {R.string.black, R.string.brown, R.string.red, R.string.orange, R.string.yellow, R.string.green, R.string.blue,
                R.string.violet, R.string.gray, R.string.white, R.string.gold, R.string.silver, R.string.none};

        /**
         * Brown, black, red, gold, shown until a value has been computed.
         */
        int[] col = {1, 0, 2, 10}; //default
        String text = "";


        public Rectangle(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // super receives half the height; this view's own drawing takes its size from the
            // canvas clip bounds.
            super.onSizeChanged(w, h / 2, oldw, oldh);
            mSizeChanged = true;
        }

        @Override
        public void onDraw(Canvas canvas) {

            if (mSizeChanged) {
                canvas.getClipBounds(bounds);
                width = bounds.right;
                height = bounds.bottom;

                // Integer division on width and height, e.g. width 1000 and height 600 give
                // resistor (100, 150, 900, 400) and image bounds (-125, 100, 1125, about 467.5),
                // so resistorWidth is 800 and resistorHeight 250.
                resistor = new RectF(width / 10, height / 4, width / 10 * 9, height / 4 + width / 4);
                imageBounds = new RectF(-width / 8, height / 4 - width / 20, width / 8 * 9, height / 4 + width / 3.15f);

                resistorWidth = resistor.right - resistor.left;
                resistorHeight = resistor.bottom - resistor.top;
            }

            canvas.drawBitmap(resistorImg, null, imageBounds, null);
            // fill the resistor with strips

            resistorWidth = resistorWidth - resistorWidth / 15; // remove borders from size
            // Integer division, e.g. 1000 / 35 gives size 28.
            paint.setTextSize(width / 35);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);

            // draw colors
            for (int i = 0; i < bandCount; i++) {
                // Each col entry must be 0 to 12, and col needs at least bandCount entries.
                paint.setColor(ContextCompat.getColor(getContext(), colors[col[i]]));
                // Bands are spaced resistorWidth / bandCount apart and are resistorWidth / 1.67 /
                // bandCount wide. With 746.7 and 4 bands, band 0 spans about 149.8 to 261.6 and
                // band 1 starts near 336.4.
                canvas.drawRect(resistor.left + resistorWidth / 15 + resistorWidth * i / bandCount, resistor.top, resistor.left + resistorWidth / 15 + resistorWidth / 1.67f / bandCount + resistorWidth * i / bandCount, resistor.bottom, paint);

                paint.setColor(mTools.getColor(R.attr.text));
                // The x offset of resistorWidth / 3.33 / bandCount (about 56 here) centers the
                // label on its band; y is half the body height below it, e.g. 400 + 125 = 525.
                canvas.drawText(getString(strings[col[i]]), resistor.left + resistorWidth / 15 + resistorWidth * i / bandCount + resistorWidth / 3.33f/ bandCount, resistor.bottom + resistorHeight / 2, paint);

            }

        }

        /**
         * Parsing runs off the UI thread, one thread at a time, each reading the latest text and
         * mode. Empty or non-numeric text leaves the previous colors in place, and the -111 result
         * is shown as all black bands; col is only replaced once its colors are final.
         */
        private void recalc() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking on the view runs only one calculation at a time, so an older thread
                    // cannot overwrite col while a newer one is computing.
                    synchronized (Rectangle.this) {
                    try {
                    int[] c;
                    if (mode == 0) {
                        c = Gtools.findResistorColor(Double.parseDouble(text));
                        if (c[0] == -111) {
                            c[0] = 0;
                            c[1] = 0;
                            c[2] = 0;
                            c[3] = 0;
                        }
                    } else {
                        c = Gtools.findExactResistorColor(Double.parseDouble(text));
                        if (c[0] == -111) {
                            c[0] = 0;
                            c[1] = 0;
                            c[2] = 0;
                            c[3] = 0;
                        }
                    }
                    col = c;
                    } catch (Exception ignore) {
                    }
                    }
                    // redraw once the new colors are known
                    postInvalidate();
                }
            }).start();
            // This immediate redraw still shows the previous col; the thread's postInvalidate
            // shows the new one.
            invalidate();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stores the latest text for the next background calculation to parse.
            text = input.getText().toString();
            recalc();
        }

        @Override
        public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
            // The spinner position is used directly as the mode.
            mode = i;
            recalc();
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            //donothing
        }
    }




}
