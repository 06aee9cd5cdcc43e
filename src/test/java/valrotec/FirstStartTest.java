/*
 * Starts the MIDlet on an empty in-memory record store and checks three things: the language list
 * is shown, no language index is set yet (-1), and the list holds six names.
 */
package valrotec;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

// J1: a start with no saved options shows the language list.
public class FirstStartTest
{
	@Test
	public void firstStartShowsTheLanguageList()
	{
		Emu.start();
		Emu.waitFor("the language list", () -> Emu.current() == LanguageMenu.getScreen());

		assertEquals(-1, OptionsMenu.languageIndex);
		List list = (List) LanguageMenu.getScreen();
		assertEquals(6, list.size());
		assertEquals("English", list.getString(0));
		assertEquals("Русский", list.getString(4));
		assertEquals("Português", list.getString(5));
	}
}
