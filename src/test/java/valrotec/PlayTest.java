package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// J5: in touch mode a press and a drag over four free tiles clears them.
public class PlayTest
{
	@Test
	public void dragOverFourTilesClearsThem()
	{
		Emu.start();
		Emu.toMainMenu(true);
		Emu.startGame();
		Board.skipLessonAndPlay();
		int remaining = Emu.intField(Board.game(), "remainingCells");

		// The four tiles form a 2 by 2 square, so each step of the drag goes to a neighbouring
		// tile.
		Board.drag(new int[][] { { 3, 2 }, { 4, 2 }, { 4, 3 }, { 3, 3 } });

		assertEquals(remaining - 4, Emu.intField(Board.game(), "remainingCells"));
		// Only a lower bound of 40 points is required for the four tiles.
		assertTrue(Emu.intField(Board.game(), "score") >= 40);
		assertFalse(Board.isFilled(3, 2) || Board.isFilled(4, 2) || Board.isFilled(4, 3) || Board.isFilled(3, 3));
	}
}
