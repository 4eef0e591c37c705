import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A touch button of two images: pressed (0 or 1) picks the one drawn.
 */
public final class HomeButton {
    public int x;
    public int y;
    public int width;
    public int height;
    public int pressed;
    private Image[] images;

    public HomeButton(final int x, final int y, final String upImage, final String downImage) throws IOException {
        this.x = x;
        this.y = y;
        this.images = new Image[] {Image.createImage(upImage), Image.createImage(downImage)};
        this.width = this.images[0].getWidth();
        this.height = this.images[0].getHeight();
    }

    public final void draw(final Graphics graphics) {
        graphics.drawImage(this.images[this.pressed], this.x, this.y, 20);
    }

    private boolean contains(final int x, final int y) {
        return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
    }

    /**
     * A press inside marks the button pressed.
     */
    public final boolean press(final int x, final int y) {
        if (this.contains(x, y)) {
            this.pressed = 1;
            return true;
        }
        return false;
    }

    /**
     * A release inside a pressed button clicks it. A press that ends elsewhere stays set.
     */
    public final boolean release(final int x, final int y) {
        if (this.pressed == 1 && this.contains(x, y)) {
            this.pressed = 0;
            return true;
        }
        return false;
    }
}
