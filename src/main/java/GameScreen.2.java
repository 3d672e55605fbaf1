import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.midlet.MIDlet;

/**
 * A full-screen canvas that also runs its own loop on a thread started by the constructor.
 */
public final class GameScreen extends FullCanvas implements Runnable
{
	public Midlet midlet;
	private InputStream input;
	
	private int phase;
    private Random random;
    private int baseX;
    private byte[] courtType;
    private int[] scores;
    private int[] cellValues;
    private int[] cellStates;
    private int[] curve;
    private int[][] courtPoints;
    private int levelIndex;
	private boolean finishedLap;
	private boolean ready;
    private int frameCount;
    private int cameraDistance;
    private int cameraPosition;
    private int cameraTarget;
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
    private static final int[] DIFFICULTY_LEVELS;
    private static final int[][] SPEED_TABLE;
    private static final int[][] SCORE_TABLE;
    private int lastIndex;
    private boolean hasSave;
    private boolean isSpinning;
	private boolean fullScreen;
	private boolean leftHeld;
	private boolean loadingDone;
	private boolean brakeApplied;
	private boolean downHeld;
	public static Random sharedRandom;
	public int MODE_MENU;
	public int MODE_PLAY;
	public int MODE_PAUSE; 
	public int MODE_LIMIT;
    public byte[] bytes;
    public byte[][] byteTables;
    
