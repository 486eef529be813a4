/*
 * Thumbnail panel of Tmp items that imports dropped files and acts as the transferable when items
 * are dragged out. addFiles loads tile files as new items and applies PNG files to existing items
 * with the same base name, showing progress as it goes. On export, getTransferData writes each
 * selected item into a fresh temporary directory, as PNG or in its own format depending on
 * exporttype, and returns those files. deleteTransferData later empties that directory.
 */
package gui;

import gui.thumbpanel.ThumbPanel;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JProgressBar;

import tmp.Tmp;

import util.Palette;

public class TmpThumbPanel extends ThumbPanel implements Transferable{
    /**
     * These are the export formats. PNGFILE writes each selected item's image and TEMFILE saves
     * the item itself; the value also picks the drag icon.
     */
    public static final int PNGFILE=0;
    public static final int TEMFILE=1;
    
    private Palette standardpal;
    private JProgressBar pb_load;
    private int exporttype=PNGFILE;
    private boolean importwithcolormodel=false;
    /**
     * Set by the latest getTransferData and cleared by deleteTransferData.
     */
    File tempdir;

    public TmpThumbPanel() {
        super();
        pb_load=new JProgressBar();
        pb_load.setStringPainted(true);
        
        setTransferHandler(new ImportExportTransferHandler());
    }
    
    /**
     * Only selected items get the palette; autoRadarColor walks the items the same way.
     */
    public void setPalette(Palette pal){
        Iterator iterator=getThumbItems().listIterator();
        TmpThumbItem titem;
        
        while (iterator.hasNext()){
            titem= (TmpThumbItem)iterator.next();
            if (titem.isSelected())
                ((Tmp)titem.getDataPanel()).setPalette(pal);
        }
    }
    
    public void autoRadarColor(){
        Iterator iterator=getThumbItems().listIterator();
        TmpThumbItem titem;
        
        while (iterator.hasNext()){
            titem= (TmpThumbItem)iterator.next();
            if (titem.isSelected())
                ((Tmp)titem.getDataPanel()).autoRadarColor();
        }
    }
    
    public void setStandardPal(Palette pal){
        standardpal=pal;
    }

    public Palette getStandardPal(){
        return standardpal;
    }
    
    public void setExportType(int exportType){
        exporttype=exportType;
    }
    
    public int getExportType(){
        return exporttype;
    }
    
    public void setImportWithColorModel(boolean set){
        importwithcolormodel=set;
    }
    
    public boolean getImportWithColorModel(){
        return importwithcolormodel;
    }
    
    public JProgressBar getProgressBar(){
        return pb_load;
    }
    
    public void addFiles(List filelist){
        Iterator ifile=filelist.listIterator();
        File file;
        Tmp tmp;
        TmpThumbItem ti, titem;
        BufferedImage image;
        int i=0;
        long t;
        
        add(getProgressBar(),BorderLayout.SOUTH);
        validate();
        getProgressBar().setMinimum(0);
        getProgressBar().setMaximum(filelist.size());
        t=new Date().getTime();
        while (ifile.hasNext()){
            file=(File)ifile.next();
            // Tile files are loaded with whatever standard palette setStandardPal has set.
            if (file.getName().endsWith(".tem") || file.getName().endsWith(".sno") ||
                file.getName().endsWith(".lun") || file.getName().endsWith(".urb")) {
                try {
                    tmp=new Tmp(file,getStandardPal());
                    ti=new TmpThumbItem(tmp,file.getName());
                    ti.setThumbPanel(this);
                    // An item that contains reports as already shown is not added again.
                    if (!contains(ti))
                        add(ti);
                    ti.invalidate();
                }catch (IllegalArgumentException e) {
                    // A file that loadTmp reported as damaged gets no item.
                }
            }else if (file.getName().endsWith(".png")){
                System.out.println("png");
                Iterator iterator=getThumbItems().listIterator();
                while(iterator.hasNext()){
                    titem= (TmpThumbItem)iterator.next();
                    // A file matches when the last three characters of the item's label are
                    // swapped for "png", so label "hill.tem" matches "hill.png". Only items
                    // already present count, so a PNG that comes before its tile file in the list
                    // finds nothing.
                    if(file.getName().equals(titem.getLabel().substring(0,titem.getLabel().length()-3)+"png")){
                        System.out.println("import "+file.getPath());
                        try {
                            image=ImageIO.read(file);
                            System.out.println("tile dfsxfds");
                            ((Tmp)titem.getDataPanel()).setImage(image,importwithcolormodel);
                        }catch (IOException e) {
                            System.out.println(" "+e);
                        }
                    }
                }
            } else if (file.getName().endsWith(".pal")){
                
            }
            
            getProgressBar().setString(file.getName());
            getProgressBar().setValue(i++);
            // paintImmediately redraws the bar right away; a plain repaint would wait until the
            // whole loop had finished.
            getProgressBar().paintImmediately(0,0,getProgressBar().getWidth(),getProgressBar().getHeight());
        }
        t=new Date().getTime()-t;
        System.out.println("time: "+t);
        remove(getProgressBar());
        // New items are sorted once, after all files are in.
        sortItems();
        validate();
    }    
    
    // Implementation of Transferable interface
    public DataFlavor[] getTransferDataFlavors() {
        System.out.println("getTransferDataFlavors");
        DataFlavor[] dflist=new DataFlavor[1];
        dflist[0]=DataFlavor.javaFileListFlavor;
        
        return dflist;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor){
        System.out.println("isDataFlavorSupported");
        return flavor.isFlavorJavaFileListType();
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,IOException{
        if(!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        
        List filelist=new Vector(getThumbItems().size());
        System.out.println("getTransferData");
        Iterator i=getThumbItems().listIterator();
        File f;
        TmpThumbItem titem;
        String tmppath;
        
        // createTempFile only provides a unique path: the file is deleted and a directory is made
        // under the same name.
        tempdir=File.createTempFile("tmpmod","_drag");
        tmppath=tempdir.getAbsolutePath();
        tempdir.delete();
        System.out.println(tmppath);
        tempdir=new File(tmppath);
        tempdir.mkdir();
        
        while (i.hasNext()){
            titem=(TmpThumbItem)i.next();
            if (titem.isSelected()){
                // Only selected items are exported. PNG names follow the same rule as on import,
                // so "hill.urb" becomes "hill.png".
                if (exporttype==TEMFILE){
                    f=new File(tempdir,titem.getLabel());
                    f.createNewFile();
                    ((Tmp)titem.getDataPanel()).saveTmp(f);
                }else{
                    f=new File(tempdir,titem.getLabel().substring(0,titem.getLabel().length()-3)+"png");
                    f.createNewFile();
                    ImageIO.write(((Tmp)titem.getDataPanel()).getImage(),"png",f);
                }
                filelist.add(f);
                System.out.println(f.getAbsolutePath());
            }
        }
        
        return filelist;
    }

    public void deleteTransferData(){
        // The files are deleted first because a directory can only be removed once it is empty.
        // The directory itself is left to be deleted at exit.
        File[] files=tempdir.listFiles();
        
        for (int i=0;i<files.length;i++){
            files[i].delete();
        }
        tempdir.deleteOnExit();
        tempdir=null;
    }    

}
