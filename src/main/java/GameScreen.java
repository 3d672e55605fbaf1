/*
 * Runs a tennis match between car 0, steered from the keypad, and car 1, steered by per-level
 * tables, plus every menu, selection and result screen around it. Each pass of run() advances the
 * current phase and then repaints. keyPressed and keyReleased set held-key flags and change phases
 * from the event thread, and paint dispatches on the same phase to one draw routine. setState
 * switches phases and keeps the two previous ones, so phase 16 steps back. Within a point,
 * handlePlayerHit chains chooseShot, setShotType, rollShotOutcome and planShot to precompute the
 * ball's bounce segments, which moveBall plays back tick by tick while each car chases and
 * schedules its swing. Several draw routines also update game values such as carX and the
 * serve-meter fields, so those values change only when frames are painted.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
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
 * A full-screen canvas that also runs its own loop on a thread started by the constructor.
 *
 * Full-screen game canvas. All positions are in hundredths of a pixel: every laneConfig value is
 * multiplied by 100 where it is used.
 *
 * Canvas that draws every screen of the game; each frame is built from sprite strips clipped to a
 * fixed 176x208 screen.
 */
public final class GameScreen extends FullCanvas implements Runnable {


    /**
     * Owning MIDlet, set by the constructor. exitGame calls notifyDestroyed on it, so it must be
     * assigned before any key handler can reach exitGame.
     */
    public Midlet midlet;
    /**
     * Pager over /help.txt, created in initGame. Phase 10 paints it, and run scrolls it one step
     * per tick while keyDown stays true.
     */
    public TextPager currentMenu;
    /**
     * Pager over /about.txt, created in initGame. Phase 13 paints it and scrolls it the same way
     * as currentMenu.
     */
    public TextPager hud;

    /**
     * Held flags for the shot keys, set in the phase 5 branch of keyPressed and cleared in
     * keyReleased. Keys 7, fire and 9 form the stroke group, *, 0 and # the second group, and 1
     * and 3 the third. chooseShot, updateTimers, planPlayerShot and executePendingShot all read
     * them.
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
     * True while the rules screen waits for the purchase message. It is set only when playerIndex
     * is not 0. While it is true, drawRules shows the /176_1.png overlay and keyPressed handles
     * only confirm and -7.
     */
    private boolean confirmPending = false;

    /**
     * Reloaded on every drawRules pass while confirmPending is set; it stays null if the resource
     * cannot be created.
     */
    private static Image overlayImage;

    /**
     * Splash image drawn in phase -1. Phase 1 drops the reference and calls System.gc so its
     * memory can be reclaimed.
     */
    private static Image logoImage;

    /**
     * Resource base names loaded into cardImages by position. Draw code addresses entries by index
     * (0 ball, 1 ballshadow, 3 button, 4 arrow, 28 picture_corner, 29 point, 30 boundball, 31
     * gauge1, 32 hard_clay_net, 33 fence1, 34 umpire1, 36 game_score), so reordering the list
     * breaks every one of those references.
     */
    private static String[] imageNames2 = {
        "ball", "ballshadow", "menu_ball", "button", "arrow", "", "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", 
        "", "", "", "title_bg", "title_str", "about", "win2", "trophy", "picture_corner", "point", "boundball", "gauge1", 
        "hard_clay_net", "fence1", "umpire1", "logo", "game_score"
    };

    /**
     * Parallel to imageNames2 and filled by loadBaseImages. A slot holds null when its resource
     * fails to load.
     */
    private static Image[] cardImages = new Image[imageNames2.length];

    /**
     * Base names of car 0's sprite strips. The index is the spriteIndex chosen in drawPlayerOne,
     * and it also selects rows of frameSizes and moveTable, which have the same 19 entries.
     */
    private static String[] p1AnimNames = {
        "p1_serve", "p1_serve_left", "p1_serve_right", "p1_serve_ready", "p1_stand", "p1_run_left", "p1_run_right", "p1_run_left_to_right", "p1_run_right_to_left", "p1_run_down", 
        "p1_run_up", "p1_stroke_left", "p1_stroke_right", "p1_lob_left", "p1_lob_right", "p1_jump1_left", "p1_jump1_right", "p1_jump2_left", "p1_jump2_right", 
    };

    /**
     * Car 0's strips, filled by loadSpriteImages with one randomly chosen variant set per match.
     */
    private static Image[] p1Frames = new Image[p1AnimNames.length];

    /**
     * Car 1's strip names. There are 18 entries with no serve_right strip, so from index 2 on
     * drawPlayerTwo's sprite indices are one lower than drawPlayerOne's for the same pose.
     */
    private static String[] p2AnimNames = {
        "p2_serve", "p2_serve_left", "p2_serve_ready", "p2_stand", "p2_run_left", "p2_run_right", "p2_run_left_to_right", "p2_run_right_to_left", "p2_run_down", "p2_run_up", 
        "p2_stroke_left", "p2_stroke_right", "p2_lob_left", "p2_lob_right", "p2_jump1_left", "p2_jump1_right", "p2_jump2_left", "p2_jump2_right", 
    };

    /**
     * Car 1's strips, parallel to p2AnimNames, frameSizes2 and jumpTable.
     */
    private static Image[] bodyImages = new Image[p2AnimNames.length];

    /**
     * One realized MIDI player for each resource /0.mid to /4.mid. A slot stays null when its
     * resource fails to load.
     */
    private Player[] soundPlayers = new Player[5];

    /**
     * Player most recently started by playSound; stopSound stops it.
     */
    private Player currentPlayer = null;

    private InputStream input;

    /**
     * Point labels indexed by a game score from 0 to 3. Callers check that the score is below 4
     * before indexing.
     */
    private static String[] scoreLabels = {
        " 0", "15", "30", "40"
    };

    /**
     * Main-menu labels indexed by menuIndex, which runs from 1 to 5. Entry 3 is rewritten by the
     * sound toggle and by updateSoundLabel.
     */
    private static String[] menuItems = {
        "\u7ee7\u7eed\u6e38\u620f", "\u65b0\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3/\u5f00", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3"
    };

    /**
     * Pause-menu labels indexed by pauseMenuIndex, which runs from 1 to 5. drawTitleBar also uses
     * them as titles for positive indices other than 5, 6 and 7.
     */
    private static String[] altMenuItems = {
        "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3/\u5f00", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f", "QQ\u6e38\u620f\u4e2d\u5fc3"
    };

    /**
     * Current screen or game phase. run, paint and keyPressed all switch on it. It is assigned
     * only inside setState, which keeps courtTop and courtWidth as the two phases before it.
     */
    private int phase;

    /**
     * Phase before the current one; setState(16) returns to it.
     */
    private int courtTop;

    /**
     * Phase before courtTop. After a return it moves up into courtTop, so two returns in a row go
     * back two screens.
     */
    private int courtWidth;

    /**
     * Time phase -1 was entered, set by setState. run leaves the logo once 3000 ms have passed.
     */
    public long frameTime;

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final Font charFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public int anchor = Graphics.TOP | Graphics.LEFT;

    public int anchorTopCenter = Graphics.TOP | Graphics.HCENTER;

    public int altAnchor = Graphics.HCENTER | Graphics.VCENTER;

    private int pendingCount;

    // number of text lines that fit on one page
    public final int itemsPerPage = (185 - smallFont.getHeight() - 1) / (smallFont.getHeight() + 1);

    public final String[] helpLines = wrapText(smallFont,
            "[\u6253\u7f51\u7403] &1\uff1a\u53d1\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u75287\u30018\u30019\u6570\u5b57\u952e\u5f15\u51fa\u529b\u91cf\u8868\uff0c\u7136\u540e\u6309\u76f8\u540c\u952e\u9009\u62e9\u529b\u91cf\uff0c\u9009\u624b\u4f1a\u81ea\u52a8\u53d1\u7403\u3002\u53d1\u7403\u4e4b\u524d\u7528\u5de6(7)\u3001\u4e2d(8)\u3001\u53f3(9)\u952e\u51b3\u5b9a\u53d1\u7403\u65b9\u5411\u3002 &2\uff1a\u51fb\u89e6\u5730\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u7136\u540e\u63097\uff08\u5411\u5de6\uff09\u30018\uff08\u5411\u4e2d\uff09\u30019\uff08\u5411\u53f3\uff09\u6570\u5b57\u952e\u8c03\u6574\u65b9\u5411\u51fb\u89e6\u5730\u7403\u3002\u957f\u6309\u4f4f7\u62169\u6570\u5b57\u952e\u4f1a\u628a\u7403\u6253\u5f97\u66f4\u8fdc\u66f4\u5feb\u3002 &3\uff1a\u659c\u89d2\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u7136\u540e\u6309*\uff08\u5411\u5de6\uff09\u30010\uff08\u5411\u4e2d\uff09\u3001#\uff08\u5411\u53f3\uff09\u952e\u8c03\u6574\u65b9\u5411\u6253\u659c\u89d2\u7403\u3002\u957f\u6309\u4f4f*\u6216#\u952e\u4f1a\u628a\u7403\u6253\u5f97\u66f4\u65cb\u66f4\u8fdc\u3002\u659c\u89d2\u7403\u4f1a\u4f7f\u7403\u7684\u5f39\u529b\u51cf\u5f31\uff0c\u8bf7\u5904\u7406\u597d\u659c\u89d2\u7403\u4ee5\u63d0\u9ad8\u5bf9\u624b\u63a5\u7403\u96be\u5ea6\u3002 &4\uff1a\u9ad8\u7403 - \u7528\u65b9\u5411\u952e\u79fb\u52a8\u9009\u624b\uff0c\u7136\u540e\u63091\uff08\u5411\u5de6\uff09\u62163\uff08\u5411\u53f3\uff09\u6570\u5b57\u952e\u8c03\u6574\u65b9\u5411\u6253\u9ad8\u7403\u3002\u957f\u6309\u4f4f1\u62163\u4f1a\u628a\u7403\u6253\u5f97\u66f4\u8fdc\u3002 &[\u6309\u952e\u8bf4\u660e] &1\uff1a\u5411\u4e0a - \u4e0a / 2 &2\uff1a\u5411\u4e0b - \u4e0b / 5 &3\uff1a\u5411\u5de6\u3001\u5411\u53f3 - &\u5de6 / 4\u3001\u53f3 / 6 &4\uff1a\u51fb\u89e6\u5730\u7403 - &7\uff08\u5411\u5de6\uff09\uff0c8\uff08\u5411\u4e2d\uff09\uff0c9\uff08\u5411\u53f3\uff09 &5\uff1a\u659c\u89d2\u7403 - &*\uff08\u5411\u5de6\uff09\uff0c0\uff08\u5411\u4e2d\uff09\uff0c#\uff08\u5411\u53f3\uff09 &6\uff1a\u9ad8\u7403 - &1\uff08\u5411\u5de6\uff09\uff0c3\uff08\u5411\u53f3\uff09 &7\uff1a\u53d1\u7403 - &7\uff08\u5411\u5de6\uff09\uff0c8\uff08\u5411\u4e2d\uff09\uff0c9\uff08\u5411\u53f3\uff09",
            163);

    /**
     * Persisted sound switch, stored in record 1. playSound plays only when it is 1, and
     * updateSoundLabel picks the menu label from it.
     */
    private int soundOn;

    /**
     * Selected main-menu row, kept between 1 and 5 by the left and right handlers, which wrap
     * around.
     */
    private int menuIndex = 1;

    private int rallyCount = 1;

    /**
     * Per-canvas generator used for rally rolls; randomInt uses sharedRandom instead.
     */
    private Random random;

    /**
     * Set by any key press in phases 4 and 5 and cleared by any release. In phase 4 it makes car 0
     * restart its move state when the state's ticks run out, instead of settling.
     */
    private boolean actionHeld = false;

    /**
     * True during the end-of-point pause in phase 5. It blocks handlePlayerHit and makes
     * drawScoreboard show the point result instead of the corner score.
     */
    private boolean paused = false;

    /**
     * Set when a game is won during the pause. The next step of phase 5 then checks for the end of
     * the match or changes ends, and drawScoreboard shows the games table.
     */
    private boolean inHelp = false;

    /**
     * Set when car 1 decides to come forward. planShot then computes car 1's intercept from its
     * current y, which can fall before the bounce, and handlePlayerHit sends car 1 toward the net
     * after its own shot.
     */
    private boolean flipDirection = false;

    private boolean matchStarted = false;

    private boolean inRecords = false;

    /**
     * Set by updateScore at game point when a car one game short of maxRounds is level or ahead.
     * drawScoreboard shows a label for it, and resetRally clears it.
     */
    private boolean inSettings = false;

    /**
     * Set in setState for phase 14 with gameMode 0. It is false while between 1 and 9 slots are
     * won and true otherwise.
     */
    private boolean continueEnabled = true;

    /**
     * True from the serve toss until drawServeMeter has shown the gauge for 28 frames or the rally
     * has moved on. While it is true, the gauge is drawn.
     */
    private boolean hasPlayedRound = false;

    /**
     * Set by advanceSegment at the serve's first bounce. drawSpeedReading then shows a serve speed
     * for 20 frames.
     */
    private boolean isDirty = false;

    /**
     * Set when a full-meter serve by car 0 wins the extra-speed roll. planCpuShot then allows car
     * 1 only the swing set on the intercept tick itself, which strikes nothing.
     */
    private boolean debugMode = false;

    /**
     * Sleep between loop passes: 80 ms normally, and 30 ms from the start of a toss (state 3)
     * until a car leaves that state.
     */
    private int frameDelayMillis = 80;

    /**
     * Tick counter for timed screens and for the end-of-point pause. Several phases compare it
     * with fixed limits and reset it when they move on.
     */
    private int frameCounter;

    private int animFrame;

    /**
     * Shots struck this point, counted by handlePlayerHit and reset by resetRally. canReachBall
     * may set it to 100 to widen car 1's error limits in rollShotOutcome.
     */
    private int hitCount;

    /**
     * Car expected to strike next. handlePlayerHit accepts a hit only from this car and then hands
     * the turn to the other car.
     */
    private int currentSide = 0;

    /**
     * Car that struck last. With cooldown 0 it wins the point in updateScore, and while it is 1
     * car 1 walks back toward centerX, centerY.
     */
    private int activeCar = 1;

    /**
     * Serve faults counted by rollShotOutcome and planShot. While cooldown is 3 and this count has
     * reached 2, updateScore, updateServeSide(0) and resetRally leave the score, the serving half
     * and the count unchanged.
     */
    private int bonusCount = 0;

    /**
     * Persisted ranking points, stored in record 2. savedScore is loaded from it and copied back
     * into it on a match win.
     */
    private int storedScore;

    /**
     * Working ranking points that grow during a match; updateRank maps them onto ballHit[0].
     */
    private int savedScore;

    /**
     * Holds car 1's target x during phase 4. placePlayers sets it, and car 1 walks to it before
     * its toss.
     */
    private int ballHeight;

    private int ballSize = 20;

    /**
     * Ticks a left or right aim key has been held. chooseShot turns it into a column offset, and
     * planShot turns it into a serve offset inside the column.
     */
    private int stepTimer;

    /**
     * Ticks that 7, fire or 9 has been held, capped at 7. At the cap it adds (1 + 3) * 2 / 3 = 2,
     * that is 200, to car 0's stroke speed in planShot.
     */
    private int strokeTimer;

    /**
     * Ticks that *, 0 or # has been held, capped at 7. It moves car 0's 20/21 target toward the
     * net by up to one row: 1200 * (1 + 3) / 4 = 1200.
     */
    private int forehandTimer;

    /**
     * Ticks that 1 or 3 has been held, capped at 9. It pushes car 0's lob target deeper, by up to
     * 1200 * 5 / 4 = 1500, and at 8 or more planShot sets cooldown 2.
     */
    private int lobTimer;

    /**
     * Tournament round index. getRoundName shows it, and resetMatch uses it as the column of
     * byteTables for car 1's skill; winMatch sets it back to 0.
     */
    private int baseX;

    /**
     * Games needed to win the match. It is also the upper limit of gamesPerRound on the rules
     * screen.
     */
    private int maxRounds = 2;

    /**
     * Scoring rule. 0 ends a game at 4 points. 1 also needs a two-point lead and makes
     * drawScoreboard show the lead and level labels from 3-3 on.
     */
    private int modeOption = 1;

    /**
     * Game boxes drawn per row in the games table, adjustable from 1 to maxRounds with wraparound.
     */
    private int gamesPerRound = 6;

    /**
     * Game number. It starts at 1 and rises after each game, and the value 11 switches to counted
     * points and to changing ends on odd totals.
     */
    private int currentSet = 1;

    /**
     * Sub-screen of phase 14: 0 new or continue, 1 player select, 2 rules, 3 opponent map, 4
     * delete confirmation.
     */
    private int gameMode;

    /**
     * Slot index moved forward by the search loops over playerStatus; drawRules also indexes
     * menuRects with it for the marker.
     */
    private int cursor;

    /**
     * Serve-gauge anchor, set to the server's position plus 1000 in x when the toss starts.
     */
    private int ballX2;

    private int ballY2;

    /**
     * Gauge gap read from curve on every painted frame of the toss; it is 0 at toss tick 13, which
     * marks a full meter.
     */
    private int bounceY;

    /**
     * Serve power from the gauge, computed in drawServeMeter. planShot adds aiDelay / 2 to the
     * serve speed row, and drawSpeedReading shows it times 10.
     */
    private int aiDelay;

    /**
     * Frames the serve gauge has been shown; at 28 the gauge hides.
     */
    private int aiTargetX;

    /**
     * Frames the serve speed has been shown. A new jitter is drawn when it is 0, and the display
     * ends at 20.
     */
    private int aiTargetY;

    /**
     * Random 0 to 9 added to the displayed serve speed.
     */
    private int opponentReach;

    /**
     * Car serving the current game. switchSides flips it after each game, and resetRally gives the
     * first turn to it.
     */
    private int currentPlayer2;

    /**
     * Court kind per opponent slot. A 1 enables the slide states 14 and 15, lengthens slides by 2
     * ticks and selects the second net strip. A 0 adds 300 to the first bounce of serves and of
     * shots 18, 19 and 24.
     */
    private byte[] courtType;

    /**
     * Points in the current game; index 0 is car 0.
     */
    private int[] scores;

    /**
     * Games won in the match, per car.
     */
    private int[] cellValues;

    /**
     * Tournament state for each of the ten slots. A 1 is a slot the cursor search stops on, and a
     * 2 is a beaten opponent, counted by countWonTournaments.
     */
    private int[] playerStatus;

    /**
     * Gauge gap for each toss tick, falling to 0 at index 13 and rising again. Its 27 entries
     * cover car 0's 27-tick toss, so a strike before or after tick 13 gives a partly filled meter.
     */
    private int[] curve;

    /**
     * Ranking points per opponent slot. Entry 0 is added for each of car 0's first four points in
     * a game, winMatch adds the entry at the game margin, and entry 7 is the win bonus.
     */
    private int[][] courtPoints;

    /**
     * Court grid per car, in pixels: x origin, y origin, column width and signed row height.
     * Column i starts at x origin + i * width, and row k lies at y origin - k * row height,
     * counting from the net side toward the baseline.
     */
    private static final int[][] laneConfig = {
        {-3, 147, 18, -20}, {17, 92, 14, 12}
    };

    /**
     * Column bounds per levelIndex. Valid columns run from entry 0 + 1 to entry 1 - 1, so level 0
     * allows columns 2 to 7 and level 1 allows columns 1 to 8.
     */
    private static final int[][] bonusTable = {
        {1, 8}, {0, 9}
    };

    /**
     * Row of bonusTable in use; phase 7's key handler raises it.
     */
    private int levelIndex;

    /**
     * Set when moveBall stops a netted ball at the net line. The ball then plays the 20-tick drop
     * table.
     */
    private boolean finishedLap;

    /**
     * Set when moveBall stops the ball at y 3200, past car 1's end of the court.
     */
    private boolean ready;

    /**
     * Drawn x of the ball, in hundredths of a pixel; -10000 keeps the ball far off screen.
     */
    private int frameCount;

    /**
     * Drawn y of the ball: its ground y minus its current height.
     */
    private int cameraDistance;

    /**
     * Ground x of the ball. drawServeBall puts the shadow here, and segment planning starts from
     * it.
     */
    private int cameraPosition;

    /**
     * Ground y of the ball; moveBall compares it with the net line at 12000 and the stop line at
     * 3200.
     */
    private int cameraTarget;

    /**
     * Aim chosen by chooseShot for car 0: 0 for the left key group, 1 for none, 2 for the right
     * group.
     */
    private int moveType;

    /**
     * Depth row of the shot target, set by setShotType and possibly replaced by rollShotOutcome. A
     * -1 pairs with a net ball, and 3 lands one row past the baseline.
     */
    private int actionCode;

    /**
     * Target column index of the shot, set by chooseShot and clamped to the level's valid columns.
     * rollShotOutcome may push an edge column one step outside.
     */
    private int courtHeightPx;

    private int counter;

    /**
     * Index of the last planned ball segment, from 0 to 4.
     */
    private int netY;

    /**
     * Segment the ball is travelling on. planShot resets it to 0, and advanceSegment moves it
     * forward at each bounce, stopping at netY.
     */
    private int currentIndex;

    /**
     * Point state: 0 for the ball in play, 1 for a net ball, 2 for out, 3 for a faulty serve, and
     * 4 for a return struck before the serve bounced. Any nonzero value blocks further hits, and
     * updateScore then gives the point to currentSide.
     */
    private int cooldown;

    private int slotCount;

    /**
     * End point of each planned segment: index 0 is the first landing and later entries are the
     * following bounces.
     */
    private int[] ballPosX;

    private int[] ballPosY;

    /**
     * Displacement of each segment from its start to its end, used to size the next bounce.
     */
    private int[] ballVelX;

    private int[] ballVelY;

    /**
     * Per-tick x step of each segment.
     */
    private int[] accelTable;

    /**
     * Per-tick y step of each segment.
     */
    private int[] decelTable;

    /**
     * Speed of each segment, in hundredths of a pixel per tick.
     */
    private int[] opponentPosX;

    /**
     * Height at the start of each segment; bounce segments start at 0.
     */
    private int[] durations;

    /**
     * Extra arc height of each segment, added in full at the segment's midpoint by ballHeightAt.
     */
    private int[] driftTable;

    /**
     * Ticks the ball has spent on each segment. The swing planners compare distance[0] +
     * distance[1] with interceptSteps.
     */
    private int[] distance;

    /**
     * Tick count of each segment.
     */
    private int[] colValues;

