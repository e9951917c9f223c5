/*
 * Class with no fields or methods.
 */
package com.dorredex.montezuma2.idreamsky;

public class AndroidDefence {
    
}
