package util;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class PalettePanel extends JPanel{
    private Palette pal;
    private int columns;
    
    public PalettePanel(Palette pal,int columns){
        this.pal=pal;
        this.columns=columns;
        initComponents();
        setPalette(pal);
    }
    
    private void initComponents(){
        // Rows are round(0.4 + count/columns), so 256/8 gives 32 and 244/8 gives 31. They are
        // fixed here and are not recomputed by setPalette.
        setLayout(new GridLayout((int)Math.round(.4+pal.getColorCount()/(float)columns),columns));
    }

    public void setPalette(Palette pal){
        this.pal=pal;
        removeAll();
        // Adds one plain panel per color, using its background as the swatch.
        for(int i=0;i<pal.getColorCount();i++){
            add(new JPanel());
            getComponent(i).setBackground(pal.getColor(i));
        }
        repaint();
    }
    
    public Palette getPalette(){
        return pal;
    }
    
}
