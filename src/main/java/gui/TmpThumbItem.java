/*
 * Thumbnail for one Tmp that starts drags and keeps the Tmp scaled to fit its parent. A drag
 * relies on the owning TmpThumbPanel in three ways. Its transfer handler draws the drag icon, its
 * export type picks which icon, and the panel itself is the transferable, so setThumbPanel must
 * have been called first. getSortObject supplies the key for whichever sort criterion the panel
 * names.
 */
package gui;

import gui.thumbpanel.ThumbItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.UIManager;

import tmp.Tmp;

/**
 * A thumbnail item showing a Tmp that acts as a drag source.
 */
public class TmpThumbItem extends ThumbItem implements DragGestureListener, DragSourceListener{
    Tmp tmp;

    public TmpThumbItem(Tmp newTmp,String title) {
        super(newTmp,title);
        tmp=newTmp;
        // The Tmp is a component here, and any ancestor resize reruns the fit in
        // tmpAncestorResized.
        newTmp.addHierarchyBoundsListener(new HierarchyBoundsListener(){

            public void ancestorMoved(HierarchyEvent evt) {
            }

            public void ancestorResized(HierarchyEvent evt){
                tmpAncestorResized(evt);
            }
        
        });
        DragSource dragSource=DragSource.getDefaultDragSource();

        dragSource.createDefaultDragGestureRecognizer(this,DnDConstants.ACTION_MOVE,this);
    }

    public void dragGestureRecognized(DragGestureEvent e){
            e.startDrag(null,
            ((ImportExportTransferHandler)((TmpThumbPanel)thumbpanel).getTransferHandler()).
                        getIcon(tmp.getImage(),false,((TmpThumbPanel)thumbpanel).getExportType()),
                        new Point(0,0),((TmpThumbPanel)thumbpanel),this);
    }

    public void dragDropEnd(DragSourceDropEvent e){
    }

    public void dragEnter(DragSourceDragEvent e){
    }

    public void dragExit(DragSourceEvent e){
    }

    public void dragOver(DragSourceDragEvent e){
    }

    public void dropActionChanged(DragSourceDragEvent e){
    }

    private void tmpAncestorResized(HierarchyEvent evt){
        // The Tmp is scaled down to 80% of its parent in the tighter direction, and otherwise
        // shown at full size. For example, a 500x300 parent and a 600x200 Tmp give min(400/600,
        // 240/200) = 0.667 and a preferred width of 400. The preferred height is always 80% of the
        // parent, here 240.
        if ((tmp.getTmpWidth()>tmp.getParent().getWidth()*.8)||(tmp.getTmpHeight()>tmp.getParent().getHeight()*.8))
            tmp.setScale((float)Math.min(tmp.getParent().getWidth()*.8/tmp.getTmpWidth(),tmp.getParent().getHeight()*.8/tmp.getTmpHeight()));
        else
            tmp.setScale(1);
        tmp.setPreferredSize(new Dimension((int)(tmp.getTmpWidth()*tmp.getScale()),(int)(tmp.getParent().getHeight()*.8)));
    }

    public void paint(Graphics g){
        // The rounded fill is painted before the inherited painting so that painting lands on top
        // of it. Selected items get a blue tint.
        if (!isSelected())
            g.setColor(UIManager.getDefaults().getColor("control"));
        else{
            g.setColor(new Color(150,150,204));
        }

        g.fillRoundRect(pn_thumbframe.getX(),pn_thumbframe.getY(),
                        pn_thumbframe.getWidth()-2,pn_thumbframe.getHeight()-2,10,10);
        super.paint(g);
    }
    
    public Object getSortObject(int priority){
        if (thumbpanel.getSortObjectName(priority).equals("title"))
            return toString();
        else if (thumbpanel.getSortObjectName(priority).equals("tilecount"))
            return new Integer(tmp.getUsedTileCount());
        else
            return new Integer(0);
    }
}
