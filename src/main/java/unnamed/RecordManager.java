/*
 * Persists a string array as one RMS record store, one record per string, and reads it back in
 * record-id order; saving replaces the whole store.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Manages Read-Write access to the RMS store
 */
public final class RecordManager 
	{
	public static void saveRecords(String rmsName, String[] records)
                {
                        writeRecords(rmsName,records);
                }
	public static String[] loadRecords(String rmsName)
		{
			return readRecords(rmsName);
		}


		private static String[] readRecords(String rmsName)
			{
                            Vector buffer= new Vector();
                            String[] records = null;
  			try
			{
			// Opened without create, so a missing store throws and the method returns null rather
			// than an empty array.
			RecordStore recordStore = RecordStore.openRecordStore(rmsName, false);
			for (int i=0;i<recordStore.getNumRecords();i++)
				{
				byte[] tmpBuffer=new byte[1];
				// Record ids start at 1, hence i+1; the buffer keeps at least one byte, so an
				// empty record still reads back as an empty string.
				if (recordStore.getRecordSize(i+1) > tmpBuffer.length)
				{
				tmpBuffer = new byte[recordStore.getRecordSize(i+1)];
				}
                                int bytes = recordStore.getRecord(i+1, tmpBuffer, 0);
                                buffer.addElement(new String(tmpBuffer,0,bytes));
                        }
			recordStore.closeRecordStore();
                records = new String[buffer.size()];
                for (int i = 0; i <records.length; i++)
                {
                    records[i] = (String) buffer.elementAt(i);
                    }
			}
		catch(Exception ex)
			{
			System.out.println("Error in RecordManager.readRMS() :- " + ex);
			}
                        return records;
			}

		private static void writeRecords(String rmsName, String[] records)
			{
			RecordStore recordStore = null;
			try
				{
				
				// Deleting first makes each save replace every old record; on a first save no
				// store exists yet, the delete throws, and that is only logged.
				try { RecordStore.deleteRecordStore(rmsName); }
				catch(Exception ex) { System.out.println("Error in RecordManager.writeRMS(), while deleteRecordStore :- " + ex); }
				recordStore = RecordStore.openRecordStore(rmsName, true);
				for (int i = 0; i<records.length;i++)
                                    {
                                    // Encoded with the platform default charset, matching the
                                    // default-charset String built when reading.
                                    byte[] tmpBuffer = records[i].getBytes();
				recordStore.addRecord(tmpBuffer, 0, tmpBuffer.length);
                                    }
				recordStore.closeRecordStore();                        
				}
			catch (Exception ex)
				{
				System.out.println("Error in RecordManager.writeRMS() :- " + ex);
				// a failed write still releases the store it opened
				try { if (recordStore != null) recordStore.closeRecordStore(); } catch (Exception ce) { }
				}
			}

	}
