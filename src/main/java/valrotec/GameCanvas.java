/*
 * Runs one play session of a block-matching game on a 7-column by 10-row grid. It tracks the
 * board, a countdown timer, "phantom" pieces that wait and then land as real cells, scoring, level
 * changes, a slide-in pause menu and a scripted tutorial. update is called once per frame to
 * advance every timer and animation, and paint draws from the same fields. The key and pointer
 * handlers only change those fields or set flags (exiting, menuActivating, restartPending), and
 * update acts on those flags later. Selections are built from adjacent filled cells, and
 * resolveSelection clears four of them only when no unselected filled cell lies above any of them.
 * When tutorialRunning is set, TutorialScript feeds ScriptStep values into handleCommand.
 */
package valrotec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas implements GameScreen {
	/**
	 * Indexed by cell kind. resolveSelection uses entries 0 to 4 as the colour of combo bonus
	 * texts.
	 */
	private static int[] pieceColors = new int[] {
		6799463, 12410462, 12939973, 6181303, 14934878, 8421504
	};
	/**
	 * Every board array is indexed [column][row], with row 0 drawn at the top. A filled cell holds
	 * 1 and an empty cell holds 0.
	 */
	private int[][] cells = new int[7][10];
	/**
	 * Tile image index for each cell. Kinds 0 to 4 are random colours; kind 5 marks cells left by
	 * a landed phantom, which earn no base points when matched.
	 */
	private int[][] cellKinds = new int[7][10];
	/**
	 * Pixel displacement subtracted from a tile's drawn position. update shrinks it by a quarter
	 * each frame, so tiles glide into their cells.
	 */
	private int[][] offsetX = new int[7][10];
	private int[][] offsetY = new int[7][10];
	/**
	 * Mirrors selectedCols/selectedRows so adjacency tests need no search.
	 */
	private boolean[][] selected = new boolean[7][10];
	/**
	 * Count of filled cells. Every placement and every match changes it by four, and reaching zero
	 * ends the level.
	 */
	private int remainingCells = 0;
	private int score = 0;
	/**
	 * Pixels the score text is pushed down after a change. update halves it each frame.
	 */
	private int scoreFlash = 0;
	private boolean scoreDrop = false;
	private int boardX = 0;
	private int boardY = 0;
	private int tileSize = 0;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Both counted in frames. paint uses timeLeft/timeTotal for the width and colour of the time
	 * bar.
	 */
	private int timeLeft = 0;
	private int timeTotal = 0;
	private int level = 1;
	/**
	 * Vertical pixel shift of the board. It doubles each frame while exiting and halves while
	 * fading back in.
	 */
	private int slideOffset = 0;
	private boolean exiting = false;
	/**
	 * Action taken by update once the exit slide passes the screen height: 1 restarts, 3 goes to
	 * the main menu, 4 opens the pause menu, 6 shows high scores.
	 */
	private int nextScreen = 1;
	private boolean fadingIn = false;
	private int hudHeight = 0;
	/**
	 * Pixels the HUD is pushed down. It starts at screenHeight and is halved each frame while
	 * playing.
	 */
	private int hudOffset = 0;
	/**
	 * Frames after game over during which input cannot leave the result banner.
	 */
	private int hintTimer = 0;
	/**
	 * Half-height of the black band behind the game-over labels.
	 */
	private int bannerHeight = 0;
	private boolean gameOver = false;
	private boolean levelEnded = false;
	private boolean playing = false;
	private int startDelay = 0;
	private Image shuffleIcon = null;
	private Image pauseIcon = null;
	private Image flare = null;
	private Image flareSmall = null;
	private Image[] selectionImages = new Image[5];
	private Image selectionGreen = null;
	private int cursorCol = 0;
	private int cursorRow = 0;
	private int frame = 0;
	/**
	 * Ping-pong sequence 0..4..1 that animates the cursor image. frame loops through its eight
	 * entries.
	 */
	private int[] frameCycle = new int[] { 0, 1, 2, 3, 4, 3, 2, 1 };
	/**
	 * Holds up to four selected cells in the order they were picked. Entries at selectedCount and
	 * beyond are stale.
	 */
	private int[] selectedCols = new int[4];
	private int[] selectedRows = new int[4];
	private int selectedCount = 0;
	/**
	 * Pixel offset from snap assist. extendSelection adds it to drag coordinates so a drag behaves
	 * as if it began at the snapped cell's centre.
	 */
	private int slideX = 0;
	private int slideY = 0;
	private Image[] tileImages = new Image[6];
	private Image[] cloudImages = new Image[8];
	/**
	 * Score cost of a penalised shuffle. It doubles after each one.
	 */
	private int targetScore = 0;
	private int cooldown = 0;
	/**
	 * The phantom occupies a 4x4 shape box whose top-left cell is (phantomCol, phantomRow).
	 * phantomShape indexes PieceShapes.shapes and is -1 when there is no phantom.
	 */
	private int phantomCol;
	private int phantomRow;
	private int phantomShape;
	/**
	 * Frames until a new phantom is chosen.
	 */
	private int spawnDelay;
	/**
	 * Frames the chosen phantom waits before spawnPhantom turns it into cells.
	 */
	private int phantomDelay;
	/**
	 * Visibility from -3 up to 15. The phantom is drawn only when this is above 0, and each shape
	 * cell shows with a chance of ten times this value, in percent.
	 */
	private int phantomFade;
	/**
	 * Extra pixels the phantom is drawn above its row. It is halved each frame, so the phantom
	 * glides down.
	 */
	private int phantomOffset;
	/**
	 * Ring of 16 tiles that fly off after a match. A slot is free when floatTiles holds -1, and
	 * floatHead is the next slot to overwrite.
	 */
	private int[] floatTiles = new int[16];
	private int[] floatX = new int[16];
	private int[] floatY = new int[16];
	private int[] floatVy = new int[16];
	private int floatHead = 0;
	/**
	 * Five banner lines. Each starts at labelX -screenWidth, waits labelDelay frames, then slides
	 * in or out.
	 */
	private String[] labels = new String[5];
	private int[] labelSize = new int[5];
	private int[] labelX = new int[5];
	private int[] labelY = new int[5];
	private int[] labelDelay = new int[5];
	private int[] labelColor = new int[5];
	/**
	 * Ring of eight score popups. Each lives 20 frames and rises 2 px per frame, and positions are
	 * relative to the board origin.
	 */
	private String[] popTexts = new String[8];
	private int[] popX = new int[8];
	private int[] popY = new int[8];
	private int[] popTimer = new int[8];
	private int[] popColor = new int[8];
	private int popHead = 0;
	/**
	 * Per column, rows warnFrom up to warnTo are flashed red for warnTimer frames after a rejected
	 * match.
	 */
	private int[] warnFrom = new int[7];
	private int[] warnTo = new int[7];
	private int[] warnTimer = new int[7];
	private Image redlineTop = null;
	private Image redlineMid = null;
	private Image redlineBot = null;
	private static int titleLineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)
			.getHeight();
	private static int textLineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
			.getHeight();
	public static GameCanvas instance;
	/**
	 * Side of the square shuffle and pause hit boxes, set to screenWidth/7.
	 */
	private int buttonSize = 0;
	private boolean dragging = false;
	/**
	 * In touch mode the cursor is drawn only while this is above 0. Any key press sets it to 180
	 * frames.
	 */
	private int idleFrames = 1;
	/**
	 * Up to ten straight swipe segments. swipeCount is the number of completed segments.
	 */
	private int[] swipeDirs = new int[10];
	private int[] swipeLengths = new int[10];
	private int swipeCount = 0;
	/**
	 * menuSlide is how far the bottom menu is pushed off screen. At 0 the menu is fully shown and
	 * takes input, and above menuHeight it is hidden.
	 */
	private int menuHeight = 0;
	private int menuSlide = 0;
	/**
	 * Action run by update after the menu slides away: 1 restarts, 3 goes to the main menu, 5
	 * resumes play, 6 shows high scores.
	 */
	private int pendingCommand = 0;
	private boolean menuClosing = false;
	private boolean menuActivating = false;
	/**
	 * Wall-clock time of the last Achievements.onSecond call.
	 */
	private long lastTick = 0L;
	private boolean tutorialEnabled = true;
	private int swipeX = 0;
	private int swipeY = 0;
	/**
	 * High-score position returned for the last finished game. A value of 0 or more sends the
	 * player to the score screen.
	 */
	private int rank = -1;
	private boolean restartPending = false;
	/**
	 * Last drag point handled by extendSelection, used to fill in skipped cells on fast drags.
	 */
	private int lastPressX = 0;
	private int lastPressY = 0;
	/**
	 * Cell first touched in the current gesture, or -1. It is walked step by step when a swipe
	 * path is applied.
	 */
	private int gestureCol = 0;
	private int gestureRow = 0;
	/**
	 * Press point, used on release to detect a downward swipe.
	 */
	private int pressX = 0;
	private int pressY = 0;
	private int[] columnOrder = new int[7];
	/**
	 * Scratch space for shuffleBoard, with one slot for each of the 70 board cells.
	 */
	private int[] pieceCols = new int[70];
	private int[] pieceRows = new int[70];
	private int[] pieceKinds = new int[70];
	private int[] pieceOrder = new int[70];
	private boolean initialized = false;
	/**
	 * The cached digit characters are rebuilt only when the shown value changes, so paint does not
	 * build strings every frame.
	 */
	private StringBuffer targetBuf = new StringBuffer();
	private StringBuffer scoreBuf = new StringBuffer();
	private StringBuffer levelBuf = new StringBuffer();
	private int lastTargetShown = -1;
	private int lastScoreShown = -1;
	private int lastLevelShown = -1;
	private char[] targetChars = new char[16];
	private char[] scoreChars = new char[16];
	private char[] levelChars = new char[16];
	private int closeBtnHeight = 0;
	private int closeBtnWidth = 0;
	/**
	 * When set, the tutorial close button is armed, and the next press on it closes the popup.
	 */
	private boolean exitConfirm = false;
	private int flashFrames = 0;
	/**
	 * Highlighted menu entry: 0 restart, 1 options, 2 main menu. -1 means no highlight in touch
	 * mode.
	 */
	private int menuIndex = 1;
	private int scrollOffset = 0;
	/**
	 * The hint ticker is hidden once hintOffset reaches hintHeight. It slides 3 px per frame.
	 */
	private int hintHeight;
	private int hintOffset;
	private boolean tutorialRunning = true;
	private boolean popupOpen = false;
	private int popupX = 0;
	private int popupY = 0;
	private int popupW = 0;
	private int popupH = 0;
	private Vector popupLines = null;
	/**
	 * Tutorial pointer in board-relative pixels. update moves it halfway to its target each frame.
	 */
	private boolean handVisible = false;
	private int handX = 0;
	private int handY = 0;
	private int handTargetX = 0;
	private int handTargetY = 0;
	private boolean handDown = false;
	private boolean handOverCell = false;
	private boolean handRelease = false;
	private boolean showArrow = false;
	/**
	 * Indexed by level. Entries 1 to 5 say whether that level's lesson still has to run.
	 */
	private boolean[] lessonDue = new boolean[] { true, true, true, true, true, true };

	public GameCanvas(Midlet midlet) {
		// Both start at the same value, so the hint ticker starts fully hidden.
		hintHeight = GameGraphics.boldMediumFont.getHeight() << 1;
		hintOffset = GameGraphics.boldMediumFont.getHeight() << 1;
	}

	/**
	 * The first call builds the canvas with Midlet.instance, and later calls return the same
	 * object.
	 */
	public static GameCanvas getInstance() {
		if (instance == null) {
			instance = new GameCanvas(Midlet.instance);
		}

		return instance;
	}

	// direction codes: 1 = left, 2 = right, 3 = up, 4 = down
	private void trackSwipe(int x, int y) {
		// A point counts as a move only when one axis exceeds twice the other. For example, dx 30
		// and dy 10 is right, while dx 30 and dy 20 is no direction: the anchor stays put and the
		// movement keeps adding up from it.
		int dx = x - swipeX;
		int dy = y - swipeY;
		int distance = Math.abs(dx) + Math.abs(dy);
		// A segment is complete only once its length exceeds a third of a tile.
		int threshold = GameGraphics.tileSize / 3;
		int direction = 0;
		if (dx > Math.abs(dy) << 1) {
			direction = 2;
		}

		if (-dx > Math.abs(dy) << 1) {
			direction = 1;
		}

		if (dy > Math.abs(dx) << 1) {
			direction = 4;
		}

		if (-dy > Math.abs(dx) << 1) {
			direction = 3;
		}

		if (direction != 0) {
			swipeX = x;
			swipeY = y;
			// The first segment builds up its length over several calls until it passes the
			// threshold. Then swipeCount becomes 1 and the next slot is zeroed.
			if (swipeCount == 0) {
				swipeDirs[0] = direction;
				swipeLengths[0] += distance;
				if (swipeLengths[swipeCount] <= threshold) {
					return;
				}

				++swipeCount;
				swipeLengths[swipeCount] = 0;
			} else {
				// A turn starts a new segment, capped at index 9 so the ten-slot arrays are never
				// overrun. Movement in the last completed direction lengthens that segment
				// instead.
				if (direction != swipeDirs[swipeCount - 1] && swipeCount < 9) {
					swipeDirs[swipeCount] = direction;
					swipeLengths[swipeCount] += distance;
					if (swipeLengths[swipeCount] <= threshold) {
						return;
					}

					++swipeCount;
					swipeLengths[swipeCount] = 0;
					return;
				}

				if (direction == swipeDirs[swipeCount - 1]) {
					swipeLengths[swipeCount - 1] += distance;
				}
			}

		}
	}

	private void clearSelection() {
		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 7; ++col) {
				selected[col][row] = false;
			}
		}

		selectedCount = 0;
	}

	/**
	 * A negative amount turns the score red. A zero amount changes only the colour flag. Example:
	 * a 320 px high screen pushes the score text down by 40 px, which update halves each frame.
	 */
	private void addScore(int amount) {
		score += amount;
		scoreDrop = amount < 0;
		if (amount != 0) {
			scoreFlash = screenHeight / 8;
		}

	}

	private void showFloatText(String text, int x, int y, int color) {
		// When all eight slots are busy, the oldest popup is overwritten.
		int slot = popHead;
		popHead = (popHead + 1) % 8;
		popColor[slot] = color;
		popTimer[slot] = 20;
		popTexts[slot] = text;
		popX[slot] = x;
		popY[slot] = y;
	}

	private void showGameOver() {
		playing = false;
		gameOver = true;
		phantomFade = 0;
		spawnDelay = 0;
		phantomDelay = 0;
		// Blocks the input that leaves this screen for 30 frames, so a key press already in
		// progress does not skip the result.
		hintTimer = 30;
		Achievements.instance.onGameOver();
		Achievements.instance.save();
		// Labels 0 to 2 slide in 10 frames apart. Labels 3 and 4 are emptied so paint skips them.
		labelDelay[0] = 0;
		labelSize[0] = Font.SIZE_LARGE;
		labels[0] = LanguageStrings.langText19;
		labelX[0] = -screenWidth;
		labelY[0] = screenHeight / 2 - (titleLineHeight << 1);
		labelColor[0] = 16711680;
		labelDelay[1] = 10;
		labelSize[1] = Font.SIZE_MEDIUM;
		labels[1] = LanguageStrings.langText20 + " " + level;
		labelX[1] = -screenWidth;
		labelY[1] = screenHeight / 2 - textLineHeight / 2;
		labelColor[1] = 16776960;
		labelDelay[2] = 20;
		labelSize[2] = Font.SIZE_LARGE;
		labels[2] = Integer.toString(score);
		labelX[2] = -screenWidth;
		labelY[2] = screenHeight / 2 + titleLineHeight;
		labelColor[2] = 16777215;
		labels[3] = "";
		labels[4] = "";
		// The returned rank later chooses between the score screen and a restart.
		rank = HighScores.instance.addScore(score, level);
		HighScores.lastInsertedRank = rank;
	}

	private void resolveSelection() {
		if (selectedCount >= 4) {
			// the four cells only match if no unselected cell lies above any of them
			boolean matched = false;
			// Any count other than exactly four leaves matched false.
			if (selectedCount == 4) {
				matched = true;

				check:
				for (int i = 0; i < 4; ++i) {
					int col = selectedCols[i];
					int startRow = selectedRows[i];

					// Walks from the selected cell up to row 0. The cell itself is selected, so
					// only filled cells above it can block.
					for (int row = startRow; row >= 0; --row) {
						if (cells[col][row] > 0 && !selected[col][row]) {
							matched = false;
							break check;
						}
					}
				}
			}

			if (!matched) {
				// Each column is reset so that warnFrom is above warnTo. paint then skips any
				// column not given a blocker below.
				for (int col = 0; col < 7; ++col) {
					warnTimer[col] = 0;
					warnTo[col] = 10;
					warnFrom[col] = 11;
				}

				SoundManager.instance.play("/sfx/sndCancel.amr");

				for (int i = 0; i < 4; ++i) {
					int col = selectedCols[i];

					// For each selected cell, this finds the nearest unselected filled cell above
					// it and flags the rows from just below that blocker down to the selected
					// cell. Example: blocker at row 3 and selected cell at row 6 give warnFrom 4
					// and warnTo 6.
					for (int row = selectedRows[i] - 1; row >= 0; --row) {
						if (!selected[col][row] && isFilled(col, row)) {
							warnTimer[col] = 15;
							warnFrom[col] = row + 1;
							warnTo[col] = Math.min(warnTo[col], selectedRows[i]);
							break;
						}
					}
				}

			} else {
				// Indexed by how many of the four cells share a kind. Example: kinds A, A, B, B
				// score 4 x 10 + 30 + 30 = 100. Four of one kind score 40 + 150.
				int[] comboBonus = new int[] { 0, 0, 30, 70, 150 };
				// Has six entries so kind 5 can be counted. The bonus loop reads only kinds 0 to
				// 4, so phantom cells never earn a combo.
				int[] kindCounts = new int[] { 0, 0, 0, 0, 0, 0 };
				Achievements.instance.onMatch();

				for (int i = 0; i < 4; ++i) {
					// Each removed tile is copied into the flying-tile ring at its pixel position
					// before the cell is emptied.
					floatTiles[floatHead] = cellKinds[selectedCols[i]][selectedRows[i]];
					floatVy[floatHead] = 0;
					floatX[floatHead] = boardX + selectedCols[i] * tileSize;
					floatY[floatHead] = boardY + selectedRows[i] * tileSize;
					floatHead = (floatHead + 1) % 16;
					++kindCounts[cellKinds[selectedCols[i]][selectedRows[i]]];
					cells[selectedCols[i]][selectedRows[i]] = 0;
					if (cellKinds[selectedCols[i]][selectedRows[i]] < 5) {
						addScore(10);
					}
				}

				boolean firstText = true;

				for (int kind = 0; kind < 5; ++kind) {
					if (kindCounts[kind] > 1) {
						if (kindCounts[kind] == 4) {
							Achievements.instance.onQuad();
						}

						addScore(comboBonus[kindCounts[kind]]);
						// A second bonus text is placed half a tile lower so the two do not
						// overlap. Coordinates are board-relative, since paint adds boardX/boardY.
						if (firstText) {
							showFloatText("+" + comboBonus[kindCounts[kind]],
									cursorCol * tileSize + tileSize / 2, cursorRow * tileSize, pieceColors[kind]);
							firstText = false;
						} else {
							showFloatText("+" + comboBonus[kindCounts[kind]],
									cursorCol * tileSize + tileSize / 2, cursorRow * tileSize + tileSize / 2,
									pieceColors[kind]);
						}
					}
				}

				if (phantomDelay > 0) {
					// Clearing cells can open space under the waiting phantom. Its row is moved
					// down, and phantomOffset grows by the same distance so it is still drawn at
					// the old spot and glides down.
					int newRow = findPlacement(PieceShapes.shapes[phantomShape], phantomCol);
					if (newRow > phantomRow) {
						phantomOffset += (newRow - phantomRow) * tileSize;
						phantomRow = newRow;
					}
				}

				remainingCells -= 4;
				SoundManager.instance.play("/sfx/sndOK.amr");
				if (remainingCells == 0) {
					SoundManager.instance.play("/sfx/finish.amr");
					nextScreen = 2;
					playing = false;
					levelEnded = true;
					Achievements.instance.onLevelComplete();
					// The level number increases before the bonus is computed, so the bonus uses
					// the new level.
					++level;
					int levelBonus = 200 + (level * 50);
					addScore(levelBonus);
					// Example: finishing level 1 makes the level 2, giving levelBonus 300. With
					// timeLeft 500 of 2000 the factor is 0.75, so (int)225 << 1 gives 450.
					// timeTotal is never below 500, so the division is defined.
					int timeBonus = (int) (levelBonus * (1.0F - (float) timeLeft / timeTotal)) << 1;
					addScore(timeBonus);
					labelDelay[0] = 0;
					labelSize[0] = Font.SIZE_SMALL;
					labels[0] = LanguageStrings.langText22;
					labelX[0] = -screenWidth;
					labelY[0] = screenHeight / 4;
					labelColor[0] = 65280;
					labelDelay[1] = 5;
					labelSize[1] = Font.SIZE_SMALL;
					labels[1] = Integer.toString(timeBonus);
					labelX[1] = -screenWidth;
					// The second line sits one default-font line below the first. Labels appear 5
					// frames apart.
					labelY[1] = labelY[0] + Font.getDefaultFont().getHeight();
					labelColor[1] = 65280;
					labelDelay[2] = 10;
					labelSize[2] = Font.SIZE_LARGE;
					labels[2] = LanguageStrings.langText20 + " " + level;
					labelX[2] = -screenWidth;
					labelY[2] = screenHeight / 2;
					labelColor[2] = 16777215;
					labelDelay[3] = 15;
					labelSize[3] = Font.SIZE_MEDIUM;
					labels[3] = "+" + levelBonus;
					labelX[3] = -screenWidth;
					labelY[3] = labelY[2] + Font.getDefaultFont().getHeight() + 2;
					labelColor[3] = 8454143;
					labelDelay[4] = 20;
					labelSize[4] = Font.SIZE_SMALL;
					labels[4] = LanguageStrings.langText23;
					labelX[4] = -screenWidth;
					labelY[4] = screenHeight / 4 * 3;
					labelColor[4] = 16777215;
					Achievements.instance.save();
				}

			}

			// A rejected group of four is also dropped, so the player starts a new selection.
			clearSelection();
		}
	}

	public final void keyPressed(int key) {
		// While the tutorial runs, keys only serve the popup. Any key other than -6 advances the
		// script, and -6 needs two presses to close it.
		if (tutorialRunning) {
			if (popupOpen) {
				if (key == -6) {
					if (!exitConfirm) {
						exitConfirm = true;
						flashFrames = 3;
					} else {
						popupOpen = false;
						handleCommand(TutorialScript.IDLE_STEP);
					}
				} else {
					popupOpen = false;
					TutorialScript.next();
				}
			}
		} else if (!(exiting | menuClosing | menuActivating)) {
			if (levelEnded) {
				// Any key after a level ends asks update to build the next level.
				restartPending = true;
			} else {
				if (key == -7 || key == Canvas.KEY_POUND) {
					shuffleBoard(true);
				}

				// After game over, once hintTimer has run out, any key leaves. With a high-score
				// rank it goes to the score screen; otherwise it restarts.
				if (gameOver && hintTimer <= 0) {
					if (rank >= 0) {
						nextScreen = 6;
					} else {
						nextScreen = 1;
					}

					exiting = true;
					playing = false;
					gameOver = false;
				}

				if (key == -6) {
					// The board slides away first. update then opens the pause menu through
					// nextScreen 4.
					nextScreen = 4;
					if (GameGraphics.touchMode) {
						menuIndex = -1;
					} else {
						menuIndex = 1;
					}

					exiting = true;
					playing = false;
					gameOver = false;
				}

				// menuSlide 0 means the pause menu is open. Up resumes, left and right wrap the
				// highlight through 0..2, and select runs the highlighted entry.
				if (menuSlide == 0) {
					if (key == -1 || key == Canvas.KEY_NUM2) {
						pendingCommand = 5;
						menuActivating = true;
						return;
					}

					if (key == -3 || key == Canvas.KEY_NUM4) {
						--menuIndex;
						if (menuIndex < 0) {
							menuIndex = 2;
						}
					}

					if (key == -4 || key == Canvas.KEY_NUM6) {
						++menuIndex;
						if (menuIndex > 2) {
							menuIndex = 0;
						}
					}

					if (key == -5 || key == Canvas.KEY_NUM5) {
						switch (menuIndex) {
						case 0:
							pendingCommand = 1;
							menuActivating = true;
							break;
						case 1:
							MainCanvas.instance.showDisplayable(OptionsMenu.getScreen());
							OptionsMenu.getInstance().onShow();
							if (GameGraphics.touchMode) {
								menuIndex = -1;
							}
							break;
						case 2:
							pendingCommand = 3;
							menuActivating = true;
						}
					}
				}

				// Everything below needs an active game. While the menu is open, playing is false.
				if (!playing) {
					return;
				}

				// Keeps the cursor visible in touch mode for 180 frames after a key.
				idleFrames = 180;
				// The '*' key drops the waiting piece early, the same as a downward swipe.
				if (key == Canvas.KEY_STAR) {
					if (spawnDelay > 0) {
						spawnDelay = 1;
					} else if (phantomDelay > 0 && phantomRow > 1) {
						phantomDelay = 1;
					}
				}

				if (selectedCount == 0) {
					// With nothing selected, select starts a selection on the cursor cell if it is
					// filled.
					if ((key == -5 || key == Canvas.KEY_NUM5) && cells[cursorCol][cursorRow] == 1) {
						selectedCols[0] = cursorCol;
						selectedRows[0] = cursorRow;
						selected[cursorCol][cursorRow] = true;
						selectedCount = 1;
					}

					if (key == -1 || key == Canvas.KEY_NUM2) {
						--cursorRow;
						if (cursorRow < 0) {
							cursorRow += 10;
						}

						// The cursor wraps and skips empty cells. The try limit (11 for rows, 8
						// for columns) stops the loop on an all-empty line and leaves the cursor
						// on an empty cell.
						int tries = 11;

						while (cells[cursorCol][cursorRow] == 0 && (tries--) > 0) {
							--cursorRow;
							if (cursorRow < 0) {
								cursorRow += 10;
							}
						}
					}

					if (key == -2 || key == Canvas.KEY_NUM8) {
						++cursorRow;
						if (cursorRow >= 10) {
							cursorRow -= 10;
						}

						int tries = 11;

						while (cells[cursorCol][cursorRow] == 0 && (tries--) > 0) {
							++cursorRow;
							if (cursorRow >= 10) {
								cursorRow -= 10;
							}
						}
					}

					if (key == -3 || key == Canvas.KEY_NUM4) {
						--cursorCol;
						if (cursorCol < 0) {
							cursorCol += 7;
						}

						int tries = 8;

						while (cells[cursorCol][cursorRow] == 0 && (tries--) > 0) {
							--cursorCol;
							if (cursorCol < 0) {
								cursorCol += 7;
							}
						}
					}

					if (key == -4 || key == Canvas.KEY_NUM6) {
						++cursorCol;
						if (cursorCol >= 7) {
							cursorCol -= 7;
						}

						int tries = 8;

						while (cells[cursorCol][cursorRow] == 0 && (tries--) > 0) {
							++cursorCol;
							if (cursorCol >= 7) {
								cursorCol -= 7;
							}
						}
					}
				} else {
					// With a selection open, select cancels it. The direction keys move only to an
					// adjacent filled cell inside the board, without wrapping.
					if (key == -5 || key == Canvas.KEY_NUM5) {
						clearSelection();
					}

					if ((key == -1 || key == Canvas.KEY_NUM2) && cursorRow > 0 && cells[cursorCol][cursorRow - 1] == 1) {
						--cursorRow;
						// Moving back onto a selected cell only moves the cursor. A new cell is
						// appended, and the fourth one is judged at once.
						if (!selected[cursorCol][cursorRow]) {
							selectedCols[selectedCount] = cursorCol;
							selectedRows[selectedCount] = cursorRow;
							++selectedCount;
							selected[cursorCol][cursorRow] = true;
							if (selectedCount >= 4) {
								resolveSelection();
							}
						}
					}

					if ((key == -2 || key == Canvas.KEY_NUM8) && cursorRow < 9 && cells[cursorCol][cursorRow + 1] == 1) {
						++cursorRow;
						if (!selected[cursorCol][cursorRow]) {
							selectedCols[selectedCount] = cursorCol;
							selectedRows[selectedCount] = cursorRow;
							++selectedCount;
							selected[cursorCol][cursorRow] = true;
							if (selectedCount >= 4) {
								resolveSelection();
							}
						}
					}

					if ((key == -3 || key == Canvas.KEY_NUM4) && cursorCol > 0 && cells[cursorCol - 1][cursorRow] == 1) {
						--cursorCol;
						if (!selected[cursorCol][cursorRow]) {
							selectedCols[selectedCount] = cursorCol;
							selectedRows[selectedCount] = cursorRow;
							++selectedCount;
							selected[cursorCol][cursorRow] = true;
							if (selectedCount >= 4) {
								resolveSelection();
							}
						}
					}

					if ((key == -4 || key == Canvas.KEY_NUM6) && cursorCol < 6 && cells[cursorCol + 1][cursorRow] == 1) {
						++cursorCol;
						if (!selected[cursorCol][cursorRow]) {
							selectedCols[selectedCount] = cursorCol;
							selectedRows[selectedCount] = cursorRow;
							++selectedCount;
							selected[cursorCol][cursorRow] = true;
							if (selectedCount >= 4) {
								resolveSelection();
							}
						}
					}
				}

			}
		}
	}

	private void extendSelection(int x, int y) {
		// slideX/slideY shift the point by the snap applied at the press.
		int col = (x + slideX - boardX) / tileSize;
		int row = (y + slideY - boardY) / tileSize;
		dragging = true;
		if (!exiting) {
			lastPressX = x;
			lastPressY = y;
			if (selectedCount > 0) {
				int lastCol = selectedCols[selectedCount - 1];
				int lastRow = selectedRows[selectedCount - 1];
				// Moving too far from the last selected cell drops the selection. The squared
				// distance limit is 7: two across and one down (5) keeps it, while two across and
				// two down (8) cancels it.
				if ((col - lastCol) * (col - lastCol) + (row - lastRow) * (row - lastRow) > 7) {
					clearSelection();
					System.out.println("Cancel selection!!!!!!");
					return;
				}
			}

			// Only a selection of one to three cells is extended. Matching waits for the release.
			if (selectedCount < 4 && selectedCount != 0) {
				// The bounds check comes first, so isBlocked is true here only for a filled board
				// cell.
				if (col >= 0 && col < 7 && row >= 0 && row < 10 && isBlocked(col, row) && selectedCount > 0) {
					// Dragging back over a selected cell moves the cursor there, so the next cell
					// can branch from any selected cell.
					if (selected[col][row]) {
						cursorCol = col;
						cursorRow = row;
					} else {
						int slot = selectedCount - 1;
						// A cell joins only if it touches any selected cell, so the selection
						// stays connected.
						if (isSelected(col - 1, row) || isSelected(col + 1, row) || isSelected(col, row - 1)
								|| isSelected(col, row + 1)) {
							cursorCol = col;
							cursorRow = row;
							selectedCols[++slot] = cursorCol;
							selectedRows[slot] = cursorRow;
							selected[cursorCol][cursorRow] = true;
							++selectedCount;
						}
					}

				}
			}
		}
	}

	public final void pointerDragged(int x, int y) {
		if (!tutorialRunning) {
			trackSwipe(x, y);
			// On a jump of more than half a tile, the midpoint is handled first so a fast drag
			// does not skip a cell. Example: with 40 px tiles, a 30 px jump also handles the point
			// 15 px back.
			if (Math.abs(x - lastPressX) > tileSize / 2 || Math.abs(y - lastPressY) > tileSize / 2) {
				extendSelection(x + lastPressX >> 1, y + lastPressY >> 1);
			}

			extendSelection(x, y);
		}
	}

	public final void pointerPressed(int x, int y) {
		if (!(exiting | menuClosing | menuActivating)) {
			if (menuSlide == 0) {
				// While the menu is open, a tap above it resumes play. A tap inside picks the
				// entry by horizontal position and reuses the select-key path of keyPressed.
				if (y < screenHeight - menuHeight) {
					menuActivating = true;
					pendingCommand = 5;
				} else {
					if (x < (screenWidth - GameGraphics.iconSize) / 2) {
						menuIndex = 0;
					} else if (x > (screenWidth + GameGraphics.iconSize) / 2) {
						menuIndex = 2;
					} else {
						menuIndex = 1;
					}

					keyPressed(Canvas.KEY_NUM5);
				}
			} else if (tutorialRunning) {
				if (popupOpen) {
					// The bottom-left close button needs two taps. A tap anywhere else advances
					// the script.
					if (x < closeBtnWidth && y > screenHeight - closeBtnHeight) {
						if (!exitConfirm) {
							exitConfirm = true;
							flashFrames = 3;
						} else {
							popupOpen = false;
							handleCommand(TutorialScript.IDLE_STEP);
						}
					} else {
						popupOpen = false;
						TutorialScript.next();
					}
				}

			} else {
				// Integer division truncates toward zero, so a point less than one tile left of or
				// above the board still maps to column or row 0.
				int col = (x - boardX) / tileSize;
				int row = (y - boardY) / tileSize;
				lastPressX = x;
				lastPressY = y;
				pressX = x;
				pressY = y;
				gestureCol = -1;
				gestureRow = -1;
				// Each press starts a new swipe record. The first four directions are cleared
				// because pointerReleased reads them.
				swipeCount = 0;
				swipeX = x;
				swipeY = y;
				swipeLengths[0] = 0;
				swipeDirs[0] = 0;
				swipeDirs[1] = 0;
				swipeDirs[2] = 0;
				swipeDirs[3] = 0;
				// distance from the touch point to the centre of the touched cell
				int snapX = boardX + col * tileSize + tileSize / 2 - x;
				int snapY = boardY + row * tileSize + tileSize / 2 - y;
				// Without gesture assist there is no snap offset, so drags use raw coordinates.
				if (!OptionsMenu.gestureAssistOn) {
					snapX = 0;
					snapY = 0;
				}

				if (col >= 0 && col < 7 && row >= 0 && row < 10) {
					slideX = 0;
					slideY = 0;
					// Tapping a cell of the waiting phantom's shape makes it land on the next
					// frame, unless it is aimed at the top two rows.
					if (phantomFade > 0 && phantomShape >= 0 && col >= phantomCol && row >= phantomRow
							&& col < phantomCol + 4 && row < phantomRow + 4) {
						if (phantomRow > 1 && PieceShapes.shapes[phantomShape][col - phantomCol][row - phantomRow] > 0) {
							phantomDelay = 1;
						}
					}

					// Gesture assist moves a tap on an empty cell to a filled neighbour on the
					// side the tap leans toward. Neighbours in the same row or column are tried
					// before diagonal ones. The snap offset is shifted by a tile so it is measured
					// from the new cell's centre.
					if (!isFilled(col, row) && OptionsMenu.gestureAssistOn) {
						if (isFilled(col - 1, row) && snapX > 0) {
							--col;
							snapX -= tileSize;
						} else if (isFilled(col + 1, row) && snapX < 0) {
							++col;
							snapX += tileSize;
						} else if (isFilled(col, row - 1) && snapY > 0) {
							--row;
							snapY -= tileSize;
						} else if (isFilled(col, row + 1) && snapY < 0) {
							++row;
							snapY += tileSize;
						} else if (isFilled(col - 1, row - 1) && snapX > 0 && snapY > 0) {
							--col;
							--row;
							snapX -= tileSize;
							snapY -= tileSize;
						} else if (isFilled(col + 1, row - 1) && snapX < 0 && snapY > 0) {
							++col;
							--row;
							snapX += tileSize;
							snapY -= tileSize;
						} else if (isFilled(col - 1, row + 1) && snapX > 0 && snapY < 0) {
							--col;
							++row;
							snapX -= tileSize;
							snapY += tileSize;
						} else if (isFilled(col + 1, row + 1) && snapX < 0 && snapY < 0) {
							++col;
							++row;
							snapX += tileSize;
							snapY += tileSize;
						}
					}

					if (isFilled(col, row) && selectedCount < 4 && !isSelected(col, row)) {
						// A tap that does not touch the current selection is ignored and leaves
						// the selection as it was.
						if (selectedCount > 0 && !isSelected(col - 1, row) && !isSelected(col + 1, row)
								&& !isSelected(col, row - 1) && !isSelected(col, row + 1)) {
							return;
						}

						cursorCol = gestureCol = col;
						cursorRow = gestureRow = row;
						selectedCols[selectedCount] = cursorCol;
						selectedRows[selectedCount] = cursorRow;
						selected[cursorCol][cursorRow] = true;
						++selectedCount;
						// Added after the reset at the top of this branch, so only this press's
						// snap applies to later drags.
						slideX += snapX;
						slideY += snapY;
					}

				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		dragging = false;
		if (tutorialRunning) {
			return;
		}
		if (levelEnded) {
			restartPending = true;
			return;
		}
		if (exiting) {
			return;
		}
		// This branch does not return, so the release is still checked against the HUD buttons
		// below.
		if (gameOver && hintTimer <= 0) {
			if (rank >= 0) {
				nextScreen = 6;
			} else {
				nextScreen = 1;
			}
			exiting = true;
			playing = false;
			gameOver = false;
		}
		// The shuffle box is at the top-left and the pause box at the top-right, both at the HUD
		// height where paint draws their icons.
		if (x >= 2 && x <= 2 + buttonSize && y >= hudHeight - hudOffset
				&& y <= hudHeight - hudOffset + buttonSize) {
			shuffleBoard(true);
			return;
		}
		if (x >= screenWidth - 2 - buttonSize && x <= screenWidth - 2 && y >= hudHeight - hudOffset
				&& y <= hudHeight - hudOffset + buttonSize) {
			nextScreen = 4;
			if (GameGraphics.touchMode) {
				menuIndex = -1;
			} else {
				menuIndex = 1;
			}
			exiting = true;
			playing = false;
			gameOver = false;
			return;
		}
		// With nothing selected, a release only checks for a downward swipe. The drop must be more
		// than three times the sideways move: 90 px down and 20 px across counts. A pending spawn
		// is then brought forward to the next frame; otherwise a waiting phantom lands.
		if (selectedCount == 0 && playing) {
			// a downward swipe drops the waiting phantom piece early
			if (y > pressY && (y - pressY) > (3 * Math.abs(x - pressX)) && phantomRow > 1) {
				if (spawnDelay > 0) {
					spawnDelay = 1;
					return;
				}
				if (phantomDelay > 0 && phantomRow > 1) {
					phantomDelay = 1;
				}
			}
			return;
		}
		// Records the final point so the last segment is complete.
		trackSwipe(x, y);
		if (selectedCount >= 4) {
			resolveSelection();
			return;
		}
		// Alternative selection turns the swipe into a path of unit steps that starts from the
		// first touched cell.
		if (gestureCol >= 0 && gestureRow >= 0 && OptionsMenu.altSelectionOn) {
			// turn the recorded swipe directions into a path of steps from the first touched cell
			String path;
			buildPath: {
				if (swipeCount != 0) {
					String dirs = "";

					// Only non-zero entries among the first four directions are used.
					for (int i = 0; i < 4; ++i) {
						switch (swipeDirs[i]) {
						case 2:
							dirs = dirs + 'R';
							break;
						case 3:
							dirs = dirs + 'U';
							break;
						case 4:
							dirs = dirs + 'D';
							break;
						case 1:
							dirs = dirs + 'L';
						}
					}

					// A single straight swipe longer than two tiles becomes three steps, a
					// straight line of four cells. A shorter one gives no path.
					if (dirs.length() == 1) {
						if (swipeLengths[0] > GameGraphics.tileSize << 1) {
							path = dirs + dirs + dirs;
						} else {
							path = "";
						}
					} else if (dirs.equals("RD") || dirs.equals("RU") || dirs.equals("LD") || dirs.equals("LU")
							|| dirs.equals("UL") || dirs.equals("UR") || dirs.equals("DL") || dirs.equals("DR")) {
						// An L-shaped swipe doubles its longer leg. "RD" with a longer right leg
						// becomes "RRD"; otherwise it becomes "RDD".
						if (swipeLengths[0] > swipeLengths[1]) {
							path = dirs.substring(0, 1) + dirs;
						} else {
							path = dirs + dirs.substring(1, 2);
						}
					} else if (dirs.length() >= 3) {
						// A zig-zag whose first and third directions match, and whose middle turn
						// is perpendicular, is used as is, for example "RDR".
						if (dirs.substring(0, 1).equals(dirs.substring(2, 3))) {
							if ((dirs.charAt(0) == 'L' || dirs.charAt(0) == 'R')
									&& (dirs.charAt(1) == 'U' || dirs.charAt(1) == 'D')) {
								path = dirs.substring(0, 3);
								break buildPath;
							}

							if ((dirs.charAt(0) == 'U' || dirs.charAt(0) == 'D')
									&& (dirs.charAt(1) == 'R' || dirs.charAt(1) == 'L')) {
								path = dirs.substring(0, 3);
								break buildPath;
							}
						}

						// Three turns that go round a square, such as "URD", give a 2x2 block.
						String head = dirs.substring(0, 3);
						if (head.equals("URD") || head.equals("RDL") || head.equals("DLU") || head.equals("LUR")
								|| head.equals("ULD") || head.equals("LDR") || head.equals("DRU")
								|| head.equals("RUL")) {
							path = head;
						} else if (dirs.startsWith("RLD")) {
							path = "RRLD";
						} else if (dirs.startsWith("RLU")) {
							path = "RRLU";
						} else if (dirs.startsWith("LRD")) {
							path = "LLRD";
						} else if (dirs.startsWith("LRU")) {
							path = "LLRU";
						} else if (dirs.startsWith("UDL")) {
							path = "UUDL";
						} else if (dirs.startsWith("UDR")) {
							path = "UUDR";
						} else if (dirs.startsWith("DUL")) {
							path = "DDUL";
						} else if (dirs.startsWith("DUR")) {
							path = "DDUR";
						} else if (dirs.length() == 4 && dirs.charAt(0) == dirs.charAt(3)) {
							if (dirs.charAt(0) != 'U' && dirs.charAt(0) != 'D') {
								if (dirs.charAt(1) == 'U' && dirs.charAt(2) == 'D'
										|| dirs.charAt(1) == 'D' && dirs.charAt(2) == 'U') {
									path = dirs;
								} else {
									path = "";
								}
							} else if (dirs.charAt(1) == 'L' && dirs.charAt(2) == 'R'
									|| dirs.charAt(1) == 'R' && dirs.charAt(2) == 'L') {
								path = dirs;
							} else {
								path = "";
							}
						} else {
							path = "";
						}
					} else {
						path = "";
					}
				} else {
					path = "";
				}
			}

			// Without point assist, cells picked by taps are dropped and only the path counts.
			// With it, earlier taps are kept.
			if (!OptionsMenu.pointAssistOn) {
				clearSelection();
			}

			if (path.length() > 0) {
				// A kept selection may already hold the first cell.
				if (!isSelected(gestureCol, gestureRow)) {
					selectedCols[selectedCount] = gestureCol;
					selectedRows[selectedCount] = gestureRow;
					selected[gestureCol][gestureRow] = true;
					++selectedCount;
				}
				char[] steps = path.toCharArray();

				// Steps that revisit a selected cell are skipped, so selectedCount can end below
				// four. resolveSelection then does nothing. A kept selection can fill the four
				// slots early, and later steps add nothing.
				for (int step = 0; step < path.length(); ++step) {
					switch (steps[step]) {
					case 'D':
						++gestureRow;
						break;
					case 'L':
						--gestureCol;
						break;
					case 'R':
						++gestureCol;
						break;
					case 'U':
						--gestureRow;
					}

					// A step off the filled cells aborts the whole path.
					if (!isFilled(gestureCol, gestureRow)) {
						if (!OptionsMenu.pointAssistOn) {
							clearSelection();
						}

						return;
					}

					if (!isSelected(gestureCol, gestureRow) && selectedCount < 4) {
						selectedCols[selectedCount] = gestureCol;
						selectedRows[selectedCount] = gestureRow;
						selected[gestureCol][gestureRow] = true;
						++selectedCount;
					}
				}

				resolveSelection();
				return;
			}

			if (!OptionsMenu.pointAssistOn) {
				clearSelection();
			}

			return;
		}
		// Outside the alternative mode, a selection must reach four cells within one press and
		// drag. An earlier release discards it.
		clearSelection();
	}

	// true for a filled cell or any position outside the board
	private boolean isBlocked(int col, int row) {
		return col >= 0 && row >= 0 && col < 7 && row < 10 ? cells[col][row] == 1 : true;
	}

	/**
	 * Off-board positions give false, so callers can probe neighbours at the edges without bounds
	 * checks.
	 */
	private boolean isFilled(int col, int row) {
		return col >= 0 && row >= 0 && col < 7 && row < 10 ? cells[col][row] == 1 : false;
	}

	private boolean isSelected(int col, int row) {
		return col >= 0 && row >= 0 && col < 7 && row < 10 ? selected[col][row] : false;
	}

	// lowest row the shape can drop to in the given column, or -1 if it does not fit
	private int findPlacement(int[][] shape, int col) {
		// The shape moves down one row at a time from the top and stops at the first row where any
		// cell hits a filled or off-board cell. It does not slide under overhangs. Example: in an
		// empty column, a shape whose lowest cell is at dy 1 is blocked at row 9 and returns 8. A
		// shape too wide for the column returns -1.
		for (int row = 0; row < 11; ++row) {
			for (int dx = 0; dx < 4; ++dx) {
				for (int dy = 0; dy < 4; ++dy) {
					if (shape[dx][dy] == 1 && isBlocked(col + dx, row + dy)) {
						return row - 1;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * cellKinds is left as it is. Callers set kinds afterwards.
	 */
	private void clearBoard() {
		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 7; ++col) {
				cells[col][row] = 0;
				offsetX[col][row] = 0;
				offsetY[col][row] = 0;
				selected[col][row] = false;
			}
		}

		remainingCells = 0;
	}

	private static int max(int first, int second) {
		return first < second ? second : first;
	}

	private int spawnWait(int lvl) {
		// spawnWait shrinks by one for every two levels past level 10. For example, level 50 gives
		// 200 - 20 = 180 in normal mode; it floors at 100, or at 60 in touch mode.
		// Levels up to 11 keep the full value.
		return GameGraphics.touchMode ? max(120 - max((lvl - 10) / 2, 0), 60)
				: max(200 - max((lvl - 10) / 2, 0), 100);
	}

	private int phantomWait(int lvl) {
		// phantomWait follows the same curve as spawnWait but with higher floors of 150 and 90.
		// It sets how long a phantom waits before it lands.
		return GameGraphics.touchMode ? max(120 - max((lvl - 10) / 2, 0), 90)
				: max(200 - max((lvl - 10) / 2, 0), 150);
	}

	private void spawnPhantom() {
		if (phantomShape < 0) {
			System.out.println("LOLWUT?");
		} else {
			// This restart delays the next phantom choice.
			spawnDelay = spawnWait(level);

			for (int dy = 0; dy < 4; ++dy) {
				for (int dx = 0; dx < 4; ++dx) {
					if (PieceShapes.shapes[phantomShape][dx][dy] > 0) {
						int col = dx + phantomCol;
						int row = dy + phantomRow;
						cells[col][row] = 1;
						cellKinds[col][row] = 5;
						// New cells start ten tiles above their place and fall in through the
						// offset easing in update.
						offsetY[col][row] = 10 * tileSize;
					}
				}
			}

			// Each shape is counted as four cells, the same size a match removes.
			remainingCells += 4;
			// A phantom landing in the top two rows ends the run. showGameOver shows the result
			// banner and submits the score to HighScores.
			if (phantomRow < 2) {
				showGameOver();
			} else {
				SoundManager.instance.play("/sfx/phantom-out.amr");
			}

		}
	}

	private void randomizeKinds() {
		// Every cell gets a kind from 0 to 4, including empty cells, so later fills already have
		// colours.
		Random random = new Random();

		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 7; ++col) {
				cellKinds[col][row] = random.nextInt(5);
			}
		}

	}

	private void randomizeOffsets() {
		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 7; ++col) {
				// Offsets of at least a screen size plus a random multiple of 32 px place every
				// tile off screen to the upper left. Bigger offsets take more frames to ease in,
				// so tiles arrive at staggered times.
				offsetX[col][row] = screenWidth + (Utils.randomInRange(0, screenWidth / 8) << 5);
				offsetY[col][row] = screenHeight + (Utils.randomInRange(0, screenHeight / 8) << 5);
			}
		}

	}

	private void loadLevel(String path) {
		clearBoard();
		remainingCells = 0;
		// The file is a 2-byte header, which is read and not used, followed by 70 cells in
		// row-major order with two bytes each: a fill value, then a kind.
		byte[] header = new byte[2];
		byte[] data = new byte[140];
		InputStream in = LanguageStrings.getInstance().getClass().getResourceAsStream(path);

		try {
			in.read(header);
			in.read(data);
			int index = 0;

			for (int row = 0; row < 10; ++row) {
				for (int col = 0; col < 7; ++col) {
					cells[col][row] = data[index];
					cellKinds[col][row] = data[index + 1];
					if (cells[col][row] > 0) {
						++remainingCells;
					}

					index += 2;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void fillRandom(int pieces) {
		// The three attempts are shared across the whole fill and never restored. Three shapes
		// that do not fit end the fill, so fillRandom(999) means "fill until stuck".
		int attempts = 3;
		clearBoard();
		remainingCells = 0;

		while (attempts > 0 && pieces > 0) {
			int shape = Utils.randomInRange(0, 23);
			int bestRow = -1;
			int bestCol = 0;
			// A coin flip sets the scan direction. Only a strictly lower row replaces the best
			// one, so ties go to the first column scanned.
			if (Utils.chance(50)) {
				for (int col = 0; col < 7; ++col) {
					int row = findPlacement(PieceShapes.shapes[shape], col);
					if (row > bestRow) {
						bestRow = row;
						bestCol = col;
					}
				}
			} else {
				for (int col = 6; col >= 0; --col) {
					int row = findPlacement(PieceShapes.shapes[shape], col);
					if (row > bestRow) {
						bestRow = row;
						bestCol = col;
					}
				}
			}

			// Pieces are never placed in the top two rows.
			if (bestRow > 1) {
				for (int dy = 0; dy < 4; ++dy) {
					for (int dx = 0; dx < 4; ++dx) {
						if (PieceShapes.shapes[shape][dx][dy] == 1) {
							cells[bestCol + dx][bestRow + dy] = 1;
						}
					}
				}

				remainingCells += 4;
				--pieces;
				continue;
			}

			--attempts;
		}

	}

	private void shuffleBoard(boolean penalize) {
		if (cooldown <= 0) {
			// A penalised shuffle needs a score of at least targetScore. Otherwise it only flashes
			// the score red.
			if (score < targetScore && penalize) {
				scoreDrop = true;
				scoreFlash = 5;
			} else {
				// Shuffling cancels the waiting phantom and restarts the spawn wait.
				spawnDelay = spawnWait(level);
				phantomDelay = 0;
				int pieces = remainingCells / 4;
				int count = 0;

				for (int i = 0; i < 70; ++i) {
					pieceOrder[i] = i;
				}

				clearSelection();

				// Records where each filled cell is and what kind it has, before the board is
				// rebuilt.
				for (int row = 0; row < 10; ++row) {
					for (int col = 0; col < 7; ++col) {
						if (cells[col][row] > 0) {
							pieceCols[count] = col;
							pieceRows[count] = row;
							pieceKinds[count] = cellKinds[col][row];
							++count;
						}
					}
				}

				int total = count;
				int next = 0;
				// New pieces are generated in the same number as before (remainingCells / 4).
				// randomizeKinds gives a kind to every cell before the old kinds are copied back
				// over the filled ones.
				fillRandom(pieces);
				randomizeKinds();

				// 70 random swaps among the first total entries shuffle which old tile goes to
				// each new cell.
				for (int i = 0; i < 70; ++i) {
					int first = Utils.randomInRange(0, total - 1);
					int second = Utils.randomInRange(0, total - 1);
					int tmp = pieceOrder[first];
					pieceOrder[first] = pieceOrder[second];
					pieceOrder[second] = tmp;
				}

				for (int row = 0; row < 10; ++row) {
					for (int col = 0; col < 7; ++col) {
						if (cells[col][row] > 0) {
							// Each new cell takes an old tile's kind, and its offset points back
							// to that tile's old position, so tiles visibly travel to their new
							// places.
							offsetX[col][row] = -(pieceCols[pieceOrder[next]] - col) * tileSize;
							offsetY[col][row] = -(pieceRows[pieceOrder[next]] - row) * tileSize;
							cellKinds[col][row] = pieceKinds[pieceOrder[next]];
							++next;
						}
					}
				}

				if (penalize) {
					// Example: score 350 with target 300 leaves score 50 and target 600.
					addScore(-targetScore);
					targetScore <<= 1;
				}

			}
		}
	}

	private void loadImages() {
		// Only copies image references prepared by GameGraphics.
		for (int i = 0; i < 6; ++i) {
			tileImages[i] = GameGraphics.tileTints[i];
		}

		flare = GameGraphics.flare;
		flareSmall = GameGraphics.flareSmall;

		for (int i = 0; i < 5; ++i) {
			selectionImages[i] = GameGraphics.selections[i];
		}

		selectionGreen = GameGraphics.selectionGreen;

		for (int i = 0; i < 8; ++i) {
			cloudImages[i] = GameGraphics.clouds[i];
		}

		redlineBot = GameGraphics.redlineBot;
		redlineMid = GameGraphics.redlineMid;
		redlineTop = GameGraphics.redlineTop;
		pauseIcon = GameGraphics.pauseIcon;
		shuffleIcon = GameGraphics.shuffleIcon;
	}

	public final void showNotify() {
		// Layout is worked out once, on the first show.
		if (!initialized) {
			screenWidth = GameGraphics.screenWidth;
			screenHeight = GameGraphics.screenHeight;
			closeBtnHeight = screenHeight / 16;
			closeBtnWidth = screenWidth / 4;
			menuHeight = GameGraphics.iconSize + textLineHeight;
			// The menu starts hidden.
			menuSlide = menuHeight + 1;
			int tileW = screenWidth / 7;
			// Eleven rows of height leave one tile of space above the board for the HUD. Example:
			// 240x320 gives min(34, 29, 64) = 29, a board 203 px wide starting at x 18, and boardY
			// 30.
			int tileH = screenHeight / 11;
			hudHeight = 0;
			tileSize = Math.min(tileW, tileH);
			tileSize = Math.min(tileSize, 64);
			System.out.println("Tilesize = " + tileSize);
			boardX = (screenWidth - tileSize * 7) / 2;
			boardY = screenHeight - tileSize * 10;

			for (int i = 0; i < 16; ++i) {
				floatTiles[i] = -1;
			}

			for (int i = 0; i < 5; ++i) {
				labels[i] = "";
			}

			for (int i = 0; i < 8; ++i) {
				popTimer[i] = 0;
				popTexts[i] = "";
			}

			buttonSize = screenWidth / 7;
			// GameGraphics must be initialised before loadImages copies its images, and resetState
			// comes last because it uses the computed sizes.
			GameGraphics.initialize(screenWidth, screenHeight);
			loadImages();
			resetState();
			initialized = true;
		}
	}

	public final void paint(Graphics graphics) {
		if (targetScore != lastTargetShown) {
			targetBuf.delete(0, targetBuf.length());
			targetBuf.append(targetScore);
			targetBuf.getChars(0, targetBuf.length(), targetChars, 0);
			lastTargetShown = targetScore;
		}

		if (score != lastScoreShown) {
			scoreBuf.delete(0, scoreBuf.length());
			scoreBuf.append(score);
			scoreBuf.getChars(0, scoreBuf.length(), scoreChars, 0);
			lastScoreShown = score;
		}

		if (level != lastLevelShown) {
			levelBuf.delete(0, levelBuf.length());
			levelBuf.append(level);
			levelBuf.getChars(0, levelBuf.length(), levelChars, 0);
			lastLevelShown = level;
		}

		GameGraphics.drawSky(graphics);
		GameGraphics.drawBackClouds(graphics);
		// The waiting phantom flickers. With phantomFade at 10 or more every cell is drawn each
		// frame.
		if (phantomFade > 0 && phantomShape >= 0) {
			for (int dy = 0; dy < 4; ++dy) {
				for (int dx = 0; dx < 4; ++dx) {
					if (PieceShapes.shapes[phantomShape][dx][dy] > 0 && Utils.chance(phantomFade * 10)) {
						graphics.drawImage(selectionImages[2],
								boardX + (dx + phantomCol) * tileSize - offsetX[dx][dy],
								boardY + (dy + phantomRow) * tileSize - offsetY[dx][dy] + slideOffset
										- phantomOffset,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}

		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 7; ++col) {
				if (cells[col][row] == 1) {
					graphics.drawImage(tileImages[cellKinds[col][row]], boardX + col * tileSize - offsetX[col][row],
							boardY + row * tileSize - offsetY[col][row] + slideOffset, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		for (int i = 0; i < 16; ++i) {
			if (floatTiles[i] >= 0) {
				graphics.drawImage(tileImages[floatTiles[i]], floatX[i], floatY[i] + floatVy[i], Graphics.TOP | Graphics.LEFT);
			}
		}

		GameGraphics.drawForeClouds(graphics);
		if (playing) {
			// A flashing red line at the top of row 2 marks a phantom aimed at the top two rows,
			// where landing ends the game.
			if (phantomDelay > 0 && phantomRow <= 1) {
				if (Utils.chance(50)) {
					graphics.setColor(255, 0, 0);
					graphics.drawLine(0, boardY + 2 * tileSize + slideOffset - 1, screenWidth,
							boardY + 2 * tileSize + slideOffset - 1);
					graphics.drawLine(0, boardY + 2 * tileSize + slideOffset + 1, screenWidth,
							boardY + 2 * tileSize + slideOffset + 1);
					graphics.setColor(255, 128, 128);
					graphics.drawLine(0, boardY + 2 * tileSize + slideOffset, screenWidth,
							boardY + 2 * tileSize + slideOffset);
				} else {
					graphics.setColor(192, 0, 0);
					graphics.drawLine(0, boardY + 2 * tileSize + slideOffset - 1, screenWidth,
							boardY + 2 * tileSize + slideOffset - 1);
					graphics.drawLine(0, boardY + 2 * tileSize + slideOffset + 1, screenWidth,
							boardY + 2 * tileSize + slideOffset + 1);
					graphics.setColor(255, 0, 0);
					graphics.drawLine(0, boardY + 2 * tileSize + slideOffset, screenWidth,
							boardY + 2 * tileSize + slideOffset);
				}
			}

			for (int i = 0; i < selectedCount; ++i) {
				graphics.drawImage(selectionGreen, boardX + selectedCols[i] * tileSize + tileSize / 2,
						boardY + selectedRows[i] * tileSize + tileSize / 2 + slideOffset, Graphics.HCENTER | Graphics.VCENTER);
			}

			// In touch mode the cursor shows only while dragging or for a while after a key press.
			// During a selection it stays on one frame.
			if (!GameGraphics.touchMode || dragging || (idleFrames > 0)) {
				if (selectedCount == 0) {
					graphics.drawImage(selectionImages[frameCycle[frame]], boardX + cursorCol * tileSize + tileSize / 2,
							boardY + cursorRow * tileSize + tileSize / 2 + slideOffset, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					graphics.drawImage(selectionImages[frameCycle[4]], boardX + cursorCol * tileSize + tileSize / 2,
							boardY + cursorRow * tileSize + tileSize / 2 + slideOffset, Graphics.HCENTER | Graphics.VCENTER);
				}
			}

			for (int col = 0; col < 7; ++col) {
				// A warning column flickers with a chance of ten times its remaining timer, in
				// percent. Columns reset with warnFrom above warnTo are skipped.
				if (warnTimer[col] > 0 && warnTo[col] >= warnFrom[col] && Utils.chance(warnTimer[col] * 10)) {
					for (int row = warnFrom[col]; row < warnTo[col] - 1; ++row) {
						graphics.drawImage(redlineMid, boardX + col * tileSize, boardY + row * tileSize + slideOffset, Graphics.TOP | Graphics.LEFT);
					}

					graphics.drawImage(redlineTop, boardX + col * tileSize, boardY + warnFrom[col] * tileSize + slideOffset,
							Graphics.VCENTER | Graphics.LEFT);
					if (warnTo[col] > warnFrom[col]) {
						graphics.drawImage(redlineBot, boardX + col * tileSize,
								boardY + (warnTo[col] - 1) * tileSize + slideOffset, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}

		graphics.setFont(GameGraphics.boldMediumFont);

		for (int i = 0; i < 8; ++i) {
			if (popTimer[i] > 0) {
				graphics.setColor(64, 64, 64);
				graphics.drawString(popTexts[i], boardX + popX[i] + 1, boardY + popY[i] + slideOffset + 1, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(popColor[i]);
				graphics.drawString(popTexts[i], boardX + popX[i], boardY + popY[i] + slideOffset, Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (hudHeight - slideOffset > 0) {
			// Example: timeLeft 500 of 2000 fills a quarter of the width, anchored at the right.
			// It turns yellow below a third, orange below a sixth and red below a twelfth of the
			// total.
			int barWidth = timeLeft * screenWidth / timeTotal;
			if (timeLeft > timeTotal / 3) {
				graphics.setColor(0, 255, 0);
			} else if (timeLeft > timeTotal / 6) {
				graphics.setColor(255, 255, 0);
			} else if (timeLeft > timeTotal / 12) {
				graphics.setColor(255, 128, 0);
			} else {
				graphics.setColor(255, 0, 0);
			}

			graphics.fillRect(screenWidth - barWidth, 0, barWidth, hudHeight - slideOffset);
			graphics.drawImage(Utils.chance(50) ? flare : flareSmall, screenWidth - barWidth, hudHeight / 2 - slideOffset, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (scoreFlash == 0) {
			graphics.setColor(255, 255, 255);
		} else if (scoreDrop) {
			graphics.setColor(255, 0, 0);
		} else {
			graphics.setColor(255, 255, 0);
		}

		int buttonGap = 0;
		// In touch mode the level and target texts are moved down by buttonSize to clear the
		// icons.
		if (GameGraphics.touchMode) {
			buttonGap = buttonSize;
			graphics.drawImage(shuffleIcon, 2, hudHeight - hudOffset, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(pauseIcon, screenWidth - 2, hudHeight - hudOffset, Graphics.TOP | Graphics.RIGHT);
			if (showArrow) {
				graphics.drawImage(GameGraphics.arrowIcon, 2 + shuffleIcon.getWidth(),
						hudHeight - hudOffset + shuffleIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setFont(GameGraphics.boldLargeFont);
		graphics.drawChars(scoreChars, 0, scoreBuf.length(), screenWidth / 2, hudHeight - hudOffset + scoreFlash, Graphics.TOP | Graphics.HCENTER);
		graphics.setFont(GameGraphics.plainSmallFont);
		graphics.setColor(255, 255, 255);
		graphics.drawString(LanguageStrings.langText20, screenWidth - 2, hudHeight - hudOffset + buttonGap
				+ GameGraphics.smallFontGap, Graphics.TOP | Graphics.RIGHT);
		graphics.setFont(GameGraphics.boldSmallFont);
		graphics.drawChars(levelChars, 0, levelBuf.length(), screenWidth - 2, hudHeight - hudOffset
				+ graphics.getFont().getHeight() + buttonGap + GameGraphics.smallFontGap, Graphics.TOP | Graphics.RIGHT);
		// The target is yellow while the score is below it, showing that a penalised shuffle would
		// be refused.
		if (targetScore <= score) {
			graphics.setColor(255, 255, 255);
		} else {
			graphics.setColor(255, 255, 0);
		}

		graphics.drawString(LanguageStrings.langText62, 2, hudHeight - hudOffset + buttonGap + GameGraphics.smallFontGap, Graphics.TOP | Graphics.LEFT);
		graphics.drawChars(targetChars, 0, targetBuf.length(), 2, hudHeight - hudOffset + graphics.getFont().getHeight()
				+ buttonGap + GameGraphics.smallFontGap, Graphics.TOP | Graphics.LEFT);
		if (bannerHeight > 0) {
			graphics.setColor(0);
			graphics.fillRect(0, screenHeight / 2 - bannerHeight, screenWidth, bannerHeight << 1);
		}

		for (int i = 0; i < 5; ++i) {
			// A label is drawn only while it is within one screen width of the centre, so it
			// vanishes once slid off.
			if (labels[i].length() > 0 && labelX[i] > -screenWidth && labelX[i] < screenWidth) {
				if (labelSize[i] == Font.SIZE_SMALL) {
					graphics.setFont(GameGraphics.boldSmallFont);
				} else if (labelSize[i] == Font.SIZE_MEDIUM) {
					graphics.setFont(GameGraphics.boldMediumFont);
				} else {
					graphics.setFont(GameGraphics.boldLargeFont);
				}

				graphics.setColor(labelColor[i]);
				graphics.drawString(labels[i], screenWidth / 2 + labelX[i], labelY[i], Graphics.TOP | Graphics.HCENTER);
			}
		}

		// The bottom bar and the title text above it both move with menuSlide, so they slide in
		// from opposite edges.
		if (menuSlide < menuHeight) {
			graphics.setColor(0);
			graphics.fillRect(0, screenHeight - menuHeight + menuSlide, screenWidth, menuHeight);
			if (menuIndex >= 0) {
				graphics.setColor(65280);
				switch (menuIndex) {
				case 0:
					graphics.fillRect(screenWidth / 5 - GameGraphics.iconSize / 2,
							screenHeight - menuHeight + menuSlide, GameGraphics.iconSize, GameGraphics.iconSize);
					break;
				case 1:
					graphics.fillRect(screenWidth / 2 - GameGraphics.iconSize / 2,
							screenHeight - menuHeight + menuSlide, GameGraphics.iconSize, GameGraphics.iconSize);
					break;
				case 2:
					graphics.fillRect((screenWidth / 5 << 2) - GameGraphics.iconSize / 2,
							screenHeight - menuHeight + menuSlide, GameGraphics.iconSize, GameGraphics.iconSize);
				}
			}

			graphics.drawImage(GameGraphics.restartIcon, screenWidth / 5, screenHeight - menuHeight + menuSlide, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(GameGraphics.optionsIcon, screenWidth / 2, screenHeight - menuHeight + menuSlide, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(GameGraphics.menuIcon, screenWidth / 5 << 2,
					screenHeight - menuHeight + menuSlide, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(16777215);
			graphics.setFont(GameGraphics.plainMediumFont);
			graphics.setColor(menuIndex == 0 ? 65280 : 16777215);
			graphics.drawString(LanguageStrings.langText11, screenWidth / 5,
					screenHeight - menuHeight + menuSlide + GameGraphics.iconSize, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(menuIndex == 1 ? 65280 : 16777215);
			graphics.drawString(LanguageStrings.langText10, screenWidth / 2,
					screenHeight - menuHeight + menuSlide + GameGraphics.iconSize, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(menuIndex == 2 ? 65280 : 16777215);
			graphics.drawString(LanguageStrings.langText12, screenWidth / 5 << 2,
					screenHeight - menuHeight + menuSlide + GameGraphics.iconSize, Graphics.TOP | Graphics.HCENTER);
			graphics.setFont(GameGraphics.boldLargeFont);
			graphics.setColor(4210752);
			graphics.drawString(LanguageStrings.langText13, screenWidth / 2 + 1,
					menuHeight - menuSlide - textLineHeight + 1, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.setColor(16777088);
			graphics.drawString(LanguageStrings.langText13, screenWidth / 2,
					menuHeight - menuSlide - textLineHeight, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.setFont(GameGraphics.plainMediumFont);
			if (GameGraphics.touchMode) {
				graphics.setColor(4210752);
				graphics.drawString(LanguageStrings.langText14, screenWidth / 2 + 1,
						menuHeight - menuSlide + 1, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.setColor(16777215);
				graphics.drawString(LanguageStrings.langText14, screenWidth / 2,
						menuHeight - menuSlide, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				graphics.setColor(4210752);
				graphics.drawString(LanguageStrings.langText56, screenWidth / 2 + 1,
						menuHeight - menuSlide + 1, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.setColor(16777215);
				graphics.drawString(LanguageStrings.langText56, screenWidth / 2,
						menuHeight - menuSlide, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		if (hintOffset < hintHeight) {
			graphics.setColor(16777215);
			graphics.setFont(GameGraphics.boldMediumFont);

			// Five copies spaced a quarter of the width apart, scrolled by scrollOffset, make one
			// continuous ticker.
			for (int i = 0; i < 5; ++i) {
				graphics.drawString(LanguageStrings.langText61, i * screenWidth / 4 - scrollOffset, screenHeight - 2
						+ hintOffset, Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		// Hand coordinates are board-relative. When handDown is set, the arrow icon is drawn
		// instead of the hand.
		if (tutorialRunning && handVisible) {
			if (!handDown) {
				graphics.setColor(0, 255, 255);
				graphics.fillRoundRect(handX - 8 + boardX, handY - 8 + boardY, 16, 16, 16, 16);
				graphics.drawImage(GameGraphics.handIcon, handX + boardX, handY + boardY, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawImage(GameGraphics.arrowIcon, handX + boardX, handY + boardY, Graphics.TOP | Graphics.LEFT);
			}
		}

		if (popupOpen) {
			graphics.setColor(0, 128, 0);
			graphics.fillRoundRect(popupX, popupY, popupW, popupH, 10, 10);
			int lineY = popupY + 5;
			graphics.setColor(16777215);
			graphics.setFont(GameGraphics.plainMediumFont);

			for (int i = 0; i < popupLines.size(); ++i) {
				graphics.drawString((String) popupLines.elementAt(i), screenWidth / 2, lineY + GameGraphics.mediumFontGap,
						Graphics.TOP | Graphics.HCENTER);
				lineY += (i == popupLines.size() - 1) ? 0 : GameGraphics.plainMediumFont.getHeight();
			}

			graphics.setFont(GameGraphics.boldMediumFont);
			// The close button shows yellow for three painted frames after the first press arms
			// it.
			if (flashFrames > 0) {
				graphics.setColor(16776960);
				--flashFrames;
			} else {
				graphics.setColor(16711680);
			}

			// The close button is drawn in the bottom-left corner. Its bounds match the hit test
			// in pointerPressed (closeBtnWidth by closeBtnHeight).
			graphics.fillRoundRect(-10, screenHeight - closeBtnHeight, closeBtnWidth + 10, closeBtnHeight + 10, 10, 10);
			graphics.setColor(16777215);
			if (exitConfirm) {
				graphics.drawString("X?", closeBtnWidth / 2, screenHeight - closeBtnHeight / 2
						- GameGraphics.plainMediumFont.getHeight() / 2 + GameGraphics.mediumFontGap, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString("X", closeBtnWidth / 2, screenHeight - closeBtnHeight / 2
						- GameGraphics.plainMediumFont.getHeight() / 2 + GameGraphics.mediumFontGap, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}

	private void resetState() {
		level = 1;
		// lessonDue[1] says whether the level 1 lesson still has to run.
		if (tutorialEnabled && lessonDue[1]) {
			loadLevel("/data/tut1-table.dat");
		} else {
			fillRandom(999);
		}

		tutorialRunning = tutorialEnabled && lessonDue[1];
		randomizeKinds();
		randomizeOffsets();
		clearSelection();
		hudHeight = 0;
		levelEnded = false;
		playing = false;
		gameOver = false;
		// Play starts after 30 frames. Level 1 gets 2000 frames of time, and the HUD starts off
		// screen.
		startDelay = 30;
		score = 0;
		hudOffset = screenHeight;
		targetScore = 300;
		cooldown = 0;
		timeLeft = timeTotal = 2000;
		// -1 marks no phantom. spawnDelay 120 sets the first wait.
		phantomRow = -1;
		phantomCol = -1;
		phantomShape = -1;
		spawnDelay = 120;
		phantomDelay = 0;
		phantomFade = 0;
		phantomOffset = 0;

		for (int col = 0; col < 7; ++col) {
			warnTimer[col] = 0;
		}

		cursorCol = 0;
		cursorRow = 2;
		fadingIn = false;
		exiting = false;
		slideOffset = 0;
		rank = -1;
		lastTick = System.currentTimeMillis();
		// The script is loaded after the board and counters are reset, so its first step sees the
		// new board.
		if (tutorialEnabled && lessonDue[1]) {
			TutorialScript.load(1);
			TutorialScript.next();
			tutorialRunning = true;
		}

	}

	public final void applySettings(boolean enableAll) {
		if (enableAll) {
			// enableAll turns every lesson on again. Otherwise the lessons follow the saved
			// options.
			lessonDue[1] = true;
			lessonDue[2] = true;
			lessonDue[3] = true;
			lessonDue[4] = true;
			lessonDue[5] = true;
			tutorialEnabled = true;
		} else {
			// Entries 1..5 follow OptionsMenu.lessonsDue 0..4. The tutorial stays on while any of
			// those flags is set.
			lessonDue[1] = OptionsMenu.lessonsDue[0];
			lessonDue[2] = OptionsMenu.lessonsDue[1];
			lessonDue[3] = OptionsMenu.lessonsDue[2];
			lessonDue[4] = OptionsMenu.lessonsDue[3];
			lessonDue[5] = OptionsMenu.lessonsDue[4];
			tutorialEnabled = OptionsMenu.isAnyLessonDue();
		}
	}

	public final void update() {
		// update clouds
		GameGraphics.updateClouds();
		if (restartPending) {
			// load level, tutorial etc
			levelEnded = false;
			// Levels 2 to 4 have fixed tutorial boards. Level 5 and later levels with a sequence
			// use a random board; levels past the table have no lesson.
			if (tutorialEnabled && level < lessonDue.length && lessonDue[level]) {
				if (level == 2) {
					loadLevel("/data/tut2-table.dat");
				} else if (level == 3) {
					loadLevel("/data/tut3-table.dat");
				} else if (level == 4) {
					loadLevel("/data/tut4-table.dat");
				} else {
					fillRandom(999);
					randomizeKinds();
				}

				TutorialScript.load(level);
				TutorialScript.next();
				tutorialRunning = true;
			} else {
				fillRandom(999);
				randomizeKinds();
			}

			randomizeOffsets();
			clearSelection();
			levelEnded = false;
			playing = false;
			startDelay = 30;
			cooldown = 0;

			int time;
			// Time shrinks by 80 frames per level with a floor of 500. Level 2 gets 1940, and
			// level 20 or later gets 500.
			if ((time = 2100 - level * 80) < 500) {
				time = 500;
			}

			timeTotal = time;
			timeLeft = time;
			spawnDelay = 120;
			phantomDelay = 0;

			// Stagger the old banner labels by 3 frames as they fly off.
			for (int i = 0; i < 5; ++i) {
				labelDelay[i] = i * 3;
			}

			restartPending = false;
		}

		// Runs out the touch-mode cursor timer.
		if (GameGraphics.touchMode && idleFrames > 0) {
			--idleFrames;
		}

		// Wraps at a quarter width, the spacing of the ticker copies, so the scroll never jumps.
		scrollOffset = (scrollOffset + 2) % (screenWidth / 4);

		if (tutorialRunning) {
			TutorialScript.tick();
			if (handVisible && (handX != handTargetX || handY != handTargetY)) {
				int dx = handX - handTargetX;
				int dy = handY - handTargetY;
				// Halving truncates toward zero, so the hand reaches its target exactly. A gap of
				// 37 px goes 18, 9, 4, 2, 1, 0.
				int halfX = dx / 2;
				int halfY = dy / 2;
				handX = handTargetX + halfX;
				handY = handTargetY + halfY;
				// While not drawn as pressed, the hand presses each cell it passes over, like a
				// finger dragging.
				if (!handDown && handOverCell) {
					pressCell(handX, handY);
				}

				// A released move ends by hiding the hand and judging the selection it built.
				if (handX == handTargetX && handY == handTargetY && handRelease) {
					handVisible = false;
					if (selectedCount > 0 && handOverCell) {
						resolveSelection();
					}
				}
			}
		}

		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 7; ++col) {
				// Each offset eases by a quarter per frame, with at least 1 px per step toward
				// zero. Example: 100 goes 75, 57, 43, and so on.
				if (offsetX[col][row] > 0) {
					offsetX[col][row] -= Math.max(offsetX[col][row] / 4, 1);
				} else if (offsetX[col][row] < 0) {
					offsetX[col][row] -= Math.min(offsetX[col][row] / 4, -1);
				}

				if (offsetY[col][row] > 0) {
					offsetY[col][row] -= Math.max(offsetY[col][row] / 4, 1);
				} else if (offsetY[col][row] < 0) {
					offsetY[col][row] -= Math.min(offsetY[col][row] / 4, -1);
				}
			}
		}

		// Play resumes only once the board has slid fully back.
		if (fadingIn) {
			slideOffset /= 2;
			if (slideOffset == 0) {
				fadingIn = false;
				playing = true;
			}
		}

		if (menuClosing) {
			// Halving brings menuSlide to 0, which opens the menu.
			menuSlide /= 2;
			if (menuSlide == 0) {
				menuClosing = false;
			}
		}

		if (menuActivating) {
			// menuSlide grows as 1, 3, 7, 15, and so on. With menuHeight 60 the command runs on
			// the sixth frame.
			menuSlide <<= 1;
			++menuSlide;
			if (menuSlide > menuHeight) {
				menuActivating = false;
				switch (pendingCommand) {
				case 1:
					clearBoard();
					fadingIn = false;
					slideOffset = 0;
					resetState();
					break;
				case 3:
					MainCanvas.instance.setNextScene(MainMenu.instance);
					break;
				case 5:
					fadingIn = true;
					break;
				case 6:
					MainMenu.instance.showScoresAfterGame();
					MainCanvas.instance.setNextScene(MainMenu.instance);
				}
			}
		}

		if (exiting) {
			// The board slides down by doubling: on a 320 px screen it passes the edge after
			// reaching 512.
			if (slideOffset == 0) {
				slideOffset = 1;
			} else {
				slideOffset <<= 1;
			}

			if (slideOffset > screenHeight) {
				exiting = false;
				switch (nextScreen) {
				case 1:
					resetState();
					break;
				case 3:
					MainCanvas.instance.setNextScene(MainMenu.instance);
					break;
				case 4:
					menuSlide = menuHeight + 1;
					menuClosing = true;
					menuActivating = false;
					break;
				case 6:
					MainMenu.instance.showScoresAfterGame();
					MainCanvas.instance.setNextScene(MainMenu.instance);
				}
			}

			// The HUD is pushed off in step with the board.
			if (hudOffset < screenHeight) {
				++hudOffset;
				hudOffset <<= 1;
			}
		}

		if (startDelay > 0) {
			--startDelay;
			if (startDelay <= 0) {
				playing = true;
			}
		}

		if (playing) {
			// lastTick moves forward by exactly one second, so after a stall each missed second is
			// reported on a later frame.
			if (System.currentTimeMillis() - lastTick > 1000L) {
				lastTick += 1000L;
				Achievements.instance.onSecond();
			}

			if (hudHeight < screenHeight / 30) {
				// The time bar grows 3 px per frame up to a thirtieth of the screen height.
				hudHeight = Math.min(screenHeight / 30, hudHeight + 3);
			}

			hudOffset /= 2;
			// The clock is frozen while the tutorial runs.
			if (!tutorialRunning) {
				--timeLeft;
			}

			if (timeLeft <= 0) {
				SoundManager.instance.play("/sfx/game-over.amr");
				playing = false;
				showGameOver();
			}

			frame = (frame + 1) % 8;
			if (cooldown > 0) {
				--cooldown;
			}

			if (spawnDelay > 0) {
				// In the tutorial the wait freezes until something sets it to 1, such as a swipe,
				// the star key or the script.
				if (!tutorialRunning || spawnDelay == 1) {
					--spawnDelay;
				}

				if (spawnDelay <= 0) {
					// pick a random shape and the first shuffled column where it fits
					if (level != 1) {
						for (int i = 0; i < 7; ++i) {
							columnOrder[i] = i;
						}

						// Fourteen random swaps shuffle the column order, so spawns are not biased
						// toward the left.
						for (int i = 0; i < 14; ++i) {
							int first = Utils.randomInRange(0, 6);
							int second = Utils.randomInRange(0, 6);
							int tmp = columnOrder[first];
							columnOrder[first] = columnOrder[second];
							columnOrder[second] = tmp;
						}

						int shape = Utils.randomInRange(0, 23);
						phantomShape = -1;

						for (int i = 0; i < 7; ++i) {
							int row = findPlacement(PieceShapes.shapes[shape], columnOrder[i]);
							// Levels 1 and 2 skip placements in the top two rows. Later levels
							// allow them, and play the warning sound instead.
							if (row < 0 || level <= 2 && row < 2) {
								continue;
							}

							phantomCol = columnOrder[i];
							phantomRow = row;
							phantomShape = shape;
							phantomDelay = phantomWait(level);
							if (phantomRow < 2) {
								SoundManager.instance.play("/sfx/warning.amr");
							} else {
								SoundManager.instance.play("/sfx/phantom-in.amr");
							}

							// Starting fade at -3 keeps the phantom hidden for three frames while
							// phantomOffset brings it in from far above.
							phantomFade = -3;
							phantomOffset = screenHeight / 2 * tileSize;
							break;
						}

						if (phantomShape < 0) {
							// If the shape fits in no column, another attempt is made 5 frames
							// later.
							spawnDelay = 5;
						}
					}
				}
			}

			if (phantomDelay > 0) {
				if (!tutorialRunning || phantomDelay == 1) {
					--phantomDelay;
				}

				if (phantomDelay <= 0) {
					spawnPhantom();
				}
			}
		} else {
			// Keeps the clock current while paused, so paused time is not counted.
			lastTick = System.currentTimeMillis();
		}

		scoreFlash >>= 1;
		phantomOffset >>= 1;

		for (int i = 0; i < 16; ++i) {
			if (floatTiles[i] >= 0) {
				// Flying tiles rise faster each frame: 0, -1, -3, -7, and so on. A slot is freed
				// once the tile has moved a screen height.
				floatVy[i] <<= 1;
				--floatVy[i];
				if (floatVy[i] < -screenHeight) {
					floatTiles[i] = -1;
				}
			}
		}

		for (int i = 0; i < 5; ++i) {
			if (labelDelay[i] > 0) {
				--labelDelay[i];
			} else if (!levelEnded && !gameOver) {
				if (labelX[i] < screenWidth) {
					labelX[i] = labelX[i] + 1 << 1;
				}
			} else if (labelX[i] != 0) {
				labelX[i] /= 2;
			}
		}

		if (phantomDelay > 0 && !levelEnded) {
			// The phantom fades in to 15 while waiting and fades out after landing or being
			// cancelled.
			if (phantomFade < 15) {
				++phantomFade;
			}
		} else if (phantomFade > 0) {
			--phantomFade;
		}

		for (int i = 0; i < 8; ++i) {
			if (popTimer[i] > 0) {
				--popTimer[i];
				popY[i] -= 2;
			}
		}

		if (gameOver) {
			// After game over the band moves halfway toward a fifth of the screen height each
			// frame. Example: on 320 px it goes 32, 48, 56, and so on toward 64.
			bannerHeight = screenHeight / 5 - (screenHeight / 5 - bannerHeight) / 2;
		} else {
			bannerHeight /= 2;
		}

		if (hintTimer > 0) {
			--hintTimer;
		}

		for (int col = 0; col < 7; ++col) {
			if (warnTimer[col] > 0) {
				--warnTimer[col];
			}
		}

		// The hint ticker shows during the tutorial when no popup is open, and slides away
		// otherwise.
		if (tutorialRunning && !popupOpen && hintOffset > 0) {
			hintOffset -= 3;
			if (hintOffset < 0) {
				hintOffset = 0;
			}
		}

		if (!tutorialRunning || popupOpen) {
			if (hintOffset < hintHeight) {
				hintOffset += 3;
			}
		}
	}

	public final void loadInfo() {
		resetState();
	}

	/**
	 * Coordinates are board-relative pixels, as used by the tutorial hand and the cursor steps. It
	 * adds the cell only if it is filled, unselected, fewer than four are picked, and it is either
	 * the first cell or touches a selected one. It never resolves on its own.
	 */
	private void pressCell(int x, int y) {
		int col = x / tileSize;
		int row = y / tileSize;
		if (col >= 0 && row >= 0 && col < 7 && row < 10) {
			if (isFilled(col, row) && selectedCount < 4 && !isSelected(col, row)) {
				if (selectedCount <= 0 || isSelected(col - 1, row) || isSelected(col + 1, row)
						|| isSelected(col, row - 1) || isSelected(col, row + 1)) {
					cursorCol = gestureCol = col;
					cursorRow = gestureRow = row;
					selectedCols[selectedCount] = cursorCol;
					selectedRows[selectedCount] = cursorRow;
					selected[cursorCol][cursorRow] = true;
					++selectedCount;
				}

			}
		}
	}

	public final void handleCommand(ScriptStep step) {
		switch (step.type) {
		// Popup text comes from langTextExtra[arg]. row places the popup at the top (0), the
		// centre (1), or just above the close button (other values).
		case 1:
			exitConfirm = false;
			flashFrames = 0;
			byte textIndex = step.arg;
			int position = step.row;
			String text = LanguageStrings.langTextExtra[textIndex];
			if (popupLines != null) {
				popupLines.removeAllElements();
				System.gc();
			}

			// The wrap width is 20 px less than the screen, inside a popup 10 px narrower than the
			// screen.
			popupLines = Utils.wrapText(text, GameGraphics.plainMediumFont, screenWidth - 20);
			popupH = GameGraphics.plainMediumFont.getHeight() * popupLines.size() + 10;
			popupW = screenWidth - 10;
			popupX = 5;
			popupOpen = true;
			if (position == 0) {
				popupY = 5;
			} else if (position == 1) {
				popupY = (screenHeight - popupH) / 2;
			} else {
				popupY = screenHeight - 5 - popupH - closeBtnHeight;
			}
			break;
		case 2:
			// The hand moves to the cell centre and releases on arrival. It presses cells along
			// the way only when the target is a filled cell.
			handTargetX = step.col * tileSize + tileSize / 2;
			handTargetY = step.row * tileSize + tileSize / 2;
			handVisible = true;
			handRelease = true;
			handOverCell = isBlocked(step.col, step.row);
			if (!handDown && handOverCell) {
				pressCell(handX, handY);
			}
			break;
		case 3:
			// Same as type 2, but the selection stays open on arrival.
			handTargetX = step.col * tileSize + tileSize / 2;
			handTargetY = step.row * tileSize + tileSize / 2;
			handVisible = true;
			handRelease = false;
			handOverCell = isBlocked(step.col, step.row);
			if (!handDown && handOverCell) {
				pressCell(handX, handY);
			}
			break;
		// Retargets a hand already moving and releases on arrival.
		case 4:
			handTargetX = step.col * tileSize + tileSize / 2;
			handTargetY = step.row * tileSize + tileSize / 2;
			handRelease = true;
			break;
		// Moves the hand to the cell at once, without pressing.
		case 5:
			handX = handTargetX = step.col * tileSize + tileSize / 2;
			handY = handTargetY = step.row * tileSize + tileSize / 2;
			break;
		case 6:
			handTargetX = step.col * tileSize + tileSize / 2;
			handTargetY = step.row * tileSize + tileSize / 2;
			handRelease = false;
			break;
		// A free shuffle, with no score check and no penalty.
		case 7:
			shuffleBoard(false);
			break;
		case 8:
			// A scripted phantom: row carries the shape index and col the column.
			phantomShape = step.row;
			phantomCol = step.col;
			phantomRow = findPlacement(PieceShapes.shapes[step.row], step.col);
			phantomDelay = phantomWait(level);
			if (phantomRow < 2) {
				SoundManager.instance.play("/sfx/warning.amr");
			} else {
				SoundManager.instance.play("/sfx/phantom-in.amr");
			}

			phantomFade = -3;
			phantomOffset = screenHeight / 2 * tileSize;
			break;
		// Lands the phantom at once.
		case 9:
			phantomDelay = 0;
			spawnPhantom();
			break;
		default:
			break;
		// Ends the lesson. The first phantom after it waits three times as long, and finishing
		// level 5 turns the tutorial off.
		case 13:
			tutorialRunning = false;
			lessonDue[level] = false;
			spawnDelay = 3 * spawnWait(level);
			if (level == 5) {
				tutorialEnabled = false;
			}

			// lessonsDue is indexed from zero while levels start at 1. Saving it here keeps a
			// finished tutorial level from replaying.
			OptionsMenu.lessonsDue[level - 1] = false;
			OptionsMenu.getInstance();
			OptionsMenu.saveOptions();
			break;
		case 14:
			// Places the hand on the cell at once and presses it if the cell is filled.
			handTargetX = handX = step.col * tileSize + tileSize / 2;
			handTargetY = handY = step.row * tileSize + tileSize / 2;
			handVisible = true;
			handOverCell = isBlocked(step.col, step.row);
			handRelease = false;
			if (!handDown && handOverCell) {
				pressCell(handX, handY);
			}
			break;
		case 15:
			// While down, the hand is drawn as an arrow and presses no cells.
			handDown = step.arg == 1;
			break;
		case 16:
			// Shows the arrow beside the shuffle icon in touch mode.
			showArrow = step.arg == 1;
			break;
		// Hides the hand and resets it to the board origin.
		case 17:
			handY = 0;
			handTargetY = 0;
			handX = 0;
			handTargetX = 0;
			handRelease = false;
			handVisible = false;
			handDown = false;
			break;
		case 18:
			cursorCol = step.col;
			cursorRow = step.row;
			break;
		// Moves the cursor and selects its cell, judging the group once it has four cells.
		case 19:
			cursorCol = step.col;
			cursorRow = step.row;
			pressCell(cursorCol * tileSize + 1, cursorRow * tileSize + 1);
			if (selectedCount >= 4) {
				resolveSelection();
			}
		}

	}
}
