/*
 * Hands the display to one GameCanvas on every start; the null check keeps the same canvas, and
 * its game state, when startApp runs again after a pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows one GameCanvas, made on the first startApp. The canvas pauses itself through
 * hideNotify and saves its records on exit.
 */
public final class Midlet extends MIDlet {

    private GameCanvas canvas;

    protected final void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
