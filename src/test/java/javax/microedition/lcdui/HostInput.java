package javax.microedition.lcdui;

/**
 * Test helper: hands a key to a list screen the way MicroEmulator's key handling does.
 */
public final class HostInput
{
	public static void pressFire(Displayable screen)
	{
		screen.keyPressed(valrotec.DeviceFlags.instance.getKeyCode(Canvas.FIRE));
	}
}
