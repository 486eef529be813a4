/*
 * Opens the thumbnail sample window, gathers the combo boxes held in the second child of its
 * content pane, and checks how their selections regroup and reorder the sample files in the
 * ThumbPanel. Each assertion compares the item list's toString, so the order of the file names is
 * what is tested.
 */
package valdalor;

import static org.junit.Assert.assertEquals;

import gui.thumbpanel.ThumbPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Test;

public class ThumbpanelWindowTest {

    @Test
    public void combosRegroupAndReorderTheSampleFiles() {
        ThumbpanelTest window = new ThumbpanelTest();
        ThumbPanel panel = TmpEditorTest.find(window.getContentPane(), ThumbPanel.class);
        List<JComboBox> combos = new ArrayList<JComboBox>();
        // Every child of that panel is cast to JComboBox, so combos are indexed in component order
        // and any other kind of child would end the test with a ClassCastException.
        for (Component c : ((JPanel) window.getContentPane().getComponent(1)).getComponents())
            combos.add((JComboBox) c);

        combos.get(1).setSelectedItem("tilecount");
        assertEquals("[clear01.tem, rock01.tem, shore01.tem, rough01.tem]", panel.getThumbItems().toString());
        // Going back to "title" restores plain name order, which puts rough01 before shore01
        // again.
        combos.get(1).setSelectedItem("title");
        assertEquals("[clear01.tem, rock01.tem, rough01.tem, shore01.tem]", panel.getThumbItems().toString());
        combos.get(0).setSelectedItem("tilecount");
        assertEquals("[clear01.tem, rock01.tem, shore01.tem, rough01.tem]", panel.getThumbItems().toString());
        assertEquals(8, ((JPanel) panel.getComponent(0)).getComponentCount());
        window.dispose();
    }
}
