/*
 * Shows five play statistics from GameStats.instance as pairs of rows: a label on a colored bar,
 * then the value right-aligned below it with a shadow. The pairs are separated by 10 pixel
 * spacers. Rows are built in the constructor and rebuilt on reload, which then lays out the panel
 * so the rows drop in.
 */
package valrotec;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StatsScreen extends Screen
{
	public StatsScreen(MainMenu menu)
	{
		super(menu);
		
		this.panel = new Panel(Midlet.sWidth, Midlet.sHeight);
		
		this.buildRows();
	}
	
	private void buildRows()
	{
		String timeText = "";
		
		int timeSeconds = GameStats.instance.getPlayTime();
		
		// Two units are shown at a time: 125 seconds gives "2m 5s", 3725 gives "1h 2m", and 100000
		// gives "1d 3h" (100000/3600 is 27, and 27 mod 24 is 3).
		if (timeSeconds < 60)
		{
			timeText = timeSeconds + "s";
		}
		else if (timeSeconds < 3600) // 60*60
		{
			timeText = (timeSeconds / 60) + "m " + (timeSeconds % 60) + "s";
		}
		else if (timeSeconds < 86400)  // 24*60*60
		{
			timeText = (timeSeconds / 3600) + "h " + ((timeSeconds / 60) % 60) + "m";
		}
		else
		{
			timeText = (timeSeconds / 86400) + "d " + ((timeSeconds / 3600) % 24) + "h";
		}
		
		int headerFontSize = Font.SIZE_LARGE;
		int normalFontSize = Font.SIZE_MEDIUM;
		
		// The GameGraphics.isNokia flag selects fonts one size smaller, the same choice
		// AboutScreen makes.
		if (GameGraphics.isNokia)
		{
			headerFontSize = Font.SIZE_MEDIUM;
			normalFontSize = Font.SIZE_SMALL;
		}
		
		this.panel.addText(LanguageStrings.langText34, 0xFFFFFF, Font.STYLE_BOLD, headerFontSize);
		// The null text makes this a spacer row, which layout can shrink along with the 10 pixel
		// spacers if the rows overflow the screen.
		this.panel.addText(null, 0xFFFFFF, Font.STYLE_BOLD, normalFontSize);
		
		// Label bars alternate between green and yellow down the list.
		this.panel.addRow(LanguageStrings.langText42, null, null, 0xFFFFFF, 0x70BE28, Font.STYLE_PLAIN, normalFontSize);
		// A fill of 0 means no bar, so Panel draws the value right-aligned at rightX with a drop
		// shadow.
		this.panel.addRow(null, null, timeText, 0xFFFFFF, 0, Font.STYLE_BOLD, normalFontSize);
		
		this.panel.addSpacer(10);
		
		this.panel.addRow(LanguageStrings.langText43, null, null, 0xFFFFFF, 0xE2D726, Font.STYLE_PLAIN, normalFontSize);
		this.panel.addRow(null, null, Integer.toString(GameStats.instance.getMatches()), 0xFFFFFF, 0, Font.STYLE_BOLD, normalFontSize);
		
		this.panel.addSpacer(10);
		
		this.panel.addRow(LanguageStrings.langText44, null, null, 0xFFFFFF, 0x70BE28, Font.STYLE_PLAIN, normalFontSize);
		this.panel.addRow(null, null, Integer.toString(GameStats.instance.getQuads()), 0xFFFFFF, 0, Font.STYLE_BOLD, normalFontSize);
		
		this.panel.addSpacer(10);
		
		this.panel.addRow(LanguageStrings.langText45, null, null, 0xFFFFFF, 0xE2D726, Font.STYLE_PLAIN, normalFontSize);
		this.panel.addRow(null, null, Integer.toString(GameStats.instance.getLevelsCompleted()), 0xFFFFFF, 0, Font.STYLE_BOLD, normalFontSize);
		
		this.panel.addSpacer(10);
		
		this.panel.addRow(LanguageStrings.langText46, null, null, 0xFFFFFF, 0x70BE28, Font.STYLE_PLAIN, normalFontSize);
		this.panel.addRow(null, null, Integer.toString(GameStats.instance.getGamesPlayed()), 0xFFFFFF, 0, Font.STYLE_BOLD, normalFontSize);
	}
	
	public final void reload()
	{
		this.panel.clear();
		
		this.buildRows();
		
		this.panel.layout();
	}

	public final void update() { this.panel.advance(); }

	public final void paint(Graphics g) { this.panel.paint(g); }
	
	public final void startExit() { this.panel.startExit(); }
	
	public final boolean isFinished() { return this.panel.isFinished(); }
	
	public final boolean isAnimating() { return this.panel.isBusy(); }
	
	private Panel panel = null;
}
