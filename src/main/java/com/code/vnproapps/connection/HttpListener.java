/*
 * Callback taking a Config status code and a response body or error text.
 */
package com.code.vnproapps.connection;

public interface HttpListener {
	public void handleData(int status,String data);
}
