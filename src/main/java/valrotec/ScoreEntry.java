package valrotec;

public final class ScoreEntry
{
	int score;
	int lines;
	
	/**
	 * The argument is not stored, and score and lines are assigned directly by callers.
	 */
	public ScoreEntry(HighScores scores)
	{
	}
}
