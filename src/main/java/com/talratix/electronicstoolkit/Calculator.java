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
        int type = getArguments().getInt("type");
        Main.activePage = type;

        Fragment tool = getTool(type);
        if (tool != null) {
            Main.replaceFragment(tool, null);
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_calculator, container, false);
        return v;
    }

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
            case 31: return new resistivity();
            case 32: return new bluetooth();
            case 33: return new Arduino();
            case 56: return new ICs();
        }
        return null;
    }
}
