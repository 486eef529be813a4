package gui.thumbpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * A panel of ThumbItems that wraps them across its width. Items can be sorted, and grouped under
 * headers, by the attributes set with setGroupAndSortAttributes. A click on an item is told to the
 * listeners of the property "itemclicked", with the item as the new value.
 */
public class ThumbPanel extends JPanel {
    private static final int GAP=5;
    
    private List thumbitems=new Vector();
    private String[] sortobjectnames={"<none>","title"};
    private JPanel pn_items;

    public ThumbPanel() {
        initComponents();
    }
    
    private void initComponents(){
        pn_items=new JPanel();
        
        setLayout(new BorderLayout());
        pn_items.setLayout(new ThumbLayout());
        add(pn_items,BorderLayout.CENTER);
    }
    
    public void add(ThumbItem item){
        item.setThumbPanel(this);
        thumbitems.add(item);
        showItems();
    }
    
    /**
     * True when an item with the same label is there already.
     */
    public boolean contains(ThumbItem item){
        Iterator iterator=thumbitems.listIterator();
        
        while (iterator.hasNext()){
            if (((ThumbItem)iterator.next()).getLabel().equals(item.getLabel()))
                return true;
        }
        return false;
    }
    
    public List getThumbItems(){
        return thumbitems;
    }
    
    public void setGroupAndSortAttributes(String group,String sort){
        sortobjectnames[0]=group;
        sortobjectnames[1]=sort;
    }
    
    /**
     * Priority 0 is the group attribute, 1 the sort attribute.
     */
    public String getSortObjectName(int priority){
        return sortobjectnames[priority];
    }
    
    public void sortItems(){
        Collections.sort(thumbitems,new Comparator(){
            public int compare(Object o1,Object o2){
                int order=((Comparable)((ThumbItem)o1).getSortObject(0)).compareTo(((ThumbItem)o2).getSortObject(0));
                if (order==0)
                    order=((Comparable)((ThumbItem)o1).getSortObject(1)).compareTo(((ThumbItem)o2).getSortObject(1));
                return order;
            }
        });
        showItems();
    }
    
    /**
     * Clicking selects the item alone; with control it is added to or taken out of the selection.
     */
    void itemClicked(ThumbItem item,boolean control){
        Iterator iterator=thumbitems.listIterator();
        ThumbItem titem;
        
        while (iterator.hasNext()){
            titem=(ThumbItem)iterator.next();
            if (titem==item)
                titem.setSelected(control ? !titem.isSelected() : true);
            else if (!control)
                titem.setSelected(false);
        }
        firePropertyChange("itemclicked",null,item);
    }
    
    /**
     * Lays the items out again in list order. With a group attribute, each run of items with the
     * same group value stands under a header that shows that value.
     */
    private void showItems(){
        Iterator iterator=thumbitems.listIterator();
        ThumbItem titem;
        Object group=null;
        
        pn_items.removeAll();
        while (iterator.hasNext()){
            titem=(ThumbItem)iterator.next();
            if (!getSortObjectName(0).equals("<none>") && !titem.getSortObject(0).equals(group)){
                group=titem.getSortObject(0);
                pn_items.add(new JLabel(group.toString()));
            }
            pn_items.add(titem);
        }
        revalidate();
        repaint();
    }
    
    /**
     * Places the components left to right in rows no wider than the panel; a header (a JLabel)
     * takes a row of its own. In a scroll pane the width is the viewport's, so the preferred height
     * is that of the wrapped rows.
     */
    private class ThumbLayout implements LayoutManager {
        public void addLayoutComponent(String name,Component comp){
        }
        
        public void removeLayoutComponent(Component comp){
        }
        
        public Dimension preferredLayoutSize(Container parent){
            Container outer=getParent() instanceof JViewport ? getParent() : ThumbPanel.this;
            return layoutItems(parent,outer.getWidth(),false);
        }
        
        public Dimension minimumLayoutSize(Container parent){
            return preferredLayoutSize(parent);
        }
        
        public void layoutContainer(Container parent){
            layoutItems(parent,parent.getWidth(),true);
        }
        
        private Dimension layoutItems(Container parent,int width,boolean place){
            int x=GAP,y=GAP,rowheight=0,maxx=0;
            boolean newrow=false;
            Component comp;
            Dimension size;
            
            if (width<=0)
                width=Integer.MAX_VALUE;
            for (int i=0;i<parent.getComponentCount();i++){
                comp=parent.getComponent(i);
                size=comp.getPreferredSize();
                if (x>GAP && (newrow || comp instanceof JLabel || x+size.width+GAP>width)){
                    x=GAP;
                    y+=rowheight+GAP;
                    rowheight=0;
                }
                if (place)
                    comp.setBounds(x,y,size.width,size.height);
                x+=size.width+GAP;
                maxx=Math.max(maxx,x);
                rowheight=Math.max(rowheight,size.height);
                newrow=comp instanceof JLabel;
            }
            return new Dimension(maxx,y+rowheight+GAP);
        }
    }
}
