/*
 * Fetches a URL with an HTTP GET on a new background thread and gives the whole body to an
 * HttpListener as one string, or a failure status with a short message. Callers set the listener,
 * then call requestData; cancelRequest drops the listener and aborts the request. The client,
 * request and reader fields are shared between the caller's thread and the worker.
 */
package com.code.vnproapps.connection;

import android.util.Log;

import com.code.vnproapps.config.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHandle implements Runnable {
	HttpListener listener=null;
	HttpClient client=null;
	HttpGet request=null;
	BufferedReader in=null;
	public void setListener(HttpListener _listener){
		listener=_listener;
	}
	
	/**
	 * Returns at once; handleData runs on the worker thread, so a listener that touches views must
	 * hand that work to the main thread.
	 */
	public void requestData(String url){
		final String url_=url;
		Runnable rab=new Runnable() {
			@Override
			public void run() {
				client = new DefaultHttpClient();
				request = new HttpGet();
				try {
					request.setURI(new URI(url_));
					HttpResponse response = client.execute(request);
					in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// readLine drops line breaks, so a multi-line body arrives joined into one
					// line.
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					String page = sb.toString();
					Log.e("DATA", page);
					if(listener!=null)
						listener.handleData(Config.HTTPREQUESTOK, page);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.handleData(Config.HTTPREQUESTFAILED, "loi roi1");
				} catch (IOException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.handleData(Config.HTTPREQUESTFAILED, "loi roi2");
				} catch (URISyntaxException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.handleData(Config.HTTPREQUESTFAILED, "loi roi3");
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
		
		new Thread(rab).start();
	}
	/**
	 * Clearing the listener first means a response the worker reads after this point is not
	 * delivered.
	 */
	public void cancelRequest(){
		listener=null;
		if(request!=null){
			request.abort();
		}
	}
	@Override
	public void run() {
	}
}
