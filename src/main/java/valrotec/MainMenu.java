/*
 * Runs the animated main menu scene: five button rows over a cloud sky, with a main and an
 * alternate label set and three sub-screens. Rows slide in from alternating sides by halving their
 * offsets on each update. Choosing a row by pointer or key records a pendingAction code and slides
 * the rows out. When a row crosses the screen edge, performAction runs that code: swap label sets,
 * open a sub-screen or the options, start or continue a game, or exit behind a growing black
 * curtain. While a sub-screen is active, painting and updates go to it, and any input starts its
 * exit. Once it has finished, the menu slides back in.
 */
package valrotec;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenu implements GameScreen
{
	private int width = 0;
	private int height = 0;

	private Image selectedImage = null;
	private Image unselectedImage = null;
	private Midlet midlet = null;

	private int itemWidth = 0;
	private int itemHeight = 0;
	private int menuX = 0;
	private int menuY = 0;

	/**
	 * A value of -1, used in touch mode, highlights no row. Keys move it within 0 to 4.
	 */
	private int selectedIndex = 0;
	private static int fontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight();

	/**
	 * Horizontal offset of each row from menuX. Even rows sit left of it (negative) and odd rows
	 * sit right (positive), and 0 means the row is in place.
	 */
	private int[] offsets = new int[5];

	private boolean entering = true;
	private boolean moving = false;
	private boolean titleSliding = true;
	private boolean titleExpanding = false;
	private int titleOffset = 0;

	private String[] labels = new String[5];

	/**
	 * Code from 1 to 9 that performAction runs once the slide-out ends. 0 means nothing is
	 * pending.
	 */
	private int pendingAction = 0;
	private boolean alternateMenu = false;
	private Image leftImage = null;
	private Image rightImage = null;

	private boolean initialized = false;

	/**
	 * Set by the constructor so other screens, such as the language list, can refresh this menu's
	 * labels.
	 */
	public static MainMenu instance = null;

	private AboutScreen aboutScreen = null;
	private StatsScreen statsScreen = null;
	private ScoreScreen scoreScreen = null;
	private Screen activeScreen = null;
	private boolean closing = false;
	private boolean scoresAfterGame = false;

	public MainMenu(Midlet m)
	{
		midlet = m;
		if (GameGraphics.touchMode)
			selectedIndex = -1;

		instance = this;
		aboutScreen = new AboutScreen(this);
		statsScreen = new StatsScreen(this);
		scoreScreen = new ScoreScreen(this);
	}

	public final void showScoresAfterGame()
	{
		scoresAfterGame = true;
	}

	public final void showNotify()
	{
		// Layout and image setup run only on the first call.
		if (initialized)
			return;

		width = GameGraphics.screenWidth;
		height = GameGraphics.screenHeight;

		GameGraphics.initialize(width, height);

		// In touch mode the pressed image marks the chosen row. Otherwise the two images swap
		// roles.
		if (GameGraphics.touchMode)
		{
			selectedImage = GameGraphics.buttonPressed;
			unselectedImage = GameGraphics.button;
		}
		else
		{
			selectedImage = GameGraphics.button;
			unselectedImage = GameGraphics.buttonPressed;
		}

		// For a 240 by 320 screen this gives itemWidth 180, itemHeight 45, menuX 30 and menuY (320
		// - 225) * 3 / 4 = 71.
		itemWidth = (width * 3) / 4;
		itemHeight = height / 7;
		menuX = (width - itemWidth) / 2;
		menuY = (height - ((5 * itemHeight))) * 3 / 4;

		for (int i = 0; i < 5; i++)
		{
			if (i % 2 == 0)
				offsets[i] = -width;
			else
				offsets[i] = width;
		}

		labels[0] = LanguageStrings.langText27;
		labels[1] = LanguageStrings.langText28;
		labels[2] = LanguageStrings.langText10;
		labels[3] = LanguageStrings.langText30;
		labels[4] = LanguageStrings.langText31;

		leftImage = GameGraphics.reversLogo;
		rightImage = GameGraphics.trisLogo;

		initialized = true;

		// The title logos start one full width out of place and slide in through titleOffset.
		titleOffset = width;
	}

	private boolean curtainFalling = false;
	private int curtainHeight = 5;
	private boolean exitSignalled = false;

	public final void update()
	{
		GameGraphics.updateClouds();

		if (curtainFalling)
		{
			// The height grows as 2h + 1 from 0, giving 1, 3, 7, 15 and so on. With a height of
			// 320 it passes 1600 at 2047, on the eleventh update. exitSignalled makes the release
			// and notifyDestroyed happen only once.
			curtainHeight = curtainHeight << 1;
			curtainHeight += 1;
			if (curtainHeight > Midlet.sHeight * 5)
			{
				if (!exitSignalled)
				{
					System.out.println("NOTIFY DESTROYED");
					SoundManager.instance.release();
					midlet.notifyDestroyed();
					exitSignalled = true;
				}
			}

		}

		if (entering)
		{
			for (int i = 0; i < 5; i++)
			{
				// Integer halving moves toward zero and truncates, so -1 / 2 becomes 0. An offset
				// of 240 reaches zero in eight updates. Clearing moveDone lets the next slide-out
				// trigger performAction.
				offsets[i] /= 2;
				if (offsets[i] == 0)
				{
					entering = false;
					moveDone = false;
				}
			}
		}
		if (titleSliding)
		{
			titleOffset /= 2;
			if (titleOffset == 0)
				titleSliding = false;
		}

		if (moving)
		{
			for (int i = 0; i < 5; i++)
			{
				if (i % 2 == 0)
				{
					if (offsets[i] > -width)
					{
						// Even rows move as (o - 1) * 2, going 0, -2, -6, -14 and so on. With a
						// width of 240, they pass -width at -254 on the seventh update. moveDone
						// makes performAction run once, even though every row crosses on the same
						// update.
						offsets[i]--;
						offsets[i] <<= 1;
						if ((offsets[i] <= -width) && (!moveDone))
						{
							moveDone = true;
							moving = false;
							performAction();
						}
					}
				}
				else
				{
					if (offsets[i] < width)
					{
						offsets[i]++;
						offsets[i] <<= 1;
						if ((offsets[i] >= width) && (!moveDone))
						{
							moveDone = true;
							moving = false;
							performAction();
						}
					}
				}
			}
		}

		if (titleExpanding)
		{
			titleOffset++;
			// The title moves as (t + 1) * 2 until it passes width, so it slides back out while
			// the rows leave.
			titleOffset <<= 1;
			if (titleOffset> width)
			{
				titleExpanding = false;
			}
		}

		if (activeScreen != null)
		{
			activeScreen.update();
			// closing is set by input. When the sub-screen reports finished, the menu slides back
			// in. After a game's score screen, the next scene is the game again.
			if (closing)
			{
				if (activeScreen.isFinished())
				{
					closing = false;
					activeScreen = null;
					entering = true;
					titleSliding = true;

					if (scoresAfterGame)
					{
						scoresAfterGame = false;
						MainCanvas.instance.setNextScene(GameCanvas.getInstance());
					}

				}
			}
		}

	}

	public final void paint(Graphics g)
	{

		// During exit a black band of curtainHeight is painted at the top, and the rest of the scene
		// is clipped below it.
		if (curtainFalling)
		{
			g.setClip(0, 0, width, curtainHeight);
			g.setColor(0);
			g.fillRect(0, 0, width, curtainHeight);
			g.setClip(0, curtainHeight, width, height - curtainHeight);
		}

		GameGraphics.drawSky(g);
		GameGraphics.drawBackClouds(g);
		GameGraphics.drawForeClouds(g);

		if (activeScreen == null)
		{
			for (int i = 0; i < 5; i++)
			{
				// An empty label marks the blank row of the alternate menu. It is neither drawn
				// nor hit-tested.
				if (labels[i].length() > 0)
				{
					// The source region uses selectedImage's size for both images. Odd rows are
					// mirrored horizontally.
					g.drawRegion((selectedIndex == i ? selectedImage : unselectedImage),
						0, 0, selectedImage.getWidth(), selectedImage.getHeight(),
						(i % 2 == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR),
						menuX + offsets[i], menuY + i * itemHeight, Graphics.TOP | Graphics.LEFT);

					g.setFont(GameGraphics.boldLargeFont);
					g.setColor(0x606060);

					// A grey copy drawn one pixel right and down acts as a shadow under the white
					// text. The text is vertically centred in the row, then shifted by
					// largeFontGap.
					g.drawString(labels[i], menuX + itemWidth / 2 + offsets[i] + 1,
						menuY + i * itemHeight + itemHeight / 2 - fontHeight / 2 + 1 + GameGraphics.largeFontGap, Graphics.HCENTER | Graphics.TOP);

					g.setColor(0xFFFFFF);

					g.drawString(labels[i], menuX + itemWidth / 2 + offsets[i],
						menuY + i * itemHeight + itemHeight / 2 - fontHeight / 2 + GameGraphics.largeFontGap, Graphics.HCENTER | Graphics.TOP);
				}
			}

			// As titleOffset shrinks to 0, leftImage comes in from the right and rightImage from
			// the left. The bottom text rises from below.
			g.drawImage(leftImage, titleOffset, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(rightImage, width / 4 - titleOffset, (leftImage.getHeight() * 3) / 4, Graphics.LEFT | Graphics.TOP);

			g.setFont(GameGraphics.plainMediumFont);
			g.setColor(0x808080);
			g.drawString(LanguageStrings.langText50, width / 2 + 1, height - 2 + titleOffset, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(0xFFFFFF);
			g.drawString(LanguageStrings.langText50, width / 2, height - 3 + titleOffset, Graphics.BOTTOM | Graphics.HCENTER);
		}

		if (activeScreen != null)
		{
			activeScreen.paint(g);
		}

	}

	private void performAction()
	{
		switch (pendingAction)
		{
		case 1:
			// Reset main menu.
			labels[0] = LanguageStrings.langText27;
			labels[1] = LanguageStrings.langText28;
			labels[2] = LanguageStrings.langText10;
			labels[3] = LanguageStrings.langText30;
			labels[4] = LanguageStrings.langText31;
			alternateMenu = false;
			entering = true;
			for (int i = 0; i < 5; i++)
			{
				// Rows are placed five widths out, so the slide-in takes longer. From 1200,
				// halving reaches zero after eleven updates.
				offsets[i] = i % 2 == 0 ? -width * 5 : width * 5;
			}
			selectedIndex = GameGraphics.touchMode ? -1 : 0;
			break;

		case 2:
			// Show alternate menu.
			labels[0] = LanguageStrings.langText33;
			labels[1] = LanguageStrings.langText34;
			labels[2] = LanguageStrings.langText35;
			labels[3] = "";
			labels[4] = LanguageStrings.langText36;
			alternateMenu = true;
			entering = true;
			for (int i = 0; i < 5; i++)
			{
				offsets[i] = i % 2 == 0 ? -width * 5 : width * 5;
			}
			selectedIndex = GameGraphics.touchMode ? -1 : 0;
			break;

		case 3:
			// Exit selected.
			if (!curtainFalling)
			{
				// The high scores and stats are saved once, since curtainFalling blocks a repeat.
				// Resetting curtainHeight to 0 starts the doubling sequence in update.
				HighScores.instance.save();
				GameStats.instance.save();
				curtainFalling = true;
				curtainHeight = 0;
			}
			break;

		case 4:
			// About selected.
			selectedIndex = GameGraphics.touchMode ? -1 : 0;
			activeScreen = aboutScreen;

			activeScreen.reload();
			break;

		case 5:
			// Start game selected.
			GameCanvas.getInstance().applySettings(false);
			MainCanvas.instance.setNextScene(GameCanvas.getInstance());
			break;

		case 6:
			// Statistics selected.
			selectedIndex = GameGraphics.touchMode ? -1 : 0;
			activeScreen = statsScreen;
			activeScreen.reload();
			break;

		case 7:
			// High scores.
			selectedIndex = GameGraphics.touchMode ? -1 : 0;
			activeScreen = scoreScreen;
			HighScores.lastInsertedRank = -1;
			activeScreen.reload();
			break;

		case 8:
			// Options selected.
			selectedIndex = GameGraphics.touchMode ? -1 : 0;
			// Options is a separate displayable, so the scene loop is stopped. loadInfo resets the
			// rows, so they slide in again on return.
			MainCanvas.instance.showDisplayable(OptionsMenu.getScreen());
			MainCanvas.instance.stopLoop();
			loadInfo();
			break;

		case 9:
			// Continue game.
			GameCanvas.getInstance().applySettings(true);
			MainCanvas.instance.setNextScene(GameCanvas.getInstance());
			break;
		}
	}

	public final void pointerPressed(int x, int y)
	{
	}

	public final void pointerReleased(int x, int y)
	{
		// Input is ignored while the rows are sliding.
		if (entering || moving)
			return;

		if (activeScreen != null)
		{
			// While a sub-screen is shown, any tap starts its exit, unless it is still animating.
			if (!activeScreen.isAnimating())
			{
				activeScreen.startExit();
				closing = true;
			}
			return;
		}

		{
			for (int i = 0; i < 5; i++)
			{
				if (labels[i].length() > 0)
				{
					// The hit box follows the row's current offset. The strict comparisons exclude
					// its edges.
					if ((x > menuX + offsets[i]) && (y > menuY + i * itemHeight) && (x < (menuX + offsets[i] + itemWidth)) && (y < (menuY + i * itemHeight + itemHeight)))
					{
						SoundManager.instance.play("/sfx/menu-select.amr");
						selectedIndex = i;
						selectItem();
						return;
					}
				}
			}
		}
	}

	public final void pointerDragged(int x, int y)
	{
	}

	/**
	 * Set once performAction has fired for a slide-out, and cleared when the next slide-in
	 * finishes.
	 */
	private boolean moveDone = false;

	private void selectItem()
	{
		// Rows that only swap label sets leave the title in place, because they do not set
		// titleExpanding. An index of -1, or the blank alternate row, starts nothing.
		if (!alternateMenu)
		{
			switch (selectedIndex)
			{
			case 0:
				pendingAction = 5;
				moving = true;
				titleExpanding = true;
				break;

			case 1:
				pendingAction = 7;
				moving = true;
				titleExpanding = true;
				break;

			case 2:
				pendingAction = 8;
				moving = true;
				titleExpanding = true;
				break;

			case 3:
				pendingAction = 2;
				moving = true;
				break;

			case 4:
				pendingAction = 3;
				titleExpanding = true;
				moving = true;
				System.out.println("Start EXIT");
				break;
			}
		}
		else
		{
			switch (selectedIndex)
			{
			case 0:
				pendingAction = 9;
				moving = true;
				titleExpanding = true;
				break;

			case 1:
				pendingAction = 6;
				moving = true;
				titleExpanding = true;
				break;

			case 2:
				pendingAction = 4;
				moving = true;
				titleExpanding = true;
				break;

			case 3:
				break;

			case 4:
				pendingAction = 1;
				moving = true;
				break;
			}
		}
	}

	public final void keyPressed(int keyCode)
	{
		if (entering || moving)
			return;

		if (activeScreen != null)
		{
			if (!activeScreen.isAnimating())
			{
				activeScreen.startExit();
				closing = true;
			}
			return;
		}

		// Either this key code or the 5 key selects the highlighted row.
		if (keyCode == -5 || keyCode == Canvas.KEY_NUM5)
		{
			SoundManager.instance.play("/sfx/menu-select.amr");
			selectItem();
		}

		if (keyCode == -1 || keyCode == Canvas.KEY_NUM2)
		{
			// The index wraps within 0 to 4 and skips one empty row, which is enough because at
			// most one label is empty. In the alternate set, moving up from 4 lands on 3, which is
			// blank, so it goes to 2. From -1 in touch mode, up gives -2 + 5 = 3 and down gives 0.
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex += 5;

			if (labels[selectedIndex].length() == 0)
			{
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex += 5;
			}

		}

		if (keyCode == -2 || keyCode == Canvas.KEY_NUM8)
		{
			selectedIndex++;
			if (selectedIndex > 4)
				selectedIndex -= 5;

			if (labels[selectedIndex].length() == 0)
			{
				selectedIndex++;
				if (selectedIndex > 4)
					selectedIndex -= 5;
			}
		}
	}

	/**
	 * Puts rows one width off screen. If scoresAfterGame is set, it opens the score screen straight
	 * away with no slide-in.
	 */
	public final void loadInfo()
	{
		for (int i = 0; i < 5; i++)
		{
			if (i % 2 == 0)
				offsets[i] = -width;
			else
				offsets[i] = width;
		}

		// On the way back from a game, the score screen is shown at once, and the title state is
		// left as it was.
		if (scoresAfterGame)
		{
			activeScreen = scoreScreen;
			activeScreen.reload();
			entering = false;
			moving = false;
		}
		else
		{
			entering = true;
			moving = false;
			pendingAction = 0;

			titleOffset = width;
			titleSliding = true;
			titleExpanding = false;
		}

		selectedIndex = GameGraphics.touchMode ? -1 : 0;
	}

	public final void refreshLabels()
	{
		// Relabels whichever set is showing, for example after a language change, without moving
		// the rows.
		if (!alternateMenu)
		{
			labels[0] = LanguageStrings.langText27;
			labels[1] = LanguageStrings.langText28;
			labels[2] = LanguageStrings.langText10;
			labels[3] = LanguageStrings.langText30;
			labels[4] = LanguageStrings.langText31;
		}
		else
		{
			labels[0] = LanguageStrings.langText33;
			labels[1] = LanguageStrings.langText34;
			labels[2] = LanguageStrings.langText35;
			labels[3] = "";
			labels[4] = LanguageStrings.langText36;
		}
	}

}
