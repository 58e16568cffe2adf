/*
 * Shows the category list loaded from the server, with an ad banner, a search box and a help
 * dialog. onCreate registers the activity in Common and calls requestData, which shows a progress
 * dialog and runs initRequest on a new thread. The HttpHandle then calls back handleData.
 * handleData parses the reply and posts the new rows, or an alert, to the UI thread. A tapped row
 * either opens its link in a browser or opens ListItem. DownloadService calls setRingtones after a
 * successful download, and the dialog it shows can register the file with MediaStore and make it
 * the default ringtone.
 */
package com.code.vnproapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.code.vnproapps.adapter.ListcateAdapter;
import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.connection.HttpHandle;
import com.code.vnproapps.connection.HttpListener;
import com.code.vnproapps.obj.BookObj;
import com.code.vnproapps.ringtones.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class ListCategory extends Activity implements AdapterView.OnItemClickListener, Runnable, HttpListener, View.OnClickListener, SetRingtones{

	ListView listview;
	ImageButton reloadbt;
	/**
	 * The adapter's backing list. It is changed on the UI thread only: it is cleared in onClick
	 * and filled in the runnable posted by handleData.
	 */
	ArrayList<BookObj> listitem;
	ListcateAdapter adapter;
	ProgressDialog loadingDialog;
	ImageButton searchbt;
	EditText txtsearch;
	Button searchbutton;
	AdView mAdView = null;
	
	/**
	 * The request in flight, if any. It is cancelled and replaced on reload and cancelled in
	 * onDestroy.
	 */
	HttpHandle hd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listcate);

		txtsearch = (EditText)findViewById(R.id.editText1);
		txtsearch.setHint("Nhập từ khóa tìm kiếm");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtsearch, InputMethodManager.SHOW_IMPLICIT);
		
		searchbutton = (Button)findViewById(R.id.button1);
		searchbutton.setOnClickListener(this);
		
		// Both static references are cleared in onDestroy, so DownloadService reaches this
		// activity only while it exists.
		Common.listcate = this;
		Common.ringtoneshadler = this;
		listitem = new ArrayList<BookObj>();
		adapter = new ListcateAdapter(this, listitem);
		
		TextView title = (TextView)findViewById(R.id.textView1);
		title.setText(Config.APPNAME);
		
		reloadbt =(ImageButton)findViewById(R.id.imageButton1);
		reloadbt.setOnClickListener(this);
		
		searchbt =(ImageButton)findViewById(R.id.imageButton2);
		searchbt.setOnClickListener(this);
		
		listview = (ListView)findViewById(R.id.listView1);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		LinearLayout adview = (LinearLayout)findViewById(R.id.adview);
		
		mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(Config.ADMOBCODE);
        
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adview.addView(mAdView);
        mAdView.loadAd(adRequestBuilder.build());

		
		requestData();
		
	}
	public void hiddenKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtsearch.getWindowToken(), 0);
	}
	@Override
	protected void onDestroy() {
		if(mAdView != null){
			mAdView.destroy();
		}
		if(hd != null){
			hd.cancelRequest();
		}
		Common.listcate = null;
		// Clearing the handler makes a download that finishes later report with a toast instead of
		// a dialog on a destroyed activity.
		Common.ringtoneshadler = null;
		super.onDestroy();
	}
	
	public void initRequest() {
		
		// The URL is Common.baseurl with a fixed query string.
		String url = Common.baseurl + "gm.php?f=2&p=0&str=0&n=1000&key123=&u=sdsd";
		hd = new HttpHandle();
		hd.setListener(this);
		hd.requestData(url);
	}
	
	public void requestData() {
		// The last argument makes the dialog cancelable by the user; handleData dismisses it when
		// the reply arrives.
		loadingDialog = ProgressDialog.show(this, "", "Đang tải", true, true);		
		// The request starts off the UI thread; run simply calls initRequest.
		new Thread(this).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookObj item = listitem.get(position);
		// Type "1" rows open urlthum in a browser. Other rows are stored in Common.currentbookobj
		// before ListItem is started.
		if("1".equals(item.type)){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.urlthum));
    		startActivity(browserIntent);
		}else{
			Common.currentbookobj = item;
			Intent intent = new Intent(ListCategory.this, ListItem.class);
			startActivity(intent);
		}
		
	}
	@Override
	public void handleData(int code, String data) {
		loadingDialog.dismiss();
		if(code == Config.HTTPREQUESTOK){
			// response: errcode $$ pingurl|pingtimeout $$ items
			String[] arr1=data.split("\\$\\$");
			// A reply whose first part is not an integer throws NumberFormatException here.
			int errcode=Integer.parseInt(arr1[0]);
			if(errcode==0){
				
				// The second part is "url|timeout". For example, "a|5000" sets the ping URL to "a"
				// and the timeout to 5000.
				String[] pingarr = arr1[1].split("\\|");
				Common.setPingurl(pingarr[0]);
				Common.setPingtimeout(Long.parseLong(pingarr[1]));
				
				final ArrayList<BookObj> rows = new ArrayList<BookObj>();
				String[] arr2=arr1.length>2?arr1[2].split("\\\u0109"):new String[0];
				for (int i = 0; i < arr2.length; i++) {
					String[] arr3=arr2[i].split("\\\u00a1",-1);
					BookObj item = new BookObj(arr3[0], arr3[1], arr3[2], arr3[3], arr3[4], arr3[5]);
					rows.add(item);
					
				}
				// The rows join the list on the UI thread, with the adapter's refresh, so a layout
				// never finds the list changed without a notification.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listitem.addAll(rows);
						reloadListview();	
					}
						
				});
				
				Log.e("len", "" + listitem.size());
			}else{
				// On a nonzero error code, the third part is shown as the message.
				showArlet(arr1[2]);
			}
			
		}else{
			showArlet("Không thể kết nối tới máy chủ, vui lòng thử lại");
		}
	}
	
	public synchronized void reloadListview(){
		adapter.notifyDataSetChanged();
	}
	
	void showArlet(String mess){
		 
		 final String strmess = mess;
		 // The dialog is built inside a runnable posted to the UI thread, because showArlet is
		 // called from handleData as well as from UI code.
		 Runnable showErrorDiag = new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ListCategory.this);
				 
				builder.setMessage(strmess).setTitle("Thông báo")
				       .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				           }
				       });
				
				// Create the AlertDialog object and show it
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
		
		runOnUiThread(showErrorDiag);
	}
	@Override
	public void run() {
		initRequest();
	}
	@Override
	public void onClick(View v) {
		// Reload cancels and drops the current request, empties the list, posts a refresh and then
		// starts a new request.
		if(v==reloadbt){
			if(hd!=null){
				hd.cancelRequest();
				hd = null;
			}
			listitem.clear();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadListview();
				}
					
			});
			requestData();
		}else if(v==searchbt){
			String mess = "+ Tất cả các bài nhạc chuông tải về sẽ được lưu trong thư mục \"Ringtones\" của thẻ nhớ (sdcard/Ringtones).\n\n+ Nếu xảy ra lỗi khi tải bài hát, vui lòng kiểm tra thẻ nhớ và kết nối mạng.\n\n+ Mọi ý kiến đóng góp vui lòng email tới feedback@mail.example.\n\nCảm ơn các bạn đã sử dụng và ủng cho cho ứng dụng của chúng tôi !";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 
			builder.setMessage(mess).setTitle("Trợ giúp")
			       .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.cancel();
			           }
			       });
			
			// Create the AlertDialog object and show it
			AlertDialog alert = builder.create();
			alert.show();
		}else if(v==searchbutton){
			hiddenKeyBoard();
			search();
		}
	}
	
	public void search(){
		String key = txtsearch.getText().toString().trim();
		// A key that is empty after trimming shows an alert. Otherwise the box is cleared and the
		// key is passed to SearchActivity as the "keyword" extra.
		if(!key.equals("")){
			txtsearch.setText("");
			Intent intent = new Intent(this, SearchActivity.class);
    		intent.putExtra("keyword", key);
    		startActivity(intent);
		}else {
			 showArlet("Vui lòng nhập từ khóa");
		}
	}
	@Override
	public void setRingtones(final String title, final String filename) {
		String mess = "Tải thành công bài hát \"" + title + "\" về thư mục \"Ringtones\" của thẻ nhớ (sdcard/Ringtones/" + filename + ".mp3). Bạn có muốn cài đặt bài hát này làm nhạc chuông cho điện thoại không?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		builder.setMessage(mess).setTitle("Thông báo")
		   .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		    	   // The path is rebuilt the same way downloadSong built it: external storage,
		    	   // then DOWNLOADFOLDER, then the file name plus ".mp3".
		    	   String url = Environment.getExternalStorageDirectory().getAbsolutePath() + Config.DOWNLOADFOLDER + "/" + filename + ".mp3";
		    	   File file = new File(url);
		    	   
		    	   long filesize = file.length();
				   String mimeType = "audio/mp3";

				   ContentValues values = new ContentValues();
				   values.put(MediaStore.MediaColumns.DATA, url);
				   values.put(MediaStore.MediaColumns.TITLE, title);
				   values.put(MediaStore.MediaColumns.SIZE, filesize);
				   values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
				   values.put(MediaStore.Audio.Media.ARTIST, "Unknown");
				   // The flags mark the entry as a ringtone only, not as a notification, alarm or
				   // music.
				   values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				   values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				   values.put(MediaStore.Audio.Media.IS_ALARM, false);
				   values.put(MediaStore.Audio.Media.IS_MUSIC, false);

				   // replace any existing media entry for this file before inserting
				   Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				   // Any existing row with the same DATA path is deleted first, so a repeated
				   // install does not leave duplicate entries.
				   getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
				   Uri newUri =  getContentResolver().insert(uri, values);
				   Log.e("uri", uri.toString());
				   // The URI returned by insert becomes the phone's default ringtone.
				   RingtoneManager.setActualDefaultRingtoneUri(ListCategory.this, RingtoneManager.TYPE_RINGTONE, newUri);
				   
				   String mess = "Cài đặt thành công bài hát \"" + title + "\" làm nhạc chuông cho điện thoại";
				   Toast.makeText(getApplicationContext(), mess , Toast.LENGTH_LONG).show();

		       }
		   })
		       .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}	
}
