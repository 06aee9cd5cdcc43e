package valrotec;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

// J10: Main menu > High scores shows the ten ranks with score and level; any key closes them.
public class HighScoresTest
{
	static Row row(Screen screen, int index)
	{
		Host panel = (Host) Emu.field(screen, "panel");
		return (Row) ((Vector) Emu.field(panel, "items")).elementAt(index);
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
		Emu.waitFor("the table", () -> Emu.field(MainMenu.instance, "activeScreen") instanceof ScoreScreen);
		Screen table = (Screen) Emu.field(MainMenu.instance, "activeScreen");
		assertEquals("High scores", row(table, 0).center);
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
