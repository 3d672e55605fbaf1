/*
 * Wins the match point against opponent 1: the win screen (state 8) already shows status 2 for it
 * and the summed totalScore.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: a won match scores, marks and saves, then goes on to the next opponent. */
public class MatchEndTest {

    @Test
    public void aWinMarksTheOpponentAndGoesOn() throws Exception {
        GameCanvas canvas = Emulator.match();
        Emulator.winMatchPoint(canvas, 0);
        Emulator.waitState(canvas, 8);
        assertEquals(2, ((int[]) Emulator.value(canvas, "playerStatus"))[1]);
        assertEquals(2 + 5 + 45, Emulator.get(canvas, "totalScore"));

        // FIRE is sent only after frameCounter reaches 25, as in EndingTest.
        Emulator.waitUntil(canvas, "frameCounter", 25);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 14);
        // FIRE leads through the rules screen in phase 2 to the map in phase 3, with the cursor
        // moved on to opponent 2.
        assertEquals(2, Emulator.get(canvas, "phase"));
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(3, Emulator.get(canvas, "phase"));
        assertEquals(2, GameCanvas.opponentIndex);
    }
}
