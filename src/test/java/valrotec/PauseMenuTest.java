package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

// J8: the left soft key pauses; the menu opens the options and comes back, restarts, resumes with 2
// and goes to the main menu.
public class PauseMenuTest
{
	private static GameCanvas game;

	/**
	 * Presses the left soft key (-6), then waits until the menu has slid fully in (menuSlide 0)
	 * and is not closing.
	 */
	private static void pause()
	{
		Emu.key(-6);
		Emu.waitFor("the pause menu", () -> Emu.intField(game, "menuSlide") == 0 && !Emu.boolField(game, "exiting"));
	}

	@Test
	public void pauseMenuEntries()
	{
		Emu.start();
		Emu.toMainMenu(false);
		Emu.startGame();
		Board.skipLessonAndPlay();
		game = Board.game();
		MainCanvas.instance.startLoop();

		// Options: the list shows, and its Back row returns to the paused game.
		pause();
		// The pause menu opens on entry 1, so 5 (key code 53) picks Options without moving first.
		assertEquals(1, Emu.intField(game, "menuIndex"));
		Emu.key(53);
		Emu.waitFor("the options list", () -> Emu.current() == OptionsMenu.getScreen());
		List options = (List) OptionsMenu.getScreen();
		// Row 7 of the options list is used here as its Back row.
		options.setSelectedIndex(7, true);
		Emu.pressFire();
		Emu.waitFor("the game again", () -> Emu.current() == MainCanvas.instance);
		assertEquals(0, Emu.intField(game, "menuSlide"));

		// 2 resumes play.
		Emu.key(50);
		Emu.waitFor("play", () -> Emu.boolField(game, "playing") && Emu.intField(game, "menuSlide") > 0);

		// Restart starts a new game.
		Emu.setField(game, "score", Integer.valueOf(500));
		pause();
		// 4 moves once from the starting entry to Restart, and 5 picks it.
		Emu.key(52);
		Emu.key(53);
		Emu.waitFor("a new game", () -> Emu.intField(game, "score") == 0);
		assertTrue(Emu.intField(game, "menuSlide") > 0);

		// Menu goes to the main menu.
		Emu.waitFor("play", () -> Emu.boolField(game, "playing"));
		pause();
		// 6 moves the other way to the Menu entry, and 5 picks it.
		Emu.key(54);
		Emu.key(53);
		Emu.waitFor("the main menu", () -> Emu.scene() == MainMenu.instance);
	}
}
