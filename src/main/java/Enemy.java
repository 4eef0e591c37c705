/**
 * An enemy of a wave. It flies with its formation, dives at the player when GameScreen's
 * attackTimer reaches its attackTime, and explodes once killed.
 */
public final class Enemy extends ListNode {
    /**
     * Formations, up to about 700 px wide, wrap round every 720 px.
     */
    private static final int WRAP = 720;

    int x;
    int y;
    int startX;
    int startY;
    int type;
    int health;
    /**
     * 1 to 7 while the explosion plays.
     */
    int frame;
    int dying;
    /**
     * The attackTimer value at which it dives; 0: none.
     */
    int attackTime;
    private GameScreen game;
    /**
     * Its place in the formation.
     */
    private int homeX;

    /**
     * SpriteList.add records the list that holds it. Each completed ten-level cycle adds a hit.
     */
    public Enemy(int x, int y, int type, GameScreen game, SpriteList list, int loops) {
        this.x = this.startX = this.homeX = x;
        this.y = this.startY = y;
        this.type = type;
        this.game = game;
        this.health = loops + 1;
    }

    public final void update(int level) {
        if (this.dying == 1) {
            this.frame++;
            if (this.frame > 7) {
                this.remove();
            }
            return;
        }
        // Waves from level 2 on start partly above the top and come down 70 px.
        final int pace = 2 + (level >> 1);
        final int rowY = this.startY + (level < 2 ? 0 : 70);
        if (this.attackTime != 0 && this.game.attackTimer >= this.attackTime) {
            this.homeX = this.wrap(this.homeX + pace);
            this.y += 4 + (level >> 1);
            // Steers toward the player's column, 4 px a tick at most.
            this.x += Math.max(-4, Math.min(4, this.game.playerX - 18 - this.x));
            if (this.y > this.game.screenHeight) {
                // Back in from the top, over its place, down to its row.
                this.attackTime = 0;
                this.x = this.homeX;
                this.y = -30;
            }
        }
        else {
            this.x = this.homeX = this.wrap(this.x + pace);
            if (this.y < rowY) {
                this.y = Math.min(this.y + 2, rowY);
            }
        }
    }

    private int wrap(int x) {
        return x > this.game.screenWidth ? x - WRAP : x;
    }
}
