package valrotec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Top ten table sorted by score, stored as ten pairs of ints in the "scores" record store.
 */
public final class HighScores
{
	public static HighScores instance = null;
	public static int lastInsertedRank = -1;

	/**
	 * Eleven slots: the last one holds a new score while it is sorted into place.
	 */
	private final ScoreEntry[] entries = new ScoreEntry[11];

	public HighScores()
	{
		for (int i=0; i<11; i++) {
			entries[i] = new ScoreEntry(this);
		}

		try {

			RecordStore store = RecordStore.openRecordStore("scores", true);
			boolean loadScores = (store.getNumRecords() != 0);

			if (loadScores) {

				byte[] byteRecord = store.getRecord(1);

				ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteRecord);
				DataInputStream dataInputStream = new DataInputStream(byteInputStream);

				try {
					// Only the first ten entries are stored; the extra slot is scratch space.
					for (int i=0; i<10; i++) {
						entries[i].score = dataInputStream.readInt();
						entries[i].level = dataInputStream.readInt();
					}

				} catch (IOException ex) {
					System.out.println("Error reading score stream");
				}

			} else {
				System.out.println("No records?");
			}

			store.closeRecordStore();

		} catch (RecordStoreException ex) {
			System.out.println("Error opening score STORE");
		}
	}

	public final void save()
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("scores", true);
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

			try {

				for (int i=0; i<10; i++) {
					dataOutputStream.writeInt(entries[i].score);
					dataOutputStream.writeInt(entries[i].level);
				}

				dataOutputStream.flush();
			} catch (IOException ex) {}

			byte byteBuffer[] = byteOutputStream.toByteArray();

			if (store.getNumRecords() != 0)
				store.setRecord(1, byteBuffer, 0, byteBuffer.length);
			else
				store.addRecord(byteBuffer, 0, byteBuffer.length);

			store.closeRecordStore();

		} catch (RecordStoreException ex) {
			System.out.println("Error saving score STORE");
			// A failed write skips the close above
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) {}
		}
	}

	/**
	 * Inserts a score and returns its rank from 0 to 9, or -1 if it is a zero score or did not make
	 * the top ten.
	 */
	public final int addScore(int score, int level)
	{
		if (score == 0) {
			return -1;
		}

		entries[10].score = score;
		entries[10].level = level;

		boolean sorted;
		int i;

		// Bubble sort descending by score, repeating until a pass makes no swap; the lowest ends in
		// slot 10.
		do {
			sorted = true;

			i = 0;

			for (;i < 10;i++) {
				if (entries[i].score < entries[i+1].score) {

					int temp = entries[i].score;

					entries[i].score = entries[i+1].score;
					entries[i+1].score = temp;

					temp = entries[i].level;
					entries[i].level = entries[i+1].level;
					entries[i+1].level = temp;

					sorted = false;
				}
			}

		} while (!sorted);

		for (i=0; i<10; i++) {
			// Rank is the first entry with equal score and level, so a tie with an older
			// identical score reports the older rank.
			if (entries[i].score == score && entries[i].level == level) {
				save();
				return i; // rank
			}
		}

		return -1;
	}

	public final ScoreEntry getEntry(int i)
	{
		if (i >= 0 && i <= 9 ) {
			// A zero score marks an empty slot, so null means no score at that rank.
			if (entries[i].score == 0) {
				return null;
			}

			return entries[i];
		}

		return null;
	}
}
