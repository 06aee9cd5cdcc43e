/*
 * Tests GameCanvas's board rules without the host loop: the test thread calls update() and the
 * input handlers itself and reaches private fields and methods by reflection. The emulator starts
 * once for the class with all lessons switched off, and each test begins a new game with the three
 * assist options reset. Boards come from Board.set, selections from key paths or pointer events at
 * tile centres, and pieces from handleCommand with script steps.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The board rules that play rests on: the match rule, scoring, shuffle, piece placement and timing.
public class GameRulesTest
{
	private static GameCanvas game;

	@BeforeClass
	public static void startOnce()
	{
		Emu.start();
		for (int i = 0; i < 5; ++i) {
			OptionsMenu.lessonsDue[i] = false;
		}
		game = GameCanvas.getInstance();
		game.showNotify();
		game.applySettings(false);
	}

	@Before
	public void newGame()
	{
		OptionsMenu.gestureAssistOn = true;
		OptionsMenu.altSelectionOn = false;
		OptionsMenu.pointAssistOn = true;
		game.loadInfo();
		while (!Emu.boolField(game, "playing")) {
			game.update();
		}
	}

	private static int score() { return Emu.intField(game, "score"); }

	private static int remaining() { return Emu.intField(game, "remainingCells"); }

	/**
	 * Right along row 8 to column 2, back to column 1 and down to row 9: four tiles in a T.
	 */
	private static final int[][] T_GROUP = { { 0, 8 }, { 1, 8 }, { 2, 8 }, { 1, 8 }, { 1, 9 } };

	@Test
	public void aGroupWithATileAboveFlashesItsColumnRedAndStays()
	{
		Board.set(".5.....", "000....", ".0.2222");
		Board.selectWithKeys(T_GROUP);

		// Nothing clears: the 9 tiles stay (one grey, four 0s and four 2s), the selection is
		// dropped, and only column 1 warns, from row 8.
		assertEquals(9, remaining());
		assertEquals(0, score());
		assertEquals(0, Emu.intField(game, "selectedCount"));
		int[] timer = (int[]) Emu.field(game, "warnTimer");
		assertEquals(15, timer[1]);
		assertEquals(0, timer[0]);
		assertEquals(0, timer[2]);
		assertEquals(8, ((int[]) Emu.field(game, "warnFrom"))[1]);

		// With the blocker gone the same group clears: four of one colour score 40 + 150.
		Board.set(".......", "000....", ".0.2222");
		Board.selectWithKeys(T_GROUP);
		assertEquals(4, remaining());
		assertEquals(190, score());
	}

	@Test
	public void coloursScoreTwoThreeAndFourOfAKindButGreyTilesNothing()
	{
		Board.set("0011...", "0001...", "5501...", "2222222");
		Board.selectWithKeys(new int[][] { { 0, 6 }, { 1, 6 }, { 2, 6 }, { 3, 6 } });
		// The scores fit 10 per coloured tile plus 30 per pair, 70 per three and 150 per four of a
		// kind; this first row has two 0s and two 1s.
		assertEquals(40 + 30 + 30, score());
		Board.selectWithKeys(new int[][] { { 0, 7 }, { 1, 7 }, { 2, 7 }, { 3, 7 } });
		assertEquals(100 + 40 + 70, score());
		Board.selectWithKeys(new int[][] { { 0, 8 }, { 1, 8 }, { 2, 8 }, { 3, 8 } });
		// Two grey tiles and two lone colours add only 20 to 210; the bottom row of seven 2s is
		// all that is left.
		assertEquals(210 + 20, score());
		assertEquals(7, remaining());
	}

	@Test
	public void shuffleIsRefusedBelowTargetElseCostsItAndDoublesIt()
	{
		Board.set("1234...", "2341...", "3412...");
		Emu.setField(game, "phantomDelay", Integer.valueOf(40));
		// Key 35 asks for a shuffle; at score 0, below the target of 300, the score, phantom wait,
		// target and board all stay as they were.
		game.keyPressed(35);
		assertEquals(0, score());
		assertEquals("a refused shuffle keeps the waiting phantom", 40, Emu.intField(game, "phantomDelay"));
		assertEquals(300, Emu.intField(game, "targetScore"));
		assertTrue(Emu.boolField(game, "scoreDrop"));
		assertTrue(Board.isFilled(0, 7) && !Board.isFilled(6, 9));

		// At 500 the shuffle takes the 300 target off the score, leaving 200, and doubles the
		// target to 600; all 12 tiles stay, counted both by the field and on the board.
		Emu.setField(game, "score", Integer.valueOf(500));
		game.keyPressed(35);
		assertEquals(200, score());
		assertEquals(600, Emu.intField(game, "targetScore"));
		assertEquals(12, remaining());
		assertEquals(12, Board.filled());
	}

	private static int place(int shape, int col) throws Exception
	{
		Method m = GameCanvas.class.getDeclaredMethod("findPlacement", int[][].class, int.class);
		m.setAccessible(true);
		return ((Integer) m.invoke(game, PieceShapes.shapes[shape], Integer.valueOf(col))).intValue();
	}

	@Test
	public void piecesLandOnTheFloorOrTilesAndNeverPastTheEdges() throws Exception
	{
		Board.set("0......", "0......", "0.....0");
		// Shape 0 stands upright, shape 1 lies flat; shape 13 is three across with one down at
		// its right end.
		assertEquals(6, place(0, 5));
		assertEquals(5, place(0, 6));
		assertEquals(3, place(0, 0));
		// Flat and four wide, shape 1 fits on the floor at column 2, lands on (6,9) from column 3
		// and would pass the edge from column 4.
		assertEquals(9, place(1, 2));
		assertEquals(8, place(1, 3));
		assertEquals(-1, place(1, 4));
		// Shape 13's down cell meets (6,9) from column 4, so its top row is 7; from column 5 it
		// would stick out.
		assertEquals(7, place(13, 4));
		assertEquals(-1, place(13, 5));

		Board.set("0", "0", "0", "0", "0", "0", "0", "0", "0");
		assertEquals(-1, place(0, 0));
	}

	private static int timing(String name, int level) throws Exception
	{
		Method m = GameCanvas.class.getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		return ((Integer) m.invoke(game, Integer.valueOf(level))).intValue();
	}

	private static int levelTimeBar(int level)
	{
		Emu.setField(game, "level", Integer.valueOf(level));
		Emu.setField(game, "restartPending", Boolean.TRUE);
		game.update();
		return Emu.intField(game, "timeTotal");
	}

	@Test
	public void levelTimeAndPhantomWaitsShrinkWithTheLevelDownToTheirFloors() throws Exception
	{
		// 2100 less 80 per level gives 1700 at level 5; at level 25 that would be 100, so 500 is
		// the floor.
		assertEquals(2100 - 5 * 80, levelTimeBar(5));
		assertEquals(500, levelTimeBar(25));
		GameGraphics.touchMode = false;
		assertEquals(200, timing("spawnWait", 11));
		assertEquals(180, timing("spawnWait", 50));
		assertEquals(100, timing("spawnWait", 1000));
		assertEquals(150, timing("phantomWait", 1000));
		GameGraphics.touchMode = true;
		assertEquals(120, timing("spawnWait", 1));
		assertEquals(60, timing("spawnWait", 1000));
		assertEquals(90, timing("phantomWait", 1000));
		GameGraphics.touchMode = false;
	}

	@Test
	public void aPhantomLandingInTheTopTwoRowsEndsTheGame()
	{
		Board.set("0......", "0......", "0......", "0......", "0......", "0......", "0......", "0......");
		// Step type 8 puts a phantom at column 0, row 1, over a column filled from row 2; type 9
		// lands it, adding four tiles (8 + 4 = 12) and ending the game.
		game.handleCommand(new ScriptStep((byte) 8, (byte) 0, (byte) 0, (byte) 1, (byte) 1));
		assertEquals(1, Emu.intField(game, "phantomRow"));
		assertFalse(Emu.boolField(game, "gameOver"));
		game.handleCommand(new ScriptStep((byte) 9, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
		assertTrue(Emu.boolField(game, "gameOver"));
		assertEquals(12, remaining());
	}

	private static int selected() { return Emu.intField(game, "selectedCount"); }

	@Test
	public void gestureAssistSnapsATapOnAGapToTheTileItLeansTo()
	{
		Board.set(".......", "..0....");
		// A press 5 pixels below the centre of the empty cell (2,8) snaps to the tile under it;
		// the release leaves no selection.
		game.pointerPressed(Board.x(2), Board.y(8) + 5);
		assertEquals(1, selected());
		assertTrue(((boolean[][]) Emu.field(game, "selected"))[2][9]);
		game.pointerReleased(Board.x(2), Board.y(8) + 5);
		assertEquals(0, selected());

		OptionsMenu.gestureAssistOn = false;
		game.pointerPressed(Board.x(2), Board.y(8) + 5);
		assertEquals(0, selected());
	}

	@Test
	public void altSelectionTurnsOneSwipeIntoAGroupOfFour()
	{
		Board.set("0000...", "..00...");
		OptionsMenu.altSelectionOn = true;
		int x = Board.x(0), y = Board.y(8);
		// A right stroke longer than the down stroke, all inside the first tile: right, right, down.
		game.pointerPressed(x, y);
		game.pointerDragged(x + 14, y);
		game.pointerDragged(x + 14, y + 10);
		game.pointerReleased(x + 14, y + 10);
		// The path (0,8), (1,8), (2,8), (2,9) clears four tiles and leaves column 3's two.
		assertEquals(2, remaining());
		assertTrue(Board.isFilled(3, 8) && Board.isFilled(3, 9) && !Board.isFilled(2, 9));

		// A kept tile and a pressed one, then a long stroke: the group stops at four tiles.
		Board.set("00000..");
		game.pointerPressed(Board.x(0), Board.y(9));
		game.pointerReleased(Board.x(0), Board.y(9));
		game.pointerPressed(Board.x(1), Board.y(9));
		game.pointerReleased(Board.x(4), Board.y(9));
		assertEquals(1, remaining());
		assertTrue(Board.isFilled(4, 9));
	}

	@Test
	public void pointAssistKeepsThePressedTileWhenAGestureGivesNoPath()
	{
		Board.set(".......", "0000...");
		OptionsMenu.altSelectionOn = true;
		// A tap makes no path; point assist keeps the tapped tile selected, and without it the
		// next tap keeps nothing.
		game.pointerPressed(Board.x(0), Board.y(9));
		game.pointerReleased(Board.x(0), Board.y(9));
		assertEquals(1, selected());

		OptionsMenu.pointAssistOn = false;
		game.pointerPressed(Board.x(1), Board.y(9));
		game.pointerReleased(Board.x(1), Board.y(9));
		assertEquals(0, selected());
	}

	@Test
	public void aWaitingPhantomDropsEarlyOnStarOrADownwardSwipe()
	{
		Board.set("0000...");
		Emu.setField(game, "spawnDelay", Integer.valueOf(0));
		game.handleCommand(new ScriptStep((byte) 8, (byte) 0, (byte) 4, (byte) 0, (byte) 1));
		assertTrue(Emu.intField(game, "phantomDelay") > 1);
		// Key 42 drops the waiting piece; after one update column 4 is filled from row 6 to the
		// floor, so 4 + 4 tiles remain.
		game.keyPressed(42);
		game.update();
		assertEquals(8, remaining());
		assertTrue(Board.isFilled(4, 9) && Board.isFilled(4, 6));

		// A landing restarts the wait for the next spawn, which a swipe would hurry first.
		Emu.setField(game, "spawnDelay", Integer.valueOf(0));
		game.handleCommand(new ScriptStep((byte) 8, (byte) 0, (byte) 5, (byte) 0, (byte) 1));
		game.pointerPressed(Board.x(5), Board.y(0));
		game.pointerReleased(Board.x(5), Board.y(3));
		game.update();
		assertEquals(12, remaining());
	}
}
