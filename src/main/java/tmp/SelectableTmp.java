/*
 * Builds a clickable copy of a Tmp's layout from image panels: a first pass adds a panel for each
 * tile image and its extra graphics, and a second pass adds a hidden Z-image panel for each of
 * those, in the same order. Pressing a tile shows the Z panels of that tile and of the extra
 * graphics right after it, and restores every other image. This relies on child i and child i + N
 * pairing with Tmp component i, where N is the Tmp's component count.
 */
package tmp;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteLayout;

import util.ImagePanel;

public class SelectableTmp extends JPanel {

    private Tmp tmp;
    /**
     * True where the Tmp's component at that position is a TmpTileExtra; read as extra[i + 1] to
     * find a tile's extra graphics directly after it.
     */
    private boolean[] extra;

    public SelectableTmp(Tmp tmp) {
        extra = new boolean[tmp.getComponentCount()];
        for (int i = 0; i < tmp.getComponentCount(); i++) {
            extra[i] = false;
            if (tmp.getComponent(i) instanceof TmpTileExtra) {
                extra[i] = true;
            }
            if (tmp.getComponent(i) instanceof TmpTile) {
                ImagePanel ipanel = new ImagePanel(((TmpTile) tmp.getComponent(i)).getImage());
                ipanel.setLocation(tmp.getComponent(i).getX(), tmp.getComponent(i).getY());
                // Only tile panels get this listener, so the handler only ever hides a tile's
                // image panel, never an extra graphics panel.
                ipanel.addMouseListener(mousepressedadapter);
                pn_tmp.add(ipanel);
                if (((TmpTile) tmp.getComponent(i)).hasExtraGraphics()) {
                    ipanel = new ImagePanel(((TmpTile) tmp.getComponent(i)).getExtraGraphics().getImage());
                    ipanel.setLocation(((TmpTile) tmp.getComponent(i)).getExtraGraphics().getX(),
                            ((TmpTile) tmp.getComponent(i)).getExtraGraphics().getY());
                    pn_tmp.add(ipanel);
                }
            }
        }
        // Runs after the first pass, so every Z panel lands at its image panel's index plus N, and
        // all of them start hidden.
        for (int i = 0; i < tmp.getComponentCount(); i++) {
            if (tmp.getComponent(i) instanceof TmpTile) {
                ImagePanel ipanel = new ImagePanel(((TmpTile) tmp.getComponent(i)).getZImage());
                ipanel.setLocation(tmp.getComponent(i).getX(), tmp.getComponent(i).getY());
                ipanel.setVisible(false);
                pn_tmp.add(ipanel);
                if (((TmpTile) tmp.getComponent(i)).hasExtraGraphics()) {
                    ipanel = new ImagePanel(((TmpTile) tmp.getComponent(i)).getExtraGraphics().getZImage());
                    ipanel.setLocation(((TmpTile) tmp.getComponent(i)).getExtraGraphics().getX(),
                            ((TmpTile) tmp.getComponent(i)).getExtraGraphics().getY());
                    ipanel.setVisible(false);
                    pn_tmp.add(ipanel);
                }
            }
        }
        this.tmp = tmp;
        initComponents();
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());

        pn_tmp.setLayout(new AbsoluteLayout());

        this.add(pn_tmp, BorderLayout.CENTER);
    }

    /**
     * With N = 3 and components tile, extra, tile, children 0 to 2 are images and 3 to 5 are Z
     * images. Pressing child 0 hides it and shows 3, and since extra[1] is true, child 1 is hidden
     * and 4 shown.
     */
    private void tileMousePressed(MouseEvent evt) {
        for (int i = 0; i < tmp.getComponentCount(); i++) {
            if (pn_tmp.getComponent(i) instanceof JPanel) {
                pn_tmp.getComponent(i).setVisible(true);
            }
        }
        for (int i = 0; i < tmp.getComponentCount(); i++) {
            if (pn_tmp.getComponent(i + tmp.getComponentCount()) instanceof JPanel) {
                pn_tmp.getComponent(i + tmp.getComponentCount()).setVisible(false);
            }
        }

        evt.getComponent().setVisible(false);
        for (int i = 0; i < tmp.getComponentCount(); i++) {
            if (pn_tmp.getComponent(i).isVisible() == false) {
                pn_tmp.getComponent(i + tmp.getComponentCount()).setVisible(true);

                // Keeps extra[i + 1] inside the array for the last component.
                if (i < tmp.getComponentCount() - 1) {
                    if (extra[i + 1] == true) {
                        pn_tmp.getComponent(i + 1).setVisible(false);
                        pn_tmp.getComponent(i + 1 + tmp.getComponentCount()).setVisible(true);
                    }
                }
            }
        }
    }
    private MouseAdapter mousepressedadapter = new MouseAdapter() {

        public void mousePressed(MouseEvent evt) {
            tileMousePressed(evt);
        }
    };
    private JPanel pn_tmp = new JPanel();
}
