/*
 * Shows the items of the book in Common.currentbookobj one page at a time, and lets the user play
 * them or install a downloaded one as the ringtone. requestData shows a cancellable loading dialog
 * and starts a thread whose run calls initRequest, which issues a GET through HttpHandle with this
 * activity as listener. handleData dismisses that dialog, parses the reply and appends the rows on
 * the UI thread, so requestData must always come first. The fields start and total carry paging
 * state between requests, and the footer button pages forward. While open, the activity is
 * registered in Common as ringtone handler and as Common.listitem, and onDestroy undoes both.
 */
package com.code.vnproapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.code.vnproapps.adapter.ListitemAdapter;
import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.connection.HttpHandle;
import com.code.vnproapps.connection.HttpListener;
import com.code.vnproapps.obj.BookObj;
import com.code.vnproapps.obj.ItemObj;
import com.code.vnproapps.ringtones.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * Runnable gives the worker-thread body for the request, HttpListener receives the reply in
 * handleData, and SetRingtones receives the callback after a download.
 */
public class ListItem extends Activity implements Runnable, HttpListener,AdapterView.OnItemClickListener,View.OnClickListener,SetRingtones
{
	ImageButton reloadbt;
	ImageButton searchbt;
	ListView listview;
	ListitemAdapter adapter;
	ImageButton page;
	/**
	 * Offset of the next page asked from the server; it grows by Config.NUMGETPERPAGE per page and
	 * goes back to 0 on reload.
	 */
	private int start=0;
	/**
	 * Item count the server reports for the whole book; it is compared with listitem.size() to
	 * decide whether the paging footer shows.
	 */
	int total=0;
	/**
	 * Most recent request, kept so that reload and onDestroy can cancel it.
	 */
	HttpHandle hd=null;
	Resources res;
	/**
	 * Backing list, shared by reference with the adapter and handed to the player as
	 * Common.currentPlaylist.
	 */
	ArrayList<ItemObj> listitem=new ArrayList<ItemObj>();
	/**
	 * Footer view holding the page button; it is hidden while a request runs and once every item
	 * is loaded.
	 */
	View paging;
	public BookObj book;
	AdView mAdView=null;
	
