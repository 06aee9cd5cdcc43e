/*
 * Holds the static game settings and shows them as an implicit LCDUI list. The settings, five
 * lesson flags and the language index are kept as one record in the "options" record store: the
 * private constructor reads it, and saveOptions rewrites it after every toggle. buildMenu creates
 * the icons, the list and the single instance together, so the first call to either getScreen or
 * getInstance triggers it. refreshItems relabels the entries and commands in the current language,
 * and commandAction flips the flag for the selected row, saves it and relabels.
 */
package valrotec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsMenu implements CommandListener {

	/**
	 * The list built by buildMenu, cached so it is built once.
	 */
	private static Displayable screen = null;
	private static OptionsMenu instance = null;

	private List menu = null;
	private static Image speakerIcon = null;
	private static Image musicIcon = null;
	private static Image cloudIcon = null;
	private static Image pointIcon = null;
	private static Image gestureIcon = null;
	private static Image selectionIcon = null;
	private static Image languageIcon = null;
	private static Image backIcon = null;

	/**
	 * Both commands are replaced by refreshItems, and commandAction matches them by identity
	 * against these fields.
	 */
	private Command selectCommand = new Command("Select", Command.ITEM, 1);
	private Command backCommand = new Command("Back", Command.BACK, 2);

	/**
	 * Defaults apply when no record exists; if a read fails partway, the values read before the
	 * failure are kept.
	 */
	public static boolean effectsOn = true;
	public static boolean musicOn = true;
	public static boolean hqGraphicsOn = true;
	public static boolean pointAssistOn = true;
	public static boolean gestureAssistOn = true;
	public static boolean altSelectionOn = false;

	public static boolean soundOn = true;
	/**
	 * Five lesson flags, all true until a saved record says otherwise, and stored first in the
	 * record.
	 */
	public static boolean[] lessonsDue = { true, true, true, true, true };

	/**
	 * A value below 0 means no language has been chosen; startup then shows the language menu
	 * instead of the intro.
	 */
	public static int languageIndex = -1;

	/**
	 * True if any of the five lesson flags is set.
	 */
	public static boolean isAnyLessonDue() {

		if (lessonsDue[0] || lessonsDue[1] || lessonsDue[2] || lessonsDue[3] || lessonsDue[4]) {
			return true;
		}

		return false;
	}

	/**
	 * Loading the saved options happens here as a side effect, so the static flags hold saved
	 * values only after buildMenu has run once.
	 */
	private OptionsMenu(List optionsList) {

		menu = optionsList;

		menu.addCommand(selectCommand);
		menu.addCommand(backCommand);

		menu.setCommandListener(this);
		menu.setSelectCommand(selectCommand);

		try {
			RecordStore store = RecordStore.openRecordStore("options", true);

			boolean loadOptions = (store.getNumRecords() != 0);
			if (loadOptions) {
				// The settings are always kept as record 1, the only one saveOptions creates.
				byte[] byteRecord = store.getRecord(1);

				ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteRecord);
				DataInputStream dataInputStream = new DataInputStream(byteInputStream);

				try {
					// Read order must match saveOptions exactly: five lesson flags, six option
					// flags, then the language index.
					lessonsDue[0] = dataInputStream.readBoolean();
					lessonsDue[1] = dataInputStream.readBoolean();
					lessonsDue[2] = dataInputStream.readBoolean();
					lessonsDue[3] = dataInputStream.readBoolean();
					lessonsDue[4] = dataInputStream.readBoolean();

					effectsOn = dataInputStream.readBoolean();
					musicOn = dataInputStream.readBoolean();
					hqGraphicsOn = dataInputStream.readBoolean();
					pointAssistOn = dataInputStream.readBoolean();
					gestureAssistOn = dataInputStream.readBoolean();
					altSelectionOn = dataInputStream.readBoolean();

					languageIndex = dataInputStream.readInt();

				} catch (IOException ex) {
					System.out.println("Error reading options stream");
				}
			} else {
				System.out.println("No options?");
			}

			store.closeRecordStore();

			System.out.println("Options loaded!");

		} catch (RecordStoreException ex) {
			System.out.println("Error opening options STORE");
		}
	}

	private static Displayable buildMenu() {
		List optionsList = new List("Options", Choice.IMPLICIT);

		// Icons are sized to the platform's preferred list image height, less 2 pixels.
		int iconSize = Display.getDisplay(Midlet.instance).getBestImageHeight(Display.LIST_ELEMENT);

		int color = Display.getDisplay(Midlet.instance).getColor(Display.COLOR_FOREGROUND);
		// The foreground color is 0xRRGGBB, so 0x336699 unpacks to red 0x33, green 0x66, blue
		// 0x99.
		int foregroundBlue = color & 0xff;
		int foregroundGreen = (color >> 8) & 0xff;
		int foregroundRed = (color >> 16 ) & 0xff;

		System.out.println("Back color "+foregroundRed+" "+foregroundGreen+" "+foregroundBlue);

		iconSize -= 2;		//Leave slight gap

		try {

			speakerIcon = ImageUtils.fitImage(Image.createImage("/ico-speaker.png"), iconSize, iconSize, true);
			musicIcon = ImageUtils.fitImage(Image.createImage("/ico-music.png"), iconSize, iconSize, true);
			cloudIcon = ImageUtils.fitImage(Image.createImage("/ico-cloud.png"), iconSize, iconSize, true);
			pointIcon = ImageUtils.fitImage(Image.createImage("/ico-point.png"), iconSize, iconSize, true);
			gestureIcon = ImageUtils.fitImage(Image.createImage("/ico-gesture.png"), iconSize, iconSize, true);
			languageIcon = ImageUtils.fitImage(Image.createImage("/ico-lang.png"), iconSize, iconSize, true);
			backIcon = ImageUtils.fitImage(Image.createImage("/ico-back.png"), iconSize, iconSize, true);
			selectionIcon = ImageUtils.fitImage(Image.createImage("/ico-selection.png"), iconSize, iconSize, true);

			int foregroundSum = foregroundRed + foregroundGreen + foregroundBlue;

			// A channel sum above 384 (average above 128) means a light foreground, taken as a
			// dark background, so the icons are kept as they are; white text (765) keeps them, and
			// black text (0) inverts them.
			if (foregroundSum > 384) {

				System.out.println("Dark back");
			} else {

				System.out.println("Light back, inverting");

				speakerIcon = ImageUtils.invertColors(speakerIcon, true);
				musicIcon = ImageUtils.invertColors(musicIcon, true);
				cloudIcon = ImageUtils.invertColors(cloudIcon, true);
				pointIcon = ImageUtils.invertColors(pointIcon, true);
				gestureIcon = ImageUtils.invertColors(gestureIcon, true);
				languageIcon = ImageUtils.invertColors(languageIcon, true);
				backIcon = ImageUtils.invertColors(backIcon, true);
				selectionIcon = ImageUtils.invertColors(selectionIcon, true);
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		// These labels are placeholders replaced by refreshItems; the row order 0 to 7 is what
		// refreshItems and commandAction index by.
		optionsList.append("Effects [ON]", speakerIcon);
		optionsList.append("Music [ON]", musicIcon);
		optionsList.append("HQ graphics [ON]", cloudIcon);
		optionsList.append("Point assist [ON]", pointIcon);
		optionsList.append("Gesture assist [ON]", gestureIcon);
		optionsList.append("Alt. selection [OFF]", selectionIcon);
		optionsList.append("Language", languageIcon);
		optionsList.append("Back", backIcon);

		instance = new OptionsMenu(optionsList);

		return optionsList;
	}

	private static String onOffText(boolean isOn) {

		if (isOn) {
			return LanguageStrings.langText57;
		} else {
			return LanguageStrings.langText58;
		}
	}

	/**
	 * Needs the language strings loaded. Commands are rebuilt because an LCDUI Command's label
	 * cannot be changed, and the old ones are removed first so the list does not show both.
	 */
	public final void refreshItems() {

		menu.set(0, LanguageStrings.langText37+onOffText(effectsOn), speakerIcon);
		menu.set(1, LanguageStrings.langText38+onOffText(musicOn), musicIcon);
		menu.set(2, LanguageStrings.langText40+onOffText(hqGraphicsOn), cloudIcon);
		menu.set(3, LanguageStrings.langText53+onOffText(pointAssistOn), pointIcon);
		menu.set(4, LanguageStrings.langText54+onOffText(gestureAssistOn), gestureIcon);
		menu.set(5, LanguageStrings.langText63+onOffText(altSelectionOn), selectionIcon);
		menu.set(6, LanguageStrings.langText41, languageIcon);
		menu.set(7, LanguageStrings.langText36, backIcon);

		menu.removeCommand(backCommand);
		menu.removeCommand(selectCommand);

		selectCommand = new Command(LanguageStrings.langText55, Command.ITEM, 1);
		backCommand = new Command(LanguageStrings.langText36, Command.BACK, 2);
		menu.addCommand(selectCommand);
		menu.addCommand(backCommand);
		menu.setCommandListener(this);
		menu.setSelectCommand(selectCommand);
	}


	/**
	 * getScreen and getInstance each build only when their own field is null; since buildMenu sets
	 * both, whichever is called first builds the menu once.
	 */
	public static Displayable getScreen() {

		if (screen == null) {
			screen = buildMenu();
		}

		return screen;
	}

	/**
	 * Building the menu also creates this instance and loads the saved options.
	 */
	public static OptionsMenu getInstance() {

		if (instance == null) {
			screen = buildMenu();
		}

		return instance;
	}

	/**
	 * Writes eleven one-byte booleans and a four-byte int, fifteen bytes in all, in the order the
	 * constructor reads them.
	 */
	public static void saveOptions() {

		try {
			RecordStore store = RecordStore.openRecordStore("options", true);

			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

			DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

			try {
				dataOutputStream.writeBoolean(lessonsDue[0]);
				dataOutputStream.writeBoolean(lessonsDue[1]);
				dataOutputStream.writeBoolean(lessonsDue[2]);
				dataOutputStream.writeBoolean(lessonsDue[3]);
				dataOutputStream.writeBoolean(lessonsDue[4]);

				dataOutputStream.writeBoolean(effectsOn);
				dataOutputStream.writeBoolean(musicOn);
				dataOutputStream.writeBoolean(hqGraphicsOn);
				dataOutputStream.writeBoolean(pointAssistOn);
				dataOutputStream.writeBoolean(gestureAssistOn);
				dataOutputStream.writeBoolean(altSelectionOn);

				dataOutputStream.writeInt(languageIndex);
				dataOutputStream.flush();

			} catch (IOException ex) {}

			byte byteBuffer[] = byteOutputStream.toByteArray();

			// Record 1 is overwritten when present, otherwise created, so the store never holds
			// more than one record.
			if (store.getNumRecords() != 0)

				store.setRecord(1, byteBuffer, 0, byteBuffer.length);

			else

				store.addRecord(byteBuffer, 0, byteBuffer.length);

			store.closeRecordStore();

			System.out.println("Options saved!");

		} catch (RecordStoreException ex) {
		}
	}

	public final void commandAction(Command cmd, Displayable s) {

		// The Back command only restarts the loop, whereas the Back row (case 7) first clears the
		// shown displayable.
		if (cmd == backCommand) {

			MainCanvas.instance.startLoop();

		} else if (cmd == selectCommand) {

			switch (menu.getSelectedIndex()) {

				// Each toggle saves at once and then relabels, so the list always shows the stored
				// value.
				case 0:
					effectsOn = !effectsOn;

					saveOptions();
					refreshItems();
				break;
				case 1:

					musicOn = !musicOn;
					// Turning music on or off also starts or pauses playback right away.
					if (musicOn) {
						SoundManager.instance.playMusic();
					} else {
						SoundManager.instance.pauseMusic();
					}

					saveOptions();
					refreshItems();
				break;
				case 2:
					hqGraphicsOn = !hqGraphicsOn;

					saveOptions();
					refreshItems();
				break;
				case 3:
					pointAssistOn = !pointAssistOn;

					saveOptions();
					refreshItems();
				break;
				case 4:
					gestureAssistOn= !gestureAssistOn;

					saveOptions();
					refreshItems();
				break;
				case 5:
					altSelectionOn = !altSelectionOn;

					saveOptions();
					refreshItems();
				break;
				case 6:
					// Passes true here, where startup passes false.
					LanguageMenu.getInstance().prepare(true);
					MainCanvas.instance.showDisplayable(LanguageMenu.getScreen());

				break;
				case 7:

					MainCanvas.instance.showDisplayable(null);
					MainCanvas.instance.startLoop();
					break;
			}
		}
	}

	/**
	 * Relabels the list each time the screen is shown, so it reflects any flag or language change
	 * made elsewhere.
	 */
	public final void onShow() {
		refreshItems();
	}
}
