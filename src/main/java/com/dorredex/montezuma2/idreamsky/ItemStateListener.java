/*
 * Contract for receiving a callback through itemStateChanged when an Item changes state.
 */
package com.dorredex.montezuma2.idreamsky;

public interface ItemStateListener {
	public void itemStateChanged(Item item);
}
