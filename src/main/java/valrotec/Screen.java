package valrotec;

import javax.microedition.lcdui.Graphics;

// Abstract superclass for a menu screen
// Container is the menu that this screen is a part of
public abstract class Screen
{
	/**
	 * Subclasses pass their menu here, and this constructor stores nothing.
	 */
	public Screen(MainMenu container)
	{
		
	}
	
	public abstract void reload();
	
	public abstract void update();
	
	public abstract void paint(Graphics g);
	
	public abstract void startExit();
	
	public abstract boolean isFinished();
	
	public abstract boolean isAnimating();
}
