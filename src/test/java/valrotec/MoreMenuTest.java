/*
 * Taps through the main menu into the second menu and checks its labels, and that its empty row
 * starts no movement. Then it picks Tutorial after marking every lesson done and checks the game
 * has lessons 1 to 5 due again.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// J11: More opens the second menu; its empty row does nothing and Tutorial replays every lesson.
public class MoreMenuTest
{
	private static String label(int row) { return ((String[]) Emu.field(MainMenu.instance, "labels"))[row]; }

	/**
	 * Rows are taken as 45 pixels apart from y 71 and are tapped 22 pixels below their top, so row
	 * 3 lands at y 228.
	 */
	private static void tapRow(int row) { Emu.tap(120, 71 + row * 45 + 22); }

	@Test
	public void tutorialRowReplaysLessonsAlreadyDone()
	{
		Emu.start();
		Emu.toMainMenu(true);
		for (int i = 0; i < 5; ++i) {
			OptionsMenu.lessonsDue[i] = false;
		}

		tapRow(3);
		Emu.waitFor("the second menu", () -> "Tutorial".equals(label(0)));
		Emu.waitForMenu();
		assertEquals("Statistics", label(1));
		assertEquals("About", label(2));
		assertEquals("Back", label(4));
		tapRow(3);
		assertTrue("the empty row does nothing", !Emu.boolField(MainMenu.instance, "moving"));

		tapRow(0);
		Emu.waitFor("the game", () -> Emu.scene() == GameCanvas.instance);
		Emu.waitFor("lesson 1", () -> Emu.boolField(GameCanvas.instance, "tutorialRunning"));
		boolean[] lessons = (boolean[]) Emu.field(GameCanvas.instance, "lessonDue");
		for (int level = 1; level <= 5; ++level) {
			assertTrue("lesson " + level + " due", lessons[level]);
		}
	}
}
