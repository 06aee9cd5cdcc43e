/*
 * Keeps six int play counters and stores them in the first record of the RMS record store "stats".
 * The constructor reads them back in a fixed order and save writes them in the same order, either
 * replacing record 1 or adding it when the store is empty. Because the record is a bare sequence
 * of ints, any new field must be appended at the same position in both methods. The add methods
 * only change memory; nothing persists until save is called. StatsScreen reads the counters
 * through the shared static instance.
 */
package valrotec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameStats
{   
	public GameStats()
	{
	    // If the store cannot be opened, every counter keeps its initial 0.
	    try
	    {
			// Open it
	    	RecordStore store = RecordStore.openRecordStore("stats", true);
			
			// The stats are kept in the first record
			if (store.getNumRecords() != 0)
			{
				// Read the stats data
				ByteArrayInputStream byteInStream = new ByteArrayInputStream(store.getRecord(1));
	            DataInputStream in = new DataInputStream(byteInStream);
	                
	            // If the record is shorter than six ints, the fields read before the exception
	            // keep their loaded values and the rest stay 0.
	            try
	            {
	            	// This read order must match the write order in save exactly.
	            	playTime = in.readInt();
	                matches = in.readInt();
	           		quads = in.readInt();
	           		levelsCompleted = in.readInt();
	           		gamesPlayed = in.readInt();
	           		deaths = in.readInt();
	            }
	            catch (IOException ioe)
	            {
	            	System.out.println("Error reading stats stream");
	            }
			}
			else
			{
				// An empty store leaves all counters at 0, and the first save then adds record 1.
				System.out.println("No stats?");
			}
			
			// Close it
			store.closeRecordStore();
	    }
	    catch (RecordStoreException e2)
	    {
	        System.out.println("Error opening score STORE");
	    }
	}
	
	public final void save()
	{
		// This is declared outside the try so the catch block can still close a store that opened
		// before a failure.
		RecordStore store = null;
		try
		{
			// Open the DB store
			store = RecordStore.openRecordStore("stats", true);
		
			// Write the data
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
	        DataOutputStream out = new DataOutputStream(byteOutStream);
	        
	        try
	        {
             // This write order must match the read order in the constructor.
             out.writeInt(playTime);
             out.writeInt(matches);
             out.writeInt(quads);
             out.writeInt(levelsCompleted);
             out.writeInt(gamesPlayed);
             out.writeInt(deaths);
             out.flush();
	        }
	        catch (IOException ioe) { }

	        // Get the data
	        byte[] data = byteOutStream.toByteArray();
	        
	        // Write the data
	        if (store.getNumRecords() != 0)
	        {
		        // Overwrite the first record with the new stats
	        	store.setRecord(1, data, 0, data.length);
	        }
	        else
	        {
		    	// Add the first record
	        	store.addRecord(data, 0, data.length);
	        }
	        
			// Close
	        store.closeRecordStore();
		}
		catch (RecordStoreException e2)
		{
			System.out.println("Error saving stats STORE");
			// A failed write skips the close above
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) {}
		}
	}
	
	public final int getPlayTime() { return playTime; }
	public final int getMatches() { return matches; }
	public final int getQuads() { return quads; }
	public final int getLevelsCompleted() { return levelsCompleted; }
	public final int getGamesPlayed() { return gamesPlayed; }

	/**
	 * StatsScreen formats playTime as a number of seconds, so each call is counted as one second.
	 */
	public final void addPlayTime() { playTime++; }
	public final void addMatch() { matches++; }
	public final void addQuad() { quads++; }
	public final void addLevelCompleted() { levelsCompleted++; }
	public final void addGamePlayed() { gamesPlayed++; }


	private int playTime = 0;
	private int matches = 0;
	private int quads = 0;
	private int levelsCompleted = 0;
	private int gamesPlayed = 0;
	private int deaths = 0;

	/**
	 * This is not assigned here; StatsScreen dereferences it, so it must be set before a stats
	 * screen is built.
	 */
	public static GameStats instance = null;
}
