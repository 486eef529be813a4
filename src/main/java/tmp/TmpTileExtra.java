/*
 * Represents the rectangular extra part of a tile. It holds a cx by cy colour image and a gray Z
 * image stored as plain row-major bytes, plus the position and offsets TmpTile reads and writes.
 * The overridden setSize is what sets cx and cy, so it must run before setImage or setZ, which
 * size their images from those fields. The stored x and y keep file coordinates while the panel
 * location may be shifted for drawing.
 */
package tmp;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;

import javax.swing.JPanel;

import util.DataFileInputStream;
import util.Palette;

public class TmpTileExtra extends JPanel {
	
	private Palette pal;
	private BufferedImage image;
	private BufferedImage z;
	/**
	 * File coordinates; the panel location may differ by the height shift.
	 */
	private int x;
	private int y;
	/**
	 * Changed only through setSize.
	 */
	private int cx;
	private int cy;
	/**
	 * Only held for TmpTile to read back on save.
	 */
	private int offs;
	private int zoffs;
    private boolean highlighted;

	/** Creates new form TmpTileExtra */
    public TmpTileExtra(Palette pal) {
		this.setOpaque(false);
        this.pal=pal;
        this.highlighted=false;
        initComponents();
    }
    
    private void initComponents() {                          

    }                         
    
    public void paint(Graphics g) {
    	super.paint(g);
    	if (!highlighted)
    		g.drawImage(image,0,0,this);
    	else
    		g.drawImage(z,0,0,this);
    }
    
    /**
     * Consumes exactly w*h bytes in row order.
     */
    private void writeToRaster(DataFileInputStream input,WritableRaster imageraster) throws IOException {
    	int w=imageraster.getWidth();
    	int h=imageraster.getHeight();
    	int[] imagedata=new int[w*h];
    	for (int i=0;i<w*h;i++) {
    		imagedata[i]=input.read();
    	}
    	imageraster.setPixels(0,0,w,h,imagedata);
    }
	
	public void setImage(DataFileInputStream input) throws IOException {
		image=new BufferedImage(cx,cy, BufferedImage.TYPE_BYTE_INDEXED, pal.getColorModel());
		WritableRaster imageraster=image.getData().createCompatibleWritableRaster();
		writeToRaster(input,imageraster);
		image.setData(imageraster);
	}

	public void setZ(DataFileInputStream input) throws IOException {
		z=new BufferedImage(cx,cy, BufferedImage.TYPE_BYTE_INDEXED, pal.getGrayColorModel());
		WritableRaster zraster=z.getData().createCompatibleWritableRaster();
		writeToRaster(input,zraster);
		z.setData(zraster);
	}
	
	/**
	 * Both arrays need at least cx*cy entries; setPixels uses only the first cx*cy of each.
	 */
	public void setImage(byte[] imageinput,byte[] zinput) {
		image=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getColorModel());
		WritableRaster imageraster=image.getRaster();
		z=new BufferedImage(cx,cy,BufferedImage.TYPE_BYTE_INDEXED,pal.getGrayColorModel());
		WritableRaster zraster=z.getRaster();
		int[] imagedata=new int[imageinput.length];
    	int[] zdata=new int[zinput.length];

