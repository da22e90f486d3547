package com.torvatec.android.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.torvatec.android.library.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Formatter;

import net.iharder.Base64;

/**
 * Static helpers only; the class is abstract so it cannot be instantiated directly.
 */
public abstract class Utils {
	
	private static final String LOG_TAG = Utils.class.getSimpleName();
	private static final boolean DEBUG_ENABLED = false;
	
	
	/**
	 * Generate password hash.
	 *
	 * @param password
	 * 			password to hash
	 * @return md5password
	 */
	public static String md5password(String password) {
		// Returns the lowercase hex MD5 of the UTF-8 bytes. If MD5 or UTF-8 is unavailable, the
		// input comes back unchanged.
		MessageDigest digest;
		String hexPassword = password;
		try {
			digest = MessageDigest.getInstance("MD5");
			Formatter formatter = new Formatter();
			byte[] bytes = digest.digest(password.getBytes("UTF-8"));
			for (byte b : bytes)
				formatter.format("%02x", b);
			hexPassword = formatter.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hexPassword;
	}
	
	/**
	 * Get base64string from bitmap.
	 *
	 * @param bitmap
	 * 			bitmap to encode
	 * @return base64 string
	 */
	public static String getBase64StringFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
		return Base64.encodeBytes(bytearrayoutputstream.toByteArray());
	}
	
	/**
	 * Get bitmap from base64string.
	 *
	 * @param base64string
	 * 			base64encoded string to decode
	 * @return bitmap
	 */
	public static Bitmap getBitmapFromBase64String(String base64string) {
		Bitmap returnBitmap = null;
		try {
			byte[] decodedstring = Base64.decode(base64string);
			// Returns null when the bytes are not a decodable image. Invalid Base64 also gives
			// null.
			returnBitmap = BitmapFactory.decodeByteArray(decodedstring, 0, decodedstring.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnBitmap;
	}
	
	/**
	 * Download and encode avatar from url.
	 *
	 * @param url
	 * 			url to get picture from
	 * @return base64 picture representation as string
	 */
	public static String downloadAvatar(String url) throws MalformedURLException {
		// A malformed string throws here, before any network access.
		return downloadAvatar(new URL(url));
	}
	
	/**
	 * Download and encode avatar from url.
	 *
	 * @param url
	 * 			url to get picture from
	 * @return base64 picture representation as string, or null when the url gives no image
	 */
	public static String downloadAvatar(URL url) {
		// Network access runs on the calling thread. An I/O failure returns null.
		String facebookPicture = null;
		try {
			InputStream avatarStream = url.openConnection().getInputStream();
			Bitmap fbAvatarBitmap = BitmapFactory.decodeStream(avatarStream);
			avatarStream.close();
			// Content that is no image gives no picture
			if (fbAvatarBitmap != null) {
				facebookPicture = getBase64StringFromBitmap(fbAvatarBitmap);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return facebookPicture;
	}
	
	/**
	 * Launch shaking animation and toast message.
	 *
	 * @param context
	 * 			context to launch animation in
	 * @param et
	 * 			view to apply animation to
	 * @param errorMessage
	 * 			message to toast
	 */
	public static void shakeAnimationAndToast(Context context, EditText et, String errorMessage) {
		// The toast and the animation both touch views, so call this from the UI thread.
		Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		et.startAnimation(shake);
	}
	
	/**
	 * Check connectivity to Internet.
	 *
	 * @return if connected or not
	 */
	public static boolean checkConnection(Context context) {
        // getActiveNetworkInfo returns null when no network is active. "Connected" means the link
        // is up, not that a given server is reachable.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        	return true;
        else
        	return false;
	}


	/**
	 * Dialogs need a window, so the context must be an Activity. The OK listener is empty because
	 * the builder dismisses the dialog on click.
	 */
	public static void displayNoConnectionPopUp(Context context) {
		new AlertDialog.Builder(context)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(context.getString(R.string.title_no_internet))
	    .setMessage(context.getString(R.string.alert_no_internet_msg))
	    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
	
	public static void logNativeHeap()
	{
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/1048576.0;
		Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
	}
	
	public static boolean isApplicationInstalled(Context context, String pName)
    {
        boolean appExists = false;
        try
        {
               context.getPackageManager().getApplicationInfo(pName, 0);
               appExists = true;

        }catch (PackageManager.NameNotFoundException e)
        {
        }
        return appExists;
    }
	
	/**
	 * Returns null when no installer is recorded, for example for apps installed over adb. The
	 * platform throws IllegalArgumentException when pName is not installed.
	 */
	public static String getInstallerPName(Context context, String pName)
    {
           PackageManager pm = context.getPackageManager();
               return pm.getInstallerPackageName(pName);
    }

}
