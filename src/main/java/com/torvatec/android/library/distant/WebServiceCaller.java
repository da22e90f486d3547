/*
 * Gives remote API clients two steps to call in order. sendGetRequest performs a GET and returns
 * the response only for status 200, and getStringResponse then reads its body as UTF-8 text. Every
 * failure becomes the same CallException, whether a network error, a bad URI, a non-200 status or
 * an unreadable body, so callers cannot tell them apart.
 */
package com.torvatec.android.library.distant;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Base of the remote API clients: GET requests, over http or https, with the Apache client.
 */
public class WebServiceCaller {

	/**
	 * The call failed: no answer, or a status other than 200.
	 */
	public static class CallException extends Exception {
		private static final long serialVersionUID = 1L;

		public CallException() {
		}
	}

	protected HttpResponse sendGetRequest(Uri uri) throws CallException {
		// Same timeouts as the back log handler, in milliseconds
		HttpParams httpParameters = new BasicHttpParams();
		// 15 seconds to connect, and 15 seconds without data while reading, before the call gives
		// up.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);

		// http and https, with the socket factories that TwitterPost registers too
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A new client and connection manager are built for each call, so no connection is shared
		// between requests.
		HttpClient httpClient = new DefaultHttpClient(new SingleClientConnManager(httpParameters, schemes), httpParameters);

		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(new HttpGet(uri.toString()));
		} catch (IOException e) {
			throw new CallException();
		} catch (IllegalArgumentException e) {
			// HttpGet throws IllegalArgumentException for a URI it cannot parse, so a malformed
			// address is reported like a network failure.
			throw new CallException();
		}

		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new CallException();
		}
		return httpResponse;
	}

	protected String getStringResponse(HttpResponse response) throws CallException {
		try {
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (IOException e) {
			throw new CallException();
		} catch (ParseException e) {
			throw new CallException();
		}
	}
}
