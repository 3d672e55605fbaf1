/*
 * Marks opponents 2 to 9 with status 2, the value a win leaves, so the win over opponent 1 leaves
 * none unbeaten. After the win screen (state 8) and frameCounter 25, FIRE must go straight to
 * state 9, then on its own through 22 to the title menu.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Job 9: beating the last of the opponents shows the ending, then the title menu. */
public class EndingTest {

    @Test
    public void theLastWinShowsTheEnding() throws Exception {
        GameCanvas canvas = Emulator.match();
        int[] status = (int[]) Emulator.value(canvas, "playerStatus");
        Arrays.fill(status, 2, 10, 2);
        Emulator.winMatchPoint(canvas, 0);
        Emulator.waitState(canvas, 8);
        Emulator.waitUntil(canvas, "frameCounter", 25);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(9, Emulator.get(canvas, "state"));
        Emulator.waitState(canvas, 22);
        Emulator.waitState(canvas, 2);
    }
}
