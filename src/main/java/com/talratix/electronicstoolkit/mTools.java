/*
 * Shared helpers and view classes for the calculator screens: number formatting with power-of-ten
 * notation, unit groups with conversion factors, text writes that pause change listeners, and
 * toolbar setup. ViewHandler builds pages of input rows, text rows and selectors, then binds each
 * page's input rows to an InputHandler. Every Input asks its handler to recalculate on each edit,
 * unit change or checkbox toggle. The handlers compute a plain sum, a reciprocal sum, a weighted
 * ratio sum, or run AdvancedCalculator callables on a background thread and post results back on
 * the UI thread. All of them read the static context, so setContext must run before anything that
 * inflates views or reads resources.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

class mTools {
    /**
     * Values of Page.formula that createHandler() switches on: IHMM builds an InputHMMHandler and
     * ISUM an InputSUMHandler. Any other value leaves the page's handler unchanged.
     */
    static final int IHMM=1, ISUM=2;
    /**
     * Upper bound on the child scans in getInputView and getTextView; each of those loops looks at
     * no more than this many children of the current page.
     */
    static final int MAX_INPUTS=32;

    /**
     * Stores the activity in the static context field. Every method here that inflates layouts,
     * reads resources, sets the title or posts to the UI thread goes through this field, so it
     * must be set first.
     */
    static void setContext(Main c) {
        context= c;
    }

    /**
     * Reads one theme attribute out of Main.theme's styled attributes and returns it as a color;
     * the default of 0 is returned when the attribute holds no color.
     */
    static int getColor(int id){
        return context.getTheme().obtainStyledAttributes(Main.theme, new int[]{id}).getColor(0, 0);
    }

    /**
     * Maps one exponent character to an entry of powers. '-' maps to index 10 and a digit to its
     * own index; any other character makes parseInt throw, and "" is returned instead.
     */
    private static String getPower(char c){
        if (c == '-') {
            return mTools.powers[10];
        } else {
            try {
                return mTools.powers[Integer.parseInt("" + c)];
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Builds the exponent suffix character by character. For example, "-5" becomes powers[10]
     * followed by powers[5].
     */
    private static String getPowers(String a){
        StringBuilder s= new StringBuilder("");
        for (int i=0;i<a.length();i++){
            s.append(getPower(a.charAt(i)));
        }
        return s.toString();
    }

    // Formats a number, switching to "x10" notation for very large or very small magnitudes
    static String dts(double f){
        // Up to four decimals with trailing zeros dropped. It is swapped for the whole-number
        // pattern below when f is within 0.0001 of an integer.
        DecimalFormat df= new DecimalFormat("0.####");
        // Counts how many times f is scaled by ten, which becomes the printed exponent. The cap of
        // 100 keeps each scaling loop finite.
        int zeros = 0;
        try {
            if (f >= 0) {
                // 0 itself is written as plain "0" below.
                if (f > 0 && f < 0.0005) {
                    // Multiplies until f reaches at least 1. For example, 0.00012 takes four steps
                    // to 1.2, giving "1.2x10" followed by the superscripts for -4.
                    for (; f < 1 && zeros < 100; f *= 10, zeros++) ;
                    return df.format(f) + "x10" + getPowers("-" + Integer.toString(zeros));
                } else if (f >= 10000000) {
                    // Divides until f drops below 10. For example, 12345678 takes seven divisions
                    // to 1.2345678, which prints as "1.2346" with exponent 7.
                    for (; f >= 10 && zeros < 100; f /= 10, zeros++) ;
                    return df.format(f) + "x10" + getPowers(Integer.toString(zeros));
                } else if (f - Math.floor(f) < 0.0001)
                    df = new DecimalFormat("0");
            } else {
                // Mirrors the positive branch. Any negative value above -0.0005 is multiplied
                // until it reaches -1 or below; for example, -0.0002 takes four steps to -2 and
                // prints as "-2x10" with the superscripts for -4.
                if (f > -0.0005) {
                    for (; f > -1 && zeros < 100; f *= 10, zeros++) ;
                    return df.format(f) + "x10" + getPowers("-" + Integer.toString(zeros));
                } else if (f <= -10000000) {
                    // Large negatives are divided until above -10. For example, -25000000 takes
                    // seven divisions and prints as "-2.5x10" with exponent 7.
                    for (; f <= -10 && zeros < 100; f /= 10, zeros++) ;
                    return df.format(f) + "x10" + getPowers(Integer.toString(zeros));
                } else if (f - Math.ceil(f) > -0.0001)
                    df = new DecimalFormat("0");
            }
        } catch(Exception ignored){}
        // Reached for ordinary magnitudes, where f was never rescaled. For example, 3.00001 uses
        // the whole-number pattern and prints "3", while 3.25 prints "3.25".
        return df.format(f);
    }

    /**
     * Fields tagged "ese" (a programmatic write in progress) or "constant" are skipped. The
     * watcher is detached around the write so the error text does not trigger another calculate,
     * and the tag is cleared to null afterwards.
     */
    static void setErrorText(EditText e, TextWatcher mTextWatcher){
        if (e.getTag() != "ese" && e.getTag() != "constant"){
            e.setTag("ese");
            e.removeTextChangedListener(mTextWatcher);
            e.setText(R.string.error);
            e.addTextChangedListener(mTextWatcher);
            e.setTag(null);
        }
    }
    /**
     * Writes the error string into a result TextView; no watcher is attached to these, so nothing
     * needs detaching.
     */
    static void setErrorText(TextView tv){
        tv.setText(R.string.error);
    }

    /**
     * Follows the same guard and detach pattern as setErrorText. A field tagged "valueSelector"
     * also refuses an empty string but accepts any non-empty text.
     */
    static void setText(EditText et, String text, TextWatcher mTextWatcher){
        if (et.getTag() != "ese" && et.getTag() != "constant" && (et.getTag() != "valueSelector" || !text.equals(""))){
            et.setTag("ese");
            et.removeTextChangedListener(mTextWatcher);
            et.setText(text);
            et.addTextChangedListener(mTextWatcher);
            // The tag is reset to null after every write, so a field that carried "valueSelector"
            // loses that mark once non-empty text has been written through here.
            et.setTag(null);
        }
    }

    /**
     * Returns the position of input inside the first unit group that contains it, or -1 when no
     * group does. For example, "kV" gives 2 because unit_v is {"mV","V","kV"}.
     */
    static int getUnitIndex(String input){
        for (String[] arr: units) {
            for (int i = 0; i < arr.length; i++){
                if(input.equals(arr[i])){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the entry at index in the first group containing input. It returns "" for a negative
     * index, an index past that group's end, or an unknown unit, and the SUM and HMM handlers use
     * "" as the signal to stop rescaling.
     */
    static String getUnitAt(String input, int index){
        if (index < 0){
            return "";
        }
        for (String[] arr: units) {
            for (String str : arr){
                if (input.equals(str)){
                    if (index < arr.length) {
                        return arr[index];
                    } else {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Sets the dashboard star icon by whether the active page is already on the dashboard, and
     * wires the dashboard and formula buttons. It then resizes the image areas, with each resize
     * step in its own try so a missing view or unexpected layout type only skips that step.
     */
    static void loadToolbar(View v){
        final ImageButton dashboard_btn= (ImageButton) v.findViewById(R.id.addToDashboard);
        if (context.dashboard.contains(Main.activePage)){
            dashboard_btn.setImageResource(R.drawable.star_remove);
        } else{
            dashboard_btn.setImageResource(R.drawable.star_add);
        }
        ImageButton formula_btn= (ImageButton) v.findViewById(R.id.formula);
        // The click handlers read the static context when clicked, not when they are created, and
        // do nothing if it is null at that moment.
        dashboard_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context!=null) {
                    context.addToDashboard();
                }
            }
        });
        // Formulas.images is indexed by the active page. An empty first entry means there is no
        // formula to show, so the button is removed instead of wired.
        if (Formulas.images[Main.activePage][0].length>0){
            formula_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context!=null) {
                        context.showFormula();
                    }
                }
            });
        } else {
            // The parent is cast to LinearLayout; for any other parent type the cast throws, the
            // exception is swallowed, and the button stays in place.
            try{
                ((LinearLayout) formula_btn.getParent()).removeView(formula_btn);
            } catch (Exception ignored){}
        }
        try{
            LinearLayout imglayout = (LinearLayout) v.findViewById(R.id.resistorcont);

            LinearLayout container = (LinearLayout) context.findViewById(R.id.container);
            if (imglayout != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The square's side is the container height minus 40dp converted to pixels for
                // this display.
                int toolbarheight = container.getHeight() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                // Only when the container is wider than that side is the image block made a
                // centered square. The LayoutParams class must match the parent's type, which is
                // why the FrameLayout check picks between the two.
                if(container.getWidth() > toolbarheight){
                    if (imglayout.getParent() instanceof FrameLayout){
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(toolbarheight, toolbarheight);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        imglayout.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(toolbarheight, toolbarheight);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        imglayout.setLayoutParams(layoutParams);
                    }
                }
            }
        }catch (Exception ignored){}
        try {
            LinearLayout container = (LinearLayout) context.findViewById(R.id.container);
            ImageView im = (ImageView) v.findViewById(R.id.mImage);
            // On containers wider than 600dp, mImage gets a fixed 440dp width, centered
            // horizontally. Narrower screens keep the params from the layout file.
            if (container.getWidth() > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, context.getResources().getDisplayMetrics())){
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 440, context.getResources().getDisplayMetrics()),LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
                im.setLayoutParams(layoutParams);
            }
        }catch (Exception ignored){}
    }

    /**
     * An empty string becomes Double.MAX_VALUE, which marks an empty field;
     * InputAdvancedHandler.setText and Input.setText(double) treat that same value as "no value".
     * Any unparsable entry makes the whole result null. For example, {"2",""} gives {2.0,
     * MAX_VALUE} and {"2","x"} gives null.
     */
    static double[] StringToDouble(String[] data){
        double[] result = new double[data.length];
        try {
            for (int i = 0; i < data.length; i++) {
                if (data[i].equals("")){
                    result[i] = Double.MAX_VALUE;
                } else {
                    result[i] = Double.parseDouble(data[i]);
                }
            }
        } catch(Exception e){
            return null;
        }
        return result;
    }
    /**
     * Resolves each string resource id through c.getString, keeping the input order.
     */
    static String[] reftostring(int[] ref, Context c){
        String[] out= new String[ref.length];
        for (int i=0;i<ref.length;i++){
            out[i]= c.getString(ref[i]);
        }
        return out;
    }
    /**
     * Parses each entry and prints it with no decimals in US format, so "2.6" becomes "3". Empty
     * or unparsable entries become "" instead of throwing.
     */
    static String[] roundAll(String[] array){
        String[] r= new String[array.length];
        for (int i=0; i<array.length; i++){
            try {
                r[i] = String.format(Locale.US, "%.0f", Double.parseDouble(array[i]));
            } catch (Exception e){
                r[i]= "";
            }
        }
        return r;
    }
    /**
     * One way of solving an advanced page. req lists the input indices this calculator needs as
     * given values, and every other input is an output. calculate() runs only when exactly those
     * inputs are filled and unchecked and all others are checked, then writes the callable's array
     * to the outputs in order.
     */
    static class AdvancedCalculator {
        Callable<double[]> calculateFunction;
        InputAdvancedHandler parent;
        /**
         * When true, outputs are written as whole numbers via "%.0f" instead of being formatted
         * with dts.
         */
        boolean preventScientificNotation=false;
        /**
         * Holds the parsed input values only while calculateFunction runs; the callable reads it
         * from this field. It is null outside a run, and also when parsing failed.
         */
        double[] tempBuffer;
        int[] req;
        /**
         * Rounded string copies of the latest input values, refreshed on every calculate call
         * whether or not a calculation follows.
         */
        String[] roundedValues;

        AdvancedCalculator(int[] required){
            this.req=required;
        }

        void addFunction(Callable<double[]> c){
            this.calculateFunction=c;
        }

        void setParent(InputAdvancedHandler parent){
            this.parent=parent;
        }

        /**
         * Called from the background thread started by InputAdvancedHandler.calculate, so every
         * write to a field is posted through runOnUiThread.
         */
        void calculate(String[] values){
            // roundedValues is refreshed on every call, even when no calculation is due.
            roundedValues=roundAll(values);
            if (hasToCalculate(values)) {
                if (calculateFunction != null) {
                    try {
                        // If any value fails to parse, tempBuffer is null, nothing is computed or
                        // written, and cal is still set below.
                        tempBuffer = StringToDouble(values);
                        if (tempBuffer != null) {
                            // The returned array must hold one value per output, in the order
                            // getParentOutputs lists them: data[k] goes to the k-th input whose
                            // index is not in req.
                            final double[] data = calculateFunction.call();
                            final Input[] ins = getParentOutputs();
                            for (int i = 0; i < ins.length; i++) {
                                // The loop index is copied into a final local for the anonymous
                                // Runnable. Each posted runnable writes its output later, on the
                                // UI thread.
                                final int index = i;
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ins[index].setText(data[index], AdvancedCalculator.this.preventScientificNotation);
                                    }
                                });
                            }
                        }
                        tempBuffer = null;
                    } catch (Exception e) {
                        // Any exception from the callable or from writing results makes every
                        // output field of this calculator show the error text.
                        e.printStackTrace();
                        for (final Input i : getParentOutputs()) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    i.setErrorText();
                                }
                            });
                        }
                    }
                }
                // Set once hasToCalculate has passed, whether the run succeeded, failed, or had no
                // function attached.
                parent.cal = true;
            }
        }

        /**
         * True when none of the checked (output) indices appears in req, so this calculator could
         * treat all of them as outputs. For example, with req {0,1}, checked {2} gives true and
         * checked {1,2} gives false.
         */
        boolean isValidOutputCombination(int[] checked) {
            for (int a: checked){
                for (int b: req){
                    if (a==b){
                        return false;
                    }
                }
            }
            return true;
        }
        /**
         * True only when the filled indices are exactly the req set, with every required field
         * filled and every other field empty. With req {0,1}, filled {0,1} gives true, while {0}
         * or {0,1,2} gives false.
         */
        boolean allowAutoSelect(String[] values, int[] filled){
            for (int x=0; x<values.length; x++){
                boolean alreadyselected=false;
                for (int index: filled){
                    if (x==index){
                        alreadyselected=true;
                    }
                }
                boolean intReq=false;
                for (int y: req){
                    if (y==x){
                        intReq=true;
                    }
                }
                if (alreadyselected){
                    if (!intReq){
                        return false;
                    }
                }else{
                    if (intReq){
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Lists the inputs whose index is not in req, in ascending order. The array size equals
         * the number of such inputs when req holds distinct indices that are in range.
         */
        Input[] getParentOutputs(){
            Input[] r= new Input[parent.inputs.size()-this.req.length];
            int index=0;
            for (int i=0; i<parent.inputs.size(); i++){
                if (!isReq(i)) {
                    r[index]=parent.inputs.get(i);
                    index++;
                }
            }
            return r;
        }

        /**
         * True when every required field has text and an unchecked box, and every other field's
         * box is checked. For example, with req {0} and three inputs, values {"5","",""} and boxes
         * {false,true,true} give true.
         */
        boolean hasToCalculate(String[] data){
            boolean boxData[] = parent.getBoxData();
            boolean result = true;
            for (int i = 0; i < data.length; i++){
                if (isReq(i)){
                    if (data[i].equals("")) {
                        result = false;
                    }
                    if (boxData[i]) {
                        result = false;
                    }
                } else {
                    if (!boxData[i]){
                        result = false;
                    }
                }
            }
            return result;
        }

        /**
         * Linear membership test on req; duplicates in req make no difference here.
         */
        boolean isReq(int index){
            for (int i: this.req){
                if (index==i){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the pages of one calculator screen. add, addTextView and the selector methods append
     * to the current page, creating a placeholder page if none exists. A createHandler variant
     * then binds that page's rows to a handler, builds the page buttons and loads the toolbar.
     * Rows must be added before the handler is created, because handlers collect their Inputs when
     * they are built.
     */
    static class ViewHandler{
        ArrayList<Page> pages= new ArrayList<>();
        LinearLayout container;
        View layout;
        /**
         * Every change to currentPage is copied into Main.currentPage.
         */
        int currentPage=0;
        /**
         * Set by setPageImage. When true, addPageButtons makes image buttons for every page and
         * reads each page's title field as a drawable id.
         */
        boolean imageButtons=false;
        ArrayList<View> pageButtons= new ArrayList<>();
        ViewHandler(View v){
            this.layout=v;
            try {
                // calculate_container normally hosts the visible page. The clear button clears the
                // current page's handler, and any exception from that is swallowed.
                container = (LinearLayout) v.findViewById(R.id.calculate_container);
                this.layout.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            pages.get(currentPage).inputHandler.clear();
                        } catch (Exception e) {
                        }
                    }
                });
            }catch (Exception e){
                // When the layout lacks these views, the cast or the missing clear button throws.
                // Construction then points container at the activity's container and starts a
                // placeholder page, so later add calls have a page to fill.
                setDefaultContainer();
                newPage(R.string.nothing);
                container = (LinearLayout)v.findViewById(R.id.calculate_container);
            }
        }
        /**
         * Renames the page added last, which is not always the current page.
         */
        void setPageName(int resource){
            pages.get(pages.size()-1).title= resource;
        }
        /**
         * Stores a drawable id in the last page's title field and switches all page buttons to
         * images.
         */
        void setPageImage(int res){
            this.pages.get(pages.size()-1).title=res;
            this.imageButtons=true;
        }
        /**
         * The new page becomes current, so the following add calls fill it. Its layout is not
         * attached to the container until changePage shows it.
         */
        void newPage(int title){
            Page p= new Page();
            p.title=title;
            LinearLayout l= new LinearLayout(context);
            l.setOrientation(LinearLayout.VERTICAL);
            l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            p.layout=l;
            pages.add(p);
            currentPage= pages.size()-1;
            Main.currentPage=currentPage;
        }
        /**
         * Swaps the visible page by emptying the container and attaching the chosen page's layout.
         * It then updates button selection and the header image, and sets the activity title only
         * when the page has a non-empty sTitle.
         */
        void changePage(int index) {
            container.removeAllViews();
            container.addView(pages.get(index).layout);
            currentPage=index;
            Main.currentPage=index;
            selectPageButton(index);
            ImageView img = (ImageView) layout.findViewById(R.id.mImage);
            img.setImageResource(pages.get(index).image);
            if(!pages.get(index).sTitle.equals("")) {
                setTitle(pages.get(index).sTitle);
            }
        }
        /**
         * Marks only the button at index as selected; pageButtons holds one button per page, in
         * page order.
         */
        void selectPageButton(int index){
            int a=0;
            for (View t: pageButtons) {
                if(t instanceof TextView) {
                    t.setSelected(a == index);
                } else if(t instanceof ImageView){
                    t.setSelected(a == index);
                }
                a++;
            }
        }
        /**
         * With one page or none, only page 0 is shown and no buttons are built. Otherwise the bar
         * is emptied first so repeated calls do not duplicate buttons, and one text or image
         * button is inflated per page. Each button switches to its own page.
         */
        void addPageButtons(){
            pageButtons.clear();
            if (pages.size()<=1){
                changePage(0);
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Without an inflater this returns before the selection and currentPage reset at
                // the end.
                if (inflater == null) return;

                ((LinearLayout) layout.findViewById(R.id.calculator_button_bar)).removeAllViews();

                if (!imageButtons) {
                    for (int i = 0; i < pages.size(); i++) {
                        // Captured per button so each click handler switches to its own page
                        // rather than the loop's final value.
                        final int btn = i;
                        TextView text = (TextView) inflater.inflate(R.layout.calculator_page_button, (LinearLayout) layout.findViewById(R.id.calculator_button_bar), false);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changePage(btn);
                            }
                        });
                        text.setText(pages.get(i).title);
                        pageButtons.add(text);
                        ((LinearLayout) layout.findViewById(R.id.calculator_button_bar)).addView(text);
                    }
                } else {
                    for (int i = 0; i < pages.size(); i++) {
                        final int btn = i;
                        ImageView img = (ImageView) inflater.inflate(R.layout.calculator_page_button_image, (LinearLayout) layout.findViewById(R.id.calculator_button_bar), false);
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changePage(btn);
                            }
                        });
                        img.setImageResource(pages.get(i).title);
                        pageButtons.add(img);
                        ((LinearLayout) layout.findViewById(R.id.calculator_button_bar)).addView(img);
                    }
                }
            }
            selectPageButton(0);
            currentPage=0;
            Main.currentPage=0;
        }

        /**
         * Sets the current page's string title, which changePage shows as the activity title when
         * that page is displayed.
         */
        void setPageTitle(String s) {
            pages.get(currentPage).sTitle = s;
        }

        void setTitle(int resource){
            context.setTitle(resource);
        }
        void setTitle(String title){
            context.setTitle(title);
        }
        /**
         * Falls back to the activity's own container view.
         */
        void setDefaultContainer(){
            container = (LinearLayout) context.findViewById(R.id.container);
        }
        /**
         * The formula value chosen here decides which handler the no-argument createHandler builds
         * (IHMM or ISUM).
         */
        void setFormula(int resource){
            pages.get(currentPage).formula=resource;
        }
        /**
         * Creates a placeholder page first if no page exists yet, so the image has a page to land
         * on.
         */
        void setImage(int resource){
            if (pages.size()<=currentPage){
                newPage(R.string.nothing);
            }
            pages.get(currentPage).image= resource;
        }
        /**
         * For each listed input, disables its text field and checks its box. This must run before
         * the handler is created, because the Input constructor reads the disabled state into
         * isDisabled, which keeps that box checked from then on.
         */
        void disableInputs(int[] ins) {
            for (int i: ins){
                View v=getInputView(i);
                EditText et = (EditText)v.findViewById(R.id.mInput);
                if (et!=null){
                    et.setEnabled(false);
                }

                CheckBox cb = (CheckBox)v.findViewById(R.id.mBox);
                if (cb!=null){
                    cb.setChecked(true);
                }
            }
        }
        /**
         * Resolves the option labels from string resources, then delegates to the overload below.
         */
        void addValueSelector(final int tarNum, int[] i, final String[] value) {
            addValueSelector(tarNum, reftostring(i, context), value);
        }
        /**
         * Adds a spinner whose option i writes value[i] into input tarNum, so a and value must be
         * parallel arrays. A placeholder page is created first when none exists.
         */
        void addValueSelector(final int tarNum, String[] a, final String[] value) {
            if (this.pages.size() <= this.currentPage) {
                newPage(R.string.nothing);
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            Spinner spinner = (Spinner) inflater.inflate(R.layout.calculate_valueselector, this.pages.get(this.currentPage).layout, false);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, a);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // setText fires the field's watcher, and so a calculation, before the tag is
                    // set. The "valueSelector" tag then stops mTools.setText from clearing the
                    // field with "".
                    EditText et = (EditText) getInputView(tarNum).findViewById(R.id.mInput);
                    et.setText(value[i]);
                    getInputView(tarNum).findViewById(R.id.mInput).setTag("valueSelector");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Kept in children, which getInputView and getAllInputs filter by view id, so only
            // rows with the input id count as inputs.
            this.pages.get(this.currentPage).children.add(spinner);
            this.pages.get(this.currentPage).layout.addView(spinner);
        }
        /**
         * Resolves the option labels from string resources, then delegates to the overload below.
         */
        void addSelector(int ref, int[] a){
            addSelector(ref, reftostring(a, context));
        }
        /**
         * Adds a labeled spinner row tagged "selector". An Input built on a row with that tag
         * writes the chosen position into its text field instead of loading a unit list.
         */
        void addSelector(int ref, String[] a) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.calculate_selector, this.pages.get(this.currentPage).layout, false);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, a);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            TextView textView= (TextView)linearLayout.findViewById(R.id.mText);
            textView.setText(ref);
            Spinner spinner= (Spinner)linearLayout.findViewById(R.id.mSpinner);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            linearLayout.setTag("selector");
            this.pages.get(this.currentPage).children.add(linearLayout);
            this.pages.get(this.currentPage).layout.addView(linearLayout);
        }
        /**
         * Adds a count field that rebuilds the rest of the page on each edit. Entering n adds n
         * input rows with the given unit plus a result text, then refills the page's SUM or HMM
         * handler with the new rows. The count view goes into the layout but not into children.
         */
        void addNumberSelector(final int tRef, final int sRef, final int tvRef, final String unit){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            final View view = inflater.inflate(R.layout.calculate_numberselector, this.pages.get(this.currentPage).layout, false);
            view.setTag(unit);
            TextView textView= (TextView)view.findViewById(R.id.mText);
            final EditText et=(EditText)view.findViewById(R.id.mInput);
            textView.setText(tRef);
            this.pages.get(this.currentPage).layout.addView(view);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String t = et.getText().toString();
                    // Empty text means no rows, a non-number means 10, and anything above 10 is
                    // capped at 10. For example, "3" gives three rows, "25" and "abc" give ten,
                    // and "-2" parses and adds none.
                    int amount=0;
                    if (!t.equals("")) {
                        try {
                            amount = Integer.parseInt(t);
                        } catch (Exception e) {
                            amount=10;
                        }
                        if (amount > 10){
                            amount=10;
                        }
                    }
                    // Keeps layout child 0, the count field, and removes everything after it.
                    // children is cleared so getAllInputs and getTextView see only the rows built
                    // below.
                    pages.get(currentPage).layout.removeViews(1, pages.get(currentPage).layout.getChildCount()-1);
                    pages.get(currentPage).children.clear();
                    for (int i=0;i<amount;i++){
                        add(sRef, unit);
                    }
                    addTextView(tvRef);

                    pages.get(currentPage).numberSelectorAmount = amount;
                    // The handler's clear() only empties its input list. addAll then binds the new
                    // rows and removes their checkboxes, and the result view, prefix and unit are
                    // rebound to the new result row.
                    if (pages.get(currentPage).inputHandler instanceof mTools.InputSUMHandler){
                        pages.get(currentPage).inputHandler.clear();
                        ((mTools.InputSUMHandler)pages.get(currentPage).inputHandler).addAll(getAllInputs());
                        ((mTools.InputSUMHandler)pages.get(currentPage).inputHandler).setTextView(getTextView(0));
                        ((mTools.InputSUMHandler)pages.get(currentPage).inputHandler).setpText(tvRef);
                        ((mTools.InputSUMHandler)pages.get(currentPage).inputHandler).setUnit(unit);
                    }
                    if (pages.get(currentPage).inputHandler instanceof mTools.InputHMMHandler){
                        pages.get(currentPage).inputHandler.clear();
                        ((mTools.InputHMMHandler)pages.get(currentPage).inputHandler).addAll(getAllInputs());
                        ((mTools.InputHMMHandler)pages.get(currentPage).inputHandler).setTextView(getTextView(0));
                        ((mTools.InputHMMHandler)pages.get(currentPage).inputHandler).setpText(tvRef);
                        ((mTools.InputHMMHandler)pages.get(currentPage).inputHandler).setUnit(unit);
                    }
                }
            });
        }

        /**
         * Builds a SUM or HMM handler from the first text row and all input rows of the current
         * page. It then removes the clear button and builds the page buttons and toolbar.
         * setFormula and the add calls must come first.
         */
        void createHandler(){
            switch (pages.get(currentPage).formula) {
                case IHMM:

                    pages.get(currentPage).inputHandler = new InputHMMHandler(getTextView(0), getAllInputs());
                    break;
                case ISUM:
                    pages.get(currentPage).inputHandler = new InputSUMHandler(getTextView(0), getAllInputs());
                    break;
            }
            // These handlers' clear() empties their input list rather than the fields, and the
            // clear button is taken out of the layout for these pages.
            View v =layout.findViewById(R.id.clearButton);
            if (v!=null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            addPageButtons();
            loadToolBar();
        }

        /**
         * Builds an inverting-sum page. The first row (tRef, unit) is the rf field, followed by a
         * count field and a vout result row. Entering a count of n rebuilds n numbered pairs of
         * rows, s1 with unit u1 then s2 with unit u2, which InputSUMOPAMPHandler reads two at a
         * time.
         */
        void createHandler(final int tRef, final String unit, final int tRef2, final int s1, final int s2, final String u1, final String u2, final int pref, final String pUnit) {
            add(tRef, unit);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            final View view = inflater.inflate(R.layout.calculate_numberselector, this.pages.get(this.currentPage).layout, false);
            view.setTag(unit);
            TextView textView= (TextView)view.findViewById(R.id.mText);
            final EditText et=(EditText)view.findViewById(R.id.mInput);
            textView.setText(tRef2);
            this.pages.get(this.currentPage).layout.addView(view);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String t = et.getText().toString();
                    // Same parsing as addNumberSelector: empty gives 0, a non-number gives 10, and
                    // anything above 10 is capped at 10.
                    int amount=0;
                    if (!t.equals("")) {
                        try {
                            amount=Integer.parseInt(t);
                        } catch (Exception e) {
                            amount=10;
                        }
                        if (amount > 10){
                            amount=10;
                        }
                    }
                    // The row added here lands after the first two layout children, so the next
                    // line removes it together with the old pairs. Layout children 0 (the rf row)
                    // and 1 (the count field) remain.
                    add(tRef, unit);
                    pages.get(currentPage).layout.removeViews(2, pages.get(currentPage).layout.getChildCount()-2);
                    // From here on, children holds only the new pair rows and result row, while
                    // the handler keeps its own references to the rf field and its Input.
                    pages.get(currentPage).children.clear();
                    // For example, a count of 2 adds s1 1, s2 1, s1 2 and s2 2, which calculate
                    // reads as pairs (0,1) and (2,3).
                    for (int i=0;i < amount;i++){
                        add(s1, u1, i + 1);
                        add(s2, u2, i + 1);
                    }
                    addTextView(tRef2);
                    pages.get(currentPage).numberSelectorAmount = amount;
                    pages.get(currentPage).inputHandler.clear();
                    ((mTools.InputSUMOPAMPHandler)pages.get(currentPage).inputHandler).addAll(getAllInputs());
                    ((mTools.InputSUMOPAMPHandler)pages.get(currentPage).inputHandler).setTextView(getTextView(0));
                    ((mTools.InputSUMOPAMPHandler)pages.get(currentPage).inputHandler).setpText(pref);
                    ((mTools.InputSUMOPAMPHandler)pages.get(currentPage).inputHandler).setUnit(pUnit);
                }
            });
            // Initial result row; until a count is typed, children holds only the rf row and this
            // text.
            addTextView(R.string.vout);

            // Built with the rf field, the result row and the current inputs, which at this point
            // is only the rf row. Its constructor finds rf's Input and removes every checkbox.
            pages.get(currentPage).inputHandler = new InputSUMOPAMPHandler((EditText)getInputView(0).findViewById(R.id.mInput), getTextView(0), getAllInputs());
            ((mTools.InputSUMOPAMPHandler)pages.get(currentPage).inputHandler).setpText(pref);
            ((mTools.InputSUMOPAMPHandler)pages.get(currentPage).inputHandler).setUnit(pUnit);

            View v =layout.findViewById(R.id.clearButton);
            if (v!=null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            addPageButtons();
            loadToolBar();
        }

        /**
         * Binds all current input rows and the given calculators into one handler. Unlike
         * createHandler, this keeps the clear button.
         */
        void createAdvancedHandler(AdvancedCalculator[] ia){
            pages.get(currentPage).inputHandler = new InputAdvancedHandler(ia, getAllInputs());
            addPageButtons();
            loadToolBar();
        }
        /**
         * Reads a float resource and writes it as text into the last input row.
         */
        void setValue(int value){
            TypedValue s= new TypedValue();
            context.getResources().getValue(value, s, true);
            setValue(Float.toString(s.getFloat()));
        }
        void setValue(String value){
            setValue(getAllInputs().size()-1, value);

        }
        /**
         * Writes directly into the field, so its watcher fires and the handler recalculates.
         */
        void setValue(int index, String value){
            ((EditText)getInputView(index).findViewById(R.id.mInput)).setText(value);
        }
        /**
         * Builds a fresh Input on each call, and the Input constructor attaches itself as a
         * listener to that row's widgets.
         */
        Input getInput(int index){
            if (index != -1) {
                return new Input(getInputView(index));
            }
            return new Input(new EditText(context));
        }

        /**
         * Returns the index-th child whose id is the input row id, counting only such rows. It
         * returns null when index is at least the number of children. For example, children
         * [input, text, input] with index 1 gives the third child.
         */
        View getInputView(int index){
            if (index >= this.pages.get(this.currentPage).children.size())
                return null;
            int inputIndex=0;
            for (int i=0;i<MAX_INPUTS;i++){
                if (inputIndex==index && this.pages.get(this.currentPage).children.get(i).getId()==R.id.calculate_input){
                    return this.pages.get(this.currentPage).children.get(i);
                }
                if (this.pages.get(this.currentPage).children.get(i).getId()==R.id.calculate_input){
                    inputIndex++;
                }
            }
            return null;
        }
        /**
         * Same counting as getInputView but over text rows, and it returns the mText view inside
         * the matching row.
         */
        TextView getTextView(int index){
            if (index >= this.pages.get(this.currentPage).children.size())
                return null;
            int t=0;
            for (int i=0;i<MAX_INPUTS;i++){
                if(t==index && this.pages.get(this.currentPage).children.get(i).getId()==R.id.calculate_text){
                    View v = this.pages.get(this.currentPage).children.get(i);
                    return (TextView)v.findViewById(R.id.mText);
                }
                if (this.pages.get(this.currentPage).children.get(i).getId()==R.id.calculate_text){
                    t++;
                }
            }
            return null;
        }
        /**
         * Produces one Input per input row, in children order. The running count c lets getInput
         * locate the same row again by position.
         */
        ArrayList<Input> getAllInputs(){
            ArrayList<Input> output= new ArrayList<>();
            int c=0;
            for (View v: this.pages.get(this.currentPage).children){
                if (v.getId()==R.id.calculate_input){
                    output.add(getInput(c));
                    c++;
                }
            }
            return output;
        }
        void add(int label, String u){
            add(label, -1, u);
        }
        void add(int label, String u, int additionalNum){
            add(label, -1, u, additionalNum);
        }
        void add(int label, int hint){
            add(label, hint, null);
        }
        void add(int label, int hint, String unit){
            add(label, hint, unit, -1);
        }
        /**
         * Inflates an input row. It shows the label, or "label n" when additionalNum is not -1,
         * sets an optional hint, and tags the row with its unit string. Input later reads that tag
         * to choose its unit list.
         */
        void add(int label, int hint, String unit, int additionalNum){
            if (this.pages.size() <= this.currentPage) {
                newPage(R.string.nothing);
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            View view = inflater.inflate(R.layout.calculate_input, this.pages.get(this.currentPage).layout, false);
            TextView textView= (TextView) view.findViewById(R.id.mText);
            EditText editText=(EditText) view.findViewById(R.id.mInput);
            if (additionalNum==-1) {
                textView.setText(label);
            } else{
                textView.setText(context.getString(label) + " " + additionalNum);
            }
            if (hint!=-1) {
                editText.setHint(hint);
            }
            // A missing unit becomes "". No group contains "", so the spinner gets an empty list
            // and unitDivider stays 1.0.
            view.setTag(unit ==null ?"":unit);
            this.pages.get(this.currentPage).children.add(view);
            this.pages.get(this.currentPage).layout.addView(view);
        }
        /**
         * Adds a text row; the first one on a page is the one getTextView(0) returns as the result
         * target.
         */
        void addTextView(int text){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            final View view = inflater.inflate(R.layout.calculate_text, this.pages.get(this.currentPage).layout, false);
            TextView output = (TextView) view.findViewById(R.id.mText);
            output.setText(text);
            this.pages.get(this.currentPage).children.add(view);
            this.pages.get(this.currentPage).layout.addView(view);
        }
        /**
         * Same as the overload above, with the text size set in sp.
         */
        void addTextView(int text, float size){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            final View view = inflater.inflate(R.layout.calculate_text, this.pages.get(this.currentPage).layout, false);
            TextView output = (TextView) view.findViewById(R.id.mText);
            output.setText(text);
            output.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            this.pages.get(this.currentPage).children.add(view);
            this.pages.get(this.currentPage).layout.addView(view);
        }

        /**
         * Delegates to the static loadToolbar using this screen's root layout.
         */
        void loadToolBar() {
            mTools.loadToolbar(this.layout);
        }
    }

    /**
     * State of one page: its layout, the children list whose rows are counted by view id, its
     * handler, header image, title (a string id, or a drawable id when image buttons are on),
     * formula kind, the last row count from a count field, and a string title.
     */
    static class Page{
        LinearLayout layout;
        ArrayList<View> children= new ArrayList<>();
        InputHandler inputHandler;
        int image=0;
        int title=0;
        int formula;
        int numberSelectorAmount=0;
        String sTitle="";
    }
    /**
     * Base handler: calculate and clear do nothing, and every checkbox combination is accepted, so
     * Inputs on pages without an overriding handler never flip their box back.
     */
    static class InputHandler {
        void calculate(){

        }
        void clear(){

        }
        boolean isValidOutputCombination(){
            return true;
        }
    }
    /**
     * Handler for pages with several AdvancedCalculator variants. Each input has a checkbox
     * marking it as an output, and the first calculator whose required set matches the filled
     * fields writes the outputs.
     */
    static class InputAdvancedHandler extends InputHandler{
        ArrayList<Input> inputs= new ArrayList<>();
        ArrayList<AdvancedCalculator> calculators = new ArrayList<>();
        /**
         * Set by AdvancedCalculator.calculate whenever a calculator's run conditions were met.
         */
        boolean cal=false;
        InputAdvancedHandler(AdvancedCalculator[] ia, ArrayList<Input> i){
            for (Input ti: i){
                ti.setInputHandler(this);
                this.inputs.add(ti);
            }
            for (AdvancedCalculator t: ia){
                t.setParent(this);
                calculators.add(t);
            }
        }

        @Override
        void calculate(){
                // Auto-select runs first on the calling thread, usually the UI thread, because it
                // changes checkboxes. A new thread is then started for every call, and it runs the
                // calculators in list order.
                checkAllowAutoSelect();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (final AdvancedCalculator c : calculators) {
                            // Values are read again for each calculator from the background
                            // thread, through each Input's text and divider.
                            c.calculate(getValues());
                        }
                    }
                }).start();
        }

        @Override
        boolean isValidOutputCombination(){
            ArrayList<Integer> t= new ArrayList<>();
            int i=0;
            for (Input input: inputs){
                if (input.box.isChecked()){
                    t.add(i);
                }
                i++;
            }
            int[] a= new int[t.size()];
            i=0;
            for (int index: t){
                a[i]=index;
                i++;
            }

            for (AdvancedCalculator c : calculators){
                if (c.isValidOutputCombination(a)){
                    return true;
                }
            }
            return false;
        }

        /**
         * Finds the filled fields and takes the first calculator whose required set equals exactly
         * those indices. It then checks every empty field's box and unchecks every filled one, and
         * stops. Each box change fires Input.onCheckedChanged. For example, with req {0,1} and
         * fields 0 and 1 filled, box 2 is checked and boxes 0 and 1 are unchecked.
         */
        void checkAllowAutoSelect(){
            ArrayList<Integer> t = new ArrayList<>();
            int i = 0;
            for (Input input : inputs) {
                if (!input.editText.getText().toString().equals("")) {
                    t.add(i);
                }
                i++;
            }
            int[] a = new int[t.size()];
            i=0;
            for (int index : t) {
                a[i] = index;
                i++;
            }
            for (AdvancedCalculator c : calculators) {
                if (c.allowAutoSelect(getValues(), a)) {
                    i = 0;
                    for (Input input : inputs) {
                        boolean b = false;
                        for (int x = 0; x < a.length; x++) {
                            if (a[x] == i) {
                                b = true;
                            }
                        }
                        if (input.box != null) {
                            if (b) {
                                input.box.setChecked(false);
                            } else {
                                input.box.setChecked(true);
                            }
                        }
                        i++;
                    }
                    break;
                }
            }
        }

        /**
         * Checked state of each input's box, in input order; hasToCalculate reads it against the
         * required indices.
         */
        boolean[] getBoxData(){
            boolean[] r=new boolean[inputs.size()];
            int i=0;
            for (Input in: inputs){
                r[i]=in.box.isChecked();
                i++;
            }
            return r;
        }

        /**
         * Each entry is the field's value in base units, or "" when the field is empty or not a
         * number.
         */
        String[] getValues(){
            String[] r= new String[this.inputs.size()];
            for (int i=0; i<this.inputs.size(); i++){
                r[i]= inputs.get(i).getStringValue();
            }
            return r;
        }

        @Override
        void clear(){
            for (Input i: this.inputs){
                i.setText("");
                if (i.box!=null) {
                    if (i.isDisabled) {
                        i.box.setChecked(true);
                    } else {
                        i.box.setChecked(false);
                    }
                }
            }
        }

        /**
         * Writes each value into the input at the same index, skipping entries equal to
         * Double.MAX_VALUE.
         */
        void setText(double[] data){
            for (int i=0; i<data.length; i++){
                if (data[i] != Double.MAX_VALUE){
                    inputs.get(i).setText(data[i]);
                }
            }
        }
    }
    /**
     * Adds up every filled input in base units and shows the total, rescaled to the fitting unit
     * of its group. The result row is prefixed with pText.
     */
    static class InputSUMHandler extends InputHandler{
        ArrayList<Input> inputs;
        TextView result;
        String pText="";
        String unit="";
        InputSUMHandler(TextView result, ArrayList<Input> inputs){
            this.result=result;
            this.inputs= inputs;
            for (Input i: this.inputs) {
                i.setInputHandler(this);
            }
        }

        void setpText(int ref){
            pText = context.getString(ref);
        }
        void setTextView(TextView tv){
            this.result=tv;
        }
        void setUnit(String unit){
            this.unit=unit;
        }

        /**
         * Binds the added rows to this handler and removes their checkboxes, since a sum has no
         * choice of output.
         */
        void addAll(ArrayList<Input> a){
            for (Input i: a){
                i.setInputHandler(this);
                this.inputs.add(i);
                if (i.box!=null) {
                    ((ViewGroup)i.box.getParent()).removeView(i.box);
                }
            }
        }

        /**
         * Empties only the input list and leaves the fields alone; callers follow it with addAll.
         */
        void clear(){
            inputs.clear();
        }

        void calculate(){
            try{
                double output=0;
                for (Input i : inputs){
                    // Empty fields are skipped. A filled field that does not parse gives NaN from
                    // getValue, which carries into the total.
                    if (i.isNotEmpty()){
                        output+=i.getValue();
                    }
                }
                // Scale the result into the largest/smallest available unit prefix
                int index = getUnitIndex(unit);
                boolean atSmallestUnit = false;
                boolean atLargestUnit = false;
                // Moving the index by one only scales correctly for groups ordered smallest first
                // in steps of 1000, as unit_ohm or unit_f. getUnitAt returning "" at either end
                // stops the loop. With unit_ohm's middle unit, 4700 becomes 4.7 at index 2.
                // 2000000 stops at 2000 at index 2, because no larger unit exists.
                while (output >= 1000 && !atLargestUnit){
                    String newUnit = getUnitAt(unit, index+1);
                    if (!newUnit.equals("")){
                        output = output / 1000;
                        index++;
                    } else {
                        atLargestUnit = true;
                    }
                }
                // A sum of 0, which is what all-empty fields give, is still <= 0.001 and walks
                // down to the smallest unit of the group. An unknown unit gives index -1, so
                // getUnitAt finds nothing and the number is shown without a unit.
                while (output <= 0.001 && !atSmallestUnit){
                    String newUnit = getUnitAt(unit, index-1);
                    if (!newUnit.equals("")){
                        output = output * 1000;
                        index--;
                    } else {
                        atSmallestUnit = true;
                    }
                }
                String finishedUnit = getUnitAt(unit, index);
                // Shows the prefix, the formatted number and the unit with no space between them.
                // For example, 4700 summed in unit "V" rises to index 2 and reads "4.7kV" after
                // the prefix.
                result.setText(pText + ": " + dts(output) + finishedUnit);
            } catch(Exception e){
                setErrorText(result);
            }
        }
    }
    /**
     * Inverting-sum handler: for each pair of rows, the first value times rf over the second value
     * is added, and the negated total is shown.
     */
    static class InputSUMOPAMPHandler extends InputHandler{
        ArrayList<Input> inputs;
        TextView result;
        EditText rf;
        /**
         * Example: rf entered as 10 with divider 0.001 counts as 10000, and a pair of 1 and 2000
         * adds 1*10000/2000 = 5, so the result reads -5.
         */
        Input rfInput; // the Input of rf, whose unit spinner sets its unitDivider
        String pText="";
        String unit="";
        InputSUMOPAMPHandler(EditText rf, TextView result, ArrayList<Input> inputs){
            this.result=result;
            this.rf=rf;
            this.inputs= inputs;
            for (Input i: this.inputs) {
                // The rf field is matched by identity to find its Input, so rfInput.unitDivider
                // can scale the raw rf text.
                if (i.editText == rf) rfInput = i;
                i.setInputHandler(this);
                if (i.box!=null) {
                    ((ViewGroup)i.box.getParent()).removeView(i.box);
                }
            }
        }

        void setpText(int ref){
            pText = context.getString(ref);
        }
        void setTextView(TextView tv){
            this.result=tv;
        }
        void setUnit(String unit){
            this.unit=unit;
        }

        void addAll(ArrayList<Input> a){
            for (Input i: a){
                i.setInputHandler(this);
                this.inputs.add(i);
                if (i.box!=null) {
                    ((ViewGroup)i.box.getParent()).removeView(i.box);
                }
            }

        }

        void clear(){
            inputs.clear();
        }

        void calculate(){

            try {
                double output=0.0;
                // Steps by two, so inputs must hold complete pairs in order: the value row first,
                // then its divisor row.
                for(int i=0; i<inputs.size(); i+=2){
                    // A pair counts only when both of its fields and the rf field have text.
                    if ((inputs.get(i).isNotEmpty() && inputs.get(i+1).isNotEmpty()) && !rf.getText().toString().equals("")){
                        output+=(inputs.get(i).getValue()*(Double.parseDouble(rf.getText().toString())/rfInput.unitDivider/inputs.get(i+1).getValue()));
                    }
                }
                // Unlike the sum handlers, the total is not rescaled; unit is appended exactly as
                // given.
                result.setText(pText + ": " + dts(-output) + unit);
            } catch (Exception e){
                setErrorText(result);
            }
        }
    }
    /**
     * Combines the filled inputs as the reciprocal of the sum of reciprocals, then rescales
     * through the unit group like InputSUMHandler.
     */
    static class InputHMMHandler extends InputHandler{
        TextView result;
        ArrayList<Input> inputs;
        String pText="";
        String unit="";

        InputHMMHandler(TextView result, ArrayList<Input> inputs){
            this.result=result;
            this.inputs=inputs;
            for(Input i: inputs){
                i.setInputHandler(this);
            }
        }

        void setpText(int res){
            pText = context.getString(res);
        }

        void setUnit(String u){
            this.unit=u;
        }

        void setTextView(TextView result){
            this.result=result;
        }
        /**
         * Binds the added rows to this handler and removes their checkboxes.
         */
        void addAll(ArrayList<Input> a){
            for (Input i: a){
                this.inputs.add(i);
                i.setInputHandler(this);
                if (i.box!=null) {
                    ((ViewGroup)i.box.getParent()).removeView(i.box);
                }
            }

        }
        /**
         * Empties only the input list; callers follow it with addAll.
         */
        void clear(){
            this.inputs.clear();
        }

        void calculate(){
            try{
                double output=0.0;
                for (Input i : inputs){
                    if (i.isNotEmpty()){
                        // With no filled inputs, output stays 0, finalOutput becomes Infinity and
                        // the first loop climbs to the group's largest unit. A field holding 0
                        // adds Infinity, which makes finalOutput 0.
                        output+=1.0/i.getValue();
                    }
                }
                int index = getUnitIndex(unit);
                // Example: two inputs of 100 give output 0.01 + 0.01 = 0.02, so finalOutput is 50.
                double finalOutput = (1.0/output);
                boolean atSmallestUnit = false;
                boolean atLargestUnit = false;
                // Same scaling as the sum handler. For example, 0.0005 in "V" becomes 0.5 at "mV".
                while (finalOutput >= 1000 && !atLargestUnit){
                    String newUnit = getUnitAt(unit, index+1);
                    if (!newUnit.equals("")){
                        finalOutput = finalOutput / 1000;
                        index++;
                    } else {
                        atLargestUnit = true;
                    }
                }
                while (finalOutput <= 0.001 && !atSmallestUnit){
                    String newUnit = getUnitAt(unit, index-1);
                    if (!newUnit.equals("")){
                        finalOutput = finalOutput * 1000;
                        index--;
                    } else {
                        atSmallestUnit = true;
                    }
                }
                String finishedUnit = getUnitAt(unit, index);
                result.setText(pText + ": " + dts(finalOutput) + finishedUnit);
            }catch (Exception e){
                setErrorText(result);
            }
        }
    }

    /**
     * Wraps one row, holding its text field (or a detached one when the row has none), unit
     * spinner, optional checkbox and handler. It listens to all three widgets and forwards changes
     * to parent.calculate.
     */
    static class Input implements AdapterView.OnItemSelectedListener, TextWatcher, CompoundButton.OnCheckedChangeListener{
        View view;
        EditText editText;
        Spinner spinner;
        String unit;
        CheckBox box;
        InputHandler parent;
        /**
         * Factor of the selected unit, taken from values. getValue divides by it to reach base
         * units and setText multiplies by it to show them.
         */
        double unitDivider=1.0;
        /**
         * Position of the selected unit in the row's group.
         */
        int selectedN;
        /**
         * True when the field was already disabled at construction, as disableInputs does. Such a
         * box is forced back to checked on every toggle.
         */
        boolean isDisabled=false;
        /**
         * Holds the field's text while it is marked as an output, so unchecking can restore it.
         */
        String storedText ="";
        Input(View view){
            this.view=view;
            // Uses the row's own text field when there is one, otherwise a detached field, so the
            // later listener setup has a field to attach to.
            EditText editText = (EditText) view.findViewById(R.id.mInput);
            if (editText!=null) {
                this.editText = editText;
            } else{
                this.editText = new EditText(context);
            }
            this.spinner= (Spinner) this.view.findViewById(R.id.mSpinner);
            CheckBox checkBox= (CheckBox)this.view.findViewById(R.id.mBox);
            if (checkBox!=null) {
                this.box= checkBox;
                this.box.setOnCheckedChangeListener(this);
            }
            this.editText.addTextChangedListener(this);
            // The row tag holds the unit string set by add, or "selector" for selector rows.
            this.unit= (String) this.view.getTag();
            if (!this.editText.isEnabled()){
                isDisabled=true;
            }
            // Unit rows get their group's units in the spinner and start at the tagged unit, or at
            // position 0 when it is not in the group. Selector rows keep the options already in
            // their spinner.
            if (this.view.getTag() != "selector") {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, getUnitArray());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.spinner.setAdapter(adapter);
                this.spinner.setOnItemSelectedListener(this);
                this.spinner.setSelection(getIndex(this.unit));
            } else {
                this.spinner.setOnItemSelectedListener(this);
            }
            this.selectedN=getIndex(this.unit);
        }

        void setInputHandler(InputHandler t){
            this.parent=t;
        }

        /**
         * Returns the value in base units. For example, "250" with cm selected gives 2.5. Empty or
         * unparsable text gives NaN.
         */
        double getValue(){
            try{
                return Double.parseDouble(this.editText.getText().toString())/unitDivider;
            }catch(Exception e){
                return Double.NaN;
            }
        }

        /**
         * Same conversion as getValue, but returned as a string, with "" instead of NaN for empty
         * or unparsable text.
         */
        String getStringValue(){
            try{
                return Double.toString(Double.parseDouble(this.editText.getText().toString())/unitDivider);
            } catch(Exception e){
                return "";
            }
        }

        /**
         * True for any non-empty text, including text that is not a number.
         */
        boolean isNotEmpty(){
            try{
                if (this.editText.getText().toString().length()>0){
                    return true;
                }
            }catch(Exception e){
                return true;
            }
            return false;
        }

        /**
         * Position of currentUnit inside this row's group, or 0 when it is not found.
         */
        int getIndex(String currentUnit){
            String[] units= getUnitArray();
            for (int i=0;i<units.length;i++){
                if (currentUnit.equals(units[i])) return i;
            }
            return 0;
        }

        /**
         * Writes through mTools.setText with this Input as the watcher, so the write does not
         * trigger a recalculation.
         */
        void setText(String a){
            mTools.setText(this.editText, a, this);
        }
        void setText(double t){
            setText(t, false);
        }
        /**
         * Reverses getValue by multiplying by the divider, so a base value of 2.5 with cm selected
         * shows "250". Double.MAX_VALUE clears the field, and whole uses "%.0f" instead of dts.
         */
        void setText(double t, boolean whole){
            if (t == Double.MAX_VALUE){
                mTools.setText(this.editText, "", this);
                return;
            }
            if (whole){
                mTools.setText(this.editText, String.format(Locale.US, "%.0f", t * unitDivider), this);
            } else {
                mTools.setText(this.editText, mTools.dts(t * unitDivider), this);
            }
            storedText = "";
        }
        void setErrorText(){
            mTools.setErrorText(this.editText, this);
        }
        /**
         * Returns the first group containing this row's unit, or an empty array when none does.
         */
        String[] getUnitArray(){
            for (String[] sa: units){
                for (String temp: sa){
                    if (this.unit.equals(temp)) return sa;
                }
            }
            return new String[0];
        }
        /**
         * Returns the factor array that pairs with the unit's group, or an array of ones when the
         * unit is unknown.
         */
        double[] getUnitValues(){
            for (int i=0; i<units.length;i++){
                for (int j=0;j<units[i].length;j++){
                    if (unit.equals(units[i][j])) return values[i];
                }
            }
            return new double[]{1.0,1.0,1.0,1.0,1.0,1.0, 1.0, 1.0, 1.0, 1.0};
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (this.view.getTag()!="selector") {
                this.selectedN=position;
                try {
                    this.unitDivider = getUnitValues()[position];
                } catch (Exception e) {
                    this.unitDivider = 1.0;
                }
                if (this.parent != null)
                    this.parent.calculate();
            } else{
                // Selector rows write the chosen position as text, so the third option gives "2",
                // which fires afterTextChanged.
                this.editText.setText(position+"");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rows created before any handler was bound have no parent, so edits to them trigger
            // no calculation.
            if (this.parent==null) return;
                this.parent.calculate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only inputs that were enabled when built may change role; disabled inputs take the
            // else branch.
            if (!this.isDisabled) {
                // A checked box marks the field as an output. Its text moves into storedText and
                // the field is disabled; unchecking restores the text. If no calculator accepts
                // the new set of checked fields, the box is flipped back. That setChecked call
                // re-enters this listener with the opposite state before the rest of this branch
                // runs, so the rest follows the state the box is flipped back to.
                if (!this.parent.isValidOutputCombination()) {
                    this.box.setChecked(!isChecked);
                    this.editText.setEnabled(isChecked);
                    if (!isChecked){
                        this.storedText=this.editText.getText().toString();
                        this.editText.setText("");
                    } else{
                        if (!this.storedText.equals("")) {
                            this.editText.setText(this.storedText);
                            this.storedText="";
                        }
                    }
                } else {
                    this.editText.setEnabled(!isChecked);
                    if (isChecked) {
                        this.storedText = this.editText.getText().toString();
                        this.editText.setText("");
                    } else {
                        if (!this.storedText.equals("")) {
                            this.editText.setText(this.storedText);
                            this.storedText = "";
                        }
                    }
                }
            } else{
                // Any toggle of a disabled input's box is undone: the box goes back to checked and
                // the field is disabled and emptied, with its text kept in storedText.
                this.box.setChecked(true);
                this.editText.setEnabled(false);
                this.storedText=this.editText.getText().toString();
                this.editText.setText("");
            }
        }
    }


    /**
     * These three-step groups run milli, base, kilo and pair with value_std. For example, 5 in
     * "mW" gives 5/1000 = 0.005 W.
     */
    private static String[] unit_w= new String[]{"mW", "W", "kW"};
    private static String[] unit_j= new String[]{"mJ", "J", "kJ"};
    private static String[] unit_v= new String[]{"mV", "V", "kV"};
    private static String[] unit_a= new String[]{"mA", "A", "kA"};
    private static String[] unit_ohm= new String[]{"m\u03a9", "\u03a9", "k\u03a9"};
    private static String[] unit_hz= new String[]{"mHz", "Hz", "kHz"};
    /**
     * Factors for milli, base and kilo, in the same order as their groups.
     */
    private static double[] value_std= new double[]{1000,1,0.001};

    private static String[] unit_h = new String[]{"nH", "\u03bcH", "mH", "H", "kH"};
    private static String[] unit_c = new String[]{"nC", "\u03bcC", "mC", "C", "kC"};
    private static String[] unit_f = new String[]{"nF", "\u03bcF", "mF", "F", "kF"};

    /**
     * Factors for the five-step groups, smallest unit first. For example, 3 in "nF" gives 3/1e9 F.
     */
    private static double[] value_std2= new double[]{1000000000,1000000,1000,1,0.001};


    private static String[] unit_ms= new String[]{"m/s", "km/h", "ft/s", "mph"};
    /**
     * Factors per m/s, so 36 km/h gives 36/3.6 = 10 m/s.
     */
    private static double[] value_ms= new double[]{1, 3.6, 3.28084, 2.236936};

    private static String[] unit_s= new String[]{"ms", "s", "h"};
    /**
     * Base unit is the second; 2 in "h" gives 2/(1/3600) = 7200 s.
     */
    private static double[] value_s= new double[]{1000,1,1/3600.0};

    private static String[] unit_m= new String[]{"mm", "cm", "in", "dm", "m", "km", "mi", "ft"};
    /**
     * Base unit is the meter; for example, 5 km gives 5/0.001 = 5000 m.
     */
    private static double[] value_m= new double[]{1000, 100, 39.3700787, 10, 1, 0.001, 0.000621371192, 3.2808399};

    private static String[] unit_m2= new String[]{"mm\u00b2", "cm\u00b2", "in\u00b2", "dm\u00b2", "ft\u00b2", "m\u00b2"};
    /**
     * Base unit is the square meter; for example, 20000 in cm² gives 2 m².
     */
    private static double[] value_m2= new double[]{1e6, 10000, 1550.0031, 100, 10.7639104, 1};

    private static String[] unit_ohmm= new String[]{"\u03a9\u00b7m", "\u03a9\u00b7cm","\u03a9\u00b7ft", "k\u03a9\u00b7m"};
    /**
     * Base unit is the ohm-meter; for example, 300 per cm gives 3 in the base unit.
     */
    private static double[] value_ohmm= new double[]{1, 100, 3.2808399, 0.001};

    private static String[] unit_ah= new String[]{"As", "mAh", "Ah", "kAh", "MAh"};
    /**
     * Base unit is the ampere-second; 1 Ah gives 1/(1/3600) = 3600 As.
     */
    private static double[] value_ah= new double[]{1, 1/3.6, 1/3600.0, 1/3.6e6, 1/3.6e9};

    /**
     * Single-unit groups pair with value_one, so their values pass through unchanged.
     */
    private static String[] unit_vus= new String[]{"V/\u03bcs"};
    private static String[] unit_db= new String[]{"dB"};
    private static String[] unit_deg= new String[]{"\u00b0"};
    private static String[] unit_109om= new String[]{"10\u207b\u2079 \u03a9\u00b7m"};
    private static String[] unit_per= new String[]{"%"};

    private static String[] unit_va= new String[]{"mVA", "VA", "kVA"};
    private static String[] unit_var= new String[]{"mVAR", "VAR", "kVAR"};
    private static String[] unit_rps= new String[]{"RPS"};

    /**
     * One factor of 1 for the single-unit groups.
     */
    private static double[] value_one= new double[]{1};

    /**
     * Parallel to values: units[i][j] has the factor values[i][j]. Lookups take the first group
     * containing a string, so the order of this list decides which group wins.
     */
    static String[][] units= new String[][]{unit_j, unit_w, unit_v, unit_a, unit_hz, unit_ohm, unit_h, unit_c, unit_f, unit_ms, unit_s, unit_m, unit_m2, unit_ohmm, unit_db, unit_109om, unit_ah, unit_vus, unit_per, unit_deg, unit_va, unit_var, unit_rps};
    /**
     * Input.getValue divides by these factors to reach the base unit, and setText multiplies back.
     * For example, 250 entered in "cm" (100) gives 2.5 m, and 1000 in "mAh" (1/3.6) gives
     * 3600 As.
     */
    static double[][] values= new double[][]{value_std, value_std, value_std, value_std, value_std, value_std, value_std2, value_std2, value_std2, value_ms, value_s, value_m, value_m2, value_ohmm, value_one, value_one, value_ah, value_one, value_one, value_one, value_std, value_std, value_one};


    /**
     * Indexed by digit 0 to 9, with index 10 used for the minus sign, as read by getPower.
     */
    private static String[] powers={"\u2070","\u00b9","\u00b2","\u00b3","\u2074","\u2075","\u2076","\u2077","\u2078","\u2079", "\u207b"};

    /**
     * The activity shared by every class here; set through setContext.
     */
    static Main context;

    /**
     * Has an empty body, so calls to it have no effect.
     */
    static void logFirebaseEvent(String category, String cat){
    }
}
