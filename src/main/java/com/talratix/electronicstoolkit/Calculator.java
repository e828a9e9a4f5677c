/*
 * Builds the page of the tool named by the int "type" argument. A type with a fragment of its own
 * replaces this one through Main. For types 0-13, build fills an inflated fragment_calculator
 * layout through an mTools.ViewHandler, giving each page a diagram, its inputs in index order with
 * units, and its solvers. Each solver is an mTools.AdvancedCalculator that names the input indices
 * it needs and turns the parsed values in its tempBuffer into the remaining values. anyTwo and
 * sumPage build the two page shapes that recur.
 */
package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Opens the tool of the int argument "type". A tool with a fragment of its own is shown in this
 * fragment's place; the calculators are built from mTools' parts.
 */
public class Calculator extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt gives 0 when "type" is absent, which opens Ohm's law, but arguments
        // themselves must be set or this line throws.
        int type = getArguments().getInt("type");
        // It is set before the tool check, so Main.activePage names the open type on both paths;
        // Formulas reads it to pick its images.
        Main.activePage = type;

        Fragment tool = getTool(type);
        if (tool != null) {
            // Returning null leaves this fragment without a view of its own once the tool has
            // taken its place.
            Main.replaceFragment(tool, null);
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_calculator, container, false);
        mTools.ViewHandler vh = new mTools.ViewHandler(v);
        // Index 0 of the items row is the title string; getEntryById gives null for a type with no
        // row, so only listed types may reach this line.
        vh.setTitle(ItemHandler.getEntryById(type)[0]);
        build(vh, type);
        return v;
    }

    /**
     * Units of mTools.units the calculators use more than once.
     */
    static final String OHM = "\u03a9", UF = "\u03bcF";

    /**
     * One case per calculator type 0-13: each page gets its diagram, its inputs in order
     * with their unit, and its handler.
     */
    static void build(mTools.ViewHandler vh, int type) {
        // A type outside 0-13 matches no case and leaves the page with only its title.
        switch (type) {
            case 0:
                vh.setImage(R.drawable.diagram_ohms_law);
                vh.add(R.string.voltage, "V");
                vh.add(R.string.current, "A");
                vh.add(R.string.resistance_2, OHM);
                vh.add(R.string.power, "W");
                // Inputs are 0 V, 1 I, 2 R, 3 P; each solver names the two known inputs and
                // returns the other two in ascending index order, e.g. (0,1) with V=12 and I=2
                // gives R=6 then P=24, and (2,3) gives V=sqrt(PR) then I=sqrt(P/R).
                vh.createAdvancedHandler(new mTools.AdvancedCalculator[]{
                        solver(v -> out(v[0] / v[1], v[0] * v[1]), 0, 1),
                        solver(v -> out(v[0] / v[2], v[0] * v[0] / v[2]), 0, 2),
                        solver(v -> out(v[3] / v[0], v[0] * v[0] / v[3]), 0, 3),
                        solver(v -> out(v[1] * v[2], v[1] * v[1] * v[2]), 1, 2),
                        solver(v -> out(v[3] / v[1], v[3] / (v[1] * v[1])), 1, 3),
                        solver(v -> out(Math.sqrt(v[3] * v[2]), Math.sqrt(v[3] / v[2])), 2, 3)});
                break;
            case 1:
                // The first sumPage call is the series page and the second the parallel page,
                // matching the order of the two images in Formulas.images[1].
                sumPage(vh, R.string.series, R.drawable.diagram_resistors_series, mTools.ISUM,
                        R.string.number_of_resistors, R.string.resistor, R.string.total_resistance, OHM);
                sumPage(vh, R.string.parallel, R.drawable.diagram_resistors_parallel, mTools.IHMM,
                        R.string.number_of_resistors, R.string.resistor, R.string.total_resistance, OHM);
                break;
            case 2:
                // Capacitors swap the formulas used for resistors: series uses IHMM and parallel
                // uses ISUM.
                sumPage(vh, R.string.series, R.drawable.diagram_capacitors_series, mTools.IHMM,
                        R.string.number_of_capacitors, R.string.capacitor, R.string.total_capacitance, "F");
                sumPage(vh, R.string.parallel, R.drawable.diagram_capacitors_parallel, mTools.ISUM,
                        R.string.number_of_capacitors, R.string.capacitor, R.string.total_capacitance, "F");
                break;
            case 3:
                sumPage(vh, R.string.series, R.drawable.diagram_inductors_series, mTools.ISUM,
                        R.string.number_of_inductors, R.string.inductor, R.string.total_inductance, "H");
                sumPage(vh, R.string.parallel, R.drawable.diagram_inductors_parallel, mTools.IHMM,
                        R.string.number_of_inductors, R.string.inductor, R.string.total_inductance, "H");
                break;
            case 4:
                vh.setImage(R.drawable.diagram_voltage_divider);
                vh.add(R.string.vin, "V");
                vh.add(R.string.r1, OHM);
                vh.add(R.string.r2, OHM);
                vh.add(R.string.vout, "V");
                // Inputs are 0 Vin, 1 R1, 2 R2, 3 Vout, with each solver giving the one missing
                // value; Vin=10 with R1=R2=1000 gives Vout=5. When Vin equals Vout, the R1 and R2
                // solvers divide by zero, and double division gives Infinity or NaN rather than
                // throwing.
                vh.createAdvancedHandler(new mTools.AdvancedCalculator[]{
                        solver(v -> out(v[0] * v[2] / (v[1] + v[2])), 0, 1, 2),
                        solver(v -> out(v[3] * v[1] / (v[0] - v[3])), 0, 1, 3),
                        solver(v -> out(v[2] * (v[0] - v[3]) / v[3]), 0, 2, 3),
                        solver(v -> out(v[3] * (v[1] + v[2]) / v[2]), 1, 2, 3)});
                break;
            case 5:
                vh.setImage(R.drawable.diagram_summing_amplifier);
                // Arguments are Rf with its unit, the label for the number of inputs, the Vin and
                // Rin labels with their units, and the Vout label and unit; this page passes no
                // solver list.
                vh.createHandler(R.string.rf, OHM, R.string.number_of_inputs, R.string.vin, R.string.rin, "V", OHM,
                        R.string.vout, "V");
                break;
            case 6:
                // The materials of the resistivity table, whose numbers are already in 10^-9 ohm m.
                resistivity table = new resistivity();
                // rho[i] is the text form of table.values[i], index for index with table.names.
                String[] rho = new String[table.values.length];
                for (int i = 0; i < rho.length; i++)
                    rho[i] = Integer.toString(table.values[i]);
                vh.setImage(R.drawable.diagram_wire_resistance);
                vh.addValueSelector(0, table.names, rho);
                vh.add(R.string.resistivity_2, "10\u207b\u2079 \u03a9\u00b7m");
                vh.add(R.string.length, "m");
                vh.add(R.string.area, "mm\u00b2");
                vh.add(R.string.resistance_2, OHM);
                // Inputs are 0 resistivity, 1 length, 2 area, 3 resistance. Resistivity is
                // multiplied by 1e-9 to give ohm metres, so R = rho*1e-9*L/A, A = rho*1e-9*L/R, L
                // = R*A/(rho*1e-9), and the last solver divides by 1e-9 to give rho back in table
                // units.
                vh.createAdvancedHandler(new mTools.AdvancedCalculator[]{
                        solver(v -> out(v[0] * 1e-9 * v[1] / v[2]), 0, 1, 2),
                        solver(v -> out(v[0] * 1e-9 * v[1] / v[3]), 0, 1, 3),
                        solver(v -> out(v[3] * v[2] / (v[0] * 1e-9)), 0, 2, 3),
                        solver(v -> out(v[3] * v[2] / v[1] / 1e-9), 1, 2, 3)});
                break;
            case 7:
                // Three pages, capacitive, inductive and resonance, in the order of the three
                // images in Formulas.images[7]; each newPage starts a page that the following
                // setImage, add and createAdvancedHandler calls fill.
                vh.newPage(R.string.nothing);
                vh.setPageImage(R.drawable.page_capacitive);
                vh.setImage(R.drawable.diagram_capacitive);
                vh.add(R.string.frequency, "Hz");
                vh.add(R.string.capacitance, UF);
                vh.add(R.string.reactance, OHM);
                // Inputs are 0 f, 1 C, 2 Xc, and each formula is Xc = 1/(2*pi*f*C) solved for the
                // missing value; in base units f=1000 and C=1e-6 give Xc of about 159.2.
                vh.createAdvancedHandler(anyTwo(v -> out(1 / (2 * Math.PI * v[0] * v[1])),
                        v -> out(1 / (2 * Math.PI * v[0] * v[2])), v -> out(1 / (2 * Math.PI * v[1] * v[2]))));
                vh.newPage(R.string.nothing);
                vh.setPageImage(R.drawable.page_inductive);
                vh.setImage(R.drawable.diagram_inductive);
                vh.add(R.string.frequency, "Hz");
                vh.add(R.string.inductance, "mH");
                vh.add(R.string.reactance, OHM);
                // Inputs are 0 f, 1 L, 2 XL: XL = 2*pi*f*L, L = XL/(2*pi*f), f = XL/(2*pi*L).
                vh.createAdvancedHandler(anyTwo(v -> out(2 * Math.PI * v[0] * v[1]),
                        v -> out(v[2] / (2 * Math.PI * v[0])), v -> out(v[2] / (2 * Math.PI * v[1]))));
                vh.newPage(R.string.nothing);
                vh.setPageImage(R.drawable.page_resonance);
                vh.setImage(R.drawable.diagram_resonance);
                vh.add(R.string.inductance, "mH");
                vh.add(R.string.capacitance, UF);
                vh.add(R.string.frequency, "Hz");
                // Inputs are 0 L, 1 C, 2 f: f = 1/(2*pi*sqrt(LC)), then C and L each come from
                // 1/(other*(2*pi*f)^2).
                vh.createAdvancedHandler(anyTwo(v -> out(1 / (2 * Math.PI * Math.sqrt(v[0] * v[1]))),
                        v -> out(1 / (v[0] * Math.pow(2 * Math.PI * v[2], 2))),
                        v -> out(1 / (v[1] * Math.pow(2 * Math.PI * v[2], 2)))));
                break;
            case 8:
                vh.newPage(R.string.energy);
                vh.setImage(R.drawable.diagram_energy);
                vh.add(R.string.power, "W");
                vh.add(R.string.time, "s");
                vh.add(R.string.energy, "J");
                // Inputs are 0 P, 1 t, 2 E: E = P*t, t = E/P, P = E/t; the charge page below has
                // the same shape with Q = C*V.
                vh.createAdvancedHandler(anyTwo(v -> out(v[0] * v[1]), v -> out(v[2] / v[0]), v -> out(v[2] / v[1])));
                vh.newPage(R.string.charge);
                vh.setImage(R.drawable.diagram_charge);
                vh.add(R.string.capacitance, UF);
                vh.add(R.string.voltage, "V");
                vh.add(R.string.charge, "C");
                vh.createAdvancedHandler(anyTwo(v -> out(v[0] * v[1]), v -> out(v[2] / v[0]), v -> out(v[2] / v[1])));
                break;
            case 9:
                vh.setImage(R.drawable.diagram_battery_life);
                vh.add(R.string.capacity, "mAh");
                vh.add(R.string.current, "mA");
                vh.add(R.string.time, "h");
                // Inputs are 0 capacity, 1 current, 2 time: 2000 mAh at 100 mA gives 20 h, current
                // = capacity/time, capacity = current*time.
                vh.createAdvancedHandler(anyTwo(v -> out(v[0] / v[1]), v -> out(v[0] / v[2]), v -> out(v[1] * v[2])));
                break;
            case 10:
                vh.setImage(R.drawable.diagram_decibel);
                vh.add(R.string.vin, "V");
                vh.add(R.string.vout, "V");
                vh.add(R.string.gain, "dB");
                // Inputs are 0 Vin, 1 Vout, 2 gain: gain = 20*log10(Vout/Vin), so Vin=1 and
                // Vout=10 give 20 dB; the other two invert it with 10^(gain/20), and a zero or
                // negative ratio gives -Infinity or NaN.
                vh.createAdvancedHandler(anyTwo(v -> out(20 * Math.log10(v[1] / v[0])),
                        v -> out(v[0] * Math.pow(10, v[2] / 20)), v -> out(v[1] / Math.pow(10, v[2] / 20))));
                break;
            case 11:
                vh.setImage(R.drawable.diagram_slew_rate);
                vh.add(R.string.slew_rate, "V/\u03bcs");
                vh.add(R.string.peak_voltage, "V");
                vh.add(R.string.max_frequency, "Hz");
                // The 1e6 turns V/us into V/s: a slew rate of 0.5 with a peak of 10 V gives
                // 0.5e6/(2*pi*10), about 7958 Hz, and the third formula divides by 1e6 to return
                // to V/us.
                vh.createAdvancedHandler(anyTwo(v -> out(v[0] * 1e6 / (2 * Math.PI * v[1])),
                        v -> out(v[0] * 1e6 / (2 * Math.PI * v[2])), v -> out(2 * Math.PI * v[2] * v[1] / 1e6)));
                break;
            case 12:
                vh.setImage(R.drawable.diagram_ac_power);
                // The selector is value 0 in the solver: 0 means single phase, anything else three
                // phase.
                vh.addSelector(R.string.phase, new int[]{R.string.single_phase, R.string.three_phase});
                vh.add(R.string.voltage, "V");
                vh.add(R.string.current, "A");
                vh.add(R.string.power_factor, "%");
                vh.add(R.string.active_power, "W");
                vh.add(R.string.apparent_power, "VA");
                vh.add(R.string.reactive_power, "VAR");
                vh.add(R.string.phase_angle, "\u00b0");
                // Inputs 4-7 are only outputs here; the single solver needs 0-3 and returns
                // active, apparent and reactive power and the angle in that order.
                vh.disableInputs(new int[]{4, 5, 6, 7});
                vh.createAdvancedHandler(new mTools.AdvancedCalculator[]{solver(v -> {
                    // For single phase, 230 V, 10 A and 80 %: s = 2300, phi = acos(0.8) = 36.87
                    // degrees, giving P = 1840 and Q = 1380; a power factor above 100 makes acos
                    // return NaN.
                    double s = (v[0] == 0 ? 1 : Math.sqrt(3)) * v[1] * v[2], phi = Math.acos(v[3] / 100);
                    return out(s * v[3] / 100, s, s * Math.sin(phi), Math.toDegrees(phi));
                }, 0, 1, 2, 3)});
                break;
            case 13:
                vh.setImage(R.drawable.diagram_motor_speed);
                vh.add(R.string.speed, "RPS");
                vh.add(R.string.wheel_diameter, "m");
                vh.add(R.string.linear_speed, "m/s");
                // Inputs are 0 RPS, 1 diameter, 2 linear speed: v = n*pi*d, so 10 RPS on a 0.5 m
                // wheel gives about 15.71 m/s, and d and n come from dividing v by pi and the
                // other one.
                vh.createAdvancedHandler(anyTwo(v -> out(v[0] * Math.PI * v[1]),
                        v -> out(v[2] / (Math.PI * v[0])), v -> out(v[2] / (Math.PI * v[1]))));
                break;
        }
    }

    /**
     * A page of types 1-3: a number selector of fields in unit, summed by the handler of formula
     * (mTools.ISUM or IHMM) into the text total.
     */
    static void sumPage(mTools.ViewHandler vh, int title, int image, int formula, int count, int field, int total,
                        String unit) {
        // newPage comes first so the image, selector, text view, formula and handler all belong to
        // the new page, and setFormula is set before createHandler is called.
        vh.newPage(title);
        vh.setImage(image);
        vh.addNumberSelector(count, field, total, unit);
        vh.addTextView(total);
        vh.setFormula(formula);
        vh.createHandler();
    }

    /**
     * The outputs of a solver, in input order, from the page's values in base units.
     */
    interface Formula {
        double[] solve(double[] v);
    }

    /**
     * Varargs collects the outputs into an array in the order written, which is the order of the
     * page's unfilled inputs.
     */
    static double[] out(double... values) {
        return values;
    }

    /**
     * A solver for the filled inputs req: f gets the parsed inputs from its tempBuffer.
     */
    static mTools.AdvancedCalculator solver(final Formula f, int... req) {
        final mTools.AdvancedCalculator c = new mTools.AdvancedCalculator(req);
        // The lambda reads c.tempBuffer each time it runs, not when it is built, so f sees the
        // values of that run; c is final so the lambda can capture it.
        c.addFunction(() -> f.solve(c.tempBuffer));
        return c;
    }

    /**
     * The solvers of a page of three inputs where any two give the third: the third from the first
     * two, the second from the first and third, the first from the last two.
     */
    static mTools.AdvancedCalculator[] anyTwo(Formula third, Formula second, Formula first) {
        // For the energy page (0 P, 1 t, 2 E), third gets P and t, second gets P and E, and first
        // gets t and E.
        return new mTools.AdvancedCalculator[]{solver(third, 0, 1), solver(second, 0, 2), solver(first, 1, 2)};
    }

    /**
     * Each call makes a new fragment instance; any type not listed, including 0-13, gives null so
     * onCreateView builds a calculator page.
     */
    static Fragment getTool(int type) {
        switch (type) {
            case 20: return new resistorcc();
            case 21: return new ResistanceToColor();
            case 22: return new inductorcc();
            case 23: return new inductorcodes();
            case 24: return new FuseColors();
            case 25: return new LedColors();
            case 26: return new logicgates();
            case 27: return new segmentdisplay();
            case 28: return new unitconverter();
            case 29: return new unitprefixes();
            case 30: return new AWGTable();
            // The same class also serves as the data table in build case 6.
            case 31: return new resistivity();
            case 32: return new bluetooth();
            case 33: return new Arduino();
            case 56: return new ICs();
        }
        return null;
    }
}
