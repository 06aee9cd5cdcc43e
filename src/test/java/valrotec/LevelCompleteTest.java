package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// J6: clearing the last tiles pays the level and time bonus, shows the banner, and a key starts
// the next level with less time and its lesson board.
public class LevelCompleteTest
{
	@Test
	public void lastGroupEndsTheLevelAndAKeyStartsTheNext()
	{
		Emu.start();
		Emu.toMainMenu(false);
		Emu.startGame();
		Board.skipLessonAndPlay();
		GameCanvas game = Board.game();
		Board.set("1111...");
		// 500 ticks left is what gives the 450 time bonus below.
		Emu.setField(game, "timeLeft", Integer.valueOf(500));

		Board.selectWithKeys(new int[][] { { 0, 9 }, { 1, 9 }, { 2, 9 }, { 3, 9 } });

		// 40 + 150 for the group, level bonus 200 + 2 * 50, time bonus 300 * (1 - 1/4) * 2.
		assertEquals(190 + 300 + 450, Emu.intField(game, "score"));
		// The new level is already counted while the banner shows.
		assertEquals(2, Emu.intField(game, "level"));
		assertTrue(Emu.boolField(game, "levelEnded"));
		String[] labels = (String[]) Emu.field(game, "labels");
		assertEquals("Time bonus", labels[0]);
		assertEquals("450", labels[1]);
		assertEquals("Level 2", labels[2]);
		assertEquals("+300", labels[3]);

		Emu.key(48);
		game.update();
		assertTrue("lesson 2 runs", Emu.boolField(game, "tutorialRunning"));
		// 36 cells: the level 2 lesson board replaces the cleared one.
		assertEquals(36, Emu.intField(game, "remainingCells"));
		// 2100 less 80 per level gives 1940 at level 2 and 1620 at level 6.
		assertEquals(2100 - 2 * 80, Emu.intField(game, "timeTotal"));

		// Past level 5 no lesson is left, even while an earlier one is still due.
		Emu.setField(game, "level", Integer.valueOf(6));
		Emu.setField(game, "tutorialEnabled", Boolean.TRUE);
		Emu.setField(game, "tutorialRunning", Boolean.FALSE);
		Emu.setField(game, "restartPending", Boolean.TRUE);
		game.update();
		assertFalse(Emu.boolField(game, "tutorialRunning"));
		assertEquals(2100 - 6 * 80, Emu.intField(game, "timeTotal"));
	}
}
