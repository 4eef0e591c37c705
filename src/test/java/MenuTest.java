/*
 * Works the menu through the canvas's key and pointer events on the running MIDlet. -1 and -2 move
 * up and down, and 'T', 'b', '8' and '5' do the same jobs as letter and digit keys. The tests
 * cover wrapping over only the buttons shown, a tap that acts, New starting a game, and pause
 * bringing back Continue.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Host.start().canvas;
    }

    @Test
    public void upAndDownWrapOverTheButtonsShownAndATapActs() {
        MenuScreen menu = canvas.menu;
        canvas.enterMenu(false);
        // With Continue hidden, up from New (1) wraps to Exit (5), and 'b' wraps back to 1.
        canvas.keyPressed(-1);
        assertEquals(5, menu.selected);
        canvas.keyPressed('b');
        assertEquals(1, menu.selected);
        canvas.keyPressed('8');
        assertEquals(2, menu.selected);
        // With Continue shown, the selection starts at 0 and wraps between 0 and 5.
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
        // A press and release on one button selects it and acts: Options opens page 1.
        Host.tap(canvas, menu.optionsButton);
        assertEquals(2, menu.selected);
        assertEquals(1, menu.page);
    }

    @Test
    public void newGameStartsTheIntro() {
        canvas.enterMenu(false);
        GameScreen before = canvas.game;
        canvas.keyPressed('5');
        GameScreen game = canvas.game;
        assertNotSame(before, game);
        assertEquals(2, canvas.state);
        assertEquals(3, game.lives);
        assertEquals(0, game.level);
        assertEquals(1, game.difficulty);
        assertEquals(0, game.state);
    }

    @Test
    public void pauseShowsContinueWhichGoesBackToTheWaitingGame() throws Exception {
        canvas.enterMenu(false);
        canvas.keyPressed(-5);
        GameScreen game = canvas.game;
        canvas.keyPressed(-7);
        assertEquals(1, canvas.state);
        assertTrue(canvas.menu.continueEnabled);
        assertEquals(0, canvas.menu.selected);
        // Continue returns to the same game. The loop still runs in this class, yet 150 ms pass
        // with no tick because the game waits paused.
        canvas.keyPressed(-5);
        assertEquals(2, canvas.state);
        assertSame(game, canvas.game);
        int ticks = game.ticks;
        Thread.sleep(150);
        assertTrue(game.paused);
        assertEquals(ticks, game.ticks);
        canvas.keyPressed(-3);
        assertFalse(game.paused);
        // the game's home button pauses it too
        Host.tap(canvas, game.homeButton);
        assertEquals(1, canvas.state);
        assertTrue(canvas.menu.continueEnabled);
    }
}
