import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator with no window (once a JVM) and waits for the menu.
 */
final class Host {
    static Shooting start() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "320", "240", "Shooting"});
        }
        final Shooting midlet = (Shooting)MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && (midlet.canvas == null || midlet.canvas.state != 1); ++i) {
            Thread.sleep(25);
        }
        return midlet;
    }

    /**
     * Ends the canvas's frame loop, so that a test steps the game itself as run() would.
     */
    static void stopLoop(final MainCanvas canvas) throws Exception {
        final Field thread = MainCanvas.class.getDeclaredField("thread");
        thread.setAccessible(true);
        final Thread running = (Thread)thread.get(canvas);
        thread.set(canvas, null);
        if (running != null) {
            running.join();
        }
    }
}
