package com.talratix.electronicstoolkit;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The tool table. Each row of items is {name string, icon drawable, type, free}; free is 0 for a
 * pro tool, 1 for a free one and 3 for a free one shown first. Types below 1000 are tools,
 * 1000-1003 the special tiles, 1100 the category overview and 1101 and up the categories.
 */
class ItemHandler {
    static int[][] items = {
            {R.string.title_ohms_law, R.drawable.ic_ohms_law, 0, 3},
            {R.string.title_resistors, R.drawable.ic_resistors, 1, 1},
            {R.string.title_capacitors, R.drawable.ic_capacitors, 2, 1},
            {R.string.title_inductors, R.drawable.ic_inductors, 3, 1},
            {R.string.title_voltage_divider, R.drawable.ic_voltage_divider, 4, 1},
            {R.string.title_summing_amplifier, R.drawable.ic_summing_amplifier, 5, 0},
            {R.string.title_wire_resistance, R.drawable.ic_wire_resistance, 6, 1},
            {R.string.title_reactance, R.drawable.ic_reactance, 7, 1},
            {R.string.title_energy, R.drawable.ic_energy, 8, 1},
            {R.string.title_battery_life, R.drawable.ic_battery, 9, 1},
            {R.string.title_decibel, R.drawable.ic_decibel, 10, 1},
            {R.string.title_slew_rate, R.drawable.ic_slew_rate, 11, 1},
            {R.string.title_ac_power, R.drawable.ic_ac_power, 12, 0},
            {R.string.title_motor_speed, R.drawable.ic_motor_speed, 13, 1},
            {R.string.title_resistor_color_codes, R.drawable.ic_resistor_cc, 20, 3},
            {R.string.title_resistance_to_color, R.drawable.ic_resistance_to_color, 21, 1},
            {R.string.title_inductor_color_codes, R.drawable.ic_inductor_cc, 22, 1},
            {R.string.title_inductor_codes, R.drawable.ic_inductor_codes, 23, 1},
            {R.string.title_fuse_colors, R.drawable.ic_fuse_colors, 24, 1},
            {R.string.title_led_colors, R.drawable.ic_led_colors, 25, 1},
            {R.string.title_logic_gates, R.drawable.ic_logic_gates, 26, 1},
            {R.string.title_segment_display, R.drawable.ic_segment_display, 27, 1},
            {R.string.title_unit_converter, R.drawable.ic_unit_converter, 28, 1},
            {R.string.title_unit_prefixes, R.drawable.ic_unit_prefixes, 29, 1},
            {R.string.title_awg_table, R.drawable.ic_awg_table, 30, 1},
            {R.string.title_resistivity, R.drawable.ic_resistivity, 31, 1},
            {R.string.title_bluetooth, R.drawable.ic_bluetooth, 32, 0},
            {R.string.arduino, R.drawable.ic_arduino, 33, 1},
            {R.string.title_ics, R.drawable.ic_ics, 56, 1},
            {R.string.pro_version, R.drawable.ic_pro, 1000, 1},
            {R.string.rate_app, R.drawable.ic_rate, 1001, 1},
            {R.string.options, R.drawable.ic_options, 1002, 1},
            {R.string.other_apps, R.drawable.ic_other_apps, 1003, 1},
            {R.string.cat_calculators, R.drawable.ic_cat_calculators, 1101, 1},
            {R.string.cat_color_codes, R.drawable.ic_cat_color_codes, 1102, 1},
            {R.string.cat_references, R.drawable.ic_cat_references, 1103, 1}
    };

    /**
     * The tools of the categories 1101, 1102 and 1103, in that order.
     */
    private static int[][] categories = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13},
            {20, 21, 22, 23, 24, 25},
            {26, 27, 28, 29, 30, 31, 32, 33, 56}
    };

    /**
     * View ids of the tiles: tileIds[i] stands for items[i]. It is longer than the largest tool
     * type, so HomePages maps every tool through it, and its ids stay clear of the special tiles
     * 1000-1003.
     */
    static int[] tileIds;

    static void setup() {
        tileIds = new int[100];
        for (int i = 0; i < tileIds.length; i++)
            tileIds[i] = 2000 + i;
    }

    static int getIconNum(int viewId) {
        for (int i = 0; i < tileIds.length; i++)
            if (tileIds[i] == viewId)
                return i;
        return -1;
    }

    static int getItemIndex(int id) {
        for (int i = 0; i < items.length; i++)
            if (items[i][2] == id)
                return i;
        return -1;
    }

    static int[] getEntryById(int id) {
        int i = getItemIndex(id);
        return i == -1 ? null : items[i];
    }

    /**
     * 1100 gives the categories, a category gives its tools, anything else nothing.
     */
    static int[] getListById(int id) {
        if (id == 1100)
            return new int[]{1101, 1102, 1103};
        if (id > 1100 && id <= 1100 + categories.length)
            return categories[id - 1101];
        return new int[0];
    }

    /**
     * Position of a category in the overview list.
     */
    static int getItemCategoryIndex(int id) {
        int[] list = getListById(1100);
        for (int i = 0; i < list.length; i++)
            if (list[i] == id)
                return i;
        return -1;
    }

    /**
     * The row of the category that holds the tool, or an empty array.
     */
    static int[] getCategoryItem(int id) {
        for (int category : getListById(1100))
            for (int tool : getListById(category))
                if (tool == id)
                    return getEntryById(category);
        return new int[0];
    }

    /**
     * A tile for the search results, one weighted cell of the row parent; clicks go to listener.
     */
    static View createItem(int type, HomePages listener, LinearLayout parent) {
        int[] entry = getEntryById(type);
        View x = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        x.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ((TextView) x.findViewById(R.id.name)).setText(entry[0]);
        ((ImageView) x.findViewById(R.id.image)).setImageResource(entry[1]);
        if (entry[3] == 0 && !listener.context.aLib.hasProVersion) {
            ImageView cover = new ImageView(parent.getContext());
            cover.setId(R.id.proCover);
            cover.setAdjustViewBounds(true);
            cover.setImageResource(R.drawable.pro_cover);
            ((RelativeLayout) x.findViewById(R.id.imageContainer)).addView(cover, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        x.setId(tileIds[getItemIndex(type)]);
        x.setOnClickListener(listener);
        return x;
    }
}
