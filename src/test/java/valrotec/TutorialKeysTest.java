package valrotec;

import org.junit.Test;

// J9 with keys: the cursor demonstrates every lesson group.
public class TutorialKeysTest
{
	@Test
	public void lessonsOneToFourPlayWithTheCursor() throws Exception
	{
		Emu.start();
		Emu.toMainMenu(false);
		Emu.startGame();
		// Without touch mode the cursor plays the lessons and popups close with key 0.
		TutorialPlay.playAll();
	}
}
