/**
 * The help text's view. clipX and clipY are its top left, x and y its width and height; frame is
 * the y the text is drawn at.
 */
public final class Scroller {
    public int clipX;
    public int clipY;
    public int x;
    public int y;
    public int textX;
    public String text;
    public int frame;
    public boolean scrollable;
    public int pressed;
    /**
     * The y of the last press or drag.
     */
    public int counter;

    public Scroller(final int clipX, final int clipY, final int width, final int height, final String text) {
        this.clipX = this.textX = clipX;
        this.clipY = this.frame = clipY;
        this.x = width;
        this.y = height;
        this.text = text;
    }

    /**
     * Takes a press inside the view.
     */
    public final boolean press(final int x, final int y) {
        if (x >= this.clipX && x < this.clipX + this.x && y >= this.clipY && y < this.clipY + this.y) {
            this.pressed = 1;
            this.counter = y;
            return true;
        }
        return false;
    }

    /**
     * Ends a press that it took.
     */
    public final boolean release(final int x, final int y) {
        if (this.pressed == 1) {
            this.pressed = 0;
            return true;
        }
        return false;
    }
}