    /**
     * Ball ground x after each tick of segments 0 and 1, filled by planShot for the intercept scan
     * in run.
     */
    private int[] history;

    /**
     * Ball ground y after each tick, parallel to history.
     */
    private int[] animFrames;

    /**
     * Toss height offsets per car. Car 0 reads its row from serve tick 2 and car 1 from tick 4.
     */
    private int[][] animTable;

    /**
     * Height offsets in pixels for the 20 ticks after moveBall stops the ball at the net or at y
     * 3200.
     */
    private int[] frameIndex;

    /**
     * Which half the server stands on. placePlayers, the serve columns in chooseShot and phase 4's
     * bounds read it, and updateServeSide sets it.
     */
    private int extraBonus;

    /**
     * Point that car 1 walks toward while activeCar is 1, that is after car 1 has struck.
     */
    private int centerX;

    private int centerY;

    /**
     * Predicted intercept point of the receiving car, from planShot or from the per-tick scan in
     * run.
     */
    private int centerX2;

    private int centerY2;

    /**
     * Combined tick, distance[0] + distance[1], at which the ball reaches centerX2, centerY2.
     */
    private int interceptSteps;

    /**
     * Ticks added to the length of swing states 18 to 24.
     */
    private int extraFrames;

    /**
     * Per car, whether the planned swing glides toward the intercept and strikes. Swings planned
     * without it play their animation with no hit.
     */
    private boolean[] flags;

    /**
     * Per car, whether a slide leads into turn state 10 or 11 rather than back to standing.
     */
    private boolean[] slideContinues;

    /**
     * Skill row per car, from 0 (best) to 16, indexing every per-level table. Car 0's row comes
     * from updateRank and car 1's from byteTables.
     */
    private int[] ballHit;

    /**
     * Action state per car: 0 and 1 walking in serve setup, 2 ready, 3 toss, 4 serve swing, 5
     * standing, 6 to 9 running, 10 and 11 turns, 14 and 15 slides, 18 to 26 swings. courtRects
     * gives each state's length.
     */
    private int[] ballBounced;

    /**
     * Position of each car's feet, in hundredths of a pixel.
     */
    private int[] carX;

    private int[] carY;

    /**
     * Ticks spent in the current state, reset to 0 by setPlayerAction.
     */
    private int[] carTicks;

    /**
     * Swing lead in ticks, set by setBallTarget. chooseShot also uses it as car 1's aim offset in
     * columns.
     */
    private int[] actionParam;

    /**
     * Car x when the swing was planned; the glide target is measured from it.
     */
    private int[] ballXs;

    /**
     * Car y when the swing was planned.
     */
    private int[] counters;

    /**
     * Combined segment tick recorded with a pending swing.
     */
    private int[] accuracy;

    /**
     * Pending swing kind per car, -1 for none: 0 for a ground stroke (states 18 to 23), 1 for a
     * jump (25 and 26), 2 for state 24.
     */
    private int[] acceleration;

    /**
     * Ticks added to the length of states 25 and 26: 3 for a gliding jump, otherwise 5.
     */
    private int[] actionDuration;

    /**
     * Last frame drawn per car, so a moveTable or jumpTable nudge applies only once per frame
     * change. It is reset to -1 on every state change.
     */
    private int[] lastChoice;

    /**
     * Per car 0 strip: frame count, height, then the width of each frame. A frame's x in the strip
     * is the sum of the widths before it.
     */
    private int[][] frameSizes;

    /**
     * Per car 1 strip, in the same layout as frameSizes.
     */
    private int[][] frameSizes2;

    /**
     * Per car 0 strip and frame, an x nudge in pixels applied when that frame is first shown.
     */
    private int[][] moveTable;

    /**
     * The same nudges for car 1's strips.
     */
    private int[][] jumpTable;

    /**
     * Per car and state, the length of that state in ticks. Swing and slide states add further
     * terms to it.
     */
    private int[][] courtRects;

    /**
     * Per car, frame sequences that map a tick within a state to a strip frame.
     */
    private int[][][] animFrameTable;

    /**
     * Per car, the x offset in pixels between the intercept and the car's feet for swing states
     * 18/20, 19/21, 22, 23, 24, 25 and 26, in that order.
     */
    private int[][] difficultyTable;

    /**
     * Run speed per skill row, in pixels per tick: rows 0 to 5 move 4, the rest 3.
     */
    private static final int[] p1Cycle = {
        4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3
    };

