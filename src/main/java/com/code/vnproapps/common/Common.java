/*
 * Holds static state for the whole process: the current playlist, references to screens, and the
 * ping and retry settings that other code reads and replaces through the setters. Each field keeps
 * the default shown until some code assigns it.
 */
package com.code.vnproapps.common;

import com.code.vnproapps.ListCategory;
import com.code.vnproapps.ListItem;
import com.code.vnproapps.SearchActivity;
import com.code.vnproapps.SetRingtones;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.obj.BookObj;
import com.code.vnproapps.obj.ItemObj;

import java.util.ArrayList;

public class Common {
	public static ArrayList<ItemObj> currentPlaylist=new ArrayList<ItemObj>();
	/**
	 * These screen references stay null until some code assigns them, so readers must handle null.
	 */
	public static ListItem listitem=null;
	public static SetRingtones ringtoneshadler=null;
	public static BookObj currentbookobj=null;
	public static ListCategory listcate=null;
	public static SearchActivity search=null;
	public static String pingurl="";
	public static long pingtimout=30000;
	public static String pingmediaurl="http://203.0.113.10/ping/ping-truyenma.php";
	public static int timeleftping=10000;
	public static int  retrymediatime=15;
	/**
	 * Copied from Config.ROOTURL when this class loads, so a later reassignment of Config.ROOTURL
	 * does not reach this field.
	 */
	public static String baseurl=Config.ROOTURL;
	public static void setPingurl(String url){
		pingurl=url;
	}
	public static void setPingtimeout(long time){
		pingtimout=time;
	}
	public static String getPingurl(){
		return pingurl;
	}
	public static void setPingmediaurl(String url){
		pingmediaurl=url;
	}
	public static String getPingmediaurl(){
		return pingmediaurl;
	}
	public static void setPingtimeleft(int time){
		timeleftping=time;
	}
	public static void setRetrymediatime(int time){
		retrymediatime=time;
	}
	/**
	 * Popup counter and its limit; only their starting values are set here.
	 */
	public static int ADS_POPUP_COUNT=0;
	public static int ADS_POPUP_COUNT_LIMIT=3;
}
