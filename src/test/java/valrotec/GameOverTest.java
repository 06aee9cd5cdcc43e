package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// J7: when time runs out the score goes to the table; a ranked score shows the high scores, whose
// closing starts a new game, and an unranked one starts a new game at once.
public class GameOverTest
{
	/**
	 * One tick left and one update end the game on that update. The loop then runs the hint timer
	 * out before the caller presses a key.
	 */
	private static void runOutOfTime(GameCanvas game)
	{
		Emu.setField(game, "timeLeft", Integer.valueOf(1));
		game.update();
		assertTrue(Emu.boolField(game, "gameOver"));
		assertEquals("GAME OVER", ((String[]) Emu.field(game, "labels"))[0]);
		while (Emu.intField(game, "hintTimer") > 0) {
			game.update();
		}
	}

	@Test
	public void rankedScoreGoesToTheTableThenANewGame()
	{
		Emu.start();
		Emu.toMainMenu(false);
		Emu.startGame();
		Board.skipLessonAndPlay();
		GameCanvas game = Board.game();
		Emu.setField(game, "score", Integer.valueOf(1234));

		runOutOfTime(game);
		// Rank 0 is the top of the table; -1 means the score did not rank.
		assertEquals(0, HighScores.lastInsertedRank);
		assertEquals(1234, HighScores.instance.getEntry(0).score);
		assertEquals(1, HighScores.instance.getEntry(0).level);

		Emu.key(48);
		// The loop is started so the scene change and the table's slide run without manual
		// updates.
		MainCanvas.instance.startLoop();
		Emu.waitFor("the high scores", () -> Emu.scene() == MainMenu.instance
				&& Emu.field(MainMenu.instance, "activeScreen") instanceof ScoreScreen
				&& !((Screen) Emu.field(MainMenu.instance, "activeScreen")).isAnimating());
		Emu.key(48);
		Emu.waitFor("a new game", () -> Emu.scene() == game && Emu.intField(game, "score") == 0);

		// A zero score does not rank: a key goes straight to a new game.
		MainCanvas.instance.stopLoop();
		// The wait lets the stopped loop finish its last frame before the second round is stepped
		// by hand.
		Emu.sleep(200);
		Board.skipLessonAndPlay();
		runOutOfTime(game);
		assertEquals(-1, HighScores.lastInsertedRank);
		Emu.key(48);
		// With the loop stopped, updates are run by hand until the exit animation ends.
		while (Emu.boolField(game, "exiting")) {
			game.update();
		}
		assertSame(game, Emu.scene());
		assertEquals(2000, Emu.intField(game, "timeLeft"));
	}
}