	/**
	 * Created by requestData and dismissed by handleData.
	 */
	ProgressDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listitem);
		res= getResources();
		reloadbt=(ImageButton)findViewById(R.id.imageButton1);
		reloadbt.setOnClickListener(this);
		searchbt=(ImageButton)findViewById(R.id.imageButton2);
		searchbt.setOnClickListener(this);
		// Both header buttons start hidden on this screen.
		reloadbt.setVisibility(View.GONE);
		searchbt.setVisibility(View.GONE);
		TextView title=(TextView)findViewById(R.id.textView1);
		title.setText(Common.currentbookobj.title);
		listview=(ListView)findViewById(R.id.listView1);
		listview.setOnItemClickListener(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		paging=inflater.inflate(R.layout.paging, null);
		page=(ImageButton)paging.findViewById(R.id.imageButton1);
		page.setOnClickListener(this);
		// The footer is attached before setAdapter, which ListView on older Android versions
		// requires.
		listview.addFooterView(paging);
		paging.setVisibility(View.GONE);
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
		 // Makes this activity the target of ringtone callbacks while it is open; onDestroy gives
		 // that role back to Common.listcate.
		 Common.ringtoneshadler=this;
		 Common.listitem=this;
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
		Common.ringtoneshadler=Common.listcate;
		Common.listitem=null;
		super.onDestroy();
	}
	public void handleData(int code,String data)
	{
		loadingDialog.dismiss();
		if(code==Config.HTTPREQUESTOK)
		{
				// The reply is split on "$$": part 0 is an error code, part 1 the total count and
				// part 2 the records. For example, "0$$45$$..." gives errcode 0 and total 45, and
				// a part 0 that is not a number throws NumberFormatException.
				String[] arr1=data.split("\\$\\$");
				int errcode=Integer.parseInt(arr1[0]);
				if(errcode==0)
				{
					total=Integer.parseInt(arr1[1]);
					final ArrayList<ItemObj> rows=new ArrayList<ItemObj>();
					// With no third part there are no records, and the list stays as it was.
					String[] arr2=arr1.length>2?arr1[2].split("\\ĉ"):new String[0];
					for(int i=0; i<arr2.length; i++)
					{
						// The -1 limit keeps trailing empty fields, so columns keep their
						// positions; each record needs at least six, for indices 0 to 5.
						String[] arr3 =arr2[i].split("\\¡",-1);
						// Fields are not passed in order: after three fixed "0" values come column
						// 2, then columns 0 and 1, then columns 3 to 5.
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
			       				// With a page size of 20 and a total of 45, the list holds 40
			       				// after two pages, so the footer shows; after the third page it
			       				// holds 45 and the footer hides.
			       				if(total<=listitem.size())
			       				{
			       					paging.setVisibility(View.GONE);
			       				}
			       				else
			       				{
			       					paging.setVisibility(View.VISIBLE);
			       				}
			       				
	                          }
	                    });
					Log.e("len", ""+listitem.size());
				}
				else // errcode !=0
				{
					// On a non-zero error code, part 2 carries the server's message, which is
					// shown as it is.
					showArlet(arr1[2]);
				}
		}
		else // request failed
		{
			showArlet("Không thể kết nối tới máy chủ, vui lòng thử lại");
		}
			
	}
	/**
	 * Posts the dialog to the UI thread, so it can be called from the worker thread that delivers
	 * handleData.
	 */
	void showArlet(String mess)
    {
		final String mess1=mess;
		Runnable showErrorDiag=new Runnable() 
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ListItem.this);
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


	public void run() 
	{
		initRequest();
	}
	public void initRequest()
	{
		// The query carries the book ID, the start offset and the page size, so start must already
		// hold the wanted offset when this runs.
		String url= Common.baseurl+"gi.php?f=2&s=1&p="+Common.currentbookobj.ID+"&str="+start+"&n="+Config.NUMGETPERPAGE+"&key=111";
		hd=new HttpHandle();
		hd.setListener(this);
		hd.requestData(url);
	}
	public void requestData()
	{
		// Hiding the footer first stops a second tap on page while this request is still running.
		paging.setVisibility(View.GONE);
		// The last argument makes the dialog cancellable by the user, but no cancel listener is
		// set, so cancelling it leaves hd running.
		loadingDialog=ProgressDialog.show(this, "", "Đang tải", true,true);
		new Thread(this).start();
	}
	public void paging()
	{
		paging.setVisibility(View.GONE);
		// Moves to the next page before requesting it; the new rows are appended to the list
		// rather than replacing it.
		start=start+Config.NUMGETPERPAGE;
		requestData();
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		//-------------Play content---------------------
		Common.currentPlaylist=listitem;
		// The player gets the whole list through Common and the tapped position as offset; type 0
		// marks this screen, and SearchActivity sends 1.
		Intent intent=new Intent(this,StreamingPlayer.class);
		intent.putExtra("offset", position);
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if(v==reloadbt)
		{
			// The running request is cancelled and dropped before the list is cleared, so the
			// reload starts from a new request.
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
			// Resetting total and start makes requestData fetch the first page again.
			total=0;
			start=0;
			requestData();
		}
		else if(v==searchbt)
		{
			// This button shows a fixed help dialog rather than running a search.
			String mess="+ Tất cả các bài hát tải về sẽ được lưu trong thư mục \"Nhac Che\" của thẻ nhớ (sdcard/Nhac Che).\n\n" +
					"+ Nếu xảy ra lỗi khi tải bài hát, vui lòng kiểm tra thẻ nhớ và kết nối mạng.\n\n" +
					"+ Mọi ý kiến đóng góp vui lòng email tới contact@mail.example.\n\n"+
					"Cảm ơn các bạn đã sử dụng và ủng cho ứng dụng của chúng tôi !" ;
			AlertDialog.Builder builder = new AlertDialog.Builder(ListItem.this);
			builder.setMessage(mess)
			       .setTitle("Trợ giúp")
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
		else if(v==page)
		{
			paging();
		}
	}
	public synchronized void reloadListview()
	{
		adapter.notifyDataSetChanged(); // this function will be called many time so we need this thread safe
	}
	@Override
	public void setRingtones(String title, String filename) {
		final String tit=title;
		final String fname=filename;
		String mess="Tải thành công bài hát \""+tit+"\" về thư mục \"Ringtones\" của thẻ nhớ " +
				"(sdcard/Ringtones/"+fname+".mp3). " +
				"Bạn có muốn cài đặt bài hát này làm nhạc chuông cho điện thoại không?";
		AlertDialog.Builder builder = new AlertDialog.Builder(ListItem.this);
		builder.setMessage(mess)
		       .setTitle("Thông báo")
		       .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener()
		       {
		           public void onClick(DialogInterface dialog, int id)
		           {
		        	   // The path is rebuilt from external storage, Config.DOWNLOADFOLDER and the
		        	   // file name plus ".mp3", so it must match where the download was written.
		        	   String url=Environment.getExternalStorageDirectory().getAbsolutePath()+Config.DOWNLOADFOLDER+"/" + fname+".mp3";
		        	   File file=new File(url);
				       // File.length returns 0 when the file does not exist, so a missing file is
				       // still inserted, with size 0.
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
				       
				       // Any earlier row for the same path is deleted first, so installing the
				       // same file twice leaves a single entry.
				       getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
				       Uri newUri = getContentResolver().insert(uri, values);
			    	   Log.e("uri", uri.toString());
				       // The new row becomes the phone's default ringtone; setting it needs
				       // permission to write system settings.
				       RingtoneManager.setActualDefaultRingtoneUri(ListItem.this, RingtoneManager.TYPE_RINGTONE,newUri);
		           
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
