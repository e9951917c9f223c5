/*
 * Combines a CRC32 checksum with a string that can never be null. dfnc_getCRC treats its argument
 * as an Object array and returns text built from a new Ticker with an empty string.
 */
package com.dorredex.montezuma2.idreamsky;

import java.util.zip.CRC32;

//==============================================================================
public class
Ticker extends CRC32
{
	protected String string = null;
	
	public
	Ticker(String string)
	{
		super();
		
		if (string == null) {
			throw new NullPointerException();
		}
		
		this.string = string;
	}
	
	public void
	setString(String string)
	{
		if (string == null) {
			throw new NullPointerException();
		}
		
		this.string = string;
	}
	
        public String
        getString()
        {
        	return (string);
        }
        
        
        public Object
        dfnc_getCRC(Object param_list)
        {
        	String ret_val = null;

		// With an element 0 of "42", the first parse succeeds and the result is "42". If that
		// parse fails, the bytes in element 2 are checksummed and element 1 is parsed. If that
		// fails too, the CRC is returned cast to a signed int.
		Ticker myCRC = new Ticker("");

		try {
	                ret_val = myCRC.getString() + Integer.parseInt(
	                	"" + ((Object[]) param_list)[0]
	                );
                }
                catch (Exception exc1)
		{
			try {
				myCRC.update((byte[]) ((Object[]) param_list)[2]);

	                	ret_val = myCRC.getString() + Integer.parseInt(
	                		"" + ((Object[]) param_list)[1]
	                	);
                	}
                	catch (Exception exc2)
                	{
				ret_val = myCRC.getString() + (int) myCRC.getValue();
			}
		}

                return (ret_val);
        }
}
