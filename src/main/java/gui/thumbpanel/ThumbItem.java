package gui.thumbpanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One item of a ThumbPanel: its data panel in a fixed-size picture area above its title. A click
 * selects it alone, a Ctrl-click adds it to or takes it out of the selection. A press on a selected
 * item leaves the selection as it is, so a drag from it carries every selected item.
 */
public abstract class ThumbItem extends JPanel {
    private static final Dimension PICTURESIZE=new Dimension(100,80);
    
    protected ThumbPanel thumbpanel;
    protected JPanel pn_thumbframe;
    private JPanel pn_data;
    private JPanel pn_picture;
    private JLabel lb_title;
    private boolean selected=false;
    private boolean pressedselected=false;

    public ThumbItem(JPanel dataPanel,String title) {
        pn_data=dataPanel;
        initComponents();
        lb_title.setText(title);
    }
    
    private void initComponents(){
        pn_thumbframe=new JPanel();
        pn_picture=new JPanel();
        lb_title=new JLabel();
        
        // Not opaque, so the frame that a subclass paints behind the children shows through.
        setOpaque(false);
        pn_thumbframe.setOpaque(false);
        pn_picture.setOpaque(false);
        pn_data.setOpaque(false);
        
        pn_thumbframe.setLayout(new BoxLayout(pn_thumbframe,BoxLayout.Y_AXIS));
        pn_thumbframe.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        
        // The BoxLayout keeps the picture area at one size whatever the title's width.
        pn_picture.setLayout(new GridBagLayout());
        pn_picture.setPreferredSize(PICTURESIZE);
        pn_picture.setMinimumSize(PICTURESIZE);
        pn_picture.setMaximumSize(PICTURESIZE);
        pn_picture.setAlignmentX(Component.CENTER_ALIGNMENT);
        pn_picture.add(pn_data);
        pn_thumbframe.add(pn_picture);
        
        lb_title.setAlignmentX(Component.CENTER_ALIGNMENT);
        pn_thumbframe.add(lb_title);
        
        add(pn_thumbframe);
        
        addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent evt){
                itemMousePressed(evt);
            }
            
            public void mouseClicked(MouseEvent evt){
                itemMouseClicked(evt);
            }
        });
    }
    
    /**
     * An item that is not selected is selected at the press; a selected one only at the click, which
     * does not come when the press starts a drag.
     */
    private void itemMousePressed(MouseEvent evt){
        pressedselected=selected;
        if (thumbpanel!=null && !pressedselected)
            thumbpanel.itemClicked(this,evt.isControlDown());
    }
    
    private void itemMouseClicked(MouseEvent evt){
        if (thumbpanel!=null && pressedselected)
            thumbpanel.itemClicked(this,evt.isControlDown());
    }
    
    public void setThumbPanel(ThumbPanel thumbpanel){
        this.thumbpanel=thumbpanel;
    }
    
    public JPanel getDataPanel(){
        return pn_data;
    }
    
    public String getLabel(){
        return lb_title.getText();
    }
    
    public boolean isSelected(){
        return selected;
    }
    
    void setSelected(boolean selected){
        this.selected=selected;
        repaint();
    }
    
    public String toString(){
        return getLabel();
    }
    
    /**
     * The key the ThumbPanel groups (priority 0) or sorts (priority 1) by; it must be Comparable.
     */
    public abstract Object getSortObject(int priority);
}
