/*
 * Transparent panel that draws one image at its top-left corner and takes the image's pixel size
 * as both its preferred and its current size. The image can come from a file, from an existing
 * Image or from a URL. Each constructor then sets the size, turns off opacity and installs a
 * BorderLayout.
 */
package util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImagePanel extends JPanel{
    private Image img;

    //-----Constructors-----
    public ImagePanel(File imageFile){
        try {
            img=ImageIO.read(imageFile);
        } catch (IOException e) {
            System.out.println("Error at reading "+imageFile.getAbsolutePath()+"\n"+e);
        }
        // An image that could not be read leaves the panel empty.
        setPreferredSize(img==null ? new Dimension() : new Dimension(img.getWidth(this),img.getHeight(this)));
        setSize(getPreferredSize());
        // Not opaque, so the parent's background shows around the image.
        setOpaque(false);
        initComponents();
    }
    
    public ImagePanel(Image img){
        this.img=img;
        setPreferredSize(new Dimension(img.getWidth(this),img.getHeight(this)));
        setSize(getPreferredSize());
        setOpaque(false);
        initComponents();
    }
    
    public ImagePanel(URL imageFile){
        // ImageIcon waits until the image is loaded, so its size is known here.
        img=new ImageIcon(imageFile).getImage();
        setPreferredSize(new Dimension(img.getWidth(this),img.getHeight(this)));
        setSize(getPreferredSize());
        setOpaque(false);
        initComponents();
    }
    
    //-----private
    private void initComponents(){
        setLayout(new BorderLayout());
    }
    
    @Override
    public void paint(Graphics g){
        super.paint(g);
        // Drawn after super.paint, so the image covers any child components and borders.
        g.drawImage(img,0,0,this);
    }
}
