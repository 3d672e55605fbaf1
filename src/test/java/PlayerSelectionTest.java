/*
 * Checks the player picker in phase 1 and the rules screen in phase 2, reached from the title menu
 * with FIRE.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: player selection, then the rules screen and back. */
public class PlayerSelectionTest {

    @Test
    public void picksAPlayerAndTheRules() throws Exception {
        GameCanvas canvas = Emulator.title();
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 14);
        assertEquals(1, Emulator.get(canvas, "phase"));
        // Players wrap between 1 and 9: LEFT from 1 gives 9, and RIGHT twice goes 9, 1, 1...
        // ending on 1 again.
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(9, GameCanvas.playerIndex);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.RIGHT);
        assertEquals(1, GameCanvas.playerIndex);

        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(2, Emulator.get(canvas, "phase"));
        // setsToWin starts at 2 and wraps within 1 to 6: LEFT gives 1, LEFT again 6, and RIGHT
        // back to 1.
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(1, Emulator.get(canvas, "setsToWin"));
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(6, Emulator.get(canvas, "setsToWin"));
        Emulator.press(canvas, Emulator.RIGHT);
        assertEquals(1, Emulator.get(canvas, "setsToWin"));
        // Row 1 holds advantageRule, which RIGHT turns from 1 to 0.
        Emulator.press(canvas, Emulator.DOWN);
        assertEquals(1, Emulator.get(canvas, "setupCursor"));
        Emulator.press(canvas, Emulator.RIGHT);
        assertEquals(0, Emulator.get(canvas, "advantageRule"));
        Emulator.press(canvas, Emulator.UP);
        assertEquals(0, Emulator.get(canvas, "setupCursor"));

        // SOFT_RIGHT on the rules screen goes back to the player picker.
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertEquals(1, Emulator.get(canvas, "phase"));
    }
}
