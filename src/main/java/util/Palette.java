/*
 * Holds a 256-entry indexed color table and a fixed gray ramp, both as IndexColorModel instances.
 * The no-argument constructor builds only the gray ramp. The color table and the name come from
 * loadCncPal, which reads 768 bytes of 6-bit RGB triples from a file or URL and scales them to 8
 * bits, or the table is set through setColorModel. The color accessors, getColorCount and equals
 * all read the color table, so it must be set before any of them is called.
 */
package util;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 *  A palette wrapping an IndexColorModel.
 *  This class enables the creation of a palette
 *  from a cnc palette-file (*.pal).
 */
public class Palette {
    
    //------Constant color-channel indices
    public final int RED=0;
    public final int GREEN=1;
    public final int BLUE=2;
    
    //------Palette-attributes
    IndexColorModel indexcolors;
    IndexColorModel indexgrays;
    private String name;
    
    //------Constructors
    public Palette(){
        int[] gray=new int[256];
        // Each gray step rises by 3 and stops at 255, so index 10 is gray 30 and every index from
        // 85 upward is white.
        for(int i=0;i<256;i++){
            gray[i]=new Color(Math.min(i*3,255),Math.min(i*3,255),Math.min(i*3,255)).getRGB();
        }
        // 8 bits and 256 entries with no alpha; index 0 is the transparent pixel and pixels are
        // stored as bytes.
        indexgrays=new IndexColorModel(8,256,gray,0,false,0,0);
    }
    
    /**
     *  Loads the colors of this palette from a cnc palette-file.
     *  @param palettefile - the file to load
     */
    public void loadCncPal(File palettefile){
        byte[] coltmp=new byte[768];
        int[] col=new int[256];
        
        //Read palette-file
        try{
            FileInputStream palStream=new FileInputStream(palettefile);
            // A single read may return fewer than 768 bytes. Entries it does not fill keep zero
            // bytes and become black, and so do all entries if opening the file fails.
            palStream.read(coltmp);
            palStream.close();
        }catch(Exception e){
            System.out.print("Error opening the palettefile ");
            System.out.println(palettefile.getAbsolutePath());
            System.out.println(""+e);
        }
        
        name=palettefile.getName();
        //Creating real color-values (0;255) from 6Bit-values
        for(int i=0;i<768;i+=3){
            // Each 6-bit channel is multiplied by 4 and its top bits are added back through /16,
            // so 63 gives 252+3=255 and 32 gives 128+2=130.
            col[i/3]=new Color(
                    (coltmp[i]*4+coltmp[i]/16),
                    (coltmp[i+1]*4+coltmp[i+1]/16),
                    (coltmp[i+2]*4+coltmp[i+2]/16)
                ).getRGB();
        }
        
        //Creating new palette
        indexcolors=new IndexColorModel(8,256,col,0,false,0,0);
    }

    public void loadCncPal(URL palettefile){
        byte[] coltmp=new byte[768];
        int[] col=new int[256];

        //Read palette-file
        try(InputStream palStream=palettefile.openStream()){
            // Reads until 768 bytes have arrived or the stream ends; any bytes not read stay zero.
            palStream.readNBytes(coltmp,0,coltmp.length);
        }catch(Exception e){
            System.out.print("Error opening the palettefile ");
            System.out.println(palettefile.getFile());
            System.out.println(""+e);
        }

        // The name is the URL's path part, not only the file name as in the File variant.
        name=palettefile.getFile();
        //Creating real color-values (0;255) from 6Bit-values
        for(int i=0;i<768;i+=3){
            col[i/3]=new Color(
                    (coltmp[i]*4+coltmp[i]/16),
                    (coltmp[i+1]*4+coltmp[i+1]/16),
                    (coltmp[i+2]*4+coltmp[i+2]/16)
                ).getRGB();
        }

        //Creating new palette
        indexcolors=new IndexColorModel(8,256,col,0,false,0,0);
    }

    //------Palette-access
    public String getName()                             {return name;}
    public void setName(String name)                    {this.name=name;}
    public void setColorModel(IndexColorModel indexcolors){this.indexcolors=indexcolors;}
    public IndexColorModel getColorModel()              {return indexcolors;}
    public IndexColorModel getGrayColorModel()          {return indexgrays;}
    public Color getColor(int index)                    {return new Color(indexcolors.getRed(index),indexcolors.getGreen(index),indexcolors.getBlue(index));}
    public int getRed(int index)                        {return indexcolors.getRed(index);}
    public int getGreen(int index)                      {return indexcolors.getGreen(index);}
    public int getBlue(int index)                       {return indexcolors.getBlue(index);}
    
    @Override
    public boolean equals(Object o){
        // Two palettes are equal when their color tables are equal; names and gray ramps are not
        // compared.
        if(o instanceof Palette)
            return ((Palette) o).getColorModel().equals(indexcolors);
        else
            return false;
    }
    
    public int getColorCount(){
        return indexcolors.getMapSize();
    }
    
    public PalettePanel getPanel(){
        return new PalettePanel(this,8);
    }
}
