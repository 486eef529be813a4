/*
 * Draws each tile of a Tmp with a non-zero index as a small diamond in its left or right radar
 * color, placed on a grid taken from the tile positions. The constructor runs the same position
 * formula as paint to find the largest offsets and size the panel, so the two formulas must stay
 * in step.
 */
package gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

import tmp.Tmp;

public class RadarColorPanel extends JPanel {
    private Tmp tmp;
    private int size=9;
    private boolean left=true;

    public RadarColorPanel(Tmp newTmp) {
        int posx;
        int posy;
        int maxx=0;
        int maxy=0;

        tmp=newTmp;
        initComponents();
        for (int i=0;i<newTmp.getTileCount();i++){
            if (newTmp.getTile(i).getIndex()!=0){
                // Example with size 9: cx 48 and x 72 give 72/24*10+1 = 31. Vertical steps are 5
                // pixels, since size/2+1 is 5.
                posx=newTmp.getTile(i).getX()/(newTmp.getCX()/2)*(size+1)+1;
                posy=(newTmp.getTile(i).getY()+newTmp.getTile(i).getH()*12)/(newTmp.getCY()/2)*(size/2+1)+1;
                if (maxx<posx)
                    maxx=posx;
                if (maxy<posy)
                    maxy=posy;
            }
        }
        // Each diamond is 20 pixels wide from posx and 9 rows tall from posy, hence the margins
        // added to the largest offsets.
        setPreferredSize(new Dimension(maxx+(size+1)*2,maxy+size+1));
    }
    
    private void initComponents() {
    }

    public void paint(Graphics g) {
        super.paint(g);
        int posx;
        int posy;
        for (int i=0;i<tmp.getTileCount();i++){
            if (tmp.getTile(i).getIndex()!=0){
                if (left)
                    g.setColor(tmp.getTile(i).getRadarLeftColor());
                else
                    g.setColor(tmp.getTile(i).getRadarRightColor());
                
                posx=tmp.getTile(i).getX()/(tmp.getCX()/2)*(size+1)+1;
                posy=(tmp.getTile(i).getY()+tmp.getTile(i).getH()*12)/(tmp.getCY()/2)*(size/2+1)+1;
                // The top half widens by 2 px each row and the second loop narrows it back. With
                // size 9 that is 5 rows, then 4.
                for (int j=0;j<=(size/2);j++){
                    g.drawLine(posx+size-1-j*2,posy+j,posx+size+2+j*2,posy+j);
                }
                for (int j=0;j<(size/2);j++){
                    g.drawLine(posx+size-1-j*2,posy+size-j-1,posx+size+2+j*2,posy+size-j-1);
                }

            }
        }
    }
    
    public void showRadarLeft(boolean left){
        // This only takes effect on the next paint, so the caller has to repaint.
        this.left=left;
    }
}
