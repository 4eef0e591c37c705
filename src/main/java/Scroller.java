/**
 * The help text's view. clipX and clipY are its top left, width and height its size; textY is
 * the y the text is drawn at.
 */
public final class Scroller {
    int clipX, clipY, width, height, textX;
    String text;
    int textY;
    boolean scrollable;
    int pressed;
    /**
     * The y of the last press or drag.
     */
    int lastY;

    public Scroller(int clipX, int clipY, int width, int height, String text) {
        this.clipX = this.textX = clipX;
        this.clipY = this.textY = clipY;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    public final boolean press(int x, int y) {
        if (x >= this.clipX && x < this.clipX + this.width && y >= this.clipY && y < this.clipY + this.height) {
            this.pressed = 1;
            this.lastY = y;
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
