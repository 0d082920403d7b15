package com.ralnevel.android.analytics.api;

import com.ralnevel.android.http.HttpURLConnectionUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The class which is used for coding related to HTTP calls to the dispatcher service.
 * 
 */
public class AnalyticsHttpRequest {

	private String dispatcherUrl = null;

	/**
	 * @description Constructor taking the url of the service which is to be called
	 * 
	 * @param url
	 */
	public AnalyticsHttpRequest(String url) {
		dispatcherUrl = url;
	}

	/**
	 * @description The function which will be used for making http call to the server with the given parameters and that returns the response of it as a String.
	 * @param params
	 *            list of parameters those will sent in the post request.
	 * @param data
	 *            Logger data.
	 * @param loggerAction
	 *            The integer which specifies the action which posting to the server.
	 * @return The string response from the server.
	 */
	public String doPost(final HashMap<String, String> params, String data, final int loggerAction) {
		
		InputStream inputStream = null;
		ByteArrayOutputStream array = null;
		String response = null;
		try {
		  
			// Each call opens a fresh connection to the URL given at construction.
			URL url = new URL(dispatcherUrl);
			HttpURLConnection connection = HttpURLConnectionUtility.createConnection(url);
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Content-Type", "application/json");
			if (params != null) {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>(params.size());
				String parameter = null;
				Set<String> keySet = params.keySet();
				for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
					parameter = (String) iterator.next();
					nvps.add(new BasicNameValuePair(parameter, params.get(parameter)));
				}
				// Params are set before data. Both setters run when both are non-null.
				HttpURLConnectionUtility.setPostEntity(connection, new UrlEncodedFormEntity(nvps));
			}

			if (data != null)
				HttpURLConnectionUtility.setStringEntity(connection, data);

			HttpResponse httpResponse = HttpURLConnectionUtility.getHttpResponse(connection);
			
			inputStream = httpResponse.getEntity().getContent();
			// Reads in chunks of 1000 bytes. Only ch bytes are copied, since a read may fill less
			// than the buffer.
			byte[] byteResponse = new byte[1000];
			array = new ByteArrayOutputStream();
			int ch = -1;
			while ((ch = inputStream.read(byteResponse)) != -1) {
				array.write(byteResponse, 0, ch);
			}

			// Decodes with the platform default charset.
			response = new String(array.toByteArray());
			array.close();
		} catch (Exception e) {
			// Any failure leaves the response null. The stack trace is printed only when
			// loggerAction is 2.
			if (loggerAction == 2)
				e.printStackTrace();
		} finally {
			// The stream is closed even after a failure. Close errors are printed, not rethrown.
			try {
				if (inputStream != null) {
					inputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return response;
	}

}
