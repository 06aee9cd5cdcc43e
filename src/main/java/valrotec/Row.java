package valrotec;

import javax.microedition.lcdui.Font;

/**
 * One row of a text Panel: up to three texts, their look, and the row's place in the drop-in
 * and exit animations.
 */
public final class Row
{
	/**
	 * Any of the three texts may be null. When all three are null, the row is a spacer.
	 */
	String left;
	String center;
	String right;
	int size;
	int color;
	int fillColor;
	int height;
	Font font;
	
	// restY is the row's resting y, offsetY its animated distance from it.
	int restY;
	int offsetY;
	
	// Frames left before the row starts to move.
	int shift;
	
	/**
	 * The argument is not stored, and the fields are assigned directly by the panel.
	 */
	public Row(Panel panel)
	{
	}
}
