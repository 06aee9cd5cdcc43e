package valrotec;

/**
 * Test helper: lays out GameCanvas's board and drives the player's selection through the game's own
 * input handlers.
 */
final class Board
{
	static GameCanvas game() { return GameCanvas.instance; }

	/**
	 * The rows given fill the bottom of the board, each from column 0 (the rest is empty): '.' is
	 * empty, a digit is a tile of that colour kind (5 is a grey phantom tile).
	 */
	static void set(String... rows)
	{
		int[][] cells = (int[][]) Emu.field(game(), "cells");
		int[][] kinds = (int[][]) Emu.field(game(), "cellKinds");
		int count = 0;
		for (int row = 0; row < 10; ++row) {
			// Rows above those given are padded as empty, and the seven dots fill each short line
			// with empty cells on the right. Row 0 is the top.
			String line = (row < 10 - rows.length ? "" : rows[row - (10 - rows.length)]) + ".......";
			for (int col = 0; col < 7; ++col) {
				char c = line.charAt(col);
				// cells is indexed [col][row] and holds 1 for a filled cell and 0 for an empty
				// one.
				cells[col][row] = c == '.' ? 0 : 1;
				kinds[col][row] = c == '.' ? 0 : c - '0';
				count += cells[col][row];
			}
		}
		// Kept equal to the number of cells just filled.
		Emu.setField(game(), "remainingCells", Integer.valueOf(count));
	}

	static int filled()
	{
		int[][] cells = (int[][]) Emu.field(game(), "cells");
		int count = 0;
		for (int col = 0; col < 7; ++col) {
			for (int row = 0; row < 10; ++row) {
				count += cells[col][row];
			}
		}
		return count;
	}

	static boolean isFilled(int col, int row) { return ((int[][]) Emu.field(game(), "cells"))[col][row] == 1; }

	/**
	 * Selects a path of touching cells with the keys: 5 on the first, then an arrow to each next one.
	 */
	static void selectWithKeys(int[][] path)
	{
		Emu.setField(game(), "cursorCol", Integer.valueOf(path[0][0]));
		Emu.setField(game(), "cursorRow", Integer.valueOf(path[0][1]));
		game().keyPressed(53);
		for (int i = 1; i < path.length; ++i) {
			int dc = path[i][0] - path[i - 1][0];
			int dr = path[i][1] - path[i - 1][1];
			// Codes 54, 52, 56 and 50 are the 6, 4, 8 and 2 keys, which mean right, left, down and
			// up. Each step must be to a neighbour, since a diagonal step moves by column only.
			game().keyPressed(dc > 0 ? 54 : dc < 0 ? 52 : dr > 0 ? 56 : 50);
		}
	}

	/**
	 * The screen x at the centre of the cell's tile. y below does the same for rows.
	 */
	static int x(int col) { return Emu.intField(game(), "boardX") + col * GameGraphics.tileSize + GameGraphics.tileSize / 2; }

	static int y(int row) { return Emu.intField(game(), "boardY") + row * GameGraphics.tileSize + GameGraphics.tileSize / 2; }

	/**
	 * Presses the first cell, drags over the others and lets go, as the host sends a finger.
	 */
	static void drag(int[][] path)
	{
		MainCanvas.instance.pointerPressed(x(path[0][0]), y(path[0][1]));
		for (int i = 1; i < path.length; ++i) {
			MainCanvas.instance.pointerDragged(x(path[i][0]), y(path[i][1]));
		}
		int[] last = path[path.length - 1];
		MainCanvas.instance.pointerReleased(x(last[0]), y(last[1]));
	}

	/**
	 * Runs update() until the game takes input, skipping the lesson with the red X twice if one
	 * is running.
	 */
	static void skipLessonAndPlay()
	{
		// These loops call update() directly, so they expect the main loop to be stopped, as
		// startGame leaves it.
		while (Emu.boolField(game(), "tutorialRunning")) {
			game().update();
			if (Emu.boolField(game(), "popupOpen")) {
				Emu.key(-6);
				Emu.key(-6);
			}
		}
		while (!Emu.boolField(game(), "playing")) {
			game().update();
		}
	}
}
