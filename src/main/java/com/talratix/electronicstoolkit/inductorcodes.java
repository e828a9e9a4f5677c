/*
 * Decodes a three- or four-character inductor marking typed into a hidden text field and draws it
 * with its value. Typing flows through afterTextChanged, which stores the text in code and
 * invalidates, and onDraw parses code on every draw. Two digits and a power-of-ten digit, or an R
 * as the decimal point, give microhenries, and an optional fourth letter picks a tolerance text.
 * start must run after the activity's layout holds the hidden field, which is why onStart calls
 * it; touching the code area focuses that field and opens the keyboard.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class inductorcodes extends Fragment {
    /**
     * Kept so onStart can register the view as the field's text listener.
     */
    Rectangle codeView;
    View rootView;
    Bitmap background;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_drawing_input, container, false);
        ((LinearLayout) rootView.findViewById(R.id.resistorcont)).addView(codeView = new Rectangle(getActivity()));
        //set title
        getActivity().setTitle(R.string.title_inductor_codes);
        mTools.loadToolbar(rootView);
        // Decoded before returning, ahead of the view's first draw, which draws it unchecked.
        background = BitmapFactory.decodeResource(getResources(), R.drawable.inductor_background2);
        return rootView;
    }
    @Override
    public void onStart(){
        super.onStart();
        codeView.start();
    }
    /**
     * Acts as both the drawing view and the hidden field's TextWatcher; code is the only input
     * onDraw reads.
     */
    private class Rectangle extends View implements TextWatcher {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        int w = 1, h = 1;
        boolean mSizeChanged;
        String[] units = {"\u00B5H", "mH", "H", "kH"};
        /**
         * Default marking: 10 * 10^2 = 1000 µH, shown as "1.0mH", with F giving +/- 1%.
         */
        String code = "102F";
        String ex = "";
        EditText edit;
        /**
         * Recomputed from the length of code on each draw.
         */
        int bn = 4;


        public Rectangle(Context context) {
            super(context);
        }

        /**
         * Removing before adding keeps a single registration when onStart runs more than once.
         */
        void start(){
            edit = getActivity().findViewById(R.id.hiddenet);
            edit.removeTextChangedListener(this);
            edit.addTextChangedListener(this);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Any exception while looking up the field or unregistering is ignored, so detaching
            // continues.
            try {
                ((EditText) getActivity().findViewById(R.id.hiddenet)).removeTextChangedListener(this);
            } catch (Exception e)
            {}
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mSizeChanged = true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (mSizeChanged) {
                canvas.getClipBounds(bounds);

                this.w = bounds.right;
                this.h = bounds.bottom;
            }
            //draw bitmap
            canvas.drawBitmap(background, null, new Rect((int)(w/2-w/3.6),(int)(h/3+w/5f-w/24-w/4),(int)(w/2+w/3.6),(int)(h/3+w/5f-w/24+w/4)), null);
            paint.setColor(Color.LTGRAY);
            paint.setTextSize(w/6);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            //draw text
            canvas.drawText(code,w/2,h/3+w/4.5f,paint);
            paint.setColor(Color.BLACK);
            bn = code.length();
            double microHenry = 0;
            String o = "";
            boolean err = false;
            //calculating value
            double val = 0;
            int unitEx = 0;
            try {
                // The first two characters form a number multiplied by ten to the power of the
                // third: "471" gives 47 * 10 = 470 µH. Otherwise an R among the first three
                // characters becomes the decimal point, so "4R7" gives 4.7 µH. Other lengths leave
                // val at 0.
                if (bn == 3 || bn == 4) {
                    if (Main.isInteger(code.substring(0, 2))) {
                        double f = Double.parseDouble(code.substring(0, 2));
                        // For "47R" the first two characters pass, but parsing R as the exponent
                        // throws, so val stays 0 and err is set.
                        int l = Integer.parseInt(code.substring(2, 3));
                        val = (f) * java.lang.Math.pow(10, l);
                    } else if (code.toLowerCase(Locale.US).contains("r")){
                        String vs = "";
                        for(int i = 0; i < 3; i++)
                        {
                            String q = "" + code.charAt(i);
                            if (q.toLowerCase(Locale.US).equals("r")){
                                vs+=".";
                            } else {
                                vs+=code.charAt(i);
                            }
                        }
                        val = Double.parseDouble(vs);
                    }
                }
                // The fourth character, if any, is the tolerance letter; with three characters o
                // stays empty and getTol returns "".
                if (bn == 4) {
                    o = "" + code.charAt(3);
                }
                // microHenry keeps the value in µH, rounded to 2 places, for the second line
                // before scaling.
                microHenry = new BigDecimal(val).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
            } catch (Exception e ){
                // err hides the conversion line, while the main line still shows whatever val
                // holds.
                err = true;
            }
            // Divides by 1000 per unit step, up to kH: "999" gives 99e9 µH, which becomes 99.0
            // with unitEx 3.
            while (val >= 1000){
                val = val/1000;
                unitEx++;
            }
            // The raw double is printed, so 1000 µH shows as "1.0mH".
            String sVal = "" + val + units[unitEx];
            paint.setTextSize(w/10);
            paint.setColor(mTools.getColor(R.attr.text2));
            ex = getTol(o);
            canvas.drawText(sVal + " " + ex, w/2, h/6, paint);
            paint.setTextSize(w/20);
            if(!err && unitEx != 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(sVal + " = " + String.format(Locale.US, "%.0f", microHenry) + units[0], w / 10, h / 1.14f, paint);
            }
        }
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            super.performClick();
            float x = e.getX(), y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The touch box spans the middle three quarters of the width and a third of
                    // the width down from h/3, around the drawn code. Pressing it clears the
                    // field, which resets code to "000" through afterTextChanged.
                    if(x > w / 8 && x < w / 8 * 7 && y > h / 3 && y < h / 3 + w / 3){
                        edit.requestFocus();
                        edit.setText("");
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
        @Override
        public boolean performClick() {
            super.performClick();
            return true;
        }
        /**
         * Maps a tolerance letter, ignoring case, to display text. F to V give percentages, D, S,
         * B and C give nanohenry text, and anything else, including the empty string, gives
         * nothing.
         */
        private String getTol(String letter){
            switch (letter.toLowerCase(Locale.US)){
                case "f": return  " +/- 1%";
                case "g": return " +/- 2%";
                case "h": return " +/- 3%";
                case "j": return " +/- 5%";
                case "k": return " +/- 10%";
                case "l": return " +/- 15%";
                case "m": return " +/- 20%";
                case "n": return " +/- 30%";
                case "v": return " +/- 25%";
                case "d": return  "0.5nH";
                case "s": return  "0.3nH";
                case "b": return  "0.15nH";
                case "c": return  "0.2nH";
                default: return  "";
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable e) {
            // Reads the field rather than e. Short input is padded with zeros to three characters,
            // so "4" becomes "400", which is 40 µH, and an empty field becomes "000".
            String vala = edit.getText().toString();
            this.code = vala;
            for (int i = 0; i < 3-vala.length(); i++) {
                code+="0";
            }
            // At four or more characters the keyboard is hidden; longer text still goes into code
            // and parses to 0.
            if(vala.length() >= 4) {
                //close keyboard
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
            invalidate();
        }
    }}
