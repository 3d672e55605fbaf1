/*
 * Opens help from the title menu and holds DOWN for 600 ms; topLine must move off 0 and stay put
 * for 300 ms after release, so scrolling runs only while the key is held. Holding UP moves it
 * back, and FIRE returns to state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the help page scrolls while a key is held and is left with fire. */
public class HelpPageTest {

    @Test
    public void scrollsWhileHeldAndGoesBack() throws Exception {
        GameCanvas canvas = Emulator.title();
        // RIGHT moves the title cursor from item 1 to item 2, the help page.
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 10);
        assertTrue(canvas.helpPage.text.startsWith("\u6e38\u620f\u5e2e\u52a9"));

        canvas.keyPressed(Emulator.DOWN);
        Thread.sleep(600);
        canvas.keyReleased(Emulator.DOWN);
        int top = canvas.helpPage.topLine;
        assertTrue(top > 0);
        Thread.sleep(300);
        assertEquals(top, canvas.helpPage.topLine);

        canvas.keyPressed(Emulator.UP);
        Thread.sleep(600);
        canvas.keyReleased(Emulator.UP);
        assertTrue(canvas.helpPage.topLine < top);

        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitState(canvas, 2);
    }
}
