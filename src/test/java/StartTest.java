/*
 * Checks that the MIDlet, at the 320 by 240 screen Host asks for, reaches the main menu after the
 * splash with Continue hidden and New selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheSplashThenTheMenuWithoutContinue() throws Exception {
        Shooting midlet = Host.start();
        assertEquals(320, midlet.canvasWidth);
        assertEquals(240, midlet.canvasHeight);
        assertEquals(1, midlet.canvas.state);
        assertEquals(0, midlet.canvas.menu.page);
        assertFalse(midlet.canvas.menu.continueEnabled);
        assertEquals(1, midlet.canvas.menu.selected);
    }
}
