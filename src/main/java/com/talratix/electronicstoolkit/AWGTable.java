/*
 * Fragment that shows a fixed reference table. onCreateView inflates the layout and sets the title
 * and toolbar. onStart rebuilds the table from the values array, inflating one five-cell row per
 * entry. Because the rebuild repeats on every start, the table is cleared before rows are added.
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

public class AWGTable extends Fragment {
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_awgtable, container, false);

        // When the fragment is detached, the view is returned without title or toolbar.
        if(getActivity() == null) return rootView;
        getActivity().setTitle(R.string.title_awg_table);//Set title

        //Set toolbar buttons
        mTools.loadToolbar(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on rootView from onCreateView, which always runs before onStart.
        TableLayout table = rootView.findViewById(R.id.container);
        table.removeAllViews(); // avoid duplicate rows when the fragment starts again

        // Without a context nothing is inflated, leaving the cleared table empty.
        if(getContext()==null) return;

        //Load and fill table
        for (String[] row : values) {
            // The inflater is fetched for each row; a null inflater stops filling, keeping the
            // rows added so far.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater == null) return;
            // Inflated with the table as parent for layout params but not attached, so addView
            // below adds it exactly once. Each row needs five elements, or the index access throws
            // ArrayIndexOutOfBoundsException.
            View child = inflater.inflate(R.layout.tablepart5, table, false);
            ((TextView) child.findViewById(R.id.x1)).setText(row[0]);
            ((TextView) child.findViewById(R.id.x2)).setText(row[1]);
            ((TextView) child.findViewById(R.id.x3)).setText(row[2]);
            ((TextView) child.findViewById(R.id.x4)).setText(row[3]);
            ((TextView) child.findViewById(R.id.x5)).setText(row[4]);
            table.addView(child);
        }
    }


    /**
     * 44 rows in display order, each with five strings written in turn to x1 through x5.
     */
    String[][] values = {
            {"0000 (4/0)","0.46","11.684","211.6","107.219"},
            {"000 (3/0)","0.40964","10.4049","167.806","85.0288"},
            {"00 (2/0)","0.3648","9.26583","133.077","67.4309"},
            {"0 (1/0)","0.32486","8.25146","105.534","53.4751"},
            {"1","0.2893","7.34814","83.6927","42.4077"},
            {"2","0.25763","6.54371","66.3713","33.6308"},
            {"3","0.22942","5.82734","52.6348","26.6705"},
            {"4","0.20431","5.1894","41.7413","21.1506"},
            {"5","0.18194","4.62129","33.1024","16.7732"},
            {"6","0.16202","4.11538","26.2514","13.3018"},
            {"7","0.14429","3.66485","20.8183","10.5488"},
            {"8","0.12849","3.26364","16.5097","8.36556"},
            {"9","0.11442","2.90636","13.0928","6.63419"},
            {"10","0.1019","2.58819","10.383","5.26115"},
            {"11","0.09074","2.30485","8.23411","4.17229"},
            {"12","0.08081","2.05253","6.52995","3.30877"},
            {"13","0.07196","1.82783","5.17848","2.62398"},
            {"14","0.06408","1.62773","4.10672","2.08091"},
            {"15","0.05707","1.44953","3.25678","1.65023"},
            {"16","0.05082","1.29085","2.58274","1.3087"},
            {"17","0.04526","1.14953","2.04821","1.03784"},
            {"18","0.0403","1.02369","1.6243","0.82305"},
            {"19","0.03589","0.91162","1.28813","0.65271"},
            {"20","0.03196","0.81182","1.02153","0.51762"},
            {"21","0.02846","0.72295","0.81011","0.41049"},
            {"22","0.02535","0.6438","0.64245","0.32553"},
            {"23","0.02257","0.57332","0.50949","0.25816"},
            {"24","0.0201","0.51056","0.40404","0.20473"},
            {"25","0.0179","0.45467","0.32042","0.16236"},
            {"26","0.01594","0.40489","0.2541","0.12876"},
            {"27","0.0142","0.36057","0.20151","0.10211"},
            {"28","0.01264","0.32109","0.15981","0.08098"},
            {"29","0.01126","0.28594","0.12673","0.06422"},
            {"30","0.01003","0.25464","0.1005","0.05093"},
            {"31","0.00893","0.22676","0.0797","0.04039"},
            {"32","0.00795","0.20194","0.06321","0.03203"},
            {"33","0.00708","0.17983","0.05013","0.0254"},
            {"34","0.0063","0.16014","0.03975","0.02014"},
            {"35","0.00561","0.14261","0.03152","0.01597"},
            {"36","0.005","0.127","0.025","0.01267"},
            {"37","0.00445","0.1131","0.01983","0.01005"},
            {"38","0.00397","0.10072","0.01572","0.00797"},
            {"39","0.00353","0.08969","0.01247","0.00632"},
            {"40","0.00314","0.07987","0.00989","0.00501"}
    };
}
