/*
 * Test window that fills a ThumbPanel with one TmpThumbItem for each .tem file in a resource
 * directory. Each item is decoded with one shared palette loaded from a palette file, and two
 * combo boxes let the user regroup and resort the items. The constructor loads the palette and the
 * items before initComponents puts the panel in the center and the combo row at the top. A
 * selection in either combo box passes both current choices to the panel, sorts the items and lays
 * the panel out again. main builds and shows the window on the event dispatch thread.
 */
package valdalor;

import gui.TmpThumbItem;
import gui.thumbpanel.ThumbPanel;

import java.io.File;

import javax.swing.JFrame;

import tmp.Tmp;

import util.Palette;

public class ThumbpanelTest extends JFrame {
    private ThumbPanel thumbpanel;
    private Palette pal=new Palette();
    
    //-----GUI
    private javax.swing.JComboBox cb_group;
    private javax.swing.JComboBox cb_sort;
    private javax.swing.JPanel pn_combos;

    public ThumbpanelTest() {
        // Paths are relative to the working directory.
        pal.loadCncPal(new File("Recources//isotem.pal"));
        File dir=new File("Recources//testtem");
        thumbpanel=new ThumbPanel();
        for(int i=0;i<dir.listFiles().length;i++){
            if(dir.listFiles()[i].getName().endsWith(".tem")){
                System.out.println(dir.listFiles()[i].getName());
                Tmp tmp=new Tmp(dir.listFiles()[i],pal);
                TmpThumbItem ti=new TmpThumbItem(tmp,dir.listFiles()[i].getName());
                thumbpanel.add(ti);
            }
        }
        initComponents();
        // Set after the pack inside initComponents, so this fixed 800x600 size replaces the packed
        // size.
        setSize(800,600);
    }
    
    private void initComponents(){
        pn_combos=new javax.swing.JPanel();
        cb_group=new javax.swing.JComboBox();
        cb_sort=new javax.swing.JComboBox();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // The items added in the constructor fill the center.
        getContentPane().add(thumbpanel, java.awt.BorderLayout.CENTER);

        pn_combos.setLayout(new javax.swing.BoxLayout(pn_combos, javax.swing.BoxLayout.X_AXIS));

        cb_group.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "<none>", "title", "tilecount" }));
        cb_group.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resortList(evt);
            }
        });
        pn_combos.add(cb_group);

        cb_sort.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "title", "tilecount" }));
        cb_sort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resortList(evt);
            }
        });
        pn_combos.add(cb_sort);

        getContentPane().add(pn_combos, java.awt.BorderLayout.NORTH);
        pack();
    }
    
    private void resortList(java.awt.event.ActionEvent evt) {
        // Both selections are sent on every change, so changing one box also reapplies the other
        // box's current choice.
        thumbpanel.setGroupAndSortAttributes((String)cb_group.getSelectedItem(),(String)cb_sort.getSelectedItem());
        thumbpanel.sortItems();
        thumbpanel.validate();
    }
    
    public static void main(String args[]){
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ThumbpanelTest().setVisible(true);
            }
        });
    }
        
}
