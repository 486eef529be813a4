/*
 * Represents one diamond-shaped tile as a Swing panel. It holds a colour image and a matching gray
 * depth (Z) image, each cx by cy pixels but stored packed as only the cx*cy/2 pixels inside the
 * diamond, plus a 0x34-byte header and an optional rectangular TmpTileExtra. The two load methods
 * parse the header and pixel blocks, unpacking the diamond with the same row walk that setImage
 * and writeToRaster use. save packs them back through imageToData into the byte-array layout. On
 * screen the panel is lifted by h*12 pixels, while the x and y fields keep the stored values.
 */
package tmp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;

import javax.swing.JPanel;

import util.DataFileInputStream;
import util.Palette;

public class TmpTile extends JPanel {
		
	/**
	 * Supplies the colour model for image and the gray model for z; setPalette replaces it.
	 */
	private Palette pal;
	private int index;
	/**
	 * Stored header coordinates, not the panel location, which load shifts up by h*12.
	 */
	private int x;
	private int y;
	/**
	 * Overwritten by the constructor; the packed block length is always cx*cy/2.
	 */
	private int cx=48;
	private int cy=24;
	private int zoffs;
	private boolean hasextradata;
	private boolean haszdata;
	private boolean hasdamageddata;
	/**
	 * Kept whole so save can keep the upper bits while rebuilding bits 1, 2 and 4 from the
	 * booleans.
	 */
	private byte dataflags;	//actual bits only 1, 2 and 4
	/**
	 * Header bytes 0x25-0x27 and, below, 0x31-0x33 are kept only so save writes them back
	 * unchanged.
	 */
	private byte[] unused=new byte[3];
	/**
	 * Height level; each level moves the drawn tile up 12 pixels.
	 */
	private int h;
	private int terraintype;
	private int ramptype;
	private Color radarleft;
	private Color radarright;
	private byte[] pad=new byte[3];

	private BufferedImage image;
	private BufferedImage z;
	/**
	 * Set to null by the stream loader when bit 1 of the flags is clear.
	 */
	private TmpTileExtra extra;
    private boolean highlighted;

    /** Creates new form TmpTile */
    public TmpTile(int index,int cx,int cy,Palette pal) {
		// cx and cy must be set before any load, since they fix both the panel size and the packed
		// length cx*cy/2.
		this.cx=cx;
		this.cy=cy;
		this.setSize(cx,cy);
		this.setOpaque(false);
		this.index=index;
        this.pal=pal;
        this.highlighted=false;
        initComponents();
    }
    
    private void initComponents() {                          

    }                         
    
    public void paint(Graphics g) {
    	super.paint(g);
    	// While highlighted, the gray Z image is drawn in place of the colour image.
    	if (!highlighted)
    		g.drawImage(image,0,0,this);
    	else
    		g.drawImage(z,0,0,this);
    }
    
    public Color getRadarLeftColor() {
		return radarleft;
	}

	public Color getRadarRightColor() {
		return radarright;
	}


