/*
 * Fills a table with one row per LED colour, showing the colour's name and two range strings taken
 * from parallel arrays. onCreateView inflates the layout and toolbar, and onStart rebuilds the
 * rows every time the fragment starts.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LedColors extends Fragment {

    View rootView;

    int[] names = {R.string.infrared, R.string.red, R.string.orange, R.string.yellow, R.string.green, R.string.blue, R.string.violet, R.string.ultraviolet, R.string.white};
    /**
     * Row i pairs names[i] with values[i]; the loop runs over values, so both arrays need the same
     * length. The last row has an empty first column.
     */
    String[][] values = {{"> 760", "< 1.63"}, {"610 - 760", "1.63 - 2.03"}, {"590 - 610", "2.03 - 2.10"}, {"570 - 590", "2.10 - 2.18"}, {"500 - 570", "1.0 - 4.0"}, {"450 - 500", "2.48 - 3.7"}, {"400 - 450", "2.76 - 4.0"}, {"< 400", "3 - 4.1"}, {"", "2.8 - 4.2"}};


    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_led_colors, container, false);
        if (getActivity() == null) return rootView;
        getActivity().setTitle(R.string.title_led_colors);
        mTools.loadToolbar(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        TableLayout table = rootView.findViewById(R.id.container);
        // Cleared first so that a repeated onStart does not add the rows twice.
        table.removeAllViews();
        if (getContext() == null) return;
        for (int i = 0; i < values.length; i++) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            // The table is passed for layout parameters only; each row is attached by the addView
            // call below.
            View partTable = inflater.inflate(R.layout.tablepart3, table, false);
            ((TextView) partTable.findViewById(R.id.x1)).setText(getContext().getString(names[i]));
            ((TextView) partTable.findViewById(R.id.x2)).setText(values[i][0]);
            ((TextView) partTable.findViewById(R.id.x3)).setText(values[i][1]);

            table.addView(partTable);
        }
    }
}
