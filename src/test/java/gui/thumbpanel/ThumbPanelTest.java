/*
 * Tests ThumbPanel with four TmpThumbItems built from sample tile files: the order and headers it
 * shows, label-based contains, and mouse selection. Each test gets a fresh panel filled in a fixed
 * unsorted order and a listener that records every "itemclicked" value. shown() reads the inner
 * panel's children in layout order and writes a header as its text in brackets. The order checks
 * therefore see what the panel displays, not only its list.
 */
package gui.thumbpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.TmpThumbItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

import tmp.Tmp;
import util.Palette;

public class ThumbPanelTest {
    private ThumbPanel panel;
    private Palette pal;
    private final List<Object> clicked = new ArrayList<Object>();

    /**
     * Each item is titled by its file name under Recources/testtem, and that title is the label
     * contains compares.
     */
    private TmpThumbItem item(String name) {
        return new TmpThumbItem(new Tmp(new File("Recources/testtem", name), pal), name);
    }

    @Before
    public void fillPanel() {
        pal = new Palette();
        pal.loadCncPal(new File("Recources/isotem.pal"));
        panel = new ThumbPanel();
        // The list starts as rough, rock, shore, clear, so each sort has to move items.
        for (String name : new String[] {"rough01.tem", "rock01.tem", "shore01.tem", "clear01.tem"})
            panel.add(item(name));
        panel.addPropertyChangeListener("itemclicked", evt -> clicked.add(evt.getNewValue()));
    }

    private List<String> shown() {
        List<String> names = new ArrayList<String>();
        // Component 0 of a ThumbPanel is the inner panel that holds both the headers and the
        // items.
        Container items = (Container) panel.getComponent(0);
        for (Component c : items.getComponents())
            names.add(c instanceof JLabel ? "[" + ((JLabel) c).getText() + "]" : ((ThumbItem) c).getLabel());
        return names;
    }

    @Test
    public void sortsByTitleOrTileCount() {
        // The default attributes are no group and sort by title, so this first sort is
        // alphabetical and adds no headers.
        panel.sortItems();
        assertEquals(Arrays.asList("clear01.tem", "rock01.tem", "rough01.tem", "shore01.tem"), shown());
        // By tile count the order is clear, rock, shore, rough. The next test's headers show the
        // counts as 1, 2, 3 and 4.
        panel.setGroupAndSortAttributes("<none>", "tilecount");
        panel.sortItems();
        assertEquals(Arrays.asList("clear01.tem", "rock01.tem", "shore01.tem", "rough01.tem"), shown());
        // getThumbItems returns the sorted list, so its fourth entry is the fourth item shown.
        assertEquals(shown().get(3), panel.getThumbItems().get(3).toString());
    }

    @Test
    public void groupsEachRunUnderAHeader() {
        // Each sample has a different tile count, so every item opens a new run and gets its own
        // header.
        panel.setGroupAndSortAttributes("tilecount", "title");
        panel.sortItems();
        assertEquals(Arrays.asList("[1]", "clear01.tem", "[2]", "rock01.tem", "[3]", "shore01.tem", "[4]", "rough01.tem"), shown());
        // Grouped by title, each name forms its own group: four headers plus four items, eight
        // components in all.
        panel.setGroupAndSortAttributes("title", "tilecount");
        panel.sortItems();
        assertEquals("[clear01.tem]", shown().get(0));
        assertEquals(8, shown().size());
    }

    @Test
    public void containsAnItemWithTheSameLabel() {
        // A new item with an equal label counts as contained, though it is a different object.
        assertTrue(panel.contains(item("rock01.tem")));
        // This item is built from the same file as a panel item but has another label, and only
        // labels are compared.
        ThumbItem other = new TmpThumbItem(new Tmp(new File("Recources/testtem/rock01.tem"), pal), "other.tem");
        assertFalse(panel.contains(other));
    }

    @Test
    public void clickSelectsOneAndControlClickTogglesOne() {
        List<?> items = panel.getThumbItems();
        ThumbItem first = (ThumbItem) items.get(0), second = (ThumbItem) items.get(1);

        // A plain click selects first alone, then a Ctrl-click adds second.
        click(first, false);
        click(second, true);
        assertTrue(first.isSelected() && second.isSelected());
        // first is already selected here, so itemClicked runs at the click event rather than at
        // the press, and Ctrl toggles first off.
        click(first, true);
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        // first is unselected now, so the press toggles it on. The plain click on the selected
        // second then selects second alone.
        click(first, true);
        click(second, false);
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        // Each simulated click reaches itemClicked exactly once, so five clicks give five events
        // in order.
        assertEquals(Arrays.asList(first, second, first, first, second), clicked);
    }

    /**
     * Dispatches press, release and click in turn, as a real click would. CTRL_DOWN_MASK makes
     * isControlDown true in the item's listener.
     */
    private static void click(Component c, boolean control) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), control ? InputEvent.CTRL_DOWN_MASK : 0,
                    10, 10, 1, false, MouseEvent.BUTTON1));
    }
}
