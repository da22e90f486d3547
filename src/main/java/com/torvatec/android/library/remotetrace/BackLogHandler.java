/*
 * Collects crash traces saved as '.stacktrace' files in the app's files folder and posts them,
 * with app and device details, to a trace server as HTTP form data. register fills G's fields once
 * and lists the saved files. It then, on a background thread, submits them and installs a
 * DefaultExceptionHandler as the default handler. Each file name carries the app name, version
 * name, version code and timestamp, and the file's first six lines carry device details. Files
 * that cannot be read or sent are kept for a later attempt, the others are deleted. sendMessage
 * posts a free-text message through the same send method.
 */
package com.torvatec.android.library.remotetrace;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.torvatec.android.library.distant.WebServiceCaller;
import com.torvatec.android.library.system.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class BackLogHandler extends WebServiceCaller {
	public static String TAG = "STACKTRACE";
	/**
	 * Set only after package info was read, so a failed lookup is retried on the next call.
	 */
	private static boolean mPackageInformationInitialized = false;

	/**
	 * Cache of the first directory listing. Later calls to searchForStackTraces return this same
	 * array even after files are deleted or written.
	 */
	private static String[] stackTraceFileList = null;

	/**
	 * Reads package and device details into G's fields once per process. G.FILES_PATH, which the
	 * file search builds on, is set here, so this must run before searchForStackTraces.
	 */
	private static void initExceptionHandler(Activity activity)
	{
		// Initialize information about the application
		if (!mPackageInformationInitialized)
		{
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi;

			try {
				pi = pm.getPackageInfo(activity.getPackageName(), 0);
				// The app name is resolved from the label string resource rather than taken as
				// literal text.
				G.APP_NAME = activity.getResources().getString(pi.applicationInfo.labelRes);
				G.APP_VERSION = pi.versionName;
				G.APP_VERSION_CODE = String.valueOf(pi.versionCode);
				G.APP_PACKAGE = pi.packageName;
				G.FILES_PATH = activity.getFilesDir().getAbsolutePath();
				G.PHONE_MODEL = DeviceInfo.GetDeviceModel();
				G.ANDROID_VERSION = Build.VERSION.RELEASE;
				G.ANDROID_DEVICE_ID = DeviceInfo.GetDeviceId(activity);
				G.ANDROID_DISPLAY_DENSITY = DeviceInfo.GetDeviceDisplayDensity(activity);
				G.ANDROID_DISPLAY_SIZE = DeviceInfo.GetDeviceDisplaySize(activity);
				G.ANDROID_DISPLAY_LAYOUT_SIZE = DeviceInfo.GetDeviceDisplayLayoutSize(activity);

				mPackageInformationInitialized = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns whether saved traces existed at call time. The upload runs later on the new thread,
	 * so true does not mean they were sent.
	 */
	public static boolean register(Activity activity)
	{
		initExceptionHandler(activity);

		boolean stacktraceExists = false;

		// This first search fills the cache that submitStackTraces reuses on the thread.
		if (searchForStackTraces().length > 0)
		{
			stacktraceExists = true;
		}

		new Thread() {
			@Override
			public void run() {
				// First, send previous stack traces
				submitStackTraces();

				Thread.UncaughtExceptionHandler currentHandler =
						Thread.getDefaultUncaughtExceptionHandler();

				// The check stops repeated register calls from wrapping the handler again. The
				// previous default handler is handed to the new one.
				if (!(currentHandler instanceof DefaultExceptionHandler)) {
					Thread.setDefaultUncaughtExceptionHandler(
							new DefaultExceptionHandler(currentHandler));
				}
			}
		}.start();

		return stacktraceExists;
	}

	// we should perform this in seperate thread
	public static boolean sendMessage(Activity activity, String message)
	{
		// Ensures G's fields hold values before they are posted. The trace field is sent empty and
		// the message field carries the text.
		initExceptionHandler(activity);

		// Milliseconds as a decimal string, because send parses it back with Long.parseLong.
		String timestamp = Long.toString(System.currentTimeMillis());

		// Send
		return send(G.APP_NAME, G.APP_VERSION, G.APP_VERSION_CODE,
				G.PHONE_MODEL, G.ANDROID_VERSION, G.ANDROID_DEVICE_ID, G.ANDROID_DISPLAY_DENSITY,
				G.ANDROID_DISPLAY_LAYOUT_SIZE, G.ANDROID_DISPLAY_SIZE, "", message, timestamp);
	}

	private static String[] searchForStackTraces() {
		if (stackTraceFileList != null) {
			return stackTraceFileList;
		} else {
			// The folder comes from G.FILES_PATH, which is assigned in initExceptionHandler.
			File dir = new File(G.FILES_PATH + "/");
			// Try to create the files folder if it doesn't exist
			dir.mkdir();

			// Filter for ".stacktrace" files
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".stacktrace");
				}
			};

			stackTraceFileList = dir.list(filter);

			return stackTraceFileList;
		}
	}

	/**
	 * Look into the files folder to see if there are any "*.stacktrace" files.
	 * If any are present, submit them to the trace server.
	 */
	public static void submitStackTraces() {

		// Paths that failed to read or send. The cleanup loop deletes every listed file whose path
		// is not in here.
		List<String> blockedFile = new ArrayList<String>();

		String[] list = searchForStackTraces();

		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				String filePath = G.FILES_PATH + "/" + list[i];

				try {
					// Extract values from filename
					String[] values = list[i].split("-");
					String applicationName = values[0];
					String versionName = values[1];
					String versionCode = values[2];

					// Remove .stacktrace extension (11 caracters)
					String timestamp = values[3].substring(0, values[3].length() - 11);

					String androidVersion = null, phoneModel = null, deviceId = null,
							density = null, layout_size = null, size = null;

					// Extract StackTrace from file
					StringBuilder contents = new StringBuilder();
					BufferedReader input = null;
					try {
						input = new BufferedReader(new FileReader(filePath), 1024);
					} catch (FileNotFoundException e) {
						// The file is kept, and input stays null, so reading and sending below are
						// skipped.
						blockedFile.add(filePath);
					}

					if (input != null) {
						String line = null;
						// Each of the first six lines fills the first header field still null, in
						// the order shown. Every later line belongs to the trace and is rejoined
						// with the platform line separator.
						while ((line = input.readLine()) != null) {
							// Set AndroidVersion
							if (androidVersion == null) {
								androidVersion = line;
								continue;
							}

							// Set PhoneModel
							if (phoneModel == null) {
								phoneModel = line;
								continue;
							}

							// Set DeviceId
							if (deviceId == null) {
								deviceId = line;
								continue;
							}

							// Set Density
							if (density == null) {
								density = line;
								continue;
							}

							// Set layout size
							if (layout_size == null) {
								layout_size = line;
								continue;
							}

							// Set size
							if (size == null) {
								size = line;
								continue;
							}

							contents.append(line);
							contents.append(System.getProperty("line.separator"));
						}

						input.close();

						// A file holding only header lines is still sent, with an empty trace
						// string.
						String stacktrace = contents.toString();

						// send
						if (!send(applicationName, versionName, versionCode,
								phoneModel, androidVersion, deviceId, density, layout_size, size,
								stacktrace, "", timestamp))
						{
							// Failed uploads stay on disk so a later submit can retry them.
							blockedFile.add(filePath);
						}
					}
				} catch (FileNotFoundException e) {
					blockedFile.add(filePath);
				} catch (Exception e) {
					blockedFile.add(filePath);
				}
			}
		}

		// Deletes each listed file not in blockedFile. Because the list is the cached one, files
		// written after the first search are neither sent nor deleted here.
		try {
			for (int i = 0; i < list.length; i++) {
				String filePath = G.FILES_PATH + "/" + list[i];
				if (!blockedFile.contains(filePath)) {
					File file = new File(filePath);

					file.delete();
				}
			}
		} catch (Exception e) { }
	}

	/**
	 * POST the exception data to the server.
	 * @return true if the server answered with the status code 200
	 */
	private static boolean send(String applicationName,
			String versionName,
			String versionCode,
			String phoneModel,
			String androidVersion,
			String deviceId,
			String density,
			String layout_size,
			String size,
			String stacktrace,
			String message,
			String timestamp) {

		Uri uri = Uri.parse("http://trace.example/mobile/backlog/index.php");

		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("application_name", applicationName));
		// The package name comes from G.APP_PACKAGE rather than the file name, so it is always
		// that of the running app.
		nvps.add(new BasicNameValuePair("package_name", G.APP_PACKAGE));
		nvps.add(new BasicNameValuePair("version_name", versionName));
		nvps.add(new BasicNameValuePair("version_code", versionCode));
		nvps.add(new BasicNameValuePair("phone_model", phoneModel));
		nvps.add(new BasicNameValuePair("android_version", androidVersion));
		nvps.add(new BasicNameValuePair("device_id", deviceId));
		nvps.add(new BasicNameValuePair("density", density));
		nvps.add(new BasicNameValuePair("layout_size", layout_size));
		nvps.add(new BasicNameValuePair("size", size));
		nvps.add(new BasicNameValuePair("stacktrace", stacktrace));
		nvps.add(new BasicNameValuePair("message", message));

		Calendar c = Calendar.getInstance();
		// timestamp must be decimal milliseconds. It is turned into a GMT date string for the date
		// field.
		c.setTimeInMillis(Long.parseLong(timestamp));
		nvps.add(new BasicNameValuePair("date", c.getTime().toGMTString()));

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 15000;
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		int timeoutSocket = 15000;

		// Connecting and waiting for data are each capped at 15000 ms. A timeout surfaces as an
		// IOException, which makes send return false.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(uri.toString());

		try {
			// All fields are form-encoded as UTF-8 in the POST body.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			httpPost.setEntity(formEntity);
		} catch (UnsupportedEncodingException e) {

			return false;
		}

		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		// Any status other than 200, including other 2xx codes, counts as failure.
		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return true;
		} else {
			return false;
		}
	}
}
