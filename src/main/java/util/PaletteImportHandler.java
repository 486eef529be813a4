package util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler for DnDPalettePanel. It accepts dropped file lists and loads the first .pal
 * file among them as the panel's palette; a drop without one is refused.
 */
public class PaletteImportHandler extends TransferHandler {
    
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        for(int i=0;i<transferFlavors.length;i++)
            if(transferFlavors[i].isFlavorJavaFileListType())
                return true;
        return false;
    }

    /**
     * comp must be a DnDPalettePanel. Its setPalette fires "palettechange".
     */
    public boolean importData(JComponent comp, Transferable t) {
        try{
            Iterator ifile=((List)t.getTransferData(DataFlavor.javaFileListFlavor)).listIterator();
            File file;
            Palette pal;
            
            while (ifile.hasNext()){
                file=(File)ifile.next();
                if (file.getName().endsWith(".pal")){
                    pal=new Palette();
                    pal.loadCncPal(file);
                    ((DnDPalettePanel)comp).setPalette(pal);
                    return true;
                }
            }
            return false;
        }catch(UnsupportedFlavorException e) {
            System.out.println(""+e);
            return false;
        }catch(IOException e){
            System.out.println(""+e);
            return false;
        }
    }
}
