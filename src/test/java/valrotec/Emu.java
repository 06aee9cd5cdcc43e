package valrotec;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Main;

/**
 * Test helper: starts valrotec.Midlet in a headless MicroEmulator inside the test's JVM (one start
 * per JVM) and drives it through DeviceFlags as the host does.
 */
public final class Emu
{
	public static void start()
	{
		Main.main(new String[] { "--headless", "--rms", "memory", "--usesystemclassloader",
				"--resizableDevice", "240", "320", "valrotec.Midlet" });
		waitFor("the MIDlet started", () -> Midlet.instance != null && DeviceFlags.instance != null);
	}

	public static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	public static void sleep(int millis)
	{
		try { Thread.sleep(millis); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	public static Displayable current()
	{
		return Display.getDisplay(Midlet.instance).getCurrent();
	}

	public static void key(int code)
	{
		DeviceFlags.instance.keyPressed(code);
	}

	public static void tap(int x, int y)
	{
		DeviceFlags.instance.pointerPressed(x, y);
		DeviceFlags.instance.pointerReleased(x, y);
	}
}
