/*
 * Shows a table of fuse current ratings; each row pairs a colour name, painted in that colour,
 * with its ampere rating. onCreateView inflates the layout and sets the title and toolbar. onStart
 * rebuilds the rows from three parallel arrays each time the fragment starts.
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

public class FuseColors extends Fragment {

    /**
     * names, values and colors are read by the same index, so all three must keep the same length
     * and order; the row loop is bounded by values.length alone.
     */
    int[] names = new int[]{R.string.blue, R.string.black, R.string.gray,
            R.string.violet, R.string.pink, R.string.brown,
            R.string.brown, R.string.red, R.string.blue,
            R.string.yellow, R.string.clear_color,
            R.string.green, R.string.green, R.string.orange
    };

    String[] values = new String[]{
            "0.5 A", "1 A", "2 A",
            "3 A", "4 A", "5 A", "7.5 A",
            "10 A", "15 A", "20 A",
            "25 A", "30 A","35 A",
            "40 A",
    };

    int[] colors = new int[]{
            R.color.dark_blue, R.color.black, R.color.gray,
            R.color.violet, R.color.pink, R.color.tan,
            R.color.brown, R.color.red, R.color.blue,
            R.color.yellow, R.color.white,
            R.color.green, R.color.darkgreen, R.color.orange
    };

    View rootView;

    public FuseColors() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fuse_colors, container, false);
        // Without an activity the bare layout is returned, with no title or toolbar set up.
        if (getActivity() == null) return rootView;
        getActivity().setTitle(R.string.title_fuse_colors);
        mTools.loadToolbar(rootView);
        return rootView;
    }

    public void onStart() {
        super.onStart();

        TableLayout table = rootView.findViewById(R.id.container);
        // Clearing first keeps rows from doubling when the fragment starts again after being
        // stopped.
        table.removeAllViews();
        if (this.getContext() == null) return;
        for (int i = 0; i < values.length; ++i) {
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (vi == null) return;
            View v = vi.inflate(R.layout.tablepart, table, false);
            ((TextView) v.findViewById(R.id.x1)).setText(names[i]);

            // The name cell's background takes the colour resource at the same index; index 7, for
            // example, shows the red name on a red background beside "10 A".
            v.findViewById(R.id.x1).setBackgroundColor(this.getContext().getResources().getColor(colors[i]));


            ((TextView) v.findViewById(R.id.x2)).setText(values[i]);

            table.addView(v);

        }
    }
}
