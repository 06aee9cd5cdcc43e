/*
 * Entry point: the first startApp detects the platform, puts a full screen canvas on the display,
 * records the screen size as portrait unless orientation is locked, builds the shared screens and
 * stores, and then either opens the language menu when no language is saved or starts the loop on
 * the intro. Later startApp calls only resume the canvas, pauseApp hides it, and destroyApp stops
 * the loop and releases sound.
 */
package valrotec;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	public static Midlet instance = null;
	private MainCanvas canvas = null;

	public static int sWidth = 0;		//screen width
	public static int sHeight = 0;		//screen height

	/**
	 * startApp can run again after pauseApp, so this keeps setup to the first call.
	 */
	private static boolean firstStart = true;

	public Midlet()
	{
		super();
	}

	public void startApp() {

		if (firstStart) {

			instance = this;

			GameGraphics.detectPlatform();

			canvas = new MainCanvas();
			canvas.setFullScreenMode(true);

			Display.getDisplay(this).setCurrent(canvas);

			sWidth = canvas.getWidth();
			sHeight = canvas.getHeight();

			//Use portrait dimensions unless landscape is allowed
			if (!MainCanvas.lockOrientation) {
				if (sWidth > sHeight) {
					int temp = sWidth;
					sWidth = sHeight;
					sHeight = temp;
				}
			}

			// The size must be stored before the screens below are built, since IntroScreen's
			// constructor reads it.
			GameGraphics.screenWidth = sWidth;
			GameGraphics.screenHeight = sHeight;

			System.out.println("Screen size : "+sWidth+" x "+sHeight);

			HighScores.instance = new HighScores();

			GameStats.instance = new GameStats();
			Achievements.instance = new Achievements();
			IntroScreen intro = new IntroScreen();
			new MainMenu(this);
			new GameCanvas(this);

			// Building the options menu loads the saved options, which sets languageIndex before
			// the check below.
			OptionsMenu.getInstance();

			if (OptionsMenu.languageIndex < 0) {

				LanguageMenu.getInstance().prepare(false);
				MainCanvas.instance.showDisplayable(LanguageMenu.getScreen());
			} else {
				canvas.setNextScene(intro);
				canvas.startLoop();

				LanguageStrings.loadSelectedLanguage();
				OptionsMenu.getInstance().refreshItems();
			}

			firstStart = false;

		} else {

			MainCanvas.instance.showNotify();
		}
	}

	public void pauseApp() {

		System.out.println("App paused");

		MainCanvas.instance.hideNotify();
	}

	public void destroyApp(boolean unconditional) {

		MainCanvas.instance.stopLoop();

		try { Thread.sleep(200); } catch (Exception e) {}

		if (SoundManager.instance != null) {
			SoundManager.instance.release();
		}

		System.gc();
	}
}
