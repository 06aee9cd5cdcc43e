package valrotec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.junit.Test;

// What Utils.readLine does with the layout of the language files.
public class ReadLineTest
{
	private static InputStreamReader reader(String text) throws Exception
	{
		// Encodes and decodes as UTF-8 so the Ü in the sample comes through unchanged.
		return new InputStreamReader(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void escapedNewlineBecomesALineBreakAndCarriageReturnsAreDropped() throws Exception
	{
		InputStreamReader in = reader("one\\ntwo\r\n\r\nÜber\\x\nend\\\r\nnext");
		assertEquals("one\ntwo", Utils.readLine(in));
		// In "\r\n\r\n" the carriage returns are dropped, so the second line end closes an empty
		// line.
		assertEquals("", Utils.readLine(in));
		// A backslash before anything but n stays with the character after it, and one before a
		// line end still ends the line.
		assertEquals("Über\\x", Utils.readLine(in));
		assertEquals("end\\", Utils.readLine(in));
		assertEquals("next", Utils.readLine(in));
	}

	@Test
	public void endOfStreamGivesTheLastLineThenEmptyStrings() throws Exception
	{
		InputStreamReader in = reader("last");
		assertEquals("last", Utils.readLine(in));
		// Past the end of the stream every call returns "" rather than null.
		assertEquals("", Utils.readLine(in));
		assertEquals("", Utils.readLine(in));
	}
}
