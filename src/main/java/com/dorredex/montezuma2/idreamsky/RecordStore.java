package com.dorredex.montezuma2.idreamsky;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File-backed store of byte-array records in app-private storage. A "<name>.datrms" file holds the
 * last assigned id as an int, and each record lives in "<name>_<id>.datrms". Ids start at 1 and go
 * up by one with each addRecord. Every method opens and closes its own streams, so nothing stays
 * open between calls.
 */
public class RecordStore
{
	protected static final String EXT = ".datrms";
    protected int counter = 0;
    protected String recordStoreName;
    /**
     * Static and set only by the constructor, so deleteRecordStore needs a store to have been
     * opened first.
     */
    protected static Context context = null;

    protected RecordStore ( String _recordStoreName, boolean createIfNecessary ) throws Exception
    {
        recordStoreName = _recordStoreName;        
        
        context = AppCtrl.context;

        try
        {
        	FileInputStream fileIn = context.openFileInput(recordStoreName + EXT);			
			DataInputStream in = new DataInputStream(fileIn);
			counter = in.readInt();			
			in.close();
        }
        catch(Exception e)
        {
        	// A missing or unreadable counter file leaves counter at 0; only when
        	// createIfNecessary is set is a new counter file written.
        	if(createIfNecessary)
            {
            	writeCounter();
            }
        }
    }

    protected void writeCounter() throws IOException
    {
    	FileOutputStream fileOut = context.openFileOutput(recordStoreName + EXT, 1);		
		DataOutputStream out = new DataOutputStream(fileOut);
		out.writeInt(counter);			
		out.flush();
		out.close();
    }

    /**
     * Returns null instead of throwing when construction fails, for example when the counter file
     * cannot be created; the declared exceptions are never thrown here.
     */
    public static RecordStore openRecordStore( String _recordStoreName, boolean createIfNecessary )
            throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
    {
    	RecordStore recordStore = null;
        try
        {
        	recordStore = new RecordStore( _recordStoreName, createIfNecessary );                                    	
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        return recordStore;
    }    

    /**
     * Returns the last assigned id, which is the record count only as long as no record file has
     * been removed by other means.
     */
    public int getNumRecords()
    {
        return counter;
    }

    /**
     * Throws if the record file does not exist; the whole file is returned.
     */
    public byte[] getRecord(int recordId) throws Exception
    {               
    	FileInputStream fileIn = context.openFileInput(recordStoreName + "_" + recordId + EXT);			
		DataInputStream in = new DataInputStream(fileIn);		
		byte[] data = new byte[fileIn.available()];
		in.readFully(data);			
		in.close();
		
		return data;
    }

    public int addRecord( byte[] _data, int _offset, int _length )
    {
    	byte[] array = new byte[_length];    	
    	System.arraycopy(_data, _offset, array, 0, _length);
    	
    	// Ids are never reused. If the write fails, the error is printed, counter is restored and
    	// 0 (never a valid id) is returned.
    	counter++;
        
    	try
    	{
			// With counter at 3, this writes the record file with id 4 and returns 4.
			FileOutputStream fileOut = context.openFileOutput(recordStoreName + "_" + counter + EXT, 1);		
			DataOutputStream out = new DataOutputStream(fileOut);							
			out.write(array);
			out.flush();
			out.close();
			
			writeCounter();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			counter--;
			return 0;
		}
        
        return counter;
    }

    public void closeRecordStore()
    {        
    }

    public void setRecord( int recordId, byte[] data, int offset, int numBytes )
    {
    	// Ids above the last assigned id are ignored; otherwise the record file is replaced whole.
    	if(recordId > counter) 
    	{
    		return;
    	}
    	
    	byte[] array = new byte[numBytes];
    	System.arraycopy(data, offset, array, 0, numBytes);
                
    	try
    	{
			FileOutputStream fileOut = context.openFileOutput(recordStoreName + "_" + recordId + EXT, 1);		
			DataOutputStream out = new DataOutputStream(fileOut);							
			out.write(array);
			out.flush();
			out.close();
		}
    	catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
    }

    public static void deleteRecordStore( String recordStoreName )
            throws Exception
    {    	
    	// If the counter file cannot be read, counter stays 0 and only the counter file itself is
    	// deleted.
    	int counter = 0;
    	try
        {
        	FileInputStream fileIn = context.openFileInput(recordStoreName + EXT);			
			DataInputStream in = new DataInputStream(fileIn);
			counter = in.readInt();			
			in.close();
        }
        catch(Exception e)
        {
        }

    	// record ids run from 1 to counter
    	for(int i = 1; i <= counter; i++)
    	{
    		try
            {               
                context.deleteFile(recordStoreName + "_" + i + EXT);
            }
    		catch(Exception e)
            {
            	e.printStackTrace();
            }
    	}
    	
    	context.deleteFile(recordStoreName + EXT);
    }

}
