/*
 * Test helpers that launch Main under Robolectric with a launcher intent and act on it as a user
 * would. Waiting advances the main looper's clock in steps while the test thread sleeps briefly,
 * so results posted from background threads get delivered. clickTile ends in such a wait, and
 * start waits for the home tiles. Tiles are found through ItemHandler's tile ids, and their names
 * are read from the container's view tree.
 */
package com.talratix.electronicstoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts Main as the launcher does and drives it as a user would.
 */
class App {

    static Main start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        // Returns once home tiles are drawn, or after the round limit if they never are.
        waitFor(() -> tileNames(main).size() > 0);
        return main;
    }

    /**
     * Runs the main looper and gives background threads time until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 500);
    }

    static void settle() {
        // A condition that never holds makes settle run all 100 rounds: 1 s of looper time and
        // about 0.5 s of real sleep.
        waitFor(() -> false, 100);
    }

    private static void waitFor(BooleanSupplier condition, int rounds) {
        // The condition is checked before each round, so one already true costs none; reaching the
        // limit ends the loop without failing, leaving any assertion to the caller.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives background threads wall-clock time, which idleFor does not
                // advance.
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        // A final idle runs any main-looper tasks already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the tile of a tool type, as HomePages and ItemHandler.createItem give it its id.
     */
    static void clickTile(Main main, int type) {
        // Special tiles 1000-1003 use their type as view id; other types go through their items
        // row, e.g. type 32 sits at row 26 and gets 2026.
        int id = type >= 1000 && type <= 1003 ? type : ItemHandler.tileIds[ItemHandler.getItemIndex(type)];
        main.findViewById(id).performClick();
        settle();
    }

    static Fragment shown(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static List<String> tileNames(Main main) {
        List<String> names = new ArrayList<>();
        collect(main.findViewById(R.id.container), R.id.name, names);
        return names;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v == null)
            return;
        // Only TextViews with the given id count, collected depth first in child order.
        if (v.getId() == id && v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, out);
    }
}
