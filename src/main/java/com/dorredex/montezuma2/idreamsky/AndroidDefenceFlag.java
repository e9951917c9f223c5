/*
 * Interface holding one constant flag, ANDROID_DEFENCE, fixed to true.
 */
package com.dorredex.montezuma2.idreamsky;

public interface AndroidDefenceFlag {
    
    boolean ANDROID_DEFENCE = true;
}
