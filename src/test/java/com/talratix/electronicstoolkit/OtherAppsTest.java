/*
 * Checks that the other apps list, reached from the drawer entry and from tile 1003, shows three
 * named apps, each with an icon, and that clicking a row starts a store intent for that app.
 */
package com.talratix.electronicstoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Other apps with the stand-in server of stubs/server running (README's test command).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    @Test
    public void drawerAndTileListTheAppsWithIconsAndAClickOpensTheStore() {
        Main main = App.start();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_otherapps, 0);
        assertListed(main);
        ((ViewGroup) main.findViewById(R.id.otherappscontainer)).getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.logiclab", shadowOf(main).getNextStartedActivity().getDataString());

        // A fresh start reaches the same list through its tile instead of the drawer.
        main = App.start();
        App.clickTile(main, 1003);
        assertListed(main);
    }

    private static void assertListed(Main main) {
        // The rows appear only after the list is loaded, so this waits for the container and
        // exactly three rows before reading them.
        App.waitFor(() -> main.findViewById(R.id.otherappscontainer) != null
                && ((ViewGroup) main.findViewById(R.id.otherappscontainer)).getChildCount() == 3);
        ViewGroup list = main.findViewById(R.id.otherappscontainer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.mText)).getText().toString());
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.mImage)).getDrawable());
        }
        assertEquals(Arrays.asList("Circuit Notes", "Logic Lab", "Solder Timer"), names);
    }
}
