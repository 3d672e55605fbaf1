/*
 * Walks the five title items: the cursor wraps between 1 and 5, item 2 opens help (state 10), item
 * 3 toggles sound, item 4 opens the about page (state 13), and item 5 exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2: the title menu's five items. */
public class TitleMenuTest {

    @Test
    public void cyclesTogglesSoundAndExitSavingTheRecords() throws Exception {
        GameCanvas canvas = Emulator.title();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // LEFT from item 1 wraps to 5, and RIGHT from 5 back to 1.
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(5, Emulator.get(canvas, "mainMenuCursor"));
        Emulator.press(canvas, Emulator.RIGHT);
        assertEquals(1, Emulator.get(canvas, "mainMenuCursor"));

        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 10);
        // SOFT_RIGHT leaves help for the title menu with the cursor still on item 2.
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.waitState(canvas, 2);

        // RIGHT to item 3; FIRE turns sound off and relabels the item.
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(0, Emulator.get(canvas, "soundOn"));
        assertEquals("\u58f0\u97f3/\u5173", ((String[]) Emulator.value(canvas, "mainMenuItems"))[3]);

        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 13);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 2);

        // On item 5 SOFT_LEFT exits: record 1's last byte, the sound flag's low byte, is 0, and
        // the current MIDlet is no longer the one started.
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.SOFT_LEFT);
        RecordStore store = RecordStore.openRecordStore("rms", false);
        assertEquals(0, store.getRecord(1)[3]);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
