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
     * images[type][page] for every type up to the IC pinouts (56). A type without formulas has one
     * empty page, so mTools.loadToolbar removes its formula button.
     */
    static int[][][] images = new int[57][][];

    static {
        for (int i = 0; i < images.length; i++)
            images[i] = new int[][]{{}};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int image : images[Main.activePage][Main.currentPage]) {
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(image);
            list.addView(imageView);
        }
        scrollView.addView(list);
        return scrollView;
    }
}
