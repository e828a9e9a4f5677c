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
        assertNull(main.findViewById(ItemHandler.b[ItemHandler.getItemIndex(20)]).findViewById(R.id.proCover));
        assertNotNull(main.findViewById(ItemHandler.b[ItemHandler.getItemIndex(32)]).findViewById(R.id.proCover));
    }

    @Test
    public void aToolTileOpensThatTool() {
        Main main = App.start();
        App.clickTile(main, 24);

        assertTrue(App.shown(main) instanceof FuseColors);
        assertEquals(24, Main.activePage);
        assertEquals("Fuse colours", main.getTitle().toString());
    }

    @Test
    public void aCategoryTileOpensItsTools() {
        Main main = App.start();
        main.findViewById(R.id.topCateogriesButton).performClick();
        App.settle();
        assertEquals(Arrays.asList("Calculators", "Colour codes", "References and tools"), App.tileNames(main));

        main.findViewById(ItemHandler.b[1]).performClick();
        App.settle();
        assertEquals(Arrays.asList("Resistor colour code", "Resistance to colour", "Inductor colour code",
                "Inductor codes", "Fuse colours", "LED colours"), App.tileNames(main));
    }
}
