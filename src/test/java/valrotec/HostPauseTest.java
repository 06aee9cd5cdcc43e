/*
 * Pauses, resumes, hides, turns and destroys the MIDlet as the host does, and checks the main loop
 * and the music at each step. The first cloud's x position serves as a sign that the scene is
 * still moving. A scan of every thread's stack counts the MainCanvas.run loops that are alive.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

// J16: the host pauses and resumes the MIDlet, turns the screen, and destroys the MIDlet.
public class HostPauseTest
{
	private static int cloud() throws Exception
	{
		Field f = GameGraphics.class.getDeclaredField("cloudX");
		f.setAccessible(true);
		return ((int[]) f.get(null))[0];
	}

	private static boolean running() { return Emu.boolField(MainCanvas.instance, "running"); }

	private static int loops()
	{
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("valrotec.MainCanvas") && frame.getMethodName().equals("run")) {
					++count;
				}
			}
		}
		return count;
	}

	private static int musicState() { return ((Player) Emu.field(SoundManager.instance, "music")).getState(); }

	/**
	 * Resizes the emulated display and tells the MIDlet's display of the new size, as turning the
	 * device would.
	 */
	private static void turnScreen(int width, int height)
	{
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle r = display.getDisplayRectangle();
		display.setDisplayRectangle(new Rectangle(r.x, r.y, width, height));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	@Test
	public void pauseResumeTurnAndDestroy() throws Exception
	{
		Emu.start();
		Emu.toSoundQuestion();
		// Key 54 answers the sound question with sound on, so music is playing once the menu
		// shows.
		Emu.key(54);
		Emu.waitForMenu();
		assertEquals(Player.STARTED, musicState());

		Midlet.instance.pauseApp();
		Emu.sleep(200);
		assertFalse(running());
		assertTrue(musicState() != Player.STARTED);
		// While paused, the first cloud keeps its place over 200 ms.
		int cloud = cloud();
		Emu.sleep(200);
		assertEquals(cloud, cloud());

		Midlet.instance.startApp();
		assertTrue(running());
		assertEquals(Player.STARTED, musicState());
		Emu.waitFor("the clouds to move", () -> { try { return cloud() != cloud; } catch (Exception e) { throw new RuntimeException(e); } });

		// Hidden and shown again at once, the old loop gives way to the new one.
		MainCanvas.instance.hideNotify();
		MainCanvas.instance.showNotify();
		Emu.sleep(200);
		assertEquals(1, loops());

		// A turned screen shows the prompt and freezes the scene until the size matches again.
		turnScreen(320, 240);
		Emu.waitFor("the rotate prompt", () -> Emu.boolField(MainCanvas.instance, "rotated"));
		int frozen = cloud();
		Emu.sleep(300);
		assertEquals(frozen, cloud());
		turnScreen(240, 320);
		Emu.waitFor("the prompt to go", () -> !Emu.boolField(MainCanvas.instance, "rotated"));

		// Once destroyed, the loop stops and the music player is back at REALIZED or lower, no
		// longer prefetched or started.
		Midlet.instance.destroyApp(true);
		assertFalse(running());
		assertTrue(musicState() <= Player.REALIZED);
	}
}
