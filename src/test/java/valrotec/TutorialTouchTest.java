package valrotec;

import org.junit.Test;

// J9 in touch mode: the hand demonstrates every lesson group.
public class TutorialTouchTest
{
	@Test
	public void lessonsOneToFourPlayWithTheHand() throws Exception
	{
		Emu.start();
		Emu.toMainMenu(true);
		Emu.startGame();
		// In touch mode popups close with a tap instead of a key.
		TutorialPlay.playAll();
	}
}
