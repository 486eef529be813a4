/*
 * Tests Tmp and its tiles against four sample tile files, using a standard palette loaded once for
 * the class. The tests cover both loaders and how they reject bad headers, byte-exact save round
 * trips, drawing to and taking back from one image, palette change, radar colours, tile
 * visibility, file comparison and the static byte helpers. Files a test writes go into a temporary
 * folder. Two helpers build little-endian int data and capture System.out, so messages that the
 * loaders print can be checked.
 */
package tmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.Palette;

public class TmpTest {
    static final String[] SAMPLES = {"clear01.tem", "rock01.tem", "rough01.tem", "shore01.tem"};
    static Palette pal;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadPalette() {
        pal = new Palette();
        pal.loadCncPal(new File("Recources/isotem.pal"));
    }

    static File sample(String name) {
        return new File("Recources/testtem", name);
    }

    @Test
    public void loadsTilesAtTheirDrawingPositions() {
        // The constructor already loads the file, so the tile queries work without a separate load
        // call.
        Tmp shore = new Tmp(sample("shore01.tem"), pal);
        // shore01 has four tile slots but only three used ones, and slot 2 is the one with index
        // 0.
        assertEquals(4, shore.getTileCount());
        assertEquals(3, shore.getUsedTileCount());
        assertEquals(0, shore.getTile(2).getIndex());

        // rock01: tile 1 has height 1 and an extra 12 px above its stored place; all is shifted
        // so that the extra's top lands at 0.
        Tmp rock = new Tmp(sample("rock01.tem"), pal);
        assertEquals(80, rock.getTmpWidth());
        assertEquals(38, rock.getTmpHeight());
        // Tile 0 is at (0, 14), tile 1 at (24, 14) and tile 1's extra at (32, 0), its top at 0 as
        // the comment says.
        assertEquals(new Point(0, 14), rock.getTile(0).getLocation());
        assertEquals(new Point(24, 14), rock.getTile(1).getLocation());
        assertEquals(new Point(32, 0), rock.getTile(1).getExtraGraphics().getLocation());
    }

    @Test
    public void reportsABadTileCountOrOffsetInsteadOfLoading() throws Exception {
        // Loaded from clear01, which has one used tile, so it can be seen that a rejected load
        // leaves that tile in place.
        Tmp tmp = new Tmp(sample("clear01.tem"), pal);
        // Each file starts with five little-endian ints. The first two give the reported tile
        // count, the fifth the tile offset, and the cut file adds one more int, leaving only 4
        // bytes after offset 20.
        File count = write(ints(1000, 1000, 48, 24, 0));
        File offset = write(ints(1, 1, 48, 24, 5000));
        File cut = write(ints(1, 1, 48, 24, 20, 0));

        // The loader prints its complaint to System.out instead of throwing, so printed captures
        // the text for the check.
        String out = printed(() -> tmp.loadTmp(count));
        assertTrue(out, out.contains("Invalid tile count: 1000 x 1000"));
        assertEquals(1, tmp.getUsedTileCount());
        out = printed(() -> tmp.loadTmp(offset));
        assertTrue(out, out.contains("Tile offset out of range: 5000"));
        // a tile cut short of its header, image and Z data
        out = printed(() -> tmp.loadTmp(cut));
        assertTrue(out, out.contains("Invalid tile length: 4"));
        // The stream loader signals the same bad count by returning false.
        assertFalse(tmp.loadTmp2(count));
    }

    @Test
    public void streamLoadedTileWithoutZDataIsSavedWithABlankZImage() throws Exception {
        // one tile with an 8 x 4 extra (flag 1) but no Z data (flag 2 clear), image bytes 7, extra 9
        ByteBuffer data = ByteBuffer.allocate(20 + 0x34 + 576 + 32).order(ByteOrder.LITTLE_ENDIAN);
        // After the five file header ints come the tile header's ints with 8 and 4 as the extra's
        // size, then the flag byte 1.
        data.put(ints(1, 1, 48, 24, 20, 0, 0, 0, 0, 0, 0, 0, 8, 4)).put((byte) 1);
        // Jumping to 20 + 0x34 leaves the rest of the tile header zero.
        data.position(20 + 0x34);
        while (data.position() < 20 + 0x34 + 576)
            data.put((byte) 7);
        while (data.hasRemaining())
            data.put((byte) 9);
        Tmp tmp = new Tmp(sample("clear01.tem"), pal);
        assertTrue(tmp.loadTmp2(write(data.array())));

        File out = folder.newFile();
        // No Z data came in, yet the saved tile loads back with a Z image that reads 0 at the same
        // point as the image sample.
        tmp.saveTmp(out);
        Tmp back = new Tmp(out, pal);
        assertEquals(7, back.getTile(0).getImage().getRaster().getSample(24, 12, 0));
        assertEquals(0, back.getTile(0).getZImage().getRaster().getSample(24, 12, 0));
        assertEquals(9, back.getTile(0).getExtraGraphics().getImage().getRaster().getSample(7, 3, 0));
    }

