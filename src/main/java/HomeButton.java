import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A touch button of two images: pressed (0 or 1) picks the one drawn.
 */
public final class HomeButton {
    int x, y, width, height;
    int pressed;
    private Image[] images;

    public HomeButton(int x, int y, String upImage, String downImage) throws IOException {
        this.x = x;
        this.y = y;
        this.images = new Image[] {Image.createImage(upImage), Image.createImage(downImage)};
        this.width = this.images[0].getWidth();
        this.height = this.images[0].getHeight();
    }

    public final void draw(Graphics graphics) {
        graphics.drawImage(this.images[this.pressed], this.x, this.y, 20);
    }

    private boolean contains(int x, int y) {
        return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
    }

    public final boolean press(int x, int y) {
        if (this.contains(x, y)) {
            this.pressed = 1;
            return true;
        }
        return false;
    }

    /**
     * A release inside a pressed button clicks it. A press that ends elsewhere stays set.
     */
    public final boolean release(int x, int y) {
        if (this.pressed == 1 && this.contains(x, y)) {
            this.pressed = 0;
            return true;
        }
        return false;
    }
}
