/*
 * Drives the game as a player would: start boots MicroEmulator headless and polls for the shown
 * GameCanvas, title, map and match chain on it, and press sends key events on the caller's thread.
 * Fields are read and written by reflection while the game loop keeps running, so checks wait in
 * polling loops rather than read once.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Midlet in MicroEmulator, headless, in the test JVM (one per test class), and reads
 * the canvas the way the tests check it.
 */
final class Emulator {

    /**
     * UP to DOWN equal Canvas.KEY_NUM2, KEY_NUM4, KEY_NUM6 and KEY_NUM8; the negative codes are
     * the ones the canvas is driven with for fire and the soft keys.
     */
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
        // The memory record store starts empty in each JVM. The system class loader lets the
        // test's GameCanvas class be the one the Midlet uses, so the cast and reflection below
        // work.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        // Up to 400 polls at 50 ms, about 20 s, because the canvas can appear after Headless.main
        // returns.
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

    /** From the title menu through player 0 and the rules to the opponent map. */
    static GameCanvas map() throws Exception {
        GameCanvas canvas = title();
        press(canvas, FIRE);
        press(canvas, FIRE);
        press(canvas, FIRE);
        return canvas;
    }

    /** From the opponent map to the serve of the first point. */
    static GameCanvas match() throws Exception {
        GameCanvas canvas = map();
        // The first FIRE starts the marker flying; the second is only sent once markerMode reaches
        // markerArrived.
        press(canvas, FIRE);
        waitUntil(canvas, "markerMode", canvas.markerArrived);
        press(canvas, FIRE);
        waitState(canvas, 4);
        return canvas;
    }

    /** Puts the given side one point from the match (40-0, one game short) and plays it. */
    static void winMatchPoint(GameCanvas canvas, int side) throws Exception {
        int[] games = new int[2];
        games[side] = get(canvas, "setsToWin") - 1;
        endPoint(canvas, side, side == 0 ? new int[] {3, 0} : new int[] {0, 3}, games);
    }

    /**
     * Pauses the match, sets the points and games, ends the point with the other side's shot out,
     * and resumes: the game loop then scores it for the given side.
     */
    static void endPoint(GameCanvas canvas, int side, int[] points, int[] games) throws Exception {
        // Fields are written while the canvas sits in pause state 15, so the running loop does not
        // score a half-set point.
        press(canvas, SOFT_RIGHT);
        waitState(canvas, 15);
        // Copied into the canvas's own arrays, so anything holding them sees the new values.
        System.arraycopy(points, 0, (int[]) value(canvas, "setScores"), 0, 2);
        System.arraycopy(games, 0, (int[]) value(canvas, "setsWon"), 0, 2);
        set(canvas, "hitterSide", side);
        set(canvas, "receiverSide", 1 - side);
        set(canvas, "lastEvent", 2);
        set(canvas, "frameCounter", 0);
        set(canvas, "pointEnded", true);
        set(canvas, "ballNetted", true);
        set(canvas, "previousState", 5);
        // Resuming hands the point, flagged as ended with previousState 5, back to the game loop,
        // which scores it for hitterSide.
        press(canvas, SOFT_RIGHT);
    }

    /**
     * Press and release arrive back to back, so no frame sees the key held; tests that need a held
     * key sleep between keyPressed and keyReleased.
     */
    static void press(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void waitState(GameCanvas canvas, int state) throws Exception {
        waitUntil(canvas, "state", state);
    }

    /**
     * waitFor gives up silently after about 20 s (1000 polls at 20 ms); the recheck turns that
     * timeout into an error naming the field and its value.
     */
    static void waitUntil(GameCanvas canvas, String name, int value) throws Exception {
        waitFor(() -> get(canvas, name) == value);
        if (get(canvas, name) != value) {
            throw new AssertionError(name + " " + get(canvas, name) + ", expected " + value);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Only fields GameCanvas declares itself are found, private ones included.
     */
    private static Field field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static int get(Object canvas, String name) throws Exception {
        // The cast to Number lets any numeric field be read as an int; a boolean field fails here
        // and must be read with value.
        return ((Number) field(name).get(canvas)).intValue();
    }

    static Object value(Object canvas, String name) throws Exception {
        // A null canvas works for static fields, as PauseTest uses it.
        return field(name).get(canvas);
    }

    static void set(Object canvas, String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    static Object call(Object canvas, String name, Object... args) throws Exception {
        // Matched by name and argument count only, taking the first found, so overloads with the
        // same count are not told apart; primitive arguments are boxed and unboxed by invoke.
        for (Method method : GameCanvas.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
