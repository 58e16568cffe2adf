/*
 * Static utilities for timestamps, random numbers, external-storage checks, minute:second
 * formatting and Base64 text encoding; the methods share no state.
 */
package com.code.vnproapps.helper;

import android.os.Environment;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

public class Helper {  
	
	public static String dateTimeNowToString(){
		Calendar c=Calendar.getInstance();
		// Fields are joined with no zero padding or separators, so the length varies; MONTH is
		// zero-based and HOUR is the 12-hour value.
		String re=""+c.get(Calendar.YEAR)+c.get(Calendar.MONTH)+c.get(Calendar.DAY_OF_MONTH)+c.get(Calendar.HOUR)+c.get(Calendar.MINUTE)+c.get(Calendar.SECOND);
		return re;
	}
	public static int getRandom(){
		Random ran=new Random();
		int ranint=ran.nextInt();
		if (ranint<0)
			ranint=-ranint;		
		return ranint;
	}
	public static boolean checkexistSdcard(){		
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	public static String secondToString(int milisec){
		int sec=milisec/1000;
		int minute=sec/60;
		// For example, 125000 ms gives sec 125, minute 2 and second 5, which is shown as "2:05".
		int second=sec % 60;
		return (second < 10)?minute+":0"+second:minute+":"+second;
	}
	public static String base64Encode(String input){
		// Base64.DEFAULT breaks long output into lines; if UTF8 decoding throws, the empty string
		// is returned.
		byte[] bt= Base64.encode(input.getBytes(), Base64.DEFAULT);
		String s="";
		try {
			s= new String(bt,"UTF8");
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
		return s;
	}
}