    @Test
    public void streamLoaderGivesTheSameTilesAsTheByteLoader() throws Exception {
        for (String name : SAMPLES) {
            // The constructor loads the file once, and each Tmp is then loaded again by the loader
            // under test.
            Tmp bytes = new Tmp(sample(name), pal);
            bytes.loadTmp(sample(name));
            Tmp stream = new Tmp(sample(name), pal);
            stream.loadTmp2(sample(name));
            for (int i = 0; i < bytes.getTileCount(); i++) {
                TmpTile a = bytes.getTile(i), b = stream.getTile(i);
                assertEquals(a.getIndex(), b.getIndex());
                // Tiles with index 0 are compared by index only.
                if (a.getIndex() != 0) {
                    assertEquals(a.getLocation(), b.getLocation());
                    // save() gives each tile's bytes, so equal arrays mean both loaders built the
                    // same tile data.
                    assertArrayEquals(name, a.save(), b.save());
                    if (a.hasExtraGraphics())
                        assertEquals(a.getExtraGraphics().getLocation(), b.getExtraGraphics().getLocation());
                }
            }
            // saved after either loader, the file is its source byte for byte
            File out = folder.newFile();
            stream.saveTmp(out);
            assertArrayEquals(name, Files.readAllBytes(sample(name).toPath()), Files.readAllBytes(out.toPath()));
        }
    }

    @Test
    public void savedFileLoadsBackToTheSamePositions() throws Exception {
        for (String name : SAMPLES) {
            Tmp tmp = new Tmp(sample(name), pal);
            // Written under the sample's own name in the temporary folder.
            File out = new File(folder.getRoot(), name);
            tmp.saveTmp(out);
            assertArrayEquals(name, Files.readAllBytes(sample(name).toPath()), Files.readAllBytes(out.toPath()));
            Tmp back = new Tmp(out, pal);
            // Every child component of the reloaded Tmp must keep its bounds, so drawing positions
            // survive a save and load.
            for (int i = 0; i < tmp.getComponentCount(); i++)
                assertEquals(tmp.getComponent(i).getBounds(), back.getComponent(i).getBounds());
        }
    }

    @Test
    public void getImageDrawsTilesThenExtrasOnTransparentGround() {
        // Tile 0 sits at (0, 14), tile 1 at (24, 14) and the extra at (32, 0). The three inner
        // samples are therefore the local point (24, 12) of each tile and (16, 11) of the extra,
        // while the corner reads 0.
        BufferedImage image = new Tmp(sample("rock01.tem"), pal).getImage();
        assertEquals(80, image.getWidth());
        assertEquals(38, image.getHeight());
        assertSame(pal.getColorModel(), image.getColorModel());
        assertEquals(35, image.getRaster().getSample(24, 26, 0));
        assertEquals(110, image.getRaster().getSample(48, 26, 0));
        assertEquals(230, image.getRaster().getSample(48, 11, 0));
        assertEquals(0, image.getRaster().getSample(0, 0, 0));
    }

