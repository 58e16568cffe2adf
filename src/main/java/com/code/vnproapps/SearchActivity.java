/*
 * Runs a keyword search against the server and lists the matches, which the user can play or,
 * after a download, install as the ringtone. The first keyword comes from the launching intent.
 * Each search clears the list, shows a cancellable loading dialog and starts a thread whose run
 * posts the trimmed text to s.php through HttpPostHandle. handleData parses the reply in the same
 * "$$" layout as the book list, dismisses the dialog and appends the rows on the UI thread; all
 * matches come in one request, with no paging. While open, the activity is registered in Common as
 * ringtone handler and as Common.search, and onDestroy undoes both.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.code.vnproapps.adapter.ListitemAdapter;
import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.connection.HttpListener;
import com.code.vnproapps.connection.HttpPostHandle;
import com.code.vnproapps.helper.Helper;
import com.code.vnproapps.obj.ItemObj;
import com.code.vnproapps.ringtones.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchActivity extends Activity implements HttpListener,AdapterView.OnItemClickListener,View.OnClickListener,Runnable, SetRingtones
{
	ListView listview;
	ListitemAdapter adapter;
	Button searchbt;
	EditText txtsearch;
	ArrayList<ItemObj> listitem=new ArrayList<ItemObj>();
	HttpPostHandle hd=null;
	ProgressDialog loadingDialog;
	AdView mAdView=null;
	/**
	 * Keyword from the launching intent; later searches read the text box instead, so this is only
	 * the starting value.
	 */
	String keyword="";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		txtsearch=(EditText)findViewById(R.id.editText1);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the soft keyboard on the search box at start; hiddenKeyBoard hides it again
		// before each search.
		imm.showSoftInput(txtsearch, InputMethodManager.SHOW_IMPLICIT);
		
		searchbt=(Button)findViewById(R.id.button1);
		searchbt.setOnClickListener(this);
		listview=(ListView)findViewById(R.id.listView1);
		listview.setOnItemClickListener(this);
		
		// The adapter holds listitem by reference, so the list changes by clearing or appending to
		// it and then calling notifyDataSetChanged.
		adapter=new ListitemAdapter(getApplicationContext(),listitem);
		listview.setAdapter(adapter);
		LinearLayout adview=(LinearLayout)findViewById(R.id.adview);
		//-----------------Create adview----------------------------
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(Config.ADMOBCODE);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adview.addView(mAdView);
		mAdView.loadAd(adRequestBuilder.build());
		// Takes the ringtone-handler role in Common while this screen is open.
		Common.ringtoneshadler=this;
		Common.search=this;
		Bundle b=getIntent().getExtras();
		// The launching intent must carry extras; without them b is null and this call throws.
		keyword=b.getString("keyword");
		// Putting the keyword into the box matters, because run reads the box and not keyword.
		txtsearch.setText(keyword);
		requestData();
	}
	@Override
	protected void onDestroy() 
	{
		
		if (mAdView != null) 
		{
		     mAdView.destroy();
		}
		if(hd!=null)
		{
			hd.cancelRequest();
		}
		// Gives the ringtone role back to Common.listcate and clears Common.search.
		Common.ringtoneshadler=Common.listcate;
		Common.search=null;
		super.onDestroy();
	}
	public void hiddenKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
			    Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtsearch.getWindowToken(), 0);
	}
	public void handleData(int code,String data)
	{
		// The dialog created by requestData is dismissed on every outcome.
		loadingDialog.dismiss();
		if(code==Config.HTTPREQUESTOK)
		{
				String[] arr1=data.split("\\$\\$");
				int errcode=Integer.parseInt(arr1[0]);
				if(errcode==0)
				{
					
					// Only parts 0 and 2 of the reply are read; the count in part 1 plays no role
					// here, because there is no paging.
					final ArrayList<ItemObj> rows=new ArrayList<ItemObj>();
					String[] arr2=arr1.length>2?arr1[2].split("\\ĉ"):new String[0];
					for(int i=0; i<arr2.length; i++)
					{
						// As on the book list, -1 keeps empty fields, and each record needs six
						// columns, which go to ItemObj in the same reordered layout.
						String[] arr3 =arr2[i].split("\\¡",-1);
						ItemObj item=new ItemObj("0","0","0",arr3[2],arr3[0],arr3[1],arr3[3],arr3[4],arr3[5]);
						rows.add(item);
					}
					runOnUiThread(new Runnable() {
			       			public void run() 
			       			{
			       				// The rows join the list here, on the UI thread, with the
			       				// adapter's refresh.
			       				listitem.addAll(rows);
			       				reloadListview();
	                          }
	                    });
				}
				else // errcode !=0
				{
					// A non-zero code shows the server's message from part 2.
					showArlet(arr1[2]);
				}
		}
		else // request failed
		{
			showArlet("Không thể kết nối tới máy chủ, vui lòng thử lại.");
		}
			
	}
