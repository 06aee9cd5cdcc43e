package valrotec;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

// J10: Main menu > High scores shows the ten ranks with score and level; any key closes them.
public class HighScoresTest
{
	// A row of a screen's panel, or null while the panel is being rebuilt.
	static Row row(Screen screen, int index)
	{
		Vector items = (Vector) Emu.field(Emu.field(screen, "panel"), "items");
		synchronized (items) {
			return index < items.size() ? (Row) items.elementAt(index) : null;
		}
	}

	// Waits until the menu shows a screen of the given class whose first row reads title.
	static Screen waitForPanel(Class type, String title)
	{
		Emu.waitFor(title, () -> {
			Object screen = Emu.field(MainMenu.instance, "activeScreen");
			return type.isInstance(screen) && row((Screen) screen, 0) != null && title.equals(row((Screen) screen, 0).center)
					&& row((Screen) screen, 2) != null;
		});
		return (Screen) Emu.field(MainMenu.instance, "activeScreen");
	}

	@Test
	public void tableOfTenRanksThatAKeyCloses()
	{
		Emu.start();
		Emu.toMainMenu(false);
		HighScores.instance.addScore(500, 3);
		HighScores.instance.addScore(900, 5);

		Emu.key(56);
		Emu.key(53);
		Screen table = waitForPanel(ScoreScreen.class, "High scores");
		assertEquals("#1", row(table, 2).left);
		assertEquals("900", row(table, 2).center);
		assertEquals("5", row(table, 2).right);
		assertEquals("500", row(table, 3).center);
		assertEquals("-", row(table, 4).center);
		assertEquals("#10", row(table, 11).left);
		// Opened from the menu, no rank is the newest.
		assertEquals(0xFFFFFF, row(table, 2).color);

		Emu.waitFor("the rows to land", () -> !table.isAnimating());
		Emu.key(48);
		Emu.waitFor("the menu again", () -> Emu.field(MainMenu.instance, "activeScreen") == null);
	}
}
