/*
 * Starting Main shows the tool grid under the app title with 33 tiles, including the resistor
 * colour code, IC pinouts and options tiles. For an unpaid user, the tile of entry 20 has no pro
 * cover and the tile of entry 32 has one.
 */
package com.talratix.electronicstoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startsToTheToolTilesWithLocksOnProTools() {
        Main main = App.start();

        assertEquals("Electronics Toolkit", main.getSupportActionBar().getTitle().toString());
        assertEquals(33, App.tileNames(main).size());
        assertTrue(App.tileNames(main).containsAll(Arrays.asList("Resistor colour code", "IC pinouts", "Options")));
        assertNull(main.findViewById(ItemHandler.tileIds[ItemHandler.getItemIndex(20)]).findViewById(R.id.proCover));
        assertNotNull(main.findViewById(ItemHandler.tileIds[ItemHandler.getItemIndex(32)]).findViewById(R.id.proCover));
    }
}
