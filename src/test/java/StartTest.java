/*
 * Checks that right after start the canvas is in state -1, and that by the title menu (state 2)
 * every scene and court image and the first help and about lines are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: splash, loading of every resource, then the title menu with its tune. */
public class StartTest {

    @Test
    public void reachesTheTitleMenuWithEveryResourceLoaded() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertEquals(-1, Emulator.get(canvas, "state"));
        Emulator.waitState(canvas, 2);
        for (javax.microedition.lcdui.Image image : GameCanvas.sceneImages) {
            assertNotNull(image);
        }
        for (javax.microedition.lcdui.Image image : GameCanvas.courtImages) {
            assertNotNull(image);
        }
        assertNotNull(canvas.helpPage.lines[0]);
        assertNotNull(canvas.aboutPage.lines[0]);
    }
}
