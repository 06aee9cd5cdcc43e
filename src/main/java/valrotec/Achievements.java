package valrotec;

/**
 * Counts what happens in play into the GameStats counters that the statistics screen shows.
 */
public final class Achievements
{
	/**
	 * Every method forwards to GameStats.instance, so that instance must be set before any of them
	 * is called.
	 */
	public static Achievements instance = null;
	
	// Called once at each game over.
	public final void onGameOver() { GameStats.instance.addGamePlayed(); }
	
	// Called after every level and game over: the counters are written out, so they survive an
	// exit that does not pass through the menu.
	public final void save() { GameStats.instance.save(); }
	
	public final void onMatch() { GameStats.instance.addMatch(); }
	
	public final void onQuad() { GameStats.instance.addQuad(); }
	
	public final void onLevelComplete() { GameStats.instance.addLevelCompleted(); }
	
	public final void onSecond() { GameStats.instance.addPlayTime(); }
}
