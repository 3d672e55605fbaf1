/*
 * Checks the pause menu reached from a match with SOFT_RIGHT, and that hideNotify pauses the same
 * way. The sound item's label must change in both menus, which keep their strings in static
 * arrays.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the pause menu during a match, and hiding the canvas pauses too. */
public class PauseTest {

    @Test
    public void backPausesResumesAndQuitsToTheTitle() throws Exception {
        GameCanvas canvas = Emulator.match();
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertEquals(15, Emulator.get(canvas, "state"));
        // The pause cursor starts on item 1 (resume); DOWN twice reaches item 3, the sound toggle,
        // and UP twice goes back to resume, which returns to state 4.
        Emulator.press(canvas, Emulator.DOWN);
        assertEquals(2, Emulator.get(canvas, "pauseMenuCursor"));
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(0, Emulator.get(canvas, "soundOn"));
        assertSoundLabels("\u58f0\u97f3/\u5173");
        Emulator.press(canvas, Emulator.UP);
        Emulator.press(canvas, Emulator.UP);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(4, Emulator.get(canvas, "state"));

        // Called directly, as the platform does when the canvas is hidden.
        canvas.hideNotify();
        assertEquals(15, Emulator.get(canvas, "state"));
        // UP from item 1 wraps to item 5, which quits to the title menu.
        Emulator.press(canvas, Emulator.UP);
        assertEquals(5, Emulator.get(canvas, "pauseMenuCursor"));
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 2);

        // Back at the title the cursor is on item 1, so RIGHT twice reaches the sound item and
        // turns sound on again.
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(1, Emulator.get(canvas, "soundOn"));
        assertSoundLabels("\u58f0\u97f3/\u5f00");
    }

    /** The title menu's and the pause menu's sound items both follow soundOn. */
    private static void assertSoundLabels(String label) throws Exception {
        // Static arrays, so a null canvas is passed.
        assertEquals(label, ((String[]) Emulator.value(null, "mainMenuItems"))[3]);
        assertEquals(label, ((String[]) Emulator.value(null, "pauseMenuItems"))[3]);
    }
}
