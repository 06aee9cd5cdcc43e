package valrotec;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

	/**
	* Allows word wrapping of strings
	*/
	public final class WordWrapEnumeration implements Enumeration 
	{
		private Font font;
		private String text;
		private int textLength;
		private int maxWidth;
		private int lineStart;
		private int segmentStart = 0;
		
		public WordWrapEnumeration (Font font, String text, int maxWidth)
		{
			this.font = font;
			this.text = text;

			this.maxWidth = maxWidth;
			
			textLength = text.length();
		}
		
		public final boolean hasMoreElements()
		{
			// Reports more text while lineStart is before textLength.
			if (lineStart < textLength)
				return true;
			else
				return false;
		}

		public final Object nextElement()
		{
			try 
			{
				final int oldSegmentStart = segmentStart;
				
				int cropLineStart = lineStart;
				
				int wordStart = lineStart;

				// Extends the line until it is wider than maxWidth. It remembers the last space
				// and stops at a newline.
				while (cropLineStart < textLength &&
						font.stringWidth(text.substring(lineStart, cropLineStart)) <= maxWidth)
				{
					if (text.charAt(cropLineStart) == ' ')
					{
						wordStart = cropLineStart;
					}
					else if (text.charAt(cropLineStart) == '\n')
					{
						wordStart = cropLineStart;
						break;
					}
					++cropLineStart;
				}

				// Without a usable break point, the line is cut mid-word before the character that
				// made it too wide. Otherwise the breaking space or newline begins the next segment.
				if (cropLineStart == textLength && font.stringWidth(text.substring(lineStart)) <= maxWidth) // Make sure to include all of the text in the last line, when it fits
					lineStart = cropLineStart;
				else if (wordStart <= lineStart)
					lineStart = Math.max(cropLineStart - 1, lineStart);
				else
					lineStart = wordStart;
				
				// Forces at least one character of progress, so a single character wider than
				// maxWidth cannot stall the enumeration.
				if (oldSegmentStart == lineStart)
					++lineStart;

				segmentStart = lineStart;
				
				return text.substring(oldSegmentStart, lineStart);
			}
		    catch (IndexOutOfBoundsException e)
			{
				throw new NoSuchElementException(e.getMessage());
			}
			catch (Exception e)
			{
				throw new NoSuchElementException(e.getMessage());
			}
		}
	}
