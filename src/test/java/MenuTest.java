import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Host.start().canvas;
    }

    private static void tap(final HomeButton button) {
        canvas.pointerPressed(button.x + 1, button.y + 1);
        canvas.pointerReleased(button.x + 1, button.y + 1);
    }

    @Test
    public void upAndDownWrapOverTheButtonsShownAndATapActs() {
        final MenuScreen menu = canvas.menu;
        canvas.enterMenu(false);
        canvas.keyPressed(-1);
        assertEquals(5, menu.selected);
        canvas.keyPressed('b');
        assertEquals(1, menu.selected);
        canvas.keyPressed('8');
        assertEquals(2, menu.selected);
        canvas.enterMenu(true);
        assertEquals(0, menu.selected);
        canvas.keyPressed('T');
        assertEquals(5, menu.selected);
        canvas.keyPressed(-2);
        assertEquals(0, menu.selected);
        // a press on one button and a release elsewhere does nothing
        canvas.pointerPressed(menu.aboutButton.x + 1, menu.aboutButton.y + 1);
        assertEquals(4, menu.selected);
        canvas.pointerReleased(0, 0);
        assertEquals(0, menu.page);
        tap(menu.optionsButton);
        assertEquals(2, menu.selected);
        assertEquals(1, menu.page);
    }

    @Test
    public void newGameStartsTheIntroAndItsWave() throws Exception {
        canvas.enterMenu(false);
        final GameScreen before = canvas.game;
        canvas.keyPressed('5');
        final GameScreen game = canvas.game;
        assertNotSame(before, game);
        assertEquals(2, canvas.state);
        assertEquals(3, game.lives);
        assertEquals(0, game.level);
        assertEquals(1, game.difficulty);
        for (int i = 0; i < 200 && game.state == 0; ++i) {
            Thread.sleep(10);
        }
        assertEquals(1, game.state);
        assertEquals(17, game.enemies.size);
    }

    @Test
    public void pauseShowsContinueWhichGoesBackToTheWaitingGame() throws Exception {
        canvas.enterMenu(false);
        canvas.keyPressed(-5);
        final GameScreen game = canvas.game;
        canvas.keyPressed(-7);
        assertEquals(1, canvas.state);
        assertTrue(canvas.menu.continueEnabled);
        assertEquals(0, canvas.menu.selected);
        canvas.keyPressed(-5);
        assertEquals(2, canvas.state);
        assertSame(game, canvas.game);
        final int ticks = game.ticks;
        Thread.sleep(150);
        assertTrue(game.paused);
        assertEquals(ticks, game.ticks);
        canvas.keyPressed(-3);
        assertFalse(game.paused);
        // the game's home button pauses it too
        tap(game.homeButton);
        assertEquals(1, canvas.state);
        assertTrue(canvas.menu.continueEnabled);
    }
}
