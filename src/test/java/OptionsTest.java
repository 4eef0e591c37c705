/*
 * Works the options, help and about pages, and checks that settings outlast a restart by reading
 * them back through a fresh Shooting's startApp, which loads the record store. open moves the
 * selection down until it reaches the wanted entry, then presses select. Leaving options by the
 * home button or by -7 must keep the change. Help scrolls by key and by drag, stopping at both
 * ends.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {
    private static Shooting midlet;
    private static MainCanvas canvas;
    private static MenuScreen menu;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Host.start();
        canvas = midlet.canvas;
        menu = canvas.menu;
    }

    private static void open(int button) {
        canvas.enterMenu(false);
        // enterMenu(false) starts on New, and -2 wraps, so the loop reaches any shown entry.
        while (menu.selected != button) {
            canvas.keyPressed(-2);
        }
        canvas.keyPressed(-5);
    }

    private static byte[] restarted() {
        // The new instance's startApp reads the stored record into its settings.
        Shooting again = new Shooting();
        again.startApp();
        return again.settings;
    }

    @Test
    public void optionsAreKeptWhenLeftByTheHomeButtonOrF2() {
        open(2);
        assertEquals(1, menu.page);
        byte sound = midlet.settings[0];
        byte vibration = midlet.settings[1];
        // On the options page, -5 toggles the sound setting (optionIndex 0).
        canvas.keyPressed(-5);
        Host.tap(canvas, menu.homeButton);
        assertEquals(0, menu.page);
        assertEquals(1 - sound, restarted()[0]);
        open(2);
        HomeButton toggle = vibration == 1 ? menu.vibOnButton : menu.vibOffButton;
        Host.tap(canvas, toggle);
        assertEquals(1 - vibration, midlet.settings[1]);
        // After the tap the toggle shows its unpressed image again.
        assertEquals(0, toggle.pressed);
        canvas.keyPressed(-7);
        assertEquals(0, menu.page);
        assertEquals(1 - vibration, restarted()[1]);
    }

    @Test
    public void helpScrollsByKeysAndDragAndStopsAtBothEnds() {
        open(3);
        Scroller scroller = menu.scroller;
        assertEquals(2, menu.page);
        assertTrue(scroller.scrollable);
        int top = scroller.clipY;
        // bottom is the lowest textY, where the last line meets the view's lower edge: top minus
        // the overflow.
        int bottom = top - (menu.lineCount * TextRenderer.lineHeight - scroller.height);
        // Up at the top leaves the text in place; each down moves it one line, and extra downs
        // stop at bottom.
        canvas.keyPressed(-1);
        assertEquals(top, scroller.textY);
        canvas.keyPressed(-2);
        assertEquals(top - TextRenderer.lineHeight, scroller.textY);
        for (int i = 0; i < menu.lineCount; ++i) {
            canvas.keyPressed(-2);
        }
        assertEquals(bottom, scroller.textY);
        // A drag moves the text by the drag distance, 10 px here; the long drag stops at top.
        canvas.pointerPressed(100, 100);
        canvas.pointerDragged(100, 110);
        assertEquals(bottom + 10, scroller.textY);
        canvas.pointerDragged(100, 400);
        assertEquals(top, scroller.textY);
        // The release ends the drag without leaving the help page.
        canvas.pointerReleased(100, 400);
        assertFalse(scroller.pressed == 1);
        assertEquals(2, menu.page);
        Host.tap(canvas, menu.homeButton);
        assertEquals(0, menu.page);
        // Entry 4, About, opens page 3; -7 returns to the main page.
        open(4);
        assertEquals(3, menu.page);
        canvas.keyPressed(-7);
        assertEquals(0, menu.page);
    }
}
