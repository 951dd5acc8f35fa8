/*
 * Callback interface that receives each log message as one string.
 */
package com.oblelio.mediaplayer.api;

public interface LogListener {
	public void onLog(String logStr);
}
