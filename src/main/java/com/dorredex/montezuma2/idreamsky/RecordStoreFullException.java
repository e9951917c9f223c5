package com.dorredex.montezuma2.idreamsky;

/**
 * Checked exception with no state; RecordStore.openRecordStore declares it.
 */
public class RecordStoreFullException extends Exception
{
}