	// tile pixels are stored as a diamond: rows widen towards the middle, then narrow again
	private void writeToRaster(DataFileInputStream input,WritableRaster imageraster) throws IOException {
    	// Row shapes and the number of bytes read depend only on the width; the height only sizes
    	// the pixel array.
    	int w=imageraster.getWidth();
    	int h=imageraster.getHeight();
    	int[] imagedata=new int[w*h];
		int idata=0;
        int j=0;
        int emptyPlace;
    	// For width 48 the padding runs 22,20,...,0, giving rows of 4 to 48 pixels (12 rows, 312
    	// bytes), and the second loop runs 2 to 22, giving rows of 44 down to 4 (11 rows, 264
    	// bytes). That is 576 bytes, half of 48*24, and the 24th row stays zero.
    	for (emptyPlace=w/2-2 ; emptyPlace>=0 ; emptyPlace-=2) {
    		for (j=0;j<emptyPlace;j++)
    			imagedata[idata++]=0;
    		for (j=0;j<(w-emptyPlace*2);j++)
    			imagedata[idata++]=input.read();
    		for (j=0;j<emptyPlace;j++)
    			imagedata[idata++]=0;
        }
    	for (emptyPlace=2 ; emptyPlace<=w/2-1 ; emptyPlace+=2) {
    		for (j=0;j<emptyPlace;j++)
    			imagedata[idata++]=0;
    		for (j=0;j<(w-emptyPlace*2);j++)
    			imagedata[idata++]=input.read();
    		for (j=0;j<emptyPlace;j++)
    			imagedata[idata++]=0;
        }
    	// Padding pixels keep index 0, the value autoRadarColor treats as empty.
    	imageraster.setPixels(0,0,w,h,imagedata);
    }

	
	/**
	 * Unpacks two packed diamond blocks in lockstep: iinput advances only over stored pixels and
	 * idata over every raster pixel, so image and z share one layout. Both images are created
	 * fresh, replacing any earlier ones.
	 */
	public void setImage(byte[] imageinput,byte[] zinput) {
		image=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getColorModel());
		WritableRaster imageraster=image.getRaster();
		z=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getGrayColorModel());
		WritableRaster zraster=z.getRaster();
		int[] imagedata=new int[cx*cy];
    	int[] zdata=new int[cx*cy];
		int iinput=0;
		int idata=0;
        int j=0;
        int emptyPlace;
    	for (emptyPlace=cx/2-2 ; emptyPlace>=0 ; emptyPlace-=2) {
    		for (j=0;j<emptyPlace;j++) {
    			imagedata[idata]=0;
    			zdata[idata++]=0;
    		}
            for (j=0;j<(cx-emptyPlace*2);j++) {
            	imagedata[idata]=Tmp.getUnsignedByte(imageinput[iinput]);
            	zdata[idata++]=Tmp.getUnsignedByte(zinput[iinput++]);
            }
            for (j=0;j<emptyPlace;j++) {
    			imagedata[idata]=0;
    			zdata[idata++]=0;
    		}
        }
    	for (emptyPlace=2 ; emptyPlace<=cx/2-1 ; emptyPlace+=2) {
    		for (j=0;j<emptyPlace;j++) {
    			imagedata[idata]=0;
    			zdata[idata++]=0;
    		}
            for (j=0;j<(cx-emptyPlace*2);j++) {
            	imagedata[idata]=Tmp.getUnsignedByte(imageinput[iinput]);
            	zdata[idata++]=Tmp.getUnsignedByte(zinput[iinput++]);
            }
            for (j=0;j<emptyPlace;j++) {
    			imagedata[idata]=0;
    			zdata[idata++]=0;
    		}
        }
    	imageraster.setPixels(0,0,cx,cy,imagedata);
    	zraster.setPixels(0,0,cx,cy,zdata);
	}
	
	
	/**
	 * Replaces only the colour image; z and the header stay as they were.
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	
	/**
	 * Takes from inputimage the area under this panel's current location and size. Only pixels
	 * inside the diamond are kept and the corners are zeroed before the colour image is
	 * overwritten. The arrays are sized by the panel size while the walk uses cx, so the two must
	 * match, as the constructor makes them.
	 */
	public void importImage(BufferedImage inputimage) {
		int[] inputdata=new int[this.getWidth() * this.getHeight()];
		inputimage.getRaster().getPixels(this.getX(),this.getY(),this.getWidth(),this.getHeight(),inputdata);
		int[] outputdata=new int[this.getWidth() * this.getHeight()];
		int i=0;
        int j=0;
        int emptyPlace;
    	for (emptyPlace=cx/2-2 ; emptyPlace>=0 ; emptyPlace-=2) {
    		for (j=0;j<emptyPlace;j++)
    			outputdata[i++]=0;
            for (j=0;j<(cx-emptyPlace*2);j++) {
            	// Input and output share an index because both arrays use the panel's width per
            	// row.
            	outputdata[i]=inputdata[i];
            	inputdata[i++]=0;
            }
            for (j=0;j<emptyPlace;j++)
    			outputdata[i++]=0;
        }
    	for (emptyPlace=2 ; emptyPlace<=cx/2-1 ; emptyPlace+=2) {
    		for (j=0;j<emptyPlace;j++)
    			outputdata[i++]=0;
            for (j=0;j<(cx-emptyPlace*2);j++) {
            	outputdata[i]=inputdata[i];
            	inputdata[i++]=0;
            }
            for (j=0;j<emptyPlace;j++)
    			outputdata[i++]=0;
        }
    	image.getRaster().setPixels(0,0,this.getWidth(),this.getHeight(),outputdata);
    	// The extra graphic imports from the same source image, at its own panel location.
    	if (hasextradata)
    		extra.importImage(inputimage);
    }
	
	
	/**
	 * Averages the RGB of every pixel with a non-zero index and gives both radar colours that
	 * average, using integer division. For example, (10,20,30) and (11,20,31) give (10,20,30).
	 * With no such pixel, both colours stay unchanged.
	 */
	public void autoRadarColor() {
		int c=0;
		int r=0,g=0,b=0;
		Color col;
		for (int i=0;i<image.getWidth();i++)
			for (int j=0;j<image.getHeight();j++)
				if (image.getData().getSample(i,j,0)!=0) {
					c++;
					col=new Color(image.getRGB(i,j));
					r+=col.getRed();
					g+=col.getGreen();
					b+=col.getBlue();
				}
		if (c!=0) {
			r/=c;
			g/=c;
			b/=c;
			radarleft=new Color(r,g,b);
			radarright=new Color(r,g,b);
		}
	}
	
	/**
	 * Rebuilds the colour image under the new colour model but keeps its pixel indices. z and the
	 * extra graphic keep their old models.
	 */
	public void setPalette(Palette pal) {
		this.pal=pal;
		Raster raster=image.getData();
		image=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getColorModel());
		image.setData(raster);
	}
	
	public void getImageData(byte[] data,int index) {
		imageToData(image,data,index);
	}
	
	public void getZData(byte[] data,int index) {
		imageToData(z,data,index);
	}
	
	public byte[] getImageData() {
		// Packed length, matching the image block that load reads: 576 bytes for 48x24.
		byte[] outdata=new byte[cx*cy/2];
		imageToData(image,outdata,0);
		return outdata;
	}
	
	public BufferedImage getZImage() {
		return z;
	}
	
	public byte[] getZData() {
		byte[] outdata=new byte[cx*cy/2];
		imageToData(z,outdata,0);
		return outdata;
	}
	
	public int getH() {
		return h;
	}
	
	/**
	 * Reverses the unpack walk: it skips padding positions and copies only diamond pixels, cut to
	 * bytes, into data from index on. The data buffer is read as consecutive rows of width
	 * elements. data needs room for the packed length past index.
	 */
	private static void imageToData(BufferedImage image,byte[] data,int index) {
    	int cx=image.getWidth();
    	int cy=image.getHeight();
		DataBuffer imagedata=image.getData().getDataBuffer();
		int idata=0;
		int odata=index;
        int j=0;
        int emptyPlace;
    	for (emptyPlace=cx/2-2 ; emptyPlace>=0 ; emptyPlace-=2) {
    		for (j=0;j<emptyPlace;j++)
    			idata++;
            for (j=0;j<(cx-emptyPlace*2);j++)
            	data[odata++]=(byte)imagedata.getElem(idata++);
            for (j=0;j<emptyPlace;j++)
    			idata++;
        }
    	for (emptyPlace=2 ; emptyPlace<=cx/2-1 ; emptyPlace+=2) {
    		for (j=0;j<emptyPlace;j++)
    			idata++;
            for (j=0;j<(cx-emptyPlace*2);j++)
            	data[odata++]=(byte)imagedata.getElem(idata++);
            for (j=0;j<emptyPlace;j++)
    			idata++;
        }
	}


	/**
	 * Parses a tile from offset 0 of input and returns the bytes used. Here the Z block always
	 * follows the image block, whatever bit 2 says, and the extra blocks follow both. For 48x24
	 * without extra that is 0x34+576*2 = 1204 bytes.
	 */
	public int load(byte[] input) {
		int headerlength=0x34;
		int imglength=cx*cy/2;
		x=Tmp.getIntOfByte4(input[0x00],input[0x01],input[0x02],input[0x03]);
		y=Tmp.getIntOfByte4(input[0x04],input[0x05],input[0x06],input[0x07]);
		zoffs=Tmp.getIntOfByte4(input[0x0c],input[0x0d],input[0x0e],input[0x0f]);
		// Flag byte 0x24: bit 1 is extra graphics, bit 2 is Z data, bit 4 is damaged data.
		hasextradata=(input[0x24]&0x1)==0x1;
		haszdata=(input[0x24]&0x2)==0x2;
		hasdamageddata=(input[0x24]&0x4)==0x4;
		dataflags=input[0x24];
		unused[0]=input[0x25];
		unused[1]=input[0x26];
		unused[2]=input[0x27];
		h=Tmp.getUnsignedByte(input[0x28]);
		terraintype=Tmp.getUnsignedByte(input[0x29]);
		ramptype=Tmp.getUnsignedByte(input[0x2a]);
		radarleft=new Color(Tmp.getUnsignedByte(input[0x2b]),Tmp.getUnsignedByte(input[0x2c]),Tmp.getUnsignedByte(input[0x2d]));
		radarright=new Color(Tmp.getUnsignedByte(input[0x2e]),Tmp.getUnsignedByte(input[0x2f]),Tmp.getUnsignedByte(input[0x30]));
		pad[0]=input[0x31];
		pad[1]=input[0x32];
		pad[2]=input[0x33];
		int size=headerlength;
		// Example: y=100 and h=2 put the panel top at 76.
		setLocation(x,y-h*12);	//the field keeps the stored y, save writes it back
		byte[] bimg=new byte[imglength];
		byte[] bz=new byte[imglength];

		for (int i=0;i<imglength;i++) {
			bimg[i]=input[i+headerlength];
			bz[i]=input[i+headerlength+imglength];
		}
    	setImage(bimg,bz);
    	size+=imglength*2;
    	if (hasextradata) {
    		extra=new TmpTileExtra(pal);

			// The extra graphic's header fields are spread over 0x08-0x23, between the base
			// fields.
			extra.setPosition(Tmp.getIntOfByte4(input[0x14],input[0x15],input[0x16],input[0x17]),Tmp.getIntOfByte4(input[0x18],input[0x19],input[0x1a],input[0x1b]));
			extra.setLocation(extra.getXPos(),extra.getYPos()-h*12);	//play with the height for logical drawing
			extra.setSize(Tmp.getIntOfByte4(input[0x1c],input[0x1d],input[0x1e],input[0x1f]),Tmp.getIntOfByte4(input[0x20],input[0x21],input[0x22],input[0x23]));
			extra.setOffs(Tmp.getIntOfByte4(input[0x08],input[0x09],input[0x0a],input[0x0b]));
			extra.setZOffs(Tmp.getIntOfByte4(input[0x10],input[0x11],input[0x12],input[0x13]));
        	
			// Checked before any allocation: negative or overflowing sizes and blocks running past
			// the end of input throw IllegalArgumentException. For example, a 48x24 base with a
			// 10x20 extra needs 52+1152+400 = 1604 bytes.
			if (!isValidExtraSize(extra.getWidth(),extra.getHeight())
					|| (long)headerlength+2L*imglength+2L*extra.getWidth()*extra.getHeight()>input.length)
				throw new IllegalArgumentException("Invalid extra image size");
    		int extraimglength=extra.getWidth()*extra.getHeight();
    		bimg=new byte[extraimglength];
    		bz=new byte[extraimglength];

    		for (int i=0;i<extraimglength;i++) {
    			bimg[i]=input[i+headerlength+imglength*2];
    			bz[i]=input[i+headerlength+imglength*2+extraimglength];
    		}
        	extra.setImage(bimg,bz);
        	size+=extraimglength*2;
    	}
    	
    	return size;
	}

	/**
	 * Reads the same header field by field in file order. The extra fields arrive before the flag
	 * byte, so they are parked in tempextra and kept only if bit 1 is set. Unlike the byte-array
	 * loader, this reads a Z block only when bit 2 is set. The returned size counts only the bytes
	 * actually read.
	 */
	public int load(DataFileInputStream input) throws IOException {
		TmpTileExtra tempextra=new TmpTileExtra(pal);
		int headerlength=0x34;
		int imglength=cx*cy/2;
		x=input.readInt();						// 0x00
		y=input.readInt();						// 0x04
		tempextra.setOffs(input.readInt());		// 0x08
		zoffs=input.readInt();					// 0x0C
		tempextra.setZOffs(input.readInt());	// 0x10
		tempextra.setPosition(input.readInt(),input.readInt());	// 0x14
		tempextra.setSize(input.readInt(),input.readInt());		// 0x1C
		dataflags=input.readByte();						// 0x24
		hasextradata=(dataflags&0x1)==0x1;
		haszdata=(dataflags&0x2)==0x2;
		hasdamageddata=(dataflags&0x4)==0x4;
		unused[0]=input.readByte();				// 0x25
		unused[1]=input.readByte();				// 0x26
		unused[2]=input.readByte();				// 0x27
		h=input.read();								// 0x28
		terraintype=input.read();					// 0x29
		ramptype=input.read();						// 0x2A
		radarleft=new Color(input.read(),input.read(),input.read());	// 0x2B
		radarright=new Color(input.read(),input.read(),input.read());	// 0x2E
		pad[0]=input.readByte();				// 0x31
		pad[1]=input.readByte();				// 0x32
		pad[2]=input.readByte();				// 0x33
		int size=headerlength;
		setLocation(x,y-h*12);	//the field keeps the stored y, save writes it back
		image=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getColorModel());
		WritableRaster imageraster=image.getData().createCompatibleWritableRaster();
		writeToRaster(input,imageraster);
		image.setData(imageraster);
    	size+=imglength;
    	// Without bit 2, the next bytes in the stream are the extra graphic, or the following
    	// data.
    	if (haszdata) {
    		z=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getGrayColorModel());
    		WritableRaster zraster=z.getData().createCompatibleWritableRaster();
    		writeToRaster(input,zraster);
    		z.setData(zraster);
    		size+=imglength;
    	} else
    		z=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getGrayColorModel());	//no depth data: a blank Z image
    	if (hasextradata) {
    		// The size is checked after the whole header and base image are read; a bad size
    		// throws IOException before any extra pixels are read.
    		if (!isValidExtraSize(tempextra.getWidth(),tempextra.getHeight()))
    			throw new IOException("Invalid extra image size");
    		extra=tempextra;

			extra.setLocation(extra.getXPos(),extra.getYPos()-h*12);	//play with the height for logical drawing
        	
    		// Cannot overflow, because isValidExtraSize has bounded the product.
    		int extraimglength=extra.getWidth()*extra.getHeight();

    		// Reads width*height raw bytes in row order, without diamond packing.
    		extra.setImage(input);
        	size+=extraimglength;
        	if (haszdata) {
        		extra.setZ(input);
        		size+=extraimglength;
        	} else
        		extra.setZ(new BufferedImage(extra.getWidth(),extra.getHeight(),BufferedImage.TYPE_BYTE_INDEXED,pal.getGrayColorModel()));
    	} else
    		extra=null;
    	
    	return size;
	}
	
	
	/**
	 * Builds a new array in the byte-array loader's layout: header, packed image, packed Z, then
	 * the extra image and Z. The Z block is written even when haszdata is false.
	 */
	public byte[] save() {
		int tilesize=0x34;
		// cx*cy covers the two packed blocks of cx*cy/2 each; for 48x24 without extra the total is
		// 1204.
		tilesize+=cx*cy;
		if (hasextradata)
			tilesize+=extra.getWidth()*extra.getHeight()*2;
		byte[] output=new byte[tilesize];
		
		Tmp.getByteOfInt(x,output,0x00);
		Tmp.getByteOfInt(y,output,0x04);
		Tmp.getByteOfInt(zoffs,output,0x0c);
		output[0x24]=dataflags;							// 0x24
		// Example: a stored 0x13 with only haszdata set becomes 0x10, then 0x12.
		output[0x24]&=~0x7;
		output[0x24]|=(hasextradata?0x1:0x0);
		output[0x24]|=(haszdata?0x2:0x0);
		output[0x24]|=(hasdamageddata?0x4:0x0);
		output[0x25]=unused[0];							// 0x25
		output[0x26]=unused[1];							// 0x26
		output[0x27]=unused[2];							// 0x27
		output[0x28]=Tmp.getSignedByte(h);									// 0x28
		output[0x29]=Tmp.getSignedByte(terraintype);						// 0x29
		output[0x2a]=Tmp.getSignedByte(ramptype);							// 0x2A
		output[0x2b]=Tmp.getSignedByte(radarleft.getRed());			// 0x2B
		output[0x2c]=Tmp.getSignedByte(radarleft.getGreen());		// 0x2C
		output[0x2d]=Tmp.getSignedByte(radarleft.getBlue());		// 0x2D
		output[0x2e]=Tmp.getSignedByte(radarright.getRed());		// 0x2E
		output[0x2f]=Tmp.getSignedByte(radarright.getGreen());		// 0x2F
		output[0x30]=Tmp.getSignedByte(radarright.getBlue());		// 0x30
		output[0x31]=pad[0];							// 0x31
		output[0x32]=pad[1];							// 0x32
		output[0x33]=pad[2];							// 0x33
		int index=0x34;
		getImageData(output,index);
		index+=cx*cy/2;
		getZData(output,index);
		index+=cx*cy/2;
		// Offsets 0x08, 0x10 and 0x14-0x23 are written only here; without extra they stay zero
		// from array creation.
		if (hasextradata) {
			Tmp.getByteOfInt(extra.getXPos(),output,0x14);
			Tmp.getByteOfInt(extra.getYPos(),output,0x18);
			Tmp.getByteOfInt(extra.getWidth(),output,0x1c);
			Tmp.getByteOfInt(extra.getHeight(),output,0x20);
			Tmp.getByteOfInt(extra.getOffs(),output,0x08);
			Tmp.getByteOfInt(extra.getZOffs(),output,0x10);
			
			extra.getImageData(output,index);
			index+=extra.getWidth()*extra.getHeight();
			extra.getZData(output,index);
		}
		
		return output;
	}
	
	/**
	 * The product is computed in long, so 65536 by 65536 is rejected instead of wrapping to 0 in
	 * int.
	 */
	private static boolean isValidExtraSize(int w,int h) {
		return w>=0 && h>=0 && (long)w*h<=Integer.MAX_VALUE;
	}

	public int getIndex() {
		return index;
	}

	public TmpTileExtra getExtraGraphics() {
		return extra;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	
	public boolean hasExtraGraphics() {
		return hasextradata;
	}

	public void setHighlighted(boolean highlighted) {
		// Only stores the flags; both panels switch images on their next paint.
		this.highlighted = highlighted;
		if (extra != null)
			extra.setHighlight(highlighted);
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Prints to standard output whether the extra flag is set.
	 */
	public void output() {
		if (hasExtraGraphics())
			System.out.println("Has extra graphics");
		else
			System.out.println("Has no extra graphics");
	}
}
