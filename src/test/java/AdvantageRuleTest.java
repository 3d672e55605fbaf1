/*
 * Plays one point from 3-3 twice through Emulator.endPoint, scored for side 0. With the default
 * rule it ends 4-3 and setsWon stays empty; with advantageRule 0 the same 4-3 gives side 0 a count
 * in setsWon and sets setScores back to 0-0.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The end of a game at 4-3, with and without the advantage rule, as the match loop plays it. */
public class AdvantageRuleTest {

    @Test
    public void fourThreeEndsTheGameOnlyWithoutAdvantage() throws Exception {
        GameCanvas canvas = Emulator.match();
        Emulator.endPoint(canvas, 0, new int[] {3, 3}, new int[] {0, 0});
        Emulator.waitState(canvas, 4);
        assertArrayEquals(new int[] {4, 3}, (int[]) Emulator.value(canvas, "setScores"));
        assertArrayEquals(new int[] {0, 0}, (int[]) Emulator.value(canvas, "setsWon"));

        // endPoint writes 3-3 again, so the 4-3 left by the first point does not carry into the
        // second.
        Emulator.set(canvas, "advantageRule", 0);
        Emulator.endPoint(canvas, 0, new int[] {3, 3}, new int[] {0, 0});
        Emulator.waitState(canvas, 4);
        assertArrayEquals(new int[] {0, 0}, (int[]) Emulator.value(canvas, "setScores"));
        assertArrayEquals(new int[] {1, 0}, (int[]) Emulator.value(canvas, "setsWon"));
    }
}
