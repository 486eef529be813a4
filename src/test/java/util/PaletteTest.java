/*
 * Tests Palette loading and equality, the panel that shows a palette, and how ImagePanel sizes
 * itself, all with files written to a temporary folder. palFile writes 768 bytes, three per
 * colour, all zero except colour 1. Colour 1 gets the given red, green 32 and blue 0.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PaletteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File palFile(String name, int red) throws Exception {
        byte[] data = new byte[768];
        // Bytes 3 to 5 are colour 1's red, green and blue.
        data[3] = (byte) red;
        data[4] = 32;
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void loadsSixBitValuesFromAFileOrAUrl() throws Exception {
        File file = palFile("a.pal", 63);
        Palette fromFile = new Palette();
        fromFile.loadCncPal(file);
        // Six-bit values are scaled to 0..255, so red 63 gives 255 and green 32 gives 130.
        assertEquals(new Color(255, 130, 0), fromFile.getColor(1));
        assertEquals("a.pal", fromFile.getName());
        assertEquals(256, fromFile.getColorCount());

        Palette fromUrl = new Palette();
        fromUrl.loadCncPal(file.toURI().toURL());
        // Loading the same file by URL gives an equal palette.
        assertEquals(fromFile, fromUrl);

        Palette other = new Palette();
        other.loadCncPal(palFile("b.pal", 1));
        // Palettes that differ only in colour 1's red are unequal.
        assertNotEquals(fromFile, other);
    }

    @Test
    public void palettePanelShowsOneSwatchPerColour() throws Exception {
        Palette first = new Palette();
        first.loadCncPal(palFile("a.pal", 63));
        Palette second = new Palette();
        second.loadCncPal(palFile("b.pal", 1));

        PalettePanel panel = first.getPanel();
        assertEquals(256, panel.getComponentCount());
        assertEquals(new Color(255, 130, 0), panel.getComponent(1).getBackground());
        // After setPalette the panel still has 256 swatches, now in the second palette's colours.
        panel.setPalette(second);
        assertEquals(256, panel.getComponentCount());
        assertEquals(second.getColor(1), panel.getComponent(1).getBackground());
    }

    @Test
    public void imagePanelTakesTheSizeOfItsImage() throws Exception {
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB);
        File file = folder.newFile("i.png");
        ImageIO.write(image, "png", file);

        // The panel takes its image's size at construction, whether it is built from an image, a
        // file or a URL.
        assertEquals(new Dimension(7, 5), new ImagePanel(image).getSize());
        assertEquals(new Dimension(7, 5), new ImagePanel(file).getSize());
        assertEquals(new Dimension(7, 5), new ImagePanel(file.toURI().toURL()).getSize());
        // A missing file gives an empty size, and the constructor does not throw.
        assertEquals(new Dimension(), new ImagePanel(new File(folder.getRoot(), "missing.png")).getSize());
    }
}
