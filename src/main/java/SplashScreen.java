import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The splash: splashImage on white for 25 frames, then image, then the menu.
 */
public final class SplashScreen {
    Shooting midlet;
    int frames;
    Image splashImage;
    Image image;
    int width;
    int height;

    /**
     * Made before midlet.canvas is set; the midlet takes the size first.
     */
    public SplashScreen(Shooting midlet) {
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

    public final void loadMenu() {
        this.midlet.canvas.menu = new MenuScreen(this.midlet);
    }
}
