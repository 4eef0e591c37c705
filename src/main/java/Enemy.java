/**
 * An enemy of a wave. It flies with its formation, dives at the player when GameScreen's
 * attackTimer reaches its attackTime, and explodes once killed.
 */
public final class Enemy extends ListNode {
    /**
     * Formations repeat every 720 px: one that leaves past the right edge comes back from the
     * left, and up to about 700 px of formation fits in that span.
     */
    private static final int WRAP = 720;

    public int x;
    public int y;
    public int startX;
    public int startY;
    public int type;
    /**
     * Hits still needed; GameScreen counts them down and marks the enemy dying at 0.
     */
    public int health;
    /**
     * 0 while alive; 1 to 7 while the explosion plays.
     */
    public int frame;
    public int dying;
    /**
     * The attackTimer value at which it dives; 0 when no dive is set.
     */
    public int attackTime;
    private GameScreen game;
    /**
     * Where its place in the formation is while it dives.
     */
    private int homeX;

    /**
     * list is the list the enemy is made for; SpriteList.add records the one that holds it. Each
     * completed ten-level cycle (loops) adds a hit.
     */
    public Enemy(final int x, final int y, final int type, final GameScreen game, final SpriteList list, final int loops) {
        this.x = this.startX = this.homeX = x;
        this.y = this.startY = y;
        this.type = type;
        this.game = game;
        this.health = loops + 1;
    }

    public final void update(final int level) {
        if (this.dying == 1) {
            this.frame++;
            if (this.frame > 7) {
                this.remove();
            }
            return;
        }
        // The formation moves right faster as the level grows. Waves from level 2 on start partly
        // above the top, and come down 70 px: below the panel, well above the player.
        final int pace = 2 + (level >> 1);
        final int rowY = this.startY + (level < 2 ? 0 : 70);
        if (this.attackTime != 0 && this.game.attackTimer >= this.attackTime) {
            this.homeX = this.wrap(this.homeX + pace);
            this.y += 4 + (level >> 1);
            // Steers toward the player's column, 4 px a tick at most.
            this.x += Math.max(-4, Math.min(4, this.game.playerX - 18 - this.x));
            if (this.y > this.game.screenHeight) {
                // Past the bottom it comes back in from the top, over its place, and flies down to
                // its row with the formation.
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

    private int wrap(final int x) {
        return x > this.game.screenWidth ? x - WRAP : x;
    }
}