    @Test
    public void setImageTakesThePixelsIntoTilesAndExtras() {
        Tmp tmp = new Tmp(sample("rock01.tem"), pal);
        BufferedImage image = tmp.getImage();
        WritableRaster raster = image.getRaster();
        // Adds 5 to every non-zero sample and leaves zero samples as they are.
        for (int x = 0; x < raster.getWidth(); x++)
            for (int y = 0; y < raster.getHeight(); y++)
                if (raster.getSample(x, y, 0) != 0)
                    raster.setSample(x, y, 0, raster.getSample(x, y, 0) + 5);

        tmp.setImage(image, false);
        // Tile 0's local (24, 12) is (24, 26) in the whole image, so 35 + 5 = 40. Tile 1's is (48,
        // 26), so 110 becomes 115.
        assertEquals(40, tmp.getTile(0).getImage().getRaster().getSample(24, 12, 0));
        assertEquals(115, tmp.getTile(1).getImage().getRaster().getSample(24, 12, 0));
        assertEquals(0, tmp.getTile(1).getImage().getRaster().getSample(0, 0, 0));
        // The extra's local (16, 11) is (48, 11) in the whole image, so 230 becomes 235. The
        // corners stay 0 because zeros were not changed.
        assertEquals(235, tmp.getTile(1).getExtraGraphics().getImage().getRaster().getSample(16, 11, 0));
        assertEquals(0, tmp.getTile(1).getExtraGraphics().getImage().getRaster().getSample(0, 0, 0));

        // an extra cropped from an area of zeros takes the whole area
        TmpTileExtra extra = tmp.getTile(1).getExtraGraphics();
        extra.importImage(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED, pal.getColorModel()), 2, 2, 4, 4, 0);
        // The bounds are the given 4 x 4 area at (2, 2), not an empty or shrunk one.
        assertEquals(new Rectangle(2, 2, 4, 4), extra.getBounds());
    }

    @Test
    public void setPaletteRedrawsTilesAndExtras() throws Exception {
        File file = folder.newFile("red.pal");
        // Three bytes per colour, 256 colours. Every red byte is 63, the top of the six-bit range,
        // so each colour loads as pure red.
        byte[] red = new byte[768];
        for (int i = 0; i < 768; i += 3)
            red[i] = 63;
        Files.write(file.toPath(), red);
        Palette other = new Palette();
        other.loadCncPal(file);

        Tmp tmp = new Tmp(sample("rock01.tem"), pal);
        tmp.setPalette(other);
        assertSame(other, tmp.getPalette());
        // With every index red, the tile, the extra and a newly drawn whole image all read red,
        // which shows each was redrawn.
        assertEquals(Color.RED.getRGB(), tmp.getTile(0).getImage().getRGB(24, 12));
        assertEquals(Color.RED.getRGB(), tmp.getTile(1).getExtraGraphics().getImage().getRGB(16, 11));
        assertEquals(Color.RED.getRGB(), tmp.getImage().getRGB(48, 11));
    }

    @Test
    public void autoRadarColorAveragesTheTilePixels() {
        Tmp tmp = new Tmp(sample("clear01.tem"), pal);
        // clear01 stores (10, 100, 10) as tile 0's left radar colour before it is recomputed.
        assertEquals(new Color(10, 100, 10), tmp.getTile(0).getRadarLeftColor());
        tmp.autoRadarColor();
        // After autoRadarColor, both sides of tile 0 take palette colour 40.
        assertEquals(pal.getColor(40), tmp.getTile(0).getRadarLeftColor());
        assertEquals(pal.getColor(40), tmp.getTile(0).getRadarRightColor());
    }

    @Test
    public void showTileCountsUsedTilesOnly() {
        Tmp tmp = new Tmp(sample("shore01.tem"), pal);
        // showTile counts used tiles only. Slot 2 is unused, so used tile 2 is slot 3, which is
        // hidden while slot 1 stays visible.
        tmp.showTile(2, false);
        assertFalse(tmp.getTile(3).isVisible());
        assertTrue(tmp.getTile(1).isVisible());
        tmp.showExtras(false);
        // showTiles(true) shows slot 3 again, and showExtras(false) between the two calls does not
        // stop it.
        tmp.showTiles(true);
        assertTrue(tmp.getTile(3).isVisible());
    }

    @Test
    public void equalFilesComparesTheTileDataToo() throws Exception {
        File source = sample("rock01.tem");
        File copy = folder.newFile();
        byte[] data = Files.readAllBytes(source.toPath());
        Files.write(copy.toPath(), data);
        assertTrue(Tmp.equalFiles(source, copy));

        // Only the last byte changes, so the two files differ only at their end.
        data[data.length - 1]++;
        Files.write(copy.toPath(), data);
        // /proc/self/fd lists one entry per open descriptor of the running process on Linux. Equal
        // counts before and after show that equalFiles left nothing open even when the files
        // differ.
        int open = new File("/proc/self/fd").list().length;
        assertFalse(Tmp.equalFiles(source, copy));
        // both files are closed again
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void byteAndBitHelpers() {
        assertEquals(255, Tmp.getUnsignedByte((byte) -1));
        // getByteOfInt and getIntOfByte4 undo each other, even for a negative value.
        assertEquals(-2, Tmp.getIntOfByte4(Tmp.getByteOfInt(-2)));
        // The first byte is the least significant, so 1, 2, 3, 4 give 0x04030201.
        assertEquals(0x04030201, Tmp.getIntOfByte4((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        // Bits are written most significant first, with every leading zero kept: 0x81 gives 1, six
        // zeros, 1.
        assertEquals("10000001", Tmp.byteToString((byte) 0x81));
        assertEquals("00000000000000000000000000000001", Tmp.intToString(1));
        assertEquals("10000000000000000000000000000000", Tmp.intToString(Integer.MIN_VALUE));
    }

    private File write(byte[] data) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Packs each int into four bytes, least significant first, the order
     * DataFileInputStream.readInt expects.
     */
    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values)
            buffer.putInt(value);
        return buffer.array();
    }

    /**
     * Swaps System.out for a buffer while run runs and puts the old stream back in finally, so a
     * throwing run cannot leave output redirected.
     */
    private static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
