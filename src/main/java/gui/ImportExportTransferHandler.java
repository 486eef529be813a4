/*
 * Lets a TmpThumbPanel accept dropped file lists and builds the drag icon for items dragged out of
 * it. importData passes the dropped files to the panel's addFiles, exportDone has the panel delete
 * the temporary files its getTransferData wrote, and getIcon draws a small icon from the two
 * images the constructor loads.
 */
package gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ImportExportTransferHandler extends TransferHandler {
    private BufferedImage tmpicon;
    private BufferedImage pngicon;
    
    public ImportExportTransferHandler() {
        // If the read fails the error is only printed, and the icon field stays null.
        URL imageFile = this.getClass().getResource("/resource/tmpicon.png");
        
        try{
            tmpicon = ImageIO.read(imageFile);
        }catch(IOException e){
            System.out.println(" "+e);
        }        
        
        imageFile = this.getClass().getResource("/resource/pngicon.png");
        
        try{
            pngicon = ImageIO.read(imageFile);
        }catch(IOException e){
            System.out.println(" "+e);
        }        
    }
    
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    /**
     * Any file-list flavor among those offered is enough; all other flavors are ignored.
     */
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        for(int i=0;i<transferFlavors.length;i++)
            if(transferFlavors[i].isFlavorJavaFileListType())
                return true;
        return false;
    }

    public boolean importData(JComponent comp, Transferable t) {
        try{
            ((TmpThumbPanel)comp).addFiles((List)t.getTransferData(DataFlavor.javaFileListFlavor));
            return true;
        }catch(UnsupportedFlavorException e) {
            System.out.println(""+e);
            return false;
        }catch(IOException e){
            System.out.println(""+e);
            return false;
        }
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
        ((TmpThumbPanel)data).deleteTransferData();
        super.exportDone(source, data, action);
    }
    
    public Image getIcon(BufferedImage img,boolean stack,int type){
        BufferedImage newicon=new BufferedImage(45,55,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g=newicon.createGraphics();

        // With stack, two copies of the blank icon are drawn shifted left and down. The front icon
        // at 0,0 then covers most of them.
        if (stack){
            g.drawImage(tmpicon,-4,4,null);
            g.drawImage(tmpicon,-2,2,null);
        }
        if (type==TmpThumbPanel.PNGFILE)
            g.drawImage(pngicon,0,0,null);
        else
            g.drawImage(tmpicon,0,0,null);
        if (img!=null){
            // The image is fitted into 25x25 and centred in the 45-pixel width and in a 30-pixel
            // band starting at y=20. Positions are divided by the scale because g.scale scales
            // them too. For example, a 50x100 image gives scale 0.25 and a 12x25 result, drawn at
            // (16,22) by passing (64,88).
            float newscale=(float)Math.min(25./img.getWidth(),25./img.getHeight());
            g.scale(newscale,newscale);
            g.drawImage(img,(int)((45-(int)(img.getWidth()*newscale))/2/newscale),(int)(((30-(int)(img.getHeight()*newscale))/2+20)/newscale),null);
        }
        g.dispose();
        
        return newicon;
    }
}
