/*
 * Serializable holder for one media item: its ID strings, title, info, and thumbnail, data and
 * play URLs, all public.
 */
package com.code.vnproapps.obj;

import java.io.Serializable;

public class ItemObj implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String serId;
	public String bookId;
	public String type;
	public String title;
	public String info;
	public String urlThum;
	
	public String urlData;
	public String urlPlay;
	
	public ItemObj()
	{
		// The no-argument constructor fills preset values and leaves ID, serId, type, urlData and
		// urlPlay null.
		bookId="1";
		title="Song";
		info="info";
		urlThum="http://10.0.2.2:88/media/test.mp3";
	}
	public ItemObj(String _ID,String _serId,String _bookId,String _type,String _title,String _info,String _urlThum,String _urlData,String _urlPlay)
	{
		ID=_ID;
		serId=_serId;
		bookId=_bookId;
		type=_type;
		title=_title;
		info=_info;
		urlThum=_urlThum;
		urlData=_urlData;
		urlPlay=_urlPlay;
	}
	
	
	

}
