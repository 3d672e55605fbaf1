/*
 * Plays one real point with both random sources seeded, so the rally runs the same way each time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Job 7: a served point, with the player moving, is played out and scored. */
public class MatchTest {

    @Test
    public void servesMovesAndScoresAPoint() throws Exception {
        GameCanvas canvas = Emulator.match();
        // The canvas's own random and the static one are both replaced, seeded with 7.
        Emulator.set(canvas, "random", new Random(7));
        GameCanvas.staticRandom = new Random(7);
        int[] playerState = (int[]) Emulator.value(canvas, "playerState");

        // Key 55 is Canvas.KEY_NUM5: the first press puts player 0 in state 3, and a second press
        // 300 ms later makes the canvas go to state 5.
        Emulator.press(canvas, 55);
        assertEquals(3, playerState[0]);
        Thread.sleep(300);
        Emulator.press(canvas, 55);
        assertEquals(5, Emulator.get(canvas, "state"));

        Emulator.waitFor(() -> playerState[0] == 5);
        // Key 42 is Canvas.KEY_STAR, held until forehandTimer starts; holding RIGHT for 400 ms
        // then must raise playerX[0].
        canvas.keyPressed(42);
        Emulator.waitFor(() -> Emulator.get(canvas, "forehandTimer") > 0);
        canvas.keyReleased(42);
        assertTrue(Emulator.get(canvas, "forehandTimer") > 0);
        int x = ((int[]) Emulator.value(canvas, "playerX"))[0];
        canvas.keyPressed(Emulator.RIGHT);
        Thread.sleep(400);
        canvas.keyReleased(Emulator.RIGHT);
        assertTrue(((int[]) Emulator.value(canvas, "playerX"))[0] > x);

        Emulator.waitState(canvas, 4);
        int[] scores = (int[]) Emulator.value(canvas, "setScores");
        // The point must count in setScores, unless it ended as a fault, which only counts in
        // doubleFaults.
        assertTrue(scores[0] + scores[1] == 1 || Emulator.get(canvas, "doubleFaults") == 1);
    }
}
