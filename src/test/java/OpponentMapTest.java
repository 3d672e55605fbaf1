/*
 * Walks the opponent map from opponent 1 and checks that a beaten opponent cannot be chosen, then
 * flies to one that can and waits for the match to load.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: the opponent map, the marker flight and the match intro. */
public class OpponentMapTest {

    @Test
    public void fliesToAnOpponentNotYetBeatenAndLoadsTheMatch() throws Exception {
        GameCanvas canvas = Emulator.map();
        assertEquals(3, Emulator.get(canvas, "phase"));
        assertEquals(1, GameCanvas.opponentIndex);
        // Indices wrap between 1 and 9: LEFT from 1 gives 9, and RIGHT twice goes 9, 1, 2.
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(9, GameCanvas.opponentIndex);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.RIGHT);
        assertEquals(2, GameCanvas.opponentIndex);

        ((int[]) Emulator.value(canvas, "playerStatus"))[2] = 2;
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(canvas.markerHome, canvas.markerMode);

        // Back on opponent 1, FIRE starts the flight; after it arrives, FIRE goes through state 3
        // to the serve in state 4, with player 0 in state 2.
        Emulator.press(canvas, Emulator.LEFT);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(canvas.markerFlying, canvas.markerMode);
        Emulator.waitUntil(canvas, "markerMode", canvas.markerArrived);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 3);
        Emulator.waitState(canvas, 4);
        assertEquals(2, ((int[]) Emulator.value(canvas, "playerState"))[0]);
    }
}
