/*
 * Builds one shared implicit List screen for choosing the interface language, with a flag icon on
 * each of six rows, and handles the choice. getScreen and getInstance both build it lazily through
 * buildList, which loads the flags into static fields, appends six rows and then constructs the
 * instance. The constructor replaces the six row labels with lines read from a UTF-8 resource.
 * prepare must be called before the screen is shown, because it decides where a selection leads.
 * On selection the index is stored in OptionsMenu and saved, the strings are reloaded and the
 * menus relabelled, and control goes back to options or on to the intro scene.
 */
package valrotec;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class LanguageMenu implements CommandListener
{
	/**
	 * Shared by getScreen and getInstance, so buildList runs once whichever is called first.
	 */
	private static Displayable cachedScreen = null;
	private static LanguageMenu instance = null;

	private List languageList = null;

	private final Command selectCommand = new Command("Select", Command.ITEM, 1);

	/**
	 * Set by prepare. When true, a choice returns to the options screen. When false, it starts the
	 * intro scene.
	 */
	private boolean backToOptions = false;

	private static Image englishFlag = null;
	private static Image frenchFlag = null;
	private static Image spanishFlag = null;
	private static Image germanFlag = null;
	private static Image russianFlag = null;
	private static Image portugueseFlag = null;

	private LanguageMenu(List list)
	{
		languageList = list;
		languageList.addCommand(selectCommand);
		languageList.setCommandListener(this);
		// The select command of an implicit list fires selectCommand, so commandAction can match
		// it by identity.
		languageList.setSelectCommand(selectCommand);

		Display d = Display.getDisplay(Midlet.instance);
		// This value is only printed. buildList computes the icon size separately.
		int bestHeight = d.getBestImageHeight(Display.LIST_ELEMENT);

		System.out.println("Best height = " + bestHeight);

		try
		{
			// Each readLine call returns the next line, so the file's first six lines must be in
			// the same order as the rows appended in buildList.
			InputStreamReader isr = new InputStreamReader(getClass().getResourceAsStream("/lang/languages.txt"), "UTF-8");

			// The flag fields are already filled here, because buildList loads them before it
			// calls this constructor.
			languageList.set(0, Utils.readLine(isr), englishFlag);
			languageList.set(1, Utils.readLine(isr), frenchFlag);
			languageList.set(2, Utils.readLine(isr), spanishFlag);
			languageList.set(3, Utils.readLine(isr), germanFlag);
			languageList.set(4, Utils.readLine(isr), russianFlag);
			languageList.set(5, Utils.readLine(isr), portugueseFlag);
			isr.close();
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}

	}

	public final void prepare(boolean newBackToOptions)
	{
		backToOptions = newBackToOptions;
		System.out.println("backToOptions = " + backToOptions);
	}

	private static Displayable buildList()
	{
		List list = new List("Language", List.IMPLICIT);

		Display d = Display.getDisplay(Midlet.instance);
		int size = d.getBestImageHeight(Display.LIST_ELEMENT);
		// Each flag is fitted into a square two pixels smaller than the best list-element height.
		// For example, a best height of 24 gives 22 by 22 icons.
		size -= 2;

		try
		{
			englishFlag = ImageUtils.fitImage(Image.createImage("/flag_06.png"), size, size, false);
			frenchFlag = ImageUtils.fitImage(Image.createImage("/flag_05.png"), size, size, false);
			spanishFlag = ImageUtils.fitImage(Image.createImage("/flag_02.png"), size, size, false);
			germanFlag = ImageUtils.fitImage(Image.createImage("/flag_03.png"), size, size, false);
			russianFlag = ImageUtils.fitImage(Image.createImage("/flag_07.png"), size, size, false);
			portugueseFlag = ImageUtils.fitImage(Image.createImage("/flag_01.png"), size, size, false);
		}
		catch (IOException ex)
		{
			// If any image fails to load, that flag and every flag after it keep their earlier
			// value. On the first build that value is null, so those rows show text only.
			ex.printStackTrace();
		}

		list.append("English", englishFlag);
		list.append("French", frenchFlag);
		list.append("Spanish", spanishFlag);
		list.append("German", germanFlag);
		list.append("Russian", russianFlag);
		list.append("Portugese", portugueseFlag);

		// This must come after the flags are loaded, since the constructor passes them to
		// List.set.
		instance = new LanguageMenu(list);
		return list;
	}

	public final static Displayable getScreen()
	{
		if (cachedScreen == null)
			cachedScreen = buildList();

		return cachedScreen;
	}

	public final static LanguageMenu getInstance()
	{
		// This tests instance rather than cachedScreen. buildList sets both, so neither accessor
		// builds the list twice.
		if (instance == null)
			cachedScreen = buildList();

		return instance;
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == selectCommand)
		{
			// The index is 0 to 5, in row order. It is stored and saved before the language
			// strings are loaded and the menus relabelled.
			OptionsMenu.languageIndex = languageList.getSelectedIndex();
			System.out.println("Language = " + OptionsMenu.languageIndex);

			OptionsMenu.getInstance().saveOptions();

			LanguageStrings.loadSelectedLanguage();

			MainMenu.instance.refreshLabels();
			// Called only for its side effect. The returned instance is not kept.
			GameCanvas.getInstance();
			OptionsMenu.getInstance().refreshItems();

			if (backToOptions)
				MainCanvas.instance.showDisplayable(OptionsMenu.getScreen());
			else
			{
				MainCanvas.instance.setNextScene(IntroScreen.instance);
				MainCanvas.instance.startLoop();
			}
		}
	}

}
