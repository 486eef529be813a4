/*
 * Builds the editor window: a thumbnail panel inside a scroll pane on the left of a split pane, an
 * info panel on the right, and an export-type combo box along the top. Every "itemclicked" event
 * from the thumbnail panel makes the clicked item's data panel the shown Tmp and passes it to the
 * info panel. Property changes from the info panel are routed by name. "palettechange" gives the
 * new palette to the thumbnail panel and rebuilds the preview when needed. "autoradarcolor" makes
 * the thumbnail panel recompute its radar colours.
 */
package valdalor;

import gui.TmpInfoPanel;
import gui.TmpThumbPanel;
import gui.thumbpanel.ThumbItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFrame;

import tmp.Tmp;

import util.Palette;

/**
 * The editor window: tile files dropped on the thumbnail panel, the clicked item shown in the info
 * panel, and the palette and radar colours set there applied to the selected items.
 */
public class TmpEditor extends JFrame {
    TmpThumbPanel thumbpanel;
    TmpInfoPanel pn_info;
    /**
     * The standard palette, loaded in the constructor and handed to the thumbnail panel with
     * setStandardPal.
     */
    private Palette pal=new Palette();
    /**
     * The Tmp shown in the info panel. Only an "itemclicked" event sets it, so it stays null until
     * the first click.
     */
    private Tmp shownTmp;
    
    //-----GUI
    javax.swing.JComboBox cb_export;
    private javax.swing.JScrollPane sp_thumbs;
    private javax.swing.JSplitPane sp_split;

    public TmpEditor() {
        // Dropped tile files are loaded in the standard palette.
        pal.loadCncPal(new File("Recources//isotem.pal"));
        // Both panels must exist before initComponents, which puts them into the scroll pane and
        // the split pane.
        thumbpanel=new TmpThumbPanel();
        thumbpanel.setStandardPal(pal);
        pn_info=new TmpInfoPanel();
        initComponents();
        // Comes after the pack in initComponents, so the packed size is replaced by a fixed 800 x
        // 600 window.
        setSize(800,600);
    }
    
    private void initComponents(){
        sp_thumbs=new javax.swing.JScrollPane(thumbpanel);
        sp_split=new javax.swing.JSplitPane();
        cb_export=new javax.swing.JComboBox();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        
        // A weight of 1.0 gives all extra width to the left side, so the info panel keeps its
        // width when the window grows.
        sp_split.setResizeWeight(1.0);
        sp_split.setLeftComponent(sp_thumbs);
        sp_split.setRightComponent(pn_info);
        getContentPane().add(sp_split, java.awt.BorderLayout.CENTER);
        
        // cb_exportActionPerformed goes by the index, not the text: 0 is "png" and any other index
        // means "tem".
        cb_export.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "png", "tem" }));
        cb_export.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cb_exportActionPerformed(evt);
            }
        });
        getContentPane().add(cb_export, java.awt.BorderLayout.NORTH);
        
        // Hears only "itemclicked", whose new value is the clicked item. Its data panel is cast to
        // Tmp, so each item on this panel must carry a Tmp as its data panel or the cast throws
        // ClassCastException.
        thumbpanel.addPropertyChangeListener("itemclicked", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                shownTmp=(Tmp)((ThumbItem)evt.getNewValue()).getDataPanel();
                showTmp();
            }
        });
        // Hears every bound property of the info panel, Swing's own ones included.
        // pn_infoPropertyChange acts only on the two names it knows and ignores the rest.
        pn_info.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                pn_infoPropertyChange(evt);
            }
        });
        pack();
    }
    
    private void cb_exportActionPerformed(java.awt.event.ActionEvent evt) {
        if (cb_export.getSelectedIndex()==0)
            thumbpanel.setExportType(TmpThumbPanel.PNGFILE);
        else
            thumbpanel.setExportType(TmpThumbPanel.TEMFILE);
    }
    
    private void pn_infoPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("palettechange")) {
            // The event's new value is the Palette itself, so it can be passed on and then
            // compared by identity with the shown Tmp's palette.
            thumbpanel.setPalette((Palette)evt.getNewValue());
            thumbpanel.repaint();
            // The preview holds the tile images of before, so it is built again when the shown
            // Tmp took the new palette.
            if (shownTmp.getPalette()==evt.getNewValue())
                showTmp();
        } else if (evt.getPropertyName().equals("autoradarcolor")) {
            // The value of this event is not read. The thumbnail panel recomputes the colours, and
            // the info panel is repainted to show them.
            thumbpanel.autoRadarColor();
            pn_info.repaint();
        }
    }
    
    private void showTmp() {
        // Used both for a new click and for a palette change of the shown Tmp. revalidate makes
        // the info panel lay itself out again after setTmp.
        pn_info.setTmp(shownTmp);
        pn_info.revalidate();
    }
    
    public static void main(String args[]){
        // The frame is built and shown on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TmpEditor().setVisible(true);
            }
        });
    }
}
