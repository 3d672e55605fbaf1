import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

public final class GameScreen extends FullCanvas implements Runnable {

    private boolean loadingDone;
    private boolean leftHeld;
    private boolean downHeld;
    private boolean brakeKeyDown = false;
    private boolean handbrakeKeyDown = false;
    private boolean gameOver = false;
    private boolean backBlocked = false;
    private boolean frontBlocked = false;
    private boolean ballInFlight = false;
    private boolean boostKeyDown = false;
    private boolean accelKeyDown = false;
    private boolean debugMode = false;

    public TextPager hud;
    private Random random;

    private boolean brakeApplied;
    private boolean isSpinning;
    private boolean fullScreen;
    private boolean hasSave;
    private boolean finishedLap;
    private boolean ready;
    private boolean faulted = false;

    private int actionCode;
    private int cooldown;
    private int interceptSteps;
    private int centerX;
    private int centerY;
    private int centerX2;
    private int centerY2;
    private int boostTicks;
    private int depthB;
    private int baseX2;
    private int frameTick;

    private static final int[][] actionChances;

    public Midlet midlet;

    public static int opponentIndex;
    private boolean paused = false;

    private static final int[] p1Cycle;

    private byte[] courtType;

    private boolean[] carScheduled;
    private int[] carX;
    private int[] carY;
    private int[] ballHit;
    private int[] ballBounced;
    private int[] carTicks;

    private void updateCarState() {
        if (ballBounced[0] >= 5 && ballBounced[0] <= 9) {
            // && binds tighter than ||, so movement runs when none of the three flags is set, or
            // when the car is outside the zone for the next hit: outside the special range if the
            // curve two steps ahead reaches 3000, otherwise not near the target. Inside that zone
            // the car stops and idles in state 5.
            if (!hasSave && !isSpinning && !fullScreen
                    || (evalCurve(distance[currentIndex] + 2) < 3000 || !isInSpecialRange(0, carX[0], carY[0]))
                    && (evalCurve(distance[currentIndex] + 2) >= 3000 || !isNearTarget(0, carX[0], carY[0]))) {
                carTicks[0]++;
                if (brakeApplied) {
                    // The step is 1.5 times the cycle value in hundreds horizontally, and half
                    // that vertically: a cycle value of 4 gives 600 and 300.
                    carX[0] -= p1Cycle[ballHit[0]] * 100 * 3 / 2;
                    if (ballBounced[0] != 6) {
                        // On court type 1, reversing from state 7 to 6 (or 6 to 7 below) triggers
                        // a turn state (15 or 14) instead of flipping directly.
                        if (courtType[opponentIndex] == 1 && ballBounced[0] == 7) {
                            carScheduled[0] = true;
                            setState(0, 15);
                        } else {
                            ballBounced[0] = 6;
                        }
                    }
                }
                if (downHeld) {
                    carX[0] += p1Cycle[ballHit[0]] * 100 * 3 / 2;
                    if (ballBounced[0] != 7) {
                        if (courtType[opponentIndex] == 1 && ballBounced[0] == 6) {
                            carScheduled[0] = true;
                            setState(0, 14);
                        } else {
                            ballBounced[0] = 7;
                        }
                    }
                }
                // carY has a lower bound of 13000 only when decreasing; increasing it is unbounded
                // here.
                if (leftHeld && carY[0] >= 13000) {
                    carY[0] -= p1Cycle[ballHit[0]] * 100 * 3 / 2 / 2;
                    if (ballBounced[0] != 8) {
                        ballBounced[0] = 8;
                    }
                }
                if (loadingDone) {
                    carY[0] += p1Cycle[ballHit[0]] * 100 * 3 / 2 / 2;
                    if (ballBounced[0] != 9) {
                        ballBounced[0] = 9;
                    }
                }
            } else {
                carTicks[0]++;
                if (ballBounced[0] != 5) {
                    setState(0, 5);
                    return;
                }
            }
        }
    }

    private int[] acceleration;
    private int[] accuracy;
    private int[] actionParam;
    private int[] ballXs;
    private int[] counters;
    private boolean[] flags;
    private int[] actionDuration;

