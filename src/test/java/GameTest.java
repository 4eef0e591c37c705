/*
 * Drives GameScreen by hand with the canvas's loop stopped, so each update call is exactly one
 * tick. newGame chooses New from the menu, sets the level, then steps 20 ticks until the wave is
 * in play. shoot and hitPlayer place a bullet on its target and step once. The tests cover kills
 * and scores, lives and game over, the level-clear tally, the loop after level 9, pickups, enemy
 * flight and bullets leaving the screen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    private static Shooting midlet;
    private static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Host.start();
        canvas = midlet.canvas;
        // With no loop running, tick, frame and score counts in the asserts are exact.
        Host.stopLoop(canvas);
    }

    private static GameScreen newGame(int level) {
        // With Continue hidden the selection is New, so the -5 key starts a fresh game. Setting
        // the level before the first update gives the wave of that level.
        canvas.enterMenu(false);
        canvas.keyPressed(-5);
        canvas.game.level = level;
        step(canvas.game, 20);
        return canvas.game;
    }

    private static void step(GameScreen game, int ticks) {
        for (int i = 0; i < ticks; ++i) {
            game.update();
        }
    }

    private static Enemy first(GameScreen game) {
        return (Enemy)game.enemies.head.next;
    }

    private static void shoot(GameScreen game, Enemy enemy) {
        // The shot starts inside the enemy's area, so the single update both moves it and hits.
        game.playerBullets.add(new Bullet(enemy.x + 10, enemy.y + 15, 0, game, game.playerBullets, 10));
        game.update();
    }

    private static void hitPlayer(GameScreen game) {
        // Speed 0 keeps the shot on the player. It is made for playerBullets, but add makes
        // enemyBullets its list.
        game.enemyBullets.add(new Bullet(game.playerX, game.playerY, 1, game, game.playerBullets, 0));
        game.update();
    }

    @Test
    public void theWaveFliesInAndAShotKillsAndScores() {
        GameScreen game = newGame(0);
        assertEquals(1, game.state);
        assertEquals(17, game.enemies.size);
        Enemy enemy = first(game);
        shoot(game, enemy);
        assertEquals(0, enemy.health);
        assertEquals(1, enemy.dying);
        // One kill at level 0 scores 10.
        assertEquals(10, game.score);
        assertNull(game.playerBullets.head.next);
        int x = enemy.x;
        // Each tick adds a frame while x stays put: 7 ticks reach frame 7, and the eighth pushes
        // it past 7 and removes the enemy.
        step(game, 7);
        assertEquals(7, enemy.frame);
        assertEquals(x, enemy.x);
        assertEquals(17, game.enemies.size);
        game.update();
        assertEquals(16, game.enemies.size);
    }

    @Test
    public void aHitCostsALifeAndTheLastEndsTheGameInTheMenu() {
        GameScreen game = newGame(0);
        // Two lives means the second hit ends the game.
        game.lives = 2;
        step(game, 30);
        hitPlayer(game);
        assertEquals(2, game.state);
        step(game, 40);
        assertEquals(1, game.lives);
        // After the lost life, every enemy is back at its start place.
        assertEquals(0, game.state);
        for (ListNode node = game.enemies.head.next; node != null; node = node.next) {
            assertEquals(((Enemy)node).startX, ((Enemy)node).x);
            assertEquals(((Enemy)node).startY, ((Enemy)node).y);
        }
        step(game, 20);
        assertEquals(1, game.state);
        assertEquals(17, game.enemies.size);
        // paused and continued, so that the end is seen to drop Continue
        canvas.keyPressed(-7);
        canvas.keyPressed(-5);
        // -7 pauses to the menu, -5 takes Continue, and -3 is the key the waiting game needs to go
        // on.
        canvas.keyPressed(-3);
        hitPlayer(game);
        step(game, 40);
        // State 4 is the game over; 40 ticks later the canvas is back in the menu (state 1) with
        // Continue dropped and the wave cleared.
        assertEquals(4, game.state);
        assertEquals(0, game.lives);
        step(game, 40);
        assertEquals(1, canvas.state);
        assertFalse(canvas.menu.continueEnabled);
        assertNull(game.enemies.head.next);
    }

    @Test
    public void aClearedWaveTalliesTheTimeAndStartsTheNextLevelBehindTheAd() {
        GameScreen game = newGame(2);
        assertEquals(16, game.enemies.size);
        for (ListNode node = game.enemies.head.next; node != null; node = node.next) {
            ((Enemy)node).dying = 1;
        }
        step(game, 8);
        assertEquals(3, game.state);
        int tally = 0;
        while (game.state == 3) {
            game.update();
            ++tally;
        }
        // Each tally tick adds 100 until state 3 ends.
        assertEquals(100 * tally, game.score);
        assertEquals(0, game.state);
        assertEquals(3, game.level);
        assertSame(canvas, midlet.previousScreen);
        step(game, 20);
        assertEquals(15, game.enemies.size);
    }

    @Test
    public void afterTheTenthLevelEnemiesTakeTwoHits() {
        // Clearing level 9 wraps to level 0 with loops 1, and it goes straight to state 0.
        GameScreen game = newGame(9);
        for (ListNode node = game.enemies.head.next; node != null; node = node.next) {
            ((Enemy)node).dying = 1;
        }
        step(game, 8);
        assertEquals(0, game.state);
        assertEquals(0, game.level);
        assertEquals(1, game.loops);
        step(game, 20);
        Enemy enemy = first(game);
        shoot(game, enemy);
        // Health is loops + 1 = 2, so the first hit only lowers it and scores nothing.
        assertEquals(1, enemy.health);
        assertEquals(0, game.score);
        shoot(game, enemy);
        assertEquals(1, enemy.dying);
        assertEquals(10, game.score);
    }

    @Test
    public void pickupsDropEvery220TicksFallInAndCatchingThemGivesTwoThenThreeShots() {
        GameScreen game = newGame(0);
        // the wave far to the left neither shoots nor reaches the player
        for (ListNode node = game.enemies.head.next; node != null; node = node.next) {
            ((Enemy)node).x = -5000;
        }
        for (int shots = 2; shots <= 3; ++shots) {
            // The step count is taken from game.ticks, so pickups are checked at tick 220, then at
            // 440.
            step(game, 220 * (shots - 1) - game.ticks);
            Bullet pickup = (Bullet)game.enemyBullets.head.next;
            assertTrue(pickup.type >= 2);
            assertTrue(pickup.y > -20);
            // steered under it with the keys until it is caught
            for (int i = 0; i < 80 && game.weaponLevel < shots - 1; ++i) {
                // -4 moves right when the pickup is right of the player. The key is released once
                // within 8 px, so the player stops under it.
                int key = pickup.x + 4 > game.playerX ? -4 : -3;
                if (Math.abs(pickup.x + 4 - game.playerX) < 8) {
                    canvas.keyReleased(key);
                } else {
                    canvas.keyPressed(key);
                }
                game.update();
            }
            canvas.keyReleased(-5);
            assertEquals(1, game.state);
            assertEquals(shots - 1, game.weaponLevel);
            // A caught pickup leaves enemyBullets.
            assertEquals(0, game.enemyBullets.size);
            canvas.keyPressed('g');
            game.update();
            canvas.keyReleased('g');
            // One press of 'g' fires weaponLevel + 1 shots: two, then three.
            assertEquals(shots, game.playerBullets.size);
        }
    }

    @Test
    public void enemiesFlyRightAndWrapComeDownBelowThePanelAndDiveAtThePlayer() {
        GameScreen game = newGame(7);
        Enemy enemy = first(game);
        enemy.x = 318;
        enemy.update(7);
        // Level 7 gives pace 2 + 3 = 5; 318 + 5 = 323 is past the 320 width, so x becomes 323 -
        // 720 = -397.
        assertEquals(318 + 5 - 720, enemy.x);
        for (int i = 0; i < 60; ++i) {
            enemy.update(7);
        }
        // At 2 px a tick the enemy reaches its row: startY -40 plus 70 = 30.
        assertEquals(-40 + 70, enemy.y);
        enemy.x = 95;
        // This formation step leaves x and homeX at 100.
        enemy.update(7);
        game.playerX = 200;
        game.attackTimer = enemy.attackTime = 8;
        enemy.update(7);
        // The dive steers by min(4, 200 - 18 - 100) = 4, so x becomes 104, and it drops 4 + 3 = 7
        // to y 37. homeX moves on to 105.
        assertEquals(104, enemy.x);
        assertEquals(30 + 7, enemy.y);
        enemy.y = game.screenHeight;
        // This update takes y past screenHeight: homeX reaches 110, and the enemy comes back at y
        // -30 with attackTime 0.
        enemy.update(7);
        assertEquals(-30, enemy.y);
        assertEquals(0, enemy.attackTime);
        // over its place in the formation, which went on 5 px a tick
        assertEquals(100 + 2 * 5, enemy.x);
        enemy.update(7);
        // With attackTime 0 it comes down 2 px a tick toward its row.
        assertEquals(-28, enemy.y);
    }

    @Test
    public void shotsOffTheScreenLeaveTheListThatHoldsThem() {
        GameScreen game = newGame(0);
        // y -2 minus 10 is -12, below -10, so this shot is removed.
        game.playerBullets.add(new Bullet(10, -2, 0, game, game.playerBullets, 10));
        // enemy shots are made for the player's list but held by the enemies'
        Bullet falling = new Bullet(10, 100, 1, game, game.playerBullets, 5);
        game.enemyBullets.add(falling);
        // screenHeight - 2 + 5 passes the bottom; removal lowers enemyBullets.size because add
        // made that its list.
        game.enemyBullets.add(new Bullet(10, game.screenHeight - 2, 1, game, game.playerBullets, 5));
        game.update();
        assertNull(game.playerBullets.head.next);
        assertEquals(0, game.playerBullets.size);
        assertSame(falling, game.enemyBullets.head.next);
        assertEquals(1, game.enemyBullets.size);
        assertEquals(105, falling.y);
    }
}
