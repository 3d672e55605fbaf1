/*
 * Calls GameCanvas's private scoring, zone, drawing, rank, record and message methods directly by
 * reflection on one canvas left at the title menu. Each test first sets every field its result
 * depends on, because the canvas and its arrays are shared and JUnit fixes no order among the
 * tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** The rules that the jobs rest on, called on the canvas that the Midlet shows. */
public class RulesTest {

    /**
     * Shared by every test and left in state 2.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.title();
    }

    /**
     * Sets up a point with side 1 as hitter and side 0 as receiver, clears both banners, writes
     * the points, then lets updateScore(0) score it.
     */
    private static void point(int lastEvent, int doubleFaults, int[] points) throws Exception {
        Emulator.set(canvas, "lastEvent", lastEvent);
        Emulator.set(canvas, "doubleFaults", doubleFaults);
        Emulator.set(canvas, "hitterSide", 1);
        Emulator.set(canvas, "receiverSide", 0);
        Emulator.set(canvas, "serverSlot", 0);
        Emulator.set(canvas, "breakPoint", false);
        Emulator.set(canvas, "matchPoint", false);
        System.arraycopy(points, 0, (int[]) Emulator.value(canvas, "setScores"), 0, 2);
        Emulator.call(canvas, "updateScore", 0);
    }

    @Test
    public void pointsGoToTheStrikerOrOnAnErrorToTheOtherSide() throws Exception {
        // With these sides, lastEvent 0 scores for side 0 and lastEvent 2 for side 1; lastEvent 3
        // scores for side 1 only when doubleFaults is 2, not 1.
        point(0, 0, new int[] {0, 0});
        assertArrayEquals(new int[] {1, 0}, (int[]) Emulator.value(canvas, "setScores"));
        point(2, 0, new int[] {0, 0});
        assertArrayEquals(new int[] {0, 1}, (int[]) Emulator.value(canvas, "setScores"));
        point(3, 1, new int[] {0, 0});
        assertArrayEquals(new int[] {0, 0}, (int[]) Emulator.value(canvas, "setScores"));
        point(3, 2, new int[] {0, 0});
        assertArrayEquals(new int[] {0, 1}, (int[]) Emulator.value(canvas, "setScores"));

        // updateScore(1) closes the game at 2-1 for side 0, counting one in setsWon[0].
        System.arraycopy(new int[] {2, 1}, 0, (int[]) Emulator.value(canvas, "setScores"), 0, 2);
        Emulator.call(canvas, "updateScore", 1);
        assertEquals(1, ((int[]) Emulator.value(canvas, "setsWon"))[0]);
    }

    @Test
    public void rankPointsOnlyForSideZerosFirstFourPoints() throws Exception {
        // From 3-0 side 0's fourth point adds 2 to savedScore; a fifth point from 4-0 and a win
        // from 4-3 with side 0 hitting both add nothing.
        Emulator.set(canvas, "savedScore", 0);
        point(0, 0, new int[] {3, 0});
        assertEquals(2, Emulator.get(canvas, "savedScore"));
        point(0, 0, new int[] {4, 0});
        assertEquals(2, Emulator.get(canvas, "savedScore"));

        Emulator.set(canvas, "hitterSide", 0);
        Emulator.set(canvas, "receiverSide", 1);
        Emulator.set(canvas, "lastEvent", 2);
        System.arraycopy(new int[] {4, 3}, 0, (int[]) Emulator.value(canvas, "setScores"), 0, 2);
        Emulator.call(canvas, "updateScore", 0);
        assertEquals(2, Emulator.get(canvas, "savedScore"));
    }

    @Test
    public void matchPointAndBreakPointBanners() throws Exception {
        ((int[]) Emulator.value(canvas, "setsWon"))[0] = Emulator.get(canvas, "setsToWin") - 1;
        point(0, 0, new int[] {2, 0});
        assertTrue((Boolean) Emulator.value(canvas, "matchPoint"));

        ((int[]) Emulator.value(canvas, "setsWon"))[0] = 0;
        point(2, 0, new int[] {0, 2});
        assertFalse((Boolean) Emulator.value(canvas, "matchPoint"));
        assertTrue((Boolean) Emulator.value(canvas, "breakPoint"));
    }

    @Test
    public void courtZonesRunFromTheNetToTheBaseline() throws Exception {
        int[] y = (int[]) Emulator.value(canvas, "playerY");
        // Rows are side, y and expected zone: side 0 goes from zone 0 to 2 as y grows from 13000
        // to 17700, side 1 as y falls from 10000 to 7400.
        int[][] rows = {{0, 13000, 0}, {0, 15700, 1}, {0, 17700, 2}, {1, 10000, 0}, {1, 8600, 1}, {1, 7400, 2}};
        for (int[] row : rows) {
            y[row[0]] = row[1];
            assertEquals(row[2], Emulator.call(canvas, "getCourtZone", row[0]));
        }
    }

