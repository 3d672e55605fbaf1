import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {

    public Midlet midlet;
    public TextPager currentMenu;
    public TextPager hud;

    private boolean brakeKeyDown = false;
    private boolean accelKeyDown = false;
    private boolean gameOver = false;
    private boolean boostKeyDown = false;
    private boolean ballInFlight = false;
    private boolean handbrakeKeyDown = false;
    private boolean frontBlocked = false;
    private boolean backBlocked = false;

    private boolean confirmPending = false;

    private static Image overlayImage;

    private static Image logoImage;

    /**
     * Empty names hold slots 5 to 22 so every entry keeps a fixed index: "title_bg" is index 23
     * and "game_score" is 36, for 37 entries in all. Removing or inserting a name shifts every
     * later image.
     */
    private static String[] imageNames2 = {
        "ball", "ballshadow", "menu_ball", "button", "arrow", "", "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", 
        "", "", "", "title_bg", "title_str", "about", "win2", "trophy", "picture_corner", "point", "boundball", "gauge1", 
        "hard_clay_net", "fence1", "umpire1", "logo", "game_score"
    };

    /**
     * Parallel to imageNames2: slot i holds the image for the name at index i, so its length
     * follows that array.
     */
    private static Image[] cardImages = new Image[imageNames2.length];

    private static String[] p1AnimNames = {
        "p1_serve", "p1_serve_left", "p1_serve_right", "p1_serve_ready", "p1_stand", "p1_run_left", "p1_run_right", "p1_run_left_to_right", "p1_run_right_to_left", "p1_run_down", 
        "p1_run_up", "p1_stroke_left", "p1_stroke_right", "p1_lob_left", "p1_lob_right", "p1_jump1_left", "p1_jump1_right", "p1_jump2_left", "p1_jump2_right", 
    };

    /**
     * Sized from p1AnimNames, one image per name at the same index.
     */
    private static Image[] p1Frames = new Image[p1AnimNames.length];

    /**
     * Player two has 18 names against 19 for player one, with no "serve_right" entry. The indexes
     * therefore part after 1: "serve_ready" is 3 in p1AnimNames and 2 here.
     */
    private static String[] p2AnimNames = {
        "p2_serve", "p2_serve_left", "p2_serve_ready", "p2_stand", "p2_run_left", "p2_run_right", "p2_run_left_to_right", "p2_run_right_to_left", "p2_run_down", "p2_run_up", 
        "p2_stroke_left", "p2_stroke_right", "p2_lob_left", "p2_lob_right", "p2_jump1_left", "p2_jump1_right", "p2_jump2_left", "p2_jump2_right", 
    };

    /**
     * Sized from p2AnimNames, one image per name at the same index.
     */
    private static Image[] bodyImages = new Image[p2AnimNames.length];

    private Player[] soundPlayers = new Player[5];

    private Player currentPlayer = null;

    private InputStream input;

    /**
     * All four labels are two characters wide, which is why " 0" carries a leading space; index 3
     * gives "40".
     */
    private static String[] scoreLabels = {
        " 0", "15", "30", "40"
    };

    private static String[] menuItems = {
        "\u7ee7\u7eed\u6e38\u620f", "\u65b0\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3/\u5f00", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3"
    };

    /**
     * Same seven items as menuItems with the first two swapped.
     */
    private static String[] altMenuItems = {
        "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3/\u5f00", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3"
    };

    private int phase;

    private int courtTop;

    private int courtWidth;

    public long frameTime;

    /**
     * Font.getFont(0, 0, 8) requests FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);

    /**
     * Same arguments as smallFont, so charWidthCn is measured on the same requested font.
     */
    public static final Font charFont = Font.getFont(0, 0, 8);

    /**
     * 20 is Graphics.TOP | Graphics.LEFT, that is 16 | 4.
     */
    public int anchor = 20;

    /**
     * 17 is Graphics.TOP | Graphics.HCENTER, that is 16 | 1.
     */
    public int anchorTopCenter = 17;

    /**
     * 3 is Graphics.HCENTER | Graphics.VCENTER, that is 1 | 2.
     */
    public int altAnchor = 3;

    private int pendingCount;

    // number of text lines that fit on one page
    public final int itemsPerPage = (185 - smallFont.getHeight() - 1) / (smallFont.getHeight() + 1);

    /**
     * Wrapped once per instance while the fields initialise; smallFont is static, so it is already
     * set by then.
     */
    public final String[] helpLines = wrapText(smallFont,
            "[\u6253\u7f51\u7403] &1\uff1a\u53d1\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u75287\u30018\u30019\u6570\u5b57\u952e\u5f15\u51fa\u529b\u91cf\u8868\uff0c\u7136\u540e\u6309\u76f8\u540c\u952e\u9009\u62e9\u529b\u91cf\uff0c\u9009\u624b\u4f1a\u81ea\u52a8\u53d1\u7403\u3002\u53d1\u7403\u4e4b\u524d\u7528\u5de6(7)\u3001\u4e2d(8)\u3001\u53f3(9)\u952e\u51b3\u5b9a\u53d1\u7403\u65b9\u5411\u3002 &2\uff1a\u51fb\u89e6\u5730\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u7136\u540e\u63097\uff08\u5411\u5de6\uff09\u30018\uff08\u5411\u4e2d\uff09\u30019\uff08\u5411\u53f3\uff09\u6570\u5b57\u952e\u8c03\u6574\u65b9\u5411\u51fb\u89e6\u5730\u7403\u3002\u957f\u6309\u4f4f7\u62169\u6570\u5b57\u952e\u4f1a\u628a\u7403\u6253\u5f97\u66f4\u8fdc\u66f4\u5feb\u3002 &3\uff1a\u659c\u89d2\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u7136\u540e\u6309*\uff08\u5411\u5de6\uff09\u30010\uff08\u5411\u4e2d\uff09\u3001#\uff08\u5411\u53f3\uff09\u952e\u8c03\u6574\u65b9\u5411\u6253\u659c\u89d2\u7403\u3002\u957f\u6309\u4f4f*\u6216#\u952e\u4f1a\u628a\u7403\u6253\u5f97\u66f4\u65cb\u66f4\u8fdc\u3002\u659c\u89d2\u7403\u4f1a\u4f7f\u7403\u7684\u5f39\u529b\u51cf\u5f31\uff0c\u8bf7\u5904\u7406\u597d\u659c\u89d2\u7403\u4ee5\u63d0\u9ad8\u5bf9\u624b\u63a5\u7403\u96be\u5ea6\u3002 &4\uff1a\u9ad8\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u7136\u540e\u63091\uff08\u5411\u5de6\uff09\u62163\uff08\u5411\u53f3\uff09\u6570\u5b57\u952e\u8c03\u6574\u65b9\u5411\u6253\u9ad8\u7403\u3002\u957f\u6309\u4f4f1\u62163\u4f1a\u628a\u7403\u6253\u5f97\u66f4\u8fdc\u3002 &[\u6309\u952e\u8bf4\u660e] &1\uff1a\u5411\u4e0a - \u4e0a / 2 &2\uff1a\u5411\u4e0b - \u4e0b / 5 &3\uff1a\u5411\u5de6\u3001\u5411\u53f3 - &\u5de6 / 4\u3001\u53f3 / 6 &4\uff1a\u51fb\u89e6\u5730\u7403 - &7\uff08\u5411\u5de6\uff09\uff0c8\uff08\u5411\u4e2d\uff09\uff0c9\uff08\u5411\u53f3\uff09 &5\uff1a\u659c\u89d2\u7403 - &*\uff08\u5411\u5de6\uff09\uff0c0\uff08\u5411\u4e2d\uff09\uff0c#\uff08\u5411\u53f3\uff09 &6\uff1a\u9ad8\u7403 - &1\uff08\u5411\u5de6\uff09\uff0c3\uff08\u5411\u53f3\uff09 &7\uff1a\u53d1\u7403 - &7\uff08\u5411\u5de6\uff09\uff0c8\uff08\u5411\u4e2d\uff09\uff0c9\uff08\u5411\u53f3\uff09",
            163);

    private int helpScroll;

    private int menuIndex = 1;

    private int rallyCount = 1;

    private Random random;

    private boolean autoPlay = false;

    private boolean paused = false;

    private boolean inHelp = false;

    private boolean flipDirection = false;

    private boolean matchStarted = false;

    private boolean inRecords = false;

    private boolean inSettings = false;

    private boolean continueEnabled = true;

    private boolean hasPlayedRound = false;

    private boolean isDirty = false;

    private boolean debugMode = false;

    /**
     * An 80 ms delay per frame allows at most 12.5 frames per second.
     */
    private int frameDelayMillis = 80;

    private int frameCounter;

    private int animFrame;

    private int hitCount;

    private int currentSide = 0;

    private int activeCar = 1;

    private int bonusCount = 0;

    private int ballSpeed;

    private int ballAngle;

    private int ballHeight;

    private int ballSize = 20;

    private int frameTick;

    private int baseX2;

    private int boostTicks;

    private int depthB;

    private int baseX;

    private int maxRounds = 2;

    private int modeOption = 1;

    private int gamesPerRound = 6;

    private int currentSet = 1;

    private int gameMode;

    private int cursor;

    private int ballX2;

    private int ballY2;

    private int bounceY;

    private int aiDelay;

    private int aiTargetX;

    private int aiTargetY;

    private int opponentReach;

    private int currentPlayer2;

    private byte[] courtType;

    private int[] scores;

    private int[] cellValues;

    private int[] cellStates;

    private int[] curve;

    private int[][] courtPoints;

    private static final int[][] laneConfig = {
        {-3, 147, 18, -20}, {17, 92, 14, 12}
    };

    private static final int[][] bonusTable = {
        {1, 8}, {0, 9}
    };

    private int levelIndex;

    private boolean finishedLap;

    private boolean ready;

    private int frameCount;

    private int cameraDistance;

    private int cameraPosition;

    private int cameraTarget;

    private int moveType;

    private int actionCode;

    private int courtHeightPx;

    private int counter;

    private int netY;

    private int currentIndex;

    private int cooldown;

    private int slotCount;

    private int[] ballPosX;

    private int[] ballPosY;

    private int[] ballVelX;

    private int[] ballVelY;

    private int[] accelTable;

    private int[] decelTable;

    private int[] opponentPosX;

    private int[] durations;

    private int[] driftTable;

    private int[] distance;

    private int[] colValues;

    private int[] history;

    private int[] animFrames;

    private int[][] animTable;

    private int[] frameIndex;

    private int extraBonus;

    private int centerX;

    private int centerY;

    private int centerX2;

    private int centerY2;

    private int interceptSteps;

    private int extraFrames;

    private boolean[] flags;

    private boolean[] carScheduled;

    private int[] ballHit;

    private int[] ballBounced;

    private int[] carX;

    private int[] carY;

    private int[] carTicks;

    private int[] actionParam;

    private int[] ballXs;

    private int[] counters;

    private int[] accuracy;

    private int[] acceleration;

    private int[] actionDuration;

    private int[] lastChoice;

    private int[][] frameSizes;

    private int[][] frameSizes2;

    private int[][] moveTable;

    private int[][] jumpTable;

    private int[][] courtRects;

    private int[][][] animFrameTable;

    private int[][] difficultyTable;

    /**
     * This array and every table below it, up to SCORE_TABLE, hold 17 entries or rows, so any
     * index from 0 to 16 fits all of them.
     */
    private static final int[] p1Cycle = {
        4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3
    };

    private static final int[][] moveTable2 = {
        {13, 8, 7, 5, 16}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15},
        {12, 7, 7, 5, 15}, {12, 7, 7, 5, 15}, {12, 7, 7, 5, 15}, {13, 7, 7, 5, 15}, {11, 7, 7, 5, 14},
        {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14},
        {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}
    };

    private static final int[] DIFFICULTY_LEVELS = {
        8, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5
    };

    private static final int[] frameTable = {
        13, 13, 12, 12, 12, 11, 11, 11, 10, 10, 10, 10, 10, 9, 9, 8, 8
    };

    private static final int[] lobRange = {
        15, 15, 13, 13, 13, 11, 11, 11, 9, 9, 9, 7, 7, 7, 5, 5, 5
    };

    private static final int[][] SPEED_TABLE = {
        {60, 25}, {59, 24}, {58, 24}, {57, 23}, {56, 23}, {55, 22}, {55, 22}, {54, 22}, {54, 21},
        {53, 21}, {53, 21}, {52, 20}, {52, 20}, {51, 20}, {51, 19}, {50, 19}, {50, 19}
    };

    private static final int[] hitChance = {
        10, 25, 25, 25, 25, 20, 20, 20, 20, 15, 15, 15, 15, 10, 10, 10, 10
    };

    /**
     * In every row the first three values climb to 100. Row 0 leaves steps of 33, 34 and 33
     * between 0, 33, 67 and 100.
     */
    private static final int[][] shotWeights = {
        {33, 67, 100, 1, 2}, {30, 70, 100, 2, 4}, {29, 71, 100, 2, 4}, {28, 72, 100, 3, 5},
        {27, 73, 100, 3, 5}, {26, 74, 100, 3, 6}, {25, 75, 100, 3, 6}, {24, 76, 100, 4, 7}, {23, 77, 100, 4, 7},
        {22, 78, 100, 4, 8}, {21, 79, 100, 4, 8}, {20, 80, 100, 5, 9}, {19, 81, 100, 5, 9},
        {18, 82, 100, 5, 10}, {17, 83, 100, 5, 10}, {16, 84, 100, 6, 11}, {15, 85, 100, 6, 11}
    };

    /**
     * The first value falls from 86 to 78 over rows 0 to 8, jumps to 93 at row 9, then climbs to
     * 100. The second value rises by one per row, from 4 to 20.
     */
    private static final int[][] actionChances = {
        {86, 4}, {85, 5}, {84, 6}, {83, 7}, {82, 8}, {81, 9}, {80, 10}, {79, 11}, {78, 12}, {93, 13},
        {94, 14}, {95, 15}, {96, 16}, {97, 17}, {98, 18}, {99, 19}, {100, 20}
    };

    /**
     * The first five values of each row never fall and end at 100. The last two are small and grow
     * with the row.
     */
    private static final int[][] charTable = {
        {50, 57, 60, 87, 100, 1, 2}, {40, 54, 66, 88, 100, 2, 3}, {33, 48, 61, 87, 100, 2, 3},
        {26, 42, 56, 86, 100, 2, 4}, {19, 36, 51, 85, 100, 2, 4}, {16, 34, 48, 84, 100, 3, 5},
        {13, 32, 47, 87, 100, 3, 5}, {10, 30, 44, 86, 100, 3, 6}, {9, 30, 43, 87, 100, 3, 6},
        {2, 72, 77, 95, 100, 4, 7}, {2, 92, 94, 98, 100, 4, 7}, {0, 90, 92, 98, 100, 4, 8},
        {0, 95, 96, 99, 100, 4, 8}, {0, 95, 96, 99, 100, 5, 9}, {0, 100, 100, 100, 100, 5, 9},
        {0, 100, 100, 100, 100, 5, 10}, {0, 100, 100, 100, 100, 5, 10}
    };

    /**
     * Same layout as charTable: five non-falling values ending at 100, then two values rising from
     * 2 and 2 in row 0 to 80 and 84 in row 16.
     */
    private static final int[][] powerTable = {
        {29, 30, 53, 77, 100, 2, 2}, {16, 30, 50, 80, 100, 5, 6}, {15, 30, 49, 81, 100, 10, 11},
        {14, 30, 48, 82, 100, 15, 16}, {13, 30, 47, 83, 100, 20, 21}, {12, 30, 46, 84, 100, 25, 27},
        {11, 30, 46, 84, 100, 30, 32}, {10, 30, 44, 86, 100, 35, 37}, {9, 30, 43, 87, 100, 40, 42},
        {8, 30, 42, 88, 100, 45, 48}, {7, 30, 41, 89, 100, 50, 53}, {6, 30, 40, 90, 100, 55, 58},
        {5, 30, 39, 91, 100, 60, 63}, {4, 30, 38, 92, 100, 65, 68}, {3, 30, 37, 93, 100, 70, 73},
        {2, 30, 36, 94, 100, 75, 79}, {1, 30, 35, 95, 100, 80, 84}
    };

    /**
     * Same layout as charTable. Rows 1 to 8 equal charTable's rows, and from row 9 on the last two
     * columns also match charTable.
     */
    private static final int[][] SCORE_TABLE = {
        {59, 60, 73, 87, 100, 1, 2}, {40, 54, 66, 88, 100, 2, 3}, {33, 48, 61, 87, 100, 2, 3},
        {26, 42, 56, 86, 100, 2, 4}, {19, 36, 51, 85, 100, 2, 4}, {16, 34, 48, 84, 100, 3, 5},
        {13, 32, 47, 87, 100, 3, 5}, {10, 30, 44, 86, 100, 3, 6}, {9, 30, 43, 87, 100, 3, 6},
        {8, 30, 42, 88, 100, 4, 7}, {7, 30, 41, 89, 100, 4, 7}, {6, 30, 40, 90, 100, 4, 8},
        {5, 30, 39, 91, 100, 4, 8}, {4, 30, 38, 92, 100, 5, 9}, {3, 30, 37, 93, 100, 5, 9},
        {2, 30, 36, 94, 100, 5, 10}, {1, 30, 35, 95, 100, 5, 10}
    };

    public RecordStore recordStore;

    private int lapCounter;

    private boolean hasSave;

    private boolean isSpinning;

    private boolean fullScreen;

    private boolean leftHeld;

    private boolean loadingDone;

    private boolean brakeApplied;

    private boolean downHeld;

    public static Random sharedRandom;

    public int keyCode;

    public boolean ballOut;

    public int flagValue;

    public boolean netHit;

    public int flashFrame;

    public int ballX;

    public int ballY;

    public boolean finished;

    public int score;

    public int MODE_MENU;

    public int MODE_PLAY;

    public int MODE_PAUSE;

    public int MODE_LIMIT;

    // width of one CJK character in the text font
    public static int charWidthCn = charFont.charWidth('\u56fd');

    /**
     * Ten slots, the same count as the players in playerNames.
     */
    public static Image[] ballImages = new Image[10];

    /**
     * Ten slots, matching the ten x, y pairs in hintPositions.
     */
    public static Image[] hintImages = new Image[10];

    public static final String[] imageNames = {
        "star", "seloppbg", "arr", "menu_ball", "sel_map", "plane", "sel_player", "win2", "title_str", "trophy", 
        "button", "ca", "jt", "title", "prince", "sel1", "sel2", 
    };

    /**
     * Sized from imageNames, which has 17 names; the same index picks a name and its image.
     */
    public static Image[] uiImages = new Image[imageNames.length];

    public static int playerIndex;

    public static int opponentIndex;

    public static final String[] menuLabels = {
        "\u59d3\u540d:", "\u57ce\u5e02:", "\u5a01\u529b:", "\u7edd\u62db:"
    };

    public static final String[] labels = {
        "\u6e38\u620f\u89c4\u5219\u8c03\u6574:", "\u6bd4\u8d5b\u5c40\u6570:", "\u662f\u5426\u6709\u5e73\u5c40:", "\u5c40"
    };

    /**
     * Four x, y pairs, the same count as the four entries of labels.
     */
    public static final short[] labelPositions = {
        15, 82, 40, 106, 40, 150, 94, 127
    };

    /**
     * Four x, y pairs.
     */
    public static final short[] arrowPositions = {
        48, 129, 48, 174, 80, 129, 80, 174
    };

    /**
     * Two x, y pairs.
     */
    public static final short[] menuRects = {
        20, 108, 20, 152
    };

    /**
     * Ten x, y pairs, the same count as the ten name and city pairs in playerNames and the ten
     * descriptions.
     */
    public static final short[] levelPositions = {
        126, 84, 145, 113, 121, 144, 78, 142, 104, 103, 
        106, 79, 62, 99, 31, 112, 33, 73, 149, 142, 
    };

    // player names alternating with their cities
    public static final String[] playerNames = {
        "\u6731\u79c0\u5f3a", "\u5317\u4eac", "\u6768\u9759\u682a", "\u4e0a\u6d77", "\u738b\u7389", "\u5e7f\u4e1c", "\u9123\u5b87", "\u4e91\u5357", "\u674e\u4eab\u6cf0", "\u9655\u897f", 
        "\u9648\u98de", "\u5185\u8499\u53e4", "\u674e\u814a\u5f6d", "\u9752\u6d77", "\u7a91\u667a\u5cf0", "\u65b0\u7586", "\u5218\u6d77\u5b81", "\u897f\u85cf", "\u8881\u4fca", "\u53f0\u6e7e", 
    };

    /**
     * Ten entries, one for each name and city pair in playerNames.
     */
    public static final String[] descriptions = {
        "\u81f4\u547d\u4e00\u6740", "\u96f7\u9e23\u6ce2", "\u70c8\u7130\u98ce", "\u95ea\u7535\u7403", "\u68a6\u5e7b\u7403", 
        "\u706b\u4e91\u6fc0\u622e", "\u5bd2\u51b0\u6740\u7403", "\u6781\u901f\u9e23\u6740", "\u51b0\u82b1", "\u53d8\u5e7b\u7403"
    };

    public static final String[] buttonLabels = {
        "\u9009\u624b:", "\u57ce\u5e02:", "\u5a01\u529b:"
    };

    /**
     * Three x, y pairs, as many as buttonLabels has entries.
     */
    public static final short[] boxCoords = {
        19, 188, 98, 188, 19, 173
    };

    /**
     * Ten x, y pairs, the same count as the slots in hintImages.
     */
    public static final short[] hintPositions = {
        -2, 78, 29, 79, 62, 76, 97, 78, 130, 77, 
        9, 97, 42, 97, 75, 97, 108, 97, 141, 97, 
    };

    public byte[] bytes;

    public byte[][] byteTables;

    public static final byte[] recordBuffer = {
        4, 3, 0, 0, 3, 2, 3, 4, 3, 2
    };

}
