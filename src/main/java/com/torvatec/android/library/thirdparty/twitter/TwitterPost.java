/*
 * Posts a Twitter status update by signing an HTTP POST with OAuth and sending it through one
 * shared Apache HttpClient. The constructor sets up the consumer and the client. Each post call
 * stores its context, token and listener in fields and starts a PostTask. The task shows a
 * progress dialog, sends the request off the UI thread, then reports an error or success back on
 * it. An unpaid user's first successful share fires the listener and stores a timestamp under the
 * same preferences key FacebookShare uses.
 */
package com.torvatec.android.library.thirdparty.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torvatec.android.library.R;
import com.torvatec.android.library.util.MyDate;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPost {

	/**
	 * Holds the app's consumer key and secret. The user's token is set on it just before each
	 * request is signed.
	 */
	private CommonsHttpOAuthConsumer consumer;

	private HttpClient mClient;
	
    private static final String TAG = TwitterPost.class.getSimpleName();

    /**
     * Each post call overwrites these fields, and PostTask reads them while it runs, so they
     * always belong to the most recent call.
     */
    private Context context;
    private String token;
    private String tokenSecret;
    private EasyTracker mTracker;
    
    private TwitterPostListener mListener;
    
    public interface TwitterPostListener {
		public void onFinishTwitterPostListener();
	}

    public TwitterPost(String consumerKey, String consumerSecret) {
    	
		consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);

		HttpParams parameters = new BasicHttpParams();
        HttpProtocolParams.setVersion(parameters, HttpVersion.HTTP_1_1);
        // This charset is only the client default; the status body is encoded as UTF-8 where the
        // entity is built.
        HttpProtocolParams.setContentCharset(parameters, "ISO-8859-1");
        // Turning off Expect: 100-continue sends the signed body in a single request instead of
        // waiting for an interim reply.
        HttpProtocolParams.setUseExpectContinue(parameters, false);
        HttpConnectionParams.setTcpNoDelay(parameters, true);
        HttpConnectionParams.setSocketBufferSize(parameters, 8192);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // The thread-safe connection manager lets this one client serve requests from different
        // AsyncTask threads.
        ClientConnectionManager tsccm = new ThreadSafeClientConnManager(parameters, schReg);
        mClient = new DefaultHttpClient(tsccm, parameters);
	}
    
	/**
	 * Each request gets fresh params with only expect-continue turned off.
	 */
	public HttpParams getParams() {
		HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
	}

	public void post(String post, Context context, String token, String tokenSecret, EasyTracker tracker, TwitterPostListener listener) {
		this.context = context;
		this.token = token;
		this.tokenSecret = tokenSecret;
		mTracker = tracker;
		mListener = listener;

		new PostTask().execute(post);
	}

	private class PostTask extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(true);
			// Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses
			// it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jso = null;
			
			try {
				HttpPost post = new HttpPost("https://api.twitter.com/1/statuses/update.json");
				LinkedList<BasicNameValuePair> out = new LinkedList<BasicNameValuePair>();
				// params[0] is the status text, sent as the form field "status".
				out.add(new BasicNameValuePair("status", params[0]));
				post.setEntity(new UrlEncodedFormEntity(out, "UTF-8"));
				post.setParams(getParams());
				// The request is signed after its entity is set, because an OAuth signature covers
				// form-encoded body parameters.
				consumer.setTokenWithSecret(token, tokenSecret);
				consumer.sign(post);

				// make the request
				String response = mClient.execute(post, new BasicResponseHandler());
				jso = new JSONObject(response);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null on any failure: onPostExecute then tells of the error, with no tracking or reward.
			return jso;
		}

		@Override
		protected void onPostExecute(JSONObject jso) {
			try {
				// IllegalArgumentException is caught because dismissing fails when the window that
				// showed the dialog is gone.
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				Log.e("TorvatecLib", e.toString());
			}
			if (jso == null) {
				Toast.makeText(context, "Error posting to Twitter", Toast.LENGTH_SHORT).show();
				return;
			}
			// Tracking goes through the static EasyTracker.getTracker(), so it happens only after
			// a response was parsed.
			EasyTracker.getTracker().trackEvent(
					context.getString(R.string.app_name), 
					"ShareTwitter", 
					"Ok",  
					0);
			
			//Save data after share to Twitter and notify the listener for users who have not paid
			SharedPreferences localPreferences =  context.getSharedPreferences("com.torvatec.library.preferences", android.content.Context.MODE_PRIVATE);
			boolean adsDisbaled = localPreferences.getBoolean("com.torvatec.library.preferences.local_inapps_paid", false);
			long timestamp = localPreferences.getLong("timestamp_after_share", 0);
			// Both conditions must hold: the paid flag is unset and no share timestamp has been
			// stored. Writing the current date then sends later shares on either service to the
			// plain toast.
			if (!adsDisbaled && timestamp == 0) {				
	        	Toast.makeText(context, context.getString(R.string.thks_sharing_twitter), Toast.LENGTH_LONG).show();
	        	mListener.onFinishTwitterPostListener();
	        	SharedPreferences.Editor editor = localPreferences.edit();
	            editor.putLong("timestamp_after_share", MyDate.getCurrentDate());
	            editor.commit();
			} else {
				Toast.makeText(context, "Your post has been sent to Twitter!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