    private void processPendingActions() {
        for (int car = 0; car < 2; car++) {
            if (acceleration[car] != -1) {
                // A pending action fires only on the exact combined step recorded by
                // scheduleAction. If that step is skipped, it never fires and stays pending, which
                // also blocks new player plans.
                if (distance[0] + distance[1] == accuracy[car]) {
                    switch (acceleration[car]) {
                        case 0:
                            if (car == 0) {
                                if (brakeKeyDown || accelKeyDown || gameOver) {
                                    // Throughout, the side of centerX2 picks the state: at or
                                    // right of it gives the even state of each pair, left gives
                                    // the odd one.
                                    if (carX[car] - centerX2 >= 0) {
                                        setState(car, 18);
                                    } else {
                                        setState(car, 19);
                                    }
                                } else if (boostKeyDown || ballInFlight || handbrakeKeyDown) {
                                    if (carX[car] - centerX2 >= 0) {
                                        setState(car, 20);
                                    } else {
                                        setState(car, 21);
                                    }
                                } else if (!frontBlocked && !backBlocked) {
                                    // With no key held and nothing blocked, the break leaves the
                                    // switch without a state change, but the pending action is
                                    // still cleared below.
                                    break;
                                } else if (carX[car] - centerX2 >= 0) {
                                    setState(car, 22);
                                } else {
                                    setState(car, 23);
                                }
                                break;
                            }
                            // roll is 0..100 inclusive, so a chance of 100 always succeeds and a
                            // chance of 0 succeeds only on 0.
                            int roll = Math.abs(random.nextInt()) % 101;
                            // The opponent's choice depends on the player's lane (car 0), not its
                            // own.
                            if (getLaneIndex(0) == 0) {
                                if (roll <= actionChances[ballHit[car]][1]) {
                                    if (carX[car] - centerX2 >= 0) {
                                        setState(car, 22);
                                    } else {
                                        setState(car, 23);
                                    }
                                } else if (carX[car] - centerX2 >= 0) {
                                    setState(car, 18);
                                } else {
                                    setState(car, 19);
                                }
                                break;
                            }
                            if (getLaneIndex(0) == 2) {
                                if (roll <= actionChances[ballHit[car]][0]) {
                                    if (carX[car] - centerX2 >= 0) {
                                        setState(car, 18);
                                    } else {
                                        setState(car, 19);
                                    }
                                } else if (carX[car] - centerX2 >= 0) {
                                    setState(car, 20);
                                } else {
                                    setState(car, 21);
                                }
                                break;
                            }
                            if (carX[car] - centerX2 >= 0) {
                                setState(car, 18);
                            } else {
                                setState(car, 19);
                            }
                            break;
                        case 1:
                            if (carX[car] - centerX2 >= 0) {
                                setState(car, 25);
                            } else {
                                setState(car, 26);
                            }
                            break;
                        case 2:
                            setState(car, 24);
                            break;
                    }
                    // Cleared after every kind, including kinds with no case, so each scheduled
                    // action is consumed once.
                    acceleration[car] = -1;
                }
            }
        }
    }

    private void updateTimers() {
        if (brakeKeyDown || accelKeyDown || gameOver) {
            // The counters saturate at 7, 7 and 9 while their keys are held, and reset to 0 on
            // release.
            if (baseX2 < 7) {
                baseX2++;
            }
        } else {
            baseX2 = 0;
        }
        if (boostKeyDown || ballInFlight || handbrakeKeyDown) {
            if (boostTicks < 7) {
                boostTicks++;
            }
        } else {
            boostTicks = 0;
        }
        if (frontBlocked || backBlocked) {
            if (depthB < 9) {
                depthB++;
            }
        } else {
            depthB = 0;
        }
        // frameTick has no cap; it counts while any of the six inputs stays set.
        if (brakeKeyDown || boostKeyDown || frontBlocked) {
            frameTick++;
        } else if (gameOver || handbrakeKeyDown || backBlocked) {
            frameTick++;
        } else {
            frameTick = 0;
        }
    }

    public static final byte[] recordBuffer;

    public int score;

    private int frameDelay = 80;
    private int currentSide = 0;
    private int activeCar = 1;

