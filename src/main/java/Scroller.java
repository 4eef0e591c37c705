/**
 * The help text's view. clipX and clipY are its top left, x and y its width and height; frame is
 * the y the text is drawn at.
 */
public final class Scroller {
    int clipX, clipY, x, y, textX;
    String text;
    int frame;
    boolean scrollable;
    int pressed;
    /**
     * The y of the last press or drag.
     */
    int counter;

    public Scroller(int clipX, int clipY, int width, int height, String text) {
        this.clipX = this.textX = clipX;
        this.clipY = this.frame = clipY;
        this.x = width;
        this.y = height;
        this.text = text;
    }

    public final boolean press(int x, int y) {
        if (x >= this.clipX && x < this.clipX + this.x && y >= this.clipY && y < this.clipY + this.y) {
            this.pressed = 1;
            this.counter = y;
            return true;
        }
        return false;
    }

    public final boolean release(int x, int y) {
        if (this.pressed == 1) {
            this.pressed = 0;
            return true;
        }
        return false;
    }
}
