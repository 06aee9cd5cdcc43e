/*
 * Picks the fourth language on the first-start list and checks where the choice goes: the language
 * index, the saved options record, the German labels of the main and options menus, and the intro
 * as the canvas's scene.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// J2: choosing a language on first start saves it, relabels the menus and goes on to the intro.
public class LanguageChoiceTest
{
	@Test
	public void choosingGermanSavesItAndRelabelsTheMenus() throws Exception
	{
		Emu.start();
		Emu.waitFor("the language list", () -> Emu.current() == LanguageMenu.getScreen());

		List languages = (List) LanguageMenu.getScreen();
		// Index 3 is German, as the labels checked below show.
		languages.setSelectedIndex(3, true);
		Emu.pressFire();

		Emu.waitFor("the intro", () -> Emu.current() == MainCanvas.instance);
		assertEquals(3, OptionsMenu.languageIndex);

		RecordStore store = RecordStore.openRecordStore("options", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		// The first 11 bytes of the options record are skipped; the language index follows as an
		// int.
		in.skipBytes(11);
		assertEquals(3, in.readInt());
		store.closeRecordStore();

		Field labels = MainMenu.class.getDeclaredField("labels");
		labels.setAccessible(true);
		String[] menu = (String[]) labels.get(MainMenu.instance);
		assertEquals("Spiel starten", menu[0]);
		assertEquals("Beenden", menu[4]);

		List options = (List) OptionsMenu.getScreen();
		assertEquals("Effekte [AN]", options.getString(0));
		assertEquals("Alt. Auswahl [AUS]", options.getString(5));
		assertEquals("Sprache", options.getString(6));
		assertSame(IntroScreen.instance, currentScene());
	}

	/**
	 * Waits, within Emu's 20-second limit, for MainCanvas's private scene field to be set, and
	 * returns it.
	 */
	static Object currentScene() throws Exception
	{
		Field scene = MainCanvas.class.getDeclaredField("scene");
		scene.setAccessible(true);
		Emu.waitFor("a scene", () -> {
			try { return scene.get(MainCanvas.instance) != null; } catch (IllegalAccessException e) { throw new RuntimeException(e); }
		});
		return scene.get(MainCanvas.instance);
	}
}
