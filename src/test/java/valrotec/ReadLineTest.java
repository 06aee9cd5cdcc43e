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
		return new InputStreamReader(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void escapedNewlineBecomesALineBreakAndCarriageReturnsAreDropped() throws Exception
	{
		InputStreamReader in = reader("one\\ntwo\r\n\r\nÜber\\x\n");
		assertEquals("one\ntwo", Utils.readLine(in));
		assertEquals("", Utils.readLine(in));
		// A backslash before anything but n stays, and the character after it is dropped.
		assertEquals("Über\\", Utils.readLine(in));
	}

	@Test
	public void endOfStreamGivesTheLastLineThenEmptyStrings() throws Exception
	{
		InputStreamReader in = reader("last");
		assertEquals("last", Utils.readLine(in));
		assertEquals("", Utils.readLine(in));
		assertEquals("", Utils.readLine(in));
	}
}
