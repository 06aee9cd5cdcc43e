/*
 * Builds and holds every shared image, font and layout size for the game as static state, sized to
 * the screen, and animates a layer of drifting clouds over a sky background. detectPlatform should
 * run before initialize, because initialize reads the font and layout flags it sets. Once
 * initialize has set screenWidth, screenHeight and cloudSize, callers can use updateClouds to move
 * the clouds each frame, and drawSky, drawBackClouds and drawForeClouds to paint them. initialize
 * also creates the shared SoundManager and loads the sound effects. It does all of this work only
 * once per run.
 */
package valrotec;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

	public final class GameGraphics 
	{
		public static Image redlineTop = null;
		public static Image redlineMid = null;
		public static Image redlineBot = null;
		
		/**
		 * Six copies of the resized tile, each tinted a different color in initialize, so a tile
		 * can be drawn by index without tinting at draw time.
		 */
		public static Image[] tileTints = new Image[6];
		/**
		 * Indices 0 to 3 hold the back clouds and 4 to 7 the fore clouds. updateClouds,
		 * drawBackClouds, drawForeClouds and the load order in initialize all depend on this
		 * split.
		 */
		public static Image[] clouds    = new Image[8];
		
		public static Image tile         = null;
		public static Image skyGradient  = null;
		public static Image flare        = null;
		public static Image flareSmall   = null;
		public static Image[] selections = new Image[5];
		public static Image selectionGreen = null;

		public static Image shuffleIcon  = null;
		public static Image pauseIcon    = null;
		public static Image restartIcon  = null;
		public static Image optionsIcon  = null;
		public static Image menuIcon     = null;
		
		public static Image arrowIcon    = null;
		public static Image handIcon     = null;

		public static Image button        = null;
		public static Image buttonPressed = null;

		public static Image reversLogo = null;
		public static Image trisLogo   = null;
		
		/**
		 * Top-left positions of the clouds, in the same order as the clouds array. They are first
		 * seeded in initialize and then moved by updateClouds.
		 */
		private static int[] cloudX = new int[8];
		private static int[] cloudY = new int[8];
		
		static int screenWidth    = 0;
		static int screenHeight   = 0;

		/**
		 * Edge length of every cloud image and the distance used to place clouds just off screen.
		 * It is set to screenHeight / 9.
		 */
		private static int cloudSize   = 0;
		
		/**
		 * Set only at the end of initialize, so later calls to initialize return at once.
		 */
		private static boolean initialized = false;
		
		/**
		 * These gaps stay 0 unless compactLayout was set by detectPlatform before initialize ran.
		 */
		public static int smallFontGap  = 0;
		public static int mediumFontGap = 0;
		public static int largeFontGap  = 0;
		public static int tileSize      = 0;
		public static int iconSize      = 0;

		public final static Font boldLargeFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		/**
		 * Not final, because initialize may swap both medium fonts for small ones when
		 * useSmallFonts is set.
		 */
		public        static Font boldMediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		public final static Font boldSmallFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

		public final static Font plainLargeFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		public        static Font plainMediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		public final static Font plainSmallFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		public static boolean isNokia = false;
		
		private static boolean useSmallFonts = false;
		private static boolean compactLayout = false;
		public static boolean isSamsungC330 = false;

		public static boolean isBlackberry9790 = false;
		public static boolean touchMode = false;

		/**
		 * Moves back clouds 1 pixel and fore clouds 3 pixels to the right on each call, which
		 * gives a parallax effect. A cloud that passes the right edge wraps to a new random spot
		 * left of the screen. This needs initialize to have run first, because cloudSize and
		 * screenWidth start at 0.
		 */
		public static void updateClouds()
		{
			for (int i = 0; i < 8; i++)
			{
				if (i < 4)
					cloudX[i]++;
				else
					cloudX[i] += 3;
					
				if (cloudX[i] > screenWidth)
				{
					// The random extra gap spreads out re-entries. For example, with cloudSize 35
					// the cloud restarts at -35 minus a value drawn from 0 to 70, so it is fully
					// off screen and stays hidden for some frames.
					cloudX[i] = -cloudSize - Utils.randomInRange(0, cloudSize << 1);
					cloudY[i] = Utils.randomInRange(-cloudSize, screenHeight);
				}
			}
		}
		
		/**
		 * Paints the prebuilt dithered gradient in high-quality mode. Otherwise it fills the whole
		 * screen with one flat blue, which needs no image.
		 */
		public static void drawSky(Graphics g)
		{
			if (OptionsMenu.hqGraphicsOn)
			{
				g.drawImage(skyGradient, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setColor(0x4694ED);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}

		}
		
		/**
		 * The clouds still move in updateClouds while this draws nothing, so their positions stay
		 * current if high-quality mode is switched back on.
		 */
		public static void drawBackClouds(Graphics g)
		{
			if (!OptionsMenu.hqGraphicsOn)
				return;

			for (int i = 0; i < 4; i++)
				g.drawImage(clouds[i], cloudX[i], cloudY[i], Graphics.TOP | Graphics.LEFT);
		}

		public static void drawForeClouds(Graphics g)
		{
			if (!OptionsMenu.hqGraphicsOn)
				return;

			for (int i = 4; i < 8; i++)
				g.drawImage(clouds[i], cloudX[i], cloudY[i], Graphics.TOP | Graphics.LEFT);
		}
		
		/**
		 * Sets device flags from the microedition.platform system property by substring matching.
		 * A match only ever sets a flag to true. When the property is absent, every flag keeps its
		 * default.
		 */
		public static void detectPlatform()
		{
			String vm = System.getProperty("microedition.platform");
			
			if (vm == null)
				return;
			    		
			if (vm.indexOf("Blackberry9790") >= 0)
				GameGraphics.isBlackberry9790 = true;

			if ( (vm.indexOf("SAMSUNG") >= 0) && (vm.indexOf("B3410") >= 0) )
				useSmallFonts = true;
			    
			if ( (vm.indexOf("SAMSUNG") >= 0) && (vm.indexOf("S5620") >= 0) )
				useSmallFonts = true;

			if ( (vm.indexOf("SAMSUNG") >= 0) && (vm.indexOf("C3510") >= 0) )
				useSmallFonts = true;

			if ( (vm.indexOf("SAMSUNG") >= 0) && (vm.indexOf("C330") >= 0) )
				isSamsungC330 = true;

			// Nokia devices get small fonts and the compact layout, which also turns on the font
			// gaps in initialize.
			if (vm.indexOf("Nokia") >= 0)
			{
				useSmallFonts = true;
				compactLayout = true;
				isNokia = true;
			}
		}
		
		/**
		 * Sets every size from w and h, builds all images and loads the sound effects, in that
		 * order.
		 */
		public static void initialize(int w, int h)
		{
			if (initialized)
				return;
			
			// Small fonts are forced when the medium font is tall for the screen. For example, a
			// 27-pixel font on a 320-pixel screen gives 0.0844, which is over 0.084. This test
			// uses Midlet.sHeight, not the h parameter.
			if ((float) Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() / Midlet.sHeight > 0.084f)
			{
				useSmallFonts = true;
			}
			
			if (useSmallFonts)
			{
				boldMediumFont  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,  Font.SIZE_SMALL);
				plainMediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			}
			
			if (compactLayout)
			{
				// For example, a font 16 pixels high gives a gap of 16 / 5 - 1 = 2.
				smallFontGap  = (plainSmallFont.getHeight() / 5) - 1;
				mediumFontGap = (plainMediumFont.getHeight() / 5) - 1;
				largeFontGap  = (plainLargeFont.getHeight() / 5) - 1;
			}

			screenWidth  = w;
			screenHeight = h;

			// The tile fits a 7 by 11 grid and is capped at 64. For example, 240x320 gives min(34,
			// 29) = 29. A screen of 480x800 gives min(68, 72) = 68, which is then capped to 64.
			tileSize = Math.min(screenWidth / 7, screenHeight / 11);
			tileSize = Math.min(tileSize, 64);

			final int flareSize = screenHeight / 9;
			final int flareSmallSize = screenHeight / 11;

			cloudSize   = screenHeight / 9;
		
			// Clouds start scattered across the screen and just above or left of it, so the first
			// frame is not empty.
			for (int i = 0; i < 8; i++)
			{
				cloudX[i] = Utils.randomInRange(-cloudSize, screenWidth);
				cloudY[i] = Utils.randomInRange(-cloudSize, screenHeight);
			}
		
			// One catch covers every image load below. If one resource fails, the images after it
			// stay null, but the sounds still load and initialized still becomes true.
			try
			{				
				tile = Image.createImage("/tile.png");
				
				tile = ImageUtils.resizeImage(tile, tileSize, tileSize, true);
				
				tileTints[0] = ImageUtils.tintWithColor(tile, 0x67C067, true); // green
				tileTints[1] = ImageUtils.tintWithColor(tile, 0xBD5E5E, true); // red
				tileTints[2] = ImageUtils.tintWithColor(tile, 0xC572C5, true); // magenta
				tileTints[3] = ImageUtils.tintWithColor(tile, 0x5E51B7, true); // blue
				tileTints[4] = ImageUtils.tintWithColor(tile, 0xE3E35E, true); // yellow
				tileTints[5] = ImageUtils.tintWithColor(tile, 0x808080, true); // grey

				// Vertical sky gradient, dithered by picking a nearby row at random for every pixel
				final int width  = screenWidth;
				final int height = screenHeight;
				final int bottomColor = 0xA0D7FE;
				final int topColor    = 0x0060E1;
				final int offset = 4;

				int endR = (bottomColor  >> 16) & 0xFF;
				int endG = (bottomColor  >> 8)  & 0xFF;
				int endB = (bottomColor  >> 0)  & 0xFF;
				int startR = (topColor    >> 16) & 0xFF;
				int startG = (topColor    >> 8)  & 0xFF;
				int startB = (topColor    >> 0)  & 0xFF;

				int[] argb = new int[height * width];

				int[] trgb = new int[height];

				Random random = new Random();

				int x, y, c, t;

				// Row colors are computed once per row and then copied into pixels. Each product
				// stays within int range, because 255 × 65536 is under 2^31.
				for(y = 0; y < height; y++)
				{
					// t is y / height in 16.16 fixed point. Row 0 gets topColor's components
					// and the last row nearly reaches bottomColor.
					t = (y << 16) / height;
					c = 0xFF000000 |
							(((startR + (((endR - startR) * t) >> 16)) & 0xFF) << 16) |
							(((startG + (((endG - startG) * t) >> 16)) & 0xFF) << 8) |
							(((startB + (((endB - startB) * t) >> 16)) & 0xFF) << 0);
					trgb[y] = c;
				}

				// Each pixel takes the color of a row up to 4 above or below it, clamped at the
				// edges. This hides banding at the cost of a full width × height int buffer.
				for(y = 0; y < height; y++)
				{
					int off = y * width;

					for(x = 0; x < width; x++)
					{
						int srcY = y + (random.nextInt(offset * 2 + 1) - offset);
						if (srcY < 0) srcY = 0;
						if (srcY >= height) srcY = height - 1;
            
						c = trgb[srcY];
						argb[off + x] = c;
					}
				}

				// The array is treated as opaque, so the high byte set in every pixel is not used.
				skyGradient = Image.createRGBImage(argb, width, height, false);
				
				Image flareSource = Image.createImage("/flare.png");
				
				// Both flares are twice as wide as they are tall, at 1/9 and 1/11 of the screen
				// height.
				flare = ImageUtils.resizeImage(flareSource, flareSize << 1, flareSize, true);
				
				flareSmall = ImageUtils.resizeImage(flareSource, flareSmallSize << 1, flareSmallSize, true);
				
				Image selectionTileSource = Image.createImage("/selection.png");
			
				// Five selection frames, from 2 pixels smaller to 2 pixels larger than a tile. The
				// middle one stays untinted.
				selections[0] = ImageUtils.resizeImage(selectionTileSource, tileSize - 2, tileSize - 2, true);
				selections[1] = ImageUtils.resizeImage(selectionTileSource, tileSize - 1, tileSize - 1, true);
				selections[2] = ImageUtils.resizeImage(selectionTileSource, tileSize, tileSize, true);
				selections[3] = ImageUtils.resizeImage(selectionTileSource, tileSize + 1, tileSize + 1, true);
				selections[4] = ImageUtils.resizeImage(selectionTileSource, tileSize + 2, tileSize + 2, true);

				// selectionGreen must be made here, from the untinted largest frame, because the
				// next lines replace selections[4] with a tinted copy.
				selectionGreen = ImageUtils.tintImage(selections[4], 128, 255, 128, true);
				
				selections[0] = ImageUtils.tintImage(selections[0], 255, 255, 128, true);
				selections[1] = ImageUtils.tintImage(selections[1], 255, 255, 192, true);
				selections[3] = ImageUtils.tintImage(selections[3], 192, 255, 255, true);
				selections[4] = ImageUtils.tintImage(selections[4], 128, 255, 255, true);
				
				
				clouds[0] = Image.createImage("/back-cloud-1.png");
				clouds[1] = Image.createImage("/back-cloud-2.png");
				clouds[2] = Image.createImage("/back-cloud-3.png");
				clouds[3] = Image.createImage("/back-cloud-4.png");
				
				clouds[4] = Image.createImage("/fore-cloud-1.png");
				clouds[5] = Image.createImage("/fore-cloud-2.png");
				clouds[6] = Image.createImage("/fore-cloud-3.png");
				clouds[7] = Image.createImage("/fore-cloud-4.png");
				
	
				clouds[0] = ImageUtils.resizeImage(clouds[0], cloudSize, cloudSize, true);
				clouds[1] = ImageUtils.resizeImage(clouds[1], cloudSize, cloudSize, true);
				clouds[2] = ImageUtils.resizeImage(clouds[2], cloudSize, cloudSize, true);
				clouds[3] = ImageUtils.resizeImage(clouds[3], cloudSize, cloudSize, true);
				clouds[4] = ImageUtils.resizeImage(clouds[4], cloudSize, cloudSize, true);
				clouds[5] = ImageUtils.resizeImage(clouds[5], cloudSize, cloudSize, true);
				clouds[6] = ImageUtils.resizeImage(clouds[6], cloudSize, cloudSize, true);
				clouds[7] = ImageUtils.resizeImage(clouds[7], cloudSize, cloudSize, true);
				
				redlineBot = Image.createImage("/redline-bot.png");
				redlineMid = Image.createImage("/redline-mid.png");
				redlineTop = Image.createImage("/redline-top.png");

				redlineBot = ImageUtils.resizeImage(redlineBot, tileSize, tileSize, true);
				redlineMid = ImageUtils.resizeImage(redlineMid, tileSize, tileSize, true);
				redlineTop = ImageUtils.resizeImage(redlineTop, tileSize, tileSize / 2, true);
				
				// The button is three quarters of the screen wide and one seventh tall. A narrower
				// button, 256 pixels or less, starts from the smaller source image.
				int bw = (screenWidth * 3) / 4;
				int bh = screenHeight / 7;
				
				Image bb = null;
				
				if (bw <= 256)
					bb = Image.createImage("/button-low.png");
				else
					bb = Image.createImage("/button.png");
				
				Image buttonBase = ImageUtils.resizeImage(bb, bw, bh, true);
				button = ImageUtils.tintWithColor(buttonBase, 0x70BE28, true);
				
				buttonPressed = ImageUtils.tintWithColor(buttonBase, 0xE2D726, true);
				
				if (screenWidth <= 240)
					reversLogo = Image.createImage("/revers-low.png");
				else
					reversLogo = Image.createImage("/revers.png");
				
				// The logo keeps a fixed height-to-width ratio of 0.233 at full screen width. For
				// example, at a width of 240 it is 55 pixels tall.
				reversLogo = ImageUtils.resizeImage(reversLogo, screenWidth, (int)(screenWidth * 0.233f), true);

				if ((screenWidth / 2) <= 120)
					trisLogo   = Image.createImage("/tris-low.png");
				else
					trisLogo   = Image.createImage("/tris.png");
				
				trisLogo = ImageUtils.resizeImage(trisLogo, screenWidth / 2, screenWidth / 8, true);
				
				// The in-game pause and shuffle icons use width / 7. The menu icons use the larger
				// width / 5, which is also kept in the public iconSize.
				final int iconSizeSmall = screenWidth / 7;

				pauseIcon   = Image.createImage("/ingame-pause.png");
				pauseIcon = ImageUtils.resizeImage(pauseIcon, iconSizeSmall, iconSizeSmall, true);

				shuffleIcon = Image.createImage("/ingame-shuffle.png");
				shuffleIcon = ImageUtils.resizeImage(shuffleIcon, iconSizeSmall, iconSizeSmall, true);

				iconSize = screenWidth / 5;
				
				restartIcon = Image.createImage("/ing-restart.png");
				optionsIcon = Image.createImage("/ing-options.png");
				menuIcon    = Image.createImage("/ing-menu.png");

				restartIcon = ImageUtils.resizeImage(restartIcon, iconSize, iconSize, true);
				optionsIcon = ImageUtils.resizeImage(optionsIcon, iconSize, iconSize, true);
				menuIcon    = ImageUtils.resizeImage(menuIcon,    iconSize, iconSize, true);

				arrowIcon = Image.createImage("/arrow.png");			
				handIcon  = Image.createImage("/hand.png");

				// fitImage leaves these alone when they already fit in a 2 × tileSize box, so
				// small sources are not enlarged.
				arrowIcon = ImageUtils.fitImage(arrowIcon, tileSize << 1, tileSize << 1, true);
				handIcon  = ImageUtils.fitImage(handIcon,  tileSize << 1, tileSize << 1, true);
				
				System.gc();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			
			// The shared SoundManager is created here only when no instance exists yet.
			if (SoundManager.instance == null)
				SoundManager.instance = new SoundManager();
				
			SoundManager.instance.load("/sfx/sndOK.amr");

			SoundManager.instance.load("/sfx/sndCancel.amr");

			SoundManager.instance.load("/sfx/phantom-in.amr");

			SoundManager.instance.load("/sfx/phantom-out.amr");

			SoundManager.instance.load("/sfx/button-sound.amr");
			SoundManager.instance.load("/sfx/error.amr");

			SoundManager.instance.load("/sfx/game-over.amr");

			SoundManager.instance.load("/sfx/shuffle.amr");
			SoundManager.instance.load("/sfx/finish.amr");
			SoundManager.instance.load("/sfx/warning.amr");
			SoundManager.instance.load("/sfx/menu-select.amr");
			
			initialized = true;
		}


	}
