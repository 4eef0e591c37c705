/*
 * Moves the selection up from New, wrapping onto Exit, and checks that choosing Exit ends the
 * running MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Shooting midlet = Host.start();
        midlet.canvas.keyPressed(-1);
        assertEquals(5, midlet.canvas.menu.selected);
        midlet.canvas.keyPressed(-5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
