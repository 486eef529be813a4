/*
 * Side panel with a Tmp preview above tabs for its palette, some size values and its radar colors.
 * The constructor builds plain placeholder panels, and setTmp swaps in a SelectableTmp, a
 * DnDPalettePanel and a RadarColorPanel for the given Tmp. Palette edits and the autocolor button
 * are not handled here. They are re-fired as property changes on this panel, "palettechange"
 * carrying the edited palette and "autoradarcolor" as a bare signal, for an outside listener to
 * act on.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import tmp.SelectableTmp;
import tmp.Tmp;

import util.DnDPalettePanel;

public class TmpInfoPanel extends JPanel {
    private Tmp tmp;

    /**
     * setTmp adds this listener to every palette panel it creates, so palette edits reach
     * pn_colorviewPropertyChange.
     */
    private PropertyChangeListener palettechangelistener=new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            pn_colorviewPropertyChange(evt);
        }
    };

    private JButton bt_autocolor;
    private JComboBox cb_left;
    private JPanel pn_colorview;
    private JPanel pn_image;
    private JPanel pn_info;
    private JPanel pn_palette;
    private JPanel pn_prev;
    private JPanel pn_radar;
    private JPanel pn_radarcolor;
    private JSplitPane sp_split;
    private JTextArea ta_info;
    private JTabbedPane tp_tabs;
    
    public TmpInfoPanel() {
        initComponents();
    }

    private void initComponents() {
        sp_split = new JSplitPane();
        pn_prev = new JPanel();
        tp_tabs = new JTabbedPane();
        pn_palette = new JPanel();
        pn_colorview = new JPanel();
        pn_info = new JPanel();
        ta_info = new JTextArea();
        pn_radar = new JPanel();
        pn_image = new JPanel();
        pn_radarcolor = new JPanel();
        cb_left = new JComboBox();
        bt_autocolor = new JButton();

        setLayout(new BorderLayout());

        sp_split.setBorder(null);
        sp_split.setDividerLocation(200);
        sp_split.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A weight of 1.0 gives all extra height to the preview on top, so the tabs keep their
        // size when the panel grows.
        sp_split.setResizeWeight(1.0);
        sp_split.setContinuousLayout(true);
        pn_prev.setMinimumSize(new Dimension(10, 100));
        sp_split.setLeftComponent(pn_prev);

        tp_tabs.setMinimumSize(new Dimension(103, 200));
        pn_colorview.setPreferredSize(new Dimension(100, 120));

        pn_palette.add(pn_colorview);

        tp_tabs.addTab("palette", pn_palette);

        pn_info.setLayout(new BorderLayout());

        ta_info.setColumns(20);
        ta_info.setEditable(false);
        ta_info.setRows(5);
        // Disabled and transparent, the text area only displays values and blends into the tab
        // background.
        ta_info.setEnabled(false);
        ta_info.setOpaque(false);
        pn_info.add(ta_info, BorderLayout.CENTER);

        tp_tabs.addTab("info", pn_info);

        pn_radar.setLayout(new BorderLayout());

        pn_image.add(pn_radarcolor);
        pn_radar.add(pn_image, BorderLayout.CENTER);

        // Index 0 selects the left radar colors and index 1 the right ones; cb_leftActionPerformed
        // and setTmp both read it.
        cb_left.setModel(new DefaultComboBoxModel(new String[]{"left","right"}));
        cb_left.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cb_leftActionPerformed(evt);
            }
        });

        pn_radar.add(cb_left, BorderLayout.SOUTH);

        bt_autocolor.setText("autocolor");
        bt_autocolor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bt_autocolorActionPerformed(evt);
            }
        });

        pn_radar.add(bt_autocolor, BorderLayout.NORTH);

        tp_tabs.addTab("radar", pn_radar);

        sp_split.setRightComponent(tp_tabs);

        add(sp_split, BorderLayout.CENTER);
    }

    private void bt_autocolorActionPerformed(ActionEvent evt) {
        // Both values are null. Component only suppresses pairs that are equal and non-null, so
        // the event still fires and works as a plain signal.
        firePropertyChange("autoradarcolor",null,null);
    }

    private void cb_leftActionPerformed(ActionEvent evt) {
        // The cast expects setTmp to have put a RadarColorPanel in place. showRadarLeft does not
        // repaint by itself, hence the repaint below.
        if (cb_left.getSelectedIndex()==0)
            ((RadarColorPanel)pn_radarcolor).showRadarLeft(true);
        else
            ((RadarColorPanel)pn_radarcolor).showRadarLeft(false);
        pn_radarcolor.repaint();
    }

    private void pn_colorviewPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("palettechange")) {
            System.out.println("palettechange");
            // The event is re-fired on this panel with the palette panel's current palette as the
            // new value, so outside listeners need not know about the inner panel.
            firePropertyChange("palettechange",null,((DnDPalettePanel)pn_colorview).getPalette());
            pn_colorview.repaint();
        }        
    }
    
    public void setTmp(Tmp newTmp){
        tmp=newTmp;
        // The new component gets the same minimum size as the placeholder, so the divider cannot
        // squeeze the preview below 100 pixels.
        pn_prev=new SelectableTmp(newTmp);
        pn_prev.setMinimumSize(new Dimension(10, 100));
        sp_split.setLeftComponent(pn_prev);

        pn_palette.remove(pn_colorview);
        pn_colorview=new DnDPalettePanel(newTmp.getPalette());
        pn_colorview.setPreferredSize(new Dimension(100, 120));
        pn_colorview.addPropertyChangeListener(palettechangelistener);
        pn_palette.add(pn_colorview,BorderLayout.CENTER);
        
        // The new radar panel takes the combo's current choice, so the view matches the visible
        // selection.
        pn_image.remove(pn_radarcolor);
        pn_radarcolor=new RadarColorPanel(newTmp);
        if (cb_left.getSelectedIndex()==0)
            ((RadarColorPanel)pn_radarcolor).showRadarLeft(true);
        else
            ((RadarColorPanel)pn_radarcolor).showRadarLeft(false);
        pn_image.add(pn_radarcolor,BorderLayout.CENTER);
        
        ta_info.setText("cblocks_x: "+newTmp.getCBlocksX()+"\ncblocks_y: "+newTmp.getCBlocksY()+"\ncx: "+newTmp.getCX()+"\ncy: "+newTmp.getCY());
        repaint();
    }
}
