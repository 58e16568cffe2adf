/*
 * Sends form-encoded POST requests and returns the response body as one string. requestData runs
 * on a new thread and reports through an HttpListener with the Config status codes, the same way
 * as the GET handler; cancelRequest clears the listener and aborts the request. test is a separate
 * blocking call that posts two fixed fields and returns the body, or null if the request throws.
 */
package com.code.vnproapps.connection;

import android.util.Log;

import com.code.vnproapps.config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostHandle {
	HttpListener listener=null;
	HttpClient client=null;
	HttpPost request=null;
	BufferedReader in=null;
	public void setListener(HttpListener _listener){
		listener=_listener;
	}
	
	/**
	 * Runs on the calling thread and blocks until the response is read, so Android will not let it
	 * run on the main thread.
	 */
	public static String test() {
		String downloadedString = null;
		HttpClient httpclient = new DefaultHttpClient();

		// for localhost which worked from ANDROID EMULATOR
		HttpPost httppost = new HttpPost("http://10.0.2.2:8888/post.php");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// UrlEncodedFormEntity percent-encodes the values, so characters such as &, % and
			// spaces reach the server as field data rather than as separators.
			nameValuePairs.add(new BasicNameValuePair("data", "harsdasd &%%$%$% %$%  %$%$% sh"));
			nameValuePairs.add(new BasicNameValuePair("data1", "harsdasd^^^^^^^^^^^^^^ &%%$%$% %$%  %$%$% sh"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			InputStream in = response.getEntity().getContent();
			StringBuilder stringbuilder = new StringBuilder();
			// Reads through a 1024-character buffer; line breaks are dropped, so the body arrives
			// as a single line.
			BufferedReader bfrd = new BufferedReader(new InputStreamReader(in), 1024);
			String line;
			while ((line = bfrd.readLine()) != null)
				stringbuilder.append(line);
			downloadedString = stringbuilder.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closes the connection, and with it the response stream, on every path.
		httpclient.getConnectionManager().shutdown();
		Log.e("post", "post: " + downloadedString);
		return downloadedString;
	}

	
	/**
	 * Each name-value pair becomes one form field in the body. The list is read later on the
	 * worker thread, so the caller should not change it after this call.
	 */
	public void requestData(String url,List<NameValuePair> req){
		final String url_=url;
		final List<NameValuePair> req_=req;
		Runnable rab=new Runnable() {
			@Override
			public void run() {
				client = new DefaultHttpClient();
				request = new HttpPost(url_);
				try {
					
					// Encoded as UTF-8, so characters outside ISO-8859-1 are sent as typed.
					request.setEntity(new UrlEncodedFormEntity(req_, "UTF-8"));
					HttpResponse response = client.execute(request);
					InputStream inp=response.getEntity().getContent();
					
					String downloadedString="";
					StringBuilder stringbuilder = new StringBuilder();
					in = new BufferedReader(new InputStreamReader(inp));
					String line;
					while ((line = in.readLine()) != null)
					{
						stringbuilder.append(line);
					}
					downloadedString = stringbuilder.toString();
					Log.e("POST DATA", downloadedString);
					if(listener!=null)
						listener.handleData(Config.HTTPREQUESTOK, downloadedString);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.handleData(Config.HTTPREQUESTFAILED, "loi roi1");
				} catch (IOException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.handleData(Config.HTTPREQUESTFAILED, "loi roi1");
				}finally{
					if(in!=null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		
		// Returns immediately; handleData is called on the worker thread once the body is read or
		// the request fails.
		new Thread(rab).start();
	}
	public void cancelRequest(){
		listener=null;
		if(request!=null){
			request.abort();
		}
	}
}
