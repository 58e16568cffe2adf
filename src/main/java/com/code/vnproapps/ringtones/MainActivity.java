/*
 * Startup screen that asks the server for its configuration on a background thread and then routes
 * the user. The request URL carries the package name and device ID, and HttpHandle delivers the
 * reply to handleData. A reply whose first pipe-separated field is 0 stores the base URL, ping
 * URLs and timing values in Common, then opens ListCategory and closes this screen. Any other
 * status shows a notice with a link, and a failed or single-field reply shows a retry dialog.
 * onDestroy cancels a pending request.
 */
package com.code.vnproapps.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.code.vnproapps.ListCategory;
import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.connection.HttpHandle;
import com.code.vnproapps.connection.HttpListener;

public class MainActivity extends Activity implements HttpListener,Runnable {
	/**
	 * Kept as a field so that onDestroy can cancel the request in flight.
	 */
	HttpHandle hd;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The request starts through run() on a new thread rather than on the UI thread.
        new Thread(this).start();
        
    }
	@Override
	public void run() {
		iniRequest();		
	}
    
    
    public void iniRequest(){
    	String pckname=getApplicationContext().getPackageName();
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	String url=Config.ROOTURL+"adv.php?pckname="+pckname+"&u="+telephonyManager.getDeviceId();
    	hd=new HttpHandle();
    	hd.setListener(this);    	
    	hd.requestData(url);
    }

	@Override
	public void handleData(int code, String data) {
		if (code==Config.HTTPREQUESTOK)
		{
			// The -1 limit keeps trailing empty fields, so an empty last value still takes up its
			// own slot.
			String[] pingarr=data.split("\\|",-1);
			if (pingarr.length>1){
				// With status 0, a reply of "0|base|ping|media|30|5" stores the base URL "base", a
				// ping time of 30 and a retry time of 5.
				int serverstatus=Integer.parseInt(pingarr[0]);
				if (serverstatus==0)
				{
					Common.baseurl=pingarr[1];
					Common.setPingurl(pingarr[2]);
					Common.setPingmediaurl(pingarr[3]);
					Common.setPingtimeleft(Integer.parseInt(pingarr[4]));
					Common.setRetrymediatime(Integer.parseInt(pingarr[5]));
					Intent intent = new Intent(this, ListCategory.class);
					startActivity(intent);
					finish();
				}
				else
				{
					// For any other status, field 1 is the message text and field 2 is the link
					// that the dialog's detail button opens.
					showReport(pingarr[1],pingarr[2]);
				}			
			}
			else 
				
				runOnUiThread(showDiag);
		}
		else
		{			
			runOnUiThread(showDiag);
		}		
	}
	/**
	 * This runs through runOnUiThread, and its retry button repeats the whole request.
	 */
	Runnable showDiag=new Runnable(){
		public void run(){
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage("Không thể kết nối tới máy chủ, vui lòng kiểm tra kết nối mạng và thử lại")
			       .setTitle("Lỗi kết nối")
			       .setPositiveButton("Thử lại", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               iniRequest();
			           }
			       })
			       .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	/**
	 * The dialog is wrapped in a Runnable so that it is built on the UI thread, whichever thread
	 * delivers the reply.
	 */
	private void showReport(final String mess,final String url){
		Runnable showDiag1=new Runnable(){
			public void run(){
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(mess)
				       .setTitle("Thông báo")
				       .setPositiveButton("Chi tiết", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        	   startActivity(browserIntent);
				        	   dialog.dismiss();
				           }
				       })
				       .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
		runOnUiThread(showDiag1);
	}
	@Override
	protected void onDestroy() {
		
		if (hd!=null)
			hd.cancelRequest();
		super.onDestroy();
	}
    
}
