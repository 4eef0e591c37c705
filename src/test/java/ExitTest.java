import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        final Shooting midlet = Host.start();
        midlet.canvas.keyPressed(-1);
        assertEquals(5, midlet.canvas.menu.selected);
        midlet.canvas.keyPressed(-5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
