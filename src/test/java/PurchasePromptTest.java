/*
 * Picks player 2, so FIRE on the rules screen raises the text-message prompt instead of opening
 * the map. With no sms connection registered, sending fails: FIRE leaves smsPending set and phase
 * 2, and only SOFT_RIGHT clears the prompt, still in phase 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: any player but the first asks for a text message, which cannot be sent here. */
public class PurchasePromptTest {

    @Test
    public void staysUnpaidAndBackDismissesThePrompt() throws Exception {
        GameCanvas canvas = Emulator.title();
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.FIRE);
        assertTrue((Boolean) Emulator.value(canvas, "smsPending"));

        Emulator.press(canvas, Emulator.FIRE);
        assertTrue((Boolean) Emulator.value(canvas, "smsPending"));
        assertEquals(2, Emulator.get(canvas, "phase"));

        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertFalse((Boolean) Emulator.value(canvas, "smsPending"));
        assertEquals(2, Emulator.get(canvas, "phase"));
    }
}
