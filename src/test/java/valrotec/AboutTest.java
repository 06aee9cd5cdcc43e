/*
 * Walks from the main menu into the second menu and opens About by keys, then checks three rows
 * once the panel holds all twelve.
 */
package valrotec;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

// J13: More > About shows the panel of text rows.
public class AboutTest
{
	@Test
	public void aboutPanelShowsItsRows()
	{
		Emu.start();
		Emu.toMainMenu(false);
		// From row 0, two presses of 50 wrap up to index 4 and then 3, whose row opens the second
		// menu.
		Emu.key(50);
		Emu.key(50);
		Emu.key(53);
		Emu.waitFor("the second menu", () -> "About".equals(((String[]) Emu.field(MainMenu.instance, "labels"))[2]));
		Emu.waitForMenu();
		Emu.key(56);
		Emu.key(56);
		Emu.key(53);
		Screen about = Emu.waitForPanel(AboutScreen.class, "About this game");
		Emu.waitFor("all rows", () -> ((Vector) Emu.field(Emu.field(about, "panel"), "items")).size() == 12);
		assertEquals("Clear them all!", Emu.row(about, 2).center);
		assertEquals("Goal", Emu.row(about, 4).center);
		assertEquals("Keep the top rows free", Emu.row(about, 11).center);
	}
}
