/*
 * Runs the first game until the lesson popup opens, then taps the bottom-left corner twice. It
 * checks that the lesson stops with all 48 cells still on the board and that its due flag is saved
 * as 0.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// J9: the red X, tapped twice, skips the lesson and saves it as done.
public class TutorialSkipTest
{
	@Test
	public void theRedXTwiceSkipsTheLesson() throws Exception
	{
		Emu.start();
		Emu.toMainMenu(true);
		Emu.startGame();
		GameCanvas game = GameCanvas.instance;
		while (!Emu.boolField(game, "popupOpen")) {
			game.update();
		}

		Emu.tap(5, 315);
		assertTrue("one tap only asks", TutorialPlay.running());
		assertTrue(Emu.boolField(game, "popupOpen"));
		Emu.tap(5, 315);
		assertFalse(TutorialPlay.running());
		assertEquals(48, TutorialPlay.remaining());

		RecordStore store = RecordStore.openRecordStore("options", false);
		// Byte 0 of the options record is lesson 1's due flag, so 0 means done.
		assertEquals(0, store.getRecord(1)[0]);
		store.closeRecordStore();
	}
}
