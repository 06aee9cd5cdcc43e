package valrotec;

/**
 * Counts what happens in play into the GameStats counters that the statistics screen shows.
 */
public final class Achievements
{
	public static Achievements instance = null;
	
	// Called once at each game over.
	public final void reset() { GameStats.instance.addCoin(); }
	
	// Called after every level and game over: the counters are written out, so they survive an
	// exit that does not pass through the menu.
	public final void clear() { GameStats.instance.save(); }
	
	public final void onMatch() { GameStats.instance.addMove(); }
	
	public final void onQuad() { GameStats.instance.addHit(); }
	
	public final void onLevelComplete() { GameStats.instance.addKill(); }
	
	public final void onSecond() { GameStats.instance.addPlayTime(); }
}
