package com.dorredex.montezuma2.idreamsky;

/**
 * The kind of an Alert.
 */
public class AlertType {
}
