/*
 * Lays out a vertical list of text rows centered on the screen and animates them dropping in and
 * falling away. Rows are collected in a Vector by addText, addSpacer and addRow. layout then sets
 * each row's rest position and starts the entry. advance, called once per frame, moves the rows
 * through the entering, idle, exiting and finished states, and paint draws each row at restY plus
 * offsetY. Callers must clear, add rows, call layout, then call advance and paint each frame;
 * later they call startExit and poll isFinished. Any row with all three texts null counts as a
 * spacer.
 */
package valrotec;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// This class creates and controls a panel of text rows on the screen
public final class Panel
{
	public Panel(int width, int height)
	{
		this.width = width;
		this.height = height;
		
		// This sets a tenth of the width as a margin on each side; for a width of 240, leftX is 24
		// and rightX is 216.
		this.leftX = width / 10;
		this.rightX = width - this.leftX;
	}
	
	/**
	 * Only the rows are removed; the animation flags are reset by the next layout.
	 */
	public final void clear()
	{
		this.items.removeAllElements();
	}
	
	/**
	 * The text is drawn centered. The row height is the font height, so a null text gives a spacer
	 * as tall as that font.
	 */
	public final void addText(String text, int color, int style, int size)
	{
		Row row = new Row(this);
		
		row.center = text;
		row.size = size;
		row.color = color;
		
		row.height = Font.getFont(Font.FACE_PROPORTIONAL, style, size).getHeight();
		row.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
		
		this.items.addElement(row);
	}

	/**
	 * The height is exactly size pixels. Since every text is null, paint draws no text for this
	 * row, and layout counts it as a spacer.
	 */
	public final void addSpacer(int size)
	{
		Row row = new Row(this);
		
		row.center = null;
		row.left = null;
		row.right = null;
		row.size = size;
		row.color = 0xFFFFFF;
		row.height = size;
		
		this.items.addElement(row);
	}
	
	/**
	 * A fillColor above 0 draws a rounded bar behind the row. A fillColor of 0 draws no bar, and
	 * the text gets a drop shadow instead.
	 */
	public final void addRow(String textLeft, String textCenter, String textRight, int color, int fillColor, int style, int size)
	{
		Row row = new Row(this);
		
		row.left = textLeft;
		row.center = textCenter;
		row.right = textRight;
		row.size = size;
		row.color = color;
		row.fillColor = fillColor;
		
		row.height = Font.getFont(Font.FACE_PROPORTIONAL, style, size).getHeight();
		row.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
		
		this.items.addElement(row);
	}
	
	/**
	 * Rows start one screen height above their rest position and drop in. paint adds restY and
	 * offsetY to get a row's y.
	 */
	public final void layout()
	{
		this.idle = false;
		this.entering = true;
		this.exiting = false;
		this.finished = false;
		
		int totalHeight = 0;
		
		for (int count = 0; count < this.items.size(); ++count)
		{
			Row row = (Row) items.elementAt(count);
			
			// Every row starts exactly one screen height above its rest position.
			row.offsetY = 0 - this.height;
			
			totalHeight += row.height;
			// There is a 2 pixel gap below each row; the rest-position loop below must add the
			// same amount.
			totalHeight += 2;
			
			if (row.center == null && row.left == null && row.right == null)
			{
				// Spacer- don't shift this one
				row.shift = 1;
			}
			else
			{
				// This is the entry delay in frames. The last row gets 0 and the first gets
				// (n-1)*3, so lower rows start falling first; with 12 rows the top one waits 33
				// frames.
				row.shift = (this.items.size() - count - 1) * 3;
			}
		}

		// Overflow is split evenly over the spacers and rounded up by one. An overflow of 25 with
		// 3 spacers takes 9 from each. With no spacers nothing shrinks.
		if (totalHeight > this.height)
		{
			int spacerReduction = totalHeight - this.height;
			
			int spacerCount = 0;
			
			for (int count = 0; count < this.items.size(); ++count)
			{
				Row row = (Row) items.elementAt(count);
		
				if (row.center == null && row.left == null && row.right == null)
				{
					spacerCount++;
				}
			}
			
			spacerReduction /= Math.max(spacerCount, 1);
			spacerReduction++;
			
			for (int count = 0; count < this.items.size(); ++count)
			{
				Row row = (Row) items.elementAt(count);
		
				if (row.center == null && row.left == null && row.right == null)
				{
					row.height -= spacerReduction;
					totalHeight -= spacerReduction;
				}
			}
		}
		
		// This centers the block vertically, so a height of 320 and a total of 280 start at y 20.
		// If there are no spacers and the rows still overflow, the result is negative and the top
		// rows sit partly above the screen.
		int layoutY = (this.height - totalHeight) / 2;
		
		for (int count = 0; count < this.items.size(); ++count)
		{
			Row row = (Row) items.elementAt(count);
			
			row.restY = layoutY;
			
			layoutY += row.height;
			layoutY += 2;
		}
	}
	