    	for (int i=0;i<cx*cy;i++) {
    		imagedata[i]=Tmp.getUnsignedByte(imageinput[i]);
    		zdata[i]=Tmp.getUnsignedByte(zinput[i]);
		}
    	imageraster.setPixels(0,0,cx,cy,imagedata);
    	zraster.setPixels(0,0,cx,cy,zdata);
	}
	
	public void setImage(BufferedImage image) {
		this.image=image;
	}

	// crops the given area of inputimage to its non-zero bounding box and takes that as the image;
	// an area of zeros is taken whole
    public void importImage(BufferedImage inputimage,int x,int y,int w,int h,int height) {
		// Bounds start at the full area. Each of the four scans stops after the first row or
		// column, from its own side, that holds a non-zero index.
		boolean hasvalue;
		int xx;
		int yy;
		int minx,maxx,miny,maxy;
		minx=x;
		maxx=x+w-1;
		miny=y;
		maxy=y+h-1;
		hasvalue=false;
		for (yy=y;hasvalue==false && yy<y+h;yy++) {
			for (xx=x;xx<x+w;xx++)
				if (inputimage.getData().getSample(xx,yy,0)!=0) {
					hasvalue=true;
					miny=yy;
				}
		}
		System.out.println("1");
		hasvalue=false;
		for (yy=y+h-1;hasvalue==false && yy>=y;yy--) {
			for (xx=x;xx<x+w;xx++)
				if (inputimage.getData().getSample(xx,yy,0)!=0) {
					hasvalue=true;
					maxy=yy;
				}
		}
		System.out.println("2");
		hasvalue=false;
		for (xx=x;hasvalue==false && xx<x+w;xx++) {
			for (yy=y;yy<y+h;yy++)
				if (inputimage.getData().getSample(xx,yy,0)!=0) {
					hasvalue=true;
					minx=xx;
				}
		}
		System.out.println("-3");
		hasvalue=false;
		for (xx=x+w-1;hasvalue==false && xx>=x;xx--) {
			System.out.println(""+xx);
			for (yy=y;yy<y+h;yy++)
				if (inputimage.getData().getSample(xx,yy,0)!=0) {
					hasvalue=true;
					maxx=xx;
				}
		}
		System.out.println("minx: "+minx+"  maxx: "+maxx+"  miny: "+miny+"  maxy: "+maxy);
		// setSize also sets cx and cy to the cropped size, which the copy below depends on. For
		// example, non-zero pixels from (10,5) to (19,14) give 10x10.
		this.setSize(maxx-minx+1,maxy-miny+1);
		this.x=minx;
		// Adding height*12 undoes the lift TmpTile applies on load, while the panel goes to the
		// unshifted corner. For example, miny=76 with height 2 stores 100.
		this.y=miny+height*12;

		this.setLocation(minx,miny);
		image=new BufferedImage(cx,cy, BufferedImage.TYPE_BYTE_INDEXED, pal.getColorModel());
		// Only the colour image is rebuilt; z and the offsets are left as they were.
		image.getRaster().setPixels(0,0,cx,cy,inputimage.getRaster().getPixels(minx,miny,cx,cy,new int[cx*cy]));
	}
	

	

	public void setZ(BufferedImage z) {
		this.z=z;
	}
	
	public BufferedImage getZImage() {
		return z;
	}
	
	public void getImageData(byte[] data,int index) {
		imageToData(image,data,index);
	}
	
	public void getZData(byte[] data,int index) {
		imageToData(z,data,index);
	}
	
	public byte[] getImageData() {
		byte[] outdata=new byte[cx*cy];
		imageToData(image,outdata,0);
		return outdata;
	}
	
	public byte[] getZData() {
		byte[] outdata=new byte[cx*cy];
		imageToData(z,outdata,0);
		return outdata;
	}
	
	/**
	 * Plain copy of width*height elements, cut to bytes, into data from index on.
	 */
	private static void imageToData(BufferedImage image,byte[] data,int index) {
		DataBuffer imagedata=image.getData().getDataBuffer();
		for (int i=0;i<image.getWidth()*image.getHeight();i++)
			data[index+i]=(byte)imagedata.getElem(i);
	}
	
	public int getXPos() {
		return x;
	}

	public int getYPos() {
		return y;
	}
	
	public int getOffs() {
		return offs;
	}
	
	public int getZOffs() {
		return zoffs;
	}
	
	/**
	 * Takes colours from inputimage at this panel's location, but only where the current image is
	 * already non-zero, so the shape is kept.
	 */
	public void importImage(BufferedImage inputimage) {
		int[] imagedata=new int[cx*cy];
		int[] inputdata=new int[cx*cy];
		image.getRaster().getPixels(0,0,cx,cy,imagedata);
		inputimage.getRaster().getPixels(this.getX(),this.getY(),cx,cy,inputdata);
		int i=0;
		for (int iy=0;iy<cy;iy++)
			for (int ix=0;ix<cx;ix++) {
				if (imagedata[i]!=0)
					imagedata[i]=inputdata[i];
				i++;
			}
    	image.getRaster().setPixels(0,0,cx,cy,imagedata);
    }
	
	/**
	 * Keeps the pixel indices under the new colour model; z is not rebuilt.
	 */
	public void setPalette(Palette pal) {
		this.pal=pal;
		Raster raster=image.getData();
		image=new BufferedImage(cx,cy, BufferedImage.TYPE_BYTE_INDEXED, pal.getColorModel());
		image.setData(raster);
	}
	
	/**
	 * Moves the panel and also stores the position that save writes back.
	 */
	public void setPosition(int x,int y) {
		super.setLocation(x,y);
		this.x=x;
		this.y=y;
	}
	
	/**
	 * Overrides JPanel's setSize(int,int), so every call through it also resizes cx and cy.
	 */
	public void setSize(int w,int h) {
		super.setSize(w,h);
		cx=w;
		cy=h;
	}
	
	public void setHighlight(boolean h) {
		highlighted=h;
	}
	
	public void setOffs(int offs) {
		this.offs=offs;
	}
	
	public void setZOffs(int zoffs) {
		this.zoffs=zoffs;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	

}
