/*
 * Runs a tennis game on one MIDP canvas. A thread started by the constructor sleeps frameDelay
 * milliseconds, advances the screen chosen by state, and repaints; the key handlers change state,
 * cursors and held-key flags that this loop reads. In a match, state 4 stages the serve and state
 * 5 plays the rally. handlePlayerHit picks and rolls a shot, planShot turns it into up to five
 * bounce segments and a predicted contact point, and moveBall walks the ball along them while both
 * sides chase and swing. Positions are hundredths of a pixel: side 0 follows keys from the bottom
 * half, side 1 follows skill tables from the top.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements Runnable so the canvas itself is the body of the game-loop thread; the fields below
 * are read and written both by that thread and by the key and paint callbacks.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Receives notifyDestroyed from exitGame when the player quits from the title menu.
     */
    Midlet midlet;
    /**
     * Loaded again from its resource on each paint of the rules screen while smsPending is set,
     * and drawn centred over that screen.
     */
    private static Image popupImage;
    /**
     * Created by initGame from text resources sized to the 176 by 204 screen; states 10 and 13
     * paint these pages and scroll them one step per tick while a key is down.
     */
    public TextPager helpPage;
    public TextPager aboutPage;

    /**
     * Shown during state -1; initGame and state 1 drop the reference so the image can be
     * collected.
     */
    private static Image splashLogo;
    /**
     * Holds a resource stream only while a player is being created, and is set back to null right
     * after.
     */
    private InputStream midiStream;

    /**
     * Filled by loadMidis with one realized player for each of tunes 0 to 4; playMidi builds a
     * fresh player through createMidiPlayer rather than reading this array.
     */
    private Player[] midiPlayers = new Player[5];
    /**
     * The player started by the last playMidi call. It is null until then, and closeMidi catches
     * the exception that closing a null player raises.
     */
    private Player currentPlayer = null;

    /**
     * Column of the ball and bounce-mark strips that drawBall clips out: 1 for a normal ball, or
     * specialBallStyles[playerIndex] after a special serve.
     */
    public int ballStyle;

    /**
     * Pixel (x, y) pairs, one per player slot, where drawSelectPlayer places
     * hintImages[playerIndex]; slot i uses entries 2i and 2i+1.
     */
    public static final short[] menuCoordinates = {
        -2,78, 29,79, 62,76, 97,78, 130,77,
        9,97, 42,97, 75,97, 108,97, 141,97
    };

    /**
     * Pixel (x, y) pairs for the four ruleLabels on the rules screen, read in pairs as i << 1 and
     * (i << 1) + 1.
     */
    public static final short[] labelPositions = {
        15,82, 40,106, 40,150, 94,127
    };

    /**
     * Pixel (x, y) pairs for the four arrows on the rules screen; drawRules clips the first two
     * from the left half of the arrow strip and the last two from its right half.
     */
    public static final short[] buttonPositions = {
        48,129, 48,174, 80,129, 80,174
    };

    /**
     * Pixel (x, y) of the ball cursor for setupCursor 0, the setsToWin row, and setupCursor 1, the
     * advantageRule row.
     */
    public static final short[] cursorPositions = {
        20,108, 20,152
    };

    /**
     * Pixel (x, y) pairs for the three selectLabels on the opponent map; the third pair also
     * anchors the row of star images for the opponent.
     */
    public static final short[] selectPositions = {
        12,186, 100,186, 12,171
    };

    /**
     * Map position of each of the ten player slots. The plane marker starts at the player's slot
     * and flies to the opponent's, and beaten slots get a mark at their position.
     */
    public static final short[] slotPositions = {
        126,84, 145,113, 121,144, 78,142,
        104,103, 106,79, 62,99, 31,112,
        33,73, 149,142
    };

    /**
     * Title-menu captions indexed by mainMenuCursor, which keyPressed cycles from 1 to 5;
     * updateSoundLabel rewrites entry 3 so it shows the current sound setting.
     */
    private static String[] mainMenuItems = {
        "\u7ee7\u7eed\u6e38\u620f", "\u65b0\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3/\u5f00", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3"
    };

    /**
     * Indexed by pauseMenuCursor 1..5. Entry 3 is rewritten by updatePauseSoundLabel, and
     * drawTopBar also titles screens from this array.
     */
    private static String[] pauseMenuItems = {
        "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3/\u5f00", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3"
    };

    /**
     * drawRules prints entries 1 to 3 as a column of captions; entry 0 is not drawn by that loop,
     * and the player's name is drawn on its own at (15, 15).
     */
    public static final String[] playerInfoLabels = {
        "\u59d3\u540d:", "\u57ce\u5e02:", "\u5a01\u529b:", "\u7edd\u62db:"
    };

    /**
     * Four captions placed at labelPositions on the rules screen.
     */
    public static final String[] ruleLabels = {
        "\u6e38\u620f\u89c4\u5219\u8c03\u6574:", "\u6bd4\u8d5b\u5c40\u6570:", "\u662f\u5426\u6709\u5e73\u5c40:", "\u5c40"
    };

    // Pairs of player name and home city.
    public static final String[] playerNames = {
        "\u5f20\u660e", "\u5317\u4eac",
        "\u8d75\u4e3d", "\u4e0a\u6d77",
        "\u5b59\u658c", "\u5e7f\u4e1c",
        "\u5468\u534e", "\u4e91\u5357",
        "\u5434\u519b", "\u9655\u897f",
        "\u90d1\u4f1f", "\u5185\u8499",
        "\u94b1\u82b3", "\u9752\u6d77",
        "\u51af\u6d9b", "\u65b0\u7586",
        "\u4f55\u5e73", "\u897f\u85cf",
        "\u9ad8\u78ca", "\u53f0\u6e7e"
    };

    /**
     * Text for 0 to 3 points in a game, indexed by setScores; drawMatchStatus only indexes it
     * while a count is below 4.
     */
    private static String[] scoreLabels = {
        " 0", "15", "30", "40"
    };

    /**
     * Resource base names of side 0's sprite strips; p1Sprites, p1FrameSizes and p1FrameOffsets
     * share this index, which drawPlayerOne picks from playerState.
     */
    private static String[] p1SpriteNames = {
        "p1_serve", "p1_serve_left", "p1_serve_right", "p1_serve_ready", "p1_stand",
        "p1_run_left", "p1_run_right", "p1_run_left_to_right", "p1_run_right_to_left",
        "p1_run_down", "p1_run_up", "p1_stroke_left", "p1_stroke_right",
        "p1_lob_left", "p1_lob_right", "p1_jump1_left", "p1_jump1_right",
        "p1_jump2_left", "p1_jump2_right"
    };

    /**
     * Filled by loadPlayerSprites when a match loads and set back to nulls by unloadPlayerSprites
     * after it.
     */
    private static Image[] p1Sprites = new Image[p1SpriteNames.length];

    /**
     * Side 1 has one strip fewer than side 0, so drawPlayerTwo uses its own mapping from
     * playerState into p2Sprites, p2FrameSizes and p2FrameOffsets.
     */
    private static String[] p2SpriteNames = {
        "p2_serve", "p2_serve_left", "p2_serve_ready", "p2_stand",
        "p2_run_left", "p2_run_right", "p2_run_left_to_right", "p2_run_right_to_left",
        "p2_run_down", "p2_run_up", "p2_stroke_left", "p2_stroke_right",
        "p2_lob_left", "p2_lob_right", "p2_jump1_left", "p2_jump1_right",
        "p2_jump2_left", "p2_jump2_right"
    };

    /**
     * Filled and cleared together with p1Sprites.
     */
    private static Image[] p2Sprites = new Image[p2SpriteNames.length];

    /**
     * Resource names for sceneImages at the same index; the drawing code refers to these images
     * only by number.
     */
    public static final String[] imageNames = {
        "star", "seloppbg", "arr", "menu_ball", "sel_map", "plane", "sel_player",
        "win2", "title_str", "trophy", "button", "ca", "jt", "title", "prince",
        "sel1", "sel2"
    };

    /**
     * Captions on the opponent map, placed at selectPositions.
     */
    public static final String[] selectLabels = {
        "\u9009\u624b:", "\u57ce\u5e02:", "\u5a01\u529b:"
    };

    /**
     * Special-shot name for each player slot, indexed by playerIndex; drawRules lists it and
     * drawPowerMeter floats it upward after a special serve.
     */
    public static final String[] shotNames = {
        "\u81f4\u547d\u4e00\u6740", "\u96f7\u9e23\u6ce2", "\u70c8\u7130\u98ce", "\u95ea\u7535\u7403", "\u68a6\u5e7b\u7403",
        "\u706b\u4e91\u6fc0\u622e", "\u5bd2\u51b0\u6740\u7403", "\u6781\u901f\u9e23\u6740", "\u51b0\u82b1", "\u53d8\u5e7b\u7403"
    };

    /**
     * Resource names for courtImages at the same index.
     */
    public static final String[] courtImageNames = {
        "ball", "ballshadow", "pc", "boundball", "gauge", "net", "fence", "umpire", "gs"
    };

    /**
     * Filled by loadAllImages at start-up; the entries listed in imagesToRelease are dropped while
     * a match runs and reloaded afterwards.
     */
    public static Image[] sceneImages = new Image[imageNames.length];

    /**
     * Loaded once by initGame and kept for the whole run, since both menus and matches draw from
     * it.
     */
    public static Image[] courtImages = new Image[courtImageNames.length];

    /**
     * Ten images loaded as h1 to h10, one per player slot, for the select-player screen.
     */
    public static Image[] hintImages = new Image[10];

    /**
     * Running speed in pixels per tick by skill row, 0 strongest. updateOpponentMove moves side 1
     * by this times 100 across and half of that in depth; updateChasePlayer moves side 0 by one
     * and a half times it across.
     */
    private static final int[] movePerFrame =
        {4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

    /**
     * Base ball speed in pixels per tick by skill row. Columns: 0 serve, 1 states 18/19, 2 states
     * 20/21 and jumps 25/26, 3 lobs 22/23, 4 overhead 24. planShot multiplies by 100 and adds
     * hold-time, meter or approach bonuses.
     */
    private static final int[][] hitPowerTable = {
        {13, 8, 7, 5, 16}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15},
        {12, 7, 7, 5, 15}, {12, 7, 7, 5, 15}, {12, 7, 7, 5, 15}, {13, 7, 7, 5, 15}, {11, 7, 7, 5, 14},
        {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14},
        {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}
    };

    /**
     * Rally length after which rollShotOutcome raises the error odds for side 1. Each shot past it
     * adds 10 per thousand to the out cut-off and 5 to the net cut-off; for side 0 the extra is
     * forced back to 0.
     */
    private static final int[] rallyThreshold =
        {8, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5};

    /**
     * Tick of side 1's toss on which it strikes the serve, by its skill row; run compares
     * stateFrames with == on each toss tick.
     */
    private static final int[] serveTimingTable =
        {13, 13, 12, 12, 12, 11, 11, 11, 10, 10, 10, 10, 10, 9, 9, 8, 8};

    /**
     * Percent chance, by side 0's skill row, that a side 0 serve struck while powerMeterFill is 0
     * gains 300 speed and sets specialShot.
     */
    private static final int[] spinChance =
        {15, 15, 13, 13, 13, 11, 11, 11, 9, 9, 9, 7, 7, 7, 5, 5, 5};

    /**
     * Side 1's reach in pixels as {across, depth} by skill row. canReachBall uses row 0 as the
     * outer limit and the side's own row as its sure reach.
     */
    private static final int[][] reachTable = {
        {60, 25}, {59, 24}, {58, 24}, {57, 23}, {56, 23}, {55, 22}, {55, 22}, {54, 22}, {54, 21},
        {53, 21}, {53, 21}, {52, 20}, {52, 20}, {51, 20}, {51, 19}, {50, 19}, {50, 19}
    };

    /**
     * Percent chance that netRush is set, indexed by player 1's skill.
     */
    private static final int[] netRushChance =
        {10, 25, 25, 25, 25, 20, 20, 20, 20, 15, 15, 15, 15, 10, 10, 10, 10};

    /**
     * Per skill row: entries 0 to 2 are cumulative percent cut-offs that pick side 1's serve
     * column 2, 3 or 4; entries 3 and 4 are per-thousand cut-offs for a net fault and a long fault
     * on any serve. With row 16 a roll of 0 to 6 nets, 7 to 11 lands long, and 12 to 1000 is good.
     */
    private static final int[][] serveOdds = {
        {33, 67, 100, 1, 2}, {30, 70, 100, 2, 4}, {29, 71, 100, 2, 4}, {28, 72, 100, 3, 5},
        {27, 73, 100, 3, 5}, {26, 74, 100, 3, 6}, {25, 75, 100, 3, 6}, {24, 76, 100, 4, 7},
        {23, 77, 100, 4, 7}, {22, 78, 100, 4, 8}, {21, 79, 100, 4, 8}, {20, 80, 100, 5, 9},
        {19, 81, 100, 5, 9}, {18, 82, 100, 5, 10}, {17, 83, 100, 5, 10}, {16, 84, 100, 6, 11},
        {15, 85, 100, 6, 11}
    };

    /**
     * Per skill row for side 1's returns: entry 0 is the percent chance of states 18/19 rather
     * than 20/21 when side 0 stands deep, and entry 1 the percent chance of a lob when side 0 is
     * near the net.
     */
    private static final int[][] cpuReturnChance = {
        {86, 4}, {85, 5}, {84, 6}, {83, 7}, {82, 8}, {81, 9}, {80, 10}, {79, 11}, {78, 12},
        {93, 13}, {94, 14}, {95, 15}, {96, 16}, {97, 17}, {98, 18}, {99, 19}, {100, 20}
    };

    /**
     * Per skill row, for side 1's strokes and jumps: entries 0 to 4 are cumulative percent
     * cut-offs for aiming away from side 0, straight at it, or at columns 2-3, 4-5 or 6-7; entries
     * 5 and 6 are per-thousand cut-offs for a net ball and an out. Rows 14 to 16 aim straight at
     * side 0 unless the roll is 0.
     */
    private static final int[][] strokeOdds = {
        {50, 57, 60, 87, 100, 1, 2}, {40, 54, 66, 88, 100, 2, 3}, {33, 48, 61, 87, 100, 2, 3},
        {26, 42, 56, 86, 100, 2, 4}, {19, 36, 51, 85, 100, 2, 4}, {16, 34, 48, 84, 100, 3, 5},
        {13, 32, 47, 87, 100, 3, 5}, {10, 30, 44, 86, 100, 3, 6}, {9, 30, 43, 87, 100, 3, 6},
        {2, 72, 77, 95, 100, 4, 7}, {2, 92, 94, 98, 100, 4, 7}, {0, 90, 92, 98, 100, 4, 8},
        {0, 95, 96, 99, 100, 4, 8}, {0, 95, 96, 99, 100, 5, 9}, {0, 100, 100, 100, 100, 5, 9},
        {0, 100, 100, 100, 100, 5, 10}, {0, 100, 100, 100, 100, 5, 10}
    };

    /**
     * Same layout as strokeOdds for lobs, except that a roll under entry 5 only shortens the lob
     * to depth band 1 instead of netting it.
     */
    private static final int[][] lobOdds = {
        {29, 30, 53, 77, 100, 2, 2}, {16, 30, 50, 80, 100, 5, 6}, {15, 30, 49, 81, 100, 10, 11},
        {14, 30, 48, 82, 100, 15, 16}, {13, 30, 47, 83, 100, 20, 21}, {12, 30, 46, 84, 100, 25, 27},
        {11, 30, 46, 84, 100, 30, 32}, {10, 30, 44, 86, 100, 35, 37}, {9, 30, 43, 87, 100, 40, 42},
        {8, 30, 42, 88, 100, 45, 48}, {7, 30, 41, 89, 100, 50, 53}, {6, 30, 40, 90, 100, 55, 58},
        {5, 30, 39, 91, 100, 60, 63}, {4, 30, 38, 92, 100, 65, 68}, {3, 30, 37, 93, 100, 70, 73},
        {2, 30, 36, 94, 100, 75, 79}, {1, 30, 35, 95, 100, 80, 84}
    };

    /**
     * Same layout as strokeOdds, for the overhead in state 24.
     */
    private static final int[][] overheadOdds = {
        {59, 60, 73, 87, 100, 1, 2}, {40, 54, 66, 88, 100, 2, 3}, {33, 48, 61, 87, 100, 2, 3},
        {26, 42, 56, 86, 100, 2, 4}, {19, 36, 51, 85, 100, 2, 4}, {16, 34, 48, 84, 100, 3, 5},
        {13, 32, 47, 87, 100, 3, 5}, {10, 30, 44, 86, 100, 3, 6}, {9, 30, 43, 87, 100, 3, 6},
        {8, 30, 42, 88, 100, 4, 7}, {7, 30, 41, 89, 100, 4, 7}, {6, 30, 40, 90, 100, 4, 8},
        {5, 30, 39, 91, 100, 4, 8}, {4, 30, 38, 92, 100, 5, 9}, {3, 30, 37, 93, 100, 5, 9},
        {2, 30, 36, 94, 100, 5, 10}, {1, 30, 35, 95, 100, 5, 10}
    };

    /**
     * Score awards per opponent slot. Entry 0 is paid for each point side 0 wins while its point
     * count is at most 4; entries 1 to 6 by the game margin of a won match; entry 7 is a match
     * bonus. Beating opponent 0 by 2 games adds 5 + 45.
     */
    private int[][] rankPoints = {
        {2, 4, 5, 6, 7, 8, 9, 45}, {2, 4, 5, 6, 7, 8, 9, 45}, {4, 6, 7, 8, 9, 10, 11, 55},
        {3, 5, 6, 7, 8, 9, 10, 50}, {3, 5, 6, 7, 8, 9, 10, 50}, {3, 5, 6, 7, 8, 9, 10, 50},
        {4, 6, 7, 8, 9, 10, 11, 55}, {3, 5, 6, 7, 8, 9, 10, 50}, {3, 5, 6, 7, 8, 9, 10, 50},
        {3, 5, 6, 7, 8, 9, 10, 50}
    };

    /**
     * Side 1's skill row per opponent slot and matchNumber 0 to 4, read by resetMatch; a smaller
     * value is a stronger row in every skill table.
     */
    public byte[][] opponentTable = {
        {13, 11, 9, 7, 5}, {15, 13, 10, 9, 7}, {16, 14, 12, 10, 8}, {13, 9, 5, 1, 0},
        {14, 10, 6, 2, 0}, {15, 11, 7, 3, 0}, {16, 12, 8, 4, 0}, {16, 12, 8, 4, 0},
        {16, 12, 8, 4, 0}, {16, 12, 8, 4, 0}
    };

    /**
     * Star rating per player slot. The setup screens draw this many star images, and a serve by
     * side 0 turns special with a chance of 6 percent per star.
     */
    public byte[] playerStars = {
        1, 2, 3, 5, 2, 4, 5, 2, 3, 3
    };

    /**
     * Ball strip column used for each player slot's special serve.
     */
    public static final byte[] specialBallStyles =
        {4, 3, 0, 0, 3, 2, 3, 4, 3, 2};

    /**
     * sceneImages indices that releaseSceneImages frees before a match and loadSceneImages
     * restores after it.
     */
    public static final byte[] imagesToRelease =
        {13, 4, 1, 15, 16, 14};

    /**
     * Set by a special serve; drawPowerMeter then floats the shot name upward for 7 paints using
     * timer.
     */
    public boolean unusualHit;
    /**
     * Number-key hold flags, set in state 5 by keyPressed and cleared by keyReleased. 7, fire and
     * 9 pick states 18/19; *, 0 and # pick 20/21; 1 and 3 pick lobs. For aim, 7, * and 1 form the
     * left group and 9, # and 3 the right group.
     */
    private boolean key7Held = false;
    private boolean fireHeld = false;
    private boolean key9Held = false;
    private boolean key42Held = false;
    private boolean key0Held = false;
    private boolean key35Held = false;
    private boolean key1Held = false;
    private boolean key3Held = false;
    /**
     * Set when a player slot other than 0 is confirmed on the rules screen. The next confirm sends
     * a text message, and only a successful send moves on.
     */
    private boolean smsPending = false;

    /**
     * General tick counter that states 0, 14, 20, 21 and 22 and drawPowerMeter use in turn;
     * setState zeroes it on every change.
     */
    public int timer;

    /**
     * Current screen: -1 logo, 0 loading, 2 title, 3 match intro, 4 serve set-up, 5 rally, 6
     * result after a match not led by side 0, 8 result after winMatch, 9 ending, 10 help, 12
     * sound, 13 about, 14 setup screens by phase, 15 pause, 20 and 22 loading, 21 game over. The
     * value 16 is only an argument to setState.
     */
    private int state;
    /**
     * Together with stashedState this is a two-deep history: setState pushes the old state here
     * and setState(16) pops it. Pause, then help, then back twice returns to the rally.
     */
    private int previousState;
    private int stashedState;

    /**
     * Mapped code of the last press, and whether a key is down; states 10 and 13 scroll once per
     * tick while keyDown holds.
     */
    public int lastKeyCode;
    public boolean keyDown;

    /**
     * 1 plays music and 0 silences it; stored as record 1.
     */
    private int soundOn;
    /**
     * Title-menu selection, cycled from 1 to 5.
     */
    private int mainMenuCursor;
    /**
     * Pause-menu selection, cycled from 1 to 5 and shown from pauseMenuItems.
     */
    private int pauseMenuCursor;

    /**
     * Instance generator for match rolls; staticRandom serves randomInt for outfit choice and the
     * special serve roll.
     */
    private Random random;
    public static Random staticRandom;

    /**
     * True from any press in states 4 or 5 until any release. In serve set-up it keeps side 0
     * walking and lets handleServe change its walk each tick.
     */
    private boolean actionHeld;
    /**
     * True while a finished point's result is shown. The next point is set up on the first tick
     * after it clears.
     */
    private boolean pointOver;
    /**
     * True once a game is decided, until the next game starts or resetPoint runs.
     */
    private boolean setOver;
    /**
     * See the comment where planShot sets it; resetPoint clears it for each new point.
     */
    private boolean netRush;
    /**
     * Raised by moveBall or onBallBounce when the ball can no longer be played; state 5 then
     * scores the point.
     */
    private boolean pointEnded;

    /**
     * Banner flags that updateScore computes for the point-over display; resetPoint clears both.
     */
    private boolean breakPoint;
    private boolean matchPoint;
    /**
     * Selection on the new-or-continue screen; true marks the upper option.
     */
    private boolean newGameSelected;

    /**
     * Power meter overlay, active from the toss until drawPowerMeter hides it.
     */
    private boolean powerMeterShown;
    /**
     * Serve speed overlay, raised by the first bounce of a serve.
     */
    private boolean speedReadingShown;
    /**
     * Set by a boosted side 0 serve and cleared by resetPoint; while set, planCpuShot only offers
     * side 1 the late swing that does not reach the ball.
     */
    private boolean specialShot;

    /**
     * Sleep per tick in milliseconds: 80 normally, 30 while a side is in the toss state 3.
     */
    private int frameDelay;
    /**
     * Tick counter for the intro, the point-over delay and the result screens; several key
     * handlers compare it with readyFrames.
     */
    private int frameCounter;
    /**
     * Mapped code of the last press in states 4 and 5; handleServe compares it with left (2) and
     * right (5).
     */
    private int lastKey;
    /**
     * Hits in the current point, with the serve counting as 1. canReachBall may jump it to 100,
     * which makes rollShotOutcome's extra odds very large for side 1.
     */
    private int rallyShots;
    /**
     * Side due to hit next. handlePlayerHit hands it to the other side at each hit, and
     * receiverSide then holds the side that just struck.
     */
    private int hitterSide;
    private int receiverSide;
    /**
     * Serve faults in the current point: 1 after a first fault, whose point is replayed from the
     * same half; 2 lets updateScore score the point.
     */
    private int doubleFaults;
    /**
     * savedScore gathers award points during play and drives updateRank; totalScore is the stored
     * copy, updated when a match is won or progress is wiped.
     */
    private int savedScore;
    private int totalScore;
    /**
     * x that side 1 walks to before serving, chosen by positionPlayers.
     */
    private int serveTargetX;
    /**
     * Ticks a result screen waits before it accepts a key.
     */
    private int readyFrames;
    /**
     * Key-hold counters maintained by updateTimers.
     */
    private int stepTimer;
    private int strokeTimer;
    private int forehandTimer;
    private int lobTimer;

    /**
     * markerHome, markerFlying and markerArrived hold 0, 1 and 2; markerMode takes one of them for
     * the plane on the opponent map.
     */
    public int markerMode;
    /**
     * Column of opponentTable for the next match; keyPressed increments it in state 7, and
     * winMatch and the start of a new sequence zero it.
     */
    private int matchNumber;
    /**
     * setsWon value that ends a match, from 1 to maxSets, chosen on the rules screen.
     */
    private int setsToWin;
    /**
     * 1 requires a two-point lead to take a game and shows advantage text; 0 ends a game as soon
     * as a side has 4 points.
     */
    private int advantageRule;
    /**
     * Upper bound of setsToWin and the number of boxes on the scoreboard.
     */
    private int maxSets;
    public int markerHome;
    public int markerFlying;
    public int markerArrived;

    /**
     * Row selected on the rules screen: 0 for setsToWin, 1 for advantageRule.
     */
    private int setupCursor;
    /**
     * Power meter anchor, 10 px right of the server's feet, set when the toss starts.
     */
    private int powerMeterX;
    private int powerMeterY;
    /**
     * Meter bar height in pixels taken from arcHeights on each toss paint; 0 marks the best
     * moment.
     */
    private int powerMeterFill;
    /**
     * Serve bonus derived from the toss tick by drawPowerMeter; planShot adds half of it to the
     * serve speed and drawSpeedReading shows it.
     */
    private int bonusLevel;
    /**
     * Paints since the meter appeared; it hides after 28.
     */
    private int meterTicks;
    private int speedReadingFrames;
    private int speedReadingJitter;
    /**
     * Side serving the current game; swapServer toggles it between games.
     */
    private int serverSlot;

    /**
     * Per side {x of column 0, base y, column width, depth step}, in pixels. Column i spans x0 +
     * i*width to x0 + (i+1)*width. Side 0's base y is 147 and its baseline 147 + 40 = 187; side
     * 1's are 92 and 92 - 24 = 68. The base y is also the depth limit that planShot uses for
     * serves.
     */
    private static final int[][] courtBounds =
        {{-3, 147, 18, -20}, {17, 92, 14, 12}};

    /**
     * Per courtIndex, {first, last} column bounds: playable columns run from first + 1 to last -
     * 1, so 2 to 7 for row 0.
     */
    private static final int[][] courtLimits =
        {{1, 8}, {0, 9}};

    /**
     * Per opponent slot. Type 1 enables the slide states, adds 2 ticks to slides, picks the second
     * net image row and a clay-coloured win screen. Type 0 adds 300 to the speed after the first
     * bounce of serves, states 18/19 and overheads.
     */
    private byte[] courtType = {
        1, 0, 0, 0, 0, 1, 0, 0, 0, 1
    };

    /**
     * Row of courtLimits; the constructor sets it to 0.
     */
    private int courtIndex;
    /**
     * Points in the current game per side; index 0 is the key-driven side.
     */
    private int[] setScores = new int[2];
    /**
     * Games won in the match per side, compared with setsToWin.
     */
    private int[] setsWon = new int[2];
    /**
     * Per player slot, 0, 1 or 2, stored as records 4 to 13. winMatch marks the beaten opponent
     * with 2, and a new game sets slots 0 and 1 to 1 and the rest to 0.
     */
    private int[] playerStatus = new int[10];

    /**
     * A netted ball is held at the net, a stopped ball at the far end; both then hop on the spot.
     */
    private boolean ballNetted;
    private boolean ballStopped;
    /**
     * Drawn ball position, lifted above the shadow at (ballX, ballY); -10000 keeps it off screen.
     */
    private int ballDrawX;
    private int ballDrawY;
    private int ballX;
    private int ballY;

    /**
     * Aim group of side 0's held keys: 0 left group, 1 neither, 2 right group.
     */
    private int shotMode;
    /**
     * Depth band of the first landing: -1 nearest the net, 0 to 2 further back, 3 beyond the
     * baseline. planShot turns the band into a target y.
     */
    private int shotType;
    /**
     * Court column of the first landing. It is clamped to the playable columns, except that an out
     * roll may push an edge column one past them.
     */
    private int shotChoice;
    /**
     * Ball height on the current tick, from ballHeightAt.
     */
    private int ballLift;
    /**
     * Index of the last bounce segment planned, 0 to 4.
     */
    private int shotCount;
    /**
     * Segment the ball is on; onBallBounce advances it and planShot resets it to 0.
     */
    private int shotIndex;
    /**
     * State of the point: 0 in play, 1 net ball, 2 out, 3 serve fault, 4 serve returned before it
     * bounced.
     */
    private int lastEvent;
    /**
     * Tick of a stopped or netted ball's hop, indexing hopHeights.
     */
    private int hopFrame;

    /**
     * Power meter fill in pixels for each toss tick: 27 entries for side 0's 27-tick toss, dipping
     * to 0 at tick 13, where drawPowerMeter also gives the largest bonusLevel.
     */
    private int[] arcHeights = {
        25, 25, 24, 24, 23, 22, 20, 19, 17, 15,
        12, 10, 5, 0, 5, 10, 12, 15, 17, 19,
        20, 22, 23, 24, 24, 25, 25
    };

    /**
     * Arrays for bounce segments 0 to 4: end point, displacement, velocity per tick, speed,
     * starting height, arc peak, ticks done (from 1) and total steps, all in hundredths of a
     * pixel.
     */
    private int[] shotTargetX = new int[5];
    private int[] shotTargetY = new int[5];
    private int[] shotDeltaX = new int[5];
    private int[] shotDeltaY = new int[5];
    private int[] shotVelX = new int[5];
    private int[] shotVelY = new int[5];
    private int[] shotSpeed = new int[5];
    private int[] shotStartHeight = new int[5];
    private int[] shotArcPeak = new int[5];
    private int[] shotFrame = new int[5];
    private int[] shotSteps = new int[5];
    /**
     * Ball position after each step of segments 0 and 1, written by planShot; shotSteps[0] +
     * shotSteps[1] must stay within their 100 entries.
     */
    private int[] trajectoryX = new int[100];
    private int[] trajectoryY = new int[100];
    /**
     * Per side, extra toss height in pixels for each tick of the serve swing: 8 entries for side
     * 0's ticks 2 to 9 and 7 for side 1's ticks 4 to 10.
     */
    private int[][] arcOffsets =
        {{7, 14, 18, 19, 20, 20, 21, 21}, {10, 17, 21, 23, 23, 24, 24}};
    /**
     * Hop heights in pixels of a stopped or netted ball for each of its 20 hop ticks.
     */
    private int[] hopHeights =
        {14, 10, 2, 0, 6, 8, 7, 3, 0, 3, 4, 2, 0, 2, 2, 1, 0, 0, 0, 0};
    /**
     * Half of the court the serve is played from; chooseServer sets it, and positionPlayers and
     * the serve column follow it.
     */
    private int serveFlag;
    /**
     * Predicted contact point, and the value of shotFrame[0] + shotFrame[1] at which the ball
     * reaches it. planShot sets them; run refreshes them each tick while side 0 is due to hit.
     */
    private int targetX;
    private int targetY;
    private int targetFrame;
    /**
     * Extra ticks at the end of each stroke, lob and overhead state.
     */
    private int bonusFrames = 2;
    /**
     * Per side, whether the planned swing reaches the ball; a false plan still plays the animation
     * but never calls handlePlayerHit.
     */
    private boolean[] shotReady = new boolean[2];
    /**
     * Per side, whether a slide turns into running the other way (true) or stops (false).
     */
    private boolean[] slideContinues = new boolean[2];

    /**
     * Per side, row into the skill tables, 0 strongest and 16 weakest; side 0's follows savedScore
     * through updateRank, side 1's comes from opponentTable.
     */
    private int[] skillLevel =
        {16, 16};
    /**
     * Per side animation state: 0 and 1 serve walks, 2 serve ready, 3 toss, 4 serve swing, 5 idle,
     * 6 and 7 running toward smaller and larger x, 8 and 9 toward smaller and larger y, 10 and 11
     * turns after a slide, 14 and 15 slides, 18 to 24 strokes, lobs and overhead, 25 and 26 jumps.
     */
    private int[] playerState = new int[2];
    private int[] playerX = new int[2];
    private int[] playerY = new int[2];
    /**
     * Ticks spent in the current playerState. setPlayerState zeroes it, but updateChasePlayer
     * switches between running states without calling it, so runs keep counting.
     */
    private int[] stateFrames = new int[2];
    /**
     * Ticks from the start of a swing to contact, 1 to 4. Side 1 also aims this many columns away
     * from side 0.
     */
    private int[] hitOffset =
        {1, 1};
    /**
     * Position at planning time; the approach moves the side from here toward its contact spot.
     */
    private int[] savedX = new int[2];
    private int[] savedY = new int[2];
    /**
     * Value of shotFrame[0] + shotFrame[1] at which executePendingShot starts the swing;
     * setBallTarget stores the current value, so the swing begins on the same tick.
     */
    private int[] hitTriggerFrame = new int[2];
    /**
     * Planned swing kind per side: -1 none, 0 stroke, 1 jump, 2 overhead.
     */
    private int[] pendingShot =
        {-1, -1};
    /**
     * Extra ticks for jump states 25 and 26: 3 for a jump that reaches the ball and 5 otherwise.
     */
    private int[] animFrames = new int[2];
    /**
     * Last animation frame drawn per side, -1 after a state change, so each frame's x nudge is
     * applied once.
     */
    private int[] lastFrame =
        {-1, -1};

    /**
     * Recovery point for side 1 after its own shot, set by positionPlayers and handlePlayerHit.
     */
    private int opponentTargetX;
    private int opponentTargetY;

    /**
     * Per side 0 strip: {frame count, height, width of each frame}. Frames sit side by side, so
     * frame f starts at the sum of the widths before it.
     */
    private int[][] p1FrameSizes = {
        {11, 65, 17, 20, 25, 17, 20, 17, 15, 15, 18, 20, 24},
        {4, 38, 19, 18, 19, 17},
        {3, 38, 21, 18, 19},
        {5, 39, 17, 18, 17, 19, 19},
        {3, 33, 17, 17, 17},
        {4, 33, 31, 30, 29, 26},
        {4, 33, 26, 32, 27, 28},
        {4, 31, 25, 29, 26, 30},
        {4, 31, 25, 28, 31, 34},
        {4, 31, 24, 24, 19, 21},
        {4, 34, 16, 16, 16, 16},
        {4, 42, 19, 26, 26, 17},
        {4, 44, 21, 19, 22, 18},
        {5, 34, 20, 28, 31, 27, 22},
        {5, 33, 20, 24, 24, 19, 18},
        {3, 42, 21, 40, 17},
        {3, 38, 18, 37, 20},
        {5, 33, 29, 41, 31, 18, 19},
        {5, 40, 27, 37, 24, 20, 19}
    };

    /**
     * Same layout for side 1's strips.
     */
    private int[][] p2FrameSizes = {
        {11, 53, 15, 14, 15, 16, 19, 18, 15, 14, 13, 14, 16},
        {4, 33, 18, 14, 15, 15},
        {4, 31, 14, 15, 14, 18},
        {3, 27, 15, 15, 15},
        {4, 27, 22, 27, 24, 24},
        {4, 27, 26, 25, 26, 20},
        {4, 27, 20, 21, 25, 21},
        {4, 27, 20, 21, 23, 27},
        {4, 29, 16, 15, 17, 17},
        {4, 30, 23, 23, 23, 17},
        {4, 35, 14, 22, 21, 14},
        {4, 39, 15, 14, 21, 16},
        {5, 29, 14, 25, 25, 26, 19},
        {5, 28, 15, 18, 20, 16, 14},
        {3, 26, 22, 34, 16},
        {3, 33, 14, 31, 16},
        {5, 27, 30, 35, 27, 16, 14},
        {5, 36, 21, 28, 19, 16, 14}
    };

    /**
     * Per side 0 strip and frame, pixels added to side 0's x when that frame is first drawn.
     */
    private int[][] p1FrameOffsets = {
        {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0},
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 2, -1, 0},
        {0, 0, -1, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, -1, 0, 1},
        {0, 0, 0, 0},
        {0, -6, 0, 0, 1},
        {0, 0, 2, -1, 0},
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
        {0, -12, 0, -7, 0, 0},
        {0, 15, 0, 6, 0, 0}
    };

    /**
     * Same for side 1.
     */
    private int[][] p2FrameOffsets = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, 0, 0, 0},
        {0, -1, 0, 0},
        {0, 0, 0, 0},
        {0, -1, 1, 1},
        {0, 0, 0, -2},
        {0, 0, 0, 0},
        {0, 0, 0, 1},
        {0, -1, 0, 1},
        {0, 0, 0, 0},
        {0, -4, 0, 0, 0},
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
        {0, -7, -1, -2, 0, 0},
        {0, 5, 0, 2, 0, 0}
    };

    /**
     * Per side and playerState, the state's base length in ticks; swing, jump and slide states add
     * hitOffset, bonusFrames, animFrames or courtType extras to it.
     */
    private int[][] animFrameCounts = {
        {4, 3, 14, 27, 16, 4, 4, 4, 4, 4, 2, 2, 2, 2, 5, 5, 2, 2, 5, 5, 5, 5, 6, 6, 5, 5, 5},
        {4, 4, 12, 27, 13, 4, 4, 4, 4, 4, 2, 2, 1, 1, 5, 5, 1, 1, 5, 5, 5, 5, 6, 6, 5, 5, 5}
    };

    /**
     * Per side, rows that map a tick to a strip frame: 0 idle, 1 serve ready, 2 serve swing, 3 to
     * 6 strokes for hitOffset 1 to 4, 7 to 10 lobs, 11 to 14 overheads, 15 and 16 slides by
     * courtType, 17 a reaching jump, 18 a missed jump.
     */
    private int[][][] frameSequences = {
        {
            {0, 1, 2, 1}, {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 0, 0},
            {0, 1, 2, 3, 3, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1, 2},
            {1, 2, 3, 3, 0, 0}, {0, 1, 2, 3, 3, 0, 0}, {0, 1, 1, 2, 3, 3, 0, 0},
            {0, 0, 1, 1, 2, 3, 3, 0, 0}, {1, 2, 3, 4, 4, 0, 0}, {0, 1, 2, 3, 4, 4, 0, 0},
            {0, 1, 1, 2, 3, 4, 4, 0, 0}, {0, 0, 1, 1, 2, 3, 4, 4, 0, 0}, {7, 8, 9, 10, 0, 0},
            {6, 7, 8, 9, 10, 0, 0}, {6, 7, 7, 8, 9, 10, 0, 0}, {6, 6, 7, 7, 8, 9, 10, 0, 0},
            {0, 1, 0, 0, 0}, {0, 1, 1, 1, 0, 0, 0}, {0, 1, 2, 2, 2, 0, 0, 0},
            {0, 1, 2, 3, 3, 4, 4, 4, 4, 4}
        },
        {
            {0, 1, 2, 1}, {0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 0, 0},
            {0, 1, 2, 3, 4, 5, 6, 6, 6, 7, 8, 9, 10}, {1, 2, 3, 3, 0, 0},
            {0, 1, 2, 3, 3, 0, 0}, {0, 1, 1, 2, 3, 3, 0, 0}, {0, 0, 1, 1, 2, 3, 3, 0, 0},
            {1, 2, 3, 4, 4, 0, 0}, {0, 1, 2, 3, 4, 4, 0, 0}, {0, 1, 1, 2, 3, 4, 4, 0, 0},
            {0, 0, 1, 1, 2, 3, 4, 4, 0, 0}, {7, 8, 9, 10, 0, 0},
            {6, 7, 8, 9, 10, 0, 0}, {6, 7, 7, 8, 9, 10, 0, 0}, {6, 6, 7, 7, 8, 9, 10, 0, 0},
            {0, 1, 0, 0, 0}, {0, 1, 1, 1, 0, 0, 0}, {0, 1, 2, 2, 2, 0, 0, 0},
            {0, 1, 2, 3, 3, 4, 4, 4, 4, 4}
        }
    };

    /**
     * Per side, the x offset in pixels from the ball at contact for states 18/20, 19/21, 22, 23,
     * 24, 25 and 26. The approach ends with the side at targetX minus that offset, so side 0 in
     * state 18 stands 13 px right of the ball.
     */
    private int[][] hitOffsets = {
        {-13, 6, -14, 7, 0, -18, 13}, {-9, 6, -11, 5, -4, -16, 9}
    };

    private boolean ballBlocked;
    private boolean lineCall;
    private boolean faultCall;
    /**
     * Direction keys held, read by updateChasePlayer; pauseGame clears them so no direction stays
     * held after the canvas is hidden.
     */
    private boolean moveUpHeld;
    private boolean moveDownHeld;
    private boolean moveLeftHeld;
    private boolean moveRightHeld;

    /**
     * Time state -1 began; run leaves the logo after 3000 ms.
     */
    protected long stateStartTime;
    protected static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected static final Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one wide glyph in hudFont; drawRules and drawSelectOpponent lay out their text
     * columns in multiples of it.
     */
    public static int charWidth = hudFont.charWidth('\u56fd');

    /**
     * Number of the current game, from 1; at 11, points show as raw numbers and the serve moves by
     * chooseServer mode 2.
     */
    private int gameNumber;
    /**
     * Sub-screen of state 14: 0 new or continue, 1 player choice, 2 rules, 3 opponent map, 4 reset
     * confirmation.
     */
    private int phase;
    /**
     * When set, -7 on the rules screen does not go back; a new game clears it.
     */
    public boolean selectionConfirmed;
    /**
     * Player slots 0 to 9, static; they index pairs in playerNames, slotPositions and
     * menuCoordinates as index << 1.
     */
    public static int playerIndex;
    public static int opponentIndex;
    /**
     * Plane position on the opponent map while markerMode is markerFlying.
     */
    public int markerX;
    public int markerY;

    protected int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    protected int anchorTopCentre = Graphics.TOP | Graphics.HCENTER;
    protected int anchorCentre = Graphics.HCENTER | Graphics.VCENTER;
    /**
     * Ticks the plane waits at the opponent's slot before the match loads; a confirm key sets
     * timer to it to skip the wait.
     */
    public int markerWaitFrames = 30;
    /**
     * Opened and closed within each loadRecords or saveRecords call.
     */
    protected RecordStore recordStore;

    /**
     * Sets defaults for rules, serve and ball, then loads the record store before the first
     * setState, and starts the loop thread as its last step.
     */
    public GameCanvas(Midlet midlet) {
        menuFont.getHeight();
        menuFont.getHeight();
        mainMenuCursor = 1;
        pauseMenuCursor = 1;
        actionHeld = false;
        pointOver = false;
        setOver = false;
        netRush = false;
        pointEnded = false;
        breakPoint = false;
        matchPoint = false;
        newGameSelected = true;
        powerMeterShown = false;
        speedReadingShown = false;
        specialShot = false;
        // Normal tick length; only the toss shortens it.
        frameDelay = 80;
        hitterSide = 0;
        receiverSide = 1;
        doubleFaults = 0;
        readyFrames = 20;
        setsToWin = 2;
        advantageRule = 1;
        maxSets = 6;
        gameNumber = 1;
        courtIndex = 0;
        ballNetted = false;
        ballStopped = false;
        // -10000 places the ball far off screen until a serve brings it into play.
        ballDrawX = -10000;
        ballDrawY = -10000;
        ballX = -10000;
        ballY = -10000;
        // These reallocate the arrays from the field initializers with fresh zeroed arrays of the
        // same sizes.
        shotTargetX = new int[5];
        shotTargetY = new int[5];
        shotDeltaX = new int[5];
        shotDeltaY = new int[5];
        shotVelX = new int[5];
        shotVelY = new int[5];
        shotSpeed = new int[5];
        shotStartHeight = new int[5];
        shotArcPeak = new int[5];
        shotFrame = new int[5];
        shotSteps = new int[5];
        trajectoryX = new int[100];
        trajectoryY = new int[100];
        shotReady = new boolean[2];
        slideContinues = new boolean[2];
        playerState = new int[2];
        playerX = new int[2];
        playerY = new int[2];
        stateFrames = new int[2];
        savedX = new int[2];
        savedY = new int[2];
        hitTriggerFrame = new int[2];
        animFrames = new int[2];
        ballBlocked = false;
        lineCall = false;
        faultCall = false;
        moveUpHeld = false;
        moveDownHeld = false;
        moveLeftHeld = false;
        moveRightHeld = false;
        // The three marker constants get their values here rather than being declared final.
        markerHome = 0;
        markerFlying = 1;
        markerArrived = 2;
        // Full-screen mode gives the 176 by 204 area that all drawing coordinates assume.
        setFullScreenMode(true);
        loadLogo();
        loadCompanyLogo();
        midiStream = null;
        this.midlet = midlet;
        random = new Random();
        staticRandom = new Random();
        // Restores sound, score, chosen player and slot status, or falls back to defaults.
        loadRecords();
        // State -1 records the logo start time; the thread started next begins ticking from there.
        setState(-1);
        new Thread(this).start();
    }

    /**
     * Saves progress and closes the current tune before asking the MIDlet to end.
     */
    private final void exitGame() {
        saveRecords();
        stopMidi();
        midlet.notifyDestroyed();
    }

    protected final void showNotify() {
    }

    /**
     * Called when the canvas stops being shown; a match in progress drops to the pause menu.
     */
    protected final void hideNotify() {
        pauseGame();
    }

    /**
     * Stops music and releases every direction flag. Only serve set-up and rally switch to the
     * pause menu; other screens just go silent.
     */
    protected final void pauseGame() {
        stopMidi();
        moveUpHeld = false;
        moveDownHeld = false;
        moveLeftHeld = false;
        moveRightHeld = false;
        if (state == 4 || state == 5) {
            setState(15);
        }
    }

    /**
     * Record layout: 1 soundOn, 2 totalScore, 3 playerIndex, 4 to 13 playerStatus[0..9], each a
     * 4-byte big-endian int. A store with fewer than 2 records counts as new, and all 13 are
     * appended in that order; record IDs in a new store start at 1, so they match the getRecord
     * calls below.
     */
    protected final void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("rms", true);
            byte[] bytes = new byte[4];

            // New store: defaults are written as well as set. savedScore stays 0, so skillLevel[0]
            // keeps its initial 16.
            if (recordStore.getNumRecords() < 2) {
                soundOn = 1;
                updateSoundLabel();
                writeInt(bytes, soundOn);
                recordStore.addRecord(bytes, 0, bytes.length);
                totalScore = 0;
                writeInt(bytes, totalScore);
                recordStore.addRecord(bytes, 0, bytes.length);
                playerIndex = 0;
                writeInt(bytes, playerIndex);
                recordStore.addRecord(bytes, 0, bytes.length);

                for (int i = 0; i < 2; i++) {
                    playerStatus[i] = 1;
                    writeInt(bytes, playerStatus[i]);
                    recordStore.addRecord(bytes, 0, bytes.length);
                }

                for (int i = 2; i < 10; i++) {
                    playerStatus[i] = 0;
                    writeInt(bytes, playerStatus[i]);
                    recordStore.addRecord(bytes, 0, bytes.length);
                }
            } else {
                // Existing store: savedScore starts from the stored total so that updateRank
                // restores side 0's skill row.
                soundOn = readInt(recordStore.getRecord(1));
                totalScore = readInt(recordStore.getRecord(2));
                playerIndex = readInt(recordStore.getRecord(3));
                savedScore = totalScore;
                updateRank();

                for (int i = 0; i < 10; i++) {
                    playerStatus[i] = readInt(recordStore.getRecord(4 + i));
                }

                updateSoundLabel();
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            // The open may have failed, leaving recordStore null or holding an already closed
            // store; the close is wrapped so either case is ignored.
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeEx) {
            }

            // Same defaults as a new store, but nothing is written.
            soundOn = 1;
            updateSoundLabel();
            totalScore = 0;

            for (int i = 0; i < 2; i++) {
                playerStatus[i] = 1;
            }

            for (int i = 2; i < 10; i++) {
                playerStatus[i] = 0;
            }
        }
    }

    /**
     * Overwrites records 1 to 13 in place. It relies on loadRecords having created them; a missing
     * record raises an InvalidRecordIDException, a RecordStoreException, and ends the save through
     * the catch.
     */
    protected final void saveRecords() {
        try {
            recordStore = RecordStore.openRecordStore("rms", true);
            byte[] bytes = new byte[4];
            writeInt(bytes, soundOn);
            recordStore.setRecord(1, bytes, 0, bytes.length);
            writeInt(bytes, totalScore);
            recordStore.setRecord(2, bytes, 0, bytes.length);
            writeInt(bytes, playerIndex);
            recordStore.setRecord(3, bytes, 0, bytes.length);

            for (int i = 0; i < 10; i++) {
                writeInt(bytes, playerStatus[i]);
                recordStore.setRecord(4 + i, bytes, 0, bytes.length);
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeEx) {
            }
        }
    }

    // Big-endian 32-bit value.
    private final int readInt(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
    }

    /**
     * Big-endian, matching readInt: 300 is stored as 0, 0, 1, 44.
     */
    private final void writeInt(byte[] bytes, int value) {
        bytes[0] = (byte) (value >> 24 & 0xFF);
        bytes[1] = (byte) (value >> 16 & 0xFF);
        bytes[2] = (byte) (value >> 8 & 0xFF);
        bytes[3] = (byte) (value >> 0 & 0xFF);
    }

    /**
     * Game loop on its own thread: sleep frameDelay, run one step of the current state, repaint.
     * No step waits, so the tick rate is the sleep plus the step's own work.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
            }

            switch (state) {
                case -1:
                    // The logo stays 3 seconds unless a key press moves on sooner.
                    if (System.currentTimeMillis() - stateStartTime >= 3000L) {
                        setState(0);
                    }
                    break;

                // initGame ends with setState(2), so this step runs on one tick only.
                case 0:
                    timer++;
                    initGame();
                    break;

                case 1:
                    // Frees the logo image once.
                    if (splashLogo != null) {
                        splashLogo = null;
                        System.gc();
                    }
                    break;

                case 3:
                    // The intro lasts 20 ticks, or ends early when a key sets frameCounter to 20.
                    // Then the match tune loops and both sides take their serve states.
                    if (frameCounter >= 20) {
                        frameCounter = 0;
                        playMidi(0, -1);
                        setPlayerStates(4);
                        setState(4);
                    } else {
                        frameCounter++;
                    }
                    break;

                case 4:
                    // Serve set-up: each side steps its own serve state machine; side 0 follows
                    // keys, side 1 walks itself to serveTargetX and serves after its toss.
                    for (int side = 0; side < 2; side++) {
                        switch (playerState[side]) {
                            // State 0, walking toward smaller x.
                            case 0:
                                stateFrames[side]++;

                                if (side == 0) {
                                    // Side 0's walk is limited to its serving half. leftBound is
                                    // column 2's left edge, 3300 for courtIndex 0, and slack is
                                    // three columns, 5400; targetOffset picks the left or right
                                    // half from serverSlot and serveFlag. The 900 keeps the body
                                    // inside the half.
                                    int leftBound = (courtBounds[side][0] + (courtLimits[courtIndex][0] + 1) * courtBounds[side][2]) * 100;
                                    int slack = (4 - courtLimits[courtIndex][0]) * courtBounds[side][2] * 100;
                                    int targetOffset;

                                    if (serverSlot == 0 && serveFlag == 0 || serverSlot == 1 && serveFlag == 1) {
                                        targetOffset = 0;
                                    } else {
                                        targetOffset = slack;
                                    }

                                    if (playerX[side] - 900 > 0 + leftBound + targetOffset) {
                                        // Each tick moves 1500 divided by the state's length, 375
                                        // for side 0's 4-tick walk, and then clamps to the limit.
                                        playerX[side] -= 1500 / animFrameCounts[side][0];

                                        if (playerX[side] - 900 < 0 + leftBound + targetOffset) {
                                            playerX[side] = 0 + leftBound + targetOffset + 900;
                                        }
                                    }

                                    // While a key is down the walk restarts each cycle and
                                    // handleServe may change its direction; after release, the
                                    // server returns to ready and the receiver to idle.
                                    if (actionHeld) {
                                        if (stateFrames[side] >= animFrameCounts[side][0]) {
                                            setPlayerState(side, 0);
                                        }

                                        handleServe(0, lastKey);
                                    } else if (stateFrames[side] >= animFrameCounts[side][0]) {
                                        if (side == serverSlot) {
                                            setPlayerState(side, 2);
                                        } else {
                                            setPlayerState(side, 5);
                                        }
                                    }
                                } else if (playerX[side] > serveTargetX) {
                                    // Side 1 walks toward serveTargetX, stops exactly on it and
                                    // goes back to ready.
                                    playerX[side] -= 1500 / animFrameCounts[side][0];

                                    if (playerX[side] < serveTargetX) {
                                        playerX[side] = serveTargetX;
                                        setPlayerState(side, 2);
                                    }
                                }
                                break;

                            // State 1, walking toward larger x; mirror of state 0, bounded by the
                            // right edge of the same half.
                            case 1:
                                stateFrames[side]++;

                                if (side == 0) {
                                    int leftBound = (courtBounds[side][0] + (courtLimits[courtIndex][0] + 1) * courtBounds[side][2]) * 100;
                                    int slack = (4 - courtLimits[courtIndex][0]) * courtBounds[side][2] * 100;
                                    int targetOffset;

                                    if (serverSlot == 0 && serveFlag == 0 || serverSlot == 1 && serveFlag == 1) {
                                        targetOffset = 0;
                                    } else {
                                        targetOffset = slack;
                                    }

                                    if (playerX[side] + 900 < 0 + leftBound + targetOffset + slack) {
                                        playerX[side] += 1500 / animFrameCounts[side][1];

                                        if (playerX[side] + 900 > 0 + leftBound + targetOffset + slack) {
                                            playerX[side] = 0 + leftBound + targetOffset + slack - 900;
                                        }
                                    }

                                    if (actionHeld) {
                                        if (stateFrames[side] >= animFrameCounts[side][1]) {
                                            setPlayerState(side, 1);
                                        }

                                        handleServe(1, lastKey);
                                    } else if (stateFrames[side] >= animFrameCounts[side][1]) {
                                        if (side == serverSlot) {
                                            setPlayerState(side, 2);
                                        } else {
                                            setPlayerState(side, 5);
                                        }
                                    }
                                } else if (playerX[side] < serveTargetX) {
                                    // Side 1 uses the state 0 length here too, so it moves 375 per
                                    // tick either way.
                                    playerX[side] += 1500 / animFrameCounts[side][0];

                                    if (playerX[side] > serveTargetX) {
                                        playerX[side] = serveTargetX;
                                        setPlayerState(side, 2);
                                    }
                                }
                                break;

                            // Serve ready. Side 0 loops the 14-tick animation until keyPressed
                            // starts the toss or a held key starts a walk; side 1 walks if it is
                            // not on serveTargetX, and otherwise tosses when the animation ends.
                            case 2:
                                stateFrames[side]++;

                                if (side == 0) {
                                    if (stateFrames[side] >= animFrameCounts[side][2]) {
                                        setPlayerState(side, 2);
                                    } else if (actionHeld) {
                                        handleServe(2, lastKey);
                                    }
                                } else if (playerX[side] > serveTargetX) {
                                    setPlayerState(side, 0);
                                } else if (playerX[side] < serveTargetX) {
                                    setPlayerState(side, 1);
                                } else if (stateFrames[side] >= animFrameCounts[side][2]) {
                                    setPlayerState(side, 3);
                                }
                                break;

                            // Toss, with the power meter showing. If side 0 has not struck by the
                            // end of the 27-tick toss it goes back to ready; side 1 strikes on the
                            // tick given by serveTimingTable.
                            case 3:
                                stateFrames[side]++;
                                powerMeterShown = true;

                                if (side == 0) {
                                    if (stateFrames[side] >= animFrameCounts[side][3]) {
                                        setPlayerState(side, 2);
                                    }
                                } else if (stateFrames[side] == serveTimingTable[skillLevel[1]]) {
                                    setPlayerStates(5);
                                    setState(5);
                                }
                                break;

                            // The receiver idles and side 0 may still step sideways through
                            // handleServe.
                            case 5:
                                stateFrames[side]++;

                                if (side == 0 && actionHeld) {
                                    handleServe(2, lastKey);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                // Rally tick. The point ends once neither side is mid-serve and either the ball
                // has left the play box (x below -2400 or above 19600, drawn y below 25400) or
                // pointEnded is set. Then the point is scored once, its result shown, and the next
                // point or game is set up.
                case 5:
                    if (playerState[hitterSide] != 4 && playerState[receiverSide] != 4 && (ballX + 400 < -2000 || ballX > 19600 || ballDrawY > 25400 || pointEnded)) {
                        // frameCounter is 0 only on the first tick after the point ends, so the
                        // score changes once.
                        if (frameCounter == 0) {
                            updateScore(0);
                            pointOver = true;
                        }

                        // The result display has finished, so what comes next is set up and this
                        // tick ends.
                        if (!pointOver) {
                            if (setOver) {
                                // Match over. If side 0 leads in setsWon it wins through
                                // winMatch; otherwise the lose screen plays tune 2 once.
                                if (setsWon[0] == setsToWin || setsWon[1] == setsToWin) {
                                    if (setsWon[0] - setsWon[1] > 0) {
                                        winMatch();
                                        break;
                                    }

                                    setState(6);
                                    playMidi(2, 1);
                                    break;
                                }

                                // Next game: the other side serves, from the half that
                                // chooseServer mode 1 picks, with points reset.
                                swapServer();
                                chooseServer(1);
                                gameNumber++;
                                setOver = false;
                                setScores[1] = 0;
                                setScores[0] = 0;
                            } else if (gameNumber == 11) {
                                if ((setScores[0] + setScores[1]) % 2 == 1) {
                                    swapServer();
                                }

                                chooseServer(2);
                            } else {
                                // Ordinary point: chooseServer mode 0 switches the serving half
                                // unless a first fault is being replayed.
                                chooseServer(0);
                            }

                            // Clear the point, place the players for the serve and return to serve
                            // set-up.
                            resetPoint();
                            positionPlayers();
                            setPlayerStates(4);
                            setState(4);
                            break;
                        }

                        // Game decided: a side has 4 or more points, with a 2-point lead when
                        // advantageRule is 1; updateScore(1) credits the game to the leader. 4-2
                        // ends the game under either rule, 4-3 only without advantage.
                        if (!setOver && (setScores[0] >= 4 || setScores[1] >= 4) && (advantageRule == 0 || advantageRule == 1 && Math.abs(setScores[0] - setScores[1]) >= 2)) {
                            updateScore(1);
                            setOver = true;
                        }

                        // The result shows for 30 ticks, or only 10 after a first serve fault.
                        if (frameCounter >= 30) {
                            pointOver = false;
                        } else if (lastEvent == 3 && doubleFaults == 1 && frameCounter >= 10) {
                            pointOver = false;
                        } else {
                            frameCounter++;
                        }
                    }

                    // The ball moves before the sides update, so swings and predictions on this
                    // tick see its new position.
                    moveBall();

                    for (int side = 0; side < 2; side++) {
                        // Serve swing: the ball is hidden at first, then rises by arcOffsets above
                        // the server, and is struck on tick 9 for side 0 or tick 10 for side 1.
                        if (playerState[side] == 4) {
                            stateFrames[side]++;

                            if (side == 0) {
                                if (stateFrames[side] <= 1) {
                                    ballDrawX = -10000;
                                } else if (stateFrames[side] <= 9) {
                                    if (stateFrames[side] == 2) {
                                        ballDrawX = playerX[side];
                                    }

                                    // Height example: on tick 5, side 0 draws the ball (44 + 19)
                                    // px above its feet.
                                    ballDrawY = playerY[side] - (44 + arcOffsets[side][stateFrames[side] - 2]) * 100;
                                    ballX = ballDrawX;
                                    ballY = playerY[side] - 300;

                                    if (stateFrames[side] == 9) {
                                        handlePlayerHit(side, 4);
                                    }
                                }
                            } else if (stateFrames[side] <= 3) {
                                ballDrawX = -10000;
                            } else if (stateFrames[side] <= 10) {
                                if (stateFrames[side] == 4) {
                                    ballDrawX = playerX[side] - 300;
                                }

                                ballDrawY = playerY[side] - (29 + arcOffsets[side][stateFrames[side] - 4]) * 100;
                                ballX = ballDrawX;
                                ballY = playerY[side];

                                if (stateFrames[side] == 10) {
                                    handlePlayerHit(side, 4);
                                }
                            }

                            // The swing lasts animFrameCounts[side][4] ticks, 16 for side 0 and 13
                            // for side 1, then the server idles.
                            if (stateFrames[side] >= animFrameCounts[side][4]) {
                                setPlayerState(side, 5);
                            }
                        } else if (playerState[side] == 14) {
                            stateFrames[side]++;

                            // On courtType 1 courts a slide lasts 2 frames longer. It moves 200
                            // per frame from frame 2 and 500 in its last three frames. Afterwards
                            // it turns onward (state 10, then 7) if slideContinues is set, and
                            // stops otherwise.
                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2) {
                                if (slideContinues[side]) {
                                    setPlayerState(side, 10);
                                } else {
                                    setPlayerState(side, 5);
                                }
                            } else if (stateFrames[side] == animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2 - 1) {
                                playerX[side] -= 500;
                            } else if (stateFrames[side] != animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2 - 2 && stateFrames[side] != animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2 - 3) {
                                if (stateFrames[side] >= 2) {
                                    playerX[side] -= 200;
                                }
                            } else {
                                playerX[side] -= 500;
                            }
                        } else if (playerState[side] == 15) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2) {
                                if (slideContinues[side]) {
                                    setPlayerState(side, 11);
                                } else {
                                    setPlayerState(side, 5);
                                }
                            } else if (stateFrames[side] == animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2 - 1) {
                                playerX[side] += 500;
                            } else if (stateFrames[side] != animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2 - 2 && stateFrames[side] != animFrameCounts[side][playerState[side]] + courtType[opponentIndex] * 2 - 3) {
                                if (stateFrames[side] >= 2) {
                                    playerX[side] += 200;
                                }
                            } else {
                                playerX[side] += 500;
                            }
                        } else if (playerState[side] == 10) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]]) {
                                if (slideContinues[side]) {
                                    setPlayerState(side, 7);
                                } else {
                                    setPlayerState(side, 5);
                                }
                            }
                        } else if (playerState[side] == 11) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]]) {
                                if (slideContinues[side]) {
                                    setPlayerState(side, 6);
                                } else {
                                    setPlayerState(side, 5);
                                }
                            }
                        } else if (playerState[side] == 25) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + animFrames[side]) {
                                setPlayerState(side, 5);
                            } else if (stateFrames[side] > hitOffset[side]) {
                                playerX[side] -= 300;
                            } else if (stateFrames[side] == hitOffset[side] && shotReady[side]) {
                                playerX[side] += targetX - (savedX[side] + hitOffsets[side][5] * 100);
                                playerY[side] += targetY - (savedY[side] - 400);
                                handlePlayerHit(side, playerState[side]);
                            }
                        } else if (playerState[side] == 26) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + animFrames[side]) {
                                setPlayerState(side, 5);
                            } else if (stateFrames[side] > hitOffset[side]) {
                                playerX[side] += 300;
                            } else if (stateFrames[side] == hitOffset[side] && shotReady[side]) {
                                playerX[side] += targetX - (savedX[side] + hitOffsets[side][6] * 100);
                                playerY[side] += targetY - (savedY[side] - 400);
                                handlePlayerHit(side, playerState[side]);
                            }
                        } else if (playerState[side] == 24) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + hitOffset[side] - 2 + bonusFrames) {
                                setPlayerState(side, 5);
                            } else if (stateFrames[side] <= hitOffset[side] && shotReady[side]) {
                                // Integer division, so the side can finish up to hitOffset - 1
                                // hundredths short of the exact spot.
                                playerX[side] += (targetX - (savedX[side] + hitOffsets[side][4] * 100)) / hitOffset[side];
                                playerY[side] += (targetY - (savedY[side] - 400)) / hitOffset[side];

                                if (stateFrames[side] == hitOffset[side] && shotReady[side]) {
                                    handlePlayerHit(side, playerState[side]);
                                }
                            }
                        } else if (playerState[side] == 18 || playerState[side] == 20) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + hitOffset[side] - 2 + bonusFrames) {
                                setPlayerState(side, 5);
                            } else if (stateFrames[side] <= hitOffset[side] && shotReady[side]) {
                                playerX[side] += (targetX - (savedX[side] + hitOffsets[side][0] * 100)) / hitOffset[side];
                                playerY[side] += (targetY - (savedY[side] - 400)) / hitOffset[side];

                                if (stateFrames[side] == hitOffset[side] && shotReady[side]) {
                                    handlePlayerHit(side, playerState[side]);
                                }
                            }
                        } else if (playerState[side] == 19 || playerState[side] == 21) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + hitOffset[side] - 2 + bonusFrames) {
                                setPlayerState(side, 5);
                            } else if (stateFrames[side] <= hitOffset[side] && shotReady[side]) {
                                playerX[side] += (targetX - (savedX[side] + hitOffsets[side][1] * 100)) / hitOffset[side];
                                playerY[side] += (targetY - (savedY[side] - 400)) / hitOffset[side];

                                if (stateFrames[side] == hitOffset[side] && shotReady[side]) {
                                    handlePlayerHit(side, playerState[side]);
                                }
                            }
                        } else if (playerState[side] == 22) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + hitOffset[side] - 2 + bonusFrames) {
                                setPlayerState(side, 5);
                            } else if (stateFrames[side] <= hitOffset[side] && shotReady[side]) {
                                playerX[side] += (targetX - (savedX[side] + hitOffsets[side][2] * 100)) / hitOffset[side];
                                playerY[side] += (targetY - (savedY[side] - 400)) / hitOffset[side];

                                if (stateFrames[side] == hitOffset[side] && shotReady[side]) {
                                    handlePlayerHit(side, playerState[side]);
                                }
                            }
                        } else if (playerState[side] == 23) {
                            stateFrames[side]++;

                            if (stateFrames[side] >= animFrameCounts[side][playerState[side]] + hitOffset[side] - 2 + bonusFrames) {
                                setPlayerState(side, 5);
                            } else if (stateFrames[side] <= hitOffset[side] && shotReady[side]) {
                                playerX[side] += (targetX - (savedX[side] + hitOffsets[side][3] * 100)) / hitOffset[side];
                                playerY[side] += (targetY - (savedY[side] - 400)) / hitOffset[side];

                                if (stateFrames[side] == hitOffset[side] && shotReady[side]) {
                                    handlePlayerHit(side, playerState[side]);
                                }
                            }
                        }

                        // Idle or running sides move: side 1 through updateOpponentMove, side 0
                        // through its keys after its contact prediction is refreshed.
                        if (playerState[side] >= 5 && playerState[side] <= 9) {
                            if (side == 1) {
                                updateOpponentMove();
                            } else {
                                // When side 0 is due to hit, scan the first two segments for steps
                                // whose depth lies within 8 px of 7 px above side 0's feet. The
                                // last match wins, giving targetFrame = step + 2.
                                if (hitterSide == 0) {
                                    for (int j = 1; j < shotSteps[0] + shotSteps[1]; j++) {
                                        if (Math.abs(playerY[0] - trajectoryY[j - 1] - 700) <= 800) {
                                            targetX = trajectoryX[j - 1];
                                            targetY = trajectoryY[j - 1];
                                            targetFrame = j + 2;

                                            if (Math.abs(playerX[0] - trajectoryX[j - 1]) <= 1500) {
                                                targetX = trajectoryX[j - 1];
                                                targetY = trajectoryY[j - 1];
                                                targetFrame = j + 2;
                                            }
                                        }
                                    }
                                }

                                updateChasePlayer();
                            }
                        }

                        // Any side that is not mid-swing may plan a swing on this tick.
                        if (playerState[side] >= 5 && playerState[side] <= 17) {
                            if (side == 0) {
                                planPlayerShot();
                            } else {
                                planCpuShot();
                            }
                        }

                        // Starts any planned swing whose trigger frame has come; it runs once per
                        // side, twice per tick.
                        executePendingShot();

                        if (side == 0) {
                            // Key-hold timers tick once per tick, after side 0's update.
                            updateTimers();
                        }
                    }
                    break;

                case 6:
                    // Result after a match not led by side 0: after 60 ticks the match resets and
                    // game over shows.
                    frameCounter++;

                    if (frameCounter > 60) {
                        resetMatch();
                        frameCounter = 0;
                        setState(21);
                    }
                    break;

                case 7:
                case 8:
                    // Only counts ticks, so that keyPressed can enforce readyFrames.
                    frameCounter++;
                    break;

                case 9:
                    // Ending: after 70 ticks the music stops, and loading state 22 leads back to
                    // the title.
                    frameCounter++;

                    if (frameCounter > 70) {
                        stopMidi();
                        frameCounter = 0;
                        setState(22);
                        resetMarker();
                    }
                    break;

                case 10:
                    // Help: one scroll step per tick while down (6) or up (1) is held.
                    if (keyDown) {
                        if (lastKeyCode == 6) {
                            helpPage.scrollDown();
                        } else if (lastKeyCode == 1) {
                            helpPage.scrollUp();
                        }
                    }
                    break;

                case 13:
                    // About: scrolls like help.
                    if (keyDown) {
                        if (lastKeyCode == 6) {
                            aboutPage.scrollDown();
                        } else if (lastKeyCode == 1) {
                            aboutPage.scrollUp();
                        }
                    }
                    break;

                case 14:
                    // Phase 1 counts ticks on the player choice screen.
                    if (phase == 1) {
                        frameCounter++;
                    }

                    // On the opponent map, the marker moves 1 px per tick along the line from the
                    // player's slot to the opponent's, stepping left when the opponent lies to the
                    // left. It stops once its y passes the opponent's y, then waits
                    // markerWaitFrames ticks before the match loads.
                    if (phase == 3) {
                        if (markerMode == markerFlying) {
                            timer++;
                            // Example: from slot (126, 84) to slot (145, 113), dx is -19 so x
                            // grows, and dy is -29 so the marker stops once markerY reaches 113.
                            int dx = slotPositions[playerIndex << 1] - slotPositions[opponentIndex << 1];
                            int dy = slotPositions[(playerIndex << 1) + 1] - slotPositions[(opponentIndex << 1) + 1];
                            int stepX = timer;

                            if (dx > 0) {
                                stepX = -timer;
                            }

                            markerX = 0 + slotPositions[playerIndex << 1] + stepX;
                            markerY = projectY(8, dy, dx, markerX, slotPositions[playerIndex << 1], slotPositions[(playerIndex << 1) + 1]);

                            if (dy < 0) {
                                if (markerY >= slotPositions[(opponentIndex << 1) + 1]) {
                                    markerMode = markerArrived;
                                    timer = 0;
                                }
                            } else if (markerY <= slotPositions[(opponentIndex << 1) + 1]) {
                                markerMode = markerArrived;
                                timer = 0;
                            }
                        } else if (markerMode == markerArrived) {
                            // After arrival, wait markerWaitFrames ticks (a confirm jumps to the
                            // end), then load the match.
                            timer++;

                            if (timer >= markerWaitFrames) {
                                setState(20);
                                stopMidi();
                            }
                        }
                    }
                    break;

                case 20:
                    // Match loading: from the third tick it swaps scene images for player sprites
                    // and starts the intro; state 20 paints loading text meanwhile.
                    timer++;

                    if (timer > 2) {
                        releaseSceneImages();
                        loadPlayerSprites();
                        setState(3);
                    }
                    break;

                case 21:
                    // Game over screen for 60 ticks, then back through state 22.
                    timer++;

                    if (timer > 60) {
                        timer = 0;
                        stopMidi();
                        setState(22);
                    }
                    break;

                case 22:
                    // Leaving a match: sprites are dropped and scene images restored. After a won
                    // match (previousState 8) the setup screens resume, and otherwise the title
                    // shows.
                    timer++;

                    if (timer > 2) {
                        unloadPlayerSprites();
                        loadSceneImages();

                        if (previousState == 8) {
                            setState(14);
                        } else {
                            setState(2);
                        }
                    }
                    break;

                default:
                    break;
            }

            // Repaint on every tick, whatever the state.
            repaint();
        }
    }

    /**
     * Adds the margin award and the match bonus, stores the total, marks the opponent slot beaten
     * (2) and saves at once, then shows the win screen with tune 4. Beating opponent 2 by 2-1 adds
     * 6 + 55.
     */
    private final void winMatch() {
        savedScore += rankPoints[opponentIndex][setsWon[0] - setsWon[1]];
        updateRank();
        savedScore += rankPoints[opponentIndex][7];
        updateRank();
        totalScore = savedScore;
        matchNumber = 0;
        playerStatus[opponentIndex] = 2;
        saveRecords();
        resetPoint();
        positionPlayers();
        setState(8);
        playMidi(4, 1);
    }

    /**
     * Maps savedScore to side 0's skill row, with thresholds mostly 160 apart. A score of 1000
     * gives row 10, and 2600 or more gives row 0; a negative score leaves the row unchanged.
     */
    private final void updateRank() {
        if (savedScore >= 2600) {
            skillLevel[0] = 0;
        } else if (savedScore >= 2440) {
            skillLevel[0] = 1;
        } else if (savedScore >= 2280) {
            skillLevel[0] = 2;
        } else if (savedScore >= 2120) {
            skillLevel[0] = 3;
        } else if (savedScore >= 1960) {
            skillLevel[0] = 4;
        } else if (savedScore >= 1800) {
            skillLevel[0] = 5;
        } else if (savedScore >= 1640) {
            skillLevel[0] = 6;
        } else if (savedScore >= 1480) {
            skillLevel[0] = 7;
        } else if (savedScore >= 1320) {
            skillLevel[0] = 8;
        } else if (savedScore >= 1160) {
            skillLevel[0] = 9;
        } else if (savedScore >= 900) {
            skillLevel[0] = 10;
        } else if (savedScore >= 740) {
            skillLevel[0] = 11;
        } else if (savedScore >= 480) {
            skillLevel[0] = 12;
        } else if (savedScore >= 320) {
            skillLevel[0] = 13;
        } else if (savedScore >= 260) {
            skillLevel[0] = 14;
        } else if (savedScore >= 100) {
            skillLevel[0] = 15;
        } else if (savedScore >= 0) {
            skillLevel[0] = 16;
        }
    }

    /**
     * Is (pointX, pointY) within stroke range of the predicted contact? Across it must be within
     * 20 px for side 0 or 10 px for side 1; in depth within 8 px of a spot 7 px below targetY.
     */
    private final boolean isInStrokeZone(int side, int pointX, int pointY) {
        if (side == 0) {
            if (Math.abs(pointX - targetX) <= 2000 && Math.abs(pointY - targetY - 700) <= 800) {
                return true;
            }
        } else if (Math.abs(pointX - targetX) <= 1000 && Math.abs(pointY - targetY - 700) <= 800) {
            return true;
        }

        return false;
    }

    /**
     * Wider box for a jump: 40 px across for side 0 or 30 px for side 1, and 12 px in depth around
     * the same spot.
     */
    private final boolean isInJumpZone(int side, int pointX, int pointY) {
        if (side == 0) {
            if (Math.abs(pointX - targetX) <= 4000 && Math.abs(targetY + 700 - pointY) <= 1200) {
                return true;
            }
        } else if (Math.abs(pointX - targetX) <= 3000 && Math.abs(targetY + 700 - pointY) <= 1200) {
            return true;
        }

        return false;
    }

    /**
     * The overhead needs the stroke width, the jump depth, and the ball 2 steps ahead at 30 to 65
     * px high for side 0 or 25 to 50 px for side 1.
     */
    private final boolean isInOverheadZone(int side, int pointX, int pointY) {
        if (side == 0) {
            if (Math.abs(pointX - targetX) <= 2000 && Math.abs(targetY + 700 - pointY) <= 1200 && ballHeightAt(shotFrame[shotIndex] + 2) >= 3000 && ballHeightAt(shotFrame[shotIndex] + 2) <= 6500) {
                return true;
            }
        } else if (Math.abs(pointX - targetX) <= 1000 && Math.abs(targetY + 700 - pointY) <= 1200 && ballHeightAt(shotFrame[shotIndex] + 2) >= 2500 && ballHeightAt(shotFrame[shotIndex] + 2) <= 5000) {
            return true;
        }

        return false;
    }

    /**
     * Can side 1 reach the predicted contact? Row 0 of reachTable is the outer limit. Beyond the
     * side's own row but inside row 0, it still chases, but with a percent chance of 50 + skill -
     * 2 rallyShots becomes 100, which makes its next shot very likely an error. With skill 16 (50
     * by 19 px) a ball 55 px away across sets it on a roll of 64 or less.
     */
    private final boolean canReachBall(int pointX, int pointY) {
        if (Math.abs(pointX - targetX) <= reachTable[0][0] * 100 && Math.abs(targetY + (7 - reachTable[0][1] / 3) * 100 - pointY) <= reachTable[0][1] * 100) {
            if ((Math.abs(pointX - targetX) > reachTable[skillLevel[1]][0] * 100 || Math.abs(targetY + (7 - reachTable[skillLevel[1]][1] / 3) * 100 - pointY) > reachTable[skillLevel[1]][1] * 100) && Math.abs(random.nextInt()) % 101 <= 50 + (skillLevel[1] - 2)) {
                rallyShots = 100;
            }

            return true;
        }

        return false;
    }

    /**
     * Depth band of a side: 0 between the net at y 12000 and its base y, 1 the next depth step
     * back, 2 the step after that, up to the baseline. Positions beyond these or exactly on a
     * boundary count as 2. For side 0, 12000 to 14700 is band 0, 14700 to 16700 band 1 and 16700
     * to 18700 band 2.
     */
    private final int getCourtZone(int side) {
        if (side == 0) {
            if (playerY[side] > 12000 && playerY[side] < (0 + courtBounds[side][1]) * 100) {
                return 0;
            }

            if (playerY[side] > (0 + courtBounds[side][1]) * 100 && playerY[side] < (0 + courtBounds[side][1] - courtBounds[side][3]) * 100) {
                return 1;
            }

            if (playerY[side] > (0 + courtBounds[side][1] - courtBounds[side][3]) * 100 && playerY[side] < (0 + courtBounds[side][1] - courtBounds[side][3] * 2) * 100) {
                return 2;
            }
        } else {
            if (playerY[side] < 12000 && playerY[side] > (0 + courtBounds[side][1]) * 100) {
                return 0;
            }

            if (playerY[side] < (0 + courtBounds[side][1]) * 100 && playerY[side] > (0 + courtBounds[side][1] - courtBounds[side][3]) * 100) {
                return 1;
            }

            if (playerY[side] < (0 + courtBounds[side][1] - courtBounds[side][3]) * 100 && playerY[side] > (0 + courtBounds[side][1] - courtBounds[side][3] * 2) * 100) {
                return 2;
            }
        }

        return 2;
    }

    // State 16 returns to the previous state.
    private final void setState(int newState) {
        // Entering a state pushes state into previousState and previousState into stashedState; 16
        // pops both back one place.
        if (newState == 16) {
            state = previousState;
            previousState = stashedState;
        } else {
            stashedState = previousState;
            previousState = state;
            state = newState;
        }

        // Every change, returns included, zeroes timer and markerMode, so state timers restart
        // on resume.
        timer = 0;
        resetMarker();

        switch (state) {
            case -1:
                // Starts the 3-second logo clock.
                stateStartTime = System.currentTimeMillis();
                break;

            case 2:
                // Title: the marker is cleared, and any tune stops unless the title is reached
                // from loading.
                resetMarker();

                if (previousState != 0) {
                    stopMidi();
                }
                break;

            case 14:
                // New-or-continue starts on the continue option when some but not all slots are
                // beaten.
                if (phase == 0) {
                    if (countWonTournaments() > 0 && countWonTournaments() < 10) {
                        newGameSelected = false;
                    } else {
                        newGameSelected = true;
                    }
                }
                break;

            case 15:
                // Pause silences music; resuming from the pause menu restarts the match tune.
                stopMidi();
                break;

            default:
                break;
        }

        repaint();
    }

    /**
     * A missing resource leaves splashLogo null.
     */
    public final void loadLogo() {
        try {
            splashLogo = Image.createImage("/monternet.png");
        } catch (Exception ex) {
        }
    }

    protected final void loadCompanyLogo() {
        try {
            Image.createImage("/com2us.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Entries whose resource is missing stay null.
     */
    public final void loadCourtImages() {
        for (int i = 0; i < courtImages.length; i++) {
            courtImages[i] = loadImage(courtImageNames[i]);
        }
    }

    /**
     * Picks one of four outfits per side. Outfit 0 uses the plain names, and 1 to 3 add a suffix,
     * so outfit 2 loads p1_stand_02.png. Missing files leave null entries.
     */
    public final void loadPlayerSprites() {
        int p1Outfit = randomInt(4);

        for (int i = 0; i < p1Sprites.length; i++) {
            String name = p1SpriteNames[i];

            if (p1Outfit != 0) {
                name = new StringBuffer().append(name).append("_0").append(p1Outfit).toString();
            }

            p1Sprites[i] = loadImage(name);
        }

        int p2Outfit = randomInt(4);

        for (int i = 0; i < p2Sprites.length; i++) {
            String name = p2SpriteNames[i];

            if (p2Outfit != 0) {
                name = new StringBuffer().append(name).append("_0").append(p2Outfit).toString();
            }

            p2Sprites[i] = loadImage(name);
        }
    }

    /**
     * Drops the sprite references and asks for a collection, making room for the scene images
     * reloaded next.
     */
    public final void unloadPlayerSprites() {
        for (int i = 0; i < p1Sprites.length; i++) {
            p1Sprites[i] = null;
        }

        for (int i = 0; i < p2Sprites.length; i++) {
            p2Sprites[i] = null;
        }

        System.gc();
    }

    /**
     * Called on the contact tick of a swing. Only the side due to hit can strike, only while
     * lastEvent is 0 and before the point is shown. It swaps hitter and receiver, counts the shot,
     * then chooses aim, depth band, outcome and path in that order, because rollShotOutcome may
     * overwrite shotChoice and shotType and planShot reads both.
     */
    private final void handlePlayerHit(int side, int action) {
        if (side == hitterSide && lastEvent == 0 && !pointOver) {
            // rallyShots is 1 only after the serve, and shotIndex 0 means no bounce yet, so the
            // serve was returned before it bounced.
            if (rallyShots == 1 && shotIndex == 0) {
                lastEvent = 4;
            }

            receiverSide = hitterSide;
            hitterSide = side == 0 ? 1 : 0;
            rallyShots++;
            chooseShot(side, action);
            setShotType(action);
            rollShotOutcome(side, action);
            planShot(side, action);

            // After player 1 strikes, it recovers to centre x 8800. Its y target is 11600, near
            // the net, when netRush is set, and otherwise 6800 at its baseline.
            if (receiverSide == 1) {
                opponentTargetX = 8800;

                if (netRush) {
                    opponentTargetY = (0 + courtBounds[1][1] + courtBounds[1][3] * 2) * 100;
                } else {
                    opponentTargetY = (0 + courtBounds[1][1] - courtBounds[1][3] * 2) * 100;
                }
            }
        }
    }

    /**
     * Column of the side's x among the playable columns; left of them gives the first and right of
     * them the last. Side 0 at x 6000 is in column 3, which spans 5100 to 6900.
     */
    private final int getCourtSegment(int side) {
        for (int i = courtLimits[courtIndex][0] + 1; i < courtLimits[courtIndex][1]; i++) {
            if ((courtBounds[side][0] + i * courtBounds[side][2]) * 100 <= playerX[side] && (courtBounds[side][0] + (i + 1) * courtBounds[side][2]) * 100 > playerX[side]) {
                return i;
            }
        }

        if ((courtBounds[side][0] + (courtLimits[courtIndex][0] + 1) * courtBounds[side][2]) * 100 > playerX[side]) {
            return courtLimits[courtIndex][0] + 1;
        }

        if ((courtBounds[side][0] + courtLimits[courtIndex][1] * courtBounds[side][2]) * 100 <= playerX[side]) {
            return courtLimits[courtIndex][1] - 1;
        }

        return 0;
    }

    /**
     * Decides the landing column in shotChoice. Side 0 takes it from its held keys; side 1 rolls
     * against its skill row in the odds table for the action.
     */
    private final void chooseShot(int side, int action) {
        if (side == 0) {
            // shotMode is 0 for the left group, 2 for the right group and 1 for neither; the left
            // group wins when both are held.
            if (!key7Held && !key42Held && !key1Held) {
                if (!key9Held && !key35Held && !key3Held) {
                    shotMode = 1;
                } else {
                    shotMode = 2;
                }
            } else {
                shotMode = 0;
            }

            switch (action) {
                case 4:
                    // Serve columns are 2 to 4 from one half and 5 to 7 when serveFlag is 0.
                    shotChoice = shotMode + 2;

                    if (serveFlag == 0) {
                        shotChoice += 3;
                    }
                    break;

                default:
                    // A stroke aims from side 0's own column, shifted two thirds of stepTimer
                    // toward the held group, then clamped to 2..7. From column 4 with the right
                    // group held 6 ticks: 4 + 4 = 8, clamped to 7.
                    shotChoice = getCourtSegment(side) + (shotMode - 1) * (stepTimer * 2 / 3);

                    if (shotChoice < courtLimits[courtIndex][0] + 1) {
                        shotChoice = courtLimits[courtIndex][0] + 1;
                    } else if (shotChoice > courtLimits[courtIndex][1] - 1) {
                        shotChoice = courtLimits[courtIndex][1] - 1;
                    }
                    break;
            }
        } else {
            // roll is 0 to 100; segA is side 1's own column and segB side 0's.
            int roll = Math.abs(random.nextInt()) % 101;
            int segA = getCourtSegment(1);
            int segB = getCourtSegment(0);

            switch (action) {
                case 4:
                    // Serve column 2, 3 or 4 by cumulative odds; entry 2 is 100 in every row, so
                    // one of the three applies.
                    if (roll <= serveOdds[skillLevel[side]][0]) {
                        shotChoice = 2;
                    } else if (roll <= serveOdds[skillLevel[side]][1]) {
                        shotChoice = 3;
                    } else if (roll <= serveOdds[skillLevel[side]][2]) {
                        shotChoice = 4;
                    }

                    if (serveFlag == 0) {
                        shotChoice += 3;
                    }
                    break;

                case 18:
                case 19:
                case 20:
                case 21:
                case 25:
                case 26:
                    // The first band aims away from side 0: hitOffset columns to its right when
                    // side 0 is in columns 2-3, to its left in 6-7, and from side 1's own column
                    // when side 0 is in 4-5.
                    if (roll <= strokeOdds[skillLevel[side]][0]) {
                        if (segB < 4) {
                            shotChoice = segB + hitOffset[side];
                        } else if (segB > 5) {
                            shotChoice = segB - hitOffset[side];
                        } else if (segA < 5) {
                            shotChoice = segA - hitOffset[side];
                        } else {
                            shotChoice = segA + hitOffset[side];
                        }
                    } else if (roll <= strokeOdds[skillLevel[side]][1]) {
                        shotChoice = segB;
                    } else if (roll <= strokeOdds[skillLevel[side]][2]) {
                        shotChoice = 2 + Math.abs(random.nextInt()) % 2;
                    } else if (roll <= strokeOdds[skillLevel[side]][3]) {
                        shotChoice = 4 + Math.abs(random.nextInt()) % 2;
                    } else if (roll <= strokeOdds[skillLevel[side]][4]) {
                        shotChoice = 6 + Math.abs(random.nextInt()) % 2;
                    }
                    break;

                case 22:
                case 23:
                    if (roll <= lobOdds[skillLevel[side]][0]) {
                        if (segB < 4) {
                            shotChoice = segB + hitOffset[side];
                        } else if (segB > 5) {
                            shotChoice = segB - hitOffset[side];
                        } else if (segA < 5) {
                            shotChoice = segA - hitOffset[side];
                        } else {
                            shotChoice = segA + hitOffset[side];
                        }
                    } else if (roll <= lobOdds[skillLevel[side]][1]) {
                        shotChoice = segB;
                    } else if (roll <= lobOdds[skillLevel[side]][2]) {
                        shotChoice = 2 + Math.abs(random.nextInt()) % 2;
                    } else if (roll <= lobOdds[skillLevel[side]][3]) {
                        shotChoice = 4 + Math.abs(random.nextInt()) % 2;
                    } else if (roll <= lobOdds[skillLevel[side]][4]) {
                        shotChoice = 6 + Math.abs(random.nextInt()) % 2;
                    }
                    break;

                case 24:
                    if (roll <= overheadOdds[skillLevel[side]][0]) {
                        if (segB < 4) {
                            shotChoice = segB + hitOffset[side];
                        } else if (segB > 5) {
                            shotChoice = segB - hitOffset[side];
                        } else if (segA < 5) {
                            shotChoice = segA - hitOffset[side];
                        } else {
                            shotChoice = segA + hitOffset[side];
                        }
                    } else if (roll <= overheadOdds[skillLevel[side]][1]) {
                        shotChoice = segB;
                    } else if (roll <= overheadOdds[skillLevel[side]][2]) {
                        shotChoice = 2 + Math.abs(random.nextInt()) % 2;
                    } else if (roll <= overheadOdds[skillLevel[side]][3]) {
                        shotChoice = 4 + Math.abs(random.nextInt()) % 2;
                    } else if (roll <= overheadOdds[skillLevel[side]][4]) {
                        shotChoice = 6 + Math.abs(random.nextInt()) % 2;
                    }
                    break;

                default:
                    break;
            }

            // Clamps to the playable columns, 2 to 7 for courtIndex 0.
            if (shotChoice < courtLimits[courtIndex][0] + 1) {
                shotChoice = courtLimits[courtIndex][0] + 1;
            } else if (shotChoice > courtLimits[courtIndex][1] - 1) {
                shotChoice = courtLimits[courtIndex][1] - 1;
            }
        }
    }

    /**
     * Initial depth band by action: serves and states 20/21 use band 0 nearest the net, strokes
     * 18/19 and jumps band 1, lobs and overheads band 2.
     */
    private final void setShotType(int action) {
        switch (action) {
            case 4:
            case 20:
            case 21:
                shotType = 0;
                break;

            case 18:
            case 19:
            case 25:
            case 26:
                shotType = 1;
                break;

            case 22:
            case 23:
            case 24:
                shotType = 2;
                break;

            default:
                break;
        }
    }

    /**
     * Rolls 0 to 1000 against the per-thousand entries of the action's odds row. A hit can turn
     * the shot into a net or out band, push an edge column one past the court, and set lastEvent,
     * which decides the point later.
     */
    private final void rollShotOutcome(int side, int action) {
        int roll = Math.abs(random.nextInt()) % 1001;
        int extra = 0;

        // With skill 16 the threshold is 5, so a rally of 9 shots gives side 1 an extra of 40.
        if (rallyShots >= rallyThreshold[skillLevel[side]]) {
            extra = (rallyShots - rallyThreshold[skillLevel[side]]) * 10;

            if (side == 0) {
                extra = 0;
            }
        }

        switch (action) {
            // Serve: a roll up to entry 3 nets and one up to entry 4 lands long; each counts a
            // fault.
            case 4:
                if (roll <= serveOdds[skillLevel[side]][3]) {
                    shotType = -1;
                    lastEvent = 3;
                    doubleFaults++;
                } else if (roll <= serveOdds[skillLevel[side]][4]) {
                    shotType = 2;
                    lastEvent = 3;
                    doubleFaults++;
                }
                break;

            case 18:
            case 19:
            case 20:
            case 21:
            case 25:
            case 26:
                if (roll <= strokeOdds[skillLevel[side]][5] + extra / 2) {
                    shotType = -1;
                    lastEvent = 1;
                } else if (roll <= strokeOdds[skillLevel[side]][6] + extra) {
                    if (shotChoice == courtLimits[courtIndex][0] + 1) {
                        shotChoice = courtLimits[courtIndex][0];
                    } else if (shotChoice == courtLimits[courtIndex][1] - 1) {
                        shotChoice = courtLimits[courtIndex][1];
                    } else {
                        shotType = 3;
                    }

                    lastEvent = 2;
                }
                break;

            case 22:
            case 23:
                // For lobs the first cut-off only shortens the lob to band 1, which stays in play.
                if (roll <= lobOdds[skillLevel[side]][5] + extra / 2) {
                    shotType = 1;
                } else if (roll <= lobOdds[skillLevel[side]][6] + extra) {
                    if (shotChoice == courtLimits[courtIndex][0] + 1) {
                        shotChoice = courtLimits[courtIndex][0];
                    } else if (shotChoice == courtLimits[courtIndex][1] - 1) {
                        shotChoice = courtLimits[courtIndex][1];
                    } else {
                        shotType = 3;
                    }

                    lastEvent = 2;
                }
                break;

            case 24:
                if (roll <= overheadOdds[skillLevel[side]][5] + extra / 2) {
                    shotType = -1;
                    lastEvent = 1;
                } else if (roll <= overheadOdds[skillLevel[side]][6] + extra) {
                    if (shotChoice == courtLimits[courtIndex][0] + 1) {
                        shotChoice = courtLimits[courtIndex][0];
                    } else if (shotChoice == courtLimits[courtIndex][1] - 1) {
                        shotChoice = courtLimits[courtIndex][1];
                    } else {
                        shotType = 3;
                    }

                    lastEvent = 2;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the ball's path from its current spot: the first segment to the landing point,
     * follow-up bounces, the trajectory table for the first two segments, and a predicted contact
     * point. hitterSide is already the side that must receive this ball.
     */
    private final void planShot(int side, int action) {
        shotCount = 0;
        shotIndex = 0;
        // Court geometry comes from the receiving half. For hitterSide 1 this gives slotZeroX
        // 1700, slotStep 1400, baseY 9200, stepY -1200 and dirY 1200. For hitterSide 0 it gives
        // slotZeroX -300, slotStep 1800, baseY 14700, stepY 2000 and dirY -2000.
        int slotZeroX = courtBounds[hitterSide][0] * 100;
        int slotStep = courtBounds[hitterSide][2] * 100;
        int baseY = courtBounds[hitterSide][1] * 100;
        int stepY = courtBounds[hitterSide][3] * -1 * 100;
        int dirY;
        int dirSign = (dirY = courtBounds[hitterSide][3] * 100) > 0 ? 1 : -1;

        // Side 0's serve. With no aim key the x is random within the column. With a group held, x
        // moves toward that side a quarter column per 2 ticks of stepTimer, and 8 or more ticks
        // sends it two columns out as a fault. Column 4, right group held 4 ticks: 1700 + 5600 +
        // 1400 * 3 / 4 = 8350.
        if (hitterSide == 1 && action == 4) {
            if (!key7Held && !key42Held && !key1Held) {
                if (!key9Held && !key35Held && !key3Held) {
                    shotTargetX[shotCount] = slotZeroX + slotStep * shotChoice + Math.abs(random.nextInt()) % slotStep;
                } else {
                    shotTargetX[shotCount] = slotZeroX + slotStep * shotChoice + slotStep * (1 + stepTimer / 2) / 4;

                    if (stepTimer >= 8) {
                        shotTargetX[shotCount] = slotZeroX + slotStep * (shotChoice + 2);
                        lastEvent = 3;
                        doubleFaults++;
                    }
                }
            } else {
                shotTargetX[shotCount] = slotZeroX + slotStep * (shotChoice + 1) - slotStep * (1 + stepTimer / 2) / 4;

                if (stepTimer >= 8) {
                    shotTargetX[shotCount] = slotZeroX + slotStep * (shotChoice - 1);
                    lastEvent = 3;
                    doubleFaults++;
                }
            }
        } else {
            // Every other shot lands at a random x inside the chosen column.
            shotTargetX[shotCount] = slotZeroX + slotStep * shotChoice + Math.abs(random.nextInt()) % slotStep;
        }

        // Side 0's 20/21: holding longer lands shorter, from 9500 after 0 ticks to 10400 after 7.
        if (hitterSide == 1 && (action == 20 || action == 21)) {
            shotTargetY[shotCount] = baseY + stepY * shotType + dirY * (1 + forehandTimer / 2) / 4;
        } else if (hitterSide == 1 && (action == 22 || action == 23)) {
            // Holding a lob key pushes the ball deeper. lobTimer 0 gives 8000 - 300 = 7700,
            // while 8 gives 8000 - 1500 = 6500, beyond the baseline at 6800, so from 8 on the shot
            // is marked out.
            shotTargetY[shotCount] = baseY + stepY * (shotType - 1) - dirY * (1 + lobTimer / 2) / 4;

            if (lobTimer >= 8) {
                lastEvent = 2;
            }
        } else {
            // Random depth within the band. Java's remainder takes the dividend's sign, so it is 0
            // to |dirY| - 1, and dirSign turns it toward the net: side 1's band 0 is 9200 to 10399
            // and side 0's 12701 to 14700.
            shotTargetY[shotCount] = baseY + stepY * shotType + Math.abs(random.nextInt()) % dirY * dirSign;
        }

        switch (action) {
            case 4:
                // Serve speed is the table base plus half the meter bonus. Skill 16 struck at the
                // meter's lowest point has bonusLevel 9, giving (11 + 4) * 100 = 1500.
                shotSpeed[shotCount] = (hitPowerTable[skillLevel[serverSlot]][0] + bonusLevel / 2) * 100;

                // powerMeterFill 0 means the toss was struck on its best tick.
                if (powerMeterFill == 0 && side == 0 && Math.abs(random.nextInt()) % 101 <= spinChance[skillLevel[side]]) {
                    shotSpeed[shotCount] += 300;
                    specialShot = true;
                }
                break;

            case 18:
            case 19:
                if (hitterSide == 1) {
                    // Side 0's strokes add two thirds of (1 + strokeTimer / 2), up to 2 px per
                    // tick more after 7 ticks of holding.
                    shotSpeed[shotCount] = (hitPowerTable[skillLevel[side]][1] + (1 + strokeTimer / 2) * 2 / 3) * 100;
                } else {
                    // Side 1's strokes add hitOffset * 2 / 3. At skill 0 while 3 or 4 slots are
                    // beaten they get one less, and 2 less when side 1 is striking from near the
                    // net.
                    if (skillLevel[side] == 0 && countWonTournaments() >= 3 && countWonTournaments() <= 4) {
                        shotSpeed[shotCount] = (hitPowerTable[skillLevel[side]][1] - 1 + hitOffset[side] * 2 / 3) * 100;
                    } else {
                        shotSpeed[shotCount] = (hitPowerTable[skillLevel[side]][1] + hitOffset[side] * 2 / 3) * 100;
                    }

                    if (getCourtZone(receiverSide) == 0) {
                        shotSpeed[shotCount] -= 200;
                    }
                }

                // Side 0's strokes get a further 2 px per tick.
                if (side == 0) {
                    shotSpeed[shotCount] += 200;
                }
                break;

            case 20:
            case 21:
                shotSpeed[shotCount] = hitPowerTable[skillLevel[side]][2] * 100;
                break;

            case 22:
            case 23:
                shotSpeed[shotCount] = hitPowerTable[skillLevel[side]][3] * 100;
                break;

            case 24:
                if (hitterSide == 1) {
                    shotSpeed[shotCount] = (hitPowerTable[skillLevel[side]][4] + (1 + strokeTimer / 2) * 2 / 3) * 100;
                } else {
                    shotSpeed[shotCount] = (hitPowerTable[skillLevel[side]][4] + hitOffset[side] * 2 / 3) * 100;
                }
                break;

            case 25:
            case 26:
                shotSpeed[shotCount] = hitPowerTable[skillLevel[side]][2] * 100;

                if (side == 0) {
                    shotSpeed[shotCount] += 200;
                }
                break;

            default:
                break;
        }

        // Speed is in hundredths of a pixel per frame and is split along the direction to the
        // target. shotSteps adds one step so the flight is not cut short before the line checks
        // below; a distance of 8000 at speed 1200 gives 6 + 1 = 7 steps. length must not be 0, so
        // the ball must not already sit on the target.
        int length = distance(ballX, ballY, shotTargetX[shotCount], shotTargetY[shotCount]);
        shotVelX[shotCount] = shotSpeed[shotCount] * (shotTargetX[shotCount] - ballX) / length;
        shotVelY[shotCount] = shotSpeed[shotCount] * (shotTargetY[shotCount] - ballY) / length;
        shotFrame[shotCount] = 1;
        shotSteps[shotCount] = length / shotSpeed[shotCount] + 1;

        // Default for actions the switch below does not set.
        if (shotStartHeight[shotCount] == 0) {
            shotStartHeight[shotCount] = 100;
        }

        // shotStartHeight is the height the segment starts from: the current lift for strokes, 6000
        // for a serve. shotArcPeak is the extra arc peak. Both feed ballHeightAt.
        switch (action) {
            case 4:
                shotStartHeight[shotCount] = 6000;
                shotArcPeak[shotCount] = 100;

                // A serve that would land past the serve's depth limit loses one step, pulling a
                // small overshoot back in; the strokes below do the same against the baseline.
                if (hitterSide == 1 && ballY + shotSteps[shotCount] * shotVelY[shotCount] < courtBounds[hitterSide][1] * 100) {
                    shotSteps[shotCount]--;
                } else if (hitterSide == 0 && ballY + shotSteps[shotCount] * shotVelY[shotCount] > courtBounds[hitterSide][1] * 100) {
                    shotSteps[shotCount]--;
                }
                break;

            case 18:
            case 19:
                // Strokes start from the ball's current height. An out arcs up to 40 px extra, a
                // stroke from near the net 15 px, and others 20 px.
                shotStartHeight[shotCount] = ballY - ballDrawY;

                if (shotType == 3) {
                    shotArcPeak[shotCount] = 4000;
                } else if (getCourtZone(receiverSide) == 0) {
                    shotArcPeak[shotCount] = 1500;
                } else {
                    shotArcPeak[shotCount] = 2000;
                }

                if (hitterSide == 1 && ballY + shotSteps[shotCount] * shotVelY[shotCount] < (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                } else if (hitterSide == 0 && ballY + shotSteps[shotCount] * shotVelY[shotCount] > (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                }
                break;

            case 20:
            case 21:
                shotStartHeight[shotCount] = ballY - ballDrawY;

                if (shotType == 3) {
                    shotArcPeak[shotCount] = 4000;
                } else if (getCourtZone(receiverSide) == 0) {
                    shotArcPeak[shotCount] = 1500;
                } else {
                    shotArcPeak[shotCount] = 2500;
                }
                break;

            case 22:
            case 23:
                shotStartHeight[shotCount] = ballY - ballDrawY;
                // Lobs arc up to 80 px extra.
                shotArcPeak[shotCount] = 8000;

                // A lob already marked out by lobTimer keeps its full length.
                if (hitterSide == 1 && lastEvent != 2 && ballY + shotSteps[shotCount] * shotVelY[shotCount] < (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                } else if (hitterSide == 0 && ballY + shotSteps[shotCount] * shotVelY[shotCount] > (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                }
                break;

            case 24:
                shotStartHeight[shotCount] = ballY - ballDrawY;
                // Overheads add almost no arc.
                shotArcPeak[shotCount] = 100;

                if (hitterSide == 1 && ballY + shotSteps[shotCount] * shotVelY[shotCount] < (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                } else if (hitterSide == 0 && ballY + shotSteps[shotCount] * shotVelY[shotCount] > (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                }
                break;

            case 25:
            case 26:
                shotStartHeight[shotCount] = ballY - ballDrawY;

                if (shotType == 3) {
                    shotArcPeak[shotCount] = 4000;
                } else if (getCourtZone(receiverSide) == 0) {
                    shotArcPeak[shotCount] = 1500;
                } else if (lastEvent != 1) {
                    shotArcPeak[shotCount] = 4000;
                } else {
                    shotArcPeak[shotCount] = 2000;
                }

                if (hitterSide == 1 && ballY + shotSteps[shotCount] * shotVelY[shotCount] < (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                } else if (hitterSide == 0 && ballY + shotSteps[shotCount] * shotVelY[shotCount] > (courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100) {
                    shotSteps[shotCount]--;
                }
                break;

            default:
                break;
        }

        // The same one-step pull-back for a landing just outside the outer edges of the playable
        // columns.
        if (ballX + shotSteps[shotCount] * shotVelX[shotCount] < (courtBounds[hitterSide][0] + (courtLimits[courtIndex][0] + 1) * courtBounds[hitterSide][2]) * 100 || ballX + shotSteps[shotCount] * shotVelX[shotCount] > (courtBounds[hitterSide][0] + (courtLimits[courtIndex][1] - 1) * courtBounds[hitterSide][2]) * 100) {
            shotSteps[shotCount]--;
        }

        // Recompute the landing from whole steps, so the segment ends exactly where the ball will
        // be.
        shotTargetX[shotCount] = ballX + shotVelX[shotCount] * shotSteps[shotCount];
        shotTargetY[shotCount] = ballY + shotVelY[shotCount] * shotSteps[shotCount];
        shotDeltaX[shotCount] = shotTargetX[shotCount] - ballX;
        shotDeltaY[shotCount] = shotTargetY[shotCount] - ballY;

        // Follow-up bounces until the ball leaves the court.
        while (shotTargetX[shotCount] > -2000 && shotTargetX[shotCount] + 400 < 19600 && shotTargetY[shotCount] > 2500 && shotTargetY[shotCount] + 400 < 20400 && shotCount < 4) {
            // Bounce segments. In side 1's half the speed halves each bounce (at least 2 px per
            // tick); in side 0's half it stays the same, except for 20/21, which keep two thirds.
            // Arc peaks shrink in the same way, and a serve's first bounce takes a quarter or a
            // third of its start height.
            shotCount++;
            shotStartHeight[shotCount] = 0;

            if (hitterSide == 1) {
                shotSpeed[shotCount] = shotSpeed[shotCount - 1] / 2;

                if (shotSpeed[shotCount] < 200) {
                    shotSpeed[shotCount] = 200;
                }

                if (action == 4) {
                    shotArcPeak[shotCount] = shotStartHeight[shotCount - 1] / 4;
                } else {
                    shotArcPeak[shotCount] = shotArcPeak[shotCount - 1] / 2;
                }
            } else {
                if (action == 20 || action == 21) {
                    shotSpeed[shotCount] = shotSpeed[shotCount - 1] * 2 / 3;

                    if (shotSpeed[shotCount] < 200) {
                        shotSpeed[shotCount] = 200;
                    }
                } else {
                    shotSpeed[shotCount] = shotSpeed[shotCount - 1];
                }

                if (action == 4) {
                    shotArcPeak[shotCount] = shotStartHeight[shotCount - 1] / 3;
                } else {
                    shotArcPeak[shotCount] = shotArcPeak[shotCount - 1] * 2 / 3;
                }
            }

            if (shotCount == 1 && (action == 4 || action == 18 || action == 19 || action == 24)) {
                // On courtType 0, the first bounce of serves, 18/19 and overheads is 3 px per tick
                // faster.
                shotSpeed[shotCount] += (1 - courtType[opponentIndex]) * 3 * 100;
            }

            // Each bounce travels half the previous x displacement.
            shotTargetX[shotCount] = shotTargetX[shotCount - 1] + shotDeltaX[shotCount - 1] / 2;

            if (action == 20 || action == 21) {
                // Depth of the next bounce: the full previous depth in side 0's half, two thirds
                // in side 1's, and 20/21 take two thirds of that again. A 4000 move toward side 1
                // gives 2666 for a stroke.
                shotTargetY[shotCount] = shotTargetY[shotCount - 1] + shotDeltaY[shotCount - 1] * (3 - hitterSide) * 2 / 9;
            } else {
                shotTargetY[shotCount] = shotTargetY[shotCount - 1] + shotDeltaY[shotCount - 1] * (3 - hitterSide) / 3;
            }

            shotDeltaX[shotCount] = shotTargetX[shotCount] - shotTargetX[shotCount - 1];
            shotDeltaY[shotCount] = shotTargetY[shotCount] - shotTargetY[shotCount - 1];
            int segmentLength = distance(shotTargetX[shotCount - 1], shotTargetY[shotCount - 1], shotTargetX[shotCount], shotTargetY[shotCount]);
            // The segment length must not be 0, which holds while the previous displacement is not
            // 0.
            shotVelX[shotCount] = shotSpeed[shotCount] * (shotTargetX[shotCount] - shotTargetX[shotCount - 1]) / segmentLength;
            shotVelY[shotCount] = shotSpeed[shotCount] * (shotTargetY[shotCount] - shotTargetY[shotCount - 1]) / segmentLength;
            shotSteps[shotCount] = segmentLength / shotSpeed[shotCount] + 1;
            shotFrame[shotCount] = 1;
        }

        // Trajectory for the first two segments, one entry per step, read by the side 0 contact
        // scan in run.
        for (int step = 0; step < shotSteps[0]; step++) {
            trajectoryX[step] = ballX + shotVelX[0] * (step + 1);
            trajectoryY[step] = ballY + shotVelY[0] * (step + 1);
        }

        for (int step = shotSteps[0]; step < shotSteps[0] + shotSteps[1]; step++) {
            trajectoryX[step] = shotTargetX[0] + shotVelX[1] * (step - shotSteps[0] + 1);
            trajectoryY[step] = shotTargetY[0] + shotVelY[1] * (step - shotSteps[0] + 1);
        }

        int roll = Math.abs(random.nextInt()) % 101;

        // Once set, netRush lasts for the rest of the point. It sends player 1 toward the
        // net after each of its shots and makes the contact prediction use player 1's current
        // depth. It is rolled from netRushChance, and only when player 1 is already forward of y
        // 8000 or side 0 is more than 7200 from the last predicted x.
        if (!netRush && roll <= netRushChance[skillLevel[1]] && (playerY[1] > (0 + courtBounds[1][1] - courtBounds[1][3]) * 100 || Math.abs(playerX[0] - targetX) > courtBounds[0][2] * 4 * 100)) {
            netRush = true;
        }

        // With netRush, the contact is at side 1's current depth. Lobs are met 4 steps before
        // landing; otherwise the ball is met before the bounce if side 1 stands nearer the net
        // than the landing, and after it if not.
        if (netRush) {
            if (action == 22 || action == 23) {
                targetX = shotTargetX[0] - 4 * shotVelX[0];
                targetY = shotTargetY[0] - 4 * shotVelY[0];
                targetFrame = shotSteps[0] - 4 + 2;
                return;
            }

            if (playerY[1] > shotTargetY[0]) {
                int steps = Math.abs((playerY[1] - shotTargetY[0]) / shotVelY[0]);
                targetX = shotTargetX[0] - steps * shotVelX[0];
                targetY = shotTargetY[0] - steps * shotVelY[0];
                targetFrame = shotSteps[0] - steps + 2;
                return;
            }

            int steps = Math.abs((playerY[1] - shotTargetY[0]) / shotVelY[1]);
            targetX = shotTargetX[0] + steps * shotVelX[1];
            targetY = shotTargetY[0] + steps * shotVelY[1];
            targetFrame = shotSteps[0] + steps + 2;
            return;
        }

        // Default predictions: serves and strokes are met after the bounce at the receiving
        // baseline, lobs before the bounce half a depth step deeper than the base y, and 20/21
        // four steps after the bounce. targetFrame is the step count plus 2.
        if (action == 4) {
            int steps = Math.abs(((courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100 - shotTargetY[0]) / shotVelY[1]);
            targetX = shotTargetX[0] + steps * shotVelX[1];
            targetY = shotTargetY[0] + steps * shotVelY[1];
            targetFrame = shotSteps[0] + steps + 2;
            return;
        }

        if (action == 22 || action == 23) {
            int steps = Math.abs(((courtBounds[hitterSide][1] - courtBounds[hitterSide][3] / 2) * 100 - shotTargetY[0]) / shotVelY[0]);
            targetX = shotTargetX[0] - steps * shotVelX[0];
            targetY = shotTargetY[0] - steps * shotVelY[0];
            targetFrame = shotSteps[0] - steps + 2;
        } else if (action == 20 || action == 21) {
            targetX = shotTargetX[0] + 4 * shotVelX[1];
            targetY = shotTargetY[0] + 4 * shotVelY[1];
            targetFrame = shotSteps[0] + 4 + 2;
        } else {
            int steps = Math.abs(((courtBounds[hitterSide][1] - courtBounds[hitterSide][3] * 2) * 100 - shotTargetY[0]) / shotVelY[1]);
            targetX = shotTargetX[0] + steps * shotVelX[1];
            targetY = shotTargetY[0] + steps * shotVelY[1];
            targetFrame = shotSteps[0] + steps + 2;
        }
    }

    /**
     * Fills midiPlayers from /0.mid to /4.mid; a tune that fails to load prints its index and
     * leaves a null entry.
     */
    protected final void loadMidis() {
        for (int i = 0; i < 5; i++) {
            try {
                midiStream = getClass().getResourceAsStream("/".concat(new Integer(i).toString()).concat(".mid"));
                midiPlayers[i] = Manager.createPlayer(midiStream, "audio/midi");
                midiPlayers[i].realize();
                midiStream = null;
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append(" out = ").append(i).toString());
            }
        }
    }

    /**
     * Returns a realized player for /<index>.mid, or null if the resource or the player cannot be
     * created.
     */
    public final Player createMidiPlayer(int index) {
        try {
            midiStream = getClass().getResourceAsStream(new StringBuffer().append("/").append(index).append(".mid").toString());
            Player player;
            (player = Manager.createPlayer(midiStream, "audio/midi")).realize();
            midiStream = null;
            return player;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * loopCount -1 repeats without end under the Mobile Media API. Failures, including a null
     * player, are swallowed, so a missing tune stays silent.
     */
    private final void playMidi(int index, int loopCount) {
        if (soundOn == 1) {
            stopMidi();

            try {
                closeMidi();
                currentPlayer = createMidiPlayer(index);
                currentPlayer.setLoopCount(loopCount);
                currentPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Closing frees the player; the next playMidi creates a new one.
     */
    private final void stopMidi() {
        closeMidi();
    }

    private final void closeMidi() {
        try {
            currentPlayer.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Called when the ball's height reaches 0. shotIndex moves to the next segment. On the first
     * landing an out or faulted ball ends the point, and a serve shows its speed. On the second
     * landing of a live ball the side due to hit did not get there, so the point ends and its
     * reaching plan is cancelled.
     */
    private final void onBallBounce() {
        if (shotIndex < shotCount) {
            shotIndex++;
        }

        if (shotIndex == 1) {
            if (lastEvent == 2 || lastEvent == 3) {
                pointEnded = true;
            }

            if (rallyShots == 1) {
                speedReadingShown = true;
            }
        } else if (shotIndex == 2 && (lastEvent == 0 || lastEvent == 4)) {
            pointEnded = true;

            if (shotReady[hitterSide]) {
                shotReady[hitterSide] = false;
            }
        }
    }

    /**
     * Euclidean distance rounded down. Each squared difference and their sum must fit in an int.
     */
    private final int distance(int x1, int y1, int x2, int y2) {
        return isqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    // Integer square root, bit by bit.
    public static final int isqrt(int value) {
        // The bit starts at 4 to the 14th and moves two places per pass, so 15 passes cover inputs
        // up to the int maximum. 64000000 gives 8000.
        int result = 0;

        for (int bit = 268435456; bit != 0; bit >>= 2) {
            int trial = result + bit;
            // Shifting before the test keeps result aligned with the shrinking bit.
            result >>= 1;

            if (trial <= value) {
                value -= trial;
                result += bit;
            }
        }

        return result;
    }

    /**
     * Starts a match against opponentIndex at the skill row for matchNumber: side 0 serves first,
     * points and games are cleared, and the players are placed.
     */
    private final void resetMatch() {
        skillLevel[1] = opponentTable[opponentIndex][matchNumber];
        serverSlot = 0;
        hitterSide = 0;
        receiverSide = 1;
        serveFlag = 1;
        gameNumber = 1;
        setScores[1] = 0;
        setScores[0] = 0;
        setsWon[1] = 0;
        setsWon[0] = 0;
        resetPoint();
        positionPlayers();
    }

    /**
     * The server becomes the receiver, and the other side both serves and is due to hit first.
     */
    private final void swapServer() {
        receiverSide = serverSlot;
        serverSlot = serverSlot == 0 ? 1 : 0;
        hitterSide = serverSlot;
    }

    /**
     * event 0 scores a finished point, event 1 credits a finished game to the leader. A first
     * fault (lastEvent 3 with doubleFaults 1) scores nothing. A clean point (lastEvent 0) goes to
     * receiverSide, the side whose shot went unanswered; any error goes to hitterSide, the side
     * that was due to hit.
     */
    private final void updateScore(int event) {
        if (event == 0) {
            if (lastEvent != 3 || doubleFaults >= 2) {
                if (lastEvent == 0) {
                    setScores[receiverSide]++;

                    // Side 0 earns rankPoints entry 0 for each point while its count is at most 4.
                    if (receiverSide == 0 && setScores[receiverSide] <= 4) {
                        savedScore += rankPoints[opponentIndex][0];
                    }
                } else {
                    setScores[hitterSide]++;

                    if (hitterSide == 0 && setScores[hitterSide] <= 4) {
                        savedScore += rankPoints[opponentIndex][0];
                    }
                }

                // From 3 points for either side (and, with advantage, when not level): matchPoint
                // if a side one game from the match is not behind; otherwise breakPoint if the
                // receiving side leads the server.
                if (advantageRule == 0 && (setScores[0] >= 3 || setScores[1] >= 3) || advantageRule == 1 && (setScores[0] >= 3 || setScores[1] >= 3) && Math.abs(setScores[0] - setScores[1]) >= 1) {
                    if ((setsWon[0] != setsToWin - 1 || setScores[0] < setScores[1]) && (setsWon[1] != setsToWin - 1 || setScores[0] > setScores[1])) {
                        if (setScores[(serverSlot + 1) % 2] > setScores[serverSlot]) {
                            breakPoint = true;
                        }
                    } else {
                        matchPoint = true;
                    }
                }
            }
        } else if (setScores[0] > setScores[1]) {
            setsWon[0]++;
        } else {
            setsWon[1]++;
        }
    }

    /**
     * Mode 0 switches the serving half after a point, unless a first fault is being replayed. Mode
     * 1 sets the half for a new game from serverSlot. Mode 2 is used in game 11.
     */
    private final void chooseServer(int mode) {
        if (mode == 0) {
            if (lastEvent != 3 || doubleFaults >= 2) {
                serveFlag = serveFlag == 0 ? 1 : 0;
            }
        } else if (mode == 1) {
            if (serverSlot == 0) {
                serveFlag = 1;
            } else {
                serveFlag = 0;
            }
        } else if ((setScores[0] + setScores[1]) % 6 == 1 || (setScores[0] + setScores[1]) % 6 == 4 || (setScores[0] + setScores[1]) % 6 == 0) {
            serveFlag = 1;
        } else {
            serveFlag = 0;
        }
    }

    /**
     * Clears per-point state and hands the first hit to serverSlot. doubleFaults survives only
     * after a first fault, so that a second fault can score.
     */
    private final void resetPoint() {
        if (lastEvent != 3 || doubleFaults >= 2) {
            doubleFaults = 0;
        }

        hitterSide = serverSlot;
        receiverSide = hitterSide == 0 ? 1 : 0;
        lastEvent = 0;
        ballNetted = false;
        ballStopped = false;
        rallyShots = 0;
        netRush = false;
        ballDrawX = -10000;
        ballDrawY = -10000;
        ballX = -10000;
        ballY = -10000;
        stateFrames[0] = 0;
        stateFrames[1] = 0;
        pointEnded = false;
        pointOver = false;
        setOver = false;
        frameCounter = 0;
        specialShot = false;
        powerMeterShown = false;

        if (breakPoint) {
            breakPoint = false;
        }

        if (matchPoint) {
            matchPoint = false;
        }

        speedReadingShown = false;
        speedReadingFrames = 0;
    }

    private final void positionPlayers() {
        // Places both sides for a serve from the half given by serverSlot and serveFlag. Side 0
        // takes a random one of three columns in one half, side 1 stands one column in on the
        // other, and serveTargetX is a random one of three column edges there. For example, side 1
        // stands at x 5900 and walks to 4500, 5900 or 7300.
        if (serverSlot == 0 && serveFlag == 1 || serverSlot == 1 && serveFlag == 0) {
            playerX[0] = (courtBounds[0][0] + 6 * courtBounds[0][2]) * 100 + courtBounds[0][2] * 100 * (Math.abs(random.nextInt()) % 3);
            playerX[1] = (courtBounds[1][0] + (courtLimits[courtIndex][0] + 1) * courtBounds[1][2]) * 100 + courtBounds[1][2] * 100;
            serveTargetX = (courtBounds[1][0] + (courtLimits[courtIndex][0] + 1) * courtBounds[1][2]) * 100 + courtBounds[1][2] * 100 * (Math.abs(random.nextInt()) % 3);
        } else if (serverSlot == 0 && serveFlag == 0 || serverSlot == 1 && serveFlag == 1) {
            playerX[0] = (courtBounds[0][0] + (courtLimits[courtIndex][0] + 1) * courtBounds[0][2]) * 100 + courtBounds[0][2] * 100 * (Math.abs(random.nextInt()) % 3);
            playerX[1] = (courtBounds[1][0] + 6 * courtBounds[1][2]) * 100 + courtBounds[1][2] * 100;
            serveTargetX = (courtBounds[1][0] + 6 * courtBounds[1][2]) * 100 + courtBounds[1][2] * 100 * (Math.abs(random.nextInt()) % 3);
        }

        // Side 0 stands at y 19600, 9 px behind its baseline; side 1 on its baseline at 6800.
        playerY[0] = (courtBounds[0][1] - courtBounds[0][3] * 2 + 9) * 100;
        playerY[1] = (courtBounds[1][1] - courtBounds[1][3] * 2) * 100;
        opponentTargetX = playerX[1];
        opponentTargetY = playerY[1];
    }

    /**
     * Mode 4 puts the server in serve-ready and the other side idle; mode 5 starts the server's
     * swing.
     */
    private final void setPlayerStates(int mode) {
        if (mode == 4) {
            if (serverSlot == 0) {
                setPlayerState(0, 2);
                setPlayerState(1, 5);
            } else {
                setPlayerState(0, 5);
                setPlayerState(1, 2);
            }
        } else if (mode == 5) {
            if (serverSlot == 0) {
                setPlayerState(0, 4);
                setPlayerState(1, 5);
            } else {
                setPlayerState(1, 4);
                setPlayerState(0, 5);
            }
        }
    }

    /**
     * Counts slots marked 2 by winMatch.
     */
    private final int countWonTournaments() {
        int count = 0;

        for (int i = 0; i < 10; i++) {
            if (playerStatus[i] == 2) {
                count++;
            }
        }

        return count;
    }

    private final void setPlayerState(int side, int newState) {
        // Leaving the toss restores the 80 ms tick.
        if (playerState[side] == 3) {
            frameDelay = 80;
        }

        // A side 1 stroke in 18 or 19 brings back the plain ball image.
        if (side == 1 && (newState == 18 || newState == 19)) {
            ballStyle = 1;
        }

        // On courtType 1 courts, a side that has run more than 10 frames and then stops or
        // reverses goes through a slide first: 14 when it was moving toward smaller x, 15 toward
        // larger x. slideContinues records whether it then continues in the new direction.
        switch (newState) {
            case 0:
            // Walking during serve set-up hides any ball left from an earlier serve.
            case 1:
                ballDrawX = -10000;
                ballDrawY = -10000;
                break;

            case 3:
                // The toss runs at 30 ms per tick and anchors the meter 10 px right of the server.
                frameDelay = 30;
                powerMeterX = playerX[serverSlot] + 1000;
                powerMeterY = playerY[serverSlot];
                break;

            case 5:
                if (courtType[opponentIndex] == 1 && playerState[side] == 6 && stateFrames[side] > 10) {
                    slideContinues[side] = false;
                    setPlayerState(side, 14);
                    return;
                }

                if (courtType[opponentIndex] == 1 && playerState[side] == 7 && stateFrames[side] > 10) {
                    slideContinues[side] = false;
                    setPlayerState(side, 15);
                    return;
                }
                break;

            case 6:
                if (courtType[opponentIndex] == 1 && playerState[side] == 7 && stateFrames[side] > 10) {
                    slideContinues[side] = true;
                    setPlayerState(side, 15);
                    return;
                }
                break;

            case 7:
                if (courtType[opponentIndex] == 1 && playerState[side] == 6 && stateFrames[side] > 10) {
                    slideContinues[side] = true;
                    setPlayerState(side, 14);
                    return;
                }
                break;

            default:
                break;
        }

        // Each change that gets here restarts the state's tick count and makes the next drawn
        // frame apply its x nudge.
        playerState[side] = newState;
        stateFrames[side] = 0;
        lastFrame[side] = -1;
    }

    // Walks the serving player sideways while a direction key is held.
    private final void handleServe(int side, int action) {
        // The first argument is the caller's current walk state. Action 2 (left) starts state 0
        // unless already in it; action 5 (right) starts state 1 unless already in it.
        if (action == 2) {
            if (side != 0) {
                setPlayerState(0, 0);
            }
        } else if (action == 5 && side != 1) {
            setPlayerState(0, 1);
        }
    }

    /**
     * Moves side 0 by its held direction keys while it is idle or running. Across it moves 1.5
     * times movePerFrame per tick (600 or 450), in depth half of that, and moving up stops once y
     * is below 13000. On courtType 1 a reversal out of running goes through a slide; other changes
     * set playerState directly, so stateFrames keeps counting.
     */
    private final void updateChasePlayer() {
        if (playerState[0] >= 5 && playerState[0] <= 9) {
            if (!ballBlocked && !lineCall && !faultCall || (ballHeightAt(shotFrame[shotIndex] + 2) < 3000 || !isInOverheadZone(0, playerX[0], playerY[0])) && (ballHeightAt(shotFrame[shotIndex] + 2) >= 3000 || !isInStrokeZone(0, playerX[0], playerY[0]))) {
                stateFrames[0]++;

                if (moveLeftHeld) {
                    playerX[0] -= movePerFrame[skillLevel[0]] * 100 * 3 / 2;

                    if (playerState[0] != 6) {
                        if (courtType[opponentIndex] == 1 && playerState[0] == 7) {
                            slideContinues[0] = true;
                            setPlayerState(0, 15);
                        } else {
                            playerState[0] = 6;
                        }
                    }
                }

                if (moveRightHeld) {
                    playerX[0] += movePerFrame[skillLevel[0]] * 100 * 3 / 2;

                    if (playerState[0] != 7) {
                        if (courtType[opponentIndex] == 1 && playerState[0] == 6) {
                            slideContinues[0] = true;
                            setPlayerState(0, 14);
                        } else {
                            playerState[0] = 7;
                        }
                    }
                }

                if (moveUpHeld && playerY[0] >= 13000) {
                    playerY[0] -= movePerFrame[skillLevel[0]] * 100 * 3 / 2 / 2;

                    if (playerState[0] != 8) {
                        playerState[0] = 8;
                    }
                }

                if (moveDownHeld) {
                    playerY[0] += movePerFrame[skillLevel[0]] * 100 * 3 / 2 / 2;

                    if (playerState[0] != 9) {
                        playerState[0] = 9;
                    }
                }
            } else {
                // Otherwise side 0 stands idle.
                stateFrames[0]++;

                if (playerState[0] != 5) {
                    setPlayerState(0, 5);
                    return;
                }
            }
        }
    }

    /**
     * Starts a planned swing once shotFrame[0] + shotFrame[1] equals the frame stored by
     * setBallTarget. The even state of each pair is chosen when the side stands at or right of
     * targetX.
     */
    private final void executePendingShot() {
        for (int i = 0; i < 2; i++) {
            if (pendingShot[i] != -1 && shotFrame[0] + shotFrame[1] == hitTriggerFrame[i]) {
                switch (pendingShot[i]) {
                    case 0: {
                        // Side 0's swing follows the key group still held; if none is held the
                        // plan is dropped.
                        if (i == 0) {
                            if (key7Held || fireHeld || key9Held) {
                                if (playerX[i] - targetX >= 0) {
                                    setPlayerState(i, 18);
                                } else {
                                    setPlayerState(i, 19);
                                }
                            } else if (key42Held || key0Held || key35Held) {
                                if (playerX[i] - targetX >= 0) {
                                    setPlayerState(i, 20);
                                } else {
                                    setPlayerState(i, 21);
                                }
                            } else if (key1Held || key3Held) {
                                if (playerX[i] - targetX >= 0) {
                                    setPlayerState(i, 22);
                                } else {
                                    setPlayerState(i, 23);
                                }
                            }
                            break;
                        }

                        // Side 1's swing depends on side 0's depth: near the net it may lob, at
                        // the back it may play 20/21, and in mid-court it plays 18/19.
                        int roll = Math.abs(random.nextInt()) % 101;

                        if (getCourtZone(0) == 0) {
                            if (roll <= cpuReturnChance[skillLevel[i]][1]) {
                                if (playerX[i] - targetX >= 0) {
                                    setPlayerState(i, 22);
                                } else {
                                    setPlayerState(i, 23);
                                }
                            } else if (playerX[i] - targetX >= 0) {
                                setPlayerState(i, 18);
                            } else {
                                setPlayerState(i, 19);
                            }
                        } else if (getCourtZone(0) == 2) {
                            if (roll <= cpuReturnChance[skillLevel[i]][0]) {
                                if (playerX[i] - targetX >= 0) {
                                    setPlayerState(i, 18);
                                } else {
                                    setPlayerState(i, 19);
                                }
                            } else if (playerX[i] - targetX >= 0) {
                                setPlayerState(i, 20);
                            } else {
                                setPlayerState(i, 21);
                            }
                        } else if (playerX[i] - targetX >= 0) {
                            setPlayerState(i, 18);
                        } else {
                            setPlayerState(i, 19);
                        }
                        break;
                    }

                    case 1:
                        if (playerX[i] - targetX >= 0) {
                            setPlayerState(i, 25);
                        } else {
                            setPlayerState(i, 26);
                        }
                        break;

                    case 2:
                        setPlayerState(i, 24);
                        break;

                    default:
                        break;
                }

                // The plan is consumed whether or not a state was set.
                pendingShot[i] = -1;
            }
        }
    }

    /**
     * Hold timers tick once per frame. strokeTimer and forehandTimer cap at 7 and lobTimer at
     * 9. stepTimer counts while any aiming key is down and has no cap.
     */
    private final void updateTimers() {
        // A counter drops to 0 on the first tick its group is not held, so only an unbroken hold
        // counts.
        if (!key7Held && !fireHeld && !key9Held) {
            strokeTimer = 0;
        } else if (strokeTimer < 7) {
            strokeTimer++;
        }

        if (!key42Held && !key0Held && !key35Held) {
            forehandTimer = 0;
        } else if (forehandTimer < 7) {
            forehandTimer++;
        }

        if (!key1Held && !key3Held) {
            lobTimer = 0;
        } else if (lobTimer < 9) {
            lobTimer++;
        }

        if (!key7Held && !key42Held && !key1Held) {
            if (!key9Held && !key35Held && !key3Held) {
                stepTimer = 0;
            } else {
                stepTimer++;
            }
        } else {
            stepTimer++;
        }
    }

    // Ball height above its shadow at the given step of the current arc.
    private final int ballHeightAt(int offset) {
        int t;

        // The height is a straight fall from shotStartHeight at offset 0 to 0 at offset shotSteps,
        // plus a parabola that peaks at shotArcPeak halfway. With start 6000, peak 100 and 10
        // steps, offset 5 gives 3000 + 100 = 3100, and offset 10 gives 0, which moveBall treats
        // as a bounce. shotSteps must not be 0. Offsets past the end would go negative and are
        // clamped to 0.
        if ((t = shotStartHeight[shotIndex] * (shotSteps[shotIndex] - offset) / shotSteps[shotIndex] + 4 * shotArcPeak[shotIndex] * offset * (shotSteps[shotIndex] - offset) / (shotSteps[shotIndex] * shotSteps[shotIndex])) < 0) {
            t = 0;
        }

        return t;
    }

    /**
     * Advances the ball one frame along the current segment. The shadow is at (ballX, ballY) and
     * the drawn ball at (ballDrawX, ballDrawY), separated by the height.
     */
    private final void moveBall() {
        // The ball stays under the serve animation until the contact tick.
        if (playerState[0] == 4 && stateFrames[0] <= 9 || playerState[1] == 4 && stateFrames[1] <= 10) {
            return;
        }

        if (!ballNetted && !ballStopped) {
            // Height is read for the current frame before shotFrame advances.
            ballLift = ballHeightAt(shotFrame[shotIndex]);
            ballX += shotVelX[shotIndex];
            ballY += shotVelY[shotIndex];

            if (lastEvent != 1 && (lastEvent != 3 || shotType != -1) || (hitterSide != 1 || ballY - 12000 > 0) && (hitterSide != 0 || ballY - 12000 < 0)) {
                // If the ball passes y 3200 at the far end, the flight stops and the 20-frame hop
                // from hopHeights begins.
                if (ballY <= 3200) {
                    ballY = 3200;
                    ballDrawX = ballX;
                    ballDrawY = ballY - ballLift;
                    hopFrame = 0;
                    ballStopped = true;
                    return;
                }

                ballDrawX = ballX;
                ballDrawY = ballY - ballLift;
                shotFrame[shotIndex]++;

                // A height of 0 means the segment has landed.
                if (ballLift == 0) {
                    onBallBounce();
                }
            } else {
                // A net ball is held at the net, at 12000 when heading to side 1 and 11600 toward
                // side 0, then hops in place; a faulted serve ends the point at once.
                if (hitterSide == 1) {
                    ballY = 12000;
                } else if (hitterSide == 0) {
                    ballY = 11600;
                }

                ballDrawX = ballX;
                ballDrawY = ballY - ballLift;
                hopFrame = 0;
                ballNetted = true;

                if (lastEvent == 3) {
                    pointEnded = true;
                }
            }
        } else {
            // For a stopped ball, hopHeights supplies 20 hop heights in pixels, and then the point
            // is declared over.
            hopFrame++;

            if (hopFrame < 20) {
                ballDrawY = ballY - hopHeights[hopFrame] * 100;
                return;
            }

            shotArcPeak[shotIndex] = 0;
            pointEnded = true;
        }
    }

    /**
     * Drives side 1 outside its swings. After its own shot it returns toward opponentTargetX/Y,
     * settling within 5 px across and 1 px in depth. When it is due to hit and canReachBall
     * allows, it runs toward the predicted contact, settling within 10 px across. It moves
     * movePerFrame across and half that in depth: states 6/7 while moving across, 8/9 for depth
     * alone, and 5 once settled.
     */
    private final void updateOpponentMove() {
        if (receiverSide == 1) {
            if (playerX[receiverSide] > opponentTargetX + 500) {
                stateFrames[receiverSide]++;
                playerX[receiverSide] -= movePerFrame[skillLevel[receiverSide]] * 100;

                if (playerY[receiverSide] > opponentTargetY + 100) {
                    playerY[receiverSide] -= movePerFrame[skillLevel[receiverSide]] * 100 / 2;

                    if (playerState[receiverSide] != 6) {
                        setPlayerState(receiverSide, 6);
                    }
                } else if (playerY[receiverSide] < opponentTargetY - 100) {
                    playerY[receiverSide] += movePerFrame[skillLevel[receiverSide]] * 100 / 2;

                    if (playerState[receiverSide] != 6) {
                        setPlayerState(receiverSide, 6);
                    }
                } else if (playerState[receiverSide] != 6) {
                    setPlayerState(receiverSide, 6);
                }
            } else if (playerX[receiverSide] < opponentTargetX - 500) {
                stateFrames[receiverSide]++;
                playerX[receiverSide] += movePerFrame[skillLevel[receiverSide]] * 100;

                if (playerY[receiverSide] > opponentTargetY + 100) {
                    playerY[receiverSide] -= movePerFrame[skillLevel[receiverSide]] * 100 / 2;

                    if (playerState[receiverSide] != 7) {
                        setPlayerState(receiverSide, 7);
                    }
                } else if (playerY[receiverSide] < opponentTargetY - 100) {
                    playerY[receiverSide] += movePerFrame[skillLevel[receiverSide]] * 100 / 2;

                    if (playerState[receiverSide] != 7) {
                        setPlayerState(receiverSide, 7);
                    }
                } else if (playerState[receiverSide] != 7) {
                    setPlayerState(receiverSide, 7);
                }
            } else {
                stateFrames[receiverSide]++;

                if (playerY[receiverSide] > opponentTargetY + 100) {
                    playerY[receiverSide] -= movePerFrame[skillLevel[receiverSide]] * 100 / 2;

                    if (playerState[receiverSide] != 8) {
                        setPlayerState(receiverSide, 8);
                    }
                } else if (playerY[receiverSide] < opponentTargetY - 100) {
                    playerY[receiverSide] += movePerFrame[skillLevel[receiverSide]] * 100 / 2;

                    if (playerState[receiverSide] != 9) {
                        setPlayerState(receiverSide, 9);
                    }
                } else if (playerState[receiverSide] != 5) {
                    setPlayerState(receiverSide, 5);
                }
            }
        } else if (hitterSide == 1 && playerState[hitterSide] >= 5 && playerState[hitterSide] <= 9) {
            stateFrames[hitterSide]++;

            if (canReachBall(playerX[1], playerY[1])) {
                if (playerX[hitterSide] > targetX + 1000) {
                    playerX[hitterSide] -= movePerFrame[skillLevel[hitterSide]] * 100;

                    if (playerY[hitterSide] > targetY + 100) {
                        playerY[hitterSide] -= movePerFrame[skillLevel[hitterSide]] * 100 / 2;

                        if (playerState[hitterSide] != 6) {
                            setPlayerState(hitterSide, 6);
                        }
                    } else if (playerY[hitterSide] < targetY - 100) {
                        playerY[hitterSide] += movePerFrame[skillLevel[hitterSide]] * 100 / 2;

                        if (playerState[hitterSide] != 6) {
                            setPlayerState(hitterSide, 6);
                        }
                    } else if (playerState[hitterSide] != 6) {
                        setPlayerState(hitterSide, 6);
                    }
                } else if (playerX[hitterSide] < targetX - 1000) {
                    playerX[hitterSide] += movePerFrame[skillLevel[hitterSide]] * 100;

                    if (playerY[hitterSide] > targetY + 100) {
                        playerY[hitterSide] -= movePerFrame[skillLevel[hitterSide]] * 100 / 2;

                        if (playerState[hitterSide] != 7) {
                            setPlayerState(hitterSide, 7);
                        }
                    } else if (playerY[hitterSide] < targetY - 100) {
                        playerY[hitterSide] += movePerFrame[skillLevel[hitterSide]] * 100 / 2;

                        if (playerState[hitterSide] != 7) {
                            setPlayerState(hitterSide, 7);
                        }
                    } else if (playerState[hitterSide] != 7) {
                        setPlayerState(hitterSide, 7);
                    }
                } else if (playerY[hitterSide] > targetY + 100) {
                    playerY[hitterSide] -= movePerFrame[skillLevel[hitterSide]] * 100 / 2;

                    if (playerState[hitterSide] != 8) {
                        setPlayerState(hitterSide, 8);
                    }
                } else if (playerY[hitterSide] < targetY - 100) {
                    playerY[hitterSide] += movePerFrame[skillLevel[hitterSide]] * 100 / 2;

                    if (playerState[hitterSide] != 9) {
                        setPlayerState(hitterSide, 9);
                    }
                } else if (playerState[hitterSide] != 5) {
                    setPlayerState(hitterSide, 5);
                }
            } else if (playerState[hitterSide] != 5) {
                setPlayerState(hitterSide, 5);
            }
        }
    }

    /**
     * Records a planned swing: its kind (0 stroke, 1 jump, 2 overhead), the frame at which it
     * starts, the approach length in ticks, the start position, and whether it reaches the ball.
     */
    private final void setBallTarget(int kind, int side, int hitFrame, int offset, boolean flag) {
        pendingShot[side] = kind;
        hitTriggerFrame[side] = hitFrame;
        hitOffset[side] = offset;
        savedX[side] = playerX[side];
        savedY[side] = playerY[side];
        shotReady[side] = flag;

        if (kind == 1 && flag) {
            animFrames[side] = 3;
        } else {
            animFrames[side] = 5;
        }
    }

    /**
     * Side 0 plans a swing while a shot key is held, nothing is pending and the ball is live and
     * heading to it. Pressing 1 to 4 ticks before targetFrame gives a reaching swing with that
     * approach; pressing on targetFrame itself swings and misses. A ball at least 30 px high two
     * steps ahead calls for the overhead, which reaches only when started 2 ticks early inside the
     * overhead zone.
     */
    private final void planPlayerShot() {
        if ((key7Held || fireHeld || key9Held || key42Held || key0Held || key35Held || key1Held || key3Held) && pendingShot[0] == -1 && lastEvent == 0) {
            if (hitterSide == 0) {
                if (ballHeightAt(shotFrame[shotIndex] + 2) >= 3000) {
                    if (isInOverheadZone(0, playerX[0], playerY[0])) {
                        if (shotFrame[0] + shotFrame[1] == targetFrame) {
                            setBallTarget(2, 0, shotFrame[0] + shotFrame[1], 2, false);
                            return;
                        }

                        if (shotFrame[0] + shotFrame[1] == targetFrame - 2) {
                            setBallTarget(2, 0, shotFrame[0] + shotFrame[1], 2, true);
                            return;
                        }
                    } else if (shotFrame[0] + shotFrame[1] == targetFrame) {
                        setBallTarget(2, 0, shotFrame[0] + shotFrame[1], 2, false);
                        return;
                    }
                } else if (isInStrokeZone(0, playerX[0], playerY[0])) {
                    if (shotFrame[0] + shotFrame[1] == targetFrame) {
                        setBallTarget(0, 0, shotFrame[0] + shotFrame[1], 2, false);
                        return;
                    }

                    if (shotFrame[0] + shotFrame[1] == targetFrame - 4) {
                        setBallTarget(0, 0, shotFrame[0] + shotFrame[1], 4, true);
                        return;
                    }

                    if (shotFrame[0] + shotFrame[1] == targetFrame - 3) {
                        setBallTarget(0, 0, shotFrame[0] + shotFrame[1], 3, true);
                        return;
                    }

                    if (shotFrame[0] + shotFrame[1] == targetFrame - 2) {
                        setBallTarget(0, 0, shotFrame[0] + shotFrame[1], 2, true);
                        return;
                    }

                    if (shotFrame[0] + shotFrame[1] == targetFrame - 1) {
                        setBallTarget(0, 0, shotFrame[0] + shotFrame[1], 1, true);
                        return;
                    }
                } else if (isInJumpZone(0, playerX[0], playerY[0])) {
                    if (shotFrame[0] + shotFrame[1] == targetFrame - 1) {
                        setBallTarget(1, 0, shotFrame[0] + shotFrame[1], 1, true);
                        return;
                    }
                } else if (shotFrame[0] + shotFrame[1] == targetFrame) {
                    if (Math.abs(playerX[0] - ballX) < 2000) {
                        setBallTarget(0, 0, shotFrame[0] + shotFrame[1], 1, false);
                        return;
                    }

                    setBallTarget(1, 0, shotFrame[0] + shotFrame[1], 1, false);
                }
            }
        }
    }

    /**
     * Side 1's counterpart: no key is needed, its zones are narrower and the overhead height is 25
     * px. While specialShot is set, its stroke zone offers only the late swing that misses.
     */
    private final void planCpuShot() {
        if (lastEvent == 0) {
            if (hitterSide == 1) {
                if (ballHeightAt(shotFrame[shotIndex] + 2) >= 2500) {
                    if (isInOverheadZone(1, playerX[1], playerY[1])) {
                        if (shotFrame[0] + shotFrame[1] == targetFrame) {
                            setBallTarget(2, 1, shotFrame[0] + shotFrame[1], 2, false);
                            return;
                        }

                        if (shotFrame[0] + shotFrame[1] == targetFrame - 2) {
                            setBallTarget(2, 1, shotFrame[0] + shotFrame[1], 2, true);
                            return;
                        }
                    } else if (shotFrame[0] + shotFrame[1] == targetFrame) {
                        setBallTarget(2, 1, shotFrame[0] + shotFrame[1], 2, false);
                        return;
                    }
                } else if (isInStrokeZone(1, playerX[1], playerY[1])) {
                    if (specialShot) {
                        if (shotFrame[0] + shotFrame[1] == targetFrame) {
                            setBallTarget(0, 1, shotFrame[0] + shotFrame[1], 2, false);
                            return;
                        }
                    } else {
                        if (shotFrame[0] + shotFrame[1] == targetFrame) {
                            setBallTarget(0, 1, shotFrame[0] + shotFrame[1], 2, false);
                            return;
                        }

                        if (shotFrame[0] + shotFrame[1] == targetFrame - 4) {
                            setBallTarget(0, 1, shotFrame[0] + shotFrame[1], 4, true);
                            return;
                        }

                        if (shotFrame[0] + shotFrame[1] == targetFrame - 3) {
                            setBallTarget(0, 1, shotFrame[0] + shotFrame[1], 3, true);
                            return;
                        }

                        if (shotFrame[0] + shotFrame[1] == targetFrame - 2) {
                            setBallTarget(0, 1, shotFrame[0] + shotFrame[1], 2, true);
                            return;
                        }

                        if (shotFrame[0] + shotFrame[1] == targetFrame - 1) {
                            setBallTarget(0, 1, shotFrame[0] + shotFrame[1], 1, true);
                            return;
                        }
                    }
                } else if (isInJumpZone(1, playerX[1], playerY[1])) {
                    if (shotFrame[0] + shotFrame[1] == targetFrame - 1) {
                        setBallTarget(1, 1, shotFrame[0] + shotFrame[1], 1, true);
                        return;
                    }
                } else if (shotFrame[0] + shotFrame[1] == targetFrame) {
                    // Outside the zones, side 1 swings on targetFrame only if canReachBall agrees,
                    // and that swing does not reach.
                    if (canReachBall(playerX[1], playerY[1])) {
                        if (Math.abs(playerX[1] - ballX) < 1000) {
                            setBallTarget(0, 1, shotFrame[0] + shotFrame[1], 1, false);
                            return;
                        }

                        setBallTarget(1, 1, shotFrame[0] + shotFrame[1], 1, false);
                    }
                }
            }
        }
    }

    // Maps soft keys and the number pad onto game actions.
    private final int mapKeyCode(int code) {
        // Codes 20, 22 and 21, with either sign, become -5, -6 and -7, which the menus treat as
        // confirm, confirm and back. Other negative codes use the device's game action. Number
        // keys 2, 4, 6, 8 and 5 become 1, 2, 5, 6 and -5; other digits, * and # keep their
        // character codes.
        if (code != -20 && code != 20) {
            if (code == -22 || code == 22) {
                return -6;
            }

            if (code == -21 || code == 21) {
                return -7;
            }
        } else {
            return -5;
        }

        if (code < 0) {
            return getGameAction(code);
        }

        if (code == 50) {
            return 1;
        }

        if (code == 52) {
            return 2;
        }

        if (code == 54) {
            return 5;
        }

        if (code == 56) {
            return 6;
        }

        if (code == 53) {
            return -5;
        }

        return code;
    }

    /**
     * Dispatches on state; most branches return once handled. -5 and -6 confirm, and -7 goes back
     * or pauses.
     */
    protected final void keyPressed(int keyCode) {
        int k = mapKeyCode(keyCode);
        lastKeyCode = k;
        keyDown = true;

        switch (state) {
            case -1:
                // Any key skips the logo.
                setState(0);
                return;

            case 1:
                if (k == -5 || k == -6) {
                    setState(0);
                    return;
                }
                break;

            case 2:
                // Left and right cycle the selection between 1 and 5.
                if (k == 2) {
                    mainMenuCursor--;

                    if (mainMenuCursor < 1) {
                        mainMenuCursor = 5;
                        return;
                    }
                    break;
                }

                if (k == 5) {
                    mainMenuCursor++;

                    if (mainMenuCursor > 5) {
                        mainMenuCursor = 1;
                        return;
                    }
                    break;
                }

                if (k == -5 || k == -6) {
                    switch (mainMenuCursor) {
                        case 0:
                            phase = 1;
                            setState(14);
                            playMidi(1, -1);
                            resetProgress();
                            selectionConfirmed = false;
                            playerIndex = 0;
                            break;

                        case 1:
                            // New game: progress is cleared in memory, player choice starts with
                            // slot 0, and the selection tune loops.
                            phase = 1;
                            setState(14);
                            playMidi(1, -1);
                            resetProgress();
                            selectionConfirmed = false;
                            playerIndex = 0;
                            break;

                        case 2:
                            setState(10);
                            break;

                        case 3:
                            // Toggles between 1 and 0 and updates both menu captions.
                            soundOn = ++soundOn % 2;
                            updateSoundLabel();

                            if (soundOn == 0) {
                                stopMidi();
                            }
                            break;

                        case 4:
                            setState(13);
                            break;

                        case 5:
                            exitGame();
                            break;

                        default:
                            break;
                    }

                    return;
                }
                break;

            case 3:
                // Any key ends the intro on the next tick.
                frameCounter = 20;
                return;

            case 4:
                lastKey = k;

                if (k == -7) {
                    setState(15);
                }

                // In serve-ready, 7, fire or 9 starts the toss; during the toss the same keys
                // strike the serve.
                if (playerState[0] == 2) {
                    if (k == 55 || k == -5 || k == 57) {
                        ballDrawX = -10000;
                        setPlayerState(0, 3);
                    }
                } else if (playerState[0] == 3 && (k == 55 || k == -5 || k == 57)) {
                    setPlayerStates(5);
                    setState(5);

                    // On that strike, the player's special shot triggers when randomInt(100) <= 6
                    // * stars: 7 of 100 for one star, 31 for five. specialBallStyles then picks the
                    // ball image column, and the shot name floats above the meter.
                    if (randomInt(100) <= 6 * playerStars[playerIndex]) {
                        unusualHit = true;
                        ballStyle = specialBallStyles[playerIndex];
                        return;
                    }

                    ballStyle = 1;
                    return;
                }

                // Left and right also set the move flags, which carry over into the rally.
                switch (k) {
                    case 2:
                        moveLeftHeld = true;
                        break;

                    case 5:
                        moveRightHeld = true;
                        break;

                    default:
                        break;
                }

                // Lets the state 4 step keep walking or change walk direction while the key stays
                // down.
                actionHeld = true;
                return;

            case 5:
                if (k == -7) {
                    setState(15);
                }

                lastKey = k;

                // moveUpHeld (action 1) changes y and moveLeftHeld (action 2) changes x; see
                // updateChasePlayer.
                switch (k) {
                    // Records which key is held; the swing planners and updateChasePlayer read
                    // these flags each tick.
                    case -5:
                        fireHeld = true;
                        break;

                    case 1:
                        moveUpHeld = true;
                        break;

                    case 2:
                        moveLeftHeld = true;
                        break;

                    case 5:
                        moveRightHeld = true;
                        break;

                    case 6:
                        moveDownHeld = true;
                        break;

                    case 35:
                        key35Held = true;
                        break;

                    case 42:
                        key42Held = true;
                        break;

                    case 48:
                        key0Held = true;
                        break;

                    case 49:
                        key1Held = true;
                        break;

                    case 51:
                        key3Held = true;
                        break;

                    case 55:
                        key7Held = true;
                        break;

                    case 57:
                        key9Held = true;
                        break;

                    default:
                        break;
                }

                actionHeld = true;
                break;

            case 6:
                // After readyFrames, any key resets the match and shows game over.
                if (frameCounter > readyFrames) {
                    resetMatch();
                    frameCounter = 0;
                    setState(21);
                    return;
                }
                break;

            case 7:
                // -6 is ignored. After readyFrames, -5 or -7 moves to the next matchNumber against
                // the same opponent and reopens setup phase 2.
                if (k == -6) {
                    return;
                }

                if (frameCounter > readyFrames && (k == -5 || k == -7)) {
                    System.out.println(new StringBuffer().append("nGameFrame:").append(frameCounter).toString());
                    matchNumber++;
                    resetMatch();
                    frameCounter = 0;
                    setState(14);
                    phase = 2;
                    resetMarker();
                    return;
                }
                break;

            case 8:
                // After readyFrames: with fewer than 9 slots beaten, opponentIndex steps to the
                // next slot marked 2 and the setup screens reload; otherwise the ending plays with
                // tune 4.
                if (frameCounter > readyFrames) {
                    if (k == -6) {
                        return;
                    }

                    if (k == -5 || k == -7) {
                        // The search ends because the slot just won is marked 2.
                        if (countWonTournaments() < 9) {
                            do {
                                opponentIndex++;

                                if (opponentIndex > 9) {
                                    opponentIndex = 0;
                                }
                            } while (playerStatus[opponentIndex] != 2);

                            phase = 2;
                            resetMarker();
                            frameCounter = 0;
                            setState(22);
                            System.out.println(new StringBuffer().append("countCelarMacth():").append(countWonTournaments()).toString());
                            return;
                        }

                        frameCounter = 0;
                        setState(9);
                        playMidi(4, 1);
                        return;
                    }
                }
                break;

            case 9:
                // After 60 ticks a confirm leaves the ending for the title.
                if ((k == -5 || k == -7) && frameCounter > 60) {
                    stopMidi();
                    frameCounter = 0;
                    setState(22);
                    resetMarker();
                    return;
                }
                break;

            case 10:
                // Help, state 11 and about return to the screen they were opened from.
                if (k == -5 || k == -7) {
                    setState(16);
                    return;
                }
                break;

            case 11:
                if (k == -5 || k == -7) {
                    setState(16);
                    return;
                }
                break;

            case 12:
                // Left and right wrap soundOn between 0 and 1; confirm saves and returns.
                if (k == 2) {
                    soundOn--;

                    if (soundOn < 0) {
                        soundOn = 1;
                        return;
                    }
                    break;
                }

                if (k == 5) {
                    soundOn++;

                    if (soundOn > 1) {
                        soundOn = 0;
                        return;
                    }
                    break;
                }

                if (k == -5 || k == -7) {
                    saveRecords();
                    setState(16);
                    return;
                }
                break;

            case 13:
                if (k == -5 || k == -7) {
                    setState(16);
                    return;
                }
                break;

            case 14:
                switch (phase) {
                    case 0:
                        // Up and down toggle the choice only when progress exists and is not
                        // complete.
                        if (k == 1 || k == 6) {
                            if (countWonTournaments() > 0 && countWonTournaments() < 10) {
                                newGameSelected = !newGameSelected;
                            }
                            break;
                        }

                        // Confirm: a new game over existing progress asks for a reset (phase 4).
                        // Otherwise player choice follows, with opponentIndex moved to the next
                        // slot marked 1; the search also stops once all ten slots are beaten.
                        if (k == -5 || k == -6) {
                            if (newGameSelected && countWonTournaments() > 0) {
                                phase = 4;
                                break;
                            }

                            phase++;

                            do {
                                opponentIndex++;

                                if (opponentIndex > 9) {
                                    opponentIndex = 0;
                                }
                            } while (playerStatus[opponentIndex] != 1 && countWonTournaments() < 10);

                            matchNumber = 0;
                        }
                        break;

                    case 1:
                        if (k == 2) {
                            // Wraps 0..9; adding 10 before the remainder keeps the result
                            // non-negative.
                            playerIndex = (--playerIndex + 10) % 10;
                            break;
                        }

                        if (k == 5) {
                            playerIndex = ++playerIndex % 10;
                            break;
                        }

                        if (k == -5 || k == -6) {
                            frameCounter = 0;
                            phase++;
                            break;
                        }

                        if (k == -7) {
                            setState(2);
                        }
                        break;

                    case 2:
                        // A confirmation is pending: confirm tries to send the message, and only a
                        // successful send starts the match; -7 drops the request.
                        if (smsPending) {
                            if (k == -5 || k == -6) {
                                if (sendConfirmationSms()) {
                                    smsPending = false;
                                    resetMatch();
                                    phase++;
                                    cycleOpponent(true);
                                }
                                break;
                            }

                            if (k == -7) {
                                smsPending = false;
                            }
                            break;
                        }

                        // Up and down pick the row; left and right change its value with
                        // wrap-around, setsToWin from 1 to maxSets and advantageRule from 0 to 1.
                        if (k == 1) {
                            setupCursor--;

                            if (setupCursor < 0) {
                                setupCursor = 1;
                            }
                        } else if (k == 6) {
                            setupCursor++;

                            if (setupCursor > 1) {
                                setupCursor = 0;
                            }
                        } else if (k == 2) {
                            switch (setupCursor) {
                                case 0:
                                    setsToWin--;

                                    if (setsToWin < 1) {
                                        setsToWin = maxSets;
                                    }
                                    break;

                                case 1:
                                    advantageRule--;

                                    if (advantageRule < 0) {
                                        advantageRule = 1;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } else if (k == 5) {
                            switch (setupCursor) {
                                case 0:
                                    setsToWin++;

                                    if (setsToWin > maxSets) {
                                        setsToWin = 1;
                                    }
                                    break;

                                case 1:
                                    advantageRule++;

                                    if (advantageRule > 1) {
                                        advantageRule = 0;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }

                        if (k == -5 || k == -6) {
                            // Slot 0 starts at once; other slots need the message confirmation
                            // first.
                            if (playerIndex == 0) {
                                resetMatch();
                                phase++;
                                cycleOpponent(true);
                            } else {
                                smsPending = true;
                            }
                        } else if (k == -7) {
                            // Going back to player choice is allowed unless state 14 came from a
                            // result screen or selectionConfirmed is set.
                            if (previousState != 6 && previousState != 8 && !selectionConfirmed) {
                                phase--;
                            }
                        }
                        break;

                    case 3:
                        // Confirm launches the plane toward an opponent not yet beaten, or skips
                        // the wait once it has arrived; left and right change the opponent.
                        if (k == -5 || k == -6) {
                            if (markerMode == markerHome) {
                                if (playerStatus[opponentIndex] != 2) {
                                    markerMode = markerFlying;
                                }
                            } else if (markerMode == markerArrived) {
                                timer = markerWaitFrames;
                            }
                        } else if (k == -7) {
                        } else if (k == 2) {
                            cycleOpponent(false);
                        } else if (k == 5) {
                            cycleOpponent(true);
                        }
                        break;

                    case 4:
                        // Reset confirmed: progress and score are wiped and saved, then player
                        // choice begins with the next slot marked 1.
                        if (k == -6 || k == -5) {
                            totalScore = 0;
                            savedScore = totalScore;
                            updateRank();

                            for (int side = 0; side < 2; side++) {
                                playerStatus[side] = 1;
                            }

                            for (int side = 2; side < 10; side++) {
                                playerStatus[side] = 0;
                            }

                            saveRecords();
                            phase = 1;

                            do {
                                opponentIndex++;

                                if (opponentIndex > 9) {
                                    opponentIndex = 0;
                                }
                            } while (playerStatus[opponentIndex] != 1 && countWonTournaments() < 10);

                            matchNumber = 0;
                        }
                        break;

                    default:
                        break;
                }

                return;

            case 15:
                // Up and down cycle 1 to 5. Confirm resumes with the match tune (1), opens help
                // (2), toggles sound (3), opens about (4) or quits (5).
                if (k == 1) {
                    pauseMenuCursor--;

                    if (pauseMenuCursor < 1) {
                        pauseMenuCursor = 5;
                        return;
                    }
                    break;
                }

                if (k == 6) {
                    pauseMenuCursor++;

                    if (pauseMenuCursor > 5) {
                        pauseMenuCursor = 1;
                        return;
                    }
                    break;
                }

                if (k == -5 || k == -6) {
                    switch (pauseMenuCursor) {
                        case 1:
                            setState(16);
                            playMidi(0, -1);
                            break;

                        case 2:
                            setState(10);
                            break;

                        case 3:
                            soundOn = ++soundOn % 2;
                            updateSoundLabel();
                            break;

                        case 4:
                            setState(13);
                            break;

                        case 5:
                            // Quitting goes through state 22, which unloads sprites and, since
                            // previousState is not 8, returns to the title.
                            setState(22);
                            break;

                        default:
                            break;
                    }

                    return;
                }

                if (k == -7) {
                    setState(16);
                    playMidi(0, -1);
                    return;
                }
                break;

            default:
                break;
        }
    }

    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Any release clears actionHeld and keyDown even if another key is still down, then clears the
     * released key's flag. A running side 0 with no direction left held stops at once.
     */
    protected final void keyReleased(int keyCode) {
        actionHeld = false;
        keyDown = false;

        switch (mapKeyCode(keyCode)) {
            case -5:
                fireHeld = false;
                break;

            case 1:
                moveUpHeld = false;
                break;

            case 2:
                moveLeftHeld = false;
                break;

            case 5:
                moveRightHeld = false;
                break;

            case 6:
                moveDownHeld = false;
                break;

            case 35:
                key35Held = false;
                break;

            case 42:
                key42Held = false;
                break;

            case 48:
                key0Held = false;
                break;

            case 49:
                key1Held = false;
                break;

            case 51:
                key3Held = false;
                break;

            case 55:
                key7Held = false;
                break;

            case 56:
                fireHeld = false;
                break;

            case 57:
                key9Held = false;
                break;

            default:
                break;
        }

        switch (playerState[0]) {
            case 6:
            case 7:
            case 8:
            case 9:
                if (!moveLeftHeld && !moveRightHeld && !moveUpHeld && !moveDownHeld) {
                    setPlayerState(0, 5);
                    repaint();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws the screen for the current state; state 1 draws nothing, and 0, 20 and 22 show the
     * loading text.
     */
    public final void paint(Graphics graphics) {
        switch (state) {
            case -1:
                drawLogo(graphics);
                return;

            case 0:
                drawLoading(graphics);
                return;

            case 1:
                return;

            case 2:
                drawTitleMenu(graphics);
                return;

            case 3:
                drawMatchIntro(graphics);
                return;

            case 4:
            case 5:
                drawGame(graphics);
                break;

            case 6:
                drawLose(graphics);
                return;

            case 7:
                drawWin(graphics);
                return;

            case 8:
                drawWinScreen(graphics);
                return;

            case 9:
                drawEnding(graphics);
                return;

            case 10:
                drawHelp(graphics);
                return;

            case 12:
                drawSoundMenu(graphics);
                return;

            case 13:
                drawAbout(graphics);
                return;

            case 14:
                switch (phase) {
                    case 0:
                        drawNewOrContinue(graphics);
                        break;

                    case 1:
                        drawSelectPlayer(graphics);
                        break;

                    case 2:
                        drawRules(graphics);
                        break;

                    case 3:
                        drawSelectOpponent(graphics);
                        break;

                    case 4:
                        drawConfirmReset(graphics);
                        break;

                    default:
                        break;
                }
                return;

            case 15:
                drawPauseMenu(graphics);
                return;

            case 20:
                drawLoading(graphics);
                return;

            case 21:
                drawGameOver(graphics);
                return;

            case 22:
                drawLoading(graphics);
                return;

            default:
                break;
        }
    }

    /**
     * White background with the logo centred.
     */
    private final void drawLogo(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 204);
        graphics.drawImage(splashLogo, 88, 102, anchorCentre);
    }

    /**
     * Title art, two arrows clipped from the 10 px wide arrow strip (left half, right half) and
     * the selected caption, outlined.
     */
    private final void drawTitleMenu(Graphics graphics) {
        graphics.drawImage(sceneImages[13], 0, 0, anchorTopLeft);
        graphics.drawImage(sceneImages[14], 88, 125, anchorTopCentre);
        drawClippedImage(graphics, sceneImages[2], 33, 187, 5, 9, 0, 0);
        drawClippedImage(graphics, sceneImages[2], 139, 187, 5, 9, 5, 0);
        drawTextShadow(graphics, 88, 182, mainMenuItems[mainMenuCursor], 255, 16777215);
    }

    /**
     * Draws the text four times, offset 1 px each way, in shadowColor, then once in textColor on
     * top, giving an outline.
     */
    public final void drawTextShadow(Graphics graphics, int x, int y, String text, int shadowColor, int textColor) {
        graphics.setFont(hudFont);
        graphics.setColor(shadowColor);
        graphics.drawString(text, x - 1, y, anchorTopCentre);
        graphics.drawString(text, x + 1, y, anchorTopCentre);
        graphics.drawString(text, x, y - 1, anchorTopCentre);
        graphics.drawString(text, x, y + 1, anchorTopCentre);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchorTopCentre);
    }

    /**
     * The court and net stay behind the five options; the ball cursor marks the selected one.
     */
    public final void drawPauseMenu(Graphics graphics) {
        drawCourt(graphics);
        drawNet(graphics);

        for (int i = 1; i < 6; i++) {
            if (i == pauseMenuCursor) {
                drawTextWithOutline(graphics, pauseMenuItems[i], 88, 71 + i * 20, 16776960, 6710937, anchorTopCentre, menuFont);
                graphics.drawImage(sceneImages[3], 43, 69 + pauseMenuCursor * 20, anchorTopLeft);
            } else {
                drawTextWithOutline(graphics, pauseMenuItems[i], 88, 71 + i * 20, 16776960, 6710937, anchorTopCentre, menuFont);
            }
        }
    }

    /**
     * The second option is greyed when nothing can be continued.
     */
    private final void drawNewOrContinue(Graphics graphics) {
        drawTopBar(graphics, 0);
        graphics.setFont(menuFont);
        graphics.setColor(0);
        graphics.drawString("新游戏", 88, 66, anchorTopCentre);
        graphics.drawString("继续", 88, 116, anchorTopCentre);
        graphics.setColor(16248586);
        graphics.drawString("新游戏", 88, 65, anchorTopCentre);

        if (countWonTournaments() == 0 || countWonTournaments() == 10) {
            graphics.setColor(12632256);
        }

        graphics.drawString("继续", 88, 115, anchorTopCentre);

        // The cursor sits on the upper item while newGameSelected is true.
        if (newGameSelected) {
            graphics.drawImage(courtImages[3], 34, 67, anchorTopLeft);
        } else {
            graphics.drawImage(courtImages[3], 34, 117, anchorTopLeft);
        }
    }

    private final void drawHelp(Graphics graphics) {
        helpPage.paint(graphics);
    }

    private final void drawSoundMenu(Graphics graphics) {
        // The title strip shows pauseMenuItems[3]; the current setting sits between two arrows.
        drawTopBar(graphics, 3);

        if (soundOn == 1) {
            drawTextWithOutline(graphics, "开", 89, 88, 16711680, 0, anchorTopCentre, menuFont);
        } else if (soundOn == 0) {
            drawTextWithOutline(graphics, "关", 89, 88, 13260, 0, anchorTopCentre, menuFont);
        }

        drawClippedImage(graphics, sceneImages[2], 55, 86, 5, 9, 0, 0);
        drawClippedImage(graphics, sceneImages[2], 121, 86, 5, 9, 5, 0);
        graphics.setFont(menuFont);
        graphics.setColor(0);
        graphics.drawString("声音", 88, 130, anchorTopCentre);
        graphics.setColor(16248586);
        graphics.drawString("声音", 88, 129, anchorTopCentre);
    }

    private final void drawAbout(Graphics graphics) {
        aboutPage.paint(graphics);
    }

    private final void drawConfirmReset(Graphics graphics) {
        drawTopBar(graphics, 0);
        graphics.setColor(16777215);
        graphics.setFont(menuFont);
        graphics.drawString("重新选择新游戏时", 88, 56, anchorTopCentre);
        graphics.drawString("以前数据", 88, 76, anchorTopCentre);
        graphics.drawString("将自动被删除.", 88, 116, anchorTopCentre);
        graphics.drawString("是否继续?", 88, 141, anchorTopCentre);
    }

    /**
     * Names of both sides on either side of the centre text.
     */
    private final void drawMatchIntro(Graphics graphics) {
        drawCourt(graphics);
        graphics.setColor(16248586);
        graphics.drawString(playerNames[playerIndex << 1], 42, 126, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(playerNames[opponentIndex << 1], 134, 126, Graphics.BOTTOM | Graphics.HCENTER);
        drawTextWithOutline(graphics, "对", 88, 116, 16777215, 0, anchorTopCentre, menuFont);
    }

    private final void drawLose(Graphics graphics) {
        drawCourt(graphics);
        drawPlayerTwo(graphics);
        drawNet(graphics);
        drawPlayerOne(graphics);
        drawTextWithOutline(graphics, "出局！", 88, 97, 16777215, 0, anchorTopCentre, menuFont);
    }

    private final void drawWin(Graphics graphics) {
        drawCourt(graphics);
        drawPlayerTwo(graphics);
        drawNet(graphics);
        drawPlayerOne(graphics);
        drawTextWithOutline(graphics, "恭喜！", 88, 97, 16777215, 0, anchorTopCentre, menuFont);
    }

    /**
     * Court colour follows courtType; the court lines are drawn 2 px lower than in drawCourt.
     */
    private final void drawWinScreen(Graphics graphics) {
        if (courtType[opponentIndex] == 1) {
            graphics.setColor(210, 114, 70);
        } else {
            graphics.setColor(119, 177, 133);
        }

        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(252, 242, 234);
        graphics.drawLine(35, 72, 142, 72);
        graphics.drawLine(43, 95, 134, 95);
        graphics.drawLine(35, 148, 142, 148);
        graphics.drawLine(35, 149, 142, 149);
        graphics.drawLine(8, 185, 168, 185);
        graphics.drawLine(8, 186, 168, 186);
        graphics.drawLine(35, 72, 8, 185);
        graphics.drawLine(36, 72, 9, 185);
        graphics.drawLine(47, 72, 28, 185);
        graphics.drawLine(48, 72, 29, 185);
        graphics.drawLine(88, 98, 88, 148);
        graphics.drawLine(129, 72, 148, 185);
        graphics.drawLine(128, 72, 147, 185);
        graphics.drawLine(142, 72, 168, 185);
        graphics.drawLine(141, 72, 167, 185);
        graphics.drawImage(courtImages[6], 0, 0, anchorTopLeft);
        graphics.drawImage(courtImages[7], 0, 61, anchorTopLeft);

        if (courtType[opponentIndex] == 0) {
            drawClippedImage(graphics, courtImages[5], 23, 106, 132, 15, 0, 0);
        } else {
            drawClippedImage(graphics, courtImages[5], 23, 106, 132, 15, 0, 16);
        }

        // Restores the full-screen clip before the text.
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(16248586);
        graphics.setFont(menuFont);
        graphics.drawString("您赢得一枚玉锁！", 88, 152, anchorTopCentre);
        graphics.drawImage(sceneImages[7], 48, 52, anchorTopLeft);
    }

    /**
     * Trophies appear one per 4 ticks up to 9, six on the upper row and three below; text follows
     * at 40 and again at 60 ticks.
     */
    private final void drawEnding(Graphics graphics) {
        graphics.setColor(210, 114, 70);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(252, 242, 234);
        graphics.drawLine(35, 72, 142, 72);
        graphics.drawLine(43, 95, 134, 95);
        graphics.drawLine(35, 148, 142, 148);
        graphics.drawLine(35, 149, 142, 149);
        graphics.drawLine(8, 185, 168, 185);
        graphics.drawLine(8, 186, 168, 186);
        graphics.drawLine(35, 72, 8, 185);
        graphics.drawLine(36, 72, 9, 185);
        graphics.drawLine(47, 72, 28, 185);
        graphics.drawLine(48, 72, 29, 185);
        graphics.drawLine(88, 98, 88, 148);
        graphics.drawLine(129, 72, 148, 185);
        graphics.drawLine(128, 72, 147, 185);
        graphics.drawLine(142, 72, 168, 185);
        graphics.drawLine(141, 72, 167, 185);
        drawClippedImage(graphics, courtImages[5], 23, 106, 132, 15, 0, 16);
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 76);
        graphics.fillRect(0, 149, 176, 55);
        graphics.drawImage(sceneImages[8], 88, 1, anchorTopCentre);
        graphics.drawImage(sceneImages[7], 88, 80, anchorTopCentre);

        if (frameCounter <= 39) {
            // Tick 22 draws 5 trophies.
            for (int i = 0; i < frameCounter / 4; i++) {
                if (i < 6) {
                    graphics.drawImage(sceneImages[9], 12 + 26 * i, 152, anchorTopLeft);
                } else if (i < 9) {
                    graphics.drawImage(sceneImages[9], 50 + 28 * (i - 6), 182, anchorTopLeft);
                }
            }
        } else {
            if (frameCounter <= 59) {
                for (int i = 0; i < 6; i++) {
                    graphics.drawImage(sceneImages[9], 12 + 26 * i, 152, anchorTopLeft);
                }

                for (int i = 0; i < 3; i++) {
                    graphics.drawImage(sceneImages[9], 50 + 28 * i, 182, anchorTopLeft);
                }

                drawTextWithOutline(graphics, "祝贺您！", 88, 131, 11206146, 0, anchorTopCentre, menuFont);
                return;
            }

            for (int i = 0; i < 6; i++) {
                graphics.drawImage(sceneImages[9], 12 + 26 * i, 152, anchorTopLeft);
            }

            for (int i = 0; i < 3; i++) {
                graphics.drawImage(sceneImages[9], 50 + 28 * i, 182, anchorTopLeft);
            }

            drawTextWithOutline(graphics, "您是", 88, 119, 16776960, 0, anchorTopCentre, menuFont);
            drawTextWithOutline(graphics, "世界冠军！", 88, 139, 16776960, 0, anchorTopCentre, menuFont);
        }
    }

    /**
     * Back to front: court, far side, net, ball, near side, then the overlays.
     */
    private final void drawGame(Graphics graphics) {
        drawCourt(graphics);
        drawPlayerTwo(graphics);
        drawNet(graphics);
        drawBall(graphics);
        drawPlayerOne(graphics);
        drawPowerMeter(graphics);
        drawSpeedReading(graphics);
        drawMatchStatus(graphics);
    }

    private final void drawCourt(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 204);
        drawStripes(graphics);
        graphics.setColor(252, 242, 234);
        graphics.drawLine(35, 70, 142, 70);
        graphics.drawLine(43, 93, 133, 93);
        graphics.drawLine(35, 146, 142, 146);
        graphics.drawLine(35, 147, 142, 147);
        graphics.drawLine(8, 183, 168, 183);
        graphics.drawLine(8, 184, 168, 184);
        graphics.drawLine(35, 70, 8, 183);
        graphics.drawLine(36, 70, 9, 183);
        graphics.drawLine(47, 70, 28, 183);
        graphics.drawLine(48, 70, 29, 183);
        graphics.drawLine(88, 96, 88, 146);
        graphics.drawLine(129, 70, 148, 183);
        graphics.drawLine(128, 70, 147, 183);
        graphics.drawLine(142, 70, 168, 183);
        graphics.drawLine(141, 70, 167, 183);
        graphics.drawImage(courtImages[6], 0, 0, anchorTopLeft);
        graphics.drawImage(courtImages[7], 0, 61, anchorTopLeft);
    }

    /**
     * Eight alternating bands from y 40, each 4 px taller than the last (10 to 38 px), 192 px in
     * all.
     */
    public final void drawStripes(Graphics graphics) {
        int top = 40;

        for (int i = 0; i < 8; i++) {
            if (i % 2 == 0) {
                graphics.setColor(6853140);
            } else {
                graphics.setColor(8693818);
            }

            graphics.fillRect(0, top, 176, 10 + 4 * i);
            top += 10 + 4 * i;
        }
    }

    /**
     * courtType picks the net image row at y 0 or 16.
     */
    private final void drawNet(Graphics graphics) {
        if (courtType[opponentIndex] == 0) {
            drawClippedImage(graphics, courtImages[5], 23, 106, 132, 15, 0, 0);
        } else {
            drawClippedImage(graphics, courtImages[5], 23, 106, 132, 15, 0, 16);
        }
    }

    /**
     * Frames the screen and fills a title strip. Labels 0, 5, 6 and 7 use fixed titles; other
     * positive labels take pauseMenuItems[label].
     */
    private final void drawTopBar(Graphics graphics, int label) {
        graphics.setColor(16777215);
        graphics.drawRect(5, 1, 166, 0);
        graphics.drawRect(4, 25, 168, 0);
        graphics.drawRect(4, 2, 0, 20);
        graphics.drawRect(4, 26, 0, 176);
        graphics.setColor(0);
        graphics.drawRect(4, 22, 168, 1);
        graphics.drawRect(5, 203, 167, 1);
        graphics.drawRect(172, 2, 1, 23);
        graphics.drawRect(172, 26, 1, 176);
        graphics.setColor(11508667);
        graphics.fillRect(5, 2, 167, 20);

        if (label == 5) {
            drawTextWithOutline(graphics, "比赛场地", 88, 10, 3407616, 26112, anchorTopCentre, menuFont);
        } else if (label == 6) {
            drawTextWithOutline(graphics, "比赛规则", 88, 10, 3407616, 26112, anchorTopCentre, menuFont);
        } else if (label == 7) {
            drawTextWithOutline(graphics, "对方信息", 88, 10, 3407616, 26112, anchorTopCentre, menuFont);
        } else if (label > 0) {
            drawTextWithOutline(graphics, pauseMenuItems[label], 88, 10, 16776960, 6710937, anchorTopCentre, menuFont);
        } else if (label == 0) {
            drawTextWithOutline(graphics, "比  赛", 88, 10, 3407616, 26112, anchorTopCentre, menuFont);
        }
    }

    private final void drawBall(Graphics graphics) {
        // Right after the first bounce, while the ball lies at zero height, the bounce mark
        // replaces the ball and its shadow. ballStyle selects the column in the ball and mark
        // strips.
        if (ballY - ballDrawY == 0 && shotIndex == 1) {
            drawClippedImage(graphics, courtImages[3], 0 + ballDrawX / 100, 0 + ballDrawY / 100, 5, 3, ballStyle * 5, 0);
        } else {
            graphics.drawImage(courtImages[1], 0 + ballX / 100, 0 + ballY / 100, anchorTopLeft);
            drawClippedImage(graphics, courtImages[0], 0 + ballDrawX / 100, 0 + ballDrawY / 100, 4, 4, ballStyle * 4, 0);
        }
    }

    /**
     * While shown: a frame at powerMeterX/Y, the gauge image, and a black bar powerMeterFill px
     * tall covering it from the top. During the toss it also derives fill and bonus from the tick:
     * tick 13 gives fill 0 and bonus 7 + 2 = 9, tick 10 fill 12 and bonus 4.
     */
    private final void drawPowerMeter(Graphics graphics) {
        if (powerMeterShown) {
            graphics.setColor(5144704);
            graphics.drawRect(0 + powerMeterX / 100, 0 + powerMeterY / 100 - 39, 7, 28);
            graphics.setColor(16777215);
            graphics.drawRect(0 + powerMeterX / 100 + 1, 0 + powerMeterY / 100 - 38, 5, 26);
            graphics.drawImage(courtImages[4], 0 + powerMeterX / 100 + 2, 0 + powerMeterY / 100 - 37, anchorTopLeft);

            if (playerState[serverSlot] == 3) {
                powerMeterFill = arcHeights[stateFrames[serverSlot]];
                bonusLevel = stateFrames[serverSlot] > 13 ? 20 - stateFrames[serverSlot] : stateFrames[serverSlot] - 6;

                if (powerMeterFill == 0) {
                    bonusLevel += 2;
                }
            }

            graphics.setColor(0);
            graphics.fillRect(0 + powerMeterX / 100 + 2, 0 + powerMeterY / 100 - 37, 4, powerMeterFill);

            // During the swing after a perfect toss, a caption flashes on even ticks.
            if (playerState[serverSlot] == 4 && powerMeterFill == 0 && stateFrames[serverSlot] % 2 == 0) {
                drawTextWithOutline(graphics, "最大！", 0 + powerMeterX / 100, 0 + powerMeterY / 100 - 47, 16248586, 16711680, anchorTopCentre, menuFont);
            }

            // Hides after 28 paints, or once the rally state runs with the server out of its
            // swing.
            meterTicks++;

            if (meterTicks >= 28 || state == 5 && playerState[serverSlot] != 4) {
                meterTicks = 0;
                powerMeterShown = false;
            }
        }

        // The special-shot name rises 1 px per paint for 7 paints, using the shared timer.
        if (unusualHit) {
            timer++;
            graphics.setColor(16777215);
            graphics.setFont(hudFont);
            graphics.drawString(shotNames[playerIndex], 0 + powerMeterX / 100 - 6, 0 + (powerMeterY / 100 - 50) - timer, anchorTopCentre);

            if (timer > 6) {
                unusualHit = false;
                timer = 0;
            }
        }
    }

    /**
     * Shows 130 + 10 per bonusLevel plus a random 0 to 9 for 20 paints at the top right; bonus 9
     * with jitter 3 shows 223.
     */
    private final void drawSpeedReading(Graphics graphics) {
        if (speedReadingShown) {
            if (speedReadingFrames == 0) {
                speedReadingJitter = Math.abs(random.nextInt()) % 10;
            }

            int value = 130 + bonusLevel * 10 + speedReadingJitter;
            graphics.setColor(65280);
            graphics.setFont(hudFont);
            graphics.drawString(new StringBuffer().append("").append(value).toString(), 168, 12, Graphics.TOP | Graphics.RIGHT);
            speedReadingFrames++;

            if (speedReadingFrames >= 20) {
                speedReadingShown = false;
            }
        }
    }

    /**
     * While pointOver: the first 10 ticks show an out or fault call; after a game, the scoreboard;
     * otherwise banners and the score, server's first. During play, the top-left score, with *
     * marking the side ahead in advantage.
     */
    private final void drawMatchStatus(Graphics graphics) {
        if (pointOver) {
            if (pointEnded && frameCounter <= 10) {
                switch (lastEvent) {
                    case 2:
                        drawTextWithOutline(graphics, "出界", 88, 102, 16777215, 0, anchorTopCentre, menuFont);
                        break;

                    case 3:
                        // doubleFaults 1 is a first fault; more is a double fault.
                        if (doubleFaults == 1) {
                            drawTextWithOutline(graphics, "发球失误", 88, 102, 16777215, 0, anchorTopCentre, menuFont);
                        } else {
                            drawTextWithOutline(graphics, "双发失误", 88, 102, 16777215, 0, anchorTopCentre, menuFont);
                        }
                        break;

                    default:
                        break;
                }

                return;
            }

            if (setOver) {
                if (setScores[0] > setScores[1]) {
                    drawTextWithOutline(graphics, new StringBuffer().append(playerNames[playerIndex << 1]).append("胜一局").toString(), 88, 82, 16777215, 0, anchorTopCentre, menuFont);
                } else if (setScores[0] < setScores[1]) {
                    drawTextWithOutline(graphics, new StringBuffer().append(playerNames[opponentIndex << 1]).append("胜一局").toString(), 88, 82, 16777215, 0, anchorTopCentre, menuFont);
                }

                if (setsWon[0] != setsToWin && setsWon[1] != setsToWin) {
                    drawTextWithOutline(graphics, "交换发球", 88, 102, 16777215, 0, anchorTopCentre, menuFont);
                }

                graphics.setFont(menuFont);
                drawClippedImage(graphics, courtImages[8], 0, 0, 5, 17, 0, 0);
                drawClippedImage(graphics, courtImages[8], 5, 0, 70, 21, 10, 0);

                // One box per possible game, greyed from setsToWin on and filled for games won.
                for (int i = 0; i < maxSets; i++) {
                    drawClippedImage(graphics, courtImages[8], 75 + i * 16, 0, 17, 21, 80, 0);

                    if (i >= setsToWin) {
                        drawClippedImage(graphics, courtImages[8], 75 + i * 16, 0, 17, 21, 97, 0);
                    }

                    if (i < setsWon[0]) {
                        drawClippedImage(graphics, courtImages[8], 75 + i * 16, 2, 17, 21, 114, 0);
                    }
                }

                graphics.setColor(16777215);
                graphics.drawString(playerNames[playerIndex << 1], 10, 3, anchorTopLeft);
                drawClippedImage(graphics, courtImages[8], 0, 20, 5, 17, 5, 0);
                drawClippedImage(graphics, courtImages[8], 5, 20, 70, 21, 10, 0);

                for (int i = 0; i < maxSets; i++) {
                    drawClippedImage(graphics, courtImages[8], 75 + i * 16, 20, 17, 21, 80, 0);

                    if (i >= setsToWin) {
                        drawClippedImage(graphics, courtImages[8], 75 + i * 16, 20, 17, 21, 97, 0);
                    }

                    if (i < setsWon[1]) {
                        drawClippedImage(graphics, courtImages[8], 75 + i * 16, 22, 17, 21, 114, 0);
                    }
                }

                graphics.setColor(16777215);
                graphics.drawString(playerNames[opponentIndex << 1], 10, 24, anchorTopLeft);
                return;
            }

            if (matchPoint) {
                drawTextWithOutline(graphics, "赛点", 88, 82, 16777215, 0, anchorTopCentre, menuFont);
            } else if (breakPoint) {
                drawTextWithOutline(graphics, "盘点", 88, 82, 16777215, 0, anchorTopCentre, menuFont);
            }

            // In advantage play from 3-3 on, only the leader or a level score is shown.
            if (advantageRule == 1 && setScores[0] >= 3 && setScores[1] >= 3) {
                if (setScores[0] < setScores[1]) {
                    drawTextWithOutline(graphics, new StringBuffer().append(playerNames[opponentIndex << 1]).append(" 占先").toString(), 88, 102, 16777215, 0, anchorTopCentre, menuFont);
                } else if (setScores[0] > setScores[1]) {
                    drawTextWithOutline(graphics, new StringBuffer().append(playerNames[playerIndex << 1]).append(" 占先").toString(), 88, 102, 16777215, 0, anchorTopCentre, menuFont);
                } else {
                    drawTextWithOutline(graphics, "平分", 88, 102, 16777215, 0, anchorTopCentre, menuFont);
                }
            } else if (gameNumber == 11) {
                drawTextWithOutline(graphics, new StringBuffer().append(setScores[serverSlot]).append("-").append(setScores[(serverSlot + 1) % 2]).toString(), 88, 102, 16777215, 0, anchorTopCentre, menuFont);
            } else {
                drawTextWithOutline(graphics, new StringBuffer().append(scoreLabel(setScores[serverSlot])).append("-").append(scoreLabel(setScores[(serverSlot + 1) % 2])).toString(), 88, 102, 16777215, 0, anchorTopCentre, menuFont);
            }
        } else if (!setOver) {
            drawTextWithOutline(graphics, "对手", 2, 7, 16777215, 0, anchorTopLeft, menuFont);
            drawTextWithOutline(graphics, "自己", 70, 7, 16777215, 0, anchorTopLeft, menuFont);

            if (advantageRule == 0) {
                if (setScores[1] < 4) {
                    drawTextWithOutline(graphics, scoreLabels[setScores[1]], 36, 7, 16248586, 0, anchorTopLeft, menuFont);
                }

                if (setScores[0] < 4) {
                    drawTextWithOutline(graphics, scoreLabels[setScores[0]], 53, 7, 16248586, 0, anchorTopLeft, menuFont);
                }
            } else if (setScores[1] < 4 && setScores[0] < 4) {
                if (setScores[1] != 3 || setScores[0] != 3) {
                    drawTextWithOutline(graphics, scoreLabels[setScores[1]], 30, 7, 16248586, 0, anchorTopLeft, menuFont);
                    drawTextWithOutline(graphics, scoreLabels[setScores[0]], 50, 7, 16248586, 0, anchorTopLeft, menuFont);
                }
            } else if (setScores[1] > setScores[0]) {
                drawTextWithOutline(graphics, "*", 35, 10, 16248586, 0, anchorTopLeft, menuFont);
            } else if (setScores[1] < setScores[0]) {
                drawTextWithOutline(graphics, "*", 55, 10, 16248586, 0, anchorTopLeft, menuFont);
            }
        }
    }

    /**
     * Point count to tennis value: 0, 15, 30, 40; any other count gives 0.
     */
    private final int scoreLabel(int value) {
        if (value == 0) {
            return 0;
        }

        if (value == 1) {
            return 15;
        }

        if (value == 2) {
            return 30;
        }

        if (value == 3) {
            return 40;
        }

        return 0;
    }

    /**
     * Like drawTextShadow, but with a chosen font and anchor and drawn 4 px above y.
     */
    private final void drawTextWithOutline(Graphics graphics, String text, int x, int y, int fillColor, int outlineColor, int anchor, Font font) {
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        graphics.drawString(text, 0 + x - 1, 0 + y - 4, anchor);
        graphics.drawString(text, 0 + x + 1, 0 + y - 4, anchor);
        graphics.drawString(text, 0 + x, 0 + y - 1 - 4, anchor);
        graphics.drawString(text, 0 + x, 0 + y + 1 - 4, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(text, 0 + x, 0 + y - 4, anchor);
    }

    /**
     * Picks the animation frame from stateFrames, maps the state to a strip and sequence row, then
     * draws that frame clipped from the strip with its feet at (playerX, playerY). Swing, jump and
     * slide states cycle over their extended lengths, and idle advances every second tick.
     */
    private final void drawPlayerOne(Graphics graphics) {
        int frame;

        if (playerState[0] >= 18 && playerState[0] <= 24) {
            frame = stateFrames[0] % (animFrameCounts[0][playerState[0]] + hitOffset[0] - 2 + bonusFrames);
        } else if (playerState[0] >= 25 && playerState[0] <= 26) {
            frame = stateFrames[0] % (animFrameCounts[0][playerState[0]] + animFrames[0]);
        } else if (playerState[0] >= 14 && playerState[0] <= 15) {
            frame = stateFrames[0] % (animFrameCounts[0][playerState[0]] + 2 * courtType[opponentIndex]);
        } else if (playerState[0] == 5) {
            frame = stateFrames[0] / 2 % animFrameCounts[0][playerState[0]];
        } else {
            frame = stateFrames[0] % animFrameCounts[0][playerState[0]];
        }

        int spriteIndex = 0;

        switch (playerState[0]) {
            case 0:
                spriteIndex = 1;
                break;

            case 1:
                spriteIndex = 2;
                break;

            case 2:
                spriteIndex = 3;
                frame = frameSequences[0][1][frame];
                break;

            case 3:
                spriteIndex = 0;
                frame = 0;
                break;

            case 4:
                // The serve swing shows the standing strip for its last 3 ticks.
                if (frame >= animFrameCounts[0][playerState[0]] - 3) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 0;
                }

                frame = frameSequences[0][2][frame];
                break;

            case 5:
                spriteIndex = 4;
                frame = frameSequences[0][0][frame];
                break;

            case 6:
                spriteIndex = 5;
                break;

            case 7:
                spriteIndex = 6;
                break;

            case 8:
                spriteIndex = 10;
                break;

            case 9:
                spriteIndex = 9;
                break;

            case 10:
                spriteIndex = 7;
                // Turns show the last two frames of the running strip.
                frame += 2;
                break;

            case 11:
                spriteIndex = 8;
                frame += 2;
                break;

            case 14:
                // Slides show the standing strip on their last tick.
                if (frame == animFrameCounts[0][playerState[0]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 7;
                }

                frame = frameSequences[0][15 + courtType[opponentIndex]][frame];
                break;

            case 15:
                if (frame == animFrameCounts[0][playerState[0]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 8;
                }

                frame = frameSequences[0][15 + courtType[opponentIndex]][frame];
                break;

            case 18: {
                if (frame >= animFrameCounts[0][playerState[0]] + hitOffset[0] - 2) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 11;
                }

                int seqRow = 3 + hitOffset[0] - 1;
                frame = frameSequences[0][seqRow][frame];
                break;
            }

            case 19: {
                if (frame >= animFrameCounts[0][playerState[0]] + hitOffset[0] - 2) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 12;
                }

                int seqRow = 3 + hitOffset[0] - 1;
                frame = frameSequences[0][seqRow][frame];
                break;
            }

            case 20: {
                if (frame >= animFrameCounts[0][playerState[0]] + hitOffset[0] - 2) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 11;
                }

                int seqRow = 3 + hitOffset[0] - 1;
                frame = frameSequences[0][seqRow][frame];
                break;
            }

            case 21: {
                if (frame >= animFrameCounts[0][playerState[0]] + hitOffset[0] - 2) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 12;
                }

                int seqRow = 3 + hitOffset[0] - 1;
                frame = frameSequences[0][seqRow][frame];
                break;
            }

            case 22: {
                if (frame >= animFrameCounts[0][playerState[0]] + hitOffset[0] - 2) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 13;
                }

                int seqRow = 7 + hitOffset[0] - 1;
                frame = frameSequences[0][seqRow][frame];
                break;
            }

            case 23: {
                if (frame >= animFrameCounts[0][playerState[0]] + hitOffset[0] - 2) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 14;
                }

                int seqRow = 7 + hitOffset[0] - 1;
                frame = frameSequences[0][seqRow][frame];
                break;
            }

            case 24: {
                // The overhead shows the standing strip from tick count + hitOffset - 4 +
                // bonusFrames on.
                if (frame >= animFrameCounts[0][playerState[0]] + hitOffset[0] - 4 + bonusFrames) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 0;
                }

                int seqRow = 11 + hitOffset[0] - 1;
                frame = frameSequences[0][seqRow][frame];
                break;
            }

            case 25:
                if (shotReady[0]) {
                    if (frame >= animFrameCounts[0][playerState[0]]) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 15;
                    }

                    frame = frameSequences[0][17][frame];
                } else {
                    spriteIndex = 17;
                    frame = frameSequences[0][18][frame];
                }
                break;

            case 26:
                if (shotReady[0]) {
                    if (frame >= animFrameCounts[0][playerState[0]]) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 16;
                    }

                    frame = frameSequences[0][17][frame];
                } else {
                    spriteIndex = 18;
                    frame = frameSequences[0][18][frame];
                }
                break;

            default:
                break;
        }

        int frameHeight = p1FrameSizes[spriteIndex][1];
        int frameWidth = p1FrameSizes[spriteIndex][2 + frame];
        int frameOffset = 0;

        for (int k = 0; k < frame; k++) {
            frameOffset += p1FrameSizes[spriteIndex][2 + k];
        }

        if (lastFrame[0] != frame) {
            playerX[0] += p1FrameOffsets[spriteIndex][frame] * 100;
        }

        drawClippedImage(graphics, p1Sprites[spriteIndex], 0 + playerX[0] / 100 - (frameWidth + 1) / 2, 0 + playerY[0] / 100 - frameHeight, frameWidth, frameHeight, frameOffset, 0);
        lastFrame[0] = frame;
    }

    private final void drawPlayerTwo(Graphics graphics) {
        int frame;

        if (playerState[1] >= 18 && playerState[1] <= 24) {
            frame = stateFrames[1] % (animFrameCounts[1][playerState[1]] + hitOffset[1] - 2 + bonusFrames);
        } else if (playerState[1] >= 25 && playerState[1] <= 26) {
            frame = stateFrames[1] % (animFrameCounts[1][playerState[1]] + animFrames[1]);
        } else if (playerState[1] >= 14 && playerState[1] <= 15) {
            frame = stateFrames[1] % (animFrameCounts[1][playerState[1]] + 2 * courtType[opponentIndex]);
        } else if (playerState[1] == 5) {
            frame = stateFrames[1] / 2 % animFrameCounts[1][playerState[1]];
        } else {
            frame = stateFrames[1] % animFrameCounts[1][playerState[1]];
        }

        int spriteIndex = 0;

        switch (playerState[1]) {
            case 0:
                spriteIndex = 1;
                break;

            case 1:
                spriteIndex = 1;
                break;

            case 2:
                spriteIndex = 2;
                frame = frameSequences[1][1][frame];
                break;

            case 3:
                spriteIndex = 0;
                frame = 0;
                break;

            case 4:
                spriteIndex = 0;
                frame = frameSequences[1][2][frame];
                break;

            case 5:
                spriteIndex = 3;
                frame = frameSequences[1][0][frame];
                break;

            case 6:
                spriteIndex = 4;
                break;

            case 7:
                spriteIndex = 5;
                break;

            case 8:
                spriteIndex = 9;
                break;

            case 9:
                spriteIndex = 8;
                break;

            case 10:
                spriteIndex = 6;
                frame += 2;
                break;

            case 11:
                spriteIndex = 7;
                frame += 2;
                break;

            case 14:
                if (frame == animFrameCounts[1][playerState[1]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 6;
                }

                frame = frameSequences[1][15 + courtType[opponentIndex]][frame];
                break;

            case 15:
                if (frame == animFrameCounts[1][playerState[1]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 7;
                }

                frame = frameSequences[1][15 + courtType[opponentIndex]][frame];
                break;

            case 18: {
                if (frame >= animFrameCounts[1][playerState[1]] + hitOffset[1] - 2) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 10;
                }

                int seqRow = 3 + hitOffset[1] - 1;
                frame = frameSequences[1][seqRow][frame];
                break;
            }

            case 19: {
                if (frame >= animFrameCounts[1][playerState[1]] + hitOffset[1] - 2) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 11;
                }

                int seqRow = 3 + hitOffset[1] - 1;
                frame = frameSequences[1][seqRow][frame];
                break;
            }

            case 20: {
                if (frame >= animFrameCounts[1][playerState[1]] + hitOffset[1] - 2) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 10;
                }

                int seqRow = 3 + hitOffset[1] - 1;
                frame = frameSequences[1][seqRow][frame];
                break;
            }

            case 21: {
                if (frame >= animFrameCounts[1][playerState[1]] + hitOffset[1] - 2) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 11;
                }

                int seqRow = 3 + hitOffset[1] - 1;
                frame = frameSequences[1][seqRow][frame];
                break;
            }

            case 22: {
                if (frame >= animFrameCounts[1][playerState[1]] + hitOffset[1] - 2) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 12;
                }

                int seqRow = 7 + hitOffset[1] - 1;
                frame = frameSequences[1][seqRow][frame];
                break;
            }

            case 23: {
                if (frame >= animFrameCounts[1][playerState[1]] + hitOffset[1] - 2) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 13;
                }

                int seqRow = 7 + hitOffset[1] - 1;
                frame = frameSequences[1][seqRow][frame];
                break;
            }

            case 24: {
                if (frame >= animFrameCounts[1][playerState[1]] + hitOffset[1] - 4 + bonusFrames) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 0;
                }

                int seqRow = 11 + hitOffset[1] - 1;
                frame = frameSequences[1][seqRow][frame];
                break;
            }

            case 25:
                if (shotReady[1]) {
                    if (frame >= animFrameCounts[1][playerState[1]]) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 14;
                    }

                    frame = frameSequences[1][17][frame];
                } else {
                    spriteIndex = 16;
                    frame = frameSequences[1][18][frame];
                }
                break;

            case 26:
                if (shotReady[1]) {
                    if (frame >= animFrameCounts[1][playerState[1]]) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 15;
                    }

                    frame = frameSequences[1][17][frame];
                } else {
                    spriteIndex = 17;
                    frame = frameSequences[1][18][frame];
                }
                break;

            default:
                break;
        }

        int frameHeight = p2FrameSizes[spriteIndex][1];
        int frameWidth = p2FrameSizes[spriteIndex][2 + frame];
        int frameOffset = 0;

        for (int k = 0; k < frame; k++) {
            frameOffset += p2FrameSizes[spriteIndex][2 + k];
        }

        if (lastFrame[1] != frame) {
            playerX[1] += p2FrameOffsets[spriteIndex][frame] * 100;
        }

        drawClippedImage(graphics, p2Sprites[spriteIndex], 0 + playerX[1] / 100 - (frameWidth + 1) / 2, 0 + playerY[1] / 100 - frameHeight, frameWidth, frameHeight, frameOffset, 0);
        lastFrame[1] = frame;
    }

    private final void drawClippedImage(Graphics graphics, Image image, int x, int y, int width, int height, int srcX, int srcY) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, anchorTopLeft);
        graphics.setClip(0, 0, 176, 204);
    }

    public final void updateSoundLabel() {
        if (soundOn == 1) {
            mainMenuItems[3] = "声音/开";
        } else {
            mainMenuItems[3] = "声音/关";
        }

        updatePauseSoundLabel();
    }

    public final void updatePauseSoundLabel() {
        if (soundOn == 1) {
            pauseMenuItems[3] = "声音/开";
        } else {
            pauseMenuItems[3] = "声音/关";
        }
    }

    public final void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(16777215);
        graphics.setFont(hudFont);
        graphics.drawString("载入资源....", 88, 102, anchorTopCentre);
    }

    public final void drawGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(16777215);
        graphics.drawString("游戏结束！", 88, 102, anchorTopCentre);
    }

    public final void initGame() {
        splashLogo = null;
        loadCourtImages();
        loadHintImages();
        loadAllImages();
        loadMidis();
        helpPage = new TextPager("/help.txt", 176, 204);
        aboutPage = new TextPager("/about.txt", 176, 204);
        setState(2);
        playMidi(3, 1);
        System.gc();
    }

    public final void resetProgress() {
        totalScore = 0;

        for (int i = 0; i < 2; i++) {
            playerStatus[i] = 1;
        }

        for (int i = 2; i < 10; i++) {
            playerStatus[i] = 0;
        }
    }

    public final void cycleOpponent(boolean forward) {
        if (forward) {
            opponentIndex++;

            if (opponentIndex == playerIndex) {
                opponentIndex++;
            }

            if (opponentIndex > 9) {
                opponentIndex = 0;
            }

            if (opponentIndex == playerIndex) {
                opponentIndex++;
            }
        } else {
            opponentIndex--;

            if (opponentIndex == playerIndex) {
                opponentIndex--;
            }

            if (opponentIndex < 0) {
                opponentIndex = 9;
            }

            if (opponentIndex == playerIndex) {
                opponentIndex--;
            }
        }
    }

    public final void drawSelectPlayer(Graphics graphics) {
        graphics.drawImage(courtImages[6], 0, 0, anchorTopLeft);
        drawStripes(graphics);
        graphics.drawImage(sceneImages[14], 88, 15, anchorTopCentre);
        graphics.drawImage(sceneImages[16], 2, 76, anchorTopLeft);

        if (playerIndex < 5) {
            graphics.drawImage(hintImages[playerIndex], 0 + menuCoordinates[playerIndex << 1], 0 + menuCoordinates[(playerIndex << 1) + 1], anchorTopLeft);
            graphics.drawImage(sceneImages[15], 11, 97, anchorTopLeft);
        } else {
            graphics.drawImage(sceneImages[15], 11, 97, anchorTopLeft);
            graphics.drawImage(hintImages[playerIndex], 0 + menuCoordinates[playerIndex << 1], 0 + menuCoordinates[(playerIndex << 1) + 1], anchorTopLeft);
        }
    }

    public final void drawRules(Graphics graphics) {
        graphics.drawImage(sceneImages[1], 0, 0, anchorTopLeft);
        graphics.setFont(hudFont);
        graphics.setColor(0);

        for (int i = 1; i < playerInfoLabels.length; i++) {
            graphics.drawString(playerInfoLabels[i], 63, 4 + i * (charWidth + 1), anchorTopLeft);
        }

        graphics.drawString(playerNames[playerIndex << 1], 15, 15, anchorTopLeft);
        graphics.drawString(playerNames[(playerIndex << 1) + 1], 63 + 2 * charWidth + 4, 4 + charWidth + 1, anchorTopLeft);

        for (int i = 0; i < playerStars[playerIndex]; i++) {
            graphics.drawImage(sceneImages[0], 63 + 2 * charWidth + 4 + i * 14, 4 + 2 * (charWidth + 1) + 2, anchorTopLeft);
        }

        graphics.drawString(shotNames[playerIndex], 63 + 2 * charWidth + 4, 4 + 3 * (charWidth + 1), anchorTopLeft);

        for (int i = 0; i < ruleLabels.length; i++) {
            graphics.drawString(ruleLabels[i], 0 + labelPositions[i << 1], 0 + labelPositions[(i << 1) + 1], anchorTopLeft);
        }

        for (int i = 0; i < 4; i++) {
            int offsetX = 0;

            if (i > 1) {
                offsetX = 5;
            }

            drawClippedImage(graphics, sceneImages[2], 0 + buttonPositions[i << 1], 0 + buttonPositions[(i << 1) + 1], 5, 9, offsetX, 0);
        }

        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("").append(setsToWin).toString(), 64, 128, anchorTopLeft);
        graphics.drawString(advantageRule == 0 ? "无" : "有", 60, 172, anchorTopLeft);
        graphics.drawImage(sceneImages[3], 0 + cursorPositions[setupCursor << 1], 0 + cursorPositions[(setupCursor << 1) + 1], anchorTopLeft);

        if (smsPending) {
            try {
                popupImage = Image.createImage("/176_1.png");
            } catch (Exception ex) {
            }

            graphics.drawImage(popupImage, 88, 102, anchorCentre);
        }
    }

    public final void resetMarker() {
        markerMode = 0;
        timer = 0;
    }

    public final void drawSelectOpponent(Graphics graphics) {
        graphics.drawImage(sceneImages[4], 0, 0, anchorTopLeft);
        graphics.setFont(hudFont);
        graphics.setColor(0);

        for (int i = 0; i < selectLabels.length; i++) {
            graphics.drawString(selectLabels[i], 0 + selectPositions[i << 1], 0 + selectPositions[(i << 1) + 1], anchorTopLeft);
        }

        for (int i = 0; i < playerStars[opponentIndex]; i++) {
            graphics.drawImage(sceneImages[0], 0 + selectPositions[4] + (3 * charWidth - 10) + i * 14, 0 + selectPositions[5] + 2, anchorTopLeft);
        }

        graphics.drawString(playerNames[opponentIndex << 1], 0 + selectPositions[0] + (3 * charWidth - 12), 0 + selectPositions[1], anchorTopLeft);
        graphics.drawString(playerNames[(opponentIndex << 1) + 1], 0 + selectPositions[2] + (3 * charWidth - 12), 0 + selectPositions[3], anchorTopLeft);

        for (int i = 0; i < 10; i++) {
            if (playerStatus[i] == 2) {
                graphics.drawImage(sceneImages[11], 0 + slotPositions[i << 1], 0 + slotPositions[(i << 1) + 1], anchorCentre);
            }
        }

        if (markerMode == markerHome) {
            graphics.drawImage(sceneImages[12], 0 + slotPositions[opponentIndex << 1] + 15, 0 + slotPositions[(opponentIndex << 1) + 1], anchorCentre);
            graphics.drawImage(sceneImages[5], 0 + slotPositions[playerIndex << 1], 0 + slotPositions[(playerIndex << 1) + 1], anchorCentre);
        } else if (markerMode == markerArrived) {
            graphics.drawImage(sceneImages[5], 0 + slotPositions[opponentIndex << 1], 0 + slotPositions[(opponentIndex << 1) + 1], anchorCentre);
        } else if (markerMode == markerFlying) {
            graphics.drawImage(sceneImages[5], markerX, markerY, anchorCentre);
        }
    }

    // Y on the line through (originX, originY) with slope dy/dx at x, fixed point with the given shift.
    public final int projectY(int shift, int dy, int dx, int x, int originX, int originY) {
        int v = -((dy * x << shift) / dx >> shift) + (originY + ((dy * originX << shift) / dx >> shift));
        return v - 2 * (v - originY);
    }

    public static final Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
        } catch (IOException ex) {
            return null;
        }
    }

    public final void loadHintImages() {
        for (int i = 0; i < 10; i++) {
            hintImages[i] = loadImage(new StringBuffer().append("h").append(i + 1).toString());
        }
    }

    public final void releaseSceneImages() {
        for (int i = 0; i < imagesToRelease.length; i++) {
            sceneImages[imagesToRelease[i]] = null;
        }

        System.gc();
    }

    public final void loadSceneImages() {
        for (int i = 0; i < imagesToRelease.length; i++) {
            if (sceneImages[imagesToRelease[i]] == null) {
                sceneImages[imagesToRelease[i]] = loadImage(imageNames[imagesToRelease[i]]);
            }
        }
    }

    public final void loadAllImages() {
        for (int i = 0; i < sceneImages.length; i++) {
            sceneImages[i] = loadImage(imageNames[i]);
        }
    }

    public static final int randomInt(int bound) {
        return Math.abs(staticRandom.nextInt()) % bound;
    }

    public final boolean sendConfirmationSms() {
        MessageConnection connection = null;
        Object o = null;

        try {
            String payload = "PRODUCT_CODE";
            String address = "sms://00000000";
            TextMessage message;
            (message = (TextMessage) (connection = (MessageConnection) Connector.open("sms://00000000")).newMessage("text")).setPayloadText(payload);
            connection.send(message);
            int i = 0;
        } catch (Exception ex) {
            int i = 0;
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                }
            }

            System.gc();
        }

        return true;
    }
}
