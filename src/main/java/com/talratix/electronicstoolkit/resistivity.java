/*
 * Builds a two-column table of material names and whole-number values. onStart inflates one
 * tablepart row per index and fills it from names and values at that same index. The table is
 * cleared first, so each onStart rebuilds it instead of adding a second copy of every row.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class resistivity extends Fragment {
    View rootView;
    /**
     * Parallel to values: entry i of both arrays forms table row i. The loop runs up to
     * names.length, so values must be at least as long.
     */
    int[] names={
            R.string.aluminium,
            R.string.beryllium,
            R.string.bismuth,
            R.string.cadmium,
            R.string.calcium,
            R.string.chromium,
            R.string.gold_2,
            R.string.iron,
            R.string.potassium,
            R.string.cobalt,
            R.string.copper,
            R.string.mercury,
            R.string.lead,
            R.string.magnesium,
            R.string.molybdenum,
            R.string.sodium,
            R.string.nickel,
            R.string.platinum,
            R.string.tantalum,
            R.string.tin,
            R.string.uranium,
            R.string.tungsten,
            R.string.silver_2,
            R.string.bronze,
            R.string.constantan,
            R.string.cast_iron,
            R.string.invar,
            R.string.manganin,
            R.string.brass,
            R.string.nichrome,
            R.string.nickel_silver,
            R.string.solder,
            R.string.steel,
            R.string.stainless_steel
    };
    /**
     * Each value is shown exactly as written, with no unit or scaling applied.
     */
    int[] values={
            27,
            33,
            1190,
            75,
            43,
            130,
            22,
            105,
            67,
            65,
            17,
            960,
            210,
            46,
            56,
            47,
            78,
            106,
            155,
            115,
            220,
            55,
            16,
            300,
            450,
            100,
            100,
            430,
            70,
            1100,
            330,
            150,
            180,
            720
    };

    public resistivity() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_resistivity, container, false);
        getActivity().setTitle(R.string.title_resistivity);
        mTools.loadToolbar(rootView);
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        ((TableLayout)rootView.findViewById(R.id.container)).removeAllViews();
        // The value is joined to an empty string because setText(int) would treat a bare int as a
        // string resource id rather than as text. For example, index 0 shows the aluminium string
        // next to "27".
        for(int i=0;i<names.length;i++){
            View mytable_part = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tablepart,null);
            ((TextView)mytable_part.findViewById(R.id.x1)).setText(names[i]);
            ((TextView)mytable_part.findViewById(R.id.x2)).setText(""+values[i]);
            ((TableLayout)rootView.findViewById(R.id.container)).addView(mytable_part);
        }
    }

}
