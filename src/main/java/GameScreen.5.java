import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Full-screen game canvas. All positions are in hundredths of a pixel: every laneConfig value is
 * multiplied by 100 where it is used.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    public Midlet midlet;
    private boolean brakeKeyDown = false;
    private boolean gameOver = false;
    private boolean boostKeyDown = false;
    private boolean handbrakeKeyDown = false;
    private boolean frontBlocked = false;
    private boolean backBlocked = false;

    private Player[] soundPlayers = new Player[5];
    private Player currentPlayer = null;
    private InputStream input;

    private int helpScroll;
    private Random random;

    private boolean paused = false;
    private boolean inHelp = false;
    private boolean flipDirection = false;
    private boolean faulted = false;
    private boolean roundLost = false;
    private boolean inSettings = false;
    private boolean hasPlayedRound = false;
    private boolean isDirty = false;
    private boolean debugMode = false;
    private int frameDelayMillis = 80;
    private int roundState;
    private int hitCount;
    private int currentSide = 0;
    private int activeCar = 1;
    private int bonusCount = 0;
    private int ballSpeed;
    private int ballAngle;
    private int ballHeight;
    private int frameTick;
    private int baseX2;
    private int boostTicks;
    private int depthB;
    private int baseX;
    private int maxRounds = 2;
    private int modeOption = 1;
    private int currentSet = 1;
    private int ballX2;
    private int ballY2;
    private int bounceY;
    private int aiDelay;
    private int aiTargetY;
    private int currentPlayer2;
    private byte[] courtType;
    private int[] scores;
    private int[] cellValues;
    private int[] cellStates;
    private int[][] courtPoints;
    private static final int[][] laneConfig = {{-3, 147, 18, -20}, {17, 92, 14, 12}};
    private static final int[][] bonusTable;
    private int levelIndex;
    private boolean finishedLap;
    private boolean ready;
    private int frameCount;
    private int cameraDistance;
    private int cameraPosition;
    private int cameraTarget;
    private int actionCode;
    private int courtHeightPx;
    private int netY;
    private int currentIndex;
    private int cooldown;
    private int[] ballPosX;
    private int[] ballPosY;
    private int[] ballVelX;
    private int[] ballVelY;
    private int[] accelTable;
    private int[] decelTable;
    private int[] opponentPosX;
    private int[] durations;
    private int[] driftTable;
    private int[] segmentFlags;
    private int[] colValues;
    private int[] history;
    private int[] animFrames;
    private int[][] gridTable;
    private int extraBonus;
    private int centerX;
    private int centerY;
    private int centerX2;
    private int centerY2;
    private int interceptSteps;
    private boolean[] flags;
    private boolean[] carScheduled;
    private int[] ballHit;
    private int[] ballBounced;
    private int[] carX;
    private int[] carY;
    private int[] carTicks;
    private int[] actionParam;
    private int[] counters;
    private int[] lastChoice;
    private static final int[][] moveTable2;
    private static final int[] angleAdd;
    private static final int[] lobRange;
    private static final int[] hitChance;
    private int lastIndex;
    public int flagAz;
    public boolean finished;
    public int score;
    public static int opponentIndex;
    public byte[] bytes;
    public byte[][] byteTables;


    private final void planShot(int player, int action) {
        netY = 0;
        currentIndex = 0;
        // laneConfig rows are per side: x origin, y origin, x step, y step. Side 0 gives origin
        // (-300, 14700) and steps (1800, -2000).
        int xOrigin = laneConfig[currentSide][0]*100;
        int xStep = laneConfig[currentSide][2]*100;
        int yOrigin = laneConfig[currentSide][1]*100;
        int yStepNeg = laneConfig[currentSide][3]*-1*100;
        int yStep = laneConfig[currentSide][3]*100;
        int yDir = yStep > 0 ? 1 : -1;
        int speedIdx;
        if (currentSide == 1 && action == 4) {
            if (!brakeKeyDown && !boostKeyDown && !frontBlocked) {
                if (!gameOver && !handbrakeKeyDown && !backBlocked) {
                    ballPosX[netY] = xOrigin + xStep*courtHeightPx + Math.abs(random.nextInt())%xStep;
                } else {
                    // The offset ramps with frameTick. With xStep 1400, tick 0 gives 350 and tick
                    // 6 gives 1400. From tick 8 the position snaps to a whole column and cooldown
                    // 3 is set, which advanceSegment treats as a fault on the first bounce.
                    ballPosX[netY] = xOrigin + xStep*courtHeightPx + xStep*(1+frameTick/2)/4;
                    if (frameTick >= 8) {
                        ballPosX[netY] = xOrigin + xStep*(courtHeightPx+2);
                        cooldown = 3;
                        ++bonusCount;
                    }
                }
            } else {
                ballPosX[netY] = xOrigin + xStep*(courtHeightPx+1) - xStep*(1+frameTick/2)/4;
                if (frameTick >= 8) {
                    ballPosX[netY] = xOrigin + xStep*(courtHeightPx-1);
                    cooldown = 3;
                    ++bonusCount;
                }
            }
        } else {
            ballPosX[netY] = xOrigin + xStep*courtHeightPx + Math.abs(random.nextInt())%xStep;
        }

        if (currentSide == 1 && (action == 20 || action == 21)) {
            ballPosY[netY] = yOrigin + yStepNeg*actionCode + yStep*(1+boostTicks/2)/4;
        } else if (currentSide == 1 && (action == 22 || action == 23)) {
            // cooldown 2 also faults on the first bounce, and it suppresses the lane-line step
            // drop for actions 22/23.
            ballPosY[netY] = yOrigin + yStepNeg*(actionCode-1) - yStep*(1+depthB/2)/4;
            if (depthB >= 8) {
                cooldown = 2;
            }
        } else {
            // For side 0 yStep is -2000, and Java's % keeps the dividend's sign, so the remainder
            // is 0..1999 and yDir turns it toward yStep. The offset stays within one row in the
            // yStep direction.
            ballPosY[netY] = yOrigin + yStepNeg*actionCode + Math.abs(random.nextInt())%yStep*yDir;
        }

        // The speed comes from moveTable2, with the row chosen by the player's ballHit value and
        // the column by action: 0 for 4, 1 for 18/19, 2 for 20/21/25/26, 3 for 22/23, and 4 for
        // 24.
        switch(action) {
            case 4:
                opponentPosX[netY] = (moveTable2[ballHit[currentPlayer2]][0] + aiDelay/2)*100;
                // The roll is 0..100 against lobRange, taken as a percentage.
                if (bounceY == 0 && player == 0 && Math.abs(random.nextInt())%101 <= lobRange[ballHit[player]]) {
                    opponentPosX[netY] += 300;
                    debugMode = true;
                }
                break;
            case 18:
            case 19:
                if (currentSide == 1) {
                    opponentPosX[netY] = (moveTable2[ballHit[player]][1] + (1+baseX2/2)*2/3)*100;
                } else {
                    if (ballHit[player] == 0 && countHits() >= 3 && countHits() <= 4) {
                        opponentPosX[netY] = (moveTable2[ballHit[player]][1] - 1 + actionParam[player]*2/3)*100;
                    } else {
                        opponentPosX[netY] = (moveTable2[ballHit[player]][1] + actionParam[player]*2/3)*100;
                    }
                    speedIdx = getLaneIndex(activeCar);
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
                    opponentPosX[netY] = (moveTable2[ballHit[player]][4] + (1+baseX2/2)*2/3)*100;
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

        // The first segment runs from (cameraPosition, cameraTarget) to the chosen point in equal
        // steps whose length is the speed in opponentPosX. accelTable and decelTable hold one step
        // and colValues the step count. Example: dx 3000, dy 4000, distance 5000 at speed 1000
        // gives a step of (600, 800) and 5000/1000+1 = 6 steps. A zero distance or a zero speed
        // divides by zero.
        speedIdx = distance(cameraPosition, cameraTarget, ballPosX[netY], ballPosY[netY]);
        accelTable[netY] = opponentPosX[netY]*(ballPosX[netY]-cameraPosition)/speedIdx;
        decelTable[netY] = opponentPosX[netY]*(ballPosY[netY]-cameraTarget)/speedIdx;
        segmentFlags[netY] = 1;
        colValues[netY] = speedIdx/opponentPosX[netY] + 1;
        // Every action listed in the switch below overwrites this. The 100 stays only for other
        // actions.
        if (durations[netY] == 0) {
            durations[netY] = 100;
        }

        switch(action) {
            case 4:
                durations[netY] = 6000;
                driftTable[netY] = 100;
                // Drop a step if the landing would pass the side's baseline row: 9200 for side 1,
                // 14700 for side 0.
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
                    speedIdx = getLaneIndex(activeCar);
                    if (speedIdx == 0) {
                        driftTable[netY] = 1500;
                    } else {
                        driftTable[netY] = 2000;
                    }
                }

                // The lane line is yOrigin - 2*yStep: (92-24)*100 = 6800 for side 1 and
                // (147+40)*100 = 18700 for side 0.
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
                    speedIdx = getLaneIndex(activeCar);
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
                    speedIdx = getLaneIndex(activeCar);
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

        // Drops at most one step when the landing x falls outside the playable columns
        // bonusTable[levelIndex][0]+1 to [1]-1. Column c sits at (laneConfig[side][0] +
        // c*xStep)*100.
        if (cameraPosition + colValues[netY]*accelTable[netY] < (laneConfig[currentSide][0]+(bonusTable[levelIndex][0]+1)*laneConfig[currentSide][2])*100 || cameraPosition + colValues[netY]*accelTable[netY] > (laneConfig[currentSide][0]+(bonusTable[levelIndex][1]-1)*laneConfig[currentSide][2])*100) {
            --colValues[netY];
        }

        // Rebuild the end point from whole steps, so it lies exactly on the step grid used for the
        // trajectory samples.
        ballPosX[netY] = cameraPosition + accelTable[netY]*colValues[netY];
        ballPosY[netY] = cameraTarget + decelTable[netY]*colValues[netY];
        ballVelX[netY] = ballPosX[netY] - cameraPosition;
        ballVelY[netY] = ballPosY[netY] - cameraTarget;

        // Add bounce segments while the ball stays within the playfield
        while(ballPosX[netY] > -2000 && ballPosX[netY] + 400 < 19600 && ballPosY[netY] > 2500 && ballPosY[netY] + 400 < 20800 && netY < 4) {
            // The loop tests netY < 4 before incrementing, so at most five segments (0..4) are
            // written and each segment array needs five entries.
            ++netY;
            durations[netY] = 0;
            if (currentSide == 1) {
                opponentPosX[netY] = opponentPosX[netY-1]/2;
                if (opponentPosX[netY] < 200) {
                    opponentPosX[netY] = 200;
                }
                if (action == 4) {
                    // durations[netY] was zeroed just above, so only the second segment gets a
                    // nonzero value for action 4: 6000/4 = 1500 here, or 6000/3 = 2000 on side 0.
                    // Later segments get 0.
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
                // A court type of 0 adds 300 to the first bounce's speed, and 1 adds nothing.
                opponentPosX[netY] += (1-courtType[opponentIndex])*3*100;
            }

            // Each bounce covers half the previous x travel. y is scaled by (3-side)/3, which is
            // full for side 0 and 2/3 for side 1. For actions 20/21 it is scaled a further 2/3, to
            // 6/9 and 4/9.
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
        // history and animFrames take one entry per step of the first two segments, so they need
        // colValues[0]+colValues[1] entries.
        for(j = 0; j < colValues[0]; ++j) {
            history[j] = cameraPosition + accelTable[0]*(j+1);
            animFrames[j] = cameraTarget + decelTable[0]*(j+1);
        }

        for(j = colValues[0]; j < colValues[0] + colValues[1]; ++j) {
            history[j] = ballPosX[0] + accelTable[1]*(j - colValues[0]+1);
            animFrames[j] = ballPosY[0] + decelTable[1]*(j - colValues[0]+1);
        }

        j = 0;
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int roll = Math.abs(random.nextInt())%101;
        // The roll is 0..100 against a percentage. It also needs car 1 beyond row 8000, or car 0
        // more than four columns (7200) from the last intercept x. Once set, flipDirection stays
        // set until resetRally.
        if (!flipDirection && roll <= hitChance[ballHit[1]] && (carY[1] > (0 + laneConfig[1][1]-laneConfig[1][3])*100 || Math.abs(carX[0] - centerX2) > laneConfig[0][2]*4*100)) {
            flipDirection = true;
        }

        // Work out where the opponent intercepts the ball
        if (flipDirection) {
            if (action != 22 && action != 23) {
                if (carY[1] > ballPosY[0]) {
                    // Count steps back along segment 0 from its end until car 1's y is reached.
                    // interceptSteps counts from launch, plus two.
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
                // For actions 22/23 the intercept is fixed at four steps before the first bounce.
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
            // yStep/2 is integer division: side 0 gives 147+10 → 15700, and side 1 gives 92-6 →
            // 8600.
            speedIdx = Math.abs(((laneConfig[currentSide][1]-laneConfig[currentSide][3]/2)*100 - ballPosY[0])/decelTable[0]);
            centerX2 = ballPosX[0] - speedIdx*accelTable[0];
            centerY2 = ballPosY[0] - speedIdx*decelTable[0];
            interceptSteps = colValues[0] - speedIdx + 2;
        }
    }

    public  final void loadSounds() {
        for(int index = 0; index < 5; ++index) {
            try {
                // Loads resources /0.mid to /4.mid. A failed load prints its index and leaves that
                // slot null.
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
        // Sounds play only while helpScroll is 1. Failures are ignored, including an empty slot
        // left by loadSounds.
        if(this.helpScroll == 1) {
            this.stopSound();
            this.lastIndex = index;

            try {
                this.currentPlayer = this.soundPlayers[index];
                // Rewind so a replayed sound starts from the beginning.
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
            // 300 is Player.PREFETCHED, the state a stopped player returns to, so stop is skipped
            // when nothing is playing. A lastIndex of -1 also means nothing is playing.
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

        // The first bounce faults on cooldown 2 or 3. The second faults on cooldown 0 or 4 and
        // clears the side's flag.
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
        // The squares are int, so each axis offset must stay under about 32000 for the sum to fit
        // below 2^31.
        return isqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
    }

    // Integer square root by bitwise digit extraction
    public static final int isqrt(int value) {
        // Digit-by-digit square root, starting from bit 1<<28. It returns floor(sqrt(value)), for
        // example 10 gives 3, and returns 0 for negative input.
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
        // resetRally derives currentSide and activeCar from currentPlayer2, and placePlayers reads
        // extraBonus, so both must follow the assignments above.
        this.resetRally();
        this.placePlayers();
    }

    private final void switchSides() {
        // activeCar takes the old currentPlayer2, then the sides swap. For example, currentPlayer2
        // 0 becomes activeCar 0 with currentPlayer2 and currentSide 1.
        this.activeCar = this.currentPlayer2;
        this.currentPlayer2 = this.currentPlayer2 == 0?1:0;
        this.currentSide = this.currentPlayer2;
    }

    private final void updateScore(int type) {
        if (type == 0) {
            if (cooldown != 3 || bonusCount < 2) {
                if (cooldown == 0) {
                    // With cooldown 0 the point goes to activeCar, otherwise to currentSide.
                    // Player 0 also gains ballAngle for each of its first four points.
                    ++scores[activeCar];
                    if (activeCar == 0 && scores[activeCar] <= 4) {
                        ballAngle += courtPoints[opponentIndex][0];
                    }
                } else {
                    ++scores[currentSide];
                    if (currentSide == 0 && scores[currentSide] <= 4) {
                        ballAngle += courtPoints[opponentIndex][0];
                    }
                }

                // A game ends when either side reaches 3. Mode 1 also requires the scores to
                // differ, so 3-3 plays on.
                if (modeOption == 0 && (scores[0] >= 3 || scores[1] >= 3)
                        || modeOption == 1 && (scores[0] >= 3 || scores[1] >= 3) && Math.abs(scores[0] - scores[1]) >= 1) {
                    // With maxRounds 2, a side already holding one game that wins or ties this one
                    // ends the match.
                    if (cellValues[0] == maxRounds - 1 && scores[0] >= scores[1] || cellValues[1] == maxRounds - 1 && scores[0] <= scores[1]) {
                        inSettings = true;
                    } else if (scores[(currentPlayer2+1)%2] > scores[currentPlayer2]) {
                        roundLost = true;
                    }
                }
            }
        } else {
            // Ties go to side 1.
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
        // This must run before cooldown is cleared below. After a cooldown-3 snap with bonusCount
        // already at 2 or more, bonusCount carries into the next rally.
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
        // -10000 lies outside the playfield bounds tested in planShot.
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
        // The branches cover only 0/1 values of currentPlayer2 and extraBonus; any other value
        // leaves carX and ballHeight unchanged.
        if (currentPlayer2 == 0 && extraBonus == 1 || currentPlayer2 == 1 && extraBonus == 0) {
            // On side 0, column 6 is (-3+108)*100 = 10500, and a random 0, 1800 or 3600 is added.
            carX[0] = (laneConfig[0][0] + 6 * laneConfig[0][2]) * 100 + laneConfig[0][2] * 100 * (Math.abs(random.nextInt()) % 3);
            carX[1] = (laneConfig[1][0] + (bonusTable[levelIndex][0] + 1) * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100;
            ballHeight = (laneConfig[1][0] + (bonusTable[levelIndex][0] + 1) * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100 * (Math.abs(random.nextInt()) % 3);
        } else if (currentPlayer2 == 0 && extraBonus == 0 || currentPlayer2 == 1 && extraBonus == 1) {
            carX[0] = (laneConfig[0][0] + (bonusTable[levelIndex][0] + 1) * laneConfig[0][2]) * 100 + laneConfig[0][2] * 100 * (Math.abs(random.nextInt()) % 3);
            carX[1] = (laneConfig[1][0] + 6 * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100;
            ballHeight = (laneConfig[1][0] + 6 * laneConfig[1][2]) * 100 + laneConfig[1][2] * 100 * (Math.abs(random.nextInt()) % 3);
        }

        // This gives car 0 a y of (147+40+9)*100 = 19600 and car 1 a y of 6800, the lane line.
        carY[0] = (laneConfig[0][1] - laneConfig[0][3] * 2 + 9) * 100;
        carY[1] = (laneConfig[1][1] - laneConfig[1][3] * 2) * 100;
        centerX = carX[1];
        centerY = carY[1];
    }

    private final void setServeStates(int phase) {
        // Phase 4 gives the server action 2; phase 5 gives it 4. The other player gets 5.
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

    private final int countHits() {
        int count = 0;

        // Reads the first ten cellStates entries, so the array needs at least ten.
        for(int index = 0; index < 10; ++index) {
            if(this.cellStates[index] == 2) {
                ++count;
            }
        }

        return count;
    }

    private final void setPlayerAction(int player, int action) {
        // Action 3 sets a 30 ms frame delay, so leaving it restores 80.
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
                // On court type 1, moves 5, 6 and 7 become 14 or 15 after more than 10 ticks in 6
                // or 7. The recursive call stores the new action and returns, so the requested one
                // is never recorded.
                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 6 && this.carTicks[player] > 10) {
                    this.carScheduled[player] = false;
                    this.setPlayerAction(player, 14);
                    return;
                }

                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 7 && this.carTicks[player] > 10) {
                    this.carScheduled[player] = false;
                    this.setPlayerAction(player, 15);
                    return;
                }
                break;
            case 6:
                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 7 && this.carTicks[player] > 10) {
                    this.carScheduled[player] = true;
                    this.setPlayerAction(player, 15);
                    return;
                }
                break;
            case 7:
                if(this.courtType[opponentIndex] == 1 && this.ballBounced[player] == 6 && this.carTicks[player] > 10) {
                    this.carScheduled[player] = true;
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

}
