/*
 * Writes the high-score table, the statistics counters and the options through their classes, then
 * builds fresh instances that read the record stores back and compares them. The options reload
 * goes through OptionsMenu's private constructor, reached by reflection. It runs after the statics
 * have been overwritten, so only a real reload can restore them.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

// The record stores: the high-score table, the statistics and the options, written and read back.
public class StoreRulesTest
{
	@BeforeClass
	public static void startOnce()
	{
		Emu.start();
	}

	@Test
	public void highScoresKeepTheTopTenInOrderAndReadBack()
	{
		HighScores table = new HighScores();
		// addScore returns the rank taken or -1. A zero score never ranks, 500 and then 900 both
		// take rank 0, and 700 falls between them at rank 1.
		assertEquals(-1, table.addScore(0, 4));
		assertEquals(0, table.addScore(500, 2));
		assertEquals(0, table.addScore(900, 3));
		assertEquals(1, table.addScore(700, 1));
		for (int score = 100; score < 800; score += 100) {
			table.addScore(score, 9);
		}
		// The loop fills the table to ten entries ending at 100, so 50 is refused while 150 takes
		// rank 9 and pushes 100 out.
		assertEquals(-1, table.addScore(50, 9));
		assertEquals(9, table.addScore(150, 5));

		HighScores loaded = new HighScores();
		int[] expected = { 900, 700, 700, 600, 500, 500, 400, 300, 200, 150 };
		for (int rank = 0; rank < 10; ++rank) {
			assertEquals(expected[rank], loaded.getEntry(rank).score);
		}
		assertEquals(3, loaded.getEntry(0).level);
		assertEquals(5, loaded.getEntry(9).level);
		assertNull(loaded.getEntry(10));
	}

	@Test
	public void statisticsAndOptionsReadBack() throws Exception
	{
		GameStats stats = new GameStats();
		stats.addPlayTime();
		stats.addPlayTime();
		stats.addMatch();
		stats.addQuad();
		stats.addLevelCompleted();
		stats.addGamePlayed();
		stats.addGamePlayed();
		stats.save();
		GameStats read = new GameStats();
		// The expected counts hold when the statistics store starts at zero.
		assertEquals("2 1 1 1 2", read.getPlayTime() + " " + read.getMatches() + " " + read.getQuads() + " "
				+ read.getLevelsCompleted() + " " + read.getGamesPlayed());

		OptionsMenu.lessonsDue[2] = false;
		OptionsMenu.musicOn = false;
		OptionsMenu.altSelectionOn = true;
		OptionsMenu.languageIndex = 4;
		OptionsMenu.saveOptions();
		OptionsMenu.lessonsDue[2] = true;
		OptionsMenu.musicOn = true;
		OptionsMenu.altSelectionOn = false;
		OptionsMenu.languageIndex = -1;
		Constructor<?> load = OptionsMenu.class.getDeclaredConstructor(List.class);
		load.setAccessible(true);
		load.newInstance(new List("Options", List.IMPLICIT));
		assertFalse(OptionsMenu.lessonsDue[2]);
		assertTrue(OptionsMenu.lessonsDue[3]);
		assertFalse(OptionsMenu.musicOn);
		assertTrue(OptionsMenu.effectsOn);
		assertTrue(OptionsMenu.altSelectionOn);
		assertEquals(4, OptionsMenu.languageIndex);
	}
}
