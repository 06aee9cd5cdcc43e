/*
 * Reaches the options list with keys and toggles its six switches one by one. It checks their
 * labels, the bytes saved in the options store, the music state and the sky colour, then changes
 * language through the language list and leaves by Back. The helper choose selects a row and
 * presses fire, which is how every list item is picked here.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// J14: Main menu > Options: each item toggles, relabels and saves; Language returns to the list;
// Back returns to the menu.
public class OptionsTest
{
	private static void choose(List list, int index)
	{
		list.setSelectedIndex(index, true);
		Emu.pressFire();
	}

	@Test
	public void itemsToggleSaveAndTakeEffect() throws Exception
	{
		Emu.start();
		// Key mode, so the menu is driven by MIDP number-key codes instead of taps.
		GameGraphics.touchMode = false;
		Emu.toSoundQuestion();
		Emu.key(54);
		Emu.waitForMenu();
		Emu.key(56);
		Emu.key(56);
		Emu.key(53);
		Emu.waitFor("the options list", () -> Emu.current() == OptionsMenu.getScreen());
		List options = (List) OptionsMenu.getScreen();

		for (int item = 0; item < 6; ++item) {
			String before = options.getString(item);
			choose(options, item);
			final int toggled = item;
			// Waits until the label differs from the one read before the press; the final copy
			// lets the lambda use the loop index.
			Emu.waitFor("item " + item + " to toggle", () -> !before.equals(options.getString(toggled)));
		}
		assertEquals("Effects [OFF]", options.getString(0));
		assertEquals("Music [OFF]", options.getString(1));
		assertEquals("Alt. selection [ON]", options.getString(5));
		RecordStore store = RecordStore.openRecordStore("options", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// Bytes 5 to 10 of record 1 hold the six switches in list order, 1 for on.
		assertEquals("effects, music, HQ, point, gesture off; alt. selection on", "0,0,0,0,0,1",
				record[5] + "," + record[6] + "," + record[7] + "," + record[8] + "," + record[9] + "," + record[10]);

		// Music off stops the track; HQ graphics off paints a flat sky.
		assertFalse(Emu.boolField(SoundManager.instance, "musicPlaying"));
		Image sky = Image.createImage(240, 320);
		GameGraphics.drawSky(sky.getGraphics());
		int[] pixel = new int[1];
		sky.getRGB(pixel, 0, 1, 120, 300, 1, 1);
		// getRGB returns alpha in the top byte, so the mask compares only the colour.
		assertEquals(0x4694ED, pixel[0] & 0xFFFFFF);

		// Language goes to the language list and back to the options, relabelled.
		choose(options, 6);
		Emu.waitFor("the language list", () -> Emu.current() == LanguageMenu.getScreen());
		choose((List) LanguageMenu.getScreen(), 1);
		Emu.waitFor("the options again", () -> Emu.current() == OptionsMenu.getScreen());
		assertEquals("Effets [NON]", options.getString(0));

		choose(options, 7);
		Emu.waitFor("the menu", () -> Emu.current() == MainCanvas.instance);
		Emu.waitForMenu();
		assertEquals("Jouer", ((String[]) Emu.field(MainMenu.instance, "labels"))[0]);
	}
}
