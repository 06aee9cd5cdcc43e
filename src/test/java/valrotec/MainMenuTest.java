package valrotec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// J4: keys move over the main menu rows with wrap-around; 5 slides the rows out and runs the row.
public class MainMenuTest
{
	private static int selected() { return Emu.intField(MainMenu.instance, "selectedIndex"); }

	private static String label(int row) { return ((String[]) Emu.field(MainMenu.instance, "labels"))[row]; }

	@Test
	public void keysChooseARowAndItRunsAfterTheSlide()
	{
		Emu.start();
		Emu.toMainMenu(false);
		assertEquals("Start game", label(0));
		assertEquals(0, selected());
		// 2 moves up and wraps from row 0 to row 4; -2 moves down and wraps back to row 0.
		Emu.key(50);
		assertEquals(4, selected());
		Emu.key(-2);
		assertEquals(0, selected());
		// 8 also moves down: three presses go from 0 to 3.
		Emu.key(56);
		Emu.key(56);
		Emu.key(56);
		assertEquals(3, selected());

		// Row 4 opens the second menu once the rows have left.
		Emu.key(53);
		Emu.waitFor("the second menu", () -> "Tutorial".equals(label(0)));
		Emu.waitForMenu();
		assertEquals("", label(3));

		// The empty row is skipped; Back brings the main rows again.
		Emu.key(-1);
		// The second menu starts on row 0, so -1 wraps to 4 and the next press skips 3.
		assertEquals(4, selected());
		Emu.key(-1);
		assertEquals(2, selected());
		Emu.key(56);
		assertEquals(4, selected());
		// -5 runs row 4, Back.
		Emu.key(-5);
		Emu.waitFor("the main rows", () -> "Start game".equals(label(0)));
	}
}
