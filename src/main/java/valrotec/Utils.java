/*
 * Static helpers: percentage and inclusive-range random draws from one shared Random, a line
 * reader for text resources that understands backslash escapes, and a word wrapper that returns
 * lines in a Vector.
 */
package valrotec;

import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Utils
{
	private static Random r = new Random();

	public static boolean chance(int percentChance)
	{
		// nextInt(100) gives 0 to 99, so 0 is never true and 100 or more is always true.
		if (r.nextInt(100) < percentChance)
		{
			return true;
		}
		return false;
	}

	public static int randomInRange(int min, int max)
	{
		// Both ends are included. For example, (3, 5) becomes nextInt(3) + 3, which is 3 to 5. If
		// max is less than min, the bound is not positive and nextInt throws.
		return r.nextInt(max - min + 1) + min;
	}

	public static String readLine(InputStreamReader is)
	{
		// Carriage returns are dropped, and a backslash followed by n becomes a newline. A blank
		// line or the end of the stream gives an empty string, and a read error gives null.
		StringBuffer b = new StringBuffer();

		try
		{
			int ch;
			while ((ch = is.read()) != -1)
			{
				if (ch == '\r')
					continue;
				if (ch == '\n')
				{
					if (b.length() > 0)
						return b.toString();
					else return "";
				}
				else
				{
					if (ch == '\\')
					{
						int ch2 = is.read();
						if (ch2 == 'n')
							b.append('\n');
						else
						{
							// Any other character after the backslash is kept, and a line end
							// still ends the line.
							b.append((char) ch);
							if (ch2 == '\n')
								return b.toString();
							if (ch2 != -1 && ch2 != '\r')
								b.append((char) ch2);
						}
					}
					else
						b.append((char) ch);
				}
			}

			if (b.length() > 0)
				return b.toString();
			else return "";
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return null;
	}

	public static Vector wrapText(String text, Font f, int maxLineWidth)
	{
		Vector v = new Vector();
		if (text == null)
			return v;
		// Text that already fits comes back as a single element. Otherwise WordWrapEnumeration
		// splits it.
		if (f.stringWidth(text) <= maxLineWidth)
		{
			v.addElement(text);
			return v;
		}

		WordWrapEnumeration wwe = new WordWrapEnumeration(f, text, maxLineWidth);
		while (wwe.hasMoreElements())
		{
			v.addElement(wwe.nextElement().toString());
		}
		return v;
	}
}