    @Test
    public void theAdvantageStarStandsOnTheLeadersSide() throws Exception {
        Emulator.set(canvas, "pointOver", false);
        Emulator.set(canvas, "setOver", false);
        Emulator.set(canvas, "advantageRule", 1);
        System.arraycopy(new int[] {4, 3}, 0, (int[]) Emulator.value(canvas, "setScores"), 0, 2);
        // The status bar is drawn on a 176 by 204 image and its top 30 rows are read; with a scan
        // length of 176, i % 176 is a pixel's x.
        Image image = Image.createImage(176, 204);
        Emulator.call(canvas, "drawMatchStatus", image.getGraphics());
        int[] top = new int[176 * 30];
        image.getRGB(top, 0, 176, 0, 0, 176, 30);
        int starPixels = 0;
        for (int i = 0; i < top.length; i++) {
            if ((top[i] & 0xFFFFFF) == 16248586) {
                // With side 0 ahead 4-3, every pixel of the star's colour must lie at x 50 or
                // more, and at least one must be drawn.
                assertTrue(i % 176 >= 50);
                starPixels++;
            }
        }
        assertTrue(starPixels > 0);
    }

    @Test
    public void rankRowsFollowTheScore() throws Exception {
        // Rows are savedScore and expected skill row: 2600 gives row 0, 2599 row 1, 1000 row 10,
        // 899 row 11, 100 row 15, and 99, 0 or a negative all give the last row, 16.
        int[][] rows = {{2600, 0}, {2599, 1}, {1000, 10}, {899, 11}, {100, 15}, {99, 16}, {0, 16}, {-1, 16}};
        for (int[] row : rows) {
            Emulator.set(canvas, "savedScore", row[0]);
            Emulator.call(canvas, "updateRank");
            assertEquals(row[1], ((int[]) Emulator.value(canvas, "skillLevel"))[0]);
        }
    }

    @Test
    public void recordsAreBigEndianAndAFreshStoreHoldsTheDefaults() throws Exception {
        byte[] bytes = new byte[4];
        Emulator.call(canvas, "writeInt", bytes, 258);
        // 258 is 1 times 256 plus 2, so the bytes are 0, 0, 1, 2 with the highest first.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, bytes);
        // Four 0xFF bytes read as -1, so readInt returns the signed value.
        assertEquals(-1, Emulator.call(canvas, "readInt", new byte[] {-1, -1, -1, -1}));

        // Records are numbered from 1; TitleMenuTest reads record 1's last byte as the sound flag.
        RecordStore store = RecordStore.openRecordStore("rms", false);
        assertEquals(13, store.getNumRecords());
        int[] expected = {1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 13; i++) {
            assertEquals(expected[i], Emulator.call(canvas, "readInt", store.getRecord(i + 1)));
        }
        store.closeRecordStore();
    }

    @Test
    public void thePurchaseGoesOnOnlyWhenTheMessageIsSent() throws Exception {
        // No sms connector is registered yet, so the send fails and returns false.
        assertFalse(canvas.sendConfirmationSms());

        StringBuilder sent = new StringBuilder();
        TextMessage message = (TextMessage) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {TextMessage.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setPayloadText")) {
                        sent.append(args[0]);
                    }
                    return null;
                });
        // Every proxy returns null for all other methods, so opening, sending and closing do
        // nothing beyond handing out the message.
        MessageConnection connection = (MessageConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MessageConnection.class}, (proxy, method, args) ->
                        method.getName().equals("newMessage") ? message : null);
        Object delegate = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ConnectorDelegate.class}, (proxy, method, args) ->
                        method.getName().equals("open") ? (Connection) connection : null);
        // Registered under the sms scheme, so the canvas's connection opens this delegate; removed
        // in finally so the rest of the class again has no sms.
        ImplFactory.registerGCF("sms", delegate);
        try {
            assertTrue(canvas.sendConfirmationSms());
            assertEquals("PRODUCT_CODE", sent.toString());
        } finally {
            ImplFactory.unregistedGCF("sms", delegate);
        }
    }

    @Test
    public void theHelpPagerScrollsWithinItsText() {
        // Scrolling up at the top keeps topLine and thumbY at 0; lineCount downward scrolls stop
        // at lineCount minus linesPerPage, with thumbY at 184 minus thumbHeight.
        TextPager pager = new TextPager("/help.txt", 176, 204);
        pager.scrollUp();
        assertEquals(0, pager.topLine);
        assertEquals(0, pager.thumbY);
        for (int i = 0; i < pager.lineCount; i++) {
            pager.scrollDown();
        }
        assertEquals(pager.lineCount - pager.linesPerPage, pager.topLine);
        assertEquals(184 - pager.thumbHeight, pager.thumbY);
        for (int i = 0; i < pager.lineCount; i++) {
            assertTrue(pager.lines[i] != null && pager.lines[i].indexOf('\n') < 0);
        }
    }

    @Test
    public void thePagerEndsLinesAtSingleBreaksBlankLinesAndAFinalBreak() {
        // A blank line gives an empty entry, and a break at the end of the file adds none.
        TextPager pager = new TextPager("/breaks.txt", 176, 204);
        assertArrayEquals(new String[] {"a", "b", "", "c"}, pager.lines);
    }
}
