/*
 * Converts a typed value between units in nine categories chosen by the buttons ub1 to ub9. A
 * category click sets selected. setSelected then refills both unit spinners from items[selected]
 * and clears et1, and the text watcher turns that change into a calc run. calc reads both spinner
 * positions and writes its result into et2. Temperature (selected 1) uses offset formulas, number
 * base (selected 8) reparses the text in another radix, and every other category scales by the
 * factors in values. Typing in et1, or picking a new unit in either spinner, runs calc again.
 */
package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

public class unitconverter extends Fragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    View rootView;
    /**
     * et1 holds the user's input, and calc writes only into et2.
     */
    EditText et1, et2;
    /**
     * Index of the current category into names, items and values. The values 1 and 8 take their
     * own branches in calc.
     */
    int selected = 0;

    /**
     * The category buttons. onClick maps ub1 to ub9 to selected 0 to 8, and setSelected marks only
     * the clicked one as selected.
     */
    int[] ids = {
            R.id.ub1, R.id.ub2, R.id.ub3,
            R.id.ub4, R.id.ub5, R.id.ub6,
            R.id.ub7, R.id.ub8, R.id.ub9
    };

    /**
     * Category titles, indexed by selected and added to the activity title.
     */
    int[] names = {
            R.string.length, R.string.temperature, R.string.area,
            R.string.volume, R.string.weight, R.string.time,
            R.string.angle, R.string.power, R.string.numberbase
    };

    /**
     * Unit labels for each category. calc uses a spinner position as the index into
     * values[selected], so each label's position must line up with its factor in the row of the
     * same index.
     */
    int[][] items = {
            {
                    R.string.meter, R.string.kilometer, R.string.centimeter,
                    R.string.millimeter, R.string.micrometer, R.string.nanometer,
                    R.string.mile, R.string.yard, R.string.foot, R.string.inch,
                    R.string.light_year
            }, {
            R.string.celsius, R.string.kelvin, R.string.fahrenheit
    }, {
            R.string.smeter, R.string.skmeter, R.string.scmeter, R.string.smmeter, R.string.smimeter,
            R.string.hectare, R.string.smile, R.string.syard, R.string.sfoot, R.string.sinch
    }, {
            R.string.cmeter, R.string.ckmeter, R.string.ccmeter, R.string.cmmeter,
            R.string.liter, R.string.mliter, R.string.usgallon, R.string.usquart, R.string.uspint, R.string.uscup,
            R.string.usfluidounce, R.string.ustspoon, R.string.usteaspoon, R.string.igallon, R.string.iquart,
            R.string.ipint, R.string.ifounce, R.string.itspoon, R.string.iteaspoon, R.string.cmile,
            R.string.cyard, R.string.cfoot, R.string.cinch
    }, {
            R.string.kilogram, R.string.gram, R.string.milligram, R.string.metricton,
            R.string.longton, R.string.shortton, R.string.pound, R.string.ounce, R.string.carrat, R.string.amu
    }, {
            R.string.second, R.string.millisecond, R.string.microsecond, R.string.nanosecond, R.string.picosecond,
            R.string.minute, R.string.hour, R.string.day, R.string.week, R.string.month, R.string.year
    }, {
            R.string.degree, R.string.radian, R.string.grad, R.string.gon,
            R.string.minute_2, R.string.second_2, R.string.sign, R.string.mil, R.string.revolution, R.string.circle,
            R.string.turn, R.string.quadrant, R.string.rightangle, R.string.sextant
    }, {
            R.string.btuhour, R.string.btusecond, R.string.calsecond, R.string.ergsecond, R.string.fpsecond,
            R.string.gigawatt, R.string.horsepower, R.string.kcalsec, R.string.kilowatt, R.string.megawatt,
            R.string.milliwatt, R.string.watt
    }, {
            R.string.binary, R.string.ternary, R.string.quaternary, R.string.quinary,
            R.string.senary, R.string.septenary, R.string.octal, R.string.decimal, R.string.undecimal, R.string.duodecimal,
            R.string.hexadecimal, R.string.vigesimal
    }
    };

    // Conversion factors relative to the first unit of each category; the last row holds number bases
    double[][] values = {
            {
                    1.0, 0.001, 100.0, 1000.0, 1E6, 1E9,
                    0.0006213689, 1.0936132983, 3.280839895, 39.37007874,
                    1.057008707e-16
            }, {

    }, {
            1.0, 1e-06, 10000.0, 1E6, 1E12, 0.0001, 3.861018768e-07,
            1.1959900463, 10.763910417, 1550.0031, 0.0002471054
    }, {
            1.0, 1e-09, 1E6, 1E9, 1000.0,
            1E6, 264.17217686, 1056.6887074, 2113.3774149,
            4226.7548297, 33814.038638, 67628.077276, 202884.23183,
            219.9692483, 879.8769932, 1759.7539864, 35195.079728, 56312.127565,
            168936.38269, 2.399128636e-10, 1.3079506193, 35.314666721, 61023.744095
    }, {
            1.0, 1000.0, 1E6, 0.001,
            0.0009842073, 0.0011023122, 2.2046244202, 35.273990723, 5000.0, 6.022136652E26
    }, {
            1.0, 1000.0, 1E6, 1E9, 1E12, 0.0166666667, 0.0002777778, 1.15741e-05,
            1.6534e-06, 3.802570537e-07, 3.168808781e-08
    }, {
            1.0, 0.017453293, 1.111111111, 1.111111111, 60.0, 3600.0,
            0.033333333, 17.777777778, 0.002777778, 0.002777778,
            0.002777778, 0.011111111, 0.011111111, 0.016666667
    }, {
            1.0, 0.0002777777777778, 0.06999883230895, 2.930711111111E06,
            0.2161581586022, 2.930711111111e-10, 0.0003930148338221, 6.999883230895e-05,
            0.0002930711111111, 2.930711111111e-07, 293.0711111111, 0.2930711111111
    }, {
            2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 10.0, 11.0, 12.0, 16.0, 20.0
    }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unitconverter, container, false);
        getActivity().setTitle(getString(R.string.title_unit_converter) + " > " + getString(names[selected]));
        // All nine category buttons route their clicks to onClick.
        for (int i : ids) rootView.findViewById(i).setOnClickListener(this);
        mTools.loadToolbar(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start goes back to the first category, in step with the setSelected(R.id.ub1) call
        // below.
        selected = 0;
        et1 = rootView.findViewById(R.id.et1);
        // The listener is removed before it is added, so a view kept across several onStart calls
        // never holds this watcher twice and calc runs once per edit.
        et1.removeTextChangedListener(this);
        et1.addTextChangedListener(this);
        et2 = rootView.findViewById(R.id.et2);
        // This call has to come after et1 gets its watcher and et2 is found. It clears et1, which
        // runs calc, and calc writes "0" into et2.
        setSelected(R.id.ub1);
        getActivity().setTitle(getString(R.string.title_unit_converter) + " > " + getString(names[selected]));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change to et1, including the clearing done by setSelected.
        calc();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void calc() {
        // An empty input shows "0" and skips parsing.
        if (!et1.getText().toString().equals("")) {
            if (selected == 1 || selected == 8) {
                if (selected == 1) {
                    try {
                        double value = Double.parseDouble(et1.getText().toString());
                        int src = ((Spinner) getActivity().findViewById(R.id.spinner1)).getSelectedItemPosition();
                        int dst = ((Spinner) getActivity().findViewById(R.id.spinner2)).getSelectedItemPosition();

                        // Positions are 0 Celsius, 1 Kelvin and 2 Fahrenheit; when the source and
                        // target are the same, the value passes through unchanged. For example,
                        // 100 °C to °F is 100 × 1.8 + 32 = 212, and 300 K to °F is (300 − 273.15)
                        // × 1.8 + 32 = 80.33.
                        if (src == 0) {
                            if (dst == 1) value += 273.15;
                            if (dst == 2) value = value * 1.8 + 32.0;
                        } else if (src == 1) {
                            if (dst == 0) value -= 273.15;
                            if (dst == 2) value = ((value - 273.15) * 1.8 + 32.0);
                        } else if (src == 2) {
                            if (dst == 0) value = (value - 32.0) / 1.8;
                            if (dst == 1) value = (value - 32.0) / 1.8 + 273.15;
                        }

                        et2.setText(Main.dts(value));
                    } catch (Exception e) {
                        et2.setText(getString(R.string.error));
                    }
                } else {
                    try {
                        String input = et1.getText().toString();
                        int src = ((Spinner) getActivity().findViewById(R.id.spinner1)).getSelectedItemPosition();
                        int dst = ((Spinner) getActivity().findViewById(R.id.spinner2)).getSelectedItemPosition();
                        // The base row holds each radix at the spinner position, cast to int.
                        // Hexadecimal at position 10 gives 16 and decimal at position 7 gives 10,
                        // so "ff" becomes "255".
                        int from = (int) values[8][src];
                        int to = (int) values[8][dst];
                        et2.setText(base(input, from, to));
                    } catch (Exception e) {
                        et2.setText(getString(R.string.error));
                    }
                }
            } else {
                try {
                    int src = ((Spinner) getActivity().findViewById(R.id.spinner1)).getSelectedItemPosition();
                    int dst = ((Spinner) getActivity().findViewById(R.id.spinner2)).getSelectedItemPosition();
                    // The input is divided by the source factor and multiplied by the target
                    // factor. For example, 5 km to m is 5 / 0.001 × 1.0 = 5000, and 1 mile to m is
                    // 1 / 0.0006213689 ≈ 1609.34.
                    double result = Double.parseDouble(et1.getText().toString()) / values[selected][src] * values[selected][dst];
                    et2.setText(Main.dts(result));
                } catch (Exception e) {
                    et2.setText(getString(R.string.error));
                }
            }
        } else et2.setText("0");
    }

    @Override
    public void onClick(View v) {
        // Every category except number base gets the numeric keyboard with sign and decimal point.
        // ub9 switches to text so digits like "ff" can be typed.
        et1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        switch (v.getId()) {
            case R.id.ub1:
                selected = 0;
                break;
            case R.id.ub2:
                selected = 1;
                break;
            case R.id.ub3:
                selected = 2;
                break;
            case R.id.ub4:
                selected = 3;
                break;
            case R.id.ub5:
                selected = 4;
                break;
            case R.id.ub6:
                selected = 5;
                break;
            case R.id.ub7:
                selected = 6;
                break;
            case R.id.ub8:
                selected = 7;
                break;
            case R.id.ub9:
                et1.setInputType(InputType.TYPE_CLASS_TEXT);
                selected = 8;
                break;
        }
        // This comes after the switch because setSelected reads items[selected]. Its clearing of
        // et1 then recalculates for the new category.
        setSelected(v.getId());
        getActivity().setTitle(getString(R.string.title_unit_converter) + " > " + getString(names[selected]));
    }

    /**
     * Integer.parseInt reads the text in radix alt, and Integer.toString writes it in radix neu
     * with lowercase letters and a leading minus for negatives. For example, "-ff" from 16 to 2
     * gives "-11111111". Bad digits, or a value outside the int range, return "error".
     */
    private String base(String zahl, int alt, int neu) {
        String num;
        try {
            num = Integer.toString(Integer.parseInt(zahl, alt), neu);
        } catch (Exception e) {
            return "error";
        }
        return num;
    }

    public void setSelected(int id) {
        // Clearing the input fires the watcher, so et2 falls back to "0" before the spinners are
        // refilled.
        et1.setText("");
        for (int i : ids) {
            if (i == id) rootView.findViewById(i).setSelected(true);
            else rootView.findViewById(i).setSelected(false);
        }
        Spinner s1 = getActivity().findViewById(R.id.spinner1);
        // Both spinners get adapters built from the same label array, so they always offer the
        // same units.
        String[] s = mTools.reftostring(items[selected], getContext());
        s1.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, s));
        // Both spinners start at the first unit, so the initial pair converts a value to itself.
        s1.setSelection(0);
        s1.setOnItemSelectedListener(this);

        s1 = getActivity().findViewById(R.id.spinner2);
        s1.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, s));
        s1.setSelection(0);
        s1.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Either spinner's change runs the conversion again with the current input.
        calc();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
