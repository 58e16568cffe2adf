/*
 * When run, sends one GET to Common.getPingmediaurl with setPara's value as the time parameter and
 * no listener for the reply; an empty URL skips the request.
 */
package com.code.vnproapps;

import com.code.vnproapps.common.Common;
import com.code.vnproapps.connection.HttpHandle;

public class PingMedia implements Runnable
{
	boolean isPinging=true;
	HttpHandle hd=null;
	private String para="";
	void sendPing()
	{
			String url=Common.getPingmediaurl();
			if(!"".equals(url))
			{
				HttpHandle hdping=new HttpHandle();
				hdping.setListener(null);
				hdping.requestData(url+"?time="+para);
			}
	}
	public void run()
	{
		sendPing();
	}
	public void setPara(String _para) 
	{
		para = _para;
	}
}
