package valrotec;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/**
 * Test helper: starts valrotec.Midlet in a headless MicroEmulator inside the test's JVM (one start
 * per JVM) and drives it through MainCanvas as the host does.
 */
public final class Emu
{
	public static void start()
	{
		// The device is 240 by 320 and resizable. Record stores live in memory, so each run starts
		// with no saved data.
		Main.main(new String[] { "--headless", "--rms", "memory", "--usesystemclassloader",
				"--resizableDevice", "240", "320", "valrotec.Midlet" });
		// Polled, because the two instances are set only as the MIDlet starts up.
		waitFor("the MIDlet started", () -> Midlet.instance != null && MainCanvas.instance != null);
	}

	public static void waitFor(String what, BooleanSupplier condition)
	{
		// Each wait allows 20 seconds, checks every 10 ms, and fails the test with the given name
		// when the time runs out.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	/**
	 * Picks a language on the first-start list, answers the intro's sound question with "no
	 * sound" and waits until the main menu has slid in; touch mode is set first.
	 */
	public static void toMainMenu(boolean touch)
	{
		GameGraphics.touchMode = touch;
		toSoundQuestion();
		key(52);
		waitForMenu();
	}

	// Picks English on the first-start list and waits for the intro's sound question.
	public static void toSoundQuestion()
	{
		waitFor("the language list", () -> current() == LanguageMenu.getScreen());
		List languages = (List) LanguageMenu.getScreen();
		languages.setSelectedIndex(0, true);
		Emu.pressFire();
		waitFor("the sound question", () -> intField(IntroScreen.instance, "state") == 7);
	}

	// Waits until the main menu is the scene and its rows stand still.
	public static void waitForMenu()
	{
		waitFor("the main menu", () -> scene() == MainMenu.instance && !boolField(MainMenu.instance, "entering")
				&& !boolField(MainMenu.instance, "moving"));
	}

	/**
	 * Runs the first row of the main menu (Start game, or Tutorial in the second menu), waits for
	 * the game to show, then stops the loop so a test can call update() itself.
	 */
	public static void startGame()
	{
		if (GameGraphics.touchMode) {
			tap(120, 90);
		} else {
			key(53);
		}
		waitFor("the game", () -> scene() == GameCanvas.instance);
		// The 200 ms pause lets the old loop thread finish its current frame before the test
		// touches game state.
		MainCanvas.instance.stopLoop();
		sleep(200);
	}

	// A row of a screen's panel, or null while the panel is being rebuilt.
	static Row row(Screen screen, int index)
	{
		Vector items = (Vector) Emu.field(Emu.field(screen, "panel"), "items");
		// Holds the Vector's own lock, which its methods also use, so size and elementAt see the
		// same contents.
		synchronized (items) {
			return index < items.size() ? (Row) items.elementAt(index) : null;
		}
	}

	// Waits until the menu shows a screen of the given class whose first row reads title.
	static Screen waitForPanel(Class type, String title)
	{
		Emu.waitFor(title, () -> {
			Object screen = Emu.field(MainMenu.instance, "activeScreen");
			// Row 2 must exist as well, so a panel that is still being filled after its title row
			// is not returned yet.
			return type.isInstance(screen) && row((Screen) screen, 0) != null && title.equals(row((Screen) screen, 0).center)
					&& row((Screen) screen, 2) != null;
		});
		return (Screen) Emu.field(MainMenu.instance, "activeScreen");
	}

	public static Object scene()
	{
		return field(MainCanvas.instance, "scene");
	}

	public static Object field(Object owner, String name)
	{
		try {
			// getDeclaredField searches only the owner's own class, so a field declared in a
			// superclass is not found.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int intField(Object owner, String name)
	{
		return ((Integer) field(owner, name)).intValue();
	}

	public static boolean boolField(Object owner, String name)
	{
		return ((Boolean) field(owner, name)).booleanValue();
	}

	public static void setField(Object owner, String name, Object value)
	{
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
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
		// Calls the canvas directly on the test thread rather than through the host's event queue.
		MainCanvas.instance.keyPressed(code);
	}

	// Presses fire on the current screen (a list selects its row) as the host sends a key.
	public static void pressFire()
	{
		// Sent through the emulator's display, so it reaches whichever displayable is current,
		// such as the language List.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(MainCanvas.instance.getKeyCode(Canvas.FIRE));
	}

	public static void tap(int x, int y)
	{
		MainCanvas.instance.pointerPressed(x, y);
		// With no drag in between, a tap is a press and a release at the same point.
		MainCanvas.instance.pointerReleased(x, y);
	}
}
