package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// J3: the intro asks about sound; the right side turns it on and starts the music.
public class IntroSoundTest
{
	@Test
	public void soundChoiceThenTheMenu()
	{
		Emu.start();
		Emu.toSoundQuestion();
		Emu.key(54);
		assertTrue(OptionsMenu.soundOn);
		assertTrue("music plays", Emu.boolField(SoundManager.instance, "musicPlaying"));
		Emu.waitForMenu();

		// The left side of the bar plays without sound; its middle does nothing.
		IntroScreen intro = new IntroScreen();
		Emu.setField(intro, "state", Integer.valueOf(7));
		intro.pointerReleased(120, 310);
		assertEquals(7, Emu.intField(intro, "state"));
		intro.pointerReleased(10, 310);
		assertFalse(OptionsMenu.soundOn);
		assertEquals(8, Emu.intField(intro, "state"));
	}
}
