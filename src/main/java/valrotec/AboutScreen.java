/*
 * Builds an about panel of twelve rows from language strings and hands the whole Screen lifecycle
 * to one Panel. reload clears the panel, refills it and lays it out, which restarts the drop-in
 * animation. After that, update advances the animation each frame, paint draws it, and startExit,
 * isFinished and isAnimating forward to the same panel. The constructor leaves the panel empty, so
 * nothing is drawn until reload has run.
 */
package valrotec;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Screen
{
	public AboutScreen(MainMenu menu)
	{
		super(menu);
		
		this.panel = new Panel(Midlet.sWidth, Midlet.sHeight);
	}

	public final void reload()
	{
		this.panel.clear();
		
		// Both branches add the same rows in the same order with the same colors and styles; the
		// GameGraphics.isNokia branch uses one size step smaller, small for medium and medium for
		// large.
		if (GameGraphics.isNokia)
		{
			this.panel.addText(LanguageStrings.langText01, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText02, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText03, 0x80FFFF, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			// A row whose text is null has no left, center or right text, so Panel.layout treats
			// it as a spacer: it waits 1 frame on entry and may shrink if the rows overflow the
			// screen.
			this.panel.addText(null, 0xFFFFFF, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText04, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText05, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_SMALL);
			this.panel.addText(null, 0xFFFFFF, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText06, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText07, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_SMALL);
			this.panel.addText(null, 0xFFFFFF, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText08, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.panel.addText(LanguageStrings.langText09, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		else
		{
			this.panel.addText(LanguageStrings.langText01, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText02, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText03, 0x80FFFF, Font.STYLE_BOLD, Font.SIZE_LARGE);
			this.panel.addText(null, 0xFFFFFF, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText04, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText05, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			this.panel.addText(null, 0xFFFFFF, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText06, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText07, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			this.panel.addText(null, 0xFFFFFF, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText08, 0xFFFF80, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			this.panel.addText(LanguageStrings.langText09, 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		}
		
		// This must come after every addText, because layout computes rest positions from the full
		// row list and puts each row one screen height above its rest position.
		this.panel.layout();
	}

	/**
	 * Called once per frame by the menu; each call moves every row one step of its entry or exit.
	 */
	public final void update() { this.panel.advance(); }

	public final void paint(Graphics g) { this.panel.paint(g); }
	
	public final void startExit() { this.panel.startExit(); }
	
	public final boolean isFinished() { return this.panel.isFinished(); }
	
	/**
	 * This is true from reload until all rows have landed, and again during the exit.
	 */
	public final boolean isAnimating() { return this.panel.isBusy(); }
	
	private Panel panel = null;
}
