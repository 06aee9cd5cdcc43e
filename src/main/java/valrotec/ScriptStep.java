package valrotec;

/**
 * One step of a tutorial script: what the game does (type), its argument, the board cell it
 * concerns, and how many ticks the script waits before the next step (0 waits for a tap or key).
 */
public final class ScriptStep
{
	public final byte type;
	public final byte arg;
	public final byte col;
	public final byte row;
	/**
	 * All fields are bytes, so each holds -128 to 127. A delay above 127 cannot be stored.
	 */
	public final byte delay;
	
	public ScriptStep(byte type, byte arg, byte col, byte row, byte delay)
	{
		this.type = type;
		this.arg = arg;
		this.col = col;
		this.row = row;
		this.delay = delay;
	}
}
