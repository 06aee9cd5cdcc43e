/*
 * Checks the Panel layout on rows added directly, and the slide-in and slide-out animation stepped
 * frame by frame through advance. It also checks Utils.wrapText on the medium plain font and the
 * resize, fit and halve helpers of ImageUtils; Emu.start runs once before all of them.
 */
package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The text panel's layout and animation, word wrapping, and image scaling.
public class PanelRulesTest
{
	@BeforeClass
	public static void startOnce()
	{
		Emu.start();
	}

	/**
	 * Spacers sit in the same items vector as text rows, so index 1 after a text and a spacer is
	 * that spacer.
	 */
	private static Row row(Panel panel, int index) { return (Row) ((Vector) Emu.field(panel, "items")).elementAt(index); }

	@Test
	public void panelCentresItsRowsMovesThemInAndOutAgain()
	{
		Panel panel = new Panel(240, 320);
		panel.addText("Title", 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_LARGE);
		panel.addSpacer(10);
		panel.addRow("a", "b", "c", 0xFFFFFF, 0x70BE28, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		panel.layout();
		int title = row(panel, 0).height, line = row(panel, 2).height;
		int top = (320 - (title + 10 + line + 6)) / 2;
		assertEquals(top, row(panel, 0).restY);
		assertEquals(top + title + 2 + 10 + 2, row(panel, 2).restY);
		// Rows start one panel height above their resting place and slide to offset 0.
		assertEquals(-320, row(panel, 2).offsetY);
		assertTrue(panel.isBusy());

		// The 100-frame limit turns an animation that never settles into a failure instead of a
		// hang.
		for (int frame = 0; panel.isBusy(); ++frame) {
			assertTrue(frame < 100);
			panel.advance();
		}
		assertEquals(0, row(panel, 0).offsetY);
		assertFalse(panel.isFinished());

		panel.startExit();
		assertTrue(panel.isBusy());
		for (int frame = 0; !panel.isFinished(); ++frame) {
			assertTrue(frame < 100);
			panel.advance();
		}
		assertTrue(row(panel, 0).offsetY >= 320);
		assertFalse(panel.isBusy());
	}

	@Test
	public void rowsTallerThanThePanelShrinkItsSpacers()
	{
		Panel panel = new Panel(240, 100);
		for (int i = 0; i < 4; ++i) {
			panel.addText("Row", 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_LARGE);
			panel.addSpacer(10);
		}
		int rows = row(panel, 0).height;
		int over = 4 * (rows + 2) + 4 * (10 + 2) - 100;
		panel.layout();
		// Each spacer gives up over / 4 + 1 pixels. With rows 15 high the content is 4 * 17 + 4 *
		// 12 = 116, so over is 16 and the spacers shrink to 5. The 4 pixels freed beyond the need
		// are halved, putting the top at 2.
		assertEquals(10 - (over / 4 + 1), row(panel, 1).height);
		assertEquals((4 * (over / 4 + 1) - over) / 2, row(panel, 0).restY);

		// Without spacers nothing can shrink, and the rows keep their height.
		Panel full = new Panel(240, 20);
		full.addText("Row", 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_LARGE);
		full.addText("Row", 0xFFFFFF, Font.STYLE_BOLD, Font.SIZE_LARGE);
		full.layout();
		assertEquals(rows, row(full, 1).height);
	}

	@Test
	public void wrappedTextKeepsEveryCharacterInLinesThatFit()
	{
		Font font = GameGraphics.plainMediumFont;
		String text = "Clear the tiles under it and it sinks lower. Same colours pay extra.";
		Vector lines = Utils.wrapText(text, font, 100);
		assertTrue(lines.size() > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); ++i) {
			String line = (String) lines.elementAt(i);
			// Lines keep their spaces, so they are trimmed before measuring and joined back
			// untrimmed.
			assertTrue(line, font.stringWidth(line.trim()) <= 100);
			joined.append(line);
		}
		assertEquals(text, joined.toString());

		// A word with no break point is cut where the next character would not fit, down to
		// its last character.
		int four = font.stringWidth("MMMM");
		Vector cut = Utils.wrapText("MMMMMMMMM", font, four);
		assertEquals("[MMMM, MMMM, M]", cut.toString());
		assertEquals("[MMMM, M]", Utils.wrapText("MMMMM", font, four).toString());
		assertEquals(1, Utils.wrapText("Short", font, 100).size());
		assertEquals(0, Utils.wrapText(null, font, 100).size());
	}

	@Test
	public void imagesResizeToTheAskedSizeAndFitOnlyWhenTooBig()
	{
		Image source = Image.createImage(64, 64);
		Image resized = ImageUtils.resizeImage(source, 29, 29, true);
		assertEquals("29x29", resized.getWidth() + "x" + resized.getHeight());
		Image wide = ImageUtils.resizeImage(source, 180, 45, true);
		assertEquals("180x45", wide.getWidth() + "x" + wide.getHeight());
		// fitImage hands back the same instance when the image already fits, and otherwise gives
		// exactly the asked size, even when that changes the aspect ratio.
		assertSame(source, ImageUtils.fitImage(source, 100, 100, true));
		Image fitted = ImageUtils.fitImage(source, 58, 20, true);
		assertEquals("58x20", fitted.getWidth() + "x" + fitted.getHeight());
		Image halved = ImageUtils.halveImage(Image.createImage(65, 33), true);
		assertEquals("32x16", halved.getWidth() + "x" + halved.getHeight());
	}
}
