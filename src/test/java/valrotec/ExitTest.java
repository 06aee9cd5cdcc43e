/*
 * Counts one match, picks Exit with the keys and waits for the menu's curtain and exit flag. It
 * then checks the saved statistics and the score store, and that the host has let go of the
 * MIDlet.
 */
package valrotec;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

// J15: Main menu > Exit saves scores and statistics, lowers the black curtain and ends the MIDlet.
public class ExitTest
{
	@Test
	public void exitSavesThenEndsTheMidlet() throws Exception
	{
		Emu.start();
		Emu.toMainMenu(false);
		GameStats.instance.addMatch();

		// One press of 50 wraps from row 0 to row 4, the Exit row.
		Emu.key(50);
		Emu.key(53);
		Emu.waitFor("the curtain", () -> Emu.boolField(MainMenu.instance, "curtainFalling"));
		Emu.waitFor("the end", () -> Emu.boolField(MainMenu.instance, "exitSignalled"));

		assertEquals(1, new GameStats().getMatches());
		RecordStore scores = RecordStore.openRecordStore("scores", false);
		assertEquals(1, scores.getNumRecords());
		scores.closeRecordStore();
		Emu.waitFor("the host to drop the MIDlet", () -> MIDletBridge.getMIDletContext(Midlet.instance) == null);
	}
}
