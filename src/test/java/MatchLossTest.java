/*
 * Side 1 wins the match point, so the canvas passes through states 6 and 21 to the title menu with
 * no key pressed; opponent 1 keeps status 1 and totalScore stays 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9's other ends: a loss goes through the lose and game-over screens to the title menu. */
public class MatchLossTest {

    @Test
    public void aLossEndsAtTheTitleMenuUnmarked() throws Exception {
        GameCanvas canvas = Emulator.match();
        Emulator.winMatchPoint(canvas, 1);
        Emulator.waitState(canvas, 6);
        Emulator.waitState(canvas, 21);
        Emulator.waitState(canvas, 2);
        assertEquals(1, ((int[]) Emulator.value(canvas, "playerStatus"))[1]);
        assertEquals(0, Emulator.get(canvas, "totalScore"));
    }
}
