/*
 * Tests TmpEditor by feeding it the same input a user would: file drops pass through the target's
 * own TransferHandler, and clicks are dispatched mouse events. Each test builds a fresh editor,
 * loads sample tile files from DIR, then reads the resulting state back through the thumbnail
 * items, the info panel found by a depth-first component search, or rendered pixels. Generated
 * inputs such as palettes and damaged tile files are written to a per-test temporary folder.
 */
package valdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.RadarColorPanel;
import gui.thumbpanel.ThumbItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tmp.SelectableTmp;
import tmp.Tmp;
import util.DnDPalettePanel;
import util.Palette;

/**
 * Drives the editor window as a user does: drops go through the panels' TransferHandlers, clicks
 * are mouse presses on the items.
 */
public class TmpEditorTest {
    /**
     * Relative path, so it resolves against the working directory the tests run in.
     */
    static final File DIR = new File("Recources/testtem");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TmpEditor editor;

    @Before
    public void startEditor() {
        // A new editor per test keeps loaded items and selections from carrying over between
        // tests.
        editor = new TmpEditor();
    }

    static boolean drop(JComponent target, File... files) {
        final List<File> list = Arrays.asList(files);
        // The transferable ignores the requested flavor and always hands back the same file list.
        Transferable t = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.isFlavorJavaFileListType();
            }

