package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// J3: the intro asks about sound; the right side turns it on and starts the music.
public class IntroSoundTest
{
	@Test
	public void soundChoiceThenTheMenu()
	{
		Emu.start();
		Emu.toSoundQuestion();
		// 6 takes the right side of the choice, sound on.
		Emu.key(54);
		assertTrue(OptionsMenu.soundOn);
		assertTrue("music plays", Emu.boolField(SoundManager.instance, "musicPlaying"));
		Emu.waitForMenu();

		// Sliding out, the intro still fills the screen left of the sky.
		Image shot = Image.createImage(240, 320);
		Graphics g = shot.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 240, 320);
		Emu.setField(IntroScreen.instance, "slideOffset", Integer.valueOf(60));
		IntroScreen.instance.paint(g);
		int[] pixel = new int[1];
		shot.getRGB(pixel, 0, 1, 150, 100, 1, 1);
		assertTrue(Integer.toHexString(pixel[0]), (pixel[0] & 0xFFFFFF) != 0xFF0000);

		// The left side of the bar plays without sound; its middle does nothing.
		IntroScreen intro = new IntroScreen();
		// The taps are at y 310 on the bar at the foot of the 320-high screen; x 120 is its middle
		// and x 10 its left side.
		Emu.setField(intro, "state", Integer.valueOf(7));
		intro.pointerReleased(120, 310);
		assertEquals(7, Emu.intField(intro, "state"));
		intro.pointerReleased(10, 310);
		assertFalse(OptionsMenu.soundOn);
		assertEquals(8, Emu.intField(intro, "state"));
	}
}
