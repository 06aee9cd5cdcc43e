package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// J12: play counts time, matches, quads, levels and games into "stats", and More > Statistics
// shows them.
public class StatsTest
{
	@Test
	public void playIsCountedSavedAndShown()
	{
		Emu.start();
		Emu.toMainMenu(false);
		Emu.startGame();
		Board.skipLessonAndPlay();
		GameCanvas game = Board.game();

		// The asserts below expect two matches and one quad from the two selections on these rows.
		Board.set("1111...", "2233...");
		Board.selectWithKeys(new int[][] { { 0, 8 }, { 1, 8 }, { 2, 8 }, { 3, 8 } });
		// Updates for about 1.1 s of wall time so that at least one second of play time is
		// counted.
		long end = System.currentTimeMillis() + 1100;
		while (System.currentTimeMillis() < end) {
			game.update();
			Emu.sleep(20);
		}
		Board.selectWithKeys(new int[][] { { 0, 9 }, { 1, 9 }, { 2, 9 }, { 3, 9 } });
		// 0 closes the popup, as TutorialPlay.closePopup does with keys.
		Emu.key(48);
		game.update();
		Board.skipLessonAndPlay();
		// A zero score does not rank, so the game over leads straight to a new game.
		Emu.setField(game, "score", Integer.valueOf(0));
		// With one unit of time left, the next update runs out the clock and ends the game.
		Emu.setField(game, "timeLeft", Integer.valueOf(1));
		game.update();

		// Game over wrote the counters to "stats": a fresh read gives them back.
		GameStats saved = new GameStats();
		assertTrue(saved.getPlayTime() >= 1);
		assertEquals(2, saved.getMatches());
		assertEquals(1, saved.getQuads());
		assertEquals(1, saved.getLevelsCompleted());
		assertEquals(1, saved.getGamesPlayed());

		// Back to the menu through the game over banner, then More > Statistics.
		while (Emu.intField(game, "hintTimer") > 0) {
			game.update();
		}
		Emu.key(48);
		MainCanvas.instance.startLoop();
		Emu.waitFor("a new game", () -> Emu.boolField(game, "playing"));
		Emu.key(-6);
		Emu.waitFor("the pause menu", () -> Emu.intField(game, "menuSlide") == 0 && !Emu.boolField(game, "exiting"));
		Emu.key(54);
		Emu.key(53);
		Emu.waitFor("the main menu", () -> Emu.scene() == MainMenu.instance);
		Emu.waitForMenu();
		// Two presses of 2, then 5, open the second menu; the wait checks it by its second label.
		Emu.key(50);
		Emu.key(50);
		Emu.key(53);
		Emu.waitFor("the second menu", () -> "Statistics".equals(((String[]) Emu.field(MainMenu.instance, "labels"))[1]));
		Emu.waitForMenu();
		Emu.key(56);
		Emu.key(53);
		Screen stats = Emu.waitForPanel(StatsScreen.class, "Statistics");
		// Each count sits on the row after its label, e.g. Matches on row 5 and its value 2 on row
		// 6.
		assertEquals("Matches", Emu.row(stats, 5).left);
		assertEquals("2", Emu.row(stats, 6).right);
		assertEquals("1", Emu.row(stats, 9).right);
		assertEquals("1", Emu.row(stats, 12).right);
		assertEquals("Games played", Emu.row(stats, 14).left);
		assertEquals("1", Emu.row(stats, 15).right);
	}
}