            public Object getTransferData(DataFlavor flavor) {
                return list;
            }
        };
        TransferHandler.TransferSupport support = new TransferHandler.TransferSupport(target, t);
        // If canImport refuses, the short-circuit skips importData and the drop reports false.
        return target.getTransferHandler().canImport(support) && target.getTransferHandler().importData(support);
    }

    /**
     * Depth-first and pre-order: each child is checked before its descendants, so the first match
     * in component order wins; null when nothing matches.
     */
    static <T> T find(Container container, Class<T> kind) {
        for (Component c : container.getComponents()) {
            if (kind.isInstance(c))
                return kind.cast(c);
            T found = c instanceof Container ? find((Container) c, kind) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Indexes follow the panel's item order, which the drop test shows is by label, so rock01
     * comes before rough01 whatever order they were dropped in.
     */
    private ThumbItem item(int i) {
        return (ThumbItem) editor.thumbpanel.getThumbItems().get(i);
    }

    private Tmp tmp(int i) {
        return (Tmp) item(i).getDataPanel();
    }

    /**
     * Press, release and click go out in that order, as in a real click; modifiers such as
     * CTRL_DOWN_MASK extend the selection instead of replacing it.
     */
    private static void click(Component c, int modifiers) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            mouse(c, id, modifiers);
    }

    private static void mouse(Component c, int id, int modifiers) {
        // Left button, one click, at point (10,10) inside the component, not a popup trigger.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, 10, 10, 1, false, MouseEvent.BUTTON1));
    }

    private Container radarTab() {
        // The radar settings are on the third tab of the info panel's tabbed pane.
        return (Container) find(editor.pn_info, JTabbedPane.class).getComponentAt(2);
    }

    @Test
    public void droppedTileFilesEachBecomeOneThumbnail() throws Exception {
        // Never created on disk, so the drop also carries a path that does not exist.
        File text = new File(folder.getRoot(), "notes.txt");
        // damaged: a header of 1000 x 1000 blocks, one offset past the end, and a tile cut short
        File bad = damaged("bad.tem", 1000, 1000, 48, 24, 0), far = damaged("far.tem", 1, 1, 48, 24, 5000);
        File cut = damaged("cut.tem", 1, 1, 48, 24, 20, 0);
        // The drop still reports success although only two of the six files are usable tile files.
        assertTrue(drop(editor.thumbpanel, new File(DIR, "rough01.tem"), bad, far, cut, new File(DIR, "rock01.tem"), text));
        // Dropping rock01 a second time must not add a second item, so the count stays at 2.
        assertTrue(drop(editor.thumbpanel, new File(DIR, "rock01.tem")));
        assertEquals(2, editor.thumbpanel.getThumbItems().size());
        // Once loading ends, the progress bar has been taken off its parent.
        assertNull(editor.thumbpanel.getProgressBar().getParent());
        assertEquals("rock01.tem", item(0).getLabel());
        assertEquals("rough01.tem", item(1).getLabel());
        assertEquals(editor.thumbpanel.getStandardPal(), tmp(0).getPalette());
    }

    private File damaged(String name, int... ints) throws Exception {
        // Each int becomes four little-endian bytes, so cut.tem with six ints is 24 bytes long.
        ByteBuffer bytes = ByteBuffer.allocate(4 * ints.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i : ints)
            bytes.putInt(i);
        return Files.write(new File(folder.getRoot(), name).toPath(), bytes.array()).toFile();
    }

    @Test
    public void clickedItemIsShownInTheInfoPanel() {
        drop(editor.thumbpanel, new File(DIR, "rough01.tem"), new File(DIR, "rock01.tem"));
        click(item(0), 0);
        assertTrue(item(0).isSelected());
        // The header values of rough01: two by one blocks, each 48 by 24.
        assertEquals("cblocks_x: 2\ncblocks_y: 1\ncx: 48\ncy: 24", find(editor.pn_info, JTextArea.class).getText());
        assertEquals("isotem.pal", find(editor.pn_info, DnDPalettePanel.class).getPalette().getName());

        // a click on the raised tile of the preview shows its Z image and its extra's
        Container preview = (Container) find(editor.pn_info, SelectableTmp.class).getComponent(0);
        click(preview.getComponent(1), 0);
        assertFalse(preview.getComponent(1).isVisible());
        assertTrue(preview.getComponent(4).isVisible());
        assertFalse(preview.getComponent(2).isVisible());
        assertTrue(preview.getComponent(5).isVisible());
        assertTrue(preview.getComponent(0).isVisible());

        // the radar shows the left colours, and the right ones once the combo says so
        RadarColorPanel radar = find(editor.pn_info, RadarColorPanel.class);
        // Before the combo changes, the radar pixel is the left colour.
        assertEquals(new Color(60, 90, 30).getRGB(), radarPixel(radar));
        find(radarTab(), JComboBox.class).setSelectedIndex(1);
        assertEquals(new Color(50, 80, 20).getRGB(), radarPixel(radar));
    }

    private static int radarPixel(RadarColorPanel radar) {
        // The editor is never shown, so without this size the width and height would be zero and
        // the BufferedImage constructor would throw.
        radar.setSize(radar.getPreferredSize());
        BufferedImage image = new BufferedImage(radar.getWidth(), radar.getHeight(), BufferedImage.TYPE_INT_RGB);
        radar.paint(image.getGraphics());
        return image.getRGB(10, 10);
    }

    @Test
    public void droppedPaletteRecoloursTheSelectedItems() throws Exception {
        drop(editor.thumbpanel, new File(DIR, "rough01.tem"), new File(DIR, "rock01.tem"));
        click(item(0), 0);
        File pal = folder.newFile("red.pal");
        // 768 bytes are 256 entries of three colour bytes; each entry has red set to 63 and green
        // and blue at zero, and the pixel check below expects that to come out as full red.
        byte[] red = new byte[768];
        for (int i = 0; i < 768; i += 3)
            red[i] = 63;
        Files.write(pal.toPath(), red);

        DnDPalettePanel palettePanel = find(editor.pn_info, DnDPalettePanel.class);
        // A tile file is not accepted by the palette panel.
        assertFalse(drop(palettePanel, new File(DIR, "rock01.tem")));
        assertTrue(drop(palettePanel, pal));
        assertEquals("red.pal", tmp(0).getPalette().getName());
        assertEquals(Color.RED.getRGB(), tmp(0).getTile(0).getImage().getRGB(24, 12));
        // Only the selected item is recoloured; the unselected one keeps its palette.
        assertEquals("isotem.pal", tmp(1).getPalette().getName());
        // The palette panel shows the very palette object the selected item now holds.
        assertSame(tmp(0).getPalette(), find(editor.pn_info, DnDPalettePanel.class).getPalette());
    }

    @Test
    public void autocolorRecomputesTheRadarOfTheSelectedItems() {
        drop(editor.thumbpanel, new File(DIR, "clear01.tem"), new File(DIR, "rock01.tem"));
        click(item(0), 0);
        // Every button in the radar tab is clicked.
        for (Component c : radarTab().getComponents())
            if (c instanceof JButton)
                ((JButton) c).doClick();
        assertEquals(editor.thumbpanel.getStandardPal().getColor(40), tmp(0).getTile(0).getRadarLeftColor());
        // The unselected item keeps its loaded radar colour.
        assertEquals(new Color(60, 90, 30), tmp(1).getTile(0).getRadarLeftColor());
    }

    @Test
    public void dragOutHandsOverPngsOrTileFiles() throws Exception {
        drop(editor.thumbpanel, new File(DIR, "clear01.tem"), new File(DIR, "rock01.tem"));
        click(item(0), 0);
        // The ctrl-click adds the second item, so both are exported.
        click(item(1), InputEvent.CTRL_DOWN_MASK);
        // the press that starts a drag from a selected item keeps the selection
        mouse(item(0), MouseEvent.MOUSE_PRESSED, 0);

        // Exporting defaults to PNG, one file per selected item, named after its tile file.
        List<?> files = (List<?>) editor.thumbpanel.getTransferData(DataFlavor.javaFileListFlavor);
        assertEquals(2, files.size());
        assertEquals("clear01.png", ((File) files.get(0)).getName());
        File png = (File) files.get(1);
        assertEquals("rock01.png", png.getName());
        BufferedImage image = ImageIO.read(png);
        // The PNG keeps the indexed colour model, so raw palette indexes such as 110 can be read
        // back.
        assertTrue(image.getColorModel() instanceof IndexColorModel);
        assertEquals(110, image.getRaster().getSample(48, 26, 0));

        // With "tem" chosen, the export writes tile files that match the source byte for byte.
        editor.cb_export.setSelectedItem("tem");
        files = (List<?>) editor.thumbpanel.getTransferData(DataFlavor.javaFileListFlavor);
        File tem = (File) files.get(1);
        assertEquals("rock01.tem", tem.getName());
        assertTrue(Tmp.equalFiles(new File(DIR, "rock01.tem"), tem));
        editor.thumbpanel.deleteTransferData();
    }

    @Test
    public void droppedPngGoesIntoTheTilesOfItsTileFile() throws Exception {
        drop(editor.thumbpanel, new File(DIR, "rock01.tem"));
        BufferedImage image = tmp(0).getImage();
        WritableRaster raster = image.getRaster();
        // Every pixel with palette index 110 in the whole image is changed to 120.
        for (int x = 0; x < raster.getWidth(); x++)
            for (int y = 0; y < raster.getHeight(); y++)
                if (raster.getSample(x, y, 0) == 110)
                    raster.setSample(x, y, 0, 120);
        File png = folder.newFile("rock01.png");
        ImageIO.write(image, "png", png);

        // A PNG named after a loaded tile file updates that item instead of adding one, so the
        // count stays at 1.
        assertTrue(drop(editor.thumbpanel, png));
        assertEquals(1, editor.thumbpanel.getThumbItems().size());
        assertEquals(120, tmp(0).getTile(1).getImage().getRaster().getSample(24, 12, 0));
        // The sample point in tile 0 stays off 120 while the same point in tile 1 takes it.
        assertNotEquals(120, tmp(0).getTile(0).getImage().getRaster().getSample(24, 12, 0));
    }
}
