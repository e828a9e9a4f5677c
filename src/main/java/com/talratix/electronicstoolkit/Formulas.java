/*
 * Lists the formula images of the open calculator page in a vertical scroll view, picked by
 * Main.activePage and Main.currentPage. The static block fills the table once, and types 0-13 get
 * one image array per page in the order Calculator.build creates those pages. Types without
 * formulas yield an empty list instead of failing at page 0.
 */
package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

/**
 * Shows the formula images of the open calculator page, images[Main.activePage][Main.currentPage].
 */
public class Formulas extends Fragment {

    /**
     * images[type][page] for every type up to the IC pinouts (56): the calculators 0-13 have theirs,
     * every other type one empty page, so mTools.loadToolbar removes its formula button.
     */
    static int[][][] images = new int[57][][];

    static {
        // This fills all 57 slots before the rows below overwrite types 0-13; without it the other
        // slots would stay null and indexing them would throw.
        for (int i = 0; i < images.length; i++)
            images[i] = new int[][]{{}};
        images[0] = new int[][]{{R.drawable.formula_ohms_law}};
        images[1] = new int[][]{{R.drawable.formula_resistors_series}, {R.drawable.formula_resistors_parallel}};
        images[2] = new int[][]{{R.drawable.formula_capacitors_series}, {R.drawable.formula_capacitors_parallel}};
        images[3] = new int[][]{{R.drawable.formula_inductors_series}, {R.drawable.formula_inductors_parallel}};
        images[4] = new int[][]{{R.drawable.formula_voltage_divider}};
        images[5] = new int[][]{{R.drawable.formula_summing_amplifier}};
        images[6] = new int[][]{{R.drawable.formula_wire_resistance}};
        images[7] = new int[][]{{R.drawable.formula_capacitive}, {R.drawable.formula_inductive},
                {R.drawable.formula_resonance}};
        images[8] = new int[][]{{R.drawable.formula_energy}, {R.drawable.formula_charge}};
        images[9] = new int[][]{{R.drawable.formula_battery_life}};
        images[10] = new int[][]{{R.drawable.formula_decibel}};
        images[11] = new int[][]{{R.drawable.formula_slew_rate}};
        images[12] = new int[][]{{R.drawable.formula_ac_power}};
        images[13] = new int[][]{{R.drawable.formula_motor_speed}};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Main.currentPage must be below the type's page count, e.g. 0-2 for type 7, or this
        // throws ArrayIndexOutOfBoundsException; an empty page adds no views.
        for (int image : images[Main.activePage][Main.currentPage]) {
            ImageView imageView = new ImageView(getContext());
            // It lets the view's bounds follow the drawable's aspect ratio when the image is
            // scaled.
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(image);
            list.addView(imageView);
        }
        scrollView.addView(list);
        return scrollView;
    }
}