	/**
	 * Starts the exit, with lower rows leaving first at 2 frames per row. Calls made while already
	 * exiting are ignored.
	 */
	public final void startExit()
	{
		if (this.exiting == false)
		{
			for (int count = 0; count < this.items.size(); ++count)
			{
				Row row = (Row) items.elementAt(count);
				
				if (row.center == null && row.left == null && row.right == null)
				{
					// Spacer- don't shift this one
					row.shift = 1;
				}
				else
				{
					row.shift = (this.items.size() - count - 1) << 1;
				}
			}
			
			this.exiting = true;
			this.idle = false;
		}
	}
	
	public final void advance()
	{
		// Entering is checked first, so an exit requested during entry only takes effect after
		// every row has landed.
		if (this.entering)
		{
			boolean finish = true;
			
			for (int count = 0; count < this.items.size(); ++count)
			{
				Row row = (Row) items.elementAt(count);
				
				if (row.shift > 0)
				{
					finish = false;
					--row.shift;
				}
				else
				{
					if (row.offsetY != 0)
					{
						finish = false;
						// Java division truncates toward zero, so -320 halves as -160, -80, -40,
						// -20, -10, -5, -2, -1, 0 and lands after 9 halvings.
						row.offsetY /= 2;
					}
				}
			}
			
			// finish stays true only if no row still has a delay or a nonzero offset.
			if (finish)
			{
				this.entering = false;
				this.idle = true;
			}
		}
		else if (this.exiting)
		{
			boolean finish = true;
			
			for (int count = 0; count < this.items.size(); ++count)
			{
				Row row = (Row) items.elementAt(count);
				
				if (row.shift > 0)
				{
					finish = false;
					--row.shift;
				}
				else
				{
					if (row.offsetY < this.height)
					{
						finish = false;
						// Doubling plus one moves a landed row from 0 through 1, 3, 7, ..., 255,
						// 511, so it passes a height of 320 after 9 steps.
						row.offsetY <<= 1;
						++row.offsetY;
					}
				}
			}
			
			if (finish)
			{
				this.finished = true;
				this.exiting = false;
				this.idle = true;
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		for (int count = 0; count < this.items.size(); ++count)
		{
			Row row = (Row) items.elementAt(count);
			
			// The bar runs from leftX-5 to rightX+5; for a width of 240 that is x 19 with width
			// 202.
			if (row.fillColor > 0)
			{
				g.setColor(row.fillColor);
				g.fillRoundRect(this.leftX - 5, row.restY + row.offsetY, this.width - (this.leftX << 1) + 10, row.height, 7, 7);
			}
			
			int centerGap = 0;
			
			// Any size other than small and medium uses the large gap.
			if (row.size == Font.SIZE_SMALL)
			{
				centerGap = GameGraphics.smallFontGap;
			}
			else if (row.size == Font.SIZE_MEDIUM)
			{
				centerGap = GameGraphics.mediumFontGap;
			}
			else
			{
				centerGap = GameGraphics.largeFontGap;
			}
			
			if (row.center != null)
			{
				g.setColor(row.color);
				g.setFont(row.font);
				
				// Draw drop shadow if no fill color
				if (row.fillColor == 0)
				{
					g.setColor(0x404040);
					// The shadow is drawn first in dark gray, 1 pixel right and down, so the
					// colored text covers it.
					g.drawString(row.center, this.width / 2 + 1, row.restY + row.offsetY + 1 + centerGap, Graphics.TOP | Graphics.HCENTER);
				}
				
				g.setColor(row.color);
				g.drawString(row.center, this.width / 2, row.restY + row.offsetY + centerGap, Graphics.TOP | Graphics.HCENTER);
			}
			
			if (row.left != null)
			{
				g.setColor(row.color);
				g.setFont(row.font);
				
				// Draw drop shadow if no fill color
				if (row.fillColor == 0)
				{
					g.setColor(0x404040);
					g.drawString(row.left, this.leftX + 1, row.restY + row.offsetY + 1 + centerGap, Graphics.TOP | Graphics.LEFT);
				}
				
				g.setColor(row.color);
				g.drawString(row.left, this.leftX, row.restY + row.offsetY + centerGap, Graphics.TOP | Graphics.LEFT);
			}
			
			if (row.right != null)
			{
				g.setColor(row.color);
				g.setFont(row.font);
				
				// Draw drop shadow if no fill color
				if (row.fillColor == 0)
				{
					g.setColor(0x404040);
					g.drawString(row.right, this.rightX + 1, row.restY + row.offsetY + 1 + centerGap, Graphics.TOP | Graphics.RIGHT);
				}
				
				g.setColor(row.color);
				g.drawString(row.right, this.rightX, row.restY + row.offsetY + centerGap, Graphics.TOP | Graphics.RIGHT);
			}
		}

	}
	
	/**
	 * This becomes true only when an exit completes; layout resets it to false.
	 */
	public final boolean isFinished() { return this.finished; }
	
	// Returns true while the rows move in or out
	public final boolean isBusy() { if (this.idle == false) { return true; } return false; }
	
	/**
	 * Holds the Row objects in top-to-bottom draw order.
	 */
	private Vector items = new Vector();
	
	private int width = 0;
	private int height = 0;
	private int leftX = 0;
	private int rightX = 0;
	
	/**
	 * Only one of entering and exiting is true at a time. idle is false while either animation
	 * runs.
	 */
	private boolean entering = false;
	private boolean exiting = false;
	private boolean idle = true;
	private boolean finished = false;
}
