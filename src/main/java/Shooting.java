/*
 * Holds the Display, the one MainCanvas, the canvas size and the two setting bytes. startApp does
 * its setup only on the first call: it reads record 1 of the "settings" record store, measures a
 * full-screen canvas, then builds MainCanvas; every call then shows the canvas. saveSettings
 * writes the array back, adding the record when the store is still empty. pauseApp and destroyApp
 * do nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: makes the one MainCanvas and keeps the settings.
 */
public final class Shooting extends MIDlet {
    Display display;
    MainCanvas canvas;
    Displayable previousScreen;
    int canvasWidth;
    int canvasHeight;
    /**
     * [0] sound, [1] vibration, each 0 or 1.
     */
    byte[] settings = {1, 1};

    protected final void startApp() {
        // A later startApp, for example after a pause, just shows the existing canvas again.
        if (this.canvas == null) {
            this.display = Display.getDisplay(this);
            try {
                final RecordStore store = RecordStore.openRecordStore("settings", true);
                // Record ids start at 1, and the first record added to a new store gets id 1. With
                // no record, the defaults {1, 1} stay.
                if (store.getNumRecords() > 0) {
                    this.settings = store.getRecord(1);
                }
                store.closeRecordStore();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The splash reads the size while the canvas is being made: a full-screen canvas
            // of the same device gives it.
            final Canvas probe = new Canvas() {
                protected void paint(Graphics graphics) {
                }
            };
            probe.setFullScreenMode(true);
            this.canvasWidth = probe.getWidth();
            this.canvasHeight = probe.getHeight();
            this.canvas = new MainCanvas(this);
        }
        this.display.setCurrent(this.canvas);
    }

    public final void saveSettings() {
        try {
            final RecordStore store = RecordStore.openRecordStore("settings", true);
            // Writing id 1 matches what startApp reads; the true flag above creates the store if
            // it is missing.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, this.settings, 0, this.settings.length);
            }
            else {
                store.addRecord(this.settings, 0, this.settings.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
