/*
 * Shows the high-score table in a Panel: a header, a blank spacer row, then ten rows with the rank
 * on the left, the score in the center and the level on the right. The rows are built from
 * HighScores.instance in the constructor and rebuilt on reload, which then lays out the panel and
 * starts the drop-in.
 */
package valrotec;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends Screen
{
	public ScoreScreen(MainMenu menu)
	{
		super(menu);
		
		this.panel = new Panel(Midlet.sWidth, Midlet.sHeight);
		
		// Only the rows are built here; layout is left to reload.
		this.buildRows();
	}
	
	private void buildRows()
	{
		this.panel.addText(LanguageStrings.langText25, 0xFFFFFF, Font.STYLE_BOLD, GameGraphics.isNokia ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		this.panel.addText(null, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		// Always ten rows. Ranks with no entry show "-" for score and level.
		for (int count = 0; count < 10; ++count)
		{
			String scoreText = "-";
			String levelText = "-";
			
			// If this entry exists in the score database then use the score data
			ScoreEntry scoreEntry = HighScores.instance.getEntry(count);
			if (scoreEntry != null)
			{
				scoreText = Integer.toString(scoreEntry.score);
				levelText = Integer.toString(scoreEntry.level);
			}
			
			// The most recently inserted rank is drawn in cyan. Fill colors alternate between
			// green for even indexes and yellow for odd ones.
			this.panel.addRow("#" + (count + 1), scoreText, levelText,
							  HighScores.lastInsertedRank == count ? 0x00FFFF : 0xFFFFFF, 
							  count % 2 == 0 ? 0x70BE28 : 0xE2D726, Font.STYLE_BOLD, GameGraphics.isNokia ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
		}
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