    public GameScreen(Midlet midlet) {
        this.courtType = new byte[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 1 };
        this.scores = new int[2];
        this.cellValues = new int[2];
        this.cellStates = new int[10];
        // The 27 values are symmetric, falling from 25 at both ends to 0 at index 13, so index and
        // 26 minus index give the same value.
        this.curve = new int[] { 25, 25, 24, 24, 23, 22, 20, 19, 17, 15, 12, 10, 5, 0, 5, 10, 12, 15, 17, 19, 20, 22, 23, 24, 24, 25, 25 };
        int[][] pointPairs = new int[][] { { 44, 8 }, { 63, 24 }, { 32, 18 }, { 25, 22 }, { 34, 19 }, { 31, 23 }, { 24, 15 }, { 28, 27 }, { 28, 24 }, { 27, 24 }, { 18, 17 }, { 17, 22 }, { 14, 10 }, { 10, 20 }, { 8, 17 }, { 5, 9 }, { 6, 17 } };
        String[] teamNames = { "\u4e2d\u56fd", "\u5357\u975e", "\u82f1\u683c\u5170", "\u7f8e\u56fd", "\u6fb3\u5927\u5229\u4e9a", "\u6cd5\u56fd", "\u6bd4\u8d5b\u5730\u70b9", "\u6311\u6218\u8005" };
        // There are ten rows, the same count as courtType, cellStates, bytes and byteTables. Each
        // row holds seven rising values followed by a larger eighth.
        this.courtPoints = new int[][] { { 2, 4, 5, 6, 7, 8, 9, 45 }, { 2, 4, 5, 6, 7, 8, 9, 45 }, { 4, 6, 7, 8, 9, 10, 11, 55 }, { 3, 5, 6, 7, 8, 9, 10, 50 }, { 3, 5, 6, 7, 8, 9, 10, 50 }, { 3, 5, 6, 7, 8, 9, 10, 50 }, { 4, 6, 7, 8, 9, 10, 11, 55 }, { 3, 5, 6, 7, 8, 9, 10, 50 }, { 3, 5, 6, 7, 8, 9, 10, 50 }, { 3, 5, 6, 7, 8, 9, 10, 50 } };
        this.levelIndex = 0;
        this.finishedLap = false;
        this.ready = false;
        this.frameCount = -10000;
        this.cameraDistance = -10000;
        this.cameraPosition = -10000;
        this.cameraTarget = -10000;
        this.ballPosX = new int[5];
        this.ballPosY = new int[5];
        this.ballVelX = new int[5];
        this.ballVelY = new int[5];
        this.accelTable = new int[5];
        this.decelTable = new int[5];
        this.opponentPosX = new int[5];
        this.durations = new int[5];
        this.driftTable = new int[5];
        this.distance = new int[5];
        this.colValues = new int[5];
        this.history = new int[100];
        this.animFrames = new int[100];
        this.animTable = new int[][] { { 7, 14, 18, 19, 20, 20, 21, 21 }, { 10, 17, 21, 23, 23, 24, 24 } };
        this.frameIndex = new int[] { 14, 10, 2, 0, 6, 8, 7, 3, 0, 3, 4, 2, 0, 2, 2, 1, 0, 0, 0, 0 };
        this.extraFrames = 2;
        this.flags = new boolean[2];
        this.carScheduled = new boolean[2];
        this.ballHit = new int[] { 16, 16 };
        this.ballBounced = new int[2];
        this.carX = new int[2];
        this.carY = new int[2];
        this.carTicks = new int[2];
        this.actionParam = new int[] { 1, 1 };
        this.ballXs = new int[2];
        this.counters = new int[2];
        this.accuracy = new int[2];
        this.acceleration = new int[] { -1, -1 };
        this.actionDuration = new int[2];
        this.lastChoice = new int[] { -1, -1 };
        // The first entry of each row is the number of values after the second entry. For example,
        // {4, 38, 19, 18, 19, 17} has four values after 38, and row 0 has 11. A row edited without
        // updating its count breaks this rule.
        this.frameSizes = new int[][] { { 11, 65, 17, 20, 25, 17, 20, 17, 15, 15, 18, 20, 24 }, { 4, 38, 19, 18, 19, 17 }, { 3, 38, 21, 18, 19 }, { 5, 39, 17, 18, 17, 19, 19 }, { 3, 33, 17, 17, 17 }, { 4, 33, 31, 30, 29, 26 }, { 4, 33, 26, 32, 27, 28 }, { 4, 31, 25, 29, 26, 30 }, { 4, 31, 25, 28, 31, 34 }, { 4, 31, 24, 24, 19, 21 }, { 4, 34, 16, 16, 16, 16 }, { 4, 42, 19, 26, 26, 17 }, { 4, 44, 21, 19, 22, 18 }, { 5, 34, 20, 28, 31, 27, 22 }, { 5, 33, 20, 24, 24, 19, 18 }, { 3, 42, 21, 40, 17 }, { 3, 38, 18, 37, 20 }, { 5, 33, 29, 41, 31, 18, 19 }, { 5, 40, 27, 37, 24, 20, 19 } };
        // Same layout as frameSizes, with the count first and the listed values after the second
        // entry, but with 18 rows instead of 19.
        this.frameSizes2 = new int[][] { { 11, 53, 15, 14, 15, 16, 19, 18, 15, 14, 13, 14, 16 }, { 4, 33, 18, 14, 15, 15 }, { 4, 31, 14, 15, 14, 18 }, { 3, 27, 15, 15, 15 }, { 4, 27, 22, 27, 24, 24 }, { 4, 27, 26, 25, 26, 20 }, { 4, 27, 20, 21, 25, 21 }, { 4, 27, 20, 21, 23, 27 }, { 4, 29, 16, 15, 17, 17 }, { 4, 30, 23, 23, 23, 17 }, { 4, 35, 14, 22, 21, 14 }, { 4, 39, 15, 14, 21, 16 }, { 5, 29, 14, 25, 25, 26, 19 }, { 5, 28, 15, 18, 20, 16, 14 }, { 3, 26, 22, 34, 16 }, { 3, 33, 14, 31, 16 }, { 5, 27, 30, 35, 27, 16, 14 }, { 5, 36, 21, 28, 19, 16, 14 } };
        this.moveTable = new int[][] { { 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 2, -1, 0 }, { 0, 0, -1, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, -1, 0, 1 }, { 0, 0, 0, 0 }, { 0, -6, 0, 0, 1 }, { 0, 0, 2, -1, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, -12, 0, -7, 0, 0 }, { 0, 15, 0, 6, 0, 0 } };
        this.jumpTable = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, -1, 0, 0 }, { 0, 0, 0, 0 }, { 0, -1, 1, 1 }, { 0, 0, 0, -2 }, { 0, 0, 0, 0 }, { 0, 0, 0, 1 }, { 0, -1, 0, 1 }, { 0, 0, 0, 0 }, { 0, -4, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, -7, -1, -2, 0, 0 }, { 0, 5, 0, 2, 0, 0 } };
        this.courtRects = new int[][] { { 4, 3, 14, 27, 16, 4, 4, 4, 4, 4, 2, 2, 2, 2, 5, 5, 2, 2, 5, 5, 5, 5, 6, 6, 5, 5, 5 }, { 4, 4, 12, 27, 13, 4, 4, 4, 4, 4, 2, 2, 1, 1, 5, 5, 1, 1, 5, 5, 5, 5, 6, 6, 5, 5, 5 } };
        this.animFrameTable = new int[][][] { { { 0, 1, 2, 1 }, { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0, 0, 0, 0 }, { 0, 1, 2, 3, 3, 3, 4, 5, 6, 7, 8, 9, 10, 0, 1, 2 }, { 1, 2, 3, 3, 0, 0 }, { 0, 1, 2, 3, 3, 0, 0 }, { 0, 1, 1, 2, 3, 3, 0, 0 }, { 0, 0, 1, 1, 2, 3, 3, 0, 0 }, { 1, 2, 3, 4, 4, 0, 0 }, { 0, 1, 2, 3, 4, 4, 0, 0 }, { 0, 1, 1, 2, 3, 4, 4, 0, 0 }, { 0, 0, 1, 1, 2, 3, 4, 4, 0, 0 }, { 7, 8, 9, 10, 0, 0 }, { 6, 7, 8, 9, 10, 0, 0 }, { 6, 7, 7, 8, 9, 10, 0, 0 }, { 6, 6, 7, 7, 8, 9, 10, 0, 0 }, { 0, 1, 0, 0, 0 }, { 0, 1, 1, 1, 0, 0, 0 }, { 0, 1, 2, 2, 2, 0, 0, 0 }, { 0, 1, 2, 3, 3, 4, 4, 4, 4, 4 } }, { { 0, 1, 2, 1 }, { 0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 0, 0 }, { 0, 1, 2, 3, 4, 5, 6, 6, 6, 7, 8, 9, 10 }, { 1, 2, 3, 3, 0, 0 }, { 0, 1, 2, 3, 3, 0, 0 }, { 0, 1, 1, 2, 3, 3, 0, 0 }, { 0, 0, 1, 1, 2, 3, 3, 0, 0 }, { 1, 2, 3, 4, 4, 0, 0 }, { 0, 1, 2, 3, 4, 4, 0, 0 }, { 0, 1, 1, 2, 3, 4, 4, 0, 0 }, { 0, 0, 1, 1, 2, 3, 4, 4, 0, 0 }, { 7, 8, 9, 10, 0, 0 }, { 6, 7, 8, 9, 10, 0, 0 }, { 6, 7, 7, 8, 9, 10, 0, 0 }, { 6, 6, 7, 7, 8, 9, 10, 0, 0 }, { 0, 1, 0, 0, 0 }, { 0, 1, 1, 1, 0, 0, 0 }, { 0, 1, 2, 2, 2, 0, 0, 0 }, { 0, 1, 2, 3, 3, 4, 4, 4, 4, 4 } } };
        this.difficultyTable = new int[][] { { -13, 6, -14, 7, 0, -18, 13 }, { -9, 6, -11, 5, -4, -16, 9 } };
        this.lastIndex = -1;
        this.hasSave = false;
        this.isSpinning = false;
		this.fullScreen = false;
		this.leftHeld = false;
		this.loadingDone = false;
		this.brakeApplied = false;
		this.downHeld = false;
        String[] countryNames = { "\u7f8e\u56fd", "\u897f\u73ed\u7259", "\u6fb3\u5927\u5229\u4e9a", "\u963f\u6839\u5ef7", "\u5fb7\u56fd", "\u6cd5\u56fd", "\u8377\u5170", "\u610f\u5927\u5229", "\u8461\u8404\u7259", "\u745e\u58eb", "\u6bd4\u5229\u65f6", "\u4e2d\u56fd", "\u7f57\u9a6c\u5c3c\u4e9a", "\u745e\u5178", "\u79d8\u9c81", "\u6377\u514b", "\u5df4\u897f", "\u82f1\u683c\u5170" };
        this.MODE_MENU = 0;
        this.MODE_PLAY = 1;
        this.MODE_PAUSE = 2;
        this.MODE_LIMIT = 30;
        this.bytes = new byte[] { 1, 2, 3, 5, 2, 4, 5, 2, 3, 3 };
        // Every row has five falling entries. Rows 3 to 9 step down by 4 each time, for example
        // 16, 12, 8, 4, 0.
        this.byteTables = new byte[][] { { 13, 11, 9, 7, 5 }, { 15, 13, 10, 9, 7 }, { 16, 14, 12, 10, 8 }, { 13, 9, 5, 1, 0 }, { 14, 10, 6, 2, 0 }, { 15, 11, 7, 3, 0 }, { 16, 12, 8, 4, 0 }, { 16, 12, 8, 4, 0 }, { 16, 12, 8, 4, 0 }, { 16, 12, 8, 4, 0 } };
		loadLogo();
		loadPartnerLogo();
		this.input = null;
        this.midlet = midlet;
        this.random = new Random();
		// The static generator is replaced on every construction, so a new GameScreen also resets
		// it for any other user of sharedRandom.
		sharedRandom = new Random();
        this.loadState();
        this.setState(-1);
        // The loop thread starts only after every field, the loaded state and the first setState
        // call are in place, so run() never sees a half-built screen.
        new Thread(this).start();
    }
	
    /**
     * State is saved and the track stopped before notifyDestroyed, because once the MIDlet reports
     * itself destroyed it must not rely on running again.
     */
    private final void exitGame() {
        this.saveState();
        this.stopTrack();
        ((MIDlet)this.midlet).notifyDestroyed();
    }
	
	/**
	 * Returning to the screen does nothing, so a game paused by hideNotify stays in the state
	 * pauseGame set until the player acts.
	 */
	public final void showNotify()  {
	}
	
    /**
     * The platform calls this when the canvas leaves the screen, so an interruption always goes
     * through pauseGame.
     */
    public final void hideNotify() {
        this.pauseGame();
    }
	
	/**
	 * Held-key flags are cleared because key releases made while the canvas is hidden may never
	 * arrive, which would leave a key latched as held on return.
	 */
	public final void pauseGame() {
		stopTrack();
		leftHeld = false;
		loadingDone = false;
		brakeApplied = false;
		downHeld = false;
		// Only phases 4 and 5 are moved to state 15; any other phase is left unchanged by a pause.
		if (phase == 4 || phase == 5) {
			setState(15);
		}
	}
}
