package valrotec;

import javax.microedition.lcdui.Font;

/**
 * One row of a Host text panel: up to three texts, their look, and the row's place in the drop-in
 * and rise animations.
 */
public final class Row
{
	String left;
	String center;
	String right;
	int size;
	int color;
	int fillColor;
	int height;
	Font font;
	
	// offsetX is the row's resting y, offsetY its animated distance from it.
	int offsetX;
	int offsetY;
	
	// Frames left before the row starts to move.
	int shift;
	
	/**
	 * The argument is not stored, and the fields are assigned directly by the panel.
	 */
	public Row(Host host)
	{
	}
}
