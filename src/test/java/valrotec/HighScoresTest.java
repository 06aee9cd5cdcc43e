package valrotec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// J10: Main menu > High scores shows the ten ranks with score and level; any key closes them.
public class HighScoresTest
{
	@Test
	public void tableOfTenRanksThatAKeyCloses()
	{
		Emu.start();
		Emu.toMainMenu(false);
		HighScores.instance.addScore(500, 3);
		HighScores.instance.addScore(900, 5);

		// 8 from the first row reaches row 1, High scores.
		Emu.key(56);
		Emu.key(53);
		Screen table = Emu.waitForPanel(ScoreScreen.class, "High scores");
		// Ranks start at panel row 2, so #10 is row 11; an empty rank shows '-'.
		assertEquals("#1", Emu.row(table, 2).left);
		assertEquals("900", Emu.row(table, 2).center);
		assertEquals("5", Emu.row(table, 2).right);
		assertEquals("500", Emu.row(table, 3).center);
		assertEquals("-", Emu.row(table, 4).center);
		assertEquals("#10", Emu.row(table, 11).left);
		// Opened from the menu, no rank is the newest.
		assertEquals(0xFFFFFF, Emu.row(table, 2).color);

		Emu.waitFor("the rows to land", () -> !table.isAnimating());
		Emu.key(48);
		Emu.waitFor("the menu again", () -> Emu.field(MainMenu.instance, "activeScreen") == null);
	}
}
