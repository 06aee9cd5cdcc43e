/*
 * Loads the UI text for the selected language from a UTF-8 text resource into static string
 * fields, one line per field. The layout of the file is positional: each read takes the next line,
 * so the order of reads in loadLanguageFile must match the line order of every language file. Some
 * lines are read and dropped. The lines after the named fields fill a fixed-size extra array.
 * getInstance supplies an object whose Class is used to find the resource.
 */
package valrotec;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

	public final class LanguageStrings 
	{
		public static String langText01 = null;
		public static String langText02 = null;
		public static String langText03 = null;
		public static String langText04 = null;
		public static String langText05 = null;
		public static String langText06 = null;
		public static String langText07 = null;
		public static String langText08 = null;
		public static String langText09 = null;
		public static String langText10 = null;
		public static String langText11 = null;
		public static String langText12 = null;
		public static String langText13 = null;
		public static String langText14 = null;
		public static String langText19 = null;
		public static String langText20 = null;
		public static String langText22 = null;
		public static String langText23 = null;
		public static String langText25 = null;
		public static String langText27 = null;
		public static String langText28 = null;
		public static String langText30 = null;
		public static String langText31 = null;
		public static String langText33 = null;
		public static String langText34 = null;
		public static String langText35 = null;
		public static String langText36 = null;
		public static String langText37 = null;
		public static String langText38 = null;
		public static String langText40 = null;
		public static String langText41 = null;
		public static String langText42 = null;
		public static String langText43 = null;
		public static String langText44 = null;
		public static String langText45 = null;
		public static String langText46 = null;
		public static String langText50 = null;
		public static String langText53 = null;
		public static String langText54 = null;
		public static String langText55 = null;
		public static String langText56 = null;
		public static String langText57 = null;
		public static String langText58 = null;
		public static String langText59 = null;
		public static String langText61 = null;
		public static String langText62 = null;
		public static String langText63 = null;
		public static String[] langTextExtra  = new String[45];

		/**
		 * Created lazily by getInstance. Its only use here is as the Class for the resource
		 * lookup.
		 */
		private static LanguageStrings instance = null;

		public static LanguageStrings getInstance()
		{
			if (instance == null)
				instance = new LanguageStrings();
			
			return instance;
		}
		
		public static void loadSelectedLanguage()
		{
			// A negative index loads nothing, so all fields keep their current values.
			if (OptionsMenu.languageIndex < 0)
			{
				System.out.println("No language to load?");
				return;
			}
			
			// Index 0 to 5 picks a two-letter file code. Any index above 5 matches no case and
			// loads nothing.
			switch (OptionsMenu.languageIndex)
			{
				case 0:
					loadLanguageFile("en");
					break;
				case 1:
					loadLanguageFile("fr");
					break;
				case 2:
					loadLanguageFile("sp");
					break;
				case 3:
					loadLanguageFile("ge");
					break;
				case 4:
					loadLanguageFile("ru");
					break;
				case 5:
					loadLanguageFile("po");
					break;
			}			
		}
		
		private static void loadLanguageFile(String code)
		{
			try
			{
				// The resource path is built from the code, for example /lang/rt-fr.txt for index
				// 1.
				InputStreamReader reader = new InputStreamReader( getInstance().getClass().getResourceAsStream("/lang/rt-" + code + ".txt"), "UTF-8");

				langText01 = Utils.readLine(reader); 
				langText02 = Utils.readLine(reader);
				langText03 = Utils.readLine(reader);	
				langText04 = Utils.readLine(reader);
				langText05 = Utils.readLine(reader);
				langText06 = Utils.readLine(reader);
				langText07 = Utils.readLine(reader);
				langText08 = Utils.readLine(reader);
				langText09 = Utils.readLine(reader);
				langText10 = Utils.readLine(reader);
				langText11 = Utils.readLine(reader);
				langText12 = Utils.readLine(reader);
				langText13 = Utils.readLine(reader);
				langText14 = Utils.readLine(reader);
			
				// Lines that are not used are skipped
				Utils.readLine(reader);
				Utils.readLine(reader);
				Utils.readLine(reader);
				Utils.readLine(reader);

				langText19 = Utils.readLine(reader);
				langText20 = Utils.readLine(reader);
			
				Utils.readLine(reader);
				langText22 = Utils.readLine(reader);
				langText23 = Utils.readLine(reader);
			
				Utils.readLine(reader);
				langText25 = Utils.readLine(reader);

				Utils.readLine(reader);
				langText27 = Utils.readLine(reader);
				langText28 = Utils.readLine(reader);
				Utils.readLine(reader);
				langText30 = Utils.readLine(reader);
				langText31 = Utils.readLine(reader);
				
				Utils.readLine(reader);
				langText33 = Utils.readLine(reader);
				langText34 = Utils.readLine(reader);
				langText35 = Utils.readLine(reader);
				langText36 = Utils.readLine(reader);
				langText37 = Utils.readLine(reader);
				langText38 = Utils.readLine(reader);
				
				Utils.readLine(reader);

				langText40 = Utils.readLine(reader);
				langText41 = Utils.readLine(reader);
				langText42 = Utils.readLine(reader);
				langText43 = Utils.readLine(reader);
				langText44 = Utils.readLine(reader);
				langText45 = Utils.readLine(reader);
				langText46 = Utils.readLine(reader);
			
				Utils.readLine(reader);
				Utils.readLine(reader);
				Utils.readLine(reader);

				langText50 = Utils.readLine(reader);

				Utils.readLine(reader);
				Utils.readLine(reader);

				langText53 = Utils.readLine(reader);
				langText54 = Utils.readLine(reader);
				langText55 = Utils.readLine(reader);
				langText56 = Utils.readLine(reader);
				langText57 = Utils.readLine(reader);
				langText58 = Utils.readLine(reader);

				Utils.readLine(reader);

				langText59 = Utils.readLine(reader);
				langText61 = Utils.readLine(reader);
				langText62 = Utils.readLine(reader);
				langText63 = Utils.readLine(reader);
			
				for (int i = 0; i < 45; i++)
				{
				     langTextExtra[i] = Utils.readLine(reader);
				}
			
				// Reached only after all 108 lines have been read without an exception.
				System.out.println("Language loaded = " + code);
				
				reader.close();
			}
			catch (UnsupportedEncodingException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