void showArlet(String mess)
    {
		final String mess1=mess;
		Runnable showErrorDiag=new Runnable() 
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setMessage(mess1)
				.setTitle("Thông báo")
				.setNegativeButton("Đóng", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};
		runOnUiThread(showErrorDiag);
    }
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		//-------------Play content---------------------
		Common.currentPlaylist=listitem;
		Intent intent=new Intent(this,StreamingPlayer.class);
		intent.putExtra("offset", position);
		// Type 1 tells the player that the list came from search; the book list sends 0.
		intent.putExtra("type", 1);
		
		startActivity(intent);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
       super.onActivityResult(requestCode, resultCode, data);
       Log.e("onActivityResult","onActivityResult");
		// Takes the ringtone-handler role back when a started activity returns a result.
		Common.ringtoneshadler=this;
	}
	public synchronized void reloadListview()
	{
		adapter.notifyDataSetChanged(); // this function will be called many time so we need this thread safe
	}
	public void search()
	{
		// A box holding only spaces counts as empty, and shows a prompt instead of searching.
		if(!txtsearch.getText().toString().trim().equals(""))
		{
			// Any running search is cancelled and the old results are cleared, so replies from two
			// searches do not mix.
			if(hd!=null)
			{
				hd.cancelRequest();
				hd=null;
			}
			listitem.clear();
			runOnUiThread(new Runnable() {
        			public void run() 
        			{
        				reloadListview();
                     }
               });
			requestData();
		}
		else
		{
			showArlet("Vui lòng nhập từ khóa");
		}
		
	}
	
	public void requestData()
	{
		// The loading dialog must exist before the thread starts, because handleData dismisses it.
		loadingDialog=ProgressDialog.show(this, "", "Đang tìm kiếm...", true,true);
		new Thread(this).start();
	}
	public void onClick(View v) 
	{
		if(v==searchbt)
		{
			hiddenKeyBoard();
			search();
		}
	}
	public void run() 
	{
		// Runs on the worker thread started by requestData and reads the box at that moment,
		// trimmed, so "  abc " is sent as "abc".
		String key=txtsearch.getText().toString().trim();
		List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>(3);
		// The start offset is always 0 and the count is Config.NUMGETPERPAGESEARCH, so results are
		// never paged.
		nameValuePairs.add(new BasicNameValuePair("srt", "0"));
		nameValuePairs.add(new BasicNameValuePair("n", Config.NUMGETPERPAGESEARCH+""));
		// The key is sent Base64-encoded through Helper rather than as plain text.
		nameValuePairs.add(new BasicNameValuePair("k", Helper.base64Encode(key)));
		hd=new HttpPostHandle();
		hd.setListener(this);
		// hd is kept so that search and onDestroy can cancel this request.
		hd.requestData(Common.baseurl+"s.php",nameValuePairs);
	}
	
	@Override
	public void setRingtones(String title, String filename)
	{
				final String tit=title;
				final String fname=filename;
				String mess="Tải thành công bài hát \""+tit+"\" về thư mục \"Ringtones\" của thẻ nhớ " +
						"(sdcard/Ringtones/"+fname+".mp3). " +
						"Bạn có muốn cài đặt bài hát này làm nhạc chuông cho điện thoại không?";
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setMessage(mess)
				       .setTitle("Thông báo")
				       .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				        	   String url=Environment.getExternalStorageDirectory().getAbsolutePath()+Config.DOWNLOADFOLDER+"/" + fname+".mp3";
				        	   File file=new File(url);
						       // A missing file gives a length of 0 and is still inserted.
						       long filesize=file.length();
						       String mimeType="audio/mp3";
				        	   ContentValues values = new ContentValues();
						       values.put(MediaStore.MediaColumns.DATA, url);
						       values.put(MediaStore.MediaColumns.TITLE, tit);
						       values.put(MediaStore.MediaColumns.SIZE, filesize);
						       values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
						       values.put(MediaStore.Audio.Media.ARTIST, "Unknown");
						       values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						       values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
						       values.put(MediaStore.Audio.Media.IS_ALARM, false);
						       values.put(MediaStore.Audio.Media.IS_MUSIC, false);
						       Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
						       
						       // Deleting any row with the same path first keeps repeated installs
						       // from adding duplicate entries.
						       getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
						       Uri newUri = getContentResolver().insert(uri, values);
					    	   Log.e("uri", uri.toString());
						       RingtoneManager.setActualDefaultRingtoneUri(SearchActivity.this, RingtoneManager.TYPE_RINGTONE,newUri);
				           
						       String mess1="Cài đặt thành công bài hát \""+tit+"\" làm nhạc chuông cho điện thoại";
						       Toast.makeText(getApplicationContext(), mess1, Toast.LENGTH_LONG).show();
				           }
				       })
				       .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() 
				       {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
	}
}
