/*
 * Callback that receives a downloaded item's title and file name for ringtone setup.
 */
package com.code.vnproapps;

public interface SetRingtones 
{
	public void setRingtones(String title,String filename);
}
