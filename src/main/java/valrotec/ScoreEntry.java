package valrotec;

public final class ScoreEntry
{
	int score;
	int level;
	
	/**
	 * The argument is not stored, and score and level are assigned directly by callers.
	 */
	public ScoreEntry(HighScores scores)
	{
	}
}
