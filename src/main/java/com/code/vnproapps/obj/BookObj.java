/*
 * Plain holder for one book entry; all fields are strings and the constructor sets them without
 * checks.
 */
package com.code.vnproapps.obj;

public class BookObj {	
	public String ID;
	public String numchild;
	public String type;
	public String title;
	public String info;
	public String urlthum;
	
	public BookObj(String _ID,String _numchild,String _type,String _title,String _info,String _urlthum)
	{
		ID=_ID;
		numchild=_numchild;
		type=_type;
		title=_title;
		info=_info;
		urlthum=_urlthum;
		
	}
	
	
}
