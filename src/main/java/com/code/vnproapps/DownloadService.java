/*
 * Downloads one item per start request into the download folder on external storage, as the item's
 * title plus ".mp3", and reports each outcome once the service stops. onStartCommand reads the
 * item from the intent, counts it as running and hands it to a fresh thread running downloadSong.
 * downloadSong streams the file, then records the item and its result under the service's lock.
 * The download that brings the counter to zero calls stopSelf, so every recorded result is already
 * in the lists when onDestroy walks them.
 */
package com.code.vnproapps;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.code.vnproapps.common.Common;
import com.code.vnproapps.config.Config;
import com.code.vnproapps.obj.ItemObj;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads each item on a worker thread of its own; the last download to end stops the service,
 * and every outcome is reported in onDestroy, which runs after stopSelf.
 */
public class DownloadService extends Service implements Runnable{
	
	private ItemObj itemdl;
	boolean dlresult = false;
	// Downloads not yet ended; each ended item and its result, in the order they ended.
	int running = 0;
	final ArrayList<ItemObj> ended = new ArrayList<ItemObj>();
	final ArrayList<Boolean> results = new ArrayList<Boolean>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("download", "download");
		// The intent must carry an ItemObj under the key "itemdl"; the cast fails if the extra
		// holds another type.
		itemdl =(ItemObj)intent.getExtras().get("itemdl");
		Toast.makeText(DownloadService.this, "Đang tải \""+ itemdl.title +"\" về điện thoại", Toast.LENGTH_LONG).show();
		// A final local copy lets the thread keep this item even if a later start overwrites the
		// itemdl field.
		final ItemObj item = itemdl;
		// The count rises before the thread starts, so no earlier download can drop it to zero and
		// stop the service while this one is still pending.
		synchronized (this) {
			running++;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadSong(item);
			}
		}).start();
		// Not sticky: a service restarted after its process is killed gets no intent to read.
		return START_NOT_STICKY;
	}
	
	
	
	@Override
	public void onDestroy() {
		
		// The index pairs each item with its result, because both lists are appended together
		// under one lock in downloadSong.
		for (int i = 0; i < ended.size(); i++) {
			ItemObj itemdl = ended.get(i);
			boolean dlresult = results.get(i);
			if(dlresult){
				// ringtoneshadler is set while ListCategory is alive and cleared in its onDestroy.
				// If it is set, the title goes in as both title and file name, which matches the
				// title + ".mp3" name written by downloadSong.
				if(Common.ringtoneshadler == null){
					String mess="Tải thành công bài hát \"" + itemdl.title + "\" về thư mục \"Ringtones\" của thẻ nhớ (sdcard/Ringtones/"+itemdl.title+".mp3) điện thoại";
					Toast.makeText(DownloadService.this, mess, Toast.LENGTH_LONG).show();
				}else{
					Common.ringtoneshadler.setRingtones(itemdl.title, itemdl.title);
				}
			
			}else{
				String mess="Đã xảy ra lỗi khi bài hát \" "+ itemdl.title+ " \" về điện thoại. Vui lòng kiểm tra kết nối mạng, thẻ nhớ ngoài và thử lại";
				Toast.makeText(DownloadService.this, mess, Toast.LENGTH_LONG).show();
			
			}
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		downloadSong(itemdl);
	}
	
	
	
	/**
	 * The result stays in a local variable, and the shared lists and counter are touched only
	 * inside the synchronized block at the end.
	 */
	public void downloadSong(ItemObj itemdl){
		boolean dlresult = false;
		 try {
			 	URL url = new URL(itemdl.urlPlay);
		        URLConnection conexion = url.openConnection();
		        conexion.connect();

		        // download the file
		        InputStream input = new BufferedInputStream(url.openStream());
		        
		        File sdCard = Environment.getExternalStorageDirectory();
		        File folderdl = new File(sdCard.getAbsolutePath() + Config.DOWNLOADFOLDER);
		        if(!folderdl.exists()) {
		        	// mkdir creates only the last folder level, so the parent directory must
		        	// already exist.
		        	folderdl.mkdir();
		        }
		        File outputFile = new File(folderdl, itemdl.title + ".mp3");
		        // A title such as "../x" resolves outside the download folder. It is refused here
		        // and counted as a failed download.
		        if (!outputFile.getCanonicalPath().startsWith(folderdl.getCanonicalPath() + File.separator)) {
		        	input.close();
		        	throw new IOException("Invalid file name: " + itemdl.title);
		        }
		        FileOutputStream output = new FileOutputStream(outputFile);

		        byte data[] = new byte[1024];
		        int count;
		        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		        while ((count = input.read(data)) != -1) {
		            output.write(data, 0, count);
		        }

		        output.flush();
		        output.close();
		        input.close();
		        
		        dlresult = true;
		        
		    } catch (Exception e) {
		    	// Any exception, including a malformed URL or a storage error, is recorded as a
		    	// failure instead of ending the thread.
		    	dlresult = false;
		    	Log.e("err", ""+e.getMessage());
		    }
		 	synchronized (this) {
		 		ended.add(itemdl);
		 		results.add(dlresult);
		 		// With two starts, running goes to 2. The first finish brings it to 1 and the
		 		// second to 0, and only that one stops the service.
		 		if (--running == 0) {
		 			stopSelf();
		 		}
		 	}
	 }
	
}
