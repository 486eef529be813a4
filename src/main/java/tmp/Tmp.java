/*
 * Reads a tiled image file into TmpTile components and shows them in a panel. In loadTmp the
 * header is four little-endian ints: the block counts across and down, and a cell width and
 * height. One offset per block follows, where zero marks an empty block and any other value points
 * at that tile's data. While loading, the smallest and largest tile and extra-graphics positions
 * are tracked, and the constructor uses these bounds to size the panel and shift every tile so the
 * top-left one sits at 0,0. The panel can then be painted at a scale, recolored through a new
 * palette, flattened into one indexed image or written back.
 */
package tmp;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JPanel;

import util.DataFileInputStream;
import util.Palette;

public class Tmp extends JPanel {

    private Palette pal;
    /**
     * Blocks across and down; their product is the number of offset table entries.
     */
    private int cblocks_x;
    private int cblocks_y;
    /**
     * Cell width and height, added to the bounds span to get the panel size.
     */
    private int cx;
    private int cy;
    /**
     * Running extremes of tile and extra origins, updated by the loaders and never reset, so a
     * second load only widens them.
     */
    protected int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
    /**
     * One entry per table slot, empty ones included; getIndex gives the slot's file offset, zero
     * when empty.
     */
    protected TmpTile tile[];
    /**
     * Maps a used-tile number to its slot in tile, e.g. offsets 0, 120, 0, 500 give 1, 3.
     */
    private int[] tileIndex;
    float scale;

    public Tmp(File temFile, Palette pal) {
        // The palette is stored before loading because each TmpTile is built with it; the bounds
        // must be known before the preferred size is set and the tiles are placed.
        this.pal = pal;
        scale = 1.0f;
        // loadTmp has reported why the file could not be loaded.
        if (!loadTmp(temFile)) {
            throw new IllegalArgumentException("Not loaded: " + temFile.getName());
        }
        this.setLayout(null);
        this.setPreferredSize(new Dimension(getTmpWidth(), getTmpHeight()));
        addTilesToPanel();
    }

    private void initComponents() {
    }

    public void paint(Graphics g) {
        if (scale == 1.0f) {
            super.paint(g);
        } else {
            // The factor is applied to the Graphics passed in, so its transform stays scaled for
            // anything drawn with it afterwards.
            Graphics2D g2d = ((Graphics2D) g);
            g2d.scale(scale, scale);
            super.paint(g2d);
        }

    }

    /**
     * Draws at the unscaled size whatever scale is set.
     */
    public void paintWithoutScale(Graphics g) {
        super.paint(g);
    }

    /**
     * Only stores the factor: nothing is repainted or resized here, and the preferred size stays
     * at the unscaled bounds.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Span of tile origins plus one cell, e.g. origins from -48 to 96 with cx 48 give 96 + 48 + 48
     * = 192. With no used tiles the untouched extremes make maxX - minX wrap to 1.
     */
    public int getTmpWidth() {
        return maxX - minX + cx;
    }

    public int getTmpHeight() {
        return maxY - minY + cy;
    }

    public Palette getPalette() {
        return pal;
    }

