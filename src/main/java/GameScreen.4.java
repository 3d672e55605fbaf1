import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
	private boolean brakeKeyDown = false;
	private boolean   gameOver = false;
	private boolean boostKeyDown = false;
	private boolean   handbrakeKeyDown = false;
	private boolean   frontBlocked = false;
	private boolean backBlocked = false;
	private static Image logoImage;
	private static Image[] cardImages = new Image[imageNames2.length];
	private static Image[] p1Frames = new Image[p1AnimNames.length];
	private static Image[] bodyImages = new Image[p2AnimNames.length];
	private int phase;
	private int courtTop;
	private int courtWidth;
	public long frameTime;
	private int menuCursor;
	private Random random;
	private boolean paused = false;
	private boolean flipDirection = false;
	private boolean   continueEnabled = true;
	private boolean debugMode = false;

	private int frameDelayMillis = 80;
	private int    frameCounter;
	private int    hitCount;
	private int    currentSide = 0;
	private int    activeCar = 1;
	private int    bonusCount = 0;
	private int    ballSpeed;
	private int    ballAngle;
	private int    frameTick;
	private int    baseX2;
	private int    baseX;
	private int    gameMode;
	/**
	 * Columns, as read by findSlotIndex and getLaneIndex: base x, base y, slot width, lane height,
	 * in units that are multiplied by 100 to match carX/carY.
	 */
	private static final int[][] laneConfig = new int[][] {
			{-3, 147, 18, -20},
			{17, 92, 14, 12}};
	private static final int[][] bonusTable;
	private int levelIndex;
	private boolean ready;
	private int moveType;
	private int actionCode;
	private int courtHeightPx;
	private int currentIndex;
	private int cooldown;
	private int[] distance;
	private int[][] animTable;
	private int extraBonus;
	private int centerX;
	private int centerY;
	private int centerX2;
	private int centerY2;
	private boolean[] flags;
	private int[] ballHit;
	private int[] carX;
	private int[] carY;
	private int[] actionParam;
	private int[] ballXs;
	private int[] acceleration;
	private static final int[] DIFFICULTY_LEVELS;
	private static final int[][] SPEED_TABLE;
	private static final int[][] shotWeights;
	private static final int[][] charTable;
	private static final int[][] powerTable;
	private static final int[][] SCORE_TABLE;
	private boolean brakeApplied;
	public int flashFrame;
	public int score;

	// Maps ballAngle onto one of 17 bands, highest angle first
	private final void updateLevelBand() {
		// Bands are not even: most are 160 wide, but 900-1159 and 480-739 span 260 and 260-319
		// only 60. A negative ballAngle leaves ballHit[0] unchanged.
		if (ballAngle >= 2600) {
			ballHit[0] = 0; return;
		}
		if (ballAngle >= 2440) {
			ballHit[0] = 1; return;
		}
		if (ballAngle >= 2280) {
			ballHit[0] = 2; return;
		}
		if (ballAngle >= 2120) {
			ballHit[0] = 3; return;
		}
		if (ballAngle >= 1960) {
			ballHit[0] = 4; return;
		}
		if (ballAngle >= 1800) {
			ballHit[0] = 5; return;
		}
		if (ballAngle >= 1640) {
			ballHit[0] = 6; return;
		}
		if (ballAngle >= 1480) {
			ballHit[0] = 7; return;
		}
		if (ballAngle >= 1320) {
			ballHit[0] = 8; return;
		}
		if (ballAngle >= 1160) {
			ballHit[0] = 9; return;
		}
		if (ballAngle >= 900) {
			ballHit[0] = 10; return;
		}
		if (ballAngle >= 740) {
			ballHit[0] = 11; return;
		}
		if (ballAngle >= 480) {
			ballHit[0] = 12; return;
		}
		if (ballAngle >= 320) {
			ballHit[0] = 13; return;
		}
		if (ballAngle >= 260) {
			ballHit[0] = 14; return;
		}
		if (ballAngle >= 100) {
			ballHit[0] = 15; return;
		}
		if (ballAngle >= 0) {
			ballHit[0] = 16; return;
		}
	}

	/**
	 * Keeps a two-deep history (phase, then courtTop, then courtWidth); 16 pops one level, and
	 * popping twice leaves courtTop and courtWidth equal.
	 */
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
		resetCursor();
		switch (phase) {
			default: break;

			case -1: frameTime = System.currentTimeMillis(); break;

			case 2: resetCursor(); break;

			case 10: menuCursor = 0; break;

			case 14:
				if (gameMode == 0) {
					// Continue is turned off only when the hit count is between 1 and 9; zero hits
					// or ten or more keep it on.
					if (countHits() > 0 && countHits() < 10) {
						continueEnabled = false;
					} else {
						continueEnabled = true;
					}
				}
				break;

			case 15: stopTrack(); break;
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

	/**
	 * Acts only for the side whose turn it is, with no cooldown and not paused; any other call is
	 * ignored.
	 */
	private final void processTurn(int side, int check) {
		if (side == currentSide && cooldown == 0
				&& !paused) {
			if (hitCount == 1
					&& currentIndex == 0) {
				cooldown = 4;
			}

			// activeCar takes the side that is playing now, before currentSide flips to the other
			// one.
			activeCar = currentSide;
			currentSide = (side == 0) ? 1 : 0;
			hitCount += 1;

			// Order matters: performAction reads the courtHeightPx chosen here and may overwrite
			// the actionCode set by setActionType.
			chooseMove(side, check);
			setActionType(check);
			performAction(side, check);
			planShot(side, check);

			if (activeCar == 1) {
				centerX = 8800;

				if (flipDirection) {
					// With laneConfig[1] = {17, 92, 14, 12} this gives 11600 when flipped,
					// otherwise 6800.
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

	private final int findSlotIndex(int side) {
		// Slot i covers [(base + i*width)*100, (base + (i+1)*width)*100); for side 0 (base -3,
		// width 18) slot 2 is 3300..5099. Only slots strictly inside the bonusTable bounds are
		// searched.
		for (int i = bonusTable[levelIndex][0] + 1; i < bonusTable[levelIndex][1]; i++) {
			if ((laneConfig[side][0] + i * laneConfig[side][2]) * 100 <= carX[side]
					&& (laneConfig[side][0] + (i + 1)
					* laneConfig[side][2]) * 100 > carX[side]) {
				return i;
			}
		}
		// A car left or right of the searched slots is clamped to the first or last inner slot.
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

	private final void chooseMove(int side, int cardType) {
		if (side == 0) {
			// Brake, boost or a blocked front gives 0; otherwise gameOver, handbrake or a blocked
			// back gives 2; else 1.
			if (!brakeKeyDown && !boostKeyDown
					&& !frontBlocked) {
				if (gameOver || handbrakeKeyDown
						|| backBlocked) {
					moveType = 2;
				} else {
					moveType = 1;
				}
			} else {
				moveType = 0;
			}

			switch (cardType) {
				default:
					// moveType 1 adds no offset; e.g. frameTick 4 and moveType 2 move two slots
					// forward, moveType 0 two back.
					courtHeightPx = findSlotIndex(side) + (moveType - 1) * (frameTick * 2 / 3);

					if (courtHeightPx < bonusTable[levelIndex][0] + 1) {
						courtHeightPx = bonusTable[levelIndex][0] + 1;
					} else
					if (courtHeightPx > bonusTable[levelIndex][1] - 1) {
						courtHeightPx = bonusTable[levelIndex][1] - 1;
					}
					return;

				case 4:
					// This path skips the clamp below, so the result is 2..4, or 5..7 when
					// extraBonus is 0.
					courtHeightPx = moveType + 2;
					if (extraBonus == 0) {
						courtHeightPx += 3;
					}
			}
		} else {
			// r is 0..100 and the table rows are cumulative thresholds; if r exceeds the last one,
			// courtHeightPx keeps its previous value.
			int r = Math.abs(random.nextInt()) % 101;
			int slot1 = findSlotIndex(1);
			int slot0 = findSlotIndex(0);

			switch (cardType) {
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
						// Aims off the side-0 slot when it sits near an edge (below 4 or above 5),
						// otherwise off this side's own slot.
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

			// Unlike side 0, every side-1 result is clamped, including the case-4 path.
			if (courtHeightPx < bonusTable[levelIndex][0] + 1) {
				courtHeightPx = bonusTable[levelIndex][0] + 1;
			} else
			if (courtHeightPx > bonusTable[levelIndex][1] - 1) {
				courtHeightPx = bonusTable[levelIndex][1] - 1;
			}
		}
	}

	/**
	 * Card types not listed leave actionCode as it was.
	 */
	private final void setActionType(int cardType) {
		switch (cardType) {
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

	private final void performAction(int side, int cardType) {
		// r is 0..1000. Past the DIFFICULTY_LEVELS threshold, side 1 gains 10 per extra hit; e.g.
		// threshold 20 at hitCount 25 gives 50, so the first test gets +25 and the second +50.
		int r = Math.abs(random.nextInt()) % 1001;
		int bonusRange = 0;
		if (hitCount >= DIFFICULTY_LEVELS[ballHit[side]]) {
			bonusRange = (hitCount - DIFFICULTY_LEVELS[ballHit[side]]) * 10;
			if (side == 0) {
				bonusRange = 0;
			}
		}

		switch (cardType) {
			default:
				break;

			case 18: case 19: case 20: case 21: case 25: case 26:
				if (r <= charTable[ballHit[side]][5] + bonusRange
						/ 2) {
					actionCode = -1;
					cooldown = 1;
				} else
				if (r <= charTable[ballHit[side]][6] + bonusRange) {
					// A target already on an inner edge is pushed onto the boundary slot instead
					// of setting actionCode 3.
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

	private final boolean isNearTarget(int side, int x, int y) {
		if (side == 0) {
			// Accepts y from centerY2-100 to centerY2+1500; side 0 gets twice the x tolerance of
			// side 1.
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

	private final boolean isInAttackRange(int side, int x, int y) {
		if (side == 0) {
			// Accepts y from centerY2-500 to centerY2+1900.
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

	private final boolean isInSpecialRange(int side, int x, int y) {
		if (side == 0) {
			if (Math.abs(x - centerX2) <= 2000
					&& Math.abs((centerY2 + 700) - y) <= 1200 &&
					evalCurve(distance[currentIndex] + 2) >= 3000
					&& evalCurve(distance[currentIndex]
					+ 2) <= 6500) {
				return true;
			}
		} else if (Math.abs(x - centerX2) <= 1000
				&& Math.abs((centerY2 + 700) - y) <= 1200 &&
				evalCurve(distance[currentIndex] + 2) >= 2500
				&& evalCurve(distance[currentIndex]
				+ 2) <= 5000) {
			return true;
		}
		return false;
	}

	private final boolean tryHitTarget(int targetX, int targetY) {
		// The outer window always uses SPEED_TABLE row 0; the division by 3 is integer, so a
		// height of 8 shifts the centre by 2.
		if (Math.abs(targetX - centerX2) <= SPEED_TABLE[0][0]
				* 100
				&& Math.abs((centerY2 + (7
				- SPEED_TABLE[0][1] / 3)
				* 100) - targetY) <= SPEED_TABLE[0][1]
				* 100) {
			// Inside the outer window but outside this difficulty row's window, a 0..100 roll of
			// at most 48 + ballHit[1] sets hitCount to 100; the call still returns true.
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

	private final int getLaneIndex(int side) {
		if (side == 0) {
			// Comparisons are strict, so a y exactly on a boundary, or outside every lane, falls
			// through to 2.
			if (carY[side] > 12000
					&& carY[side] < (0 + laneConfig[side][1])
					* 100) {
				return 0;
			}
			if (carY[side] > (0 + laneConfig[side][1])
					* 100
					&& carY[side] < (0 + laneConfig[side][1] + laneConfig[side][3])
					* 100) {
				return 1;
			}
			if (carY[side] > (0 + laneConfig[side][1] + laneConfig[side][3])
					* 100
					&& carY[side] < (0 + laneConfig[side][1] + laneConfig[side][3] * 2)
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
					&& carY[side] > (0 + laneConfig[side][1] + laneConfig[side][3])
					* 100) {
				return 1;
			}
			if (carY[side] < (0 + laneConfig[side][1] + laneConfig[side][3])
					* 100
					&& carY[side] > (0 + laneConfig[side][1] + laneConfig[side][3] * 2)
					* 100) {
				return 2;
			}
		}
		return 2;
	}
}
