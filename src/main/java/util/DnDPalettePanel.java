/*
 * Shows a palette as a grid of color swatches with its name centered underneath, and installs a
 * PaletteImportHandler as its transfer handler. The swatch grid is an 8-column PalettePanel added
 * first, so setPalette and getPalette reach it as component 0. setPalette also changes the label
 * and fires a "palettechange" property event that carries the new palette. For data transfer the
 * panel offers only the Java file-list flavor.
 */
package util;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DnDPalettePanel extends JPanel implements Transferable{
    private JPanel jp_colors;
    private JLabel lb_name;
    
    public DnDPalettePanel(Palette pal){
        // The palette must already have a color table, because PalettePanel sizes its grid from
        // the palette's color count.
        jp_colors=new PalettePanel(pal,8);
        initComponents();
        lb_name.setText(pal.getName());
        setTransferHandler(new PaletteImportHandler());
    }
    
    private void initComponents(){
        lb_name = new JLabel();
        setLayout(new BorderLayout(5,5));
        
        add(jp_colors,BorderLayout.CENTER);
        
        lb_name.setHorizontalAlignment(SwingConstants.CENTER);
        lb_name.setText("jLabel1");
        add(lb_name,BorderLayout.SOUTH);
    }
    
    public void setPalette(Palette pal){
        ((PalettePanel)getComponent(0)).setPalette(pal);
        lb_name.setText(pal.getName());
        firePropertyChange("palettechange", null, pal);
    }
    
    public Palette getPalette(){
        return ((PalettePanel)getComponent(0)).getPalette();
    }

    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] dflist=new DataFlavor[1];
        dflist[0]=DataFlavor.javaFileListFlavor;
        return dflist;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.isFlavorJavaFileListType();
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return null;
    }
}
