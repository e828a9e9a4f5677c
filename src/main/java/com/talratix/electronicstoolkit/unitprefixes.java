/*
 * Converts a number between SI unit prefixes and shows a reference table of all twenty prefixes.
 * Once the view is created, onStart fills the table, finds the input field, the output field and
 * two spinners, and registers this fragment as the listener for both the text and the spinner
 * selections. Every edit of the input and every spinner change runs calc, which reads the two
 * selected positions, looks up their exponents and writes the scaled value into the output field.
 */
package com.talratix.electronicstoolkit;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class unitprefixes extends Fragment implements
        TextWatcher, AdapterView.OnItemSelectedListener {

    EditText et1;
    EditText et2;
    View rootView;
    /**
     * Prefix names shown in both spinners; position i here must match exponent i in values,
     * because calc uses the spinner position as the index into values.
     */
    String[] items = {"yotta", "zetta", "exa", "peta", "tera", "giga", "mega",
            "kilo", "hecto", "deka", "deci", "centi", "milli", "micro", "nano",
            "pico", "femto", "atto", "zepto", "yocto"};
    /**
     * Base-ten exponent for each prefix, kept as doubles so the difference can go straight into
     * Math.pow.
     */
    double[] values = {24, 21, 18, 15, 12, 9, 6, 3, 2, 1, -1, -2, -3, -6, -9,
            -12, -15, -18, -21, -24};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_unit_prefixes);
        rootView = inflater.inflate(R.layout.fragment_unitprefixes, container,
                false);
        mTools.loadToolbar(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        TextView textView = rootView.findViewById(R.id.text);
        // The table text is built as HTML so the exponents can be rendered as superscripts by
        // fromHtml.
        String html = 		"10<sup>24</sup> - yotta - Y<br/>";
        html +=				"10<sup>21</sup> - zetta - Z<br/>";
        html +=				"10<sup>18</sup> - exa - E<br/>";
        html +=				"10<sup>15</sup> - peta - P<br/>";
        html +=				"10<sup>12</sup> - tera - T<br/>";
        html +=				"10<sup>9</sup> - giga - G<br/>";
        html +=				"10<sup>6</sup> - mega - M<br/>";
        html +=				"10<sup>3</sup> - kilo - k<br/>";
        html +=				"10<sup>2</sup> - hecto - h<br/>";
        html +=				"10<sup>1</sup> - deka - da<br/>";
        html +=				"10<sup>-1</sup> - deci - d<br/>";
        html +=				"10<sup>-2</sup> - centi - c<br/>";
        html +=				"10<sup>-3</sup> - milli - m<br/>";
        html +=				"10<sup>-6</sup> - micro - \u00B5<br/>";
        html +=				"10<sup>-9</sup> - nano - n<br/>";
        html +=				"10<sup>-12</sup> - pico - p<br/>";
        html +=				"10<sup>-15</sup> - femto - f<br/>";
        html +=				"10<sup>-18</sup> - atto - a<br/>";
        html +=				"10<sup>-21</sup> - zepto - z<br/>";
        html +=				"10<sup>-24</sup> - yocto - y<br/>";
        textView.setText(fromHtml(html));

        et1 = rootView.findViewById(R.id.et1);
        et1.addTextChangedListener(this);

        et2 = rootView.findViewById(R.id.et2);

        // Both spinners are looked up in the activity's views rather than in rootView.
        Spinner spinner = getActivity().findViewById(R.id.spinner1);
        spinner.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, items));
        spinner.setOnItemSelectedListener(this);
        // The listener is already attached here, so selecting index 0 can trigger calc before
        // spinner2 and its adapter are set up.
        spinner.setSelection(0);

        Spinner spinner2 = getActivity().findViewById(R.id.spinner2);
        spinner2.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, items));
        spinner2.setSelection(0);
        spinner2.setOnItemSelectedListener(this);
    }

    /**
     * Picks the Html.fromHtml overload by API level: API 24 and above pass the legacy mode flag,
     * while older versions use the single-argument form.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    public void afterTextChanged(Editable s) {
        calc();
    }

    /**
     * Result is value × 10^(fromExponent − toExponent).
     */
    private void calc() {
        // An empty input shows 0 instead of trying to parse it.
        if (!et1.getText().toString().equals("")) {
            try {
                int from = ((Spinner) getActivity().findViewById(R.id.spinner1))
                        .getSelectedItemPosition();
                int to = ((Spinner) getActivity().findViewById(R.id.spinner2))
                        .getSelectedItemPosition();
                double val = Double.parseDouble(et1.getText().toString());

                // Kilo (position 7, exponent 3) to milli (position 12, exponent −3) with input 5
                // gives 5 × 10^(3 − (−3)) = 5 × 10^6 = 5000000.
                et2.setText(Main.dts(val * Math.pow(10, values[from] - values[to])));

            } catch (Exception e) {
                // Any failure, such as input that is not a number, shows the error string instead
                // of a result.
                et2.setText(R.string.error);
            }
        } else
            et2.setText("0");

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Runs for either spinner, so changing the source prefix or the target prefix recalculates
        // the output.
        calc();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
