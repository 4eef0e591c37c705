/**
 * A shot or a falling pickup. Type 0 (the player's shots, and the enemies' type-0 shots) moves up;
 * type 1 (an enemy shot) and 2, 3 (weapon pickups) move down.
 */
public final class Bullet extends ListNode {
    int x;
    int y;
    int type;
    private GameScreen game;
    private int speed;

    /**
     * SpriteList.add records the list that holds it.
     */
    public Bullet(int x, int y, int type, GameScreen game, SpriteList list, int speed) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.game = game;
        this.speed = speed;
    }

    /**
     * Moves speed px, and leaves its list once off the screen on the side it moves toward, so
     * pickups dropped above the top edge fall in.
     */
    public final void update() {
        this.y += this.type == 0 ? -this.speed : this.speed;
        if (this.type == 0 ? this.y < -10 : this.y > this.game.screenHeight) {
            this.remove();
        }
    }
}
