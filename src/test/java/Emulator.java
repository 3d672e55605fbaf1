import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Midlet in MicroEmulator, headless, in the test JVM (one per test class), and reads
 * the canvas the way the tests check it.
 */
final class Emulator {

    static final int FIRE = -20;
    static final int SOFT_LEFT = -22;
    static final int SOFT_RIGHT = -21;
    static final int UP = 50;
    static final int LEFT = 52;
    static final int RIGHT = 54;
    static final int DOWN = 56;

    private Emulator() {
    }

    static GameCanvas start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        for (int i = 0; i < 400; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                return (GameCanvas) Display.getDisplay(midlet).getCurrent();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the Midlet showed no GameCanvas");
    }

    /** Starts the game and waits for the title menu. */
    static GameCanvas title() throws Exception {
        GameCanvas canvas = start();
        waitState(canvas, 2);
        return canvas;
    }

    static void press(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void waitState(GameCanvas canvas, int state) throws Exception {
        for (int i = 0; i < 600 && get(canvas, "state") != state; i++) {
            Thread.sleep(20);
        }
        if (get(canvas, "state") != state) {
            throw new AssertionError("state " + get(canvas, "state") + ", expected " + state);
        }
    }

    private static Field field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static int get(Object canvas, String name) throws Exception {
        return ((Number) field(name).get(canvas)).intValue();
    }

    static Object value(Object canvas, String name) throws Exception {
        return field(name).get(canvas);
    }

    static void set(Object canvas, String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    static Object call(Object canvas, String name, Object... args) throws Exception {
        for (Method method : GameCanvas.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
