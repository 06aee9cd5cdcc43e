package valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Test helper: plays the lessons through GameCanvas's own update(), closing each popup with a tap
 * or a key as a player would, and checks every demonstrated group as it clears.
 */
final class TutorialPlay
{
	/**
	 * Captured when the class first loads; every caller starts a game before using it.
	 */
	private static final GameCanvas game = GameCanvas.instance;

	static int remaining() { return Emu.intField(game, "remainingCells"); }

	static int score() { return Emu.intField(game, "score"); }

	static boolean running() { return Emu.boolField(game, "tutorialRunning"); }

	static void closePopup()
	{
		if (GameGraphics.touchMode) {
			Emu.tap(120, 150);
		} else {
			Emu.key(48);
		}
	}

	/**
	 * Plays the running lesson to its end and returns the number of groups that cleared; each
	 * clear must take four tiles and raise the score, and the game must not end.
	 */
	static int playLesson()
	{
		int clears = 0;
		for (int frame = 0; running(); ++frame) {
			// The 5000-frame limit turns a lesson that never ends into a failure instead of an
			// endless loop.
			assertTrue("the lesson did not end", frame < 5000);
			if (Emu.boolField(game, "popupOpen")) {
				closePopup();
				// No update runs while a popup is open; the next frame checks again after it
				// closes.
				continue;
			}
			int before = remaining();
			int scoreBefore = score();
			game.update();
			if (remaining() < before) {
				// Any drop in tiles must be exactly one group of four.
				assertEquals(before - 4, remaining());
				assertTrue("a clear scores", score() > scoreBefore);
				++clears;
			}
			assertFalse("the game ended", Emu.boolField(game, "gameOver"));
		}
		return clears;
	}

	/**
	 * Starts the lesson of a level as finishing the level before it does, then plays it.
	 */
	static int playLevel(int level)
	{
		Emu.setField(game, "level", Integer.valueOf(level));
		// With the level set, restartPending makes the next update start that level's lesson.
		Emu.setField(game, "restartPending", Boolean.TRUE);
		game.update();
		assertTrue(running());
		return playLesson();
	}

	/**
	 * Plays lessons 1 to 4 as the first game does, then checks that they are saved as done and
	 * that a new game does not replay them.
	 */
	static void playAll() throws Exception
	{
		assertTrue(running());
		assertEquals(48, remaining());
		// Lesson 1 clears five groups, then shuffles the 28 tiles left.
		assertEquals(5, playLesson());
		assertEquals(28, remaining());
		// Lesson 2: two groups, then the phantom lands below the red line.
		int score = score();
		assertEquals(2, playLevel(2));
		// 36 tiles, minus two cleared groups, plus the four the landing phantom adds.
		assertEquals(36 - 8 + 4, remaining());
		assertEquals(190 + 110, score() - score);
		// Lesson 3: two groups let the first phantom sink, a third the second.
		assertEquals(3, playLevel(3));
		// 48 tiles, minus three cleared groups, plus eight from the two phantoms.
		assertEquals(48 - 12 + 8, remaining());
		// Lesson 4: the phantom is dropped early.
		assertEquals(0, playLevel(4));
		// 52 is 48 plus the four of the dropped phantom; nothing clears in this lesson.
		assertEquals(48 + 4, remaining());

		RecordStore store = RecordStore.openRecordStore("options", false);
		// Record 1 starts with one due flag per lesson; false means the lesson is done.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		for (int lesson = 1; lesson <= 4; ++lesson) {
			assertFalse("lesson " + lesson + " saved as done", in.readBoolean());
		}
		assertTrue("lesson 5 still due", in.readBoolean());
		store.closeRecordStore();

		// Reloads as a new game does; lessons saved as done must not start again.
		game.applySettings(false);
		game.loadInfo();
		assertFalse("lesson 1 is not replayed", running());
	}
}
