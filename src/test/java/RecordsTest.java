/*
 * Turns sound off through the pause menu, sets savedScore to 1000, wins against opponent 1 and
 * builds a second canvas, which reads the records from the in-memory store. It must see sound off,
 * totalScore 1000 plus the 52 a win adds in MatchEndTest, skill row 10 and the statuses.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: a win saves the records, and the next start reads them back. */
public class RecordsTest {

    @Test
    public void aWinIsReadBackAtTheNextStart() throws Exception {
        GameCanvas canvas = Emulator.match();
        // SOFT_RIGHT pauses, DOWN twice reaches the sound item, FIRE turns it off, and SOFT_RIGHT
        // resumes.
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.set(canvas, "savedScore", 1000);
        Emulator.winMatchPoint(canvas, 0);
        Emulator.waitState(canvas, 8);

        // Built directly and never shown, so only its constructor's reading of the store is
        // checked.
        GameCanvas next = new GameCanvas((Midlet) MIDletBridge.getCurrentMIDlet());
        assertEquals(0, Emulator.get(next, "soundOn"));
        assertEquals(1000 + 2 + 5 + 45, Emulator.get(next, "totalScore"));
        // 1052 lies between 1000 (row 10) and 899 (row 11) in RulesTest's table.
        assertEquals(10, ((int[]) Emulator.value(next, "skillLevel"))[0]);
        int[] status = (int[]) Emulator.value(next, "playerStatus");
        assertEquals(1, status[0]);
        assertEquals(2, status[1]);
        assertEquals(0, status[2]);
    }
}
