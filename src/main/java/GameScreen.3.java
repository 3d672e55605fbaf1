import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends FullCanvas implements Runnable {

    private static final int PHASE_HELP = 3;
    private static final int PHASE_STATS_HELP = 8;
    private static final  int PHASE_LOADING = 20;
    private static final  int PHASE_SCORE_SCREEN = 21;


    private int phase;
    private RecordStore recordStore;
    public TextPager currentMenu;

    private boolean handbrakeKeyDown = false;

    private static Image logoImage;
    public long frameTime;
    private int helpScroll;
    private boolean autoPlay = false;
    private boolean paused = false;
    private boolean inHelp = false;
    private boolean faulted = false;
    private boolean hasPlayedRound = false;
    private boolean debugMode = false;

    public TextPager hud;

    private int frameDelayMillis = 80;
    private int frameCounter;
    private int animFrame;
    private int currentSide = 0;
    private int activeCar = 1;
    private int bonusCount = 0;
    private int ballSpeed;
    private int ballAngle;
    private int ballHeight;
    private int baseX2;
    private int baseX;

    private int maxRounds = 2;
    private int modeOption = 1;
    private int currentSet = 1;

    private int gameMode;
    private int currentPlayer2;
    private byte[] courtType;
    private int[] scores;
    private int[] cellValues;
    private int[] cellStates;
    private int[][] courtPoints;
    private static final int[][] laneConfig = new int[][]{
        {-3, 147, 18, -20},
        {17, 92, 14, 12}
    };
    private static final int[][] bonusTable;
    private int levelIndex;
    private boolean ready;
    private int frameCount;
    private int cameraDistance;
    private int cameraPosition;
    private int cameraTarget;
    private int cooldown;
    private int[] colValues;
    private int[] history;
    private int[] animFrames;
    private int[][] animTable;
    private int extraBonus;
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
    private int[] actionDuration;
    private int[][] courtRects;
    private int[][] difficultyTable;

    private static final int[] DIFFICULTY_LEVELS;

    private static final int[] frameTable;

    private static final int[][] SPEED_TABLE;

    private boolean brakeApplied;
    public int keyCode;
    public boolean ballOut;
    public int flashFrame;
    public int ballX;
    public int ballY;
    public int score;
    public int MODE_PLAY;
    public int MODE_PAUSE;
    public int MODE_LIMIT;
    public static int playerIndex;
    public static int opponentIndex;
    public static final short[] levelPositions;
    public static final byte[] recordBuffer;
    public byte[] bytes;

    /**
     * Settings live in record store "rms" as 4-byte big-endian records. Record 1 holds helpScroll,
     * 2 ballSpeed, 3 playerIndex, and 4 to 13 hold cellStates[0..9] in index order. saveState
     * writes these same IDs.
     */
    public final void loadState() {
        try {
            this.recordStore = RecordStore.openRecordStore("rms", true);
            final byte[] temp = new byte[4];
            // A store with fewer than two records is treated as new, and all 13 records are
            // appended in the order the else branch reads them by ID.
            if (this.recordStore.getNumRecords() < 2) {
                this.helpScroll = 1;
                this.updateSoundLabel();
                writeInt(temp, this.helpScroll);
                this.recordStore.addRecord(temp, 0, temp.length);
                this.ballSpeed = 0;
                writeInt(temp, this.ballSpeed);
                this.recordStore.addRecord(temp, 0, temp.length);
                playerIndex = 0;
                writeInt(temp, playerIndex);
                this.recordStore.addRecord(temp, 0, temp.length);

                int num;
                // Entries 0 and 1 start at 1 and entries 2 to 9 at 0, so only the first two slots
                // begin in state 1.
                for(num = 0; num < 2; ++num) {
                    this.cellStates[num] = 1;
                    writeInt(temp, this.cellStates[num]);
                    this.recordStore.addRecord(temp, 0, temp.length);
                }

                for(num = 2; num < 10; ++num) {
                    this.cellStates[num] = 0;
                    writeInt(temp, this.cellStates[num]);
                    this.recordStore.addRecord(temp, 0, temp.length);
                }
            } else {
                int num = readInt(this.recordStore.getRecord(1));
                this.helpScroll = num;
                num = readInt(this.recordStore.getRecord(2));
                this.ballSpeed = num;
                playerIndex = readInt(this.recordStore.getRecord(3));
                // ballAngle is loaded from the stored ballSpeed before updateLevelBand runs.
                this.ballAngle = this.ballSpeed;
                this.updateLevelBand();

                for(num = 0; num < 10; ++num) {
                    this.cellStates[num] = readInt(this.recordStore.getRecord(4 + num));
                }

                this.updateSoundLabel();
            }

            this.recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            // On a record store error the in-memory values match a new store, except that
            // playerIndex keeps its current value. Nothing is written.
            this.helpScroll = 1;
            this.updateSoundLabel();
            this.ballSpeed = 0;

            for(int num = 0; num < 2; ++num) {
                this.cellStates[num] = 1;
            }

            for(int num = 2; num < 10; ++num) {
                this.cellStates[num] = 0;
            }
        }

    }

    /**
     * setRecord needs records 1 to 13 to exist, which loadState creates. Any record store error is
     * swallowed, so the save is simply not written and play continues.
     */
    public final void saveState() {
        try {
            this.recordStore = RecordStore.openRecordStore("rms", true);
            byte[] temp = new byte[4];
            int num = this.helpScroll;
            writeInt(temp, num);
            this.recordStore.setRecord(1, temp, 0, temp.length);
            num = this.ballSpeed;
            writeInt(temp, num);
            this.recordStore.setRecord(2, temp, 0, temp.length);
            num = playerIndex;
            writeInt(temp, num);
            this.recordStore.setRecord(3, temp, 0, temp.length);

            for(num = 0; num < 10; ++num) {
                writeInt(temp, this.cellStates[num]);
                this.recordStore.setRecord(4 + num, temp, 0, temp.length);
            }

            this.recordStore.closeRecordStore();
        } catch (RecordStoreException exception) {
        }

    }

    // Big-endian 4-byte integer
    private final int readInt(byte[] buffer) {
        // The & 255 masks stop sign extension. For example, 300 is stored as {0,0,1,44} and reads
        // back as 1<<8 | 44 = 300. The byte (byte)200 would read as -56 without the mask and fill
        // the upper bits.
        return (buffer[0] & 255) << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | buffer[3] & 255;
    }

    private final void writeInt(byte[] buffer, int value) {
        // The >> shift is arithmetic, but & 255 keeps only the low byte. So -2 is written as
        // {255,255,255,254} and round-trips through readInt.
        buffer[0] = (byte)(value >> 24 & 255);
        buffer[1] = (byte)(value >> 16 & 255);
        buffer[2] = (byte)(value >> 8 & 255);
        buffer[3] = (byte)(value >> 0 & 255);
    }

    /**
     * Game loop: one tick per pass. The sleep does not subtract the time spent updating, so a tick
     * lasts frameDelayMillis (80 at start) plus the work done. Interrupts are ignored, the loop
     * never exits, and every pass ends in a repaint whatever the phase.
     */
    public final void run() {
        while(true) {
            try {
                Thread.sleep((long)this.frameDelayMillis);
            } catch (InterruptedException exception) {
            }

            // These locals are cleared on every tick and only carry values within one phase
            // branch.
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
                // Measured against frameTime, so frameTime has to be set when this phase begins.
                if (System.currentTimeMillis() - this.frameTime >= 3000L) {
                    this.setState(0);
                }
                break;
            case 0:
                ++this.flashFrame;
                // initGame runs on every tick for as long as the phase stays 0.
                this.initGame();
                break;
            case 1:
                // The logo is released once, and the null check keeps System.gc from being asked
                // for again on later ticks.
                if (logoImage != null) {
                    logoImage = null;
                    System.gc();
                }
                break;
            case 3:
                // Starting from 0, this phase lasts 21 ticks. frameCounter goes back to 0 before
                // phase 4 because phase 5 uses frameCounter == 0 to score a point once.
                if (this.frameCounter >= 20) {
                    this.frameCounter = 0;
                    this.playTrack(0, -1);
                    this.assignStates(4);
                    this.setState(4);
                } else {
                    ++this.frameCounter;
                }
                break;
            case 4:
                // ballBounced[n] is the state of car n and carTicks[n] counts ticks in that state.
                // Positions are in hundredths, so 900 is the car's half-width.
                for(num1 = 0; num1 < 2; ++num1) {
                    switch(this.ballBounced[num1]) {
                    case 0:
                        ++this.carTicks[num1];
                        if (num1 == 0) {
                            // Car 0 is confined to one of two equal bands. With bonusTable value b
                            // = 0, num5 = (-3 + 18) * 100 = 1500 and num6 = 4 * 18 * 100 = 7200,
                            // giving the band 1500..8700 or 8700..15900.
                            num5 = (laneConfig[num1][0] + (bonusTable[this.levelIndex][0] + 1) * laneConfig[num1][2]) * 100;
                            num6 = (4 - bonusTable[this.levelIndex][0]) * laneConfig[num1][2] * 100;
                            num2 = 0;
                            // num2 stays 0 when currentPlayer2 and extraBonus are both 0 or both
                            // 1. Any other pair selects the second band.
                            if (this.currentPlayer2 != 0 || this.extraBonus != 0) {
                                if (this.currentPlayer2 == 1 && this.extraBonus == 1) {
                                    num2 = 0;
                                } else {
                                    num2 = num6;
                                }
                            }

                            // Each tick moves 1500 / courtRects[0][0] units. With 5 that is 300
                            // per tick, so the full 1500 is covered in exactly the ticks allowed.
                            // The divisor must not be 0, and above 1500 the step is 0. The car's
                            // left edge is clamped to the band.
                            if (this.carX[num1] - 900 > 0 + num5 + num2) {
                                this.carX[num1] -= 1500 / this.courtRects[num1][0];
                                if (this.carX[num1] - 900 < 0 + num5 + num2) {
                                    this.carX[num1] = 0 + num5 + num2 + 900;
                                }
                            }

                            if (this.autoPlay) {
                                if (this.carTicks[num1] >= this.courtRects[num1][0]) {
                                    this.setCarState(num1, 0);
                                }

                                this.updateState(0, this.animFrame);
                            } else {
                                // Without autoPlay, car 0 leaves this state after its tick limit:
                                // it goes to state 2 if currentPlayer2 is 0, otherwise to state 5.
                                if (this.carTicks[num1] >= this.courtRects[num1][0]) {
                                    if (num1 == this.currentPlayer2) {
                                        this.setCarState(num1, 2);
                                    } else {
                                        this.setCarState(num1, 5);
                                    }
                                }
                            }
                        } else if (this.carX[num1] > this.ballHeight) {
                            // Car 1 steers toward ballHeight, and on reaching it clamps to it
                            // exactly and switches to state 2.
                            this.carX[num1] -= 1500 / this.courtRects[num1][0];
                            if (this.carX[num1] < this.ballHeight) {
                                this.carX[num1] = this.ballHeight;
                                this.setCarState(num1, 2);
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

                            // This mirrors state 0: the right edge (carX + 900) is clamped to the
                            // band's right end, num5 + num2 + num6.
                            if (this.carX[num1] + 900 < 0 + num5 + num2 + num6) {
                                this.carX[num1] += 1500 / this.courtRects[num1][1];
                                if (this.carX[num1] + 900 > 0 + num5 + num2 + num6) {
                                    this.carX[num1] = 0 + num5 + num2 + num6 - 900;
                                }
                            }

                            if (this.autoPlay) {
                                if (this.carTicks[num1] >= this.courtRects[num1][1]) {
                                    this.setCarState(num1, 1);
                                }

                                this.updateState(1, this.animFrame);
                            } else {
                                if (this.carTicks[num1] >= this.courtRects[num1][1]) {
                                    if (num1 == this.currentPlayer2) {
                                        this.setCarState(num1, 2);
                                    } else {
                                        this.setCarState(num1, 5);
                                    }
                                }
                            }
                        } else if (this.carX[num1] < this.ballHeight) {
                            this.carX[num1] += 1500 / this.courtRects[num1][0];
                            if (this.carX[num1] > this.ballHeight) {
                                this.carX[num1] = this.ballHeight;
                                this.setCarState(num1, 2);
                            }
                        }
                        break;
                    case 2:
                        ++this.carTicks[num1];
                        // For car 1, state 2 drops back into state 0 or 1 whenever ballHeight has
                        // moved away. Only when it is level for courtRects[1][2] ticks does it go
                        // on to state 3.
                        if (num1 == 0) {
                            if (this.carTicks[num1] >= this.courtRects[num1][2]) {
                                this.setCarState(num1, 2);
                            } else if (this.autoPlay) {
                                this.updateState(2, this.animFrame);
                            }
                        } else if (this.carX[num1] > this.ballHeight) {
                            this.setCarState(num1, 0);
                        } else if (this.carX[num1] < this.ballHeight) {
                            this.setCarState(num1, 1);
                        } else if (this.carTicks[num1] >= this.courtRects[num1][2]) {
                            this.setCarState(num1, 3);
                        }
                        break;
                    case 3:
                        ++this.carTicks[num1];
                        // hasPlayedRound becomes true as soon as either car reaches state 3.
                        this.hasPlayedRound = true;
                        if (num1 == 0) {
                            if (this.carTicks[num1] >= this.courtRects[num1][3]) {
                                this.setCarState(num1, 2);
                            }
                        } else if (this.carTicks[num1] == frameTable[this.ballHit[1]]) {
                            // This is an equality test, so the switch to phase 5 fires on one tick
                            // only, when carTicks[1] equals frameTable[ballHit[1]].
                            this.assignStates(5);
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
                        if (num1 == 0 && this.autoPlay) {
                            this.updateState(2, this.animFrame);
                        }
                    }
                }
                break;
            case 5:
                // Ball has left the court: hold briefly, then score the point and start the next one
                if (this.ballBounced[this.currentSide] != 4 && this.ballBounced[this.activeCar] != 4 && (this.cameraPosition + 400 < -2000 || this.cameraPosition > 19600 || this.cameraDistance > 25800 || this.faulted)) {
                    // The point is counted only on a tick where frameCounter is 0, so frameCounter
                    // must be 0 when this phase begins.
                    if (this.frameCounter == 0) {
                        this.countMove(0);
                        this.paused = true;
                    }

                    if (!this.paused) {
                        if (this.inHelp) {
                            // The match ends when either side's cellValues reaches maxRounds. With
                            // the default of 2 that is the first to two sets.
                            if (this.cellValues[0] == this.maxRounds || this.cellValues[1] == this.maxRounds) {
                                // Only a positive margin for side 0 goes to finishRound. Any other
                                // result goes to phase 6.
                                if (this.cellValues[0] - this.cellValues[1] > 0) {
                                    this.finishRound();
                                    break;
                                }

                                this.setState(6);
                                this.playTrack(2, 1);
                                break;
                            }

                            // Start a new set: swap turns, choose side 1, advance currentSet and
                            // clear the point scores.
                            this.swapTurn();
                            this.chooseSide(1);
                            ++this.currentSet;
                            this.inHelp = false;
                            this.scores[1] = 0;
                            this.scores[0] = 0;
                        } else if (this.currentSet == 11) {
                            // When currentSet is 11, the turn swaps after every odd combined
                            // score, for example 2–1.
                            if ((this.scores[0] + this.scores[1]) % 2 == 1) {
                                this.swapTurn();
                            }

                            this.chooseSide(2);
                        } else {
                            this.chooseSide(0);
                        }

                        // State is reset before positions are set, and car states are assigned
                        // before the phase is changed back to 4.
                        this.resetState();
                        this.setupPositions();
                        this.assignStates(4);
                        this.setState(4);
                        break;
                    }

                    // The set ends at 4 points. Mode 0 takes the first to 4, and mode 1 also needs
                    // a lead of 2, so 4–3 continues and 5–3 ends it. inHelp stops this from firing
                    // twice.
                    if (!this.inHelp && (this.scores[0] >= 4 || this.scores[1] >= 4) && (this.modeOption == 0 || this.modeOption == 1 && Math.abs(this.scores[0] - this.scores[1]) >= 2)) {
                        this.countMove(1);
                        this.inHelp = true;
                    }

                    // The pause after a point lasts 30 ticks, or only 10 when cooldown is 3 and
                    // bonusCount is 1.
                    if (this.frameCounter >= 30) {
                        this.paused = false;
                    } else if (this.cooldown == 3 && this.bonusCount == 1 && this.frameCounter >= 10) {
                        this.paused = false;
                    } else {
                        ++this.frameCounter;
                    }
                }

                // updatePosition runs on every tick of this phase, including while paused and
                // before the ball is out.
                this.updatePosition();

                for(num1 = 0; num1 < 2; ++num1) {
                    if (this.ballBounced[num1] == 4) {
                        ++this.carTicks[num1];
                        if (num1 == 0) {
                            // Car 0: on tick 1 frameCount is parked at -10000. Its x is captured
                            // on tick 2, the camera follows on ticks 2 to 9, and processTurn runs
                            // on tick 9.
                            if (this.carTicks[num1] <= 1) {
                                this.frameCount = -10000;
                            } else if (this.carTicks[num1] <= 9) {
                                if (this.carTicks[num1] == 2) {
                                    this.frameCount = this.carX[num1];
                                }

                                // This reads animTable[0][0..7], so that row needs at least 8
                                // entries.
                                this.cameraDistance = this.carY[num1] - 100 * (44 + this.animTable[num1][this.carTicks[num1] - 2]);
                                this.cameraPosition = this.frameCount;
                                this.cameraTarget = this.carY[num1] - 300;
                                if (this.carTicks[num1] == 9) {
                                    this.processTurn(num1, 4);
                                }
                            }
                        } else if (this.carTicks[num1] <= 3) {
                            // Car 1 follows the same pattern three ticks later. It captures carX -
                            // 300 on tick 4, reads animTable[1][0..6] on ticks 4 to 10, and calls
                            // processTurn on tick 10.
                            this.frameCount = -10000;
                        } else if (this.carTicks[num1] <= 10) {
                            if (this.carTicks[num1] == 4) {
                                this.frameCount = this.carX[num1] - 300;
                            }

                            this.cameraDistance = this.carY[num1] - 100 * (29 + this.animTable[num1][this.carTicks[num1] - 4]);
                            this.cameraPosition = this.frameCount;
                            this.cameraTarget = this.carY[num1];
                            if (this.carTicks[num1] == 10) {
                                this.processTurn(num1, 4);
                            }
                        }

                        // State 4 ends after courtRects[n][4] ticks, regardless of the camera
                        // steps.
                        if (this.carTicks[num1] >= this.courtRects[num1][4]) {
                            this.setCarState(num1, 5);
                        }
                    } else if (this.ballBounced[num1] == 14) {
                        ++this.carTicks[num1];
                        // Let D = courtRects[n][14] + 2 * courtType[opponentIndex]. Ticks 2 to D-4
                        // move 200 and ticks D-3 to D-1 move 500. With D = 8 that is 600 + 1500 =
                        // 2100 in total, and on tick 8 the car goes to state 10, or to 5 if not
                        // scheduled. State 15 mirrors this to the right.
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.courtType[opponentIndex] * 2) {
                            if (this.carScheduled[num1]) {
                                this.setCarState(num1, 10);
                            } else {
                                this.setCarState(num1, 5);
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
                            if (this.carScheduled[num1]) {
                                this.setCarState(num1, 11);
                            } else {
                                this.setCarState(num1, 5);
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
                        // A scheduled car moves from state 10 to 7 and from state 11 to 6. An
                        // unscheduled car goes to 5.
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]]) {
                            if (this.carScheduled[num1]) {
                                this.setCarState(num1, 7);
                            } else {
                                this.setCarState(num1, 5);
                            }
                        }
                    } else if (this.ballBounced[num1] == 11) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]]) {
                            if (this.carScheduled[num1]) {
                                this.setCarState(num1, 6);
                            } else {
                                this.setCarState(num1, 5);
                            }
                        }
                    } else if (this.ballBounced[num1] == 25) {
                        ++this.carTicks[num1];
                        // States 25 and 26 run for courtRects + actionDuration ticks. On tick
                        // actionParam, if flags is set, the car is shifted in one step by the gap
                        // between centerX2/centerY2 and its ball offset. After that tick it slides
                        // 300 per tick.
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionDuration[num1]) {
                            this.setCarState(num1, 5);
                        } else if (this.carTicks[num1] > this.actionParam[num1]) {
                            this.carX[num1] -= 300;
                        } else if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                            this.carX[num1] += this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][5] * 100);
                            this.carY[num1] += this.centerY2 - (this.counters[num1] - 400);
                            this.processTurn(num1, this.ballBounced[num1]);
                        }
                    } else if (this.ballBounced[num1] == 26) {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionDuration[num1]) {
                            this.setCarState(num1, 5);
                        } else if (this.carTicks[num1] > this.actionParam[num1]) {
                            this.carX[num1] += 300;
                        } else if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                            this.carX[num1] += this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][6] * 100);
                            this.carY[num1] += this.centerY2 - (this.counters[num1] - 400);
                            this.processTurn(num1, this.ballBounced[num1]);
                        }
                    } else if (this.ballBounced[num1] == 24) {
                        ++this.carTicks[num1];
                        // These states end after courtRects + actionParam - 2 + extraFrames ticks.
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                            this.setCarState(num1, 5);
                        } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                            // The gap is spread over actionParam ticks by integer division, so
                            // actionParam must not be 0 while flags is set. A gap of 1000 over 3
                            // ticks moves 333 per tick, and the remainder is lost.
                            this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][4] * 100)) / this.actionParam[num1];
                            this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                            if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                this.processTurn(num1, this.ballBounced[num1]);
                            }
                        }
                    } else if (this.ballBounced[num1] != 18 && this.ballBounced[num1] != 20) {
                        // The difficultyTable column used depends on the state: 18 and 20 use 0,
                        // 19 and 21 use 1, 22 uses 2, 23 uses 3, 24 uses 4, 25 uses 5 and 26 uses
                        // 6.
                        if (this.ballBounced[num1] != 19 && this.ballBounced[num1] != 21) {
                            if (this.ballBounced[num1] == 22) {
                                ++this.carTicks[num1];
                                if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                                    this.setCarState(num1, 5);
                                } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                                    this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][2] * 100)) / this.actionParam[num1];
                                    this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                                    if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                        this.processTurn(num1, this.ballBounced[num1]);
                                    }
                                }
                            } else if (this.ballBounced[num1] == 23) {
                                ++this.carTicks[num1];
                                if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                                    this.setCarState(num1, 5);
                                } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                                    this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][3] * 100)) / this.actionParam[num1];
                                    this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                                    if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                        this.processTurn(num1, this.ballBounced[num1]);
                                    }
                                }
                            }
                        } else {
                            ++this.carTicks[num1];
                            if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                                this.setCarState(num1, 5);
                            } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                                this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][1] * 100)) / this.actionParam[num1];
                                this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                                if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                    this.processTurn(num1, this.ballBounced[num1]);
                                }
                            }
                        }
                    } else {
                        ++this.carTicks[num1];
                        if (this.carTicks[num1] >= this.courtRects[num1][this.ballBounced[num1]] + this.actionParam[num1] - 2 + this.extraFrames) {
                            this.setCarState(num1, 5);
                        } else if (this.carTicks[num1] <= this.actionParam[num1] && this.flags[num1]) {
                            this.carX[num1] += (this.centerX2 - (this.ballXs[num1] + this.difficultyTable[num1][0] * 100)) / this.actionParam[num1];
                            this.carY[num1] += (this.centerY2 - (this.counters[num1] - 400)) / this.actionParam[num1];
                            if (this.carTicks[num1] == this.actionParam[num1] && this.flags[num1]) {
                                this.processTurn(num1, this.ballBounced[num1]);
                            }
                        }
                    }

                    // States 5 to 9 update the car: car 1 through updateOpponentCar, car 0 through
                    // updateCarState.
                    if (this.ballBounced[num1] >= 5 && this.ballBounced[num1] <= 9) {
                        if (num1 == 1) {
                            this.updateOpponentCar();
                        } else {
                            if (this.currentSide == 0) {
                                // Scans the path points 0 to colValues[0] + colValues[1] - 2. The
                                // last point within 800 vertically of carY[0] - 700 wins, and
                                // interceptSteps is its loop index plus 2.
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

                            this.updateCarState();
                        }
                    }

                    if (this.ballBounced[num1] >= 5 && this.ballBounced[num1] <= 17) {
                        if (num1 == 0) {
                            this.planPlayerAction();
                        } else {
                            this.planOpponentAction();
                        }
                    }

                    // processPendingActions runs once per car, so twice per tick, while
                    // updateTimers runs once per tick.
                    this.processPendingActions();
                    if (num1 == 0) {
                        this.updateTimers();
                    }
                }
                break;
            case 6:
                ++this.frameCounter;
                // Hold for 61 ticks before resetting the round and showing the score screen.
                if (this.frameCounter > 60) {
                    this.resetRound();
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
                if (this.ballOut) {
                    // Scrolls one step per tick for as long as ballOut stays true. keyCode 6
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
                if (this.ballOut) {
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
                        // levelPositions holds x,y pairs, so entry i sits at indices 2i and 2i+1.
                        num3 = levelPositions[playerIndex << 1] - levelPositions[opponentIndex << 1];
                        num4 = levelPositions[(playerIndex << 1) + 1] - levelPositions[(opponentIndex << 1) + 1];
                        num5 = this.flashFrame;
                        // The marker moves one unit per tick along x toward the opponent's
                        // position, leftward when the player's x is the larger. interpolate
                        // supplies y.
                        if (num3 > 0) {
                            num5 = -this.flashFrame;
                        }

                        this.ballX = 0 + levelPositions[playerIndex << 1] + num5;
                        this.ballY = this.interpolate(8, num4, num3, this.ballX, levelPositions[playerIndex << 1], levelPositions[(playerIndex << 1) + 1]);
                        // The y direction decides which comparison ends the move, so the marker
                        // stops once it reaches or passes the opponent's y.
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
                            this.stopTrack();
                        }
                    }
                }
                break;
            case PHASE_LOADING:
                ++this.flashFrame;
                // loadSpriteImages runs on this thread and stalls the loop. Waiting until
                // flashFrame passes 2 lets this phase repaint first.
                if (this.flashFrame > 2) {
                    this.loadSpriteImages();
                    this.setState(PHASE_HELP);
                }
                break;
            case PHASE_SCORE_SCREEN:
                ++this.flashFrame;
                // The score screen lasts 61 ticks, after which the music stops and phase 2 begins.
                if (this.flashFrame > 60) {
                    this.flashFrame = 0;
                    this.stopTrack();
                    this.setState(2);
                }
            }

            this.repaint();
        }
    }

    /**
     * Called only when side 0 has won the match, so cellValues[0] - cellValues[1] is between 1 and
     * maxRounds.
     */
    private final void finishRound() {
        // The award is indexed by margin: 2–0 reads column 2 and 2–1 reads column 1. Column 7 is
        // then added on every win, so each courtPoints row needs at least 8 entries.
        ballAngle += courtPoints[opponentIndex][cellValues[0] - cellValues[1]];
        updateLevelBand();
        ballAngle += courtPoints[opponentIndex][7];
        updateLevelBand();
        ballSpeed = ballAngle;
        baseX = 0;
        cellStates[opponentIndex] = 2;
        // Saved before the reset, so the new ballSpeed and cellStates[opponentIndex] = 2 reach
        // records 2 and 4 + opponentIndex.
        saveState();
        resetState();
        setupPositions();
        setState(PHASE_STATS_HELP);
        playTrack(4, 1);
    }

}