    public void setPalette(Palette pal) {
        // The field is updated too, so later getImage calls build their color model from the new
        // palette; tiles and extra components are both recolored.
        this.pal = pal;
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof TmpTile) {
                ((TmpTile) getComponent(i)).setPalette(pal);
            }
            if (getComponent(i) instanceof TmpTileExtra) {
                ((TmpTileExtra) getComponent(i)).setPalette(pal);
            }
        }
    }

    public void autoRadarColor() {
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof TmpTile) {
                ((TmpTile) getComponent(i)).autoRadarColor();
            }
        }
    }

    public BufferedImage getImage() {
        BufferedImage image = new BufferedImage(getTmpWidth(), getTmpHeight(), BufferedImage.TYPE_BYTE_INDEXED, pal.getColorModel());
        // The compatible raster is a new one, so pixels no tile covers keep value 0.
        WritableRaster imageraster = image.getData().createCompatibleWritableRaster();

        for (int i = 0; i < tile.length; i++) {
            if (tile[i].getIndex() != 0) {
                for (int xx = 0; xx < tile[i].getWidth(); xx++) {
                    for (int yy = 0; yy < tile[i].getHeight(); yy++) {
                        // Sample value 0 is never copied and leaves what lies below; where tiles
                        // overlap, the later table slot wins.
                        if (tile[i].getImage().getData().getSample(xx, yy, 0) != 0) {
                            imageraster.setSample(tile[i].getX() + xx, tile[i].getY() + yy, 0, tile[i].getImage().getData().getSample(xx, yy, 0));
                        }
                    }
                }
                // Extra graphics are drawn right after their tile, so they cover that tile and any
                // earlier ones.
                if (tile[i].hasExtraGraphics()) {
                    for (int xx = 0; xx < tile[i].getExtraGraphics().getWidth(); xx++) {
                        for (int yy = 0; yy < tile[i].getExtraGraphics().getHeight(); yy++) {
                            if (tile[i].getExtraGraphics().getImage().getData().getSample(xx, yy, 0) != 0) {
                                imageraster.setSample(tile[i].getExtraGraphics().getX() + xx, tile[i].getExtraGraphics().getY() + yy, 0,
                                        tile[i].getExtraGraphics().getImage().getData().getSample(xx, yy, 0));
                            }
                        }
                    }
                }
            }
        }

        image.setData(imageraster);
        return image;
    }

    /**
     * Unlike loadTmp, this reads the tiles one after another from a single stream, in table order,
     * without seeking to their offsets. False when a bad tile count or a read error was reported.
     */
    public boolean loadTmp2(File tmpFile) {
        // The stream is closed when the block ends, also when a check throws.
        try (DataFileInputStream tmpStream = new DataFileInputStream(tmpFile)) {

            cblocks_x = tmpStream.readInt();
            cblocks_y = tmpStream.readInt();
            cx = tmpStream.readInt();
            cy = tmpStream.readInt();
            if (!isValidTileCount(cblocks_x, cblocks_y, tmpFile.length())) {
                throw new IOException("Invalid tile count: " + cblocks_x + " x " + cblocks_y);
            }

            tile = new TmpTile[getTileCount()];
            int usedTile = 0;
            // First pass reads the whole offset table, which the stream must deliver before any
            // tile data.
            for (int i = 0; i < tile.length; i++) {
                tile[i] = new TmpTile(tmpStream.readInt(), cx, cy, pal);
                if (tile[i].getIndex() != 0) {
                    usedTile++;
                }
            }

            tileIndex = new int[usedTile];
            usedTile = 0;
            // Tiles are loaded in table order straight from the stream, so their data has to
            // follow in that order; here offsets only tell used slots from empty ones.
            for (int i = 0; i < tile.length; i++) {
                if (tile[i].getIndex() != 0) {
                    tileIndex[usedTile++] = i;
                    tile[i].load(tmpStream);
                    // get boundaries
                    if (minX > tile[i].getX()) {
                        minX = tile[i].getX();
                    }
                    if (minY > tile[i].getY()) {
                        minY = tile[i].getY();
                    }
                    if (maxX < tile[i].getX()) {
                        maxX = tile[i].getX();
                    }
                    if (maxY < tile[i].getY()) {
                        maxY = tile[i].getY();
                    }
                    if (tile[i].hasExtraGraphics()) {
                        if (minX > tile[i].getExtraGraphics().getX()) {
                            minX = tile[i].getExtraGraphics().getX();
                        }
                        if (minY > tile[i].getExtraGraphics().getY()) {
                            minY = tile[i].getExtraGraphics().getY();
                        }
                        if (maxX < tile[i].getExtraGraphics().getX()) {
                            maxX = tile[i].getExtraGraphics().getX();
                        }
                        if (maxY < tile[i].getExtraGraphics().getY()) {
                            maxY = tile[i].getExtraGraphics().getY();
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.out.println(" " + e);
            return false;
        }
        return true;
    }

    public void setImage(BufferedImage image, boolean withcolormodel) {
        for (int i = 0; i < tile.length; i++) {
            if (tile[i].getIndex() != 0) {
                // Passes the whole image to each used tile's importImage; empty slots are skipped.
                tile[i].importImage(image);

            }
        }

    }

    /**
     * Reads the header and offset table, then reopens the file and reads each used tile's bytes. A
     * tile's length is the distance from its offset to the offset of the next used tile. False when
     * a bad tile count, offset or length was reported.
     */
    public boolean loadTmp(File tmpFile) {
        try {
            FileInputStream tmpStream = new FileInputStream(tmpFile);
            byte[] b = new byte[4];

            tmpStream.read(b);
            cblocks_x = getIntOfByte4(b);
            tmpStream.read(b);
            cblocks_y = getIntOfByte4(b);
            tmpStream.read(b);
            cx = getIntOfByte4(b);
            tmpStream.read(b);
            cy = getIntOfByte4(b);

            long fileLength = tmpFile.length();
            if (!isValidTileCount(cblocks_x, cblocks_y, fileLength)) {
                tmpStream.close();
                throw new IOException("Invalid tile count: " + cblocks_x + " x " + cblocks_y);
            }
            // Smallest valid offset: 16 header bytes plus 4 per table entry, e.g. 2 by 3 blocks
            // give 16 + 24 = 40.
            long headerLength = 16L + 4L * getTileCount();

            tile = new TmpTile[getTileCount()];
            int usedTile = 0;
            for (int i = 0; i < tile.length; i++) {
                tmpStream.read(b);
                tile[i] = new TmpTile(getIntOfByte4(b), cx, cy, pal);
                if (tile[i].getIndex() != 0) {
                    // An offset equal to the file length passes here but then fails the tile
                    // length check, because it leaves no room for any tile bytes.
                    if (tile[i].getIndex() < headerLength || tile[i].getIndex() > fileLength) {
                        tmpStream.close();
                        throw new IOException("Tile offset out of range: " + tile[i].getIndex());
                    }
                    usedTile++;
                }
            }
            tmpStream.close();

            tileIndex = new int[usedTile];
            usedTile = 0;
            // The first stream has already passed the table, so the file is reopened to start
            // again at byte 0 and skip to the first tile.
            tmpStream = new FileInputStream(tmpFile);

            // skip to the data of the first used tile
            int j = 0;
            // The loop always stops because a non-empty tileIndex means some slot holds a non-zero
            // offset; j ends one past that slot.
            if (tileIndex.length > 0) {
                while (tile[j++].getIndex() == 0);
                tmpStream.skip(tile[j - 1].getIndex());
            }

            // Data is read in one forward pass, so each read starts where the previous tile's
            // bytes ended; this holds because each length runs up to the next used offset.
            for (int i = 0; i < tile.length; i++) {
                if (tile[i].getIndex() != 0) {
                    tileIndex[usedTile++] = i;

                    // find next unempty tile
                    j = 0;
                    // Steps to the next used slot, or to tile.length when none remains.
                    do {
                        j++;
                    } while (i + j < tile.length && tile[i + j].getIndex() == 0);

                    // read tilelen
                    int tilelen = 0;
                    // E.g. offsets 100, 0, 400 in a 700 byte file give lengths 400 - 100 = 300 and
                    // 700 - 400 = 300.
                    if (i + j == tile.length) {
                        // end of file
                        tilelen = (int) tmpFile.length() - tile[i].getIndex();
                    } else {
                        tilelen = tile[i + j].getIndex() - tile[i].getIndex();
                    }
                    // A negative length means a later table entry points before an earlier one. A
                    // tile needs at least its 0x34 header bytes, its image and its Z data.
                    if (tilelen < 0x34 + cx * cy) {
                        tmpStream.close();
                        throw new IOException("Invalid tile length: " + tilelen);
                    }
                    // read tile            
                    b = new byte[tilelen];
                    tmpStream.read(b);
                    tile[i].load(b);
                    // get boundaries
                    if (minX > tile[i].getX()) {
                        minX = tile[i].getX();
                    }
                    if (minY > tile[i].getY()) {
                        minY = tile[i].getY();
                    }
                    if (maxX < tile[i].getX()) {
                        maxX = tile[i].getX();
                    }
                    if (maxY < tile[i].getY()) {
                        maxY = tile[i].getY();
                    }
                    if (tile[i].hasExtraGraphics()) {
                        if (minX > tile[i].getExtraGraphics().getX()) {
                            minX = tile[i].getExtraGraphics().getX();
                        }
                        if (minY > tile[i].getExtraGraphics().getY()) {
                            minY = tile[i].getExtraGraphics().getY();
                        }
                        if (maxX < tile[i].getExtraGraphics().getX()) {
                            maxX = tile[i].getExtraGraphics().getX();
                        }
                        if (maxY < tile[i].getExtraGraphics().getY()) {
                            maxY = tile[i].getExtraGraphics().getY();
                        }
                    }
                }
            }
            tmpStream.close();
        } catch (IOException e) {
            System.out.println(" " + e);
            return false;
        }
        return true;
    }

    /**
     * Writes the header and the stored offsets unchanged, then each used tile's saved bytes in
     * table order; the file reads back through loadTmp only while those offsets still match where
     * the saved bytes land.
     */
    public void saveTmp(File tmpFile) throws FileNotFoundException, IOException {
        FileOutputStream tmpStream = new FileOutputStream(tmpFile);
        tmpStream.write(getByteOfInt(cblocks_x));
        tmpStream.write(getByteOfInt(cblocks_y));
        tmpStream.write(getByteOfInt(cx));
        tmpStream.write(getByteOfInt(cy));
        for (int i = 0; i < tile.length; i++) {
            tmpStream.write(getByteOfInt(tile[i].getIndex()));
        }

        for (int i = 0; i < tile.length; i++) {
            if (tile[i].getIndex() != 0) {
                tmpStream.write(tile[i].save());
            }
        }

        tmpStream.close();
    }

    /**
     * Shifts tiles and extras by the minimum bounds so the leftmost and topmost origin becomes 0,
     * and adds each tile directly before its extra graphics; SelectableTmp depends on that pairing
     * and order.
     */
    private void addTilesToPanel() {
        for (int i = 0; i < tile.length; i++) {
            if (tile[i].getIndex() != 0) {
                tile[i].setLocation(tile[i].getX() - minX, tile[i].getY() - minY);
                add(tile[i]);
                if (tile[i].hasExtraGraphics()) {
                    tile[i].getExtraGraphics().setLocation(tile[i].getExtraGraphics().getX() - minX, tile[i].getExtraGraphics().getY() - minY);
                    add(tile[i].getExtraGraphics());
                }
            }
        }
    }

    public void showExtras(boolean state) {
        for (int i = 0; i < tile.length; i++) {
            if (tile[i].getIndex() != 0) {
                if (tile[i].hasExtraGraphics()) {
                    tile[i].getExtraGraphics().setVisible(state);
                }
            }
        }
    }

    public void showTiles(boolean state) {
        for (int i = 0; i < tile.length; i++) {
            if (tile[i].getIndex() != 0) {
                tile[i].setVisible(state);
            }
        }
    }

    /**
     * tileNo counts used tiles only and goes through tileIndex, unlike getTile, which takes a
     * table slot.
     */
    public void showTile(int tileNo, boolean state) {
        tile[tileIndex[tileNo]].setVisible(state);
    }

    /**
     * Does nothing when the tile has no extra graphics.
     */
    public void showExtra(int tileNo, boolean state) {
        if (tile[tileIndex[tileNo]].hasExtraGraphics()) {
            tile[tileIndex[tileNo]].getExtraGraphics().setVisible(state);
        }
    }

    /**
     * Fits in an int once isValidTileCount has accepted the header.
     */
    public int getTileCount() {
        return cblocks_x * cblocks_y;
    }

    /**
     * Valid only after a load has filled tileIndex.
     */
    public int getUsedTileCount() {
        return tileIndex.length;
    }

    public TmpTile getTile(int i) {
        return tile[i];
    }

    public int getCBlocksX() {
        return cblocks_x;
    }

    public int getCBlocksY() {
        return cblocks_y;
    }

    public int getCX() {
        return cx;
    }

    public int getCY() {
        return cy;
    }

    /**
     * Rejects negative counts and any count whose table cannot fit after the 16 byte header, e.g.
     * a 1000 byte file allows at most (1000 - 16) / 4 = 246 entries. A 10 byte file gives -1, so
     * even 0 by 0 fails, while 16 to 19 bytes allow only zero blocks. The product is taken as a
     * long, so int overflow is caught.
     */
    private static boolean isValidTileCount(int blocksX, int blocksY, long fileLength) {
        if (blocksX < 0 || blocksY < 0) {
            return false;
        }
        long count = (long) blocksX * blocksY;
        return count <= Integer.MAX_VALUE && count <= (fileLength - 16) / 4;
    }

    public static int getUnsignedByte(byte b) {
        // For negative b, b & ~0x7f is -128, so -1 becomes -1 + 256 = 255; values 0 to 127 stay
        // unchanged.
        return b - (b & ~0x7f) * 2;
    }

    public static byte getSignedByte(int i) {
        // Keeps the low 8 bits, e.g. 200 becomes -56.
        return (byte) i;
    }

    public static int getIntOfByte4(byte b0, byte b1, byte b2, byte b3) {
        // Little-endian: b0 is the lowest byte.
        return getUnsignedByte(b3) << 24 | getUnsignedByte(b2) << 16 | getUnsignedByte(b1) << 8 | getUnsignedByte(b0);
    }

    public static void getByteOfInt(int i, byte[] b, int index) {
        // Writes little-endian at index to index + 3, e.g. 0x01020304 gives 04 03 02 01; each
        // shift pair isolates one byte.
        b[index + 3] = (byte) (i >>> 24);
        b[index + 2] = (byte) ((i << 8) >>> 24);
        b[index + 1] = (byte) ((i << 16) >>> 24);
        b[index] = (byte) ((i << 24) >>> 24);
    }

    public static byte[] getByteOfInt(int i) {
        byte[] b = new byte[4];
        getByteOfInt(i, b, 0);
        return b;
    }

    public static int getIntOfByte4(byte b[]) {
        // Same order as the four-argument form; b needs at least four bytes.
        return getUnsignedByte(b[3]) << 24 | getUnsignedByte(b[2]) << 16 | getUnsignedByte(b[1]) << 8 | getUnsignedByte(b[0]);
    }

    public static String byteToString(byte b) {
        String str = "";
        // Eight characters, high bit first, e.g. 5 gives 00000101; a negative byte is
        // sign-extended, so bit 7 still tests as set.
        for (int i = 7; i >= 0; i--) {
            if ((b & (int) java.lang.Math.pow(2, i)) > 0) {
                str += "1";
            } else {
                str += "0";
            }
        }
        return str;
    }

    public static String intToString(int i) {
        String str = "";
        // 32 characters, high bit first.
        for (int j = 31; j >= 0; j--) {
            if ((i & (1 << j)) != 0) {
                str += "1";
            } else {
                str += "0";
            }
        }
        return str;
    }

    /**
     * Compares lengths, the header fields, the offset table and the tile data. Any difference
     * returns false, and so does a bad tile count or a read error.
     */
    public static boolean equalFiles(File f1, File f2) {
        // Equal lengths are required before reading anything, so both streams hold the same number
        // of bytes.
        if (f1.length() != f2.length()) {
            return false;
        }
        try (FileInputStream stream1 = new FileInputStream(f1);
                FileInputStream stream2 = new FileInputStream(f2)) {
            byte[] b = new byte[4];

            stream1.read(b);
            int cblocks_x = getIntOfByte4(b);
            stream2.read(b);
            if (cblocks_x != getIntOfByte4(b)) {
                return false;
            }

            stream1.read(b);
            int cblocks_y = getIntOfByte4(b);
            stream2.read(b);
            if (cblocks_y != getIntOfByte4(b)) {
                return false;
            }

            stream1.read(b);
            int cx = getIntOfByte4(b);
            stream2.read(b);
            if (cx != getIntOfByte4(b)) {
                return false;
            }

            stream1.read(b);
            int cy = getIntOfByte4(b);
            stream2.read(b);
            if (cy != getIntOfByte4(b)) {
                return false;
            }
            // Only f1 is checked: the headers matched and the lengths are equal, so f2 would give
            // the same result.
            if (!isValidTileCount(cblocks_x, cblocks_y, f1.length())) {
                throw new IOException("Invalid tile count: " + cblocks_x + " x " + cblocks_y);
            }
            int[] tile = new int[cblocks_x * cblocks_y];
            for (int i = 0; i < tile.length; i++) {
                stream1.read(b);
                tile[i] = getIntOfByte4(b);
                stream2.read(b);
                if (tile[i] != getIntOfByte4(b)) {
                    return false;
                }
            }
            int j = 0;
            while (j < tile.length && tile[j++] == 0);
            // j is 0 when the table is empty, and tile[j - 1] is 0 when every slot is empty;
            // either way the files count as equal without comparing more bytes.
            if (j == 0 || tile[j - 1] == 0) {
                return true;
            }
            // Runs once per byte from the first used offset to the end of the file, reading from
            // both streams where they stand after the table; i counts steps and is not a stream
            // position.
            for (int i = tile[j - 1]; i < f1.length(); i++) {
                if (stream1.read() != stream2.read()) {
                    return false;
                }
            }
        } catch (IOException e) {
            System.out.println(" " + e);
            return false;
        }
        return true;
    }

    public void output() {
        System.out.println("cblocks_x = " + cblocks_x);
        System.out.println("cblocks_y = " + cblocks_y);
        System.out.println("cx = " + cx);
        System.out.println("cy = " + cy);


        // Lists every slot, calling the tile's own output only for used slots.
        for (int i = 0; i < tile.length; i++) {
            System.out.println("Tile " + i);
            if (tile[i].getIndex() != 0) {
                tile[i].output();
            } else {
                System.out.println("is empty");
            }
        }
    }
}