    /**
     * Ball speed per skill row, in pixels per tick: serve, strokes 18/19, states 20/21 and 25/26,
     * lobs 22/23, and state 24.
     */
    private static final int[][] moveTable2 = {
        {13, 8, 7, 5, 16}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15}, {12, 8, 7, 5, 15},
        {12, 7, 7, 5, 15}, {12, 7, 7, 5, 15}, {12, 7, 7, 5, 15}, {13, 7, 7, 5, 15}, {11, 7, 7, 5, 14},
        {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14},
        {11, 7, 6, 5, 14}, {11, 7, 6, 5, 14}
    };

    /**
     * Hits per point after which car 1's error limits start widening, by 10 per mille per extra
     * hit.
     */
    private static final int[] DIFFICULTY_LEVELS = {
        8, 7, 7, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5
    };

    /**
     * Toss tick on which car 1 serves, per car 1 skill row.
     */
    private static final int[] frameTable = {
        13, 13, 12, 12, 12, 11, 11, 11, 10, 10, 10, 10, 10, 9, 9, 8, 8
    };

    /**
     * Percent chance per car 0 skill row that a full-meter serve by car 0 gets 300 extra speed.
     */
    private static final int[] lobRange = {
        15, 15, 13, 13, 13, 11, 11, 11, 9, 9, 9, 7, 7, 7, 5, 5, 5
    };

    /**
     * Car 1's reach in pixels per skill row, x then y. Row 0 is the widest, and canReachBall tests
     * it first.
     */
    private static final int[][] SPEED_TABLE = {
        {60, 25}, {59, 24}, {58, 24}, {57, 23}, {56, 23}, {55, 22}, {55, 22}, {54, 22}, {54, 21},
        {53, 21}, {53, 21}, {52, 20}, {52, 20}, {51, 20}, {51, 19}, {50, 19}, {50, 19}
    };

    /**
     * Percent chance per car 1 skill row that car 1 starts coming forward when a shot is planned.
     */
    private static final int[] hitChance = {
        10, 25, 25, 25, 25, 20, 20, 20, 20, 15, 15, 15, 15, 10, 10, 10, 10
    };

    /**
     * Serve tables per skill row: cumulative percent for columns 2, 3 and 4, then per-mille limits
     * for a net fault and a long fault.
     */
    private static final int[][] shotWeights = {
        {33, 67, 100, 1, 2}, {30, 70, 100, 2, 4}, {29, 71, 100, 2, 4}, {28, 72, 100, 3, 5},
        {27, 73, 100, 3, 5}, {26, 74, 100, 3, 6}, {25, 75, 100, 3, 6}, {24, 76, 100, 4, 7}, {23, 77, 100, 4, 7},
        {22, 78, 100, 4, 8}, {21, 79, 100, 4, 8}, {20, 80, 100, 5, 9}, {19, 81, 100, 5, 9},
        {18, 82, 100, 5, 10}, {17, 83, 100, 5, 10}, {16, 84, 100, 6, 11}, {15, 85, 100, 6, 11}
    };

    /**
     * Percent chances per skill row for car 1's stroke choice. Entry 0 is the chance of 18/19
     * rather than 20/21 when car 0 is at the back, and entry 1 is the chance of a lob when car 0
     * is near the net.
     */
    private static final int[][] actionChances = {
        {86, 4}, {85, 5}, {84, 6}, {83, 7}, {82, 8}, {81, 9}, {80, 10}, {79, 11}, {78, 12}, {93, 13},
        {94, 14}, {95, 15}, {96, 16}, {97, 17}, {98, 18}, {99, 19}, {100, 20}
    };

    /**
     * Tables for shots 18 to 21, 25 and 26 per skill row: cumulative percent for aiming away,
     * aiming at car 0's column, columns 2-3, 4-5 and 6-7, then per-mille limits for a net ball and
     * an out ball.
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
     * The same layout for lobs 22 and 23. Here the first per-mille limit only shortens the depth
     * and does not fault.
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
     * The same layout for state 24, with net and out limits like charTable.
     */
    private static final int[][] SCORE_TABLE = {
        {59, 60, 73, 87, 100, 1, 2}, {40, 54, 66, 88, 100, 2, 3}, {33, 48, 61, 87, 100, 2, 3},
        {26, 42, 56, 86, 100, 2, 4}, {19, 36, 51, 85, 100, 2, 4}, {16, 34, 48, 84, 100, 3, 5},
        {13, 32, 47, 87, 100, 3, 5}, {10, 30, 44, 86, 100, 3, 6}, {9, 30, 43, 87, 100, 3, 6},
        {8, 30, 42, 88, 100, 4, 7}, {7, 30, 41, 89, 100, 4, 7}, {6, 30, 40, 90, 100, 4, 8},
        {5, 30, 39, 91, 100, 4, 8}, {4, 30, 38, 92, 100, 5, 9}, {3, 30, 37, 93, 100, 5, 9},
        {2, 30, 36, 94, 100, 5, 10}, {1, 30, 35, 95, 100, 5, 10}
    };

    /**
     * Open only inside loadState and saveState, both of which close it before returning.
     */
    public RecordStore recordStore;

    private int lapCounter;

    private boolean hasSave;

    private boolean isSpinning;

    private boolean fullScreen;

    private boolean moveUpHeld;

    private boolean moveDownHeld;

    private boolean moveLeftHeld;

    private boolean moveRightHeld;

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

    public static Image[] ballImages = new Image[10];

    public static Image[] hintImages = new Image[10];

    public static final String[] imageNames = {
        "star", "seloppbg", "arr", "menu_ball", "sel_map", "plane", "sel_player", "win2", "title_str", "trophy", 
        "button", "ca", "jt", "title", "prince", "sel1", "sel2", 
    };

    public static Image[] uiImages = new Image[imageNames.length];

    public static int playerIndex;

    public static int opponentIndex;

    public static final String[] menuLabels = {
        "\u59d3\u540d:", "\u57ce\u5e02:", "\u5a01\u529b:", "\u7edd\u62db:"
    };

    public static final String[] labels = {
        "\u6e38\u620f\u89c4\u5219\u8c03\u6574:", "\u6bd4\u8d5b\u5c40\u6570:", "\u662f\u5426\u6709\u5e73\u5c40:", "\u5c40"
    };

    public static final short[] labelPositions = {
        15, 82, 40, 106, 40, 150, 94, 127
    };

    public static final short[] arrowPositions = {
        48, 129, 48, 174, 80, 129, 80, 174
    };

    public static final short[] menuRects = {
        20, 108, 20, 152
    };

    public static final short[] levelPositions = {
        126, 84, 145, 113, 121, 144, 78, 142, 104, 103, 
        106, 79, 62, 99, 31, 112, 33, 73, 149, 142, 
    };

    // player names alternating with their cities
    public static final String[] playerNames = {
        "\u6731\u79c0\u5f3a", "\u5317\u4eac", "\u6768\u9759\u682a", "\u4e0a\u6d77", "\u738b\u7389", "\u5e7f\u4e1c", "\u9123\u5b87", "\u4e91\u5357", "\u674e\u4eab\u6cf0", "\u9655\u897f", 
        "\u9648\u98de", "\u5185\u8499\u53e4", "\u674e\u814a\u5f6d", "\u9752\u6d77", "\u7a91\u667a\u5cf0", "\u65b0\u7586", "\u5218\u6d77\u5b81", "\u897f\u85cf", "\u8881\u4fca", "\u53f0\u6e7e", 
    };

    public static final String[] descriptions = {
        "\u81f4\u547d\u4e00\u6740", "\u96f7\u9e23\u6ce2", "\u70c8\u7130\u98ce", "\u95ea\u7535\u7403", "\u68a6\u5e7b\u7403", 
        "\u706b\u4e91\u6fc0\u622e", "\u5bd2\u51b0\u6740\u7403", "\u6781\u901f\u9e23\u6740", "\u51b0\u82b1", "\u53d8\u5e7b\u7403"
    };

    public static final String[] buttonLabels = {
        "\u9009\u624b:", "\u57ce\u5e02:", "\u5a01\u529b:"
    };

    public static final short[] boxCoords = {
        19, 188, 98, 188, 19, 173
    };

    public static final short[] hintPositions = {
        -2, 78, 29, 79, 62, 76, 97, 78, 130, 77, 
        9, 97, 42, 97, 75, 97, 108, 97, 141, 97, 
    };

    public byte[] bytes;

    public byte[][] byteTables;

    public static final byte[] recordBuffer = {
        4, 3, 0, 0, 3, 2, 3, 4, 3, 2
    };
    private int lastIndex;
    
    public GameScreen(Midlet midlet) {
        this.courtType = new byte[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 1 };
        this.scores = new int[2];
        this.cellValues = new int[2];
        this.playerStatus = new int[10];
        this.curve = new int[] { 25, 25, 24, 24, 23, 22, 20, 19, 17, 15, 12, 10, 5, 0, 5, 10, 12, 15, 17, 19, 20, 22, 23, 24, 24, 25, 25 };
        int[][] pointPairs = new int[][] { { 44, 8 }, { 63, 24 }, { 32, 18 }, { 25, 22 }, { 34, 19 }, { 31, 23 }, { 24, 15 }, { 28, 27 }, { 28, 24 }, { 27, 24 }, { 18, 17 }, { 17, 22 }, { 14, 10 }, { 10, 20 }, { 8, 17 }, { 5, 9 }, { 6, 17 } };
        String[] teamNames = { "\u4e2d\u56fd", "\u5357\u975e", "\u82f1\u683c\u5170", "\u7f8e\u56fd", "\u6fb3\u5927\u5229\u4e9a", "\u6cd5\u56fd", "\u6bd4\u8d5b\u5730\u70b9", "\u6311\u6218\u8005" };
        // There are ten rows, the same count as courtType, playerStatus, bytes and byteTables. Each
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
        this.slideContinues = new boolean[2];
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
        this.frameSizes = new int[][] { { 11, 65, 17, 20, 25, 17, 20, 17, 15, 15, 18, 20, 24 }, { 4, 38, 19, 18, 19, 17 }, { 3, 38, 21, 18, 19 }, { 5, 39, 17, 18, 17, 19, 19 }, { 3, 33, 17, 17, 17 }, { 4, 33, 31, 30, 29, 26 }, { 4, 33, 26, 32, 27, 28 }, { 4, 31, 25, 29, 26, 30 }, { 4, 31, 25, 28, 31, 34 }, { 4, 31, 24, 24, 19, 21 }, { 4, 34, 16, 16, 16, 16 }, { 4, 42, 19, 26, 26, 17 }, { 4, 44, 21, 19, 22, 18 }, { 5, 34, 20, 28, 31, 27, 22 }, { 5, 33, 20, 24, 24, 19, 18 }, { 3, 42, 21, 40, 17 }, { 3, 38, 18, 37, 20 }, { 5, 33, 29, 41, 31, 18, 19 }, { 5, 40, 27, 37, 24, 20, 19 } };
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
		this.moveUpHeld = false;
		this.moveDownHeld = false;
		this.moveLeftHeld = false;
		this.moveRightHeld = false;
        String[] countryNames = { "\u7f8e\u56fd", "\u897f\u73ed\u7259", "\u6fb3\u5927\u5229\u4e9a", "\u963f\u6839\u5ef7", "\u5fb7\u56fd", "\u6cd5\u56fd", "\u8377\u5170", "\u610f\u5927\u5229", "\u8461\u8404\u7259", "\u745e\u58eb", "\u6bd4\u5229\u65f6", "\u4e2d\u56fd", "\u7f57\u9a6c\u5c3c\u4e9a", "\u745e\u5178", "\u79d8\u9c81", "\u6377\u514b", "\u5df4\u897f", "\u82f1\u683c\u5170" };
        this.MODE_MENU = 0;
        this.MODE_PLAY = 1;
        this.MODE_PAUSE = 2;
        this.MODE_LIMIT = 30;
        this.bytes = new byte[] { 1, 2, 3, 5, 2, 4, 5, 2, 3, 3 };
        this.byteTables = new byte[][] { { 13, 11, 9, 7, 5 }, { 15, 13, 10, 9, 7 }, { 16, 14, 12, 10, 8 }, { 13, 9, 5, 1, 0 }, { 14, 10, 6, 2, 0 }, { 15, 11, 7, 3, 0 }, { 16, 12, 8, 4, 0 }, { 16, 12, 8, 4, 0 }, { 16, 12, 8, 4, 0 }, { 16, 12, 8, 4, 0 } };
		loadLogo();
		loadPartnerLogo();
		this.input = null;
        this.midlet = midlet;
        this.random = new Random();
		sharedRandom = new Random();
        this.loadState();
        this.setState(-1);
        new Thread(this).start();
    }
	
    private final void exitGame() {
        this.saveState();
        this.stopSound();
        this.midlet.notifyDestroyed();
    }
	
	public final void showNotify()  {
	}
	
    public final void hideNotify() {
        this.pauseGame();
    }
	
	public final void pauseGame() {
		stopSound();
		moveUpHeld = false;
		moveDownHeld = false;
		moveLeftHeld = false;
		moveRightHeld = false;
		if (phase == 4 || phase == 5) {
			setState(15);
		}
	}

    private static final int PHASE_HELP = 3;
    private static final int PHASE_STATS_HELP = 8;
    private static final  int PHASE_LOADING = 20;
    private static final  int PHASE_SCORE_SCREEN = 21;
    private boolean faulted = false;

    /**
     * Settings live in record store "rms" as 4-byte big-endian records. Record 1 holds soundOn,
     * 2 storedScore, 3 playerIndex, and 4 to 13 hold playerStatus[0..9] in index order. saveState
     * writes these same IDs.
     */
    public final void loadState() {
        try {
            this.recordStore = RecordStore.openRecordStore("rms", true);
            final byte[] temp = new byte[4];
            if (this.recordStore.getNumRecords() < 2) {
                this.soundOn = 1;
                this.updateSoundLabel();
                writeInt(temp, this.soundOn);
                this.recordStore.addRecord(temp, 0, temp.length);
                this.storedScore = 0;
                writeInt(temp, this.storedScore);
                this.recordStore.addRecord(temp, 0, temp.length);
                playerIndex = 0;
                writeInt(temp, playerIndex);
                this.recordStore.addRecord(temp, 0, temp.length);

                int num;
                for(num = 0; num < 2; ++num) {
                    this.playerStatus[num] = 1;
                    writeInt(temp, this.playerStatus[num]);
                    this.recordStore.addRecord(temp, 0, temp.length);
                }

                for(num = 2; num < 10; ++num) {
                    this.playerStatus[num] = 0;
                    writeInt(temp, this.playerStatus[num]);
                    this.recordStore.addRecord(temp, 0, temp.length);
                }
            } else {
                int num = readInt(this.recordStore.getRecord(1));
                this.soundOn = num;
                num = readInt(this.recordStore.getRecord(2));
                this.storedScore = num;
                playerIndex = readInt(this.recordStore.getRecord(3));
                // savedScore is loaded from storedScore before updateRank runs.
                this.savedScore = this.storedScore;
                this.updateRank();

                for(num = 0; num < 10; ++num) {
                    this.playerStatus[num] = readInt(this.recordStore.getRecord(4 + num));
                }

                this.updateSoundLabel();
            }

            this.recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception closeException) {
            }
            this.soundOn = 1;
            this.updateSoundLabel();
            this.storedScore = 0;

            for(int num = 0; num < 2; ++num) {
                this.playerStatus[num] = 1;
            }

            for(int num = 2; num < 10; ++num) {
                this.playerStatus[num] = 0;
            }
        }

    }

    public final void saveState() {
        try {
            this.recordStore = RecordStore.openRecordStore("rms", true);
            byte[] temp = new byte[4];
            int num = this.soundOn;
            writeInt(temp, num);
            this.recordStore.setRecord(1, temp, 0, temp.length);
            num = this.storedScore;
            writeInt(temp, num);
            this.recordStore.setRecord(2, temp, 0, temp.length);
            num = playerIndex;
            writeInt(temp, num);
            this.recordStore.setRecord(3, temp, 0, temp.length);

            for(num = 0; num < 10; ++num) {
                writeInt(temp, this.playerStatus[num]);
                this.recordStore.setRecord(4 + num, temp, 0, temp.length);
            }

            this.recordStore.closeRecordStore();
        } catch (RecordStoreException exception) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception closeException) {
            }
        }

    }

    // Big-endian 4-byte integer
    private final int readInt(byte[] buffer) {
        return (buffer[0] & 255) << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | buffer[3] & 255;
    }

    private final void writeInt(byte[] buffer, int value) {
        buffer[0] = (byte)(value >> 24 & 255);
        buffer[1] = (byte)(value >> 16 & 255);
        buffer[2] = (byte)(value >> 8 & 255);
        buffer[3] = (byte)(value >> 0 & 255);
    }

    public final void run() {
        while(true) {
            try {
                Thread.sleep(this.frameDelayMillis);
            } catch (InterruptedException exception) {
            }

            int num1 = 0;
            int num2 = 0;
            int num3 = 0;
            int num4 = 0;
            int num5 = 0;
            int num6 = 0;
            switch(this.phase) {
            case -2:
            case 2:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            default:
                break;
            case -1:
                if (System.currentTimeMillis() - this.frameTime >= 3000L) {
                    this.setState(0);
                }
                break;
            case 0:
                ++this.flashFrame;
                this.initGame();
                break;
            case 1:
                if (logoImage != null) {
                    logoImage = null;
                    System.gc();
                }
                break;
            case 3:
                if (this.frameCounter >= 20) {
                    this.frameCounter = 0;
                    this.playSound(0, -1);
                    this.setServeStates(4);
                    this.setState(4);
                } else {
                    ++this.frameCounter;
                }
                break;
            case 4:
                for(num1 = 0; num1 < 2; ++num1) {
                    switch(this.ballBounced[num1]) {
                    case 0:
                        ++this.carTicks[num1];
                        if (num1 == 0) {
                            num5 = (laneConfig[num1][0] + (bonusTable[this.levelIndex][0] + 1) * laneConfig[num1][2]) * 100;
                            num6 = (4 - bonusTable[this.levelIndex][0]) * laneConfig[num1][2] * 100;
                            num2 = 0;
                            if (this.currentPlayer2 != 0 || this.extraBonus != 0) {
                                if (this.currentPlayer2 == 1 && this.extraBonus == 1) {
                                    num2 = 0;
                                } else {
                                    num2 = num6;
                                }
                            }

                            if (this.carX[num1] - 900 > 0 + num5 + num2) {
                                this.carX[num1] -= 1500 / this.courtRects[num1][0];
                                if (this.carX[num1] - 900 < 0 + num5 + num2) {
                                    this.carX[num1] = 0 + num5 + num2 + 900;
                                }
                            }

                            if (this.actionHeld) {
                                if (this.carTicks[num1] >= this.courtRects[num1][0]) {
                                    this.setPlayerAction(num1, 0);
                                }

                                this.resetFirstPlayerState(0, this.animFrame);
                            } else {
                                // Without actionHeld, car 0 leaves this state after its tick limit:
                                // it goes to state 2 if currentPlayer2 is 0, otherwise to state 5.
                                if (this.carTicks[num1] >= this.courtRects[num1][0]) {
                                    if (num1 == this.currentPlayer2) {
                                        this.setPlayerAction(num1, 2);
                                    } else {
                                        this.setPlayerAction(num1, 5);
                                    }
                                }
                            }
                        } else if (this.carX[num1] > this.ballHeight) {
                            this.carX[num1] -= 1500 / this.courtRects[num1][0];
                            if (this.carX[num1] < this.ballHeight) {
                                this.carX[num1] = this.ballHeight;
                                this.setPlayerAction(num1, 2);
                            }
                        }
                        break;
                    case 1:
                        ++this.carTicks[num1];
                        if (num1 == 0) {
                            num5 = (laneConfig[num1][0] + (bonusTable[this.levelIndex][0] + 1) * laneConfig[num1][2]) * 100;
                            num6 = (4 - bonusTable[this.levelIndex][0]) * laneConfig[num1][2] * 100;
                            num2 = 0;
                            if (this.currentPlayer2 != 0 || this.extraBonus != 0) {
                                if (this.currentPlayer2 == 1 && this.extraBonus == 1) {
                                    num2 = 0;
                                } else {
                                    num2 = num6;
                                }
                            }

                            if (this.carX[num1] + 900 < 0 + num5 + num2 + num6) {
                                this.carX[num1] += 1500 / this.courtRects[num1][1];
                                if (this.carX[num1] + 900 > 0 + num5 + num2 + num6) {
                                    this.carX[num1] = 0 + num5 + num2 + num6 - 900;
                                }
                            }

                            if (this.actionHeld) {
                                if (this.carTicks[num1] >= this.courtRects[num1][1]) {
                                    this.setPlayerAction(num1, 1);
                                }

                                this.resetFirstPlayerState(1, this.animFrame);
                            } else {
                                if (this.carTicks[num1] >= this.courtRects[num1][1]) {
                                    if (num1 == this.currentPlayer2) {
                                        this.setPlayerAction(num1, 2);
                                    } else {
                                        this.setPlayerAction(num1, 5);
                                    }
                                }
                            }
                        } else if (this.carX[num1] < this.ballHeight) {
                            this.carX[num1] += 1500 / this.courtRects[num1][0];
                            if (this.carX[num1] > this.ballHeight) {
                                this.carX[num1] = this.ballHeight;
                                this.setPlayerAction(num1, 2);
                            }
                        }
                        break;
                    case 2:
                        ++this.carTicks[num1];
                        if (num1 == 0) {
                            if (this.carTicks[num1] >= this.courtRects[num1][2]) {
                                this.setPlayerAction(num1, 2);
                            } else if (this.actionHeld) {
                                this.resetFirstPlayerState(2, this.animFrame);
                            }
                        } else if (this.carX[num1] > this.ballHeight) {
                            this.setPlayerAction(num1, 0);
                        } else if (this.carX[num1] < this.ballHeight) {
                            this.setPlayerAction(num1, 1);
                        } else if (this.carTicks[num1] >= this.courtRects[num1][2]) {
                            this.setPlayerAction(num1, 3);
                        }
                        break;
                    case 3:
                        ++this.carTicks[num1];
                        this.hasPlayedRound = true;
                        if (num1 == 0) {
                            if (this.carTicks[num1] >= this.courtRects[num1][3]) {
                                this.setPlayerAction(num1, 2);
                            }
                        } else if (this.carTicks[num1] == frameTable[this.ballHit[1]]) {
                            this.setServeStates(5);
                            this.setState(5);
                        }
                        break;
                    case 4:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    default:
                        break;
                    case 5:
                        ++this.carTicks[num1];
                        if (num1 == 0 && this.actionHeld) {
                            this.resetFirstPlayerState(2, this.animFrame);
                        }
                    }
                }
                break;
            case 5:
                // Ball has left the court: hold briefly, then score the point and start the next one
                if (this.ballBounced[this.currentSide] != 4 && this.ballBounced[this.activeCar] != 4 && (this.cameraPosition + 400 < -2000 || this.cameraPosition > 19600 || this.cameraDistance > 25800 || this.faulted)) {
                    if (this.frameCounter == 0) {
                        this.updateScore(0);
                        this.paused = true;
                    }

                    if (!this.paused) {
                        if (this.inHelp) {
                            if (this.cellValues[0] == this.maxRounds || this.cellValues[1] == this.maxRounds) {
                                // Only a positive margin for side 0 goes to winMatch. Any other
                                // result goes to phase 6.
                                if (this.cellValues[0] - this.cellValues[1] > 0) {
                                    this.winMatch();
                                    break;
                                }

                                this.setState(6);
                                this.playSound(2, 1);
                                break;
                            }

                            this.switchSides();
                            this.updateServeSide(1);
                            ++this.currentSet;
                            this.inHelp = false;
                            this.scores[1] = 0;
                            this.scores[0] = 0;
                        } else if (this.currentSet == 11) {
                            if ((this.scores[0] + this.scores[1]) % 2 == 1) {
                                this.switchSides();
                            }

                            this.updateServeSide(2);
                        } else {
                            this.updateServeSide(0);
                        }

                        this.resetRally();
                        this.placePlayers();
                        this.setServeStates(4);
                        this.setState(4);
                        break;
                    }

                    if (!this.inHelp && (this.scores[0] >= 4 || this.scores[1] >= 4) && (this.modeOption == 0 || this.modeOption == 1 && Math.abs(this.scores[0] - this.scores[1]) >= 2)) {
                        this.updateScore(1);
                        this.inHelp = true;
                    }

                    if (this.frameCounter >= 30) {
                        this.paused = false;
                    } else if (this.cooldown == 3 && this.bonusCount == 1 && this.frameCounter >= 10) {
                        this.paused = false;
                    } else {
                        ++this.frameCounter;
                    }
                }

                // moveBall runs on every tick of this phase, including while paused and
                // before the ball is out.
                this.moveBall();

                for(num1 = 0; num1 < 2; ++num1) {
                    if (this.ballBounced[num1] == 4) {
                        ++this.carTicks[num1];
                        if (num1 == 0) {
                            // Car 0: on tick 1 frameCount is parked at -10000. Its x is captured
                            // on tick 2, the camera follows on ticks 2 to 9, and handlePlayerHit runs
                            // on tick 9.
                            if (this.carTicks[num1] <= 1) {
                                this.frameCount = -10000;
                            } else if (this.carTicks[num1] <= 9) {
                                if (this.carTicks[num1] == 2) {
                                    this.frameCount = this.carX[num1];
                                }

                                this.cameraDistance = this.carY[num1] - 100 * (44 + this.animTable[num1][this.carTicks[num1] - 2]);
                                this.cameraPosition = this.frameCount;
                                this.cameraTarget = this.carY[num1] - 300;
                                if (this.carTicks[num1] == 9) {
                                    this.handlePlayerHit(num1, 4);
                                }
                            }
                        } else if (this.carTicks[num1] <= 3) {
                            // Car 1 follows the same pattern three ticks later. It captures carX -
                            // 300 on tick 4, reads animTable[1][0..6] on ticks 4 to 10, and calls
                            // handlePlayerHit on tick 10.
                            this.frameCount = -10000;
                        } else if (this.carTicks[num1] <= 10) {
                            if (this.carTicks[num1] == 4) {
                                this.frameCount = this.carX[num1] - 300;
                            }

                            this.cameraDistance = this.carY[num1] - 100 * (29 + this.animTable[num1][this.carTicks[num1] - 4]);
                            this.cameraPosition = this.frameCount;
                            this.cameraTarget = this.carY[num1];
                            if (this.carTicks[num1] == 10) {
                                this.handlePlayerHit(num1, 4);
                            }
                        }

                        if (this.carTicks[num1] >= this.courtRects[num1][4]) {
                            this.setPlayerAction(num1, 5);
                        }
                    } else if (this.ballBounced[num1] == 14) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2) {
                            if (this.slideContinues[num1]) {
                                this.setPlayerAction(num1, 10);
                            } else {
                                this.setPlayerAction(num1, 5);
                            }
                        } else if (this.carTicks[num1] == this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2 - 1) {
                            this.carX[num1] -= 500;
                        } else if (this.carTicks[num1] != this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2 - 2 && this.carTicks[num1] != this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2 - 3) {
                            if (this.carTicks[num1] >= 2) {
                                this.carX[num1] -= 200;
                            }
                        } else {
                            this.carX[num1] -= 500;
                        }
                    } else if (this.ballBounced[num1] == 15) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2) {
                            if (this.slideContinues[num1]) {
                                this.setPlayerAction(num1, 11);
                            } else {
                                this.setPlayerAction(num1, 5);
                            }
                        } else if (this.carTicks[num1] == this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2 - 1) {
                            this.carX[num1] += 500;
                        } else if (this.carTicks[num1] != this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2 - 2 && this.carTicks[num1] != this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2 - 3) {
                            if (this.carTicks[num1] >= 2) {
                                this.carX[num1] += 200;
                            }
                        } else {
                            this.carX[num1] += 500;
                        }
                    } else if (this.ballBounced[num1] == 10) {
                        ++this.carTicks[num1];
                        // A slide that continues moves from state 10 to 7 and from state 11 to 6.
                        // Otherwise the player goes to 5.
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]]) {
                            if (this.slideContinues[num1]) {
                                this.setPlayerAction(num1, 7);
                            } else {
                                this.setPlayerAction(num1, 5);
                            }
                        }
                    } else if (this.ballBounced[num1] == 11) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]]) {
                            if (this.slideContinues[num1]) {
                                this.setPlayerAction(num1, 6);
                            } else {
                                this.setPlayerAction(num1, 5);
                            }
                        }
                    } else if (this.ballBounced[num1] == 25) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionDuration[num1]) {
                            this.setPlayerAction(num1, 5);
                        } else if (this.carTicks[num1] > this.actionParam[num1]) {
                            this.carX[num1] -= 300;
                        } else if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                            this.carX[num1] += this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][5] * 100);
                            this.carY[num1] += this.centerY2 - (this.counters[num1] - 400);
                            this.handlePlayerHit(num1, this.ballBounced[num1]);
                        }
                    } else if (this.ballBounced[num1] == 26) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionDuration[num1]) {
                            this.setPlayerAction(num1, 5);
                        } else if (this.carTicks[num1] > this.actionParam[num1]) {
                            this.carX[num1] += 300;
                        } else if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                            this.carX[num1] += this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][6] * 100);
                            this.carY[num1] += this.centerY2 - (this.counters[num1] - 400);
                            this.handlePlayerHit(num1, this.ballBounced[num1]);
                        }
                    } else if (this.ballBounced[num1] == 24) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                            this.setPlayerAction(num1, 5);
                        } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                            this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][4] * 100)) / this.actionParam[num1];
                            this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                            if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                this.handlePlayerHit(num1, this.ballBounced[num1]);
                            }
                        }
                    } else if (this.ballBounced[num1] != 18 && this.ballBounced[num1] != 20) {
                        if (this.ballBounced[num1] != 19 && this.ballBounced[num1] != 21) {
                            if (this.ballBounced[num1] == 22) {
                                ++this.carTicks[num1];
                                if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                                    this.setPlayerAction(num1, 5);
                                } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                                    this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][2] * 100)) / this.actionParam[num1];
                                    this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                                    if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                        this.handlePlayerHit(num1, this.ballBounced[num1]);
                                    }
                                }
                            } else if (this.ballBounced[num1] == 23) {
                                ++this.carTicks[num1];
                                if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                                    this.setPlayerAction(num1, 5);
                                } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                                    this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][3] * 100)) / this.actionParam[num1];
                                    this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                                    if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                        this.handlePlayerHit(num1, this.ballBounced[num1]);
                                    }
                                }
                            }
                        } else {
                            ++this.carTicks[num1];
                            if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                                this.setPlayerAction(num1, 5);
                            } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                                this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][1] * 100)) / this.actionParam[num1];
                                this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                                if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                    this.handlePlayerHit(num1, this.ballBounced[num1]);
                                }
                            }
                        }
                    } else {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                            this.setPlayerAction(num1, 5);
                        } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                            this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][0] * 100)) / this.actionParam[num1];
                            this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                            if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                this.handlePlayerHit(num1, this.ballBounced[num1]);
                            }
                        }
                    }

                    // States 5 to 9 move the player: player 1 through updateOpponentMove, player 0
                    // through updateChasePlayer.
                    if (this.ballBounced[num1] >= 5 && this.ballBounced[num1] <= 9) {
                        if (num1 == 1) {
                            this.updateOpponentMove();
                        } else {
                            if (this.currentSide == 0) {
                                for(int num7 = 1; num7 < this.colValues[0] + this.colValues[1]; ++num7) {
                                    if (Math.abs(this.carY[0] - this.animFrames[num7 - 1] - 700) <= 800) {
                                        this.centerX2 = this.history[num7 - 1];
                                        this.centerY2 = this.animFrames[num7 - 1];
                                        this.interceptSteps = num7 + 2;
                                        if (Math.abs(this.carX[0] - this.history[num7 - 1]) <= 1500) {
                                            this.centerX2 = this.history[num7 - 1];
                                            this.centerY2 = this.animFrames[num7 - 1];
                                            this.interceptSteps = num7 + 2;
                                        }
                                    }
                                }
                            }

                            this.updateChasePlayer();
                        }
                    }

                    if (this.ballBounced[num1] >= 5 && this.ballBounced[num1] <= 17) {
                        if (num1 == 0) {
                            this.planPlayerShot();
                        } else {
                            this.planCpuShot();
                        }
                    }

                    // executePendingShot runs once per car, so twice per tick, while
                    // updateTimers runs once per tick.
                    this.executePendingShot();
                    if (num1 == 0) {
                        this.updateTimers();
                    }
                }
                break;
            case 6:
                ++this.frameCounter;
                if (this.frameCounter > 60) {
                    this.resetMatch();
                    this.frameCounter = 0;
                    this.setState(PHASE_SCORE_SCREEN);
                }
                break;
            case 7:
            case 8:
                ++this.frameCounter;
                break;
            case 9:
                ++this.frameCounter;
                break;
            case 10:
                if (this.keyDown) {
                    // Scrolls one step per tick for as long as keyDown stays true. keyCode 6
                    // scrolls down and 1 scrolls up.
                    if (this.keyCode == 6) {
                        this.currentMenu.scrollDown();
                    } else {
                        if (this.keyCode == 1) {
                            this.currentMenu.scrollUp();
                        }
                    }
                }
                break;
            case 13:
                if (this.keyDown) {
                    if (this.keyCode == 6) {
                        this.hud.scrollDown();
                    } else if (this.keyCode == 1) {
                        this.hud.scrollUp();
                    }
                }
                break;
            case 14:
                if (gameMode == 1) {
                    ++this.frameCounter;
                }

                if (gameMode == 3) {
                    if (this.score == this.MODE_PLAY) {
                        ++this.flashFrame;
                        num3 = levelPositions[playerIndex << 1] - levelPositions[opponentIndex << 1];
                        num4 = levelPositions[(playerIndex << 1) + 1] - levelPositions[(opponentIndex << 1) + 1];
                        num5 = this.flashFrame;
                        // The marker moves one unit per tick along x toward the opponent's
                        // position, leftward when the player's x is the larger. projectY
                        // supplies y.
                        if (num3 > 0) {
                            num5 = -this.flashFrame;
                        }

                        this.ballX = 0 + levelPositions[playerIndex << 1] + num5;
                        this.ballY = this.projectY(8, num4, num3, this.ballX, levelPositions[playerIndex << 1], levelPositions[(playerIndex << 1) + 1]);
                        if (num4 < 0) {
                            if (this.ballY >= levelPositions[(opponentIndex << 1) + 1]) {
                                this.score = this.MODE_PAUSE;
                                this.flashFrame = 0;
                            }
                        } else if (this.ballY <= levelPositions[(opponentIndex << 1) + 1]) {
                            this.score = this.MODE_PAUSE;
                            this.flashFrame = 0;
                        }
                    } else if (this.score == this.MODE_PAUSE) {
                        ++this.flashFrame;
                        if (this.flashFrame >= this.MODE_LIMIT) {
                            this.setState(PHASE_LOADING);
                            this.stopSound();
                        }
                    }
                }
                break;
            case PHASE_LOADING:
                ++this.flashFrame;
                if (this.flashFrame > 2) {
                    this.loadSpriteImages();
                    this.setState(PHASE_HELP);
                }
                break;
            case PHASE_SCORE_SCREEN:
                ++this.flashFrame;
                if (this.flashFrame > 60) {
                    this.flashFrame = 0;
                    this.stopSound();
                    this.setState(2);
                }
            }

            this.repaint();
        }
    }

    private final void winMatch() {
        savedScore += courtPoints[opponentIndex][cellValues[0] - cellValues[1]];
        updateRank();
        savedScore += courtPoints[opponentIndex][7];
        updateRank();
        storedScore = savedScore;
        baseX = 0;
        playerStatus[opponentIndex] = 2;
        // Saved before the reset, so the new storedScore and playerStatus[opponentIndex] = 2 reach
        // records 2 and 4 + opponentIndex.
        saveState();
        resetRally();
        placePlayers();
        setState(PHASE_STATS_HELP);
        playSound(4, 1);
    }
	private int menuCursor;

	// Maps savedScore onto one of 17 bands, highest score first
	private final void updateRank() {
		// Bands are not even: most are 160 wide, but 900-1159 and 480-739 span 260 and 260-319
		// only 60. A negative savedScore leaves ballHit[0] unchanged.
		if (savedScore >= 2600) {
			ballHit[0] = 0; return;
		}
		if (savedScore >= 2440) {
			ballHit[0] = 1; return;
		}
		if (savedScore >= 2280) {
			ballHit[0] = 2; return;
		}
		if (savedScore >= 2120) {
			ballHit[0] = 3; return;
		}
		if (savedScore >= 1960) {
			ballHit[0] = 4; return;
		}
		if (savedScore >= 1800) {
			ballHit[0] = 5; return;
		}
		if (savedScore >= 1640) {
			ballHit[0] = 6; return;
		}
		if (savedScore >= 1480) {
			ballHit[0] = 7; return;
		}
		if (savedScore >= 1320) {
			ballHit[0] = 8; return;
		}
		if (savedScore >= 1160) {
			ballHit[0] = 9; return;
		}
		if (savedScore >= 900) {
			ballHit[0] = 10; return;
		}
		if (savedScore >= 740) {
			ballHit[0] = 11; return;
		}
		if (savedScore >= 480) {
			ballHit[0] = 12; return;
		}
		if (savedScore >= 320) {
			ballHit[0] = 13; return;
		}
		if (savedScore >= 260) {
			ballHit[0] = 14; return;
		}
		if (savedScore >= 100) {
			ballHit[0] = 15; return;
		}
		if (savedScore >= 0) {
			ballHit[0] = 16; return;
		}
	}

	private final void setState(int newPhase) {
		// 16 returns to the previous state
		if (newPhase == 16) {
			phase = courtTop;
			courtTop = courtWidth;
		} else {
			courtWidth = courtTop;
			courtTop = phase;
			phase = newPhase;
		}

		flashFrame = 0;
		resetMarker();
		switch (phase) {
			default: break;

			case -1: frameTime = System.currentTimeMillis(); break;

			case 2: resetMarker(); break;

			case 10: menuCursor = 0; break;

			case 14:
				if (gameMode == 0) {
					if (countWonTournaments() > 0 && countWonTournaments() < 10) {
						continueEnabled = false;
					} else {
						continueEnabled = true;
					}
				}
				break;

			case 15: stopSound(); break;
		}

		this.repaint();
	}

	public final void loadLogo() {
		try {
			logoImage = Image.createImage("/monternet.png");
		} catch (Exception e) {
		}
	}

	public final void loadPartnerLogo() {
		try {
			Image.createImage("/com2us.png");
		} catch (Exception e) {
		}
	}

	public final void loadBaseImages() {
		for (int i = 0; i < imageNames2.length; i++) {
			cardImages[i] = loadImage(imageNames2[i]);
		}
	}

	public final void loadSpriteImages() {
		String s = null;
		int rand = randomInt(4);

		for (int i = 0; i < p1Frames.length; i++) {
			s = p1AnimNames[i];
			if (rand != 0) {
				s = new StringBuffer(String.valueOf(s)).append("_0").append(rand).toString();
			}
			p1Frames[i] = loadImage(s);
		}

		rand = randomInt(4);
		for (int i = 0; i < bodyImages.length; i++) {
			s = p2AnimNames[i];
			if (rand != 0) {
				s = new StringBuffer(String.valueOf(s)).append("_0").append(rand).toString();
			}
			bodyImages[i] = loadImage(s);
		}
	}

	private final void handlePlayerHit(int side, int check) {
		if (side == currentSide && cooldown == 0
				&& !paused) {
			if (hitCount == 1
					&& currentIndex == 0) {
				cooldown = 4;
			}

			activeCar = currentSide;
			currentSide = (side == 0) ? 1 : 0;
			hitCount += 1;

			// Order matters: rollShotOutcome reads the courtHeightPx chosen here and may overwrite
			// the actionCode set by setShotType.
			chooseShot(side, check);
			setShotType(check);
			rollShotOutcome(side, check);
			planShot(side, check);

			if (activeCar == 1) {
				centerX = 8800;

				if (flipDirection) {
					centerY = (laneConfig[1][1] + laneConfig[1][3] * 2)
							* 100;
				} else {
					centerY = (laneConfig[1][1] - laneConfig[1][3] * 2)
							* 100;
				}
			}
			return;
		}
	}

	private final int getCourtSegment(int side) {
		for (int i = bonusTable[levelIndex][0] + 1; i < bonusTable[levelIndex][1]; i++) {
			if ((laneConfig[side][0] + i * laneConfig[side][2]) * 100 <= carX[side]
					&& (laneConfig[side][0] + (i + 1)
					* laneConfig[side][2]) * 100 > carX[side]) {
				return i;
			}
		}
		if ((laneConfig[side][0] + (bonusTable[levelIndex][0] + 1)
				* laneConfig[side][2]) * 100 > carX[side]) {
			return bonusTable[levelIndex][0] + 1;
		}
		if ((laneConfig[side][0] + bonusTable[levelIndex][1]
				* laneConfig[side][2]) * 100 <= carX[side])
		{
			return bonusTable[levelIndex][1] - 1;
		}

		return 0;
	}

	private final void chooseShot(int side, int action) {
		if (side == 0) {
			// Keys 7, * or 1 give 0; otherwise 9, # or 3 give 2; else 1.
			if (!key7Held && !key42Held
					&& !key1Held) {
				if (key9Held || key35Held
						|| key3Held) {
					moveType = 2;
				} else {
					moveType = 1;
				}
			} else {
				moveType = 0;
			}

			switch (action) {
				default:
					// moveType 1 adds no offset; e.g. stepTimer 4 and moveType 2 move two slots
					// forward, moveType 0 two back.
					courtHeightPx = getCourtSegment(side) + (moveType - 1) * (stepTimer * 2 / 3);

					if (courtHeightPx < bonusTable[levelIndex][0] + 1) {
						courtHeightPx = bonusTable[levelIndex][0] + 1;
					} else
					if (courtHeightPx > bonusTable[levelIndex][1] - 1) {
						courtHeightPx = bonusTable[levelIndex][1] - 1;
					}
					return;

				case 4:
					courtHeightPx = moveType + 2;
					if (extraBonus == 0) {
						courtHeightPx += 3;
					}
			}
		} else {
			int r = Math.abs(random.nextInt()) % 101;
			int slot1 = getCourtSegment(1);
			int slot0 = getCourtSegment(0);

			switch (action) {
				default:
					break;

				case 4:
					if (r <= shotWeights[ballHit[side]][0]) {
						courtHeightPx = 2;
					} else
					if (r <= shotWeights[ballHit[side]][1]) {
						courtHeightPx = 3;
					} else
					if (r <= shotWeights[ballHit[side]][2]) {
						courtHeightPx = 4;
					}
					if (extraBonus == 0) {
						courtHeightPx += 3;
					}
					break;

				case 18: case 19: case 20: case 21: case 25: case 26:
					if (r <= charTable[ballHit[side]][0]) {
						if (slot0 < 4) {
							courtHeightPx = slot0 + actionParam[side];
						} else
						if (slot0 > 5) {
							courtHeightPx = slot0 - actionParam[side];
						} else
						if (slot1 < 5) {
							courtHeightPx = slot1 - actionParam[side];
						} else {
							courtHeightPx = slot1 + actionParam[side];
						}
					} else
					if (r <= charTable[ballHit[side]][1]) {
						courtHeightPx = slot0;
					} else
					if (r <= charTable[ballHit[side]][2]) {
						courtHeightPx = 2 + Math.abs(random.nextInt()) % 2;
					} else
					if (r <= charTable[ballHit[side]][3]) {
						courtHeightPx = 4 + Math.abs(random.nextInt()) % 2;
					} else
					if (r <= charTable[ballHit[side]][4]) {
						courtHeightPx = 6 + Math.abs(random.nextInt()) % 2;
					}
					break;

				case 22: case 23:
					if (r <= powerTable[ballHit[side]][0]) {
						if (slot0 < 4) {
							courtHeightPx = slot0 + actionParam[side];
						} else
						if (slot0 > 5) {
							courtHeightPx = slot0 - actionParam[side];
						} else
						if (slot1 < 5) {
							courtHeightPx = slot1 - actionParam[side];
						} else {
							courtHeightPx = slot1 + actionParam[side];
						}
					} else
					if (r <= powerTable[ballHit[side]][1]) {
						courtHeightPx = slot0;
					} else
					if (r <= powerTable[ballHit[side]][2]) {
						courtHeightPx = 2 + Math.abs(random.nextInt()) % 2;
					} else
					if (r <= powerTable[ballHit[side]][3]) {
						courtHeightPx = 4 + Math.abs(random.nextInt()) % 2;
					} else
					if (r <= powerTable[ballHit[side]][4]) {
						courtHeightPx = 6 + Math.abs(random.nextInt()) % 2;
					}
					break;

				case 24:
					if (r <= SCORE_TABLE[ballHit[side]][0]) {
						if (slot0 < 4) {
							courtHeightPx = slot0 + actionParam[side];
						} else
						if (slot0 > 5) {
							courtHeightPx = slot0 - actionParam[side];
						} else
						if (slot1 < 5) {
							courtHeightPx = slot1 - actionParam[side];
						} else {
							courtHeightPx = slot1 + actionParam[side];
						}
					} else
					if (r <= SCORE_TABLE[ballHit[side]][1]) {
						courtHeightPx = slot0;
					} else
					if (r <= SCORE_TABLE[ballHit[side]][2]) {
						courtHeightPx = 2 + Math.abs(random.nextInt()) % 2;
					} else
					if (r <= SCORE_TABLE[ballHit[side]][3]) {
						courtHeightPx = 4 + Math.abs(random.nextInt()) % 2;
					} else
					if (r <= SCORE_TABLE[ballHit[side]][4]) {
						courtHeightPx = 6 + Math.abs(random.nextInt()) % 2;
					}
					break;

			}

			if (courtHeightPx < bonusTable[levelIndex][0] + 1) {
				courtHeightPx = bonusTable[levelIndex][0] + 1;
			} else
			if (courtHeightPx > bonusTable[levelIndex][1] - 1) {
				courtHeightPx = bonusTable[levelIndex][1] - 1;
			}
		}
	}

	private final void setShotType(int action) {
		switch (action) {
			case 4:
			case 20:
			case 21:
				actionCode = 0;
				break;

			case 18:
			case 19:
			case 25:
			case 26:
				actionCode = 1;
				break;

			case 22:
			case 23:
			case 24:
				actionCode = 2;
				break;

		}
	}

	private final void rollShotOutcome(int side, int action) {
		int r = Math.abs(random.nextInt()) % 1001;
		int bonusRange = 0;
		if (hitCount >= DIFFICULTY_LEVELS[ballHit[side]]) {
			bonusRange = (hitCount - DIFFICULTY_LEVELS[ballHit[side]]) * 10;
			if (side == 0) {
				bonusRange = 0;
			}
		}

		switch (action) {
			default:
				break;

			case 18: case 19: case 20: case 21: case 25: case 26:
				if (r <= charTable[ballHit[side]][5] + bonusRange
						/ 2) {
					actionCode = -1;
					cooldown = 1;
				} else
				if (r <= charTable[ballHit[side]][6] + bonusRange) {
					if (courtHeightPx == bonusTable[levelIndex][0] + 1) {
						courtHeightPx = bonusTable[levelIndex][0];
					} else
					if (courtHeightPx == bonusTable[levelIndex][1] - 1) {
						courtHeightPx = bonusTable[levelIndex][1];
					} else {
						actionCode = 3;
					}
					cooldown = 2;
				}
				break;

			case 22: case 23:
				if (r <= powerTable[ballHit[side]][5] + bonusRange
						/ 2) {
					actionCode = 1;
				} else
				if (r <= powerTable[ballHit[side]][6] + bonusRange) {
					if (courtHeightPx == bonusTable[levelIndex][0] + 1) {
						courtHeightPx = bonusTable[levelIndex][0];
					} else
					if (courtHeightPx == bonusTable[levelIndex][1] - 1) {
						courtHeightPx = bonusTable[levelIndex][1];
					} else {
						actionCode = 3;
					}
					cooldown = 2;
				}
				break;

			case 24:
				if (r <= SCORE_TABLE[ballHit[side]][5] + bonusRange
						/ 2) {
					actionCode = -1;
					cooldown = 1;
				} else
				if (r <= SCORE_TABLE[ballHit[side]][6] + bonusRange) {
					if (courtHeightPx == bonusTable[levelIndex][0] + 1) {
						courtHeightPx = bonusTable[levelIndex][0];
					} else
					if (courtHeightPx == bonusTable[levelIndex][1] - 1) {
						courtHeightPx = bonusTable[levelIndex][1];
					} else {
						actionCode = 3;
					}
					cooldown = 2;
				}
				break;

			case 4:
			{
				if (r <= shotWeights[ballHit[side]][3]) {
					actionCode = -1;
					cooldown = 3;
					bonusCount += 1;
				} else
				if (r <= shotWeights[ballHit[side]][4]) {
					actionCode = 2;
					cooldown = 3;
					bonusCount += 1;
				}
				break;
			}
		}
	}

	private final boolean isInStrokeZone(int side, int x, int y) {
		if (side == 0) {
			if (Math.abs(x - centerX2) <= 2000
					&& Math.abs((y - centerY2) - 700) <= 800) {
				return true;
			}
		} else if (Math.abs(x - centerX2) <= 1000
				&& Math.abs((y - centerY2) - 700) <= 800) {
			return true;
		}
		return false;
	}

	private final boolean isInJumpZone(int side, int x, int y) {
		if (side == 0) {
			if (Math.abs(x - centerX2) <= 4000
					&& Math.abs((centerY2 + 700) - y) <= 1200) {
				return true;
			}
		} else if (Math.abs(x - centerX2) <= 3000
				&& Math.abs((centerY2 + 700) - y) <= 1200) {
			return true;
		}
		return false;
	}

	private final boolean isInOverheadZone(int side, int x, int y) {
		if (side == 0) {
			if (Math.abs(x - centerX2) <= 2000
					&& Math.abs((centerY2 + 700) - y) <= 1200 &&
					ballHeightAt(distance[currentIndex] + 2) >= 3000
					&& ballHeightAt(distance[currentIndex]
					+ 2) <= 6500) {
				return true;
			}
		} else if (Math.abs(x - centerX2) <= 1000
				&& Math.abs((centerY2 + 700) - y) <= 1200 &&
				ballHeightAt(distance[currentIndex] + 2) >= 2500
				&& ballHeightAt(distance[currentIndex]
				+ 2) <= 5000) {
			return true;
		}
		return false;
	}

	private final boolean canReachBall(int targetX, int targetY) {
		if (Math.abs(targetX - centerX2) <= SPEED_TABLE[0][0]
				* 100
				&& Math.abs((centerY2 + (7
				- SPEED_TABLE[0][1] / 3)
				* 100) - targetY) <= SPEED_TABLE[0][1]
				* 100) {
			if (Math.abs(targetX - centerX2) > SPEED_TABLE[ballHit[1]][0] * 100
					|| Math.abs((centerY2 + (7
					- SPEED_TABLE[ballHit[1]][1] / 3)
					* 100) - targetY) > SPEED_TABLE[ballHit[1]][1]
					* 100) {
				if (Math.abs(random.nextInt()) % 101 <= 50 + (ballHit[1] - 2)) {
					hitCount = 100;
				}
			}
			return true;
		}
		return false;
	}

	private final int getCourtZone(int side) {
		if (side == 0) {
			if (carY[side] > 12000
					&& carY[side] < (0 + laneConfig[side][1])
					* 100) {
				return 0;
			}
			if (carY[side] > (0 + laneConfig[side][1])
					* 100
					&& carY[side] < (0 + laneConfig[side][1] - laneConfig[side][3])
					* 100) {
				return 1;
			}
			if (carY[side] > (0 + laneConfig[side][1] - laneConfig[side][3])
					* 100
					&& carY[side] < (0 + laneConfig[side][1] - laneConfig[side][3] * 2)
					* 100) {
				return 2;
			}
		} else {
			if (carY[side] < 12000
					&& carY[side] > (0 + laneConfig[side][1])
					* 100) {
				return 0;
			}
			if (carY[side] < (0 + laneConfig[side][1])
					* 100
					&& carY[side] > (0 + laneConfig[side][1] - laneConfig[side][3])
					* 100) {
				return 1;
			}
			if (carY[side] < (0 + laneConfig[side][1] - laneConfig[side][3])
					* 100
					&& carY[side] > (0 + laneConfig[side][1] - laneConfig[side][3] * 2)
					* 100) {
				return 2;
			}
		}
		return 2;
	}
    private boolean roundLost = false;
    private int roundState;
    private int[] segmentFlags;
    private int[][] gridTable;
    public int flagAz;


    private final void planShot(int player, int action) {
        netY = 0;
        currentIndex = 0;
        int xOrigin = laneConfig[currentSide][0]*100;
        int xStep = laneConfig[currentSide][2]*100;
        int yOrigin = laneConfig[currentSide][1]*100;
        int yStepNeg = laneConfig[currentSide][3]*-1*100;
        int yStep = laneConfig[currentSide][3]*100;
        int yDir = yStep > 0 ? 1 : -1;
        int speedIdx;
        if (currentSide == 1 && action == 4) {
            if (!key7Held && !key42Held && !key1Held) {
                if (!key9Held && !key35Held && !key3Held) {
                    ballPosX[netY] = xOrigin + xStep*courtHeightPx + Math.abs(random.nextInt())%xStep;
                } else {
                    // The offset ramps with stepTimer. With xStep 1400, tick 0 gives 350 and tick
                    // 6 gives 1400. From tick 8 the position snaps to a whole column and cooldown
                    // 3 is set, which advanceSegment treats as a fault on the first bounce.
                    ballPosX[netY] = xOrigin + xStep*courtHeightPx + xStep*(1+stepTimer/2)/4;
                    if (stepTimer >= 8) {
                        ballPosX[netY] = xOrigin + xStep*(courtHeightPx+2);
                        cooldown = 3;
                        ++bonusCount;
                    }
                }
            } else {
                ballPosX[netY] = xOrigin + xStep*(courtHeightPx+1) - xStep*(1+stepTimer/2)/4;
                if (stepTimer >= 8) {
                    ballPosX[netY] = xOrigin + xStep*(courtHeightPx-1);
                    cooldown = 3;
                    ++bonusCount;
                }
            }
        } else {
            ballPosX[netY] = xOrigin + xStep*courtHeightPx + Math.abs(random.nextInt())%xStep;
        }

        if (currentSide == 1 && (action == 20 || action == 21)) {
            ballPosY[netY] = yOrigin + yStepNeg*actionCode + yStep*(1+forehandTimer/2)/4;
        } else if (currentSide == 1 && (action == 22 || action == 23)) {
            ballPosY[netY] = yOrigin + yStepNeg*(actionCode-1) - yStep*(1+lobTimer/2)/4;
            if (lobTimer >= 8) {
                cooldown = 2;
            }
        } else {
            ballPosY[netY] = yOrigin + yStepNeg*actionCode + Math.abs(random.nextInt())%yStep*yDir;
        }

        switch(action) {
            case 4:
                opponentPosX[netY] = (moveTable2[ballHit[currentPlayer2]][0] + aiDelay/2)*100;
                if (bounceY == 0 && player == 0 && Math.abs(random.nextInt())%101 <= lobRange[ballHit[player]]) {
                    opponentPosX[netY] += 300;
                    debugMode = true;
                }
                break;
            case 18:
            case 19:
                if (currentSide == 1) {
                    opponentPosX[netY] = (moveTable2[ballHit[player]][1] + (1+strokeTimer/2)*2/3)*100;
                } else {
                    if (ballHit[player] == 0 && countWonTournaments() >= 3 && countWonTournaments() <= 4) {
                        opponentPosX[netY] = (moveTable2[ballHit[player]][1] - 1 + actionParam[player]*2/3)*100;
                    } else {
                        opponentPosX[netY] = (moveTable2[ballHit[player]][1] + actionParam[player]*2/3)*100;
                    }
                    speedIdx = getCourtZone(activeCar);
                    if (speedIdx == 0) {
                        opponentPosX[netY] -= 200;
                    }
                }
                if (player == 0) {
                    opponentPosX[netY] += 200;
                }
                break;
            case 20:
            case 21:
                opponentPosX[netY] = moveTable2[ballHit[player]][2]*100;
                break;
            case 22:
            case 23:
                opponentPosX[netY] = moveTable2[ballHit[player]][3]*100;
                break;
            case 24:
                if (currentSide == 1) {
                    opponentPosX[netY] = (moveTable2[ballHit[player]][4] + (1+strokeTimer/2)*2/3)*100;
                } else {
                    opponentPosX[netY] = (moveTable2[ballHit[player]][4] + actionParam[player]*2/3)*100;
                }
                break;
            case 25:
            case 26:
                opponentPosX[netY] = moveTable2[ballHit[player]][2]*100;
                if (player == 0) {
                    opponentPosX[netY] += 200;
                }
        }

        speedIdx = distance(cameraPosition, cameraTarget, ballPosX[netY], ballPosY[netY]);
        accelTable[netY] = opponentPosX[netY]*(ballPosX[netY]-cameraPosition)/speedIdx;
        decelTable[netY] = opponentPosX[netY]*(ballPosY[netY]-cameraTarget)/speedIdx;
        segmentFlags[netY] = 1;
        colValues[netY] = speedIdx/opponentPosX[netY] + 1;
        if (durations[netY] == 0) {
            durations[netY] = 100;
        }

        switch(action) {
            case 4:
                durations[netY] = 6000;
                driftTable[netY] = 100;
                if (currentSide == 1 && cameraTarget + colValues[netY]*decelTable[netY] < laneConfig[currentSide][1]*100) {
                    --colValues[netY];
                } else if (currentSide == 0 && cameraTarget + colValues[netY]*decelTable[netY] > laneConfig[currentSide][1]*100) {
                    --colValues[netY];
                }
                break;
            case 18:
            case 19:
                durations[netY] = cameraTarget - cameraDistance;
                if (actionCode == 3) {
                    driftTable[netY] = 4000;
                } else {
                    speedIdx = getCourtZone(activeCar);
                    if (speedIdx == 0) {
                        driftTable[netY] = 1500;
                    } else {
                        driftTable[netY] = 2000;
                    }
                }

                if (currentSide == 1 && cameraTarget + colValues[netY]*decelTable[netY] < (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                } else if (currentSide == 0 && cameraTarget + colValues[netY]*decelTable[netY] > (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                }
                break;
            case 20:
            case 21:
                durations[netY] = cameraTarget - cameraDistance;
                if (actionCode == 3) {
                    driftTable[netY] = 4000;
                } else {
                    speedIdx = getCourtZone(activeCar);
                    if (speedIdx == 0) {
                        driftTable[netY] = 1500;
                    } else {
                        driftTable[netY] = 2500;
                    }
                }
                break;
            case 22:
            case 23:
                durations[netY] = cameraTarget - cameraDistance;
                driftTable[netY] = 8000;
                if (currentSide == 1 && cooldown != 2 && cameraTarget + colValues[netY]*decelTable[netY] < (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                } else if (currentSide == 0 && cameraTarget + colValues[netY]*decelTable[netY] > (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                }
                break;
            case 24:
                durations[netY] = cameraTarget - cameraDistance;
                driftTable[netY] = 100;
                if (currentSide == 1 && cameraTarget + colValues[netY]*decelTable[netY] < (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                } else if (currentSide == 0 && cameraTarget + colValues[netY]*decelTable[netY] > (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                }
                break;
            case 25:
            case 26:
                durations[netY] = cameraTarget - cameraDistance;
                if (actionCode == 3) {
                    driftTable[netY] = 4000;
                } else {
                    speedIdx = getCourtZone(activeCar);
                    if (speedIdx == 0) {
                        driftTable[netY] = 1500;
                    } else if (cooldown != 1) {
                        driftTable[netY] = 4000;
                    } else {
                        driftTable[netY] = 2000;
                    }
                }

                if (currentSide == 1 && cameraTarget + colValues[netY]*decelTable[netY] < (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                } else if (currentSide == 0 && cameraTarget + colValues[netY]*decelTable[netY] > (laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100) {
                    --colValues[netY];
                }
        }

        if (cameraPosition + colValues[netY]*accelTable[netY] < (laneConfig[currentSide][0]+(bonusTable[levelIndex][0]+1)*laneConfig[currentSide][2])*100 || cameraPosition + colValues[netY]*accelTable[netY] > (laneConfig[currentSide][0]+(bonusTable[levelIndex][1]-1)*laneConfig[currentSide][2])*100) {
            --colValues[netY];
        }

        ballPosX[netY] = cameraPosition + accelTable[netY]*colValues[netY];
        ballPosY[netY] = cameraTarget + decelTable[netY]*colValues[netY];
        ballVelX[netY] = ballPosX[netY] - cameraPosition;
        ballVelY[netY] = ballPosY[netY] - cameraTarget;

        // Add bounce segments while the ball stays within the playfield
        while(ballPosX[netY] > -2000 && ballPosX[netY] + 400 < 19600 && ballPosY[netY] > 2500 && ballPosY[netY] + 400 < 20800 && netY < 4) {
            ++netY;
            durations[netY] = 0;
            if (currentSide == 1) {
                opponentPosX[netY] = opponentPosX[netY-1]/2;
                if (opponentPosX[netY] < 200) {
                    opponentPosX[netY] = 200;
                }
                if (action == 4) {
                    driftTable[netY] = durations[netY-1]/4;
                } else {
                    driftTable[netY] = driftTable[netY-1]/2;
                }
            } else {
                if (action != 20 && action != 21) {
                    opponentPosX[netY] = opponentPosX[netY-1];
                } else {
                    opponentPosX[netY] = opponentPosX[netY-1]*2/3;
                    if (opponentPosX[netY] < 200) {
                        opponentPosX[netY] = 200;
                    }
                }

                if (action == 4) {
                    driftTable[netY] = durations[netY-1]/3;
                } else {
                    driftTable[netY] = driftTable[netY-1]*2/3;
                }
            }

            if (netY == 1 && (action == 4 || action == 18 || action == 19 || action == 24)) {
                opponentPosX[netY] += (1-courtType[opponentIndex])*3*100;
            }

            ballPosX[netY] = ballPosX[netY-1] + ballVelX[netY-1]/2;
            if (action != 20 && action != 21) {
                ballPosY[netY] = ballPosY[netY-1] + ballVelY[netY-1]*(3-currentSide)/3;
            } else {
                ballPosY[netY] = ballPosY[netY-1] + ballVelY[netY-1]*(3-currentSide)*2/9;
            }

            ballVelX[netY] = ballPosX[netY] - ballPosX[netY-1];
            ballVelY[netY] = ballPosY[netY] - ballPosY[netY-1];
            speedIdx = distance(ballPosX[netY-1], ballPosY[netY-1], ballPosX[netY], ballPosY[netY]);
            accelTable[netY] = opponentPosX[netY]*(ballPosX[netY]-ballPosX[netY-1])/speedIdx;
            decelTable[netY] = opponentPosX[netY]*(ballPosY[netY]-ballPosY[netY-1])/speedIdx;
            colValues[netY] = speedIdx/opponentPosX[netY] + 1;
            segmentFlags[netY] = 1;
        }

        int j;
        for(j = 0; j < colValues[0]; ++j) {
            history[j] = cameraPosition + accelTable[0]*(j+1);
            animFrames[j] = cameraTarget + decelTable[0]*(j+1);
        }

        for(j = colValues[0]; j < colValues[0] + colValues[1]; ++j) {
            history[j] = ballPosX[0] + accelTable[1]*(j - colValues[0]+1);
            animFrames[j] = ballPosY[0] + decelTable[1]*(j - colValues[0]+1);
        }

        j = 0;
        int roll = Math.abs(random.nextInt())%101;
        if (!flipDirection && roll <= hitChance[ballHit[1]] && (carY[1] > (0 + laneConfig[1][1]-laneConfig[1][3])*100 || Math.abs(carX[0] - centerX2) > laneConfig[0][2]*4*100)) {
            flipDirection = true;
        }

        // Work out where the opponent intercepts the ball
        if (flipDirection) {
            if (action != 22 && action != 23) {
                if (carY[1] > ballPosY[0]) {
                    speedIdx = Math.abs((carY[1] - ballPosY[0])/decelTable[0]);
                    centerX2 = ballPosX[0] - speedIdx*accelTable[0];
                    centerY2 = ballPosY[0] - speedIdx*decelTable[0];
                    interceptSteps = colValues[0] - speedIdx + 2;
                } else {
                    speedIdx = Math.abs((carY[1] - ballPosY[0])/decelTable[1]);
                    centerX2 = ballPosX[0] + speedIdx*accelTable[1];
                    centerY2 = ballPosY[0] + speedIdx*decelTable[1];
                    interceptSteps = colValues[0] + speedIdx + 2;
                }
            } else {
                centerX2 = ballPosX[0] - 4*accelTable[0];
                centerY2 = ballPosY[0] - 4*decelTable[0];
                interceptSteps = colValues[0] - 4 + 2;
            }
        } else if (action == 4) {
            speedIdx = Math.abs(((laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100 - ballPosY[0])/decelTable[1]);
            centerX2 = ballPosX[0] + speedIdx*accelTable[1];
            centerY2 = ballPosY[0] + speedIdx*decelTable[1];
            interceptSteps = colValues[0] + speedIdx + 2;
        } else if (action != 22 && action != 23) {
            if (action != 20 && action != 21) {
                speedIdx = Math.abs(((laneConfig[currentSide][1]-laneConfig[currentSide][3]*2)*100 - ballPosY[0])/decelTable[1]);
                centerX2 = ballPosX[0] + speedIdx*accelTable[1];
                centerY2 = ballPosY[0] + speedIdx*decelTable[1];
                interceptSteps = colValues[0] + speedIdx + 2;
            } else {
                centerX2 = ballPosX[0] + 4*accelTable[1];
                centerY2 = ballPosY[0] + 4*decelTable[1];
                interceptSteps = colValues[0] + 4 + 2;
            }
        } else {
            speedIdx = Math.abs(((laneConfig[currentSide][1]-laneConfig[currentSide][3]/2)*100 - ballPosY[0])/decelTable[0]);
            centerX2 = ballPosX[0] - speedIdx*accelTable[0];
            centerY2 = ballPosY[0] - speedIdx*decelTable[0];
            interceptSteps = colValues[0] - speedIdx + 2;
        }
    }

    public  final void loadSounds() {
        for(int index = 0; index < 5; ++index) {
            try {
                this.input = this.getClass().getResourceAsStream("/".concat((new Integer(index)).toString()).concat(".mid"));
                this.soundPlayers[index] = Manager.createPlayer(this.input, "audio/midi");
                this.soundPlayers[index].realize();
                this.input = null;
            } catch (Exception e) {
                System.out.println(new StringBuffer(" out = ").append(index).toString());
            }
        }
    }

    private final void playSound(int index, int loopCount) {
        // Sounds play only while soundOn is 1. Failures are ignored, including an empty slot
        // left by loadSounds.
        if(this.soundOn == 1) {
            this.stopSound();
            this.lastIndex = index;

            try {
                this.currentPlayer = this.soundPlayers[index];
                if(this.currentPlayer.getMediaTime() > 0L) {
                    this.currentPlayer.setMediaTime(0L);
                }

                this.currentPlayer.setLoopCount(loopCount);
                this.currentPlayer.start();
            } catch (Exception e) {
                ;
            }
        }

    }

    private final void stopSound() {
        try {
            if(this.lastIndex != -1 && this.currentPlayer.getState() != 300) {
                this.currentPlayer.stop();
            }
        } catch (Exception e) {
            ;
        }

        if(this.lastIndex != -1) {
            this.lastIndex = -1;
        }

    }

    private final void advanceSegment() {
        if(this.currentIndex < this.netY) {
            ++this.currentIndex;
        }

        if(this.currentIndex == 1) {
            if(this.cooldown == 2 || this.cooldown == 3) {
                this.faulted = true;
            }

            if(this.hitCount == 1) {
                this.isDirty = true;
            }
        } else if(this.currentIndex == 2 && (this.cooldown == 0 || this.cooldown == 4)) {
            this.faulted = true;
            if(this.flags[this.currentSide]) {
                this.flags[this.currentSide] = false;
            }
        }

    }

    private final int distance(int x1, int y1, int x2, int y2) {
        return isqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
    }

    // Integer square root by bitwise digit extraction
    public static final int isqrt(int value) {
        int root = 0;
        int bit = 268435456;

        while(bit != 0) {
            int trial = root + bit;
            root >>= 1;
            if(trial <= value) {
                value -= trial;
                root += bit;
            }

            bit >>= 2;
        }

        return root;
    }

    private final void resetMatch() {
        this.ballHit[1] = this.byteTables[opponentIndex][this.baseX];
        this.currentPlayer2 = 0;
        this.currentSide = 0;
        this.activeCar = 1;
        this.extraBonus = 1;
        this.currentSet = 1;
        this.scores[1] = 0;
        this.scores[0] = 0;
        this.cellValues[1] = 0;
        this.cellValues[0] = 0;
        this.resetRally();
        this.placePlayers();
    }

    private final void switchSides() {
        this.activeCar = this.currentPlayer2;
        this.currentPlayer2 = this.currentPlayer2 == 0?1:0;
        this.currentSide = this.currentPlayer2;
    }

    private final void updateScore(int type) {
        if (type == 0) {
            if (cooldown != 3 || bonusCount < 2) {
                if (cooldown == 0) {
                    // With cooldown 0 the point goes to activeCar, otherwise to currentSide.
                    // Player 0 also gains savedScore for each of its first four points.
                    ++scores[activeCar];
                    if (activeCar == 0 && scores[activeCar] <= 4) {
                        savedScore += courtPoints[opponentIndex][0];
                    }
                } else {
                    ++scores[currentSide];
                    if (currentSide == 0 && scores[currentSide] <= 4) {
                        savedScore += courtPoints[opponentIndex][0];
                    }
                }

                if (modeOption == 0 && (scores[0] >= 3 || scores[1] >= 3)
                        || modeOption == 1 && (scores[0] >= 3 || scores[1] >= 3) && Math.abs(scores[0] - scores[1]) >= 1) {
                    if (cellValues[0] == maxRounds - 1 && scores[0] >= scores[1] || cellValues[1] == maxRounds - 1 && scores[0] <= scores[1]) {
                        inSettings = true;
                    } else if (scores[(currentPlayer2+1)%2] > scores[currentPlayer2]) {
                        roundLost = true;
                    }
                }
            }
        } else {
            if (scores[0] > scores[1]) {
                ++cellValues[0];
            } else {
                ++cellValues[1];
            }
        }
    }

    private final void updateServeSide(int type) {
        if (type == 0) {
            if (cooldown != 3 || bonusCount < 2) {
                extraBonus = extraBonus == 0 ? 1 : 0;
            }
        } else if (type == 1) {
            if (currentPlayer2 == 0) {
                extraBonus = 1;
            } else {
                extraBonus = 0;
            }
        } else if ((scores[0] + scores[1])%6 != 1 && (scores[0] + scores[1])%6 != 4 && (scores[0] + scores[1])%6 != 0) {
            extraBonus = 0;
        } else {
            extraBonus = 1;
        }

    }

    private final void resetRally() {
        if (cooldown != 3 || bonusCount < 2) {
            bonusCount = 0;
        }

        currentSide = currentPlayer2;
        activeCar = currentSide == 0 ? 1 : 0;
        cooldown = 0;
        finishedLap = false;
        ready = false;
        hitCount = 0;
        flipDirection = false;
        frameCount = -10000;
        cameraDistance = -10000;
        cameraPosition = -10000;
        cameraTarget = -10000;
        carTicks[0] = 0;
        carTicks[1] = 0;
        faulted = false;
        paused = false;
        inHelp = false;
        roundState = 0;
        debugMode = false;
        hasPlayedRound = false;
        if (roundLost) {
            roundLost = false;
        }

        if (inSettings) {
            inSettings = false;
        }

        isDirty = false;
        aiTargetY = 0;
    }

    private final void placePlayers() {
        if (currentPlayer2 == 0 && extraBonus == 1 || currentPlayer2 == 1 && extraBonus == 0) {
            carX[0] = (laneConfig[0][0] + 6 * laneConfig[0][2]) * 100 + laneConfig[0][2] * 100 * (Math.abs(random.nextInt()) % 3);
            carX[1] = (laneConfig[1][0] + (bonusTable[levelIndex][0] + 1) * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100;
            ballHeight = (laneConfig[1][0] + (bonusTable[levelIndex][0] + 1) * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100 * (Math.abs(random.nextInt()) % 3);
        } else if (currentPlayer2 == 0 && extraBonus == 0 || currentPlayer2 == 1 && extraBonus == 1) {
            carX[0] = (laneConfig[0][0] + (bonusTable[levelIndex][0] + 1) * laneConfig[0][2]) * 100 + laneConfig[0][2] * 100 * (Math.abs(random.nextInt()) % 3);
            carX[1] = (laneConfig[1][0] + 6 * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100;
            ballHeight = (laneConfig[1][0] + 6 * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100 * (Math.abs(random.nextInt()) % 3);
        }

        carY[0] = (laneConfig[0][1] - laneConfig[0][3] * 2 + 9) * 100;
        carY[1] = (laneConfig[1][1] - laneConfig[1][3] * 2) * 100;
        centerX = carX[1];
        centerY = carY[1];
    }

    private final void setServeStates(int phase) {
        if(phase == 4) {
            if(this.currentPlayer2 == 0) {
                this.setPlayerAction(0, 2);
                this.setPlayerAction(1, 5);
            } else {
                this.setPlayerAction(0, 5);
                this.setPlayerAction(1, 2);
            }
        } else if(phase == 5) {
            if(this.currentPlayer2 == 0) {
                this.setPlayerAction(0, 4);
                this.setPlayerAction(1, 5);
            } else {
                this.setPlayerAction(1, 4);
                this.setPlayerAction(0, 5);
            }
        }

    }

    private final int countWonTournaments() {
        int count = 0;

        // Reads the first ten playerStatus entries, so the array needs at least ten.
        for(int index = 0; index < 10; ++index) {
            if(this.playerStatus[index] == 2) {
                ++count;
            }
        }

        return count;
    }

    private final void setPlayerAction(int player, int action) {
        if(this.ballBounced[player] == 3) {
            this.frameDelayMillis = 80;
        }

        if(player == 1 && (action == 18 || action == 19)) {
            this.flagAz = 1;
        }

        switch(action) {
            case 0:
            case 1:
                this.frameCount = -10000;
                this.cameraDistance = -10000;
                break;
            case 3:
                this.frameDelayMillis = 30;
                this.ballX2 = this.carX[this.currentPlayer2] + 1000;
                this.ballY2 = this.carY[this.currentPlayer2];
                break;
            case 5:
                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 6 && this.carTicks[player] > 10) {
                    this.slideContinues[player] = false;
                    this.setPlayerAction(player, 14);
                    return;
                }

                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 7 && this.carTicks[player] > 10) {
                    this.slideContinues[player] = false;
                    this.setPlayerAction(player, 15);
                    return;
                }
                break;
            case 6:
                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 7 && this.carTicks[player] > 10) {
                    this.slideContinues[player] = true;
                    this.setPlayerAction(player, 15);
                    return;
                }
                break;
            case 7:
                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 6 && this.carTicks[player] > 10) {
                    this.slideContinues[player] = true;
                    this.setPlayerAction(player, 14);
                    return;
                }
        }

        this.ballBounced[player] = action;
        this.carTicks[player] = 0;
        this.lastChoice[player] = -1;
    }

    private final void resetFirstPlayerState(int player, int phase) {
        if(phase == 2) {
            if(player != 0) {
                this.setPlayerAction(0, 0);
            }
        } else if(phase == 5 && player != 1) {
            this.setPlayerAction(0, 1);
        }

    }

    private void updateChasePlayer() {
        if (ballBounced[0] >= 5 && ballBounced[0] <= 9) {
            if (!hasSave && !isSpinning && !fullScreen
                    || (ballHeightAt(distance[currentIndex] + 2) < 3000 || !isInOverheadZone(0, carX[0], carY[0]))
                    && (ballHeightAt(distance[currentIndex] + 2) >= 3000 || !isInStrokeZone(0, carX[0], carY[0]))) {
                carTicks[0]++;
                if (moveLeftHeld) {
                    carX[0] -= p1Cycle[ballHit[0]] * 100 * 3 / 2;
                    if (ballBounced[0] != 6) {
                        if (courtType[opponentIndex] == 1 && ballBounced[0] == 7) {
                            slideContinues[0] = true;
                            setPlayerAction(0, 15);
                        } else {
                            ballBounced[0] = 6;
                        }
                    }
                }
                if (moveRightHeld) {
                    carX[0] += p1Cycle[ballHit[0]] * 100 * 3 / 2;
                    if (ballBounced[0] != 7) {
                        if (courtType[opponentIndex] == 1 && ballBounced[0] == 6) {
                            slideContinues[0] = true;
                            setPlayerAction(0, 14);
                        } else {
                            ballBounced[0] = 7;
                        }
                    }
                }
                if (moveUpHeld && carY[0] >= 13000) {
                    carY[0] -= p1Cycle[ballHit[0]] * 100 * 3 / 2 / 2;
                    if (ballBounced[0] != 8) {
                        ballBounced[0] = 8;
                    }
                }
                if (moveDownHeld) {
                    carY[0] += p1Cycle[ballHit[0]] * 100 * 3 / 2 / 2;
                    if (ballBounced[0] != 9) {
                        ballBounced[0] = 9;
                    }
                }
            } else {
                carTicks[0]++;
                if (ballBounced[0] != 5) {
                    setPlayerAction(0, 5);
                    return;
                }
            }
        }
    }

    private void executePendingShot() {
        for (int car = 0; car < 2; car++) {
            if (acceleration[car] != -1) {
                // A pending action fires only on the exact combined step recorded by
                // setBallTarget. If that step is skipped, it never fires and stays pending, which
                // also blocks new player plans.
                if (distance[0] + distance[1] == accuracy[car]) {
                    switch (acceleration[car]) {
                        case 0:
                            if (car == 0) {
                                if (key7Held || fireHeld || key9Held) {
                                    if (carX[car] - centerX2 >= 0) {
                                        setPlayerAction(car, 18);
                                    } else {
                                        setPlayerAction(car, 19);
                                    }
                                } else if (key42Held || key0Held || key35Held) {
                                    if (carX[car] - centerX2 >= 0) {
                                        setPlayerAction(car, 20);
                                    } else {
                                        setPlayerAction(car, 21);
                                    }
                                } else if (!key1Held && !key3Held) {
                                    break;
                                } else if (carX[car] - centerX2 >= 0) {
                                    setPlayerAction(car, 22);
                                } else {
                                    setPlayerAction(car, 23);
                                }
                                break;
                            }
                            int roll = Math.abs(random.nextInt()) % 101;
                            if (getCourtZone(0) == 0) {
                                if (roll <= actionChances[ballHit[car]][1]) {
                                    if (carX[car] - centerX2 >= 0) {
                                        setPlayerAction(car, 22);
                                    } else {
                                        setPlayerAction(car, 23);
                                    }
                                } else if (carX[car] - centerX2 >= 0) {
                                    setPlayerAction(car, 18);
                                } else {
                                    setPlayerAction(car, 19);
                                }
                                break;
                            }
                            if (getCourtZone(0) == 2) {
                                if (roll <= actionChances[ballHit[car]][0]) {
                                    if (carX[car] - centerX2 >= 0) {
                                        setPlayerAction(car, 18);
                                    } else {
                                        setPlayerAction(car, 19);
                                    }
                                } else if (carX[car] - centerX2 >= 0) {
                                    setPlayerAction(car, 20);
                                } else {
                                    setPlayerAction(car, 21);
                                }
                                break;
                            }
                            if (carX[car] - centerX2 >= 0) {
                                setPlayerAction(car, 18);
                            } else {
                                setPlayerAction(car, 19);
                            }
                            break;
                        case 1:
                            if (carX[car] - centerX2 >= 0) {
                                setPlayerAction(car, 25);
                            } else {
                                setPlayerAction(car, 26);
                            }
                            break;
                        case 2:
                            setPlayerAction(car, 24);
                            break;
                    }
                    acceleration[car] = -1;
                }
            }
        }
    }

    private void updateTimers() {
        if (key7Held || fireHeld || key9Held) {
            if (strokeTimer < 7) {
                strokeTimer++;
            }
        } else {
            strokeTimer = 0;
        }
        if (key42Held || key0Held || key35Held) {
            if (forehandTimer < 7) {
                forehandTimer++;
            }
        } else {
            forehandTimer = 0;
        }
        if (key1Held || key3Held) {
            if (lobTimer < 9) {
                lobTimer++;
            }
        } else {
            lobTimer = 0;
        }
        // stepTimer has no cap; it counts while any of the six inputs stays set.
        if (key7Held || key42Held || key1Held) {
            stepTimer++;
        } else if (key9Held || key35Held || key3Held) {
            stepTimer++;
        } else {
            stepTimer = 0;
        }
    }

    private int frameDelay = 80;

    private int[] dataTable;
    private int projectedX;
    private int baseSpeed;
    private int landingFrame;

    // Linear falloff from the start value plus a parabolic arc over the step count, clamped at zero.
    private int ballHeightAt(int pos) {
        int score = durations[currentIndex] * (colValues[currentIndex] - pos) / colValues[currentIndex] + (4 * driftTable[currentIndex]) * pos * (colValues[currentIndex] - pos) / (colValues[currentIndex] * colValues[currentIndex]);
        if (score < 0) {
            score = 0;
        }
        return score;
    }

    private void moveBall() {
        if ((ballBounced[0] == 4 && carTicks[0] <= 9) || (ballBounced[1] == 4 && carTicks[1] <= 10)) {
            return;
        }
        if (!finishedLap && !ready) {
            baseSpeed = ballHeightAt(distance[currentIndex]);
            cameraPosition += accelTable[currentIndex];
            cameraTarget += decelTable[currentIndex];
            if ((cooldown == 1 || cooldown == 3 && actionCode == -1) && (currentSide == 1 && cameraTarget - 12000 <= 0 || currentSide == 0 && cameraTarget - 12000 >= 0)) {
                if (currentSide == 1) {
                    cameraTarget = 12000;
                } else if (currentSide == 0) {
                    cameraTarget = 11600;
                }
                projectedX = cameraPosition;
                cameraDistance = cameraTarget - baseSpeed;
                landingFrame = 0;
                finishedLap = true;
                if (cooldown == 3) {
                    faulted = true;
                    return;
                }
            } else if (cameraTarget <= 3200) {
                cameraTarget = 3200;
                projectedX = cameraPosition;
                cameraDistance = cameraTarget - baseSpeed;
                landingFrame = 0;
                ready = true;
            } else {
                projectedX = cameraPosition;
                cameraDistance = cameraTarget - baseSpeed;
                distance[currentIndex]++;
                if (baseSpeed == 0) {
                    advanceSegment();
                }
            }
        } else if (++landingFrame < 20) {
            cameraDistance = cameraTarget - frameIndex[landingFrame] * 100;
        } else {
            driftTable[currentIndex] = 0;
            faulted = true;
        }
    }

    private void updateOpponentMove() {
        if (activeCar == 1) {
            if (carX[activeCar] > centerX + 500) {
                carTicks[activeCar]++;
                carX[activeCar] -= p1Cycle[ballHit[activeCar]] * 100;
                if (carY[activeCar] > centerY + 100) {
                    carY[activeCar] -= p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 6) {
                        setPlayerAction(activeCar, 6);
                    }
                } else if (carY[activeCar] < centerY - 100) {
                    carY[activeCar] += p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 6) {
                        setPlayerAction(activeCar, 6);
                    }
                } else if (ballBounced[activeCar] != 6) {
                    setPlayerAction(activeCar, 6);
                }
            } else if (carX[activeCar] < centerX - 500) {
                carTicks[activeCar]++;
                carX[activeCar] += p1Cycle[ballHit[activeCar]] * 100;
                if (carY[activeCar] > centerY + 100) {
                    carY[activeCar] -= p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 7) {
                        setPlayerAction(activeCar, 7);
                    }
                } else if (carY[activeCar] < centerY - 100) {
                    carY[activeCar] += p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 7) {
                        setPlayerAction(activeCar, 7);
                    }
                } else if (ballBounced[activeCar] != 7) {
                    setPlayerAction(activeCar, 7);
                }
            } else {
                carTicks[activeCar]++;
                if (carY[activeCar] > centerY + 100) {
                    carY[activeCar] -= p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 8) {
                        setPlayerAction(activeCar, 8);
                    }
                } else if (carY[activeCar] < centerY - 100) {
                    carY[activeCar] += p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 9) {
                        setPlayerAction(activeCar, 9);
                    }
                } else if (ballBounced[activeCar] != 5) {
                    setPlayerAction(activeCar, 5);
                }
            }
        } else if (currentSide == 1) {
            int currentBounce = ballBounced[currentSide];
            if (currentBounce >= 5 && currentBounce <= 9) {
                carTicks[currentSide]++;
                // When canReachBall fails, the opponent idles in state 5 instead of chasing. Its
                // dead zone on X is 1000.
                if (canReachBall(carX[1], carY[1])) {
                    if (carX[currentSide] > centerX2 + 1000) {
                        carX[currentSide] -= p1Cycle[ballHit[currentSide]] * 100;
                        if (carY[currentSide] > centerY2 + 100) {
                            carY[currentSide] -= p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 6) {
                                setPlayerAction(currentSide, 6);
                            }
                        } else if (carY[currentSide] < centerY2 - 100) {
                            carY[currentSide] += p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 6) {
                                setPlayerAction(currentSide, 6);
                            }
                        } else if (ballBounced[currentSide] != 6) {
                            setPlayerAction(currentSide, 6);
                        }
                    } else if (carX[currentSide] < centerX2 - 1000) {
                        carX[currentSide] += p1Cycle[ballHit[currentSide]] * 100;
                        if (carY[currentSide] > centerY2 + 100) {
                            carY[currentSide] -= p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 7) {
                                setPlayerAction(currentSide, 7);
                            }
                        } else if (carY[currentSide] < centerY2 - 100) {
                            carY[currentSide] += p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 7) {
                                setPlayerAction(currentSide, 7);
                            }
                        } else if (ballBounced[currentSide] != 7) {
                            setPlayerAction(currentSide, 7);
                        }
                    } else if (carY[currentSide] > centerY2 + 100) {
                        carY[currentSide] -= p1Cycle[ballHit[currentSide]] * 100 / 2;
                        if (ballBounced[currentSide] != 8) {
                            setPlayerAction(currentSide, 8);
                        }
                    } else if (carY[currentSide] < centerY2 - 100) {
                        carY[currentSide] += p1Cycle[ballHit[currentSide]] * 100 / 2;
                        if (ballBounced[currentSide] != 9) {
                            setPlayerAction(currentSide, 9);
                        }
                    } else if (ballBounced[currentSide] != 5) {
                        setPlayerAction(currentSide, 5);
                    }
                } else if (ballBounced[currentSide] != 5) {
                    setPlayerAction(currentSide, 5);
                }
            }
        }
    }

    private void setBallTarget(int kind, int car, int dist, int param, boolean spin) {
        acceleration[car] = kind;
        accuracy[car] = dist;
        actionParam[car] = param;
        ballXs[car] = carX[car];
        counters[car] = carY[car];
        flags[car] = spin;
        if (kind == 1 && spin) {
            actionDuration[car] = 3;
            return;
        }
        actionDuration[car] = 5;
    }

    private void planPlayerShot() {
        if (key7Held || fireHeld || key9Held || key42Held || key0Held || key35Held || key1Held || key3Held) {
            if (acceleration[0] == -1 && cooldown == 0 && currentSide == 0) {
                boolean special = ballHeightAt(distance[currentIndex] + 2) >= 3000;
                if (special) {
                    if (isInOverheadZone(0, carX[0], carY[0])) {
                        if (distance[0] + distance[1] == interceptSteps) {
                            setBallTarget(2, 0, distance[0] + distance[1], 2, false);
                        } else if (distance[0] + distance[1] == interceptSteps - 2) {
                            setBallTarget(2, 0, distance[0] + distance[1], 2, true);
                        }
                    } else if (distance[0] + distance[1] == interceptSteps) {
                        setBallTarget(2, 0, distance[0] + distance[1], 2, false);
                    }
                } else if (isInStrokeZone(0, carX[0], carY[0])) {
                    if (distance[0] + distance[1] == interceptSteps) {
                        setBallTarget(0, 0, distance[0] + distance[1], 2, false);
                    } else if (distance[0] + distance[1] == interceptSteps - 4) {
                        setBallTarget(0, 0, distance[0] + distance[1], 4, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 3) {
                        setBallTarget(0, 0, distance[0] + distance[1], 3, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 2) {
                        setBallTarget(0, 0, distance[0] + distance[1], 2, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 1) {
                        setBallTarget(0, 0, distance[0] + distance[1], 1, true);
                    }
                } else if (isInJumpZone(0, carX[0], carY[0])) {
                    if (distance[0] + distance[1] == interceptSteps - 1) {
                        setBallTarget(1, 0, distance[0] + distance[1], 1, true);
                    }
                } else if (distance[0] + distance[1] == interceptSteps) {
                    if (Math.abs(carX[0] - cameraPosition) < 2000) {
                        setBallTarget(0, 0, distance[0] + distance[1], 1, false);
                    } else {
                        setBallTarget(1, 0, distance[0] + distance[1], 1, false);
                    }
                }
            }
        }
    }

    private void planCpuShot() {
        if (cooldown != 0) {
            return;
        }
        if (currentSide == 1) {
            boolean special = ballHeightAt(distance[currentIndex] + 2) >= 2500;
            if (special) {
                if (isInOverheadZone(1, carX[1], carY[1])) {
                    if (distance[0] + distance[1] == interceptSteps) {
                        setBallTarget(2, 1, distance[0] + distance[1], 2, false);
                    } else if (distance[0] + distance[1] == interceptSteps - 2) {
                        setBallTarget(2, 1, distance[0] + distance[1], 2, true);
                    }
                } else if (distance[0] + distance[1] == interceptSteps) {
                    setBallTarget(2, 1, distance[0] + distance[1], 2, false);
                }
            } else if (isInStrokeZone(1, carX[1], carY[1])) {
                if (!debugMode) {
                    if (distance[0] + distance[1] == interceptSteps) {
                        setBallTarget(0, 1, distance[0] + distance[1], 2, false);
                    } else if (distance[0] + distance[1] == interceptSteps - 4) {
                        setBallTarget(0, 1, distance[0] + distance[1], 4, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 3) {
                        setBallTarget(0, 1, distance[0] + distance[1], 3, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 2) {
                        setBallTarget(0, 1, distance[0] + distance[1], 2, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 1) {
                        setBallTarget(0, 1, distance[0] + distance[1], 1, true);
                    }
                } else if (distance[0] + distance[1] == interceptSteps) {
                    setBallTarget(0, 1, distance[0] + distance[1], 2, false);
                }
            } else if (isInJumpZone(1, carX[1], carY[1])) {
                if (distance[0] + distance[1] == interceptSteps - 1) {
                    setBallTarget(1, 1, distance[0] + distance[1], 1, true);
                }
            } else if (distance[0] + distance[1] == interceptSteps && canReachBall(carX[1], carY[1])) {
                if (Math.abs(carX[1] - cameraPosition) < 1000) {
                    setBallTarget(0, 1, distance[0] + distance[1], 1, false);
                } else {
                    setBallTarget(1, 1, distance[0] + distance[1], 1, false);
                }
            }
        }
    }

    private int translateKey(int code) {
        if (code == -5) {
            return -5;
        }
        if (code == -6) {
            return -6;
        }
        if (code == -7) {
            return -7;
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
    public TextPager scrollPanel;
    public TextPager infoPanel;
    private boolean mirrorHeld = false;
    private boolean selectHeld = false;
    private boolean tossHeld = false;
    private boolean starHeld = false;
    private boolean zeroHeld = false;
    private boolean hashHeld = false;
    private boolean shieldHeld = false;
    private boolean repairHeld = false;
    private int mState;
    private int previousState;
    public int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    public int anchorCenter = Graphics.HCENTER | Graphics.VCENTER;
    private int textScroll;
    // number of text lines that fit on one page
    public final int linesPerPage = (185 - smallFont.getHeight() - 1) / (smallFont.getHeight() + 1);
    private int soundMode;
    private int pauseMenuIndex = 1;
    private boolean inputHeld = false;
    private boolean showHint = false;
    private boolean newGameSelected = true;
    private boolean dirty = false;
    private int tickDelay = 80;
    private int lastKey;
    private int totalScore;
    private int minFrames = 20;
    private int stageTimer;
    private int optionIndex;
    private int timer;
    private boolean active;
    private int ballDelay;
    private int[] posX;
    private int[] posY;
    private int[][] grid;
    private boolean[] visible;
    private int[] ranks;
    private int[] ballStates;
    private int[] values;
    private int[][] paths;
    private boolean upHeld;
    private boolean rightHeld;
    public boolean keyDown;
    public int levelAction;
    public int levelPhase;
    public int phaseWaiting;
    public int phaseStart;
    public int phaseReady;
    public int actionStart;
    public byte[] playerSkill;

    public final void keyPressed(int keyCode) {
        keyCode = translateKey(keyCode);
        this.keyCode = keyCode;
        keyDown = true;
        switch (phase) {
            case -1: // logo
                setState(0);
                return;

            case 1:
                if (keyCode == -5 || keyCode == -6) {
                    setState(0);
                    return;
                }
                break;

            case 2: // main menu
                if (keyCode == 2) {
                    menuIndex--;
                    if (menuIndex < 1) {
                        menuIndex = 5;
                        return;
                    }
                } else if (keyCode == 5) {
                    menuIndex++;
                    if (menuIndex > 5) {
                        menuIndex = 1;
                        return;
                    }
                } else if (keyCode == -6 || keyCode == -5) {
                    switch (menuIndex) {
                        case 0:
                            gameMode = 1;
                            setState(14);
                            playSound(1, -1);
                            resetProgress();
                            finished = false;
                            playerIndex = 0;
                            return;
                        case 1:
                            gameMode = 1;
                            setState(14);
                            playSound(1, -1);
                            resetProgress();
                            finished = false;
                            playerIndex = 0;
                            return;
                        case 2:
                            setState(10);
                            return;
                        case 3: // toggle sound
                            soundMode = ++soundMode % 2;
                            if (soundMode == 1) {
                                menuItems[3] = "\u58f0\u97f3/\u5f00";
                            } else {
                                menuItems[3] = "\u58f0\u97f3/\u5173";
                            }
                            if (soundMode == 0)
                                stopSound();
                            return;
                        case 4:
                            setState(13);
                            return;
                        case 5:
                            exitGame();
                            return;
                    }
                }
                break;

            case 3:
                frameCounter = 20;
                return;

            case 4:
                lastKey = keyCode;
                if (keyCode == -6) {
                    setState(15);
                }
                if (ballBounced[0] == 2) {
                    if (keyCode == 55 || keyCode == -5 || keyCode == 57) {
                        ballDelay = -10000;
                        setPlayerAction(0, 3);
                    }
                } else if (ballBounced[0] == 3 && (keyCode == 55 || keyCode == -5 || keyCode == 57)) {
                    setServeStates(5);
                    setState(5);
                    if (randomInt(100) <= 6 * bytes[playerIndex]) {
                        ballOut = true;
                        flagAz = recordBuffer[playerIndex];
                        return;
                    }
                    // ballOut is left as it was on this path; only flagAz is set.
                    flagAz = 1;
                    return;
                }
                switch (keyCode) {
                    case 2:
                        moveLeftHeld = true;
                        break;
                    case 5:
                        moveRightHeld = true;
                        break;
                }
                actionHeld = true;
                return;

            case 5:
                if (keyCode == -6) {
                    setState(15);
                }
                lastKey = keyCode;
                switch (keyCode) {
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
                }
                actionHeld = true;
                break;

            case 6:
                if (frameCounter > minFrames) {
                    resetMatch();
                    frameCounter = 0;
                    setState(21);
                    return;
                }
                break;

            case 7:
                if (keyCode != -6 && frameCounter > minFrames && (keyCode == -5 || keyCode == -7)) {
                    System.out.println("nGameFrame:" + frameCounter);
                    levelIndex++;
                    resetMatch();
                    frameCounter = 0;
                    setState(14);
                    gameMode = 2;
                    resetMarker();
                    return;
                }
                break;

            case 8:
                if (frameCounter > minFrames && keyCode != -6 && (keyCode == -5 || keyCode == -7)) {
                    if (countWonTournaments() < 9) {
                        do {
                            cursor++;
                            if (cursor > 9)
                                cursor = 0;
                        } while (playerStatus[cursor] != 2);
                        gameMode = 2;
                        resetMarker();
                        frameCounter = 0;
                        setState(14);
                        System.out.println("countCelarMacth():" + countWonTournaments());
                        return;
                    }
                    frameCounter = 0;
                    setState(9);
                    playSound(4, 1);
                    return;
                }
                break;

            case 9:
                if (keyCode != -5 && keyCode != -7 || frameCounter <= 70) {
                    break;
                }
                stopSound();
                frameCounter = 0;
                setState(2);
                resetMarker();
                return;

            case 10: // scrolling text, one page per key press
                if (keyCode == 1) {
                    textScroll -= linesPerPage;
                    if (textScroll < 0) {
                        textScroll = 0;
                        return;
                    }
                } else if (keyCode == 6) {
                    textScroll += linesPerPage;
                    if (textScroll >= helpLines.length - 1) {
                        textScroll = helpLines.length / linesPerPage * linesPerPage;
                        return;
                    }
                } else if (keyCode == -5 || keyCode == -7) {
                    setState(16);
                    return;
                }
                break;

            case 11:
                if ((keyCode == -5) || (keyCode == -7)) {
                    setState(16);
                    return;
                }
                break;

            case 12:
                if (keyCode == 2) {
                    soundMode--;
                    if (soundMode < 0) {
                        soundMode = 1;
                        return;
                    }
                } else if (keyCode == 5) {
                    soundMode++;
                    if (soundMode > 1) {
                        soundMode = 0;
                        return;
                    }
                } else if (keyCode == -5 || keyCode == -7) {
                    saveState();
                    setState(16);
                    return;
                }
                break;

            case 13:
                if ((keyCode == -5) || (keyCode == -7)) {
                    setState(16);
                    return;
                }
                break;

            case 14:
                switch (gameMode) {
                    case 0: // new game or continue
                        if (keyCode != 1 && keyCode != 6) {
                            if (keyCode != -5 && keyCode != -6) {
                                break;
                            }
                            if (newGameSelected && countWonTournaments() > 0) {
                                gameMode = 4; // ask before deleting saved data
                                break;
                            }
                            gameMode++;
                            // Advances the cursor to the next cell in state 1; once countWonTournaments()
                            // reaches 10 the loop stops after one step.
                            do {
                                cursor++;
                                if (cursor > 9)
                                    cursor = 0;
                            } while (playerStatus[cursor] != 1 && countWonTournaments() < 10);
                            levelIndex = 0;
                            break;
                        }
                        if (countWonTournaments() > 0 && countWonTournaments() < 10) {
                            newGameSelected = !newGameSelected;
                        }
                        break;
                    case 1:
                        if (keyCode == 2) {
                            playerIndex = (playerIndex - 1 + 10) % 10;
                            break;
                        }
                        if (keyCode == 5) {
                            playerIndex = (playerIndex + 1) % 10;
                            break;
                        }
                        if (keyCode != -5 && keyCode != -6) {
                            if (keyCode == -7) {
                                setState(16);
                            }
                            break;
                        }
                        frameCounter = 0;
                        gameMode++;
                        break;
                    case 2:
                        // While confirmation is pending, only confirm or -7 (cancel) is handled;
                        // the level starts only when sendConfirmationSms() returns true.
                        if (confirmPending) {
                            if (keyCode != -5 && keyCode != -6) {
                                if (keyCode == -7) {
                                    confirmPending = false;
                                }
                                break;
                            }
                            if (sendConfirmationSms()) {
                                confirmPending = false;
                                resetMatch();
                                gameMode++;
                                cycleOpponent(true);
                            }
                            break;
                        }
                        if (keyCode == 1) {
                            optionIndex--;
                            if (optionIndex < 0) {
                                optionIndex = 1;
                            }
                        } else if (keyCode == 6) {
                            optionIndex++;
                            if (optionIndex > 1) {
                                optionIndex = 0;
                            }
                        } else if (keyCode == 2) {
                            switch (optionIndex) {
                                case 0:
                                    gamesPerRound--;
                                    if (gamesPerRound < 1)
                                        gamesPerRound = maxRounds;
                                    break;
                                case 1:
                                    modeOption--;
                                    if (modeOption < 0)
                                        modeOption = 1;
                                    break;
                            }
                        } else if (keyCode == 5) {
                            switch (optionIndex) {
                                case 0:
                                    gamesPerRound++;
                                    if (gamesPerRound > maxRounds)
                                        gamesPerRound = 1;
                                    break;
                                case 1:
                                    modeOption++;
                                    if (modeOption > 1)
                                        modeOption = 0;
                                    break;
                            }
                        }
                        if (keyCode != -5 && keyCode != -6) {
                            if (keyCode == -7 && courtTop != 6 && courtTop != 8 && !finished) {
                                gameMode--;
                            }
                            break;
                        }
                        if (playerIndex == 0) {
                            resetMatch();
                            gameMode++;
                            cycleOpponent(true);
                            break;
                        }
                        confirmPending = true;
                        break;
                    case 3:
                        if (keyCode != -5 && keyCode != -6) {
                            if (keyCode != -7) {
                                if (keyCode == 2) {
                                    cycleOpponent(false);
                                    break;
                                }
                                if (keyCode == 5) {
                                    cycleOpponent(true);
                                }
                            }
                            break;
                        }
                        if (levelPhase == phaseWaiting) {
                            if (playerStatus[cursor] != 2) {
                                levelPhase = phaseStart;
                            }
                            break;
                        }
                        if (levelPhase == phaseReady) {
                            levelAction = actionStart;
                        }
                        break;
                    case 4: // confirm deleting saved data
                        if (keyCode != -6 && keyCode != -5) {
                            break;
                        }
                        score = 0;
                        totalScore = score;
                        updateRank();
                        for (int i1 = 0; i1 < 2; i1++)
                            playerStatus[i1] = 1;
                        for (int i1 = 2; i1 < 10; i1++)
                            playerStatus[i1] = 0;
                        saveState();
                        gameMode = 1;
                        do {
                            cursor++;
                            if (cursor > 9)
                                cursor = 0;
                        } while (playerStatus[cursor] != 1 && countWonTournaments() < 10);
                        levelIndex = 0;
                        break;
                }
                return;

            case 15: // pause menu
                if (keyCode == 1) {
                    pauseMenuIndex--;
                    if (pauseMenuIndex < 1) {
                        pauseMenuIndex = 5;
                        return;
                    }
                } else if (keyCode == 6) {
                    pauseMenuIndex++;
                    if (pauseMenuIndex > 5) {
                        pauseMenuIndex = 1;
                        return;
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    switch (pauseMenuIndex) {
                        case 1:
                            setState(16);
                            playSound(0, -1);
                            return;
                        case 2:
                            setState(10);
                            return;
                        case 3:
                            soundMode = ++soundMode % 2;
                            updateSoundLabel();
                            return;
                        case 4:
                            setState(13);
                            return;
                        case 5:
                            setState(2);
                            return;
                    }
                } else if (keyCode == -7) {
                    setState(16);
                    playSound(0, -1);
                    return;
                }
                break;
        }
    }

    public final void keyRepeated(int i) {
    }

    public final void keyReleased(int keyCode) {
        // Any key release clears actionHeld and keyDown, even if another key is still down.
        actionHeld = false;
        keyDown = false;
        switch (translateKey(keyCode)) {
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
            // Releasing 56 clears fireHeld as releasing -5 does.
            case 56:
                fireHeld = false;
                break;
            case 57:
                key9Held = false;
                break;
        }
        switch (ballBounced[0]) {
            case 6:
            case 7:
            case 8:
            case 9:
                if (!moveLeftHeld && !moveRightHeld && !moveUpHeld && !moveDownHeld) {
                    setPlayerAction(0, 5);
                    repaint();
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (phase) {
            case -1: // logo
                drawLogo(g);
                return;

            case 0:
                drawLoading(g);
                return;

            case 1:
                return;

            case 2: // main menu
                drawTitleMenu(g);
                return;

            case 3:
                drawRoundPanel(g);
                return;

            case 4:
            case 5:
                drawMatchScene(g);
                break;

            case 6:
                drawEliminatedScreen(g);
                return;

            case 7:
                drawWinScreen(g);
                return;

            case 8:
                drawChampionCupScreen(g);
                return;

            case 9:
                drawFinalCrowdScreen(g);
                return;

            case 10:
                drawScrollPanel(g);
                return;

            case 11:
                drawPlayerInfo(g);
                return;

            case 12:
                drawSoundScreen(g);
                return;

            case 13:
                drawInfoPanel(g);
                return;

            case 14:
                switch (gameMode) {
                    case 0:
                        drawNewOrContinue(g);
                        break;
                    case 1:
                        drawSelectPlayer(g);
                        break;
                    case 2:
                        drawRules(g);
                        break;
                    case 3:
                        drawSelectOpponent(g);
                        break;
                    case 4:
                        drawDeleteConfirm(g);
                        break;
                }
                return;

            case 15: // pause menu
                drawPauseMenu(g);
                return;

            case 20:
                drawLoading(g);
                return;

            case 21:
                drawGameOver(g);
                return;
        }
    }

    private final void drawLogo(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(logoImage, 88, 104 - logoImage.getHeight() / 2 - 5, anchorTopCenter);
    }

    private final void drawTitleMenu(Graphics g) {
        g.drawImage(uiImages[13], 0, 0, anchorTopLeft);
        g.drawImage(uiImages[14], 88, 125, anchorTopCenter);

        drawImageClipped(g, uiImages[2], 43, 184, 5, 9, 0, 0);
        drawImageClipped(g, uiImages[2], 130, 184, 5, 9, 5, 0);
        drawShadowText(g, 88, 182, menuItems[menuIndex], 0xff, 0xffffff);
    }

    public final void drawShadowText(Graphics g, int x, int y, String text, int color, int textColor) {
        g.setFont(charFont);
        g.setColor(color);
        g.drawString(text, x - 1, y, anchorTopCenter);
        g.drawString(text, x + 1, y, anchorTopCenter);
        g.drawString(text, x, y - 1, anchorTopCenter);
        g.drawString(text, x, y + 1, anchorTopCenter);
        g.setColor(textColor);
        g.drawString(text, x, y, anchorTopCenter);
    }

    public final void drawPauseMenu(Graphics g) {
        drawCourtBackground(g);
        drawNet(g);
        for (int i = 1; i < 6; i++) {
            if (i == pauseMenuIndex) {
                drawOutlinedString(g, altMenuItems[i], 88, 71 + i * 20, 0xffff00, 0x666699, anchorTopCenter, smallFont);
                g.drawImage(uiImages[3], 53, 69 + pauseMenuIndex * 20, anchorTopLeft);
            } else {
                drawOutlinedString(g, altMenuItems[i], 88, 71 + i * 20, 0xffff00, 0x666699, anchorTopCenter, smallFont);
            }
        }
    }

    private final void drawNewOrContinue(Graphics g) {
        drawTitleBar(g, 0);
        g.setFont(smallFont);
        g.setColor(0);
        g.drawString("\u65b0\u6e38\u620f", 88, 66, anchorTopCenter);
        g.drawString("\u7ee7\u7eed", 88, 116, anchorTopCenter);

        g.setColor(0xf7ef0a);
        g.drawString("\u65b0\u6e38\u620f", 88, 65, anchorTopCenter);
        if ((countWonTournaments() == 0) || (countWonTournaments() == 10)) {
            g.setColor(0xc0c0c0);
        }
        g.drawString("\u7ee7\u7eed", 88, 115, anchorTopCenter);

        if (newGameSelected) {
            g.drawImage(cardImages[3], 34, 67, anchorTopLeft);
            return;
        }
        g.drawImage(cardImages[3], 34, 117, anchorTopLeft);
    }

    // Splits text into lines no wider than width; '&' forces a line break,
    // '~' marks an extra break point and is removed from the output.
    public static final String[] wrapText(Font fn, String s, int width) {
        int len = s.length();
        int capacity;
        if ((capacity = fn.stringWidth(s) / width * 3) < 10) {
            capacity = 10;
        }
        String[] result = new String[capacity];
        boolean enter = false;
        int lineCount = 0;
        int start = 0;
        int curBlank = 0;
        int end = 0;
        int idEnter = s.indexOf('&');
        if (-1 == idEnter) {
            idEnter = len;
        }
        do {
            int theBreak = s.indexOf("~", curBlank + 1);
            curBlank = s.indexOf(' ', curBlank + 1);
            if (-1 == curBlank) {
                curBlank = len;
            }
            if (theBreak != -1 && theBreak < curBlank) {
                curBlank = theBreak;
            }
            if (-1 != curBlank) {
                int nextBreak = s.indexOf("~", curBlank + 1);
                end = s.indexOf(' ', curBlank + 1);
                if (-1 == end) {
                    end = len;
                }
                if (nextBreak != -1 && nextBreak < end) {
                    end = nextBreak;
                }
                int nextEnter;
                if (idEnter != len && (nextEnter = s.indexOf('&', curBlank + 1)) < end) {
                    end = nextEnter;
                }
            }
            if (idEnter <= curBlank) {
                enter = true;
                curBlank = idEnter;
                idEnter = s.indexOf('&', idEnter + 1);
                if (-1 == idEnter) {
                    idEnter = len;
                }
            }
            if (enter || width < fn.substringWidth(s, start, end - start)) {
                enter = false;
                if (width < fn.substringWidth(s, start, curBlank - start)) {
                    do {
                        curBlank--;
                    } while (width - 10 < fn.substringWidth(s, start, curBlank - start));
                    result[lineCount] = s.substring(start, curBlank);
                    curBlank--;
                } else {
                    result[lineCount] = s.substring(start, curBlank);
                    int tilde;
                    if ((tilde = result[lineCount].indexOf('~')) != -1) {
                        result[lineCount] = result[lineCount].substring(0, tilde) + result[lineCount].substring(tilde + 1);
                    }
                }
                if (++lineCount >= capacity) {
                    String[] ano = new String[capacity];
                    System.arraycopy(result, 0, ano, 0, capacity);
                    result = new String[capacity *= 2];
                    System.arraycopy(ano, 0, result, 0, ano.length);
                }
                curBlank++;
                start = curBlank;
            }
        } while (curBlank < len);
        String[] ano = new String[lineCount];
        System.arraycopy(result, 0, ano, 0, lineCount);
        return ano;
    }

    private final void drawScrollPanel(Graphics g) {
        currentMenu.paint(g);
    }

    private final void drawPlayerInfo(Graphics g) {
        drawTitleBar(g, 2);
        g.setColor(0xf7ef0a);
        g.fillRect(7, 29, 58, 10);
        g.fillRect(7, 39, 66, 65);

        g.setColor(0);
        g.drawRect(73, 38, 1, 67);
        g.drawRect(8, 104, 65, 0);
        g.drawRect(9, 105, 65, 0);
        g.drawImage(cardImages[28], 64, 29, anchorTopLeft);
        g.drawImage(cardImages[22], 40, 66, anchorCenter);

        drawImageClipped(g, cardImages[29], 80, 38, 5, 5, 5, 0);
        drawImageClipped(g, cardImages[29], 80, 95, 5, 5, 5, 0);
        drawImageClipped(g, cardImages[29], 12, 114, 5, 5, 5, 0);
        drawImageClipped(g, cardImages[29], 12, 152, 5, 5, 5, 0);

        g.setFont(smallFont);
        g.setColor(0);
        g.drawString("\u59d3\u540d: ", 91, 35, anchorTopLeft);
        g.drawString("\u5206\u6570: ", 91, 92, anchorTopLeft);
        g.drawString("\u5f53\u524d\u6392\u540d: ", 22, 111, anchorTopLeft);
        g.drawString("\u9526\u6807\u8d5b\u6218\u7ee9: ", 22, 149, anchorTopLeft);

        g.setColor(0xf7ef0a);
        g.drawString("\u59d3\u540d: ", 91, 34, anchorTopLeft);
        g.drawString("\u5206\u6570: ", 91, 91, anchorTopLeft);
        g.drawString("\u5f53\u524d\u6392\u540d: ", 22, 110, anchorTopLeft);
        g.drawString("\u9526\u6807\u8d5b\u6218\u7ee9: ", 22, 148, anchorTopLeft);

        g.setColor(0xffffff);
        g.drawString(getPlayerName(17) + ".", 91, 53, anchorTopLeft);
        g.drawString(getPlayerSurname(17), 103, 72, anchorTopLeft);
        g.drawString("" + score, 127, 91, anchorTopLeft);
        g.drawString("\u7b2c" + (ranks[0] + 1) + "\u4f4d", 22, 129, anchorTopLeft);
        int winRounds = 0;
        for (int i1 = 0; i1 < 10; i1++) {
            if (playerStatus[i1] == 2)
                winRounds++;
        }

        for (int i2 = 0; i2 < winRounds; i2++) {
            g.drawImage(uiImages[9], 22 + 26 * i2, 171, anchorTopLeft);
        }
    }

    private final void drawSoundScreen(Graphics g) {
        Object font = null;
        drawTitleBar(g, 3);
        if (soundMode == 1) {
            drawOutlinedString(g, "\u5f00", 89, 88, 0xff0000, 0, anchorTopCenter, smallFont);
        } else if (soundMode == 0) {
            drawOutlinedString(g, "\u5173", 89, 88, 0x33cc, 0, anchorTopCenter, smallFont);
        }

        drawImageClipped(g, cardImages[4], 55, 86, 5, 9, 0, 0);
        drawImageClipped(g, cardImages[4], 121, 86, 5, 9, 5, 0);

        g.setFont(smallFont);
        g.setColor(0);
        g.drawString("\u58f0\u97f3", 88, 130, anchorTopCenter);
        g.setColor(0xf7ef0a);
        g.drawString("\u58f0\u97f3", 88, 129, anchorTopCenter);
    }

    private final void drawInfoPanel(Graphics g) {
        hud.paint(g);
    }

    private final void drawDeleteConfirm(Graphics g) {
        drawTitleBar(g, 0);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        g.drawString("\u91cd\u65b0\u9009\u62e9\u65b0\u6e38\u620f\u65f6", 88, 56, anchorTopCenter);
        g.drawString("\u4ee5\u524d\u6570\u636e", 88, 76, anchorTopCenter);
        g.drawString("\u5c06\u81ea\u52a8\u88ab\u5220\u9664.", 88, 116, anchorTopCenter);
        g.drawString("\u662f\u5426\u7ee7\u7eed?", 88, 141, anchorTopCenter);
    }
   private boolean boardPoint = false;
   private int[] ballYs;
   public int round;

   private final void drawRoundPanel(Graphics graphics) {
      this.drawCourtBackground(graphics);
      graphics.setColor(16248586);
      graphics.fillRect(9, 89, 58, 10);
      graphics.fillRect(9, 99, 66, 65);
      graphics.setColor(0);
      graphics.drawRect(75, 98, 1, 67);
      graphics.drawRect(10, 164, 65, 0);
      graphics.drawRect(11, 165, 65, 0);
      graphics.drawImage(cardImages[28], 66, 89, this.anchor);
      graphics.drawImage(ballImages[playerIndex], 42, 126, this.altAnchor);
      graphics.setColor(16248586);
      graphics.fillRect(101, 89, 58, 10);
      graphics.fillRect(101, 99, 66, 65);
      graphics.setColor(0);
      graphics.drawRect(167, 98, 1, 67);
      graphics.drawRect(102, 164, 65, 0);
      graphics.drawRect(103, 165, 65, 0);
      graphics.drawImage(cardImages[28], 158, 89, this.anchor);
      graphics.drawImage(ballImages[opponentIndex], 134, 126, this.altAnchor);
      this.drawOutlinedString(graphics, this.getRoundName(this.baseX), 88, 56, 16777215, 0, this.anchorTopCenter, smallFont);
      this.drawOutlinedString(graphics, "\u5bf9", 88, 116, 16777215, 0, this.anchorTopCenter, smallFont);
   }

   private final String getRoundName(int index) {
      if(index == 0) {
         return "\u7b2c\u4e00\u56de\u5408";
      } else if(index == 1) {
         return "\u7b2c\u4e8c\u56de\u5408";
      } else if(index == 2) {
         return "\u7b2c\u4e09\u56de\u5408";
      } else if(index == 3) {
         return "\u534a\u51b3\u8d5b";
      } else {
         return index == 4?"\u51b3\u8d5b":"";
      }
   }

   private final void drawEliminatedScreen(Graphics graphics) {
      this.drawCourtBackground(graphics);
      this.drawPlayerTwo(graphics);
      this.drawNet(graphics);
      this.drawPlayerOne(graphics);
      this.drawOutlinedString(graphics, "\u51fa\u5c40\uff01", 88, 99, 16777215, 0, this.anchorTopCenter, smallFont);
   }

   private final void drawWinScreen(Graphics graphics) {
      this.drawCourtBackground(graphics);
      this.drawPlayerTwo(graphics);
      this.drawNet(graphics);
      this.drawPlayerOne(graphics);
      this.drawOutlinedString(graphics, "\u606d\u559c\uff01", 88, 99, 16777215, 0, this.anchorTopCenter, smallFont);
   }

   private final void drawChampionCupScreen(Graphics graphics) {
      if(this.courtType[opponentIndex] == 1) {
         graphics.setColor(210, 114, 70);
      } else {
         graphics.setColor(119, 177, 133);
      }

      graphics.fillRect(0, 0, 176, 208);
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
      graphics.drawImage(cardImages[33], 0, 0, this.anchor);
      graphics.drawImage(cardImages[34], 0, 61, this.anchor);
      if(this.courtType[opponentIndex] == 0) {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 0);
      } else {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 16);
      }

      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(16248586);
      graphics.setFont(smallFont);
      graphics.drawString("\u60a8\u8d62\u5f97\u4e00\u679a\u7389\u9525\uff01", 88, 152, this.anchorTopCenter);
      graphics.drawImage(uiImages[7], 48, 52, this.anchor);
   }

   private final void drawFinalCrowdScreen(Graphics graphics) {
      graphics.setColor(210, 114, 70);
      graphics.fillRect(0, 0, 176, 208);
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
      this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 16);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 76);
      graphics.fillRect(0, 153, 176, 55);
      graphics.drawImage(uiImages[8], 88, 1, this.anchorTopCenter);
      graphics.drawImage(ballImages[playerIndex], 1, 100, this.anchor);
      graphics.drawImage(uiImages[7], 88, 80, this.anchorTopCenter);
      int i;
      if(this.frameCounter <= 39) {
         // the crowd fills in one figure every four frames
         for(i = 0; i < this.frameCounter / 4; ++i) {
            if(i < 6) {
               graphics.drawImage(uiImages[9], 12 + 26 * i, 156, this.anchor);
            } else if(i < 9) {
               graphics.drawImage(uiImages[9], 50 + 28 * (i - 6), 182, this.anchor);
            }
         }

      } else if(this.frameCounter <= 59) {
         for(i = 0; i < 6; ++i) {
            graphics.drawImage(uiImages[9], 12 + 26 * i, 156, this.anchor);
         }

         for(i = 0; i < 3; ++i) {
            graphics.drawImage(uiImages[9], 50 + 28 * i, 182, this.anchor);
         }

         this.drawOutlinedString(graphics, "\u795d\u8d3a\u60a8\uff01", 88, 135, 11206146, 0, this.anchorTopCenter, smallFont);
      } else {
         for(i = 0; i < 6; ++i) {
            graphics.drawImage(uiImages[9], 12 + 26 * i, 156, this.anchor);
         }

         for(i = 0; i < 3; ++i) {
            graphics.drawImage(uiImages[9], 50 + 28 * i, 182, this.anchor);
         }

         this.drawOutlinedString(graphics, "\u60a8\u662f", 88, 123, 16776960, 0, this.anchorTopCenter, smallFont);
         this.drawOutlinedString(graphics, "\u4e16\u754c\u51a0\u519b\uff01", 88, 143, 16776960, 0, this.anchorTopCenter, smallFont);
      }
   }

   private final String getPlayerName(int index) {
      if(index == 0) {
         return "\u79d1\u66fc";
      } else if(index == 1) {
         return "\u963f\u5c14\u8d1d\u6258";
      } else if(index == 2) {
         return "\u9ea6\u514b";
      } else if(index == 3) {
         return "\u8bf6\u7c73\u6d1b";
      } else if(index == 4) {
         return "\u7406\u67e5\u5fb7";
      } else if(index == 5) {
         return "\u4ea8\u5229";
      } else if(index == 6) {
         return "\u5e15\u65af\u5361";
      } else if(index == 7) {
         return "\u5c24\u91d1";
      } else if(index == 8) {
         return "\u7eb3\u8bfa";
      } else if(index == 9) {
         return "\u5f7c\u5f97";
      } else if(index == 10) {
         return "\u6cfd\u6839";
      } else if(index == 11) {
         return "\u5723\u6587";
      } else if(index == 12) {
         return "\u5965\u7ef4";
      } else if(index == 13) {
         return "\u5965\u5fb7";
      } else if(index == 14) {
         return "\u9a6c\u65af\u6d1b";
      } else if(index == 15) {
         return "\u5360";
      } else if(index == 16) {
         return "\u6797\u5fb7\u82e5";
      } else if(index == 17) {
         return "\u7f57\u4f2f\u7279";
      } else {
         return "";
      }
   }

   private final String getPlayerSurname(int index) {
      if(index == 0) {
         return "\u6c49\u65af\u514b";
      } else if(index == 1) {
         return "\u52a0\u897f\u4e9a";
      } else if(index == 2) {
         return "\u514b\u9c81";
      } else if(index == 3) {
         return "\u8499\u7279\u62c9";
      } else if(index == 4) {
         return "\u54c8\u592b\u66fc";
      } else if(index == 5) {
         return "\u79d1\u65af\u7279";
      } else if(index == 6) {
         return "\u514b\u5362\u5609";
      } else if(index == 7) {
         return "\u5e03\u9c81\u8bfa";
      } else if(index == 8) {
         return "\u9a6c\u7279\u65af";
      } else if(index == 9) {
         return "\u79d1\u52d2";
      } else if(index == 10) {
         return "\u5fb7\u5821";
      } else if(index == 11) {
         return "\u674e";
      } else if(index == 12) {
         return "\u675c\u52a0";
      } else if(index == 13) {
         return "\u7ea6\u7ff0\u900a";
      } else if(index == 14) {
         return "\u5e15\u8482\u62c9";
      } else if(index == 15) {
         return "\u531d\u7279\u7f57\u5361";
      } else if(index == 16) {
         return "\u9a6c\u5c14\u8482\u5c3c";
      } else if(index == 17) {
         return "\u5218\u6613\u65af";
      } else {
         return "";
      }
   }

   private final void drawMatchScene(Graphics graphics) {
      this.drawCourtBackground(graphics);
      this.drawPlayerTwo(graphics);
      this.drawNet(graphics);
      this.drawServeBall(graphics);
      this.drawPlayerOne(graphics);
      this.drawServeMeter(graphics);
      this.drawSpeedReading(graphics);
      this.drawScoreboard(graphics);
   }

   private final void drawCourtBackground(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 176, 208);
      this.drawCourtStripes(graphics);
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
      graphics.drawImage(cardImages[33], 0, 0, this.anchor);
      graphics.drawImage(cardImages[34], 0, 61, this.anchor);
   }

   public final void drawCourtStripes(Graphics graphics) {
      int y = 40;

      // alternating grass stripes, growing taller towards the viewer
      for(int stripe = 0; stripe < 8; ++stripe) {
         if(stripe % 2 == 0) {
            graphics.setColor(6853140);
         } else {
            graphics.setColor(8693818);
         }

         graphics.fillRect(0, y, 176, 10 + stripe * 4);
         y += 10 + stripe * 4;
      }

   }

   private final void drawNet(Graphics graphics) {
      if(this.courtType[opponentIndex] == 0) {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 0);
      } else {
         this.drawImageClipped(graphics, cardImages[32], 23, 106, 132, 15, 0, 16);
      }

   }

   private final void drawTitleBar(Graphics graphics, int titleIndex) {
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
      if(titleIndex == 5) {
         this.drawOutlinedString(graphics, "\u6bd4\u8d5b\u573a\u5730", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      } else if(titleIndex == 6) {
         this.drawOutlinedString(graphics, "\u6bd4\u8d5b\u89c4\u5219", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      } else if(titleIndex == 7) {
         this.drawOutlinedString(graphics, "\u5bf9\u65b9\u4fe1\u606f", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      } else if(titleIndex > 0) {
         this.drawOutlinedString(graphics, altMenuItems[titleIndex], 88, 10, 16776960, 6710937, this.anchorTopCenter, smallFont);
      } else if(titleIndex == 0) {
         this.drawOutlinedString(graphics, "\u6bd4  \u8d5b", 88, 10, 3407616, 26112, this.anchorTopCenter, smallFont);
      }
   }

   private final void drawServeBall(Graphics graphics) {
      if(this.cameraTarget - this.cameraDistance == 0 && this.currentIndex == 1) {
         this.drawImageClipped(graphics, cardImages[30], 0 + this.frameCount / 100, 0 + this.cameraDistance / 100, 5, 3, this.flagAz * 5, 0);
      } else {
         graphics.drawImage(cardImages[1], 0 + this.cameraPosition / 100, 0 + this.cameraTarget / 100, this.anchor);
         this.drawImageClipped(graphics, cardImages[0], 0 + this.frameCount / 100, 0 + this.cameraDistance / 100, 4, 4, this.flagAz * 4, 0);
      }

   }

   private final void drawServeMeter(Graphics graphics) {
      if(this.hasPlayedRound) {
         graphics.setColor(5144704);
         graphics.drawRect(0 + this.ballX2 / 100, 0 + this.ballY2 / 100 - 39, 7, 28);
         graphics.setColor(16777215);
         graphics.drawRect(0 + this.ballX2 / 100 + 1, 0 + this.ballY2 / 100 - 38, 5, 26);
         graphics.drawImage(cardImages[31], 0 + this.ballX2 / 100 + 2, 0 + this.ballY2 / 100 - 37, this.anchor);
         if(this.ballBounced[this.currentPlayer2] == 3) {
            this.bounceY = this.curve[this.carTicks[this.currentPlayer2]];
            this.aiDelay = this.carTicks[this.currentPlayer2] > 13?20 - this.carTicks[this.currentPlayer2]:this.carTicks[this.currentPlayer2] - 6;
            if(this.bounceY == 0) {
               this.aiDelay += 2;
            }
         }

         graphics.setColor(0);
         graphics.fillRect(0 + this.ballX2 / 100 + 2, 0 + this.ballY2 / 100 - 37, 4, this.bounceY);
         if(this.ballBounced[this.currentPlayer2] == 4 && this.bounceY == 0 && this.carTicks[this.currentPlayer2] % 2 == 0) {
            this.drawOutlinedString(graphics, "\u6700\u5927\uff01", 0 + this.ballX2 / 100, 0 + this.ballY2 / 100 - 47, 16248586, 16711680, this.anchorTopCenter, smallFont);
         }

         ++this.aiTargetX;
         if(this.aiTargetX >= 28 || this.phase == 5 && this.ballBounced[this.currentPlayer2] != 4) {
            this.aiTargetX = 0;
            this.hasPlayedRound = false;
         }
      }

      if(this.netHit) {
         ++this.flashFrame;
         graphics.setColor(16777215);
         graphics.setFont(charFont);
         graphics.drawString(descriptions[playerIndex], 0 + this.ballX2 / 100 - 6, 0 + (this.ballY2 / 100 - 50) - this.flashFrame, this.anchorTopCenter);
         if(this.flashFrame > 6) {
            this.netHit = false;
            this.flashFrame = 0;
         }
      }

   }

   private final void drawSpeedReading(Graphics graphics) {
      if(this.isDirty) {
         if(this.aiTargetY == 0) {
            this.opponentReach = Math.abs(this.random.nextInt()) % 10;
         }

         // serve speed shown in the corner: base value plus meter strength and a random jitter
         int speed = 130 + this.aiDelay * 10 + this.opponentReach;
         graphics.setColor(65280);
         graphics.setFont(charFont);
         // The number grows leftwards from x 168.
         graphics.drawString((new StringBuffer()).append(speed).toString(), 168, 17, Graphics.TOP | Graphics.RIGHT);
         ++this.aiTargetY;
         if(this.aiTargetY >= 20) {
            this.isDirty = false;
         }
      }

   }

   private final void drawScoreboard(Graphics graphics) {
      if(this.paused) {
         if(this.faulted && this.frameCounter <= 10) {
            switch(this.cooldown) {
            case 2:
               this.drawOutlinedString(graphics, "\u51fa\u754c", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
               break;
            case 3:
               if(this.bonusCount == 1) {
                  this.drawOutlinedString(graphics, "\u53d1\u7403\u5931\u8bef", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
               } else {
                  this.drawOutlinedString(graphics, "\u53cc\u53d1\u5931\u8bef", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
               }
            }
            return;
         } else if(this.inHelp) {
            if(this.scores[0] > this.scores[1]) {
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[playerIndex << 1]).append("\u80dc\u4e00\u5c40").toString(), 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
            } else if(this.scores[0] < this.scores[1]) {
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[opponentIndex << 1]).append("\u80dc\u4e00\u5c40").toString(), 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
            }

            if(this.cellValues[0] != this.maxRounds && this.cellValues[1] != this.maxRounds) {
               this.drawOutlinedString(graphics, "\u4ea4\u6362\u53d1\u7403", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            }

            graphics.setFont(smallFont);
            this.drawImageClipped(graphics, cardImages[36], 0, 0, 5, 17, 0, 0);
            this.drawImageClipped(graphics, cardImages[36], 5, 0, 70, 21, 10, 0);

            int i;
            for(i = 0; i < this.gamesPerRound; ++i) {
               this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 0, 17, 21, 80, 0);
               if(i >= this.maxRounds) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 0, 17, 21, 97, 0);
               }

               if(i < this.cellValues[0]) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 2, 17, 21, 114, 0);
               }
            }

            graphics.setColor(16777215);
            graphics.drawString(playerNames[playerIndex << 1], 10, 3, this.anchor);
            this.drawImageClipped(graphics, cardImages[36], 0, 20, 5, 17, 5, 0);
            this.drawImageClipped(graphics, cardImages[36], 5, 20, 70, 21, 10, 0);

            for(i = 0; i < this.gamesPerRound; ++i) {
               this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 20, 17, 21, 80, 0);
               if(i >= this.maxRounds) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 20, 17, 21, 97, 0);
               }

               if(i < this.cellValues[1]) {
                  this.drawImageClipped(graphics, cardImages[36], 75 + i * 16, 22, 17, 21, 114, 0);
               }
            }

            graphics.setColor(16777215);
            graphics.drawString(playerNames[opponentIndex << 1], 10, 24, this.anchor);
            return;
         } else if(this.inSettings) {
            this.drawOutlinedString(graphics, "\u8d5b\u70b9", 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
         } else if(this.boardPoint) {
            this.drawOutlinedString(graphics, "\u76d8\u70b9", 88, 84, 16777215, 0, this.anchorTopCenter, smallFont);
         }

         if(this.modeOption == 1 && this.scores[0] >= 3 && this.scores[1] >= 3) {
            if(this.scores[0] < this.scores[1]) {
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[opponentIndex << 1]).append(" \u5360\u5148").toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            } else if(this.scores[0] > this.scores[1]) {
               this.drawOutlinedString(graphics, (new StringBuffer()).append(playerNames[playerIndex << 1]).append(" \u5360\u5148").toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            } else {
               this.drawOutlinedString(graphics, "\u5e73\u5206", 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
            }
         } else if(this.currentSet == 11) {
            this.drawOutlinedString(graphics, (new StringBuffer()).append(this.scores[this.currentPlayer2]).append("-").append(this.scores[(this.currentPlayer2 + 1) % 2]).toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
         } else {
            this.drawOutlinedString(graphics, (new StringBuffer()).append(this.codeToPixels(this.scores[this.currentPlayer2])).append("-").append(this.codeToPixels(this.scores[(this.currentPlayer2 + 1) % 2])).toString(), 88, 104, 16777215, 0, this.anchorTopCenter, smallFont);
         }
      } else if(!this.inHelp) {
         this.drawOutlinedString(graphics, "\u5bf9\u624b", 2, 7, 16777215, 0, this.anchor, smallFont);
         this.drawOutlinedString(graphics, "\u81ea\u5df1", 70, 7, 16777215, 0, this.anchor, smallFont);
         if(this.modeOption == 0) {
            if(this.scores[1] < 4) {
               this.drawOutlinedString(graphics, scoreLabels[this.scores[1]], 30, 7, 16248586, 0, this.anchor, smallFont);
            }

            if(this.scores[0] < 4) {
               this.drawOutlinedString(graphics, scoreLabels[this.scores[0]], 50, 7, 16248586, 0, this.anchor, smallFont);
            }
         } else if(this.scores[1] < 4 && this.scores[0] < 4) {
            // at deuce no point labels are shown
            if(this.scores[1] != 3 || this.scores[0] != 3) {
               this.drawOutlinedString(graphics, scoreLabels[this.scores[1]], 30, 7, 16248586, 0, this.anchor, smallFont);
               this.drawOutlinedString(graphics, scoreLabels[this.scores[0]], 50, 7, 16248586, 0, this.anchor, smallFont);
            }
         } else if(this.scores[1] > this.scores[0]) {
            this.drawOutlinedString(graphics, "*", 35, 10, 16248586, 0, this.anchor, smallFont);
         } else if(this.scores[1] < this.scores[0]) {
            this.drawOutlinedString(graphics, "*", 55, 10, 16248586, 0, this.anchor, smallFont);
         }
      }

   }

    private final int codeToPixels(int code) {
        if (code == 0) {
            return 0;
        }
        if (code == 1) {
            return 15;
        }
        if (code == 2) {
            return 30;
        }
        if (code == 3) {
            return 40;
        }
        return 0;
    }

    // Draws the text four times offset by one pixel in the outline color, then once in the fill color.
    private final void drawOutlinedString(Graphics graphics, String text, int x, int y, int fillColor, int outlineColor, int anchorFlags, Font font) {
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        graphics.drawString(text, 0 + x - 1, 0 + y - 4, anchorFlags);
        graphics.drawString(text, 0 + x + 1, 0 + y - 4, anchorFlags);
        graphics.drawString(text, 0 + x, 0 + y - 1 - 4, anchorFlags);
        graphics.drawString(text, 0 + x, 0 + y + 1 - 4, anchorFlags);
        graphics.setColor(fillColor);
        graphics.drawString(text, 0 + x, 0 + y - 4, anchorFlags);
    }

    private final void drawPlayerOne(Graphics graphics) {
        int frameIndex;
        if (ballBounced[0] >= 18 && ballBounced[0] <= 24) {
            frameIndex = carTicks[0] % (courtRects[0][ballBounced[0]] + actionParam[0] - 2 + extraFrames);
        } else if (ballBounced[0] >= 25 && ballBounced[0] <= 26) {
            frameIndex = carTicks[0] % (courtRects[0][ballBounced[0]] + actionDuration[0]);
        } else if (ballBounced[0] >= 14 && ballBounced[0] <= 15) {
            frameIndex = carTicks[0] % (courtRects[0][ballBounced[0]] + 2 * courtType[opponentIndex]);
        } else if (ballBounced[0] == 5) {
            frameIndex = carTicks[0] / 2 % courtRects[0][ballBounced[0]];
        } else {
            frameIndex = carTicks[0] % courtRects[0][ballBounced[0]];
        }
        int spriteIndex = 0;
        switch (ballBounced[0]) {
            case 0:
                spriteIndex = 1;
                break;
            case 1:
                spriteIndex = 2;
                break;
            case 2:
                spriteIndex = 3;
                frameIndex = animFrameTable[0][1][frameIndex];
                break;
            case 3:
                spriteIndex = 0;
                frameIndex = 0;
                break;
            case 4:
                if (frameIndex >= courtRects[0][ballBounced[0]] - 3) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 0;
                }
                frameIndex = animFrameTable[0][2][frameIndex];
                break;
            case 5:
                spriteIndex = 4;
                frameIndex = animFrameTable[0][0][frameIndex];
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
                frameIndex += 2;
                break;
            case 11:
                spriteIndex = 8;
                frameIndex += 2;
                break;
            case 14:
                if (frameIndex == courtRects[0][ballBounced[0]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 7;
                }
                frameIndex = animFrameTable[0][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 15:
                if (frameIndex == courtRects[0][ballBounced[0]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 4;
                } else {
                    spriteIndex = 8;
                }
                frameIndex = animFrameTable[0][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 18:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 11;
                    }
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 19:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 12;
                    }
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 20:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 11;
                    }
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 21:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 12;
                    }
                    int row = 3 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 22:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 13;
                    }
                    int row = 7 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 23:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 2) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 14;
                    }
                    int row = 7 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 24:
                {
                    if (frameIndex >= courtRects[0][ballBounced[0]] + actionParam[0] - 4 + extraFrames) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 0;
                    }
                    int row = 11 + actionParam[0] - 1;
                    frameIndex = animFrameTable[0][row][frameIndex];
                    break;
                }
            case 25:
                if (flags[0]) {
                    if (frameIndex >= courtRects[0][ballBounced[0]]) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 15;
                    }
                    frameIndex = animFrameTable[0][17][frameIndex];
                    break;
                }
                spriteIndex = 17;
                frameIndex = animFrameTable[0][18][frameIndex];
                break;
            case 26:
                if (flags[0]) {
                    if (frameIndex >= courtRects[0][ballBounced[0]]) {
                        spriteIndex = 4;
                    } else {
                        spriteIndex = 16;
                    }
                    frameIndex = animFrameTable[0][17][frameIndex];
                    break;
                }
                spriteIndex = 18;
                frameIndex = animFrameTable[0][18][frameIndex];
                break;
            default:
                break;
        }
        int frameHeight = frameSizes[spriteIndex][1];
        int frameWidth = frameSizes[spriteIndex][2 + frameIndex];
        int pixelOffset = 0;
        for (int f = 0; f < frameIndex; f++) {
            pixelOffset += frameSizes[spriteIndex][2 + f];
        }
        if (lastChoice[0] != frameIndex) {
            carX[0] += moveTable[spriteIndex][frameIndex] * 100;
        }
        drawImageClipped(graphics, p1Frames[spriteIndex], 0 + carX[0] / 100 - (frameWidth + 1) / 2, 0 + carY[0] / 100 - frameHeight, frameWidth, frameHeight, pixelOffset, 0);
        lastChoice[0] = frameIndex;
    }

    private final void drawPlayerTwo(Graphics graphics) {
        int frameIndex;
        if (ballBounced[1] >= 18 && ballBounced[1] <= 24) {
            frameIndex = carTicks[1] % (courtRects[1][ballBounced[1]] + actionParam[1] - 2 + extraFrames);
        } else if (ballBounced[1] >= 25 && ballBounced[1] <= 26) {
            frameIndex = carTicks[1] % (courtRects[1][ballBounced[1]] + actionDuration[1]);
        } else if (ballBounced[1] >= 14 && ballBounced[1] <= 15) {
            frameIndex = carTicks[1] % (courtRects[1][ballBounced[1]] + 2 * courtType[opponentIndex]);
        } else if (ballBounced[1] == 5) {
            frameIndex = carTicks[1] / 2 % courtRects[1][ballBounced[1]];
        } else {
            frameIndex = carTicks[1] % courtRects[1][ballBounced[1]];
        }
        int spriteIndex = 0;
        switch (ballBounced[1]) {
            case 0:
                spriteIndex = 1;
                break;
            case 1:
                spriteIndex = 1;
                break;
            case 2:
                spriteIndex = 2;
                frameIndex = animFrameTable[1][1][frameIndex];
                break;
            case 3:
                spriteIndex = 0;
                frameIndex = 0;
                break;
            case 4:
                spriteIndex = 0;
                frameIndex = animFrameTable[1][2][frameIndex];
                break;
            case 5:
                spriteIndex = 3;
                frameIndex = animFrameTable[1][0][frameIndex];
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
                frameIndex += 2;
                break;
            case 11:
                spriteIndex = 7;
                frameIndex += 2;
                break;
            case 14:
                if (frameIndex == courtRects[1][ballBounced[1]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 6;
                }
                frameIndex = animFrameTable[1][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 15:
                if (frameIndex == courtRects[1][ballBounced[1]] + courtType[opponentIndex] * 2 - 1) {
                    spriteIndex = 3;
                } else {
                    spriteIndex = 7;
                }
                frameIndex = animFrameTable[1][15 + courtType[opponentIndex]][frameIndex];
                break;
            case 18:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 10;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 19:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 11;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 20:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 10;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 21:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 11;
                    }
                    int row = 3 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 22:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 12;
                    }
                    int row = 7 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 23:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 2) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 13;
                    }
                    int row = 7 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 24:
                {
                    if (frameIndex >= courtRects[1][ballBounced[1]] + actionParam[1] - 4 + extraFrames) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 0;
                    }
                    int row = 11 + actionParam[1] - 1;
                    frameIndex = animFrameTable[1][row][frameIndex];
                    break;
                }
            case 25:
                if (flags[1]) {
                    if (frameIndex >= courtRects[1][ballBounced[1]]) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 14;
                    }
                    frameIndex = animFrameTable[1][17][frameIndex];
                    break;
                }
                spriteIndex = 16;
                frameIndex = animFrameTable[1][18][frameIndex];
                break;
            case 26:
                if (flags[1]) {
                    if (frameIndex >= courtRects[1][ballBounced[1]]) {
                        spriteIndex = 3;
                    } else {
                        spriteIndex = 15;
                    }
                    frameIndex = animFrameTable[1][17][frameIndex];
                    break;
                }
                spriteIndex = 17;
                frameIndex = animFrameTable[1][18][frameIndex];
                break;
            default:
                break;
        }
        int frameHeight = frameSizes2[spriteIndex][1];
        int frameWidth = frameSizes2[spriteIndex][2 + frameIndex];
        int pixelOffset = 0;
        for (int f = 0; f < frameIndex; f++) {
            pixelOffset += frameSizes2[spriteIndex][2 + f];
        }
        if (lastChoice[1] != frameIndex) {
            carX[1] += jumpTable[spriteIndex][frameIndex] * 100;
        }
        drawImageClipped(graphics, bodyImages[spriteIndex], 0 + carX[1] / 100 - (frameWidth + 1) / 2, 0 + carY[1] / 100 - frameHeight, frameWidth, frameHeight, pixelOffset, 0);
        lastChoice[1] = frameIndex;
    }

    // Draws one frame of a horizontal sprite strip by clipping to the target rectangle.
    private final void drawImageClipped(Graphics graphics, Image image, int x, int y, int width, int height, int sourceX, int sourceY) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - sourceX, y - sourceY, anchor);
        graphics.setClip(0, 0, 176, 208);
    }

    public final void updateSoundLabel() {
        // A soundOn of 1 picks the first label, and any other value picks the second.
        if (soundOn == 1) {
            menuItems[3] = "\u58f0\u97f3/\u5f00";
            return;
        }
        menuItems[3] = "\u58f0\u97f3/\u5173";
    }

    public final void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.setFont(charFont);
        graphics.drawString("\u8f7d\u5165\u6e38\u620f....", 88, 104, anchorTopCenter);
    }

    public final void drawGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.drawString("\u6e38\u620f\u7ed3\u675f\uff01", 88, 104, anchorTopCenter);
    }

    public final void initGame() {
        loadBaseImages();
        loadPlayerImages();
        loadUiImages();
        loadSounds();
        currentMenu = new TextPager("/help.txt", 176, 208);
        hud = new TextPager("/about.txt", 176, 208);
        setState(2);
        playSound(3, 1);
        System.gc();
    }

    /**
     * Slots 0 and 1 start in state 1 and slots 2 to 9 in state 0; playerStatus must hold at least
     * ten entries.
     */
    public final void resetProgress() {
        storedScore = 0;
        for (int index = 0; index < 2; index++) {
            playerStatus[index] = 1;
        }
        for (int index = 2; index < 10; index++) {
            playerStatus[index] = 0;
        }
    }

    // Cycles the opponent through the ten slots, skipping the player's own slot.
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
                return;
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
        graphics.drawImage(cardImages[33], 0, 0, anchor);
        drawCourtStripes(graphics);
        graphics.drawImage(uiImages[14], 88, 15, anchorTopCenter);
        graphics.drawImage(uiImages[16], 2, 76, anchor);
        if (playerIndex < 5) {
            graphics.drawImage(hintImages[playerIndex], 0 + hintPositions[playerIndex << 1], 0 + hintPositions[(playerIndex << 1) + 1], anchor);
            graphics.drawImage(uiImages[15], 11, 97, anchor);
            return;
        }
        graphics.drawImage(uiImages[15], 11, 97, anchor);
        graphics.drawImage(hintImages[playerIndex], 0 + hintPositions[playerIndex << 1], 0 + hintPositions[(playerIndex << 1) + 1], anchor);
    }

    public final void drawRules(Graphics graphics) {
        graphics.drawImage(uiImages[1], 0, 0, anchor);
        graphics.drawImage(ballImages[playerIndex], 11, 12, anchor);
        graphics.setFont(charFont);
        graphics.setColor(0);
        for (int index = 0; index < menuLabels.length; index++) {
            graphics.drawString(menuLabels[index], 65, 11 + index * (charWidthCn + 2), anchor);
        }
        graphics.drawString(playerNames[playerIndex << 1], 65 + 3 * charWidthCn, 11, anchor);
        graphics.drawString(playerNames[(playerIndex << 1) + 1], 65 + 3 * charWidthCn, 11 + charWidthCn + 2, anchor);
        for (int index = 0; index < bytes[playerIndex]; index++) {
            graphics.drawImage(uiImages[0], 65 + 3 * charWidthCn + index * 14, 11 + 2 * (charWidthCn + 2) + 2, anchor);
        }
        graphics.drawString(descriptions[playerIndex], 65 + 3 * charWidthCn, 11 + 3 * (charWidthCn + 2), anchor);
        for (int index = 0; index < labels.length; index++) {
            graphics.drawString(labels[index], 0 + labelPositions[index << 1], 0 + labelPositions[(index << 1) + 1], anchor);
        }
        for (int index = 0; index < 4; index++) {
            int offset = 0;
            if (index > 1) {
                offset = 5;
            }
            drawImageClipped(graphics, uiImages[2], 0 + arrowPositions[index << 1], 0 + arrowPositions[(index << 1) + 1], 5, 9, offset, 0);
        }
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append(maxRounds).toString(), 64, 128, anchor);
        graphics.drawString(modeOption == 0 ? "\u65e0" : "\u6709", 60, 172, anchor);
        graphics.drawImage(uiImages[3], 0 + menuRects[cursor << 1], 0 + menuRects[(cursor << 1) + 1], anchor);
        if (confirmPending) {
            try {
                overlayImage = Image.createImage("/176_1.png");
            } catch (Exception ex) {
            }
            // Centres the overlay on the screen.
            graphics.drawImage(overlayImage, 88, 104, anchorCenter);
        }
    }

    public final void resetMarker() {
        score = 0;
        flashFrame = 0;
    }

    public final void drawSelectOpponent(Graphics graphics) {
        graphics.drawImage(uiImages[4], 0, 0, anchor);
        graphics.setFont(charFont);
        graphics.setColor(0);
        for (int index = 0; index < buttonLabels.length; index++) {
            graphics.drawString(buttonLabels[index], 0 + boxCoords[index << 1], 0 + boxCoords[(index << 1) + 1], anchor);
        }
        for (int index = 0; index < bytes[opponentIndex]; index++) {
            graphics.drawImage(uiImages[0], 0 + boxCoords[4] + (3 * charWidthCn - 10) + index * 14, 0 + boxCoords[5] + 2, anchor);
        }
        graphics.drawString(playerNames[opponentIndex << 1], 0 + boxCoords[0] + (3 * charWidthCn - 10), 0 + boxCoords[1], anchor);
        graphics.drawString(playerNames[(opponentIndex << 1) + 1], 0 + boxCoords[2] + (3 * charWidthCn - 10), 0 + boxCoords[3], anchor);
        for (int index = 0; index < 10; index++) {
            if (playerStatus[index] == 2) {
                graphics.drawImage(uiImages[11], 0 + levelPositions[index << 1], 0 + levelPositions[(index << 1) + 1], altAnchor);
            }
        }
        if (score == MODE_MENU) {
            graphics.drawImage(uiImages[12], 0 + levelPositions[opponentIndex << 1] + 15, 0 + levelPositions[(opponentIndex << 1) + 1], altAnchor);
            graphics.drawImage(uiImages[5], 0 + levelPositions[playerIndex << 1], 0 + levelPositions[(playerIndex << 1) + 1], altAnchor);
            return;
        }
        if (score == MODE_PAUSE) {
            graphics.drawImage(uiImages[5], 0 + levelPositions[opponentIndex << 1], 0 + levelPositions[(opponentIndex << 1) + 1], altAnchor);
            return;
        }
        if (score == MODE_PLAY) {
            graphics.drawImage(uiImages[5], ballX, ballY, altAnchor);
        }
    }

    // Fixed-point interpolation between "from" and "to", mirrored around "base".
    public final int projectY(int shift, int progress, int total, int from, int to, int base) {
        int value = -((progress * from << shift) / total >> shift) + (base + ((progress * to << shift) / total >> shift));
        return value - 2 * (value - base);
    }

    public static final Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (IOException ex) {
            return null;
        }
    }

    public final void loadPlayerImages() {
        for (int index = 0; index < 10; index++) {
            ballImages[index] = loadImage(new StringBuffer("p").append(index + 1).toString());
            hintImages[index] = loadImage(new StringBuffer("h").append(index + 1).toString());
        }
    }

    public final void loadUiImages() {
        for (int index = 0; index < uiImages.length; index++) {
            uiImages[index] = loadImage(imageNames[index]);
        }
    }

    public static final int randomInt(int bound) {
        return Math.abs(sharedRandom.nextInt()) % bound;
    }

    // Sends the purchase text message; returns true when it was sent.
    public final boolean sendConfirmationSms() {
        try {
            MessageConnection connection = null;
            Object placeholder = null;
            Throwable fatal;
            l1: {
                l2: {
                    Exception sendFailure;
                    try {
                        try {
                            String payload = "YOUR_BILLING_CODE";
                            String address = "sms://00000000";
                            TextMessage message;
                            (message = (TextMessage) (connection = (MessageConnection) Connector.open("sms://00000000"))
                                    .newMessage("text")).setPayloadText(payload);
                            connection.send(message);
                        } catch (Exception ex) {
                            sendFailure = ex;
                            break l2;
                        }
                    } catch (Throwable ex) {
                        fatal = ex;
                        break l1;
                    }
                    if (connection != null) {
                        try {
                            ((Connection) connection).close();
                            connection = null;
                        } catch (Exception ex) {
                        }
                    }
                    System.gc();
                    try {
                        return true;
                    } catch (Exception ex) {
                        sendFailure = ex;
                    }
                }
                try {
                } catch (Throwable ex) {
                    fatal = ex;
                    break l1;
                }
                if (connection != null) {
                    try {
                        ((Connection) connection).close();
                    } catch (Exception ex) {
                    }
                }
                System.gc();
                return false;
            }
            if (connection != null) {
                try {
                    ((Connection) connection).close();
                } catch (Exception ex) {
                }
            }
            System.gc();
            throw fatal;
        } catch (Throwable unexpected) {
            throw rethrowUnchecked(unexpected);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