    private int[] dataTable;
    private int levelIndex;

    private int currentIndex;
    private int projectedX;
    private int cameraDistance;
    private int cameraPosition;
    private int cameraTarget;
    private int baseSpeed;
    private int landingFrame;

    private int[] durations;
    private int[] colValues;
    private int[] driftTable;
    private int[] frameIndex;

    // Linear falloff from the start value plus a parabolic arc over the step count, clamped at zero.
    private int evalCurve(int pos) {
        // Worked example: durations 5000, colValues 100, driftTable 1000 and pos 50 give
        // 5000*50/100 = 2500 plus 4*1000*50*50/10000 = 1000, so 3500. At pos equal to colValues
        // both terms are 0. Past it they go negative, which the clamp turns into 0.
        int score = durations[currentIndex] * (colValues[currentIndex] - pos) / colValues[currentIndex] + (4 * driftTable[currentIndex]) * pos * (colValues[currentIndex] - pos) / (colValues[currentIndex] * colValues[currentIndex]);
        if (score < 0) {
            score = 0;
        }
        return score;
    }

    private int[] accelTable;
    private int[] decelTable;
    private int[] distance;

    private void updatePosition() {
        // Movement is frozen for the first frames of state 4: up to tick 9 for car 0 and tick 10
        // for car 1.
        if ((ballBounced[0] == 4 && carTicks[0] <= 9) || (ballBounced[1] == 4 && carTicks[1] <= 10)) {
            return;
        }
        if (!finishedLap && !ready) {
            baseSpeed = evalCurve(distance[currentIndex]);
            cameraPosition += accelTable[currentIndex];
            cameraTarget += decelTable[currentIndex];
            // Read as cooldown 1, or cooldown 3 with actionCode -1, and the target crossing 12000
            // toward the other side. Side 1 snaps to 12000 and side 0 to 11600, so the two sides
            // never end on the same value.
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
                // The landing fields are already set above, so returning here still leaves the
                // position consistent; cooldown 3 only adds the fault at once instead of after the
                // landing frames.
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
                // The curve reaching 0 means the arc has landed and the turn passes on.
                if (baseSpeed == 0) {
                    advanceTurn();
                }
            }
        } else if (++landingFrame < 20) {
            cameraDistance = cameraTarget - frameIndex[landingFrame] * 100;
        } else {
            driftTable[currentIndex] = 0;
            faulted = true;
        }
    }

    private void steerCar() {
        if (activeCar == 1) {
            // Dead zones: 500 horizontally and 100 vertically around centerX/centerY. Vertical
            // correction runs at half the horizontal speed.
            if (carX[activeCar] > centerX + 500) {
                carTicks[activeCar]++;
                carX[activeCar] -= p1Cycle[ballHit[activeCar]] * 100;
                if (carY[activeCar] > centerY + 100) {
                    carY[activeCar] -= p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 6) {
                        setState(activeCar, 6);
                    }
                } else if (carY[activeCar] < centerY - 100) {
                    carY[activeCar] += p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 6) {
                        setState(activeCar, 6);
                    }
                } else if (ballBounced[activeCar] != 6) {
                    setState(activeCar, 6);
                }
            } else if (carX[activeCar] < centerX - 500) {
                carTicks[activeCar]++;
                carX[activeCar] += p1Cycle[ballHit[activeCar]] * 100;
                if (carY[activeCar] > centerY + 100) {
                    carY[activeCar] -= p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 7) {
                        setState(activeCar, 7);
                    }
                } else if (carY[activeCar] < centerY - 100) {
                    carY[activeCar] += p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 7) {
                        setState(activeCar, 7);
                    }
                } else if (ballBounced[activeCar] != 7) {
                    setState(activeCar, 7);
                }
            } else {
                carTicks[activeCar]++;
                if (carY[activeCar] > centerY + 100) {
                    carY[activeCar] -= p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 8) {
                        setState(activeCar, 8);
                    }
                } else if (carY[activeCar] < centerY - 100) {
                    carY[activeCar] += p1Cycle[ballHit[activeCar]] * 100 / 2;
                    if (ballBounced[activeCar] != 9) {
                        setState(activeCar, 9);
                    }
                } else if (ballBounced[activeCar] != 5) {
                    setState(activeCar, 5);
                }
            }
        } else if (currentSide == 1) {
            int currentBounce = ballBounced[currentSide];
            if (currentBounce >= 5 && currentBounce <= 9) {
                carTicks[currentSide]++;
                // When tryHitTarget fails, the opponent idles in state 5 instead of chasing. Its
                // dead zone on X is 1000.
                if (tryHitTarget(carX[1], carY[1])) {
                    if (carX[currentSide] > centerX2 + 1000) {
                        carX[currentSide] -= p1Cycle[ballHit[currentSide]] * 100;
                        if (carY[currentSide] > centerY2 + 100) {
                            carY[currentSide] -= p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 6) {
                                setState(currentSide, 6);
                            }
                        } else if (carY[currentSide] < centerY2 - 100) {
                            carY[currentSide] += p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 6) {
                                setState(currentSide, 6);
                            }
                        } else if (ballBounced[currentSide] != 6) {
                            setState(currentSide, 6);
                        }
                    } else if (carX[currentSide] < centerX2 - 1000) {
                        carX[currentSide] += p1Cycle[ballHit[currentSide]] * 100;
                        if (carY[currentSide] > centerY2 + 100) {
                            carY[currentSide] -= p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 7) {
                                setState(currentSide, 7);
                            }
                        } else if (carY[currentSide] < centerY2 - 100) {
                            carY[currentSide] += p1Cycle[ballHit[currentSide]] * 100 / 2;
                            if (ballBounced[currentSide] != 7) {
                                setState(currentSide, 7);
                            }
                        } else if (ballBounced[currentSide] != 7) {
                            setState(currentSide, 7);
                        }
                    } else if (carY[currentSide] > centerY2 + 100) {
                        carY[currentSide] -= p1Cycle[ballHit[currentSide]] * 100 / 2;
                        if (ballBounced[currentSide] != 8) {
                            setState(currentSide, 8);
                        }
                    } else if (carY[currentSide] < centerY2 - 100) {
                        carY[currentSide] += p1Cycle[ballHit[currentSide]] * 100 / 2;
                        if (ballBounced[currentSide] != 9) {
                            setState(currentSide, 9);
                        }
                    } else if (ballBounced[currentSide] != 5) {
                        setState(currentSide, 5);
                    }
                } else if (ballBounced[currentSide] != 5) {
                    setState(currentSide, 5);
                }
            }
        }
    }

    /**
     * kind -1 in acceleration means nothing is pending. The position is snapshotted at scheduling
     * time, not at firing time.
     */
    private void scheduleAction(int kind, int car, int dist, int param, boolean spin) {
        acceleration[car] = kind;
        accuracy[car] = dist;
        actionParam[car] = param;
        ballXs[car] = carX[car];
        counters[car] = carY[car];
        flags[car] = spin;
        // Only a spinning kind 1 gets the short 3-frame duration; every other action lasts 5.
        if (kind == 1 && spin) {
            actionDuration[car] = 3;
            return;
        }
        actionDuration[car] = 5;
    }

    private void planPlayerAction() {
        if (brakeKeyDown || accelKeyDown || gameOver || boostKeyDown || ballInFlight || handbrakeKeyDown || frontBlocked || backBlocked) {
            // Only one pending action per car. The player plans only on side 0 and with no
            // cooldown.
            if (acceleration[0] == -1 && cooldown == 0 && currentSide == 0) {
                // The player's special threshold is 3000 against the opponent's 2500, so the
                // opponent switches to kind 2 earlier on the curve.
                boolean special = evalCurve(distance[currentIndex] + 2) >= 3000;
                if (special) {
                    if (isInSpecialRange(0, carX[0], carY[0])) {
                        if (distance[0] + distance[1] == interceptSteps) {
                            scheduleAction(2, 0, distance[0] + distance[1], 2, false);
                        } else if (distance[0] + distance[1] == interceptSteps - 2) {
                            scheduleAction(2, 0, distance[0] + distance[1], 2, true);
                        }
                    } else if (distance[0] + distance[1] == interceptSteps) {
                        scheduleAction(2, 0, distance[0] + distance[1], 2, false);
                    }
                } else if (isNearTarget(0, carX[0], carY[0])) {
                    if (distance[0] + distance[1] == interceptSteps) {
                        scheduleAction(0, 0, distance[0] + distance[1], 2, false);
                    } else if (distance[0] + distance[1] == interceptSteps - 4) {
                        scheduleAction(0, 0, distance[0] + distance[1], 4, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 3) {
                        scheduleAction(0, 0, distance[0] + distance[1], 3, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 2) {
                        scheduleAction(0, 0, distance[0] + distance[1], 2, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 1) {
                        scheduleAction(0, 0, distance[0] + distance[1], 1, true);
                    }
                } else if (isInAttackRange(0, carX[0], carY[0])) {
                    if (distance[0] + distance[1] == interceptSteps - 1) {
                        scheduleAction(1, 0, distance[0] + distance[1], 1, true);
                    }
                } else if (distance[0] + distance[1] == interceptSteps) {
                    // At the exact step with no range matched, closeness to cameraPosition picks
                    // kind 0 (within 2000) or kind 1. The opponent uses 1000.
                    if (Math.abs(carX[0] - cameraPosition) < 2000) {
                        scheduleAction(0, 0, distance[0] + distance[1], 1, false);
                    } else {
                        scheduleAction(1, 0, distance[0] + distance[1], 1, false);
                    }
                }
            }
        }
    }

    private void planOpponentAction() {
        if (cooldown != 0) {
            return;
        }
        if (currentSide == 1) {
            boolean special = evalCurve(distance[currentIndex] + 2) >= 2500;
            if (special) {
                if (isInSpecialRange(1, carX[1], carY[1])) {
                    if (distance[0] + distance[1] == interceptSteps) {
                        scheduleAction(2, 1, distance[0] + distance[1], 2, false);
                    } else if (distance[0] + distance[1] == interceptSteps - 2) {
                        scheduleAction(2, 1, distance[0] + distance[1], 2, true);
                    }
                } else if (distance[0] + distance[1] == interceptSteps) {
                    scheduleAction(2, 1, distance[0] + distance[1], 2, false);
                }
            } else if (isNearTarget(1, carX[1], carY[1])) {
                // With debugMode set, the opponent near the target acts only on the exact step,
                // never early.
                if (!debugMode) {
                    if (distance[0] + distance[1] == interceptSteps) {
                        scheduleAction(0, 1, distance[0] + distance[1], 2, false);
                    } else if (distance[0] + distance[1] == interceptSteps - 4) {
                        scheduleAction(0, 1, distance[0] + distance[1], 4, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 3) {
                        scheduleAction(0, 1, distance[0] + distance[1], 3, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 2) {
                        scheduleAction(0, 1, distance[0] + distance[1], 2, true);
                    } else if (distance[0] + distance[1] == interceptSteps - 1) {
                        scheduleAction(0, 1, distance[0] + distance[1], 1, true);
                    }
                } else if (distance[0] + distance[1] == interceptSteps) {
                    scheduleAction(0, 1, distance[0] + distance[1], 2, false);
                }
            } else if (isInAttackRange(1, carX[1], carY[1])) {
                if (distance[0] + distance[1] == interceptSteps - 1) {
                    scheduleAction(1, 1, distance[0] + distance[1], 1, true);
                }
            } else if (distance[0] + distance[1] == interceptSteps && tryHitTarget(carX[1], carY[1])) {
                if (Math.abs(carX[1] - cameraPosition) < 1000) {
                    scheduleAction(0, 1, distance[0] + distance[1], 1, false);
                } else {
                    scheduleAction(1, 1, distance[0] + distance[1], 1, false);
                }
            }
        }
    }

    private int translateKey(int code) {
        // These three negative codes are kept raw instead of going through getGameAction, so
        // callers can compare against them directly.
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
        // Keypad 2, 4, 6 and 8 map to the Canvas UP, LEFT, RIGHT and DOWN constants. Keypad 5 maps
        // to -5, so it acts like that raw key.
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
        // Other positive codes pass through unchanged and can overlap the small action values
        // above only if a caller feeds them in.
        return code;
    }
}
