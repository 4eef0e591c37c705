import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator with no window (once a JVM) and waits for the menu.
 */
final class Host {
    static void tap(MainCanvas canvas, HomeButton button) {
        canvas.pointerPressed(button.x + 1, button.y + 1);
        canvas.pointerReleased(button.x + 1, button.y + 1);
    }

    static Shooting start() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "320", "240", "Shooting"});
        }
        Shooting midlet = (Shooting)MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 200 && (midlet.canvas == null || midlet.canvas.state != 1); ++i) {
            Thread.sleep(25);
        }
        return midlet;
    }

    /**
     * Ends the canvas's loop: the test steps the game as run() would.
     */
    static void stopLoop(MainCanvas canvas) throws Exception {
        Field thread = MainCanvas.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Thread running = (Thread)thread.get(canvas);
        thread.set(canvas, null);
        if (running != null) {
            running.join();
        }
    }
}
