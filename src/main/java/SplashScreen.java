import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The splash: splashImage on white for 25 frames, then image, then the menu.
 */
public final class SplashScreen {
    public Shooting midlet;
    public int frames;
    public Image splashImage;
    public Image image;
    public int width;
    public int height;

    /**
     * Made inside the MainCanvas constructor, before midlet.canvas is set: the size comes from
     * the midlet, which takes it before it makes the canvas.
     */
    public SplashScreen(final Shooting midlet) {
        this.midlet = midlet;
        this.width = midlet.canvasWidth;
        this.height = midlet.canvasHeight;
        try {
            this.splashImage = Image.createImage("/splash0.png");
            this.image = Image.createImage("/splash1.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the menu, which MainCanvas.enterMenu needs.
     */
    public final void loadMenu() {
        this.midlet.canvas.menu = new MenuScreen(this.midlet);
    }
}
