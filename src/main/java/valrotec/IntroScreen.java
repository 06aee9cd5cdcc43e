/*
 * Plays the startup sequence as a state machine that update advances one frame at a time: fade the
 * background from black to white, slide the logo pieces in from the right, fade in a hint line,
 * load game graphics and sound, raise a sound choice bar, wait for the player to pick sound on or
 * off, then slide the intro left while revealing the sky, and hand over to the main menu. paint
 * reads the same state and offset fields to draw whatever each stage has reached. Input is acted
 * on only while waiting for the sound choice.
 */
package valrotec;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen implements GameScreen
{
	/**
	 * Halved each frame in state 0, and paint fills with grey 255-alpha, so the background goes
	 * from black to white in eight frames (255, 127, 63, 31, 15, 7, 3, 1, 0).
	 */
	private int alpha = 255;
	/**
	 * Only update and the two sound choice handlers change it, and the handlers act only at 7.
	 */
	private int state = 0;

	private Image logoIcon = null;
	private Image logoTextTop = null;
	private Image logoTextBottom = null;

	private Image soundOnImage = null;
	private Image soundOffImage = null;
	private Image soundIconImage = null;

	/**
	 * centerX is the pivot of the logo: the icon is placed to its left and both text images start
	 * at it.
	 */
	private int centerY = 0;
	private int centerX = 0;

	/**
	 * Also used as the icon's height when centering it on centerY.
	 */
	private int iconWidth = 0;
	private int gap = 0;

	/**
	 * Frames left in the current slide stage, reset to 5 at each stage change.
	 */
	private int stepTimer = 0;
	/**
	 * Each piece starts one screen width to the right and is halved per frame while its stage is
	 * active, so it decelerates into place.
	 */
	private int logoOffsetX = 0;
	private int logoTextOffsetX = 0;
	private int logoTextBottomOffsetX = 0;

	/**
	 * Grey level of the hint text, which is drawn only once this drops below 255; halving it in
	 * state 4 darkens the text from 127 to black on the white background.
	 */
	private int hintAlpha = 255;

	/**
	 * How far the sound bar sits below its resting place; it starts at bannerHeight, fully off the
	 * bottom edge, and halves to 0 in state 6.
	 */
	private int buttonSlide = 0;
	/**
	 * For a 320 pixel tall screen: banner 48, button 38 (48*0.8 = 38.4 truncated), margin
	 * (48-38)/2 = 5.
	 */
	private int bannerHeight = 0;
	private int buttonSize = 0;
	private int buttonMargin = 0;

	/**
	 * Grows as 2x+1 per frame in state 8 (1, 3, 7, 15, ...); on a 240 pixel wide screen it passes
	 * the width after 8 frames and the menu scene is requested.
	 */
	private int slideOffset = 0;

	public static IntroScreen instance = null;

	private String infoLine1 = "";
	private String infoLine2 = "";

	public IntroScreen() {

		centerX = (int)(Midlet.sWidth*0.35f);
		gap = (int)(Midlet.sWidth*0.01f);
		centerY = Midlet.sHeight/2;
		logoOffsetX = Midlet.sWidth;
		logoTextOffsetX = Midlet.sWidth;
		logoTextBottomOffsetX = Midlet.sWidth;

		bannerHeight = (int)(Midlet.sHeight*0.15f);
		buttonSlide = bannerHeight;
		buttonSize = (int)(bannerHeight*0.8f);
		buttonMargin = (bannerHeight-buttonSize)/2;

		// Logo images are scaled by width/350, e.g. 0.686 on a 240 pixel wide screen, keeping
		// their aspect ratio.
		float imageScale = Midlet.sWidth/350.0f;

		// A failed load is only printed, leaving that image and any later ones null and iconWidth
		// at 0.
		try {
			logoIcon = Image.createImage("/logo-ico.png");
			logoIcon = ImageUtils.fitImage(logoIcon, (int)(logoIcon.getWidth()*imageScale), (int)(logoIcon.getHeight()*imageScale), false);
			iconWidth = logoIcon.getWidth();

			logoTextTop = Image.createImage("/logo-txt-1.png");
			logoTextTop = ImageUtils.fitImage(logoTextTop, (int)(logoTextTop.getWidth()*imageScale), (int)(logoTextTop.getHeight()*imageScale), false);

			logoTextBottom = Image.createImage("/logo-txt-2.png");
			logoTextBottom = ImageUtils.fitImage(logoTextBottom, (int)(logoTextBottom.getWidth()*imageScale), (int)(logoTextBottom.getHeight()*imageScale), false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		instance = this;
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerDragged(int x, int y) {
	}

	/**
	 * The bottom banner splits into three bands: x below center minus buttonSize picks sound off,
	 * x above center plus buttonSize picks sound on, and the middle band under the sound icon is
	 * ignored; with width 240 and button 38 that is x < 82 and x > 158.
	 */
	public final void pointerReleased(int x, int y) {

		if (state == 7) {

			if (y >= Midlet.sHeight-bannerHeight) {

				if (x < (Midlet.sWidth/2)-buttonSize) {

					System.out.println("NO sound");

					OptionsMenu.soundOn = false;

					// Moving to state 8 starts the slide out on the next update.
					state++;
				} else {
					if (x > (Midlet.sWidth/2)+buttonSize) {

						System.out.println("Sound ON");

						OptionsMenu.soundOn = true;
						SoundManager.instance.playMusic();
						state++;
					}
				}
			}

		}
	}

	public final void keyPressed(int keyCode) {

		if (state == 7) {

            // The left group of codes (-3, KEY_NUM4, -6) picks sound off and the right group (-4,
            // KEY_NUM6, -7) picks it on; any other key leaves the choice open.
            if( keyCode == -3 || keyCode == Canvas.KEY_NUM4 || keyCode == -6 ) {

				System.out.println("NO sound");

				OptionsMenu.soundOn = false;

				state++;
            } else if( keyCode == -4 || keyCode == Canvas.KEY_NUM6 || keyCode == -7 ) {

				System.out.println("Sound ON");

				OptionsMenu.soundOn = true;
				SoundManager.instance.playMusic();
				state++;
            }
        }
	}

	public final void update() {

		//States: 0 fade, 1-4 logo slide-in and hint fade, 5 load resources,
		//6 sound bar slide-in, 7 wait for sound choice, 8 slide out
		switch (state) {

			case 0:

				alpha >>= 1;
				if (alpha == 0) {
					state++;
					stepTimer = 5;
				}
				break;
			// Stages 1 to 3 last five frames each and add one moving piece per stage (icon, then
			// top text, then bottom text), so the pieces arrive staggered; the icon ends up halved
			// 15 times and the top text 10.
			case 1:

				logoOffsetX >>= 1;
				stepTimer--;
				if (stepTimer <= 0) {
					stepTimer = 5;
					state++;
				}
				break;
			case 2:

				logoOffsetX >>= 1;
				logoTextOffsetX >>= 1;
				stepTimer--;
				if (stepTimer <= 0) {
					stepTimer = 5;
					state++;
				}
				break;
			case 3:

				logoOffsetX >>= 1;
				logoTextOffsetX >>= 1;
				logoTextBottomOffsetX >>= 1;
				stepTimer--;
				if (stepTimer <= 0) {
					stepTimer = 5;
					state++;
				}
				break;
			// Only the bottom text still moves here; the stage ends when the hint reaches black
			// after eight halvings rather than on the timer.
			case 4:

				logoTextBottomOffsetX >>= 1;

				hintAlpha >>= 1;
				if (hintAlpha <= 0) {
					state++;
				}
				break;
			// Runs for a single frame: loads the game graphics, the three sound bar images and the
			// music, then moves on. A failed image load is swallowed and leaves the images null.
			case 5:

				GameGraphics.initialize(Midlet.sWidth, Midlet.sHeight);

				try {

					soundOnImage = Image.createImage("/snd-yes.png");
					soundOnImage = ImageUtils.fitImage(soundOnImage, buttonSize, buttonSize, true);

					soundOffImage = Image.createImage("/snd-no.png");
					soundOffImage = ImageUtils.fitImage(soundOffImage, buttonSize, buttonSize, true);

					soundIconImage = Image.createImage("/snd-icon.png");
					soundIconImage = ImageUtils.fitImage(soundIconImage, buttonSize, buttonSize, true);
				} catch (IOException e) {
				}

				GameCanvas.getInstance().showNotify();

				SoundManager.instance.loadMusic();

				state++;
				break;
			case 6:

				// From a 48 pixel offset this takes six frames: 24, 12, 6, 3, 1, 0.
				buttonSlide >>= 1;
				if (buttonSlide <= 0) {
					System.out.println("Sound In -> Sound CHOICE");
					state++;
				}
				break;

			// State 7 has no case, so update leaves it waiting until a sound choice advances it.
			// Here the clouds keep moving in the revealed sky while the intro slides.
			case 8:

				slideOffset <<= 1;
				slideOffset ++;

				GameGraphics.updateClouds();

				if (slideOffset >  Midlet.sWidth) {
					MainCanvas.instance.setNextScene(MainMenu.instance);
				}
				break;
		}
	}

	/**
	 * Layers are drawn back to front: background, info lines, logo, hint, sound bar, choice
	 * highlight, bar images, and during the slide out a second pass for the sky.
	 */
	public final void paint(Graphics g) {

		if (state >= 8) {
			// The x translation is first reset to 0, so the shift below is exactly slideOffset
			// whatever translation the caller left.
			g.translate(-g.getTranslateX(), 0);

			g.translate(-slideOffset, 0);
			// The intro is clipped to its still-visible left part while the sky fills the right
			// part. The clip is given in the translated coordinates.
			g.setClip(slideOffset, 0, Midlet.sWidth-slideOffset, Midlet.sHeight);
		}

		int grey = 255-alpha;
		g.setColor(grey, grey, grey);

		g.fillRect(0, 0, Midlet.sWidth, Midlet.sHeight);

		g.setColor(0x0);
		g.setFont(GameGraphics.plainSmallFont);
		// Both info lines are empty until loadInfo fills them.
		g.drawString(infoLine1, 0, 0, Graphics.LEFT|Graphics.TOP);
		g.drawString(infoLine2, 0, GameGraphics.plainSmallFont.getHeight(), Graphics.LEFT|Graphics.TOP);

		if (state > 0) {

			// The icon's right edge sits two gaps left of centerX, and it is centered vertically
			// on centerY.
			g.drawImage(logoIcon, centerX-iconWidth-gap*2-logoOffsetX, centerY - (iconWidth/2), Graphics.LEFT|Graphics.TOP);
			// The two text lines are stacked with a 2*gap space between them: the top one ends at
			// centerY-gap and the bottom one starts at centerY+gap.
			g.drawImage(logoTextTop, centerX+logoTextOffsetX, centerY - gap, Graphics.BOTTOM|Graphics.LEFT);
			g.drawImage(logoTextBottom, centerX+logoTextBottomOffsetX, centerY + gap, Graphics.TOP|Graphics.LEFT);
		}

		if (hintAlpha < 255) {

			g.setColor(hintAlpha, hintAlpha, hintAlpha);
			g.setFont(GameGraphics.boldMediumFont);
			g.drawString(LanguageStrings.langText59, Midlet.sWidth >> 1, Midlet.sHeight - 5, Graphics.BOTTOM|Graphics.HCENTER);
		}

		if (state >= 6) {
			g.setColor(0xcccccc);
			// The bar is pushed down by buttonSlide, so it rises into view as state 6 halves that
			// offset.
			g.fillRect(0, Midlet.sHeight - bannerHeight + buttonSlide, Midlet.sWidth, bannerHeight);
		}

		// After the choice, a square the size of the banner is filled behind the selected side:
		// right for sound on, left for sound off.
		if (state >= 8) {
			g.setColor(0xffff);

			if (OptionsMenu.soundOn) {
				g.fillRect(Midlet.sWidth - (buttonMargin<<2) - buttonSize, Midlet.sHeight - bannerHeight, bannerHeight, bannerHeight);
			} else {
				g.fillRect((buttonMargin<<1), Midlet.sHeight - bannerHeight, bannerHeight, bannerHeight);
			}
		}

		if (state >= 6) {

			g.drawImage(soundIconImage, Midlet.sWidth >> 1, Midlet.sHeight - bannerHeight + buttonSlide + buttonMargin, Graphics.TOP|Graphics.HCENTER);

			// The off button is inset three margins from the left edge, the on button is
			// right-aligned three margins from the right edge, and the sound icon is centered.
			g.drawImage(soundOffImage, (buttonMargin<<1) + buttonMargin, Midlet.sHeight - bannerHeight + buttonSlide + buttonMargin, Graphics.TOP|Graphics.LEFT);

			g.drawImage(soundOnImage, Midlet.sWidth - (buttonMargin<<1) - buttonMargin, Midlet.sHeight - bannerHeight + buttonSlide + buttonMargin, Graphics.TOP|Graphics.RIGHT);
		}

		if (state >= 8) {

			// Second pass in screen coordinates: the clip is the right strip of width slideOffset,
			// so the sky shows through exactly where the intro has moved away.
			g.translate(-g.getTranslateX(), 0);
			g.setClip(Midlet.sWidth-slideOffset, 0, slideOffset, Midlet.sHeight);

			GameGraphics.drawSky(g);
			GameGraphics.drawBackClouds(g);
			GameGraphics.drawForeClouds(g);
		}
	}

	public final void showNotify() {}

	/**
	 * Builds a diagnostic header from the platform property, the touch mode flag, the screen size
	 * and the small, medium and large font heights.
	 */
	public final void loadInfo() {

		infoLine1 = "["+System.getProperty("microedition.platform")+"]";

		infoLine2 = "T="+(GameGraphics.touchMode?"Y":"N")+" S="+Midlet.sWidth+"x"+Midlet.sHeight+" F="+GameGraphics.plainSmallFont.getHeight()+","+GameGraphics.plainMediumFont.getHeight()+","+GameGraphics.plainLargeFont.getHeight();
	}
}
